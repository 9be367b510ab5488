/*
 * Toggles the end date of the selected aggregated configuration. When the configuration has no end
 * date, a dialog asks for a closing date, and that date is stored through the MoSet only if
 * DateUtils.compare of the begin date and the chosen date is positive. When the configuration
 * already has an end date, that date is cleared. The constructor sets the label, descriptions and
 * icon and adds a single-selection listener that enables the action only while a configuration is
 * selected; specificallyEnabled applies the same non-null test. Access is FULL unless the
 * read-only flag is passed, which gives NONE.
 */
package com.brabetor.attrib.client.panels.portfolio.config.mo.configaggregated.actions;

import com.brabetor.attrib.client.panels.portfolio.config.mo.configaggregated.AggregatedConfigurationType;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.rights.Access;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.resources.IconsResource;

import java.util.Date;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class OpenAndCloseAction extends MoAction {

    /**
     * Holds the configurations; it supplies the locale for the date picker and receives both
     * end-date updates.
     */
    private final MoSet moSet;

    private final MoDescriptionHandler descriptionHandler;

    /**
     * Owner of the input dialog and of the message shown for a rejected date.
     */
    private final JComponent parent;

    public OpenAndCloseAction(final MoSet moSet, MoSelectionHandler selectionHandler, MoDescriptionHandler descriptionHandler,
            final JComponent parent, boolean isRightReadOnly) {
        super(AggregatedConfigurationType.INSTANCE, selectionHandler, isRightReadOnly ? Access.NONE : Access.FULL);
        this.putValue("Name", ATRResource.getString("configuration.assignment.closeConfig"));
        this.putValue("ShortDescription", ATRResource.getString("configuration.assignment.closeConfig"));
        this.putValue("LongDescription", ATRResource.getString("configuration.assignment.descCloseConfig"));
        this.putValue("SmallIcon", IconsResource.getImageIcon("closed"));

        this.moSet = moSet;
        this.descriptionHandler = descriptionHandler;
        this.parent = parent;

        selectionHandler.addListener(AggregatedConfigurationType.INSTANCE, new MoSingleSelectionListener() {

            @Override
            public void moSelected(ManagedObject mo) {
                setEnabled(mo != null);
            }

        });
    }

    @Override
    public void actionPerformed() {
        // The configuration last chosen in the selection handler; the enabled state follows
        // whether one is selected.
        ManagedObject configMo = selectionHandler.getLastSelectedMo(AggregatedConfigurationType.INSTANCE);
        Date endDate = configMo.get(AggregatedConfigurationType.END_DATE);
        if (endDate == null) {
            Locale locale = moSet.getCurrentLocale();

            GUIDateComboBox dateComboBox = new GUIDateComboBox(locale);
            // The picker starts at the current day and time, so the user can confirm today without
            // typing a date.
            dateComboBox.setDate(new Date());
            dateComboBox.setName("closeDate");

            JPanel panel = GUIGridPanelBuilder.init().add(this.descriptionHandler.getName(AggregatedConfigurationType.END_DATE), dateComboBox)
                    .getPanel();

            // Display input dialog
            final JOptionPane opt = new JOptionPane(panel, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);

            final JDialog dialog = opt.createDialog(this.parent, ATRResource.getString("configuration.assignment.newConfigRelease"));
            opt.selectInitialValue();
            // createDialog returns a modal dialog, so this call blocks until the dialog closes,
            // and the lines below read the user's choice.
            dialog.setVisible(true);

            // OK_OPTION is 0; Cancel, closing the window (a null value) or any other result
            // returns and leaves the configuration untouched.
            if (!Integer.valueOf(0).equals(opt.getValue())) { // cancel
                return;
            }

            Date beginDate = configMo.get(AggregatedConfigurationType.BEGIN_DATE);
            Date newEndDate = dateComboBox.getDate();
            // The end date is written only when the begin date is earlier than the new end date
            // (compare is positive then); any other result shows a message and writes nothing.
            if (DateUtils.compare(beginDate, newEndDate) > 0) {
                moSet.update(configMo.getKey(), AggregatedConfigurationType.END_DATE, newEndDate);
            } else {
                // A rejected date leaves the end date unset and returns before the re-select at
                // the end of the method.
                MessageDialog.showMessageDialog(this.parent, ATRResource.getString("configuration.assignment.date.closed"));
                return;
            }

        } else {
            // An existing end date is cleared without any prompt, which reopens the configuration.
            moSet.update(configMo.getKey(), AggregatedConfigurationType.END_DATE, null);
        }
        // Reached after either successful update, and re-selects the same object through the
        // handler.
        selectionHandler.forceSelect(configMo);
    }

    @Override
    protected boolean specificallyEnabled() {
        ManagedObject mo = selectionHandler.getLastSelectedMo(AggregatedConfigurationType.INSTANCE);
        return mo != null;
    }

}

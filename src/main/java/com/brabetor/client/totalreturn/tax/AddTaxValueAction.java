/*
 * Toolbar action that adds a dated rate to the tax type currently selected. It asks for a date and
 * a rate in a modal TaxValuePanel dialog. The dialog reappears until both fields are filled, or
 * until the user leaves it with anything but OK. The new value is then keyed by tax type ID and
 * date, and a date that type already has is refused. Accepted values are written into the shared
 * MoSet, where they stay as pending changes.
 */
package com.brabetor.client.totalreturn.tax;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.misc.TaxValueType;
import com.brabetor.metamodel.typology.TTaxType;
import com.brabetor.resources.IconsResource;

import java.util.Date;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class AddTaxValueAction extends CustomAbstractAction {

    /**
     * When true, setEnabled keeps the action disabled whatever the selection says.
     */
    private final boolean isReadOnly;
    private final MoSet moSet;
    private final MoSelectionHandler selectionHandler;
    private final MoDescriptionHandler descriptionHandler;
    private final TaxPanel parentPanel;

    public AddTaxValueAction(MoSet moSet, MoSelectionHandler selectionHandler,
                             MoDescriptionHandler descriptionHandler, boolean isReadOnly, TaxPanel parentPanel) {
        this.isReadOnly = isReadOnly;
        this.moSet = moSet;
        this.selectionHandler = selectionHandler;
        this.descriptionHandler = descriptionHandler;
        this.parentPanel = parentPanel;
        putValue(Action.SMALL_ICON, IconsResource.getImageIcon("button-new"));
        String label = ATRResource.getString("tax.value.add.tooltip") + "...";
        putValue(Action.SHORT_DESCRIPTION, label);
        putValue(Action.LONG_DESCRIPTION, label);

        // Follows the tax type selection, so the action is usable only while a tax type is chosen;
        // the call below keeps it disabled until the first such event.
        selectionHandler.addListener(TTaxType.INSTANCE, (MoSingleSelectionListener) taxTypeMo -> setEnabled(taxTypeMo != null));
        setEnabled(false);
    }

    @Override
    public void setEnabled(boolean newValue) {
        // Read-only overrides every caller, including the selection listener above.
        super.setEnabled(!this.isReadOnly && newValue);
    }

    @Override
    public void actionPerformed() {
        TaxValuePanel taxValuePanel = new TaxValuePanel(descriptionHandler);
        JOptionPane opt = new JOptionPane(taxValuePanel, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
        JDialog dialog = opt.createDialog(parentPanel, ATRResource.getString("taxValue.edition"));
        dialog.setResizable(false);
        dialog.pack();
        Date taxValueDate = null;
        Double taxValueRate = null;
        Object returnValue = null;
        // Pressing OK with an empty date or rate reopens the same dialog with the panel's values
        // kept; e.g. date filled, rate empty, OK pressed: taxValueRate is null, so the loop runs
        // again.
        while (taxValueDate == null || taxValueRate == null) {
            dialog.setVisible(true);
            returnValue = opt.getValue();
            // 0 is JOptionPane.OK_OPTION; Cancel, closing the window or any other value ends the
            // loop, possibly with a field still null.
            if (!Utils.equals(Integer.valueOf(0), returnValue)) {
                break;
            }
            taxValueDate = taxValuePanel.getTaxDate();
            taxValueRate = taxValuePanel.getTaxRate();
        }
        dialog.dispose();

        // Only an OK with both fields filled gets past this check to the creation below.
        if (!Utils.equals(Integer.valueOf(0), returnValue)) {
            return;
        }

        ManagedObject taxTypeMo = selectionHandler.getLastSelectedMo(TTaxType.INSTANCE);
        // The key is tax type ID plus date, so one tax type can hold at most one rate per date.
        Key key = KeyBuilder.init(TaxValueType.INSTANCE)
                .set(TaxValueType.TAX_ID, taxTypeMo.get(TTaxType.ID))
                .set(TaxValueType.RATE_DATE, taxValueDate).getKey();

        // A date already used for this tax type is reported with the date in localised form, and
        // nothing is created.
        if (moSet.findMo(key) != null) {
            JOptionPane.showMessageDialog(parentPanel,
                    ATRResource.getMessage("tax.value.error.duplicateDate", DateUtils.formatLocalised(taxValueDate)),
                    ATRResource.getString("error"), JOptionPane.ERROR_MESSAGE);
            return;
        }

        // The object is created under the key first, and the rate is then set on it.
        moSet.create(key);
        moSet.update(key, TaxValueType.RATE_VALUE, taxValueRate);
    }
}

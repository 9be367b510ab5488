/*
 * Builds the form of the calendar generation dialog around a CalendarGenerationParameterPanel. On
 * commit it checks the chosen dates, then passes the calendar code, the date range and the two
 * check box states to the ActionHandler given by the caller. The constructor creates the selection
 * handler and then calls createLayout, which creates the parameter panel. initialiseSelection and
 * commit both read that panel, so they only work once construction is done. One MoSet is shared by
 * the editor factory, the panel context and the calendar lookup in initialiseSelection.
 */
package com.brabetor.client.datamgt.calendar;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.workflow.CalendarGenerationParameterPanel;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.client.utils.panel.MoPanelContextBuilder;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetImpl;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.metamodel.misc.CalendarType;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.Date;

import javax.swing.Box;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * The base panel of the calendar generation dialog.
 */
public class LaunchCalendarGenerationPanel extends AbstractJMoPanel {

    /**
     * Same 5-pixel margin on every side for both cells of the grid.
     */
    private static final Insets INSETS = new Insets(5, 5, 5, 5);

    private final MoAccess moAccess;
    private final ActionHandler actionHandler;

    /**
     * Holds the managed objects that the parameter panel edits and that initialiseSelection
     * searches by calendar id.
     */
    private MoSet moSet = new MoSetImpl();
    private final MoSelectionHandler selectionHandler;
    private JMoEditorFactory editorFactory;
    private CalendarGenerationParameterPanel parameterPanel;

    /**
     * Implemented by the caller; commit calls it once for each successful commit, only after every
     * date check has passed.
     */
    public interface ActionHandler {
        /**
         * Launch generation of bank calendar
         *
         * @param calendarCode code of the selected calendar, or null if none is selected
         * @param fromDate
         * @param toDate
         * @param remakeCalculation state of the remake calculation check box
         * @param acceptOpenGap state of the accept gap check box
         */
        void launchCalendarGeneration(String calendarCode, Date fromDate, Date toDate, boolean remakeCalculation, boolean acceptOpenGap);
    }

    public LaunchCalendarGenerationPanel(MoAccess moAccess, ActionHandler actionHandler) {
        this.moAccess = moAccess;
        this.actionHandler = actionHandler;
        selectionHandler = new MoSelectionHandler();
        createLayout();
    }

    protected void createLayout() {
        editorFactory = new JMoEditorFactory(moSet, selectionHandler, moAccess.getDescriptionHandler(), false);
        add(getParameterPanel(), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, INSETS, 0, 0));
        // Glue in row 2 takes all the extra height (weighty 1.0), which keeps the parameter panel
        // pinned to the top-left.
        add(Box.createGlue(), new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, INSETS, 0, 0));
    }

    /**
     * A null id leaves the calendar combo as it is.
     */
    public void initialiseSelection(Integer calendarId) {
        if (calendarId != null) {
            ManagedObject calendarMo = moSet.findMoByIntId(CalendarType.INSTANCE, calendarId);
            parameterPanel.getCalendarComboBox().setSelectedItem(calendarMo);
        }
    }

    private JPanel getParameterPanel() {
        MoPanelContext panelContext = MoPanelContextBuilder.init(moAccess, moSet)
                .withMoSelectionHandler(selectionHandler)
                .withReadOnly(false)
                .getPanelContext();
        // Kept in a field because initialiseSelection and commit read its combos and check boxes
        // through it.
        parameterPanel = new CalendarGenerationParameterPanel(
                null, CalendarGenerationParameterPanel.OnSelectionFunctor.NULL, true,
                CalendarGenerationParameterPanel.OnSelectionFunctor.NULL, true,
                CalendarGenerationParameterPanel.OnSelectionFunctor.NULL, null,
                CalendarGenerationParameterPanel.OnSelectionFunctor.NULL, null,
                CalendarGenerationParameterPanel.OnSelectionFunctor.NULL,
                panelContext);
        return parameterPanel;
    }

    @Override
    public boolean isModified() {
        // The panel holds no pending edits of its own; its only effect happens in commit.
        return false;
    }

    @Override
    public boolean commit() {
        Date fromDate = parameterPanel.getFromDateCombo().getDate();
        Date toDate = parameterPanel.getToDateCombo().getDate();
        // Each failed check shows its own message and returns false before the handler is called.
        if (fromDate == null) {
            JOptionPane.showMessageDialog(this, ATRResource.getString("Message.UnknownBeginDate"));
            return false;
        }
        if (toDate == null) {
            JOptionPane.showMessageDialog(this, ATRResource.getString("Message.UnknownEndDate"));
            return false;
        }
        if (DateUtils.compare(fromDate, toDate) < 0) {
            JOptionPane.showMessageDialog(this, ATRResource.getString("Message.InvalidBeginOrEndDate"));
            return false;
        }

        ManagedObject selectedCalendarMo = parameterPanel.getCalendarComboBox().getSelectedMo();
        // Stays null when no calendar is selected, which the handler's contract allows.
        String calendarCode = null;
        if (selectedCalendarMo != null) {
            calendarCode = (String) selectedCalendarMo.get((Field) CalendarType.CALENDAR_CODE);
        }

        // Launch calendar generation
        actionHandler.launchCalendarGeneration(calendarCode, fromDate, toDate, parameterPanel.getRemakeCalculationCheckBox().isSelected(),
                parameterPanel.getAcceptGapCheckBox().isSelected());

        return true;
    }
}

/*
 * Builds a titled dates strip with a label, a date picker and one button for each configured date
 * column, approval and/or close. Pressing a button writes the picked date into one date field of
 * every line the container holds, in the local MoSet, and then repaints the table. setContainer
 * and setTable must be called before any button fires. changeButtonStates enables the buttons only
 * when entities are selected and the panel is not read-only.
 */
package com.brabetor.client.datamgt.dates;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoContainer;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.calendar.DateComponent;
import com.brabetor.gui.calendar.GUIMonthComboBox;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DatesToApplyPanel extends JPanel {

    /**
     * Source of the lines a button updates; clearSelection also requires it to implement
     * SelectedEntities.
     */
    private MoContainer container;
    private DateComponent dateToApplyCombo;
    private final boolean readOnly;
    private final MoAccess moAccess;
    /**
     * Every action created by createLayout, kept so that changeButtonStates can toggle them
     * together.
     */
    private final List<ChangeDateAction> changeDateActions;
    private final MoSet localMoSet;
    private Component table;
    private final DateColumnManager dateColumnManager;

    public DatesToApplyPanel(DateColumnManager dateColumnManager, AbstractLinesBuilder datedLinesBuilder,
                             boolean readOnly, MoAccess moAccess, MoSet localMoSet) {
        this.readOnly = readOnly;
        this.moAccess = moAccess;
        this.changeDateActions = new ArrayList<ChangeDateAction>();
        this.localMoSet = localMoSet;

        setName("datesToApplyPanel");
        this.dateColumnManager = dateColumnManager;
        createLayout(datedLinesBuilder);
    }

    /**
     * Only whether the set of selected entity ids is empty matters here.
     */
    public void changeButtonStates(Set<Integer> entityIds) {
        for (ChangeDateAction changeDateAction : changeDateActions){
            // An empty selection or a read-only panel disables every button.
            changeDateAction.setEnabled(!entityIds.isEmpty() && !readOnly);
        }
    }

    public void setContainer(MoContainer container) {
        this.container = container;
    }

    public void setTable(Component table) {
        this.table = table;
    }

    public void clearSelection() {
        ((SelectedEntities) container).clearSelection();
        dateToApplyCombo.setDate(null);
    }

    private void createLayout(AbstractLinesBuilder datedLinesBuilder) {
        JLabel label = new JLabel(ATRResource.getString("date.to.apply"));
        label.setEnabled(!readOnly);
        GUIGridPanelBuilder guiGridPanelBuilder = GUIGridPanelBuilder.init().add(label);

        // With both columns, one full-date picker serves both buttons. With only one column, a
        // month picker built for moAccess's locale is used and only that column's button is added.
        if (dateColumnManager.getCloseDateColumn() != null && dateColumnManager.getApprovalDateColumn() != null) {
            dateToApplyCombo = new GUIDateComboBox();
            guiGridPanelBuilder.add(dateToApplyCombo);
            guiGridPanelBuilder.add(createValidateButton(datedLinesBuilder));
            guiGridPanelBuilder.add(createCloseButton(datedLinesBuilder));
        } else if  (dateColumnManager.getApprovalDateColumn() != null) {
            dateToApplyCombo = new GUIMonthComboBox(moAccess.getLocale());
            guiGridPanelBuilder.add(dateToApplyCombo);
            guiGridPanelBuilder.add(createValidateButton(datedLinesBuilder));
        } else if  (dateColumnManager.getCloseDateColumn() != null) {
            dateToApplyCombo = new GUIMonthComboBox(moAccess.getLocale());
            guiGridPanelBuilder.add(dateToApplyCombo);
            guiGridPanelBuilder.add(createCloseButton(datedLinesBuilder));
        }
        dateToApplyCombo.setName("dateToApply");
        dateToApplyCombo.setEnabled(!readOnly);

        guiGridPanelBuilder.insertGlue();

        JPanel datePanel = guiGridPanelBuilder.getFilledPanel();
        datePanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("dates")));

        setLayout(new BorderLayout());
        add(datePanel, BorderLayout.CENTER);
    }

    private JButton createValidateButton(AbstractLinesBuilder datedLinesBuilder) {
        JButton validateBtn = new JButton(createAction(datedLinesBuilder, dateColumnManager.getApprovalDateColumn()));
        validateBtn.setName("validateBtn");
        return validateBtn;
    }

    private JButton createCloseButton(AbstractLinesBuilder datedLinesBuilder) {
        JButton closeBtn = new JButton(createAction(datedLinesBuilder, dateColumnManager.getCloseDateColumn()));
        closeBtn.setName("closeBtn");
        return closeBtn;
    }

    /**
     * The action's field is the line builder's date field with the column field's name, so the
     * update lands on line objects rather than on the entity. The action starts disabled until
     * changeButtonStates runs.
     */
    private Action createAction(AbstractLinesBuilder datedLinesBuilder, DateColumnManager.DateColumn dateColumn) {
        DateField dateField = dateColumn.getDateField();
        ChangeDateAction changeValidateToDateAction = new ChangeDateAction(dateColumn,
                datedLinesBuilder.getDateField(dateField.getName()));
        changeValidateToDateAction.setEnabled(false);
        changeDateActions.add(changeValidateToDateAction);
        return changeValidateToDateAction;
    }

    /**
     * Uses the column's button resource key for the name and both descriptions, and the column's
     * icon key for the icon.
     */
    class ChangeDateAction extends CustomAbstractAction {
        private final DateField dateField;

        private ChangeDateAction(DateColumnManager.DateColumn dateColumn, DateField dateField) {
            putValue(LONG_DESCRIPTION, ATRResource.getString(dateColumn.getResourceButtonName()));
            putValue(SHORT_DESCRIPTION, ATRResource.getString(dateColumn.getResourceButtonName()));
            putValue(NAME, ATRResource.getString(dateColumn.getResourceButtonName()));
            putValue(SMALL_ICON, IconsResource.getImageIcon(dateColumn.getResourceIcon()));
            this.dateField = dateField;
        }

        @Override
        public void actionPerformed() {
            if (table != null && container != null) {
                List<ManagedObject> mos = container.getMos();
                // The date is read once and applied to every line, so all lines in the container
                // get the same value.
                Date dateToApply = dateToApplyCombo.getDate();

                for (ManagedObject lineMo : mos) {
                    // Updates touch only the local MoSet; invalidate and repaint then redraw the
                    // table component.
                    localMoSet.update(lineMo.getKey(), dateField, dateToApply);
                }

                table.invalidate();
                table.repaint();
            } else {
                // Reached when setTable or setContainer has not been called.
                throw new InvalidCodeException("Please initialize container or table with setters");
            }
        }
    }
}

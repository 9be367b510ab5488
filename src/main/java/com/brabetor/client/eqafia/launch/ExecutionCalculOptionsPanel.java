/*
 * Builds the Options box of the launch panel. It always shows an overwrite checkbox and an
 * elementary-periods checkbox, and outside FIA it also shows a peer-group checkbox and a labelled
 * save-type combo. The launching panel calls dateModeChanged from its periods callback to disable
 * the elementary controls in multi-date mode. getOptions turns the current state into a plain
 * Option for FIA or an EQAOption otherwise.
 */
package com.brabetor.client.eqafia.launch;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.types.ExecutionCalculFrameType.CalculType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.interfaces.eqafia.types.EQAOption;
import com.brabetor.interfaces.eqafia.types.Option;
import com.brabetor.treatments.repository.attrib.TElementaryResultsSaveType;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel contenant toutes les options supplémentaires au lancement d'un calcul d'attribution sur action ou obligation
 */
public class ExecutionCalculOptionsPanel extends JPanel {
    /**
     * Used only to choose the label of the overwrite checkbox.
     */
    private final CalculType type;
    /**
     * Fixed at construction. It decides both which controls are laid out and which Option subtype
     * getOptions returns.
     */
    private final boolean isUsedForFIA;
    private final JMoEditorFactory editorFactory;
    private final MoDescriptionHandler descriptionHandler;

    private JCheckBox overwriteExistingCalculationChk;
    private JCheckBox redoPeerGroupsChk;
    private JCheckBox onlyElementaryPeriodsChk;
    private JMoComboBox elementaryResultsSaveTypeCombo;
    private JLabel elementaryResultsSaveTypeLabel;

    public ExecutionCalculOptionsPanel(CalculType type, boolean isUsedForFIA, JMoEditorFactory editorFactory,
            MoDescriptionHandler descriptionHandler) {
        this.type = type;
        this.isUsedForFIA = isUsedForFIA;
        this.editorFactory = editorFactory;
        this.descriptionHandler = descriptionHandler;
        createLayout();
    }

    private void createLayout() {
        setLayout(new BorderLayout());
        add(createOptionsPanel(), BorderLayout.CENTER);
        setBorder(BorderFactory.createTitledBorder("Options"));
    }

    // -- layout
    private JPanel createOptionsPanel() {
        overwriteExistingCalculationChk = editorFactory.getJCheckBox(getLabelRemakeCalculations());
        overwriteExistingCalculationChk.setName("overwriteExistingCalculationChk");
        redoPeerGroupsChk = editorFactory.getJCheckBox(ATRResource.getString("RemakePeerGroups"));
        redoPeerGroupsChk.setName("remakePeerGroupsChk");
        elementaryResultsSaveTypeCombo = editorFactory.getSelectionComboBox(TElementaryResultsSaveType.ID, MoFilter.ALL, false, SelectionChange.NULL);
        elementaryResultsSaveTypeCombo.setName("elementaryResultsSaveTypeCombo");
        // Starts on MO_USE_CALC_OPTION so the combo has a selected item for
        // getElementaryResultsSaveTypeId to read.
        elementaryResultsSaveTypeCombo.setSelectedItem(TElementaryResultsSaveType.MO_USE_CALC_OPTION);
        elementaryResultsSaveTypeLabel = new JLabel(descriptionHandler.getName(TElementaryResultsSaveType.INSTANCE));
        onlyElementaryPeriodsChk = editorFactory.getJCheckBox(ATRResource
                .getString("calcul.ExecutionCalculPanel.cbElementaryCalcul"));
        onlyElementaryPeriodsChk.setName("onlyElementaryPeriodsChk");

        GUIGridPanelBuilder guiGridPanelBuilder = GUIGridPanelBuilder.init();
        guiGridPanelBuilder.add(overwriteExistingCalculationChk);
        guiGridPanelBuilder.newRow();
        guiGridPanelBuilder.add(onlyElementaryPeriodsChk);

        // The peer-group and save-type controls are shown only outside FIA. They are still created
        // above, so dateModeChanged can use them without null checks.
        if (!isUsedForFIA) {
            guiGridPanelBuilder
                    .newRow()
                    .add(redoPeerGroupsChk)
                    .newRow()
                    .add(GUIGridPanelBuilder.init()
                            .add(elementaryResultsSaveTypeLabel)
                            .add(elementaryResultsSaveTypeCombo).getFilledPanel());
        }

        return guiGridPanelBuilder.getFilledPanel();
    }

    private String getLabelRemakeCalculations() {
        // EQA gets the label that mentions elementary periods; every other type gets the plain
        // remake label.
        if (CalculType.EQA == type) {
            return ATRResource.getString("RemakeCalculationsIncludingElementaryPeriods");
        } else {
            return ATRResource.getString("RemakeCalculations");
        }
    }

    // -- specific implementation
    void overwriteExistingCalculation(boolean overwriteExistingCalculation) {
        overwriteExistingCalculationChk.setSelected(overwriteExistingCalculation);
    }

    void dateModeChanged(boolean isMultiDate) {
        // Multi-date disables the elementary-periods checkbox and the save-type combo and label,
        // and single date enables them again. The overwrite and peer-group checkboxes are left
        // alone. Disabling does not clear a checkbox's selection, so getOptions still reads its
        // checked state.
        if (isMultiDate) {
            onlyElementaryPeriodsChk.setEnabled(false);
            elementaryResultsSaveTypeCombo.setEnabled(false);
            elementaryResultsSaveTypeLabel.setEnabled(false);
        } else {
            onlyElementaryPeriodsChk.setEnabled(true);
            elementaryResultsSaveTypeCombo.setEnabled(true);
            elementaryResultsSaveTypeLabel.setEnabled(true);
        }
    }

    /**
     * @return les options d'un calcul d'attribution donnés par le panel
     */
    public Option getOptions() {
        // FIA carries only the overwrite and elementary-periods flags, so the peer-group and
        // save-type controls are ignored.
        if (isUsedForFIA) {
            return new Option(overwriteExistingCalculationChk.isSelected(), onlyElementaryPeriodsChk.isSelected());
        }
        return new EQAOption(overwriteExistingCalculationChk.isSelected(),
                onlyElementaryPeriodsChk.isSelected(), redoPeerGroupsChk.isSelected(),
                getElementaryResultsSaveTypeId());
    }

    /**
     * Returns the ID of the selected save-type object, or 2 when that object has no ID. For
     * example, an item with ID 5 gives 5, and an item with a null ID gives 2.
     */
    private int getElementaryResultsSaveTypeId() {
        ManagedObject elmentaryResultSaveTypeMo = ((ManagedObject) elementaryResultsSaveTypeCombo.getSelectedItem());
        Integer elmentaryResultSaveTypeId = elmentaryResultSaveTypeMo.get(TElementaryResultsSaveType.ID);
        if (elmentaryResultSaveTypeId == null) {
            // default save type id when none is set
            return 2;
        }
        return elmentaryResultSaveTypeId;
    }

}

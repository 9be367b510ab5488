/*
 * Builds the Swing form where a user picks the period and calculation step frequencies for a risk
 * ex-post workflow task, and stores each choice in one of two prompt records of the task. The
 * constructor derives both prompt keys from the task's parameter id and creates any prompt missing
 * from the MoSet. create() then makes the editor factory, builds both combos preloaded from the
 * stored prompt values, attaches listeners that write new selections back, and force-selects the
 * task on the builder's own selection handler. The step order matters: prompts must exist before
 * the combos read them, and the factory must exist before the combos are built.
 */
package com.brabetor.client.risk.workflow;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.risk.PeriodFilter;
import com.brabetor.client.risk.exante.RiskExAnteAndExPostStepFrequencyFilter;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.metamodel.reporting.template.TPromptTypeType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.workflow.WFTaskPromptType;
import com.brabetor.metamodel.workflow.WFTaskType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Class holding panel specifications for the risk ExPost treatment
 */
public class RiskExPostPanelBuilder {

    /**
     * Task whose TASK_PARAM_ID ties the two prompt records to it.
     */
    private final ManagedObject taskMo;
    // panel fields
    private JMoComboBox calculationStepCombo;
    private JMoComboBox periodCombo;
    /**
     * Key of the prompt with PROMPT_ID 1 under the task's parameter id; its VALUE holds the chosen
     * calculation step frequency id as text.
     */
    private Key calculationStepPromptKey;
    /**
     * Key of the prompt with PROMPT_ID 2 under the same parameter id; its VALUE holds the chosen
     * period frequency id as text.
     */
    private Key periodPromptKey;
    // private members
    private final MoSet moSet;
    private final MoAccess moAccess;
    private final MoSelectionHandler selectionHandler;
    private final boolean rightReadOnly;
    /**
     * Assigned only in create(), so the combo-building methods must run after it is set.
     */
    private JMoEditorFactory editorFactory;

    /**
     * Create a panel for the user to choose calculation step and period frequencies
     * 
     * @param taskMo
     * @param moSet
     * @param moAccess
     * @param rightReadOnly
     * @return built panel
     */
    public static JPanel create(ManagedObject taskMo, MoSet moSet, MoAccess moAccess, boolean rightReadOnly) {
        // Each builder is used once: the constructor prepares the prompt data and create() builds
        // the panel from it.
        return new RiskExPostPanelBuilder(taskMo, moSet, moAccess, rightReadOnly).create();
    }

    private RiskExPostPanelBuilder(ManagedObject taskMo, MoSet moSet, MoAccess moAccess, boolean rightReadOnly) {
        this.taskMo = taskMo;
        this.moSet = moSet;
        this.moAccess = moAccess;
        this.selectionHandler = new MoSelectionHandler();
        this.rightReadOnly = rightReadOnly;
        // Runs during construction so both prompts are in the MoSet before the combo methods fetch
        // them with getMo.
        loadData();
    }

    /**
     * Load fields data.
     */
    private void loadData() {
        // Both prompt keys share this parameter id; only PROMPT_ID, 1 for the step and 2 for the
        // period, tells them apart.
        Integer taskParamId = taskMo.get(WFTaskType.TASK_PARAM_ID);
        // fetch prompts
        this.calculationStepPromptKey = KeyBuilder.init(WFTaskPromptType.INSTANCE)
                .set(WFTaskPromptType.TASK_PARAM_ID, taskParamId).set(WFTaskPromptType.PROMPT_ID, 1).getKey();
        this.periodPromptKey = KeyBuilder.init(WFTaskPromptType.INSTANCE)
                .set(WFTaskPromptType.TASK_PARAM_ID, taskParamId).set(WFTaskPromptType.PROMPT_ID, 2).getKey();

        // create the prompt if missing
        if (!moSet.contains(calculationStepPromptKey)) {
            // A new prompt gets its prompt type and field type id 1; VALUE is not written here, so
            // the combo for it starts with no preselected item.
            moSet.create(calculationStepPromptKey);
            moSet.update(calculationStepPromptKey, WFTaskPromptType.PROMPT_TYPE_ID,
                    TPromptTypeType.MO_CALCULATION_STEP.getId());
            moSet.update(calculationStepPromptKey, WFTaskPromptType.FIELD_TYPE_ID, 1);
        }

        // create the prompt if missing
        if (!moSet.contains(periodPromptKey)) {
            moSet.create(periodPromptKey);
            moSet.update(periodPromptKey, WFTaskPromptType.PROMPT_TYPE_ID, TPromptTypeType.MO_PERIOD.getId());
            moSet.update(periodPromptKey, WFTaskPromptType.FIELD_TYPE_ID, 1);
        }
    }

    private JPanel create() {
        // The factory receives the same MoSet and selection handler, which connects the combos it
        // builds to this builder's data.
        editorFactory = new JMoEditorFactory(moSet, selectionHandler, moAccess.getDescriptionHandler(),
                rightReadOnly);

        // The period row is placed above the calculation step row; each create method also assigns
        // its combo field, which addListeners relies on.
        JPanel panel = GUIGridPanelBuilder.init().add(ATRResource.getString("Period"), createPeriodCombo())
                .newRow().add(ATRResource.getString("calculation.step"), createCalculationStepCombo())
                .getFilledPanel();
        // link listeners and forceSelect
        addListeners();
        // Listeners are attached only after the combos were preloaded, so those initial
        // setSelectedItem calls do not trigger a write-back to the prompts.
        selectionHandler.forceSelect(taskMo);

        return panel;
    }

    private JComponent createCalculationStepCombo() {
        calculationStepCombo = editorFactory.getSelectionComboBox(TFrequencyType.EXT_NAME,
                new RiskExAnteAndExPostStepFrequencyFilter(), false, SelectionChange.NULL);

        // fill combo box with currently selected value (if found)
        ManagedObject calculationStepPromptMo = moSet.getMo(calculationStepPromptKey);
        // VALUE is stored as text and converted to an Integer; null means nothing was stored yet.
        // For example, a VALUE of "3" becomes 3 and the frequency with id 3 is looked up.
        Integer calculationStepId = IntegerUtils
                .getInteger(calculationStepPromptMo.get(WFTaskPromptType.VALUE));
        if (calculationStepId != null) {
            ManagedObject calculationStepMo = moSet
                    .findMo(KeyBuilder.createSingle(TFrequencyType.INSTANCE, calculationStepId));
            // The result of findMo is passed on unchecked as the initial selection.
            calculationStepCombo.setSelectedItem(calculationStepMo);
        }

        // A fixed component name distinguishes this combo from the period combo.
        calculationStepCombo.setName("calculationStepCombo");
        return calculationStepCombo;
    }

    private JComponent createPeriodCombo() {
        periodCombo = editorFactory.getSelectionComboBox(TFrequencyType.EXT_NAME, new PeriodFilter(true),
                false, SelectionChange.NULL);

        // fill combo box with currently selected value (if found)
        ManagedObject frequencyPromptMo = moSet.getMo(periodPromptKey);
        // Same preload as the step combo: the stored text id is converted and the matching
        // frequency becomes the selection.
        Integer frequencyId = IntegerUtils
                .getInteger(frequencyPromptMo.get(WFTaskPromptType.VALUE));
        if (frequencyId != null) {
            ManagedObject frequencyMo = moSet
                    .findMo(KeyBuilder.createSingle(TFrequencyType.INSTANCE, frequencyId));
            periodCombo.setSelectedItem(frequencyMo);
        }
        periodCombo.setName("periodCombo");
        return periodCombo;
    }

    private void addListeners() {
        calculationStepCombo.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Stores the selected frequency's ID as text, the same format the create method
                // parses back. Picking the frequency with id 3 writes "3".
                ManagedObject calculationStepMo = (ManagedObject) calculationStepCombo.getSelectedItem();
                moSet.update(calculationStepPromptKey, WFTaskPromptType.VALUE,
                        calculationStepMo.get(TFrequencyType.ID).toString());
            }
        });
        periodCombo.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Writes the chosen period frequency's ID as text into the period prompt,
                // mirroring the step listener.
                ManagedObject frequencyMo = (ManagedObject) periodCombo.getSelectedItem();
                moSet.update(periodPromptKey, WFTaskPromptType.VALUE,
                        frequencyMo.get(TFrequencyType.ID).toString());
            }
        });
    }
}

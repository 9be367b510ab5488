/*
 * Builds a Swing panel whose single combo box lets a workflow task pick a composite return
 * setting, kept as one of the task's prompt values. The constructor queries every return setting
 * and derives the prompt key. create() then builds and preselects the combo, wires a listener that
 * writes each new choice into the shared MoSet, and force-selects the task. Each instance serves
 * one call of the static create method.
 */
package com.brabetor.client.checks.gips;

import com.brabetor.client.workflow.PanelParameterUtils;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.metamodel.gips.CompositeReturnSettingType;
import com.brabetor.metamodel.workflow.WFTaskPromptType;
import com.brabetor.metamodel.workflow.WFTaskType;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class GipsDispersionPanelBuilder {


    private final ManagedObject taskMo;
    /**
     * Shared with the caller: loadData replaces its return-setting contents and the listener
     * writes prompt values into it.
     */
    private final MoSet moSet;
    private final MoAccess moAccess;
    /**
     * A new handler is created for each builder rather than taken from the caller; the editor
     * factory and the final forced selection both use it.
     */
    private final MoSelectionHandler selectionHandler;
    private final boolean rightReadOnly;

    // prompt
    private Key returnSettingPromptKey;

    // gui components
    private JMoComboBox returnSettingComboBox;

    private final int returnSettingPromptId;

    // for easy combo box creation
    private JMoEditorFactory editorFactory;

    public static JPanel create(ManagedObject taskMo, int returnTypePromptId, MoSet moSet, MoAccess moAccess, boolean rightReadOnly) {
        return new GipsDispersionPanelBuilder(taskMo, returnTypePromptId, moSet, moAccess, rightReadOnly).create();
    }

    private GipsDispersionPanelBuilder(ManagedObject taskMo, int returnSettingPromptId, MoSet moSet, MoAccess moAccess, boolean rightReadOnly) {
        this.taskMo = taskMo;
        this.moSet = moSet;
        this.moAccess = moAccess;
        this.selectionHandler = new MoSelectionHandler();
        this.returnSettingPromptId = returnSettingPromptId;
        this.rightReadOnly = rightReadOnly;
        loadData();
    }

    private void loadData() {
        // load prompt data
        Integer taskParamId = taskMo.get(WFTaskType.TASK_PARAM_ID);
        // The third argument, 1, is passed as is; the initial selection and the listener both go
        // through the resulting key.
        returnSettingPromptKey = PanelParameterUtils.createPromptKey(taskParamId, returnSettingPromptId, 1, moSet);

        // load composite return types
        MoList returnSettingMos = moAccess.startQuery(CompositeReturnSettingType.INSTANCE).select(CompositeReturnSettingType.ID).select(CompositeReturnSettingType.NAME)
                .execute();
        // Only ID and NAME are fetched. The result replaces what the set held for this type, and
        // the combo draws on it.
        moSet.reset(CompositeReturnSettingType.INSTANCE, returnSettingMos);
    }

    private JPanel create() {
        // based on loaded data
        editorFactory = new JMoEditorFactory(moSet, selectionHandler, moAccess.getDescriptionHandler(), rightReadOnly);

        createCompositeReturnSettingCombo();

        // Listeners are added after the combo's initial selection was set, so that preselection
        // does not reach the listener and is not written back as a prompt update.
        addListeners();

        // build components
        JPanel panel = GUIGridPanelBuilder.init().add(new JLabel(moAccess.getDescriptionHandler().getName(CompositeReturnSettingType.INSTANCE)))
                .add(returnSettingComboBox).getFilledPanel();

        // force selection of the task
        selectionHandler.forceSelect(taskMo);

        return panel;

    }

    private void addListeners() {

        returnSettingComboBox.addActionListener(e -> {
            ManagedObject returnSettingMo = (ManagedObject) returnSettingComboBox.getSelectedItem();
            // Stores the id as text, so choosing a setting whose ID is 3 sets the prompt value to
            // "3".
            moSet.update(returnSettingPromptKey, WFTaskPromptType.VALUE, returnSettingMo.get(CompositeReturnSettingType.ID).toString());
        });
    }

    private void createCompositeReturnSettingCombo() {
        returnSettingComboBox = editorFactory.getSelectionComboBox(CompositeReturnSettingType.NAME, MoFilter.ALL, false, SelectionChange.NULL);
        ManagedObject returnSettingPromptMo = moSet.getMo(returnSettingPromptKey);
        Integer returnSettingId = IntegerUtils.getInteger(returnSettingPromptMo.get(WFTaskPromptType.VALUE));
        // When the prompt holds no value that IntegerUtils turns into an integer, id -1 is used
        // for the lookup below.
        if (returnSettingId == null) returnSettingId = -1;
        ManagedObject returnSettingMo = moSet.findMo(KeyBuilder.createSingle(CompositeReturnSettingType.INSTANCE, returnSettingId));
        returnSettingComboBox.setSelectedItem(returnSettingMo);
        returnSettingComboBox.setName("returnSettingComboBox");
    }
}

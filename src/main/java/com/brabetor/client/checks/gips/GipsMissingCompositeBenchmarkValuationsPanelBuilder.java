/*
 * Builds a Swing panel with one combo box in which a workflow task chooses a reference type, kept
 * as a prompt value of that task. The constructor fills the shared MoSet with the reference types'
 * initial objects plus one extra entry with id -10, resets the language type, and creates the
 * prompt key. create() then builds and preselects the combo, registers a listener that writes each
 * choice back into the prompt, and force-selects the task.
 */
package com.brabetor.client.checks.gips;

import com.brabetor.client.workflow.PanelParameterUtils;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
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
import com.brabetor.metamodel.gips.TConfigReferenceTypeLgType;
import com.brabetor.metamodel.gips.TConfigReferenceTypeType;
import com.brabetor.metamodel.resources.ModelDescResource;
import com.brabetor.metamodel.workflow.WFTaskPromptType;
import com.brabetor.metamodel.workflow.WFTaskType;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Builder class for the panel used by 'missing composite benchmark valuations' check.
 */
public class GipsMissingCompositeBenchmarkValuationsPanelBuilder {

    private final ManagedObject taskMo;

    /**
     * Shared with the caller: loadData resets two of its types and the listener updates the prompt
     * held in it.
     */
    private final MoSet moSet;

    private final MoAccess moAccess;

    private final MoSelectionHandler selectionHandler;

    private final boolean rightReadOnly;

    // prompt
    private Key referencePromptKey;

    // gui components
    private JMoComboBox referenceComboBox;

    private final int referencePromptId;

    // for easy combo box creation
    private JMoEditorFactory editorFactory;

    public static JPanel create(ManagedObject taskMo, int referencePromptId, MoSet moSet, MoAccess moAccess, boolean rightReadOnly) {
        return new GipsMissingCompositeBenchmarkValuationsPanelBuilder(taskMo, referencePromptId, moSet, moAccess, rightReadOnly).create();
    }

    private GipsMissingCompositeBenchmarkValuationsPanelBuilder(ManagedObject taskMo, int referencePromptId, MoSet moSet, MoAccess moAccess, boolean rightReadOnly) {
        this.taskMo = taskMo;
        this.moSet = moSet;
        this.moAccess = moAccess;
        this.selectionHandler = new MoSelectionHandler();
        this.referencePromptId = referencePromptId;
        this.rightReadOnly = rightReadOnly;
        loadData();
    }

    private void loadData() {
        ModelDescResource resource = ModelDescResource.getResource(moSet.getCurrentLocale());
        // The localized name for the extra entry is read from the bundle of the MoSet's current
        // locale.
        String allBmkName = resource.getBundleValue("TConfigReferenceType.all");
        MoList initialMos = TConfigReferenceTypeType.INSTANCE.getInitialMos();
        // Adds an entry with id -10 beyond the type's initial objects. It is also the fallback id
        // when the prompt holds none, so a task without a stored value gets this entry
        // preselected.
        initialMos.add(ManagedObjectBuilder.init(TConfigReferenceTypeType.INSTANCE).set(TConfigReferenceTypeType.ID, -10).set(TConfigReferenceTypeType.EXT_NAME, allBmkName).getMo());
        // Replaces the set's contents for the reference type with the initial objects plus the
        // extra entry.
        moSet.reset(TConfigReferenceTypeType.INSTANCE, initialMos);
        moSet.reset(TConfigReferenceTypeLgType.INSTANCE, TConfigReferenceTypeLgType.INSTANCE.getInitialMos());

        // load prompt data
        Integer taskParamId = taskMo.get(WFTaskType.TASK_PARAM_ID);
        // Built after the resets, from the task's parameter id, the caller's prompt id and a fixed
        // 1.
        referencePromptKey = PanelParameterUtils.createPromptKey(taskParamId, referencePromptId, 1, moSet);
    }

    private JPanel create() {

        // based on loaded data
        editorFactory = new JMoEditorFactory(moSet, selectionHandler, moAccess.getDescriptionHandler(), rightReadOnly);

        createReferenceCombo();

        // Registered only after createReferenceCombo has set the initial item, so that
        // preselection is not written back to the prompt.
        addListeners();

        // build components
        JPanel panel = GUIGridPanelBuilder.init().add(new JLabel(moAccess.getDescriptionHandler().getName(TConfigReferenceTypeType.INSTANCE)))
                .add(referenceComboBox).getFilledPanel();

        // force selection of the task
        selectionHandler.forceSelect(taskMo);

        return panel;

    }

    private void addListeners() {

        referenceComboBox.addActionListener(e -> {
            ManagedObject referenceMo = (ManagedObject) referenceComboBox.getSelectedItem();
            // Writes the id as text, so picking the extra entry stores "-10".
            moSet.update(referencePromptKey, WFTaskPromptType.VALUE, referenceMo.get(TConfigReferenceTypeType.ID).toString());
        });
    }

    private void createReferenceCombo() {
        referenceComboBox = editorFactory.getSelectionComboBox(TConfigReferenceTypeType.EXT_CODE, MoFilter.ALL, false, SelectionChange.NULL);
        ManagedObject referencePromptMo = moSet.getMo(referencePromptKey);
        Integer referenceId = IntegerUtils.getInteger(referencePromptMo.get(WFTaskPromptType.VALUE));
        if (referenceId == null) {
            // A prompt value that yields no integer falls back to the extra entry added in
            // loadData.
            referenceId = -10;
        }
        ManagedObject referenceMo = moSet.findMo(KeyBuilder.createSingle(TConfigReferenceTypeType.INSTANCE, referenceId));
        referenceComboBox.setSelectedItem(referenceMo);
        referenceComboBox.setName("referenceComboBox");
    }
}

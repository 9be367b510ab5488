/*
 * Builds a task panel with a label and a combo box for choosing a configuration reference type,
 * and stores the choice as the text value of a task prompt. At construction it loads the reference
 * types into the shared MoSet with one added entry, ID -10, whose name is the localized "all"
 * label. It also resets the matching language records and gets the prompt key from
 * PanelParameterUtils. create() builds the combo and preselects the stored reference, or the -10
 * entry when none is stored. Only then does it attach an action listener that writes each new
 * selection's ID into the prompt. The combo uses SelectionChange.NULL, so this listener is the
 * only path from the combo to the prompt.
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

public class GipsCompositeWithoutBenchmarkPanelBuilder {
    private final ManagedObject          taskMo;
    private final MoSet                  moSet;
    private final MoAccess               moAccess;
    private final MoSelectionHandler     selectionHandler;
    private final boolean                rightReadOnly;

    /**
     * Set in loadData from the task's parameter ID and referencePromptId.
     */
    private Key                          referencePromptKey;
    private JMoComboBox                  referenceComboBox;
    private JMoEditorFactory             editorFactory;
    /**
     * Supplied by the caller, so one builder can serve different prompts of a task parameter.
     */
    private final int                    referencePromptId;

    public static JPanel create(ManagedObject taskMo, int referencePromptId, MoSet moSet, MoAccess moAccess, boolean rightReadOnly) {
        return new GipsCompositeWithoutBenchmarkPanelBuilder(taskMo, referencePromptId, moSet, moAccess, rightReadOnly).create();
    }

    private GipsCompositeWithoutBenchmarkPanelBuilder(ManagedObject taskMo, int referencePromptId, MoSet moSet, MoAccess moAccess, boolean rightReadOnly) {
        this.taskMo = taskMo;
        this.moSet = moSet;
        this.moAccess = moAccess;
        this.selectionHandler =  new MoSelectionHandler();
        this.referencePromptId = referencePromptId;
        this.rightReadOnly = rightReadOnly;
        // Must run before create(), which reads the reference types and prompt key that this step
        // sets up.
        loadData();
    }

    private void loadData() {
        ModelDescResource resource = ModelDescResource.getResource(moSet.getCurrentLocale());
        // Localized display name for the synthetic "all references" entry.
        String allBmkName = resource.getBundleValue("TConfigReferenceType.all");
        MoList initialMos = TConfigReferenceTypeType.INSTANCE.getInitialMos();
        // The -10 entry stands for all references; createReferenceCombo uses the same ID as its
        // default.
        initialMos.add(ManagedObjectBuilder.init(TConfigReferenceTypeType.INSTANCE)
                .set(TConfigReferenceTypeType.ID, -10)
                .set(TConfigReferenceTypeType.EXT_NAME, allBmkName)
                .getMo());
        // The MoSet is reset for the reference type with this list, so the combo offers the
        // initial references plus the "all" entry.
        moSet.reset(TConfigReferenceTypeType.INSTANCE, initialMos);
        moSet.reset(TConfigReferenceTypeLgType.INSTANCE, TConfigReferenceTypeLgType.INSTANCE.getInitialMos());
        Integer taskParamId = taskMo.get(WFTaskType.TASK_PARAM_ID);
        // Prompt 1 of this kind holds the chosen reference ID as text.
        referencePromptKey = PanelParameterUtils.createPromptKey(taskParamId, referencePromptId, 1, moSet);
    }

    private JPanel create() {
        editorFactory = new JMoEditorFactory(moSet, selectionHandler, moAccess.getDescriptionHandler(), rightReadOnly);
        
        // The combo must exist before addListeners, which attaches to it. Preselection happens
        // there, before the listener is attached, so the listener does not write it back.
        createReferenceCombo();
        
        addListeners();
        
        // The label text is the description handler's name for the reference type.
        JPanel panel = GUIGridPanelBuilder.init().add(new JLabel(moAccess.getDescriptionHandler().getName(TConfigReferenceTypeType.INSTANCE))).add(referenceComboBox).getFilledPanel();
        selectionHandler.forceSelect(taskMo);
        return panel;
    }

    private void addListeners() {
        referenceComboBox.addActionListener(e -> {
            // The selected item is cast to ManagedObject and its ID stored as text, e.g. -10
            // becomes "-10", the form createReferenceCombo parses back.
            ManagedObject referenceMo = (ManagedObject) referenceComboBox.getSelectedItem();
            moSet.update(referencePromptKey, WFTaskPromptType.VALUE, referenceMo
                    .get(TConfigReferenceTypeType.ID).toString());
        });
    }

    private void createReferenceCombo() {
        // Entries show their EXT_CODE; SelectionChange.NULL keeps the combo from feeding the
        // selection handler.
        referenceComboBox = editorFactory.getSelectionComboBox(TConfigReferenceTypeType.EXT_CODE, MoFilter.ALL, false,
                SelectionChange.NULL);
        ManagedObject referencePromptMo = moSet.getMo(referencePromptKey);
        Integer referenceId = IntegerUtils.getInteger(referencePromptMo.get(WFTaskPromptType.VALUE));
        // An unset or non-numeric prompt value falls back to -10, so the combo opens on the "all"
        // entry.
        if (referenceId == null) {
            referenceId = -10; // default is all
        }
        // Looks up the reference type record by single-field key; the result becomes the combo's
        // initial selection.
        ManagedObject referenceMo = moSet.findMo(KeyBuilder.createSingle(TConfigReferenceTypeType.INSTANCE, referenceId));
        referenceComboBox.setSelectedItem(referenceMo);
        referenceComboBox.setName("referenceComboBox");
    }




}

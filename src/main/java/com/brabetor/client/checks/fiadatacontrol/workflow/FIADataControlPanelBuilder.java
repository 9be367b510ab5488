/*
 * Builds a Swing panel with one combo box for choosing a portfolio configuration for a workflow
 * task, and keeps that choice as the text value of a task prompt. The constructor makes sure a
 * prompt record exists in the shared MoSet, keyed by the task's parameter ID and prompt ID 1.
 * create() then builds the combo and preselects the stored configuration. It registers a selection
 * listener and finally force-selects the task. The combo pushes its selection into a private
 * MoSelectionHandler, and the listener copies the chosen configuration ID into the prompt, so both
 * steps work on the same MoSet and handler.
 */
package com.brabetor.client.checks.fiadatacontrol.workflow;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.workflow.WFTaskPromptType;
import com.brabetor.metamodel.workflow.WFTaskType;

import javax.swing.JPanel;

public class FIADataControlPanelBuilder {
    private final ManagedObject   taskMo;
    private final MoSet           moSet;
    private final MoAccess        moAccess;
    private final MoSelectionHandler selectionHandler;
    private final boolean         rightReadOnly;

    /**
     * Assigned in loadData, which runs from the constructor, so it is set before create() and the
     * listener use it.
     */
    private Key       configPromptKey;
    /**
     * Assigned at the start of create(); createConfigPanel reads it, so it must not run earlier.
     */
    private JMoEditorFactory editorFactory;

    
    /**
     * The only way to get a panel: construct, which loads or creates the prompt, then build.
     */
    public static JPanel create(ManagedObject taskMo, MoSet moSet, MoAccess moAccess, boolean rightReadOnly) {
        return new FIADataControlPanelBuilder(taskMo, moSet, moAccess, rightReadOnly).create();
    }
    
    private FIADataControlPanelBuilder(ManagedObject taskMo, MoSet moSet, MoAccess moAccess, boolean rightReadOnly) {
        this.taskMo = taskMo;
        this.moSet = moSet;
        this.moAccess = moAccess;
        this.selectionHandler = new MoSelectionHandler();
        this.rightReadOnly = rightReadOnly;
        // Runs before create(), so moSet.getMo(configPromptKey) in createConfigPanel always finds
        // a record.
        loadData();
    }

    private void loadData() {
        Integer taskParamId = taskMo.get(WFTaskType.TASK_PARAM_ID);
        // The prompt key combines the task's parameter ID with the fixed prompt ID 1, so each task
        // parameter has one configuration prompt.
        configPromptKey = KeyBuilder.init(WFTaskPromptType.INSTANCE).set(WFTaskPromptType.TASK_PARAM_ID, taskParamId)
                .set(WFTaskPromptType.PROMPT_ID, 1).getKey();
        // An existing prompt is left untouched so a saved choice survives; a new one gets field
        // type 1 and no value yet.
        if (!moSet.contains(configPromptKey)) {
            moSet.create(configPromptKey);
            moSet.update(configPromptKey, WFTaskPromptType.FIELD_TYPE_ID, 1);
        }

    }

    private JPanel create() {
        // Must come before createConfigPanel in the next statement, which asks this factory for
        // the combo.
        editorFactory = new JMoEditorFactory(moSet, selectionHandler, moAccess.getDescriptionHandler(), rightReadOnly);

        JPanel panel = GUIGridPanelBuilder.init().add(ATRResource.getString("configuration"), createConfigPanel())
                .newRow().getFilledPanel();

        // Listeners are added after the combo exists and before the task is force-selected.
        addListeners();
        selectionHandler.forceSelect(taskMo);

        return panel;
    }

    private void addListeners() {
        // The combo reaches this handler through SelectionChange.Default, so a new combo selection
        // ends up here and is stored in the prompt.
        selectionHandler.addListener(TPortfConfigType.INSTANCE, new MoSingleSelectionListener() {
            
            @Override
            public void moSelected(ManagedObject portfConfigMo) {
                // The Integer ID is stored as text, e.g. 7 becomes "7", which createConfigPanel
                // later parses back with IntegerUtils.getInteger.
                moSet.update(configPromptKey, WFTaskPromptType.VALUE, portfConfigMo.get(TPortfConfigType.ID).toString());
            }
        });
    }

    private JMoComboBox createConfigPanel() {
        // Lists every portfolio configuration (MoFilter.ALL), shown through the custom stringifier
        // below.
        JMoComboBox configCbo = editorFactory.getSelectionComboBox(TPortfConfigType.EXT_NAME, MoFilter.ALL, false, 
                new SelectionChange.Default(TPortfConfigType.INSTANCE, selectionHandler),
                new MoStringifier() {

                    @Override
                    public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
                        if (mo == null) {
                            return "";
                        }

                        MoStringifier stringifier = moAccess.getDescriptionHandler().getStringifier(
                                TPortfConfigType.INSTANCE);
                        // The special ALL_CONFIG_MO entry is shown with a localized label; every
                        // other configuration uses the standard stringifier for its type.
                        if (!TPortfConfigType.ALL_CONFIG_MO.getId().equals(mo.get(TPortfConfigType.ID))) {
                            return stringifier.toString(mo, moSet);
                        } else {
                            return ATRResource.getString("ResultImpactDialog.allConfigs");
                        }
                    }
                });
        ManagedObject configPromptMo = moSet.getMo(configPromptKey);
        // The stored text is parsed back to an ID; if no number comes out, the combo is left with
        // no preselected item.
        Integer configId = IntegerUtils.getInteger(configPromptMo.get(WFTaskPromptType.VALUE));
        if (configId != null) {
            ManagedObject configMo = moSet.findMo(KeyBuilder.createSingle(TPortfConfigType.INSTANCE, configId));
            configCbo.setSelectedItem(configMo);
        }
        configCbo.setName("configCombo");
        return configCbo;
    }


}

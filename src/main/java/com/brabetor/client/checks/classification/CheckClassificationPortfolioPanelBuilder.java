/*
 * Builds the editor panel for a portfolio classification check, bound to two task prompts: an
 * include-benchmark flag and a list of portfolio configuration IDs. The list is stored as one
 * string that ConfigurationsParamTranslation encodes and decodes. The constructor resolves both
 * prompt keys. create() then reads the stored values, builds a checkbox and a multi-selection
 * combo, and attaches listeners that write each change back to the MoSet. A stored list that
 * decodes to no IDs is shown as every configuration selected.
 */
package com.brabetor.client.checks.classification;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.workflow.PanelParameterUtils;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.collections.ArrayUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoMultiSelectionComboBox;
import com.brabetor.gui.mo.combo.JMoMultiSelectionComboBoxBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.workflow.WFTaskPromptType;
import com.brabetor.metamodel.workflow.WFTaskType;
import com.brabetor.treatments.repository.utils.ConfigurationsParamTranslation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public class CheckClassificationPortfolioPanelBuilder {
    private final ManagedObject taskMo;
    private final MoSet moSet;
    private final MoAccess moAccess;
    private final MoSelectionHandler selectionHandler;
    private final boolean isRightReadOnly;
    private Key includeBenchmarkPromptKey;
    /**
     * Prompt index 2, which CheckClassificationPortfolioPanelProvider looks up again on commit.
     */
    private Key configurationIdsPromptKey;

    public static JPanel create(ManagedObject taskMo, MoSet moSet, MoAccess moAccess, boolean isRightReadOnly) {
        return new CheckClassificationPortfolioPanelBuilder(taskMo, moSet, moAccess, isRightReadOnly).create();
    }
    
    public CheckClassificationPortfolioPanelBuilder(ManagedObject taskMo, MoSet moSet, MoAccess moAccess, boolean isRightReadOnly) {
        this.taskMo = taskMo;
        this.moSet = moSet;
        this.moAccess = moAccess;
        this.selectionHandler = new MoSelectionHandler();
        this.isRightReadOnly = isRightReadOnly;
        loadData();
    }

    /**
     * Must run before create(), because create() reads both keys.
     */
    private void loadData() {
        Integer taskParamId = taskMo.get(WFTaskType.TASK_PARAM_ID);
        includeBenchmarkPromptKey = PanelParameterUtils.createPromptKey(taskParamId, 1, 6, moSet);
        configurationIdsPromptKey = PanelParameterUtils.createPromptKey(taskParamId, 2, 1, moSet);
    }

    private JPanel create() {
        JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, moAccess.getDescriptionHandler(), isRightReadOnly);
        JCheckBox includeBenchmarkCheckBox = editorFactory.getJCheckBox(ATRResource.getString("classification.check.includeBenchmark"));
        ManagedObject includeBenchmarkPromptMo = moSet.getMo(includeBenchmarkPromptKey);
        String includeBenchmarkPromptValue = includeBenchmarkPromptMo.get(WFTaskPromptType.VALUE);
        if (includeBenchmarkPromptValue != null) {
            includeBenchmarkCheckBox.setSelected(Boolean.parseBoolean(includeBenchmarkPromptValue));
        }
        else {
            includeBenchmarkCheckBox.setSelected(false);
        }
        // Stores "true" or "false". Parsing on load treats any other text as false.
        includeBenchmarkCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                moSet.update(includeBenchmarkPromptKey, WFTaskPromptType.VALUE, Boolean.toString(includeBenchmarkCheckBox.isSelected()));
            }
        });
        ManagedObject configurationIdsPromptMo = moSet.getMo(configurationIdsPromptKey);
        String configurationIdsString = configurationIdsPromptMo.get(WFTaskPromptType.VALUE);
        // The checkbox spans two columns, and the second row puts a label beside the configuration
        // combo, also spanning two columns.
        JPanel panel = GUIGridPanelBuilder.init()
                .add(includeBenchmarkCheckBox, 2)
                .newRow()
                .add(ATRResource.getString("Portfolio.Edit.Configs"), createConfigurationsComboBox(configurationIdsString), 2)
                .getFilledPanel();
        // Selects the task in this panel's own handler once the widgets are in place.
        selectionHandler.forceSelect(taskMo);
        return panel;
    }
    
    private JMoMultiSelectionComboBox createConfigurationsComboBox(String configurationIdsString){
        // The combo gets a fresh MoSelectionHandler, separate from the panel's handler, and its
        // changes are saved only through the custom action listener.
        JMoMultiSelectionComboBox comboBox = JMoMultiSelectionComboBoxBuilder.init(TPortfConfigType.INSTANCE, moSet, new MoSelectionHandler(), moAccess.getDescriptionHandler())
                .setCustomActionListener(getConfigComboBoxActionListener())
                .get();
        comboBox.setName("configComboBox");
        // Sets the initial selection after the listener is attached.
        initialiseConfigComboBox(configurationIdsString, comboBox);
        return comboBox;
    }
    
    private void initialiseConfigComboBox(String configurationIdsString, JMoMultiSelectionComboBox comboBox) {
        // Holds every configuration currently in the MoSet, used when the stored list decodes to
        // nothing.
        MoList allConfigMos = moSet.getAll(TPortfConfigType.INSTANCE);
        // A stored empty string returns at once, leaving the combo with nothing selected.
        if (configurationIdsString != null && StringUtils.equals(configurationIdsString, "")) {
            return;
        }
        int[] configurationIds = ConfigurationsParamTranslation.initialise().readConfigurationIds(configurationIdsString);
        // No decoded IDs means every configuration is selected; this matches the commit check,
        // which stores null once all are chosen.
        if (configurationIds.length == 0) {
            allConfigMos.stream().forEach(mo -> comboBox.setSelectedMo(mo));
        } else {
            // An ID with no matching configuration in the MoSet is skipped, so a stored [3, 9]
            // with only 3 loaded selects just 3.
            for (Integer configId : configurationIds) {
                ManagedObject configMo = moSet.findMo(KeyBuilder.createSingle(TPortfConfigType.INSTANCE, configId));
                if (configMo != null) {
                    comboBox.setSelectedMo(configMo);
                }
            }
        }
    }
    
    @NotNull
    private ActionListener getConfigComboBoxActionListener() {
        // Reads the IDs from the event source, which must be a JMoMultiSelectionComboBox, or the
        // cast throws ClassCastException.
        return e -> {
            JMoMultiSelectionComboBox jMoMultiSelectionComboBox = (JMoMultiSelectionComboBox) e.getSource();
            
            // Taken as a set, so each ID appears once whatever the order of the selected MOs.
            Set<Integer> selectedConfigIds = jMoMultiSelectionComboBox.getSelectedMos().getUniqueValues(TPortfConfigType.ID);
            
            String configIds = ConfigurationsParamTranslation.initialise().writeConfigurationIds(ArrayUtils.toPrimitive(selectedConfigIds));
            // A null encoding is stored as an empty string rather than null.
            moSet.update(configurationIdsPromptKey, WFTaskPromptType.VALUE, configIds == null ? "" : "" + configIds);
        };
    }

}

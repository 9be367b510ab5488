/*
 * Builds the settings panel for an asset-allocation workflow task and binds its widgets to the
 * task's WFTaskPrompt objects in the moSet. The constructor resolves three prompt keys from the
 * task's TASK_PARAM_ID: configuration, override flag and multi-date frequency. The configuration
 * combo box, override checkbox and frequency panel each read their starting value from their
 * prompt's VALUE and write changes back as strings. create() must build the editor factory before
 * the options panel, frequency panel and combo box, because all three use it.
 */
package com.brabetor.client.assetallocation.workflow;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.assetallocation.AssetAllocationOptionPanel;
import com.brabetor.client.components.portfolio.ConfigComboMoFilter;
import com.brabetor.client.panels.launcher.DateModeCallBack;
import com.brabetor.client.panels.launcher.ExecutionCalculPeriodsPanel;
import com.brabetor.client.panels.launcher.LauncherContext;
import com.brabetor.client.workflow.PanelParameterUtils;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.entities.EntitySelectionMode;
import com.brabetor.metamodel.workflow.WFTaskPromptType;
import com.brabetor.metamodel.workflow.WFTaskType;

import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

class AssetAllocationPanelBuilder {
	private final ManagedObject taskMo;

	private final MoSet moSet;

	private final MoAccess moAccess;

	private final MoSelectionHandler selectionHandler;

	private final boolean rightReadOnly;

	private Key configPromptKey;

	private Key overrideCalculsPromptKey;

	private Key frequencyIdPromptKey;

	private ExecutionCalculPeriodsPanel frequencyCalculPanel;

	private JMoEditorFactory editorFactory;

	private JCheckBox isOverrideCheckbox;

	public static JPanel create(ManagedObject taskMo, MoSet moSet, MoAccess moAccess, boolean rightReadOnly) {
		AssetAllocationPanelBuilder builder = new AssetAllocationPanelBuilder(taskMo, moSet, moAccess, rightReadOnly);
		return builder.create();
	}

	private AssetAllocationPanelBuilder(ManagedObject taskMo, MoSet moSet, MoAccess moAccess, boolean rightReadOnly) {
		this.taskMo = taskMo;
		this.moSet = moSet;
		this.moAccess = moAccess;
		this.selectionHandler = new MoSelectionHandler();
		this.rightReadOnly = rightReadOnly;
		loadData();
	}

	private void loadData() {
		Integer taskParamId = taskMo.get(WFTaskType.TASK_PARAM_ID);
		this.configPromptKey = PanelParameterUtils.createPromptKey(taskParamId, 2, 1, moSet);
		this.overrideCalculsPromptKey = PanelParameterUtils.createPromptKey(taskParamId, 3, 6, moSet);
		this.frequencyIdPromptKey = PanelParameterUtils.createPromptKey(taskParamId, 4, 2, moSet);
	}

	private JPanel create() {
		this.editorFactory = new JMoEditorFactory(moSet, selectionHandler, moAccess.getDescriptionHandler(), rightReadOnly);
		JPanel optionsPanel = createOptionsPanel();
		createFrequenciesPanel();
		JPanel panel = GUIGridPanelBuilder.init()
				.add(ATRResource.getString("configuration"), createConfigCombobox())
				.newRow()
				.insertSeparator(ATRResource.getString("CalculPeriodicity"), 15)
				.add(frequencyCalculPanel, 2)
				.newRow()
				.add(optionsPanel, 2)
				.getFilledPanel();
		// Selects the task in the handler shared with the editor factory, only after every editor
		// exists.
		selectionHandler.forceSelect(taskMo);
		return panel;
	}

	private JPanel createOptionsPanel() {
		AssetAllocationOptionPanel optionPanel = new AssetAllocationOptionPanel(editorFactory);
		isOverrideCheckbox = optionPanel.getIsOverrideCheckbox();
		isOverrideCheckbox.addActionListener(createCheckBoxListener(overrideCalculsPromptKey, isOverrideCheckbox));
		ManagedObject promptMo = moSet.getMo(overrideCalculsPromptKey);
		// The checkbox starts from the stored override prompt value, with false passed as the
		// default.
		isOverrideCheckbox.setSelected(BooleanUtils.getBooleanValue(promptMo.get(WFTaskPromptType.VALUE), false));
		return optionPanel;
	}

	private ActionListener createCheckBoxListener(Key promptKey, JCheckBox checkBox) {
		// Stores the checkbox state as the text "true" or "false" in the given prompt.
		return e -> moSet.update(promptKey, WFTaskPromptType.VALUE, Boolean.toString(checkBox.isSelected()));
	}

	private JMoComboBox createConfigCombobox() {
		ConfigComboMoFilter configComboFilter = new ConfigComboMoFilter();
		// Labels options as follows: no object gives empty text, the all-configurations object
		// gives its localized label, and any other configuration uses the type's stringifier.
		JMoComboBox configCbo = editorFactory.getSelectionComboBox(TPortfConfigType.EXT_NAME, configComboFilter, false, SelectionChange.NULL, (mo, moSet) -> {
			if (mo == null) {
				return "";
			}
			MoStringifier stringifier = moAccess.getDescriptionHandler().getStringifier(TPortfConfigType.INSTANCE);
			if (!TPortfConfigType.ALL_CONFIG_MO.getId().equals(mo.get(TPortfConfigType.ID))) {
				return stringifier.toString(mo, moSet);
			} else {
				return ATRResource.getString("ResultImpactDialog.allConfigs");
			}
		});
		ManagedObject configPromptMo = moSet.getMo(this.configPromptKey);
		Integer configId = IntegerUtils.getInteger(configPromptMo.get(WFTaskPromptType.VALUE));
		// A missing configuration value becomes -1, and the object found for that id, if any, is
		// preselected.
		if (configId == null) {
			configId = Integer.valueOf(-1);
		}
		ManagedObject configMo = moSet.findMoByIntId(TPortfConfigType.INSTANCE, configId.intValue());
		configCbo.setSelectedItem(configMo);
		configCbo.setName("configCombo");
		// A null selection leaves the stored configuration prompt unchanged. Otherwise the
		// configuration's ID is stored as text.
		configCbo.addActionListener(e -> {
			ManagedObject portfConfigMo = (ManagedObject) configCbo.getSelectedItem();
			if (portfConfigMo != null) {
				moSet.update(this.configPromptKey, WFTaskPromptType.VALUE, portfConfigMo.get(TPortfConfigType.ID).toString());
			}
		});
		return configCbo;
	}

	private void createFrequenciesPanel() {
		// A date-mode switch and a period or frequency change both rewrite the frequency prompt.
		frequencyCalculPanel = new ExecutionCalculPeriodsPanel(moSet, editorFactory, new DateModeCallBack() {
			public void dateModeChanged(boolean isMultiDate) {
				AssetAllocationPanelBuilder.this.recomputePeriodPrompt();
			}

			@Override
			public void periodAndFrequencyChanged() {
				AssetAllocationPanelBuilder.this.recomputePeriodPrompt();
			}
		}, LauncherContext.ASSET_ALLOCATION_WORKFLOW,
				() -> EntitySelectionMode.PORTFOLIO, moAccess,
				rightReadOnly
		);
		ManagedObject multiDatesFrequencyIdPromptMo = moSet.getMo(this.frequencyIdPromptKey);
		Integer multiDateFrequencyId = IntegerUtils.getInteger(multiDatesFrequencyIdPromptMo.get(WFTaskPromptType.VALUE));
		// The panel starts from the stored frequency prompt value, which may be null.
		this.frequencyCalculPanel.initialiseSelectionForWorkflowForNoPeriodCalculation(multiDateFrequencyId);
	}

	private void recomputePeriodPrompt() {
		// Skips callbacks that arrive before the field is assigned, for example while the
		// frequency panel is still being constructed.
		if (frequencyCalculPanel == null) {
			return;
		}
		Integer multiDatesFrequency = frequencyCalculPanel.getMultiDatesFrequency();
		// String.valueOf on the Integer stores "3" for a frequency of 3, and stores "null" when
		// none is set.
		moSet.update(this.frequencyIdPromptKey, WFTaskPromptType.VALUE, String.valueOf(multiDatesFrequency));
	}
}

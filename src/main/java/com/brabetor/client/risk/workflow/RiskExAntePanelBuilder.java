/*
 * Builds the ex-ante risk task panel, a single portfolio configuration combo box bound to one
 * prompt record of the task. The constructor ensures the prompt (PROMPT_ID 1 under the task's
 * TASK_PARAM_ID) exists. create() builds the editor factory and then the combo, which it
 * preselects from the prompt's saved VALUE. Only then does it attach a listener that writes each
 * new choice's ID back as text. The multi-factor variant reuses this builder as is.
 */
package com.brabetor.client.risk.workflow;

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
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.metamodel.reporting.template.TPromptTypeType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.workflow.WFTaskPromptType;
import com.brabetor.metamodel.workflow.WFTaskType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * Builds the panel for the portfolio risk analysis exAnte task
 */
public class RiskExAntePanelBuilder {
	private final ManagedObject taskMo;
	private final MoSet moSet;
	private final MoAccess moAccess;
	private final MoSelectionHandler selectionHandler;
	private final boolean rightReadOnly;

	/**
	 * Set once in loadData and used by the combo restore and the listener for every read and write
	 * of the config prompt.
	 */
	private Key configPromptKey;

	/**
	 * Must exist before createConfigPanel runs, which create() ensures by building it first.
	 */
	private JMoEditorFactory editorFactory;
	private JMoComboBox configCbo;

	public static JPanel create(ManagedObject taskMo, MoSet moSet, MoAccess moAccess, boolean rightReadOnly) {
		RiskExAntePanelBuilder builder = new RiskExAntePanelBuilder(taskMo, moSet, moAccess, rightReadOnly);
		return builder.create();
	}

	private RiskExAntePanelBuilder(ManagedObject taskMo, MoSet moSet, MoAccess moAccess, boolean rightReadOnly) {
		this.taskMo = taskMo;
		this.moSet = moSet;
		this.moAccess = moAccess;
		this.selectionHandler = new MoSelectionHandler();
		this.rightReadOnly = rightReadOnly;

		// Runs here so the prompt record exists before createConfigPanel reads it with getMo.
		loadData();
	}

	private void loadData() {
		Integer taskParamId = taskMo.get(WFTaskType.TASK_PARAM_ID);
		configPromptKey = KeyBuilder.init(WFTaskPromptType.INSTANCE).set(WFTaskPromptType.TASK_PARAM_ID, taskParamId).set(WFTaskPromptType.PROMPT_ID, 1).getKey();

		// Created and typed only when absent, so an already saved VALUE survives reopening the
		// panel.
		if (!moSet.contains(configPromptKey)) {
			moSet.create(configPromptKey);
			moSet.update(configPromptKey, WFTaskPromptType.PROMPT_TYPE_ID, TPromptTypeType.MO_CONFIG.getId());
			moSet.update(configPromptKey, WFTaskPromptType.FIELD_TYPE_ID, 1);
		}
	}

	private JPanel create() {
		editorFactory = new JMoEditorFactory(moSet, selectionHandler, moAccess.getDescriptionHandler(), rightReadOnly);

		JPanel panel = GUIGridPanelBuilder.init()
				.add(ATRResource.getString("configuration"), createConfigPanel())
				.getFilledPanel();

		// Attached after the saved selection is restored, so restoring it does not pass through
		// the listener that writes VALUE; configCbo is also only assigned by then.
		addListeners();

		selectionHandler.forceSelect(taskMo);
		return panel;
	}

	private void addListeners() {
		configCbo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ManagedObject portfConfigMo = (ManagedObject) configCbo.getSelectedItem();
				// Stores the ID as text, e.g. config 7 is saved as "7" and parsed back by
				// createConfigPanel on the next build.
				moSet.update(configPromptKey, WFTaskPromptType.VALUE, portfConfigMo.get(TPortfConfigType.ID).toString());
			}

		});
	}

	private JMoComboBox createConfigPanel() {
		// Hides configs whose ID is -1. Renders null as an empty string and ALL_CONFIG_MO as a
		// localized all-configs label. Other configs get the description handler's text.
		configCbo = editorFactory.getSelectionComboBox(TPortfConfigType.EXT_NAME, new MoFilter() {
			@Override
			public boolean accept(ManagedObject mo) {
				return -1 != mo.get(TPortfConfigType.ID);
			}
		}, false, SelectionChange.NULL, new MoStringifier() {
			@Override
			public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
				if (mo == null) {
					return "";
				}
				MoStringifier stringifier = moAccess.getDescriptionHandler().getStringifier(TPortfConfigType.INSTANCE);

				if (!TPortfConfigType.ALL_CONFIG_MO.getId().equals(mo.get(TPortfConfigType.ID))) {
					return stringifier.toString(mo, moSet);
				} else {
					return ATRResource.getString("ResultImpactDialog.allConfigs");
				}
			}

		});

		ManagedObject configPromptMo = moSet.getMo(configPromptKey);
		// A missing VALUE leaves getInteger with null, so configId becomes -1, an ID the filter
		// keeps out of the list.
		Integer configId = IntegerUtils.getInteger(configPromptMo.get(WFTaskPromptType.VALUE));
		if (configId == null)
			configId = -1;
		ManagedObject configMo = moSet.findMo(KeyBuilder.createSingle(TPortfConfigType.INSTANCE, configId));

		configCbo.setSelectedItem(configMo);
		configCbo.setName("configCombo");
		return configCbo;
	}
}

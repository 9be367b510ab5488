/*
 * Builds the parameter panel for a risk Ampere task: a portfolio configuration combo box and three
 * radio buttons for the calculation method (all, ex ante, ex post). The constructor first makes
 * sure two prompt records exist for the task, keyed by its TASK_PARAM_ID. create() then builds a
 * shared editor factory and both widgets, each restored from the VALUE saved in its prompt. It
 * then attaches the combo listener. From then on, user choices are written straight back into the
 * prompt records of the MoSet, with the config as its ID in text and the method as ALL, EXANTE or
 * EXPOST.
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
import com.brabetor.gui.GUIGridRadioButtonPanelBuilder;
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

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Risk Ampere task params panel
 */
public class RiskAmperePanelBuilder {
	private final ManagedObject taskMo;
	private final MoSet moSet;
	private final MoAccess moAccess;
	private final MoSelectionHandler selectionHandler;
	private final boolean rightReadOnly;

	/**
	 * Set once by loadData and used by every later read and write of the two prompts; both keys
	 * share the task's TASK_PARAM_ID and differ only in PROMPT_ID (1 for config, 3 for method).
	 */
	private Key configPromptKey;
	private Key calculMethodPromptKey;

	/**
	 * Built at the start of create(), because createConfigPanel and createCalculMethodPanel both
	 * draw their editors from it.
	 */
	private JMoEditorFactory editorFactory;
	/**
	 * Assigned in createConfigPanel and read by addListeners, so addListeners must run after the
	 * panel rows are built.
	 */
	private JMoComboBox configCbo;

	/**
	 * Each call makes a new builder with its own selection handler, creating the prompt records if
	 * needed, and returns the finished panel.
	 */
	public static JPanel create(ManagedObject taskMo, MoSet moSet, MoAccess moAccess, boolean rightReadOnly) {
		return new RiskAmperePanelBuilder(taskMo, moSet, moAccess, rightReadOnly).create();
	}

	private RiskAmperePanelBuilder(ManagedObject taskMo, MoSet moSet, MoAccess moAccess, boolean rightReadOnly) {
		this.taskMo = taskMo;
		this.moSet = moSet;
		this.moAccess = moAccess;
		this.selectionHandler = new MoSelectionHandler();
		this.rightReadOnly = rightReadOnly;

		// Runs here so that both prompt records exist before create() reads them with getMo.
		loadData();
	}

	private void loadData() {
		Integer taskParamId = taskMo.get(WFTaskType.TASK_PARAM_ID);
		configPromptKey = KeyBuilder.init(WFTaskPromptType.INSTANCE).
				set(WFTaskPromptType.TASK_PARAM_ID, taskParamId).set(WFTaskPromptType.PROMPT_ID, 1).getKey();
		calculMethodPromptKey = KeyBuilder.init(WFTaskPromptType.INSTANCE).
				set(WFTaskPromptType.TASK_PARAM_ID, taskParamId).set(WFTaskPromptType.PROMPT_ID, 3).getKey();

		// A record is created and typed only when absent, so a prompt that already holds a saved
		// VALUE keeps it; the type ids set here are fixed per prompt.
		if (!moSet.contains(configPromptKey)) {
			moSet.create(configPromptKey);
			moSet.update(configPromptKey, WFTaskPromptType.PROMPT_TYPE_ID, TPromptTypeType.MO_CONFIG.getId());
			moSet.update(configPromptKey, WFTaskPromptType.FIELD_TYPE_ID, 1);
		}
		if (!moSet.contains(calculMethodPromptKey)) {
			moSet.create(calculMethodPromptKey);
			moSet.update(calculMethodPromptKey, WFTaskPromptType.PROMPT_TYPE_ID, TPromptTypeType.MO_CALCULATION_STEP.getId());
			moSet.update(calculMethodPromptKey, WFTaskPromptType.FIELD_TYPE_ID, 9);
		}
	}

	private JPanel create() {
		editorFactory = new JMoEditorFactory(moSet, selectionHandler, moAccess.getDescriptionHandler(), rightReadOnly);

		JPanel panel = GUIGridPanelBuilder.init()
				.add(ATRResource.getString("configuration"), createConfigPanel()).
						newRow()
						.add(createCalculMethodPanel(), 2)
						.getFilledPanel();

		// Attached only after createConfigPanel has restored the saved selection, so that restore
		// does not pass through the listener that writes VALUE.
		addListeners();

		// Selects the task in this builder's own handler, the one given to editorFactory.
		selectionHandler.forceSelect(taskMo);
		return panel;
	}

	private JPanel createCalculMethodPanel() {
		//get saved calculStep
		ManagedObject calculMethodPromptMo = moSet.getMo(calculMethodPromptKey);
		// May be null for a freshly created prompt; any value other than EXANTE or EXPOST, null
		// included, falls through to selecting the ALL button below.
		String calculMethod = calculMethodPromptMo.get(WFTaskPromptType.VALUE);

		//build radioPanel
		GUIGridRadioButtonPanelBuilder builder = GUIGridRadioButtonPanelBuilder.init(editorFactory);
		// Each button carries a CalculMethodRadioSelection holding its code, so choosing the
		// ex-post button stores EXPOST in the method prompt's VALUE.
		JPanel calculMethodPanel = builder.addRadioButton(ATRResource.getString("risk.ampere.calcul.method.all"), new CalculMethodRadioSelection("ALL")).newRow()
				.addRadioButton(ATRResource.getString("risk.ampere.calcul.method.exante"), new CalculMethodRadioSelection("EXANTE")).newRow()
				.addRadioButton(ATRResource.getString("risk.ampere.calcul.method.expost"), new CalculMethodRadioSelection("EXPOST"))
				.getPanelWithoutSelection();

		//retrieve the created radio buttons, in order of addition
		JRadioButton allMethodRadioButton = builder.getRadioButton(0);
		allMethodRadioButton.setName("allMethodRadioBtn");

		JRadioButton exAnteMethodRadioButton = builder.getRadioButton(1);
		exAnteMethodRadioButton.setName("exAnteMethodRadioBtn");

		JRadioButton exPostMethodRadioButton = builder.getRadioButton(2);
		exPostMethodRadioButton.setName("exPostMethodRadioBtn");

		//select the proper radio button from the saved choice
		if ("EXANTE".equals(calculMethod))
			exAnteMethodRadioButton.setSelected(true);
		else if ("EXPOST".equals(calculMethod))
			exPostMethodRadioButton.setSelected(true);
		else
			allMethodRadioButton.setSelected(true);

		calculMethodPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Method")));
		return calculMethodPanel;
	}

	private void addListeners() {
		configCbo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Stores the chosen config's ID as text (ID 42 becomes "42"), which
				// createConfigPanel parses back the next time the panel is built.
				ManagedObject portfConfigMo = (ManagedObject) configCbo.getSelectedItem();
				moSet.update(configPromptKey, WFTaskPromptType.VALUE, portfConfigMo.get(TPortfConfigType.ID).toString());
			}

		});
	}

	private JMoComboBox createConfigPanel() {
		// The filter keeps out any config whose ID is -1. The stringifier shows an empty string
		// for null and a localized all-configs label for ALL_CONFIG_MO. Any other config gets the
		// description handler's text for the config type.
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
		// When getInteger yields null, as for a prompt with no VALUE yet, configId falls back to
		// -1, an ID the filter above keeps out of the list.
		Integer configId = IntegerUtils.getInteger(configPromptMo.get(WFTaskPromptType.VALUE));
		if (configId == null)
			configId = -1;
		ManagedObject configMo = moSet.findMo(KeyBuilder.createSingle(TPortfConfigType.INSTANCE, configId));

		configCbo.setSelectedItem(configMo);
		configCbo.setName("configCombo");
		return configCbo;
	}

	/**
	 * Callback for one radio button. It writes only when its button becomes selected, so the
	 * button losing selection in the same change does not overwrite the stored method.
	 */
	private class CalculMethodRadioSelection implements GUIGridRadioButtonPanelBuilder.RadioSelection {
		private final String calculMethod;

		private CalculMethodRadioSelection(String calculMethod) {
			this.calculMethod = calculMethod;
		}

		@Override
		public void select(boolean isSelected) {
			if (isSelected)
				moSet.update(calculMethodPromptKey, WFTaskPromptType.VALUE, calculMethod);
		}
	}
}

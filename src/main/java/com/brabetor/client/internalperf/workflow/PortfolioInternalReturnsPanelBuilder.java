/*
 * Builds a small Swing "Options" panel holding one checkbox bound to the value of a workflow task
 * prompt. The constructor resolves the prompt's key from the task's parameter id. create then
 * makes the editor factory, builds the checkbox, seeds it from the prompt's stored value and wires
 * a listener that writes each toggle back into the shared MoSet. The static create is the only
 * entry point, so the key is always resolved before any panel code reads it.
 */
package com.brabetor.client.internalperf.workflow;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.workflow.PanelParameterUtils;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.workflow.WFTaskPromptType;
import com.brabetor.metamodel.workflow.WFTaskType;

import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Builder for portfolio internal returns panel
 * {@link PortfolioInternalReturnsPanelProvider}
 * 
 * 
 */
public class PortfolioInternalReturnsPanelBuilder {

	private final ManagedObject taskMo;
	private final MoSet moSet;
	private final MoAccess moAccess;
	private final MoSelectionHandler selectionHandler;
	private final boolean rightReadOnly;

	/**
	 * Set once by loadData, then read both to seed the checkbox and to target the listener's
	 * updates.
	 */
	private Key remakeCalculationPromptKey;

	private JMoEditorFactory editorFactory;

	private JCheckBox remakeCalculationChk;

	/**
	 * Create portfolio internal returns panel.
	 * 
	 * @param taskMo
	 *            mo to show and perform task upon
	 * @param moSet
	 *            set of managed objects of work copy
	 * @param moAccess
	 *            give ms access to modules and services
	 * @param rightReadOnly
	 *            true if we must disable interaction the dialog, will appear
	 *            read only
	 * @return panel for task execution
	 */
	public static JPanel create(final ManagedObject taskMo, final MoSet moSet,
			final MoAccess moAccess, final boolean rightReadOnly) {
		PortfolioInternalReturnsPanelBuilder builder = new PortfolioInternalReturnsPanelBuilder(
				taskMo, moSet, moAccess, rightReadOnly);
		return builder.create();
	}

	private PortfolioInternalReturnsPanelBuilder(final ManagedObject taskMo,
			final MoSet moSet, final MoAccess moAccess,
			final boolean rightReadOnly) {
		this.taskMo = taskMo;
		this.moSet = moSet;
		this.moAccess = moAccess;
		this.selectionHandler = new MoSelectionHandler();
		this.rightReadOnly = rightReadOnly;
		// Runs in the constructor so the prompt key exists before create builds the checkbox.
		loadData();
	}

	private void loadData() {
		Integer taskParamId = taskMo.get(WFTaskType.TASK_PARAM_ID);
		// indexes locating the remake-calculation prompt of the task
		remakeCalculationPromptKey = PanelParameterUtils.createPromptKey(
				taskParamId,
				1,
				6,
				moSet);
	}

	private JPanel create() {
		// Must exist before createOptionsPanel, which asks it for the checkbox; rightReadOnly is
		// handed to this factory rather than applied to the checkbox here.
		editorFactory = new JMoEditorFactory(moSet, selectionHandler,
				moAccess.getDescriptionHandler(), rightReadOnly);

		JPanel optionsPanel = createOptionsPanel();
		// Selects the task mo only after the panel is built, and through this builder's own
		// selection handler rather than one from the caller.
		selectionHandler.forceSelect(taskMo);
		return optionsPanel;
	}

	private JPanel createOptionsPanel() {
		remakeCalculationChk = editorFactory.getJCheckBox(ATRResource
				.getString("RemakeElementaryCalculations"));
		remakeCalculationChk.setName("overwriteExistingCalculationChk");
		remakeCalculationChk.addActionListener(createCheckBoxListener(
				remakeCalculationPromptKey, remakeCalculationChk));

		initCheckBox();

		GUIGridPanelBuilder guiGridPanelBuilder = GUIGridPanelBuilder.init();

		guiGridPanelBuilder.add(remakeCalculationChk).newRow();

		JPanel filledPanel = guiGridPanelBuilder.getFilledPanel();
		filledPanel.setBorder(BorderFactory.createTitledBorder("Options"));
		return filledPanel;
	}

	private void initCheckBox() {
		ManagedObject promptMo = moSet.getMo(remakeCalculationPromptKey);
		Boolean remakeCalculation = BooleanUtils.getBoolean(promptMo
				.get(WFTaskPromptType.VALUE));
		// A null result, meaning no usable stored value, defaults to checked. setSelected fires no
		// action event, so this default is shown but not written to the prompt until the user
		// clicks.
		if (remakeCalculation == null) {
			remakeCalculationChk.setSelected(true);
		} else {
			remakeCalculationChk.setSelected(remakeCalculation);
		}
	}

	private ActionListener createCheckBoxListener(final Key promptKey,
			final JCheckBox checkBox) {
		// Stores the state as the string "true" or "false" in the prompt's VALUE field, which
		// initCheckBox reads back the next time the panel is built.
		return e -> moSet.update(promptKey, WFTaskPromptType.VALUE, Boolean
				.toString(checkBox.isSelected()));
	}
}

/*
 * Builds a one-row Swing panel with a labelled check box that edits a boolean prompt value of a
 * workflow task. The constructor reads the task parameter id and derives the prompt key from it.
 * create then reads the prompt's stored value to set the box and wires the box so that each click
 * writes "true" or "false" back into the object set. Finally, the builder's own selection handler
 * selects the task object.
 */
package com.brabetor.client.datamgt.workflow;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.workflow.PanelParameterUtils;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.workflow.WFTaskPromptType;
import com.brabetor.metamodel.workflow.WFTaskType;

import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class UpdateFactsetPortfolioFlagPanelBuilder {
	private final ManagedObject taskMo;
	private final MoSet moSet;
	private final MoSelectionHandler selectionHandler;
	/**
	 * Set by loadData in the constructor. create reads the prompt object through this key.
	 */
	private Key isRepositoryAcctPromptKey;

	public static JPanel create(ManagedObject taskMo, MoSet moSet) {
		return new UpdateFactsetPortfolioFlagPanelBuilder(taskMo, moSet).create();
	}

	private UpdateFactsetPortfolioFlagPanelBuilder(ManagedObject taskMo, MoSet moSet) {
		this.taskMo = taskMo;
		this.moSet = moSet;
		this.selectionHandler = new MoSelectionHandler();
		loadData();
	}

	private JPanel create() {
		JCheckBox isRepositoryAcctCheckBox = new JCheckBox();
		isRepositoryAcctCheckBox.setName("isRepositoryAcctCheckBox");
		
		ManagedObject isRepositoryAcctPromptMo = moSet.getMo(isRepositoryAcctPromptKey);
		// parseBoolean yields true only for "true" in any case, so a null or any other stored text
		// leaves the box unchecked.
		isRepositoryAcctCheckBox.setSelected(Boolean.parseBoolean(isRepositoryAcctPromptMo.get(WFTaskPromptType.VALUE)));

		// Stores the new state as the text "true" or "false", the form that the read above parses
		// back.
		isRepositoryAcctCheckBox.addActionListener(e -> {
			moSet.update(isRepositoryAcctPromptKey, WFTaskPromptType.VALUE, 
					Boolean.toString(isRepositoryAcctCheckBox.isSelected()));});

		JPanel panel = GUIGridPanelBuilder.init()
				.add(new JLabel(ATRResource.getString("isRepositoryAcct")))
				.add(isRepositoryAcctCheckBox, new Insets(0, 4, 0, 0))
				.newRow()
				.getFilledPanel();

		JComponentUtils.resizeAllPanelLabels(panel, new String[0]);
		// Uses the handler created in the constructor, not one supplied by the caller.
		selectionHandler.forceSelect(taskMo);
		
		return panel;
	}

	private void loadData() {
		Integer taskParamId = taskMo.get(WFTaskType.TASK_PARAM_ID);
		// Uses prompt number 1 under the task parameter id, with the same fixed 6 as the other
		// builders.
		isRepositoryAcctPromptKey = PanelParameterUtils
				.createPromptKey(taskParamId, 1, 6, moSet);
	}
}

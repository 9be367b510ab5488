/*
 * Builds the template tree panel for a workflow instrument-check task. The constructor loads data
 * at once: it resolves the key of the task's template prompt, then loads every
 * InstrumentCheckTemplate plus the Folder and FolderLg rows with TYPE_ID 3 into the given moSet.
 * create() then builds a tree over that same moSet. The tree's functor ticks the templates whose
 * ids are stored in the prompt and writes the ticked ids back to it.
 */
package com.brabetor.client.checks.instrument.workflow;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.checks.instrument.InstrumentCheckTemplateTreePanelBuilder;
import com.brabetor.client.workflow.PanelParameterUtils;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckTemplateType;
import com.brabetor.metamodel.misc.FolderLgType;
import com.brabetor.metamodel.misc.FolderType;
import com.brabetor.metamodel.workflow.WFTaskType;

import java.util.List;

import javax.swing.JPanel;

class InstrumentCheckPanelBuilder {
	private final ManagedObject taskMo;
	private final MoSet moSet;
	private final MoAccess moAccess;
	private final MoSelectionHandler selectionHandler;
	private final boolean isRightReadOnly;

	/**
	 * Assigned in loadData, which the constructor runs, so it is already set when create() hands
	 * it to the functor.
	 */
	private Key templatePromptKey;
	private final MoDescriptionHandler descriptionHandler;

	public static JPanel create(final ManagedObject taskMo, final MoSet moSet, final MoAccess moAccess, boolean rightReadOnly) {
		return new InstrumentCheckPanelBuilder(taskMo, moSet, moAccess, rightReadOnly).create();
	}

	private InstrumentCheckPanelBuilder(final ManagedObject taskMo, final MoSet moSet, final MoAccess moAccess, boolean rightReadOnly) {
		this.taskMo = taskMo;
		this.moSet = moSet;
		this.moAccess = moAccess;
		this.selectionHandler = new MoSelectionHandler();
		this.isRightReadOnly = rightReadOnly;
		this.descriptionHandler = moAccess.getDescriptionHandler();

		// Must run before create(), because the functor reads both the prompt row and the template
		// rows from moSet.
		loadData();
	}

	private void loadData() {
		Integer taskParamId = taskMo.get(WFTaskType.TASK_PARAM_ID);

		// Get the key of value prompt of the template
		templatePromptKey = PanelParameterUtils.createPromptKey(taskParamId, 1, 1, moSet);

		// Retrieve all available data check templates and create mo set for the tree
		List<ManagedObject> mos = moAccess.runQueries(new MoQuery[] { moAccess.startQuery(InstrumentCheckTemplateType.INSTANCE) //
				.selectAll(), moAccess.startQuery(FolderType.INSTANCE, Constraints.equal(FolderType.TYPE_ID, 3)) //
				.selectAll(), moAccess.startQuery(FolderLgType.INSTANCE, Constraints.and(Constraints.equal(FolderType.TYPE_ID, 3),
						Constraints.equal(FolderType.ID, FolderLgType.ID))).selectAll() });

		// The three object types listed match the three queries in order, so the tree and the
		// functor read templates and folders from this one moSet.
		moSet.reset(new ObjectType[] { InstrumentCheckTemplateType.INSTANCE, FolderType.INSTANCE, FolderLgType.INSTANCE }, mos);

	}

	private JPanel create() {
		// Built before the tree panel because its constructor already marks the templates whose
		// ids are stored in the prompt.
		SelectTemplatesCheckForWorkflowFunctor selectTemplatesCheckFunctor = new SelectTemplatesCheckForWorkflowFunctor(moSet, templatePromptKey);
		return new InstrumentCheckTemplateTreePanelBuilder(moAccess, moSet, selectionHandler,
				descriptionHandler, isRightReadOnly).withSelectTemplateFunctor(selectTemplatesCheckFunctor).withBorder(ATRResource.getString("checks.data.templates")).withRootIcon().getTreePanel();
	}
}

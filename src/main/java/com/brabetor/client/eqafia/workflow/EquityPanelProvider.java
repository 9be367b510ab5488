/*
 * Plugs the equity attribution treatment type into the workflow task panel mechanism:
 * getSpecializedPanel delegates to EquityPanelBuilder.create, and commits are accepted without
 * checks.
 */
package com.brabetor.client.eqafia.workflow;

import com.brabetor.client.workflow.TaskPanelProvider;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.treatments.repository.attrib.EquityAttribTreatmentType;

import javax.swing.JPanel;

public class EquityPanelProvider implements TaskPanelProvider {

	/**
	 * Holds no state, so one shared instance serves every task.
	 */
	public static final TaskPanelProvider INSTANCE = new EquityPanelProvider();

	@Override
	public ObjectType getTreatmentType() {
		return EquityAttribTreatmentType.INSTANCE;
	}

	/**
	 * The caller's selection handler is not passed on, because the builder creates its own.
	 */
	@Override
	public JPanel getSpecializedPanel(ManagedObject taskMo, MoSet moSet,
			MoAccess moAccess, MoSelectionHandler selectionHandler,
			boolean rightReadOnly) {
		return EquityPanelBuilder.create(taskMo, moSet, moAccess, rightReadOnly);
	}

	/**
	 * Adds nothing to the report, so commit runs no validation for this task type.
	 */
	@Override
	public void checkOnCommit(ManagedObject taskMoToCheck,
			ManagedObject processTemplateMo, MoSet moSet, MoReport report) {

	}
}

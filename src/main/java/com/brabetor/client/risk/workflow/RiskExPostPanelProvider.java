/*
 * Connects the risk ex-post treatment type to its task panel, which RiskExPostPanelBuilder builds,
 * and adds no commit-time checks.
 */
package com.brabetor.client.risk.workflow;

import com.brabetor.client.workflow.TaskPanelProvider;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.treatments.repository.risk.RiskExPostTreatmentType;

import javax.swing.JPanel;

/**
 * Class that provides the panel for the risk ExPost treatment
 */
public class RiskExPostPanelProvider implements TaskPanelProvider {
	
	/**
	 * One shared instance; it keeps no state, and RiskWorkflowTasks registers it.
	 */
	public static final TaskPanelProvider INSTANCE = new RiskExPostPanelProvider();
	
	@Override
	public ObjectType getTreatmentType() {
		return RiskExPostTreatmentType.INSTANCE;
	}

	@Override
	public JPanel getSpecializedPanel(ManagedObject taskMo, MoSet moSet, MoAccess moAccess,
			MoSelectionHandler selectionHandler, boolean rightReadOnly) {
		// The selection handler passed in is not forwarded; the builder creates and uses its own.
		return RiskExPostPanelBuilder.create(taskMo, moSet, moAccess, rightReadOnly);
	}

	/**
	 * The body is empty, so committing such a task adds nothing to the report.
	 */
	@Override
	public void checkOnCommit(ManagedObject taskMoToCheck, ManagedObject processTemplateMo,
			MoSet moSet, MoReport report) {
	}

}

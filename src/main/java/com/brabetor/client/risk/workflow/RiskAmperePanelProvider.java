/*
 * Registers the risk Ampere panel for the RiskAmpereTreatmentType treatment, delegating panel
 * construction to RiskAmperePanelBuilder and adding no commit checks.
 */
package com.brabetor.client.risk.workflow;

import com.brabetor.client.workflow.TaskPanelProvider;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.treatments.repository.risk.RiskAmpereTreatmentType;

import javax.swing.JPanel;

/**
 * Provides a panel to select config and method for ampere risk calculation
 */
public class RiskAmperePanelProvider implements TaskPanelProvider {
	/**
	 * Holds no state, so one shared instance serves every task.
	 */
	public static final TaskPanelProvider INSTANCE = new RiskAmperePanelProvider();

	@Override
	public ObjectType getTreatmentType() {
		return RiskAmpereTreatmentType.INSTANCE;
	}

	@Override
	public JPanel getSpecializedPanel(ManagedObject taskMo, MoSet moSet, MoAccess moAccess,
	                                  MoSelectionHandler selectionHandler, boolean rightReadOnly) {
		// The caller's selectionHandler is not passed on; the builder creates its own.
		return RiskAmperePanelBuilder.create(taskMo, moSet, moAccess, rightReadOnly);
	}

	/**
	 * Adds nothing to the report, so committing this task raises no check from here.
	 */
	@Override
	public void checkOnCommit(ManagedObject taskMoToCheck, ManagedObject processTemplateMo, MoSet moSet, MoReport report) {
	}
}

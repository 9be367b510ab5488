/*
 * Registers the ex-ante config panel for the RiskExAnteTreatmentType treatment and performs no
 * commit checks.
 */
package com.brabetor.client.risk.workflow;

import com.brabetor.client.workflow.TaskPanelProvider;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.treatments.repository.risk.RiskExAnteTreatmentType;

import javax.swing.JPanel;

/**
 * Provides a panel to select config for exAnte risk calculation
 */
public class RiskExAntePanelProvider implements TaskPanelProvider {
	/**
	 * Holds no state, so one shared instance serves every task.
	 */
	public static final TaskPanelProvider INSTANCE = new RiskExAntePanelProvider();

	@Override
	public ObjectType getTreatmentType() {
		return RiskExAnteTreatmentType.INSTANCE;
	}

	@Override
	public JPanel getSpecializedPanel(ManagedObject taskMo, MoSet moSet, MoAccess moAccess,
	                                  MoSelectionHandler selectionHandler, boolean rightReadOnly) {
		// The caller's selectionHandler is not forwarded; the builder uses a fresh one.
		return RiskExAntePanelBuilder.create(taskMo, moSet, moAccess, rightReadOnly);
	}

	/**
	 * Empty, so no issues are reported on commit.
	 */
	@Override
	public void checkOnCommit(ManagedObject taskMoToCheck, ManagedObject processTemplateMo, MoSet moSet, MoReport report) {
	}
}

/*
 * Registers a panel for the RiskExAnteMultiFactorTreatmentType treatment; it returns the shared
 * ex-ante config panel through RiskExAnteMultiFactorPanelBuilder and adds no commit checks.
 */
package com.brabetor.client.risk.workflow;

import com.brabetor.client.workflow.TaskPanelProvider;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.treatments.repository.risk.RiskExAnteMultiFactorTreatmentType;

import javax.swing.JPanel;

/**
 * Provides a panel to select config for exAnte risk calculation (MultiFactor)
 */
public class RiskExAnteMultiFactorPanelProvider implements TaskPanelProvider {
	/**
	 * Holds no state, so one shared instance serves every task.
	 */
	public static final TaskPanelProvider INSTANCE = new RiskExAnteMultiFactorPanelProvider();

	@Override
	public ObjectType getTreatmentType() {
		return RiskExAnteMultiFactorTreatmentType.INSTANCE;
	}

	@Override
	public JPanel getSpecializedPanel(ManagedObject taskMo, MoSet moSet, MoAccess moAccess,
	                                  MoSelectionHandler selectionHandler, boolean rightReadOnly) {
		// The caller's selectionHandler is dropped here; the ex-ante builder makes its own.
		return RiskExAnteMultiFactorPanelBuilder.create(taskMo, moSet, moAccess, rightReadOnly);
	}

	/**
	 * Empty, so commit adds no report entries for this treatment.
	 */
	@Override
	public void checkOnCommit(ManagedObject taskMoToCheck, ManagedObject processTemplateMo, MoSet moSet, MoReport report) {
	}
}

/*
 * Registers the portfolio internal returns panel for its treatment type in the task-panel
 * mechanism. getSpecializedPanel hands the task, work-copy set, access and read-only flag to
 * PortfolioInternalReturnsPanelBuilder. That builder creates its own selection handler, so the
 * handler passed in here is not used.
 */
package com.brabetor.client.internalperf.workflow;

import com.brabetor.client.workflow.TaskPanelProvider;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.treatments.repository.internalperf.PortfolioInternalReturnsTreatmentType;

import javax.swing.JPanel;

/**
 * Provider for portfolio internal returns panel
 * {@link PortfolioInternalReturnsTreatmentType}
 * 
 * 
 */
public class PortfolioInternalReturnsPanelProvider implements
		TaskPanelProvider {
	/** singleton instance */
	public static final TaskPanelProvider INSTANCE = new PortfolioInternalReturnsPanelProvider();

	@Override
	public ObjectType getTreatmentType() {
		return PortfolioInternalReturnsTreatmentType.INSTANCE;
	}

	@Override
	public JPanel getSpecializedPanel(final ManagedObject taskMo,
			final MoSet moSet, final MoAccess moAccess,
			final MoSelectionHandler selectionHandler,
			final boolean rightReadOnly) {
		return PortfolioInternalReturnsPanelBuilder.create(taskMo, moSet,
				moAccess, rightReadOnly);
	}

	/**
	 * Adds nothing to the report, so this provider never raises a check when the task is
	 * committed.
	 */
	@Override
	public void checkOnCommit(final ManagedObject taskMoToCheck,
			final ManagedObject processTemplateMo, final MoSet moSet,
			final MoReport report) {
	}
}

/*
 * Registers the total-return treatment's task panel with the workflow by tying
 * TotalReturnTreatmentType to a panel built by TotalReturnStatisticsPanelBuilder.
 */
package com.brabetor.client.totalreturn.workflow;

import com.brabetor.client.workflow.TaskPanelProvider;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.treatments.repository.perf.TotalReturnTreatmentType;

import javax.swing.JPanel;

public class TotalReturnStatisticsPanelProvider implements TaskPanelProvider {

	public static final TaskPanelProvider INSTANCE = new TotalReturnStatisticsPanelProvider();

	public ObjectType getTreatmentType() {
		return TotalReturnTreatmentType.INSTANCE;
	}

	/**
	 * The selection handler passed in is not forwarded; the builder creates and uses its own.
	 */
	@Override
	public JPanel getSpecializedPanel(ManagedObject taskMo, MoSet moSet, MoAccess moAccess, MoSelectionHandler selectionHandler, boolean isRightReadOnly) {
		return TotalReturnStatisticsPanelBuilder.create(taskMo, moSet, moAccess, isRightReadOnly);
	}

	public void checkOnCommit(ManagedObject taskMoToCheck, ManagedObject processTemplateMo, MoSet moSet, MoReport report) {
		
	}

}

/*
 * Plugs the portfolio flag update treatment into the workflow task panels. It reports that
 * treatment type and builds the task's check-box panel through
 * UpdateFactsetPortfolioFlagPanelBuilder.
 */
package com.brabetor.client.datamgt.workflow;

import com.brabetor.client.workflow.TaskPanelProvider;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.treatments.repository.plm.UpdateFactsetPortfolioFlagTreatmentType;

import javax.swing.JPanel;

public class UpdateFactsetPortfolioFlagPanelProvider implements TaskPanelProvider {
	/**
	 * The class has no fields, so this one instance can serve every task.
	 */
	public static final TaskPanelProvider INSTANCE = 
			new UpdateFactsetPortfolioFlagPanelProvider();
	
	@Override
	public ObjectType getTreatmentType() {
		return UpdateFactsetPortfolioFlagTreatmentType.INSTANCE;
	}

	/**
	 * Only the task and the object set are passed on. moAccess, the selection handler and the
	 * read-only flag go unused, and the builder makes its own selection handler.
	 */
	@Override
	public JPanel getSpecializedPanel(ManagedObject taskMo, MoSet moSet, 
			MoAccess moAccess, MoSelectionHandler selectionHandler, boolean rightReadOnly) {
		
		return UpdateFactsetPortfolioFlagPanelBuilder.create(taskMo, moSet);
	}

	/**
	 * Adds nothing to the report, so this provider raises no commit-time findings.
	 */
	@Override
	public void checkOnCommit(ManagedObject taskMoToCheck, 
			ManagedObject processTemplateMo, MoSet moSet, MoReport report) {
	}
}

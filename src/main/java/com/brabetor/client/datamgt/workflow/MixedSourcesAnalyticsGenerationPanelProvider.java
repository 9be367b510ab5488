/*
 * Plugs the mixed-sources analytics generation treatment into the workflow task panels. It reports
 * the treatment type it serves and builds the task's panel through
 * MixedSourcesAnalyticsGenerationPanelBuilder.
 */
package com.brabetor.client.datamgt.workflow;

import com.brabetor.client.workflow.TaskPanelProvider;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.treatments.repository.mixedsource.MixedSourcesAnalyticsGenerationTreatmentType;

import javax.swing.JPanel;

public class MixedSourcesAnalyticsGenerationPanelProvider implements TaskPanelProvider {
	/**
	 * The class has no fields, so this one instance can serve every task.
	 */
	public static final TaskPanelProvider INSTANCE = 
			new MixedSourcesAnalyticsGenerationPanelProvider();
	
	@Override
	public ObjectType getTreatmentType() {
		return MixedSourcesAnalyticsGenerationTreatmentType.INSTANCE;
	}

	/**
	 * Only the description handler is taken from moAccess. The selection handler and the read-only
	 * flag are not passed on to the builder.
	 */
	@Override
	public JPanel getSpecializedPanel(ManagedObject taskMo, MoSet moSet, 
			MoAccess moAccess, MoSelectionHandler selectionHandler, boolean rightReadOnly) {
		
		return MixedSourcesAnalyticsGenerationPanelBuilder.create(taskMo, moSet, 
				moAccess.getDescriptionHandler());
	}

	/**
	 * Adds nothing to the report, so this provider raises no commit-time findings.
	 */
	@Override
	public void checkOnCommit(ManagedObject taskMoToCheck, 
			ManagedObject processTemplateMo, MoSet moSet, MoReport report) {
	}
}

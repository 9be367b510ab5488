/*
 * Registers the analytics check treatment with the workflow task panel framework through one
 * shared INSTANCE. Its panel is built by RiskMultifactorCheckPanelBuilder, and the commit check
 * adds nothing to the report.
 */
package com.brabetor.client.checks.risk;

import com.brabetor.client.workflow.TaskPanelProvider;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.treatments.repository.checks.exantemultifactor.AnalyticsCheckTreatmentType;

import javax.swing.JPanel;

/**
 * Provides the Panel for the Data Check Task
 * 
 *
 */
public class AnalyticsCheckPanelProvider implements TaskPanelProvider {
	public final static TaskPanelProvider INSTANCE = new AnalyticsCheckPanelProvider();

	@Override
	public ObjectType getTreatmentType() {
		return AnalyticsCheckTreatmentType.INSTANCE;
	}

	@Override
	public JPanel getSpecializedPanel(ManagedObject taskMo, MoSet moSet, MoAccess moAccess, MoSelectionHandler selectionHandler, boolean rightReadOnly) {
		// The last argument, true, adds the threshold editor; the exchange-rate, price and
		// yield-curve providers pass false and show only the configuration choice.
		return RiskMultifactorCheckPanelBuilder.create(taskMo, moSet, moAccess, rightReadOnly, true);
	}

	@Override
	public void checkOnCommit(final ManagedObject taskMoToCheck, final ManagedObject processTemplateMo, MoSet moSet, MoReport report) {
		// nothing for the moment
	}
}

/*
 * Registers the prices check treatment with the workflow task panel framework through one shared
 * INSTANCE. It delegates the panel to RiskMultifactorCheckPanelBuilder, and its commit check adds
 * nothing to the report.
 */
package com.brabetor.client.checks.risk;

import com.brabetor.client.workflow.TaskPanelProvider;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.treatments.repository.checks.exantemultifactor.PricesCheckTreatmentType;

import javax.swing.JPanel;

/**
 * Provides the Panel for the Data Check Task
 * 
 *
 */
public class PricesCheckPanelProvider implements TaskPanelProvider {
	public final static TaskPanelProvider INSTANCE = new PricesCheckPanelProvider();

	@Override
	public ObjectType getTreatmentType() {
		return PricesCheckTreatmentType.INSTANCE;
	}

	@Override
	public JPanel getSpecializedPanel(ManagedObject taskMo, MoSet moSet, MoAccess moAccess, MoSelectionHandler selectionHandler, boolean rightReadOnly) {
		// With false, no threshold editor is added and only the configuration radio choice is
		// shown; the given selectionHandler is ignored.
		return RiskMultifactorCheckPanelBuilder.create(taskMo, moSet, moAccess, rightReadOnly, false);
	}

	@Override
	public void checkOnCommit(final ManagedObject taskMoToCheck, final ManagedObject processTemplateMo, MoSet moSet, MoReport report) {
		// nothing for the moment
	}
}

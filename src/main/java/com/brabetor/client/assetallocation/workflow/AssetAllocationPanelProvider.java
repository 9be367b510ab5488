/*
 * Provides the singleton panel provider for the asset-allocation treatment type. Its panel comes
 * from AssetAllocationPanelBuilder, which creates its own selection handler instead of using the
 * one passed in.
 */
package com.brabetor.client.assetallocation.workflow;

import com.brabetor.client.workflow.TaskPanelProvider;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.treatments.repository.assetallocation.AssetAllocationTreatmentType;

import javax.swing.JPanel;

/**
 * This class provides panel for Asset allocation BTT treatment.
 *
 */
class AssetAllocationPanelProvider implements TaskPanelProvider {
	public static final TaskPanelProvider INSTANCE;

	static {
		INSTANCE = new AssetAllocationPanelProvider();
	}

	@Override
	public ObjectType getTreatmentType() {
		return AssetAllocationTreatmentType.INSTANCE;
	}

	@Override
	public JPanel getSpecializedPanel(ManagedObject taskMo, MoSet moSet, MoAccess moAccess, MoSelectionHandler selectionHandler, boolean rightReadOnly) {
		return AssetAllocationPanelBuilder.create(taskMo, moSet, moAccess, rightReadOnly);
	}

	/**
	 * Commit checks add nothing to the report for this treatment.
	 */
	@Override
	public void checkOnCommit(ManagedObject taskMoToCheck, ManagedObject processTemplateMo, MoSet moSet, MoReport report) {

	}
}

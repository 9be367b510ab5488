/*
 * Connects the FIA attribution treatment type to its task settings panel through a single shared
 * INSTANCE. Building the panel is handed to FIAPanelBuilder, and the commit check adds nothing to
 * the report.
 */
package com.brabetor.client.fia.workflow;

import com.brabetor.client.workflow.TaskPanelProvider;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.treatments.repository.attrib.FIAttribTreatmentType;

import javax.swing.JPanel;

public class FIAPanelProvider implements TaskPanelProvider {

	public static final TaskPanelProvider INSTANCE = new FIAPanelProvider();

	@Override
	public ObjectType getTreatmentType() {
		return FIAttribTreatmentType.INSTANCE;
	}

	@Override
	public JPanel getSpecializedPanel(
		final ManagedObject taskMo,
		final MoSet moSet,
		final MoAccess moAccess,
		final MoSelectionHandler selectionHandler,
		final boolean rightReadOnly) {

		// The selectionHandler argument is not passed on, because the builder creates its own
		// handler.
		return FIAPanelBuilder.create(taskMo, moSet, moAccess, rightReadOnly);
	}

	@Override
	public void checkOnCommit(final ManagedObject taskMoToCheck, final ManagedObject processTemplateMo, final MoSet moSet, final MoReport report) {
		// nothing to do
	}
}

/*
 * Plugs the instrument-check treatment into the workflow task panel framework through one shared
 * INSTANCE. Panel creation is delegated to InstrumentCheckPanelBuilder, and the commit check adds
 * nothing to the report.
 */
package com.brabetor.client.checks.instrument.workflow;

import com.brabetor.client.workflow.TaskPanelProvider;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.treatments.repository.checks.instrument.InstrumentCheckTreatmentType;

import javax.swing.JPanel;

/**
 * Provides the Panel for Instrument Check Task.
 *
 */
public class InstrumentCheckPanelProvider implements TaskPanelProvider {
	/**
	 * Holds no state, so one instance can serve every task.
	 */
	public final static InstrumentCheckPanelProvider INSTANCE = new InstrumentCheckPanelProvider();

	@Override
	public ObjectType getTreatmentType() {
		return InstrumentCheckTreatmentType.INSTANCE;
	}

	@Override
	public JPanel getSpecializedPanel(final ManagedObject taskMo, final MoSet moSet, final MoAccess moAccess, final MoSelectionHandler selectionHandler, boolean rightReadOnly) {
		// The selectionHandler argument is not passed on; the builder creates its own
		// MoSelectionHandler, and the returned panel uses that one.
		return InstrumentCheckPanelBuilder.create(taskMo, moSet, moAccess, rightReadOnly);
	}

	@Override
	public void checkOnCommit(final ManagedObject taskMoToCheck, final ManagedObject processTemplateMo, MoSet moSet, MoReport report) {
		// Nothing for the moment
	}

}

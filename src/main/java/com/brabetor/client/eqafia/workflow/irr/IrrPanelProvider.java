/*
 * Ties the IRR treatment type to its task editor by handing panel creation to IrrPanelBuilder. The
 * caller's selection handler is not passed on, since the builder creates its own. checkOnCommit
 * leaves the report untouched.
 */
package com.brabetor.client.eqafia.workflow.irr;

import com.brabetor.client.workflow.TaskPanelProvider;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.treatments.repository.attrib.IrrTreatmentType;

import javax.swing.JPanel;

public class IrrPanelProvider implements TaskPanelProvider {

	/**
	 * One shared, stateless instance is enough, because each panel request builds a fresh
	 * IrrPanelBuilder.
	 */
	public final static TaskPanelProvider INSTANCE = new IrrPanelProvider();

	public ObjectType getTreatmentType() {
		return IrrTreatmentType.INSTANCE;
	}

	@Override
	public JPanel getSpecializedPanel(ManagedObject taskMo, MoSet moSet,
                                      MoAccess moAccess, MoSelectionHandler selectionHandler, boolean rightReadOnly) {
		return IrrPanelBuilder.create(taskMo, moSet, moAccess, rightReadOnly);
	}

    @Override
    public void checkOnCommit(ManagedObject taskMoToCheck, ManagedObject processTemplateMo, MoSet moSet, MoReport report) {

    }
}

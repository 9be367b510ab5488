/*
 * Connects the dependency entity resolver treatment to the workflow client. getTreatmentType names
 * the treatment it serves, and getSpecializedPanel builds the resolver checkbox panel for a task.
 * The single INSTANCE holds no state, and commit checks add nothing to the report.
 */
package com.brabetor.client.impact.workflow;

import com.brabetor.client.workflow.TaskPanelProvider;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.treatments.impact.ImpactAnalysisDependencyEntityResolverTreatmentType;

import javax.swing.JPanel;

public class ImpactAnalysisDependencyEntityResolverPanelProvider implements TaskPanelProvider {
    public static final TaskPanelProvider INSTANCE = new ImpactAnalysisDependencyEntityResolverPanelProvider();

    @Override
    public ObjectType getTreatmentType() {
        return ImpactAnalysisDependencyEntityResolverTreatmentType.INSTANCE;
    }

    @Override
    public JPanel getSpecializedPanel(ManagedObject taskMo, MoSet moSet, MoAccess moAccess, MoSelectionHandler selectionHandler, boolean isRightReadOnly) {
        // The caller's selection handler is not passed on, because the builder creates its own.
        return ImpactAnalysisDependencyEntityResolverPanelBuilder.create(taskMo, moSet, moAccess, isRightReadOnly);
    }

    @Override
    public void checkOnCommit(ManagedObject taskMoToCheck, ManagedObject processTemplateMo, MoSet moSet, MoReport report) {
        // Nothing to do
    }
}

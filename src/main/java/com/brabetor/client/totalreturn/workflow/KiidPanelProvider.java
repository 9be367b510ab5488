/*
 * Plugs the KIID treatment into the workflow task panels: one shared, stateless instance reports
 * the KIID treatment type, builds its configuration panel by delegating to KiidPanelBuilder, and
 * adds no checks when the task is saved.
 */
package com.brabetor.client.totalreturn.workflow;

import com.brabetor.client.workflow.TaskPanelProvider;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.treatments.repository.perf.KIIDTreatmentType;

import javax.swing.JPanel;

/**
 * Panneau spécifique permettant de configurer un calcul de KIID.
 *
 */
public class KiidPanelProvider implements TaskPanelProvider {

    public static final TaskPanelProvider INSTANCE = new KiidPanelProvider();

    @Override
    public ObjectType getTreatmentType() {
        return KIIDTreatmentType.INSTANCE;
    }

    @Override
    public JPanel getSpecializedPanel(ManagedObject taskMo, MoSet moSet, MoAccess moAccess,
            MoSelectionHandler selectionHandler, boolean rightReadOnly) {
        // The caller's selection handler is not passed on, because the builder creates its own, so
        // selections in this panel are tracked separately from the caller's.
        return KiidPanelBuilder.create(taskMo, moSet, moAccess, rightReadOnly);
    }

    @Override
    public void checkOnCommit(ManagedObject taskMoToCheck, ManagedObject processTemplateMo, MoSet moSet,
            MoReport report) {
        // Rien à vérifier automatiquement en sauvegarde sur ce workflow
    }
}

/*
 * Supplies the workflow task panel for the composite-without-benchmark treatment type. It reports
 * that type, hands panel building to GipsCompositeWithoutBenchmarkPanelBuilder, and adds nothing
 * to the report on commit.
 */
package com.brabetor.client.checks.gips;

import com.brabetor.client.workflow.TaskPanelProvider;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.treatments.repository.checks.gips.GipsCompositeWithoutBenchmarkTreatmentType;

import javax.swing.JPanel;

public class GipsCompositeWithoutBenchmarkPanelProvider implements TaskPanelProvider{

    /**
     * The class holds no fields, so one shared instance serves every caller.
     */
    public static final TaskPanelProvider INSTANCE = new GipsCompositeWithoutBenchmarkPanelProvider();

    @Override
    public ObjectType getTreatmentType() {
        return GipsCompositeWithoutBenchmarkTreatmentType.INSTANCE;
    }
    @Override
    public JPanel getSpecializedPanel(ManagedObject taskMo, MoSet moSet, MoAccess moAccess, MoSelectionHandler selectionHandler, boolean rightReadOnly) {
       // Prompt id 1 is passed through to the builder; the caller's selection handler is not
       // forwarded.
       return GipsCompositeWithoutBenchmarkPanelBuilder.create(taskMo,1, moSet, moAccess, rightReadOnly);
    }

    /**
     * No custom checks
     */
    @Override
    public void checkOnCommit(ManagedObject taskMoToCheck, ManagedObject processTemplateMo, MoSet moSet, MoReport report) {
    }

}

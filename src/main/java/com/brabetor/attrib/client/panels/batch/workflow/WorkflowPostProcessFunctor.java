/*
 * Opens the process dashboard on the workflow process execution whose last execution id equals
 * this treatment execution's id. loadParameters runs first, then matching process executions are
 * queried, sorted on starting date, and the first is kept. Its starting date and this execution's
 * id select the dashboard entry. Nothing opens when no process execution points at this execution.
 */
package com.brabetor.attrib.client.panels.batch.workflow;

import com.brabetor.attrib.client.panels.batch.OpenResultsFunctor;
import com.brabetor.attrib.client.panels.workflow.dashboard.ProcessDashBoardIFrame;
import com.brabetor.client.tech.processes.utils.FrameProvider;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.functions.treatment.TreatmentExecType;
import com.brabetor.metamodel.workflow.WFProcessExecType;

import java.util.Collections;
import java.util.Date;

/**
 * Opens the dashboard on the latest process execution whose last execution is the given one
 */
public class WorkflowPostProcessFunctor extends OpenResultsFunctor.AbstractPostProcessFunctor {

    private final FrameProvider frameProvider;
    private final ManagedObject execMo;
    private final MoAccess moAccess;

    public WorkflowPostProcessFunctor(MoAccess moAccess, FrameProvider frameProvider, ManagedObject execMo) {
        this.moAccess = moAccess;
        this.frameProvider = frameProvider;
        this.execMo = execMo;
    }

    @Override
    public void process(String frameName) throws Exception {
        loadParameters(execMo, moAccess);

        // execId is never reassigned, so the lambda below can capture it directly.
        Long execId = execMo.get(TreatmentExecType.ID);

        MoList processExecMos = moAccess.startQuery(
                WFProcessExecType.INSTANCE,
                Constraints.equal(WFProcessExecType.LAST_EXEC_ID, execId)
        ).selectAll().execute();
        // The false flag of MoFieldComparator sets the order, and only the first element is used.
        Collections.sort(processExecMos, new MoFieldComparator(WFProcessExecType.STARTING_DATE, false));
        ManagedObject processExecMo = processExecMos.getFirstOrNull();
        if(processExecMo != null){
            frameProvider.init(frameName, iFrame -> {
                ProcessDashBoardIFrame frame =  (ProcessDashBoardIFrame) iFrame;
                // The date passed comes from the process execution, not from the treatment
                // execution.
                frame.initialiseSelection(execId, processExecMo.get(WFProcessExecType.STARTING_DATE));
            });
        }
    }
}

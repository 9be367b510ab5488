/*
 * Opens the process dashboard on the distant process execution that this execution's task started.
 * The link goes through the task execution id: the process execution whose parent task execution
 * id matches supplies the last execution id to show. This execution's own start date is passed
 * with it. Nothing opens when there is no task execution, no linked process execution, or no last
 * execution id.
 */
package com.brabetor.attrib.client.panels.batch.workflow;

import com.brabetor.attrib.client.panels.batch.OpenResultsFunctor;
import com.brabetor.attrib.client.panels.workflow.dashboard.ProcessDashBoardIFrame;
import com.brabetor.client.tech.processes.utils.FrameProvider;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.functions.treatment.TreatmentExecType;
import com.brabetor.metamodel.workflow.WFProcessExecType;

import java.util.Date;

/**
 * Opens the dashboard on the distant process execution started by the task execution
 */
public class WorkflowTriggerProcessFunctor  extends OpenResultsFunctor.AbstractPostProcessFunctor {

    private final FrameProvider frameProvider;
    private final ManagedObject execMo;
    private final MoAccess moAccess;

    public WorkflowTriggerProcessFunctor(MoAccess moAccess, FrameProvider frameProvider, ManagedObject execMo) {
        this.moAccess = moAccess;
        this.frameProvider = frameProvider;
        this.execMo = execMo;
    }

    @Override
    public void process(String frameName) throws Exception {
        loadParameters(execMo, moAccess);

        // The date shown is this execution's start, not the distant execution's.
        Date execDate = execMo.get(TreatmentExecType.EXEC_START_DATE);

        // distantExecId is declared final so the lambda can capture it, and execId holds the value
        // while it may still change.
        final Long distantExecId;
        Long taskExecId = execMo.get(TreatmentExecType.TASK_EXEC_ID);
        Long execId = null;
        if(taskExecId != null){
            // The distant process execution is linked to the task execution through "parent_task_exec_id"
            ManagedObject distantProcessExecMo  = moAccess.startQuery(
                    WFProcessExecType.INSTANCE,
                    Constraints.equal(WFProcessExecType.PARENT_TASK_EXEC_ID, taskExecId)
                ).selectAll().execute().getFirstOrNull();
            if (distantProcessExecMo != null) {
                execId = distantProcessExecMo.get(WFProcessExecType.LAST_EXEC_ID);
            }
        }
        distantExecId = execId;
        // A null id means no link was found, and the frame is not opened.
        if (distantExecId != null){
            frameProvider.init(frameName, iFrame -> {
                ProcessDashBoardIFrame frame =  (ProcessDashBoardIFrame) iFrame;
                frame.initialiseSelection(distantExecId, execDate);
            });
        }
    }
}

/*
 * Opens the process dashboard on an execution of the workflow process instance named by the task's
 * parameters. loadParameters runs first, then parameters 502 and 546 are read from the inherited
 * localMoSet. The process executions for that instance and user production date are sorted on
 * starting date, and the first one's last execution id is taken. That execution's start date is
 * then queried. The frame is opened only when a last execution id is found.
 */
package com.brabetor.attrib.client.panels.batch.workflow;

import com.brabetor.attrib.client.panels.batch.OpenResultsFunctor;
import com.brabetor.attrib.client.panels.batch.OpenResultsVisitor;
import com.brabetor.attrib.client.panels.workflow.dashboard.ProcessDashBoardIFrame;
import com.brabetor.client.tech.processes.utils.FrameProvider;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.functions.treatment.TreatmentExecType;
import com.brabetor.metamodel.workflow.WFProcessExecType;

import java.util.Collections;
import java.util.Date;

/**
 * Opens the dashboard on the latest execution of the check process given by the parameters
 */
public class WorkflowCheckProcessFunctor extends OpenResultsFunctor.AbstractPostProcessFunctor {

    private final FrameProvider frameProvider;
    private final ManagedObject execMo;
    private final MoAccess moAccess;

    public WorkflowCheckProcessFunctor(MoAccess moAccess, FrameProvider frameProvider, ManagedObject execMo) {
        this.moAccess = moAccess;
        this.frameProvider = frameProvider;
        this.execMo = execMo;
    }

    @Override
    public void process(String frameName) throws Exception {
        loadParameters(execMo, moAccess);

        // Retrieve process Id from parameters
        final Date userProductionDate = OpenResultsVisitor.convertParamToDate(OpenResultsVisitor.getParamValue(502, localMoSet, execMo));
        Integer processId = IntegerUtils.getInteger(OpenResultsVisitor.getParamValue(546, localMoSet, execMo));

        MoList processExecMos = moAccess.startQuery(
                WFProcessExecType.INSTANCE,
                Constraints.and(
                        Constraints.equal(WFProcessExecType.PROCESS_INSTANCE_ID, processId),
                        Constraints.equal(WFProcessExecType.USER_PRODUCTION_DATE, userProductionDate))
        ).selectAll().execute();
        // The false flag of MoFieldComparator sets the sort direction, and only the first element
        // after sorting is used.
        Collections.sort(processExecMos, new MoFieldComparator(WFProcessExecType.STARTING_DATE, false));
        ManagedObject processExecMo = processExecMos.getFirstOrNull();
        Long distantExecId = null;
        if(processExecMo != null){
            distantExecId = processExecMo.get(WFProcessExecType.LAST_EXEC_ID);
        }
        if (distantExecId != null){
            // The lambda needs an effectively final variable, and distantExecId is assigned twice,
            // so it is copied here.
            final Long finalDistantExecId = distantExecId;
            ManagedObject distantExecMo = moAccess.startQuery(TreatmentExecType.INSTANCE,
                    Constraints.equal(TreatmentExecType.ID, finalDistantExecId))
                    .select(TreatmentExecType.EXEC_START_DATE)
                    .execute().getFirstOrNull();
            // When the treatment execution row is missing, the frame is still opened, with a null
            // date.
            final Date execDate = (distantExecMo != null) ? (Date) distantExecMo.get(TreatmentExecType.EXEC_START_DATE) : null;
            // The callback casts to ProcessDashBoardIFrame, so frameName must name a dashboard
            // frame or the cast throws.
            frameProvider.init(frameName, iFrame -> {
                ProcessDashBoardIFrame frame =  (ProcessDashBoardIFrame) iFrame;
                frame.initialiseSelection(finalDistantExecId, execDate);
            });
        }
    }
}

/*
 * Folds a series of task statuses into one status through a StateEngine, and init always wires a
 * TaskStateEngine. aggregate takes either a raw status or the status of a task exec MO, and
 * getCurrentStatus reports the engine's result so far. For a not-started exec, the functor
 * supplies the acceptance links of its header and the upstream exec of each link for the same
 * entity. An upstream status that fails its link's level turns the result into BLOCKED.
 */
package com.brabetor.interfaces.workflow.utils;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.workflow.TTaskExecStatusType;
import com.brabetor.metamodel.workflow.WFTaskExecAcceptanceLinkType;
import com.brabetor.metamodel.workflow.WFTaskExecType;

public class StatusAggregator {

    private final StateEngine stateEngine;
    private final TaskExecAcceptanceFunctor functor;

    public static StatusAggregator init(TaskExecAcceptanceFunctor functor) {
        return new StatusAggregator(new TaskStateEngine(), functor);
    }

    public interface TaskExecAcceptanceFunctor {
        /**
         * Yields no links and no execs, so getTaskExecStatus returns the exec's own status
         * unchanged.
         */
        TaskExecAcceptanceFunctor NULL = new TaskExecAcceptanceFunctor() {
            @Override
            public MoList getTaskExecAcceptanceLinkMos(int headerId) {
                return MoList.empty();
            }

            @Override
            public ManagedObject getTaskExecMo(int headerId, int entityId) {
                return null;
            }
        };

        MoList getTaskExecAcceptanceLinkMos(int headerId);

        ManagedObject getTaskExecMo(int headerId, int entityId);
    }

    public void aggregate(ManagedObject taskExecMo) {
        stateEngine.triggerStatusChange(getTaskExecStatus(taskExecMo));
    }

    public void aggregate(Integer taskStatus) {
        stateEngine.triggerStatusChange(taskStatus);
    }

    public Integer getCurrentStatus() {
        return stateEngine.getCurrentStatus();
    }

    private StatusAggregator(StateEngine stateEngine, TaskExecAcceptanceFunctor functor) {
        this.stateEngine = stateEngine;
        this.functor = functor;
    }

    /**
     * For a not-started exec with links from headers A and B, a missing exec for A is skipped. If
     * B's status fails B's level, BLOCKED is returned at once and any remaining links go
     * unchecked.
     */
    private Integer getTaskExecStatus(ManagedObject taskExecMo) {
        Integer statusId = taskExecMo.get(WFTaskExecType.STATUS_ID);
        // only status 1 depends on the acceptance links
        if (IntegerUtils.notEquals(TTaskExecStatusType.NOT_STARTED, statusId)) {
            return statusId;
        }
        Integer headerId = taskExecMo.get(WFTaskExecType.HEADER_ID);
        MoList taskExecAcceptanceLinkMos = functor.getTaskExecAcceptanceLinkMos(headerId);
        Integer entityId = taskExecMo.get(WFTaskExecType.ENTITY_ID);
        for (ManagedObject taskExecAcceptanceLinkMo : taskExecAcceptanceLinkMos) {
            Integer fromHeaderId = taskExecAcceptanceLinkMo.get(WFTaskExecAcceptanceLinkType.FROM_ID);
            ManagedObject fromHeaderTaskExecMo = functor.getTaskExecMo(fromHeaderId, entityId);
            if (fromHeaderTaskExecMo == null) {
                continue;
            }
            Integer dependentStatusId = fromHeaderTaskExecMo.get(WFTaskExecType.STATUS_ID);
            Integer levelId = taskExecAcceptanceLinkMo.get(WFTaskExecAcceptanceLinkType.LEVEL_ID);
            if (!statusIsCompliantWithLevel(levelId, dependentStatusId)) {
                return TTaskExecStatusType.BLOCKED;
            }
        }
        return statusId;
    }


    /**
     * levelId and statusId are unboxed from Integer values, so a null level or upstream status
     * throws NullPointerException. Level 1 accepts WARNING or OK, while every other level except
     * -1 accepts only OK.
     */
    private boolean statusIsCompliantWithLevel(int levelId, int statusId) {
        // level -1 imposes no constraint
        if (-1 == levelId) {
            return true;
        }
        // only statuses 4, 5 and 6 are restricted by the level
        if ((TTaskExecStatusType.WARNING != statusId) && (TTaskExecStatusType.OK != statusId) && (TTaskExecStatusType.ERROR != statusId)) {
            return true;
        }
        if (1 == levelId) {
            return TTaskExecStatusType.WARNING == statusId || TTaskExecStatusType.OK == statusId;
        }
        return TTaskExecStatusType.OK == statusId;
    }

    /**
     * The implementation decides how successive statuses combine. getCurrentStatus reports the
     * result of the statuses triggered so far on this instance.
     */
    interface StateEngine {
        void triggerStatusChange(Integer taskStatus);

        Integer getCurrentStatus();
    }
}

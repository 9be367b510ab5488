/*
 * Sends a batch of processes to relaunch, each with the entity ids it concerns, and receives a
 * list of execution ids in return. The constructor snapshots the caller's collection,
 * getArgumentsImpl serializes that snapshot through Arguments, and processOperationResult stores
 * the deserialized id list, which stays null until a reply arrives. Arguments can also rebuild the
 * collection from bytes, because the collection itself is the serialized form.
 */
package com.brabetor.interfaces.workflow.operations;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RelaunchImpactedWorkflowsContext extends AbstractMoOperationContext {

    /**
     * Holds the entityIds to be relaunched for a given processExecId.
     */
    public static class ToBeRelaunched implements Serializable {
        private final int processExecId;
        /**
         * A set, so adding the same entity id twice keeps one entry; getEntityIds hands out this
         * same live set.
         */
        private final Set<Integer> entityIds = new HashSet<>();

        public ToBeRelaunched(int processExecId) {
            this.processExecId = processExecId;
        }

        public void addEntityId(int entityId) {
            this.entityIds.add(entityId);
        }

        public int getProcessExecId() {
            return processExecId;
        }

        public Set<Integer> getEntityIds() {
            return entityIds;
        }
    }

    private final Collection<ToBeRelaunched> toBeRelaunchedList;
    private List<Long> execIds;


    public RelaunchImpactedWorkflowsContext(Collection<ToBeRelaunched> toBeRelaunchedList, MoOperationErrorCallback errorCallback) {
        super(OperationConstants.RELAUNCH_WORKFLOW_OPERATION, errorCallback);
        // Copied into an ArrayList so later changes to the caller's collection do not alter what
        // gets sent.
        this.toBeRelaunchedList = new ArrayList<>(toBeRelaunchedList);
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        return serializeArguments(toBeRelaunchedList);
    }

    @Override
    public void processOperationResult(byte[] result) {
        execIds = (List<Long>) SerializationUtils.deserializeFromByteArray(result);
    }

    public List<Long> getExecIds() {
        return execIds;
    }

    public static byte[] serializeArguments(Collection<ToBeRelaunched> relaunchedList) {
        return new Arguments(relaunchedList).serialize();
    }

    public static class Arguments {
        private final Collection<ToBeRelaunched> relaunchedList;

        public Arguments(byte[] bytes) throws InvalidDataException {
            this.relaunchedList = (Collection<ToBeRelaunched>) SerializationUtils.deserializeFromByteArray(bytes);
        }

        public Arguments(Collection<ToBeRelaunched> relaunchedList) {
            this.relaunchedList = relaunchedList;
        }

        byte[] serialize() throws InvalidDataException {
            // The collection object itself is written, so it must implement Serializable or this
            // cast throws ClassCastException; the ArrayList built by the outer constructor does.
            return SerializationUtils.serializeInByteArray((Serializable) relaunchedList);
        }

        public Collection<ToBeRelaunched> getRelaunchedList() {
            return relaunchedList;
        }
    }
}

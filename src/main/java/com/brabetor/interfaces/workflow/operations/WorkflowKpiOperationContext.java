/*
 * Requests the objects of the WORKFLOW_KPI operation for a task within one process execution and
 * keeps the deserialized result. getArgumentsImpl encodes the task id and execution id through
 * Arguments, whose byte constructor decodes them in the same order; processOperationResult then
 * decodes the reply with the extended type repository. Before any reply getMoList returns an empty
 * list instead of null.
 */
package com.brabetor.interfaces.workflow.operations;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.metamodel.ExtendedBrabetorTypeRepository;

import java.io.IOException;

public class WorkflowKpiOperationContext extends AbstractMoOperationContext {

    /**
     * Class used to set and ready arguments for deserialization
     */
    public static class Arguments {
        private Integer taskId;
        private int processExecId;

        public Arguments(byte[] bytes) throws InvalidDataException {
            SerializationUtils.deserializeFromByteArray(bytes,
                inputStream -> {
                    // The task id is read as an object and the execution id as a primitive int,
                    // mirroring serialise; swapping the order or the read methods would misread
                    // the stream.
                    taskId = (Integer) inputStream.readObject();
                    processExecId = inputStream.readInt();
                });
        }

        public Arguments(Integer taskId, int processExecId) {
            this.taskId = taskId;
            this.processExecId = processExecId;
        }

        /**
         * Used to serialize itself into byte using SerializationUtils
         *
         * @return serialized byte[] containing all useful creation attributes
         */
        byte[] serialise() throws IOException {
            return SerializationUtils.serializeInByteArray(
                outputStream -> {
                    // Written with writeObject so a null task id can be sent, while processExecId
                    // always takes a fixed-size int.
                    outputStream.writeObject(taskId);
                    outputStream.writeInt(processExecId);
                });
        }

        public Integer getTaskId() {
            return taskId;
        }

        public int getProcessExecId() {
            return processExecId;
        }
    }

    private final Integer taskId;
    private final int processExecId;
    private MoList moList;


    public WorkflowKpiOperationContext(Integer taskId, int processExecId, MoOperationErrorCallback errorCallback) {
        super(OperationConstants.WORKFLOW_KPI, errorCallback);
        this.taskId = taskId;
        this.processExecId = processExecId;
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        return new Arguments(taskId, processExecId).serialise();
    }

    @Override
    public void processOperationResult(byte[] result) {
        // Each reply replaces the previously stored list.
        moList = MoSerializer.deserialize(result, ExtendedBrabetorTypeRepository.get());
    }

    public MoList getMoList() {
        return moList == null ? MoList.empty() : moList;
    }
}

package com.brabetor.interfaces.workflow.operations;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.core.util.collections.MultiValuesHashMap;

public class ManualValidationContext extends AbstractMoOperationContext {

    /**
     * Class used to set and ready arguments for deserialization
     */
    public static class Arguments {
        // Map of validationTasks execution ids grouped by processExecId
        private final MultiValuesHashMap<Integer, Long> validationTaskExecIdsByProcessExecId;

        public Arguments(byte[] bytes) throws InvalidDataException {
            this.validationTaskExecIdsByProcessExecId = (MultiValuesHashMap<Integer, Long>)SerializationUtils
                    .deserializeFromByteArray(bytes);
        }

        /**
         * @param validationTaskExecIdsByProcessExecId The map of validationTasks execution ids grouped by processExecId
         */
        Arguments(MultiValuesHashMap<Integer, Long> validationTaskExecIdsByProcessExecId) {
            this.validationTaskExecIdsByProcessExecId = validationTaskExecIdsByProcessExecId;
        }

        public MultiValuesHashMap<Integer, Long> getValidationTaskExecIdsByProcessExecId() {
            return validationTaskExecIdsByProcessExecId;
        }

        /**
         *
         * @return a byte array serialized from the Arguments object
         */
        byte[] serialize() throws InvalidDataException {
            return SerializationUtils.serializeInByteArray(validationTaskExecIdsByProcessExecId);
        }
    }

    private final MultiValuesHashMap<Integer, Long> validationTaskExecIdsByProcessExecId;
    private boolean succeed;

    public ManualValidationContext(MultiValuesHashMap<Integer, Long> validationTaskExecIdsByProcessExecId, MoOperationErrorCallback errorCallback) {
        super(OperationConstants.WF_MANUAL_VALIDATION, errorCallback);
        this.validationTaskExecIdsByProcessExecId = validationTaskExecIdsByProcessExecId;
    }

    /**
     *
     * @return a byte array serialized from the map of validationTasks execution ids grouped by processExecId
     */
    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        return serializeArguments(validationTaskExecIdsByProcessExecId);
    }

    @Override
    public void processOperationResult(byte[] result) {
        SerializationUtils.deserializeFromByteArray(result,
            inputStream -> succeed = inputStream.readBoolean());
    }

    public boolean isSucceed() {
        return succeed;
    }

    /**
     * @param validationTaskExecIdsByProcessExecId The map of validationTasks execution ids grouped by processExecId.
     * @return the serialized arguments
     */
    public static byte[] serializeArguments(
            MultiValuesHashMap<Integer, Long> validationTaskExecIdsByProcessExecId) {
        return new Arguments(validationTaskExecIdsByProcessExecId).serialize();
    }

}

/*
 * Starts a manual validation task for a RepAudit ID. The private Arguments class serialises that
 * ID as a single object. The static readArguments reads the ID back from those bytes, and is the
 * only way code outside this class can reach it. The context needs nothing from the reply, so the
 * reply is ignored.
 */
package com.brabetor.interfaces.reporting.operations;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;

import java.io.IOException;

public class WorkflowManualValidationTaskOperationContext extends AbstractMoOperationContext {

    private final Integer repAuditId;

    public WorkflowManualValidationTaskOperationContext(Integer repAuditId, MoOperationErrorCallback errorCallback) {
        super(OperationConstants.WORKFLOW_MANUAL_VALIDATION_TASK, errorCallback);
        this.repAuditId = repAuditId;
    }

    /**
     * Récupérer les arguments de l'opération
     * @param args le tableau de byte
     * @return l'identifiant du RepAudit
     */
    public static Integer readArguments(byte[] args) {
        // Any InvalidDataException from the Arguments constructor passes to the caller uncaught.
        Arguments argument = new Arguments(args);
        return argument.repAuditId;
    }

    @Override
    public void processOperationResult(byte[] result) {
        // nothing to do
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        return new Arguments(repAuditId).serialise();
    }

    private static class Arguments {
        private final Integer repAuditId;

        private Arguments(Integer repAuditId) {
            this.repAuditId = repAuditId;
        }

        private Arguments(byte[] data) throws InvalidDataException {
            // Reads back the single object written by serialise; any value that is not an Integer
            // fails the cast.
            repAuditId = (Integer) SerializationUtils.deserializeFromByteArray(data);
        }

        byte[] serialise() throws IOException {
            return SerializationUtils.serializeInByteArray(objectOutputStream -> objectOutputStream.writeObject(repAuditId));
        }
    }
}

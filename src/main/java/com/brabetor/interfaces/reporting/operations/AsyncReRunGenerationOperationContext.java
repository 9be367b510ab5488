/*
 * Sends the re-run generation request as a single serialized Integer, the ID read from the audit
 * detail managed object. It relies on the inherited processOperationResult to store the exec id
 * that the started task returns. The client builds Argument from the managed object and calls
 * serialise, and the receiving side rebuilds it with the byte-array constructor, so both must keep
 * the single-Integer format.
 */
package com.brabetor.interfaces.reporting.operations;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.metamodel.reporting.audit.RepAuditDetailsType;

public class AsyncReRunGenerationOperationContext extends AbstractAsyncOperationContext {

    private final ManagedObject auditDetailMo;

    public AsyncReRunGenerationOperationContext(ManagedObject auditDetailMo, MoOperationErrorCallback errorCallback) {
        super(OperationConstants.ASYNC_RE_RUN_GENERATION_OPERATION, errorCallback);

        this.auditDetailMo = auditDetailMo;
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        return new Argument(auditDetailMo).serialise();
    }

    public static class Argument {

        private final Integer auditDetailId;

        /**
         * Expects bytes written by serialise: one object, which is cast to Integer.
         */
        public Argument(byte[] data) throws InvalidDataException {
            auditDetailId = (Integer) SerializationUtils.deserializeFromByteArray(data);
        }

        public Argument(ManagedObject auditDetailMo) {
            auditDetailId = auditDetailMo.get(RepAuditDetailsType.ID);
        }

        byte[] serialise() throws InvalidDataException {
            return SerializationUtils.serializeInByteArray(auditDetailId);
        }

        public Integer getAuditDetailId() {
            return auditDetailId;
        }
    }
}

/*
 * Asks for the GIPS approval-date update to run on one or more portfolio ids. The ids are sent as
 * one serialized collection, and the operation's result bytes are ignored.
 */
package com.brabetor.interfaces.composites.operations.gips;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;

public class ApprovalDateUpdaterOperationContext extends AbstractMoOperationContext {

    /**
     * Holds either a one-element list built from a single id or the collection the caller passed
     * in.
     */
    private final Collection<Integer> portfolioIdList;

    public ApprovalDateUpdaterOperationContext(Integer portfolioId,
                                               MoOperationErrorCallback moOperationErrorCallback) {
        super(OperationConstants.GIPS_APPROVAL_DATE_UPDATER, moOperationErrorCallback);
        // A single id is wrapped in a one-element list so that both constructors feed the same
        // serialise path.
        this.portfolioIdList = Collections.singletonList(portfolioId);
    }

    public ApprovalDateUpdaterOperationContext(Collection<Integer> portfolioIds,
                                               MoOperationErrorCallback moOperationErrorCallback) {
        super(OperationConstants.GIPS_APPROVAL_DATE_UPDATER, moOperationErrorCallback);
        this.portfolioIdList = portfolioIds;
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        // The payload is built from the ids held at the time of the call.
        return new Arguments(portfolioIdList).serialise();
    }

    @Override
    public void processOperationResult(byte[] bytes) {
    }

    /**
     * Wraps the id collection. The byte[] constructor reverses serialise.
     */
    public static class Arguments {

        private final Collection<Integer> portfolioIds;

        @SuppressWarnings("unchecked")
        public Arguments(byte[] data) throws InvalidDataException {
            // The cast is unchecked: the payload is trusted to hold a collection of Integer, and
            // other element types are only noticed when used.
            portfolioIds = (Collection<Integer>) SerializationUtils.deserializeFromByteArray(data);
        }

        public Arguments(Collection<Integer> portfolioIds) {
            this.portfolioIds = portfolioIds;
        }

        byte[] serialise() throws InvalidDataException {
            // The collection must be Serializable at runtime, or this cast throws
            // ClassCastException. A caller-supplied collection therefore needs a serializable
            // implementation.
            return SerializationUtils.serializeInByteArray((Serializable) portfolioIds);
        }

        public Collection<Integer> getPortflioIds() {
            return portfolioIds;
        }
    }
}

/*
 * Sends a request for a flat classification of one ud segment. The only argument is the
 * udSegmentId, written as a single object, and the operation's reply is not read.
 */
package com.brabetor.interfaces.datamgt.operations.classification;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;

public class FlatClassificationOperationContext extends AbstractMoOperationContext {

    private final Integer udSegmentId;

    /**
     * Static factory over the private constructor. It adds no checks, so a null id is passed on as
     * it is.
     */
    public static FlatClassificationOperationContext init(final Integer udSegmentId, final MoOperationErrorCallback errorCallback) {
        return new FlatClassificationOperationContext(udSegmentId, errorCallback);
    }

    private FlatClassificationOperationContext(final Integer udSegmentId, final MoOperationErrorCallback errorCallback) {
        super(OperationConstants.FLAT_CLASSIF, errorCallback);
        this.udSegmentId = udSegmentId;
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        return new Arguments(udSegmentId).serialise();
    }

    /**
     * Any result bytes are ignored, so this context keeps no state from the call.
     */
    @Override
    public void processOperationResult(final byte[] result) {
        // Nothing to do
    }

    public static class Arguments {
        public final Integer udSegmentId;

        /**
         * Decodes the single object written by serialise and casts it back to Integer, so the
         * bytes must hold one boxed id.
         */
        public Arguments(byte[] data) throws InvalidDataException {
            this.udSegmentId = (Integer) SerializationUtils.deserializeFromByteArray(data);
        }

        Arguments(Integer udSegmentId) {
            this.udSegmentId = udSegmentId;
        }

        /**
         * Unlike the other argument classes, this writes the id on its own rather than through a
         * stream callback.
         */
        byte[] serialise() throws InvalidDataException {
            return SerializationUtils.serializeInByteArray(udSegmentId);
        }
    }
}

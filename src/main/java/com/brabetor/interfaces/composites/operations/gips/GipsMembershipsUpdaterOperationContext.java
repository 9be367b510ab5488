/*
 * Asks for the GIPS membership update to run on one or more composite ids. The ids are sent as one
 * serialized set, and the operation's result is ignored.
 */
package com.brabetor.interfaces.composites.operations.gips;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;

import java.io.Serializable;
import java.util.Collections;
import java.util.Set;

public class GipsMembershipsUpdaterOperationContext extends AbstractMoOperationContext {

    private final Set<Integer> compositeIds;

    /**
     * A single id is wrapped in a one-element set so that both constructors send the same payload
     * shape.
     */
    public GipsMembershipsUpdaterOperationContext(Integer compositeId, MoOperationErrorCallback moOperationErrorCallback) {
        super(OperationConstants.GIPS_MEMBERSHIPS, moOperationErrorCallback);
        // Collections.singleton gives an immutable, serializable set holding just this id.
        this.compositeIds = Collections.singleton(compositeId);
    }

    public GipsMembershipsUpdaterOperationContext(Set<Integer> compositeIds, MoOperationErrorCallback moOperationErrorCallback) {
        super(OperationConstants.GIPS_MEMBERSHIPS, moOperationErrorCallback);
        // The caller's set is stored without copying, so changes made before arguments are built
        // are sent.
        this.compositeIds = compositeIds;
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        // The payload is built when arguments are asked for, from the set held at that time.
        return new Arguments(compositeIds).serialise();
    }

    @Override
    public void processOperationResult(byte[] bytes) {
    }

    public static class Arguments {

        private final Set<Integer> compositeIds;

        @SuppressWarnings("unchecked")
        public Arguments(byte[] data) throws InvalidDataException {
            // Unchecked cast: the payload is trusted to be a Set of Integer, and a payload that is
            // not a Set throws here.
            compositeIds = (Set<Integer>) SerializationUtils.deserializeFromByteArray(data);
        }

        public Arguments(Set<Integer> compositeIds) {
            this.compositeIds = compositeIds;
        }

        byte[] serialise() throws InvalidDataException {
            // The set must be Serializable at runtime, or this cast throws ClassCastException.
            return SerializationUtils.serializeInByteArray((Serializable) compositeIds);
        }

        public Set<Integer> getCompositeIds() {
            return compositeIds;
        }
    }

}

/*
 * Requests synchronisation of portfolio compositions for a set of portfolio ids. Either
 * constructor sets the ids; getArgumentsImpl writes the whole set as one Java-serialized object
 * through Arguments, and Arguments(byte[]) reads that object back on the receiving side. The reply
 * carries nothing this context decodes.
 */
package com.brabetor.interfaces.datamgt.operations.portfolio;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collections;
import java.util.Set;

public class PortfolioCompositionSynchroniserOperationContext extends AbstractMoOperationContext {

    private final Set<Integer> portfolioIds;

    public PortfolioCompositionSynchroniserOperationContext(Set<Integer> portfolioIds, MoOperationErrorCallback errorCallback) {
        super(OperationConstants.PORTFOLIO_COMPOSITION_SYNCHRONIZER, errorCallback);
        this.portfolioIds = portfolioIds;
    }

    public PortfolioCompositionSynchroniserOperationContext(Integer portfolioId, MoOperationErrorCallback errorCallback) {
        super(OperationConstants.PORTFOLIO_COMPOSITION_SYNCHRONIZER, errorCallback);
        // Collections.singleton gives an immutable one-element set that is Serializable, which
        // meets the cast in Arguments.serialise; a null id yields a set containing null.
        this.portfolioIds = Collections.singleton(portfolioId);
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        return new Arguments(portfolioIds).serialise();
    }

    /**
     * Empty body: the reply bytes are not decoded and no result is stored.
     */
    @Override
    public void processOperationResult(byte[] result) {

    }

    public static class Arguments {

        private final Set<Integer> portfolioIds;

        public Arguments(byte[] data) throws InvalidDataException {
            // The whole payload is one serialized set, assigned to Set<Integer> through generic
            // inference without checking the element type.
            portfolioIds = SerializationUtils.deserializeFromByteArray(data);
        }

        public Arguments(Set<Integer> portfolioIds) {
            this.portfolioIds = portfolioIds;
        }

        byte[] serialise() throws IOException {
            // The cast needs the set implementation to be Serializable; HashSet, TreeSet and
            // Collections.singleton qualify, while a set that does not implement it throws
            // ClassCastException here.
            return SerializationUtils.serializeInByteArray((Serializable) portfolioIds);
        }

        public Set<Integer> getPortfolioIds() {
            return portfolioIds;
        }
    }
}

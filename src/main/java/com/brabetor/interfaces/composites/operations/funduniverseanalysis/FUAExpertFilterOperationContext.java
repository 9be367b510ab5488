/*
 * Client side of the expert filter operation. It sends an XML filter as a serialized string and
 * receives a set of share ids in reply. Arguments both writes and reads the request, and
 * serializeSharesId writes the reply that processOperationResult reads.
 */
package com.brabetor.interfaces.composites.operations.funduniverseanalysis;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.Set;

public class FUAExpertFilterOperationContext extends AbstractMoOperationContext {

    /**
     * Null until processOperationResult runs.
     */
    private Set<Integer> filteredShareIds;
    private final String xmlExpertFilter;

    public FUAExpertFilterOperationContext(String xmlExpertFilter, MoOperationErrorCallback errorCallback) {
        super(OperationConstants.FUA_EXPERT_FILTER, errorCallback);
        this.xmlExpertFilter = xmlExpertFilter;
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        return new Arguments(xmlExpertFilter).serialise();
    }

    @Override
    public void processOperationResult(byte[] result) {
        filteredShareIds = SerializationUtils.deserializeFromByteArray(result);
    }

    public Set<Integer> getFilteredShareIds() {
        return filteredShareIds;
    }
    
    /**
     * The set is cast to Serializable, so a set class that does not implement it fails with
     * ClassCastException.
     */
    public static byte[] serializeSharesId(Set<Integer> shareIds) {
        return SerializationUtils.serializeInByteArray((Serializable) shareIds);
    }

    public static class Arguments {
        private final String xmlExpertFilter;

        /**
         * Reads back the string that serialise wrote.
         */
        public Arguments(byte[] data) throws InvalidDataException {
            xmlExpertFilter = SerializationUtils.deserializeFromByteArray(data);
        }

        public Arguments(String xmlExpertFilter) {
            this.xmlExpertFilter = xmlExpertFilter;
        }

        public String getXmlExpertFilter() {
            return xmlExpertFilter;
        }

        byte[] serialise() throws IOException {
            return SerializationUtils.serializeInByteArray(xmlExpertFilter);
        }

    }

}

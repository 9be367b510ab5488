/*
 * Requests fee names. The argument payload is empty, and processOperationResult turns the returned
 * bytes into a map from fee id to name. getResult returns that map, or null before any result has
 * been processed.
 */
package com.brabetor.interfaces.datamgt.operations.fee;

import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;

import java.util.Map;

public class FeesNameOperationContext extends AbstractMoOperationContext {

    private Map<Integer, String> feeNameByFeeId;

    public FeesNameOperationContext(MoOperationErrorCallback errorCallback) {
        super(OperationConstants.FEES_NAME_OPERATION, errorCallback);
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        return new byte[0];
    }

    @Override
    public void processOperationResult(byte[] result) {
        try {
            // Errors are wrapped in RuntimeException, so the map keeps its earlier value. The cast
            // is unchecked, so entries of the wrong type fail only when they are read.
            feeNameByFeeId = (Map<Integer, String>) SerializationUtils.deserializeFromByteArray(result);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public Map<Integer, String> getResult() {
        return feeNameByFeeId;
    }
}

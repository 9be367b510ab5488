/*
 * Requests the first date of each fee. The argument payload is empty, and the result bytes are
 * deserialized into a map from fee id to date that getResult returns. getResult returns null until
 * processOperationResult has run.
 */
package com.brabetor.interfaces.datamgt.operations.fee;

import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;

import java.util.Date;
import java.util.Map;

public class FeesFirstDateOperationContext extends AbstractMoOperationContext {

    private Map<Integer, Date> feesFirstDateByFeeId;

    public FeesFirstDateOperationContext(MoOperationErrorCallback errorCallback) {
        super(OperationConstants.FEES_FIRST_DATE_OPERATION, errorCallback);
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        return new byte[0];
    }

    @Override
    public void processOperationResult(byte[] result) {
        try {
            // A failure is rethrown unchecked and the previous map stays in place. The generic
            // cast is unchecked, so entries of the wrong type only fail when they are read.
            feesFirstDateByFeeId = (Map<Integer, Date>) SerializationUtils.deserializeFromByteArray(result);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public Map<Integer, Date> getResult() {
        return feesFirstDateByFeeId;
    }
}

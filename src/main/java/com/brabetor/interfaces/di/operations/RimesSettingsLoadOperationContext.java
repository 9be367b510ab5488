/*
 * Context for the DI_RIMES_SETTINGS_LOAD operation. It sends an empty argument array, reads a
 * single String out of the result's object stream and exposes it through the getter.
 */
package com.brabetor.interfaces.di.operations;

import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;

public class RimesSettingsLoadOperationContext extends AbstractMoOperationContext {
    /**
     * Until a result is processed, the getter returns this empty string rather than null.
     */
    private String xmlRimesSetting = "";

    public RimesSettingsLoadOperationContext(MoOperationErrorCallback errorCallback) {
        super(OperationConstants.DI_RIMES_SETTINGS_LOAD, errorCallback);
    }


    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        return new byte[0];
    }

    @Override
    public void processOperationResult(byte[] result) {
        // The cast expects the first object in the stream to be a String.
        SerializationUtils.deserializeFromByteArray(result, objectInputStream -> xmlRimesSetting = (String) objectInputStream.readObject());
    }

    public String getXmlRimesSetting() {
        return xmlRimesSetting;
    }
}

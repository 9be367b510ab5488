/*
 * Requests a check of the BIRT repository with no arguments and keeps the TemplateList that comes
 * back. getTemplateList returns null until processOperationResult has run.
 */
package com.brabetor.interfaces.reporting.operations;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.interfaces.reporting.types.TemplateList;

public class CheckBirtRepositoryOperationContext extends AbstractMoOperationContext {

    private TemplateList templateList;

    public CheckBirtRepositoryOperationContext(MoOperationErrorCallback errorCallback) {
        super(OperationConstants.CHECK_BIRT_REPOSITORY_OPERATION, errorCallback);
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        // The operation takes no input, so an empty array is sent.
        return new byte[0];
    }

    @Override
    public void processOperationResult(byte[] result) {
        templateList = (TemplateList)SerializationUtils.deserializeFromByteArray(result);
    }

    public TemplateList getTemplateList() {
        return templateList;
    }

    /**
     * Static method to serialize the data.
     *
     * @param data the data to be serialized
     * @return the binary form in byte of the data.
     * @throws InvalidDataException
     */
    public static byte[] serializeData(Object data) throws InvalidDataException {
        // Produces the result bytes by writing the given object with writeObject.
        // processOperationResult reads one object back and casts it to TemplateList, so any other
        // object type would fail that cast.
        return SerializationUtils.serializeInByteArray(outputStream -> outputStream.writeObject(data));
    }
}

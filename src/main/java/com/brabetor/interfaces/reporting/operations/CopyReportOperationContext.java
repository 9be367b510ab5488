/*
 * Carries a source and a target file name for the report copy operation, written as two string
 * objects in that order. The client creates the context through init and sends the bytes from
 * getArgumentsImpl. The receiving side rebuilds an instance with extractFileNames to read the
 * names back. No result is processed.
 */
package com.brabetor.interfaces.reporting.operations;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;

/**
 * This class stores the arguments and the result of the CopyReportOperation.
 */
public class CopyReportOperationContext extends AbstractMoOperationContext {

    private final String sourceFileName;
    private final String targetFileName;

    /**
     * Private, so instances come only from init or extractFileNames.
     */
    private CopyReportOperationContext(String sourceFileName, String targetFileName, MoOperationErrorCallback operationErrorFunctor) {
        super(OperationConstants.COPY_REPORT_OPERATION, operationErrorFunctor);
        this.sourceFileName = sourceFileName;
        this.targetFileName = targetFileName;
    }

    public static CopyReportOperationContext init(String sourceFileName, String targetFileName, MoOperationErrorCallback operationErrorFunctor) {
        return new CopyReportOperationContext(sourceFileName, targetFileName, operationErrorFunctor);
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        return SerializationUtils.serializeInByteArray(outputStream -> {
            outputStream.writeObject(sourceFileName);
            outputStream.writeObject(targetFileName);
        });
    }

    public static CopyReportOperationContext extractFileNames(byte[] arguments) throws InvalidDataException {
        // Java evaluates arguments left to right, so the first readObject becomes the source name
        // and the second the target, matching the write order. The rebuilt context uses
        // MoOperationErrorCallback.NULL as its error callback.
        return SerializationUtils.deserializeFromByteArrayWithOutput(arguments, inputStream ->
                new CopyReportOperationContext((String) inputStream.readObject(), (String) inputStream.readObject() , MoOperationErrorCallback.NULL));
    }

    @Override
    public void processOperationResult(byte[] result) {
        // Nothing to do
    }

    public String getSourceFileName() {
        return sourceFileName;
    }

    public String getTargetFileName() {
        return targetFileName;
    }
}

/*
 * Requests a PDF by file name and keeps the bytes that come back. getArgumentsImpl writes the file
 * name as one object, and the static getFileName reads it back from those bytes, so both sides
 * must keep that single-object layout.
 */
package com.brabetor.interfaces.reporting.operations;

import com.brabetor.core.exception.ApplicationException;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;

/**
 * Context de l'opération pour charger un PDF
 */
public class LoadPdfOperationContext extends AbstractMoOperationContext {

    private final String fileName;
    private byte[] result;

    public LoadPdfOperationContext(String fileName, MoOperationErrorCallback operationErrorFunctor) {
        super(OperationConstants.LOAD_PDF_OPERATION, operationErrorFunctor);
        this.fileName = fileName;
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        return SerializationUtils.serializeInByteArray(outputStream -> {
            outputStream.writeObject(fileName);
        });
    }

    public static String getFileName(byte[] arguments) throws ApplicationException {
        return SerializationUtils.deserializeFromByteArrayWithOutput(arguments, inputStream -> (String) inputStream.readObject());
    }

    @Override
    public void processOperationResult(byte[] result) {
        // Stores the raw bytes unchanged; getPdf returns null until this has been called, and a
        // later call replaces the earlier bytes.
        this.result = result;
    }

    /**
     * Récupérer le PDF chargé
     * @return le PDF chargé
     */
    public byte[] getPdf() {
        return result;
    }
}

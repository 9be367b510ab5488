/*
 * Requests the information of a file generation, identified by its generation ID, and keeps the
 * InputData that comes back. The nested Argument carries only that ID: serialise writes it as one
 * object, and the byte-array constructor reads one object back and casts it to Integer.
 * processOperationResult decodes the reply as a single InputData object and stores it for
 * getInputData.
 */
package com.brabetor.interfaces.reporting.operations;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.interfaces.reporting.types.inputdata.InputData;

import java.io.IOException;

/**
 * Context de l'opération pour charger les informations d'une génération de fichier
 */
public class PdfFusionOperationContext extends AbstractMoOperationContext {

    private InputData inputData;
    private final Argument argument;

    public PdfFusionOperationContext(Integer generationId, MoOperationErrorCallback errorCallback) {
        super(OperationConstants.PDF_FUSION_OPERATION, errorCallback);
        argument = new Argument(generationId);
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        return argument.serialise();
    }

    /**
     * Récupérer les informations d'une génération de fichier
     * @return l'objet avec les informations d'une génération de fichier
     */
    public InputData getInputData() {
        // Returns null until processOperationResult has run.
        return inputData;
    }

    @Override
    public void processOperationResult(byte[] result) {
        // A later reply replaces the InputData stored earlier.
        inputData = deserialize(result);
    }

    private static InputData deserialize(byte[] result) throws InvalidDataException {
        return SerializationUtils.deserializeFromByteArrayWithOutput(result, inputStream -> (InputData) inputStream.readObject());
    }

    public static class Argument {

        private final Integer generationId;

        Argument(Integer generationId) {
            this.generationId = generationId;
        }

        /**
         * Counterpart of serialise: the first object in the payload must be the Integer written
         * there, or the cast fails.
         */
        public Argument(byte[] data) throws IOException, ClassNotFoundException {
            this.generationId = (Integer) SerializationUtils.deserializeFromByteArray(data);
        }

        public Integer getGenerationId() {
            return generationId;
        }

        byte[] serialise() throws IOException {
            return SerializationUtils.serializeInByteArray(outputStream -> outputStream.writeObject(generationId));
        }
    }
}

/*
 * Sends a generation ID and a template ID to fetch the results of reporting checks, and stores the
 * ReportingCheckResults returned. Argument writes the two IDs in a fixed order, generation first,
 * and its byte-array constructor reads them back in that same order. processOperationResult
 * decodes the reply through the public static deserialize, which other code can also call directly
 * on result bytes.
 */
package com.brabetor.interfaces.reporting.operations;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.interfaces.reporting.types.ReportingCheckResults;

import java.io.IOException;

/**
 * Context de l'opération pour charger les rapports de checks
 */
public class ReportingCheckOperationContext extends AbstractMoOperationContext {

    /**
     * Built from an empty string, so the getter returns a non-null object even before any reply
     * has been processed.
     */
    private ReportingCheckResults reportingCheckResults = new ReportingCheckResults("");
    private final Argument argument;

    public ReportingCheckOperationContext(Integer generationId, Integer templateId, MoOperationErrorCallback errorCallback) {
        super(OperationConstants.REPORTING_CHECK_OPERATION, errorCallback);
        argument = new Argument(generationId, templateId);
    }

    /**
     * Récupérer les résultats des checks
     *
     * @return les résultats des checks
     */
    public ReportingCheckResults getReportingCheckResults() {
        return reportingCheckResults;
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        return argument.serialise();
    }

    @Override
    public void processOperationResult(byte[] result) {
        // Replaces the initial results object with the decoded reply.
        reportingCheckResults = deserialize(result);
    }

    public static ReportingCheckResults deserialize(byte[] result) throws InvalidDataException {
        return SerializationUtils.deserializeFromByteArrayWithOutput(result, inputStream -> (ReportingCheckResults) inputStream.readObject());
    }

    public static class Argument {

        private Integer generationId;
        private Integer templateId;

        private Argument(Integer generationId, Integer templateId) {
            this.generationId = generationId;
            this.templateId = templateId;
        }

        public Argument(byte[] data) throws InvalidDataException {
            SerializationUtils.deserializeFromByteArray(data, inputStream -> {
                // Both values are Integers, so reading them in the wrong order would not fail a
                // cast; it would silently swap the two IDs.
                generationId = (Integer) inputStream.readObject();
                templateId = (Integer) inputStream.readObject();
            });
        }

        public Integer getGenerationId() {
            return generationId;
        }

        public Integer getTemplateId() {
            return templateId;
        }

        private byte[] serialise() throws IOException {
            return SerializationUtils.serializeInByteArray(outputStream -> {
                outputStream.writeObject(generationId);
                outputStream.writeObject(templateId);
            });
        }
    }
}

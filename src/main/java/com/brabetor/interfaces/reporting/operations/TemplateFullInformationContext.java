/*
 * Fetches the full information of a template, chosen by template type ID and name, and keeps the
 * TemplateFullInformation returned. The nested argument serialises the type ID and then the name,
 * and its byte-array constructor reads them back in that order. processOperationResult decodes the
 * reply as a single TemplateFullInformation object and stores it for getResults, which returns
 * null until then.
 */
package com.brabetor.interfaces.reporting.operations;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.interfaces.reporting.types.TemplateFullInformation;

import java.io.IOException;

public class TemplateFullInformationContext extends AbstractMoOperationContext {

    private final TemplateFullInformationArgument argument;
    private TemplateFullInformation results;

    public TemplateFullInformationContext(Integer templateTypeId, String templateName, MoOperationErrorCallback errorCallback) {
        super(OperationConstants.TEMPLATE_FULL_INFORMATION_OPERATION, errorCallback);
        argument = new TemplateFullInformationArgument(templateTypeId, templateName);
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        return argument.serialise();
    }

    @Override
    public void processOperationResult(byte[] result) {
        // A later reply overwrites the stored results.
        results = deserialize(result);
    }

    private static TemplateFullInformation deserialize(byte[] result) throws InvalidDataException {
        return SerializationUtils.deserializeFromByteArrayWithOutput(result, inputStream -> (TemplateFullInformation) inputStream.readObject());
    }

    public TemplateFullInformation getResults() {
        return results;
    }

    public static class TemplateFullInformationArgument {

        private Integer templateTypeId;
        private String templateName;

        /**
         * The assignments here run in the reverse of the stream layout; only serialise and the
         * byte-array constructor fix the order on the wire.
         */
        private TemplateFullInformationArgument(Integer templateTypeId, String templateName) {
            this.templateName = templateName;
            this.templateTypeId = templateTypeId;
        }

        public TemplateFullInformationArgument(byte[] data) throws InvalidDataException {
            // The type ID must be read first; reading the name first would pass the Integer to a
            // String cast.
            SerializationUtils.deserializeFromByteArray(data, inputStream -> {
                templateTypeId = (Integer) inputStream.readObject();
                templateName = (String) inputStream.readObject();
            });
        }

        private byte[] serialise() throws IOException {
            return SerializationUtils.serializeInByteArray(outputStream -> {
                outputStream.writeObject(templateTypeId);
                outputStream.writeObject(templateName);
            });
        }

        public Integer getTemplateTypeId() {
            return templateTypeId;
        }

        public String getTemplateName() {
            return templateName;
        }
    }
}

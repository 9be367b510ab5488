/*
 * Fetches the templates available for one template type ID and keeps the TemplateList returned.
 * The argument is just that ID: serialise writes it as one object, and the byte-array constructor
 * reads it back with a cast to Integer. processOperationResult decodes the reply inline as one
 * TemplateList object; getResults returns null before that.
 */
package com.brabetor.interfaces.reporting.operations;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.interfaces.reporting.types.TemplateList;

/**
 * Context de l'opération pour charger les templates disponibles
 */
public class TemplateListOperationContext extends AbstractMoOperationContext {

    private final TemplateListArgument argument;
    private TemplateList results;

    public TemplateListOperationContext(Integer templateTypeId, MoOperationErrorCallback errorCallback) {
        super(OperationConstants.TEMPLATE_LIST_OPERATION, errorCallback);
        argument = new TemplateListArgument(templateTypeId);
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        return argument.serialise();
    }

    @Override
    public void processOperationResult(byte[] result) {
        // The reply must hold a TemplateList as its first object, or the cast fails.
        results = SerializationUtils.deserializeFromByteArrayWithOutput(result, inputStream -> (TemplateList) inputStream.readObject());
    }

    public TemplateList getResults() {
        return results;
    }

    public static class TemplateListArgument {

        private final Integer templateTypeId;

        /**
         * Private, so other code gets an argument only through this context or by decoding bytes.
         */
        private TemplateListArgument(Integer templateTypeId) {
            this.templateTypeId = templateTypeId;
        }

        public TemplateListArgument(byte[] data) throws InvalidDataException {
            this.templateTypeId = (Integer) SerializationUtils.deserializeFromByteArray(data);
        }

        public Integer getTemplateTypeId() {
            return templateTypeId;
        }

        byte[] serialise() throws InvalidDataException {
            return SerializationUtils.serializeInByteArray(outputStream -> outputStream.writeObject(templateTypeId));
        }

    }
}

/*
 * Carries the request to run a saved template: the ID and name taken from the generation managed
 * object, plus a production date. They are serialized as three objects in the order ID, date,
 * name. The byte-array constructor reads them back in that same order.
 */
package com.brabetor.interfaces.reporting.operations;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.metamodel.reporting.generation.RepGenerationType;

import java.io.IOException;
import java.util.Date;

/**
 * Async operation running a saved template. The execId of the started task is stored by the parent class.
 *
 */
public class AsyncRunSavedTemplateOperationContext extends AbstractAsyncOperationContext {

    private final ManagedObject generationMo;
    private final Date productionDate;

    public AsyncRunSavedTemplateOperationContext(ManagedObject generationMo, Date productionDate, MoOperationErrorCallback errorCallback) {
        super(OperationConstants.ASYNC_RUN_SAVED_TEMPLATE_OPERATION, errorCallback);
        this.generationMo = generationMo;
        this.productionDate = productionDate;
    }

    /**
     * Argument is built only when the arguments are requested, so the generation object's ID and
     * name are read at that moment.
     */
    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        return new Argument(generationMo, productionDate).serialise();
    }

    public static class Argument {

        private Integer generationId;
        private Date productionDate;
        private String generationName;

        /**
         * Each readObject is cast to the type written at the same position by serialise.
         * Reordering the writes without reordering the reads would break these casts.
         */
        public Argument(byte[] data) throws InvalidDataException {
            SerializationUtils.deserializeFromByteArray(data, objectInputStream -> {
                generationId = (Integer) objectInputStream.readObject();
                productionDate = (Date) objectInputStream.readObject();
                generationName = (String) objectInputStream.readObject();
            });
        }

        /**
         * The production date comes from the caller, not from the generation object; only ID and
         * NAME are read from the managed object.
         */
        public Argument(ManagedObject generationMo, Date productionDate) {

            this.productionDate = productionDate;
            this.generationId = generationMo.get(RepGenerationType.ID);
            this.generationName = generationMo.get(RepGenerationType.NAME);
        }

        byte[] serialise() throws IOException {

            return SerializationUtils.serializeInByteArray(outputStream -> {
                outputStream.writeObject(generationId);
                outputStream.writeObject(productionDate);
                outputStream.writeObject(generationName);
            });
        }

        public Integer getGenerationId() {
            return generationId;
        }

        public Date getProductionDate() {
            return productionDate;
        }

        public String getGenerationName() {
            return generationName;
        }
    }

}

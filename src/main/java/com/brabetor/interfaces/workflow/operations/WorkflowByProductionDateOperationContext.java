/*
 * Asks for the workflow objects of one process within a production date range and turns the reply
 * into a flat MoList. Callers go through the two init factories, and the single-date one uses that
 * date as both bounds. getArgumentsImpl packs the three values with Argument, whose byte
 * constructor reads them back in the same order, and processOperationResult fills results, which
 * stays null until then.
 */
package com.brabetor.interfaces.workflow.operations;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.metamodel.BrabetorTypesRepository;

import java.io.IOException;
import java.util.Date;
import java.util.List;

public class WorkflowByProductionDateOperationContext extends AbstractMoOperationContext {

    /**
     * Class used to set and ready arguments for deserialization
     */
    public static class Argument {
        private Integer processId;
        private Date fromProductionDate;
        private Date toProductionDate;

        public Argument(byte[] bytes) throws InvalidDataException {
            // Reads processId, from date and to date in that order, which must match the write
            // order in serialise; each is read as an object, so null values survive the round
            // trip.
            SerializationUtils.deserializeFromByteArray(bytes,
                inputStream -> {
                    processId = (Integer) inputStream.readObject();
                    fromProductionDate = (Date) inputStream.readObject();
                    toProductionDate = (Date) inputStream.readObject();
                });
        }

        private Argument(Integer processId, Date fromProductionDate, Date toProductionDate) throws IOException, ClassNotFoundException {
            this.processId = processId;
            this.fromProductionDate = fromProductionDate;
            this.toProductionDate = toProductionDate;
        }

        /**
         * Used to serialize itself into byte using SerializationUtils
         *
         * @return serialized byte[] containing all useful creation attributes
         */
        byte[] serialise() throws InvalidDataException {
            return SerializationUtils.serializeInByteArray(
                outputStream -> {
                    outputStream.writeObject(processId);
                    outputStream.writeObject(fromProductionDate);
                    outputStream.writeObject(toProductionDate);
                });
        }

        public Integer getProcessId() {
            return processId;
        }

        public Date getFromProductionDate() {
            return fromProductionDate;
        }

        public Date getToProductionDate() {
            return toProductionDate;
        }
    }

    private final Integer processId;
    private final Date productionDate;
    private final Date toProductionDate;
    private MoList results;

    /**
     * Private so that instances come only from the init factories.
     */
    private WorkflowByProductionDateOperationContext(Integer processId, Date productionDate, Date toProductionDate, MoOperationErrorCallback errorCallback) {
        super(OperationConstants.WORKFLOW_BY_PRODUCTION_DATE_OPERATION, errorCallback);
        this.processId = processId;
        this.productionDate = productionDate;
        this.toProductionDate = toProductionDate;
    }

    public static WorkflowByProductionDateOperationContext init(Integer processId, Date productionDate, MoOperationErrorCallback errorCallback) {
        // Single-day lookup: for a date D the request is sent as from D to D.
        return new WorkflowByProductionDateOperationContext(processId, productionDate, productionDate, errorCallback);
    }

    public static WorkflowByProductionDateOperationContext init(Integer processId, Date productionDate, Date toProductionDate, MoOperationErrorCallback errorCallback) {
        return new WorkflowByProductionDateOperationContext(processId, productionDate, toProductionDate, errorCallback);
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        // Both bounds are always sent, even for a single-day lookup where they are equal.
        return new Argument(processId, productionDate, toProductionDate).serialise();
    }

    @Override
    public void processOperationResult(byte[] result) {
        // An empty reply yields an empty list instead of a deserialization attempt.
        if (result.length == 0) {
            results = MoList.empty();
        } else {
            List<ManagedObject> tempResults = MoSerializer.deserialize(result, BrabetorTypesRepository.get());
            // Regrouping through a MoSet means the final list is ordered by object type, all
            // objects of one contained type before those of the next, rather than in the order
            // they were deserialized.
            MoSet moSet = MoSetBuilder.createFromList(tempResults);
            results = new MoList();
            for (ObjectType objectType : moSet.getContainedTypes()) {
                results.addAll(moSet.getAll(objectType));
            }
        }
    }

    public MoList getResults() {
        return results;
    }
}

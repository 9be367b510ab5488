/*
 * Client side of the inspection result operation. getArgumentsImpl encodes the entity, entity
 * type, end date, lot and firm flags and treatment definition ids. processOperationResult decodes
 * the reply into a single MoList. That list holds inspection results, treatment executions and
 * execution descriptions together, and getResultMos returns it. The reply is read as object blocks
 * only, with no messages and no leading flag.
 */
package com.brabetor.interfaces.checks.operations;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.builders.ObjectTypeRepositoryBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.metamodel.checks.InspectionResultType;
import com.brabetor.metamodel.functions.treatment.TreatmentExecDescriptionType;
import com.brabetor.metamodel.functions.treatment.TreatmentExecType;

import java.util.Date;

/**
 * Reads the inspection results of one entity (or of the entities of a lot or a firm) up to a date,
 * for the given check treatments, with their executions and execution descriptions.
 */
public class CheckInspectionResultMoOperationContext extends AbstractMoOperationContext {

    /**
     * Filled by processOperationResult and returned as is by getResultMos.
     */
    private final MoList resultMos = new MoList();
    private final Integer entityId;
    private final Integer entityTypeId;
    private final Date toDate;
    /**
     * Both flags are sent as given with writeBoolean; nothing here stops both from being true.
     */
    private final boolean isLot;
    private final boolean isFirm;
    /**
     * The array is written whole with one writeObject, so a null array arrives as null and the
     * order of its elements is kept.
     */
    private final Integer[] treatmentDefIds;

    public CheckInspectionResultMoOperationContext(final Integer entityId, final Integer entityTypeId, final Date toDate,
                                                   final boolean isLot, final boolean isFirm, final Integer[] treatmentDefIds,
                                                   final MoOperationErrorCallback errorCallback) {
        super(OperationConstants.CHECK_INSPECTION_RESULT, errorCallback);
        this.entityId = entityId;
        this.entityTypeId = entityTypeId;
        this.toDate = toDate;
        this.isLot = isLot;
        this.isFirm = isFirm;
        this.treatmentDefIds = treatmentDefIds;
    }

    @Override
    public void processOperationResult(final byte[] result) {
        // The three types registered here are the only ones whose blocks can be decoded from the
        // reply.
        final ObjectTypesRepository repository = ObjectTypeRepositoryBuilder.init().add(InspectionResultType.INSTANCE)
                .add(TreatmentExecType.INSTANCE).add(TreatmentExecDescriptionType.INSTANCE).getRepository();

        SerializationUtils.deserializeFromByteArray(result, inputStream -> {
            // Starting at true means deserialize is called at least once; the loop keeps reading
            // while deserialize returns true. A reply that gives true and then false yields two
            // reads.
            boolean hasContent = true;
            while (hasContent) {
                hasContent = MoSerializer.deserialize(inputStream, repository, resultMos);
            }
        });
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        // A new Arguments object is built from the context's final fields on each call, so
        // repeated calls encode the same bytes.
        return new Arguments(entityId, entityTypeId, toDate, isLot, isFirm, treatmentDefIds).serialise();
    }

    public MoList getResultMos() {
        return resultMos;
    }

    /**
     * Encoding only: unlike the other operation contexts, there is no byte[] constructor to read
     * the arguments back.
     */
    public static class Arguments {
        private final Integer entityId;
        private final Integer entityTypeId;
        private final Date toDate;
        private final boolean isLot;
        private final boolean isFirm;
        private final Integer[] treatmentDefIds;

        public Arguments(final Integer entityId, final Integer entityTypeId, final Date toDate, final boolean isLot,
                         final boolean isFirm, final Integer[] treatmentDefIds) {
            this.entityId = entityId;
            this.entityTypeId = entityTypeId;
            this.toDate = toDate;
            this.isLot = isLot;
            this.isFirm = isFirm;
            this.treatmentDefIds = treatmentDefIds;
        }

        /**
         * Order: entityId, entityTypeId and toDate as objects, then isLot and isFirm as booleans,
         * then the id array; the decoding side has to read in this order.
         */
        byte[] serialise() throws InvalidDataException {
            return SerializationUtils.serializeInByteArray(objectOutputStream -> {
                objectOutputStream.writeObject(entityId);
                objectOutputStream.writeObject(entityTypeId);
                objectOutputStream.writeObject(toDate);
                objectOutputStream.writeBoolean(isLot);
                objectOutputStream.writeBoolean(isFirm);
                objectOutputStream.writeObject(treatmentDefIds);
            });
        }
    }
}

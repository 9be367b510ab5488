/*
 * Requests instrument holdings for one instrument, an entity and a date range. The constructor
 * keeps the five values, and getArgumentsImpl turns them into bytes through the static
 * serializeArguments and the nested Arguments class. processOperationResult decodes the reply into
 * a list of managed objects, using a repository that knows only the instrument holding type.
 * getResultMos returns that list, or null before any result has been processed.
 */
package com.brabetor.interfaces.datamgt.operations.instrument;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.builders.ObjectTypeRepositoryBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.tablemodel.data.instruments.InstrumentHoldingType;

import java.util.Date;
import java.util.List;

public class InstrumentHoldingsOperationContext extends AbstractMoOperationContext {

    /**
     * Null until processOperationResult runs; each call replaces the list rather than adding to
     * it.
     */
    private List<ManagedObject> resultList = null;

    private final Integer instrId;
    private final Integer entityId;
    private final Integer entityTypeId;
    private final Date beginDate;
    private final Date endDate;
    /**
     * Built once when the class loads and shared by every instance.
     */
    private static final ObjectTypesRepository REPOSITORY = ObjectTypeRepositoryBuilder.init()
            .add(InstrumentHoldingType.INSTANCE)
            .getRepository();


    public InstrumentHoldingsOperationContext(Integer instrId, Integer entityId, Integer entityTypeId, Date beginDate, Date endDate, MoOperationErrorCallback errorCallback) {
        super(OperationConstants.INSTRUMENT_HOLDINGS, errorCallback);
        this.instrId = instrId;
        this.entityId = entityId;
        this.entityTypeId = entityTypeId;
        this.beginDate = beginDate;
        this.endDate = endDate;
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        return InstrumentHoldingsOperationContext.serializeArguments(this.instrId, this.entityId, this.entityTypeId, this.beginDate, this.endDate);
    }


    @Override
    public void processOperationResult(byte[] result) {
        resultList = MoSerializer.deserialize(result, REPOSITORY);
    }

    public List<ManagedObject> getResultMos() {
        return resultList;
    }

    /**
     * Public and static, so the same bytes can be produced without building a context.
     */
    public static byte[] serializeArguments(Integer instrId, Integer entityId, Integer entityTypeId, Date beginDate, Date endDate) {
        return (new Arguments(instrId, entityId, entityTypeId, beginDate, endDate)).serialise();
    }

    public static class Arguments {

        /**
         * Package-private, so code in this package can read or set these fields directly as well
         * as through the getters.
         */
        Integer instrId;
        Integer entityId;
        Integer entityTypeId;
        Date beginDate;
        Date endDate;


        /**
         * Reads instrId, entityId, entityTypeId, beginDate and endDate in the order serialise
         * writes them. Here entityId comes before entityTypeId, the reverse of the order in the
         * all-characteristics arguments.
         */
        public Arguments(byte[] data) throws InvalidDataException {
            SerializationUtils.deserializeFromByteArray(data, inputStream -> {
                this.instrId = (Integer) inputStream.readObject();
                this.entityId = (Integer) inputStream.readObject();
                this.entityTypeId = (Integer) inputStream.readObject();
                this.beginDate = (Date) inputStream.readObject();
                this.endDate = (Date) inputStream.readObject();
            });
        }


        /**
         * Private, so outside this class encoded arguments come only from serializeArguments,
         * while decoding uses the public byte[] constructor.
         */
        private Arguments(Integer instrId, Integer entityId, Integer entityTypeId, Date beginDate, Date endDate) {
            this.instrId = instrId;
            this.entityId = entityId;
            this.entityTypeId = entityTypeId;
            this.beginDate = beginDate;
            this.endDate = endDate;
        }

        byte[] serialise() throws InvalidDataException {
            return SerializationUtils.serializeInByteArray(outputStream -> {
                outputStream.writeObject(this.instrId);
                outputStream.writeObject(this.entityId);
                outputStream.writeObject(this.entityTypeId);
                outputStream.writeObject(this.beginDate);
                outputStream.writeObject(this.endDate);
            });
        }

        public Integer getInstrId() {
            return instrId;
        }

        public Integer getEntityId() {
            return entityId;
        }

        public Integer getEntityTypeId() {
            return entityTypeId;
        }

        public Date getBeginDate() {
            return beginDate;
        }

        public Date getEndDate() {
            return endDate;
        }
    }
}

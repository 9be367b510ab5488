/*
 * Carries a request for detailed data control results and turns the reply into a list of MOs. The
 * constructor stores nine filter values. getArgumentsImpl packs them through serializeArguments
 * into the nested Arguments holder, whose serialise method and byte-array constructor write and
 * read them in one fixed order. processOperationResult decodes the reply bytes with deserialize,
 * which reads data control result MOs until the stream reports that none follow, and keeps the
 * list for getResults. A failed or null decode leaves an empty list rather than null.
 */
package com.brabetor.interfaces.checks.datacontrol;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.builders.ObjectTypeRepositoryBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.metamodel.results.datacontrol.DataControlResultType;

import java.io.ObjectInputStream;
import java.util.Date;

public class DataControlResultDetailsOperationContext extends AbstractMoOperationContext {

    /**
     * Request filters that are stored once and sent as they are. Each Integer may be null, because
     * writeObject accepts null and readObject returns it as null.
     */
    private final Integer instrumentId;
    private final Date date;
    private final Integer portfId;
    private final Integer configId;
    private final Integer templateId;
    private final Integer genericRuleId;
    /**
     * A primitive field, so it travels with writeBoolean/readBoolean rather than as an object.
     */
    private final boolean seeOnlyErrors;
    private final Integer controlDataTypeId;
    private final Integer dataProviderId;

    /**
     * This is null until processOperationResult runs. After that call it is never null, because
     * both a failed decode and a null decode are replaced by an empty list.
     */
    private MoList resultMos;

    public DataControlResultDetailsOperationContext(Integer instrumentId,
                                                    Date date,
                                                    Integer portfId,
                                                    Integer configId,
                                                    Integer templateId,
                                                    Integer genericRuleId,
                                                    boolean seeOnlyErrors,
                                                    Integer controlDataTypeId,
                                                    Integer dataProviderId,
                                                    MoOperationErrorCallback errorCallback) {
        super(OperationConstants.DATA_CONTROL_RESULT_DETAILS_OPERATION, errorCallback);
        this.instrumentId = instrumentId;
        this.date = date;
        this.portfId = portfId;
        this.configId = configId;
        this.templateId = templateId;
        this.genericRuleId = genericRuleId;
        this.seeOnlyErrors = seeOnlyErrors;
        this.controlDataTypeId = controlDataTypeId;
        this.dataProviderId = dataProviderId;
    }


    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        // Delegates to the static helper, so the argument order is defined only in
        // Arguments.serialise.
        return serializeArguments(instrumentId, date, portfId, configId, templateId, genericRuleId, seeOnlyErrors, controlDataTypeId,
                dataProviderId);
    }

    @Override
    public void processOperationResult(byte[] result) {
        // A decode exception goes to processOperationError instead of propagating, so the null
        // check below still leaves getResults with a usable value.
        try {
            resultMos = deserialize(result);
        } catch (Exception e) {
            processOperationError(e);
        }
        // Reached after an exception, when resultMos is still null on a first call, and when the
        // decoded list is itself null; in both cases getResults then returns an empty list.
        if (resultMos == null) {
            resultMos = MoList.empty();
        }
    }

    /**
     * Static, so raw reply bytes can be decoded without a context instance. The types repository
     * is rebuilt on every call and holds only DataControlResultType, which is the one type handed
     * to MoSerializer for decoding.
     */
    public static MoList deserialize(byte[] data) throws Exception {
        ObjectTypesRepository typesRepository = ObjectTypeRepositoryBuilder
            .init()
            .add(DataControlResultType.INSTANCE)
            .getRepository();
        return SerializationUtils.deserializeFromByteArrayWithOutput(
            data,
            (ObjectInputStream inputStream) -> {
                // The loop body runs at least once, so MoSerializer.deserialize is always called
                // at least once, even for a reply that carries no MOs.
                MoList resultList = new MoList();
                boolean hasMore = true;
                // read MOs until the serializer reports that no more follow
                while (hasMore) {
                    hasMore = MoSerializer.deserialize(inputStream, typesRepository, resultList);
                }
                return resultList;
            });
    }

    public MoList getResults() {
        return resultMos;
    }

    /**
     * Calls serialise, which declares InvalidDataException, yet this method declares no throws
     * clause, so that exception type must be unchecked and reaches getArgumentsImpl's caller
     * unwrapped.
     */
    public static byte[] serializeArguments(Integer instrumentId,
                                            Date date,
                                            Integer portfId,
                                            Integer configId,
                                            Integer templateId,
                                            Integer genericRuleId,
                                            boolean seeOnlyErrors,
                                            Integer controlDataTypeId,
                                            Integer dataProviderId) {
        return new Arguments(instrumentId,
                date,
                portfId,
                configId,
                templateId,
                genericRuleId,
                seeOnlyErrors,
                controlDataTypeId,
                dataProviderId).serialise();
    }

    /**
     * Holds the request filters on both sides of the exchange: the package-private constructor
     * plus serialise produce the bytes, and the public byte-array constructor reads them back. The
     * read sequence must match the write sequence field for field. Swapping two Integer reads
     * would still decode without error but give each field the other's value. Moving the boolean
     * would make a readObject meet primitive data and fail.
     */
    public static class Arguments {
        private Integer instrumentId;
        private Date date;
        private Integer portfId;
        private Integer configId;
        private Integer templateId;
        private Integer genericRuleId;
        private boolean seeOnlyErrors;
        private Integer controlDataTypeId;
        private Integer dataProviderId;

        /**
         * Example: serialise with instrumentId 3, date d, portfId 5 and configId null reads back
         * as 3, d, 5 and null, because a null written by writeObject returns as null and the
         * Integer cast accepts it.
         */
        public Arguments(byte[] data) throws InvalidDataException {
            SerializationUtils.deserializeFromByteArray(data, inputStream -> {
                instrumentId = (Integer) inputStream.readObject();
                date = (Date) inputStream.readObject();
                portfId = (Integer) inputStream.readObject();
                configId = (Integer) inputStream.readObject();
                templateId = (Integer) inputStream.readObject();
                genericRuleId = (Integer) inputStream.readObject();
                // Read as a primitive to mirror writeBoolean in serialise; readObject at this
                // point would fail.
                seeOnlyErrors = inputStream.readBoolean();
                controlDataTypeId = (Integer) inputStream.readObject();
                dataProviderId = (Integer) inputStream.readObject();
            });
        }

        Arguments(Integer instrumentId,
                  Date date,
                  Integer portfId,
                  Integer configId,
                  Integer templateId,
                  Integer genericRuleId,
                  boolean seeOnlyErrors,
                  Integer controlDataTypeId,
                  Integer dataProviderId) {
            this.date = date;
            this.instrumentId = instrumentId;
            this.portfId = portfId;
            this.configId = configId;
            this.templateId = templateId;
            this.genericRuleId = genericRuleId;
            this.seeOnlyErrors = seeOnlyErrors;
            this.controlDataTypeId = controlDataTypeId;
            this.dataProviderId = dataProviderId;
        }

        byte[] serialise() throws InvalidDataException {
            return SerializationUtils.serializeInByteArray(outputStream -> {
                outputStream.writeObject(instrumentId);
                outputStream.writeObject(date);
                outputStream.writeObject(portfId);
                outputStream.writeObject(configId);
                outputStream.writeObject(templateId);
                outputStream.writeObject(genericRuleId);
                outputStream.writeBoolean(seeOnlyErrors);
                outputStream.writeObject(controlDataTypeId);
                outputStream.writeObject(dataProviderId);
            });
        }

        public Date getDate() {
            return date;
        }

        public Integer getPortfId() {
            return portfId;
        }

        public Integer getConfigId() {
            return configId;
        }

        public Integer getTemplateId() {
            return templateId;
        }

        public Integer getGenericRuleId() {
            return genericRuleId;
        }

        public boolean isSeeOnlyErrors() {
            return seeOnlyErrors;
        }

        public Integer getControlDataTypeId() {
            return controlDataTypeId;
        }

        public Integer getDataProviderId() {
            return dataProviderId;
        }

        public Integer getInstrumentId() {
            return instrumentId;
        }
    }
}

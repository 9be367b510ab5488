/*
 * Builds the request for the load-holdings operation and decodes its reply. The constructor
 * captures a portfolio id, a date, two flags, a config id and extra instrument fields.
 * getArgumentsImpl turns these into bytes through the nested Arguments class, whose byte-array
 * constructor reads the same values back in the same order, so writer and reader must change
 * together. processOperationResult empties the two shared collections and refills them from the
 * reply: up to four managed-object sections, all appended to one MoList, followed by a serialized
 * list of messages.
 */
package com.brabetor.interfaces.datamgt.operations.portfolio;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.serializer.FieldSerializer;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.ExtendedModel;
import com.brabetor.metamodel.portfolio.ATTRHoldingType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class LoadHoldingsOperationContext extends AbstractMoOperationContext {

    /**
     * Every managed-object section of the reply lands here in read order, with no separator
     * between sections; the list is final and cleared rather than replaced, so a reference taken
     * from getResultMos sees each new result.
     */
    private final MoList resultList = new MoList();
    private final List<Message> messages = new ArrayList<>();

    private final Integer ptfId;
    private final Date date;
    private final boolean fundInFundSelected;
    private final boolean isSameSecurityAggregated;
    private final Integer configId;
    /**
     * Never null: a null varargs array becomes an empty list, and Arrays.asList wraps the caller's
     * array without copying it, so later writes to that array show through.
     */
    private final List<Field> extraAttrInstrumentFields;

    public LoadHoldingsOperationContext(Integer ptfId, Date date,
                                        boolean fundInFundSelected, boolean isSameSecurityAggregated,
                                        MoOperationErrorCallback errorCallback,
                                        Integer configId,
                                        Field... extraAttrInstrumentFields) {
        super(OperationConstants.LOAD_HOLDINGS, errorCallback);
        this.ptfId = ptfId;
        this.date = date;
        this.fundInFundSelected = fundInFundSelected;
        this.isSameSecurityAggregated = isSameSecurityAggregated;
        this.configId = configId;
        // A call that omits the varargs, such as new LoadHoldingsOperationContext(1, d, false,
        // false, cb, 7), passes a zero-length array, giving an empty list; only an explicit null
        // array takes the first branch.
        this.extraAttrInstrumentFields = extraAttrInstrumentFields == null ?
                Collections.emptyList() : Arrays.asList(extraAttrInstrumentFields);
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        // Delegates to the static serializer so the same byte layout can also be produced without
        // building a context.
        return serializeArguments(ptfId, date, fundInFundSelected, isSameSecurityAggregated, configId, extraAttrInstrumentFields);
    }

    @Override
    public void processOperationResult(byte[] result) {
        // Clearing first keeps a second reply from being appended to the data of the first.
        resultList.clear();
        messages.clear();
        SerializationUtils.deserializeFromByteArray(result, inputStream -> {
            // deserialize from byte array
            // 1. list of holdings
            MoSerializer.deserialize(inputStream, BrabetorTypesRepository.get(), resultList);
            // 2. list of holding properties
            MoSerializer.deserialize(inputStream, BrabetorTypesRepository.get(), resultList);
            // 3. list of target weight
            MoSerializer.deserialize(inputStream, BrabetorTypesRepository.get(), resultList);
            // 4. list of ATTR holding
            final ObjectType extendedType = ExtendedModel.getExtendedType(ATTRHoldingType.INSTANCE);
            // The ATTR holding section is read only when the extended ATTR type is registered
            // here, so the sender must have written it under the same condition; otherwise the
            // message list would be read from the wrong position in the stream.
            if (extendedType != null) {
                MoSerializer.deserialize(inputStream, BrabetorTypesRepository.get(), resultList);
            }
            // The trailing object is cast to a list of messages without a check; a null here makes
            // addAll throw NullPointerException, and an object of another type fails with
            // ClassCastException.
            Object mess = inputStream.readObject();
            messages.addAll((List<? extends Message>) mess);
        });
    }

    /**
     * Returns the internal list itself, not a copy, so a later processOperationResult clears and
     * refills what the caller holds.
     */
    public List<ManagedObject> getResultMos() {
        return resultList;
    }

    public List<Message> getMessages() {
        return messages;
    }

    /**
     * Writes the six arguments in a fixed order (ptfId, date, the two booleans, configId, then the
     * field list) through a throwaway Arguments instance.
     */
    public static byte[] serializeArguments(Integer ptfId, Date date,
                                            boolean fundInFundSelected,
                                            boolean isSameSecurityAggregated,
                                            Integer configId,
                                            List<Field> extraAttrInstrumentFields) {
        return new Arguments(ptfId, date, fundInFundSelected, isSameSecurityAggregated, configId, extraAttrInstrumentFields).serialise();
    }

    /**
     * Carries the operation's arguments on both sides: the package-private constructor and
     * serialise are used by the outer class to encode, while the public byte-array constructor
     * rebuilds the values where the request is received.
     */
    public static class Arguments {

        private Integer ptfId;
        private Date date;
        private boolean fundInFundSelected;
        private boolean isSameSecurityAggregated;
        private Integer configId;
        private List<Field> extraAttrInstrumentFields;

        /**
         * The lambda assigns each field in exactly the order serialise wrote it, which is why
         * these fields are not final; a stream with fewer values fails partway through.
         */
        public Arguments(byte[] data) throws InvalidDataException {
            SerializationUtils.deserializeFromByteArray(data, objectInputStream -> {

                // Identifier of the portfolio
                ptfId = (Integer) objectInputStream.readObject();
                // Calculation date
                date = (Date) objectInputStream.readObject();
                // Is there any holding with isDirect = true in the tree
                fundInFundSelected = objectInputStream.readBoolean();
                // if true, only one holding per security can appear in the security cross tab
                isSameSecurityAggregated = objectInputStream.readBoolean();
                // the identifier of the config that must be admin managed
                configId = (Integer)objectInputStream.readObject();
                // the extra fields on the instrument
                extraAttrInstrumentFields = FieldSerializer.deserialiseFields(objectInputStream, BrabetorTypesRepository.get());
            });
        }

        Arguments(Integer ptfId, Date date,
                  boolean fundInFundSelected,
                  boolean isSameSecurityAggregated,
                  Integer configId,
                  List<Field> extraAttrInstrumentFields) {
            this.ptfId = ptfId;
            this.date = date;
            this.fundInFundSelected = fundInFundSelected;
            this.isSameSecurityAggregated = isSameSecurityAggregated;
            this.configId = configId;
            this.extraAttrInstrumentFields = extraAttrInstrumentFields;
        }

        public Integer getPtfId() {
            return ptfId;
        }

        public Date getDate() {
            return date;
        }

        public boolean isFundInFundSelected() {
            return fundInFundSelected;
        }

        public boolean isSameSecurityAggregated() {
            return isSameSecurityAggregated;
        }

        public Integer getConfigId() {
            return configId;
        }

        public List<Field> getExtraAttrInstrumentFields() {
            return extraAttrInstrumentFields;
        }

        /**
         * The booleans are written as primitives and the integers and date as objects, so null
         * ptfId, date or configId survive the round trip as null; any change in order here must be
         * mirrored in Arguments(byte[]).
         */
        byte[] serialise() throws InvalidDataException {
            return SerializationUtils.serializeInByteArray(objectOutputStream -> {

                // Identifier of the portfolio
                objectOutputStream.writeObject(ptfId);
                // Calculation date
                objectOutputStream.writeObject(date);

                objectOutputStream.writeBoolean(fundInFundSelected);

                objectOutputStream.writeBoolean(isSameSecurityAggregated);

                objectOutputStream.writeObject(configId);

                FieldSerializer.serialiseFields(objectOutputStream, extraAttrInstrumentFields);
            });
        }
    }
}

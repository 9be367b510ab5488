/*
 * Requests an off-portfolio audit run and splits its answer by object type. The constructor stores
 * eight request values, and getArgumentsImpl serialises them through the nested Arguments class.
 * Arguments writes every value as an object and can rebuild them from bytes in the same order.
 * processOperationResult empties the stored results and then fills them from the answer. The
 * answer holds two managed-object blocks and then a message list, and both blocks go into one
 * shared list. getResultMos and getInstrumentMos then filter that list by type, so each call sees
 * only the objects of one kind.
 */
package com.brabetor.interfaces.fia.operations;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OffPortfolioAuditToolOperationContext extends AbstractMoOperationContext {

    private final Integer portfolioId;
    private final Integer configurationId;
    private final Integer frequencyId;
    private final Date beginDate;
    private final Date calculDate;
    private final Integer classificationId;
    private final Integer bucketId;
    private final String resultTableName;
    /**
     * Both collections are final and are cleared at the start of each result, so repeated results
     * replace earlier content instead of adding to it.
     */
    private final MoList resultMos = new MoList();
    private final List<Message> messages = new ArrayList<>();

    public OffPortfolioAuditToolOperationContext(Integer portfolioId,
                                                 Integer configurationId,
                                                 Integer frequencyId,
                                                 Date beginDate,
                                                 Date endDate,
                                                 Integer classificationId,
                                                 Integer bucketId,
                                                 String resultTableName,
                                                 MoOperationErrorCallback errorFunctor) {
        super(OperationConstants.OFF_PORTFOLIO_AUDIT_TOOL, errorFunctor);
        this.portfolioId = portfolioId;
        this.configurationId = configurationId;
        this.frequencyId = frequencyId;
        this.beginDate = beginDate;
        // The endDate parameter is kept under the name calculDate and is sent as endDate through
        // Arguments.
        this.calculDate = endDate;
        this.classificationId = classificationId;
        this.bucketId = bucketId;
        this.resultTableName = resultTableName;
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        return new Arguments(portfolioId, configurationId, frequencyId, beginDate, calculDate, classificationId, bucketId, resultTableName).serialise();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void processOperationResult(byte[] results) {
        resultMos.clear();
        messages.clear();
        SerializationUtils.deserializeFromByteArray(results, stream -> {
            // Two blocks are read into the same list, so it holds mixed object types; the getters
            // below separate them.
            MoSerializer.deserialize(stream, BrabetorTypesRepository.get(), resultMos);
            MoSerializer.deserialize(stream, BrabetorTypesRepository.get(), resultMos);
            // The message list is read after both object blocks. The order of these three reads
            // must match what the sender writes.
            messages.addAll((List<Message>) stream.readObject());
        });
    }

    public MoList getResultMos() {
        // The object type is looked up from the stored table name on every call, and only objects
        // of that type are returned.
        ObjectType resultObjectType = BrabetorTypesRepository.get().findObjectTypeFromTable(resultTableName);
        return MoUtils.filter(resultMos, resultObjectType);
    }

    /**
     * Returns only objects of the instrument reference type out of the combined result list.
     */
    public MoList getInstrumentMos() {
        return MoUtils.filter(resultMos, ATTRInstrRefType.INSTANCE);
    }

    public List<Message> getMessages() {
        return messages;
    }

    public static class Arguments {

        private Integer portfolioId;
        private Integer configurationId;
        private Integer frequencyId;
        private Date beginDate;
        private Date endDate;
        private Integer classificationId;
        private Integer bucketId;
        private String resultTableName;

        public Arguments(Integer portfolioId, Integer configurationId, Integer frequencyId, Date beginDate, Date endDate, Integer classificationId, Integer bucketId, String resultTableName) {
            this.portfolioId = portfolioId;
            this.configurationId = configurationId;
            this.frequencyId = frequencyId;
            this.beginDate = beginDate;
            this.endDate = endDate;
            this.classificationId = classificationId;
            this.bucketId = bucketId;
            this.resultTableName = resultTableName;
        }

        /**
         * Reads the eight values as objects in the order serialise writes them, so nulls survive
         * the round trip.
         */
        public Arguments(byte[] results) throws InvalidDataException {
            SerializationUtils.deserializeFromByteArray(results, stream -> {
                portfolioId = (Integer) stream.readObject();
                configurationId = (Integer) stream.readObject();
                frequencyId = (Integer) stream.readObject();
                beginDate = (Date) stream.readObject();
                endDate = (Date) stream.readObject();
                classificationId = (Integer) stream.readObject();
                bucketId = (Integer) stream.readObject();
                resultTableName = (String) stream.readObject();
            });
        }

        /**
         * Private, so only the outer class produces these bytes.
         */
        private byte[] serialise() throws InvalidDataException {
            return SerializationUtils.serializeInByteArray(stream -> {
                stream.writeObject(portfolioId);
                stream.writeObject(configurationId);
                stream.writeObject(frequencyId);
                stream.writeObject(beginDate);
                stream.writeObject(endDate);
                stream.writeObject(classificationId);
                stream.writeObject(bucketId);
                stream.writeObject(resultTableName);
            });
        }

        public Integer getPortfolioId() {
            return portfolioId;
        }

        public Date getBeginDate() {
            return beginDate;
        }

        public Date getEndDate() {
            return endDate;
        }

        public Integer getClassificationId() {
            return classificationId;
        }

        public Integer getBucketId() {
            return bucketId;
        }

        public Integer getConfigurationId() {
            return configurationId;
        }

        public Integer getFrequencyId() {
            return frequencyId;
        }

        public String getResultTableName() {
            return resultTableName;
        }
    }

}

/*
 * Asks the operation for all instrument characteristics and exceptions for an XML filter, an
 * entity, a date and the activateFundInFund flag. The constructor stores these values, and
 * getArgumentsImpl encodes them through the nested Arguments class. processOperationResult decodes
 * the reply as a run of managed objects and appends them to resultMos for getResultMos. Arguments
 * also has a byte[] constructor that decodes the same five values in the same order.
 */
package com.brabetor.interfaces.datamgt.operations.instrument;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.builders.ObjectTypeRepositoryBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.core.operations.utils.SmartStreamConsumer;
import com.brabetor.metamodel.audit.AuditType;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.AttrInstrumentTypogenType;
import com.brabetor.metamodel.instrument.InstrExternalCodeType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.PtfClassificationOverrideType;

import java.util.Date;

public class InstrumentAllCharacteristicsAndExceptionsOperationContext extends AbstractMoOperationContext {

    public static final int MAX_RESULT = 1000;
    /**
     * Final and never cleared, so it accumulates across calls to processOperationResult; it is
     * empty until one of them runs.
     */
    private final MoList resultMos = new MoList();

    private final String xmlFilter;
    private final Integer entityTypeId;
    private final Integer entityId;
    private final Date date;
    private final Boolean activateFundInFund;

    public InstrumentAllCharacteristicsAndExceptionsOperationContext(String xmlFilter, Integer entityTypeId, Integer entityId, Date date, Boolean activateFundInFund, MoOperationErrorCallback errorCallback) {
        super(OperationConstants.INSTRUMENT_ALL_CHARACTERISTICS_AND_EXCEPTIONS, errorCallback);
        this.xmlFilter = xmlFilter;
        this.entityTypeId = entityTypeId;
        this.entityId = entityId;
        this.date = date;
        this.activateFundInFund = activateFundInFund;
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        // A fresh Arguments is built from the final fields on each call, so the bytes always
        // reflect the values given to the constructor.
        return new Arguments(this.xmlFilter, this.entityTypeId, this.entityId, this.date, this.activateFundInFund).serialise();
    }


    @Override
    public void processOperationResult(byte[] result) {

        // Rebuilt on every call from these six types; the MOs in the reply are decoded against
        // this repository.
        ObjectTypesRepository repository = ObjectTypeRepositoryBuilder.init()
                .add(ATTRInstrumentType.INSTANCE)
                .add(AttrInstrumentTypogenType.INSTANCE)
                .add(InstrExternalCodeType.INSTANCE)
                .add(PtfClassificationOverrideType.INSTANCE)
                .add(AuditType.INSTANCE)
                .add(PortfolioType.INSTANCE)
                .getRepository();
        SerializationUtils.deserializeFromByteArray(result, objectInputStream -> {
            // Read MOs into resultMos until the serializer reports the end of the stream
            boolean hasNext = true;
            while (hasNext) {
                hasNext = MoSerializer.deserialize(objectInputStream, repository, resultMos);

            }
        });


    }

    public MoList getResultMos() {
        return resultMos;
    }

    public static class Arguments {
        private String xmlFilter;
        private Integer entityTypeId;
        private Integer entityId;
        private Date date;
        private Boolean activateFundInFund;

        /**
         * Reads the five values in the order serialise writes them. A null written for any value
         * reads back as null, since the casts accept null.
         */
        public Arguments(byte[] args) {
            SerializationUtils.deserializeFromByteArray(args, inputStream -> {
                this.xmlFilter = (String) inputStream.readObject();
                this.entityTypeId = (Integer) inputStream.readObject();
                this.entityId = (Integer) inputStream.readObject();
                this.date = (Date) inputStream.readObject();
                this.activateFundInFund = (Boolean) inputStream.readObject();

            });
        }

        /**
         * Stores the values as given, with no null checks, so any of them may be null.
         */
        public Arguments(String xmlFilter, Integer entityTypeId, Integer entityId, Date date, Boolean activateFundInFund) {
            this.xmlFilter = xmlFilter;
            this.entityTypeId = entityTypeId;
            this.entityId = entityId;
            this.date = date;
            this.activateFundInFund = activateFundInFund;

        }

        byte[] serialise() throws InvalidDataException {
            // SmartStreamConsumer receives the values as one array, and the array order is the
            // wire order that the byte[] constructor reads. Reordering either side breaks
            // decoding.
            return SerializationUtils.serializeInByteArray(new SmartStreamConsumer(new Object[]{this.xmlFilter, this.entityTypeId, this.entityId, this.date, this.activateFundInFund}));
        }

        public String getXmlFilter() {
            return xmlFilter;
        }

        public Date getDate() {
            return date;
        }

        public Integer getEntityTypeId() {
            return entityTypeId;
        }

        public Integer getEntityId() {
            return entityId;
        }

        public Boolean getActivateFundInFund() {
            return activateFundInFund;
        }
    }
}

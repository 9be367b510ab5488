/*
 * Requests instrument-check results for a template id and a period, and decodes the reply into one
 * list of result objects plus a limit flag. getArgumentsImpl wraps the two arguments in the nested
 * Arguments, whose serialise method and byte-array constructor write and read templateId first and
 * period second. processOperationResult reads one boolean and then keeps calling
 * MoSerializer.deserialize into results until a call returns false. The getters expose that state,
 * which only reflects a reply after processOperationResult has run.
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
import com.brabetor.core.util.period.Period;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.AttrInstrumentTypogenType;
import com.brabetor.metamodel.instrument.InstrExternalCodeType;
import com.brabetor.metamodel.instrument.InstrFreeIndicatorsType;
import com.brabetor.metamodel.instrument.KeyRatesType;
import com.brabetor.metamodel.instrument.QuoteType;
import com.brabetor.metamodel.results.instrument.InstrumentCheckAckType;
import com.brabetor.metamodel.results.instrument.InstrumentCheckRuleResultType;
import com.brabetor.metamodel.results.instrument.InstrumentCheckTemplateResultType;

public class InstrumentCheckResultsOperationContext extends AbstractMoOperationContext {

    public static final int MAX_RESULT_AT_DATE = 1000;
    public static final int MAX_RESULT_ON_PERIOD = 100;

    private final MoList results = new MoList();
    private final Integer templateId;
    private final Period period;
    /**
     * Starts false and is overwritten by the first value of each reply.
     */
    private boolean isLimitReach = false;

    public InstrumentCheckResultsOperationContext(final Integer templateId, final Period period, final MoOperationErrorCallback errorCallback) {
        super(OperationConstants.INSTRUMENT_CHECK_RESULTS, errorCallback);
        this.templateId = templateId;
        this.period = period;
    }

    @Override
    public void processOperationResult(final byte[] result) {
        // Ten types are registered here: template results, rule results, acknowledgements and
        // several instrument data types. These are the only types available to the deserializer
        // for this reply.
        final ObjectTypesRepository repository =
                ObjectTypeRepositoryBuilder.init().add(InstrumentCheckTemplateResultType.INSTANCE).add(InstrumentCheckRuleResultType.INSTANCE)
                        .add(InstrumentCheckAckType.INSTANCE).add(InstrFreeIndicatorsType.INSTANCE).add(KeyRatesType.INSTANCE).add(QuoteType.INSTANCE)
                        .add(ATTRInstrumentType.INSTANCE).add(ATTRInstrRefType.INSTANCE).add(AttrInstrumentTypogenType.INSTANCE)
                        .add(InstrExternalCodeType.INSTANCE).getRepository();

        SerializationUtils.deserializeFromByteArray(result, objectInputStream -> {
            // The flag has to be read before any object, because that is the order the reply is
            // laid out in.
            isLimitReach = objectInputStream.readBoolean();
            // hasContent starts true, so the loop runs at least once and ends on the first call
            // that returns false. A reply with no objects therefore still costs one deserialize
            // call.
            boolean hasContent = true;
            while (hasContent) {
                // Every call appends into the same results list, so objects keep their order in
                // the stream.
                hasContent = MoSerializer.deserialize(objectInputStream, repository, results);
            }
        });
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        return new Arguments(templateId, period).serialise();
    }

    public MoList getResults() {
        return results;
    }

    public boolean isLimitReach() {
        return isLimitReach;
    }

    /**
     * Wire form of the request. writeObject keeps templateId boxed, so a null id goes out and
     * comes back as null rather than failing.
     */
    public static class Arguments {
        private Integer templateId;
        private Period period;

        public Arguments(final Integer templateId, final Period period) {
            this.templateId = templateId;
            this.period = period;
        }

        /**
         * Reads templateId and then period, the order in which serialise writes them; a mismatch
         * would shift every field.
         */
        public Arguments(final byte[] args) {
            SerializationUtils.deserializeFromByteArray(args, inputStream -> {
                templateId = (Integer) inputStream.readObject();
                period = (Period) inputStream.readObject();
            });
        }

        public Integer getTemplateId() {
            return templateId;
        }

        public Period getPeriod() {
            return period;
        }

        /**
         * Package-private, so only code in this package can produce the request bytes through this
         * method.
         */
        byte[] serialise() throws InvalidDataException {
            return SerializationUtils.serializeInByteArray(objectOutputStream -> {
                objectOutputStream.writeObject(templateId);
                objectOutputStream.writeObject(period);
            });
        }
    }

}

/*
 * Carries the request and the reply of the operation that fetches classified instruments for a
 * matrix. The static and dynamic factories differ only in the list of typology ids: the static one
 * sends an empty list, and the dynamic one sends the caller's list. getArgumentsImpl packs the
 * request through the nested Arguments class, whose byte constructor reads it back in the same
 * order. processOperationResult turns the reply into managed objects, which
 * getClassifiedInstruments returns.
 */
package com.brabetor.interfaces.risk.operations.exante;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.builders.ObjectTypeRepositoryBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GetClassifiedInstrumentsForMatrixOperationContext extends AbstractMoOperationContext {

    /**
     * Type repository handed to MoSerializer when the reply is read; it registers only the
     * instrument classification type.
     */
    private static final ObjectTypesRepository REPOSITORY = ObjectTypeRepositoryBuilder.init()
                                                                                       .add(InstrumentClassificationType.INSTANCE)
                                                                                       .getRepository();
    private final int portfolioId;
    private final Integer configId;
    private final Date calculDate;
    private final Integer periodId;
    private final Integer calculationStepId;
    private final boolean simulation;
    private final InstrumentFilter instrumentFilter;
    private final List<Integer> typoDescrIds;
    private final Locale locale;

    /**
     * Starts as an immutable empty list and is replaced, not filled, by each non-empty reply.
     */
    private List<ManagedObject> classifInstrMos = Collections.emptyList();

    public static GetClassifiedInstrumentsForMatrixOperationContext initForStaticClassification(
        int portfolioId,
        int configId,
        Date calculDate,
        Integer periodId,
        Integer calculationStepId,
        boolean isSimulation,
        InstrumentFilter instrumentFilter,
        Locale locale,
        MoOperationErrorCallback errorCallback
    ) {
        // Static classification sends an empty typology id list rather than null.
        return new GetClassifiedInstrumentsForMatrixOperationContext(portfolioId, configId, calculDate, periodId, calculationStepId, isSimulation,
            instrumentFilter, Collections.emptyList(), locale, errorCallback);
    }

    public static GetClassifiedInstrumentsForMatrixOperationContext initForDynamicClassification(
        int portfolioId,
        int portfConfigId,
        Date calculDate,
        Integer periodId,
        Integer calculationStepId,
        boolean isSiumlation,
        InstrumentFilter instrumentFilter,
        List<Integer> typoDescrIds,
        Locale locale,
        MoOperationErrorCallback errorCallback
    ) {
        // Works like the static factory except that the typology ids come from the caller and are
        // stored as given; the configuration id is boxed from an int, so it is never null here.
        return new GetClassifiedInstrumentsForMatrixOperationContext(portfolioId, portfConfigId, calculDate, periodId, calculationStepId, isSiumlation,
            instrumentFilter, typoDescrIds, locale, errorCallback);
    }

    private GetClassifiedInstrumentsForMatrixOperationContext(
        int portfolioId,
        Integer configId,
        Date calculDate,
        Integer periodId,
        Integer calculationStepId,
        boolean isSimulation,
        InstrumentFilter instrumentFilter,
        List<Integer> typoDescrIds,
        Locale locale,
        MoOperationErrorCallback errorCallback
    ) {
        super(OperationConstants.GET_CLASSIFIED_INSTRUMENT_FOR_MATRIX, errorCallback);
        this.portfolioId = portfolioId;
        this.configId = configId;
        this.calculDate = calculDate;
        this.periodId = periodId;
        this.calculationStepId = calculationStepId;
        this.simulation = isSimulation;
        this.instrumentFilter = instrumentFilter;
        this.typoDescrIds = typoDescrIds;
        this.locale = locale;
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        // Unlike the aggregated matrix context, the instrument filter is sent unchanged, BOTH
        // included.
        Arguments arguments = new Arguments(portfolioId, configId, calculDate, periodId, calculationStepId, simulation, instrumentFilter, typoDescrIds, locale);
        return arguments.serialise();
    }

    /**
     * Nothing is reset here. An empty reply keeps the list that was there before: the empty list
     * on first use, or the instruments from an earlier reply.
     */
    public void processOperationResult(byte[] result) {
        if (result.length == 0) {
            return;
        }
        // The whole reply is one serialized object list, with no codes or matrix after it.
        classifInstrMos = MoSerializer.deserialize(result, REPOSITORY);
    }

    public List<ManagedObject> getClassifiedInstruments() {
        return classifInstrMos;
    }

    /**
     * Public mutable fields. The byte constructor and serialise must keep the same order: int
     * portfolio id, configuration id, date, period id, step id, boolean simulation flag, filter,
     * typology id list, locale.
     */
    public static class Arguments implements MatrixOperationArguments {
        public int portfolioId;
        public Integer configId;
        public Date calculDate;
        public Integer periodId;
        public Integer calculationStepId;
        public boolean simulation;
        public InstrumentFilter instrumentFilter;
        public List<Integer> typoDescrIds;
        public Locale locale;

        public Arguments(final byte[] inputData) throws InvalidDataException {
            SerializationUtils.deserializeFromByteArray(inputData, inputStream -> {
                this.portfolioId = inputStream.readInt();
                this.configId = (Integer) inputStream.readObject();
                this.calculDate = (Date) inputStream.readObject();
                this.periodId = (Integer) inputStream.readObject();
                this.calculationStepId = (Integer) inputStream.readObject();
                this.simulation = inputStream.readBoolean();
                this.instrumentFilter = (InstrumentFilter) inputStream.readObject();
                // Unchecked cast: only the List type is checked, not its elements.
                this.typoDescrIds = (List<Integer>) inputStream.readObject();
                this.locale = (Locale) inputStream.readObject();
            });
        }

        Arguments(
            int portfolioId,
            Integer configId,
            Date calculDate,
            Integer periodId,
            Integer calculationStepId,
            boolean isSimulation,
            InstrumentFilter instrumentFilter,
            List<Integer> typoDescrIds,
            Locale locale
        ) {
            this.portfolioId = portfolioId;
            this.configId = configId;
            this.calculDate = calculDate;
            this.periodId = periodId;
            this.calculationStepId = calculationStepId;
            this.simulation = isSimulation;
            this.instrumentFilter = instrumentFilter;
            this.typoDescrIds = typoDescrIds;
            this.locale = locale;
        }

        /**
         * Writes the nine values in the order the byte constructor reads them; a field added on
         * one side only would shift every later read.
         */
        byte[] serialise() {
            return SerializationUtils.serializeInByteArray(outputStream -> {
                outputStream.writeInt(portfolioId);
                outputStream.writeObject(configId);
                outputStream.writeObject(calculDate);
                outputStream.writeObject(periodId);
                outputStream.writeObject(calculationStepId);
                outputStream.writeBoolean(simulation);
                outputStream.writeObject(instrumentFilter);
                outputStream.writeObject(typoDescrIds);
                outputStream.writeObject(locale);
            });
        }

        @Override
        public int getPortfolioId() {
            return portfolioId;
        }

        @Override
        public Integer getConfigId() {
            return configId;
        }

        @Override
        public Date getCalculDate() {
            return calculDate;
        }

        @Override
        public InstrumentFilter getInstrumentFilter() {
            return instrumentFilter;
        }

        @Override
        public Integer getPeriodId() {
            return periodId;
        }

        @Override
        public Integer getCalculationStepId() {
            return calculationStepId;
        }

        @Override
        public boolean isSimulation() {
            return simulation;
        }

        /**
         * Null, because this operation carries a list of typology ids through getTypoDescrIds
         * instead of a single one.
         */
        @Override
        public Integer getTypoDescrId() {
            return null;
        }

        @Override
        public Locale getLocale() {
            return locale;
        }

        @Override
        public List<Integer> getTypoDescrIds() {
            return typoDescrIds;
        }
    }
}

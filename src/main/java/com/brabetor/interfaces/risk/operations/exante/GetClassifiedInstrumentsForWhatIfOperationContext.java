/*
 * Carries the request and the reply of the operation that fetches classified instruments for a
 * what-if scenario. Callers do not build the context directly. The two static factories return a
 * ContextBuilder, optional settings are chained on it, and getContext creates the context.
 * getArgumentsImpl packs the request through the nested Arguments class, and
 * processOperationResult turns the reply into managed objects that getClassifiedInstruments
 * returns.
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

public class GetClassifiedInstrumentsForWhatIfOperationContext extends AbstractMoOperationContext {

    /**
     * Type repository handed to MoSerializer when the reply is read; it registers only the
     * instrument classification type.
     */
    private static final ObjectTypesRepository REPOSITORY = ObjectTypeRepositoryBuilder.init()
                                                                                       .add(InstrumentClassificationType.INSTANCE)
                                                                                       .getRepository();

    private final int entityId;
    private final int portfolioId;
    private final int configId;
    private final Date scenarioDate;
    private final InstrumentFilter instrumentFilter;
    private final List<Integer> typoDescrIds;
    private final boolean withPortfolioInstruments;
    private final Integer scenarioId;
    private final Locale locale;

    /**
     * An immutable empty list until a non-empty reply replaces it; an empty reply leaves the
     * previous value in place.
     */
    private List<ManagedObject> classifInstrMos = Collections.emptyList();

    /**
     * Static classification keeps the builder's default, an empty typology id list.
     */
    public static ContextBuilder initForStaticClassification(
        int entityId,
        int portfolioId,
        int configId,
        Date scenarioDate,
        InstrumentFilter instrumentFilter,
        Locale locale
    ) {
        return new ContextBuilder(entityId, portfolioId, configId, scenarioDate, instrumentFilter, locale);
    }

    public static ContextBuilder initForDynamicClassification(
        int entityId,
        int portfolioId,
        int configId,
        Date scenarioDate,
        InstrumentFilter instrumentFilter,
        List<Integer> typoDescrIds,
        Locale locale
    ) {
        // withTypodescrIds is private, so this factory is the only way to set a typology id list.
        return new ContextBuilder(entityId, portfolioId, configId, scenarioDate, instrumentFilter, locale)
            .withTypodescrIds(typoDescrIds);
    }

    /**
     * Private: instances come only from ContextBuilder.getContext.
     */
    private GetClassifiedInstrumentsForWhatIfOperationContext(
        int entityId,
        int portfolioId,
        int configId,
        Date scenarioDate,
        InstrumentFilter instrumentFilter,
        List<Integer> typoDescrIds,
        boolean withPortfolioInstruments,
        Integer scenarioId,
        Locale locale,
        MoOperationErrorCallback errorCallback
    ) {
        super(OperationConstants.GET_CLASSIFIED_INSTRUMENT_FOR_WHAT_IF, errorCallback);
        this.entityId = entityId;
        this.portfolioId = portfolioId;
        this.configId = configId;
        this.scenarioDate = scenarioDate;
        this.instrumentFilter = instrumentFilter;
        this.typoDescrIds = typoDescrIds;
        this.scenarioId = scenarioId;
        this.locale = locale;
        this.withPortfolioInstruments = withPortfolioInstruments;
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        // The scenario date goes into the calculDate parameter of serializeArguments and ends up
        // as scenarioDate in Arguments.
        return serializeArguments(entityId, portfolioId, configId, scenarioDate, instrumentFilter, typoDescrIds, withPortfolioInstruments, scenarioId, locale);
    }

    @Override
    public void processOperationResult(byte[] result) {
        if (result.length == 0) {
            return;
        }
        classifInstrMos = MoSerializer.deserialize(result, REPOSITORY);
    }

    public List<ManagedObject> getClassifiedInstruments() {
        return classifInstrMos;
    }

    /**
     * Public and static, so request bytes can be built without a context; Arguments(byte[]) reads
     * them back.
     */
    public static byte[] serializeArguments(
        int entityId,
        int portfolioId,
        int configId,
        Date calculDate,
        InstrumentFilter instrumentFilter,
        List<Integer> typoDescrIds,
        boolean withPortfolioInstruments,
        Integer scenarioId,
        Locale locale
    ) {
        final Arguments arguments = new Arguments(entityId, portfolioId, configId, calculDate, instrumentFilter, typoDescrIds, withPortfolioInstruments, scenarioId, locale);
        return arguments.serialise();
    }

    /**
     * Collects the six required values at creation. Each chained setter returns the same builder,
     * and each call to getContext makes a new context from the builder's current state.
     */
    public static class ContextBuilder {
        private final int entityId;
        private final int portfolioId;
        private final int configId;
        private final Date scenarioDate;
        private final InstrumentFilter instrumentFilter;
        /**
         * Defaults used when no setter is called: empty typology ids, no portfolio instruments, a
         * null scenario id and the NULL error callback.
         */
        private List<Integer> typoDescrIds = Collections.emptyList();
        private boolean withPortfolioInstruments = false;
        private final Locale locale;
        private Integer scenarioId;
        private MoOperationErrorCallback errorCallback = MoOperationErrorCallback.NULL;

        private ContextBuilder(
            int entityId,
            int portfolioId,
            int configId,
            Date scenarioDate,
            InstrumentFilter instrumentFilter,
            Locale locale
        ) {
            this.entityId = entityId;
            this.portfolioId = portfolioId;
            this.configId = configId;
            this.scenarioDate = scenarioDate;
            this.instrumentFilter = instrumentFilter;
            this.locale = locale;
        }

        public ContextBuilder withPortfolioInstruments() {
            this.withPortfolioInstruments = true;
            return this;
        }

        private ContextBuilder withTypodescrIds(List<Integer> typoDescrIds) {
            this.typoDescrIds = typoDescrIds;
            return this;
        }

        /**
         * Sets the error callback that getContext passes to the context's superclass constructor.
         */
        public ContextBuilder withParentComponent(MoOperationErrorCallback errorCallback) {
            this.errorCallback = errorCallback;
            return this;
        }

        public ContextBuilder withScenarioId(Integer scenarioId) {
            this.scenarioId = scenarioId;
            return this;
        }

        public GetClassifiedInstrumentsForWhatIfOperationContext getContext() {
            return new GetClassifiedInstrumentsForWhatIfOperationContext(
                entityId,
                portfolioId,
                configId,
                scenarioDate,
                instrumentFilter,
                typoDescrIds,
                withPortfolioInstruments,
                scenarioId,
                locale,
                errorCallback
            );
        }
    }

    /**
     * Unlike the matrix contexts, this Arguments does not implement MatrixOperationArguments; it
     * exposes its public fields directly, with no getters.
     */
    public static class Arguments {
        public int entityId;
        public int portfolioId;
        public int configId;
        public Date scenarioDate;
        public boolean withPortfolioInstruments;
        public InstrumentFilter instrumentFilter;
        public List<Integer> typoDescrIds;
        public Locale locale;
        public Integer scenarioId;

        public Arguments(final byte[] inputData) throws InvalidDataException {
            // Delegates to deserialize, which can also overwrite every field of an existing
            // instance from new bytes.
            deserialize(inputData);
        }

        Arguments(
            int entityId,
            int portfolioId,
            int configId,
            Date scenarioDate,
            InstrumentFilter instrumentFilter,
            List<Integer> typoDescrIds,
            boolean withPortfolioInstruments,
            Integer scenarioId,
            Locale locale
        ) {
            this.entityId = entityId;
            this.portfolioId = portfolioId;
            this.configId = configId;
            this.scenarioDate = scenarioDate;
            this.instrumentFilter = instrumentFilter;
            this.typoDescrIds = typoDescrIds;
            this.withPortfolioInstruments = withPortfolioInstruments;
            this.scenarioId = scenarioId;
            this.locale = locale;
        }

        /**
         * Stream order is three ints (entity, portfolio, configuration), then the date, the
         * filter, the typology id list, the boolean portfolio-instruments flag, the scenario id
         * and the locale. This differs from the field declaration order, so follow serialise, not
         * the fields, when changing it.
         */
        void deserialize(final byte[] inputData) throws InvalidDataException {
            SerializationUtils.deserializeFromByteArray(inputData, inputStream -> {
                entityId = inputStream.readInt();
                portfolioId = inputStream.readInt();
                configId = inputStream.readInt();
                scenarioDate = (Date) inputStream.readObject();
                instrumentFilter = (InstrumentFilter) inputStream.readObject();
                // Unchecked cast: only the List type is checked, not its elements.
                typoDescrIds = (List<Integer>) inputStream.readObject();
                withPortfolioInstruments = inputStream.readBoolean();
                scenarioId = (Integer) inputStream.readObject();
                locale = (Locale) inputStream.readObject();
            });
        }

        /**
         * Must stay in step with deserialize, field for field; a mismatch would shift every later
         * read.
         */
        byte[] serialise() throws InvalidDataException {
            return SerializationUtils.serializeInByteArray(outputStream -> {
                outputStream.writeInt(entityId);
                outputStream.writeInt(portfolioId);
                outputStream.writeInt(configId);
                outputStream.writeObject(scenarioDate);
                outputStream.writeObject(instrumentFilter);
                outputStream.writeObject(typoDescrIds);
                outputStream.writeBoolean(withPortfolioInstruments);
                outputStream.writeObject(scenarioId);
                outputStream.writeObject(locale);
            });
        }
    }
}

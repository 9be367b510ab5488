/*
 * Carries the request and the reply of the aggregated matrix operation for one portfolio. The
 * static factory builds a context from a portfolio, a configuration, a date, a period, a step, a
 * simulation flag, an instrument filter, one typology id and a locale. getArgumentsImpl packs
 * these through the nested Arguments class, whose byte constructor reads them back in the same
 * order. processOperationResult unpacks the reply into the classified instrument objects, a list
 * of codes and a matrix of doubles, which the getters then expose.
 */
package com.brabetor.interfaces.risk.operations.exante;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.builders.ObjectTypeRepositoryBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GetAggregatedMatrixOperationContext extends AbstractMoOperationContext {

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
    private final Integer typoDescrId;
    private final Locale locale;

    /**
     * Filled in place by processOperationResult; this list, the codes and the matrix are reset
     * together on each reply.
     */
    private final MoList classifInstrMos = new MoList();
    private final List<String> orderedCodes = new ArrayList<>();
    /**
     * Null until processOperationResult runs; after that it is either a zero-row array for an
     * empty reply or the matrix read from the reply.
     */
    private double[][] matrix;

    public static GetAggregatedMatrixOperationContext initForDynamicClassification(
        int portfolioId,
        int portfConfigId,
        Date calculDate,
        Integer periodId,
        Integer calculationStepId,
        boolean isSimulation,
        InstrumentFilter instrumentFilter,
        Integer typoDescrId,
        Locale locale,
        MoOperationErrorCallback errorCallback
    ) {
        // The int portfConfigId is boxed into the Integer configId, so a context built here never
        // carries a null configuration id.
        return new GetAggregatedMatrixOperationContext(
            portfolioId,
            portfConfigId,
            calculDate,
            periodId,
            calculationStepId,
            isSimulation,
            instrumentFilter,
            typoDescrId,
            locale,
            errorCallback
        );
    }

    /**
     * Private, so the factory above is the only way in; the values are stored as given, and the
     * filter is adjusted only later, when Arguments is built.
     */
    private GetAggregatedMatrixOperationContext(
        int portfolioId,
        Integer configId,
        Date calculDate,
        Integer periodId,
        Integer calculationStepId,
        boolean isSimulation,
        InstrumentFilter instrumentFilter,
        Integer typoDescrId,
        Locale locale,
        MoOperationErrorCallback errorCallback
    ) {
        super(OperationConstants.GET_AGGREGATED_MATRIX, errorCallback);
        this.portfolioId = portfolioId;
        this.configId = configId;
        this.calculDate = calculDate;
        this.periodId = periodId;
        this.calculationStepId = calculationStepId;
        this.simulation = isSimulation;
        this.instrumentFilter = instrumentFilter;
        this.typoDescrId = typoDescrId;
        this.locale = locale;
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        // Going through Arguments narrows a BOTH filter in the bytes sent, while this context's
        // own instrumentFilter field keeps the caller's value.
        return serializeArguments(portfolioId, configId, calculDate, periodId, calculationStepId, simulation, instrumentFilter, typoDescrId, locale);
    }

    @Override
    public void processOperationResult(byte[] result) {

        // Everything is cleared first, so a context whose reply is processed twice never mixes old
        // and new data.
        classifInstrMos.clear();
        orderedCodes.clear();
        matrix = new double[0][];

        // An empty reply leaves an empty instrument list, no codes and a matrix with no rows,
        // rather than raising an error.
        if (result.length == 0) {
            return;
        }

        // The reply must hold, in this order, the serialized managed objects, a list of strings
        // and a two-dimensional double array; the casts fail if anything else was written.
        SerializationUtils.deserializeFromByteArray(result, objectInputStream -> {
            MoSerializer.deserialize(objectInputStream, REPOSITORY, classifInstrMos);
            orderedCodes.addAll((List<String>) objectInputStream.readObject());
            matrix = (double[][]) objectInputStream.readObject();
        });
    }

    /**
     * Returns the internal list itself, so the next processOperationResult clears what the caller
     * holds.
     */
    public List<ManagedObject> getClassifiedInstruments() {
        return classifInstrMos;
    }

    public double[][] getMatrix() {
        return matrix;
    }

    public List<String> getOrderedCodes() {
        return orderedCodes;
    }

    private static byte[] serializeArguments(
        int portfolioId,
        Integer configId,
        Date calculDate,
        Integer periodId,
        Integer calculationStepId,
        boolean simulation,
        InstrumentFilter instrumentFilter,
        Integer typoDescrId,
        Locale locale
    ) {
        final Arguments arguments = new Arguments(
            portfolioId,
            configId,
            calculDate,
            periodId,
            calculationStepId,
            simulation,
            instrumentFilter,
            typoDescrId,
            locale
        );

        return arguments.serialise();
    }

    /**
     * Typed form of the request, built either from values or from bytes; both paths depend on the
     * field order used by serialise.
     */
    public static class Arguments implements MatrixOperationArguments {
        private int portfolioId;
        private Integer configId;
        private Integer periodId;
        private Integer calculationStepId;
        private Date calculDate;
        private boolean simulation;
        private InstrumentFilter instrumentFilter;
        private Integer typoDescrId;
        private Locale locale;

        /**
         * Reads the fields in exactly the order serialise writes them. The BOTH narrowing is not
         * applied here, so bytes produced by serialise already carry the narrowed filter.
         */
        public Arguments(final byte[] inputData) throws InvalidDataException {
            SerializationUtils.deserializeFromByteArray(inputData, inputStream -> {
                portfolioId = inputStream.readInt();
                configId = (Integer) inputStream.readObject();
                calculDate = (Date) inputStream.readObject();
                periodId = (Integer) inputStream.readObject();
                calculationStepId = (Integer) inputStream.readObject();
                simulation = inputStream.readBoolean();
                instrumentFilter = (InstrumentFilter) inputStream.readObject();
                typoDescrId = (Integer) inputStream.readObject();
                locale = (Locale) inputStream.readObject();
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
            Integer typoDescrId,
            Locale locale
        ) {
            this.portfolioId = portfolioId;
            this.configId = configId;
            this.calculDate = calculDate;
            this.periodId = periodId;
            this.calculationStepId = calculationStepId;
            this.simulation = isSimulation;
            this.instrumentFilter = instrumentFilter;
            this.typoDescrId = typoDescrId;
            this.locale = locale;

            // BOTH is narrowed to PORTFOLIO_ONLY for the aggregated matrix
            if (this.instrumentFilter == InstrumentFilter.BOTH) {
                this.instrumentFilter = InstrumentFilter.PORTFOLIO_ONLY;
            }
        }

        /**
         * The write order differs from the field declaration order: the date comes before the
         * period id. Any change here must be mirrored in the byte constructor.
         */
        byte[] serialise() throws InvalidDataException {
            return SerializationUtils.serializeInByteArray(outputStream -> {
                outputStream.writeInt(portfolioId);
                outputStream.writeObject(configId);
                outputStream.writeObject(calculDate);
                outputStream.writeObject(periodId);
                outputStream.writeObject(calculationStepId);
                outputStream.writeBoolean(simulation);
                outputStream.writeObject(instrumentFilter);
                outputStream.writeObject(typoDescrId);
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

        @Override
        public Integer getTypoDescrId() {
            return typoDescrId;
        }

        @Override
        public Locale getLocale() {
            return locale;
        }

        /**
         * This operation carries one typology id through getTypoDescrId, so the list form of the
         * interface is always null.
         */
        @Override
        public List<Integer> getTypoDescrIds() {
            return null;
        }
    }
}

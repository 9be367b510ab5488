/*
 * Carries the inputs of one view-series operation (portfolio, config, date range, group, effect
 * type, calculation method and tracking-error flag) and exposes the series that operation returns.
 * getArgumentsImpl packs the inputs into bytes through the nested Arguments class.
 * processOperationResult parses the result bytes into an OutputSerie. The many getters then read
 * ex-ante and ex-post matrices, instrument ids and date sets from that one shared outputSerie
 * field. Until processOperationResult has succeeded, every getter reads from OutputSerie.EMPTY.
 */
package com.brabetor.interfaces.risk.operations.riskampere.riskampere;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * The request fields are final and set only in the constructor; outputSerie is the only state that
 * changes after construction.
 */
public class RiskAmpereViewSeriesOperationContext extends AbstractMoOperationContext {

    private final Integer portfolioId;
    private final Integer configId;
    private final Date calculDate;
    private final CalculMethod calculMethod;
    private final Integer groupId;
    private final Integer effectTypeId;
    private final boolean isTrackingError;
    private final Date beginDate;

    /**
     * Starts as the empty placeholder so the getters can be called before any result arrives. Each
     * successful processOperationResult replaces it as a whole, with no merging of earlier
     * results.
     */
    private OutputSerie outputSerie = OutputSerie.EMPTY;

    /**
     * isReconciliation tests for ALL. A null calculMethod makes isExPost, isExAnte and
     * isReconciliation all return false.
     */
    public enum CalculMethod {
        ALL,
        EX_ANTE,
        EX_POST;
    }

    public RiskAmpereViewSeriesOperationContext(Integer portfolioId, Integer configId, Date beginDate, Date calculDate,
                                                Integer groupId, Integer effectTypeId, CalculMethod calculMethod,
                                                boolean isTrackingError,
                                                MoOperationErrorCallback errorCallback) {

        super(OperationConstants.RISK_AMPERE_VIEW_SERIES, errorCallback);

        this.portfolioId = portfolioId;
        this.configId = configId;
        this.beginDate = beginDate;
        this.calculDate = calculDate;
        this.calculMethod = calculMethod;
        this.groupId = groupId;
        this.effectTypeId = effectTypeId;
        this.isTrackingError = isTrackingError;
    }

    public Integer getPortfolioId() {
        return portfolioId;
    }

    public boolean isExPost() {
        return CalculMethod.EX_POST == calculMethod;
    }

    public boolean isExAnte() {
        return CalculMethod.EX_ANTE == calculMethod;
    }

    public boolean isReconciliation() {
        return CalculMethod.ALL == calculMethod;
    }

    public boolean isTrackingError() {
        return isTrackingError;
    }

    public Integer getEffectTypeId() {
        return effectTypeId;
    }

    public CalculMethod getCalculMethod() {
        return calculMethod;
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        // The values are passed by position, and beginDate and calculDate are both Date, so
        // swapping them would still compile but would send the wrong range.
        return serializeArguments(this.portfolioId, this.configId, this.beginDate, this.calculDate, this.groupId, this.effectTypeId, this.calculMethod, this.isTrackingError);
    }

    @Override
    public void processOperationResult(byte[] result) {
        // If the OutputSerie constructor throws, the assignment never runs, so the previous series
        // (initially EMPTY) stays in place. The failure is rethrown unchecked with the original
        // exception as its cause.
        try {
            outputSerie = new OutputSerie(result);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * This and the other series getters below read straight from the current outputSerie. They
     * hold no copy, so a later processOperationResult changes what they return.
     */
    public double[][] getExPostPtfWeights() { return outputSerie.getExPostPtfWeights(); }

    public double[][] getExPostBmkWeights() {
        return outputSerie.getExPostBmkWeights();
    }

    public double[][] getExPostBPSeries() {
        return outputSerie.getExPostBPSeries();
    }

    public double[][] getExPostPtfSeries() {
        return outputSerie.getExPostPtfSeries();
    }

    public double[][] getExPostPtfCurrencySeries() {
        return outputSerie.getExPostPtfCurrencySeries();
    }

    public double[][] getExPostBmkCurrencySeries() {
        return outputSerie.getExPostBmkCurrencySeries();
    }

    public double[][] getExPostMutualFundBenchReturnSeries() {
        return outputSerie.getExPostMutualFundBenchReturnSeries();
    }

    public double[][] getExPostBetsSeries() {
        return outputSerie.getExPostBetsSeries();
    }

    public double[][] getExAntePtfWeights() {
        return outputSerie.getExAntePtfWeights();
    }

    public double[][] getExAnteBmkWeights() {
        return outputSerie.getExAnteBmkWeights();
    }

    public double[][] getExAnteBPSeries() {
        return outputSerie.getExAnteBPSeries();
    }

    public double[][] getExAntePtfSeries() {
        return outputSerie.getExAntePtfSeries();
    }

    public double[][] getExAntePtfCurrencySeries() {
        return outputSerie.getExAntePtfCurrencySeries();
    }

    public double[][] getExAnteBmkCurrencySeries() {
        return outputSerie.getExAnteBmkCurrencySeries();
    }

    public double[][] getExAnteMutualFundBenchReturnSeries() {
        return outputSerie.getExAnteMutualFundBenchReturnSeries();
    }

    public double[][] getExAnteBetsSeries() {
        return outputSerie.getExAnteBetsSeries();
    }

    public List<Integer> getInstrIds() {
        return outputSerie.getInstrIds();
    }

    public double[][] getExPostBmkReturnSeries() {
        return outputSerie.getExPostBmkReturnSeries();
    }

    public double[][] getExPostAlphaSeries() {
        return outputSerie.getExPostAlphaSeries();
    }

    public double[][] getExPostRefFundReturnSeries() {
        return outputSerie.getExPostRefFundReturnSeries();
    }

    public double[][] getExPostMSeries() {
        return outputSerie.getExPostMSeries();
    }

    public double[][] getExPostLocalContribSeries() {
        return outputSerie.getExPostLocalContribSeries();
    }

    public double[][] getExPostPtfBaseContribSeries() {
        return outputSerie.getExPostPtfBaseContribSeries();
    }

    public double[][] getExPostCrossAlphaSeries() {
        return outputSerie.getExPostCrossAlphaSeries();
    }

    public double[][] getExPostCrossMSeries() {
        return outputSerie.getExPostCrossMSeries();
    }

    public double[][] getExPostCrossBPSeries() {
        return outputSerie.getExPostCrossBPSeries();
    }

    public double[][] getExPostDSeries() {
        return outputSerie.getExPostDSeries();
    }

    public double[][] getExAnteBmkReturnSeries() {
        return outputSerie.getExAnteBmkReturnSeries();
    }

    public double[][] getExAnteAlphaSeries() {
        return outputSerie.getExAnteAlphaSeries();
    }

    public double[][] getExAnteDSeries() {
        return outputSerie.getExAnteDSeries();
    }

    public double[][] getExAnteRefFundReturnSeries() {
        return outputSerie.getExAnteRefFundReturnSeries();
    }

    public double[][] getExAnteMSeries() {
        return outputSerie.getExAnteMSeries();
    }

    public double[][] getExAnteLocalContribSeries() {
        return outputSerie.getExAnteLocalContribSeries();
    }

    public double[][] getExAnteCrossAlphaSeries() {
        return outputSerie.getExAnteCrossAlphaSeries();
    }

    public double[][] getExAnteCrossMSeries() {
        return outputSerie.getExAnteCrossMSeries();
    }

    public double[][] getExAnteCrossBPSeries() {
        return outputSerie.getExAnteCrossBPSeries();
    }

    /**
     * Returns null when the series has no ex-ante date set. Otherwise it returns a new TreeSet
     * ordered ascending by Date, so callers can add or remove entries without touching the set
     * held by outputSerie.
     */
    public Set<Date> getExAnteDates() {
        Set<Date> exAnteDates = outputSerie.getExAnteDates();
        if (exAnteDates == null) {
            return null;
        }
        ArrayList<Date> dates = new ArrayList<Date>(exAnteDates);
        Collections.sort(dates);
        return new TreeSet<Date>(dates);
    }

    /**
     * Works the same way as getExAnteDates, but for the ex-post date set.
     */
    public Set<Date> getExPostDates() {
        Set<Date> exPostDates = outputSerie.getExPostDates();
        if (exPostDates == null) {
            return null;
        }
        ArrayList<Date> dates = new ArrayList<Date>(exPostDates);
        Collections.sort(dates);
        return new TreeSet<Date>(dates);
    }


    /**
     * Builds a one-off Arguments holding the same values and returns its serialized bytes. An
     * InvalidDataException from serialization propagates to the caller of getArgumentsImpl.
     */
    private static byte[] serializeArguments(final Integer portfolioId,
                                             final Integer configId,
                                             Date beginDate,
                                             final Date calculDate,
                                             final Integer groupId,
                                             final Integer effectTypeId,
                                             final CalculMethod calculMethod,
                                             boolean isTrackingError)
            throws InvalidDataException {

        return new Arguments(portfolioId, configId, beginDate, calculDate, groupId, effectTypeId, calculMethod, isTrackingError).serialize();
    }


    /**
     * Wire form of the request. serialize and the byte[] constructor must handle the same fields
     * in the same order, with the same primitive or object encoding for each, or decoding reads
     * misaligned values.
     */
    public static class Arguments {
        Integer portfolioId;
        Integer configId;
        Date calculDate;
        Integer groupId;
        Integer effectTypeId;
        CalculMethod calculMethod;
        Date beginDate;
        private boolean isTrackingError = false;

        public Arguments(Integer portfolioId,
                         Integer configId,
                         Date beginDate,
                         Date calculDate,
                         Integer groupId,
                         Integer effectTypeId,
                         CalculMethod calculMethod,
                         boolean isTrackingError) {
            this.portfolioId = portfolioId;
            this.configId = configId;
            this.beginDate = beginDate;
            this.calculDate = calculDate;
            this.groupId = groupId;
            this.effectTypeId = effectTypeId;
            this.calculMethod = calculMethod;
            this.isTrackingError = isTrackingError;
        }

        /**
         * Rebuilds an instance from bytes laid out as serialize writes them. portfolioId and
         * configId are read as primitive ints and boxed, so they are never null after decoding.
         * The other values come back as objects and may be null. The casts fail if the stream was
         * written in a different order.
         */
        public Arguments(byte[] data) throws InvalidDataException {
            SerializationUtils.deserializeFromByteArray(data, inputStream -> {
                Arguments.this.portfolioId = inputStream.readInt();
                Arguments.this.configId = inputStream.readInt();
                Arguments.this.beginDate = (Date) inputStream.readObject();
                Arguments.this.calculDate = (Date) inputStream.readObject();
                Arguments.this.groupId = (Integer) inputStream.readObject();
                Arguments.this.effectTypeId = (Integer) inputStream.readObject();
                Arguments.this.calculMethod = (CalculMethod) inputStream.readObject();
                Arguments.this.isTrackingError = inputStream.readBoolean();
            });
        }

        /**
         * writeInt unboxes portfolioId and configId, so both must be non-null here. The two dates,
         * groupId, effectTypeId and calculMethod go through writeObject and may be null. Layout:
         * two ints, begin date, calcul date, two Integers, the method, then the boolean.
         */
        private byte[] serialize() throws InvalidDataException {
            return SerializationUtils.serializeInByteArray(outputStream -> {
                outputStream.writeInt(Arguments.this.portfolioId);
                outputStream.writeInt(Arguments.this.configId);
                outputStream.writeObject(Arguments.this.beginDate);
                outputStream.writeObject(Arguments.this.calculDate);
                outputStream.writeObject(Arguments.this.groupId);
                outputStream.writeObject(Arguments.this.effectTypeId);
                outputStream.writeObject(Arguments.this.calculMethod);
                outputStream.writeBoolean(Arguments.this.isTrackingError);
            });
        }

        public Integer getPortfolioId() {
            return this.portfolioId;
        }

        public Integer getConfigId() {
            return this.configId;
        }

        public Date getBeginDate() {
            return this.beginDate;
        }

        public Date getCalculDate() {
            return this.calculDate;
        }

        public CalculMethod getCalculMethod() {
            return this.calculMethod;
        }

        public Integer getGroupId() {
            return this.groupId;
        }

        public Integer getEffectTypeId() {
            return this.effectTypeId;
        }

        public boolean isTrackingError() {
            return this.isTrackingError;
        }

    }
}

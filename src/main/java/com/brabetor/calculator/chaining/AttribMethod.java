package com.brabetor.calculator.chaining;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.server.tech.algos.treatmentservice.ProcessCanceledException;

import java.util.Date;

/**
 * Default methods let an implementation override only the steps it supports; chainAllPeriods is
 * the only one it must implement.
 */
public interface AttribMethod {

    /**
     * Is Elementary results can be load from existing elementary results and prepare the chain linking.
     *
     * @param startDate  the begin date of elementary
     * @param endDate the end date of elementary
     * @return true if attrib elementary results are loaded, otherwise false.
     */
    default boolean loadExistingElementaryResultsToPrepareChainLinking(Date startDate, Date endDate) {
        return true;
    }

    /**
     * Defaults to false, so every month looks not yet computed unless an implementation overrides
     * it.
     */
    default boolean hasMonthAttrib(Date calculDate) {
        return false;
    }

    /**
     * Throws unless overridden, so any launcher path that reaches it needs an implementation that
     * provides it.
     */
    default void computeElementary(Date startDate, Date calculDate) {
        throw new InvalidCodeException("Not implemented");
    }

    default void computeOnlyMissingElementary(Date startDate, Date endDate) {
        // NOP
    }

    default void chainMonthAttrib(Date previousMonthCalculDate, Date calculDate, Integer linkedResultTypeId,
                                  boolean isGeometricCal, ChainingCalcOptions chainingCalcOptions,
                                  Date lockingDate) throws ProcessCanceledException {
        throw new InvalidCodeException("Not implemented");
    }

    default void startChaining() {
        // Prepare chaining
    }

    /**
     * Defaults to false, meaning no one-month chained results are reused.
     */
    default boolean loadExistingOneMonthChainedResultsToPrepareChainLinking(Date startDate, Date endDate) {
        return false;
    }

    default void useStrategyOneMonthResults(Date startDate, Date endDate) {
        // nop
    }

    default void addIncompletePeriod(Date periodStartDate, Date periodEndDate) {
        throw new InvalidCodeException("Not implemented");
    }

    default void addFullMonthsPeriod(Date startDate, Date endDate) {
        throw new InvalidCodeException("Not implemented");
    }

    void chainAllPeriods(Date startPeriod, Date endDate, int periodId, Integer linkedResultTypeId, boolean isGeometric,
                         ChainingCalcOptions chainingCalcOptions) throws ProcessCanceledException;

    /*  After the chaining we perform additional operations one last time at the period level, if needed. */
    default void processPostChaining(Date periodBeginDate, Date calculDate,
                                     TFrequencyType.PeriodDescriptor periodDescriptor) {
        // Nop by default
    }

    default void computeAnnualization(Date periodBeginDate, Date calculDate,
                                      TFrequencyType.PeriodDescriptor periodDescriptor, boolean isGeometric) {
        // Nop by default
    }

    default void cleanElementaryResults(Date calculDate, Date endDate) {

    }

    /**
     * Defaults to true, so chaining always runs at period end unless an implementation opts out.
     */
    default boolean needToChainMonthAtEnd(int periodId, boolean alreadyContainsMonth) {
        return true;
    }

    default void setAdhocForMultiDates(boolean adhocForMultiDates) {
        // Nop by default
    }

    /**
     * @return true iff the computed results are not saved.
     */
    default boolean isSkipSave() {
        return false;
    }

    default void computeTurnover(Date periodBeginDate, Date calculDate, TFrequencyType.PeriodDescriptor periodDescriptor) {

    }

    /**
     * Returns a no-op caller by default, so the launcher's plugin calls need no null checks.
     */
    default PluginCaller pluginCaller() {
        return PluginCaller.NULL;
    }
}

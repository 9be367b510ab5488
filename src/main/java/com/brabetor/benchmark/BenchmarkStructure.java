package com.brabetor.benchmark;

import com.brabetor.benchmark.constituent.Constituent;
import com.brabetor.benchmark.constituent.ConstituentKey;
import com.brabetor.benchmark.constituent.ConstituentSerie;
import com.brabetor.core.exception.MessageException;
import com.brabetor.core.message.Message;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.functionaltools.BenchmarkStructureManager;
import com.brabetor.functionaltools.util.OffsetManager;
import com.brabetor.treatments.TechnicalMessageHandler;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Read-only view over the constituents of a benchmark composition and their valuations over time.
 */
public interface BenchmarkStructure {
    /**
     * Get all constituent keys of the structure, sorted
     */
    List<ConstituentKey> getSortedConstituentKeys();

    /**
     * Obtient les entités de tous les constituants.
     */
    MoList getAllEntityMos();

    List<Constituent> getAllConstituents();

    List<Constituent> getConstituents(Date date);

    /**
     * Obtient la date du premier constituant de la composition.
     *
     * @return date du premier constituant de la composition.
     */
    Date getFirstConstituentDate();

    /**
     * Obtient la date du dernier constituant de la composition.
     *
     * @return date du dernier constituant de la composition.
     */
    Date getLastConstituentDate();

    /**
     * Get all constituent values
     *
     * @param endDate    the last date for which values must be retrieved
     * @param beginDate the first date for which values must be retrieved
     */
    Map<ConstituentKey, ConstituentSerie> getConstituentValo(Date beginDate, Date endDate, BenchmarkStructureManager benchmarkStructureManager, OffsetManager offsetManager);

    /**
     * @return the constituents organized by their composition id.
     */
    MultiValuesHashMap<Integer, Constituent> getConstituentsByComposition();

    /**
     * Strategy that defines behavior and message handling in case of composition errors.
     */
    interface FailurePolicy {
        /**
         * Classic calculation
         */
        FailurePolicy SCREEN = new FailurePolicy() {
            // SCREEN ignores composition problems entirely and never fails on a missing value.
            @Override
            public void throwException(Message message, TechnicalMessageHandler messageHandler) {
                // nothing to do
            }

            @Override
            public void log(Message message, TechnicalMessageHandler messageHandler) {
                // nothing to do
            }

            @Override
            public boolean failOnMissingValue() {
                return false;
            }
        };

        /**
         * Check the composition
         */
        FailurePolicy CHECK = new FailurePolicy() {

            // CHECK downgrades even a would-be exception to a logged warning, so a check run
            // reports every problem without stopping.
            @Override
            public void throwException(Message message, TechnicalMessageHandler messageHandler) {
                messageHandler.log(Message.warning(message));
            }

            @Override
            public void log(Message message, TechnicalMessageHandler messageHandler) {
                messageHandler.log(Message.warning(message));
            }

            @Override
            public boolean failOnMissingValue() {
                return true;
            }
        };

        /**
         * Calculation algorithm
         */
        FailurePolicy ALGORITHM = new FailurePolicy() {

            // ALGORITHM stops the calculation at the first exception-worthy problem, raising it as
            // an error.
            @Override
            public void throwException(Message message, TechnicalMessageHandler messageHandler) {
                throw new MessageException(Message.error(message));
            }

            @Override
            public void log(Message message, TechnicalMessageHandler messageHandler) {
                messageHandler.log(Message.error(message));
            }

            @Override
            public boolean failOnMissingValue() {
                return true;
            }
        };

        /**
         * Depending on the policy, this may throw, log, or do nothing; callers must not assume
         * that control never returns.
         */
        void throwException(Message message, TechnicalMessageHandler messageHandler);
        
        void log(Message message, TechnicalMessageHandler messageHandler);

        boolean failOnMissingValue();
    }
}

package com.brabetor.benchmark;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.exception.MessageException;
import com.brabetor.core.message.Message;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.functionaltools.BenchmarkManager;
import com.brabetor.functionaltools.PortfolioManager;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.treatments.TechnicalMessageHandler;
import com.brabetor.treatments.TechnicalMessageHandlerWithTypeDetection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Utilities class providing methods to obtain a warning message when a portfolio config or a set of portfolio configs have a composition which refers a blend of blends as benchmark.
 * the returned warning messages are for informational purposes only.
 */
public class BenchmarkBlendOfBlendsCheckUtils {
    /**
     * Get a warning message when a set of portfolio configs have a composition which refers a blend of blends as benchmark.
     * The computed message is registered on the logger passed as argument.
     *
     * @param portfolioId        the id of the portfolio to check
     * @param configIds          the ids of the portfolio config to check
     * @param logger             the log handler on which the message is registered
     * @param servicesRepository Repository containing the required service managers
     * @return <code>true</code> if the configs are composed of a blend of blends as benchmark.
     */
    public static boolean configsHaveBlendOfBlendsBenchmark(Integer portfolioId,
                                                            Collection<Integer> configIds,
                                                            TechnicalMessageHandler logger,
                                                            ServicesRepository servicesRepository) {
        // The functor only records whether it was called, so the boolean result is true exactly
        // when one warning was logged; at most one is ever produced because the lookup stops at
        // the first blend of blends.
        MessageHandlerWarningFunctor messageHandlerErrorFunctor = new MessageHandlerWarningFunctor(logger);
        configsHaveBlendOfBlendsBenchmark(portfolioId, configIds, messageHandlerErrorFunctor, servicesRepository);
        // Reflects only this call's outcome because the functor is created fresh each time.
        return messageHandlerErrorFunctor.isInError();
    }

    /**
     * Get a warning message when a set of portfolio configs have a composition which refers a blend of blends as benchmark.
     *
     * @param portfolioMo the portfolio to check
     * @param configMosToComputeToCheck the configs to check
     * @param serviceRepository Repository containing the required service managers
     * @return the warning message.
     */
    public static Message configsHaveBlendOfBlendsBenchmark(ManagedObject portfolioMo, Collection<ManagedObject> configMosToComputeToCheck, ServicesRepository serviceRepository) {
        BenchmarkManager benchmarkManager = serviceRepository.get(BenchmarkManager.class);

        // Stops at the first config whose benchmark is a blend of blends; later configs are not
        // checked, so callers get at most one message.
        for (ManagedObject configMo : configMosToComputeToCheck) {
            Message errorMessage = configsHaveBlendOfBlendsBenchmark(portfolioMo, configMo, benchmarkManager);
            if (errorMessage != null) {
                return errorMessage;
            }
        }
        // Null means no config refers to a blend of blends, including when the collection is
        // empty.
        return null;
    }

    /**
     * An error message handler that should be notified upon an error has happened.
     */
    public interface OnWarningFunctor {
        /**
         * Throwing {@link MessageException}.
         */
        OnWarningFunctor MESSAGE_EXCEPTION_THROWER = errorMessage -> {
            throw new MessageException(errorMessage);
        };

        /**
         * Throwing {@link BlendOfBlendsMessageException}.
         */
        OnWarningFunctor BOB_MESSAGE_EXCEPTION_THROWER = errorMessage -> {
            throw new BlendOfBlendsMessageException(errorMessage);
        };

        /**
         * Throwing {@link BlendOfBlendsMessageException}, as an error
         */
        OnWarningFunctor ERROR_BOB_MESSAGE_EXCEPTION_THROWER = errorMessage -> {
            // Wraps the message with Message.error so that catchers of this exception see error
            // severity instead of the info level built by getGenericInfoMessage.
            throw new BlendOfBlendsMessageException(Message.error(errorMessage));
        };

        /**
         * Throwing {@link InvalidDataException}.
         */
        OnWarningFunctor INVALID_DATA_EXCEPTION_THROWER = errorMessage -> {
            throw new InvalidDataException(errorMessage);
        };

        /**
         * Handle the message
         */
        void compute(Message errorMessage);
    }

    /**
     * Message handler, used to get the blend of blends configs.
     */
    private static class MessageHandlerWarningFunctor implements OnWarningFunctor {
        private final TechnicalMessageHandler messageHandler;
        /**
         * Starts false and is only ever set to true; nothing resets it, so one instance reports
         * whether any warning was seen during its lifetime.
         */
        private boolean inError = false;

        private MessageHandlerWarningFunctor(TechnicalMessageHandler messageHandler) {
            this.messageHandler = messageHandler;
        }

        /**
         * Register the message in the message handler and notify that an error has happened
         */
        @Override
        public void compute(Message errorMessage) {
            messageHandler.log(errorMessage);
            inError = true;
        }

        /**
         * @return <code>true</code> if this handler has been notified of an error.
         */
        private boolean isInError() {
            return inError;
        }
    }

    /**
     * Applies the method to a collection of ConfigMos, and applies the given handler to each found error.
     */
    public static void configsHaveBlendOfBlendsBenchmark(ManagedObject portfolioMo,
                                                         Collection<ManagedObject> configMos,
                                                         OnWarningFunctor errorFunctor,
                                                         ServicesRepository serviceRepository) {
        // The handler is called at most once, with the first matching config's message, not once
        // per matching config.
        Message errorMessage = configsHaveBlendOfBlendsBenchmark(portfolioMo, configMos, serviceRepository);
        if(errorMessage!=null){
            errorFunctor.compute(errorMessage);
        }
    }

    /**
     * Applies the method to a portfolio config, and applies the given handler when an error is found.
     */
    private static void configsHaveBlendOfBlendsBenchmark(ManagedObject portfolioMo,
                                                         ManagedObject configMos,
                                                         BenchmarkManager benchmarkManager,
                                                         OnWarningFunctor errorFunctor) {
        Message errorMessage = configsHaveBlendOfBlendsBenchmark(portfolioMo, configMos, benchmarkManager);
        if (errorMessage != null) {
            errorFunctor.compute(errorMessage);
        }
    }

    /**
     * Applies the method to a collection of ConfigIds, and applies the given handler to each found error.
     */
    public static void configsHaveBlendOfBlendsBenchmark(Integer portfolioId,
                                                         Collection<Integer> configsIdsToCompute,
                                                         OnWarningFunctor errorFunctor,
                                                         ServicesRepository serviceRepository) {
        Message errorMessage = configsHaveBlendOfBlendsBenchmark(portfolioId, configsIdsToCompute, serviceRepository);
        if(errorMessage!=null){
            errorFunctor.compute(errorMessage);
        }
    }

    /**
     * Returns the warning message of the first portfolio config of the set that refers a blend of blends, if any.
     */
    private static Message configsHaveBlendOfBlendsBenchmark(Integer portfolioId,
                                                             Collection<Integer> configIdsToCompute,
                                                             ServicesRepository serviceRepository) {
        PortfolioManager portfolioManager = serviceRepository.get(PortfolioManager.class);
        ManagedObject ptfMo = portfolioManager.getPortfolio(portfolioId);
        List<ManagedObject> configToCompute = new ArrayList<>();
        for (Integer configId : configIdsToCompute) {
            // A single config id may yield several link rows (or none), and all of them are
            // checked; an id with no rows adds nothing.
            configToCompute.addAll(portfolioManager.getAttrLinkPtfBench(portfolioId, configId));
        }
        // The portfolio is loaded once up front even when no config ids are given.
        return configsHaveBlendOfBlendsBenchmark(ptfMo, configToCompute, serviceRepository);
    }

    /**
     * Returns the warning message when the portfolio config refers a blend of blends, {@code null} otherwise.
     */
    private static Message configsHaveBlendOfBlendsBenchmark(ManagedObject portfolioMo,
                                                             ManagedObject configMo,
                                                             BenchmarkManager benchmarkManager) {
        Integer benchId = configMo.get(ATTRLinkAttrPtfBenchType.BENCH_ID);
        // A link row without a benchmark cannot be a blend of blends, so it is skipped without
        // querying the benchmark manager.
        if(benchId == null){
            return null;
        }
        if (benchmarkManager.isBlendOfBlends(benchId)) {
            return getGenericInfoMessage(
                    benchId,
                    portfolioMo.get(PortfolioType.NAME),
                    configMo.get(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID),
                    benchmarkManager);
        }
        return null;
    }

    /**
     * Returns the warning message when the given benchmark of a portfolio config is a blend of blends, {@code null} otherwise.
     */
    public static Message configsHaveBlendOfBlendsBenchmark(Integer benchmarkId,
                                                            String portfolioName,
                                                            int configId,
                                                            ServicesRepository serviceRepository) {
        // The manager is fetched before the null check, so the repository lookup happens even for
        // a null benchmark id.
        BenchmarkManager benchmarkManager = serviceRepository.get(BenchmarkManager.class);
        if (benchmarkId == null) {
            return null;
        }
        if (benchmarkManager.isBlendOfBlends(benchmarkId)) {
            return getGenericInfoMessage(benchmarkId, portfolioName, configId, benchmarkManager);
        }
        return null;
    }

    /**
     * Applies the method to a benchmark of a portfolio config, and applies the given handler when an error is found.
     */
    public static void configsHaveBlendOfBlendsBenchmark(Integer benchId,
                                                         String portfolioName,
                                                         int configId,
                                                         OnWarningFunctor errorFunctor,
                                                         ServicesRepository serviceRepository) {
        Message errorMessage = configsHaveBlendOfBlendsBenchmark(benchId, portfolioName, configId, serviceRepository);
        if (errorMessage != null) {
            errorFunctor.compute(errorMessage);
        }
    }

    /**
     * Update the valid config collection to hold only the valid ones.
     */
    public static void computeValidConfigs(ManagedObject portfolioMo, List<ManagedObject> configsToCompute, ServicesRepository repository, TechnicalMessageHandlerWithTypeDetection logger) {
        BenchmarkManager benchmarkManager = repository.get(BenchmarkManager.class);
        // Iterates over a copy because the handler below removes entries from configsToCompute;
        // removing from the list being iterated would throw a ConcurrentModificationException.
        List<ManagedObject> allConfigsToCompute = new ArrayList<>(configsToCompute.size());
        allConfigsToCompute.addAll(configsToCompute);
        for(ManagedObject configToCompute:allConfigsToCompute){
            BenchmarkBlendOfBlendsCheckUtils.configsHaveBlendOfBlendsBenchmark(
                    portfolioMo,
                    configToCompute,
                    benchmarkManager,
                    errorMessage -> {
                        // Drops the config from the caller's list, so on return that list holds
                        // only configs whose benchmark is not a blend of blends.
                        configsToCompute.remove(configToCompute);
                        // When the last remaining config is removed nothing is left to compute, so
                        // this message is raised to error level; earlier removals stay at the info
                        // level.
                        if (configsToCompute.isEmpty()) {
                            errorMessage = Message.error(errorMessage);
                        }
                        logger.log(errorMessage);
                    });
        }
    }

    private static Message getGenericInfoMessage(Integer benchId, String portfolioName, Integer configId, BenchmarkManager benchmarkManager) {
        // Built at info level; callers that need a stronger severity wrap it, for example with
        // Message.error.
        return Message.info("msg.configUseBob")
                .set("PTF_NAME", portfolioName)
                .setLgEntity("PORTF_CONFIG_NAME", KeyBuilder.createSingle(TPortfConfigType.INSTANCE, configId))
                .set("BENCH_NAME", benchmarkManager.getBenchmarkName(benchId));
    }

    /**
     * Error message used for informational purposes. The handling should not be an error or a warning.
     */
    @SuppressWarnings("all")
    public static class BlendOfBlendsMessageException extends MessageException {
        public BlendOfBlendsMessageException(Message message) {
            super(message);
        }
    }
}

/*
 * Runs the attribution of one portfolio up to calculDate. Setup is fluent: createAttribLauncher,
 * then forPeriods and withChainingOptions store the sorted period descriptors and chaining
 * settings, which compute reads without checks. compute first runs the elementary phase over the
 * whole range, then chaining, turnover and annualisation for each period in turn. Each phase asks
 * the factory for a fresh AttribMethod for its date range and stores it in a field that the
 * functors and the plugin calls then use. The monthsChained set is handed by reference to every
 * functor built here and persists across periods, so the chaining of one period can see months
 * already chained earlier.
 */
package com.brabetor.calculator.chaining;

import com.brabetor.calculator.utils.AttribBeginDateProvider;
import com.brabetor.calculator.utils.AttribPeriodUtils;
import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.period.PeriodImpl;
import com.brabetor.core.util.period.PeriodUtils;
import com.brabetor.functionaltools.FrequencyManager;
import com.brabetor.functionaltools.PeriodManager;
import com.brabetor.functionaltools.PortfolioManager;
import com.brabetor.functionaltools.annualisation.AnnualisationPeriod;
import com.brabetor.functionaltools.annualisation.AnnualisationPeriodFactory;
import com.brabetor.functionaltools.util.CalculationPeriod;
import com.brabetor.functionaltools.util.CalculationPeriodFactory;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TFrequencyType.PeriodDescriptor;
import com.brabetor.server.tech.algos.treatmentservice.TreatmentContext;
import com.brabetor.treatments.TechnicalMessageHandler;
import com.telsaren.brabetor.bone.plugin.api.feature.AlgorithmStep;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class AttribLauncher {
    static final PeriodDescriptor ONE_MONTH_PERIOD_DESCRIPTOR = new PeriodDescriptor(101);
    final Date calculDate;
    final TechnicalMessageHandler technicalMessageHandler;
    final ServicesRepository servicesRepository;
    /**
     * Same instance as the one given to every functor and returned by getMonthsChained;
     * chainResultsToGetFullPeriod checks it for calculDate before deciding whether to chain the
     * final month.
     */
    final Set<Date> monthsChained = new HashSet<>();
    private final Date adhocBeginDate;
    private final AttribMethodFactory attribMethodFactory;
    private final ManagedObject portfolioMo;
    private final boolean isAdhocForMultiDates;
    /**
     * Null until forPeriods runs; both the elementary functor and the per-period loop read it.
     */
    List<PeriodDescriptor> periodDescriptors;
    Integer chainingMethodType;
    boolean isGeometricChaining;
    ChainingCalcOptions chainingCalcOptions;
    /**
     * Replaced at the start of the elementary phase and again for every period in
     * chainResultsToGetFullPeriod, so after a run it holds the method of the last period
     * processed.
     */
    AttribMethod attribMethod;

    AttribLauncher(Date calculDate, Date adhocBeginDate, AttribMethodFactory attribMethodFactory,
                   ManagedObject portfolioMo, TechnicalMessageHandler logger,
                   ServicesRepository servicesRepository, boolean isAdhocForMultiDates) {
        this.calculDate = calculDate;
        this.adhocBeginDate = adhocBeginDate;
        this.attribMethodFactory = attribMethodFactory;
        this.portfolioMo = portfolioMo;
        this.technicalMessageHandler = logger;
        this.servicesRepository = servicesRepository;
        this.isAdhocForMultiDates = isAdhocForMultiDates;
    }

    public static AttribLauncher createAttribLauncher(Date calculDate, Date adhocBeginDate,
                                                      AttribMethodFactory attribMethodFactory,
                                                      ManagedObject portfolioMo, TechnicalMessageHandler logger,
                                                      ServicesRepository servicesRepository,
                                                      boolean isAdhocForMultiDates) {
        return new AttribLauncher(calculDate, adhocBeginDate, attribMethodFactory,
                portfolioMo, logger, servicesRepository, isAdhocForMultiDates);
    }

    /**
     * The list passed in is the one kept, so the caller and this launcher share the same list
     * object after sorting.
     */
    public AttribLauncher forPeriods(List<PeriodDescriptor> periodDescriptors, Date inceptionDate) {
        FrequencyManager frequencyManager = servicesRepository.get(FrequencyManager.class);
        AttribPeriodUtils.sortPeriodDescriptors(periodDescriptors, frequencyManager, adhocBeginDate, calculDate,
                inceptionDate);
        this.periodDescriptors = periodDescriptors;
        return this;
    }

    public AttribLauncher withChainingOptions(Integer chainingMethodType, boolean geometricChaining,
                                              ChainingCalcOptions chainingCalcOptions) {
        this.chainingMethodType = chainingMethodType;
        this.isGeometricChaining = geometricChaining;
        this.chainingCalcOptions = chainingCalcOptions;
        return this;
    }

    public void compute(boolean enableAnnualisation, boolean enableTurnover, boolean doElementaryCalculOnly,
                        Boolean multiDates, PeriodManager periodManager) throws Exception {
        // With multiDates true the elementary phase and its plugin step are skipped entirely and
        // only chaining runs.
        if (!multiDates) {
            computeElementaryResults(doElementaryCalculOnly, periodManager);
            attribMethod.pluginCaller().callPlugin(AlgorithmStep.EQA_Elementary);
        }

        // Combined with multiDates true, this returns before any computation, so the call does
        // nothing.
        if (doElementaryCalculOnly) {
            return;
        }

        computeChainingAndAnnualisation(enableAnnualisation, enableTurnover);
        // Called once after all periods, through the method left by the last period; the
        // per-period parameters were registered inside the loop.
        attribMethod.pluginCaller().callPlugin(AlgorithmStep.EQA_Chainlink);
    }

    public void computeChainingAndAnnualisation(boolean enableAnnualisation, boolean enableTurnover) throws Exception {
        for (PeriodDescriptor periodDescriptor : periodDescriptors) {
            // An InvalidDataException aborts only the current period: its message is logged, its
            // plugin parameters are not added, and the loop continues. Any other exception ends
            // the whole loop.
            try {
                chainResultsToGetFullPeriod(periodDescriptor, enableAnnualisation, enableTurnover);
                // register the plugin parameters for this period
                final AttribBeginDateProvider beginDateProvider = new AttribBeginDateProvider(attribMethodFactory.getCreationDate(),
                        adhocBeginDate);
                // Rebuilt with the same inputs as in chainResultsToGetFullPeriod, so the begin
                // date sent to the plugin matches the one used for chaining.
                final PeriodManager periodManager = PeriodManager.initFromPeriod(periodDescriptor,
                        calculDate, beginDateProvider, servicesRepository);
                attribMethod.pluginCaller().addParameters(AlgorithmStep.EQA_Chainlink,
                        portfolioMo.get(PortfolioType.ID),
                        attribMethodFactory.getConfigMo().get(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID),
                        periodDescriptor.getPeriodId(), periodManager.getBeginDate(), calculDate);

            } catch (InvalidDataException e) {
                technicalMessageHandler.log(e.getFunctionalMessage());
            }
        }
    }

    public void computeElementaryResults(boolean doElementaryCalculOnly, PeriodManager periodManager) throws Exception {
        // Null when no progress tracker is registered in the treatment context; every step call is
        // guarded for that case.
        final AttribSteps steps = TreatmentContext.getSteps(AttribSteps.class);
        try {
            if (steps != null) {
                steps.startElementary(attribMethodFactory.getConfigMo().get(
                        ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID));
            }

            final PortfolioManager portfolioManager = servicesRepository.get(PortfolioManager.class);
            final Date portfolioLockingDate = portfolioManager.getLockingDate(portfolioMo.get(PortfolioType.ID));
            // One method covers the full range from the caller's period manager begin date to
            // calculDate; it must be assigned before the functor is created, because the functor
            // captures this field.
            this.attribMethod = attribMethodFactory.create(new PeriodImpl(periodManager.getBeginDate(), calculDate));
            attribMethod.setAdhocForMultiDates(isAdhocForMultiDates);
            final ElementaryPeriodFunctor functor = createElementaryPeriodFunctor(
                    doElementaryCalculOnly, periodManager, portfolioLockingDate);
            // split walks the range from the begin date to calculDate and hands each sub-period to
            // the functor, which does the elementary work.
            PeriodUtils.split(periodManager.getBeginDate(), calculDate, functor);
        } finally {
            // In a finally block so the progress step is closed even when the computation throws.
            if (steps != null) {
                steps.endElementary(attribMethodFactory.getConfigMo().get(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID));
            }
        }
    }

    ElementaryPeriodFunctor createElementaryPeriodFunctor(boolean doElementaryCalculOnly,
                                                          PeriodManager periodManager, Date portfolioLockingDate) {

        // Captures the current attribMethod and the shared monthsChained set; calling it before
        // attribMethod is assigned would give the functor a null method.
        return new ElementaryPeriodFunctor(this.attribMethod, periodDescriptors, portfolioLockingDate,
                doElementaryCalculOnly, chainingMethodType, isGeometricChaining, chainingCalcOptions,
                periodManager, servicesRepository, monthsChained, technicalMessageHandler, calculDate);
    }

    private void chainResultsToGetFullPeriod(PeriodDescriptor periodDescriptor,
                                             boolean enableAnnualisation, boolean enableTurnover) throws Exception {
        final AttribBeginDateProvider beginDateProvider = new AttribBeginDateProvider(
                attribMethodFactory.getCreationDate(), adhocBeginDate);
        final PeriodManager periodManager = PeriodManager.initFromPeriod(periodDescriptor,
                calculDate, beginDateProvider, servicesRepository);
        // Derived from the descriptor, calculDate and a provider built from the factory's creation
        // date and the ad hoc begin date.
        Date periodBeginDate = periodManager.getBeginDate();
        final AttribSteps steps = TreatmentContext.getSteps(AttribSteps.class);
        PortfolioManager portfolioManager = servicesRepository.get(PortfolioManager.class);
        Date portfolioLockingDate = portfolioManager.getLockingDate(portfolioMo.get(PortfolioType.ID));
        this.attribMethod = attribMethodFactory.create(new PeriodImpl(periodBeginDate, calculDate));
        Integer configId = attribMethodFactory.getConfigMo().get(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID);
        // Called before the split, so the method is prepared before the full-month functor starts
        // feeding it sub-periods.
        this.attribMethod.startChaining();

        try {
            if (steps != null) {
                steps.startChaining(configId, periodDescriptor.getPeriodId());
            }
            // The split runs even for an empty period; only the chaining, turnover and
            // annualisation after it are skipped.
            PeriodUtils.split(periodBeginDate, calculDate,
                    createFullMonthPeriodFunctor(portfolioLockingDate));

            /* Nothing to chain when the period is empty */
            if (DateUtils.isAfterOrEquals(periodBeginDate, calculDate)) {
                return;
            }

            // Tells the method whether the month ending at calculDate was already chained through
            // the shared set; the interface default returns true regardless of that flag.
            if (attribMethod.needToChainMonthAtEnd(periodDescriptor.getPeriodId(), monthsChained.contains(calculDate))) {
                // Chaining method : geometric or arithmetic chaining
                attribMethod.chainAllPeriods(periodBeginDate, calculDate, periodDescriptor.getPeriodId(),
                        chainingMethodType, isGeometricChaining, chainingCalcOptions);

                // Action after chaining
                attribMethod.processPostChaining(periodBeginDate, calculDate, periodDescriptor);
            }

            // Turnover is computed before annualisation, each only when its flag is set, and both
            // use the method created for this period.
            computeTurnover(periodDescriptor, periodBeginDate, attribMethod, enableTurnover);

            // Annualisation
            computeAnnualisation(periodDescriptor, enableAnnualisation, periodBeginDate, attribMethod);

        } finally {
            // Also runs on the early return for an empty period.
            if (steps != null) {
                steps.endChaining(configId, periodDescriptor.getPeriodId());
            }
        }
    }

    private void computeTurnover(PeriodDescriptor periodDescriptor, Date periodBeginDate,
                                 AttribMethod attribMethod, boolean enableTurnover) {
        if (enableTurnover) {
            attribMethod.computeTurnover(periodBeginDate, calculDate, periodDescriptor);
        }
    }

    @NotNull
    FullMonthPeriodFunctor createFullMonthPeriodFunctor(Date portfolioLockingDate) {
        // Receives the shared monthsChained set by reference along with the current attribMethod.
        return new FullMonthPeriodFunctor(this.attribMethod, portfolioLockingDate,
                chainingMethodType, isGeometricChaining, chainingCalcOptions,
                servicesRepository, monthsChained, technicalMessageHandler);
    }

    private void computeAnnualisation(PeriodDescriptor periodDescriptor,
                                      boolean enableAnnualisation, Date periodBeginDate, AttribMethod attribMethod) {
        if (enableAnnualisation) {
            // Annualisation only runs for periods of at least one year; otherwise an info message
            // is logged instead.
            if (!isPeriodUnder1Y(periodBeginDate, periodDescriptor.getPeriodId())) {
                attribMethod.computeAnnualization(periodBeginDate, calculDate, periodDescriptor, isGeometricChaining);
            } else {
                technicalMessageHandler.log(Message.info("msg.attributionPerformance.noAnnualisation"));
            }
        }
    }

    private boolean isPeriodUnder1Y(Date periodBeginDate, int periodId) {
        final AnnualisationPeriod annualisationPeriod = AnnualisationPeriodFactory
                .createPeriod(periodBeginDate, calculDate, periodId);
        final CalculationPeriod calculationPeriod = CalculationPeriodFactory
                .calculationPeriod(calculDate, annualisationPeriod, CalculationPeriodFactory.PeriodMoFinder.NULL);
        // The limit-case strategy decides how a period of exactly one year is classified.
        return calculationPeriod.isPeriodUnder1Y(CalculationPeriod.LimitCaseStrategy.ONE_YEAR_IS_ABOVE_LIMIT);
    }

    /**
     * Returns the live set, so later changes by functors remain visible to the holder.
     */
    public Set<Date> getMonthsChained() {
        return monthsChained;
    }
}

/*
 * Loads a portfolio's holdings at a date into a HoldingContainer, together with the matching
 * instruments and extended holding objects. Each static entry point builds a new loader that holds
 * the arguments, cached loader, fund-in-fund checker and context for one call. `load` then takes
 * the fund-in-fund route or the plain route, based on the arguments. The fund-in-fund and
 * simulation routes hand off to FundInFundHoldingsLoader and store the resulting tree state. The
 * plain route reads holdings through the cached loader, converting child holdings of an aggregated
 * portfolio into the parent's currency, and may aggregate them. Every route ends by adding
 * extended holdings for the requested portfolio and date.
 */
package com.brabetor.functionaltools.holdings;

import com.brabetor.bfw.exception.BsmSystemException;
import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.services.TechnicalContext;
import com.brabetor.core.util.period.PeriodImpl;
import com.brabetor.functionaltools.InstrumentManager;
import com.brabetor.functionaltools.InstrumentManagerLoader;
import com.brabetor.functionaltools.ManagerProvider;
import com.brabetor.functionaltools.PortfolioManager;
import com.brabetor.functionaltools.fundinfund.fundinfund.FundInFundChecker;
import com.brabetor.functionaltools.fundinfund.fundinfund.FundInFundHoldingsLoader;
import com.brabetor.functionaltools.fundinfund.fundinfund.holdings.AggregatedPtfHoldingAmountConverter;
import com.brabetor.functionaltools.fundinfund.fundinfund.holdings.ConstraintCollectorImpl;
import com.brabetor.functionaltools.fundinfund.fundinfund.holdings.FundInFundTreeState;
import com.brabetor.functionaltools.fundinfund.fundinfund.holdings.HoldingAmountConverter;
import com.brabetor.functionaltools.fundinfund.fundinfund.holdings.HoldingDataProcessor;
import com.brabetor.functionaltools.fundinfund.fundinfund.holdings.HoldingsAggregate;
import com.brabetor.functionaltools.util.Currency;
import com.brabetor.metamodel.portfolio.PortfolioCompositionType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HoldingLoader {

    private final FundInFundChecker fundInFundChecker;
    private final HoldingCachedLoader holdingCachedLoader;
    private final HoldingLoaderArguments holdingLoaderArguments;
    private final TechnicalContext technicalContext;

    /**
     * Looked up once from the technical context's services repository in the constructor; used for
     * portfolio and composition lookups on the plain route.
     */
    private final PortfolioManager portfolioManager;

    /* Entry points */

    /**
     * Entry point used to load Holdings
     */
    public static void load(HoldingContainer holdingContainer, ConstraintCollectorImpl constraintCollector,
            FundInFundChecker fundInFundChecker, HoldingCachedLoader holdingCachedLoader,
            TechnicalContext technicalContext, HoldingLoaderArguments holdingLoaderArguments) {
        // A fresh loader is created per call, so nothing carries over from one load to the next.
        new HoldingLoader(holdingLoaderArguments, fundInFundChecker, holdingCachedLoader, technicalContext)
                .load(holdingContainer, constraintCollector);
    }

    /**
     * Entry point used to load Holdings for HoldingsSimulation
     */
    public static void loadForHoldingsSimulation(HoldingContainer holdingContainer,
            ConstraintCollectorImpl constraintCollector, FundInFundChecker fundInFundChecker,
            HoldingCachedLoader holdingCachedLoader, TechnicalContext technicalContext,
            HoldingLoaderArguments holdingLoaderArguments) {
        new HoldingLoader(holdingLoaderArguments, fundInFundChecker, holdingCachedLoader, technicalContext)
                .loadForHoldingsSimulation(holdingContainer, constraintCollector);
    }

    /* Initializers */

    private HoldingLoader(HoldingLoaderArguments holdingLoaderArguments, FundInFundChecker fundInFundChecker,
            HoldingCachedLoader holdingCachedLoader, TechnicalContext technicalContext) {
        this.holdingLoaderArguments = holdingLoaderArguments;
        this.technicalContext = technicalContext;
        portfolioManager = technicalContext.getFromServicesRepository(PortfolioManager.class);
        this.fundInFundChecker = fundInFundChecker;
        this.holdingCachedLoader = holdingCachedLoader;
    }

    /* Treatment methods */

    public void load(HoldingContainer holdingContainer, ConstraintCollectorImpl constraintCollector) {
        // Set by the factories in HoldingLoaderArguments: for example, initNoSetting gives false
        // and so the plain route, while initFundInFundWithNoAggregation gives true.
        if (holdingLoaderArguments.isFundInFundSelected()) {
            loadWithFundInFund(holdingContainer, constraintCollector, holdingLoaderArguments, holdingCachedLoader,
                    fundInFundChecker, technicalContext);
        } else {
            loadWithoutFundInFund(holdingContainer, constraintCollector, holdingLoaderArguments, holdingCachedLoader,
                    technicalContext);
        }
    }

    private void loadForHoldingsSimulation(HoldingContainer holdingContainer,
            ConstraintCollectorImpl constraintCollector) {
        ManagerProvider fromHoldingContainerManagerProvider = holdingContainer.getManagerProvider();
        // Same flow as loadWithFundInFund, except the tree loader is initialised for holdings
        // simulation instead of from the fund-in-fund setting name.
        FundInFundTreeState fundInFundTreeState = FundInFundHoldingsLoader
                .initialiseForHoldingsSimulation(holdingLoaderArguments, fromHoldingContainerManagerProvider,
                        fundInFundChecker, holdingCachedLoader, technicalContext)
                .loadHoldingMos(constraintCollector);
        loadInstrumentAndExtendedFieldsFromHoldings(holdingContainer, holdingLoaderArguments, holdingCachedLoader,
                fromHoldingContainerManagerProvider, fundInFundTreeState);
    }

    // Load from db
    private void loadWithoutFundInFund(HoldingContainer holdingContainer, ConstraintCollectorImpl constraintCollector,
            HoldingLoaderArguments holdingLoaderArguments, HoldingCachedLoader holdingCachedLoader,
            TechnicalContext technicalContext) {
        ManagerProvider fromHoldingContainerManagerProvider = holdingContainer.getManagerProvider();
        InstrumentManager instrumentManager = fromHoldingContainerManagerProvider.getInstrumentManager();
        InstrumentManagerLoader instrumentManagerLoader = instrumentManager.getLoader();
        int portfolioId = holdingLoaderArguments.getPortfolioId();

        // if the selected portfolio is aggregated, load the holdings of its composition
        ManagedObject ptfMo = portfolioManager.getPortfolio(portfolioId);
        Date date = holdingLoaderArguments.getDate();
        // For an aggregated portfolio, holdings are read from each child portfolio in its
        // composition, not from the portfolio itself.
        if (TPortfolioTypeType.isAggregated(ptfMo)) {
            // This provider is passed to the currency converters built in
            // loadPortfolioComposition, and try-with-resources closes it once aggregation
            // finishes, so it lives only for this branch.
            try (ManagerProvider managerProvider = ManagerProvider.initialise(-1,
                    new PeriodImpl(date), technicalContext);) {
                List<ManagedObject> holdingMos = loadPortfolioComposition(constraintCollector, instrumentManager,
                        instrumentManagerLoader, ptfMo, date, managerProvider);
                boolean assetAllocation = holdingLoaderArguments.getLookthroughState().isAssetAllocation();
                boolean holdingsSimulation = holdingLoaderArguments.isHoldingsSimulation();
                boolean aggregateSameSecurity = holdingLoaderArguments.isInstrumentAggregation();
                // The second and fourth flags come from the arguments, following the local names.
                // The third and fifth are fixed to true, and the plain branch below passes the
                // same fixed values.
                HoldingsAggregate holdingsAggregate = new HoldingsAggregate(holdingsSimulation, aggregateSameSecurity,
                        true, assetAllocation, true);
                FundInFundTreeState fundInFundTreeState = HoldingDataProcessor.aggregateHoldings(holdingLoaderArguments,
                        holdingMos, fromHoldingContainerManagerProvider,
                        technicalContext.getFromServicesRepository(PortfolioManager.class), holdingsAggregate);

                // Only the aggregated holdings list is added here, whereas the fund-in-fund routes
                // store the whole tree state through addFundInFundTreeState.
                holdingContainer.addHoldingMos(fundInFundTreeState.getHoldingMos());
                // Extended holdings are read for the aggregated parent's id, not for its children.
                holdingContainer.addExtendedHoldingMos(holdingCachedLoader.getExtHoldingMos(portfolioId, date));
            }
        } else {
            // Instruments for the portfolio are loaded into the container's instrument manager
            // before its holdings are read.
            instrumentManagerLoader.loadFromHoldings(instrumentManager, portfolioId, date);
            List<ManagedObject> convertedHoldingMos = loadHoldingsAndConvertIfNecessary(portfolioId,
                    HoldingAmountConverter.NO_CONVERSION, constraintCollector);
            // Aggregation runs only when asset allocation and instrument aggregation are both on.
            // For example, asset allocation on with aggregation off adds the raw list as read.
            if (holdingLoaderArguments.isAssetAllocation() && holdingLoaderArguments.isInstrumentAggregation()) {
                HoldingsAggregate holdingsAggregate = new HoldingsAggregate(
                        holdingLoaderArguments.isHoldingsSimulation(), true, true, true, true);
                FundInFundTreeState fundInFundTreeState = HoldingDataProcessor.aggregateHoldings(holdingLoaderArguments,
                        convertedHoldingMos, fromHoldingContainerManagerProvider,
                        technicalContext.getFromServicesRepository(PortfolioManager.class), holdingsAggregate);
                holdingContainer.addHoldingMos(fundInFundTreeState.getHoldingMos());

            } else {
                holdingContainer.addHoldingMos(convertedHoldingMos);
            }
            holdingContainer.addExtendedHoldingMos(holdingCachedLoader.getExtHoldingMos(portfolioId, date));
        }
    }

    private List<ManagedObject> loadPortfolioComposition(ConstraintCollectorImpl constraintCollector,
            InstrumentManager instrumentManager, InstrumentManagerLoader instrumentManagerLoader, ManagedObject ptfMo,
            Date date, ManagerProvider managerProvider) {

        // Each composition row valid at the date names one child portfolio through CHILD_PTF_ID.
        List<ManagedObject> ptfCompoMos = portfolioManager.getCompositionAtDate(holdingLoaderArguments.getPortfolioId(),
                date);
        List<ManagedObject> holdingMos = new ArrayList<>();
        for (ManagedObject ptfCompoMo : ptfCompoMos) {
            Integer childPtfId = ptfCompoMo.get(PortfolioCompositionType.CHILD_PTF_ID);
            ManagedObject childPtfMo;
            try {
                childPtfMo = portfolioManager.getPortfolio(childPtfId);
            } catch (InvalidDataException e) {
                // The child portfolio can't be found, so it won't be loaded
                continue;
            }
            // Converts each child holding from the child portfolio's currency into the parent
            // portfolio's currency at the load date.
            AggregatedPtfHoldingAmountConverter converter = new AggregatedPtfHoldingAmountConverter(
                    Currency.create(childPtfMo, PortfolioType.CURRENCY_ID),
                    Currency.create(ptfMo, PortfolioType.CURRENCY_ID), date, managerProvider);
            // Children's holdings are concatenated in composition order. The same instrument held
            // by two children stays as two entries until aggregateHoldings runs.
            holdingMos.addAll(loadHoldingsAndConvertIfNecessary(childPtfId, converter, constraintCollector));
            // Unlike the non-aggregated branch, here the instruments for each child are loaded
            // after that child's holdings are read.
            instrumentManagerLoader.loadFromHoldings(instrumentManager, childPtfId, date);
        }
        return holdingMos;
    }

    // Load from db
    private static void loadWithFundInFund(HoldingContainer holdingContainer,
            ConstraintCollectorImpl constraintCollector, HoldingLoaderArguments holdingLoaderArguments,
            HoldingCachedLoader holdingCachedLoader, FundInFundChecker fundInFundChecker,
            TechnicalContext technicalContext) {
        ManagerProvider fromHoldingContainerManagerProvider = holdingContainer.getManagerProvider();
        // The tree state is built by FundInFundHoldingsLoader from the arguments' fund-in-fund
        // setting, using the container's manager provider.
        FundInFundTreeState fundInFundTreeState = FundInFundHoldingsLoader
                .initialiseWithFifSettingName(holdingLoaderArguments, fromHoldingContainerManagerProvider,
                        fundInFundChecker, holdingCachedLoader, technicalContext)
                .loadHoldingMos(constraintCollector);
        loadInstrumentAndExtendedFieldsFromHoldings(holdingContainer, holdingLoaderArguments, holdingCachedLoader,
                fromHoldingContainerManagerProvider, fundInFundTreeState);
    }

    /**
     * Shared tail of the fund-in-fund and simulation routes. Instruments are loaded only for the
     * requested portfolio id, not for each portfolio in the tree.
     */
    private static void loadInstrumentAndExtendedFieldsFromHoldings(HoldingContainer holdingContainer,
            HoldingLoaderArguments holdingLoaderArguments, HoldingCachedLoader holdingCachedLoader,
            ManagerProvider fromHoldingContainerManagerProvider, FundInFundTreeState fundInFundTreeState) {
        InstrumentManager instrumentManager = fromHoldingContainerManagerProvider.getInstrumentManager();
        InstrumentManagerLoader instrumentManagerLoader = instrumentManager.getLoader();
        instrumentManagerLoader.loadFromHoldings(instrumentManager, holdingLoaderArguments.getPortfolioId(),
                holdingLoaderArguments.getDate());
        holdingContainer.addFundInFundTreeState(fundInFundTreeState);
        holdingContainer.addExtendedHoldingMos(holdingCachedLoader.getExtHoldingMos(holdingLoaderArguments.getPortfolioId(), holdingLoaderArguments.getDate()));
    }

    /* Util methods */

    private List<ManagedObject> loadHoldingsAndConvertIfNecessary(Integer ptfId,
            HoldingAmountConverter amountConverter, ConstraintCollectorImpl constraintCollector) {
        // Constraints are registered for every portfolio read this way, including each child of an
        // aggregated portfolio, before its holdings are fetched.
        constraintCollector.addConstraints(ptfId, holdingLoaderArguments.getDate());
        List<ManagedObject> holdingMos = holdingCachedLoader.getHoldingMos(ptfId, holdingLoaderArguments.getDate());
        // With the NO_CONVERSION sentinel, the cached list is returned as is instead of being
        // copied.
        if (HoldingAmountConverter.NO_CONVERSION.equals(amountConverter)) {
            return holdingMos;
        } else {
            List<ManagedObject> convertedHoldingMos = new ArrayList<>();
            for (ManagedObject holdingMo : holdingMos) {
                // A holding whose conversion throws BsmSystemException is logged and left out, so
                // the result can be shorter than the input. Other exceptions propagate to the
                // caller.
                try {
                    convertedHoldingMos.add(amountConverter.convertHoldingMo(holdingMo));
                } catch (BsmSystemException e) {
                    technicalContext.getMessageHandler().log(e.getFunctionalMessage());
                }
            }
            return convertedHoldingMos;
        }
    }

}

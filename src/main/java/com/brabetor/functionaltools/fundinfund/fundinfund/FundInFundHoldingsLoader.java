/*
 * Loads the holdings of a master portfolio at a date and looks through fund holdings into the
 * portfolios behind them, producing a FundInFundTreeState. loadHoldingMos opens a HoldingProvider
 * and dispatches through computeForPortfolio: aggregated portfolios recurse over their composition
 * children and convert each child's result into the parent's currency, while standard portfolios
 * go to computeFund. computeFund loads one fund's holdings and, for each holding whose instrument
 * has an allowed underlying portfolio and a period lag, recurses into that portfolio; every other
 * holding is processed as a simple instrument. The hierarchy manager's ancestor stack is the
 * lookthrough state of holdingLoaderArguments, pushed on entry and popped on exit along the normal
 * path. Instances come only from the static factories, which set up the fund-in-fund setting
 * provider first.
 */
package com.brabetor.functionaltools.fundinfund.fundinfund;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.services.TechnicalContext;
import com.brabetor.core.util.period.Period;
import com.brabetor.core.util.period.PeriodImpl;
import com.brabetor.functionaltools.ManagerProvider;
import com.brabetor.functionaltools.PortfolioInstrumentsManager;
import com.brabetor.functionaltools.PortfolioManager;
import com.brabetor.functionaltools.fundinfund.fundinfund.holdings.AggregatedPtfHoldingAmountConverter;
import com.brabetor.functionaltools.fundinfund.fundinfund.holdings.ConstraintCollectorImpl;
import com.brabetor.functionaltools.fundinfund.fundinfund.holdings.FundInFundTreeState;
import com.brabetor.functionaltools.fundinfund.fundinfund.holdings.FundNodeState;
import com.brabetor.functionaltools.fundinfund.fundinfund.holdings.HoldingDataProcessor;
import com.brabetor.functionaltools.fundinfund.fundinfund.holdings.HoldingProvider;
import com.brabetor.functionaltools.fundinfund.fundinfund.holdings.HoldingsAggregate;
import com.brabetor.functionaltools.fundinfund.fundinfund.settingmanagers.FundInFundSettingManagerProvider;
import com.brabetor.functionaltools.holdings.HoldingCachedLoader;
import com.brabetor.functionaltools.holdings.HoldingLoaderArguments;
import com.brabetor.functionaltools.util.Currency;
import com.brabetor.metamodel.portfolio.ATTRHoldingType;
import com.brabetor.metamodel.portfolio.PortfolioCompositionType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Every load reads its portfolio id, date and flags from the final holdingLoaderArguments, so one
 * instance serves one master portfolio at one date.
 */
public class FundInFundHoldingsLoader extends FundInFundEngine {
    private final FundInFundChecker fundInFundChecker;
    private final HoldingCachedLoader holdingCachedLoader;
    private final ManagerProvider managerProvider;
    private final HoldingLoaderArguments holdingLoaderArguments;
    private final TechnicalContext technicalContext;
    private final PortfolioManager portfolioManager;

    /**
     * Used when the setting provider must be built from the arguments' setting-name id or config
     * id; this happens, and is forced, before the hierarchy manager and loader are created.
     */
    public static FundInFundHoldingsLoader initialiseWithFifSettingName(
            HoldingLoaderArguments holdingLoaderArguments, ManagerProvider managerProvider, FundInFundChecker fundInFundChecker,
            HoldingCachedLoader holdingCachedLoader, TechnicalContext technicalContext) {

        initialiseMasterPortfolioWithFifSettingsNameId(managerProvider, technicalContext, holdingLoaderArguments);

        return initialise(holdingLoaderArguments, managerProvider, fundInFundChecker, holdingCachedLoader, technicalContext);
    }

    /**
     * Holdings-simulation variant: the setting provider is switched to simulation mode instead of
     * being initialised from the portfolio's own settings.
     */
    public static FundInFundHoldingsLoader initialiseForHoldingsSimulation(
            HoldingLoaderArguments holdingLoaderArguments, ManagerProvider managerProvider, FundInFundChecker fundInFundChecker,
            HoldingCachedLoader holdingCachedLoader, TechnicalContext technicalContext) {

        FundInFundSettingManagerProvider fundInFundSettingManagerProvider = technicalContext
                .getFromServicesRepository(FundInFundSettingManagerProvider.class);
        fundInFundSettingManagerProvider.initialiseForHoldingsSimulation();

        return initialise(holdingLoaderArguments, managerProvider, fundInFundChecker, holdingCachedLoader, technicalContext);
    }

    private static FundInFundHoldingsLoader initialise(HoldingLoaderArguments holdingLoaderArguments, ManagerProvider managerProvider,
            FundInFundChecker fundInFundChecker, HoldingCachedLoader holdingCachedLoader, TechnicalContext technicalContext) {

        // initialiseHoldings takes the lookthrough state from holdingLoaderArguments, so the
        // ancestor stack pushed by startFund is the same object later flagged with noHoldingsFound
        // or lookthroughComplete.
        FundInFundHierarchyManager hierarchyManager = FundInFundHierarchyManager.initialiseHoldings(managerProvider, fundInFundChecker, technicalContext,
                holdingLoaderArguments);

        return new FundInFundHoldingsLoader(holdingLoaderArguments, managerProvider, fundInFundChecker, holdingCachedLoader, technicalContext,
                hierarchyManager);
    }

    private FundInFundHoldingsLoader(HoldingLoaderArguments holdingLoaderArguments, ManagerProvider managerProvider,
            FundInFundChecker fundInFundChecker, HoldingCachedLoader holdingCachedLoader, TechnicalContext technicalContext,
            FundInFundHierarchyManager hierarchyManager) {
        super(hierarchyManager);

        this.holdingLoaderArguments = holdingLoaderArguments;
        this.technicalContext = technicalContext;
        this.portfolioManager = technicalContext.getFromServicesRepository(PortfolioManager.class);
        this.managerProvider = managerProvider;
        this.fundInFundChecker = fundInFundChecker;
        this.holdingCachedLoader = holdingCachedLoader;
    }

    /**
     * The master's share-class instrument ids are collected and the master is cached as an
     * authorized underlying portfolio before any recursion starts.
     */
    public FundInFundTreeState loadHoldingMos(ConstraintCollectorImpl constraintCollector) {

        Integer ptfId = holdingLoaderArguments.getPortfolioId();
        try {

            // try-with-resources closes the provider before the catch block runs, so the fallback
            // path below works with resources already released.
            try (HoldingProvider holdingProvider = new HoldingProvider(holdingCachedLoader, managerProvider, technicalContext, constraintCollector)) {

                ManagedObject portfMo = portfolioManager.getPortfolio(ptfId);

                Set<Integer> allPortfShareMos = new HashSet<Integer>(portfolioManager.getAllPortfShareMos(ptfId).getUniqueValues(
                        PortfolioShareClassType.INSTRUMENT_ID));

                // Cache portfolio which is authorized to be used in the
                // lookthrough
                holdingLoaderArguments.getLookthroughState().cacheAuthorizedUnderlyingPortfolio(portfMo, technicalContext.getDb());

                return computeForPortfolio(ptfId, holdingProvider, false, allPortfShareMos);
            }
        } catch (InvalidDataException e) {
            // Swallow the message now closed resources.
            technicalContext.getMessageHandler().log(e.getFunctionalMessage());

            // On invalid data the functional message is logged and, instead of propagating the
            // exception, a tree state built from the arguments and a fresh aggregate is returned.
            boolean assetAllocation = holdingLoaderArguments.getLookthroughState().isAssetAllocation();
            boolean holdingsSimulation = holdingLoaderArguments.isHoldingsSimulation();
            boolean aggregateSameSecurity = holdingLoaderArguments.isInstrumentAggregation();
            boolean isAggregatedPortfolio = TPortfolioTypeType.isAggregated(portfolioManager.getPortfolio(ptfId));

            HoldingsAggregate holdingsAggregate = new HoldingsAggregate(holdingsSimulation, aggregateSameSecurity, isAggregatedPortfolio,
                    assetAllocation, true);

            return new FundInFundTreeState(holdingLoaderArguments, portfolioManager, holdingsAggregate);
        }
    }

    /**
     * runningAggregatePortfolio is true only for children of an aggregated portfolio, and for
     * those allPortfShareMos is passed as null.
     */
    private FundInFundTreeState computeForPortfolio(Integer ptfId, HoldingProvider holdingProvider, boolean runningAggregatePortfolio,
            Set<Integer> allPortfShareMos) {

        ManagedObject portfMo = portfolioManager.getPortfolio(ptfId);
        if (TPortfolioTypeType.isAggregated(portfMo)) {
            // Aggregated portfolio management
            return computeForAggregatedPortfolio(ptfId, holdingProvider, portfMo);
        } else {
            return computeForStandardPortfolio(ptfId, holdingProvider, runningAggregatePortfolio, allPortfShareMos);
        }
    }

    /**
     * Each composition child at the calculation date is computed through computeForPortfolio, so a
     * child may itself be aggregated. With asset allocation and no instrument aggregation,
     * children stay as converted tree states under this one; otherwise their converted holdings
     * are flattened into one list and aggregated.
     */
    private FundInFundTreeState computeForAggregatedPortfolio(Integer ptfId, HoldingProvider holdingProvider,
            ManagedObject portfMo) {
        Date calculDate = holdingLoaderArguments.getDate();

        // Retrieve composition mos
        List<ManagedObject> compositionMos = portfolioManager.getCompositionAtDate(ptfId, calculDate);

        // The aggregated portfolio is pushed as an ancestor so that child portfolios are one level
        // deeper. It is popped on both branches below.
        enterAggregatedPortfolio(ptfId);

        // Filled only on the flattening branch; on the asset-allocation branch it stays empty.
        List<ManagedObject> holdingMos = new ArrayList<>();
        boolean assetAllocation = holdingLoaderArguments.getLookthroughState().isAssetAllocation();
        boolean holdingsSimulation = holdingLoaderArguments.isHoldingsSimulation();
        boolean aggregateSameSecurity = holdingLoaderArguments.isInstrumentAggregation();
        boolean isAggregatedPortfolio = TPortfolioTypeType.isAggregated(portfolioManager.getPortfolio(ptfId));

        HoldingsAggregate holdingsAggregate = new HoldingsAggregate(holdingsSimulation, aggregateSameSecurity, isAggregatedPortfolio,
                assetAllocation, true);

        FundInFundTreeState aggregatedPortfolioTreeState = new FundInFundTreeState(ptfId, holdingLoaderArguments,
                technicalContext.getDb(), holdingsAggregate);

        // Records each child's master node with its converter; it becomes this tree's master info
        // only on the asset-allocation branch.
        FundNodeState ptfInfoToAggregate = new FundNodeState(ptfId, holdingLoaderArguments, null);
        for (ManagedObject compositionMo : compositionMos) {
            Integer childPtfId = compositionMo.get(PortfolioCompositionType.CHILD_PTF_ID);

            // Calculate the quantita values on equivalent base amount
            FundInFundTreeState childTreeState = computeForPortfolio(childPtfId, holdingProvider, true, null);
            AggregatedPtfHoldingAmountConverter converter = getAggregatedPtfHoldingAmountConverter(calculDate, portfMo,
                    childPtfId);

            // We need to have a childTreeState, as wee need to store per
            // portfolio the cash amount for each portfolio, in order to provide
            // a correct amount per portfolio (to be then aggregated). It
            // remains as a basis to process the adjustment of the total cash.
            childTreeState.setConverter(converter);

            // Read after setConverter, so the child tree already carries the converter used for
            // its cash amounts.
            MoList childHoldingMos = childTreeState.getHoldingMos();

            ptfInfoToAggregate.addAggregatedNode(childTreeState.getMasterPtfInfo(), converter);

            // The flag does not change inside the loop, so every child takes the same branch and
            // the check after the loop matches it.
            if (holdingsAggregate.isAssetAllocationWithoutInstrumentAggregation())
                aggregatedPortfolioTreeState.addConvertedChildTreeState(childTreeState, converter);
            else {
                for (ManagedObject childHoldingMo : childHoldingMos) {
                    holdingMos.add(converter.convertHoldingMo(childHoldingMo));
                }
            }
        }
        if (holdingsAggregate.isAssetAllocationWithoutInstrumentAggregation()) {

            aggregatedPortfolioTreeState.setMasterPtfInfo(ptfInfoToAggregate);
            // Runs once, after all children are added and the master info has been replaced.
            aggregatedPortfolioTreeState.recomputeCoeff();

            // The aggregated portfolio id is removed from the ancestor stack once its children
            // are processed.
            leaveAggregatedPortfolio();
            return aggregatedPortfolioTreeState;

        } else {
            // The ancestor is popped before aggregation, so the stack is back to its entry depth
            // on this branch too.
            leaveAggregatedPortfolio();

            // Assuming an aggregated portfolio is a one level lookthrough. Not
            // possible otherwise as there is no ID of the underlying portfolio
            // to be able to recompute a cash weight.
            return HoldingDataProcessor.aggregateHoldings(holdingLoaderArguments, holdingMos, managerProvider, portfolioManager, holdingsAggregate);
        }
    }

    /**
     * Builds a converter with the child portfolio's currency first and the aggregated portfolio's
     * currency second, at the given date.
     */
    private AggregatedPtfHoldingAmountConverter getAggregatedPtfHoldingAmountConverter(Date date, ManagedObject portfMo, Integer childPtfId) {
        ManagedObject childPtfMo = portfolioManager.getPortfolio(childPtfId);

        return new AggregatedPtfHoldingAmountConverter(Currency.create(childPtfMo, PortfolioType.CURRENCY_ID), Currency.create(portfMo,
                PortfolioType.CURRENCY_ID), date, managerProvider);
    }

    /**
     * A fund-in-fund setting name id takes precedence; without one, the configuration id is used.
     * The get() call builds the setting manager now rather than on first use during lookthrough.
     */
    private static void initialiseMasterPortfolioWithFifSettingsNameId(ManagerProvider managerProvider, TechnicalContext technicalContext,
            HoldingLoaderArguments holdingLoaderArguments) {

        Integer masterPortfId = holdingLoaderArguments.getPortfolioId();
        Integer portConfigId = holdingLoaderArguments.getConfigId();
        Integer fifSettingsNameId = holdingLoaderArguments.getFundInFundSettingNameId();

        FundInFundSettingManagerProvider fundInFundSettingManagerProvider = technicalContext
                .getFromServicesRepository(FundInFundSettingManagerProvider.class);

        if (fifSettingsNameId != null) {

            fundInFundSettingManagerProvider.initialiseWithFifSettingsNameId(masterPortfId, fifSettingsNameId,
                    managerProvider.getInstrumentManager(), technicalContext.getMessageHandler());
        } else {

            fundInFundSettingManagerProvider.initialise(masterPortfId, portConfigId, managerProvider.getInstrumentManager(),
                    technicalContext.getMessageHandler(), false);
        }
        // Forcing the initialization
        fundInFundSettingManagerProvider.get();
    }

    private void enterAggregatedPortfolio(Integer aggPtfId) {
        // As only one level is allowed for an aggregated portfolio, this avoids
        // managing the notion of portfolio parent.
        hierarchyManager.startFund(aggPtfId);
    }

    private void leaveAggregatedPortfolio() {
        hierarchyManager.leaveFund();
    }

    /**
     * Walks ptfId as the root fund, with no fund holding above it, over a period built from the
     * arguments' date.
     */
    private FundInFundTreeState computeForStandardPortfolio(Integer ptfId, HoldingProvider fundInFundDataProvider,
            boolean runningAggregatePortfolio, Set<Integer> allPortfShareMos) {

        boolean assetAllocation = holdingLoaderArguments.getLookthroughState().isAssetAllocation();
        boolean holdingsSimulation = holdingLoaderArguments.isHoldingsSimulation();
        boolean aggregateSameSecurity = holdingLoaderArguments.isInstrumentAggregation();
        boolean isAggregatedPortfolio = TPortfolioTypeType.isAggregated(portfolioManager.getPortfolio(ptfId));

        HoldingsAggregate holdingsAggregate = new HoldingsAggregate(holdingsSimulation, aggregateSameSecurity, isAggregatedPortfolio,
                assetAllocation, runningAggregatePortfolio);

        FundInFundTreeState fundInFundTreeState = new FundInFundTreeState(ptfId, holdingLoaderArguments, technicalContext.getDb(),
                holdingsAggregate);

        Period period = new PeriodImpl(holdingLoaderArguments.getDate());

        computeFund(null, ptfId, ptfId, fundInFundTreeState, period, fundInFundDataProvider, allPortfShareMos);

        return fundInFundTreeState;
    }

    /**
     * Core of the recursion. The fund is pushed, its holdings are loaded with the current ancestor
     * list and master id, and each holding is either looked through or processed as a simple
     * instrument. The tree state and the hierarchy are entered in one order and left in the
     * reverse order.
     */
    private void computeFund(ManagedObject fundHoldingMo, Integer masterPtfId, Integer fundId, FundInFundTreeState fundInFundTreeState,
            Period periodLag, HoldingProvider fundInFundDataProvider, Set<Integer> allPortfShareMos) {

        // Pushed before loading, so the ancestor list includes this fund and allowsReplacement
        // rejects any underlying already on the stack: with A holding B holding A, the stack is
        // [A, B] when B's holding of A is met, so A is refused and kept as a simple instrument.
        hierarchyManager.startFund(fundId);

        List<ManagedObject> holdingMos = fundInFundDataProvider.loadDataMos(fundId, periodLag, true, hierarchyManager.getAncestorPtfIds(), masterPtfId,
                portfolioManager);

        // Called on every fund entry, not only for the root.
        fundInFundTreeState.initManagers(managerProvider, portfolioManager, technicalContext);
        fundInFundTreeState.enterFund(fundId, fundHoldingMo, holdingMos, fundInFundChecker);

        for (ManagedObject holdingMo : holdingMos) {

            if (!processFundHolding(masterPtfId, fundInFundTreeState, periodLag, fundInFundDataProvider, holdingMo)) {

                // Stays false for the root fund (no fund holding) and for aggregated children
                // (null set). Inside a looked-through fund it is true when the underlying
                // portfolio has more than one instrument: ids {101, 102} give true, {101} gives
                // false.
                boolean isMultiShares = false;
                if (!(fundHoldingMo == null)) {
                    isMultiShares = allPortfShareMos != null && allPortfShareMos.size() > 1;
                }
                fundInFundTreeState.processSimpleInstrument(holdingMo, managerProvider, portfolioManager, holdingLoaderArguments.getDate(),
                        isMultiShares);
            }
        }

        // Tree state is left before the hierarchy pops, mirroring the entry order.
        fundInFundTreeState.leaveFund();

        hierarchyManager.leaveFund();
    }

    /**
     * Returns true only when the holding was replaced by a recursive lookthrough; false tells the
     * caller to process it as a simple instrument.
     */
    private boolean processFundHolding(Integer masterPtfId, FundInFundTreeState fundInFundTreeState, Period periodLag,
            HoldingProvider fundInFundDataProvider, ManagedObject fundHoldingMo) {

        Integer instrId = fundHoldingMo.get(ATTRHoldingType.INSTR_ID);

        PortfolioInstrumentsManager portfolioInstrumentsManager = managerProvider.getPortfolioInstrumentsManager();

        // A null id means the instrument is not backed by a portfolio, which ends the lookthrough
        // on this branch.
        Integer underlyingPtfId = portfolioInstrumentsManager.getUnderlyingPtf(instrId);

        if (underlyingPtfId != null) {
            ManagedObject underlyingPtfMo = portfolioManager.getPortfolio(underlyingPtfId);

            // With overrideWithSetting true, the fund-in-fund settings manager decides once the
            // loop and authorization checks pass; the check uses the begin date of the current
            // period.
            boolean underlyingAllowsReplacement = hierarchyManager.allowsReplacement(instrId, periodLag.getBeginDate(), underlyingPtfMo, true,
                    masterPtfId, fundHoldingMo, managerProvider.getInstrumentManager().getInstrumentGroup());

            // computes the new period lag for next fund in hierarchy (Lookthrough under share settings)
            Period underlyingPeriodLag = hierarchyManager.getPeriodLag(fundHoldingMo);

            // The underlying portfolio's instruments become the share set for the nested call; the
            // set stays null when none are returned, which keeps isMultiShares false there.
            List<Integer> underlyingIntrs =  portfolioInstrumentsManager.getUnderlyingIntrs(underlyingPtfId);
            Set<Integer> shareusedForFund = null;
            if (underlyingIntrs != null) {
            	shareusedForFund = new HashSet<Integer>(underlyingIntrs);                
            }
            // Three outcomes: allowed with a lag recurses and returns true; allowed without a lag
            // flags noHoldingsFound, logs, and keeps the holding as is; not allowed keeps the
            // holding as is.
            if (underlyingAllowsReplacement && underlyingPeriodLag != null) {
                computeFund(fundHoldingMo, masterPtfId, underlyingPtfId, fundInFundTreeState, underlyingPeriodLag, fundInFundDataProvider, shareusedForFund);
                return true;
            } else if (underlyingAllowsReplacement) {
                // Lookthrough not possible as no dated entry has been found so far for the underlying portfolio. Convert the holding as is
                holdingLoaderArguments.getLookthroughState().setNoHoldingsFound(true);
                
                Serializable portfName = (Serializable) underlyingPtfMo.get(PortfolioType.NAME);
                technicalContext.getMessageHandler().log(Message.info("msg.fundinfund.noholdingsfund").set("UNDERLYING_PTF", portfName));
            }

        } else {
            // End of the fund in fund lookthrough algo : no underlying existing, portfolio found
            holdingLoaderArguments.getLookthroughState().setLookthroughComplete(true);
        }
        return false;
    }

}

/*
 * Tracks a depth-first walk through a master portfolio's tree of underlying funds while holdings
 * are loaded recursively, and turns the accumulated per-instrument sums into holding objects.
 * enterFund pushes a new FundNodeState below the current one, processSimpleInstrument then adds
 * each child holding's per-field contributions into the shared HoldingsAggregate, and leaveFund
 * stores the node's valuation coefficient under its fund-only ancestor ids before returning to the
 * parent. getHoldingMos builds the result holdings and fills a map keyed by ancestor portfolio
 * ids, instrument and holding type. For aggregated portfolios, addConvertedChildTreeState merges
 * child tree states into this one and recomputeCoeff rebuilds coefficients across them.
 * initManagers must run before enterFund, and masterPtfInfo must be set before holdings below the
 * root are processed or coefficients are recomputed.
 */
package com.brabetor.functionaltools.fundinfund.fundinfund.holdings;

import com.brabetor.bfw.exception.BsmSystemException;
import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.services.TechnicalContext;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.functionaltools.CurrencyManager;
import com.brabetor.functionaltools.ManagerProvider;
import com.brabetor.functionaltools.PortfolioInstrumentsManager;
import com.brabetor.functionaltools.PortfolioManager;
import com.brabetor.functionaltools.fundinfund.fundinfund.FundInFundChecker;
import com.brabetor.functionaltools.holdings.HoldingLoaderArguments;
import com.brabetor.functionaltools.util.Currency;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.portfolio.ATTRHoldingType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.ShareNetValueType;
import com.brabetor.metamodel.portfolio.lookthrough.LookthroughState;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TSourceHoldingType;
import com.brabetor.treatments.TechnicalMessageHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Contains information about state of travels inside the tree of underlying of a master portfolio.<br>
 * This state is useful during recursive loading of holdings.<br>
 * <br>
 * Data processed are classified by portfolio and instrument where they come from and the current "leaf" node.<br>
 */

public class FundInFundTreeState {

    /**
     * Returns a Double for one holding field from the current node, the fund holding that leads
     * into it and a child holding inside that fund; processSimpleInstrument passes it to
     * FundNodeState.computeValue for each field.
     */
    interface Functor {
        Double compute(FundNodeState fundInFundState, ManagedObject fundHoldingMo, ManagedObject holdingMo, ManagerProvider managers, PortfolioManager portfolioManager);
    }

    /**
     * Top portfolio of this tree: enterFund compares against it to spot the root node, built
     * holdings fall back to it as portfolio id, and aggregation appends it to ancestor id lists.
     */
    private final Integer rootPtfId;
    /**
     * Taken from the loader arguments; the default valuation date of built holdings and the date
     * given to the empty-subfund check.
     */
    private final Date calculDate;

    /**
     * Filled once by initAggregatorFunctor; its keys are the double fields summed by
     * processSimpleInstrument and copied by createHoldingMo, and several keys share one functor
     * instance because the functors hold only final fields.
     */
    private final Map<DoubleField, Functor>          functorByField              = new HashMap<>();
    /**
     * Map <ancestor ptf ids, coef>.
     */
    private final Map<List<Integer>, Double>         coefByAncestorIds           = new HashMap<>();
    /**
     * Holdings keyed by ancestor portfolio ids, instrument id and holding type id.
     */
    private final TreeMap<AncestorIdAndHoldingTypeId, ManagedObject>                 holdingMoByAncestorPtfIds   = new TreeMap<>();
    /**
     * Fund holdings by ancestor portfolio ids.
     */
    private final Map<List<Integer>, ManagedObject>  fundHoldingMoByAncestorPtfIds = new HashMap<>();

    /**
     * When true, built holdings copy every field of the source holding and the cross rate is taken
     * as stored instead of recomputed.
     */
    private final boolean                            holdingsSimulation;
    private final @NotNull HoldingLoaderArguments    holdingLoaderArguments;
    /**
     * Null when the state is built through the PortfolioManager constructor; only the hedged-share
     * path of enterFund queries it.
     */
    private final Db                                 db;
    /**
     * Node of the root portfolio, set by enterFund when the entered id equals rootPtfId or by
     * setMasterPtfInfo; it supplies the master currency and the total valuation used by
     * recomputeCoeff.
     */
    private FundNodeState                            masterPtfInfo;
    /**
     * Node being visited: enterFund replaces it by a new child node and leaveFund restores its
     * parent, so a null parent marks the root level.
     */
    private FundNodeState                   currentNodeState;
    /**
     * List of aggregated portfolio from aggregated SSP
     */
    private final List<FundInFundTreeState>          aggregatedFundState         = new ArrayList<>();
    /**
     * Starts as no conversion; a parent tree state reads it in recomputeCoeff to express this
     * state's amounts in the parent's terms.
     */
    private HoldingAmountConverter                   converter                   = HoldingAmountConverter.NO_CONVERSION;
    /**
     * These three are null until initManagers runs; enterFund, computeCross and the NAV fallback
     * read them.
     */
    private ManagerProvider                          managerProvider;
    private PortfolioManager                         portfolioManager;
    private TechnicalContext technicalContext;
    /**
     * Aggregated holdings.
     */
    private final HoldingsAggregate holdingsAggregate;

    /**
     * Constructor for child state of aggregated SSP
     */
    public FundInFundTreeState(Integer ptfId, HoldingLoaderArguments holdingLoaderArguments, Db db, HoldingsAggregate holdingsAggregate) {
        this.holdingLoaderArguments = holdingLoaderArguments;
        this.rootPtfId = ptfId;
        this.calculDate = holdingLoaderArguments.getDate();
        this.db = db;
        this.holdingsSimulation = holdingLoaderArguments.isHoldingsSimulation();
        this.holdingsAggregate = holdingsAggregate;
        // Filling the functor map here gives both constructors the same set of summed fields.
        initAggregatorFunctor();
    }

    /**
     * Builds a root-level state whose current node has no parent, using the given manager for the
     * portfolio currency, since the portfolioManager field is still null at this point.
     */
    public FundInFundTreeState(HoldingLoaderArguments holdingLoaderArguments, PortfolioManager portfolioManager, HoldingsAggregate holdingsAggregate) {
        this(holdingLoaderArguments.getPortfolioId(), holdingLoaderArguments, null, holdingsAggregate);
        this.currentNodeState = new FundNodeState(
            holdingLoaderArguments.getPortfolioId(),
            holdingLoaderArguments,
            portfolioManager.getPortfolioCurrency(this.rootPtfId)
        );
    }

    /**
     * Must be called before enterFund or processSimpleInstrument, which read these collaborators
     * from the fields rather than from arguments.
     */
    public void initManagers(ManagerProvider managerProvider, PortfolioManager portfolioManager, TechnicalContext technicalContext) {
        this.managerProvider = managerProvider;
        this.portfolioManager = portfolioManager;
        this.technicalContext = technicalContext;
    }

    /**
     * QUANTITY uses the instrument-currency functor with the exchange date taken from the child
     * holding, portfolio-currency amounts use a plain ownership ratio, and instrument-currency
     * amounts multiply that ratio by a cross rate at the fund holding's date; exposure fields use
     * exposure totals instead of values.
     */
    private void initAggregatorFunctor() {
        functorByField.put(ATTRHoldingType.QUANTITY, new AmountInInstrCurrencyFunctor(ATTRHoldingType.VALUE_IN_PORTF_CUR, ATTRHoldingType.VALUE_IN_INSTR_CUR, false));
        AmountInPortfCurrencyFunctor valueInPortfCurrencyFunctor = new AmountInPortfCurrencyFunctor(ATTRHoldingType.VALUE_IN_PORTF_CUR);
        functorByField.put(ATTRHoldingType.VALUE_IN_PORTF_CUR,    valueInPortfCurrencyFunctor);
        functorByField.put(ATTRHoldingType.INT_AMOUNT_PORTF_CUR,  valueInPortfCurrencyFunctor);
        functorByField.put(ATTRHoldingType.PNL_PORTF_CUR,         valueInPortfCurrencyFunctor);
        functorByField.put(ATTRHoldingType.AVRG_COST_PORTF_CUR,   valueInPortfCurrencyFunctor);
        functorByField.put(ATTRHoldingType.EXP_IN_PORTF_CUR, new AmountInPortfCurrencyFunctor(ATTRHoldingType.EXP_IN_PORTF_CUR));
        AmountInInstrCurrencyFunctor valueInInstrCurrencyFunctor = new AmountInInstrCurrencyFunctor(
                ATTRHoldingType.VALUE_IN_PORTF_CUR, ATTRHoldingType.VALUE_IN_INSTR_CUR, true);
        functorByField.put(ATTRHoldingType.VALUE_IN_INSTR_CUR,   valueInInstrCurrencyFunctor);
        functorByField.put(ATTRHoldingType.INT_AMOUNT_INSTR_CUR, valueInInstrCurrencyFunctor);
        functorByField.put(ATTRHoldingType.PNL_INSTR_CUR,        valueInInstrCurrencyFunctor);
        functorByField.put(ATTRHoldingType.AVRG_COST_INSTR_CUR,  valueInInstrCurrencyFunctor);
        functorByField.put(ATTRHoldingType.EXP_IN_INSTR_CUR,     new AmountInInstrCurrencyFunctor(ATTRHoldingType.EXP_IN_PORTF_CUR, ATTRHoldingType.EXP_IN_INSTR_CUR, true));
    }

    /**
     * True while the walk is still at the root level, i.e. before any enterFund or after a
     * matching leaveFund.
     */
    private boolean hasNoParents() {
        return currentNodeState.getParent() == null;
    }

    public LookthroughState getLookthroughState() {
        return this.holdingLoaderArguments.getLookthroughState();
    }

    public boolean isHedgeShareOption() {
        return holdingLoaderArguments.isHedgeShareOptionEnabled();
    }

    /**
     * Creates the child node first, so the ancestor ids read afterwards already include the
     * entered portfolio; the fund holding is stored under a copy of that list so later changes to
     * the node's list do not alter the key. The root call passes a null fund holding and nothing
     * is stored for it.
     */
    public void enterFund(Integer portfId, final ManagedObject fundHoldingMo, List<ManagedObject> holdingMos, FundInFundChecker fundInFundChecker) {
        initialisationForHedgeShareOption(portfId, fundHoldingMo, holdingMos, fundInFundChecker);
        if (fundHoldingMo != null) {
            final List<Integer> portfolioAncestorIds = currentNodeState.getPortfolioAncestorIds();
            fundHoldingMoByAncestorPtfIds.put(new ArrayList<>(portfolioAncestorIds), fundHoldingMo);
        }
        if (IntegerUtils.equals(rootPtfId,portfId)) {
            masterPtfInfo = currentNodeState;
        }
    }

    /**
     * Both branches create the child node, add its holdings and check the sub-fund is not empty;
     * only the hedge-share branch also resolves the fund's share class and applies NAV-based
     * hedged-share amounts.
     */
    private void initialisationForHedgeShareOption(Integer portfId, ManagedObject fundHoldingMo, List<ManagedObject> holdingMos, FundInFundChecker fundInFundChecker) {
        if (!holdingLoaderArguments.isHedgeShareOptionEnabled()) {
            // Without the hedge-share option the node gets no share class id.
            currentNodeState = new FundNodeState(fundHoldingMo, currentNodeState, portfId, null, holdingLoaderArguments,
                    portfolioManager.getPortfolioCurrency(portfId));
            currentNodeState.addHoldings(holdingMos);
            // The check runs after addHoldings so it sees the node's summed value and exposure in
            // portfolio currency.
            fundInFundChecker.checkSubFundIsNotEmpty(currentNodeState.getValueAmount(ATTRHoldingType.VALUE_IN_PORTF_CUR),
                    currentNodeState.getValueAmount(ATTRHoldingType.EXP_IN_PORTF_CUR), portfId, calculDate);
            return;
        }
        Integer mutualFundShareId = null;
        ManagedObject mutualFundShareMo = null;
        // The fund's instrument id identifies exactly one share class row; executeAsUniqueMo is
        // used to fetch that single row.
        if (fundHoldingMo != null) {
            Integer mutualFundInstrumentId = fundHoldingMo.get(ATTRHoldingType.INSTR_ID);
            mutualFundShareMo = db.getQueryBuilder(PortfolioShareClassType.INSTANCE, Constraints.equal(PortfolioShareClassType.INSTRUMENT_ID, mutualFundInstrumentId))
                    .select(PortfolioShareClassType.PSH_CODE)
                    .select(PortfolioShareClassType.PORTF_ID)
                    .select(PortfolioShareClassType.CURRENCY_ID)
                    .getQuery()
                    .executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
            mutualFundShareId = mutualFundShareMo.get(PortfolioShareClassType.PORTF_SHARE_ID);
        }
        currentNodeState = new FundNodeState(fundHoldingMo, currentNodeState, portfId, mutualFundShareId, holdingLoaderArguments,
                portfolioManager.getPortfolioCurrency(portfId));
        // addHoldings reports whether the node holds hedged shares, which decides whether a
        // missing NAV is an error further on.
        final boolean hasHedgedShareInHoldingMos = currentNodeState.addHoldings(holdingMos);
        fundInFundChecker.checkSubFundIsNotEmpty(currentNodeState.getValueAmount(ATTRHoldingType.VALUE_IN_PORTF_CUR),
                currentNodeState.getValueAmount(ATTRHoldingType.EXP_IN_PORTF_CUR), portfId, calculDate);
        // Only sub-fund entries have a share class; the root entry has no fund holding and skips
        // NAV handling.
        if (mutualFundShareMo != null) {
            final ManagedObject shareNetValueMo = getShareNetValueWithCascading(fundHoldingMo, mutualFundShareId, mutualFundShareMo, hasHedgedShareInHoldingMos);
            if (shareNetValueMo != null) {
                final Currency navCurrency = Currency.createForCalcul(shareNetValueMo.get(ShareNetValueType.NAV_CURRENCY_ID));
                final Currency holdingCurrency = currentNodeState.getCurrency();
                Double navPtfBaseCcy = shareNetValueMo.get(ShareNetValueType.SHNV_PTF_TOTAL_NET_VALUE_IN_PTF_CCY);
                Double navShareBaseCcy = shareNetValueMo.get(ShareNetValueType.NET_VALUE_IN_PORTF_CUR);
                // Each missing base-currency NAV is filled independently from its raw value times
                // the cross rate from the NAV currency to the node currency at the NAV date; for
                // example a rate of 1.1 and a raw total of 1000 give 1100. If the rate lookup
                // fails, 1 is used and the raw value is kept.
                if (navPtfBaseCcy == null || navShareBaseCcy == null) {
                    final Double navCrossCurrency = getCrossCurrency(shareNetValueMo.get(ShareNetValueType.DATE), navCurrency, holdingCurrency, managerProvider.getCurrencyManager(), technicalContext.getMessageHandler());
                    navPtfBaseCcy = Optional.ofNullable(navPtfBaseCcy).orElseGet(()-> DoubleUtils.multiply(navCrossCurrency, shareNetValueMo.get(ShareNetValueType.SHNV_PTF_TOTAL_NET_VALUE)));
                    navShareBaseCcy = Optional.ofNullable(navShareBaseCcy).orElseGet(()-> DoubleUtils.multiply(navCrossCurrency, shareNetValueMo.get(ShareNetValueType.NET_VALUE)));
                }
                currentNodeState.computeHedgedShareAmounts(fundHoldingMo, navPtfBaseCcy, navShareBaseCcy);
            }
        }
    }

    /**
     * Returns the NAV row for the fund holding's date, or null; a missing row is only an error
     * when the node holds hedged shares, in which case an InvalidDataException names the share
     * code and id, the share currency ISO code, the date (simulation date preferred) and the
     * source holding code.
     */
    @Nullable
    private ManagedObject getShareNetValueWithCascading(final ManagedObject fundHoldingMo, final Integer mutualFundShareId, final ManagedObject mutualFundShareMo,
                                                        final boolean hasHedgedShareInHoldingMos) {
        // A null source holding id becomes -1 so the NAV query compares against a concrete value.
        final Integer fundSourceHoldingId = Optional.ofNullable(fundHoldingMo.<Integer>get(ATTRHoldingType.SOURCE_HOLDING_ID)).orElse(-1);
        final Date simulationDate = fundHoldingMo.get(ATTRHoldingType.SIMULATION_DATE);
        final Date holdingDate = fundHoldingMo.get(ATTRHoldingType.DATE);
        ManagedObject shareNetValueMo = loadShareNetValue(holdingDate, fundSourceHoldingId, simulationDate, mutualFundShareMo);
        if (shareNetValueMo == null && hasHedgedShareInHoldingMos) {
            final ManagedObject fundCurrencyMo = db.getQueryBuilder(TCurrencyType.INSTANCE,
                    Constraints.equal(TCurrencyType.ID, mutualFundShareMo.<Integer>get(PortfolioShareClassType.CURRENCY_ID)))
                    .select(TCurrencyType.CURRENCY_ISO_CODE)
                    .getQuery()
                    .executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
            // The source holding is looked up only when the fund holding actually has one;
            // otherwise the message gets a null code.
            final ManagedObject fundSourceHoldingMo = fundHoldingMo.<Integer>get(ATTRHoldingType.SOURCE_HOLDING_ID) == null ? null : db.getQueryBuilder(TSourceHoldingType.INSTANCE,
                    Constraints.equal(TSourceHoldingType.ID, fundSourceHoldingId))
                    .select(TSourceHoldingType.EXT_CODE)
                    .getQuery()
                    .executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
            throw new InvalidDataException(Message.error("msg.assetAllocation.hedgedShares.missingNAV")
                    .set("SHARE_CODE", mutualFundShareMo.getCode())
                    .set("SHARE_ID", mutualFundShareId)
                    .set("NAV_CURRENCY", fundCurrencyMo.get(TCurrencyType.CURRENCY_ISO_CODE))
                    .set("DATE", DateUtils.format(simulationDate != null ? simulationDate : holdingDate))
                    .set("SOURCE_HOLDING", fundSourceHoldingMo == null ? null : fundSourceHoldingMo.get(TSourceHoldingType.EXT_CODE)));
        }
        return shareNetValueMo;
    }

    /**
     * With a simulation date, NAVs on either the holding date or the simulation date match and the
     * descending date order makes the later one win; rows must also match the share class, the
     * share class currency and the source holding. Returns null when nothing matches.
     */
    private ManagedObject loadShareNetValue(Date holdingDate, Integer sourceHoldingId, Date simulationDate, ManagedObject mutualFundShareMo) {
        final Constraint dateConstraint;
        if (simulationDate != null) {
            dateConstraint = Constraints.in(ShareNetValueType.DATE, holdingDate, simulationDate);
        } else {
            dateConstraint = Constraints.equal(ShareNetValueType.DATE, holdingDate);
        }
        final MoList shareNetValues = db.getQueryBuilder(ShareNetValueType.INSTANCE,
                Constraints.and(
                        dateConstraint,
                        Constraints.equal(ShareNetValueType.PORTF_SHARE_ID, mutualFundShareMo.<Integer>get(PortfolioShareClassType.PORTF_SHARE_ID)),
                        Constraints.equal(ShareNetValueType.NAV_CURRENCY_ID, mutualFundShareMo.<Integer>get(PortfolioShareClassType.CURRENCY_ID)),
                        Constraints.equal(ShareNetValueType.SOURCE_HOLDING_ID, sourceHoldingId)
                )
        ).selectAll().orderByDesc(ShareNetValueType.DATE).getQuery().executeAsMoList();
        return shareNetValues.getFirstOrNull();
    }

    /**
     * Must pair with an earlier enterFund: it records the node's coefficient under its fund-only
     * ancestor ids, defaulting to 1 when the node has none, and then steps back to the parent.
     */
    public void leaveFund() {
        final Double coef = currentNodeState.getCoefOnHoldingValuationField();
        final List<Integer> portfolioAncestorIdsForFundOnly = currentNodeState.getPortfolioAncestorIdsWithOnlyFunds();
        coefByAncestorIds.put(portfolioAncestorIdsForFundOnly, coef == null ? 1D : coef);
        currentNodeState = currentNodeState.getParent();
    }

    /**
     * An aggregated portfolio without instrument aggregation returns the holdings merged by
     * addConvertedChildTreeState unchanged; otherwise one holding is built per aggregated entry.
     */
    public MoList getHoldingMos() {
        if (isPortfolioAggregated() && holdingsAggregate.isAssetAllocationWithoutInstrumentAggregation()) {
            return new MoList(holdingMoByAncestorPtfIds.values());
        }
        final MoList holdingMos = new MoList();
        for (HoldingValues holdingValues : holdingsAggregate.getHoldingValuesByKey().values()) {
            Date valuationDate = calculDate;
            // For asset allocation each holding keeps its own valuation date when it has one,
            // falling back to the calculation date.
            if (holdingsAggregate.assetAllocation) {
                valuationDate = holdingValues.getValuationDate() == null ? calculDate : holdingValues.getValuationDate();
            }
            final ManagedObject holdingMo = holdingsSimulation ? createHoldingMoWithAllFields(holdingValues, rootPtfId, valuationDate)
                    : createHoldingMo(holdingValues, rootPtfId, valuationDate);
            final Double valueAmount = holdingMo.get(ATTRHoldingType.VALUE_IN_PORTF_CUR);
            // Holdings whose portfolio-currency value is plus or minus infinity are dropped; NaN
            // is not infinite and is kept.
            if (valueAmount != null && Double.POSITIVE_INFINITY == Math.abs(valueAmount))
                continue;
            holdingMos.add(holdingMo);

            // Each built holding is also indexed by its node's ancestor ids, instrument and
            // holding type, so a later entry with the same key overwrites an earlier one and a
            // second call re-puts the same keys.
            final FundNodeState fundNodeState = holdingValues.getFundNodeState();
            if (fundNodeState != null) {
                final List<Integer> portfolioAncestorIds = fundNodeState.getPortfolioAncestorIds();
                // For instrument directly present in the root portfolio, do not add in holdingMoByAncestorPtfIds
                if (!portfolioAncestorIds.isEmpty()) {
                    AncestorIdAndHoldingTypeId ancestorIdAndHoldingTypeId = new AncestorIdAndHoldingTypeId(
                            portfolioAncestorIds,
                            holdingMo.get(ATTRHoldingType.INSTR_ID),
                            holdingMo.get(ATTRHoldingType.HOLD_TYPE_ID));
                    holdingMoByAncestorPtfIds.put(ancestorIdAndHoldingTypeId, holdingMo);
                }
            }
        }
        return holdingMos;
    }

    /**
     * Returns the internal map itself, so changes made by the caller, such as those in
     * addConvertedChildTreeState, affect this state.
     */
    public TreeMap<AncestorIdAndHoldingTypeId, ManagedObject> getHoldingMoByAncestorPtfIds() {
        return holdingMoByAncestorPtfIds;
    }

    /**
     * Returns the internal map itself; callers see and can change this state's entries.
     */
    public Map<List<Integer>, ManagedObject> getFundHoldingMoByAncestorPtfIds() {
        return fundHoldingMoByAncestorPtfIds;
    }

    public FundNodeState getMasterPtfInfo() {
        return masterPtfInfo;
    }

    /**
     * Used when the root node comes from elsewhere than an enterFund on rootPtfId.
     */
    public void setMasterPtfInfo(FundNodeState ptfInfoToAggregate) {
        this.masterPtfInfo = ptfInfoToAggregate;
    }

    /**
     * Returns the internal map itself; recomputeCoeff on a parent state reads child coefficients
     * through the field directly.
     */
    public Map<List<Integer>, Double> getCoefByAncestorIds() {
        return coefByAncestorIds;
    }

    /**
     * Portfolio id falls back to the root when the aggregated entry has none; every functor field
     * is copied from the summed values, while price, accrued interest, unit cost, cross and free
     * fields come from the values processSimpleInstrument stored.
     */
    private ManagedObject createHoldingMo(HoldingValues holdingValues, Integer rootPtfId, Date date) {
        final ManagedObjectBuilder builder = ManagedObjectBuilder.init(ATTRHoldingType.INSTANCE)
                .set(ATTRHoldingType.PORTFOLIO_ID, holdingValues.getPortfId() == null ? rootPtfId : holdingValues.getPortfId())
                .set(ATTRHoldingType.DATE, date)
                .set(ATTRHoldingType.SIMULATION_DATE, holdingValues.getSimulationDate())
                .set(ATTRHoldingType.INSTR_ID, holdingValues.getInstrId())
                .set(ATTRHoldingType.HOLD_TYPE_ID, holdingValues.getHoldingTypeId());
        for(DoubleField field : functorByField.keySet()) {
            builder.set(field, holdingValues.getValue(field));
        }
        return builder
                .set(ATTRHoldingType.PRICE, holdingValues.getPrice())
                .set(ATTRHoldingType.ACCRUED_INT_RATE, holdingValues.getAccruedInterest())
                .set(ATTRHoldingType.UNIST_COST_INSTR_CUR, holdingValues.getUnitPriceInInstrCcy())
                .set(ATTRHoldingType.CROSS_CUR, holdingValues.getCross())
                .set(ATTRHoldingType.FREE_CARAC_1, holdingValues.getFreeFields().getCarac1())
                .set(ATTRHoldingType.FREE_CARAC_2, holdingValues.getFreeFields().getCarac2())
                .set(ATTRHoldingType.FREE_CARAC_3, holdingValues.getFreeFields().getCarac3())
                .set(ATTRHoldingType.FREE_CARAC_4, holdingValues.getFreeFields().getCarac4())
                .set(ATTRHoldingType.FREE_CARAC_5, holdingValues.getFreeFields().getCarac5())
                .set(ATTRHoldingType.FREE_VALUE_1, holdingValues.getFreeFields().getValue1())
                .set(ATTRHoldingType.FREE_VALUE_2, holdingValues.getFreeFields().getValue2())
                .set(ATTRHoldingType.FREE_VALUE_3, holdingValues.getFreeFields().getValue3())
                .set(ATTRHoldingType.FREE_VALUE_4, holdingValues.getFreeFields().getValue4())
                .set(ATTRHoldingType.FREE_VALUE_5, holdingValues.getFreeFields().getValue5())
                .set(ATTRHoldingType.FREE_DATE_1, holdingValues.getFreeFields().getDate1())
                .set(ATTRHoldingType.FREE_DATE_2, holdingValues.getFreeFields().getDate2())
                .set(ATTRHoldingType.FREE_DATE_3, holdingValues.getFreeFields().getDate3())
                .set(ATTRHoldingType.FREE_DATE_4, holdingValues.getFreeFields().getDate4())
                .set(ATTRHoldingType.FREE_DATE_5, holdingValues.getFreeFields().getDate5())
                .getMo();
    }

    /**
     * Used for holdings simulation: after setting the key fields, it copies every non-key field
     * from the stored source holding, so the summed functor values are not used here.
     */
    private static ManagedObject createHoldingMoWithAllFields(HoldingValues holdingValues, Integer rootPtfId, Date date) {
        final ManagedObjectBuilder builder = ManagedObjectBuilder.init(ATTRHoldingType.INSTANCE)
                .set(ATTRHoldingType.PORTFOLIO_ID, holdingValues.getPortfId() == null ? rootPtfId : holdingValues.getPortfId())
                .set(ATTRHoldingType.DATE, date)
                .set(ATTRHoldingType.INSTR_ID, holdingValues.getInstrId())
                .set(ATTRHoldingType.HOLD_TYPE_ID, holdingValues.getHoldingTypeId());
        // Copy every non-key field from the source holding
        for (Field field : ATTRHoldingType.INSTANCE.getFieldsWithoutKeyFields()) {
            builder.set(field, holdingValues.getHoldingMo().get(field));
        }
        return builder.getMo();
    }


    /**
     * Adds one leaf holding into the aggregate entry for the current node: each functor field's
     * computed contribution is summed into the entry, and quantity is also kept as the last
     * quantity. The underlying portfolio of the instrument, if any, is passed to the node's
     * computation.
     */
    public void processSimpleInstrument(final ManagedObject holdingMo, final ManagerProvider managerProvider,
                                        final PortfolioManager portfolioManager, final Date date, final boolean isMultiShares) {
        final HoldingValues holdingValues = holdingsAggregate.getOrCreateHoldingValues(holdingMo, isMultiShares, currentNodeState, rootPtfId);
        final PortfolioInstrumentsManager portfolioInstrumentsManager = managerProvider.getPortfolioInstrumentsManager();
        final Integer instrId = holdingMo.get(ATTRHoldingType.INSTR_ID);
        final Integer underlyingPtf = portfolioInstrumentsManager.getUnderlyingPtf(instrId);
        for (Map.Entry<DoubleField, Functor> fieldFunctorEntry : functorByField.entrySet()) {
            final DoubleField field = fieldFunctorEntry.getKey();
            final Double calculatedValue = currentNodeState.computeValue(holdingMo, field, managerProvider, portfolioManager, underlyingPtf, fieldFunctorEntry.getValue());
            if (ATTRHoldingType.QUANTITY.equals(field)) {
                holdingValues.setLastQuantity(calculatedValue);
            }
            holdingValues.addToField(field, calculatedValue);
        }
        // Outside simulation the cross is recomputed against the master currency; in simulation
        // the holding's stored cross is kept.
        if (!holdingsSimulation) {
            holdingValues.setCross(computeCross(holdingMo, managerProvider.getCurrencyManager(), portfolioManager, date));
        } else {
            holdingValues.setCross(holdingMo.get(ATTRHoldingType.CROSS_CUR));
        }
        holdingValues.setPrice(holdingMo.get(ATTRHoldingType.PRICE));
        holdingValues.setAccruedInterest(holdingMo.get(ATTRHoldingType.ACCRUED_INT_RATE));
        holdingValues.setUnitCostPrices(holdingMo.get(ATTRHoldingType.UNIST_COST_INSTR_CUR));
        holdingValues.setFreeFields(holdingMo);
    }

    /**
     * At the root level the holding's own cross is returned. Below it, the cross is value in
     * instrument currency divided by value in portfolio currency times the rate from the holding
     * portfolio's currency to the master currency; e.g. 220 / (100 × 1.1) = 2.0. Needs
     * masterPtfInfo and technicalContext to be set.
     */
    private Double computeCross(ManagedObject holdingMo, CurrencyManager currencyManager, PortfolioManager portfolioManager, Date date) {
        if (hasNoParents()) {
            return holdingMo.get(ATTRHoldingType.CROSS_CUR);
        }
        final Double valInstrCur = holdingMo.get(ATTRHoldingType.VALUE_IN_INSTR_CUR);
        final Double valPortfCur = holdingMo.get(ATTRHoldingType.VALUE_IN_PORTF_CUR);
        final Currency heldCurrency = portfolioManager.getPortfolioCurrency(holdingMo.get(ATTRHoldingType.PORTFOLIO_ID));
        final Double crossCurrency = getCrossCurrency(date, heldCurrency, getMasterCurrency(), currencyManager, technicalContext.getMessageHandler());
        return DoubleUtils.divide(valInstrCur, DoubleUtils.multiply(valPortfCur, crossCurrency));
    }

    /**
     * A failed rate lookup is logged as a warning and gives 1, so callers continue with amounts
     * left unconverted instead of failing.
     */
    private static Double getCrossCurrency(Date date, Currency fromCurrency, Currency toCurrency, CurrencyManager currencyManager, TechnicalMessageHandler messageHandler) {
        try {
            return currencyManager.getCrossCurrency(date, fromCurrency, toCurrency);
        } catch (BsmSystemException e) {
            messageHandler.log(Message.overrideLevel(Message.WARNING, e.getFunctionalMessage()));
            return 1D;
        }
    }

    /**
     * Requires masterPtfInfo to be set.
     */
    private Currency getMasterCurrency() {
        return masterPtfInfo.getCurrency();
    }

    private Integer getRootPtfId() {
        return rootPtfId;
    }

    /**
     * Registers the child for recomputeCoeff and marks this portfolio as aggregated, then merges
     * the child's holdings converted by the given converter. Each key's hierarchy list is extended
     * with this root id unless it already ends with it, e.g. [12, 7] under root 3 becomes [12, 7,
     * 3]; keys are expected to be non-empty, which getHoldingMos ensures for the holdings map.
     */
    public void addConvertedChildTreeState(FundInFundTreeState childTreeState, AggregatedPtfHoldingAmountConverter converter) {
        aggregatedFundState.add(childTreeState);
        // Add all holding from subtree on master ptf
        for (Map.Entry<AncestorIdAndHoldingTypeId, ManagedObject> entry : childTreeState.getHoldingMoByAncestorPtfIds().entrySet()) {
            AncestorIdAndHoldingTypeId ancestorPtfIds = entry.getKey();
            List<Integer> hierarchy = ancestorPtfIds.getHierarchy();
            if (!Objects.equals(hierarchy.get(hierarchy.size() - 1), rootPtfId)) {
                hierarchy.add(rootPtfId);
            }
            ManagedObject convertedHoldingMo = converter.convertHoldingMo(entry.getValue());
            holdingMoByAncestorPtfIds.put(ancestorPtfIds, convertedHoldingMo);
        }
        // Add all fund holdings (for fund in fund)
        Map<List<Integer>, ManagedObject> childMap = childTreeState.getFundHoldingMoByAncestorPtfIds();
        // Fund holdings are cloned with their portfolio id replaced by this root id; their amounts
        // are not passed through the converter. Equal keys from different children overwrite each
        // other.
        for (Map.Entry<List<Integer>, ManagedObject> entry : childMap.entrySet()) {
            ManagedObject convertedFundHoldingMo = entry.getValue();
            ManagedObjectBuilder builder = convertedFundHoldingMo.cloneBuilder().set(ATTRHoldingType.PORTFOLIO_ID, rootPtfId);
            List<Integer> hierarchy = entry.getKey();
            if (!Objects.equals(hierarchy.get(hierarchy.size() - 1), rootPtfId)) {
                hierarchy.add(rootPtfId);
            }
            fundHoldingMoByAncestorPtfIds.put(hierarchy, builder.getMo());
        }
    }

    /**
     * For each child: its root's share in this root is its converted total value over this root's
     * total, stored under [childRoot, root]; e.g. 550 / 2200 = 0.25. Every child coefficient is
     * re-keyed with this root appended and scaled by convert(1), e.g. 0.4 × 1.1 = 0.44. Needs
     * masterPtfInfo set on this state and on each child.
     */
    public void recomputeCoeff() {
        Double totalValuation = masterPtfInfo.getValueAmount(ATTRHoldingType.VALUE_IN_PORTF_CUR);
        for (FundInFundTreeState childTreeState : aggregatedFundState) {
            Double valueAmount = childTreeState.masterPtfInfo.getValueAmount(ATTRHoldingType.VALUE_IN_PORTF_CUR);
            Double valueInCurrency = childTreeState.converter.convert(valueAmount);
            List<Integer> aggregatedKey = Arrays.asList(childTreeState.getRootPtfId(), rootPtfId);
            Double childPtfInAggregated = DoubleUtils.divide(valueInCurrency, totalValuation);
            coefByAncestorIds.put(aggregatedKey, childPtfInAggregated);

            Double convertedChildCoefficient = childTreeState.converter.convert(1D);
            for (Map.Entry<List<Integer>, Double> coefByAncestorId : childTreeState.coefByAncestorIds.entrySet()) {
                ArrayList<Integer> newKey = new ArrayList<>(coefByAncestorId.getKey());
                newKey.add(rootPtfId);
                Double coefWithCurrencyConversionFactor = DoubleUtils.multiply(coefByAncestorId.getValue(), convertedChildCoefficient);
                coefByAncestorIds.put(newKey, coefWithCurrencyConversionFactor);
            }
        }
    }

    /**
     * True once addConvertedChildTreeState has been called at least once.
     */
    private boolean isPortfolioAggregated() {
        return !aggregatedFundState.isEmpty();
    }

    /**
     * Returns the fund holding's amount in the given field divided by the node's total of the same
     * field, ignoring the child holding; e.g. 250 / 1000 = 0.25.
     */
    private static class AmountInPortfCurrencyFunctor implements Functor {
        private final DoubleField ptfAmountField;

        AmountInPortfCurrencyFunctor(DoubleField ptfAmountField) {
            this.ptfAmountField = ptfAmountField;
        }

        @Override
        public Double compute(FundNodeState parentInfo, ManagedObject parentHoldingMo, ManagedObject childHoldingMo,
                              ManagerProvider managerProvider, PortfolioManager portfolioManager) {
            final Double parentInstrumentAmount = parentHoldingMo.get(ptfAmountField);
            return DoubleUtils.divide(parentInstrumentAmount, parentInfo.getValueAmount(ptfAmountField));
        }
    }

    /**
     * Returns the fund holding's ownership ratio, its instrument-currency amount over the node's
     * total in portfolio currency, times the rate from the fund instrument's currency to the child
     * portfolio's currency; e.g. 300 / 1200 = 0.25 and a rate of 0.9 give 0.225. A failed rate
     * lookup gives 1 without logging.
     */
    private static class AmountInInstrCurrencyFunctor implements Functor {
        private final DoubleField ptfAmountField;
        private final DoubleField parentInstrumentAmountField;
        private final boolean lookDateOnParent;

        AmountInInstrCurrencyFunctor(DoubleField ptfAmountField, DoubleField parentInstrumentAmountField, boolean lookDateOnParent) {
            this.ptfAmountField = ptfAmountField;
            this.parentInstrumentAmountField = parentInstrumentAmountField;
            this.lookDateOnParent = lookDateOnParent;
        }

        @Override
        public Double compute(FundNodeState parentInfo, ManagedObject parentHoldingMo, ManagedObject childHoldingMo,
                              ManagerProvider managerProvider, PortfolioManager portfolioManager) {
            final Integer parentInstrId = parentHoldingMo.get(ATTRHoldingType.INSTR_ID);
            final Date date;
            // Quantity uses the child holding's date; the amount fields use the fund holding's
            // date.
            if (lookDateOnParent) {
                date = parentHoldingMo.get(ATTRHoldingType.DATE);
            } else {
                date = childHoldingMo.get(ATTRHoldingType.DATE);
            }
            final ManagedObject instrMo = managerProvider.getInstrumentManager().get(parentInstrId);
            final Currency instrCur = Currency.create(instrMo, ATTRInstrumentType.CURRENCY_ID);
            final Currency heldCurrency = portfolioManager.getPortfolioCurrency(childHoldingMo.get(ATTRHoldingType.PORTFOLIO_ID));
            final Double crossCurrency = getCrossCurrency(date, instrCur, heldCurrency, managerProvider.getCurrencyManager(), TechnicalMessageHandler.NULL);
            final Double parentInstrumentAmount = parentHoldingMo.get(parentInstrumentAmountField);
            final Double ownershipRatio = DoubleUtils.divide(parentInstrumentAmount, parentInfo.getValueAmount(ptfAmountField));
            return DoubleUtils.multiply(crossCurrency, ownershipRatio);
        }
    }

    /**
     * Set before a parent state calls recomputeCoeff, which reads this converter for the child's
     * total and coefficients.
     */
    public void setConverter(HoldingAmountConverter converter) {
        this.converter = converter;
    }

    /**
     * Delegates to the shared aggregate, so all states built with the same aggregate answer alike.
     */
    public boolean isAggregateSameSecurity() {
        return holdingsAggregate.isAggregateSameSecurity();
    }
}

/*
 * Supplies the holding records for a portfolio over a period and caches them by portfolio and
 * holding date. A standard portfolio gives its own holdings at the period's begin date. Any other
 * portfolio that is not a GIPS composite gathers the holdings of each child in its composition and
 * converts them into the parent's currency. When overrideWithSetting is on, a holding on an
 * index-based instrument that the fund-in-fund settings allow to split is replaced by one
 * synthetic holding per index constituent. The index weightings come from a reusable query that
 * stays open until close. The analysis period decides whether instruments load once for the whole
 * period or once per date.
 */
package com.brabetor.functionaltools.fundinfund.fundinfund.holdings;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.services.TechnicalContext;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.KeyPair;
import com.brabetor.core.util.period.Period;
import com.brabetor.functionaltools.InstrumentManager;
import com.brabetor.functionaltools.InstrumentManagerLoader;
import com.brabetor.functionaltools.ManagerProvider;
import com.brabetor.functionaltools.PortfolioManager;
import com.brabetor.functionaltools.fundinfund.fundinfund.settingmanagers.FundInFundSettingManager;
import com.brabetor.functionaltools.fundinfund.fundinfund.settingmanagers.FundInFundSettingManagerProvider;
import com.brabetor.functionaltools.holdings.HoldingCachedLoader;
import com.brabetor.functionaltools.util.Currency;
import com.brabetor.metamodel.index.IndexWeightingsType;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.UnderInstrType;
import com.brabetor.metamodel.portfolio.ATTRHoldingType;
import com.brabetor.metamodel.portfolio.PortfolioCompositionType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.jetbrains.annotations.NotNull;

public class HoldingProvider implements AutoCloseable {

    private final HoldingCachedLoader holdingCacheLoader;
    private final ManagerProvider managerProvider;
    private final ServicesRepository servicesRepository;
    private final ValueOperand ptfIdOperand = new ValueOperand(ATTRHoldingType.PORTFOLIO_ID);
    private final ValueOperand holdingDateOperand = new ValueOperand(ATTRHoldingType.DATE);
    /**
     * These two operands are bound into idxWeightingQuery at construction. rebase sets them before
     * each run, so one query serves every index and date.
     */
    private final ValueOperand idxWeightingDateOperand = new ValueOperand(IndexWeightingsType.IDXW_DATE);
    private final ValueOperand idxIdOperand = new ValueOperand(IndexWeightingsType.INDEX_ID);
    /**
     * Caches results by portfolio and holding date. The stored list is the one returned, so later
     * calls with the same pair get the same list instance.
     */
    private final Map<KeyPair<Integer, Date>, MoList> holdingMosByKey = new HashMap<>();
    private final Query idxWeightingQuery;
    private final ConstraintCollectorImpl constraintCollector;
    /**
     * Set by setAnalysisPeriod. While either date is null, instruments load for each holding date
     * on its own.
     */
    private Date beginDate;
    private Date endDate;
    /**
     * Portfolios whose instruments were already loaded for the whole analysis period. clearCache
     * does not reset this set.
     */
    private final Set<Integer> ptfIds = new HashSet<>();

    public HoldingProvider(final HoldingCachedLoader holdingCacheLoader,
                           final ManagerProvider managerProvider, final TechnicalContext technicalContext,
                           final ConstraintCollectorImpl constraintCollector) {
        this.holdingCacheLoader = holdingCacheLoader;
        this.managerProvider = managerProvider;
        this.constraintCollector = constraintCollector;
        this.servicesRepository = technicalContext.getServicesRepository();
        // Built once and not auto-closed, so close must be called to release it. It selects each
        // constituent's weight and instrument id for the index and date held in the two operands.
        idxWeightingQuery = technicalContext.getDb()
                .getQueryBuilder(IndexWeightingsType.INSTANCE,
                                 Constraints.and(Constraints.equal(IndexWeightingsType.INDEX_ID, this.idxIdOperand),
                                     Constraints.equal(IndexWeightingsType.IDXW_DATE, this.idxWeightingDateOperand)))
                .select(IndexWeightingsType.IDXW_INSTR_WEIGHT)
                .select(IndexWeightingsType.INSTRUMENT_ID)
                .getNotAutoClosedQuery();
    }

    public List<ManagedObject> loadDataMos(final Integer ptfId, final Period period, final boolean overrideWithSetting, final Stack<Integer> ancestorPtfIds, final Integer masterPtfId, final PortfolioManager portfolioManager) {
        // GIPS composites are rejected with an error that carries the portfolio name.
        if (TPortfolioTypeType.isGipsComposite(portfolioManager.getPortfolio(ptfId))) {
            throw new InvalidDataException(Message.error("msg.equity.noGips")
                                                   .set("PORTF_NAME", portfolioManager.getPortfolioName(ptfId)));
        } else if (TPortfolioTypeType.isStandard(portfolioManager.getPortfolio(ptfId))) {
            // Only the period's begin date is used for a standard portfolio's holdings.
            return getHoldingMos(ptfId, period.getBeginDate(), overrideWithSetting, ancestorPtfIds, masterPtfId);
        } else {
            // Each composition row in the period adds its child's begin-date holdings, converted
            // to this portfolio's currency. A child that appears in two rows therefore contributes
            // twice.
            final List<ManagedObject> compositionMos = portfolioManager.getCompositionDuringPeriod(ptfId, period.getBeginDate(), period.getEndDate());
            final List<ManagedObject> holdingMos = new ArrayList<>();
            for (final ManagedObject compositionMo : compositionMos) {
                final Integer childPtfId = compositionMo.get(PortfolioCompositionType.CHILD_PTF_ID);
                holdingMos.addAll(getHoldingConvertedCurrencyMos(childPtfId, ptfId, getHoldingMos(childPtfId, period.getBeginDate(), overrideWithSetting, ancestorPtfIds, masterPtfId), period.getBeginDate(),
                                                                 portfolioManager));
            }
            return holdingMos;
        }
    }

    @Override
    public void close() {
        idxWeightingQuery.close();
    }

    private List<ManagedObject> getHoldingMos(final Integer portfId, final Date holdingDate, final boolean overrideWithSetting, final Stack<Integer> ancestorPtfIds,
                                              final Integer masterPtfId) {
        // This runs before the cache check, so the collector records every requested portfolio and
        // date, cached or not.
        this.constraintCollector.addConstraints(portfId, holdingDate);
        final KeyPair<Integer, Date> key = new KeyPair(portfId, holdingDate);
        // The key holds only the portfolio and date. A cached list is returned whatever
        // overrideWithSetting, ancestor stack or master portfolio are passed now.
        if (this.holdingMosByKey.containsKey(key)) {
            return this.holdingMosByKey.get(key);
        }

        ptfIdOperand.setValue(portfId);
        holdingDateOperand.setValue(holdingDate);
        final List<ManagedObject> holdingMos = holdingCacheLoader.getHoldingMos(portfId, holdingDate);
        final MoList holdingMosToRetrieve = new MoList();
        // Without overrides, the loader's holdings are copied into a fresh list and cached
        // unchanged.
        if (!overrideWithSetting) {
            holdingMosToRetrieve.addAll(holdingMos);
            this.holdingMosByKey.put(key, holdingMosToRetrieve);
            return holdingMosToRetrieve;
        }

        // Instruments must be loaded before checkUnderInstrForRebase looks them up by id.
        final InstrumentManager instrumentManager = initialiseInstrumentManager(portfId, holdingDate);

        for (final ManagedObject holdingMo : holdingMos) {
            final Integer instrId = holdingMo.get(ATTRHoldingType.INSTR_ID);
            final Integer indexId = checkUnderInstrForRebase(instrumentManager, holdingDate, overrideWithSetting, ancestorPtfIds, masterPtfId, instrId);
            if (indexId != null) {
                final Double instrAmount = holdingMo.get(ATTRHoldingType.VALUE_IN_PORTF_CUR);
                final Double instrExposure = holdingMo.get(ATTRHoldingType.EXP_IN_PORTF_CUR);
                // The holding is replaced by its index constituents, and its portfolio-currency
                // value and exposure are scaled by each weight.
                holdingMosToRetrieve.addAll(rebase(portfId, holdingDate, holdingMo, indexId, instrExposure, instrAmount));
            } else {
                holdingMosToRetrieve.add(holdingMo);
            }
        }
        this.holdingMosByKey.put(key, holdingMosToRetrieve);
        return holdingMosToRetrieve;
    }

    @NotNull
    private InstrumentManager initialiseInstrumentManager(final Integer portfId, final Date holdingDate) {
        final InstrumentManager instrumentManager = this.managerProvider.getInstrumentManager();
        // A date inside the analysis period loads the whole period once per portfolio, and later
        // dates inside it load nothing. A date outside the period, or no period at all, loads that
        // single date on every call.
        final boolean between = this.beginDate != null && this.endDate != null && DateUtils.isBetween(holdingDate, this.beginDate, this.endDate);
        InstrumentManagerLoader instrumentManagerLoader = instrumentManager.getLoader();
        if (!this.ptfIds.contains(portfId) && between) {
            instrumentManagerLoader.loadFromHoldings(instrumentManager, portfId, this.beginDate, this.endDate);
            this.ptfIds.add(portfId);
        } else if (!between) {
            instrumentManagerLoader.loadFromHoldings(instrumentManager, portfId, holdingDate);
        }
        return instrumentManager;
    }

    private Integer checkUnderInstrForRebase(final InstrumentManager instrumentManager, final Date holdingDate, final boolean overrideWithSetting, final Stack<Integer> ancestorPtfIds, final Integer masterPtfId,
                                             final Integer instrId) {
        final ManagedObject instrMo = instrumentManager.get(instrId);
        final Integer instrTypeId = instrMo.get(ATTRInstrumentType.INSTR_TYPE_ID);
        // Returns the instrument's UNDER_INSTR as the index id only when overrides are on, the
        // underlying type is an index, and the settings allow either a future or a tracker split.
        // Otherwise it returns null and the holding is kept as is.
        if (overrideWithSetting && UnderInstrType.UNDER_TYPE_INDEX.getType().equals(instrMo.get(ATTRInstrumentType.UNDER_TYPE)) &&
            isFutureOrTrackerSplitAnalysisAllowed(holdingDate, ancestorPtfIds, instrId, instrTypeId, masterPtfId)) {
            return instrMo.get(ATTRInstrumentType.UNDER_INSTR);
        }
        return null;
    }

    private boolean isFutureOrTrackerSplitAnalysisAllowed(final Date holdingDate, final Stack<Integer> ancestorPtfIds, final Integer instrId, final Integer instrTypeId, final Integer masterPtfId) {
        // The setting manager is fetched from the services repository on every call.
        final FundInFundSettingManager fifSettingManager = this.servicesRepository.get(FundInFundSettingManagerProvider.class).get();
        return fifSettingManager.isFutureSplitAnalysisAllowed(instrId, holdingDate, instrTypeId, ancestorPtfIds, masterPtfId)
               ||
               fifSettingManager.isTrackerSplitAnalysisAllowed(instrId, holdingDate, instrTypeId, ancestorPtfIds, masterPtfId);
    }

    private MoList rebase(final Integer portfId, final Date holdingDate, final ManagedObject holdingMo, final Integer indexId, final Double instrExposure, final Double instrAmount) {
        this.idxIdOperand.setValue(indexId);
        this.idxWeightingDateOperand.setValue(holdingDate);
        final MoList indexWeightingMos = this.idxWeightingQuery.executeAsMoList();
        final MoList holdingMos = new MoList();
        for (final ManagedObject indexWeightingMo : indexWeightingMos) {
            // A missing constituent weight counts as zero, so that constituent's synthetic holding
            // gets zero-weighted amounts.
            double weight = indexWeightingMo.get(IndexWeightingsType.IDXW_INSTR_WEIGHT) == null ? 0.0
                    : indexWeightingMo.get(IndexWeightingsType.IDXW_INSTR_WEIGHT).doubleValue();
            // The synthetic key keeps the original portfolio, holding type and date, and takes the
            // constituent's instrument.
            final Key holdingMoKey = KeyBuilder.init(ATTRHoldingType.INSTANCE)
                    .set(ATTRHoldingType.PORTFOLIO_ID, portfId)
                    .set(ATTRHoldingType.INSTR_ID, indexWeightingMo.get(IndexWeightingsType.INSTRUMENT_ID))
                    .set(ATTRHoldingType.HOLD_TYPE_ID, holdingMo.get(ATTRHoldingType.HOLD_TYPE_ID))
                    .set(ATTRHoldingType.DATE, holdingDate)
                    .getKey();
            // Only exposure and value are set. For example, a weight of 0.6 on exposure 1000 and
            // value 500 gives exposure 600 and value 300.
            final ManagedObject dummyHoldingMo = ManagedObjectBuilder.init(ATTRHoldingType.INSTANCE, holdingMoKey)
                    .set(ATTRHoldingType.EXP_IN_PORTF_CUR, DoubleUtils.multiply(weight, instrExposure))
                    .set(ATTRHoldingType.VALUE_IN_PORTF_CUR, DoubleUtils.multiply(weight, instrAmount))
                    .getMo();
            holdingMos.add(dummyHoldingMo);
        }
        final MoList holdingMosToRetrieve = new MoList();
        // If the index has no weightings on that date, the original holding is kept instead of
        // being dropped.
        if (holdingMos.isEmpty()) {
            holdingMosToRetrieve.add(holdingMo);
        } else {
            holdingMosToRetrieve.addAll(holdingMos);
        }
        return holdingMosToRetrieve;
    }

    private List<ManagedObject> getHoldingConvertedCurrencyMos(final Integer childPtfId, final Integer fatherPtfId, final List<ManagedObject> holdingMos, final Date startDate, final PortfolioManager portfolioManager) {
        final Currency srcCurrency = portfolioManager.getPortfolioCurrency(childPtfId);
        final Currency targetCurrency = portfolioManager.getPortfolioCurrency(fatherPtfId);
        // One converter is built per child, from the child's currency to the father's, as of the
        // start date.
        final AggregatedPtfHoldingAmountConverter ptfHoldingAmountConverter = new AggregatedPtfHoldingAmountConverter(srcCurrency, targetCurrency,
                                                                                                                      startDate, this.managerProvider);
        final List<ManagedObject> convertedHoldingMos = new ArrayList<>();
        for (final ManagedObject holdingMo : holdingMos) {
            final ManagedObject convertedHoldingMo = ptfHoldingAmountConverter.convertHoldingMo(holdingMo);
            convertedHoldingMos.add(convertedHoldingMo);
        }
        return convertedHoldingMos;
    }

    public void setAnalysisPeriod(final Date beginDate, final Date endDate) {
        // A null date here makes initialiseInstrumentManager fall back to loading per date.
        this.beginDate = beginDate;
        this.endDate = endDate;
    }

    public void clearCache() {
        // Empties both the loader's cache and this provider's cache, so the next requests reload
        // from the loader.
        this.holdingCacheLoader.clear();
        this.holdingMosByKey.clear();
    }
}

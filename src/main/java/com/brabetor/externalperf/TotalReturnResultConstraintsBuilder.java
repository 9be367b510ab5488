/*
 * Builds database query constraints for reading total-return results: portfolio performances, an
 * optional extended performance type, over-period indicators and KIID results. A caller first
 * picks exactly one source with a by* method, which records the source kind and an optional
 * approval-date cap. Optional filterBy* calls then add equality filters for each result type.
 * Finally a date method or a search method combines a date predicate, the filters and the source
 * join in getConstraintForEntity. The state is read when that call is made, so by* and filterBy*
 * calls must come before the date and search calls.
 */
package com.brabetor.externalperf;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.lesserThan;
import static com.brabetor.core.sql.constraints.Constraints.or;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.KeyPair;
import com.brabetor.functionaltools.lotcomposition.BenchmarkLotCompositionService;
import com.brabetor.functionaltools.lotcomposition.IndexLotCompositionService;
import com.brabetor.functionaltools.lotcomposition.PortfolioLotCompositionService;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.functions.perf.setting.SettingGroupManager;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.param.BenchmarkLotCompoType;
import com.brabetor.metamodel.param.BenchmarkLotType;
import com.brabetor.metamodel.param.IndexLotCompoType;
import com.brabetor.metamodel.param.IndexLotType;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.portfolio.PortfOverPeriodIndicType;
import com.brabetor.metamodel.portfolio.PortfolioKIIDResultType;
import com.brabetor.metamodel.portfolio.PortfolioPerformancesType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.SettingGroupCompoType;
import com.brabetor.metamodel.portfolio.SettingGroupType;
import com.brabetor.metamodel.portfolio.TotalReturnResult;
import com.brabetor.metamodel.portfolio.TotalReturnSettingType;

import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Holds mutable state: every setter overwrites or extends fields on this instance and most return
 * it for chaining, so one instance serves one query setup.
 */
public class TotalReturnResultConstraintsBuilder {
    private final Source source;
    private final int userId;
    private final ServicesRepository servicesRepository;

    /**
     * Final per-result-type constraints produced by the date methods and exposed by the getters;
     * each stays null until a date method has set it.
     */
    private Constraint perfConstraint;
    private Constraint extendedPerfConstraint;
    private Constraint indicConstraint;
    private Constraint kiidConstraint;

    /**
     * Upper bound applied to calculation dates of share-level results; null means no cap, either
     * because viewAllResults was set or because no date was computed.
     */
    private Date approvalToDate;
    private SourceType sourceType;
    /**
     * Setting ids used only by the dynamic setting group branch, through an IN constraint on
     * TotalReturnSettingType.ID.
     */
    private Set<Integer> dynamicSettingIds;
    /**
     * Approval date computed before the viewAllResults override; only the setting group and
     * portfolio lot selectors set it, so it stays null for byPortfolio and byShare.
     */
    private Date computedApprovalDate;

    private ManagedObject settingGroupMo;
    private ManagedObject shareMo;
    private ManagedObject portfolioMo;
    private ManagedObject benchmarkMo;
    private ManagedObject benchmarkLotMo;
    private ManagedObject indexMo;
    private ManagedObject indexLotMo;

    /**
     * Per-type filter chains seeded with NULL_CONSTRAINT so each filterBy* call can AND onto them;
     * a type with no filter keeps the seed.
     */
    private Constraint filterByPerfConstraint = Constraint.NULL_CONSTRAINT;
    private Constraint filterByExtendedPerfConstraint = Constraint.NULL_CONSTRAINT;
    private Constraint filterByIndicConstraint = Constraint.NULL_CONSTRAINT;
    private Constraint filterByKiidConstraint = Constraint.NULL_CONSTRAINT;

    private final PortfolioLotCompositionService portfolioLotCompositionService;
    /**
     * Portfolio ids resolved from a lot composition by byPortfolioLot and reused by every later
     * constraint built for the lot branch.
     */
    private List<Integer> portfolioIds;

    /**
     * One value per source selector, except that both setting group selectors share
     * BY_SETTING_GROUP; the static and dynamic cases are told apart later by asking
     * SettingGroupManager about settingGroupMo.
     */
    private enum SourceType {
        BY_SETTING_GROUP, BY_PORTFOLIO, BY_PORTFOLIO_LOT, BY_SHARE, BY_BENCHMARK, BY_BENCHMARK_LOT, BY_INDEX, BY_INDEX_LOT
    }

    /**
     * Method references on Source that let searchCalculDate ask for either the latest or the
     * earliest calculation date with the same code path.
     */
    private static final SearchType MAX = Source::getMaxDate;
    private static final SearchType MIN = Source::getMinDate;

    /**
     * Signature matching Source.getMaxDate and Source.getMinDate: the date field to aggregate, a
     * filtering constraint and the fields to group by.
     */
    private interface SearchType {
        Date getDate(Source source, DateField field, Constraint constraint, Field[] groupByFields);
    }

    /**
     * Callback deciding how an external MoSet is refreshed with a list of objects: IN_SCREEN
     * leaves it untouched, while IN_WEBSERVCIES resets it to the given objects and their object
     * types as found by MoUtils.
     */
    public interface ExternalMoSetUpdatePolicy {
        ExternalMoSetUpdatePolicy IN_SCREEN = (externalMoSet, mos) -> {
        };

        ExternalMoSetUpdatePolicy IN_WEBSERVCIES = (externalMoSet, mos) -> {
            externalMoSet.reset(MoUtils.getObjectTypes(mos), mos);
        };

        void updateExternalMoSet(MoSet externalMoSet, List<ManagedObject> mos);
    }

    /**
     * Only way to create a builder, because the constructor is private.
     */
    public static TotalReturnResultConstraintsBuilder initialise(int userId, ServicesRepository servicesRepository,
            Db db) {
        return new TotalReturnResultConstraintsBuilder(userId, servicesRepository, db);
    }

    /**
     * Looks up the portfolio lot composition service once, while the index and benchmark lot
     * services are fetched on demand; all approval-date computations and date searches go through
     * the DbSource built on db.
     */
    private TotalReturnResultConstraintsBuilder(int userId, ServicesRepository servicesRepository, Db db) {
        this.userId = userId;
        this.servicesRepository = servicesRepository;
        this.portfolioLotCompositionService = servicesRepository.get(PortfolioLotCompositionService.class);
        this.source = new DbSource(db);
    }

    /**
     * Computes the group's approval date through ApprovalToDateUtils and keeps it in
     * computedApprovalDate even when viewAllResults removes the cap from approvalToDate.
     */
    public TotalReturnResultConstraintsBuilder byStaticSettingGroup(ManagedObject settingGroupMo,
            boolean viewAllResults) {
        this.settingGroupMo = settingGroupMo;
        this.computedApprovalDate = ApprovalToDateUtils.computeStaticSettingGroupApprovalToDate(settingGroupMo, source);
        this.approvalToDate = getApprovalToDateWithHabilitation(viewAllResults, computedApprovalDate);
        this.sourceType = SourceType.BY_SETTING_GROUP;
        return this;
    }

    /**
     * Like the static variant, but the approval date is computed from the given setting ids, and
     * those ids also drive the IN constraint in getConstraintForDynamicSettingGroup.
     */
    public TotalReturnResultConstraintsBuilder byDynamicSettingGroup(ManagedObject settingGroupMo,
            Set<Integer> dynamicSettingIds,
            boolean viewAllResults) {
        this.settingGroupMo = settingGroupMo;
        this.dynamicSettingIds = dynamicSettingIds;
        this.computedApprovalDate = ApprovalToDateUtils.computeDynamicSettingGroupApprovalToDate(dynamicSettingIds, source);
        this.approvalToDate = getApprovalToDateWithHabilitation(viewAllResults, computedApprovalDate);
        this.sourceType = SourceType.BY_SETTING_GROUP;
        return this;
    }

    /**
     * Takes the cap straight from the portfolio's APPROVAL_TO_DATE field instead of computing it,
     * and leaves computedApprovalDate untouched.
     */
    public TotalReturnResultConstraintsBuilder byPortfolio(ManagedObject portfolioMo, boolean viewAllResults) {
        this.portfolioMo = portfolioMo;
        this.approvalToDate = getApprovalToDateWithHabilitation(viewAllResults,
                portfolioMo.get(PortfolioType.APPROVAL_TO_DATE));
        this.sourceType = SourceType.BY_PORTFOLIO;
        return this;
    }

    /**
     * Resolves the lot to portfolio ids first, because the approval date is computed from those
     * ids. With backwardSearch set, only the composition at endDate is used and beginDate is
     * ignored; otherwise the composition over beginDate to endDate is used.
     */
    public TotalReturnResultConstraintsBuilder byPortfolioLot(ManagedObject portfolioLotMo, Date beginDate, Date endDate,
            boolean backwardSearch, boolean viewAllResults) {
        this.portfolioIds = getPortfolioIdsForLot(portfolioLotMo, beginDate, endDate, backwardSearch);
        this.computedApprovalDate = ApprovalToDateUtils.computePortfolioLotApprovalToDate(portfolioIds, source);
        this.approvalToDate = getApprovalToDateWithHabilitation(viewAllResults, computedApprovalDate);
        this.sourceType = SourceType.BY_PORTFOLIO_LOT;
        return this;
    }

    public TotalReturnResultConstraintsBuilder byShare(ManagedObject shareMo, boolean viewAllResults) {
        this.shareMo = shareMo;
        this.approvalToDate = getApprovalToDateWithHabilitation(viewAllResults,
                ApprovalToDateUtils.computeShareApprovalToDate(shareMo, source));
        this.sourceType = SourceType.BY_SHARE;
        return this;
    }

    /**
     * The benchmark and index selectors set no approval date, and their constraint builders never
     * read the cap.
     */
    public TotalReturnResultConstraintsBuilder byBenchmark(ManagedObject benchmarkMo) {
        this.benchmarkMo = benchmarkMo;
        this.sourceType = SourceType.BY_BENCHMARK;
        return this;
    }

    public TotalReturnResultConstraintsBuilder byBenchmarkLot(ManagedObject benchmarkLotMo) {
        this.benchmarkLotMo = benchmarkLotMo;
        this.sourceType = SourceType.BY_BENCHMARK_LOT;
        return this;
    }

    public TotalReturnResultConstraintsBuilder byIndex(ManagedObject indexMo) {
        this.indexMo = indexMo;
        this.sourceType = SourceType.BY_INDEX;
        return this;
    }

    public TotalReturnResultConstraintsBuilder byIndexLot(ManagedObject indexLotMo) {
        this.indexLotMo = indexLotMo;
        this.sourceType = SourceType.BY_INDEX_LOT;
        return this;
    }

    /**
     * Each add* setter replaces the previous value, so a second date method call overwrites the
     * constraints produced by the first.
     */
    public TotalReturnResultConstraintsBuilder addPortfolioPerformanceConstraint(Constraint perfConstraint) {
        this.perfConstraint = perfConstraint;
        return this;
    }

    public TotalReturnResultConstraintsBuilder addPortfolioExtendedPerformanceConstraint(
            Constraint extendedPerfConstraint) {
        this.extendedPerfConstraint = extendedPerfConstraint;
        return this;
    }

    public TotalReturnResultConstraintsBuilder addIndicatorsConstraint(Constraint indicConstraint) {
        this.indicConstraint = indicConstraint;
        return this;
    }

    public TotalReturnResultConstraintsBuilder addKiidConstraint(Constraint kiidConstraint) {
        this.kiidConstraint = kiidConstraint;
        return this;
    }

    /**
     * Restricts every result type to one exact calculation date. The extended performance
     * constraint is only set when an extended type exists; otherwise it keeps its earlier value.
     * Unlike its siblings this method returns nothing, so it ends a call chain.
     */
    public void addDateConstraint(Date searchedDate) {
        addPortfolioPerformanceConstraint(getDateConstraint(PortfolioPerformancesType.INSTANCE, searchedDate));
        ObjectType extendedType = PortfolioPerformancesType.getExtendedType();
        if (extendedType != null) {
            addPortfolioExtendedPerformanceConstraint(getDateConstraint(extendedType, searchedDate));
        }
        addIndicatorsConstraint(getDateConstraint(PortfOverPeriodIndicType.INSTANCE, searchedDate));
        addKiidConstraint(getDateConstraint(PortfolioKIIDResultType.INSTANCE, searchedDate));
    }

    /**
     * Reads the result metadata attached to the object type, builds an equality on its calculation
     * date field, then lets getConstraintForEntity add the filters and the source join.
     */
    private Constraint getDateConstraint(ObjectType objectType, Date nearestCalculDate) {
        TotalReturnResult resultType = getResultTypeFor(objectType);
        Constraint dateConstraint = Constraints.equal(resultType.getCalculDateField(), nearestCalculDate);
        return getConstraintForEntity(resultType, dateConstraint);
    }

    /**
     * Applies the same begin/end window to all four result types; the extended type is skipped
     * when PortfolioPerformancesType has none.
     */
    public TotalReturnResultConstraintsBuilder addHistoricalDateConstraint(Date beginDate, Date endDate,
            boolean isSinceInception) {
        addIndicatorsConstraint(
                getHistoricalDateConstraint(PortfOverPeriodIndicType.INSTANCE, beginDate, endDate, isSinceInception));
        addKiidConstraint(
                getHistoricalDateConstraint(PortfolioKIIDResultType.INSTANCE, beginDate, endDate, isSinceInception));
        addPortfolioPerformanceConstraint(
                getHistoricalDateConstraint(PortfolioPerformancesType.INSTANCE, beginDate, endDate, isSinceInception));
        ObjectType extendedType = PortfolioPerformancesType.getExtendedType();
        if (extendedType != null) {
            addPortfolioExtendedPerformanceConstraint(
                    getHistoricalDateConstraint(extendedType, beginDate, endDate, isSinceInception));
        }
        return this;
    }

    /**
     * Each pair couples a calculation date with a frequency id, and the pairs are applied to every
     * result type.
     */
    public TotalReturnResultConstraintsBuilder addLifePeriodsDateConstraint(
            List<KeyPair<Date, Integer>> calculDatesWithPeriods) {
        addIndicatorsConstraint(getLifePeriodsConstraint(PortfOverPeriodIndicType.INSTANCE, calculDatesWithPeriods));
        addKiidConstraint(getLifePeriodsConstraint(PortfolioKIIDResultType.INSTANCE, calculDatesWithPeriods));
        addPortfolioPerformanceConstraint(getLifePeriodsConstraint(PortfolioPerformancesType.INSTANCE, calculDatesWithPeriods));
        ObjectType extendedType = PortfolioPerformancesType.getExtendedType();
        if (extendedType != null) {
            addPortfolioExtendedPerformanceConstraint(getLifePeriodsConstraint(extendedType, calculDatesWithPeriods));
        }
        return this;
    }

    /**
     * Chooses the date predicate from which bounds are present. Example: beginDate null and
     * endDate D gives calcul date lesserThan D; beginDate B with endDate D gives greaterThan B and
     * lesserThan D. When isSinceInception is set, or both dates are null, no date predicate is
     * added, but the filters and source constraints still apply.
     */
    private Constraint getHistoricalDateConstraint(ObjectType objectType, Date beginDate, Date endDate,
            boolean isSinceInception) {
        TotalReturnResult resultType = getResultTypeFor(objectType);

        Constraint dateConstraint;
        if (isSinceInception || (beginDate == null && endDate == null)) {
            dateConstraint = Constraint.NULL_CONSTRAINT;
        } else {
            if (beginDate == null) {
                dateConstraint = Constraints.lesserThan(resultType.getCalculDateField(), endDate);
            } else {
                if (endDate == null) {
                    dateConstraint = Constraints.greaterThan(resultType.getCalculDateField(), beginDate);
                } else {
                    dateConstraint = Constraints.and(
                            Constraints.greaterThan(resultType.getCalculDateField(), beginDate),
                            lesserThan(resultType.getCalculDateField(), endDate));
                }
            }
        }

        return getConstraintForEntity(resultType, dateConstraint);
    }

    /**
     * ORs one (date AND frequency) clause per pair. Pairs (D1, 3) and (D2, 5) match rows dated D1
     * with frequency 3 or rows dated D2 with frequency 5, but not D1 with frequency 5. An empty
     * list leaves NULL_CONSTRAINT, so only the filters and the source join restrict the results.
     */
    private Constraint getLifePeriodsConstraint(ObjectType objectType,
            List<KeyPair<Date, Integer>> calculDatesWithPeriods) {
        TotalReturnResult resultType = getResultTypeFor(objectType);

        Constraint constraint = Constraint.NULL_CONSTRAINT;
        for (KeyPair<Date, Integer> dateByPeriodId : calculDatesWithPeriods) {
            constraint = Constraints.or(constraint,
                    and(Constraints.equal(resultType.getCalculDateField(), dateByPeriodId.getFirst()),
                            Constraints.equal(resultType.getFrequencyField(), dateByPeriodId.getSecond())));
        }

        return getConstraintForEntity(resultType, constraint);
    }

    /**
     * Every field accessor used here (calcul date, entity id, ref, frequency and so on) comes from
     * this TotalReturnResult, which is stored on the object type under TotalReturnResult.ID.
     */
    private static TotalReturnResult getResultTypeFor(ObjectType instance) {
        return instance.getAdditionalData(TotalReturnResult.ID);
    }

    /**
     * A null id leaves all filters unchanged. Otherwise an equality is ANDed into the perf,
     * extended, indicator and KIID filters. Repeated calls accumulate, so two different currencies
     * would both be required at once.
     */
    public TotalReturnResultConstraintsBuilder filterByPerformanceCurrency(Integer currencyId) {
        if (currencyId == null) {
            return this;
        }
        this.filterByPerfConstraint = Constraints.and(filterByPerfConstraint,
                Constraints.equal(PortfolioPerformancesType.PERF_CURRENCY_ID, currencyId));
        addExtendedPortfolioPerformancesConstraintKeyField(PortfolioPerformancesType.PERF_CURRENCY_ID, currencyId);
        this.filterByIndicConstraint = and(filterByIndicConstraint,
                Constraints.equal(PortfOverPeriodIndicType.CURRENCY_ID, currencyId));
        this.filterByKiidConstraint = and(filterByKiidConstraint,
                Constraints.equal(PortfolioKIIDResultType.CURRENCY_ID, currencyId));
        return this;
    }

    /**
     * Same pattern as the currency filter, applied to the FREQUENCY_ID column of each result type.
     */
    public TotalReturnResultConstraintsBuilder filterByPeriod(Integer filterPeriodId) {
        if (filterPeriodId == null) {
            return this;
        }
        this.filterByPerfConstraint = Constraints.and(filterByPerfConstraint,
                Constraints.equal(PortfolioPerformancesType.FREQUENCY_ID, filterPeriodId));
        addExtendedPortfolioPerformancesConstraintKeyField(PortfolioPerformancesType.FREQUENCY_ID, filterPeriodId);
        this.filterByIndicConstraint = and(filterByIndicConstraint,
                Constraints.equal(PortfOverPeriodIndicType.FREQUENCY_ID, filterPeriodId));
        this.filterByKiidConstraint = and(filterByKiidConstraint,
                Constraints.equal(PortfolioKIIDResultType.FREQUENCY_ID, filterPeriodId));
        return this;
    }

    /**
     * Adds the SOURCE_HOLDING_ID equality to all four filters; a null id is a no-op.
     */
    public TotalReturnResultConstraintsBuilder filterBySource(Integer sourceHoldingId) {
        if (sourceHoldingId == null) {
            return this;
        }
        this.filterByPerfConstraint = Constraints.and(filterByPerfConstraint,
                Constraints.equal(PortfolioPerformancesType.SOURCE_HOLDING_ID, sourceHoldingId));
        addExtendedPortfolioPerformancesConstraintKeyField(PortfolioPerformancesType.SOURCE_HOLDING_ID, sourceHoldingId);
        this.filterByIndicConstraint = and(filterByIndicConstraint,
                Constraints.equal(PortfOverPeriodIndicType.SOURCE_HOLDING_ID, sourceHoldingId));
        this.filterByKiidConstraint = and(filterByKiidConstraint,
                Constraints.equal(PortfolioKIIDResultType.SOURCE_HOLDING_ID, sourceHoldingId));
        return this;
    }

    /**
     * Only the indicator filter receives this PERF_FREQUENCY_ID restriction; the perf, extended
     * and KIID filters are left as they are.
     */
    public TotalReturnResultConstraintsBuilder filterByCalculationFrequency(Integer frequencyId) {
        if (frequencyId == null) {
            return this;
        }
        this.filterByIndicConstraint = and(filterByIndicConstraint,
                Constraints.equal(PortfOverPeriodIndicType.PERF_FREQUENCY_ID, frequencyId));
        return this;
    }

    /**
     * NAV price association filter for all four result types, skipped when the id is null;
     * filterByNavType below follows the same pattern for NAV_TYPE_ID.
     */
    public TotalReturnResultConstraintsBuilder filterByNavPriceAssoc(Integer navPriceAssocId) {
        if (navPriceAssocId == null) {
            return this;
        }
        this.filterByPerfConstraint = Constraints.and(filterByPerfConstraint,
                Constraints.equal(PortfolioPerformancesType.NAV_PRICE_ASSOC_ID, navPriceAssocId));
        addExtendedPortfolioPerformancesConstraintKeyField(PortfolioPerformancesType.NAV_PRICE_ASSOC_ID, navPriceAssocId);
        this.filterByIndicConstraint = and(filterByIndicConstraint,
                Constraints.equal(PortfOverPeriodIndicType.NAV_PRICE_ASSOC_ID, navPriceAssocId));
        this.filterByKiidConstraint = and(filterByKiidConstraint,
                Constraints.equal(PortfolioKIIDResultType.NAV_PRICE_ASSOC_ID, navPriceAssocId));
        return this;
    }

    public TotalReturnResultConstraintsBuilder filterByNavType(Integer navTypeId) {
        if (navTypeId == null) {
            return this;
        }
        this.filterByPerfConstraint = Constraints.and(filterByPerfConstraint,
                Constraints.equal(PortfolioPerformancesType.NAV_TYPE_ID, navTypeId));
        addExtendedPortfolioPerformancesConstraintKeyField(PortfolioPerformancesType.NAV_TYPE_ID, navTypeId);
        this.filterByIndicConstraint = and(filterByIndicConstraint,
                Constraints.equal(PortfOverPeriodIndicType.NAV_TYPE_ID, navTypeId));
        this.filterByKiidConstraint = and(filterByKiidConstraint,
                Constraints.equal(PortfolioKIIDResultType.NAV_TYPE_ID, navTypeId));
        return this;
    }

    /**
     * Both values must be present. If either is null nothing is added, so a reference type without
     * an id does not narrow the results.
     */
    public TotalReturnResultConstraintsBuilder filterByReference(Integer referenceTypeId, Integer referenceId) {
        if (referenceTypeId == null || referenceId == null) {
            return this;
        }
        this.filterByPerfConstraint = and(filterByPerfConstraint,
                Constraints.equal(PortfolioPerformancesType.REF_ENTITY_TYPE_ID, referenceTypeId),
                Constraints.equal(PortfolioPerformancesType.REF_ID, referenceId));
        addExtendedPortfolioPerformancesConstraintKeyField(PortfolioPerformancesType.REF_ENTITY_TYPE_ID, referenceTypeId);
        addExtendedPortfolioPerformancesConstraintKeyField(PortfolioPerformancesType.REF_ID, referenceId);
        this.filterByIndicConstraint = and(filterByIndicConstraint,

                Constraints.equal(PortfOverPeriodIndicType.REF_ENTITY_TYPE_ID, referenceTypeId),
                Constraints.equal(PortfOverPeriodIndicType.REF_ID, referenceId));
        this.filterByKiidConstraint = and(filterByKiidConstraint,

                Constraints.equal(PortfolioKIIDResultType.REF_ENTITY_TYPE_ID, referenceTypeId),
                Constraints.equal(PortfolioKIIDResultType.REF_ID, referenceId));
        return this;
    }

    /**
     * The parameter is a primitive boolean, so the filter is always added. Passing false keeps
     * only results whose BACKFILL_USED is false rather than dropping the filter.
     */
    public TotalReturnResultConstraintsBuilder filterByBackfillUsed(boolean useBackfill) {
        this.filterByPerfConstraint = Constraints.and(filterByPerfConstraint,
                Constraints.equal(PortfolioPerformancesType.BACKFILL_USED, useBackfill));
        addExtendedPortfolioPerformancesConstraintKeyField(PortfolioPerformancesType.BACKFILL_USED, useBackfill);
        this.filterByIndicConstraint = and(filterByIndicConstraint,
                Constraints.equal(PortfOverPeriodIndicType.BACKFILL_USED, useBackfill));
        this.filterByKiidConstraint = and(filterByKiidConstraint,
                Constraints.equal(PortfolioKIIDResultType.BACKFILL_USED, useBackfill));
        return this;
    }

    /**
     * Like the backfill filter, this always adds an equality on B_TO_A_USED to all four filters.
     */
    public TotalReturnResultConstraintsBuilder filterByBToAUsed(boolean useBToA) {
        this.filterByPerfConstraint = Constraints.and(filterByPerfConstraint,
                Constraints.equal(PortfolioPerformancesType.B_TO_A_USED, useBToA));
        addExtendedPortfolioPerformancesConstraintKeyField(PortfolioPerformancesType.B_TO_A_USED, useBToA);
        this.filterByIndicConstraint = and(filterByIndicConstraint,
                Constraints.equal(PortfOverPeriodIndicType.B_TO_A_USED, useBToA));
        this.filterByKiidConstraint = and(filterByKiidConstraint,
                Constraints.equal(PortfolioKIIDResultType.B_TO_A_USED, useBToA));
        return this;
    }

    /**
     * Finds the latest calculation date before endDate across the perf, indicator and KIID results
     * under the current source and filters; the extended type is not consulted.
     */
    public Date searchNearestCalculDate(Date endDate) {
        return searchCalculDate(endDate, MAX);
    }

    /**
     * Asks Source for the per-type minimum, then combines the three per-type dates with
     * DateUtils.maxDate, exactly as the nearest search does.
     */
    public Date searchFirstCalculDate(Date endDate) {
        return searchCalculDate(endDate, MIN);
    }

    /**
     * Bounds each type's calculation date by endDate and its own filter, wraps this with the
     * source join, and then aggregates per type using the group-by fields from getGroupByFields.
     */
    private Date searchCalculDate(Date endDate, SearchType searchType) {
        TotalReturnResult perfResultType = getResultTypeFor(PortfolioPerformancesType.INSTANCE);
        TotalReturnResult indicResultType = getResultTypeFor(PortfOverPeriodIndicType.INSTANCE);
        TotalReturnResult kiidResultType = getResultTypeFor(PortfolioKIIDResultType.INSTANCE);

        Constraint perfConstraintDate = and(
                Constraints.lesserThan(PortfolioPerformancesType.PATTR_CALCULDATE, endDate),
                filterByPerfConstraint);
        Constraint indicConstraintDate = and(
                Constraints.lesserThan(PortfOverPeriodIndicType.CALCUL_DATE, endDate),
                filterByIndicConstraint);
        Constraint kiidConstraintDate = and(
                Constraints.lesserThan(PortfolioKIIDResultType.CALCUL_DATE, endDate),
                filterByKiidConstraint);

        Date maxPerfDate = getMaxDate(searchType, perfResultType,
                getConstraintForEntity(perfResultType, perfConstraintDate));
        Date maxIndicDate = getMaxDate(searchType, indicResultType,
                getConstraintForEntity(indicResultType, indicConstraintDate));
        Date maxKIIDDate = getMaxDate(searchType, kiidResultType,
                getConstraintForEntity(kiidResultType, kiidConstraintDate));

        return DateUtils.maxDate(DateUtils.maxDate(maxPerfDate, maxIndicDate), maxKIIDDate);
    }

    /**
     * Null unless a setting group or portfolio lot selector ran; it is not affected by
     * viewAllResults.
     */
    public Date getComputedApprovalDate() {
        return computedApprovalDate;
    }

    /**
     * These getters return whatever the last date method stored; each is null if no date method
     * ran, and the extended one also stays null when there is no extended type.
     */
    public Constraint getPerfConstraint() {
        return perfConstraint;
    }

    public Constraint getExtendedPerfConstraint() {
        return extendedPerfConstraint;
    }

    public Constraint getIndicConstraint() {
        return indicConstraint;
    }

    public Constraint getKiidConstraint() {
        return kiidConstraint;
    }

    /**
     * The lot id is read from the lot object, and the user id is passed so the service resolves
     * the composition for this user.
     */
    private List<Integer> getPortfolioIdsForLot(ManagedObject portfolioLotMo, Date beginDate, Date endDate,
            boolean backwardSearch) {
        if (backwardSearch) {
            return portfolioLotCompositionService.resolveAtDate(portfolioLotMo.get(PortfolioLotType.ID), endDate, userId);
        }
        return portfolioLotCompositionService.resolveForPeriod(portfolioLotMo.get(PortfolioLotType.ID), beginDate,
                endDate, userId);
    }

    /**
     * Without a cap this returns NULL_CONSTRAINT; otherwise it bounds the result's calculation
     * date with lesserThan approvalToDate.
     */
    private Constraint getApprovalToDateConstraint(TotalReturnResult resultType) {
        if (approvalToDate == null) {
            return Constraint.NULL_CONSTRAINT;
        }
        return Constraints.lesserThan(resultType.getCalculDateField(), approvalToDate);
    }

    /**
     * viewAllResults true yields null, which getApprovalToDateConstraint turns into no cap at all.
     */
    private Date getApprovalToDateWithHabilitation(boolean viewAllResults, Date approvalToDate) {
        return viewAllResults ? null : approvalToDate;
    }

    /**
     * Finds the matching field of the extended type by column name, so the same column value is
     * filtered there. This is a no-op when there is no extended type.
     */
    private void addExtendedPortfolioPerformancesConstraintKeyField(Field field, Object value) {
        ObjectType extendedType = PortfolioPerformancesType.getExtendedType();
        if (extendedType != null) {
            filterByExtendedPerfConstraint = and(filterByExtendedPerfConstraint,
                    Constraints.equal(extendedType.getFieldForColumn(field.getColumnName()), value));
        }
    }

    /**
     * True only for BY_SETTING_GROUP when SettingGroupManager reports the group as static; the
     * dynamic check below is built the same way.
     */
    private boolean isByStaticSettingGroup() {
        return SourceType.BY_SETTING_GROUP == sourceType && SettingGroupManager.isStaticSettingGroup(settingGroupMo);
    }

    private boolean isByDynamicSettingGroup() {
        return SourceType.BY_SETTING_GROUP == sourceType && SettingGroupManager.isDynamicSettingGroup(settingGroupMo);
    }

    /**
     * Serves both searches: searchType decides whether Source returns the max or the min of the
     * calculation date field.
     */
    private Date getMaxDate(SearchType searchType, TotalReturnResult resultType, Constraint constraint) {
        return searchType.getDate(source, resultType.getCalculDateField(), constraint,
                getGroupByFields(resultType));
    }

    /**
     * ANDs the date predicate with the filter for this result type, then dispatches on sourceType.
     * A builder with no selector called, or a setting group that is neither static nor dynamic,
     * reaches the InvalidCodeException. Every date method and search goes through here once per
     * result type.
     */
    private Constraint getConstraintForEntity(TotalReturnResult resultType, Constraint dateConstraint) {
        Constraint additionalConstraint = Constraints.and(dateConstraint, getFilterByConstraintFor(resultType));
        if (isByStaticSettingGroup()) {
            return getConstraintForStaticSettingGroup(settingGroupMo, additionalConstraint,
                    getApprovalToDateConstraint(resultType),
                    resultType);
        }
        if (isByDynamicSettingGroup()) {
            return getConstraintForDynamicSettingGroup(additionalConstraint, getApprovalToDateConstraint(resultType),
                    resultType);
        }
        if (SourceType.BY_PORTFOLIO == sourceType) {
            return getConstraintForPortfolio(portfolioMo, additionalConstraint, getApprovalToDateConstraint(resultType),
                    resultType);
        }
        if (SourceType.BY_PORTFOLIO_LOT == sourceType) {
            return getConstraintForPortfolioLot(portfolioIds, additionalConstraint,
                    getApprovalToDateConstraint(resultType), resultType);
        }
        if (SourceType.BY_SHARE == sourceType) {
            return getConstraintForShare(shareMo, additionalConstraint, getApprovalToDateConstraint(resultType),
                    resultType);
        }
        if (SourceType.BY_BENCHMARK == sourceType) {
            return getConstraintForBenchmark(benchmarkMo, additionalConstraint, resultType);
        }
        if (SourceType.BY_BENCHMARK_LOT == sourceType) {
            return getConstraintForBenchmarkLot(benchmarkLotMo, additionalConstraint, resultType);
        }
        if (SourceType.BY_INDEX == sourceType) {
            return getConstraintForIndex(indexMo, additionalConstraint, resultType);
        }
        if (SourceType.BY_INDEX_LOT == sourceType) {
            return getConstraintForIndexLot(indexLotMo, additionalConstraint, resultType);
        }
        throw new InvalidCodeException("Wrong object type : " + resultType.getObjectType());

    }

    /**
     * Joins the result to TotalReturnSettingType through the elementary constraint, links each
     * setting to SettingGroupCompoType by PERF_SETTING_ID, and keeps only compositions of this
     * group. The approval cap is passed into the elementary constraint rather than ANDed directly.
     */
    private Constraint getConstraintForStaticSettingGroup(ManagedObject settingGroupMo, Constraint additionalConstraint,
            Constraint approvalToDateConstraint, TotalReturnResult resultType) {
        return and(
                Constraints.equal(TotalReturnSettingType.ID, SettingGroupCompoType.PERF_SETTING_ID),
                getElementaryResultConstraint(resultType, approvalToDateConstraint),
                Constraints.equal(SettingGroupCompoType.SETTING_GROUP_ID, settingGroupMo.get(SettingGroupType.ID)),
                additionalConstraint);
    }

    /**
     * Unlike the static branch there is no join to the group composition; settings are selected
     * directly by the ids given to byDynamicSettingGroup.
     */
    private Constraint getConstraintForDynamicSettingGroup(Constraint additionalConstraint,
            Constraint approvalToDateConstraint,
            TotalReturnResult resultType) {
        return Constraints.and(
                Constraints.in(TotalReturnSettingType.ID, dynamicSettingIds),
                getElementaryResultConstraint(resultType, approvalToDateConstraint),
                additionalConstraint);
    }

    /**
     * Joins the result entity id to PortfolioShareClassType.PORTF_SHARE_ID with entity type id 11,
     * then restricts share classes to this portfolio. Here the cap applies to all matched rows.
     */
    private Constraint getConstraintForPortfolio(ManagedObject portfolioMo, Constraint additionalConstraint,
            Constraint approvalToDateConstraint, TotalReturnResult resultType) {
        return and(
                Constraints.equal(resultType.getEntityIdField(), PortfolioShareClassType.PORTF_SHARE_ID),
                Constraints.equal(resultType.getEntityTypeIdField(), 11),
                additionalConstraint,
                approvalToDateConstraint,
                Constraints.equal(PortfolioShareClassType.PORTF_ID, portfolioMo.get(PortfolioType.ID)));
    }

    /**
     * Same join as the portfolio branch, but the share classes may belong to any resolved lot
     * portfolio through an IN constraint on portfolioIds.
     */
    private Constraint getConstraintForPortfolioLot(List<Integer> portfolioIds, Constraint additionalConstraint,
            Constraint approvalToDateConstraint, TotalReturnResult resultType) {
        return and(Constraints.equal(resultType.getEntityIdField(), PortfolioShareClassType.PORTF_SHARE_ID),
                Constraints.equal(resultType.getEntityTypeIdField(), 11), additionalConstraint,
                approvalToDateConstraint, Constraints.in(PortfolioShareClassType.PORTF_ID, portfolioIds));
    }

    /**
     * Compares the result entity id directly with this share's id, so no join to
     * PortfolioShareClassType is needed.
     */
    private Constraint getConstraintForShare(ManagedObject shareMo, Constraint additionalConstraint,
            Constraint approvalToDateConstraint, TotalReturnResult resultType) {
        return and(Constraints.equal(resultType.getEntityIdField(),
                shareMo.get(PortfolioShareClassType.PORTF_SHARE_ID)),
                Constraints.equal(resultType.getEntityTypeIdField(), 11),
                additionalConstraint, approvalToDateConstraint);
    }

    /**
     * Matches results with entity type id 4 and the index's id; no approval cap is applied.
     */
    private Constraint getConstraintForIndex(ManagedObject indexMo, Constraint additionalConstraint,
            TotalReturnResult resultType) {
        return Constraints.and(
                Constraints.equal(resultType.getEntityIdField(), indexMo.get(CompositeIndexType.ID)),
                Constraints.equal(resultType.getEntityTypeIdField(), 4),
                additionalConstraint);
    }

    /**
     * Resolves the lot to index ids on every call, so one date method triggers up to four
     * resolutions. The results are then joined to IndexLotCompoType rows restricted to those ids.
     */
    private Constraint getConstraintForIndexLot(ManagedObject indexLotMo, Constraint additionalConstraint,
            TotalReturnResult resultType) {
        IndexLotCompositionService indexLotCompositionService = servicesRepository
                .get(IndexLotCompositionService.class);
        List<Integer> indexIds = indexLotCompositionService.resolve(indexLotMo.get(IndexLotType.ID), userId);

        return Constraints.and(
                Constraints.equal(resultType.getEntityTypeIdField(), 4),
                Constraints.equal(resultType.getEntityIdField(), IndexLotCompoType.INDEX_ID),
                Constraints.in(IndexLotCompoType.INDEX_ID, indexIds),
                additionalConstraint);
    }

    /**
     * Matches results with entity type id 2 and the benchmark's BENCH_ID.
     */
    private Constraint getConstraintForBenchmark(ManagedObject benchmarkMo, Constraint additionalConstraint,
            TotalReturnResult resultType) {
        return Constraints.and(
                Constraints.equal(resultType.getEntityIdField(), benchmarkMo.get(BenchmarkType.BENCH_ID)),
                Constraints.equal(resultType.getEntityTypeIdField(), 2),
                additionalConstraint);
    }

    /**
     * Like the index lot branch: benchmark ids are resolved per call and the results are joined to
     * BenchmarkLotCompoType through BENCH_ID.
     */
    private Constraint getConstraintForBenchmarkLot(ManagedObject benchmarkLotMo, Constraint additionalConstraint,
            TotalReturnResult resultType) {
        BenchmarkLotCompositionService benchmarkLotCompositionService = servicesRepository
                .get(BenchmarkLotCompositionService.class);
        List<Integer> benchmarkIds = benchmarkLotCompositionService
                .resolve(benchmarkLotMo.get(BenchmarkLotType.BENCH_LOT_ID), userId);

        return Constraints.and(
                Constraints.equal(resultType.getEntityTypeIdField(), 2),
                Constraints.equal(resultType.getEntityIdField(), BenchmarkLotCompoType.BENCH_ID),
                Constraints.in(BenchmarkLotCompoType.BENCH_ID, benchmarkIds),
                additionalConstraint);
    }

    /**
     * Ties each result row to a setting by equating entity, reference entity type, currency, NAV
     * price association, source holding, NAV type and, when present, perf frequency. For the
     * reference: when the setting has a REF_ID the result ref must equal it, and when it is null
     * the result ref must hold the ref field's default value.
     */
    private Constraint getElementaryResultConstraint(TotalReturnResult resultType,
            Constraint approvalToDateConstraint) {
        return and(
                getFrequencyConstraint(resultType),
                Constraints.equal(resultType.getEntityIdField(), TotalReturnSettingType.ENTITY_ID),
                Constraints.equal(resultType.getEntityTypeIdField(), TotalReturnSettingType.ENTITY_TYPE_ID),
                getApprovalToDateConstraint(resultType, approvalToDateConstraint),
                Constraints.or(
                        Constraints.and(Constraints.equal(resultType.getRefField(), TotalReturnSettingType.REF_ID),
                                Constraints.isNotNull(TotalReturnSettingType.REF_ID)),
                        Constraints.and(
                                Constraints.equal(resultType.getRefField(),
                                        resultType.getRefField().getDefaultValue()),
                                Constraints.isNull(TotalReturnSettingType.REF_ID))),
                Constraints.equal(resultType.getRefEntityTypeField(), TotalReturnSettingType.REF_ENTITY_TYPE_ID),
                Constraints.equal(resultType.getPerfCurrencyField(), TotalReturnSettingType.TARGET_CURRENCY_ID),
                Constraints.equal(resultType.getNavPriceAssocField(), TotalReturnSettingType.NAV_PRICE_ASSOC_ID),
                Constraints.equal(resultType.getSourceHoldingField(), TotalReturnSettingType.SOURCE_HOLDING_ID),
                Constraints.equal(resultType.getNavTypeField(), TotalReturnSettingType.NAV_TYPE_ID));
    }

    /**
     * Returns null rather than a constraint when the result type has no perf frequency field, so
     * frequency is left out of the match.
     */
    private Constraint getFrequencyConstraint(TotalReturnResult resultType) {
        Constraint frequencyConstraint = null;
        if (resultType.getPerfFrequencyField() != null) {
            frequencyConstraint = Constraints.equal(resultType.getPerfFrequencyField(),
                    TotalReturnSettingType.PERF_FREQUENCY_ID);
        }
        return frequencyConstraint;
    }

    /**
     * Rows whose entity type id is not 11 pass through the first branch unaffected, so the cap
     * only limits rows with entity type id 11.
     */
    private Constraint getApprovalToDateConstraint(TotalReturnResult resultType, Constraint approvalToDateContraint) {
        return or(Constraints.notEqual(resultType.getEntityTypeIdField(), 11),
                and(Constraints.equal(resultType.getEntityTypeIdField(), 11),
                        approvalToDateContraint));
    }

    /**
     * Uses the same key fields that getElementaryResultConstraint matches, adding perf frequency
     * only when the type has it, so each aggregated date is computed per distinct result key.
     */
    private Field[] getGroupByFields(TotalReturnResult resultType) {
        if (resultType.getPerfFrequencyField() != null) {
            return new Field[] { resultType.getEntityIdField(), resultType.getRefField(),
                    resultType.getRefEntityTypeField(), resultType.getPerfCurrencyField(),
                    resultType.getNavPriceAssocField(), resultType.getSourceHoldingField(), resultType.getNavTypeField(),
                    resultType.getPerfFrequencyField() };
        } else {
            return new Field[] { resultType.getEntityIdField(), resultType.getRefField(),
                    resultType.getRefEntityTypeField(), resultType.getPerfCurrencyField(),
                    resultType.getNavPriceAssocField(), resultType.getSourceHoldingField(),
                    resultType.getNavTypeField() };
        }
    }

    /**
     * Perf is checked before the extended type. A result type that matches none of the four gets
     * NULL_CONSTRAINT and is therefore left unfiltered.
     */
    private Constraint getFilterByConstraintFor(TotalReturnResult resultType) {
        if (PortfolioPerformancesType.INSTANCE.equals(resultType.getObjectType())) {
            return filterByPerfConstraint;
        }
        ObjectType extendedType = PortfolioPerformancesType.getExtendedType();
        if (extendedType != null && extendedType.equals(resultType.getObjectType())) {
            return filterByExtendedPerfConstraint;
        }
        if (PortfOverPeriodIndicType.INSTANCE.equals(resultType.getObjectType())) {
            return filterByIndicConstraint;
        }
        if (PortfolioKIIDResultType.INSTANCE.equals(resultType.getObjectType())) {
            return filterByKiidConstraint;
        }
        return Constraint.NULL_CONSTRAINT;
    }

}

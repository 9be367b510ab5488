/*
 * Assembles, for one portfolio, the single MoSet the share panel works on. It combines cached
 * typology rows, the results of one batch of portfolio-scoped queries, typology instances built in
 * memory, and drim information for the share class type. initWith stores a MoAccess and a
 * portfolio id. Every query builder then reads those two fields, except the three static audit
 * queries, which take them as arguments. buildMoSet gathers its queries through getQueries, runs
 * them in one runQueries call, and then resets the graphical benchmark entries from the filled
 * set. buildMoSetForKIIDProxy is a smaller variant that loads only entity types and the proxy
 * lookups.
 */
package com.brabetor.attrib.client.panels.portfolio.share;

import com.brabetor.client.components.portfolio.FeeVersionManager;
import com.brabetor.client.components.portfolio.GraphicalBenchmark;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.NotFilter;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.constraints.EqualConstraint;
import com.brabetor.core.sql.select.FieldOperand;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.metamodel.ExtendedModel;
import com.brabetor.metamodel.audit.AuditType;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.misc.BackEndLoadRateType;
import com.brabetor.metamodel.misc.BackEndLoadType;
import com.brabetor.metamodel.misc.CalendarType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.CurrencySchemaType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.ShareBackfillSettingType;
import com.brabetor.metamodel.portfolio.ShareSourceHoldingType;
import com.brabetor.metamodel.portfolio.TFragmentationRatioType;
import com.brabetor.metamodel.repository.DrimHandler;
import com.brabetor.metamodel.tech.TechBrabetorModuleType;
import com.brabetor.metamodel.tech.TechUserPreferenceType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TCalendarTypeType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TEntityTypeLgType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TFrequencyLgType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TGuiseCategoryLgType;
import com.brabetor.metamodel.typology.TGuiseCategoryType;
import com.brabetor.metamodel.typology.TInstrumentTypeType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.TShareCategoryLgType;
import com.brabetor.metamodel.typology.TShareCategoryType;
import com.brabetor.metamodel.typology.TShareClassLgType;
import com.brabetor.metamodel.typology.TShareClassType;
import com.brabetor.metamodel.typology.TSharesTypeLgType;
import com.brabetor.metamodel.typology.TSharesTypeType;
import com.brabetor.metamodel.typology.TSourceHoldingLgType;
import com.brabetor.metamodel.typology.TSourceHoldingType;
import com.brabetor.metamodel.typology.TSubscriptionModeLgType;
import com.brabetor.metamodel.typology.TSubscriptionModeType;
import com.brabetor.metamodel.typology.TValuationPointType;
import com.brabetor.metamodel.typology.internaltypology.TMainAlternateCurrencyType;
import com.brabetor.metamodel.typology.internaltypology.TPShareType;
import com.brabetor.metamodel.typology.internaltypology.TTotalReturnNetOrGrossShareValueType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Factory used to build the complete {@link MoSet} used by the share panel.
 *
 */
public class SharePanelMoSetFactory {

	/**
	 * Supplies the locale, the cache, the current user id, query creation and query execution for
	 * every build; it is set once at construction.
	 */
	private final MoAccess moAccess;
	/**
	 * The id that every portfolio-scoped constraint compares against; it is kept as an Integer and
	 * passed as is into the constraints.
	 */
	private final Integer portfolioId;

	/**
	 * Init with given MoAccess and portfolioId.
	 *
	 * @param moAccess the MoAccess
	 * @param portfolioId the portfolio Id
	 * @return a new instance of {@link SharePanelMoSetFactory}
	 */
	public static SharePanelMoSetFactory initWith(MoAccess moAccess, Integer portfolioId) {
		// The constructor is private, so this static method is the only way to obtain a factory.
		return new SharePanelMoSetFactory(moAccess, portfolioId);
	}

	private SharePanelMoSetFactory(MoAccess moAccess, Integer portfolioId) {
		this.moAccess = moAccess;
		this.portfolioId = portfolioId;

	}

	/**
	 * Build {@link MoSet}
	 * Load TEntityType, TShareClassType, TSharesTypeType, TPortfConfigType, TGuiseCategoryType, TFrequencyType
	 * TCurrencyType, TShareCategoryType, TSourceHoldingType from cache.
	 * Query on Portfolio Shares, query shareSourceHolding.
	 *
	 * Also load all back-end loads and rates
	 *
	 * Add techUser
	 *
	 * @return a populated {@link MoSet}.
	 */
	public MoSet buildMoSet() {
		// The chain adds cache reads first, then the query batch, then instances that exist only
		// in memory, and finally the drim information. The portfolio config type and its language
		// type are read through a NotFilter on ID -1, so their rows with id -1 are left out.
		// getMoSet ends the chain, so the reset below sees the complete set.
		MoSet moSet = MoSetBuilder.init(moAccess.getLocale())
				//load TEntityType from cache
				.addAll(moAccess.getFromCache(TEntityTypeType.INSTANCE,
                        TEntityTypeLgType.INSTANCE,
                        TFrequencyType.INSTANCE,
                        TFrequencyLgType.INSTANCE,
                        TSubscriptionModeType.INSTANCE,
                        TSubscriptionModeLgType.INSTANCE,
                        TFragmentationRatioType.INSTANCE,
                        TShareClassType.INSTANCE,
                        TShareClassLgType.INSTANCE,
                        TSharesTypeType.INSTANCE,
                        TSharesTypeLgType.INSTANCE,
                        TGuiseCategoryType.INSTANCE,
                        TGuiseCategoryLgType.INSTANCE,
                        TValuationPointType.INSTANCE,
                        TCurrencyType.INSTANCE,
                        TCurrencyLgType.INSTANCE,
                        TechUserType.INSTANCE,
                        TShareCategoryType.INSTANCE,
                        TShareCategoryLgType.INSTANCE,
                        TSourceHoldingType.INSTANCE,
                        TSourceHoldingLgType.INSTANCE,
                        TInstrumentTypeType.INSTANCE))

				//load TPortfConfigType, TPortfConfigLgType from cache
				.addAll(moAccess.getFromCache(TPortfConfigType.INSTANCE,
                        new NotFilter(new MoFieldFilter<>(TPortfConfigType.ID, -1))))
				.addAll(moAccess.getFromCache(TPortfConfigLgType.INSTANCE,
                        new NotFilter(new MoFieldFilter<>(TPortfConfigLgType.ID, -1))))

				// load portfolio shares and related data
				.addAll(moAccess.runQueries(getQueries()))

				// add instances not stored into db
				.addAll(TTotalReturnNetOrGrossShareValueType.INSTANCE.getInitialMos())
				.addAll(TMainAlternateCurrencyType.INSTANCE.getInitialMos())
				.addAll(TPShareType.INSTANCE.getInitialMos())

				// add drim information for this type
				.addAll(DrimHandler.loadDrimInformations(moAccess, PortfolioShareClassType.INSTANCE)).getMoSet();

		// This runs only after the chain because the benchmark list is computed from the built
		// moSet itself. The GraphicalBenchmarkType entries are then reset to that list for this
		// portfolio.
		moSet.reset(GraphicalBenchmark.GraphicalBenchmarkType.INSTANCE,
                GraphicalBenchmark.getRestrictedOrNotGraphicalBenchmarkList(portfolioId,moSet));

		return moSet;
	}

    /**
     * When ExtendedModel has no extended type for the share class, this returns MoQuery.NULL
     * instead of null. getQueries can then add the result without a check.
     */
    private MoQuery getExtPortfolioShareQuery() {
		ObjectType extObjectType = ExtendedModel.getExtendedType(PortfolioShareClassType.INSTANCE);

		if (extObjectType == null) {
			return MoQuery.NULL;
		} else {
			Field extIdField = extObjectType.getIdField();

			// The first equality compares two fields, which joins the extension's id to
			// PORTF_SHARE_ID. The second limits the joined shares to this portfolio.
			Constraint extPortfShareConstraint = Constraints.and(
					Constraints.equal(extIdField, PortfolioShareClassType.PORTF_SHARE_ID),
					Constraints.equal(PortfolioShareClassType.PORTF_ID, portfolioId));

			return moAccess.startQuery(extObjectType, extPortfShareConstraint).selectAll();
		}
	}

	/**
	 * Loads only the entity types and the three proxy lookups from kiidProxyQueries. The full
	 * typology set and the share rows are not loaded here.
	 */
	public MoSet buildMoSetForKIIDProxy() {
		return MoSetBuilder.init(moAccess.getLocale())
				//load TEntityType from cache
				.addAll(moAccess.getFromCache(TEntityTypeType.INSTANCE, TEntityTypeLgType.INSTANCE))
				.addAll(moAccess.runQueries(kiidProxyQueries())).getMoSet();
	}

	/**
	 * Collects every query buildMoSet runs in one batch. FeeVersionManager adds a variable number
	 * of fee queries, so the array length is not fixed.
	 */
	private MoQuery[] getQueries() {
		List<MoQuery> queries = new ArrayList<>();
		queries.add(portfolioSharesQuery());
		queries.add(shareSourceHoldingQuery());
        queries.add(shareSourceHoldingAuditQuery(moAccess, portfolioId));
		queries.add(shareAuditLinkedQuery(moAccess, portfolioId));
		queries.add(auditQuery(moAccess, portfolioId));
		queries.add(portfolioQuery());
		queries.add(instrumentsQuery());
		queries.add(techUserPreferences());
		queries.add(benchmarkQuery());
		queries.add(indicesQuery());
		queries.add(backEndLoadQuery());
		queries.add(backEndLoadRatesQuery());
		queries.addAll(Arrays.asList(FeeVersionManager.getQueriesForPortfolioShares(portfolioId, moAccess)));
		queries.add(calendarQuery());
		queries.add(currencySchemaQuery());
		// Backfill settings whose TARGET_SHARE_ID is a share of this portfolio.
		queries.add(moAccess.startQuery(ShareBackfillSettingType.INSTANCE, Constraints.and(
															Constraints.equal(PortfolioShareClassType.PORTF_ID, portfolioId),
															Constraints.equal(PortfolioShareClassType.PORTF_SHARE_ID, ShareBackfillSettingType.TARGET_SHARE_ID)
															)).selectAll());

        // Link rows where this portfolio appears as ATPTF_ID; only their PORTF_CONFIG_ID column is
        // fetched.
        queries.add(moAccess.startQuery(ATTRLinkAttrPtfBenchType.INSTANCE,Constraints.equal(ATTRLinkAttrPtfBenchType.ATPTF_ID, portfolioId))
                .select(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID));

		// This may be MoQuery.NULL when the share class has no extended type.
		queries.add(getExtPortfolioShareQuery());

		return queries.toArray(new MoQuery[queries.size()]);
	}

	/**
	 * Has no constraint, so every back-end load rate is loaded regardless of portfolio.
	 */
	private MoQuery backEndLoadRatesQuery() {
		return moAccess.startQuery(BackEndLoadRateType.INSTANCE).selectAll();
	}

	/**
	 * Has no constraint, so every back-end load is loaded regardless of portfolio.
	 */
	private MoQuery backEndLoadQuery() {
		return moAccess.startQuery(BackEndLoadType.INSTANCE).selectAll();
	}

	/**
	 * Loads every composite index, limited to name, code and class id.
	 */
	private MoQuery indicesQuery() {
		return moAccess.startQuery(CompositeIndexType.INSTANCE)
									.select(CompositeIndexType.INDEX_NAME)
									.select(CompositeIndexType.INDEX_CODE)
									.select(CompositeIndexType.INDEX_CLASS_ID);
	}

	/**
	 * A benchmark matches if a share of this portfolio links to it in either of two ways. The
	 * first is directly through BENCHMARK_ID. The second is through FUA_REFERENCE_ID when
	 * FUA_REFERENCE_TYPE_ID is 2. For example, a share with BENCHMARK_ID 7, FUA_REFERENCE_TYPE_ID
	 * 2 and FUA_REFERENCE_ID 9 brings in both benchmarks 7 and 9.
	 */
	private MoQuery benchmarkQuery() {
		return moAccess.startQuery(BenchmarkType.INSTANCE,
										Constraints.or(Constraints.and(
										Constraints.equal(PortfolioShareClassType.PORTF_ID, portfolioId),
										Constraints.equal(PortfolioShareClassType.BENCHMARK_ID, BenchmarkType.BENCH_ID)),
										Constraints.and(
										Constraints.equal(PortfolioShareClassType.PORTF_ID, portfolioId),
										Constraints.equal(PortfolioShareClassType.FUA_REFERENCE_TYPE_ID, 2),
										Constraints.equal(PortfolioShareClassType.FUA_REFERENCE_ID, BenchmarkType.BENCH_ID))))
									.select(BenchmarkType.BENCH_NAME)
									.select(BenchmarkType.BENCH_CODE);
	}

	/**
	 * Loads the current user's preference named "INSTRUMENT_PRESENTATION" for the B_ONE module,
	 * matched through moAccess.getUserId().
	 */
	private MoQuery techUserPreferences() {
		return moAccess.startQuery(TechUserPreferenceType.INSTANCE, Constraints.and(
				Constraints.equal(TechUserPreferenceType.TECH_GUID, moAccess.getUserId()),
				Constraints.equal(TechUserPreferenceType.TECH_UPRE_NAME, "INSTRUMENT_PRESENTATION"),
				Constraints.equal(TechUserPreferenceType.TECH_BRABETOR_MODULE_ID, TechBrabetorModuleType.B_ONE)
		)).selectAll();
	}

	/**
	 * Only instruments referenced by INSTRUMENT_ID on a share of this portfolio, with id, internal
	 * code and name.
	 */
	private MoQuery instrumentsQuery() {
		return moAccess.startQuery(InstrumentType.INSTANCE,
				Constraints.and(Constraints.equal(PortfolioShareClassType.PORTF_ID, portfolioId),
                 Constraints.equal(PortfolioShareClassType.INSTRUMENT_ID, InstrumentType.ID)))
				.select(InstrumentType.ID)
				.select(InstrumentType.INTERNAL_CODE)
				.select(InstrumentType.NAME);
	}

    /**
     * Joins each calendar to its calendar type and keeps those whose HOLIDAYS_DAYS is false. It is
     * not scoped to the portfolio and fetches only the name.
     */
    private MoQuery calendarQuery() {
        return moAccess.startQuery(CalendarType.INSTANCE,
                Constraints.and(Constraints.equal(CalendarType.CALENDAR_TYPE_ID, TCalendarTypeType.CALENDAR_TYPE_ID),
                        Constraints.equal(TCalendarTypeType.HOLIDAYS_DAYS, false)))
                .select(CalendarType.CALENDAR_NAME);
    }

	/**
	 * Reads the single portfolio row by id, limited to the listed columns.
	 */
	private MoQuery portfolioQuery() {
		return moAccess.startQuery(PortfolioType.INSTANCE, Constraints.equal(PortfolioType.ID, portfolioId))
				.select(PortfolioType.NAME)
				.select(PortfolioType.CODE)
				.select(PortfolioType.CURRENCY_ID)
				.select(PortfolioType.GLOBAL_FEES_MANAGEMENT)
				.select(PortfolioType.B_TO_A_THRESHOLD)
				.select(PortfolioType.SHARE_NAV_VALUATION_TYPE_ID)
				.select(PortfolioType.PORTF_CREATION_DATE)
				.select(PortfolioType.PORTF_BEGIN_INVEST_DATE);
	}

	/**
	 * Loads all columns of every share class of this portfolio; the other share-scoped queries
	 * join back to these rows through PORTF_ID.
	 */
	private MoQuery portfolioSharesQuery() {
		return moAccess.startQuery(PortfolioShareClassType.INSTANCE,
											Constraints.equal(PortfolioShareClassType.PORTF_ID, portfolioId))
                        .selectAll();
	}

    /**
     * Package-private and static, so it uses the MoAccess and id passed in rather than the fields.
     * It matches audit rows whose ENTITY_ID is a share id of the portfolio and whose
     * ENTITY_TYPE_ID is 11.
     */
    static MoQuery auditQuery(MoAccess moAccess, Integer portfolioId) {
		return moAccess.startQuery(AuditType.INSTANCE, Constraints.and(Constraints.equal(PortfolioShareClassType.PORTF_ID, portfolioId),
																		   Constraints.equal(PortfolioShareClassType.PORTF_SHARE_ID, AuditType.ENTITY_ID),
																		   Constraints.equal(AuditType.ENTITY_TYPE_ID, 11)))
				.select(AuditType.ENTITY_ID)
				.select(AuditType.ENTITY_TYPE_ID);
	}

    /**
     * The join runs share, then source holding, then audit. The audit ENTITY_ID must be a source
     * holding id of one of the portfolio's shares, with ENTITY_TYPE_ID 90.
     */
    static MoQuery shareSourceHoldingAuditQuery(MoAccess moAccess, Integer portfolioId) {
		return moAccess.startQuery(AuditType.INSTANCE, Constraints.and(Constraints.equal(PortfolioShareClassType.PORTF_ID, portfolioId),
																			Constraints.equal(PortfolioShareClassType.PORTF_SHARE_ID, ShareSourceHoldingType.PORTF_SHARE_ID),
																			Constraints.equal(ShareSourceHoldingType.ID, AuditType.ENTITY_ID),
																			Constraints.equal(AuditType.ENTITY_TYPE_ID, 90)))
				.select(AuditType.ENTITY_ID)
				.select(AuditType.ENTITY_TYPE_ID);
	}

   /**
    * Follows the same pattern as the source holding audit, but joins through backfill settings on
    * TARGET_SHARE_ID. It requires ENTITY_TYPE_ID 92.
    */
   static MoQuery shareAuditLinkedQuery(MoAccess moAccess, Integer portfolioId) {
		return moAccess.startQuery(AuditType.INSTANCE, Constraints.and(Constraints.equal(PortfolioShareClassType.PORTF_ID, portfolioId),
																			Constraints.equal(PortfolioShareClassType.PORTF_SHARE_ID, ShareBackfillSettingType.TARGET_SHARE_ID),
																			Constraints.equal(ShareBackfillSettingType.ID, AuditType.ENTITY_ID),
																			Constraints.equal(AuditType.ENTITY_TYPE_ID, 92)))
				.select(AuditType.ENTITY_ID)
				.select(AuditType.ENTITY_TYPE_ID);
	}

	/**
	 * Loads all columns of the source holding rows whose PORTF_SHARE_ID belongs to a share of this
	 * portfolio.
	 */
	private MoQuery shareSourceHoldingQuery() {
        return moAccess.startQuery(ShareSourceHoldingType.INSTANCE,
                Constraints.and(Constraints.equal(PortfolioShareClassType.PORTF_ID, portfolioId),
                        Constraints.equal(PortfolioShareClassType.PORTF_SHARE_ID, ShareSourceHoldingType.PORTF_SHARE_ID)))
                .selectAll();
	}

    /**
     * Has no constraint, so every currency schema is loaded.
     */
    private MoQuery currencySchemaQuery() {
        return moAccess.startQuery(CurrencySchemaType.INSTANCE).selectAll();
    }

	/**
	 * Builds one query per proxy kind, told apart by PROXY_TYPE_ID. Type 2 rows join benchmarks,
	 * type 4 rows join composite indices, and type 11 rows join other share classes.
	 */
	private MoQuery[] kiidProxyQueries() {
		List<MoQuery> queries = new ArrayList<>();
		queries.add(moAccess.startQuery(BenchmarkType.INSTANCE,
										Constraints.and(Constraints.equal(PortfolioShareClassType.PORTF_ID, portfolioId),
														Constraints.equal(PortfolioShareClassType.PROXY_ID, BenchmarkType.BENCH_ID),
														Constraints.equal(PortfolioShareClassType.PROXY_TYPE_ID, 2)))
									.select(BenchmarkType.BENCH_ID)
									.select(BenchmarkType.BENCH_NAME));
		queries.add(moAccess.startQuery(CompositeIndexType.INSTANCE,
										Constraints.and(Constraints.equal(PortfolioShareClassType.PORTF_ID, portfolioId),
														Constraints.equal(PortfolioShareClassType.PROXY_ID, CompositeIndexType.ID),
														Constraints.equal(PortfolioShareClassType.PROXY_TYPE_ID, 4)))
									.select(CompositeIndexType.ID)
									.select(CompositeIndexType.INDEX_NAME));
		// Both sides are the share class type, so explicit aliases are used. T1 is a share of this
		// portfolio with PROXY_TYPE_ID 11. Its PROXY_ID must equal the PORTF_SHARE_ID of T2.
		queries.add(moAccess.startQuery(PortfolioShareClassType.INSTANCE,
										Constraints.and(
														new EqualConstraint(new FieldOperand(PortfolioShareClassType.PORTF_ID, "T1"),
																			new ValueOperand(portfolioId, PortfolioShareClassType.PORTF_ID)),
														new EqualConstraint(new FieldOperand(PortfolioShareClassType.PROXY_ID, "T1"),
																			new FieldOperand(PortfolioShareClassType.PORTF_SHARE_ID, "T2")),
														new EqualConstraint(new FieldOperand(PortfolioShareClassType.PROXY_TYPE_ID, "T1"),
																			new ValueOperand(Integer.valueOf(11), PortfolioShareClassType.PROXY_TYPE_ID))))
									.select(PortfolioShareClassType.PORTF_SHARE_ID)
									.select(PortfolioShareClassType.NAME));
		return queries.toArray(new MoQuery[queries.size()]);
	}
}

/*
 * Works out which currencies, each paired with a date period, must be loaded for a firm (or for
 * every firm) over a requested period, either for FX rates or for risk-free rates. Each public
 * entry point builds a firm constraint and reads the authorized firms through
 * AuthorizedMoRetriever with the caller's user id. It then gathers currency and period pairs from
 * firms, composites, portfolios and benchmarks, and finally folds pairs with the same currency and
 * touching periods together through mergePeriods. No state is shared between calls apart from the
 * injected Db.
 */
package com.brabetor.functionaltools;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.period.Period;
import com.brabetor.core.util.period.PeriodImpl;
import com.brabetor.core.util.period.PeriodUtils;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.gips.GipsCompositeCurrencyAssocType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmAssocType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.gips.GipsHistoricCharacType;
import com.brabetor.metamodel.gips.GipsReferenceAssocType;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.internaltypology.TGipsHistoricCharacTypeType;
import com.brabetor.metamodel.typology.internaltypology.TRiskFreeRateModeType;
import com.brabetor.model.constraints.AuthorizedMoRetriever;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

/**
 * Implementation of {@link FirmCurrenciesService}.
 */
public class FirmCurrenciesServiceImpl implements FirmCurrenciesService {

	/**
	 * Connection used by every query in this class, including the parameter lookup that picks the
	 * risk-free rate mode.
	 */
	private final Db db;
	
	/**
	 * Chooses which currencies resolveCompositesCurrencies collects per composite. FX_RATES
	 * collects the composite's own currency, its benchmark currencies and its calculation
	 * currencies. RISK_FREE_RATE_ON_ENTITY_CURRENCY collects only the composite's own currency.
	 * RISK_FREE_RATE_ON_TARGET_CURRENCY collects only the calculation currencies.
	 */
	private enum Mode {
		FX_RATES,
		RISK_FREE_RATE_ON_ENTITY_CURRENCY,
		RISK_FREE_RATE_ON_TARGET_CURRENCY
	}
	
	/**
	 * Constructor
	 * @param db DB connection
	 */
	public FirmCurrenciesServiceImpl(Db db) {
		this.db = db;
	}

	/**
	 * Returns null for a null firm id. Otherwise it gathers the firm currency on the full period,
	 * plus composite and portfolio currencies on their adjusted periods. Entries with a null
	 * currency id are dropped before merging, because the merge compares currency ids with equals.
	 */
	@Override
	public Set<CurrencyOnPeriod> resolveForFxRates(Integer firmId, Period period, int userId) {
		if (firmId != null) {
			final Constraint firmConstraint = getFirmConstraint(firmId);
			final Set<CurrencyOnPeriod> allCurrencyPeriods =
					resolveFirmCurrencies(firmConstraint, period, userId).stream()
							.filter(currencyOnPeriod -> currencyOnPeriod.getCurrencyId() != null)
							.collect(Collectors.toSet());
			return mergePeriods(allCurrencyPeriods);
		}
		return null;
	}

	/**
	 * Risk-free rates only look at composites, not at firm or portfolio currencies. The parameter
	 * read by isRiskFreeRateLoadFromEntity decides between the entity currency and the target
	 * currencies.
	 */
	@Override
	public Set<CurrencyOnPeriod> resolveForRiskFreeRates(Integer firmId, Period period, int userId) {
		if (firmId != null) {
			final Constraint firmConstraint = getFirmConstraint(firmId);
			final Set<CurrencyOnPeriod> allCurrencyPeriods;
			if (isRiskFreeRateLoadFromEntity()) {
				allCurrencyPeriods = resolveRiskFreeRatesCurrencies(
						firmConstraint, period, Mode.RISK_FREE_RATE_ON_ENTITY_CURRENCY, userId);
			} else {
				allCurrencyPeriods = resolveRiskFreeRatesCurrencies(
						firmConstraint, period, Mode.RISK_FREE_RATE_ON_TARGET_CURRENCY, userId);
			}
			// The entity-currency mode can produce entries with a null currency when a composite
			// portfolio has no currency. Those entries are removed, since a null currency id
			// would fail in addOrMergeCurrencyOnPeriod's equals
			// call.
			allCurrencyPeriods.removeIf(currencyOnPeriod -> currencyOnPeriod == null || currencyOnPeriod.getCurrencyId() == null);
			return mergePeriods(allCurrencyPeriods);
		}
		return null;
	}

	/**
	 * Builds a new set in one pass, so each input entry is compared only with entries already
	 * placed in the result. The outcome can therefore depend on the iteration order of the input
	 * HashSet.
	 */
	@NotNull
	private Set<CurrencyOnPeriod> mergePeriods(Set<CurrencyOnPeriod> allCurrencyPeriods) {
		final Set<CurrencyOnPeriod> currencyOnPeriodsMerged = new HashSet<>();
		allCurrencyPeriods.forEach(currencyOnPeriod ->
				addOrMergeCurrencyOnPeriod(currencyOnPeriod, currencyOnPeriodsMerged));
		return currencyOnPeriodsMerged;
	}

	/**
	 * The ALL_FIRMS id is replaced by Constraint.NULL_CONSTRAINT, so no firm id filter is applied
	 * and every firm the user is authorized to see is returned.
	 */
	private Constraint getFirmConstraint(Integer firmId) {
		Constraint firmConstraint = Constraints.equal(GipsFirmType.ID, firmId);
		if (IntegerUtils.equals(GipsFirmType.ALL_FIRMS, firmId)) {
			firmConstraint = Constraint.NULL_CONSTRAINT;
		}
		return firmConstraint;
	}

	/**
	 * For each authorized firm this adds the firm's currency on the whole requested period, then
	 * its composites resolved in FX_RATES mode, then the portfolios associated with the firm.
	 */
	private Set<CurrencyOnPeriod> resolveFirmCurrencies(Constraint firmConstraint, Period period, int userId) {
		final Set<ManagedObject> firmMos =
				AuthorizedMoRetriever.executeAsMoList(GipsFirmType.INSTANCE, firmConstraint, userId, db);
		final Set<CurrencyOnPeriod> currencyOnPeriods = new HashSet<>();
		for (ManagedObject firmMo : firmMos) {
			currencyOnPeriods.add(new CurrencyOnPeriod(firmMo.get(GipsFirmType.CURRENCY_ID), period));
			final Integer currentFirmId = firmMo.get(GipsFirmType.ID);
			currencyOnPeriods.addAll(resolveCompositesCurrencies(currentFirmId, Mode.FX_RATES, userId, period));
			currencyOnPeriods.addAll(resolvePortfoliosCurrencies(currentFirmId, userId, period));
		}
		return currencyOnPeriods;
	}

	/**
	 * The Mode is passed through unchanged to resolveCompositesCurrencies for every firm matched
	 * by the constraint.
	 */
	private Set<CurrencyOnPeriod> resolveRiskFreeRatesCurrencies(Constraint firmConstraint, Period period, Mode mode, int userId) {
		final Set<ManagedObject> firmMos =
				AuthorizedMoRetriever.executeAsMoList(GipsFirmType.INSTANCE, firmConstraint, userId, db);
		final Set<CurrencyOnPeriod> currencyOnPeriods = new HashSet<>();
		for (ManagedObject firmMo : firmMos) {
			currencyOnPeriods.addAll(
					resolveCompositesCurrencies(firmMo.get(GipsFirmType.ID), mode, userId, period));
		}
		return currencyOnPeriods;
	}
	
	/**
	 * Portfolio rows are joined to composites on a shared id, so each composite's currency comes
	 * from its portfolio row. Both queries use the same firm and overlap filter, which lets findMo
	 * pair each portfolio row with its composite dates.
	 */
	private Set<CurrencyOnPeriod> resolveCompositesCurrencies(Integer firmId, Mode mode, int userId, Period period) {
		final Set<ManagedObject> portfolioCompositeMos = AuthorizedMoRetriever.executeAsMoList(PortfolioType.INSTANCE,
				new Field[]{PortfolioType.CURRENCY_ID},
				Constraints.and(Constraints.equal(PortfolioType.ID, GipsCompositeType.ID),
								getBetweenConstraint(period),
								Constraints.equal(GipsCompositeType.FIRM_ID, firmId)),
				userId, db);
		final Set<ManagedObject> composites = AuthorizedMoRetriever.executeAsMoList(GipsCompositeType.INSTANCE,
				new Field[]{GipsCompositeType.START_DATE, GipsCompositeType.END_DATE},
				Constraints.and(getBetweenConstraint(period), Constraints.equal(GipsCompositeType.FIRM_ID, firmId)),
				userId,
				db);
		final MoList compositeMos = new MoList(composites);

		final Set<CurrencyOnPeriod> currencyOnPeriods = new HashSet<>();
		for (ManagedObject portfolioCompositeMo : portfolioCompositeMos) {
			final ManagedObject compositeMo = compositeMos.findMo(GipsCompositeType.ID, portfolioCompositeMo.get(PortfolioType.ID));
			// The composite's dates are clipped to the requested period. For example, a composite
			// running 2015-03-01 to 2020-06-30 with a requested period of 2014-01-01 to 2016-12-31
			// gives 2015-03-01 to 2016-12-31.
			final Period adjustedLaunchPeriod = getCompositeAdjustedLaunchPeriod(compositeMo, period);
			if (mode == Mode.FX_RATES || mode == Mode.RISK_FREE_RATE_ON_ENTITY_CURRENCY) {
				currencyOnPeriods.add(new CurrencyOnPeriod(portfolioCompositeMo.get(PortfolioType.CURRENCY_ID), adjustedLaunchPeriod));
			}
			// Benchmarks are collected only in FX_RATES mode, while calculation currencies are
			// collected in both FX_RATES and target mode.
			if (mode == Mode.FX_RATES || mode == Mode.RISK_FREE_RATE_ON_TARGET_CURRENCY) {
				final Integer compositeId = portfolioCompositeMo.get(PortfolioType.ID);
				if (mode == Mode.FX_RATES) {
					currencyOnPeriods.addAll(resolveBenchmarksCurrencies(compositeId, userId, adjustedLaunchPeriod));
				}
				currencyOnPeriods.addAll(resolveCompositeCalculationsCurrencies(compositeId, userId, adjustedLaunchPeriod));
			}
		}
		return currencyOnPeriods;
	}

	// Composites whose start/end dates overlap the given period
	private static Constraint getBetweenConstraint(Period period) {
		// Period.NULL disables date filtering. When only one bound is missing, only the test on
		// the other bound is kept.
		if (Period.NULL.equals(period)) { return Constraint.NULL_CONSTRAINT; }

		final Date beginDate = period.getBeginDate();
		// A composite still open (null END_DATE) or ending after the period begins passes this
		// test.
		final Constraint endDateConstraint = Constraints.or(
				Constraints.greaterThan(GipsCompositeType.END_DATE, beginDate),
				Constraints.isNull(GipsCompositeType.END_DATE));

		final Date endDate = period.getEndDate();
		// A composite with no START_DATE or starting before the period ends passes this test.
		final Constraint beginDateConstraint = Constraints.or(
				Constraints.lesserThan(GipsCompositeType.START_DATE, endDate),
				Constraints.isNull(GipsCompositeType.START_DATE));
		if (beginDate == null) {
			return beginDateConstraint;
		} else if (endDate == null) {
			return endDateConstraint;
		} else {
			return Constraints.and(endDateConstraint, beginDateConstraint);
		}
	}

	/**
	 * Benchmarks are reached through GipsReferenceAssoc rows for the composite. Every benchmark
	 * currency gets the composite's adjusted period.
	 */
	private Set<CurrencyOnPeriod> resolveBenchmarksCurrencies(Integer compositeId, int userId, Period period) {
		Set<ManagedObject> benchmarkMos = AuthorizedMoRetriever.executeAsMoList(BenchmarkType.INSTANCE,
				new Field[] {BenchmarkType.CURRENCY_ID},
				Constraints.and(Constraints.equal(BenchmarkType.BENCH_ID, GipsReferenceAssocType.BENCH_ID),
								Constraints.equal(GipsReferenceAssocType.COMPOSITE_ID, compositeId)),
				userId, db);
		return benchmarkMos.stream().map(managedObject ->
				new CurrencyOnPeriod(managedObject.get(BenchmarkType.CURRENCY_ID), period)).collect(Collectors.toSet());
	}

	/**
	 * Calculation currencies are the GipsCompositeCurrencyAssoc rows of the composite, each paired
	 * with the composite's adjusted period.
	 */
	private Set<CurrencyOnPeriod> resolveCompositeCalculationsCurrencies(Integer compositeId, int userId, Period period) {
		Set<ManagedObject> compositeCalculationsMos = AuthorizedMoRetriever.executeAsMoList(GipsCompositeCurrencyAssocType.INSTANCE,
				new Field[]{GipsCompositeCurrencyAssocType.CURRENCY_ID},
				Constraints.equal(GipsCompositeCurrencyAssocType.COMPOSITE_ID, compositeId),
				userId, db);
		return compositeCalculationsMos.stream().map(managedObject ->
				new CurrencyOnPeriod(managedObject.get(GipsCompositeCurrencyAssocType.CURRENCY_ID), period)).collect(Collectors.toSet());
	}

	private Set<CurrencyOnPeriod> resolvePortfoliosCurrencies(Integer firmId, int userId, Period period) {
		// Keeps portfolios whose investment window overlaps the requested period, where a null
		// begin or end investment date counts as open on that side.
		final Constraint portfolioConstraint = Constraints.and(
				Constraints.or(
						Constraints.isNull(PortfolioType.PORTF_BEGIN_INVEST_DATE),
						Constraints.strictlyLesserThan(PortfolioType.PORTF_BEGIN_INVEST_DATE, period.getEndDate())
				), Constraints.or(
						Constraints.isNull(PortfolioType.PORTF_END_INVEST_DATE),
						Constraints.greaterThan(PortfolioType.PORTF_END_INVEST_DATE, period.getBeginDate())
				)
		);
		// Only portfolios linked to the firm through GipsFirmAssoc are read. The investment dates
		// are selected because getAdjustedLaunchPeriod needs them.
		final Set<ManagedObject> portfolioMos = AuthorizedMoRetriever.executeAsMoList(
				PortfolioType.INSTANCE,
				new Field[] {PortfolioType.CURRENCY_ID, PortfolioType.PORTF_BEGIN_INVEST_DATE, PortfolioType.PORTF_END_INVEST_DATE},
				Constraints.and(
						Constraints.equal(PortfolioType.ID, GipsFirmAssocType.PORTFOLIO_ID),
						Constraints.equal(GipsFirmAssocType.FIRM_ID, firmId),
						portfolioConstraint),
				userId,
				db
		);
		final Set<CurrencyOnPeriod> currencyOnPeriods = new HashSet<>();

		for (ManagedObject portfolioMo : portfolioMos) {
			// The portfolio's investment window is clipped to the requested period. That clipped
			// period is then used for the portfolio currency and for all of its benchmark
			// currencies.
			final Period portfolioLaunchPeriod = getAdjustedLaunchPeriod(portfolioMo, period);

			currencyOnPeriods.add(new CurrencyOnPeriod(portfolioMo.get(PortfolioType.CURRENCY_ID), portfolioLaunchPeriod));
			currencyOnPeriods.addAll(
					resolvePortfolioBenchmarksCurrencies(portfolioMo.get(PortfolioType.ID), userId, portfolioLaunchPeriod)
			);
		}
		return currencyOnPeriods;
	}

	/**
	 * If a mapping already include a CurrencyOnPeriod with the same currency and a launch period that can be merged with the one provided,
	 * both are merged and the resulting launch period is saved in the existing currency mapping.
	 * When no CurrencyOnPeriod can be merged with the one provided, a new one is added in the Set of input `currencyOnPeriodsSet`.
	 *
	 * @param currencyOnPeriod 		Mapping CurrencyId and LaunchPeriod to save or merge
	 * @param currencyOnPeriodsSet	Set of already saved mapping
	 */
	private void addOrMergeCurrencyOnPeriod(CurrencyOnPeriod currencyOnPeriod, Set<CurrencyOnPeriod> currencyOnPeriodsSet) {
		// Takes the first entry with the same currency whose period crosses or adjoins the new
		// one. Because getCurrencyId().equals is called, entries with a null currency id must be
		// removed beforehand.
		final CurrencyOnPeriod currencyOnPeriodToMerge = currencyOnPeriodsSet
				.stream()
				.filter(c -> c.getCurrencyId().equals(currencyOnPeriod.getCurrencyId()) &&
						shouldMerge(currencyOnPeriod.getLaunchPeriod(), c.getLaunchPeriod()))
				.findFirst()
				.orElse(null);
		if (currencyOnPeriodToMerge != null) {
			// The merged period is written into the entry already held in the set, so no new
			// element is added.
			final PeriodImpl periodMerged = PeriodUtils.merge(currencyOnPeriod.getLaunchPeriod(), currencyOnPeriodToMerge.getLaunchPeriod());
			currencyOnPeriodToMerge.setLaunchPeriod(periodMerged);

		} else {
			currencyOnPeriodsSet.add(currencyOnPeriod);
		}
	}

	/**
	 * Two periods should merged if either :
	 * 	- they cross each other,
	 * 	- one is right next to the other
	 *
	 * @param period1	considered period
	 * @param period2	other period
	 * @return <code>true</code> if these periods match the merge criteria
	 */
	private boolean shouldMerge(Period period1, Period period2) {
		// Adjacency is checked at month granularity. If period1 is January to March 2015, one
		// month after its end falls in April 2015. A period2 covering April to June 2015 contains
		// that date, so the two are merged even though they do not cross.
		return period1.cross(period2)
				|| period2.contains(DateUtils.addMonths(period1.getEndDate(), 1))
				|| period1.contains(DateUtils.addMonths(period2.getEndDate(), 1));
	}

	@NotNull
	private Period getAdjustedLaunchPeriod(ManagedObject portfolioMo, Period period) {
		// The later of the investment begin date and the period begin becomes the start, and the
		// earlier of the two end dates becomes the end.
		return new PeriodImpl(
				DateUtils.maxDate(portfolioMo.get(PortfolioType.PORTF_BEGIN_INVEST_DATE), period.getBeginDate()),
				DateUtils.minDate(portfolioMo.get(PortfolioType.PORTF_END_INVEST_DATE), period.getEndDate())
		);
	}

	@NotNull
	private Period getCompositeAdjustedLaunchPeriod(ManagedObject compositeMo, Period period) {
		// Same clipping as getAdjustedLaunchPeriod, but it uses the composite's start and end
		// dates.
		return new PeriodImpl(
				DateUtils.maxDate(compositeMo.get(GipsCompositeType.START_DATE), period.getBeginDate()),
				DateUtils.minDate(compositeMo.get(GipsCompositeType.END_DATE), period.getEndDate())
		);
	}

	/**
	 * Collects benchmark currencies from three sources for one portfolio: its GIPS benchmark
	 * field, its historic GIPS benchmark characteristics, and the attribution benchmarks linked
	 * through its GIPS portfolio configuration. Every result is paired with the same period.
	 */
	private Set<CurrencyOnPeriod> resolvePortfolioBenchmarksCurrencies(Integer portfolioId, int userId, Period period) {
		// Follows the portfolio's GIPS_BENCH_ID directly, and only when that id is set.
		Set<ManagedObject> benchmarkMos = AuthorizedMoRetriever.executeAsMoList(
				BenchmarkType.INSTANCE,
				new Field[] {BenchmarkType.CURRENCY_ID},
				Constraints.and(
						Constraints.equal(BenchmarkType.BENCH_ID, PortfolioType.GIPS_BENCH_ID),
						Constraints.isNotNull(PortfolioType.GIPS_BENCH_ID),
						Constraints.equal(PortfolioType.ID, portfolioId)
				),
				userId,
				db
		);
		Set<CurrencyOnPeriod> currencyOnPeriods = benchmarkMos.stream().map(managedObject ->
				new CurrencyOnPeriod(managedObject.get(BenchmarkType.CURRENCY_ID), period)).collect(Collectors.toSet());
		// Historic characteristic rows of type MO_GIPS_BENCH for this portfolio hold a benchmark
		// id in INT_VALUE. This query also requires the portfolio's GIPS_BENCH_ID to be set.
		benchmarkMos = AuthorizedMoRetriever.executeAsMoList(
				BenchmarkType.INSTANCE,
				new Field[] {BenchmarkType.CURRENCY_ID},
				Constraints.and(
						Constraints.equal(BenchmarkType.BENCH_ID, GipsHistoricCharacType.INT_VALUE),
						Constraints.equal(GipsHistoricCharacType.CHARAC_ID, TGipsHistoricCharacTypeType.MO_GIPS_BENCH.getId()),
						Constraints.equal(GipsHistoricCharacType.ENTITY_TYPE_ID, TEntityTypeType.PORTFOLIO),
						Constraints.equal(GipsHistoricCharacType.ENTITY_ID, portfolioId),
						Constraints.isNotNull(PortfolioType.GIPS_BENCH_ID),
						Constraints.equal(PortfolioType.ID, portfolioId)
				),
				userId,
				db
		);
		currencyOnPeriods.addAll(benchmarkMos.stream().map(managedObject ->
				new CurrencyOnPeriod(managedObject.get(BenchmarkType.CURRENCY_ID), period)).collect(Collectors.toSet()));
		// Attribution links are matched on both the portfolio's GIPS portfolio configuration and
		// the portfolio id. Portfolios without a configuration are skipped.
		benchmarkMos = AuthorizedMoRetriever.executeAsMoList(
				BenchmarkType.INSTANCE,
				new Field[] {BenchmarkType.CURRENCY_ID},
				Constraints.and(
						Constraints.equal(BenchmarkType.BENCH_ID, ATTRLinkAttrPtfBenchType.BENCH_ID),
						Constraints.equal(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, TPortfConfigType.ID),
						Constraints.equal(TPortfConfigType.ID, PortfolioType.GIPS_PORTF_CONFIG_ID),
						Constraints.equal(ATTRLinkAttrPtfBenchType.ATPTF_ID, PortfolioType.ID),
						Constraints.isNotNull(PortfolioType.GIPS_PORTF_CONFIG_ID),
						Constraints.equal(PortfolioType.ID, portfolioId)
				),
				userId,
				db
		);
		currencyOnPeriods.addAll(benchmarkMos.stream().map(managedObject ->
				new CurrencyOnPeriod(managedObject.get(BenchmarkType.CURRENCY_ID), period)).collect(Collectors.toSet()));
		return currencyOnPeriods;
	}

	/**
	 * Reads the risk-free rate mode parameter by name. A missing parameter row or a null value
	 * counts as entity mode.
	 */
	private boolean isRiskFreeRateLoadFromEntity() {
		Integer value = null;
		final ManagedObject paramMo = db.getQueryBuilder(
				ATTRParamType.INSTANCE,
				Constraints.equal(ATTRParamType.ATTR_NAME, ATTRParamType.MO_RISK_FREE_RATE_MODE.getParamName())
		).select(ATTRParamType.ATTR_VALUE).getQuery().executeAsMoList().getFirstOrNull();

		if (paramMo != null) {
			value = IntegerUtils.getInteger(paramMo.get(ATTRParamType.ATTR_VALUE));
		}
		// Any value other than the entity-mode id, for example the id of another
		// TRiskFreeRateModeType, returns false and selects the target-currency mode.
		return value == null || TRiskFreeRateModeType.MO_RISK_FREE_RATE_ON_ENTITY.getId().equals(value);
	}

}

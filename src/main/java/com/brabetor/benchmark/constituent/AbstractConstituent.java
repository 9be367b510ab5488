/*
 * Holds the settings of one benchmark constituent, read once in the constructor from a
 * benchmark-definition object: dates, weight, local-currency flag, day offsets, hurdle-rate
 * percentage and day convention. It also keeps the services taken from the technical context.
 * Getters expose these values, while subclasses supply the entity id, type, name and valuation
 * logic. getWeight(date, benchmarkId, db) prefers a dated weighting row and falls back to the
 * definition weight. The constituent key pairs the entity key with the begin date.
 */
package com.brabetor.benchmark.constituent;

import com.brabetor.benchmark.BenchmarkStructure;
import com.brabetor.benchmark.OpenDaysCache;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.services.TechnicalContext;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.functionaltools.PortfolioManager;
import com.brabetor.functionaltools.tech.ParamManager;
import com.brabetor.functionaltools.util.Currency;
import com.brabetor.functionaltools.util.OffsetManager;
import com.brabetor.metamodel.benchmark.BenchmarkDefinitionType;
import com.brabetor.metamodel.benchmark.BenchmarkWeightingsType;
import com.brabetor.metamodel.typology.THurdleRateTypeType;
import com.brabetor.treatments.TechnicalMessageHandler;

import java.util.Date;
import java.util.Optional;
import java.util.TreeMap;

public abstract class AbstractConstituent implements Constituent {
	protected final OffsetManager offsetManager ;
	final ManagedObject entityMo ;
	final Date constituentBeginDate ;
	final Date constituentEndDate ;
	private final Date firstRebalanceDate ;
	private final Double weight ;
	private final Boolean localCurrency ;
	private final ManagedObject benchMo ;
	private final int composition ;
	final TechnicalMessageHandler messageHandler ;
	final Db db ;
	final BenchmarkStructure.FailurePolicy failurePolicy ;
	final ServicesRepository servicesRepository ;
	final OpenDaysCache openDaysCache ;
	final int dayOffset ;
	private final int currencyDayOffset ;
	int maxMissingValues ;
	final PortfolioManager portfolioManager ;
	/**
	 * Filled by subclasses (BenchmarkConstituent rebuilds it on each load). The TreeMap keeps
	 * begin dates in ascending order.
	 */
	TreeMap<Date, Offset> maxMissingValuesByBeginDate ;
	private final Currency refCurrency ;
	/**
	 * Built once in the constructor from the entity key and the begin date, so the same entity
	 * over two periods yields two different keys.
	 */
	private final ConstituentKey constituentKey ;
	private final Double hurdleRatePercentage ;
	private final Integer dayConvention ;

	AbstractConstituent(ManagedObject entityMo, ManagedObject benchMo, ManagedObject benchmarkDefinitionMo, int composition, BenchmarkStructure.FailurePolicy failurePolicy, OpenDaysCache openDaysCache, OffsetManager offsetManager, TechnicalContext technicalContext) {
		this.entityMo = entityMo;
		this.benchMo = benchMo;
		this.composition = composition;
		this.messageHandler = technicalContext.getMessageHandler();
		this.db = technicalContext.getDb();
		this.failurePolicy = failurePolicy;
		this.servicesRepository = technicalContext.getServicesRepository();
		this.portfolioManager = servicesRepository.get(PortfolioManager.class);
		this.openDaysCache = openDaysCache;
		firstRebalanceDate = benchmarkDefinitionMo.get(BenchmarkDefinitionType.FIRST_REBALANCED_DATE);
		weight = benchmarkDefinitionMo.get(BenchmarkDefinitionType.INDEX_WEIGHTING);
		localCurrency = benchmarkDefinitionMo.get(BenchmarkDefinitionType.LOCAL_CURRENCY);
		// When the definition has no value, 0 is passed as the fallback for both day offsets.
		dayOffset = IntegerUtils.getInt(benchmarkDefinitionMo.get(BenchmarkDefinitionType.DAY_OFFSET), 0);
		currencyDayOffset = IntegerUtils.getInt(benchmarkDefinitionMo.get(BenchmarkDefinitionType.CUR_DAYS_OFFSET), 0);
		constituentBeginDate = benchmarkDefinitionMo.get(BenchmarkDefinitionType.BEGIN_DATE);
		constituentEndDate = benchmarkDefinitionMo.get(BenchmarkDefinitionType.END_DATE);
		hurdleRatePercentage = benchmarkDefinitionMo.get(BenchmarkDefinitionType.HURDLE_RATE_PERCENTAGE);
		// The hurdle-rate type is an optional link. When it is absent, findTargetMo's result is
		// handled as null just below.
		var hurdleRateTypeMo = MoLinkUtils.findTargetMo(benchmarkDefinitionMo, BenchmarkDefinitionType.HURDLE_RATE_TYPE_ID, db);
		// Optional.map turns a null DAY_CONVENTION into an empty Optional, so both a missing link
		// and a missing convention end at 365. dayConvention is therefore never null.
		dayConvention = Optional.ofNullable(hurdleRateTypeMo).map(hurdleRateTMo -> hurdleRateTMo.<Integer> get(THurdleRateTypeType.DAY_CONVENTION)).orElse(365);
		// Uses entityMo.getKey(), so entityMo must not be null here.
		constituentKey = new ConstituentKey(entityMo.getKey(), constituentBeginDate);
		// The reference currency is fetched once from ParamManager, so later changes in that
		// service are not reflected in this constituent.
		refCurrency = servicesRepository.get(ParamManager.class).getRefCurrency();
		this.offsetManager = offsetManager;
	}

	@Override
	public boolean isHurdleRateAlgorithmActivated() {
		// The hurdle-rate algorithm is on only when a percentage is set that is not NaN.
		return !DoubleUtils.isNaNOrNull(hurdleRatePercentage);
	}

	@Override
	public ManagedObject getBenchMo() {
		return benchMo;
	}

	@Override
	public ManagedObject getEntityMo() {
		return entityMo;
	}

	@Override
	public Date getConstituentBeginDate() {
		return constituentBeginDate;
	}

	@Override
	public Date getConstituentEndDate() {
		return constituentEndDate;
	}

	@Override
	public int getMaxMissingValues() {
		return maxMissingValues;
	}

	@Override
	public int getDayOffset() {
		return dayOffset;
	}

	@Override
	public int getCurrencyDayOffset() {
		return currencyDayOffset;
	}

	@Override
	public boolean isLocalCurrency() {
		// A null flag in the definition counts as false.
		return Boolean.TRUE.equals(localCurrency);
	}

	@Override
	public int getComposition() {
		return composition;
	}

	@Override
	public Date getFirstRebalanceDate() {
		return firstRebalanceDate;
	}

	@Override
	public Double getWeight() {
		return weight;
	}

	public Currency getRefCurrency() {
		return refCurrency;
	}

	public TechnicalMessageHandler getMessageHandler() {
		return messageHandler;
	}

	public Db getDb() {
		return db;
	}

	public ServicesRepository getServicesRepository() {
		return servicesRepository;
	}

	@Override
	public Double getWeight(Date date, Integer benchmarkId, Db db) {
		// Selects only the WEIGHT column of weighting rows matching this entity id, entity type,
		// date and benchmark. If several rows match, getLastOrNull keeps the last one.
		var benchmarkWeightingMo = db
				.getQueryBuilder(
						BenchmarkWeightingsType.INSTANCE, Constraints.and(
								Constraints.equal(BenchmarkWeightingsType.ENTITY_ID, this.getEntityId()),
								Constraints.equal(BenchmarkWeightingsType.ENTITY_TYPE_ID, this.getEntityTypeId()),
								Constraints.equal(BenchmarkWeightingsType.BWEI_DATE, date),
								Constraints.equal(BenchmarkWeightingsType.BENCHMARK_ID, benchmarkId)))
				.select(BenchmarkWeightingsType.WEIGHT).getQuery().executeAsMoList().getLastOrNull();
		// Falls back to the definition weight when no row matches or the row's weight is null or
		// NaN. That fallback can itself be null when the definition has no weight.
		if (benchmarkWeightingMo == null || DoubleUtils.isNaNOrNull(benchmarkWeightingMo.get(BenchmarkWeightingsType.WEIGHT))) {
			// Si pas de pondération trouvée, on prend la pondération présente dans la table Benchmark_Definition
			return this.getWeight();
		} else {// Si une pondération est trouvée, on la prend en compte
			return benchmarkWeightingMo.get(BenchmarkWeightingsType.WEIGHT);
		}
	}

	@Override
	public ConstituentKey getKey() {
		return constituentKey;
	}
	@Override
	public Double getDayConvention() {
		// Returns the int as a double, for example 365 becomes 365.0. Unboxing is safe because the
		// constructor always falls back to 365.
		return Integer.valueOf(dayConvention).doubleValue();
	}


	@Override
	public Double getHurdleRatePercentage()
	{
		return hurdleRatePercentage;
	}

	@Override
	public String toString() {
		// Produces "name[begin - end]". BenchmarkConstituent sorts constituents by this string, so
		// changing the format changes that order.
		return getConstituentName() + "[" + DateUtils.format(getConstituentBeginDate()) + " - " + DateUtils.format(getConstituentEndDate()) + "]";
	}
}

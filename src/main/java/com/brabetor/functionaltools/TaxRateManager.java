/*
 * Looks up tax rates by tax id and date, tax type records and return-on-capital flags from data
 * loaded once into in-memory indexes. Loading reads the cached tax values sorted by rate date, the
 * tax typology and the after-tax starting parameter. init loads at once; lazyInit defers loading
 * to the first query method, and each query method checks the loaded flag first.
 * forEachTaxDecomposition resolves an adjusted rate for each decomposition and hands it to a
 * functor. The nested aggregator keeps taxed amounts and return-on-capital amounts in separate
 * sums, calling back into this manager to classify each tax.
 */
package com.brabetor.functionaltools;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSorter;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.functionaltools.classification.services.TypologyManager;
import com.brabetor.functionaltools.tech.ParamManager;
import com.brabetor.functionaltools.util.MoCacheService;
import com.brabetor.metamodel.instrument.TaxDecompositionType;
import com.brabetor.metamodel.misc.TaxValueType;
import com.brabetor.metamodel.typology.TTaxType;
import com.brabetor.treatments.TechnicalMessageHandler;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TaxRateManager {

	private final TechnicalMessageHandler messageHandler;

	private final ServicesRepository servicesRepository;

	/**
	 * Per tax id, its TaxValueType records in ascending RATE_DATE order, because loadTaxData sorts
	 * them before adding; getTaxRateAtDate relies on that order to stop at the first later rate.
	 */
	private final MultiValuesHashMap<Integer /* TAX_ID */, ManagedObject /* TaxValueType */> taxValuesDateOrderedByTaxId = new MultiValuesHashMap<>();

	/**
	 * Tax types keyed by their ID, used for parent lookups and for the code shown in missing-rate
	 * warnings.
	 */
	private final Map<Integer /* ID */, ManagedObject /* TTaxType */> taxTypeById = new HashMap<>();

	private final Set<Integer /* TAX_ID */> returnOnCapitalTaxId = new HashSet<>();

	/**
	 * Null when the parameter is not set, in which case isBeforeAfterTaxStartingDate always
	 * answers false.
	 */
	private Date afterTaxStartingDate;

	/**
	 * Set only at the end of loadTaxData, so query methods keep calling the load until one
	 * completes.
	 */
	private boolean loaded = false;

	public static TaxRateManager init(TechnicalMessageHandler messageHandler, ServicesRepository servicesRepository) {
		return new TaxRateManager(messageHandler, servicesRepository, false);
	}

	public static TaxRateManager lazyInit(TechnicalMessageHandler messageHandler,
			ServicesRepository servicesRepository) {
		return new TaxRateManager(messageHandler, servicesRepository, true);
	}

	private TaxRateManager(TechnicalMessageHandler messageHandler, ServicesRepository servicesRepository,
			boolean lazy) {
		this.messageHandler = messageHandler;
		this.servicesRepository = servicesRepository;
		// The lazy variant leaves the indexes empty, and the query methods below load them on
		// first use.
		if (!lazy) {
			loadTaxData();
		}
	}

	/**
	 * Maps a period under one year to tax id 2 and any longer period to tax id 4, then resolves
	 * that tax's rate at the end date.
	 */
	public Double getTaxRate(boolean isPeriodUnder1Y, Date theoricalEndDate) {
		if (isPeriodUnder1Y) {
			return getTaxRateAtDate(2, theoricalEndDate);
		} else {
			return getTaxRateAtDate(4, theoricalEndDate);
		}
	}

	public Double getTaxRateAtDate(Integer taxId, Date date) {
		if (hasNotBeenLoaded()) {
			loadTaxData();
		}

		// Walks the date-ordered values and keeps the last rate whose date is on or before the
		// given date. With rates 0.30 from D1 and 0.20 from D2 (D1 < D2), a date between them
		// returns 0.30, a date on or after D2 returns 0.20, and a date before D1 returns null and
		// logs a warning.
		Double rate = null;
		final List<ManagedObject /* TaxValueType */> taxValueMos = taxValuesDateOrderedByTaxId.get(taxId);

		for (final ManagedObject taxValueMo : taxValueMos) {
			final Date effectDate = taxValueMo.get(TaxValueType.RATE_DATE);
			if (DateUtils.isBeforeOrEquals(effectDate, date)) {
				rate = taxValueMo.get(TaxValueType.RATE_VALUE);
			} else {
				// The first value dated after the requested date ends the scan, since all values
				// after it are later too.
				checkRate(taxId, date, rate);
				return rate;
			}
		}
		checkRate(taxId, date, rate);
		return rate;
	}

	public Double getAdjustedTaxRateAtDate(Integer taxId, Double foreignTaxCredit, Date date) {
		Double taxRate = getTaxRateAtDate(taxId, date);
		if (foreignTaxCredit == null) {
			return taxRate;
		}

		// Computes 1 + credit × (rate − 1). With rate 0.30 and credit 0.5 this gives 1 + 0.5 ×
		// (−0.70) = 0.65. A null credit returns the plain rate.
		return DoubleUtils.sum(DoubleUtils.ONE,
				DoubleUtils.multiply(foreignTaxCredit, DoubleUtils.substract(taxRate, DoubleUtils.ONE)));
	}

	public ManagedObject getParentTaxMo(Integer taxId) {
		if (hasNotBeenLoaded()) {
			loadTaxData();
		}

		// Returns null when the tax id is unknown or when its type has no PARENT_TAX_ID.
		final ManagedObject taxMo = taxTypeById.get(taxId);
		if (taxMo == null) {
			return null;
		}

		final Integer parentTaxId = taxMo.get(TTaxType.PARENT_TAX_ID);
		if (parentTaxId == null) {
			return null;
		}

		return taxTypeById.get(parentTaxId);
	}

	public ManagedObject getTaxMo(Integer taxId) {
		if (hasNotBeenLoaded()) {
			loadTaxData();
		}

		return taxTypeById.get(taxId);
	}

	public void forEachTaxDecomposition(TaxDecompositionFunctor functor, Date date,
			List<ManagedObject /* TaxDecompositionType */> decompositionMos) {
		// Each decomposition's own FOREIGN_TAX_CREDIT adjusts its rate at the given date. The
		// functor receives the value, the tax id, that rate and this manager, so it can query tax
		// flags.
		for (final ManagedObject decompositionMo : decompositionMos) {
			final Integer taxId = decompositionMo.get(TaxDecompositionType.TAX_ID);
			final Double taxRate = getAdjustedTaxRateAtDate(taxId,
					decompositionMo.get(TaxDecompositionType.FOREIGN_TAX_CREDIT), date);
			final Double decompositionValue = decompositionMo.get(TaxDecompositionType.VALUE);
			functor.processTaxDecomposition(decompositionValue, taxId, taxRate, this);
		}
	}

	/**
	 * Logs a warning only when no rate was found. The warning shows the tax's external code, or
	 * ??? if the tax type itself is unknown.
	 */
	private void checkRate(Integer taxId, Date date, Double rate) {
		if (rate == null) {
			final ManagedObject taxMo = taxTypeById.get(taxId);
			messageHandler.log(Message.warning("msg.after.tax.missing.taxRate")
				.set("CODE", taxMo == null ? "???" : taxMo.get(TTaxType.EXT_CODE))
				.set("TAX_ID", taxId).set("DATE", date));
		}
	}

	private boolean hasNotBeenLoaded() {
		return !loaded;
	}

	private void loadTaxData() {
		final MoCacheService cacheService = servicesRepository.get(MoCacheService.class);

		MoList taxValueMos = cacheService.getMosFromCache(TaxValueType.INSTANCE);
		// Sorting by RATE_DATE before grouping keeps each tax id's list in date order, which the
		// rate lookup depends on.
		taxValueMos = taxValueMos.sort(MoSorter.initWithField(TaxValueType.RATE_DATE));

		for (final ManagedObject taxValueMo : taxValueMos) {
			taxValuesDateOrderedByTaxId.add(taxValueMo.get(TaxValueType.TAX_ID), taxValueMo);
		}
		final TypologyManager typologyManager = servicesRepository.get(TypologyManager.class);
		final MoList taxTypeMos = typologyManager.getAll(TTaxType.INSTANCE);

		// Indexes every tax type by ID and records each one flagged IS_RETURN_ON_CAPITAL.
		for (final ManagedObject taxTypeMo : taxTypeMos) {
			taxTypeById.put(taxTypeMo.get(TTaxType.ID), taxTypeMo);
			if (BooleanUtils.getBoolean(taxTypeMo.get(TTaxType.IS_RETURN_ON_CAPITAL))) {
				returnOnCapitalTaxId.add(taxTypeMo.get(TTaxType.ID));
			}
		}

		final ParamManager paramManager = servicesRepository.get(ParamManager.class);
		afterTaxStartingDate = paramManager.getAfterTaxStartingDate();
		if (afterTaxStartingDate != null) {
			messageHandler.log(Message.info("msg.externalPerf.afterTaxStartingDate")
				.set("AFTER_TAX_STARTING_DATE", afterTaxStartingDate));
		}

		loaded = true;
	}

	public boolean isReturnOnCapital(Integer taxId) {
		if (hasNotBeenLoaded()) {
			loadTaxData();
		}
		return returnOnCapitalTaxId.contains(taxId);
	}

	public boolean isBeforeAfterTaxStartingDate(Date date) {
		if (hasNotBeenLoaded()) {
			loadTaxData();
		}
		// True only when a starting date is configured and the given date falls strictly before
		// it.
		return afterTaxStartingDate != null && DateUtils.isBefore(date, afterTaxStartingDate);
	}

	public interface TaxDecompositionFunctor {

		void processTaxDecomposition(Double decompositionValue, Integer taxId, Double taxRate, TaxRateManager taxRateManager);
	}

	/**
	 * Sums value × rate for ordinary taxes and the raw value for return-on-capital taxes, in two
	 * separate totals. For example, value 100 at rate 0.30 plus value 50 on a return-on-capital
	 * tax gives a tax sum of 30 and a return-on-capital amount of 50.
	 */
	public static class TaxDecompositionAggregator implements TaxDecompositionFunctor {

		private Double decompositionsTaxAmountSum = DoubleUtils.ZERO;
		private boolean aggregationHasStarted = false;
		private Double returnOnCapitalAmount = DoubleUtils.ZERO;
		private boolean aggregationOfRocHasStarted = false;

		/**
		 * Starting from an initial value marks the tax sum as started, so
		 * getDecompositionsTaxAmountSum returns that value even if no decomposition is processed.
		 */
		public TaxDecompositionAggregator(
				Double initialValue) {
			aggregationHasStarted = true;
			decompositionsTaxAmountSum = initialValue;
		}

		public TaxDecompositionAggregator() {
			// Nothing to init
		}

		@Override
		public void processTaxDecomposition(Double decompositionValue, Integer taxId, Double taxRate,
				TaxRateManager taxRateManager) {
			// Any decomposition marks the tax sum as started, including a return-on-capital one. A
			// run with only return-on-capital taxes therefore reports the initial sum rather than
			// null.
			aggregationHasStarted = true;
			if (taxRateManager.isReturnOnCapital(taxId)) {
				aggregationOfRocHasStarted = true;
				returnOnCapitalAmount = DoubleUtils.sumNullSafe(returnOnCapitalAmount, decompositionValue);
			} else {
				decompositionsTaxAmountSum = DoubleUtils.sumNullSafe(decompositionsTaxAmountSum,
						DoubleUtils.multiply(decompositionValue, taxRate));
			}
		}

		/**
		 * Null until an initial value or a decomposition has been supplied.
		 */
		public Double getDecompositionsTaxAmountSum() {
			if (!aggregationHasStarted) {
				return null;
			} else {
				return decompositionsTaxAmountSum;
			}
		}

		/**
		 * Null unless at least one return-on-capital decomposition was processed.
		 */
		public Double getReturnOnCapitalAmount() {
			if (!aggregationOfRocHasStarted) {
				return null;
			} else {
				return returnOnCapitalAmount;
			}
		}
	}
}

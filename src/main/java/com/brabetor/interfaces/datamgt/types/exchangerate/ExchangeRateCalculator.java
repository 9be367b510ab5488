package com.brabetor.interfaces.datamgt.types.exchangerate;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.SubQuery;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.metamodel.misc.CurrencyQuoteType;
import com.brabetor.metamodel.typology.TCurrencyType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Builds ExchangeRate MOs from the currency quotes held in a MoSet.
 */
public class ExchangeRateCalculator {
	public enum ComputeConfiguration {
		HOME_CURRENCY_IS_REFERENCE_CURRENCY,
		FOREIGN_CURRENCY_IS_REFERENCE_CURRENCY,
		OTHER
	}

	/**
	 * Compute exchange rate for each date between fromDate and toDate
	 * 
	 * @param homeCcyId
	 * @param foreignCcyId
	 * @param fromDate
	 * @param toDate
	 * @param computeConfiguration
	 * @param moSet must contains currency quotes
	 * @return a list of MO ExchangeRate
	 */
	public static List<ManagedObject> computeExchangeRate(Integer homeCcyId, Integer foreignCcyId, Date fromDate,
			Date toDate, ComputeConfiguration computeConfiguration, MoSet moSet) {
		List<ManagedObject> exchangeRateMos = new ArrayList<ManagedObject>();
		Double previousDirectRate = null;
		Double previousUndirectRate = null;
		// Both bounds are included: a range of 1 to 3 Jan yields three MOs. A fromDate after
		// toDate yields an empty list.
		while (DateUtils.isBefore(fromDate, toDate) || DateUtils.equals(fromDate, toDate)) {
			ManagedObject exchangeRateMo = ExchangeRateMoBuilder.createExchangeRateMo(0, fromDate, homeCcyId, foreignCcyId,
					previousDirectRate, previousUndirectRate, moSet, computeConfiguration);
			exchangeRateMos.add(exchangeRateMo);
			// week-end days without any rate keep the previous rates
			if (!DateUtils.isWeekEndDay(fromDate) || exchangeRateMo.get(ExchangeRateType.DIRECT_RATE) != null
					|| exchangeRateMo.get(ExchangeRateType.UNDIRECT_RATE) != null) {
				previousDirectRate = exchangeRateMo.get(ExchangeRateType.DIRECT_RATE);
				previousUndirectRate = exchangeRateMo.get(ExchangeRateType.UNDIRECT_RATE);
			}
			fromDate = DateUtils.addDays(fromDate, 1);
		}
		return exchangeRateMos;
	}

	/**
	 * Compute all exchange rate from CurrencyQuote dates contained in moSet
	 * 
	 * @param homeCcyId
	 * @param foreignCcyId
	 * @param computeConfiguration
	 * @param moSet must contains currency quotes
	 * @return a list of MO ExchangeRate
	 */
	public static List<ManagedObject> computeExchangeRate(Integer homeCcyId, Integer foreignCcyId,
			ComputeConfiguration computeConfiguration, MoSet moSet) {
		List<ManagedObject> exchangeRateMos = new ArrayList<ManagedObject>();
		Double previousDirectRate = null;
		Double previousUndirectRate = null;
		// One MO per distinct quote date in ascending order; each uses the previous date's rates,
		// even when they are null.
		Set<Date> dates = moSet.getAll(CurrencyQuoteType.INSTANCE).getUniqueValues(CurrencyQuoteType.DATE);
		ArrayList<Date> sortedDates = new ArrayList<Date>(dates);
		Collections.sort(sortedDates);

		for (Date date : sortedDates) {
			ManagedObject exchangeRateMo = ExchangeRateMoBuilder.createExchangeRateMo(0, date, homeCcyId, foreignCcyId, previousDirectRate,
					previousUndirectRate, moSet, computeConfiguration);
			exchangeRateMos.add(exchangeRateMo);
			previousDirectRate = exchangeRateMo.get(ExchangeRateType.DIRECT_RATE);
			previousUndirectRate = exchangeRateMo.get(ExchangeRateType.UNDIRECT_RATE);
		}
		return exchangeRateMos;
	}

	/**
	 * Compute one exchange rate a specific date
	 * 
	 * @param serieIndex
	 * @param date
	 * @param homeCurrencyId
	 * @param foreignCurrencyId
	 * @param computeConfiguration
	 * @param moSet must contains currency quotes
	 * @return a MO ExchangeRate
	 */
	public static ManagedObject computeExchangeRate(int serieIndex, Date date, Integer homeCurrencyId,
			Integer foreignCurrencyId, ComputeConfiguration computeConfiguration, MoSet moSet) {
		// No previous rates are passed, so this result has nothing to compare against.
		return ExchangeRateMoBuilder.createExchangeRateMo(serieIndex, date, homeCurrencyId, foreignCurrencyId, null, null, moSet,
				computeConfiguration);
	}

	public static Double computeRate(Double homeCurrencyRate, Double foreignCurrencyRate) {
		return ExchangeRateMoBuilder.computeRate(homeCurrencyRate, foreignCurrencyRate);
	}

	public static Double computeReturn(Double rate, Double previousRate) {
		return ExchangeRateMoBuilder.computeReturn(rate, previousRate);
	}

	public static ComputeConfiguration determineConfiguration(Integer homeCurrencyId, Integer foreignCurrencyId,
			Integer referenceCurrencyId) {

		// When both currencies equal the reference currency, the home currency wins. A null
		// reference currency matches a null currency id.
		if ((Utils.equals(referenceCurrencyId, homeCurrencyId))) {
			return ComputeConfiguration.HOME_CURRENCY_IS_REFERENCE_CURRENCY;
		} else if ((Utils.equals(referenceCurrencyId, foreignCurrencyId))) {
			return ComputeConfiguration.FOREIGN_CURRENCY_IS_REFERENCE_CURRENCY;
		} else {
			return ComputeConfiguration.OTHER;
		}
	}

	/**
	 * Create a MoSet suitable for exchange rate calculation
	 * 
	 * @param currencyIsoCode1
	 * @param currencyIsoCode2
	 * @param fromDate
	 * @param toDate
	 */
	public static MoSet createMoSet(String currencyIsoCode1, String currencyIsoCode2, Date fromDate, Date toDate,
			Db db) {
		MoSetBuilder builder = MoSetBuilder.init();

		builder.addAll(loadCurrencies(currencyIsoCode1, currencyIsoCode2, db));

		// Holds only ids of currencies that were found; an unknown ISO code simply contributes
		// nothing.
		List<Integer> ids = builder.getMoSet().getAll(TCurrencyType.INSTANCE).getValues(TCurrencyType.ID);

		// Both date bounds are inclusive (greaterThan and lesserThan are >= and <=), so quotes dated
		// exactly fromDate or toDate are loaded.
		builder.addAll(db.getQueryBuilder(CurrencyQuoteType.INSTANCE,
				Constraints.and(new Constraint[] { Constraints.in(CurrencyQuoteType.CURRENCY_ID, ids),
						Constraints.greaterThan(CurrencyQuoteType.DATE, fromDate),
						Constraints.lesserThan(CurrencyQuoteType.DATE, toDate) })).selectAll().getQuery().executeAsMoList());

		return builder.getMoSet();
	}

	/**
	 * Create a MoSet suitable for exchange rate calculation
	 * 
	 * For each currency, loads at most limit quotes before toDate, restricted to
	 * the dates on which the other currency is also quoted.
	 * 
	 * @param currencyIsoCode1
	 * @param currencyIsoCode2
	 * @param toDate
	 */
	public static MoSet createMoSet(String currencyIsoCode1, String currencyIsoCode2, int limit, Date toDate,
			Db db) {
		MoSetBuilder builder = MoSetBuilder.init();
		builder.addAll(loadCurrencies(currencyIsoCode1, currencyIsoCode2, db));
		Integer idCcy1 = getCurrencyId(currencyIsoCode1, builder);
		Integer idCcy2 = getCurrencyId(currencyIsoCode2, builder);

		// Quotes are loaded only if both currencies exist; otherwise the MoSet holds currencies
		// only.
		if (idCcy1 != null && idCcy2 != null) {
			// Each currency is limited to dates the other is also quoted on, so the two lists
			// cover common dates. Each query is limited separately.
			MoList quotesCcy1 = getTopCurrencyQuotes(idCcy1, toDate, limit, getCurrencyQuoteDates(idCcy2, db), db);
			MoList quotesCcy2 = getTopCurrencyQuotes(idCcy2, toDate, limit, getCurrencyQuoteDates(idCcy1, db), db);
			builder.addAll(quotesCcy1).addAll(quotesCcy2);
		}

		return builder.getMoSet();
	}

	private static MoList getTopCurrencyQuotes(Integer idCcy1, Date toDate, int limit,
			SubQuery subQuery, Db db) {

		// Keeps the newest limit quotes strictly before toDate, e.g. limit 5 gives the five most
		// recent common dates.
		return db.getQueryBuilder(CurrencyQuoteType.INSTANCE,
				Constraints.and(new Constraint[] {
						Constraints.equal(CurrencyQuoteType.CURRENCY_ID, idCcy1),
						Constraints.lesserThan(CurrencyQuoteType.DATE, toDate),
						Constraints.in(CurrencyQuoteType.DATE, subQuery)
				})).selectAll().orderByDesc(CurrencyQuoteType.DATE).setMaxRowCount(limit).getQuery()
				.executeAsMoList();
	}

	private static SubQuery getCurrencyQuoteDates(Integer idCcy, Db db) {
		return db.getQueryBuilder(CurrencyQuoteType.INSTANCE,
				Constraints.equal(CurrencyQuoteType.CURRENCY_ID, idCcy)).select(CurrencyQuoteType.DATE).getSubQuery(true);
	}

	private static Integer getCurrencyId(String currencyIsoCode1, MoSetBuilder builder) {
		// Returns the first currency with this ISO code, or null when none was loaded.
		ManagedObject currencyMo = builder.getMoSet().getAll(TCurrencyType.INSTANCE,
				new MoFieldFilter(TCurrencyType.CURRENCY_ISO_CODE, currencyIsoCode1)).getFirstOrNull();
		if (currencyMo == null) {
			return null;
		}
		return currencyMo.get(TCurrencyType.ID);
	}

	private static MoList loadCurrencies(String currencyIsoCode1, String currencyIsoCode2, Db db) {
		return db.getQueryBuilder(TCurrencyType.INSTANCE,
				Constraints.in(TCurrencyType.CURRENCY_ISO_CODE, Arrays.asList(currencyIsoCode1, currencyIsoCode2))).selectAll()
				.getQuery().executeAsMoList();
	}
}

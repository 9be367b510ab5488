/*
 * Assembles one exchange-rate object for a currency pair on a date, reading currency quotes,
 * currency records and index quotes from a shared MoSet. The compute configuration decides whether
 * each rate is read straight from one quote, read and inverted, or divided out of the two quotes.
 * Returns and variations compare the new rates with the previous rates the caller passes in, so a
 * caller building a series must feed back each object's rates for the next date. Risk-free rates
 * come from the quote of the index linked to each currency.
 */
package com.brabetor.interfaces.datamgt.types.exchangerate;

import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.metamodel.index.IndexQuoteType;
import com.brabetor.metamodel.misc.CurrencyQuoteType;
import com.brabetor.metamodel.typology.TCurrencyType;

import java.util.Date;

public class ExchangeRateMoBuilder {


	/**
	 * The configuration must not be null, because switching on a null enum throws a
	 * NullPointerException. Any quote missing from the MoSet leaves the fields derived from it to
	 * the DoubleUtils helpers.
	 */
	public static ManagedObject createExchangeRateMo(int serieIndex, Date date, Integer homeCurrencyId, Integer foreignCurrencyId, Double previousDirectRate,
	                                                 Double previousUndirectRate, MoSet moSet, ExchangeRateCalculator.ComputeConfiguration computeConfiguration) {
		// Objects are keyed by series index and date together, so two calls with the same pair
		// produce the same key.
		Key key = KeyBuilder.init(ExchangeRateType.INSTANCE).set(ExchangeRateType.DATE, date).set(ExchangeRateType.SERIE_INDEX, Integer.valueOf(serieIndex))
				.getKey();
		ManagedObjectBuilder rateMoBuilder = ManagedObjectBuilder.init(ExchangeRateType.INSTANCE, key);

		// In every configuration this value is foreign quote divided by home quote; with quotes
		// home 2 and foreign 3 it is 1.5.
		Double undirectRate = getOrComputeDirectRate(date, homeCurrencyId, foreignCurrencyId, moSet, computeConfiguration);
		rateMoBuilder.set(ExchangeRateType.UNDIRECT_RATE, undirectRate);

		// This is the reverse ratio, home quote over foreign quote: 2 / 3 ≈ 0.667 in the same
		// example.
		Double directRate = getOrComputeUndirectRate(date, homeCurrencyId, foreignCurrencyId, moSet, computeConfiguration);
		rateMoBuilder.set(ExchangeRateType.DIRECT_RATE, directRate);

		// Return is relative change: a rate of 1.5 after 1.2 gives 1.5 / 1.2 - 1 = 0.25.
		Double undirectReturn = computeReturn(undirectRate, previousUndirectRate);
		rateMoBuilder.set(ExchangeRateType.UNDIRECT_RETURN, undirectReturn);

		Double directReturn = computeReturn(directRate, previousDirectRate);
		rateMoBuilder.set(ExchangeRateType.DIRECT_RETURN, directReturn);

		// Each side reads the quote of the index linked to its currency on the same date.
		rateMoBuilder.set(ExchangeRateType.FOREIGN_RISK_FREE_RATE, getIndexQuote(date, foreignCurrencyId, moSet));
		rateMoBuilder.set(ExchangeRateType.HOME_RISK_FREE_RATE, getIndexQuote(date, homeCurrencyId, moSet));

		rateMoBuilder.set(ExchangeRateType.FOREIGN_CURRENCY_ID, foreignCurrencyId);
		rateMoBuilder.set(ExchangeRateType.HOME_CURRENCY_ID, homeCurrencyId);

		// Variation is the absolute difference, unlike the relative return: 1.5 - 1.2 = 0.3.
		Double undirectVariation = DoubleUtils.substractNullSafe(undirectRate, previousUndirectRate);
		rateMoBuilder.set(ExchangeRateType.UNDIRECT_VARIATION, undirectVariation);

		Double directVariation = DoubleUtils.substractNullSafe(directRate, previousDirectRate);
		rateMoBuilder.set(ExchangeRateType.DIRECT_VARIATION, directVariation);

		// the reference currency keeps a rate of 1
		Double homeRate = Double.valueOf(1.0D);
		Double foreignRate = Double.valueOf(1.0D);
		// Only the side that is not the reference currency is looked up, and OTHER looks up both
		// sides. The default branch keeps both rates at 1.
		switch (computeConfiguration) {
		case FOREIGN_CURRENCY_IS_REFERENCE_CURRENCY:
			homeRate = getRate(date, homeCurrencyId, moSet);
			break;
		case HOME_CURRENCY_IS_REFERENCE_CURRENCY:
			foreignRate = getRate(date, foreignCurrencyId, moSet);
			break;
		case OTHER:
			homeRate = getRate(date, homeCurrencyId, moSet);
			foreignRate = getRate(date, foreignCurrencyId, moSet);
			break;
		default:
			break;
		}
		rateMoBuilder.set(ExchangeRateType.HOME_RATE, homeRate);
		rateMoBuilder.set(ExchangeRateType.FOREIGN_RATE, foreignRate);

		return rateMoBuilder.getMo();
	}


	/**
	 * Yields the foreign-over-home ratio, which the caller stores as the undirect rate. With a
	 * reference currency, that currency's quote is taken as 1, so one quote (or its inverse) is
	 * enough. OTHER divides the two quotes.
	 */
	private static Double getOrComputeDirectRate(Date date, Integer homeCurrencyId, Integer foreignCurrencyId, MoSet moSet,
			ExchangeRateCalculator.ComputeConfiguration computeConfiguration) {
		switch (computeConfiguration) {
		case FOREIGN_CURRENCY_IS_REFERENCE_CURRENCY:
			return DoubleUtils.invert(getRate(date, homeCurrencyId, moSet));
		case HOME_CURRENCY_IS_REFERENCE_CURRENCY:
			return getRate(date, foreignCurrencyId, moSet);
		case OTHER:
			return computeRate(date, homeCurrencyId, foreignCurrencyId, moSet);
		default:
			return null;
		}
	}


	/**
	 * Mirror of the method above with home and foreign swapped, giving the home-over-foreign
	 * ratio.
	 */
	private static Double getOrComputeUndirectRate(Date date, Integer homeCurrencyId, Integer foreignCurrencyId, MoSet moSet,
			ExchangeRateCalculator.ComputeConfiguration computeConfiguration) {
		switch (computeConfiguration) {
		case FOREIGN_CURRENCY_IS_REFERENCE_CURRENCY:
			return getRate(date, homeCurrencyId, moSet);
		case HOME_CURRENCY_IS_REFERENCE_CURRENCY:
			return DoubleUtils.invert(getRate(date, foreignCurrencyId, moSet));
		case OTHER:
			return computeRate(date, foreignCurrencyId, homeCurrencyId, moSet);
		default:
			return null;
		}
	}


	/**
	 * Returns null when the set has no quote for this currency on this exact date.
	 */
	private static Double getRate(Date date, Integer currencyId, MoSet moSet) {
		Key currencyQuoteKey = KeyBuilder.init(CurrencyQuoteType.INSTANCE).set(CurrencyQuoteType.CURRENCY_ID, currencyId).set(CurrencyQuoteType.DATE, date)
				.getKey();
		ManagedObject currencyQuoteMo = moSet.findMo(currencyQuoteKey);
		if (currencyQuoteMo == null) {
			return null;
		}
		return currencyQuoteMo.get(CurrencyQuoteType.RATE);
	}


	/**
	 * The currency record must be in the set, since it is read without a null check. A currency
	 * with no linked index, or an index with no quote on the date, yields null.
	 */
	private static Double getIndexQuote(Date date, Integer currencyId, MoSet moSet) {
		ManagedObject currencyMo = moSet.findMo(KeyBuilder.createSingle(TCurrencyType.INSTANCE, currencyId));
		Integer indexId = currencyMo.get(TCurrencyType.INDEX_ID);
		if (indexId == null) {
			return null;
		}
		Key indexQuoteKey = KeyBuilder.init(IndexQuoteType.INSTANCE).set(IndexQuoteType.INDEX_ID, indexId).set(IndexQuoteType.IDXQ_DATE, date).getKey();
		ManagedObject indexQuoteMo = moSet.findMo(indexQuoteKey);
		if (indexQuoteMo == null) {
			return null;
		}
		return indexQuoteMo.get(IndexQuoteType.IDXQ_RATE);
	}


	/**
	 * Both quotes must exist for the date; if either is missing the result is null before any
	 * division.
	 */
	private static Double computeRate(Date date, Integer homeCurrencyId, Integer foreignCurrencyId, MoSet moSet) {
		Key homeCurrencyQuoteKey = KeyBuilder.init(CurrencyQuoteType.INSTANCE).set(CurrencyQuoteType.CURRENCY_ID, homeCurrencyId).set(CurrencyQuoteType.DATE, date)
				.getKey();
		ManagedObject homeCurrencyQuoteMo = moSet.findMo(homeCurrencyQuoteKey);
		if (homeCurrencyQuoteMo == null) {
			return null;
		}

		Key foreignCurrencyQuoteKey = KeyBuilder.init(CurrencyQuoteType.INSTANCE).set(CurrencyQuoteType.CURRENCY_ID, foreignCurrencyId)
				.set(CurrencyQuoteType.DATE, date).getKey();
		ManagedObject foreignCurrencyQuoteMo = moSet.findMo(foreignCurrencyQuoteKey);
		if (foreignCurrencyQuoteMo == null) {
			return null;
		}

		Double homeCurrencyRate = homeCurrencyQuoteMo.get(CurrencyQuoteType.RATE);
		Double foreignCurrencyRate = foreignCurrencyQuoteMo.get(CurrencyQuoteType.RATE);

		return computeRate(homeCurrencyRate, foreignCurrencyRate);
	}


	/**
	 * The quotes are divided foreign over home: home 4 and foreign 2 give 0.5.
	 */
	static Double computeRate(Double homeCurrencyRate, Double foreignCurrencyRate) {
		return DoubleUtils.divide(foreignCurrencyRate, homeCurrencyRate);
	}


	/**
	 * Returns null when DoubleUtils flags either rate as NaN, null or zero, which keeps the
	 * division off zero. Otherwise 1.1 after 1.0 gives 0.1, which the PERCENT-formatted fields
	 * show as 10%.
	 */
	public static Double computeReturn(Double rate, Double previousRate) {
		if (DoubleUtils.isNaNOrNullOrZero(rate) || DoubleUtils.isNaNOrNullOrZero(previousRate)) {
			return null;
		}
		return DoubleUtils.substract(DoubleUtils.divide(rate, previousRate), 1.0D);
	}
}

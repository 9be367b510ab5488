/*
 * Resolves the ids of a home and a foreign currency from their ISO codes within a valuation point,
 * then compares them with the currency id stored in the ATTR_PARAM MO_CURRENCY_ID parameter.
 * getCurrencyParamEquality chains the steps: getCurrencies filters TCurrency objects by both codes
 * and the valuation point, getParamCurrencyId reads the parameter, and
 * ExchangeRateCalculator.determineConfiguration picks the configuration. Every lookup reads only
 * from the given MoSet, so the currencies, valuation points and parameter must be loaded into it
 * beforehand.
 */
package com.brabetor.interfaces.datamgt.types.exchangerate;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.OrFilter;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.interfaces.datamgt.types.exchangerate.ExchangeRateCalculator.ComputeConfiguration;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TValuationPointType;

import java.util.Arrays;

public class ExchangeCurrencyUtils {

	public static CurrencyParameters getCurrencies(String homeCurrencyIsoCode, String foreignCurrencyIsoCode,
			Integer valuationPointId, MoSet moSet) {

		MoFilter valuationPointFilter = getValuationPointFilter(valuationPointId, moSet);

		// One query fetches both codes, and each currency is then picked out of the result. A code
		// with no match gives a null object and later a null id, and equal codes give the same
		// object for both.
		MoList foreignAndHomeCurrencyMos = moSet.getAll(TCurrencyType.INSTANCE,
				new AndFilter(new MoFilter[] { new InMoFilter(TCurrencyType.CURRENCY_ISO_CODE, Arrays.asList(homeCurrencyIsoCode, foreignCurrencyIsoCode)),
						valuationPointFilter }));

		ManagedObject homeCurrencyMo = foreignAndHomeCurrencyMos
				.filter(new MoFieldFilter(TCurrencyType.CURRENCY_ISO_CODE, homeCurrencyIsoCode)).getFirstOrNull();

		ManagedObject foreignCurrencyMo = foreignAndHomeCurrencyMos
				.filter(new MoFieldFilter(TCurrencyType.CURRENCY_ISO_CODE, foreignCurrencyIsoCode)).getFirstOrNull();

		return new CurrencyParameters(homeCurrencyMo, foreignCurrencyMo);
	}

	/**
	 * A null id means no restriction. Otherwise, with default valuation point 1, asking for 1
	 * matches currencies whose VALUATION_POINT_ID is 1 or null, while asking for 2 matches only
	 * those with 2.
	 */
	public static MoFilter getValuationPointFilter(Integer valuationPointId, MoSet moSet) {
		if (valuationPointId == null) {
			return MoFilter.ALL;
		}
		// The MoSet must hold a valuation point with IS_DEFAULT true, because the next line uses
		// the result without a null check.
		ManagedObject defaultValuationPointMo = moSet.getAll(TValuationPointType.INSTANCE, new MoFieldFilter(TValuationPointType.IS_DEFAULT, true)).getFirstOrNull();

		// currencies without valuation point belong to the default one
		if (IntegerUtils.equals(defaultValuationPointMo.get(TValuationPointType.ID), valuationPointId)) {
			return new OrFilter(new MoFilter[] { new MoFieldFilter(TCurrencyType.VALUATION_POINT_ID, valuationPointId), new IsNullFilter(TCurrencyType.VALUATION_POINT_ID) });
		}
		return new MoFieldFilter(TCurrencyType.VALUATION_POINT_ID, valuationPointId);
	}

	public static Integer getParamCurrencyId(MoSet moSet) {
		String paramName = ATTRParamType.MO_CURRENCY_ID.getParamName();
		// The parameter is looked up by a single-field key built from its name, so only that one
		// ATTR_PARAM row is consulted.
		Key attrParamKey = KeyBuilder.createSingle(ATTRParamType.INSTANCE, paramName);
		ManagedObject paramCurrencyMo = moSet.findMo(attrParamKey);
		if (paramCurrencyMo == null) {
			throw new InvalidCodeException("You didn't load ATTR_PARAM data to get " + paramName);
		}
		// ATTR_VALUE is converted with IntegerUtils.getInteger to give the currency id.
		return IntegerUtils.getInteger(paramCurrencyMo.get(ATTRParamType.ATTR_VALUE));
	}

	public static CurrencyParamEquality getCurrencyParamEquality(String domesticCurrencyCode, String foreignCurrencyCode,
			Integer valuationPointId, MoSet moSet) {

		CurrencyParameters currencies = getCurrencies(domesticCurrencyCode, foreignCurrencyCode, valuationPointId,
				moSet);

		Integer selectedDomesticCurrencyId = currencies.getDomesticCurrencyId();

		Integer selectedForeignCurrencyId = currencies.getForeignCurrencyId();

		Integer paramCurrencyId = getParamCurrencyId(moSet);

		// With parameter currency 5: domestic 5 gives HOME_CURRENCY_IS_REFERENCE_CURRENCY;
		// domestic 3 with foreign 5 gives FOREIGN_CURRENCY_IS_REFERENCE_CURRENCY; domestic 3 with
		// foreign 4 gives OTHER. The home check comes first, so it wins when both ids match.
		ComputeConfiguration computeConfiguration = ExchangeRateCalculator.determineConfiguration(
				selectedDomesticCurrencyId, selectedForeignCurrencyId, paramCurrencyId);

		return new CurrencyParamEquality(computeConfiguration, selectedDomesticCurrencyId, selectedForeignCurrencyId);
	}

	/**
	 * Holds the chosen configuration together with the two resolved ids it was derived from; all
	 * fields are final.
	 */
	public static class CurrencyParamEquality {
		private final ComputeConfiguration configuration;
		private final Integer                      domesticCurrencyId;
		private final Integer                      foreignCurrencyId;

		public CurrencyParamEquality(ComputeConfiguration computeConfiguration,
				Integer domesticCurrencyId, Integer foreignCurrencyId) {
			this.configuration = computeConfiguration;
			this.domesticCurrencyId = domesticCurrencyId;
			this.foreignCurrencyId = foreignCurrencyId;
		}

		public ComputeConfiguration getConfiguration() {
			return configuration;
		}

		public Integer getDomesticCurrencyId() {
			return domesticCurrencyId;
		}

		public Integer getForeignCurrencyId() {
			return foreignCurrencyId;
		}
	}

	/**
	 * Keeps the resolved currency objects; an id getter returns null when its currency was not
	 * found.
	 */
	public static class CurrencyParameters {
		private final ManagedObject domesticCurrencyMo;
		private final ManagedObject foreignCurrencyMo;

		public CurrencyParameters(ManagedObject domesticCurrencyMo, ManagedObject foreignCurrencyMo) {
			this.foreignCurrencyMo = foreignCurrencyMo;
			this.domesticCurrencyMo = domesticCurrencyMo;
		}

		public Integer getDomesticCurrencyId() {
			return domesticCurrencyMo == null ? null : domesticCurrencyMo.get(TCurrencyType.ID);
		}

		public Integer getForeignCurrencyId() {
			return foreignCurrencyMo == null ? null : foreignCurrencyMo.get(TCurrencyType.ID);
		}
	}
}

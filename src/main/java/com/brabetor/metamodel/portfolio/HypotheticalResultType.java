/*
 * Defines the "HypotheticalResult" object type, which setNotInDatabase marks as having no table,
 * so its objects are built in memory only. It holds a begin and end date plus many double values:
 * amounts, fees, values, FX rates and accruals, four of them formatted as percentages. There is
 * also one link to a currency. The static block makes the two dates together the type's key.
 * Column names are still given for every field, even though the type is not stored in a table.
 */
package com.brabetor.metamodel.portfolio;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.typology.TCurrencyType;

public class HypotheticalResultType {

	/**
	 * Declared before INSTANCE and all fields because static initializers run in text order and
	 * each of them calls this builder.
	 */
	private static final ObjectTypeBuilder builder = (new ObjectTypeBuilder("HypotheticalResult")).setNotInDatabase();
	public static final ObjectType INSTANCE = HypotheticalResultType.builder.getObjectType();
	

	/**
	 * The field name is spelled "begindate", all lower case, while the end date uses "endDate";
	 * both dates are non-null because they form the key.
	 */
	public static final DateField BEGIN_DATE = FieldFactory.<DateField>init(builder, "begindate","BEGIN_DATE").setNullAllowed(false).asDate();
	public static final DateField END_DATE = FieldFactory.<DateField>init(builder, "endDate","END_DATE").setNullAllowed(false).asDate();
	/**
	 * From here to MAIN_END_MIL_RATES_INCOME_ACCRUAL every field is a plain double with no format
	 * argument and no null rule set on it.
	 */
	public static final DoubleField INITIAL_INVESTMENT_VALUE = FieldFactory.<DoubleField>init(builder, "initialInvestmentValue","INITIAL_INVESTMENT_VALUE").asDouble();
	public static final DoubleField MAIN_FEL_FEES_AMOUNT = FieldFactory.<DoubleField>init(builder, "mainFelFeesAmount","MAIN_FEL_FEES_AMOUNT").asDouble();
	public static final DoubleField MAIN_BEL_FEES_AMOUNT = FieldFactory.<DoubleField>init(builder, "mainBelFeesAmount","MAIN_BEL_FEES_AMOUNT").asDouble();
	/**
	 * Only the end total value and the end FX rate have a REFERENCE_ counterpart; every other
	 * figure exists only in its MAIN_ form.
	 */
	public static final DoubleField MAIN_END_TOTAL_VALUE = FieldFactory.<DoubleField>init(builder, "mainEndTotalValue","MAIN_END_TOTAL_VALUE").asDouble();
	public static final DoubleField REFERENCE_END_TOTAL_VALUE = FieldFactory.<DoubleField>init(builder, "referenceEndTotalValue","REFERENCE_END_TOTAL_VALUE").asDouble();
	public static final DoubleField MAIN_PRICE_VALUE = FieldFactory.<DoubleField>init(builder, "mainPriceValue","MAIN_PRICE_VALUE").asDouble();
	public static final DoubleField MAIN_REINVESTED_TCG_VALUE = FieldFactory.<DoubleField>init(builder, "mainReinvestedTcgValue","MAIN_REINVESTED_TCG_VALUE").asDouble();
	public static final DoubleField MAIN_NOT_REINVESTED_TCG_VALUE = FieldFactory.<DoubleField>init(builder, "mainNotReinvestedTcgValue","MAIN_NOT_REINVESTED_TCG_VALUE").asDouble();
	public static final DoubleField MAIN_REINVESTED_INCOME_DIV_VALUE = FieldFactory.<DoubleField>init(builder, "mainReinvestedIncomeDivValue","MAIN_REINVESTED_INCOME_DIV_VALUE").asDouble();
	public static final DoubleField MAIN_NOT_REINVESTED_INCOME_DIV_VALUE = FieldFactory.<DoubleField>init(builder, "mainNotReinvestedIncomeDivValue","MAIN_NOT_REINVESTED_INCOME_DIV_VALUE").asDouble();
	public static final DoubleField MAIN_REINVESTED_INCOME_MIL_VALUE = FieldFactory.<DoubleField>init(builder, "mainReinvestedIncomeMilValue","MAIN_REINVESTED_INCOME_MIL_VALUE").asDouble();
	public static final DoubleField MAIN_NOT_REINVESTED_INCOME_MIL_VALUE = FieldFactory.<DoubleField>init(builder, "mainNotReinvestedIncomeMilValue","MAIN_NOT_REINVESTED_INCOME_MIL_VALUE").asDouble();
	public static final DoubleField MAIN_MTD_MIL_ACCRUED = FieldFactory.<DoubleField>init(builder, "mainMtdMilAccrued","MAIN_MTD_MIL_ACCRUED").asDouble();
	public static final DoubleField MAIN_END_FX_RATE = FieldFactory.<DoubleField>init(builder, "mainEndFxRate","MAIN_END_FX_RATE").asDouble();
	public static final DoubleField REFERENCE_END_FX_RATE = FieldFactory.<DoubleField>init(builder, "referenceEndFxRate","REFERENCE_END_FX_RATE").asDouble();
	public static final DoubleField MAIN_END_INCOME_DIV_AMOUNT = FieldFactory.<DoubleField>init(builder, "mainEndIncomeDivAmount","MAIN_END_INCOME_DIV_AMOUNT").asDouble();
	public static final DoubleField MAIN_END_TCG_AMOUNT = FieldFactory.<DoubleField>init(builder, "mainEndTcgAmount","MAIN_END_TCG_AMOUNT").asDouble();
	public static final DoubleField MAIN_END_MIL_RATES_INCOME_ACCRUAL = FieldFactory.<DoubleField>init(builder, "mainEndMilRatesIncomeAccrual","MAIN_END_MIL_RATES_INCOME_ACCRUAL").asDouble();
	/**
	 * The only link field in the type, pointing at the currency typology rather than holding a
	 * number.
	 */
	public static final LinkField REFERENCE_CURRENCY_ID = FieldFactory.<LinkField>init(builder, "referenceCurrencyId","REFERENCE_CURRENCY_ID").asLink(TCurrencyType.INSTANCE);
	public static final DoubleField MAIN_END_REINVESTMENT_PRICE = FieldFactory.<DoubleField>init(builder, "mainEndReinvestmentPrice","MAIN_END_REINVESTMENT_PRICE").asDouble();
	/**
	 * The four return fields use DoubleFormat.PERCENT, unlike the amount fields above them.
	 */
	public static final DoubleField MAIN_PRICE_RETURN = FieldFactory.<DoubleField>init(builder, "mainPriceReturn","MAIN_PRICE_RETURN").asDouble(DoubleFormat.PERCENT);
	/**
	 * The column name shortens CAPITAL to CAP, so the field name and the column name differ here.
	 */
	public static final DoubleField MAIN_TOTAL_CAPITAL_GAIN_RETURN = FieldFactory.<DoubleField>init(builder, "mainTotalCapitalGainReturn","MAIN_TOTAL_CAP_GAIN_RETURN").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField MAIN_INCOME_RETURN = FieldFactory.<DoubleField>init(builder, "mainIncomeReturn","MAIN_INCOME_RETURN").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField MAIN_TOTAL_RETURN = FieldFactory.<DoubleField>init(builder, "mainTotalReturn","MAIN_TOTAL_RETURN").asDouble(DoubleFormat.PERCENT);
	/**
	 * The last field declared in the type, and a plain double with no format, like the amounts
	 * above the return fields.
	 */
	public static final DoubleField MAIN_INVESTMENT = FieldFactory.<DoubleField>init(builder, "mainInvestment","MAIN_INVESTMENT").asDouble();


	static {
		// BEGIN_DATE is added before END_DATE, so the composite key holds the dates in that order,
		// and two results with the same pair of dates share a key.
		builder.addKey(BEGIN_DATE);
		builder.addKey(END_DATE);
	}
	
}

/*
 * Defines the metamodel of a total-return results table that is kept out of the database, and sets
 * up how its columns are shown, sorted, filtered and grouped. Java runs the static field
 * initialisers from top to bottom, so each FieldFactory.init call adds its field to the shared
 * builder in the order written here. The static block runs after every field exists. It adds the
 * key, registers the underlying type and, when present, the joined extended type, then the
 * stringifiers, comparators, link filter, free-field provider, column tags and the final postInit
 * hand-off.
 */
package com.brabetor.tablemodel.restitution.totalreturn;

import static com.brabetor.core.mo.utils.Tag.*;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.Comparators;
import com.brabetor.core.mo.utils.MoComparableProviderImpl;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.Tag;
import com.brabetor.core.mo.utils.filter.LinkFieldFilters;
import com.brabetor.core.mo.utils.operators.OpStringifierProperties;
import com.brabetor.core.mo.utils.operators.Operation;
import com.brabetor.core.mo.utils.operators.Ops;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.core.util.stringifier.BooleanStringifier;
import com.brabetor.metamodel.EntityStringifierUtils;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.portfolio.PortfolioPerformancesType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TNavPriceAssocType;
import com.brabetor.metamodel.typology.TNavTypeType;
import com.brabetor.metamodel.typology.TSourceHoldingType;
import com.brabetor.metamodel.typology.TValuationDayType;
import com.brabetor.metamodel.typology.internaltypology.TKIIDFundTypeType;
import com.brabetor.metamodel.typology.internaltypology.TMarReferenceType;
import com.brabetor.metamodel.typology.internaltypology.TPerfSettingValuationTypeType;
import com.brabetor.metamodel.typology.internaltypology.TStatisticsExcessReturnGeometricType;
import com.brabetor.metamodel.typology.internaltypology.TTotalReturnNetOrGrossShareValueType;
import com.brabetor.metamodel.typology.utils.CurrencyIsoCodeStringifier;
import com.brabetor.tablemodel.TableModelStringifierUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Metamodel for the total-return results table, which is not stored in the database. Static
 * initialisation defines every field on one builder, then registers its stringifiers, comparators,
 * filters and column tags. The order of the static members matters: the builder must exist before
 * any FieldFactory.init call uses it.
 */
public class TotalReturnResultsTableType {

	/**
	 * Every field below is created against this builder, so moving a field declaration above this
	 * line would make the builder null when that field is initialised.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TotalReturnResultsTable").setNotInDatabase();
	/**
	 * The object type is taken from the builder before any field exists. The fields declared
	 * afterwards still end up on this same instance, because they are added through the same
	 * builder.
	 */
	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * This is the only key of the table, registered in the static block.
	 */
	public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").asInteger();
	/**
	 * Not nullable, with -1 as the default. A row built without an entity therefore holds -1
	 * rather than null, and code reading it must treat -1 as "no entity".
	 */
	public static final IntegerField ENTITY_ID = FieldFactory.init(builder, "entityId", "ENTITY_ID").setDefaultValue(-1).setNullAllowed(false).asInteger();
	/**
	 * A hard link to TEntityTypeType with no nullability or default call. Both entity stringifiers
	 * built in the static block take this field as their first argument. The text shown for
	 * ENTITY_ID and ENTITY_CODE can therefore change when this type id changes, even if the stored
	 * entity id stays the same. Keep both fields in step when editing rows.
	 */
	public static final LinkField ENTITY_TYPE_ID = FieldFactory.init(builder, "entityTypeId", "ENTITY_TYPE_ID").asLink(TEntityTypeType.INSTANCE);
	/**
	 * Shares the -1 default and not-null rule with ENTITY_ID. Its display and sort order come from
	 * a stringifier built on ENTITY_TYPE_ID and ENTITY_ID, not on this column's own value.
	 */
	public static final IntegerField ENTITY_CODE = FieldFactory.init(builder, "entityCode", "ENTITY_CODE").setDefaultValue(-1).setNullAllowed(false).asInteger();
	/**
	 * A hard link (asLink) to PortfolioType. Several typology fields here use soft links instead.
	 * The free-field provider computes the approval-date and non-validated-result columns from
	 * this field. Any change to how a row's portfolio is stored reaches those two computed columns
	 * too, although neither of them has a stored value.
	 */
	public static final LinkField PORTF_ID = FieldFactory.init(builder, "portfId", "PORTF_ID").asLink(PortfolioType.INSTANCE);
	/**
	 * Soft link: the referenced entity type is resolved together with REF_ID by the stringifier
	 * registered for REF_ID below.
	 */
	public static final LinkField REF_ENTITY_TYPE_ID = FieldFactory.init(builder, "refEntityTypeId", "REF_ENTITY_TYPE_ID").asSoftLink(TEntityTypeType.INSTANCE);
	/**
	 * Not nullable, with -1 as the default. It is displayed and sorted through REF_ENTITY_TYPE_ID,
	 * so the two fields must be kept consistent.
	 */
	public static final IntegerField REF_ID = FieldFactory.init(builder, "refId", "REF_ID").setNullAllowed(false).setDefaultValue(-1).asInteger();
	/**
	 * Displayed with a dedicated ISO code stringifier, unlike CURRENCY_ID and PERF_CURRENCY_ID.
	 */
	public static final LinkField SOURCE_CURRENCY_ID = FieldFactory.init(builder, "sourceCurrencyId", "SOURCE_CURRENCY_ID").asSoftLink(TCurrencyType.INSTANCE);
	/**
	 * CURRENCY_ID is a soft link and PERF_CURRENCY_ID, on the next line, is a hard link to the
	 * same currency type. This class registers no stringifier for either of them, so of the three
	 * currency columns only SOURCE_CURRENCY_ID goes through the ISO code stringifier. The three
	 * can render differently within the same row.
	 */
	public static final LinkField CURRENCY_ID = FieldFactory.init(builder, "currencyId", "CURRENCY_ID").asSoftLink(TCurrencyType.INSTANCE);
	public static final LinkField PERF_CURRENCY_ID = FieldFactory.init(builder, "perfCurrencyId", "PERF_CURRENCY_ID").asLink(TCurrencyType.INSTANCE);
	/**
	 * From here to PERF_FREQUENCY_ID, each typology link is created with asLink and with no
	 * default value or nullability call. In the static block each one is registered as a column
	 * backed by itself and tagged SETTINGS_CHARACTERISTICS, so they show up together as row
	 * settings rather than as results.
	 */
	public static final LinkField NAV_PRICE_ASSOC_ID = FieldFactory.init(builder, "navPriceAssocId", "NAV_PRICE_ASSOC_ID").asLink(TNavPriceAssocType.INSTANCE);
	public static final LinkField SOURCE_HOLDING_ID = FieldFactory.init(builder, "sourceHoldingId", "SOURCE_HOLDING_ID").asLink(TSourceHoldingType.INSTANCE);
	public static final LinkField NAV_TYPE_ID = FieldFactory.init(builder, "navTypeId", "NAV_TYPE_ID").asLink(TNavTypeType.INSTANCE);
	/**
	 * FREQUENCY_ID and PERF_FREQUENCY_ID both point at TFrequencyType, as do KIID_VAR_HORIZON and
	 * CRYSTALLIZATION_FREQUENCY_ID further down. Only the field and column names tell these four
	 * apart. Code that reads a frequency must pick the field constant it needs, because the linked
	 * type cannot show which frequency is meant.
	 */
	public static final LinkField FREQUENCY_ID = FieldFactory.init(builder, "frequencyId", "FREQUENCY_ID").asLink(TFrequencyType.INSTANCE);
	public static final LinkField PERF_FREQUENCY_ID = FieldFactory.init(builder, "perfFrequencyId", "PERF_FREQUENCY_ID").asLink(TFrequencyType.INSTANCE);
	/**
	 * A required date. Besides its own column, it is the value that the extended calcul-date field
	 * is linked to through EXTENDED_COLUMN_SOURCE_MODEL_KEY. It is also passed, together with
	 * PORTF_ID, to NonValidatedResultStringifier. Renaming or retyping it affects the extended
	 * join and that computed flag as well as its own column.
	 */
	public static final DateField CALCUL_DATE = FieldFactory.init(builder, "calculDate", "CALCUL_DATE").setNullAllowed(false).asDate();
	/**
	 * The begin date is declared not nullable while the matching end date just below accepts null.
	 * The same pairing is repeated for the indicator period and the KIID period. The extended
	 * begin-date column is linked to this field, not to INDIC_BEGIN_DATE or KIID_BEGIN_DATE, so
	 * the extension lines up with the performance period.
	 */
	public static final DateField PERF_BEGIN_DATE = FieldFactory.init(builder, "perfBeginDate", "PERF_BEGIN_DATE").setNullAllowed(false).asDate();
	public static final DateField PERF_END_DATE = FieldFactory.init(builder, "perfEndDate", "PERF_END_DATE").asDate();
	/**
	 * A second window with the same required-begin, optional-end rule as the performance period.
	 * Nothing in this class ties the two windows together or checks that one lies inside the
	 * other, so a row can hold indicator dates unrelated to its performance dates.
	 */
	public static final DateField INDIC_BEGIN_DATE = FieldFactory.init(builder, "indicBeginDate", "INDIC_BEGIN_DATE").setNullAllowed(false).asDate();
	public static final DateField INDIC_END_DATE = FieldFactory.init(builder, "indicEndDate", "INDIC_END_DATE").asDate();
	/**
	 * Return fields declared with DoubleFormat.PERCENT are displayed through that format, while
	 * NAV, value, amount, count and most ratio fields further down call asDouble with no argument.
	 * The format only affects display. Switching a field between the two changes how the stored
	 * double is shown, not the stored number itself.
	 */
	public static final DoubleField PTF_PERF_NET = FieldFactory.init(builder, "ptfPerfNet", "PTF_PERF_NET").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField PTF_PERF_GROSS = FieldFactory.init(builder, "ptfPerfGross", "PTF_PERF_GROSS").asDouble(DoubleFormat.PERCENT);
	/**
	 * The annualised net and gross returns sit beside the period returns. In the static block all
	 * four share the STANDARD_RETURNS tag, so they appear in the same column group as the NAV and
	 * value columns declared just after them.
	 */
	public static final DoubleField PTF_PERF_ANNUAL_NET = FieldFactory.init(builder, "ptfPerfAnnualNet", "PTF_PERF_ANNUAL_NET").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField PTF_PERF_ANNUAL_GROSS = FieldFactory.init(builder, "ptfPerfAnnualGross", "PTF_PERF_ANNUAL_GROSS").asDouble(DoubleFormat.PERCENT);
	/**
	 * The Java name and the column name differ here ("after tax pre liquidation" versus
	 * PTF_PERF_AFTER_TAX). Persistence and extended columns go by the column name, so rename the
	 * constant freely but leave the string alone.
	 */
	public static final DoubleField PTF_AFTER_TAX_PRE_LIQUIDATION_RETURN = FieldFactory.init(builder, "ptfPerfAfterTax", "PTF_PERF_AFTER_TAX").asDouble(DoubleFormat.PERCENT);
	/**
	 * The field string is ptfPerfAnnualAfterTax and the column PTF_PERF_ANNUAL_AFTER_TAX, while
	 * the constant spells out pre-liquidation. This field, its neighbours and the six
	 * load-adjusted returns further down make up the ten columns of the AFTER_TAX_ADJUSTED_RETURNS
	 * group.
	 */
	public static final DoubleField PTF_ANNUAL_AFTER_TAX_PRE_LIQUIDATION_RETURN = FieldFactory.init(builder, "ptfPerfAnnualAfterTax", "PTF_PERF_ANNUAL_AFTER_TAX").asDouble(DoubleFormat.PERCENT);
	/**
	 * The post-liquidation pair drops AFTER_TAX from both the field string and the column
	 * (PTF_PERF_POST_LIQUIDATION and PTF_PERF_ANNUAL_POST_LIQUIDATION). A search for AFTER_TAX in
	 * column names finds only the pre-liquidation columns, even though the constants of all four
	 * fields contain AFTER_TAX.
	 */
	public static final DoubleField PTF_AFTER_TAX_POST_LIQUIDATION_RETURN = FieldFactory.init(builder, "ptfPerfPostLiquidation", "PTF_PERF_POST_LIQUIDATION").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField PTF_ANNUAL_AFTER_TAX_POST_LIQUIDATION_RETURN = FieldFactory.init(builder, "ptfPerfAnnualPostLiquidation", "PTF_PERF_ANNUAL_POST_LIQUIDATION").asDouble(DoubleFormat.PERCENT);
	/**
	 * NAV levels at the start and end of the period, declared with no display format, unlike the
	 * percentage returns around them. They are still tagged STANDARD_RETURNS in the static block,
	 * so that group mixes PERCENT and plain columns.
	 */
	public static final DoubleField PTF_PERF_NAV_BEGIN = FieldFactory.init(builder, "ptfPerfNavBegin", "PTF_PERF_NAV_BEGIN").asDouble();
	public static final DoubleField PTF_PERF_NAV_END = FieldFactory.init(builder, "ptfPerfNavEnd", "PTF_PERF_NAV_END").asDouble();
	/**
	 * Value at begin and end, plus an average, all plain doubles in STANDARD_RETURNS. The REF_
	 * side below has begin and end values but no average, so code that pairs portfolio and
	 * reference values must not expect a REF_PERF_VALUE_AVG.
	 */
	public static final DoubleField PTF_PERF_VALUE_BEGIN = FieldFactory.init(builder, "ptfPerfValueBegin", "PTF_PERF_VALUE_BEGIN").asDouble();
	public static final DoubleField PTF_PERF_VALUE_END = FieldFactory.init(builder, "ptfPerfValueEnd", "PTF_PERF_VALUE_END").asDouble();
	public static final DoubleField PTF_PERF_VALUE_AVG = FieldFactory.init(builder, "ptfPerfValueAvg", "PTF_PERF_VALUE_AVG").asDouble();
	/**
	 * The reference side holds only the net and annual net returns. There is no REF counterpart to
	 * PTF_PERF_GROSS or PTF_PERF_ANNUAL_GROSS. A comparison of portfolio against reference is only
	 * possible field by field for the net figures.
	 */
	public static final DoubleField REF_PERF_NET = FieldFactory.init(builder, "refPerfNet", "REF_PERF_NET").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField REF_PERF_ANNUAL_NET = FieldFactory.init(builder, "refPerfAnnualNet", "REF_PERF_ANNUAL_NET").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField REF_PERF_VALUE_BEGIN = FieldFactory.init(builder, "refPerfValueBegin", "REF_PERF_VALUE_BEGIN").asDouble();
	public static final DoubleField REF_PERF_VALUE_END = FieldFactory.init(builder, "refPerfValueEnd", "REF_PERF_VALUE_END").asDouble();
	/**
	 * The four Dietz returns mirror the four standard returns above: net, gross, annual net and
	 * annual gross. They are tagged DIETZ_IRR_GROSS_RETURNS rather than STANDARD_RETURNS, so they
	 * appear in a different column group from their standard counterparts.
	 */
	public static final DoubleField PTF_PERF_NET_DIETZ = FieldFactory.init(builder, "ptfPerfNetDietz", "PTF_PERF_NET_DIETZ").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField PTF_PERF_GROSS_DIETZ = FieldFactory.init(builder, "ptfPerfGrossDietz", "PTF_PERF_GROSS_DIETZ").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField PTF_PERF_ANNUAL_NET_DIETZ = FieldFactory.init(builder, "ptfPerfAnnualNetDietz", "PTF_PERF_ANNUAL_NET_DIETZ").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField PTF_PERF_ANNUAL_GROSS_DIETZ = FieldFactory.init(builder, "ptfPerfAnnualGrossDietz", "PTF_PERF_ANNUAL_GROSS_DIETZ").asDouble(DoubleFormat.PERCENT);
	/**
	 * The names are crossed over here. This "not annualised" field maps to column
	 * PTF_PERF_NET_IRR, while PTF_PERF_NET_IRR further down maps to PTF_PERF_ANNUAL_NET_IRR. Go by
	 * the column string, not by the constant name.
	 */
	public static final DoubleField PTF_PERF_NET_IRR_NOT_ANNUALISED = FieldFactory.init(builder, "ptfPerfNetIrrNotAnnualised", "PTF_PERF_NET_IRR"). //
			asDouble(DoubleFormat.PERCENT);
	/**
	 * Same crossover as the net IRR pair: the not-annualised gross IRR lives in column
	 * PTF_PERF_GROSS_IRR.
	 */
	public static final DoubleField PTF_PERF_GROSS_IRR_NOT_ANNUALISED = FieldFactory.init(builder, "ptfPerfGrossIrrNotAnnualised", "PTF_PERF_GROSS_IRR").asDouble(DoubleFormat.PERCENT);
	/**
	 * This field is the annualised net IRR, stored in column PTF_PERF_ANNUAL_NET_IRR.
	 */
	public static final DoubleField PTF_PERF_NET_IRR = FieldFactory.init(builder, "ptfPerfNetIrr", "PTF_PERF_ANNUAL_NET_IRR").asDouble(DoubleFormat.PERCENT);
	/**
	 * The gross side of the crossed IRR names. The constant without NOT_ANNUALISED is backed by
	 * column PTF_PERF_ANNUAL_GROSS_IRR, and field string ptfPerfGrossIrr. Code that builds column
	 * names from constant names would land on the wrong column for all four portfolio IRR fields.
	 */
	public static final DoubleField PTF_PERF_GROSS_IRR = FieldFactory.init(builder, "ptfPerfGrossIrr", "PTF_PERF_ANNUAL_GROSS_IRR").asDouble(DoubleFormat.PERCENT);
	/**
	 * The benchmark IRR names are not crossed. BENCH_IRR maps to column BENCH_IRR, and
	 * BENCH_IRR_NOT_ANNUALISED to a column of the same name. The suffix convention therefore
	 * differs between the PTF and BENCH IRR fields, so do not pair portfolio and benchmark IRR
	 * columns by matching names alone.
	 */
	public static final DoubleField BENCH_IRR = FieldFactory.init(builder, "benchIrr", "BENCH_IRR").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField BENCH_IRR_NOT_ANNUALISED = FieldFactory.init(builder, "benchIrrNotAnnualised", "BENCH_IRR_NOT_ANNUALISED").asDouble(DoubleFormat.PERCENT);
	/**
	 * A single end-of-period NAV for the benchmark, as a plain double. There is no BENCH_NAV_BEGIN
	 * to go with it, unlike the portfolio NAV begin and end pair declared earlier.
	 */
	public static final DoubleField BENCH_NAV_END = FieldFactory.init(builder, "benchNavEnd", "BENCH_NAV_END").asDouble();
	/**
	 * The PLUS variants keep the same field and column names, in line with BENCH_IRR rather than
	 * with the crossed portfolio IRR fields.
	 */
	public static final DoubleField BENCH_IRR_PLUS = FieldFactory.init(builder, "benchIrrPlus", "BENCH_IRR_PLUS").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField BENCH_IRR_PLUS_NOT_ANNUALISED = FieldFactory.init(builder, "benchIrrPlusNotAnnualised", "BENCH_IRR_PLUS_NOT_ANNUALISED").asDouble(DoubleFormat.PERCENT);
	/**
	 * A plain double with no format. In the static block it is registered last among the benchmark
	 * IRR columns, under the DIETZ_IRR_GROSS_RETURNS tag.
	 */
	public static final DoubleField SCALING_FACTOR = FieldFactory.init(builder, "scalingFactor", "SCALING_FACTOR").asDouble();
	/**
	 * The flat return and its annualised partner on the next lines are tagged RETURNS_STATISTICS
	 * in the static block, not STANDARD_RETURNS like PTF_PERF_NET. Despite the similar names, they
	 * therefore show up in a different column group.
	 */
	public static final DoubleField PTF_PERF_FLAT = FieldFactory.init(builder, "ptfPerfFlat", "PTF_PERF_FLAT").asDouble(DoubleFormat.PERCENT);
	/**
	 * The column name adds FLAT (PTF_PERF_FLAT_ANNUALISED) even though the field name does not.
	 */
	public static final DoubleField PTF_PERF_ANNUALISED = FieldFactory.init(builder, "ptfPerfAnnualised", "PTF_PERF_FLAT_ANNUALISED").asDouble(DoubleFormat.PERCENT);
	/**
	 * Per-element extremes on the portfolio side, both PERCENT. In the static block the MIN column
	 * is registered at the start of the RETURNS_STATISTICS group and the MAX column near its end,
	 * so declaration order and registration order differ here.
	 */
	public static final DoubleField PTF_PERF_ELEM_MAX = FieldFactory.init(builder, "ptfPerfElemMax", "PTF_PERF_ELEM_MAX").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField PTF_PERF_ELEM_MIN = FieldFactory.init(builder, "ptfPerfElemMin", "PTF_PERF_ELEM_MIN").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField REF_PERF_FLAT = FieldFactory.init(builder, "refPerfFlat", "REF_PERF_FLAT").asDouble(DoubleFormat.PERCENT);
	/**
	 * The same naming gap as PTF_PERF_ANNUALISED: the field string has no FLAT, but the column is
	 * REF_PERF_FLAT_ANNUALISED.
	 */
	public static final DoubleField REF_PERF_ANNUALISED = FieldFactory.init(builder, "refPerfAnnualised", "REF_PERF_FLAT_ANNUALISED").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField REF_PERF_ELEM_MAX = FieldFactory.init(builder, "refPerfElemMax", "REF_PERF_ELEM_MAX").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField REF_PERF_ELEM_MIN = FieldFactory.init(builder, "refPerfElemMin", "REF_PERF_ELEM_MIN").asDouble(DoubleFormat.PERCENT);
	/**
	 * Extremes of the excess return, kept in RETURNS_STATISTICS with the flat returns and
	 * frequencies rather than in STANDARD_RETURNS with EXCESS_RETURN_NET and its siblings.
	 */
	public static final DoubleField EXCESS_RETURN_MAX = FieldFactory.init(builder, "excessReturnMax", "EXCESS_RETURN_MAX").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField EXCESS_RETURN_MIN = FieldFactory.init(builder, "excessReturnMin", "EXCESS_RETURN_MIN").asDouble(DoubleFormat.PERCENT);
	/**
	 * A count held in a double and shown with the INTEGER format. The column name is abbreviated
	 * (MAX_CONS_POS_EXCESS_R) and differs from the field name.
	 */
	public static final DoubleField MAX_CONSEC_POS_EXCESS_RETURN = FieldFactory.init(builder, "maxConsecPosExcessReturn", "MAX_CONS_POS_EXCESS_R").asDouble(DoubleFormat.INTEGER);
	/**
	 * Frequencies on the portfolio, reference and excess-return sides, all declared with the
	 * PERCENT format and all tagged RETURNS_STATISTICS.
	 */
	public static final DoubleField PTF_FREQ_PROFIT_ABS = FieldFactory.init(builder, "ptfFreqProfitAbs", "PTF_FREQ_PROFIT_ABS").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField REF_FREQ_PROFIT_ABS = FieldFactory.init(builder, "refFreqProfitAbs", "REF_FREQ_PROFIT_ABS").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField FREQ_POS_EXCESS_RETURN = FieldFactory.init(builder, "freqPosExcessReturn", "FREQ_POS_EXCESS_RETURN").asDouble(DoubleFormat.PERCENT);
	/**
	 * The 12-month average is the numerator of RETURN_PER_UNIT_OF_RISK. Changing what this field
	 * stores also changes that derived column, which has no stored value of its own and is
	 * recomputed from this field and PTF_VOLATILITY.
	 */
	public static final DoubleField PTF_AVG_RETURN = FieldFactory.init(builder, "ptfAvgReturn", "PTF_AVG_RETURN").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField PTF_AVG_RETURN_ANNUALISED = FieldFactory.init(builder, "ptfAvgReturnAnnualised", "PTF_AVG_RETURN_ANNUALISED").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField PTF_AVG_RETURN_OVER_12M = FieldFactory.init(builder, "ptfAvgReturnOver12M", "PTF_AVG_RETURN_OVER_12M").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField REF_AVG_RETURN = FieldFactory.init(builder, "refAvgReturn", "REF_AVG_RETURN").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField REF_AVG_RETURN_ANNUALISED = FieldFactory.init(builder, "refAvgReturnAnnualised", "REF_AVG_RETURN_ANNUALISED").asDouble(DoubleFormat.PERCENT);
	/**
	 * PTF_VOLATILITY is the divisor of RETURN_PER_UNIT_OF_RISK. What a zero or missing volatility
	 * produces in that column is decided by Ops.div, not by anything in this class.
	 */
	public static final DoubleField PTF_VOLATILITY = FieldFactory.init(builder, "ptfVolatility", "PTF_VOLATILITY").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField REF_VOLATILITY = FieldFactory.init(builder, "refVolatility", "REF_VOLATILITY").asDouble(DoubleFormat.PERCENT);
	/**
	 * Column name abbreviated to PTF_VOLAT_NOT_ANNUAL. Anything that looks columns up by name must
	 * use that form.
	 */
	public static final DoubleField PTF_VOLATILITY_NOT_ANNUALISED = FieldFactory.init(builder, "ptfVolatilityNotAnnualised", "PTF_VOLAT_NOT_ANNUAL").asDouble(DoubleFormat.PERCENT);
	/**
	 * The same abbreviation on the reference side: column REF_VOLAT_NOT_ANNUAL, while the field
	 * string keeps the full refVolatilityNotAnnualised.
	 */
	public static final DoubleField REF_VOLATILITY_NOT_ANNUALISED = FieldFactory.init(builder, "refVolatilityNotAnnualised", "REF_VOLAT_NOT_ANNUAL").asDouble(DoubleFormat.PERCENT);
	/**
	 * Tracking error keeps its full name in the NOT_ANNUALISED column
	 * (TRACKING_ERROR_NOT_ANNUALISED), unlike the volatility pair just above. Column names in this
	 * table do not follow a single abbreviation rule.
	 */
	public static final DoubleField TRACKING_ERROR = FieldFactory.init(builder, "trackingError", "TRACKING_ERROR").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField TRACKING_ERROR_NOT_ANNUALISED = FieldFactory.init(builder, "trackingErrorNotAnnualised", "TRACKING_ERROR_NOT_ANNUALISED").asDouble(DoubleFormat.PERCENT);
	/**
	 * Covariance and the three betas are plain doubles, while the alphas that follow use PERCENT.
	 * All of them are tagged MAIN_STATISTICS, so that group also mixes formats.
	 */
	public static final DoubleField COVARIANCE = FieldFactory.init(builder, "covariance", "COVARIANCE").asDouble();
	public static final DoubleField BETA = FieldFactory.init(builder, "beta", "BETA").asDouble();
	public static final DoubleField BEAR_BETA = FieldFactory.init(builder, "bearBeta", "BEAR_BETA").asDouble();
	public static final DoubleField BULL_BETA = FieldFactory.init(builder, "bullBeta", "BULL_BETA").asDouble();
	/**
	 * Each alpha has a NOT_ANNUALISED twin, and the bull and bear alphas follow the same pattern.
	 * The betas and correlations have no such twins.
	 */
	public static final DoubleField ALPHA = FieldFactory.init(builder, "alpha", "ALPHA").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField ALPHA_NOT_ANNUALISED = FieldFactory.init(builder, "alphaNotAnnualised", "ALPHA_NOT_ANNUALISED").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField BULL_ALPHA = FieldFactory.init(builder, "bullAlpha", "BULL_ALPHA").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField BULL_ALPHA_NOT_ANNUALISED = FieldFactory.init(builder, "bullAlphaNotAnnualised", "BULL_ALPHA_NOT_ANNUALISED").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField BEAR_ALPHA = FieldFactory.init(builder, "bearAlpha", "BEAR_ALPHA").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField BEAR_ALPHA_NOT_ANNUALISED = FieldFactory.init(builder, "bearAlphaNotAnnualised", "BEAR_ALPHA_NOT_ANNUALISED").asDouble(DoubleFormat.PERCENT);
	/**
	 * The correlations, R2, specific risk and systematic risk are all shown with PERCENT, although
	 * the covariance and betas around them are plain doubles.
	 */
	public static final DoubleField CORRELATION_COEFF = FieldFactory.init(builder, "correlationCoeff", "CORRELATION_COEFF").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField BEAR_CORRELATION = FieldFactory.init(builder, "bearCorrelation", "BEAR_CORRELATION").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField BULL_CORRELATION = FieldFactory.init(builder, "bullCorrelation", "BULL_CORRELATION").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField R2 = FieldFactory.init(builder, "r2", "R2").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField SPECIFIC_RISK = FieldFactory.init(builder, "specificRisk", "SPECIFIC_RISK").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField SYSTEMATIC_RISK = FieldFactory.init(builder, "systematicRisk", "SYSTEMATIC_RISK").asDouble(DoubleFormat.PERCENT);
	/**
	 * The Sharpe, Treynor, Jensen and information ratios are plain doubles. M_SQUARED, a few lines
	 * down, goes back to PERCENT.
	 */
	public static final DoubleField PTF_SHARPE_RATIO = FieldFactory.init(builder, "ptfSharpeRatio", "PTF_SHARPE_RATIO").asDouble();
	public static final DoubleField REF_SHARPE_RATIO = FieldFactory.init(builder, "refSharpeRatio", "REF_SHARPE_RATIO").asDouble();
	public static final DoubleField TREYNOR_RATIO = FieldFactory.init(builder, "treynorRatio", "TREYNOR_RATIO").asDouble();
	public static final DoubleField JENSEN_RATIO = FieldFactory.init(builder, "jensenRatio", "JENSEN_RATIO").asDouble();
	public static final DoubleField INFO_RATIO = FieldFactory.init(builder, "infoRatio", "INFO_RATIO").asDouble();
	public static final DoubleField INFO_RATIO_NOT_ANNUALISED = FieldFactory.init(builder, "infoRatioNotAnnualised", "INFO_RATIO_NOT_ANNUALISED").asDouble();
	public static final DoubleField M_SQUARED = FieldFactory.init(builder, "mSquared", "M_SQUARED").asDouble(DoubleFormat.PERCENT);
	/**
	 * Parametric and Cornish-Fisher VaR plus CVaR, each in a PTF and a REF version. These six
	 * columns make up the whole VAR group in the static block.
	 */
	public static final DoubleField PTF_VAR_PARAM = FieldFactory.init(builder, "ptfVarParam", "PTF_VAR_PARAM").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField REF_VAR_PARAM = FieldFactory.init(builder, "refVarParam", "REF_VAR_PARAM").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField PTF_VAR_CORNISH_FISHER = FieldFactory.init(builder, "ptfVarCornishFisher", "PTF_VAR_CORNISH_FISHER").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField REF_VAR_CORNISH_FISHER = FieldFactory.init(builder, "refVarCornishFisher", "REF_VAR_CORNISH_FISHER").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField PTF_CVAR = FieldFactory.init(builder, "ptfCvar", "PTF_CVAR").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField REF_CVAR = FieldFactory.init(builder, "refCvar", "REF_CVAR").asDouble(DoubleFormat.PERCENT);
	/**
	 * The semi-volatility and semi tracking error fields keep full-length NOT_ANNUALISED column
	 * names, unlike PTF_VOLAT_NOT_ANNUAL and REF_VOLAT_NOT_ANNUAL.
	 */
	public static final DoubleField PTF_SEMI_VOLATILITY = FieldFactory.init(builder, "ptfSemiVolatility", "PTF_SEMI_VOLATILITY").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField PTF_SEMI_VOLATILITY_NOT_ANNUALISED = FieldFactory.init(builder, "ptfSemiVolatilityNotAnnualised", "PTF_SEMI_VOLATILITY_NOT_ANNUALISED").asDouble(
			DoubleFormat.PERCENT);
	public static final DoubleField REF_SEMI_VOLATILITY = FieldFactory.init(builder, "refSemiVolatility", "REF_SEMI_VOLATILITY").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField REF_SEMI_VOLATILITY_NOT_ANNUALISED = FieldFactory.init(builder, "refSemiVolatilityNotAnnualised", "REF_SEMI_VOLATILITY_NOT_ANNUALISED").asDouble(
			DoubleFormat.PERCENT);
	public static final DoubleField SEMI_TRACKING_ERROR = FieldFactory.init(builder, "semiTrackingError", "SEMI_TRACKING_ERROR").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField SEMI_TRACKING_ERROR_NOT_ANNUALISED = FieldFactory.init(builder, "semiTrackingErrorNotAnnualised", "SEMI_TRACKING_ERROR_NOT_ANNUALISED").asDouble(
			DoubleFormat.PERCENT);
	/**
	 * Skewness, kurtosis and the Jarque-Bera test are plain doubles in the HEDGE_FUNDS_STATISTICS
	 * group, with PTF and REF versions of each.
	 */
	public static final DoubleField PTF_SKEWNESS = FieldFactory.init(builder, "ptfSkewness", "PTF_SKEWNESS").asDouble();
	public static final DoubleField REF_SKEWNESS = FieldFactory.init(builder, "refSkewness", "REF_SKEWNESS").asDouble();
	public static final DoubleField PTF_KURTOSIS = FieldFactory.init(builder, "ptfKurtosis", "PTF_KURTOSIS").asDouble();
	public static final DoubleField REF_KURTOSIS = FieldFactory.init(builder, "refKurtosis", "REF_KURTOSIS").asDouble();
	public static final DoubleField PTF_JARQUE_BERA_TEST = FieldFactory.init(builder, "ptfJarqueBeraTest", "PTF_JARQUE_BERA_TEST").asDouble();
	public static final DoubleField REF_JARQUE_BERA_TEST = FieldFactory.init(builder, "refJarqueBeraTest", "REF_JARQUE_BERA_TEST").asDouble();
	/**
	 * Sortino, Stutzer and Sharpe-Omega exist only once, with no PTF/REF pair, while Calmar and
	 * Omega come in pairs. Code that loops over portfolio/reference pairs must handle these single
	 * ratios on their own.
	 */
	public static final DoubleField SORTINO_RATIO = FieldFactory.init(builder, "sortinoRatio", "SORTINO_RATIO").asDouble();
	public static final DoubleField PTF_CALMAR_RATIO = FieldFactory.init(builder, "ptfCalmarRatio", "PTF_CALMAR_RATIO").asDouble();
	public static final DoubleField REF_CALMAR_RATIO = FieldFactory.init(builder, "refCalmarRatio", "REF_CALMAR_RATIO").asDouble();
	public static final DoubleField STUTZER_RATIO = FieldFactory.init(builder, "stutzerRatio", "STUTZER_RATIO").asDouble();
	public static final DoubleField PTF_OMEGA_RATIO = FieldFactory.init(builder, "ptfOmegaRatio", "PTF_OMEGA_RATIO").asDouble();
	public static final DoubleField REF_OMEGA_RATIO = FieldFactory.init(builder, "refOmegaRatio", "REF_OMEGA_RATIO").asDouble();
	public static final DoubleField SHARPE_OMEGA_RATIO = FieldFactory.init(builder, "sharpeOmegaRatio", "SHARPE_OMEGA_RATIO").asDouble();
	/**
	 * Drawdown and max-loss values use PERCENT and belong to DRAWDOWN_STATISTICS, together with
	 * the delay and date fields below.
	 */
	public static final DoubleField PTF_DRAWDOWN = FieldFactory.init(builder, "ptfDrawdown", "PTF_DRAWDOWN").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField REF_DRAWDOWN = FieldFactory.init(builder, "refDrawdown", "REF_DRAWDOWN").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField PTF_MAX_DRAWDOWN = FieldFactory.init(builder, "ptfMaxDrawdown", "PTF_MAX_DRAWDOWN").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField REF_MAX_DRAWDOWN = FieldFactory.init(builder, "refMaxDrawdown", "REF_MAX_DRAWDOWN").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField PTF_MAX_LOSS = FieldFactory.init(builder, "ptfMaxLoss", "PTF_MAX_LOSS").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField REF_MAX_LOSS = FieldFactory.init(builder, "refMaxLoss", "REF_MAX_LOSS").asDouble(DoubleFormat.PERCENT);
	/**
	 * Delays are stored as doubles and shown as whole numbers through DoubleFormat.INTEGER.
	 */
	public static final DoubleField PTF_DRAWDOWN_DELAY = FieldFactory.init(builder, "ptfDrawdownDelay", "PTF_DRAWDOWN_DELAY").asDouble(DoubleFormat.INTEGER);
	/**
	 * The reference-side delay, shown as a whole number like the portfolio one.
	 */
	public static final DoubleField REF_DRAWDOWN_DELAY = FieldFactory.init(builder, "refDrawdownDelay", "REF_DRAWDOWN_DELAY").asDouble(DoubleFormat.INTEGER);
	public static final DoubleField PTF_RECOVERY_DELAY = FieldFactory.init(builder, "ptfRecoveryDelay", "PTF_RECOVERY_DELAY").asDouble(DoubleFormat.INTEGER);
	public static final DoubleField REF_RECOVERY_DELAY = FieldFactory.init(builder, "refRecoveryDelay", "REF_RECOVERY_DELAY").asDouble(DoubleFormat.INTEGER);
	/**
	 * Reference-side dates use the BENCH prefix while reference-side values above use REF. A
	 * search by prefix for reference-side drawdown columns needs both prefixes.
	 */
	public static final DateField PTF_DRAWDOWN_DATE = FieldFactory.init(builder, "ptfDrawdownDate", "PTF_DRAWDOWN_DATE").asDate();
	public static final DateField BENCH_DRAWDOWN_DATE = FieldFactory.init(builder, "benchDrawdownDate", "BENCH_DRAWDOWN_DATE").asDate();
	/**
	 * The field strings spell Maxloss in lower case (ptfMaxlossDate and benchMaxlossDate), while
	 * the constants and columns use MAX_LOSS. Anything keyed on the field string must match that
	 * exact spelling.
	 */
	public static final DateField PTF_MAX_LOSS_DATE = FieldFactory.init(builder, "ptfMaxlossDate", "PTF_MAX_LOSS_DATE").asDate();
	public static final DateField BENCH_MAX_LOSS_DATE = FieldFactory.init(builder, "benchMaxlossDate", "BENCH_MAX_LOSS_DATE").asDate();
	/**
	 * Start, end and recovery dates of the maximum drawdown on the portfolio side, followed by the
	 * same three on the benchmark side. All six are registered under DRAWDOWN_STATISTICS after the
	 * drawdown, max-loss and delay values.
	 */
	public static final DateField PTF_MAX_DD_START = FieldFactory.init(builder, "ptfMaxDDStart", "PTF_MAX_DD_START").asDate();
	public static final DateField PTF_MAX_DD_END = FieldFactory.init(builder, "ptfMaxDDEnd", "PTF_MAX_DD_END").asDate();
	public static final DateField PTF_MAX_DD_RECOVERY = FieldFactory.init(builder, "ptfMaxDDRecovery", "PTF_MAX_DD_RECOVERY").asDate();
	public static final DateField BENCH_MAX_DD_START = FieldFactory.init(builder, "benchMaxDDStart", "BENCH_MAX_DD_START").asDate();
	public static final DateField BENCH_MAX_DD_END = FieldFactory.init(builder, "benchMaxDDEnd", "BENCH_MAX_DD_END").asDate();
	public static final DateField BENCH_MAX_DD_RECOVERY = FieldFactory.init(builder, "benchMaxDDRecovery", "BENCH_MAX_DD_RECOVERY").asDate();
	/**
	 * Upside and downside capture are PERCENT and belong to MAIN_STATISTICS, not to the drawdown
	 * or hedge-fund groups.
	 */
	public static final DoubleField UPSIDE_MARKET_CAPTURE = FieldFactory.init(builder, "upsideMarketCapture", "UPSIDE_MARKET_CAPTURE").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField DOWNSIDE_MARKET_CAPTURE = FieldFactory.init(builder, "downsideMarketCapture", "DOWNSIDE_MARKET_CAPTURE").asDouble(DoubleFormat.PERCENT);
	/**
	 * A third prefix, PORTF, is used for the portfolio side of the deviation fields and of excess
	 * kurtosis, next to PTF elsewhere.
	 */
	public static final DoubleField PORTF_UPSIDE_DEVIATION = FieldFactory.init(builder, "portfUpsideDeviation", "PORTF_UPSIDE_DEVIATION").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField PORTF_DOWNSIDE_DEVIATION = FieldFactory.init(builder, "portfDownsideDeviation", "PORTF_DOWNSIDE_DEVIATION").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField PORTF_DOWNSIDE_DEVIATION_NOT_ANNUALISED = FieldFactory.init(builder, "portfDownsideDeviationNotAnnualised", "PORTF_DOWNSIDE_DEVIATION_NOT_ANNUALISED")
			.asDouble(DoubleFormat.PERCENT);
	public static final DoubleField BENCH_UPSIDE_DEVIATION = FieldFactory.init(builder, "benchUpsideDeviation", "BENCH_UPSIDE_DEVIATION").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField BENCH_DOWNSIDE_DEVIATION = FieldFactory.init(builder, "benchDownsideDeviation", "BENCH_DOWNSIDE_DEVIATION").asDouble(DoubleFormat.PERCENT);
	/**
	 * Only the downside deviations have a NOT_ANNUALISED twin. The upside deviations on both sides
	 * are single fields.
	 */
	public static final DoubleField BENCH_DOWNSIDE_DEVIATION_NOT_ANNUALISED = FieldFactory
			.init(builder, "benchDownsideDeviationNotAnnualised", "BENCH_DOWNSIDE_DEVIATION_NOT_ANNUALISED").asDouble(DoubleFormat.PERCENT);
	/**
	 * Excess kurtosis uses the PORTF/BENCH prefixes, while plain kurtosis uses PTF/REF. All four
	 * are tagged HEDGE_FUNDS_STATISTICS.
	 */
	public static final DoubleField PORTF_EXCESS_KURTOSIS = FieldFactory.init(builder, "portfExcessKurtosis", "PORTF_EXCESS_KURTOSIS").asDouble();
	public static final DoubleField BENCH_EXCESS_KURTOSIS = FieldFactory.init(builder, "benchExcessKurtosis", "BENCH_EXCESS_KURTOSIS").asDouble();
	// Free gross returns and fees fields
	public static final DoubleField FREE_PTF_PERF_GROSS_1 = FieldFactory.init(builder, "freePtfPerfGross1", "FREE_PTF_PERF_GROSS_1").asDouble(DoubleFormat.PERCENT);
	/**
	 * The ten free groups repeat the same three fields: gross return, gross Dietz return and fee
	 * amount. Each field gets its own header stringifier further down.
	 */
	public static final DoubleField FREE_PTF_PERF_GROSS_DIETZ_1 = FieldFactory.init(builder, "freePtfPerfGrossDietz1", "FREE_PTF_PERF_GROSS_DIETZ_1").asDouble(DoubleFormat.PERCENT);
	/**
	 * The fee amounts are plain doubles, while the two return fields in each free group use
	 * PERCENT. Within one group the header stringifiers are the same kind, but the values are
	 * formatted differently.
	 */
	public static final DoubleField FREE_FEES_AMOUNT_1 = FieldFactory.init(builder, "freeFeesAmount1", "FREE_FEES_AMOUNT_1").asDouble();
	/**
	 * Groups 2 to 10 repeat group 1, with the number in the field string, the column name and the
	 * constant. The numeric suffix is all that sets one group apart. A new group needs three
	 * fields here and three registerColumn calls in the static block, each with its own header
	 * stringifier.
	 */
	public static final DoubleField FREE_PTF_PERF_GROSS_2 = FieldFactory.init(builder, "freePtfPerfGross2", "FREE_PTF_PERF_GROSS_2").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField FREE_PTF_PERF_GROSS_DIETZ_2 = FieldFactory.init(builder, "freePtfPerfGrossDietz2", "FREE_PTF_PERF_GROSS_DIETZ_2").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField FREE_FEES_AMOUNT_2 = FieldFactory.init(builder, "freeFeesAmount2", "FREE_FEES_AMOUNT_2").asDouble();
	public static final DoubleField FREE_PTF_PERF_GROSS_3 = FieldFactory.init(builder, "freePtfPerfGross3", "FREE_PTF_PERF_GROSS_3").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField FREE_PTF_PERF_GROSS_DIETZ_3 = FieldFactory.init(builder, "freePtfPerfGrossDietz3", "FREE_PTF_PERF_GROSS_DIETZ_3").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField FREE_FEES_AMOUNT_3 = FieldFactory.init(builder, "freeFeesAmount3", "FREE_FEES_AMOUNT_3").asDouble();
	public static final DoubleField FREE_PTF_PERF_GROSS_4 = FieldFactory.init(builder, "freePtfPerfGross4", "FREE_PTF_PERF_GROSS_4").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField FREE_PTF_PERF_GROSS_DIETZ_4 = FieldFactory.init(builder, "freePtfPerfGrossDietz4", "FREE_PTF_PERF_GROSS_DIETZ_4").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField FREE_FEES_AMOUNT_4 = FieldFactory.init(builder, "freeFeesAmount4", "FREE_FEES_AMOUNT_4").asDouble();
	public static final DoubleField FREE_PTF_PERF_GROSS_5 = FieldFactory.init(builder, "freePtfPerfGross5", "FREE_PTF_PERF_GROSS_5").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField FREE_PTF_PERF_GROSS_DIETZ_5 = FieldFactory.init(builder, "freePtfPerfGrossDietz5", "FREE_PTF_PERF_GROSS_DIETZ_5").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField FREE_FEES_AMOUNT_5 = FieldFactory.init(builder, "freeFeesAmount5", "FREE_FEES_AMOUNT_5").asDouble();
	public static final DoubleField FREE_PTF_PERF_GROSS_6 = FieldFactory.init(builder, "freePtfPerfGross6", "FREE_PTF_PERF_GROSS_6").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField FREE_PTF_PERF_GROSS_DIETZ_6 = FieldFactory.init(builder, "freePtfPerfGrossDietz6", "FREE_PTF_PERF_GROSS_DIETZ_6").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField FREE_FEES_AMOUNT_6 = FieldFactory.init(builder, "freeFeesAmount6", "FREE_FEES_AMOUNT_6").asDouble();
	public static final DoubleField FREE_PTF_PERF_GROSS_7 = FieldFactory.init(builder, "freePtfPerfGross7", "FREE_PTF_PERF_GROSS_7").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField FREE_PTF_PERF_GROSS_DIETZ_7 = FieldFactory.init(builder, "freePtfPerfGrossDietz7", "FREE_PTF_PERF_GROSS_DIETZ_7").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField FREE_FEES_AMOUNT_7 = FieldFactory.init(builder, "freeFeesAmount7", "FREE_FEES_AMOUNT_7").asDouble();
	public static final DoubleField FREE_PTF_PERF_GROSS_8 = FieldFactory.init(builder, "freePtfPerfGross8", "FREE_PTF_PERF_GROSS_8").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField FREE_PTF_PERF_GROSS_DIETZ_8 = FieldFactory.init(builder, "freePtfPerfGrossDietz8", "FREE_PTF_PERF_GROSS_DIETZ_8").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField FREE_FEES_AMOUNT_8 = FieldFactory.init(builder, "freeFeesAmount8", "FREE_FEES_AMOUNT_8").asDouble();
	public static final DoubleField FREE_PTF_PERF_GROSS_9 = FieldFactory.init(builder, "freePtfPerfGross9", "FREE_PTF_PERF_GROSS_9").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField FREE_PTF_PERF_GROSS_DIETZ_9 = FieldFactory.init(builder, "freePtfPerfGrossDietz9", "FREE_PTF_PERF_GROSS_DIETZ_9").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField FREE_FEES_AMOUNT_9 = FieldFactory.init(builder, "freeFeesAmount9", "FREE_FEES_AMOUNT_9").asDouble();
	public static final DoubleField FREE_PTF_PERF_GROSS_10 = FieldFactory.init(builder, "freePtfPerfGross10", "FREE_PTF_PERF_GROSS_10").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField FREE_PTF_PERF_GROSS_DIETZ_10 = FieldFactory.init(builder, "freePtfPerfGrossDietz10", "FREE_PTF_PERF_GROSS_DIETZ_10").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField FREE_FEES_AMOUNT_10 = FieldFactory.init(builder, "freeFeesAmount10", "FREE_FEES_AMOUNT_10").asDouble();
	// End
	public static final DateField KIID_BEGIN_DATE = FieldFactory.init(builder, "kiidBeginDate", "KIID_BEGIN_DATE").setNullAllowed(false).asDate();
	/**
	 * The optional end of the KIID period, matching the required KIID_BEGIN_DATE above.
	 */
	public static final DateField KIID_END_DATE = FieldFactory.init(builder, "kiidEndDate", "KIID_END_DATE").asDate();
	/**
	 * KIID volatility for portfolio, benchmark and proxy, all PERCENT. PROXY_DATE below is the
	 * only date field for the proxy.
	 */
	public static final DoubleField PORTF_KIID_VOLAT = FieldFactory.init(builder, "portfKIIDVolat", "PORTF_KIID_VOLAT").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField BENCH_KIID_VOLAT = FieldFactory.init(builder, "benchKIIDVolat", "BENCH_KIID_VOLAT").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField PROXY_KIID_VOLAT = FieldFactory.init(builder, "proxyKIIDVolat", "PROXY_KIID_VOLAT").asDouble(DoubleFormat.PERCENT);
	/**
	 * The SRRI class is stored as a double and displayed as an integer.
	 */
	public static final DoubleField PORTF_KIID_SRRI = FieldFactory.init(builder, "portfSRRI", "PORTF_KIID_SRRI").asDouble(DoubleFormat.INTEGER);
	/**
	 * The benchmark and proxy SRRI use the same double storage with INTEGER display as the
	 * portfolio SRRI.
	 */
	public static final DoubleField BENCH_KIID_SRRI = FieldFactory.init(builder, "benchSRRI", "BENCH_KIID_SRRI").asDouble(DoubleFormat.INTEGER);
	public static final DoubleField PROXY_KIID_SRRI = FieldFactory.init(builder, "proxySRRI", "PROXY_KIID_SRRI").asDouble(DoubleFormat.INTEGER);
	public static final DateField PROXY_DATE = FieldFactory.init(builder, "proxyDate", "PROXY_DATE").asDate();
	/**
	 * Defaults to the market-fund entry of TKIIDFundTypeType when no fund type is supplied.
	 */
	public static final LinkField KIID_FUND_TYPE_ID = FieldFactory.init(builder, "kiidFundTypeId", "KIID_FUND_TYPE_ID").setDefaultValue(TKIIDFundTypeType.MO_MARKET_FUND.getId()).asSoftLink(
			TKIIDFundTypeType.INSTANCE);
	/**
	 * The KIID global VaR and RISK_LEVEL both use PERCENT and are both tagged KIID in the static
	 * block.
	 */
	public static final DoubleField KIID_GLOBAL_VAR = FieldFactory.init(builder, "kiidGlobalVar", "KIID_GLOBAL_VAR").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField RISK_LEVEL = FieldFactory.init(builder, "riskLevel", "RISK_LEVEL").asDouble(DoubleFormat.PERCENT);
	/**
	 * Field and column names differ: there is no PTF prefix in either the field string or the
	 * column.
	 */
	public static final DoubleField PTF_LOAD_ADJUSTED_NET_RETURN = FieldFactory.init(builder, "loadAdjustedNetReturn", "LOAD_ADJUSTED_NET_RETURN").asDouble(DoubleFormat.PERCENT);
	/**
	 * Annualised load-adjusted net return. The column is shortened to
	 * LOAD_ADJUSTED_NET_RETURN_ANN, while the field string keeps the full
	 * loadAdjustedNetReturnAnnualised.
	 */
	public static final DoubleField PTF_ANNUAL_LOAD_ADJUSTED_NET_RETURN = FieldFactory.init(builder, "loadAdjustedNetReturnAnnualised", "LOAD_ADJUSTED_NET_RETURN_ANN").asDouble(
			DoubleFormat.PERCENT);
	/**
	 * The field string and the column both leave out the "pre liquidation" that the constant
	 * carries.
	 */
	public static final DoubleField PTF_AFTER_TAX_PRE_LIQUIDATION_LOAD_ADJUSTED_RETURN = FieldFactory.init(builder, "afterTaxLoadAdjustedReturn", "AFTER_TAX_LOAD_ADJUSTED_RETURN").asDouble(
			DoubleFormat.PERCENT);
	/**
	 * Column name shortened to AFTAX_LOAD_ADJUST_RETURN_ANN.
	 */
	public static final DoubleField PTF_ANNUAL_AFTER_TAX_PRE_LIQUIDATION_LOAD_ADJUSTED_RETURN = FieldFactory
			.init(builder, "afterTaxLoadAdjustedReturnAnnualised", "AFTAX_LOAD_ADJUST_RETURN_ANN").asDouble(DoubleFormat.PERCENT);
	/**
	 * Post-liquidation load-adjusted return. The column and the field string drop both AFTER_TAX
	 * and ADJUSTED (POST_LIQUIDATION_LOAD_RETURN).
	 */
	public static final DoubleField PTF_AFTER_TAX_POST_LIQUIDATION_LOAD_ADJUSTED_RETURN = FieldFactory.init(builder, "postLiquidationLoadReturn", "POST_LIQUIDATION_LOAD_RETURN").asDouble(
			DoubleFormat.PERCENT);
	/**
	 * The column is shortened further, to POST_LIQUID_LOAD_RETURN_ANN.
	 */
	public static final DoubleField PTF_ANNUAL_AFTER_TAX_POST_LIQUIDATION_LOAD_ADJUSTED_RETURN = FieldFactory.init(builder, "postLiquidationLoadReturnAnnualised", "POST_LIQUID_LOAD_RETURN_ANN")
			.asDouble(DoubleFormat.PERCENT);
	/**
	 * Net and gross excess returns and their annualised forms. In the static block they open the
	 * STANDARD_RETURNS tag, together with the geometric-statistics link below.
	 */
	public static final DoubleField EXCESS_RETURN_NET = FieldFactory.init(builder, "excessReturnNet", "EXCESS_RETURN_NET").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField EXCESS_RETURN_GROSS = FieldFactory.init(builder, "excessReturnGross", "EXCESS_RETURN_GROSS").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField EXCESS_RETURN_ANNUAL_NET = FieldFactory.init(builder, "excessReturnAnnualNet", "EXCESS_RETURN_ANNUAL_NET").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField EXCESS_RETURN_ANNUAL_GROSS = FieldFactory.init(builder, "excessReturnAnnualGross", "EXCESS_RETURN_ANNUAL_GROSS").asDouble(DoubleFormat.PERCENT);
	/**
	 * A nullable soft link to TStatisticsExcessReturnGeometricType. It holds a typology reference,
	 * not a number, although it sits among the excess-return figures and shares their tag.
	 */
	public static final LinkField STATS_EXCESS_RETURN_GEOMETRIC = FieldFactory.init(builder, "statsExcessReturnGeometric", "STATS_EXCESS_RETURN_GEOMETRIC").setNullAllowed(true).asSoftLink(
			TStatisticsExcessReturnGeometricType.INSTANCE);
	/**
	 * Price and income component returns, all PERCENT. These six are the only members of
	 * COMPONENT_RETURNS.
	 */
	public static final DoubleField PRICE_NET_RETURN = FieldFactory.init(builder, "priceNetReturn", "PRICE_NET_RETURN").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField PRICE_GROSS_RETURN = FieldFactory.init(builder, "priceGrossReturn", "PRICE_GROSS_RETURN").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField INCOME_DIV_RETURN = FieldFactory.init(builder, "incomeDivReturn", "INCOME_DIV_RETURN").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField TOTAL_CAPITAL_GAIN_RETURN = FieldFactory.init(builder, "totalCapitalGainReturn", "TOTAL_CAPITAL_GAIN_RETURN").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField INCOME_MIL_RETURN = FieldFactory.init(builder, "incomeMilReturn", "INCOME_MIL_RETURN").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField INCOME_RETURN = FieldFactory.init(builder, "incomeReturn", "INCOME_RETURN").asDouble(DoubleFormat.PERCENT);
	/**
	 * Column names shortened to ..._VOLAT, and the value is unformatted, unlike most volatility
	 * columns, which use PERCENT.
	 */
	public static final DoubleField PORTF_TIME_DISCOUNTED_VOLATILITY = FieldFactory.init(builder, "portfTimeDiscountedVolatility", "PORTF_TIME_DISCOUNTED_VOLAT").asDouble();
	/**
	 * Benchmark and relative time-discounted volatility share the unformatted display and the
	 * shortened column names of the portfolio field above.
	 */
	public static final DoubleField BENCH_TIME_DISCOUNTED_VOLATILITY = FieldFactory.init(builder, "benchTimeDiscountedVolatility", "BENCH_TIME_DISCOUNTED_VOLAT").asDouble();
	public static final DoubleField TIME_DISCOUNTED_RELATIVE_VOLATILITY = FieldFactory.init(builder, "timeDiscountedRelativeVolatility", "TIME_DISCOUNTED_REL_VOLAT").asDouble();
	/**
	 * A soft link to TTotalReturnNetOrGrossShareValueType. It is separate from VALUATION_TYPE_ID,
	 * which links to a different typology and is the field that the link filter restricts.
	 */
	public static final LinkField NAV_VALUATION_TYPE = FieldFactory.init(builder, "navValuationType", "NAV_VALUATION_TYPE").asSoftLink(TTotalReturnNetOrGrossShareValueType.INSTANCE);
	/**
	 * Each of the three calculations (perf, indic, kiid) has its own user link and running
	 * date-time. All three user links are declared nullable.
	 */
	public static final LinkField PERF_USER_ID = FieldFactory.init(builder, "perfUserId", "PERF_USER_ID").setNullAllowed(true).asLink(TechUserType.INSTANCE);
	/**
	 * The running dates are date-times, while the period bounds above are plain dates.
	 */
	public static final DateField PERF_RUNNING_DATE = FieldFactory.init(builder, "perfRunningDate", "PERF_RUNNING_DATE").asDateTime();
	/**
	 * The indicator counterpart of PERF_USER_ID, also nullable and also tagged
	 * SETTINGS_CHARACTERISTICS.
	 */
	public static final LinkField INDIC_USER_ID = FieldFactory.init(builder, "indicUserId", "INDIC_USER_ID").setNullAllowed(true).asLink(TechUserType.INSTANCE);
	public static final DateField INDIC_RUNNING_DATE = FieldFactory.init(builder, "indicRunningDate", "INDIC_RUNNING_DATE").asDateTime();
	/**
	 * The KIID user and running date are tagged KIID in the static block, while the perf and indic
	 * pairs are tagged SETTINGS_CHARACTERISTICS, so the three pairs do not appear in one group.
	 */
	public static final LinkField KIID_USER_ID = FieldFactory.init(builder, "kiidUserId", "KIID_USER_ID").setNullAllowed(true).asLink(TechUserType.INSTANCE);
	public static final DateField KIID_RUNNING_DATE = FieldFactory.init(builder, "kiidRunningDate", "KIID_RUNNING_DATE").asDateTime();
	/**
	 * Not nullable and default false. Shown through the free-field provider rather than through a
	 * source column, like the other registered-without-source booleans.
	 */
	public static final BooleanField PERF_TO_BE_RECALCULATED = FieldFactory.init(builder, "perfToBeRecalculated", "PERF_TO_BE_RECALCULATED").setNullAllowed(false).setDefaultValue(Boolean.FALSE)
			.asBoolean();
	/**
	 * The indicator counterpart of PERF_TO_BE_RECALCULATED. Its column is also registered without
	 * a source and is rendered by the boolean branch of the free-field provider.
	 */
	public static final BooleanField INDIC_TO_BE_RECALCULATED = FieldFactory.init(builder, "indicToBeRecalculated", "INDIC_TO_BE_RECALCULATED").setNullAllowed(false).setDefaultValue(Boolean.FALSE)
			.asBoolean();
	/**
	 * The KIID VaR horizon is stored as a link to TFrequencyType rather than as a number of days
	 * or periods.
	 */
	public static final LinkField KIID_VAR_HORIZON = FieldFactory.init(builder, "kiidVarHorizon", "KIID_VAR_HORIZON").asLink(TFrequencyType.INSTANCE);
	/**
	 * The only StringField in the table, registered as a setting column backed by itself.
	 */
	public static final StringField FREE_CARAC_1 = FieldFactory.init(builder, "freeCarac1", "FREE_CARAC_1").asString();
	/**
	 * The two MAR settings used by the hedge-fund statistics: a nullable soft link to
	 * TMarReferenceType and, on the next line, a PERCENT rate.
	 */
	public static final LinkField MAR_REFERENCE_TYPE = FieldFactory.init(builder, "marReferenceType", "MAR_REFERENCE_TYPE").setNullAllowed(true).asSoftLink(TMarReferenceType.INSTANCE);
	public static final DoubleField ANNUAL_MAR = FieldFactory.init(builder, "annualMar", "ANNUAL_MAR").asDouble(DoubleFormat.PERCENT);
	/**
	 * Not nullable and default false. Displayed by the free-field provider.
	 */
	public static final BooleanField BACKFILL_USED = FieldFactory.init(builder, "backfillUsed", "BACKFILL_USED").setNullAllowed(false).setDefaultValue(Boolean.FALSE).asBoolean();
	/**
	 * Registered without a source, like BACKFILL_USED, so its display depends on the boolean
	 * branch of the free-field provider. Removing it from that branch's condition would make its
	 * column throw when displayed.
	 */
	public static final BooleanField B_TO_A_USED = FieldFactory.init(builder, "bToAUsed", "B_TO_A_USED").setNullAllowed(false).setDefaultValue(Boolean.FALSE).asBoolean();
	/**
	 * A plain date tagged SETTINGS_CHARACTERISTICS, with no nullability call, unlike the required
	 * period begin dates.
	 */
	public static final DateField ENTITY_INCEPTION_DATE = FieldFactory.init(builder, "entityInceptionDate", "ENTITY_INCEPTION_DATE").asDate();
	/**
	 * A-share link used together with B_TO_A_USED and the B_TO_A threshold fields. All of them are
	 * tagged as settings.
	 */
	public static final LinkField A_SHARE_ID = FieldFactory.init(builder, "aShareId", "A_SHARE_ID").setNullAllowed(true).asLink(PortfolioShareClassType.INSTANCE);
	/**
	 * An integer threshold with no nullability or default set, unlike its companion date, which is
	 * declared nullable. Both are registered with themselves as source.
	 */
	public static final IntegerField B_TO_A_THRESHOLD = FieldFactory.init(builder, "bToAThreshold", "B_TO_A_THRESHOLD").asInteger();
	public static final DateField B_TO_A_THRESHOLD_DATE = FieldFactory.init(builder, "bToAThresholdDate", "B_TO_A_THRESHOLD_DATE").setNullAllowed(true).asDate();
	/**
	 * A nullable link to CompositeIndexType, followed by a PERCENT rate. Both are registered as
	 * setting columns rather than statistics.
	 */
	public static final LinkField RISK_FREE_RATE_ID = FieldFactory.init(builder, "riskFreeRateId", "RISK_FREE_RATE_ID").setNullAllowed(true).asLink(CompositeIndexType.INSTANCE);
	public static final DoubleField RISK_FREE_RATE = FieldFactory.init(builder, "riskFreeRate", "RISK_FREE_RATE").asDouble(DoubleFormat.PERCENT);
	/**
	 * Not nullable. The selectable values are restricted by the filter registered in the static
	 * block to valuation type ids 2 and 3.
	 */
	public static final LinkField VALUATION_TYPE_ID = FieldFactory.init(builder, "valuationTypeId", "VALUATION_TYPE_ID"). //
			setNullAllowed(false).asLink(TPerfSettingValuationTypeType.INSTANCE);
	/**
	 * Has no stored value of its own. Its column is registered as PTF_AVG_RETURN_OVER_12M divided
	 * by PTF_VOLATILITY.
	 */
	public static final DoubleField RETURN_PER_UNIT_OF_RISK = FieldFactory.init(builder, "returnPerUnitOfRisk", "RETURN_PER_UNIT_OF_RISK").asDouble(DoubleFormat.PERCENT);
	/**
	 * Computed per portfolio by ApprovalDateStringifier, not read from a column.
	 */
	public static final DateField APPROVAL_DATE = FieldFactory.init(builder, "approvalDate", "APPROVAL_DATE").asDateTime();
	/**
	 * Computed from PORTF_ID and CALCUL_DATE by NonValidatedResultStringifier.
	 */
	public static final BooleanField NON_VALIDATED_RESULT = FieldFactory.init(builder, "nonValidatedResult", "NON_VALIDATED_RESULT").asBoolean();
	/**
	 * Subscription, redemption and cash-flow totals are plain doubles. The static block groups
	 * them with the Dietz and IRR columns.
	 */
	public static final DoubleField SUBSCRIPTIONS = FieldFactory.init(builder, "subscriptions", "SUBSCRIPTIONS").asDouble();
	public static final DoubleField REDEMPTIONS = FieldFactory.init(builder, "redemptions", "REDEMPTIONS").asDouble();
	public static final DoubleField NET_TOTAL_CASH_FLOW = FieldFactory.init(builder, "netTotalCashFlow", "NET_TOTAL_CASH_FLOW").asDouble();
	public static final DoubleField NET_TOTAL_WEIGHTED_CASH_FLOW = FieldFactory.init(builder, "netTotalWeightedCashFlow", "NET_TOTAL_WEIGHTED_CASH_FLOW").asDouble();
	/**
	 * Not nullable and default false. Rendered by the free-field provider through
	 * BooleanStringifier.
	 */
	public static final BooleanField DISCONTINUOUS_LIFE_PERIOD = FieldFactory.init(builder, "discontinuousLifePeriod", "DISCONTINUOUS_LIFE_PERIOD"). //
			setNullAllowed(false).setDefaultValue(Boolean.FALSE).asBoolean();
	/**
	 * Hidden columns. Only their logical OR is shown, through PARTIAL_PERIOD.
	 */
	public static final BooleanField PERF_PARTIAL_PERIOD = FieldFactory.init(builder, "perfPartialPeriod", "PERF_PARTIAL_PERIOD").setNullAllowed(false).setDefaultValue(Boolean.FALSE).asBoolean();
	/**
	 * The indicator partial-period flag: not nullable, defaulting to false, and hidden like the
	 * perf flag. It is the second operand of the OR in the PARTIAL_PERIOD branch.
	 */
	public static final BooleanField INDIC_PARTIAL_PERIOD = FieldFactory.init(builder, "indicPartialPeriod", "INDIC_PARTIAL_PERIOD").setNullAllowed(false).setDefaultValue(Boolean.FALSE).asBoolean();
	/**
	 * Has no source of its own. Its displayed value is PERF_PARTIAL_PERIOD OR
	 * INDIC_PARTIAL_PERIOD.
	 */
	public static final BooleanField PARTIAL_PERIOD = FieldFactory.init(builder, "partialPeriod", "PARTIAL_PERIOD").setNullAllowed(false).setDefaultValue(Boolean.FALSE).asBoolean();
	/**
	 * Crystallization frequency and valuation day are nullable links. The static block tags them
	 * HIGH_WATER_MARK, together with the mark and its date.
	 */
	public static final LinkField CRYSTALLIZATION_FREQUENCY_ID = FieldFactory.init(builder, "crystallizationFrequencyId", "CRYSTALLIZATION_FREQUENCY_ID"). //
			setNullAllowed(true).asLink(TFrequencyType.INSTANCE);
	public static final LinkField CRYSTALLIZATION_VAL_DAY_ID = FieldFactory.init(builder, "crystallizationValDayId", "CRYSTALLIZATION_VAL_DAY_ID").setNullAllowed(true).asLink(
			TValuationDayType.INSTANCE);
	/**
	 * Integer annualisation basis, tagged alongside the standard returns.
	 */
	public static final IntegerField ANNUALISATION_BASIS = FieldFactory.init(builder, "annualisationBasis", "ANNUALISATION_BASIS").asInteger();
	/**
	 * A nullable value and date, both tagged HIGH_WATER_MARK.
	 */
	public static final DoubleField HIGH_WATER_MARK = FieldFactory.init(builder, "highWaterMark", "HIGH_WATER_MARK").setNullAllowed(true).asDouble();
	public static final DateField HIGH_WATER_MARK_DATE = FieldFactory.init(builder, "highWaterMarkDate", "HIGH_WATER_MARK_DATE").setNullAllowed(true).asDate();
	/**
	 * The paid-in capital figures and the fields after them are plain doubles. Together they form
	 * the eleven columns of the ILLIQUID_ASSET group.
	 */
	public static final DoubleField PAID_IN_CAPITAL_FEE_EXCLUDED = FieldFactory.init(builder, "paidInCapitalFeeExcluded", "PAID_IN_CAPITAL_FEE_EXCLUDED").asDouble();
	public static final DoubleField PAID_IN_CAPITAL = FieldFactory.init(builder, "paidInCapital", "PAID_IN_CAPITAL").asDouble();
	/**
	 * Three multiples kept as unformatted doubles, registered under ILLIQUID_ASSET.
	 */
	public static final DoubleField DPI = FieldFactory.init(builder, "dpi", "DPI").asDouble();
	public static final DoubleField RVPI = FieldFactory.init(builder, "rvpi", "RVPI").asDouble();
	public static final DoubleField TVPI = FieldFactory.init(builder, "tvpi", "TVPI").asDouble();
	public static final DoubleField PIC_MULTIPLE = FieldFactory.init(builder, "picMultiple", "PIC_MULTIPLE").asDouble();
	/**
	 * The commitment figures, plain doubles in the same illiquid-asset group.
	 */
	public static final DoubleField COMMITTED_CAPITAL = FieldFactory.init(builder, "committedCapital", "COMMITTED_CAPITAL").asDouble();
	public static final DoubleField UNCALLED_COMMITMENT = FieldFactory.init(builder, "uncalledCommitment", "UNCALLED_COMMITMENT").asDouble();
	/**
	 * Cumulated distributions and the recallable and non-recallable amounts are the last fields
	 * created on the builder before the threshold constant and the static block.
	 */
	public static final DoubleField CUMULATED_DISTRIBUTIONS = FieldFactory.init(builder, "cumulatedDistributions", "CUMULATED_DISTRIBUTIONS").asDouble();
	public static final DoubleField CUMULATED_RECALLABLE_ROC = FieldFactory.init(builder, "cumulatedRecallableRoc", "CUMULATED_RECALLABLE_ROC").asDouble();
	public static final DoubleField CUMULATED_NON_RECALLABLE_ROC = FieldFactory.init(builder, "cumulatedNonRecallableRoc", "CUMULATED_NON_RECALLABLE_ROC").asDouble();

	// Performances above this threshold are considered incoherent
	public static final double INCOHERENT_PERF_THRESHOLD = 1E11;

	static {

		// key
		builder.addKey(ID);

		// The table type is registered as its own underlying type, before any joined extension.
		TableModels.registerUnderlyingType(INSTANCE, INSTANCE);
		// The extension is optional. When it is null, none of the joined-type or extended-column
		// registrations happen, and the additional data on calcul and begin dates is never set.
		ObjectType extendedType = PortfolioPerformancesType.getExtendedType();
		// The extended type is read only once, while the class initialises. If it becomes
		// available later, this table does not pick it up, because the joined-type and
		// extended-column registrations below run only in this block.
		if (extendedType != null) {
			// Registers the join for this table, with PortfolioPerformancesType as the base and
			// the extended type passed beside it. This happens before the extended columns are
			// copied onto the builder on the next call.
			TableModels.registerUnderlyingJoinedType(INSTANCE, PortfolioPerformancesType.INSTANCE, extendedType);
			// The extended type's columns are added to this builder, so this call must run while
			// the builder is still open, that is before postInit at the end of the block.
			TableModels.registerExtendedColumnsInTableType(extendedType, builder);
			// Link fields
			Field extendedCalculDateField = extendedType.getFieldForColumn(PortfolioPerformancesType.PATTR_CALCULDATE.getColumnName());
			// Stores CALCUL_DATE on the extended field under EXTENDED_COLUMN_SOURCE_MODEL_KEY.
			// This ties that extended column to the calcul date of this table rather than to any
			// other date field.
			extendedCalculDateField.registerAdditionalData(TableModels.EXTENDED_COLUMN_SOURCE_MODEL_KEY, CALCUL_DATE);
			Field extendedBeginDateField = extendedType.getFieldForColumn(PortfolioPerformancesType.PATTR_BEGIN_DATE.getColumnName());
			// The extended begin date is tied to PERF_BEGIN_DATE, not to INDIC_BEGIN_DATE or
			// KIID_BEGIN_DATE, so the extension lines up only with the performance period.
			extendedBeginDateField.registerAdditionalData(TableModels.EXTENDED_COLUMN_SOURCE_MODEL_KEY, PERF_BEGIN_DATE);
		}

		// Stringifier
		final EntityStringifierUtils.RefEntityStringifier refIdStringifier = new EntityStringifierUtils.RefEntityStringifier(REF_ENTITY_TYPE_ID, REF_ID, true);
		// Only REF_ID gets this stringifier. REF_ENTITY_TYPE_ID keeps its own link display, while
		// the REF_ID text is built from both fields, with the third constructor argument set to
		// true.
		FieldStringifiers.registerStringifier(REF_ID, refIdStringifier);
		// The comparator wraps the same stringifier instance as the display. A change to how
		// REF_ID is rendered therefore also changes how it sorts, with no second place to update.
		Comparators.registerComparator(REF_ID, new MoComparableProviderImpl(refIdStringifier));

		// Comparators reuse the stringifier so that rows sort by what is displayed rather than by
		// the raw integer id.
		final EntityStringifierUtils.EntityStringifier entityStringifier = new EntityStringifierUtils.EntityStringifier(ENTITY_TYPE_ID, ENTITY_ID);
		// ENTITY_ID uses the two-argument constructor, without the true flag that ENTITY_CODE
		// passes. That flag is the only difference in how the two entity stringifiers are built
		// from ENTITY_TYPE_ID and ENTITY_ID.
		FieldStringifiers.registerStringifier(ENTITY_ID, entityStringifier);
		Comparators.registerComparator(ENTITY_ID, new MoComparableProviderImpl(entityStringifier));
		// ENTITY_CODE is rendered from ENTITY_TYPE_ID and ENTITY_ID, with the flag set to true.
		// Its own stored value is not used for display or sorting.
		final EntityStringifierUtils.EntityStringifier entityCodeStringifier = new EntityStringifierUtils.EntityStringifier(ENTITY_TYPE_ID, ENTITY_ID, true);
		FieldStringifiers.registerStringifier(ENTITY_CODE, entityCodeStringifier);
		Comparators.registerComparator(ENTITY_CODE, new MoComparableProviderImpl(entityCodeStringifier));

		// specific stringifier
		FieldStringifiers.registerStringifier(SOURCE_CURRENCY_ID, new MoLinkStringifier(SOURCE_CURRENCY_ID, new CurrencyIsoCodeStringifier()));

		// Filter construction
		LinkFieldFilters.register(VALUATION_TYPE_ID, new MoFilter() {

			// Only ids 2 and 3 pass. The list holds Integer values, so a match needs the object's
			// id to equal an Integer.
			private final List<Integer> authorized_VALUATION_TYPE = Arrays.asList(2, 3);

			@Override
			public boolean accept(ManagedObject moToCheck) {
				// Reads TPerfSettingValuationTypeType.ID from the candidate, so the objects tested
				// are valuation-type entries offered for VALUATION_TYPE_ID, not result rows. A
				// null id gives false, because the list holds no null. For example, id 3 passes
				// and id 1 is rejected.
				return authorized_VALUATION_TYPE.contains(moToCheck.get(TPerfSettingValuationTypeType.ID));
			}
		});

		// Supplies the stringifiers for the columns registered below without a source field (the
		// single-argument registerColumn calls).
		TableModels.registerFreeFieldProvider(INSTANCE, new TableModels.FieldStringifierProviderFactory() {

			// Each call builds a new anonymous provider, so no state is shared between the
			// providers this factory returns.
			@Override
			public TableModels.FieldStringifierProvider create(MoDescriptionHandler descriptionHandler) {
				return new TableModels.FieldStringifierProvider() {

					// These virtual columns have no computable operation. Only their stringifier
					// produces a value.
					public Operation getOperation(Field setOfFreeFieldVirtualField) {
						// Ops.NULL gives these virtual fields no operation that the table could
						// evaluate. RETURN_PER_UNIT_OF_RISK, by contrast, is registered with an
						// Ops.div operation and does not go through this provider.
						return Ops.NULL;
					}

					// The stringifier is chosen only by which field is passed in. The same branch
					// serves every locale, floor and precision value, so these columns render the
					// same way whatever the caller asks for.
					public MoStringifier getStringifier(Field setOfFreeFieldVirtualField, Locale locale, OpStringifierProperties.Floor floor,
							OpStringifierProperties.ExternalPrecision precision) {
						// Declared final with no initial value, so the compiler requires each
						// branch to assign it exactly once or to end in the throw.
						final MoStringifier mostringifier;
						// Boolean flags that are shown directly through BooleanStringifier. The
						// field is copied to a final local so that the lambda can capture it.
						if (PERF_TO_BE_RECALCULATED.equals(setOfFreeFieldVirtualField) //
								|| INDIC_TO_BE_RECALCULATED.equals(setOfFreeFieldVirtualField) //
								|| BACKFILL_USED.equals(setOfFreeFieldVirtualField) //
								|| B_TO_A_USED.equals(setOfFreeFieldVirtualField) //
								|| DISCONTINUOUS_LIFE_PERIOD.equals(setOfFreeFieldVirtualField)) {
							final Field field = setOfFreeFieldVirtualField;
							mostringifier = (mo, moSet) -> {
								// A new BooleanStringifier is created on each call and is given
								// the raw value of the captured field from the row. The set
								// argument of the lambda is not read.
								return new BooleanStringifier().toString(mo.get(field));
							};
						} else if (PARTIAL_PERIOD.equals(setOfFreeFieldVirtualField)) {
							// Combines the two hidden partial-period flags. For example, perf true
							// and indic false display as true, and both false display as false.
							// Null values go through BooleanUtils.getBoolean.
							mostringifier = (mo, moSet) -> {
								// Short-circuit OR: when the perf flag is true, the indic flag is
								// not read. Both false give false, and indic true alone gives
								// true.
								return new BooleanStringifier().toString(BooleanUtils.getBoolean(mo.get(PERF_PARTIAL_PERIOD))
										|| BooleanUtils.getBoolean(mo.get(INDIC_PARTIAL_PERIOD)));
							};
						} else if (APPROVAL_DATE.equals(setOfFreeFieldVirtualField)) {
							// Built with PORTF_ID only, so the approval date shown depends on the
							// row's portfolio and not on any of its dates.
							mostringifier = new TableModelStringifierUtils.ApprovalDateStringifier(TotalReturnResultsTableType.PORTF_ID);
						} else if (NON_VALIDATED_RESULT.equals(setOfFreeFieldVirtualField)) {
							// Built with PORTF_ID and CALCUL_DATE, so the flag shown can depend on
							// both the portfolio and the calcul date of the row.
							mostringifier = new TableModelStringifierUtils.NonValidatedResultStringifier(TotalReturnResultsTableType.PORTF_ID, TotalReturnResultsTableType.CALCUL_DATE);
						} else {
							// Any other field fails here. A new registerColumn(field) without a
							// source needs its own branch above, or it will throw when it is first
							// displayed.
							throw new InvalidCodeException("Field is not supported: " + setOfFreeFieldVirtualField.getName());
						}
						// Reached only through the four branches that assign a stringifier. Each
						// of the eight source-less columns registered in this block matches one of
						// them.
						return mostringifier;
					}

					// Nothing is cached, so there is nothing to clear.
					public void clearCache() {}
				};
			}
		});

		// Columns semantic
		TableModels.registerColumn(ENTITY_ID, ENTITY_ID).addTag(SETTINGS_CHARACTERISTICS);
		// Each registerColumn(field, field) call maps a column to its own stored field. The tag
		// sets the column group it appears in.
		TableModels.registerColumn(ENTITY_TYPE_ID, ENTITY_TYPE_ID).addTag(SETTINGS_CHARACTERISTICS);
		// The column is backed by the stored ENTITY_CODE field, but its text and sort order come
		// from the entity stringifier registered above.
		TableModels.registerColumn(ENTITY_CODE, ENTITY_CODE).addTag(SETTINGS_CHARACTERISTICS);
		TableModels.registerColumn(PORTF_ID, PORTF_ID).addTag(SETTINGS_CHARACTERISTICS);
		// REF_ID and REF_ENTITY_TYPE_ID are both visible columns, even though the REF_ID text is
		// already built from both fields.
		TableModels.registerColumn(REF_ID, REF_ID).addTag(SETTINGS_CHARACTERISTICS);
		TableModels.registerColumn(REF_ENTITY_TYPE_ID, REF_ENTITY_TYPE_ID).addTag(SETTINGS_CHARACTERISTICS);
		TableModels.registerColumn(CURRENCY_ID, CURRENCY_ID).addTag(SETTINGS_CHARACTERISTICS);
		TableModels.registerColumn(PERF_CURRENCY_ID, PERF_CURRENCY_ID).addTag(SETTINGS_CHARACTERISTICS);
		// This column uses the MoLinkStringifier with the ISO code stringifier registered above,
		// unlike the two other currency columns just before it.
		TableModels.registerColumn(SOURCE_CURRENCY_ID, SOURCE_CURRENCY_ID).addTag(SETTINGS_CHARACTERISTICS);
		TableModels.registerColumn(NAV_PRICE_ASSOC_ID, NAV_PRICE_ASSOC_ID).addTag(SETTINGS_CHARACTERISTICS);
		TableModels.registerColumn(SOURCE_HOLDING_ID, SOURCE_HOLDING_ID).addTag(SETTINGS_CHARACTERISTICS);
		TableModels.registerColumn(NAV_TYPE_ID, NAV_TYPE_ID).addTag(SETTINGS_CHARACTERISTICS);
		TableModels.registerColumn(FREQUENCY_ID, FREQUENCY_ID).addTag(SETTINGS_CHARACTERISTICS);
		TableModels.registerColumn(PERF_FREQUENCY_ID, PERF_FREQUENCY_ID).addTag(SETTINGS_CHARACTERISTICS);
		// The calcul date and the perf and indic period bounds that follow are registered as
		// setting columns, not as statistics.
		TableModels.registerColumn(CALCUL_DATE, CALCUL_DATE).addTag(SETTINGS_CHARACTERISTICS);
		TableModels.registerColumn(PERF_BEGIN_DATE, PERF_BEGIN_DATE).addTag(SETTINGS_CHARACTERISTICS);
		TableModels.registerColumn(PERF_END_DATE, PERF_END_DATE).addTag(SETTINGS_CHARACTERISTICS);
		TableModels.registerColumn(INDIC_BEGIN_DATE, INDIC_BEGIN_DATE).addTag(SETTINGS_CHARACTERISTICS);
		TableModels.registerColumn(INDIC_END_DATE, INDIC_END_DATE).addTag(SETTINGS_CHARACTERISTICS);
		TableModels.registerColumn(FREE_CARAC_1, FREE_CARAC_1).addTag(SETTINGS_CHARACTERISTICS);
		// The perf and indic user and running-date columns are setting columns. The KIID pair is
		// registered later, under the KIID tag.
		TableModels.registerColumn(PERF_USER_ID, PERF_USER_ID).addTag(SETTINGS_CHARACTERISTICS);
		TableModels.registerColumn(PERF_RUNNING_DATE, PERF_RUNNING_DATE).addTag(SETTINGS_CHARACTERISTICS);
		TableModels.registerColumn(INDIC_USER_ID, INDIC_USER_ID).addTag(SETTINGS_CHARACTERISTICS);
		TableModels.registerColumn(INDIC_RUNNING_DATE, INDIC_RUNNING_DATE).addTag(SETTINGS_CHARACTERISTICS);
		// Registered without a source. The value comes from the free-field provider above, and
		// each such field must have a branch there.
		TableModels.registerColumn(PERF_TO_BE_RECALCULATED).addTag(SETTINGS_CHARACTERISTICS);
		// A single-argument registration, so its text comes from the boolean branch of the
		// free-field provider.
		TableModels.registerColumn(INDIC_TO_BE_RECALCULATED).addTag(SETTINGS_CHARACTERISTICS);
		TableModels.registerColumn(BACKFILL_USED).addTag(SETTINGS_CHARACTERISTICS);
		TableModels.registerColumn(B_TO_A_USED).addTag(SETTINGS_CHARACTERISTICS);
		// The threshold and its date are backed by stored fields, while B_TO_A_USED, just above,
		// has no source.
		TableModels.registerColumn(B_TO_A_THRESHOLD, B_TO_A_THRESHOLD).addTag(SETTINGS_CHARACTERISTICS);
		TableModels.registerColumn(B_TO_A_THRESHOLD_DATE, B_TO_A_THRESHOLD_DATE).addTag(SETTINGS_CHARACTERISTICS);
		TableModels.registerColumn(A_SHARE_ID, A_SHARE_ID).addTag(SETTINGS_CHARACTERISTICS);
		TableModels.registerColumn(ENTITY_INCEPTION_DATE, ENTITY_INCEPTION_DATE).addTag(SETTINGS_CHARACTERISTICS);
		TableModels.registerColumn(RISK_FREE_RATE_ID, RISK_FREE_RATE_ID).addTag(SETTINGS_CHARACTERISTICS);
		TableModels.registerColumn(RISK_FREE_RATE, RISK_FREE_RATE).addTag(SETTINGS_CHARACTERISTICS);
		TableModels.registerColumn(NAV_VALUATION_TYPE, NAV_VALUATION_TYPE).addTag(SETTINGS_CHARACTERISTICS);
		// The column shows the stored link. The filter registered above limits which valuation
		// types can be picked for it, not which values existing rows may hold.
		TableModels.registerColumn(VALUATION_TYPE_ID, VALUATION_TYPE_ID).addTag(SETTINGS_CHARACTERISTICS);
		TableModels.registerColumn(DISCONTINUOUS_LIFE_PERIOD).addTag(SETTINGS_CHARACTERISTICS);
		// Source-less. The provider computes its text as the OR of the two hidden partial-period
		// flags.
		TableModels.registerColumn(PARTIAL_PERIOD).addTag(SETTINGS_CHARACTERISTICS);

		// Hidden because PARTIAL_PERIOD shows their combined value.
		TableModels.hideColumn(PERF_PARTIAL_PERIOD);
		// Only the columns are hidden. Both fields remain declared with their defaults and are
		// still read by the PARTIAL_PERIOD branch of the provider.
		TableModels.hideColumn(INDIC_PARTIAL_PERIOD);

		// The ten AFTER_TAX_ADJUSTED_RETURNS columns mix plain and load-adjusted returns and are
		// registered in an order unrelated to their declaration order.
		TableModels.registerColumn(PTF_AFTER_TAX_PRE_LIQUIDATION_RETURN, PTF_AFTER_TAX_PRE_LIQUIDATION_RETURN).addTag(AFTER_TAX_ADJUSTED_RETURNS);
		TableModels.registerColumn(PTF_ANNUAL_AFTER_TAX_PRE_LIQUIDATION_RETURN, PTF_ANNUAL_AFTER_TAX_PRE_LIQUIDATION_RETURN).addTag(AFTER_TAX_ADJUSTED_RETURNS);
		TableModels.registerColumn(PTF_AFTER_TAX_POST_LIQUIDATION_RETURN, PTF_AFTER_TAX_POST_LIQUIDATION_RETURN).addTag(AFTER_TAX_ADJUSTED_RETURNS);
		TableModels.registerColumn(PTF_ANNUAL_AFTER_TAX_POST_LIQUIDATION_RETURN, PTF_ANNUAL_AFTER_TAX_POST_LIQUIDATION_RETURN).addTag(AFTER_TAX_ADJUSTED_RETURNS);
		TableModels.registerColumn(PTF_ANNUAL_AFTER_TAX_POST_LIQUIDATION_LOAD_ADJUSTED_RETURN, PTF_ANNUAL_AFTER_TAX_POST_LIQUIDATION_LOAD_ADJUSTED_RETURN).addTag(
				AFTER_TAX_ADJUSTED_RETURNS);
		TableModels.registerColumn(PTF_AFTER_TAX_POST_LIQUIDATION_LOAD_ADJUSTED_RETURN, PTF_AFTER_TAX_POST_LIQUIDATION_LOAD_ADJUSTED_RETURN).addTag(AFTER_TAX_ADJUSTED_RETURNS);
		TableModels.registerColumn(PTF_ANNUAL_AFTER_TAX_PRE_LIQUIDATION_LOAD_ADJUSTED_RETURN, PTF_ANNUAL_AFTER_TAX_PRE_LIQUIDATION_LOAD_ADJUSTED_RETURN).addTag(AFTER_TAX_ADJUSTED_RETURNS);
		TableModels.registerColumn(PTF_AFTER_TAX_PRE_LIQUIDATION_LOAD_ADJUSTED_RETURN, PTF_AFTER_TAX_PRE_LIQUIDATION_LOAD_ADJUSTED_RETURN).addTag(AFTER_TAX_ADJUSTED_RETURNS);
		TableModels.registerColumn(PTF_ANNUAL_LOAD_ADJUSTED_NET_RETURN, PTF_ANNUAL_LOAD_ADJUSTED_NET_RETURN).addTag(AFTER_TAX_ADJUSTED_RETURNS);
		TableModels.registerColumn(PTF_LOAD_ADJUSTED_NET_RETURN, PTF_LOAD_ADJUSTED_NET_RETURN).addTag(AFTER_TAX_ADJUSTED_RETURNS);

		// STANDARD_RETURNS is added in more than one run in this block: the excess returns here,
		// and the PTF_PERF and REF_PERF columns further down.
		TableModels.registerColumn(EXCESS_RETURN_NET, EXCESS_RETURN_NET).addTag(STANDARD_RETURNS);
		TableModels.registerColumn(EXCESS_RETURN_GROSS, EXCESS_RETURN_GROSS).addTag(STANDARD_RETURNS);
		TableModels.registerColumn(EXCESS_RETURN_ANNUAL_NET, EXCESS_RETURN_ANNUAL_NET).addTag(STANDARD_RETURNS);
		TableModels.registerColumn(EXCESS_RETURN_ANNUAL_GROSS, EXCESS_RETURN_ANNUAL_GROSS).addTag(STANDARD_RETURNS);
		// The geometric-statistics link is tagged with the returns although it holds a typology
		// link, not a number.
		TableModels.registerColumn(STATS_EXCESS_RETURN_GEOMETRIC, STATS_EXCESS_RETURN_GEOMETRIC).addTag(STANDARD_RETURNS);

		// The six component returns, the only members of COMPONENT_RETURNS.
		TableModels.registerColumn(PRICE_NET_RETURN, PRICE_NET_RETURN).addTag(COMPONENT_RETURNS);
		TableModels.registerColumn(PRICE_GROSS_RETURN, PRICE_GROSS_RETURN).addTag(COMPONENT_RETURNS);
		TableModels.registerColumn(INCOME_DIV_RETURN, INCOME_DIV_RETURN).addTag(COMPONENT_RETURNS);
		TableModels.registerColumn(TOTAL_CAPITAL_GAIN_RETURN, TOTAL_CAPITAL_GAIN_RETURN).addTag(COMPONENT_RETURNS);
		TableModels.registerColumn(INCOME_MIL_RETURN, INCOME_MIL_RETURN).addTag(COMPONENT_RETURNS);
		TableModels.registerColumn(INCOME_RETURN, INCOME_RETURN).addTag(COMPONENT_RETURNS);

		// These three are tagged MAIN_STATISTICS here, ahead of the main-statistics run below.
		// RETURN_PER_UNIT_OF_RISK joins the same tag near the end of the block.
		TableModels.registerColumn(PORTF_TIME_DISCOUNTED_VOLATILITY, PORTF_TIME_DISCOUNTED_VOLATILITY).addTag(MAIN_STATISTICS);
		TableModels.registerColumn(BENCH_TIME_DISCOUNTED_VOLATILITY, BENCH_TIME_DISCOUNTED_VOLATILITY).addTag(MAIN_STATISTICS);
		TableModels.registerColumn(TIME_DISCOUNTED_RELATIVE_VOLATILITY, TIME_DISCOUNTED_RELATIVE_VOLATILITY).addTag(MAIN_STATISTICS);

		TableModels.registerColumn(PTF_PERF_NET, PTF_PERF_NET).addTag(STANDARD_RETURNS);
		TableModels.registerColumn(PTF_PERF_GROSS, PTF_PERF_GROSS).addTag(STANDARD_RETURNS);
		TableModels.registerColumn(PTF_PERF_ANNUAL_NET, PTF_PERF_ANNUAL_NET).addTag(STANDARD_RETURNS);
		TableModels.registerColumn(PTF_PERF_ANNUAL_GROSS, PTF_PERF_ANNUAL_GROSS).addTag(STANDARD_RETURNS);
		TableModels.registerColumn(PTF_PERF_NAV_BEGIN, PTF_PERF_NAV_BEGIN).addTag(STANDARD_RETURNS);
		TableModels.registerColumn(PTF_PERF_NAV_END, PTF_PERF_NAV_END).addTag(STANDARD_RETURNS);
		TableModels.registerColumn(PTF_PERF_VALUE_BEGIN, PTF_PERF_VALUE_BEGIN).addTag(STANDARD_RETURNS);
		TableModels.registerColumn(PTF_PERF_VALUE_END, PTF_PERF_VALUE_END).addTag(STANDARD_RETURNS);
		TableModels.registerColumn(PTF_PERF_VALUE_AVG, PTF_PERF_VALUE_AVG).addTag(STANDARD_RETURNS);
		TableModels.registerColumn(REF_PERF_NET, REF_PERF_NET).addTag(STANDARD_RETURNS);
		TableModels.registerColumn(REF_PERF_ANNUAL_NET, REF_PERF_ANNUAL_NET).addTag(STANDARD_RETURNS);
		TableModels.registerColumn(REF_PERF_VALUE_BEGIN, REF_PERF_VALUE_BEGIN).addTag(STANDARD_RETURNS);
		TableModels.registerColumn(REF_PERF_VALUE_END, REF_PERF_VALUE_END).addTag(STANDARD_RETURNS);
		// The integer annualisation basis is placed in STANDARD_RETURNS, after the reference
		// values.
		TableModels.registerColumn(ANNUALISATION_BASIS, ANNUALISATION_BASIS).addTag(STANDARD_RETURNS);

		// The largest run of one tag. It covers volatility, tracking error, covariance, betas,
		// alphas, correlations, risks, ratios, semi-volatility, captures and deviations.
		TableModels.registerColumn(PTF_VOLATILITY, PTF_VOLATILITY).addTag(MAIN_STATISTICS);
		TableModels.registerColumn(REF_VOLATILITY, REF_VOLATILITY).addTag(MAIN_STATISTICS);
		TableModels.registerColumn(TRACKING_ERROR, TRACKING_ERROR).addTag(MAIN_STATISTICS);
		TableModels.registerColumn(TRACKING_ERROR_NOT_ANNUALISED, TRACKING_ERROR_NOT_ANNUALISED).addTag(MAIN_STATISTICS);
		TableModels.registerColumn(PTF_VOLATILITY_NOT_ANNUALISED, PTF_VOLATILITY_NOT_ANNUALISED).addTag(MAIN_STATISTICS);
		TableModels.registerColumn(REF_VOLATILITY_NOT_ANNUALISED, REF_VOLATILITY_NOT_ANNUALISED).addTag(MAIN_STATISTICS);
		TableModels.registerColumn(COVARIANCE, COVARIANCE).addTag(MAIN_STATISTICS);
		TableModels.registerColumn(BETA, BETA).addTag(MAIN_STATISTICS);
		TableModels.registerColumn(BEAR_BETA, BEAR_BETA).addTag(MAIN_STATISTICS);
		TableModels.registerColumn(BULL_BETA, BULL_BETA).addTag(MAIN_STATISTICS);
		TableModels.registerColumn(ALPHA, ALPHA).addTag(MAIN_STATISTICS);
		TableModels.registerColumn(ALPHA_NOT_ANNUALISED, ALPHA_NOT_ANNUALISED).addTag(MAIN_STATISTICS);
		TableModels.registerColumn(BULL_ALPHA, BULL_ALPHA).addTag(MAIN_STATISTICS);
		TableModels.registerColumn(BEAR_ALPHA, BEAR_ALPHA).addTag(MAIN_STATISTICS);
		TableModels.registerColumn(BULL_ALPHA_NOT_ANNUALISED, BULL_ALPHA_NOT_ANNUALISED).addTag(MAIN_STATISTICS);
		TableModels.registerColumn(BEAR_ALPHA_NOT_ANNUALISED, BEAR_ALPHA_NOT_ANNUALISED).addTag(MAIN_STATISTICS);
		TableModels.registerColumn(CORRELATION_COEFF, CORRELATION_COEFF).addTag(MAIN_STATISTICS);
		TableModels.registerColumn(BEAR_CORRELATION, BEAR_CORRELATION).addTag(MAIN_STATISTICS);
		TableModels.registerColumn(BULL_CORRELATION, BULL_CORRELATION).addTag(MAIN_STATISTICS);
		TableModels.registerColumn(R2, R2).addTag(MAIN_STATISTICS);
		TableModels.registerColumn(SPECIFIC_RISK, SPECIFIC_RISK).addTag(MAIN_STATISTICS);
		TableModels.registerColumn(SYSTEMATIC_RISK, SYSTEMATIC_RISK).addTag(MAIN_STATISTICS);
		TableModels.registerColumn(PTF_SHARPE_RATIO, PTF_SHARPE_RATIO).addTag(MAIN_STATISTICS);
		TableModels.registerColumn(REF_SHARPE_RATIO, REF_SHARPE_RATIO).addTag(MAIN_STATISTICS);
		TableModels.registerColumn(TREYNOR_RATIO, TREYNOR_RATIO).addTag(MAIN_STATISTICS);
		TableModels.registerColumn(JENSEN_RATIO, JENSEN_RATIO).addTag(MAIN_STATISTICS);
		TableModels.registerColumn(INFO_RATIO, INFO_RATIO).addTag(MAIN_STATISTICS);
		TableModels.registerColumn(INFO_RATIO_NOT_ANNUALISED, INFO_RATIO_NOT_ANNUALISED).addTag(MAIN_STATISTICS);
		TableModels.registerColumn(M_SQUARED, M_SQUARED).addTag(MAIN_STATISTICS);
		TableModels.registerColumn(PTF_SEMI_VOLATILITY, PTF_SEMI_VOLATILITY).addTag(MAIN_STATISTICS);
		TableModels.registerColumn(PTF_SEMI_VOLATILITY_NOT_ANNUALISED, PTF_SEMI_VOLATILITY_NOT_ANNUALISED).addTag(MAIN_STATISTICS);
		TableModels.registerColumn(REF_SEMI_VOLATILITY, REF_SEMI_VOLATILITY).addTag(MAIN_STATISTICS);
		TableModels.registerColumn(REF_SEMI_VOLATILITY_NOT_ANNUALISED, REF_SEMI_VOLATILITY_NOT_ANNUALISED).addTag(MAIN_STATISTICS);
		TableModels.registerColumn(SEMI_TRACKING_ERROR, SEMI_TRACKING_ERROR).addTag(MAIN_STATISTICS);
		TableModels.registerColumn(SEMI_TRACKING_ERROR_NOT_ANNUALISED, SEMI_TRACKING_ERROR_NOT_ANNUALISED).addTag(MAIN_STATISTICS);
		TableModels.registerColumn(UPSIDE_MARKET_CAPTURE, UPSIDE_MARKET_CAPTURE).addTag(MAIN_STATISTICS);
		TableModels.registerColumn(DOWNSIDE_MARKET_CAPTURE, DOWNSIDE_MARKET_CAPTURE).addTag(MAIN_STATISTICS);
		TableModels.registerColumn(PORTF_UPSIDE_DEVIATION, PORTF_UPSIDE_DEVIATION).addTag(MAIN_STATISTICS);
		TableModels.registerColumn(PORTF_DOWNSIDE_DEVIATION, PORTF_DOWNSIDE_DEVIATION).addTag(MAIN_STATISTICS);
		TableModels.registerColumn(PORTF_DOWNSIDE_DEVIATION_NOT_ANNUALISED, PORTF_DOWNSIDE_DEVIATION_NOT_ANNUALISED).addTag(MAIN_STATISTICS);
		TableModels.registerColumn(BENCH_UPSIDE_DEVIATION, BENCH_UPSIDE_DEVIATION).addTag(MAIN_STATISTICS);
		TableModels.registerColumn(BENCH_DOWNSIDE_DEVIATION, BENCH_DOWNSIDE_DEVIATION).addTag(MAIN_STATISTICS);
		TableModels.registerColumn(BENCH_DOWNSIDE_DEVIATION_NOT_ANNUALISED, BENCH_DOWNSIDE_DEVIATION_NOT_ANNUALISED).addTag(MAIN_STATISTICS);

		// RETURNS_STATISTICS collects the averages, the per-element extremes, the frequencies and
		// the flat returns.
		TableModels.registerColumn(PTF_AVG_RETURN, PTF_AVG_RETURN).addTag(RETURNS_STATISTICS);
		TableModels.registerColumn(PTF_AVG_RETURN_ANNUALISED, PTF_AVG_RETURN_ANNUALISED).addTag(RETURNS_STATISTICS);
		TableModels.registerColumn(PTF_AVG_RETURN_OVER_12M, PTF_AVG_RETURN_OVER_12M).addTag(RETURNS_STATISTICS);
		TableModels.registerColumn(REF_AVG_RETURN, REF_AVG_RETURN).addTag(RETURNS_STATISTICS);
		TableModels.registerColumn(REF_AVG_RETURN_ANNUALISED, REF_AVG_RETURN_ANNUALISED).addTag(RETURNS_STATISTICS);
		// PTF_PERF_ELEM_MIN is registered here, but PTF_PERF_ELEM_MAX and the two flat portfolio
		// returns come only at the end of this group.
		TableModels.registerColumn(PTF_PERF_ELEM_MIN, PTF_PERF_ELEM_MIN).addTag(RETURNS_STATISTICS);
		TableModels.registerColumn(REF_PERF_FLAT, REF_PERF_FLAT).addTag(RETURNS_STATISTICS);
		TableModels.registerColumn(REF_PERF_ANNUALISED, REF_PERF_ANNUALISED).addTag(RETURNS_STATISTICS);
		TableModels.registerColumn(REF_PERF_ELEM_MAX, REF_PERF_ELEM_MAX).addTag(RETURNS_STATISTICS);
		TableModels.registerColumn(REF_PERF_ELEM_MIN, REF_PERF_ELEM_MIN).addTag(RETURNS_STATISTICS);
		TableModels.registerColumn(EXCESS_RETURN_MAX, EXCESS_RETURN_MAX).addTag(RETURNS_STATISTICS);
		TableModels.registerColumn(EXCESS_RETURN_MIN, EXCESS_RETURN_MIN).addTag(RETURNS_STATISTICS);
		// A count stored as a double and shown through the INTEGER format set on the field.
		TableModels.registerColumn(MAX_CONSEC_POS_EXCESS_RETURN, MAX_CONSEC_POS_EXCESS_RETURN).addTag(RETURNS_STATISTICS);
		TableModels.registerColumn(PTF_FREQ_PROFIT_ABS, PTF_FREQ_PROFIT_ABS).addTag(RETURNS_STATISTICS);
		TableModels.registerColumn(REF_FREQ_PROFIT_ABS, REF_FREQ_PROFIT_ABS).addTag(RETURNS_STATISTICS);
		TableModels.registerColumn(FREQ_POS_EXCESS_RETURN, FREQ_POS_EXCESS_RETURN).addTag(RETURNS_STATISTICS);
		TableModels.registerColumn(PTF_PERF_ELEM_MAX, PTF_PERF_ELEM_MAX).addTag(RETURNS_STATISTICS);
		TableModels.registerColumn(PTF_PERF_FLAT, PTF_PERF_FLAT).addTag(RETURNS_STATISTICS);
		TableModels.registerColumn(PTF_PERF_ANNUALISED, PTF_PERF_ANNUALISED).addTag(RETURNS_STATISTICS);

		// The VAR group: six columns, PTF and REF for each of parametric VaR, Cornish-Fisher VaR
		// and CVaR.
		TableModels.registerColumn(PTF_VAR_PARAM, PTF_VAR_PARAM).addTag(VAR);
		TableModels.registerColumn(REF_VAR_PARAM, REF_VAR_PARAM).addTag(VAR);
		TableModels.registerColumn(PTF_VAR_CORNISH_FISHER, PTF_VAR_CORNISH_FISHER).addTag(VAR);
		TableModels.registerColumn(REF_VAR_CORNISH_FISHER, REF_VAR_CORNISH_FISHER).addTag(VAR);
		TableModels.registerColumn(PTF_CVAR, PTF_CVAR).addTag(VAR);
		TableModels.registerColumn(REF_CVAR, REF_CVAR).addTag(VAR);
		// From here to ANNUAL_MAR the tag is HEDGE_FUNDS_STATISTICS: Calmar, kurtosis, Omega,
		// Jarque-Bera, skewness, Sortino, Stutzer, Sharpe-Omega, excess kurtosis and the two MAR
		// settings.
		TableModels.registerColumn(PTF_CALMAR_RATIO, PTF_CALMAR_RATIO).addTag(HEDGE_FUNDS_STATISTICS);
		TableModels.registerColumn(REF_CALMAR_RATIO, REF_CALMAR_RATIO).addTag(HEDGE_FUNDS_STATISTICS);
		TableModels.registerColumn(PTF_KURTOSIS, PTF_KURTOSIS).addTag(HEDGE_FUNDS_STATISTICS);
		TableModels.registerColumn(REF_KURTOSIS, REF_KURTOSIS).addTag(HEDGE_FUNDS_STATISTICS);
		TableModels.registerColumn(PTF_OMEGA_RATIO, PTF_OMEGA_RATIO).addTag(HEDGE_FUNDS_STATISTICS);
		TableModels.registerColumn(REF_OMEGA_RATIO, REF_OMEGA_RATIO).addTag(HEDGE_FUNDS_STATISTICS);
		TableModels.registerColumn(PTF_JARQUE_BERA_TEST, PTF_JARQUE_BERA_TEST).addTag(HEDGE_FUNDS_STATISTICS);
		TableModels.registerColumn(REF_JARQUE_BERA_TEST, REF_JARQUE_BERA_TEST).addTag(HEDGE_FUNDS_STATISTICS);
		TableModels.registerColumn(PTF_SKEWNESS, PTF_SKEWNESS).addTag(HEDGE_FUNDS_STATISTICS);
		TableModels.registerColumn(REF_SKEWNESS, REF_SKEWNESS).addTag(HEDGE_FUNDS_STATISTICS);
		TableModels.registerColumn(SORTINO_RATIO, SORTINO_RATIO).addTag(HEDGE_FUNDS_STATISTICS);
		TableModels.registerColumn(STUTZER_RATIO, STUTZER_RATIO).addTag(HEDGE_FUNDS_STATISTICS);
		TableModels.registerColumn(SHARPE_OMEGA_RATIO, SHARPE_OMEGA_RATIO).addTag(HEDGE_FUNDS_STATISTICS);
		TableModels.registerColumn(PORTF_EXCESS_KURTOSIS, PORTF_EXCESS_KURTOSIS).addTag(HEDGE_FUNDS_STATISTICS);
		TableModels.registerColumn(BENCH_EXCESS_KURTOSIS, BENCH_EXCESS_KURTOSIS).addTag(HEDGE_FUNDS_STATISTICS);
		TableModels.registerColumn(MAR_REFERENCE_TYPE, MAR_REFERENCE_TYPE).addTag(HEDGE_FUNDS_STATISTICS);
		TableModels.registerColumn(ANNUAL_MAR, ANNUAL_MAR).addTag(HEDGE_FUNDS_STATISTICS);

		// The DRAWDOWN_STATISTICS group runs in three parts: values, then delays, then dates.
		TableModels.registerColumn(PTF_DRAWDOWN, PTF_DRAWDOWN).addTag(DRAWDOWN_STATISTICS);
		TableModels.registerColumn(REF_DRAWDOWN, REF_DRAWDOWN).addTag(DRAWDOWN_STATISTICS);
		TableModels.registerColumn(PTF_MAX_DRAWDOWN, PTF_MAX_DRAWDOWN).addTag(DRAWDOWN_STATISTICS);
		TableModels.registerColumn(REF_MAX_DRAWDOWN, REF_MAX_DRAWDOWN).addTag(DRAWDOWN_STATISTICS);
		TableModels.registerColumn(PTF_MAX_LOSS, PTF_MAX_LOSS).addTag(DRAWDOWN_STATISTICS);
		TableModels.registerColumn(REF_MAX_LOSS, REF_MAX_LOSS).addTag(DRAWDOWN_STATISTICS);
		TableModels.registerColumn(PTF_DRAWDOWN_DELAY, PTF_DRAWDOWN_DELAY).addTag(DRAWDOWN_STATISTICS);
		TableModels.registerColumn(REF_DRAWDOWN_DELAY, REF_DRAWDOWN_DELAY).addTag(DRAWDOWN_STATISTICS);
		TableModels.registerColumn(PTF_RECOVERY_DELAY, PTF_RECOVERY_DELAY).addTag(DRAWDOWN_STATISTICS);
		TableModels.registerColumn(REF_RECOVERY_DELAY, REF_RECOVERY_DELAY).addTag(DRAWDOWN_STATISTICS);
		// The date columns of the drawdown group, first the drawdown and max-loss dates, then the
		// six maximum-drawdown start, end and recovery dates.
		TableModels.registerColumn(PTF_DRAWDOWN_DATE, PTF_DRAWDOWN_DATE).addTag(DRAWDOWN_STATISTICS);
		TableModels.registerColumn(BENCH_DRAWDOWN_DATE, BENCH_DRAWDOWN_DATE).addTag(DRAWDOWN_STATISTICS);
		TableModels.registerColumn(PTF_MAX_LOSS_DATE, PTF_MAX_LOSS_DATE).addTag(DRAWDOWN_STATISTICS);
		TableModels.registerColumn(BENCH_MAX_LOSS_DATE, BENCH_MAX_LOSS_DATE).addTag(DRAWDOWN_STATISTICS);
		TableModels.registerColumn(PTF_MAX_DD_START, PTF_MAX_DD_START).addTag(DRAWDOWN_STATISTICS);
		TableModels.registerColumn(PTF_MAX_DD_END, PTF_MAX_DD_END).addTag(DRAWDOWN_STATISTICS);
		TableModels.registerColumn(PTF_MAX_DD_RECOVERY, PTF_MAX_DD_RECOVERY).addTag(DRAWDOWN_STATISTICS);
		TableModels.registerColumn(BENCH_MAX_DD_START, BENCH_MAX_DD_START).addTag(DRAWDOWN_STATISTICS);
		TableModels.registerColumn(BENCH_MAX_DD_END, BENCH_MAX_DD_END).addTag(DRAWDOWN_STATISTICS);
		TableModels.registerColumn(BENCH_MAX_DD_RECOVERY, BENCH_MAX_DD_RECOVERY).addTag(DRAWDOWN_STATISTICS);

		// The KIID group also includes KIID_USER_ID and KIID_RUNNING_DATE, unlike the perf and
		// indic run data, which sit among the settings.
		TableModels.registerColumn(KIID_BEGIN_DATE, KIID_BEGIN_DATE).addTag(KIID);
		TableModels.registerColumn(KIID_END_DATE, KIID_END_DATE).addTag(KIID);
		TableModels.registerColumn(PORTF_KIID_SRRI, PORTF_KIID_SRRI).addTag(KIID);
		TableModels.registerColumn(PORTF_KIID_VOLAT, PORTF_KIID_VOLAT).addTag(KIID);
		TableModels.registerColumn(PROXY_KIID_VOLAT, PROXY_KIID_VOLAT).addTag(KIID);
		TableModels.registerColumn(BENCH_KIID_SRRI, BENCH_KIID_SRRI).addTag(KIID);
		TableModels.registerColumn(BENCH_KIID_VOLAT, BENCH_KIID_VOLAT).addTag(KIID);
		TableModels.registerColumn(PROXY_KIID_SRRI, PROXY_KIID_SRRI).addTag(KIID);
		TableModels.registerColumn(PROXY_DATE, PROXY_DATE).addTag(KIID);
		// The column shows the soft link directly. Its default value comes from the field
		// declaration, not from this registration.
		TableModels.registerColumn(KIID_FUND_TYPE_ID, KIID_FUND_TYPE_ID).addTag(KIID);
		TableModels.registerColumn(KIID_GLOBAL_VAR, KIID_GLOBAL_VAR).addTag(KIID);
		TableModels.registerColumn(RISK_LEVEL, RISK_LEVEL).addTag(KIID);
		TableModels.registerColumn(KIID_VAR_HORIZON, KIID_VAR_HORIZON).addTag(KIID);
		TableModels.registerColumn(KIID_USER_ID, KIID_USER_ID).addTag(KIID);
		TableModels.registerColumn(KIID_RUNNING_DATE, KIID_RUNNING_DATE).addTag(KIID);

		// Dietz and IRR columns. The NOT_ANNUALISED constants are registered like the others, but
		// they resolve to the plain IRR column names, as declared.
		TableModels.registerColumn(PTF_PERF_NET_DIETZ, PTF_PERF_NET_DIETZ).addTag(DIETZ_IRR_GROSS_RETURNS);
		TableModels.registerColumn(PTF_PERF_GROSS_DIETZ, PTF_PERF_GROSS_DIETZ).addTag(DIETZ_IRR_GROSS_RETURNS);
		TableModels.registerColumn(PTF_PERF_ANNUAL_NET_DIETZ, PTF_PERF_ANNUAL_NET_DIETZ).addTag(DIETZ_IRR_GROSS_RETURNS);
		TableModels.registerColumn(PTF_PERF_ANNUAL_GROSS_DIETZ, PTF_PERF_ANNUAL_GROSS_DIETZ).addTag(DIETZ_IRR_GROSS_RETURNS);
		TableModels.registerColumn(PTF_PERF_NET_IRR_NOT_ANNUALISED, PTF_PERF_NET_IRR_NOT_ANNUALISED).addTag(DIETZ_IRR_GROSS_RETURNS);
		TableModels.registerColumn(PTF_PERF_GROSS_IRR_NOT_ANNUALISED, PTF_PERF_GROSS_IRR_NOT_ANNUALISED).addTag(DIETZ_IRR_GROSS_RETURNS);
		TableModels.registerColumn(PTF_PERF_NET_IRR, PTF_PERF_NET_IRR).addTag(DIETZ_IRR_GROSS_RETURNS);
		TableModels.registerColumn(PTF_PERF_GROSS_IRR, PTF_PERF_GROSS_IRR).addTag(DIETZ_IRR_GROSS_RETURNS);
		// Free gross returns and fees columns use a dedicated header stringifier
		TableModels.registerColumn(FREE_PTF_PERF_GROSS_1, FREE_PTF_PERF_GROSS_1).registerHeaderStringifier(new GrossReturnHeaderSimpleStringifier(FREE_PTF_PERF_GROSS_1)).addTag(
				DIETZ_IRR_GROSS_RETURNS);
		// Each free column gets a GrossReturnHeaderSimpleStringifier built on its own field, so
		// every header is produced per field rather than shared across a group.
		TableModels.registerColumn(FREE_PTF_PERF_GROSS_DIETZ_1, FREE_PTF_PERF_GROSS_DIETZ_1).registerHeaderStringifier(new GrossReturnHeaderSimpleStringifier(FREE_PTF_PERF_GROSS_DIETZ_1))
				.addTag(DIETZ_IRR_GROSS_RETURNS);
		// The fee columns get the same kind of header stringifier as the return columns, although
		// their values are plain doubles.
		TableModels.registerColumn(FREE_FEES_AMOUNT_1, FREE_FEES_AMOUNT_1).registerHeaderStringifier(new GrossReturnHeaderSimpleStringifier(FREE_FEES_AMOUNT_1)).addTag(DIETZ_IRR_GROSS_RETURNS);
		TableModels.registerColumn(FREE_PTF_PERF_GROSS_2, FREE_PTF_PERF_GROSS_2).registerHeaderStringifier(new GrossReturnHeaderSimpleStringifier(FREE_PTF_PERF_GROSS_2)).addTag(DIETZ_IRR_GROSS_RETURNS);
		TableModels.registerColumn(FREE_PTF_PERF_GROSS_DIETZ_2, FREE_PTF_PERF_GROSS_DIETZ_2).registerHeaderStringifier(new GrossReturnHeaderSimpleStringifier(FREE_PTF_PERF_GROSS_DIETZ_2))
				.addTag(DIETZ_IRR_GROSS_RETURNS);
		TableModels.registerColumn(FREE_FEES_AMOUNT_2, FREE_FEES_AMOUNT_2).registerHeaderStringifier(new GrossReturnHeaderSimpleStringifier(FREE_FEES_AMOUNT_2)).addTag(DIETZ_IRR_GROSS_RETURNS);
		TableModels.registerColumn(FREE_PTF_PERF_GROSS_3, FREE_PTF_PERF_GROSS_3).registerHeaderStringifier(new GrossReturnHeaderSimpleStringifier(FREE_PTF_PERF_GROSS_3)).addTag(DIETZ_IRR_GROSS_RETURNS);
		TableModels.registerColumn(FREE_PTF_PERF_GROSS_DIETZ_3, FREE_PTF_PERF_GROSS_DIETZ_3).registerHeaderStringifier(new GrossReturnHeaderSimpleStringifier(FREE_PTF_PERF_GROSS_DIETZ_3))
				.addTag(DIETZ_IRR_GROSS_RETURNS);
		TableModels.registerColumn(FREE_FEES_AMOUNT_3, FREE_FEES_AMOUNT_3).registerHeaderStringifier(new GrossReturnHeaderSimpleStringifier(FREE_FEES_AMOUNT_3)).addTag(DIETZ_IRR_GROSS_RETURNS);
		TableModels.registerColumn(FREE_PTF_PERF_GROSS_4, FREE_PTF_PERF_GROSS_4).registerHeaderStringifier(new GrossReturnHeaderSimpleStringifier(FREE_PTF_PERF_GROSS_4)).addTag(DIETZ_IRR_GROSS_RETURNS);
		TableModels.registerColumn(FREE_PTF_PERF_GROSS_DIETZ_4, FREE_PTF_PERF_GROSS_DIETZ_4).registerHeaderStringifier(new GrossReturnHeaderSimpleStringifier(FREE_PTF_PERF_GROSS_DIETZ_4))
				.addTag(DIETZ_IRR_GROSS_RETURNS);
		TableModels.registerColumn(FREE_FEES_AMOUNT_4, FREE_FEES_AMOUNT_4).registerHeaderStringifier(new GrossReturnHeaderSimpleStringifier(FREE_FEES_AMOUNT_4)).addTag(DIETZ_IRR_GROSS_RETURNS);
		TableModels.registerColumn(FREE_PTF_PERF_GROSS_5, FREE_PTF_PERF_GROSS_5).registerHeaderStringifier(new GrossReturnHeaderSimpleStringifier(FREE_PTF_PERF_GROSS_5)).addTag(DIETZ_IRR_GROSS_RETURNS);
		TableModels.registerColumn(FREE_PTF_PERF_GROSS_DIETZ_5, FREE_PTF_PERF_GROSS_DIETZ_5).registerHeaderStringifier(new GrossReturnHeaderSimpleStringifier(FREE_PTF_PERF_GROSS_DIETZ_5))
				.addTag(DIETZ_IRR_GROSS_RETURNS);
		TableModels.registerColumn(FREE_FEES_AMOUNT_5, FREE_FEES_AMOUNT_5).registerHeaderStringifier(new GrossReturnHeaderSimpleStringifier(FREE_FEES_AMOUNT_5)).addTag(DIETZ_IRR_GROSS_RETURNS);
		TableModels.registerColumn(FREE_PTF_PERF_GROSS_6, FREE_PTF_PERF_GROSS_6).registerHeaderStringifier(new GrossReturnHeaderSimpleStringifier(FREE_PTF_PERF_GROSS_6)).addTag(DIETZ_IRR_GROSS_RETURNS);
		TableModels.registerColumn(FREE_PTF_PERF_GROSS_DIETZ_6, FREE_PTF_PERF_GROSS_DIETZ_6).registerHeaderStringifier(new GrossReturnHeaderSimpleStringifier(FREE_PTF_PERF_GROSS_DIETZ_6))
				.addTag(DIETZ_IRR_GROSS_RETURNS);
		TableModels.registerColumn(FREE_FEES_AMOUNT_6, FREE_FEES_AMOUNT_6).registerHeaderStringifier(new GrossReturnHeaderSimpleStringifier(FREE_FEES_AMOUNT_6)).addTag(DIETZ_IRR_GROSS_RETURNS);
		TableModels.registerColumn(FREE_PTF_PERF_GROSS_7, FREE_PTF_PERF_GROSS_7).registerHeaderStringifier(new GrossReturnHeaderSimpleStringifier(FREE_PTF_PERF_GROSS_7)).addTag(DIETZ_IRR_GROSS_RETURNS);
		TableModels.registerColumn(FREE_PTF_PERF_GROSS_DIETZ_7, FREE_PTF_PERF_GROSS_DIETZ_7).registerHeaderStringifier(new GrossReturnHeaderSimpleStringifier(FREE_PTF_PERF_GROSS_DIETZ_7))
				.addTag(DIETZ_IRR_GROSS_RETURNS);
		TableModels.registerColumn(FREE_FEES_AMOUNT_7, FREE_FEES_AMOUNT_7).registerHeaderStringifier(new GrossReturnHeaderSimpleStringifier(FREE_FEES_AMOUNT_7)).addTag(DIETZ_IRR_GROSS_RETURNS);
		TableModels.registerColumn(FREE_PTF_PERF_GROSS_8, FREE_PTF_PERF_GROSS_8).registerHeaderStringifier(new GrossReturnHeaderSimpleStringifier(FREE_PTF_PERF_GROSS_8)).addTag(DIETZ_IRR_GROSS_RETURNS);
		TableModels.registerColumn(FREE_PTF_PERF_GROSS_DIETZ_8, FREE_PTF_PERF_GROSS_DIETZ_8).registerHeaderStringifier(new GrossReturnHeaderSimpleStringifier(FREE_PTF_PERF_GROSS_DIETZ_8))
				.addTag(DIETZ_IRR_GROSS_RETURNS);
		TableModels.registerColumn(FREE_FEES_AMOUNT_8, FREE_FEES_AMOUNT_8).registerHeaderStringifier(new GrossReturnHeaderSimpleStringifier(FREE_FEES_AMOUNT_8)).addTag(DIETZ_IRR_GROSS_RETURNS);
		TableModels.registerColumn(FREE_PTF_PERF_GROSS_9, FREE_PTF_PERF_GROSS_9).registerHeaderStringifier(new GrossReturnHeaderSimpleStringifier(FREE_PTF_PERF_GROSS_9)).addTag(DIETZ_IRR_GROSS_RETURNS);
		TableModels.registerColumn(FREE_PTF_PERF_GROSS_DIETZ_9, FREE_PTF_PERF_GROSS_DIETZ_9).registerHeaderStringifier(new GrossReturnHeaderSimpleStringifier(FREE_PTF_PERF_GROSS_DIETZ_9))
				.addTag(DIETZ_IRR_GROSS_RETURNS);
		TableModels.registerColumn(FREE_FEES_AMOUNT_9, FREE_FEES_AMOUNT_9).registerHeaderStringifier(new GrossReturnHeaderSimpleStringifier(FREE_FEES_AMOUNT_9)).addTag(DIETZ_IRR_GROSS_RETURNS);
		TableModels.registerColumn(FREE_PTF_PERF_GROSS_10, FREE_PTF_PERF_GROSS_10).registerHeaderStringifier(new GrossReturnHeaderSimpleStringifier(FREE_PTF_PERF_GROSS_10)).addTag(
				DIETZ_IRR_GROSS_RETURNS);
		TableModels.registerColumn(FREE_PTF_PERF_GROSS_DIETZ_10, FREE_PTF_PERF_GROSS_DIETZ_10).registerHeaderStringifier(new GrossReturnHeaderSimpleStringifier(FREE_PTF_PERF_GROSS_DIETZ_10))
				.addTag(DIETZ_IRR_GROSS_RETURNS);
		// The last free column. All thirty free columns carry the DIETZ_IRR_GROSS_RETURNS tag.
		TableModels.registerColumn(FREE_FEES_AMOUNT_10, FREE_FEES_AMOUNT_10).registerHeaderStringifier(new GrossReturnHeaderSimpleStringifier(FREE_FEES_AMOUNT_10)).addTag(DIETZ_IRR_GROSS_RETURNS);

		// The cash-flow columns follow the free groups under the same tag.
		TableModels.registerColumn(SUBSCRIPTIONS, SUBSCRIPTIONS).addTag(DIETZ_IRR_GROSS_RETURNS);
		TableModels.registerColumn(REDEMPTIONS, REDEMPTIONS).addTag(DIETZ_IRR_GROSS_RETURNS);
		TableModels.registerColumn(NET_TOTAL_CASH_FLOW, NET_TOTAL_CASH_FLOW).addTag(DIETZ_IRR_GROSS_RETURNS);
		TableModels.registerColumn(NET_TOTAL_WEIGHTED_CASH_FLOW, NET_TOTAL_WEIGHTED_CASH_FLOW).addTag(DIETZ_IRR_GROSS_RETURNS);
		// The benchmark IRR columns and the scaling factor complete the Dietz and IRR group.
		TableModels.registerColumn(BENCH_IRR, BENCH_IRR).addTag(DIETZ_IRR_GROSS_RETURNS);
		TableModels.registerColumn(BENCH_IRR_NOT_ANNUALISED, BENCH_IRR_NOT_ANNUALISED).addTag(DIETZ_IRR_GROSS_RETURNS);
		TableModels.registerColumn(BENCH_NAV_END, BENCH_NAV_END).addTag(DIETZ_IRR_GROSS_RETURNS);
		TableModels.registerColumn(BENCH_IRR_PLUS, BENCH_IRR_PLUS).addTag(DIETZ_IRR_GROSS_RETURNS);
		TableModels.registerColumn(BENCH_IRR_PLUS_NOT_ANNUALISED, BENCH_IRR_PLUS_NOT_ANNUALISED).addTag(DIETZ_IRR_GROSS_RETURNS);
		TableModels.registerColumn(SCALING_FACTOR, SCALING_FACTOR).addTag(DIETZ_IRR_GROSS_RETURNS);

		// A derived column. For example, an average return over 12 months of 0.08 and a volatility
		// of 0.16 give 0.5.
		TableModels.registerColumn(RETURN_PER_UNIT_OF_RISK, Ops.div(Ops.ops(PTF_AVG_RETURN_OVER_12M), Ops.ops(PTF_VOLATILITY))).addTag(MAIN_STATISTICS);

		// Both columns are computed by the free-field provider from PORTF_ID, plus CALCUL_DATE for
		// the non-validated flag.
		TableModels.registerColumn(APPROVAL_DATE).addTag(SETTINGS_CHARACTERISTICS);
		// Source-less like APPROVAL_DATE. Its text relies on the NON_VALIDATED_RESULT branch of
		// the provider, which reads PORTF_ID and CALCUL_DATE.
		TableModels.registerColumn(NON_VALIDATED_RESULT).addTag(SETTINGS_CHARACTERISTICS);

		// The column tag is qualified as Tag.HIGH_WATER_MARK because the static field
		// HIGH_WATER_MARK in this class shadows the static import.
		TableModels.registerColumn(HIGH_WATER_MARK, HIGH_WATER_MARK).addTag(Tag.HIGH_WATER_MARK);
		// The date and the two crystallization settings share the high water mark tag, qualified
		// as Tag.HIGH_WATER_MARK in the same way.
		TableModels.registerColumn(HIGH_WATER_MARK_DATE, HIGH_WATER_MARK_DATE).addTag(Tag.HIGH_WATER_MARK);
		TableModels.registerColumn(CRYSTALLIZATION_FREQUENCY_ID, CRYSTALLIZATION_FREQUENCY_ID).addTag(Tag.HIGH_WATER_MARK);
		TableModels.registerColumn(CRYSTALLIZATION_VAL_DAY_ID, CRYSTALLIZATION_VAL_DAY_ID).addTag(Tag.HIGH_WATER_MARK);

		// The ILLIQUID_ASSET group: eleven plain-double columns, each backed by itself.
		TableModels.registerColumn(PAID_IN_CAPITAL, PAID_IN_CAPITAL).addTag(ILLIQUID_ASSET);
		TableModels.registerColumn(PAID_IN_CAPITAL_FEE_EXCLUDED, PAID_IN_CAPITAL_FEE_EXCLUDED).addTag(ILLIQUID_ASSET);
		TableModels.registerColumn(DPI, DPI).addTag(ILLIQUID_ASSET);
		TableModels.registerColumn(RVPI, RVPI).addTag(ILLIQUID_ASSET);
		TableModels.registerColumn(TVPI, TVPI).addTag(ILLIQUID_ASSET);
		TableModels.registerColumn(PIC_MULTIPLE, PIC_MULTIPLE).addTag(ILLIQUID_ASSET);
		TableModels.registerColumn(COMMITTED_CAPITAL, COMMITTED_CAPITAL).addTag(ILLIQUID_ASSET);
		TableModels.registerColumn(UNCALLED_COMMITMENT, UNCALLED_COMMITMENT).addTag(ILLIQUID_ASSET);
		TableModels.registerColumn(CUMULATED_DISTRIBUTIONS, CUMULATED_DISTRIBUTIONS).addTag(ILLIQUID_ASSET);
		TableModels.registerColumn(CUMULATED_RECALLABLE_ROC, CUMULATED_RECALLABLE_ROC).addTag(ILLIQUID_ASSET);
		// The last column registration. The postInit call that follows must stay after it, so that
		// every column exists when the initial instances are registered.
		TableModels.registerColumn(CUMULATED_NON_RECALLABLE_ROC, CUMULATED_NON_RECALLABLE_ROC).addTag(ILLIQUID_ASSET);

		// Runs last, so that the initial instances are registered only after every field,
		// stringifier and column above exists.
		builder.postInit(TotalReturnResultsTableInstances::registerAllInitialInstances);
	}
}

/*
 * Describes the fields a composite strategy rule carries in its XML form, as a system type kept
 * out of the database. These are identity and naming fields, a rule-type soft link, upper and
 * lower bands with periods, an exclusion band, a currency, a reference date, a significant cash
 * flow value and a free-text filter. The static block keys the type on id and sets code and name
 * for stringification, and the trailing constants give XML tag names.
 */
package com.brabetor.metamodel.gips.setting;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.internaltypology.TMasRefDateType;

/** non-DB XML-equivalent */
public class CompositeStrategyRuleXmlType {

	/**
	 * Marked not-in-database and system, so this type describes a shape only and gets no table
	 * name here.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("CompositeStrategyRuleXml").setNotInDatabase().setAsSystem();

	// types
	public static final ObjectType INSTANCE = builder.getObjectType();

	// standard fields
	public static final IntegerField ID = FieldFactory
			.init(builder, "id", "ID")
			.setNullAllowed(false)
			.asInteger();
	/**
	 * Code and name are both declared unique, with limits of 40 and 80 characters.
	 */
	public static final StringField CODE = FieldFactory
			.init(builder, "code", "CODE")
			.setAsUnique()
			.asString(40);
	public static final StringField NAME = FieldFactory
			.init(builder, "name", "NAME")
			.setAsUnique()
			.asString(80);
	public static final LinkField TYPE = FieldFactory
			.init(builder, "type", "TYPE")
			.asSoftLink(TStrategyRuleTypeType.INSTANCE);
	// Minimum account size
	public static final DoubleField UPPER_BAND = FieldFactory
			.init(builder, "upperBand", "UPPER_BAND")
			.setNullAllowed(true)
			.asDouble(DoubleFormat.SIMPLE);
	public static final IntegerField UPPER_BAND_PERIOD = FieldFactory
			.init(builder, "upperBandPeriod", "UPPER_BAND_PERIOD")
			.setNullAllowed(true)
			.asInteger();
	public static final DoubleField LOWER_BAND = FieldFactory
			.init(builder, "lowerBand", "LOWER_BAND")
			.setNullAllowed(true)
			.asDouble(DoubleFormat.SIMPLE);
	public static final IntegerField LOWER_BAND_PERIOD = FieldFactory
			.init(builder, "lowerBandPeriod", "LOWER_BAND_PERIOD")
			.setNullAllowed(true)
			.asInteger();
	public static final DoubleField EXCLUSION_BAND = FieldFactory
			.init(builder, "exclusionBand", "EXCLUSION_BAND")
			.setNullAllowed(true)
			.asDouble(DoubleFormat.SIMPLE);
	public static final LinkField CURRENCY = FieldFactory
			.init(builder, "currency", "CURRENCY")
			.setNullAllowed(true)
			.asLink(TCurrencyType.INSTANCE);
	/**
	 * Falls back to default 1 when unset, and the value is a soft link into TMasRefDateType.
	 */
	public static final LinkField REFERENCE_DATE = FieldFactory
			.init(builder, "referenceDate", "REFERENCE_DATE")
			.setNullAllowed(true)
			.setDefaultValue(1)
			.asSoftLink(TMasRefDateType.INSTANCE);
	/**
	 * Uses the percent double format, while the three band fields use the simple format.
	 */
	public static final DoubleField SIGNIFICANT_CASH_FLOW_VALUE = FieldFactory
			.init(builder, "significantCashFlowValue", "SIGNIFICANT_CASH_FLOW_VALUE")
			.setNullAllowed(true)
			.asDouble(DoubleFormat.PERCENT);
	/**
	 * Declared as text rather than a sized string, so this declaration puts no length cap on the
	 * filter.
	 */
	public static final StringField FILTER = FieldFactory
			.init(builder, "filter", "FILTER")
			.setNullAllowed(true)
			.asText();

	static {
		builder.addKey(ID);

		TypeStringifiers.setCodeField(builder, CODE);
		TypeStringifiers.setNamingField(builder, NAME);
	}

	/** XML tags : */
	public static final String MINIMUM_ACCOUNT_SIZE_XML_TAG = "minimumAccountSize";
	/**
	 * Together with the minimum-account-size tag above, these tag strings equal the codes that
	 * TStrategyRuleTypeType registers for rule types 1 and 2.
	 */
	public static final String SIGNIFICANT_CASH_FLOW_XML_TAG = "significantCashFlow";
	public static final String SIGNIFICANT_CASH_FLOW_VALUE_XML_TAG = "value";
}

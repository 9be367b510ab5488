/*
 * Declares the GuiseResults object type over table GUISE_RESULTS. Each row, keyed by id, links to
 * a portfolio share class and holds a calculation date, an optional premature date and a string
 * risk category. It also holds sets of doubles labelled Q1, Q5 and Q10 for value, underlying
 * price, option price and guaranteed value. The builder gathers the fields as the static
 * initializers run in order, and the static block then marks ID as key and builds the index.
 * Unlike GuiseParametersType, no rows are seeded here.
 */
package com.brabetor.metamodel.functions.guise;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;

public class GuiseResultsType {

	/**
	 * This must come before INSTANCE and every field, since they all call into it during class
	 * initialization.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("GuiseResults").setTableName("GUISE_RESULTS");

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();
	/**
	 * Reading PortfolioShareClassType.INSTANCE here makes that class initialize first, before this
	 * field is defined.
	 */
	public static final LinkField PORTF_SHARE_ID = FieldFactory.init(builder, "portfShareId", "PORTF_SHARE_ID").asLink(PortfolioShareClassType.INSTANCE);
	/**
	 * The field name date differs from its column CALCUL_DATE, so code using the name and SQL
	 * using the column refer to the same value; this date is required, while PREMATURE_DATE below
	 * may be null.
	 */
	public static final DateField DATE = FieldFactory.init(builder, "date", "CALCUL_DATE").setNullAllowed(false).asDate();
	public static final DateField PREMATURE_DATE = FieldFactory.init(builder, "prematureDate", "PREMATURE_DATE").setNullAllowed(true).asDate();

	public static final DoubleField VALUE_Q1 = FieldFactory.init(builder, "valueQ1", "VALUE_Q1").asDouble();
	public static final DoubleField VALUE_Q5 = FieldFactory.init(builder, "valueQ5", "VALUE_Q5").asDouble();
	public static final DoubleField VALUE_Q10 = FieldFactory.init(builder, "valueQ10", "VALUE_Q10").asDouble();

	public static final DoubleField GUISE = FieldFactory.init(builder, "guise", "GUISE").asDouble();
	public static final DoubleField GUISE_LEVEL = FieldFactory.init(builder, "guiseLevel", "GUISE_LEVEL").asDouble();
	public static final DoubleField GUARANTEE_LEVEL = FieldFactory.init(builder, "guaranteeLevel", "GUARANTEE_LEVEL").asDouble();
	public static final DoubleField STRIKE = FieldFactory.init(builder, "strike", "STRIKE").asDouble();
	public static final DoubleField OPTION_QTY = FieldFactory.init(builder, "optionQty", "OPTION_QTY").asDouble();

	public static final DoubleField UNDERLYING_PRICE_Q1 = FieldFactory.init(builder, "underlyingPriceQ1", "UNDERLYING_PRICE_Q1").asDouble();
	public static final DoubleField UNDERLYING_PRICE_Q5 = FieldFactory.init(builder, "underlyingPriceQ5", "UNDERLYING_PRICE_Q5").asDouble();
	public static final DoubleField UNDERLYING_PRICE_Q10 = FieldFactory.init(builder, "underlyingPriceQ10", "UNDERLYING_PRICE_Q10").asDouble();

	public static final DoubleField OPTION_PRICE_Q1 = FieldFactory.init(builder, "optionPriceQ1", "OPTION_PRICE_Q1").asDouble();
	public static final DoubleField OPTION_PRICE_Q5 = FieldFactory.init(builder, "optionPriceQ5", "OPTION_PRICE_Q5").asDouble();
	public static final DoubleField OPTION_PRICE_Q10 = FieldFactory.init(builder, "optionPriceQ10", "OPTION_PRICE_Q10").asDouble();

	public static final DoubleField GUARANTED_VALUE_Q1 = FieldFactory.init(builder, "guarantedValueQ1", "GUARANTED_VALUE_Q1").asDouble();
	public static final DoubleField GUARANTED_VALUE_Q5 = FieldFactory.init(builder, "guarantedValueQ5", "GUARANTED_VALUE_Q5").asDouble();
	public static final DoubleField GUARANTED_VALUE_Q10 = FieldFactory.init(builder, "guarantedValueQ10", "GUARANTED_VALUE_Q10").asDouble();

	public static final StringField RISK_CATEGORY = FieldFactory.init(builder, "riskCategory", "RISK_CATEGORY").asString();

	/**
	 * These two are declared with DoubleFormat.PERCENT, while the fields of the same name in
	 * GuiseParametersType use plain asDouble, so the same value is formatted differently in the
	 * two types.
	 */
	public static final DoubleField ANNUAL_RETURN = FieldFactory.init(builder, "annualReturn", "ANNUAL_RETURN").asDouble(DoubleFormat.PERCENT);
	public static final DoubleField ANNUAL_VOLATILITY = FieldFactory.init(builder, "annualVolatility", "ANNUAL_VOLATILITY").asDouble(DoubleFormat.PERCENT);

	static {

		// This runs after every field initializer, so ID is already built when it is marked as
		// key, and the index is then derived from that key.
		builder.addKey(ID);
		builder.createIndexFromPk();

	}

}

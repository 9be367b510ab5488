/*
 * Declares the metadata of the exchange-rate object: one shared builder receives a date, the rate,
 * return and variation fields for both directions, home and foreign risk-free and currency rates,
 * and links to the currency typology. The series index and date then become the composite key.
 */
package com.brabetor.interfaces.datamgt.types.exchangerate;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.typology.TCurrencyType;

public class ExchangeRateType {

	/**
	 * Every field below registers itself on this builder. It is declared first because static
	 * initialisers run in textual order, so it already exists when each field is created.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("ExchangeRate").setNotInDatabase().setAsTypology();

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final DateField DATE = FieldFactory.init(builder, "date", "DATE").asDate();

	public static final DoubleField UNDIRECT_RATE = FieldFactory.init(builder, "undirectRate", "UNDIRECT_RATE").asDouble();

	/**
	 * Returns and risk-free rates use the PERCENT format, while the plain rates and variations use
	 * the default double format.
	 */
	public static final DoubleField UNDIRECT_RETURN = FieldFactory.init(builder, "undirectReturn", "UNDIRECT_RETURN").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField DIRECT_RATE = FieldFactory.init(builder, "directRate", "DIRECT_RATE").asDouble();

	public static final DoubleField DIRECT_RETURN = FieldFactory.init(builder, "directReturn", "DIRECT_RETURN").asDouble(DoubleFormat.PERCENT);

	public static final DoubleField HOME_RISK_FREE_RATE = FieldFactory.init(builder, "homeRiskFreeRate", "HOME_RISK_FREE_RATE")
			.asDouble(DoubleFormat.PERCENT);

	public static final DoubleField FOREIGN_RISK_FREE_RATE = FieldFactory.init(builder, "foreignRiskFreeRate", "FOREIGN_RISK_FREE_RATE")
			.asDouble(DoubleFormat.PERCENT);

	/**
	 * Both currency fields link to the currency typology, so they hold currency identifiers rather
	 * than free integers.
	 */
	public static final LinkField HOME_CURRENCY_ID = FieldFactory.init(builder, "homeCurrencyId", "HOME_CURRENCY_ID").asLink(TCurrencyType.INSTANCE);

	public static final LinkField FOREIGN_CURRENCY_ID = FieldFactory.init(builder, "foreignCurrencyId", "FOREIGN_CURRENCY_ID").asLink(TCurrencyType.INSTANCE);

	public static final DoubleField HOME_RATE = FieldFactory.init(builder, "homeRate", "HOME_RATE").asDouble();

	public static final DoubleField FOREIGN_RATE = FieldFactory.init(builder, "foreignRate", "FOREIGN_RATE").asDouble();

	/**
	 * The series index separates several series that share the same dates.
	 */
	public static final IntegerField SERIE_INDEX = FieldFactory.init(builder, "serieIndex", "SERIE_INDEX").asInteger();


	public static final DoubleField UNDIRECT_VARIATION = FieldFactory.init(builder, "undirectVariation", "UNDIRECT_VARIATION").asDouble();

	public static final DoubleField DIRECT_VARIATION = FieldFactory.init(builder, "directVariation", "DIRECT_VARIATION").asDouble();

	static {
		// This runs after all field declarations, so both key fields are already set here. Series
		// index is added before date, so a key is identified by the pair of them together.
		builder.addKey(SERIE_INDEX);
		builder.addKey(DATE);
	}
}

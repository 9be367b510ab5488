/*
 * Describes a quote table that is kept out of the database, with one typed field per column, all
 * built through one shared ObjectTypeBuilder. The static block runs after every field initializer
 * above it, because Java runs static initializers in source order. It makes ID the key, names
 * QuoteType as the underlying type, and pairs each other column with its QuoteType counterpart.
 * Last, it registers a post-init callback that builds the default table layout from
 * QuoteTableInstances, which reads the fields declared here.
 */
package com.brabetor.tablemodel.data.instruments;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.metamodel.instrument.QuoteType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TMarketLocationType;
import com.brabetor.metamodel.typology.TRevaluationStatusType;

public class QuoteTableType {

	/**
	 * The builder must stay the first static declaration, since INSTANCE and every field below
	 * read it while they initialize and would find it null if it came later.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("QuoteTable").setNotInDatabase();

	/**
	 * The object type is taken from the builder before any field is declared, and the fields below
	 * are then added through that same builder.
	 */
	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").asInteger();
	public static final LinkField MARKET_ID = FieldFactory.init(builder, "marketId", "MARKET_ID")
			.asLink(TMarketLocationType.INSTANCE);
	/**
	 * Currency is the only field here that is explicitly set to accept null.
	 */
	public static final LinkField CURRENCY_ID = FieldFactory.init(builder, "currencyId", "CURRENCY_ID")
			.setNullAllowed(true).asLink(TCurrencyType.INSTANCE);
	public static final DoubleField INSTR_YIELD = FieldFactory.init(builder, "instrYield", "QUOTE_INSTR_YIELD")
			.asDouble();
	public static final DoubleField OPENING_PRICE = FieldFactory.init(builder, "openingPrice", "QUOTE_OPENING_PRICE_QTY")
			.asDouble();
	public static final DoubleField CLOSING_PRICE = FieldFactory.init(builder, "closingPrice", "QUOTE_CLOSING_PRICE_QTY")
			.asDouble();
	public static final DoubleField CLEARINGHOUSE_QTY = FieldFactory
			.init(builder, "clearinghouseQty", "QUOTE_CLEARINGHOUSE_QTY").asDouble();
	public static final DoubleField HIGHEST_PRICE_QTY = FieldFactory
			.init(builder, "highestPriceQty", "QUOTE_HIGHEST_PRICE_QTY").asDouble();
	public static final DoubleField LOWEST_PRICE_QTY = FieldFactory
			.init(builder, "lowestPriceQty", "QUOTE_LOWEST_PRICE_QTY").asDouble();
	public static final DateField ACCRUED_INTEREST_DATE = FieldFactory
			.init(builder, "accruedInterestDate", "QUOTE_ACCRUED_INTEREST_DATE").asDate();
	public static final DoubleField ACCRUED_INTEREST = FieldFactory
			.init(builder, "accruedInterest", "QUOTE_ACCRUED_INTEREST_PERCENT").asDouble();
	public static final DoubleField BID_PRICE_QTY = FieldFactory.init(builder, "bidPriceQty", "QUOTE_BID_PRICE_QTY")
			.asDouble();
	public static final DoubleField ASK_PRICE_QTY = FieldFactory.init(builder, "askPriceQty", "QUOTE_ASK_PRICE_QTY")
			.asDouble();
	/**
	 * When no revaluation status is given, the field falls back to
	 * TRevaluationStatusType.UNDEFINED.
	 */
	public static final LinkField REVALUATION_STATUS_ID = FieldFactory
			.init(builder, "revaluationStatusId", "REV_STATUS_ID").setDefaultValue(TRevaluationStatusType.UNDEFINED)
			.asLink(TRevaluationStatusType.INSTANCE);

	static {
		// ID becomes the key but gets no column mapping below, and it is also left out of the
		// default layout in QuoteTableInstances.
		builder.addKey((Field) ID);

		// The table type is tied to QuoteType before the per-column mappings, whose counterparts
		// are all QuoteType fields.
		TableModels.registerUnderlyingType(INSTANCE, QuoteType.INSTANCE);

		// Each mapping pairs a table field with the QuoteType field of the same meaning; the link
		// fields are passed as they are, while the double and date fields are cast to Field.
		TableModels.registerColumn(MARKET_ID, QuoteType.MARKET_ID);
		TableModels.registerColumn(CURRENCY_ID, QuoteType.CURRENCY_ID);
		TableModels.registerColumn((Field) INSTR_YIELD, (Field) QuoteType.INSTR_YIELD);
		TableModels.registerColumn((Field) OPENING_PRICE, (Field) QuoteType.OPENING_PRICE);
		TableModels.registerColumn((Field) CLOSING_PRICE, (Field) QuoteType.CLOSING_PRICE);
		TableModels.registerColumn((Field) CLEARINGHOUSE_QTY, (Field) QuoteType.CLEARINGHOUSE_QTY);
		TableModels.registerColumn((Field) HIGHEST_PRICE_QTY, (Field) QuoteType.HIGHEST_PRICE_QTY);
		TableModels.registerColumn((Field) LOWEST_PRICE_QTY, (Field) QuoteType.LOWEST_PRICE_QTY);
		TableModels.registerColumn((Field) ACCRUED_INTEREST_DATE, (Field) QuoteType.ACCRUED_INTEREST_DATE);
		TableModels.registerColumn((Field) ACCRUED_INTEREST, (Field) QuoteType.ACCRUED_INTEREST);
		TableModels.registerColumn((Field) BID_PRICE_QTY, (Field) QuoteType.BID_PRICE_QTY);
		TableModels.registerColumn((Field) ASK_PRICE_QTY, (Field) QuoteType.ASK_PRICE_QTY);
		TableModels.registerColumn(REVALUATION_STATUS_ID, QuoteType.REVALUATION_STATUS_ID);

		// The callback is handed to the builder rather than run at this point, so the instances
		// are registered when the builder completes the type, after the key and mappings above are
		// in place.
		builder.postInit(new ObjectType.CompleteInit() {

			@Override
			public void complete() {
				QuoteTableInstances.registerAllInitialInstances();
			}
		});
	}

}

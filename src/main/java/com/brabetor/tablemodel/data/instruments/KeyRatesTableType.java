/*
 * Describes a table object type of key rate figures and returns, and maps each of its columns onto
 * the matching field of KeyRatesType. Every field initializer adds a column to one shared builder.
 * Java runs static initializers and the static block in textual order, so the fields exist first,
 * then the two tenor lists are built from them, then the static block sets the key, registers the
 * column mappings with tags and hands the builder a post-init callback. Adding a tenor means
 * adding a field, a registration line and a list entry, all in tenor order.
 */
package com.brabetor.tablemodel.data.instruments;

import static com.brabetor.core.metamodel.builders.DoubleFormat.BP;
import static com.brabetor.core.metamodel.builders.DoubleFormat.PERCENT;
import static com.brabetor.core.metamodel.builders.FieldFactory.init;
import static com.brabetor.core.mo.utils.Tag.KRD;
import static com.brabetor.core.mo.utils.Tag.LKRD;
import static com.brabetor.core.mo.utils.Tag.MAIN;
import static com.brabetor.core.mo.utils.Tag.RETURNS;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.metamodel.instrument.KeyRatesType;

import java.util.ArrayList;
import java.util.List;

public class KeyRatesTableType {

	/**
	 * Declared first because every field initializer below calls init(builder, ...); a field
	 * placed above this line would see a null builder. setNotInDatabase is applied before any
	 * column is added.
	 */
	private static final ObjectTypeBuilder builder =
			new ObjectTypeBuilder("KeyRatesTable").setNotInDatabase();

	/**
	 * Taken right after the builder is created, before any init call adds a column. It is also the
	 * type passed to registerUnderlyingType in the static block.
	 */
	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * Used only as the key column, through builder.addKey in the static block.
	 */
	public static final IntegerField 	ID 							= init(builder, "id", "ID").asInteger();

	/**
	 * Percent-style figures use the PERCENT format, spreads (OAS, LOAS) use BP, and the remaining
	 * measures call asDouble() with no format argument.
	 */
	public static final DoubleField 	YIELD_TO_WORST 				= init(builder, "yieldToWorst", "YIELD_TO_WORST").asDouble(PERCENT);
	public static final DoubleField 	OAD 						= init(builder, "oad", "OAD").asDouble();
	public static final DoubleField 	OAS 						= init(builder, "oas", "OAS").asDouble(BP);
	public static final DoubleField 	OASD 						= init(builder, "oasd", "OASD").asDouble();
	public static final DoubleField 	OAC 						= init(builder, "oac", "OAC").asDouble();
	public static final DoubleField 	LOAS 						= init(builder, "loas", "LOAS").asDouble(BP);
	public static final DoubleField 	LOAC 						= init(builder, "loac", "LOAC").asDouble();
	public static final DoubleField 	REPO_RATE 					= init(builder, "repoRate", "REPO_RATE").asDouble(PERCENT);

	/**
	 * Nineteen key rate tenors from 1W to 50Y, declared shortest first; the KRD registrations and
	 * getKRDPoints list them in this same order.
	 */
	public static final DoubleField 	KRD_1W 						= init(builder, "krd1w", "KRD_1W").asDouble();
	public static final DoubleField 	KRD_1M 						= init(builder, "krd1m", "KRD_1M").asDouble();
	public static final DoubleField 	KRD_2M 						= init(builder, "krd2m", "KRD_2M").asDouble();
	public static final DoubleField 	KRD_3M 						= init(builder, "krd3m", "KRD_3M").asDouble();
	public static final DoubleField 	KRD_6M 						= init(builder, "krd6m", "KRD_6M").asDouble();
	public static final DoubleField 	KRD_9M 						= init(builder, "krd9m", "KRD_9M").asDouble();
	public static final DoubleField 	KRD_1Y 						= init(builder, "krd1y", "KRD_1Y").asDouble();
	public static final DoubleField 	KRD_2Y 						= init(builder, "krd2y", "KRD_2Y").asDouble();
	public static final DoubleField 	KRD_3Y 						= init(builder, "krd3y", "KRD_3Y").asDouble();
	public static final DoubleField 	KRD_4Y 						= init(builder, "krd4y", "KRD_4Y").asDouble();
	public static final DoubleField 	KRD_5Y 						= init(builder, "krd5y", "KRD_5Y").asDouble();
	public static final DoubleField 	KRD_7Y 						= init(builder, "krd7y", "KRD_7Y").asDouble();
	public static final DoubleField 	KRD_10Y 					= init(builder, "krd10y", "KRD_10Y").asDouble();
	public static final DoubleField 	KRD_15Y 					= init(builder, "krd15y", "KRD_15Y").asDouble();
	public static final DoubleField 	KRD_20Y 					= init(builder, "krd20y", "KRD_20Y").asDouble();
	public static final DoubleField 	KRD_25Y 					= init(builder, "krd25y", "KRD_25Y").asDouble();
	public static final DoubleField 	KRD_30Y 					= init(builder, "krd30y", "KRD_30Y").asDouble();
	public static final DoubleField 	KRD_40Y 					= init(builder, "krd40y", "KRD_40Y").asDouble();
	public static final DoubleField 	KRD_50Y 					= init(builder, "krd50y", "KRD_50Y").asDouble();

	/**
	 * Mirrors the KRD block tenor for tenor, so the two groups can be read side by side by list
	 * position.
	 */
	public static final DoubleField 	LKRD_1W 					= init(builder, "lkrd1w", "LKRD_1W").asDouble();
	public static final DoubleField 	LKRD_1M 					= init(builder, "lkrd1m", "LKRD_1M").asDouble();
	public static final DoubleField 	LKRD_2M 					= init(builder, "lkrd2m", "LKRD_2M").asDouble();
	public static final DoubleField 	LKRD_3M 					= init(builder, "lkrd3m", "LKRD_3M").asDouble();
	public static final DoubleField 	LKRD_6M 					= init(builder, "lkrd6m", "LKRD_6M").asDouble();
	public static final DoubleField 	LKRD_9M 					= init(builder, "lkrd9m", "LKRD_9M").asDouble();
	public static final DoubleField 	LKRD_1Y 					= init(builder, "lkrd1y", "LKRD_1Y").asDouble();
	public static final DoubleField 	LKRD_2Y 					= init(builder, "lkrd2y", "LKRD_2Y").asDouble();
	public static final DoubleField 	LKRD_3Y 					= init(builder, "lkrd3y", "LKRD_3Y").asDouble();
	public static final DoubleField 	LKRD_4Y 					= init(builder, "lkrd4y", "LKRD_4Y").asDouble();
	public static final DoubleField 	LKRD_5Y 					= init(builder, "lkrd5y", "LKRD_5Y").asDouble();
	public static final DoubleField 	LKRD_7Y 					= init(builder, "lkrd7y", "LKRD_7Y").asDouble();
	public static final DoubleField 	LKRD_10Y 					= init(builder, "lkrd10y", "LKRD_10Y").asDouble();
	public static final DoubleField 	LKRD_15Y 					= init(builder, "lkrd15y", "LKRD_15Y").asDouble();
	public static final DoubleField 	LKRD_20Y 					= init(builder, "lkrd20y", "LKRD_20Y").asDouble();
	public static final DoubleField 	LKRD_25Y 					= init(builder, "lkrd25y", "LKRD_25Y").asDouble();
	public static final DoubleField 	LKRD_30Y 					= init(builder, "lkrd30y", "LKRD_30Y").asDouble();
	public static final DoubleField 	LKRD_40Y 					= init(builder, "lkrd40y", "LKRD_40Y").asDouble();
	public static final DoubleField 	LKRD_50Y 					= init(builder, "lkrd50y", "LKRD_50Y").asDouble();

	/**
	 * All return columns carry the PERCENT format and are grouped under the RETURNS tag below,
	 * though registered in a different order than declared here.
	 */
	public static final DoubleField 	MTD_PRICE_RETURN 			= init(builder, "mtdPriceReturn", "MTD_PRICE_RETURN").asDouble(PERCENT);
	public static final DoubleField 	MTD_TOTAL_RETURN 			= init(builder, "mtdTotalReturn", "MTD_TOTAL_RETURN").asDouble(PERCENT);
	public static final DoubleField 	DAILY_TOTAL_RETURN 			= init(builder, "dailyTotalReturn", "DAILY_TOTAL_RETURN").asDouble(PERCENT);

	public static final DoubleField 	VOLATILITY_RETURN 			= init(builder, "volatilityReturn", "VOLATILITY_RETURN").asDouble(PERCENT);
	public static final DoubleField 	INFLATION_RETURN 			= init(builder, "inflationReturn", "INFLATION_RETURN").asDouble(PERCENT);
	public static final DoubleField 	EXCESS_PREPAY_RETURN 		= init(builder, "excessPrepayReturn", "EXCESS_PREPAY_RETURN").asDouble(PERCENT);
	public static final DoubleField 	MORTGAGE_RATE_SPD_RETURN 	= init(builder, "mtgRateSpdReturn", "MORTGAGE_RATE_SPD_RETURN").asDouble(PERCENT);
	public static final DoubleField 	MTD_PAYDOWN_RETURN 			= init(builder, "mtdPaydownReturn", "MTD_PAYDOWN_RETURN").asDouble(PERCENT);
	public static final DoubleField 	EXP_COUNTRY_RETURN_PUD 		= init(builder, "expCountryReturnPud", "EXP_COUNTRY_RETURN_PUD").asDouble(PERCENT);
	public static final DoubleField 	SECT_QUAL_RETURN_PSUD 		= init(builder, "sectQualReturnPsud", "SECT_QUAL_RETURN_PSUD").asDouble(PERCENT);

	/**
	 * The only date column; it is registered against its KeyRatesType counterpart without any tag.
	 */
	public static final DateField 		WORKOUT_DATE 				= init(builder, "workoutDate", "WORKOUT_DATE").asDate();


	/**
	 * Must stay below every KRD and LKRD field: the helper reads those static fields when this
	 * initializer runs, and any field declared after it would still be null and end up in the list
	 * as null.
	 */
	public static final List<Field>  	KRD_POINTS = getKRDPoints();	
	public static final List<Field>  	LKRD_POINTS = getLKRDPoints();



	static {
		// Marks ID as the key of this type, so it is not registered as a column mapped from
		// KeyRatesType.
		builder.addKey(ID);

		// Ties this table type to KeyRatesType before any column mapping is registered; each
		// registerColumn call below pairs a field of this type with a field of KeyRatesType.
		TableModels.registerUnderlyingType(INSTANCE, KeyRatesType.INSTANCE);

		TableModels.registerColumn(WORKOUT_DATE, KeyRatesType.WORKOUT_DATE);

		// Summary analytics grouped under the MAIN tag; the tag is added to whatever
		// registerColumn returns, so each mapping carries its group.
		TableModels.registerColumn(YIELD_TO_WORST, KeyRatesType.YIELD_TO_WORST).addTag(MAIN);
		TableModels.registerColumn(OAD, KeyRatesType.OAD).addTag(MAIN);
		TableModels.registerColumn(OAS, KeyRatesType.OAS).addTag(MAIN);
		TableModels.registerColumn(OASD, KeyRatesType.OASD).addTag(MAIN);
		TableModels.registerColumn(OAC, KeyRatesType.OAC).addTag(MAIN);
		TableModels.registerColumn(LOAS, KeyRatesType.LOAS).addTag(MAIN);
		TableModels.registerColumn(LOAC, KeyRatesType.LOAC).addTag(MAIN);
		TableModels.registerColumn(REPO_RATE, KeyRatesType.REPO_RATE).addTag(MAIN);

		// One KRD-tagged mapping per key rate tenor, in the same shortest-to-longest order as the
		// field declarations and KRD_POINTS.
		TableModels.registerColumn(KRD_1W, KeyRatesType.KRD_1W).addTag(KRD);
		TableModels.registerColumn(KRD_1M, KeyRatesType.KRD_1M).addTag(KRD);
		TableModels.registerColumn(KRD_2M, KeyRatesType.KRD_2M).addTag(KRD);
		TableModels.registerColumn(KRD_3M, KeyRatesType.KRD_3M).addTag(KRD);
		TableModels.registerColumn(KRD_6M, KeyRatesType.KRD_6M).addTag(KRD);
		TableModels.registerColumn(KRD_9M, KeyRatesType.KRD_9M).addTag(KRD);
		TableModels.registerColumn(KRD_1Y, KeyRatesType.KRD_1Y).addTag(KRD);
		TableModels.registerColumn(KRD_2Y, KeyRatesType.KRD_2Y).addTag(KRD);
		TableModels.registerColumn(KRD_3Y, KeyRatesType.KRD_3Y).addTag(KRD);
		TableModels.registerColumn(KRD_4Y, KeyRatesType.KRD_4Y).addTag(KRD);
		TableModels.registerColumn(KRD_5Y, KeyRatesType.KRD_5Y).addTag(KRD);
		TableModels.registerColumn(KRD_7Y, KeyRatesType.KRD_7Y).addTag(KRD);
		TableModels.registerColumn(KRD_10Y, KeyRatesType.KRD_10Y).addTag(KRD);
		TableModels.registerColumn(KRD_15Y, KeyRatesType.KRD_15Y).addTag(KRD);
		TableModels.registerColumn(KRD_20Y, KeyRatesType.KRD_20Y).addTag(KRD);
		TableModels.registerColumn(KRD_25Y, KeyRatesType.KRD_25Y).addTag(KRD);
		TableModels.registerColumn(KRD_30Y, KeyRatesType.KRD_30Y).addTag(KRD);
		TableModels.registerColumn(KRD_40Y, KeyRatesType.KRD_40Y).addTag(KRD);
		TableModels.registerColumn(KRD_50Y, KeyRatesType.KRD_50Y).addTag(KRD);

		// The LKRD group, registered tenor by tenor exactly as the KRD group above.
		TableModels.registerColumn(LKRD_1W, KeyRatesType.LKRD_1W).addTag(LKRD);
		TableModels.registerColumn(LKRD_1M, KeyRatesType.LKRD_1M).addTag(LKRD);
		TableModels.registerColumn(LKRD_2M, KeyRatesType.LKRD_2M).addTag(LKRD);
		TableModels.registerColumn(LKRD_3M, KeyRatesType.LKRD_3M).addTag(LKRD);
		TableModels.registerColumn(LKRD_6M, KeyRatesType.LKRD_6M).addTag(LKRD);
		TableModels.registerColumn(LKRD_9M, KeyRatesType.LKRD_9M).addTag(LKRD);
		TableModels.registerColumn(LKRD_1Y, KeyRatesType.LKRD_1Y).addTag(LKRD);
		TableModels.registerColumn(LKRD_2Y, KeyRatesType.LKRD_2Y).addTag(LKRD);
		TableModels.registerColumn(LKRD_3Y, KeyRatesType.LKRD_3Y).addTag(LKRD);
		TableModels.registerColumn(LKRD_4Y, KeyRatesType.LKRD_4Y).addTag(LKRD);
		TableModels.registerColumn(LKRD_5Y, KeyRatesType.LKRD_5Y).addTag(LKRD);
		TableModels.registerColumn(LKRD_7Y, KeyRatesType.LKRD_7Y).addTag(LKRD);
		TableModels.registerColumn(LKRD_10Y, KeyRatesType.LKRD_10Y).addTag(LKRD);
		TableModels.registerColumn(LKRD_15Y, KeyRatesType.LKRD_15Y).addTag(LKRD);
		TableModels.registerColumn(LKRD_20Y, KeyRatesType.LKRD_20Y).addTag(LKRD);
		TableModels.registerColumn(LKRD_25Y, KeyRatesType.LKRD_25Y).addTag(LKRD);
		TableModels.registerColumn(LKRD_30Y, KeyRatesType.LKRD_30Y).addTag(LKRD);
		TableModels.registerColumn(LKRD_40Y, KeyRatesType.LKRD_40Y).addTag(LKRD);
		TableModels.registerColumn(LKRD_50Y, KeyRatesType.LKRD_50Y).addTag(LKRD);

		// Return columns all tagged RETURNS; daily and month-to-date totals come first here,
		// unlike the declaration order.
		TableModels.registerColumn(DAILY_TOTAL_RETURN, KeyRatesType.DAILY_TOTAL_RETURN).addTag(RETURNS);
		TableModels.registerColumn(MTD_TOTAL_RETURN, KeyRatesType.MTD_TOTAL_RETURN).addTag(RETURNS);
		TableModels.registerColumn(MTD_PRICE_RETURN, KeyRatesType.MTD_PRICE_RETURN).addTag(RETURNS);
		TableModels.registerColumn(MORTGAGE_RATE_SPD_RETURN, KeyRatesType.MORTGAGE_RATE_SPD_RETURN).addTag(RETURNS);
		TableModels.registerColumn(EXCESS_PREPAY_RETURN, KeyRatesType.EXCESS_PREPAY_RETURN).addTag(RETURNS);
		TableModels.registerColumn(MTD_PAYDOWN_RETURN, KeyRatesType.MTD_PAYDOWN_RETURN).addTag(RETURNS);
		TableModels.registerColumn(INFLATION_RETURN, KeyRatesType.INFLATION_RETURN).addTag(RETURNS);
		TableModels.registerColumn(VOLATILITY_RETURN, KeyRatesType.VOLATILITY_RETURN).addTag(RETURNS);
		TableModels.registerColumn(EXP_COUNTRY_RETURN_PUD, KeyRatesType.EXP_COUNTRY_RETURN_PUD).addTag(RETURNS);
		TableModels.registerColumn(SECT_QUAL_RETURN_PSUD, KeyRatesType.SECT_QUAL_RETURN_PSUD).addTag(RETURNS);

		// The lambda keeps KeyRatesTableInstances.registerAllInitialInstances from running during
		// this static block; it runs only when the builder calls the post-init callback.
		builder.postInit( () ->
								KeyRatesTableInstances.registerAllInitialInstances()
						);

	}

	/**
	 * Builds a fresh list of the nineteen KRD fields in tenor order; it is called once, from the
	 * KRD_POINTS initializer, so its result is only correct because all KRD fields are already set
	 * by then. The index of each entry is its tenor position, for example index 0 is 1W and index
	 * 18 is 50Y.
	 */
	private static List<Field> getKRDPoints() {
		List<Field> krdPoints = new ArrayList<>();

		krdPoints.add(KRD_1W);
        krdPoints.add(KRD_1M);
        krdPoints.add(KRD_2M);
        krdPoints.add(KRD_3M);
        krdPoints.add(KRD_6M);
        krdPoints.add(KRD_9M);
        krdPoints.add(KRD_1Y);
        krdPoints.add(KRD_2Y);
        krdPoints.add(KRD_3Y);
        krdPoints.add(KRD_4Y);
        krdPoints.add(KRD_5Y);
        krdPoints.add(KRD_7Y);
        krdPoints.add(KRD_10Y);
        krdPoints.add(KRD_15Y);
        krdPoints.add(KRD_20Y);
        krdPoints.add(KRD_25Y);
        krdPoints.add(KRD_30Y);
        krdPoints.add(KRD_40Y);
		krdPoints.add(KRD_50Y);
		
		return krdPoints;
	}

	/**
	 * Same construction as getKRDPoints for the LKRD fields, producing a list whose positions line
	 * up with KRD_POINTS entry for entry, for example index 12 is the 10Y tenor in both.
	 */
	private static List<Field> getLKRDPoints() {
		List<Field> lkrdPoints = new ArrayList<>();

		lkrdPoints.add(LKRD_1W);
        lkrdPoints.add(LKRD_1M);
        lkrdPoints.add(LKRD_2M);
        lkrdPoints.add(LKRD_3M);
        lkrdPoints.add(LKRD_6M);
        lkrdPoints.add(LKRD_9M);
        lkrdPoints.add(LKRD_1Y);
        lkrdPoints.add(LKRD_2Y);
        lkrdPoints.add(LKRD_3Y);
        lkrdPoints.add(LKRD_4Y);
        lkrdPoints.add(LKRD_5Y);
        lkrdPoints.add(LKRD_7Y);
        lkrdPoints.add(LKRD_10Y);
        lkrdPoints.add(LKRD_15Y);
        lkrdPoints.add(LKRD_20Y);
        lkrdPoints.add(LKRD_25Y);
        lkrdPoints.add(LKRD_30Y);
		lkrdPoints.add(LKRD_40Y);
		lkrdPoints.add(LKRD_50Y);
		
		return lkrdPoints;
	}
}

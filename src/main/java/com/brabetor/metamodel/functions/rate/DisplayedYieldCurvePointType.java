/*
 * Defines the metamodel of a yield curve point as it is displayed: an object type marked
 * not-in-database, so its objects carry values without being mapped to a table. Each public field
 * is registered on the shared builder by init, with a logical name and a column name, and belongs
 * to INSTANCE. The static block then makes pointId the key. Most fields are declared non-null, so
 * a complete point must supply its maturity, name, flags, instrument and index.
 */
package com.brabetor.metamodel.functions.rate;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import static com.brabetor.core.metamodel.builders.FieldFactory.init;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.instrument.InstrumentType;

public class DisplayedYieldCurvePointType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("DisplayedYieldCurvePoint").setNotInDatabase();
	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = init(builder, "pointId", "POINT_ID").setNullAllowed(false).asInteger();
	public static final DoubleField MATURITY = init(builder, "maturity", "MATURITY").setNullAllowed(false).asDouble();
	public static final StringField NAME = init(builder, "name", "NAME").setNullAllowed(false).asString();
	/**
	 * Yield and zero-coupon yield are the only nullable numeric values here, so a point can exist
	 * with either one missing; both are formatted as percentages.
	 */
	public static final DoubleField YIELD = init(builder, "yield", "YIELD").setNullAllowed(true).asDouble(DoubleFormat.PERCENT);
	public static final DoubleField ZC_YIELD = init(builder, "zcYield", "ZC_YIELD").setNullAllowed(true).asDouble(DoubleFormat.PERCENT);
	/**
	 * These five flags are all non-null booleans, so every point must set each of them.
	 */
	public static final BooleanField IS_CURVE_POINT = init(builder, "isCurvePoint", "IS_CURVE_POINT").setNullAllowed(false).asBoolean();
	public static final BooleanField WAS_USED_FOR_INTERPOLATION = init(builder, "wasUsedForInterpolation", "WAS_USED_FOR_INTERPOLATION")
	        .setNullAllowed(false)
	        .asBoolean();
	public static final BooleanField IS_SHORT_TERM = init(builder, "isShortTerm", "IS_SHORT_TERM").setNullAllowed(false).asBoolean();
	public static final BooleanField IS_EXCLUDED_POINT = init(builder, "isExcludedPoint", "IS_EXCLUDED_POINT").setNullAllowed(false).asBoolean();
	public static final BooleanField IS_ERRONEOUS_POINT = init(builder, "isErroneousPoint", "IS_ERRONEOUS_POINT").setNullAllowed(false).asBoolean();
	/**
	 * The instrument link and the index link below are both required hard links.
	 */
	public static final LinkField INSTRUMENT_ID = init(builder, "instrumentID", "INSTRUMENT_ID").setNullAllowed(false)
	        .asLink(InstrumentType.INSTANCE);
	public static final LinkField INDEX_ID = init(builder, "indexID", "INDEX_ID").setNullAllowed(false).asLink(CompositeIndexType.INSTANCE);
	/**
	 * Comments is the one field with no null setting, and it has a 255-character limit.
	 */
	public static final StringField COMMENTS = init(builder, "comments", "COMMENTS").asString(255);

	static {
		// Because the type is not in the database, no index is built from the key here, unlike the
		// table-backed types in this package.
		builder.addKey(ID);
	}

}

/*
 * Declares the metamodel type for rows of the FUA_MANAGEMENT table. One ObjectTypeBuilder is
 * created first, and each public static field registers one column on it through
 * FieldFactory.init, giving a property name and a column name. The static block then closes the
 * type: it sets ID as key, builds an index from the primary key and picks NAME as the naming
 * field. Java runs static initializers in textual order, so the builder exists before any field
 * uses it, and every field exists before the closing block runs.
 */
package com.brabetor.metamodel.fua;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.param.CurrencyLotType;
import com.brabetor.metamodel.param.PeriodLotType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.typology.internaltypology.TAnnualisationUnderOneYearType;
import com.brabetor.metamodel.typology.internaltypology.TFUACalculationsType;
import com.brabetor.metamodel.typology.internaltypology.TFUAExcessReturnsType;
import com.brabetor.metamodel.typology.internaltypology.TFUAModeType;
import com.brabetor.metamodel.typology.internaltypology.TFUAWeightingMethodologyType;
import com.brabetor.metamodel.typology.internaltypology.TFeesManagementType;
import com.brabetor.metamodel.typology.internaltypology.TLogarithmicReturnSerieType;
import com.brabetor.metamodel.typology.internaltypology.TPopulationSerieType;
import com.brabetor.metamodel.typology.internaltypology.TStaticDynamicTypeType;

public class FUAManagementType {

	/**
	 * Must stay above every field: a field declared earlier would read this static while it is
	 * still null.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder(
			"FUAManagementType").setTableName("FUA_MANAGEMENT");

	public final static ObjectType INSTANCE = builder.getObjectType();

	/**
	 * Required integer column; the static block later makes it the type's key.
	 */
	public final static IntegerField ID = init(builder, "id", "ID")
			.setNullAllowed(false).asInteger();

	public final static StringField NAME = init(builder, "name", "NAME")
			.setNullAllowed(false).asString(80);

	public final static StringField CODE = init(builder, "code", "CODE")
			.setNullAllowed(false).asString(40);

	/**
	 * Required link to TFUAModeType; when no mode is given, the column takes the id of
	 * TFUAModeType.MO_OUTSOURCED.
	 */
	public final static LinkField UNIVERSE_HIERACHY_MODE_ID = init(builder,
			"universeHierachyModeId", "UNIVERSE_HIERACHY_MODE_ID")
					.setNullAllowed(false)
					.setDefaultValue(TFUAModeType.MO_OUTSOURCED.getId())
					.asSoftLink(TFUAModeType.INSTANCE);

	public static final StringField PATH = init(builder, "path", "PATH")
			.asString(512);

	/**
	 * The only nullable link here, and the only one built with asLink instead of asSoftLink.
	 */
	public final static LinkField UD_SEGMENT_ID = init(builder, "udSegmentId",
			"UD_SEGMENT_ID").setNullAllowed(true).asLink(UdSegmentType.INSTANCE);

	public final static StringField DESCRIPTION = init(builder, "description",
			"DESCRIPTION").asText();

	/**
	 * Required but given no default, so a periods group must be supplied; the same holds for
	 * CURRENCIES_GROUP_ID below.
	 */
	public final static LinkField PERIODS_GROUP_ID = init(builder,
			"periodsGroupId", "PERIODS_GROUP_ID").setNullAllowed(false)
					.asSoftLink(PeriodLotType.INSTANCE);

	public final static LinkField CURRENCIES_GROUP_ID = init(builder,
			"currenciesGroupId", "CURRENCIES_GROUP_ID").setNullAllowed(false)
					.asSoftLink(CurrencyLotType.INSTANCE);

	/**
	 * Like the next four links, it is required and defaults to the id read from a constant of its
	 * linked typology.
	 */
	public final static LinkField CALCULATIONS_TYPE_ID = init(builder,
			"calculationsTypeId", "CALCULATIONS_TYPE_ID").setNullAllowed(false)
					.setDefaultValue(TFUACalculationsType.MO_ABSOLUTE_RETURNS
							.getId())
					.asSoftLink(TFUACalculationsType.INSTANCE);

	public final static LinkField WEIGHTING_METHODOLOGY_ID = init(builder,
			"weightingMethodologyId", "WEIGHTING_METHODOLOGY_ID")
					.setNullAllowed(false)
					.setDefaultValue(TFUAWeightingMethodologyType.MO_ASSET_WEIGHTED
							.getId())
					.asSoftLink(TFUAWeightingMethodologyType.INSTANCE);

	public final static LinkField SERIE_ID = init(builder, "serieId",
			"SERIE_ID").setNullAllowed(false)
					.setDefaultValue(TPopulationSerieType.MO_POPULATION_SERIE
							.getId())
					.asSoftLink(TPopulationSerieType.INSTANCE);

	public final static LinkField EXCESS_RETURNS_ID = init(builder,
			"excessReturnsId", "EXCESS_RETURNS_ID").setNullAllowed(false)
					.setDefaultValue(TFUAExcessReturnsType.MO_ARITHMETIC.getId())
					.asSoftLink(TFUAExcessReturnsType.INSTANCE);

	public final static LinkField RETURN_SERIES_ID = init(builder, "returnSeriesId",
			"RETURN_SERIES_ID").setNullAllowed(false)
					.setDefaultValue(TLogarithmicReturnSerieType.MO_ARITHMETIC
							.getId())
					.asSoftLink(TLogarithmicReturnSerieType.INSTANCE);

	/**
	 * Its default is the raw id 1, not an id read from a typology constant.
	 */
	public final static LinkField ANNUALISATION_UNDER_1Y = init(builder, "annualisationUnder1Y",
			"ANNUALISATION_UNDER_1Y").setDefaultValue(1)
					.setNullAllowed(false)
					.asSoftLink(TAnnualisationUnderOneYearType.INSTANCE);

	/**
	 * Required soft link whose default is the raw id 0.
	 */
	public final static LinkField FEES_MANAGEMENT_ID = init(builder,
			"feesManagementId", "FEES_MANAGEMENT_ID").setNullAllowed(false)
					.setDefaultValue(0).asSoftLink(TFeesManagementType.INSTANCE);

	/**
	 * Required flag that is false unless set.
	 */
	public final static BooleanField WITH_BACKFILL = init(builder, "withBackfill",
			"WITH_BACKFILL").setNullAllowed(false).setDefaultValue(Boolean.FALSE).asBoolean();

    /**
     * Required soft link whose default is the raw id -1.
     */
    public final static LinkField UNIVERSE_TYPE_ID = init(builder,
            "universeTypeId", "UNIVERSE_TYPE_ID").setNullAllowed(false)
                    .setDefaultValue(-1)
                    .asSoftLink(TStaticDynamicTypeType.INSTANCE);
	
    /**
     * XML column with no null rule or default set.
     */
    public final static StringField DYNAMIC_FILTER_XML = init(builder,
            "dynamicFilterXml", "DYNAMIC_FILTER_XML").asXml();
    
	static {

		// Runs after every field initializer above, so ID and NAME are already built here; the key
		// is added before createIndexFromPk builds an index from the primary key.
		builder.addKey(ID);

		builder.createIndexFromPk();

		// NAME supplies the label when objects of this type are turned into strings.
		TypeStringifiers.setNamingField(builder, NAME);
	}
}

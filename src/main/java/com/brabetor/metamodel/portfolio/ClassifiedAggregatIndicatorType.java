/*
 * Defines ClassifiedAggregatIndicator, an object type that is not backed by a database table and
 * holds one numeric indicator value for an aggregated holding. Rows are identified by the
 * combination of holding, indicator type and the IS_BMK_FIELD flag, so each holding can carry one
 * value per indicator type for each flag setting. The indicator date is required but is not part
 * of that key.
 */
package com.brabetor.metamodel.portfolio;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.typology.generic.TIndicatorTypeType;

public class ClassifiedAggregatIndicatorType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("ClassifiedAggregatIndicator").setNotInDatabase();

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final LinkField AGGREGATED_HOLDING_ID = FieldFactory.init(builder, "aggregatedHoldingId", "AGGREGATED_HOLDING_ID")
			.setNullAllowed(false).asLink(AggregatedHoldingType.INSTANCE);
	public static final DateField INDICATOR_DATE = FieldFactory.init(builder, "indicatorDate", "INDICATOR_DATE").setNullAllowed(false)
			.asDate();
	public static final LinkField INDICATOR_TYPE_ID = FieldFactory.init(builder, "indicatorTypeId", "INDICATOR_TYPE_ID")
			.setNullAllowed(false).asLink(TIndicatorTypeType.INSTANCE);
	/**
	 * Null is allowed here, unlike the two link fields, even though it is part of the key.
	 */
	public static final BooleanField IS_BMK_FIELD = FieldFactory.init(builder, "isBmkField", "IS_BMK_FIELD").asBoolean();
	/**
	 * Nullable double, so an indicator row can exist without a value.
	 */
	public static final DoubleField VALUE = FieldFactory.init(builder, "value", "VALUE").asDouble();

	static{
		// Keys are added in this order, giving a three-part composite key; two rows that differ
		// only in INDICATOR_DATE share the same key.
		builder.addKey(AGGREGATED_HOLDING_ID);
		builder.addKey(INDICATOR_TYPE_ID);
		builder.addKey(IS_BMK_FIELD);
	}
}

/*
 * Defines the IndicatorLotCompo object type on table INDICATOR_LOT_COMPO, where each row places
 * one indicator in one indicator lot. GroupUtils maps this type to INDICATOR_LOT_ID as its lot
 * link and INDICATOR_ID as its component link. Both links together make up the primary key.
 */
package com.brabetor.metamodel.param;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.typology.TIndicatorType;

public class IndicatorLotCompoType {
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder(
			"IndicatorLotCompo")
			.setAsCompoLot()
			.setTableName("INDICATOR_LOT_COMPO");
	public static final ObjectType INSTANCE = builder.getObjectType();

	/** Indicator lot id */
	public static final LinkField INDICATOR_LOT_ID = FieldFactory.init(builder,
			"indicatorLotId", "INDICATOR_LOT_ID").asLink(IndicatorLotType.INSTANCE);
	/** Indicator id */
	public static final LinkField INDICATOR_ID = FieldFactory.init(builder,
			"indicatorId", "INDICATOR_ID").asLink(TIndicatorType.INSTANCE);
	static {
		// Keys are registered with the indicator first, the reverse of the field order and of the
		// other compo types in this package.
		builder.addKey(INDICATOR_ID);
		builder.addKey(INDICATOR_LOT_ID);

		builder.createIndexFromPk();

	}
}

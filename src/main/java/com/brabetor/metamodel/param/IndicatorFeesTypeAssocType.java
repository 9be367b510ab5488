/*
 * Defines the IndicatorFeesTypeAssoc object type on table INDICATOR_FEES_TYPE_ASSOC, pairing an
 * indicator with a fees type. The two links form the composite primary key, so each indicator and
 * fees type pair is stored once. Unlike the lot compo types, its builder is not marked with
 * setAsCompoLot, and GroupUtils does not refer to it.
 */
package com.brabetor.metamodel.param;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.typology.TFeesTypeType;
import com.brabetor.metamodel.typology.TIndicatorType;

public class IndicatorFeesTypeAssocType {
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder(
			"IndicatorFeesTypeAssoc")
			.setTableName("INDICATOR_FEES_TYPE_ASSOC");
	public static final ObjectType INSTANCE = builder.getObjectType();

	/** Indicator id */
	public static final LinkField INDICATOR_ID = FieldFactory.init(builder,
			"indicatorId", "INDICATOR_ID").asLink(TIndicatorType.INSTANCE);
	/** Fees type id */
	public static final LinkField FEES_TYPE_ID = FieldFactory.init(builder,
			"feesTypeId", "FEES_TYPE_ID").asLink(TFeesTypeType.INSTANCE);

	static {
		builder.addKey(INDICATOR_ID);
		builder.addKey(FEES_TYPE_ID);

		// Built after both keys are added, so the index covers the whole pair.
		builder.createIndexFromPk();
	}
}

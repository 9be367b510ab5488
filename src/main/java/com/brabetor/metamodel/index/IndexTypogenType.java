/*
 * Declares the metamodel object type for table INDEX_TYPOGEN, which ties a composite index to a
 * generic typology type and one of that type's values over a begin and end date. The static fields
 * are all built through one shared builder. The static block then sets a three-part primary key of
 * index, type and value and indexes it. It also defers a foreign key to the typology value table
 * until post-init, and registers a FieldValue that points typology characteristic handling at the
 * value id column.
 */
package com.brabetor.metamodel.index;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.typology.generic.TTypogenCharacteristicType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;

/**
 * Link from indexes to their generic typology types and values
 */
public class IndexTypogenType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("IndexTypogen").setTableName("INDEX_TYPOGEN");

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final LinkField INDEX_ID = FieldFactory.init(builder, "indexId", "INDEX_ID").asLink(CompositeIndexType.INSTANCE);
	/**
	 * A soft link only; the type id gets its referential check from the composite foreign key
	 * below, paired with the value id.
	 */
	public static final LinkField TYPOGEN_TYPE_ID = FieldFactory.init(builder, "typogenTypeId", "TYPOGEN_TYPE_ID").asSoftLink(TTypogenTypeType.INSTANCE);
	/**
	 * A plain non-null integer rather than a link, because the value is checked against the value
	 * table only together with its type id.
	 */
	public static final IntegerField TYPOGEN_VALUE_ID = FieldFactory.init(builder, "typogenValueId", "TYPOGEN_VALUE_ID").setNullAllowed(false).asInteger();

	public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").asDate();
	public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();

	static {
		// Keys are added before createIndexFromPk, so the index covers all three columns in this
		// order: index, type, value.
		builder.addKey(INDEX_ID);
		builder.addKey(TYPOGEN_TYPE_ID);
		builder.addKey(TYPOGEN_VALUE_ID);

		builder.createIndexFromPk();

		// Registered through postInit, so it is built after this block. It requires the (value id,
		// type id) pair to exist as (ID, TYPOGEN_TYPE_ID) in the value table, so a value must
		// belong to the linked type.
		builder.postInit(() ->
				builder.createForeignKey("FK_INDEX_TY_INDEX_TYP_T_TYPOGE")
						.add(TYPOGEN_VALUE_ID, TTypogenValueType.ID)
						.add(TYPOGEN_TYPE_ID, TTypogenValueType.TYPOGEN_TYPE_ID)
		);

		INSTANCE.registerAdditionalData(TTypogenCharacteristicType.FieldValue.ID, new FieldValue());
	}

	public static class FieldValue implements TTypogenCharacteristicType.FieldValue {

		/**
		 * Points typology characteristic handling at the value id column, not the type id.
		 */
		@Override
		public Field getLinkField() {
			return TYPOGEN_VALUE_ID;
		}
	}

}

/*
 * Defines the IndicatorLot object type on table INDICATOR_LOT. It has an integer ID primary key, a
 * unique NAME of up to 80 characters used as naming field, code field and functional key, and a
 * link to a technical entity. It has no lot type or XML filter field, and
 * GroupUtils.acceptDynamicGroups returns false for it, so isDynamicGroup is false for every
 * indicator lot.
 */
package com.brabetor.metamodel.param;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FunctionalKeyUtils;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.tech.TechEntityType;

public class IndicatorLotType {
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder(
			"IndicatorLot")
			.setTableName("INDICATOR_LOT");
	public static final ObjectType INSTANCE = builder.getObjectType();

	/** Indicator lot name */
	public static final StringField NAME = FieldFactory.init(builder, "name",
			"INDICATOR_LOT_NAME").setAsUnique().asString(80);
	/** Indicator lot id */
	public static final IntegerField ID = FieldFactory.init(builder, "id",
			"INDICATOR_LOT_ID").setNullAllowed(false).asInteger();
	/** Technical entity identifier */
	public static final LinkField TECH_ENTITY_ID = FieldFactory.init(builder, "techEntityId",
			"TECH_TTY_ID").asLink(TechEntityType.INSTANCE);

	static {
		// ID alone is the primary key; NAME is made unique separately and registered as the
		// functional key below.
		builder.addKey(ID);

		builder.createIndexFromPk();

		TypeStringifiers.setNamingField(builder, NAME);
		TypeStringifiers.setCodeField(builder, NAME);

		FunctionalKeyUtils.registerFunctionalKey(INSTANCE, new Field[]{NAME});
	}
}

/*
 * Defines the metadata for the LinkedFundLot object type, stored in table LINKED_FUND_LOT. A
 * single builder collects the name, id and tech-entity link columns. The static block then makes
 * ID the key, builds the key index, and registers the unique NAME as display name, code and
 * functional key.
 */
package com.brabetor.metamodel.param;

import com.brabetor.core.metamodel.FunctionalKeyUtils;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.tech.TechEntityType;

public class LinkedFundLotType {

	/**
	 * Every field below registers itself through this builder. Java runs static initialisers top
	 * to bottom, so the builder exists before any field is added.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("LinkedFundLot")
			.setTableName("LINKED_FUND_LOT");

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final StringField NAME = FieldFactory.init(builder, "name", "LINKED_FUND_LOT_NAME").setAsUnique()
			.asString(80);

	public static final IntegerField ID = FieldFactory.init(builder, "id", "LINKED_FUND_LOT_ID")
			.setNullAllowed(false).asInteger();

	public static final LinkField TECH_ENTITY_ID = FieldFactory.init(builder, "techEntityId", "TECH_TTY_ID")
			.asLink(TechEntityType.INSTANCE);

	static {
		// This block runs after all the field initialisers because it comes last in the class. If
		// it were moved above them, ID and NAME would still be null here.
		builder.addKey(ID);
		builder.createIndexFromPk();
		TypeStringifiers.setNamingField(builder, NAME);
		TypeStringifiers.setCodeField(builder, NAME);

		// The functional key is NAME, the column marked unique above, not the numeric ID.
		FunctionalKeyUtils.registerFunctionalKey(INSTANCE, NAME);
	}
}

/*
 * Defines the non-persisted system typology of strategy association groups, keyed by a non-null
 * integer ID. It carries a 20-character EXT_CODE, used as both code and display name, and a
 * 40-character EXT_NAME. Five values, group1 to group5 with ids 1 to 5, are registered in a later
 * static block once the key and stringifiers are set.
 */
package com.brabetor.metamodel.gips;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.typology.internaltypology.MoTInternalTypology;
import com.brabetor.metamodel.typology.internaltypology.MoTInternalTypologyStringifier;

public class TStrategyAssocGroupType { 

	private final static ObjectTypeBuilder builder = new ObjectTypeBuilder("TStrategyAssocGroup")
		.setNotInDatabase()
		.setAsTypology()
		.setAsSystem();
	public final static ObjectType INSTANCE = builder.getObjectType();
	public static final IntegerField ID = FieldFactory.init(builder, "id",
			"ID").setNullAllowed(false).asInteger();
	public static final StringField EXT_CODE = FieldFactory.init(builder,
			"extCode", "EXT_CODE").asString(20);
	public static final StringField EXT_NAME = FieldFactory.init(builder,
			"extName", "EXT_NAME").asString(40);

	static {
		// This block precedes the one that creates the group values, so the key and the code and
		// naming fields are configured before any value is built.
		builder.addKey(ID);
		TypeStringifiers.setCodeField(builder, EXT_CODE);
		TypeStringifiers.setNamingField(builder, EXT_CODE, new MoTInternalTypologyStringifier());
	}

	/**
	 * Only ids 1 and 2 are public; ids 3 to 5 stay private and are used only to register their
	 * values below.
	 */
	public final static int GROUP_1 = 1;
	public final static int GROUP_2 = 2;
	private final static int GROUP_3 = 3;
	private final static int GROUP_4 = 4;
	private final static int GROUP_5 = 5;

	static {
		new MoTInternalTypology(builder, GROUP_1, "group1");
		new MoTInternalTypology(builder, GROUP_2, "group2");
		new MoTInternalTypology(builder, GROUP_3, "group3");
		new MoTInternalTypology(builder, GROUP_4, "group4");
		new MoTInternalTypology(builder, GROUP_5, "group5");
	}

}

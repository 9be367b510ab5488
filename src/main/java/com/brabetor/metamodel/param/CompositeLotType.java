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

/**
 * Definition of a composite lot, that is grouping portfolios.
 */
public class CompositeLotType {
	/** Object builder. */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder(
			"CompositeLot").setTableName("COMPOSITE_LOT");

	/** Type. */
	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * The id of the Lot.
	 * <p>
	 * Mandatory, Key Field.
	 */
	public static final IntegerField ID = FieldFactory
			.init(builder, "compositeLotID", "COMPOSITE_LOT_ID")
			.setNullAllowed(false).asInteger();

	/**
	 * The name of the Lot.
	 * <p>
	 * Unique.
	 */
	public static final StringField NAME = FieldFactory
			.init(builder, "name", "COMPOSITE_LOT_NAME").setAsUnique()
			.asString(80);

	/**
	 * Link field of the technical catalog.
	 */
	public static final LinkField TECH_ENTITY_ID = FieldFactory
			.init(builder, "techEntityId", "TECH_TTY_ID")
			.asLink(TechEntityType.INSTANCE);

	/** Id of the default composite lot. */
	public static final Integer DEFAULT_ID = Integer.valueOf(-1);

	static {
		/* Keys */
		builder.addKey(ID);

		/* Indexes */
		builder.createIndexFromPk();

		/* Object Stringifiers */
		TypeStringifiers.setNamingField(builder, NAME);
		// The naming field, the code field and the functional key all use NAME, which is unique.
		// DEFAULT_ID is -1 and lies outside the range of ordinary positive ids. Code that treats
		// -1 as the default composite lot relies on no stored lot using that id. Changing NAME's
		// uniqueness or length would affect all three registrations at once.
		TypeStringifiers.setCodeField(builder, NAME);

		/* functional key */
		FunctionalKeyUtils.registerFunctionalKey(INSTANCE, new Field[] { NAME });
	}
}

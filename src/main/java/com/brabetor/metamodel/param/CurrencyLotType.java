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
 * A Currency Lot groups a set of currencies.
 */
public class CurrencyLotType {
	/** Object builder. */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder(
			"CurrencyLot").setTableName("CURRENCY_LOT");

	/** Type. */
	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * The name of the Lot.
	 * <p>
	 * Unique.
	 */
	public static final StringField NAME = FieldFactory
			.init(builder, "name", "CURRENCY_LOT_NAME").setAsUnique()
			.asString(80);

	/**
	 * The id of the Lot.
	 * <p>
	 * Mandatory, Key Field.
	 */
	public static final IntegerField ID = FieldFactory
			.init(builder, "id", "CURRENCY_LOT_ID").setNullAllowed(false)
			.asInteger();

	/**
	 * Link field of the technical catalog.
	 */
	public static final LinkField TECH_ENTITY_ID = FieldFactory
			.init(builder, "techEntityId", "TECH_TTY_ID")
			.asLink(TechEntityType.INSTANCE);

	static {
		/* Keys */
		builder.addKey(ID);

		/* Indexes */
		builder.createIndexFromPk();

		/* Object Stringifiers */
		TypeStringifiers.setNamingField(builder, NAME);
		// NAME is the naming field, the code field and the functional key, so it identifies a
		// currency lot wherever the numeric ID is not used. It is unique and limited to 80
		// characters. A change to NAME's definition therefore affects lookup, display and matching
		// together, and renaming a lot changes its code too.
		TypeStringifiers.setCodeField(builder, NAME);

		/* functional key */
		FunctionalKeyUtils.registerFunctionalKey(INSTANCE, new Field[] { NAME });
	}
}

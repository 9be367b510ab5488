/*
 * Defines an in-code typology of the kinds of configuration element an update can target, with no
 * database table; BondConfUpdate's TARGET_TYPE soft-links to it. The static block sets the key and
 * then registers three entries, each an id paired with a code.
 */
package com.brabetor.metamodel.webportal;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.typology.internaltypology.MoTInternalTypology;
import com.brabetor.metamodel.typology.internaltypology.MoTInternalTypologyStringifier;

/**
 * Edit History Catalog.
 */
public class TBondConfUpdateType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TBondConfUpdate").setNotInDatabase().setAsTypology().setAsSystem();
	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * Identifier of the table's technical index field.
	 */
	public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();

	/**
	 * Typology External Code
	 */
	public static final StringField EXT_CODE = FieldFactory.init(builder, "extCode", "EXT_CODE").asString(40);

	/**
	 * These ids are private and read only in the static block below.
	 */
	private static final int PORTFOLIO_CONFIG = 1;
	private static final int CALCULATION_OPTION = 2;
	private static final int PORTFOLIO_CHARACTERISTICS = 3;

	static {
		builder.addKey(ID);
		// EXT_CODE serves as both the naming field and the code field, so an entry such as id 2 is
		// named and coded by the same string, CALCULATION_OPTION.
		TypeStringifiers.setNamingField(builder, EXT_CODE, new MoTInternalTypologyStringifier());
		TypeStringifiers.setCodeField(builder, EXT_CODE);
		new MoTInternalTypology(builder, PORTFOLIO_CONFIG, "PORTFOLIO_CONFIG");
		new MoTInternalTypology(builder, CALCULATION_OPTION, "CALCULATION_OPTION");
		new MoTInternalTypology(builder, PORTFOLIO_CHARACTERISTICS, "PORTFOLIO_CHARACTERISTICS");
	}
}

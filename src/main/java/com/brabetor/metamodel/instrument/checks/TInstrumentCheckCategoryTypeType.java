/*
 * In-memory system typology of check categories with two fixed values, STATIC (0) and DYNAMIC (1).
 * Each value is built as an MoTInternalTypology. EXT_CODE serves both as the code and, through
 * MoTInternalTypologyStringifier, as the display name. InstrumentCheckRuleXmlType uses STATIC as
 * its default category.
 */
package com.brabetor.metamodel.instrument.checks;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.typology.internaltypology.MoTInternalTypology;
import com.brabetor.metamodel.typology.internaltypology.MoTInternalTypologyStringifier;

public class TInstrumentCheckCategoryTypeType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TInstrumentCheckCategoryType")
			.setNotInDatabase().setAsTypology().setAsSystem();

	public static final ObjectType INSTANCE = builder.getObjectType();

	/** ID **/
	public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();

	/** EXT_CODE **/
	public static final StringField EXT_CODE = FieldFactory.init(builder, "extCode", "EXT_CODE").asString(20);

	/**
	 * These ids are the typology's only values and are the ids that MO_STATIC and MO_DYNAMIC are
	 * created with.
	 */
	public static final int STATIC = 0;
	public static final int DYNAMIC = 1;
	
	static {
		builder.addKey(ID);
		TypeStringifiers.setCodeField(builder, EXT_CODE);
		// The display name is produced by MoTInternalTypologyStringifier from EXT_CODE rather than
		// by showing the raw code.
		TypeStringifiers.setNamingField(builder, EXT_CODE, new MoTInternalTypologyStringifier());
	}

	/**
	 * These are declared after the static block and so run after it, because static initializers
	 * run in textual order; the key and stringifiers are therefore in place when each value is
	 * built with its id and extCode.
	 */
	public static final MoTInternalTypology MO_STATIC = new MoTInternalTypology(builder, STATIC, "static");
	public static final MoTInternalTypology MO_DYNAMIC = new MoTInternalTypology(builder, DYNAMIC, "dynamic");
}

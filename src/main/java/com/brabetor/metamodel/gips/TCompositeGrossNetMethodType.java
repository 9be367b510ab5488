/*
 * Declares the system typology, marked as not in the database, for how collected composite returns
 * are combined: aggregated as they are, grossed up or netted down. ID is the key, and EXT_CODE
 * acts as both the code and, through the internal typology stringifier, the display name. It has
 * four rows. EMPTY (-1) is created anonymously in a static block, and AGGREGATE (0), GROSS_UP (1)
 * and NET_DOWN (2) are each also exposed as a constant.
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

/**
 * After collecting the returns, need to know how to apply return methods GROSS, NET
 */
public class TCompositeGrossNetMethodType {
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TCompositeGrossNetMethod").setNotInDatabase().setAsTypology().setAsSystem();
	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();
	public static final StringField EXT_CODE = FieldFactory.init(builder, "extCode", "EXT_CODE").asString(20);
	public static final StringField EXT_NAME = FieldFactory.init(builder, "extName", "EXT_NAME").asString(40);

	static{
		// Java runs this block before the later static fields, so every row below is created on a
		// type whose key and stringifiers are already set.
		builder.addKey(ID);
		TypeStringifiers.setCodeField(builder, EXT_CODE);
		TypeStringifiers.setNamingField(builder, EXT_CODE, new MoTInternalTypologyStringifier());
	}

	public static final int EMPTY = -1;
	public static final int AGGREGATE = 0;
	public static final int GROSS_UP = 1;
	public static final int NET_DOWN = 2;

	static {
		// The EMPTY row exists as data but has no public constant, so callers reach it only by its
		// id -1.
		new MoTInternalTypology(builder, EMPTY, "empty");
	}

	public static final MoTInternalTypology MO_AGGREGATE = new MoTInternalTypology(builder, AGGREGATE, "aggregate");
	public static final MoTInternalTypology MO_GROSS_UP = new MoTInternalTypology(builder, GROSS_UP, "grossUp");
	public static final MoTInternalTypology MO_NET_DOWN = new MoTInternalTypology(builder, NET_DOWN, "netDown");
}

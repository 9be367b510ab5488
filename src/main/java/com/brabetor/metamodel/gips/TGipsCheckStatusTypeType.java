/*
 * Defines an internal typology with two check statuses, OK (0) and WARNING (1).
 */
package com.brabetor.metamodel.gips;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.metamodel.typology.internaltypology.InternalTypologyTypeBuilder;
import com.brabetor.metamodel.typology.internaltypology.MoTInternalTypology;

public class TGipsCheckStatusTypeType {
	private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TGipsCheckStatus");
	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = builder.getIdField();
	public static final StringField EXT_CODE = builder.getExtCodeField();

	public static final int OK = 0;
	public static final int WARNING = 1;

	static {
		// These two calls create the type's only rows, pairing id 0 with ext code "ok" and id 1
		// with "warning".
		new MoTInternalTypology(builder, OK, "ok");
		new MoTInternalTypology(builder, WARNING, "warning");
	}
}

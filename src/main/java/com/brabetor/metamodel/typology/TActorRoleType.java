/*
 * Declares the actor-role typology on table T_ACTOR_ROLE, keyed by ACTOR_ROLE_ID. It exposes the
 * builder's id, code and name fields plus a language instance. Static parts run in textual order,
 * so the language instance exists before the placeholder row with id -1 is seeded.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TActorRoleType {

	private static final TypologyTypeBuilder builder = TypologyTypeBuilder.codeAsUnique("TActorRole", "T_ACTOR_ROLE", "ACTOR_ROLE_ID");

	public static final ObjectType INSTANCE = builder.getObjectType();
	
	public static final IntegerField ID = builder.getIdField();
	
	public static final StringField EXT_CODE = builder.getExtCodeField();
	
	public static final StringField EXT_NAME = builder.getExtNameField();

	public static final LgObjectType LG_INSTANCE = builder.createLgInstance();

	static {
		builder.addInitialMo( -1,"-", "-", "-");
	}
}

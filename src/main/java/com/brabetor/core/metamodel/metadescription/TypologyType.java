/*
 * Describes the "typologyType" metamodel object, flagged as not stored in the database, by adding
 * fields to one shared static builder. Static initialisation runs in textual order: each
 * FieldFactory.init call adds a field, then the trailing static blocks make ID the table key and
 * NAME the naming field.
 */
package com.brabetor.core.metamodel.metadescription;

import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

public class TypologyType {
	/**
	 * Must stay above every field, since their initialisers call into it; declared later, it would
	 * still be null when they run.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("typologyType").setNotInDatabase();

	public static final ObjectType INSTANCE = builder.getObjectType();
	public static final StringField NAME = FieldFactory.init(builder, "name", "NAME").asString(255);
	public static final StringField DESCRIPTION = FieldFactory.init(builder, "description", "DESCRIPTION").asString(255);
	public static final StringField TYPO_TYPE = FieldFactory.init(builder, "typoType", "TYPO_TYPE").asString();
	public static final StringField TYPO_TABLE_NAME = FieldFactory.init(builder, "typoTableName", "TYPO_TABLE_NAME").asString();
	/**
	 * Non-nullable and used as the table key below, so that static block must stay after this
	 * declaration.
	 */
	public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();

	public static final KeyInfo<ObjectType> LG_KEY = TypeKeyInfoGenerator.createKey();
	public static final KeyInfo<Boolean> IS_LG_TYPO = TypeKeyInfoGenerator.createKey();
	
	// Table Key
	static {builder.addKey(ID);}
	
	static {TypeStringifiers.setNamingField(builder, NAME);}
}

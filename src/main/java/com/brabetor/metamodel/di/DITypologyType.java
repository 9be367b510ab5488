/*
 * Describes the DITypology object type, mapped to table DI_TYPOLOGY, by building it field by field
 * through one shared ObjectTypeBuilder. Static field initializers run in textual order, so every
 * field is already registered on the builder before the static block uses them. That block then
 * declares the primary key and the indexes.
 */
package com.brabetor.metamodel.di;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.metamodel.di.audit.DISessionType;

public class DITypologyType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("DITypology").setTableName("DI_TYPOLOGY");
	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();

	/**
	 * Soft link to a DISessionType row; it is non-null and gets its own index in the static block.
	 */
	public static final LinkField SESSION_ID = FieldFactory.init(builder, "sessionId", "SESSION_ID").setNullAllowed(false)
			.asSoftLink(DISessionType.INSTANCE);

	public static final StringField TYPO_TABLE_NAME = FieldFactory
			.init(builder, "typoTableName", "TYPO_TABLE_NAME")
			.setNullAllowed(false).asString();

	public static final StringField EXT_CODE = FieldFactory.init(builder, "extCode", "EXT_CODE").setNullAllowed(false)
			.asString(255);

	public static final StringField EXT_NAME = FieldFactory.init(builder, "extName", "EXT_NAME").setNullAllowed(false)
			.asString(255);

	public static final StringField LANGUAGE_ISO_CODE = FieldFactory.init(builder, "isoCode", "LANGUAGE_ISO_CODE")
			.setNullAllowed(false)
			.asString(3);

	/**
	 * The only column of this type that accepts null.
	 */
	public static final StringField NAME = FieldFactory.init(builder, "name", "NAME").asString(255);
	
	
	static {
		builder.addKey(ID);
		builder.createIndexFromPk();
		// Indexes SESSION_ID on its own, apart from the primary-key index built from ID.
		builder.createIndex("IDX_SESSION_ID").add(SESSION_ID);
	}
}

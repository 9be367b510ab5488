/*
 * Declares an in-memory object type, kept out of the database, for the nodes of a classification
 * tree. Each node has an integer key, an optional entity id, name, code and order, and an optional
 * parentId that links to another node of the same type.
 */
package com.brabetor.client.components.classifications;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

public class EntityClassificationType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("EntityClassification").setNotInDatabase();

	public static final ObjectType INSTANCE = builder.getObjectType();
	public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").asInteger();

	public static final IntegerField ENTITY_ID = FieldFactory.init(builder, "entityId", "ENTITY_ID").setNullAllowed(true).asInteger();
	public static final StringField NAME = FieldFactory.init(builder, "name", "NAME").setNullAllowed(true).asString(120);
	public static final StringField CODE = FieldFactory.init(builder, "code", "CODE").setNullAllowed(true).asString();
	public static final IntegerField ORDER = FieldFactory.init(builder, "order", "ORDER").setNullAllowed(true).asInteger();

	/**
	 * Links to this same type, so nodes form a tree; null marks a root.
	 */
	public static final LinkField PARENT_ID = FieldFactory.init(builder, "parentId", "PARENT_ID").setNullAllowed(true).asLink(INSTANCE);

	static {
		// ID is the key, and NAME and CODE are registered as the naming and code fields used when
		// nodes are turned into text.
		builder.addKey(ID);
		TypeStringifiers.setNamingField(builder, NAME);
		TypeStringifiers.setCodeField(builder, CODE);
	}
}

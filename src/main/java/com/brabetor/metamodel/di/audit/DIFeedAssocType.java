/*
 * Defines DI_FEED_ASSOC, which associates an entity, given by id and entity type, with a feed name
 * of up to 80 characters. The three fields together form the key, so an entity can be linked to
 * many feeds but to each feed only once.
 */
package com.brabetor.metamodel.di.audit;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.metamodel.typology.TEntityTypeType;

public class DIFeedAssocType {
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("DIFeedAssoc").setTableName("DI_FEED_ASSOC");
	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ENTITY_ID = FieldFactory.init(builder, "entityId", "ENTITY_ID").setNullAllowed(false).asInteger();
	public static final LinkField ENTITY_TYPE_ID = FieldFactory.init(builder, "entityTypeId", "ENTITY_TYPE_ID").asLink(TEntityTypeType.INSTANCE);
	public static final StringField FEED_NAME = FieldFactory.init(builder, "feedName", "FEED_NAME").setNullAllowed(false).asString(80);

	static {
		builder.addKey(ENTITY_ID);
		builder.addKey(ENTITY_TYPE_ID);
		builder.addKey(FEED_NAME);

		// Runs after all three addKey calls, so the index built from the key covers the entity id,
		// entity type and feed name.
		builder.createIndexFromPk();
	}
}

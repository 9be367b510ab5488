/*
 * Metamodel for table WF_PRIORITY_ENTITY_ASSOC, which attaches a priority number of a given
 * priority type to an entity named by its entity type and id. The static fields are built in
 * declaration order on one shared builder. The static block then sets the key and tags four fields
 * under shared WFKeyInfos keys.
 */
package com.brabetor.metamodel.workflow.priorities;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.workflow.utils.WFKeyInfos;

public class WFPriorityEntityAssocType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("WFPriorityEntityAssoc").setTableName("WF_PRIORITY_ENTITY_ASSOC");

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();

	public static final LinkField PRIORITY_TYPE_ID = FieldFactory.init(builder, "priorityTypeId", "PRIORITY_TYPE_ID").setNullAllowed(true).asLink(WFPriorityTypeType.INSTANCE);

	public static final LinkField ENTITY_TYPE_ID = FieldFactory.init(builder, "entityTypeId", "ENTITY_TYPE_ID").setNullAllowed(true).asLink(TEntityTypeType.INSTANCE);

	public static final IntegerField ENTITY_ID = FieldFactory.init(builder, "entity", "ENTITY_ID").setNullAllowed(true).asInteger();

	public static final IntegerField PRIORITY = FieldFactory.init(builder, "priority", "PRIORITY").setNullAllowed(true).asInteger();


	static {
		// ID is the only primary key field, and the index is built from the key, so addKey must
		// run before createIndexFromPk.
		builder.addKey(ID);
		builder.createIndexFromPk();
		// Tags each field by its role: the entity id, the entity type, the association's kind (the
		// priority type) and its value (the priority number).
		INSTANCE.registerAdditionalData(WFKeyInfos.ENTITY_KEY, ENTITY_ID);
		INSTANCE.registerAdditionalData(WFKeyInfos.ENTITY_TYPE_KEY, ENTITY_TYPE_ID);
		INSTANCE.registerAdditionalData(WFKeyInfos.ASSOC_INFO_KEY, PRIORITY_TYPE_ID);
		INSTANCE.registerAdditionalData(WFKeyInfos.ASSOC_VALUE_KEY, PRIORITY);
	}
}

/*
 * Metamodel for WF_ROLE_ENTITY_ASSOC, which links a user to an entity under a given role type,
 * with the entity named by its type and id. It follows the same layout as the priority
 * association: a single integer key, then fields tagged under WFKeyInfos roles. Here the user
 * fills the value slot that the priority number fills there.
 */
package com.brabetor.metamodel.workflow.roles;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.workflow.utils.WFKeyInfos;

public class WFRoleEntityAssocType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("WFRoleEntityAssoc").setTableName("WF_ROLE_ENTITY_ASSOC");

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();

	public static final LinkField ROLE_TYPE_ID = FieldFactory.init(builder, "roleTypeId", "ROLE_TYPE_ID").setNullAllowed(true).asLink(WFRoleTypeType.INSTANCE);

	public static final LinkField ENTITY_TYPE_ID = FieldFactory.init(builder, "entityTypeId", "ENTITY_TYPE_ID").setNullAllowed(true).asLink(TEntityTypeType.INSTANCE);

	public static final IntegerField ENTITY_ID = FieldFactory.init(builder, "entity", "ENTITY_ID").setNullAllowed(true).asInteger();

	/**
	 * The model name is userRole and the column is USER_ROLE. It links to a tech user.
	 */
	public static final LinkField USER = FieldFactory.init(builder, "userRole", "USER_ROLE").setNullAllowed(true).asLink(TechUserType.INSTANCE);


	static {
		builder.addKey(ID);
		builder.createIndexFromPk();
		INSTANCE.registerAdditionalData(WFKeyInfos.ENTITY_KEY, ENTITY_ID);
		INSTANCE.registerAdditionalData(WFKeyInfos.ENTITY_TYPE_KEY, ENTITY_TYPE_ID);
		// The role type is the association's kind, and the user is its value.
		INSTANCE.registerAdditionalData(WFKeyInfos.ASSOC_INFO_KEY, ROLE_TYPE_ID);
		INSTANCE.registerAdditionalData(WFKeyInfos.ASSOC_VALUE_KEY, USER);
	}
}

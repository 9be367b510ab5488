/*
 * Metamodel for WF_ROLE_TYPE_LG, which gives a role type's name in each language. It is keyed by
 * role type plus language ISO code, so there is one name per pair.
 */
package com.brabetor.metamodel.workflow.roles;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;

public class WFRoleTypeLgType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("WFRoleTypeLg").setTableName("WF_ROLE_TYPE_LG");

	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * The model name is id, but the column is ROLE_TYPE_ID, and it points to the role type being
	 * translated.
	 */
	public static final LinkField ID = FieldFactory.init(builder, "id", "ROLE_TYPE_ID").asLink(WFRoleTypeType.INSTANCE);

	public static final StringField LANGUAGE_ISO_CODE = FieldFactory.init(builder, "isoCode", "LANGUAGE_ISO_CODE").setNullAllowed(false).asString(3);

	public static final StringField NAME = FieldFactory.init(builder, "name", "NAME").asString(255);

	static {
		builder.addKey(ID);
		builder.addKey(LANGUAGE_ISO_CODE);
		builder.createIndexFromPk();
	}
}

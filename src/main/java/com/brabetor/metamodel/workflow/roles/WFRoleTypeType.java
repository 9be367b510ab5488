/*
 * Metamodel for WF_ROLE_TYPE, the role kinds, each with an integer id, a required name of up to 80
 * characters and a description of up to 500. Unlike the priority type, NAME is registered as a
 * functional key rather than as a code field.
 */
package com.brabetor.metamodel.workflow.roles;

import com.brabetor.core.metamodel.FunctionalKeyUtils;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

public class WFRoleTypeType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("WFRoleType").setTableName("WF_ROLE_TYPE");


	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();

	public static final StringField NAME = FieldFactory.init(builder, "name", "NAME").setNullAllowed(false).asString(80);

	public static final StringField DESCRIPTION = FieldFactory.init(builder, "description", "DESCRIPTION").asString(500);


	static {
		builder.addKey(ID);
		builder.createIndexFromPk();
		TypeStringifiers.setNamingField(builder, NAME);
		FunctionalKeyUtils.registerFunctionalKey(INSTANCE, NAME);

		// The lambda delays linking WFRoleTypeLgType, whose ID field links back to this INSTANCE.
		// It then makes NAME translatable through the language table's NAME column.
		builder.postInit(() -> builder.createLg(WFRoleTypeLgType.INSTANCE).translateName(WFRoleTypeLgType.NAME));
	}
}

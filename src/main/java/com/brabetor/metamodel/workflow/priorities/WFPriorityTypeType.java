/*
 * Metamodel for WF_PRIORITY_TYPE, the list of priority kinds, each with an integer id, a required
 * name of up to 80 characters and a description of up to 500. NAME serves as both the naming field
 * and the code field, and the translated names come from WFPriorityTypeLgType.
 */
package com.brabetor.metamodel.workflow.priorities;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

public class WFPriorityTypeType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("WFPriorityType").setTableName("WF_PRIORITY_TYPE");


	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();

	public static final StringField NAME = FieldFactory.init(builder, "name", "NAME").setNullAllowed(false).asString(80);

	public static final StringField DESCRIPTION = FieldFactory.init(builder, "description", "DESCRIPTION").asString(500);


	static {
		builder.addKey(ID);
		builder.createIndexFromPk();
		TypeStringifiers.setNamingField(builder, NAME);
		TypeStringifiers.setCodeField(builder, NAME);

		// The link to the language table runs in a postInit callback rather than inline, because
		// WFPriorityTypeLgType.ID links back to this class's INSTANCE, so the two types refer to
		// each other.
		builder.postInit(new ObjectType.CompleteInit() {
			@Override
			public void complete() {
				builder.createLg(WFPriorityTypeLgType.INSTANCE).translateName(WFPriorityTypeLgType.NAME);
			}
		});
	}
}

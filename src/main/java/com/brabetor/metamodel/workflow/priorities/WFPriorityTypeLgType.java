/*
 * Metamodel for WF_PRIORITY_TYPE_LG, which holds a priority type's name in each language. Rows are
 * keyed by the pair of priority type and language ISO code, so each type has one name per
 * language.
 */
package com.brabetor.metamodel.workflow.priorities;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;

public class WFPriorityTypeLgType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("WFPriorityTypeLg").setTableName("WF_PRIORITY_TYPE_LG");

	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * The model name is id, but the column is PRIORITY_TYPE_ID, and it links back to the priority
	 * type being translated.
	 */
	public static final LinkField ID = FieldFactory.init(builder, "id", "PRIORITY_TYPE_ID").asLink(WFPriorityTypeType.INSTANCE);

	public static final StringField LANGUAGE_ISO_CODE = FieldFactory.init(builder, "isoCode", "LANGUAGE_ISO_CODE").setNullAllowed(false).asString(3);

	public static final StringField NAME = FieldFactory.init(builder, "name", "NAME").asString(255);

	static {
		builder.addKey(ID);
		builder.addKey(LANGUAGE_ISO_CODE);
		builder.createIndexFromPk();
	}
}

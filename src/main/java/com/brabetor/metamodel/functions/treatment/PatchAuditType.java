/*
 * Describes PatchAudit records in table PATCH_AUDIT, each with an integer id key, a text patch
 * name, an optional date and a soft link to a DrimParam row. Building the link reads
 * DrimParamType.INSTANCE, which loads that class first.
 */
package com.brabetor.metamodel.functions.treatment;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;

public class PatchAuditType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("PatchAudit").setTableName("PATCH_AUDIT");
	public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Not nullable and defaulting to -1, like the id of DrimParam.
     */
    public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).setDefaultValue(-1).asInteger();

    public static final StringField PATCH_NAME = FieldFactory.init(builder, "patchName", "PATCH_NAME").asText();

    /**
     * Uses asSoftLink rather than asLink, and its column name matches the DRIM_PARAM_ID key column
     * of DrimParam.
     */
    public static final LinkField DRIM_PARAM_ID = FieldFactory.init(builder, "drimParamId", "DRIM_PARAM_ID").asSoftLink(DrimParamType.INSTANCE);

    public static final DateField DATE = FieldFactory.init(builder, "date", "PATCH_DATE").setNullAllowed(true).asDate();

	static {
		builder.addKey(ID);
		builder.createIndexFromPk();
	}

}

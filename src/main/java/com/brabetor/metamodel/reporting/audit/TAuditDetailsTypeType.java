/*
 * Defines the system typology of audit-detail types as an object type keyed by integer id with a
 * non-null name. Its four fixed rows are added during class initialization, and a reference to the
 * intermediate-document row is kept.
 */
package com.brabetor.metamodel.reporting.audit;

import com.brabetor.core.metamodel.FunctionalKeyUtils;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

public class TAuditDetailsTypeType {
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TAuditDetailsType").setTableName("T_AUDIT_DETAILS_TYPE")
	    .setAsTypology().setAsSystem();
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = FieldFactory.init(builder, "id", "AUDIT_DETAILS_TYPE_ID").setNullAllowed(false).asInteger();
    public static final StringField NAME = FieldFactory.init(builder, "name", "AUDIT_DETAILS_NAME").setNullAllowed(false).asString(255);

    public static final int FUSION_DOCUMENT_TYPE_ID = 2;
    public static final int INTERMEDIATE_DOCUMENT_TYPE_ID = 3;
    public static final int DEFAULT_TYPE_ID = 1;

    /**
     * This is a blank final, so Java's definite-assignment rule requires it to be set exactly once
     * in a static initializer, which happens in the rows block below.
     */
    public static final MoTRepAuditDetailsTypeType MO_INTERMEDIATE_DOCUMENT_TYPE;
    static {
	builder.addKey(ID);
	builder.createIndexFromPk();

	TypeStringifiers.setNamingField(builder, NAME);
	FunctionalKeyUtils.registerFunctionalKey(INSTANCE, NAME);

    }
    public static class MoTRepAuditDetailsTypeType extends WritableManagedObject {
	/**
	 * Each instance is added to the builder as a fixed row of this type.
	 */
	public MoTRepAuditDetailsTypeType(int id, String name) {
	    super(INSTANCE);
	    set(ID, id);
	    set(NAME, name);
	    builder.add(this);
	}
    };

    static {
	// Rows get ids -1, 1, 2 and 3 and are added after the key block has run; only the id 3 row is
	// exposed as a constant.
	new MoTRepAuditDetailsTypeType(-1, "-");
	new MoTRepAuditDetailsTypeType(DEFAULT_TYPE_ID, "DEFAULT_TYPE");
	new MoTRepAuditDetailsTypeType(FUSION_DOCUMENT_TYPE_ID, "FUSION_DOCUMENT_TYPE");
	MO_INTERMEDIATE_DOCUMENT_TYPE = new MoTRepAuditDetailsTypeType(INTERMEDIATE_DOCUMENT_TYPE_ID, "INTERMEDIATE_DOCUMENT_TYPE");
    }

}

/*
 * Defines REP_CATEGORY, the reporting categories, keyed by integer id and named by NAME, and adds
 * two fixed rows with ids -1000 and -1001 during class initialization.
 */
package com.brabetor.metamodel.reporting.comment;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

public class ReportingCategoryType {
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("ReportingCategory").setTableName("REP_CATEGORY");
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = FieldFactory.init(builder, "id", "RC_ID").setNullAllowed(false).asInteger();
    public static final StringField NAME = FieldFactory.init(builder, "name", "RC_NAME").setNullAllowed(false).asString(40);

    /**
     * These are the ids of the two built-in rows created in the second static block.
     */
    public static final int AA_SLOT_OTHER_CATEGORY = -1000;
    public static final int AA_SLOT_ID_CATEGORY = -1001;

    /**
     * Assigned in the second static block, which runs after the key block.
     * ReportingItemByCategoryType reads this row's id to build its built-in association.
     */
    public static final MoTTypoType MO_AA_SLOT_OTHER;
    static {
	builder.addKey(ID);
	builder.createIndexFromPk();

	TypeStringifiers.setNamingField(builder, NAME);
    }

    static {
	MO_AA_SLOT_OTHER = new MoTTypoType(AA_SLOT_OTHER_CATEGORY, "AA_BUCKET_OTHER");
	new MoTTypoType(AA_SLOT_ID_CATEGORY, "AA_SLOT_NAME");
    }

    static class MoTTypoType extends WritableManagedObject {
	/**
	 * Package-private; each instance is added to the builder as a fixed row.
	 */
	MoTTypoType(int id, String name) {
	    super(INSTANCE);
	    set(ID, id);
	    set(NAME, name);
	    builder.add(this);
	}
    }
}

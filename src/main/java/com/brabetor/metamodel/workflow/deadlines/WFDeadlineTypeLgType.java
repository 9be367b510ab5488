/*
 * Describes the per-language names of deadline types in table WF_DEADLINE_TYPE_LG, keyed by
 * deadline type and language code. WFDeadlineTypeType attaches it as its translation table.
 */
package com.brabetor.metamodel.workflow.deadlines;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;

public class WFDeadlineTypeLgType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder(
            "WFDeadlineTypeLg").setTableName("WF_DEADLINE_TYPE_LG");;

    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Named id but stored in column DEADLINE_TYPE_ID, this field links back to the parent deadline
     * type.
     */
    public static final LinkField ID = FieldFactory.init(builder, "id", "DEADLINE_TYPE_ID")
            .asLink(WFDeadlineTypeType.INSTANCE);
    public static final StringField LANGUAGE_ISO_CODE = FieldFactory.init(builder, "isoCode", "LANGUAGE_ISO_CODE")
            .setNullAllowed(false).asString(3);
    public static final StringField NAME = FieldFactory.init(builder, "name", "NAME").asString(255);

    static {
        // Composite key of link and language, so each deadline type has one row per language; the
        // index is built only after both keys are added.
        builder.addKey(ID);
        builder.addKey(LANGUAGE_ISO_CODE);
        builder.createIndexFromPk();
    }

}

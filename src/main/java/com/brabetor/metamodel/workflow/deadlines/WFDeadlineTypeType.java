/*
 * Describes deadline types in table WF_DEADLINE_TYPE, with an integer ID key, a required name of
 * up to 80 characters and an optional description. The static block makes NAME both the naming
 * field and the code field. It also defers linking the translated names until post-init.
 */
package com.brabetor.metamodel.workflow.deadlines;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

public class WFDeadlineTypeType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("WFDeadlineType")
            .setTableName("WF_DEADLINE_TYPE");

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = FieldFactory.init(builder, "id", "ID")
            .setNullAllowed(false).asInteger();
    public static final StringField NAME = FieldFactory.init(builder, "name", "NAME")
            .setNullAllowed(false).asString(80);
    public static final StringField DESCRIPTION = FieldFactory.init(builder, "description",
            "DESCRIPTION").asString(500);

    static {
        builder.addKey(ID);
        builder.createIndexFromPk();

        // NAME serves as both display name and code, so no separate code column exists.
        TypeStringifiers.setNamingField(builder, NAME);
        TypeStringifiers.setCodeField(builder, NAME);

        // Wrapped in complete() so the translation type, whose ID links back to this INSTANCE, is
        // not read during this class's own static initialization.
        builder.postInit(new ObjectType.CompleteInit() {
            @Override
            public void complete() {
                // Registers WFDeadlineTypeLgType as the language table and its NAME as the
                // translation of this type's name.
                builder.createLg(WFDeadlineTypeLgType.INSTANCE).translateName(
                        WFDeadlineTypeLgType.NAME);
            }
        });
    }

}

/*
 * Declares the report query type typology, a system table of integer ids with a name, and seeds
 * three rows: undefined (-1), expert generation (1) and SQL list of values (2). NAME is both the
 * display name and the functional key. A post-init hook attaches the translations from
 * TRepQueryTypeLgType, whose seed rows reuse the id constants declared here.
 */
package com.brabetor.metamodel.reporting.input;

import com.brabetor.core.metamodel.FunctionalKeyUtils;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;

public class TRepQueryTypeType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TRepQueryType")
            .setTableName("T_REP_QUERY_TYPE")
            .setAsTypology().setAsSystem();
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = init(builder, "id", "REP_QUERY_TYPE_ID").setNullAllowed(false).asInteger();
    public static final StringField NAME = init(builder, "name", "NAME").setNullAllowed(false).asString(255);

    static {
        builder.addKey(ID);
        builder.createIndexFromPk();

        TypeStringifiers.setNamingField(builder, NAME);

        FunctionalKeyUtils.registerFunctionalKey(INSTANCE, NAME);

        // The lambda body touches TRepQueryTypeLgType only when it runs, not when it is
        // registered, so this class can finish its static initialization even though the
        // translation class links back to INSTANCE.
        builder.postInit(() -> {
                    builder.createLg(TRepQueryTypeLgType.INSTANCE)
                            .translateName(TRepQueryTypeLgType.NAME);
                }
        );
    }

    /**
     * Integer constants are not compile-time constants, so they are set in source order; they must
     * stay above the second static block or the seed rows would get null ids.
     */
    public static final Integer UNDEFINED_TYPE_ID = -1;
    public static final Integer EXPERT_GENERATION_TYPE_ID = 1;
    public static final Integer LOV_SQL_TYPE_ID = 2;

    public static class MoTRepQueryTypeType extends WritableManagedObject {
        public MoTRepQueryTypeType(Integer typeId, String name) {
            super(INSTANCE);
            set(ID, typeId);
            set(NAME, name);

            builder.add(this);
        }
    }

    static {
        new MoTRepQueryTypeType(UNDEFINED_TYPE_ID, "-");
        new MoTRepQueryTypeType(EXPERT_GENERATION_TYPE_ID, "EXPERT GENERATION");
        new MoTRepQueryTypeType(LOV_SQL_TYPE_ID, "LOV SQL");
    }
}

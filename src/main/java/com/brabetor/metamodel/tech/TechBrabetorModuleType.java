/*
 * Declares the system object type for TECH_BRABETOR_MODULE with an integer id key, a required code
 * of up to 20 characters and a required name. Seed rows come from the nested writable object,
 * whose constructor fills the fields and then registers itself with the builder. Creating one
 * inside the static block is therefore all it takes to add a row.
 */
package com.brabetor.metamodel.tech;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;

/**
 * System type for modules stored in TECH_BRABETOR_MODULE; the only row seeded here is B_ONE.
 */
public class TechBrabetorModuleType {
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TechBrabetorModule").setTableName("TECH_BRABETOR_MODULE").setAsSystem();
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = FieldFactory.init(builder, "id", "TECH_BRABETOR_MODULE_ID").setNullAllowed(false).asInteger();
    public static final StringField TECH_BRABETOR_MODULE_CODE = FieldFactory.init(builder, "techBrabetorModuleCode", "TECH_BRABETOR_MODULE_CODE").setNullAllowed(false).asString(20);
    public static final StringField TECH_BRABETOR_MODULE_NAME = FieldFactory.init(builder, "techBrabetorModuleName", "TECH_BRABETOR_MODULE_NAME").setNullAllowed(false).asString();

    public static final Integer B_ONE;

    static {
        builder.addKey(ID);
        builder.createIndexFromPk();

        // B_ONE is assigned inside the static block, after the key and index are set up, so the
        // seed row built on the next step can use it as its id.
        B_ONE = 3;

        // The constructor takes id, name, code in that order, so this row gets the name "BOne" and
        // the code "B_ONE".
        new MoTechBrabetorModuleType(B_ONE, "BOne", "B_ONE");
    }

    static class MoTechBrabetorModuleType extends WritableManagedObject {
        MoTechBrabetorModuleType(Integer techBrabetorModuleId, String techBrabetorModuleName, String techBrabetorModuleCode) {
            // super(INSTANCE) relies on INSTANCE having been assigned earlier in the class's
            // static initialisation, which holds because the row is only built from the static
            // block.
            super(INSTANCE);

            set(ID, techBrabetorModuleId);
            set(TECH_BRABETOR_MODULE_NAME, techBrabetorModuleName);
            set(TECH_BRABETOR_MODULE_CODE, techBrabetorModuleCode);

            builder.add(this);
        }
    }
}

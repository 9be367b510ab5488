/*
 * Defines TechProfile, the system type for table TECH_PROFILE, keyed by its integer ID and
 * registered with TypeStringifiers using NAME as its naming field. MoTechProfileType sets all five
 * fields and adds itself to the shared builder. The two profiles MO_DEFAULT_USER and
 * MO_FULL_ACCESS are created that way, and TechProfileRightsType reads their ids to seed default
 * rights.
 */
package com.brabetor.metamodel.tech;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

/**
 * Profils
 */
public class TechProfileType {

    private static final ObjectTypeBuilder builder;
    public static final ObjectType INSTANCE;

    public static final IntegerField ID;
    public static final LinkField TECH_BRABETOR_MODULE_ID;
    public static final StringField CODE;
    public static final StringField NAME;
    public static final StringField DESC;

    static {
        builder = new ObjectTypeBuilder("TechProfile").setTableName("TECH_PROFILE").setAsSystem();
        INSTANCE = builder.getObjectType();

        ID = FieldFactory.init(builder, "id", "TECH_PROFILE_ID").setNullAllowed(false).asInteger();
        TECH_BRABETOR_MODULE_ID = FieldFactory.init(builder, "techBrabetorModuleId", "TECH_BRABETOR_MODULE_ID").asLink(TechBrabetorModuleType.INSTANCE);
        // CODE is mandatory and limited to 20 characters; NAME is also mandatory.
        CODE = FieldFactory.init(builder, "techProfileCode", "TECH_PROFILE_CODE").setNullAllowed(false).asString(20);
        NAME = FieldFactory.init(builder, "techProfileName", "TECH_PROFILE_NAME").setNullAllowed(false).asString();
        // Of the three text fields, only DESC allows null, and MO_DEFAULT_USER passes null for it.
        DESC = FieldFactory.init(builder, "techProfileDesc", "TECH_PROFILE_DESC").asString(255);

        // ID alone is the key, so two profiles may share a code or name but not an id.
        builder.addKey(ID);
        builder.createIndexFromPk();

        TypeStringifiers.setNamingField(builder, NAME);

    }

    public static class MoTechProfileType extends WritableManagedObject {

        /**
         * The argument order differs from the field order, with name before code; both profiles
         * below pass the same text for both.
         */
        public MoTechProfileType(Integer techProfileId, Integer techBrabetorModuleId, String techProfileName, String techProfileCode, String techProfileDesc) {
            super(INSTANCE);

            set(ID, techProfileId);
            set(TECH_BRABETOR_MODULE_ID, techBrabetorModuleId);
            set(NAME, techProfileName);
            set(CODE, techProfileCode);
            set(DESC, techProfileDesc);

            builder.add(this);
        }

        public String getName() {
            return get(NAME);
        }

        public Integer getId() {
            return get(ID);
        }
    }

    // Initial Mos
    public static final MoTechProfileType MO_DEFAULT_USER = new MoTechProfileType(-1, TechBrabetorModuleType.B_ONE, "Default User", "Default User", null);
    /**
     * Like MO_DEFAULT_USER above, this profile is created after the static block. Java runs static
     * initialisers in textual order, so builder is assigned before the constructor calls
     * builder.add. Moving either constant above the block would leave builder null there. The two
     * profiles use ids -1 and 1.
     */
    public static final MoTechProfileType MO_FULL_ACCESS = new MoTechProfileType(1, TechBrabetorModuleType.B_ONE, "FULL ACCESS", "FULL ACCESS", "full access");


}

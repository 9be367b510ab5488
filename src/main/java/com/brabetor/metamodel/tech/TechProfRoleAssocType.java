/*
 * Defines TechProfRoleAssoc, the system type for table TECH_PROF_ROLE_ASSOC, which links profiles
 * to roles as a many-to-many relation. It has only two link fields and no stringifier or initial
 * rows.
 */
package com.brabetor.metamodel.tech;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;

/**
 * Liaisons entre profils et rôles (traduction BDD de la relation m-n)
 */
public class TechProfRoleAssocType {

    private static final ObjectTypeBuilder builder;
    public static final ObjectType INSTANCE;

    public static final LinkField TECH_PROFILE_ID;
    public static final LinkField TECH_ROLE_ID;

    static {
        builder = new ObjectTypeBuilder("TechProfRoleAssoc").setTableName("TECH_PROF_ROLE_ASSOC").setAsSystem();
        INSTANCE = builder.getObjectType();

        TECH_PROFILE_ID = FieldFactory.init(builder, "techProfileId", "TECH_PROFILE_ID").asLink(TechProfileType.INSTANCE);
        TECH_ROLE_ID = FieldFactory.init(builder, "techRoleId", "TECH_ROLE_ID").asLink(TechRoleType.INSTANCE);

        // Both links are added as key fields, so a given profile-role pair can be stored only
        // once.
        builder.addKey(TECH_PROFILE_ID);
        builder.addKey(TECH_ROLE_ID);
        builder.createIndexFromPk();

    }


}

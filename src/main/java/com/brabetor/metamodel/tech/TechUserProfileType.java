/*
 * Maps TECH_USER_PROFILE, which assigns access profiles to a user within a module. The key is
 * user, module and profile, so a user can hold several profiles per module. At class load the
 * static block sets the key and gives the builder a callback that adds a composite foreign key to
 * TechUserModuleType. It also seeds two rows.
 */
package com.brabetor.metamodel.tech;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.WritableManagedObject;

@SuppressWarnings("serial")
public class TechUserProfileType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TechUserProfile").setTableName("TECH_USER_PROFILE").setAsSystem();

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final LinkField TECH_PROFILE_ID = FieldFactory.init(builder, "techProfileId", "TECH_PROFILE_ID").asLink(TechProfileType.INSTANCE);

    public static final LinkField TECH_GUID = FieldFactory.init(builder, "techUser", "TECH_GUID").asSoftLink(TechUserType.INSTANCE);

    public static final LinkField TECH_BRABETOR_MODULE_ID = FieldFactory.init(builder, "brabetorModuleId", "TECH_BRABETOR_MODULE_ID").asSoftLink(
            TechBrabetorModuleType.INSTANCE);

    static {
        builder.addKey(TECH_GUID);
        builder.addKey(TECH_BRABETOR_MODULE_ID);
        builder.addKey(TECH_PROFILE_ID);
        builder.createIndexFromPk();
        // The foreign key is built inside a callback instead of here, so it is created when the
        // builder calls complete(), not while this class is still loading. The pairs map
        // (TECH_GUID, module) onto TechUserModuleType's (TECH_USER_ID, module) in that order, so a
        // profile row must name an existing user-module pair.
        builder.postInit(new ObjectType.CompleteInit() {

            public void complete() {
                builder.createForeignKey("FK_TECH_USE_TECH_USER_TECH_USE").add(TECH_GUID, TechUserModuleType.TECH_USER_ID)
                        .add(TECH_BRABETOR_MODULE_ID, TechUserModuleType.TECH_BRABETOR_MODULE_ID);
            }

        });

        // Seed rows for module B_ONE: the guest user gets the default-user profile and the admin
        // user gets full access. Reading these ids loads TechProfileType and TechUserType if they
        // are not yet loaded.
        new MoTechUserProfileType(TechProfileType.MO_DEFAULT_USER.getId(),
                TechUserType.GUEST_ID, TechBrabetorModuleType.B_ONE);

        new MoTechUserProfileType(TechProfileType.MO_FULL_ACCESS.getId(), TechUserType.ADMIN_ID,
                TechBrabetorModuleType.B_ONE);
    }

    static class MoTechUserProfileType extends WritableManagedObject {

        MoTechUserProfileType(Integer techProfileId, Integer techGuid, Integer techBrabetorModuleId) {
            super(INSTANCE);
            set(TECH_PROFILE_ID, techProfileId);
            set(TECH_GUID, techGuid);
            set(TECH_BRABETOR_MODULE_ID, techBrabetorModuleId);
            // The row registers itself here, so the two objects created in the static block need
            // not be stored anywhere.
            builder.add(this);
        }
    }

}

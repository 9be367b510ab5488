/*
 * Defines TechProfileRights, the system type for table TECH_PROFILE_RIGHTS, which holds one access
 * level per profile and unit right, keyed by both. Its static block seeds default rows from the
 * initial unit rights. The full-access profile gets FULL_ACCESS on every one of them, and the
 * default user gets RESTRICTED_ACCESS on those whose ACCESS_LEVEL is BOTH_ACCESS. Reading
 * MO_FULL_ACCESS and MO_DEFAULT_USER makes Java initialise TechProfileType first, so both profiles
 * exist when the rows are built.
 */
package com.brabetor.metamodel.tech;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.rights.ProfileManager;

import java.util.List;

public class TechProfileRightsType {

    private static final ObjectTypeBuilder builder;
    public static final ObjectType INSTANCE;

    public static final LinkField PROFILE_ID;
    public static final LinkField RIGHT_ID;
    public static final IntegerField LEVEL_ACCESS_ID;

    static {
        builder = new ObjectTypeBuilder("TechProfileRights").setTableName("TECH_PROFILE_RIGHTS").setAsSystem();
        INSTANCE = builder.getObjectType();

        PROFILE_ID = FieldFactory.init(builder, "profileId", "PROFILE_ID").asLink(TechProfileType.INSTANCE);
        // RIGHT_ID is mandatory and declared as a soft link to the unit right type.
        RIGHT_ID = FieldFactory.init(builder, "rightId", "RIGHT_ID").setNullAllowed(false).asSoftLink(TechUnitRightType.INSTANCE);
        // A row created without a level gets NO_ACCESS by default.
        LEVEL_ACCESS_ID = FieldFactory.init(builder, "levelAccessId", "LEVEL_ACCESS_ID").setDefaultValue(ProfileManager.NO_ACCESS).setNullAllowed(false).asInteger();

        builder.addKey(PROFILE_ID);
        builder.addKey(RIGHT_ID);
        builder.createIndexFromPk();

        // Initial Mos (contenu par défaut)
        final List<ManagedObject> unitRights = TechUnitRightType.INSTANCE.getInitialMos();
        for (ManagedObject unitRight : unitRights) {
            // The cast requires each initial unit right to be a MoTechUnitRight; any other object
            // would throw ClassCastException.
            final TechUnitRightType.MoTechUnitRight unitRightMo = (TechUnitRightType.MoTechUnitRight) unitRight;

            // 1.1/ profil full access=droits max pour tous les unitRights
            builder.add(ManagedObjectBuilder.init(INSTANCE).set(PROFILE_ID, TechProfileType.MO_FULL_ACCESS.getId())
                    .set(RIGHT_ID, unitRightMo.get(TechUnitRightType.ID))
                    .set(LEVEL_ACCESS_ID, ProfileManager.FULL_ACCESS).getMo());

            // 1.2/ profil Default User=droits restreints pour tous les unitRights paramétrés en both_access
            if (TechUnitRightType.BOTH_ACCESS.equals(unitRightMo.get(TechUnitRightType.ACCESS_LEVEL))) {
                // With the constant on the left, a null ACCESS_LEVEL just fails the test instead
                // of throwing. For example, 10 unit rights of which 4 are BOTH_ACCESS yield 14
                // rows, and the two profile ids keep those key pairs distinct.
                builder.add(ManagedObjectBuilder.init(INSTANCE).set(PROFILE_ID, TechProfileType.MO_DEFAULT_USER.getId())
                        .set(RIGHT_ID, unitRightMo.get(TechUnitRightType.ID))
                        .set(LEVEL_ACCESS_ID, ProfileManager.RESTRICTED_ACCESS).getMo());
            }
        }

    }


}

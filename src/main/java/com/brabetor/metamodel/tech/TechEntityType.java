/*
 * Defines the TECH_ENTITY system type, along with its id, type and security-flag constants, two
 * seeded rows and static helpers for access checks. Class initialisation runs in text order. The
 * builder and INSTANCE come first, then the fields, then the NULL_TECH_ENTITY placeholder. Next
 * come key, index, naming, comparator and stringifier registration, and last the two seeded rows,
 * each of which adds itself to the builder. The helpers treat id -1 as the secured admin entity
 * and id 1 as the shared entity, and getTechEntityId falls back to -1 when no user or user entity
 * is known.
 */
package com.brabetor.metamodel.tech;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.Comparators;
import com.brabetor.core.mo.utils.MoComparableProviderImpl;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.Utils;
import com.brabetor.model.tech.TechEntity;

public class TechEntityType {
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TechEntity").setTableName("TECH_ENTITY").setAsSystem();

    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Id -1 marks the secured entity, which isTechEntityAdmin and isTechEntityAvailable test on
     * the user side. Id 1 marks the shared entity, which isTechEntityAvailable accepts for any
     * user.
     */
    public static final Integer BRABETOR_SECURED_ENTITY_ID = -1;
    public static final Integer BRABETOR_SHARED_ENTITY_ID = 1;

    public static final Integer ADMIN_ENTITY_TYPE = 0;
    public static final Integer CLIENT_ENTITY_TYPE = 1;

    /**
     * These values are stored in SECURITY_FLAG. Among the helpers, only isGroupBased tests one of
     * them, GROUP_BASED_AUTHORISATION.
     */
    public static final Integer ENTITY_BASED_AUTHORISATION = 0;
    public static final Integer PORTFOLIO_BASED_AUTHORISATION = 1;
    public static final Integer GROUP_BASED_AUTHORISATION = 2;

    public static final IntegerField ID = FieldFactory.init(builder, "id", "TECH_TTY_ID").setNullAllowed(false)
            .asInteger();
    public static final StringField CODE = FieldFactory.init(builder, "code", "TECH_TTY_CODE").asString(20);
    public static final StringField NAME = FieldFactory.init(builder, "name", "TECH_TTY_NAME").setNullAllowed(false)
            .asString(80);
    public static final IntegerField TYPE = FieldFactory.init(builder, "type", "TECH_TTY_TYPE").setNullAllowed(false)
            .setDefaultValue(CLIENT_ENTITY_TYPE).asInteger();
    public static final IntegerField SECURITY_FLAG = FieldFactory.init(builder, "securityFlag", "TECH_TTY_SEC_FLAG")
            .setNullAllowed(false).setDefaultValue(ENTITY_BASED_AUTHORISATION).asInteger();
    public static final StringField DESCRIPTION = FieldFactory.init(builder, "description", "TECH_TTY_DESCR")
            .asString(255);
    public static final DateField CREATION_DATE = FieldFactory.init(builder, "creationDate", "TECH_TTY_CREATION_DATE")
            .asDate();
    public static final BooleanField ALIVE_FLAG = FieldFactory.init(builder, "aliveFlag", "TECH_TTY_ALIVE_FLAG")
            .setNullAllowed(false).setDefaultValue(Boolean.FALSE).asBoolean();
    public static final DateField UPDATE_DATE = FieldFactory.init(builder, "updateDate", "TECH_TTY_MODIF_DATE")
            .asDate();
    /**
     * An optional self-link, so a tech entity may point to another object of this same type.
     */
    public static final LinkField TECH_TTY_GROUP_ID = FieldFactory.init(builder, "techTtyGroupId", "TECH_TTY_GROUP_ID")
            .setNullAllowed(true).asLink(INSTANCE);

    /**
     * A placeholder TechEntity that the next static block fills with "-" as name and code, the
     * admin type and entity-based authorisation.
     */
    public static final TechEntity NULL_TECH_ENTITY = new TechEntity();

    static {
        NULL_TECH_ENTITY.setName("-");
        NULL_TECH_ENTITY.setCode("-");
        NULL_TECH_ENTITY.setType(ADMIN_ENTITY_TYPE);
        NULL_TECH_ENTITY.setSecurityFlag(ENTITY_BASED_AUTHORISATION);
    }

    static {
        builder.addKey(ID);

        builder.createIndexFromPk();

        TypeStringifiers.setNamingField(builder, NAME);
        TypeStringifiers.setCodeField(builder, CODE);

        // Tech-entity objects are ordered by their integer ID.
        Comparators.registerComparator(INSTANCE, new MoComparableProviderImpl(ID));

        // The display text is the name, plus a localised suffix for the two special ids. For
        // example, id -1 gives the name followed by the "techEntity.adminOnly" text in
        // parentheses. A null object gives an empty string.
        TypeStringifiers.registerStringifier(INSTANCE, new MoStringifier() {
            @Override
            public String toString(ManagedObject techEntityMo, ReadOnlyMoSet moSet) {
                if (techEntityMo == null) {
                    return "";
                }
                String name = techEntityMo.<String>get(NAME);

                if (BRABETOR_SECURED_ENTITY_ID.equals(techEntityMo.<Integer>get(ID))) {
                    return name + " (" + ATRResource.getString("techEntity.adminOnly") + ")";
                } else if (BRABETOR_SHARED_ENTITY_ID.equals(techEntityMo.<Integer>get(ID))) {
                    return name + " (" + ATRResource.getString("techEntity.public") + ")";
                } else {
                    return name;
                }
            }
        });
    }

    /**
     * Built after the static blocks above, so the key, comparator and stringifier are already
     * registered when this row is added to the builder.
     */
    public static final MoTechEntityType MO_SECURITY_ENTITY = new MoTechEntityType(
            BRABETOR_SECURED_ENTITY_ID,
            "BISAMSEC",
            "Security Entity",
            ADMIN_ENTITY_TYPE,
            ENTITY_BASED_AUTHORISATION,
            "",
            Boolean.TRUE
    );
    public static final MoTechEntityType MO_SHARED_ENTITY = new MoTechEntityType(
            BRABETOR_SHARED_ENTITY_ID,
            "BISAMSHARED",
            "Shared Entity",
            ADMIN_ENTITY_TYPE,
            ENTITY_BASED_AUTHORISATION,
            "Default shared entity",
            Boolean.TRUE
    );

    /**
     * The constructor fills every field except CREATION_DATE, UPDATE_DATE and TECH_TTY_GROUP_ID,
     * then adds the object to the builder as a seed row.
     */
    public static class MoTechEntityType extends WritableManagedObject {
        MoTechEntityType(Integer id, String code, String name, Integer type, Integer securityFlag, String description, Boolean alive) {
            super(INSTANCE);
            set(ID, id);
            set(CODE, code);
            set(NAME, name);
            set(TYPE, type);
            set(SECURITY_FLAG, securityFlag);
            set(DESCRIPTION, description);
            set(ALIVE_FLAG, alive);

            builder.add(this);
        }
    }

    /**
     * True when the entity is the shared one, when it is the user's own entity, or when the user
     * belongs to the secured entity. For example, entity 5 is available to a user of entity 5 or
     * of entity -1, but not to a user of entity 7.
     */
    public static boolean isTechEntityAvailable(ManagedObject techEntityMo, Integer userTechEntityId) {
        return BRABETOR_SHARED_ENTITY_ID.equals(techEntityMo.<Integer>get(ID)) ||
                Utils.equals(techEntityMo.<Integer>get(ID), userTechEntityId) ||
                BRABETOR_SECURED_ENTITY_ID.equals(userTechEntityId);
    }

    /**
     * A null object gives false. Otherwise it is true only when SECURITY_FLAG holds 2, the
     * group-based value.
     */
    public static boolean isGroupBased(ManagedObject techEntityMo) {
        if (techEntityMo == null) {
            return false;
        }
        return GROUP_BASED_AUTHORISATION.equals(techEntityMo.<Integer>get(TechEntityType.SECURITY_FLAG));
    }

    /**
     * A null object gives false. Otherwise it is true only when ID is -1.
     */
    public static boolean isTechEntityAdmin(ManagedObject techEntityMo) {
        if (techEntityMo == null) {
            return false;
        }
        return BRABETOR_SECURED_ENTITY_ID.equals(techEntityMo.<Integer>get(TechEntityType.ID));
    }

    /**
     * Falls back to -1 when the user is null or has no TECH_USER_ENTITY_ID, so callers always get
     * an int. A user whose entity is 4 gives 4.
     */
    public static int getTechEntityId(ManagedObject user) {
        if (user == null) {
            return BRABETOR_SECURED_ENTITY_ID;
        } else {
            Integer techEntityId = user.get(TechUserType.TECH_USER_ENTITY_ID);

            if (techEntityId == null) {
                return BRABETOR_SECURED_ENTITY_ID;
            } else {
                return techEntityId;
            }
        }
    }
}

/*
 * Maps TECH_USER_MODULE, with one row per user and module pair holding that user's login, password
 * value, status, dates and retry count for the module. Class initialization runs in text order:
 * builder, INSTANCE, the column fields, then the static block that sets the key and registers a
 * stringifier, then the status constants, and last the two seed rows. Each seed row's constructor
 * adds itself to the builder, so the admin and guest rows exist as soon as the class is loaded.
 */
package com.brabetor.metamodel.tech;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

/**
 * table which detailled users by modules
 */
@SuppressWarnings("serial")
public class TechUserModuleType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TechUserModule").setTableName("TECH_USER_MODULE").setAsSystem();

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final LinkField TECH_USER_ID = FieldFactory.init(builder, "techUserId", "TECH_GUID").asLink(TechUserType.INSTANCE);

    /**
     * The second key column. Together with TECH_USER_ID it forms the composite key that
     * TechUserProfileType's foreign key points at.
     */
    public static final LinkField TECH_BRABETOR_MODULE_ID = FieldFactory.init(builder, "techBrabetorModuleId", "TECH_BRABETOR_MODULE_ID").asLink(
                    TechBrabetorModuleType.INSTANCE);

    public static final StringField TECH_USER_LOGIN = FieldFactory.init(builder, "techUserLogin", "TECH_USER_LOGIN").asString(20);

    public static final StringField TECH_USER_PASSWD = FieldFactory.init(builder, "techUserPasswd", "TECH_USER_PASSWD").asString();

    public static final DateField TECH_USER_PASSWD_MODIF_DATE = FieldFactory.init(builder, "techUserPasswdModificationDate",
                    "TECH_USER_PASSWD_MODIF_DATE").asDate();

    public static final IntegerField TECH_USER_MODULE_STATUS = FieldFactory.init(builder, "techUserModuleStatus", "TECH_USER_MODULE_STATUS")
            .asInteger();

    public static final DateField TECH_USER_LAST_LOGIN_DATE = FieldFactory.init(builder, "techUserLastLoginDate", "TECH_USER_LAST_LOGIN_DATE")
            .asDate();

    public static final LinkField TECH_GROUP_ID = FieldFactory.init(builder, "techGroupId", "TECH_GROUP_ID").setNullAllowed(true)
            .asSoftLink(TechUserType.INSTANCE);
    
    public static final StringField TECH_USER_DESC = FieldFactory.init(builder, "techUserDesc", "TECH_USER_DESC").asString(255);
 
    public static final StringField TECH_USER_EXT_CODE = FieldFactory.init(builder, "techUserExtCode", "TECH_USER_EXT_CODE").asString(20);

    public static final DateField TECH_USER_CREATION_DATE = FieldFactory.init(builder, "techUserCreationDate", "TECH_USER_CREATION_DATE").asDate();

    /**
     * A new row starts at 3 unless a count is given, because the column is non-null.
     */
    public static final IntegerField TECH_RETRY_COUNT = FieldFactory.init(builder, "techRetryCount", "TECH_RETRY_COUNT").setNullAllowed(false)
            .setDefaultValue(3).asInteger();

    
    static {
        builder.addKey(TECH_USER_ID);
        builder.addKey(TECH_BRABETOR_MODULE_ID);

        builder.createIndexFromPk();
       
        // Rows of this type are rendered through the user they link to: the stringifier follows
        // TECH_USER_ID and reuses the stringifier registered for TechUserType. That user
        // stringifier is looked up now, at class load, not each time a row is printed.
        TypeStringifiers.registerStringifier(INSTANCE, new MoLinkStringifier(TECH_USER_ID, TypeStringifiers.getStringifier(TechUserType.INSTANCE)));
    }

    /**
     * Codes for TECH_USER_MODULE_STATUS. Both seed rows below start with ACTIVATED_STATUS, that is
     * 1.
     */
    public static final Integer ACTIVATED_STATUS = 1;
    public static final Integer LOCK_STATUS = 2;
     

    /**
     * Seed row for user id 1 on module B_ONE with login admin; the password column receives the
     * given string as is. It is declared after ACTIVATED_STATUS, so that constant is already set
     * when the constructor reads it.
     */
    public static final MoTechUserModuleType ADMIN_USER_MO = new MoTechUserModuleType(1, TechBrabetorModuleType.B_ONE, ACTIVATED_STATUS, "admin", //$NON-NLS-1$
            "6a0142c7e5154c6799fc5f1af775b93a"); //$NON-NLS-1$

    /**
     * The matching seed row for login guest, with user id -1, on the same module and status.
     */
    public static final MoTechUserModuleType GUEST_USER_MO = new MoTechUserModuleType(-1, TechBrabetorModuleType.B_ONE, ACTIVATED_STATUS, "guest", //$NON-NLS-1$
            "fdfe55b8a68ffb068d3f3c2649ab542a"); //$NON-NLS-1$

    /**
     * Helper for seed rows: it fills only the two key columns, status, login and password, then
     * registers itself with the builder.
     */
    static class MoTechUserModuleType extends WritableManagedObject {

        MoTechUserModuleType(Integer techUid, Integer techBrabetorModuleId, Integer techUserModuleStatus,  String techUserLogin, String techUserPasswd) {
            super(INSTANCE);
            set(TECH_USER_ID, techUid);
            set(TECH_BRABETOR_MODULE_ID, techBrabetorModuleId);
            set(TECH_USER_MODULE_STATUS, techUserModuleStatus);
            set(TECH_USER_LOGIN, techUserLogin);
            set(TECH_USER_PASSWD, techUserPasswd);
            // Because registration happens in the constructor, every instance built becomes a row
            // of this type, not only the two constants.
            builder.add(this);
        }
    }

}

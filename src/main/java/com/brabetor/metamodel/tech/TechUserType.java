/*
 * Declares the TECH_USER metamodel type field by field through one shared ObjectTypeBuilder,
 * builds two predefined user objects, and walks a manager hierarchy. Static fields initialise in
 * textual order, so the builder, INSTANCE and every field exist before the static block sets the
 * key and creates MO_GUEST and MO_ADMINISTRATOR. The MoTechUserType constructor writes those
 * fields and then hands each object to the builder. findLowerUsers takes a map from manager id to
 * managed user ids and returns everyone below a manager. It throws InvalidDataException when the
 * walk meets a cycle or reaches a user a second time.
 */
package com.brabetor.metamodel.tech;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.collections.MultiValuesHashMap;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TechUserType {

    /**
     * Every field declaration uses this builder, and MoTechUserType adds each instance to it, so
     * it is declared before everything else.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TechUser").setTableName("TECH_USER").setAsSystem();

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = FieldFactory.init(builder, "id", "TECH_GUID").setNullAllowed(false).setDefaultValue(-1).asInteger();

    public static final StringField CODE = FieldFactory.init(builder, "techUserCode", "TECH_USER_CODE").asString(20);

    public static final StringField NAME = FieldFactory.init(builder, "techUserName", "TECH_USER_NAME").setNullAllowed(false).asString(80);

    public static final StringField LONG_NAME = FieldFactory.init(builder, "techUserLongName", "TECH_USER_LONG_NAME").asString(120);
    
    public static final StringField GENDER = FieldFactory.init(builder, "techUserGender", "TECH_USER_GENDER").asString(5);

    public static final LinkField TECH_USER_ENTITY_ID = FieldFactory.init(builder, "techUserEntity", "TECH_TTY_ID").asLink(TechEntityType.INSTANCE);

    /**
     * Both this link and MANAGER_ID point back to TechUser itself, so INSTANCE must already be
     * taken from the builder above.
     */
    public static final LinkField TECH_GROUP_ID = FieldFactory.init(builder, "groupId", "TECH_GROUP_ID").setNullAllowed(true).asLink(INSTANCE);

    public static final LinkField MANAGER_ID = FieldFactory.init(builder, "managerId", "MANAGER_ID").setNullAllowed(true).asLink(INSTANCE);

    public static final BooleanField IS_GROUP = FieldFactory.init(builder, "techUserFlag", "TECH_USER_FLAG").setNullAllowed(false).setDefaultValue(false).asBoolean();

    public static final IntegerField STATUS = FieldFactory.init(builder, "techUserStatus", "TECH_USER_STATUS").asInteger();

    public static final StringField LANGUAGE_ISO_CODE = FieldFactory.init(builder, "language", "LANGUAGE_ISO_CODE").asString(3);
    
    public static final StringField MAIL = FieldFactory.init(builder, "techUserMail", "TECH_USER_MAIL").setNullAllowed(true).asString(255);
    
    public static final Integer ACTIVATED_STATUS = 1;

    public static final Integer LOCK_STATUS = 2;

    public static final boolean SIMPLE_USER_FLAG = false;

    public static final boolean USER_GROUP_FLAG = true;

    public static final Integer GUEST_ID = -1;

    public static final Integer ADMIN_ID = 1;
  
    public static final KeyInfo<LinkField> CREATION_USER_FIELD_KEY = TypeKeyInfoGenerator.createKey();    
    public static final KeyInfo<LinkField> MODIF_USER_FIELD_KEY = TypeKeyInfoGenerator.createKey();    


    public static final MoTechUserType MO_GUEST;
    public static final MoTechUserType MO_ADMINISTRATOR;

    static {
        builder.addKey(ID);
        builder.createIndexFromPk();
        TypeStringifiers.setNamingField(builder, NAME);
        TypeStringifiers.setCodeField(builder, CODE);
        // Both predefined users have no group and carry TechEntityType.BRABETOR_SECURED_ENTITY_ID,
        // which SecurityGroupCacheImpl.isAssociated accepts for every entity.
        MO_GUEST = new MoTechUserType(GUEST_ID, "en", null, "Guest", "Guest account", null, "GUEST", ACTIVATED_STATUS, SIMPLE_USER_FLAG,
                TechEntityType.BRABETOR_SECURED_ENTITY_ID);
        MO_ADMINISTRATOR = new MoTechUserType(ADMIN_ID, "en", null, "Administrator", "Application administrator account", null, "ADMIN", ACTIVATED_STATUS,
                SIMPLE_USER_FLAG, TechEntityType.BRABETOR_SECURED_ENTITY_ID);
    }


    /**
     * A writable TechUser row filled from constructor arguments: techTtyId goes to
     * TECH_USER_ENTITY_ID and techUserFlag goes to IS_GROUP. The finished object is added to the
     * shared builder after all the set calls.
     */
    public static class MoTechUserType extends WritableManagedObject {

        public MoTechUserType(Integer techGuid, String languageIsoCode, Integer techGroupId, String techUserName, String techUserLongName, String techUserGender, String techUserCode, Integer techUserStatus,
                boolean techUserFlag, Integer techTtyId) {
            super(INSTANCE);
            set(ID, techGuid);
            set(LANGUAGE_ISO_CODE, languageIsoCode);
            set(TECH_GROUP_ID, techGroupId);
            set(NAME, techUserName);
            set(LONG_NAME, techUserLongName);
            set(GENDER, techUserGender);
            set(CODE, techUserCode);
            set(STATUS, techUserStatus);
            set(IS_GROUP, techUserFlag);
            set(TECH_USER_ENTITY_ID, techTtyId);
            
          
            builder.add(this);
        }
        
     
    }

  

    // Tool function
    // ----------------------------------

    public static Set<Integer> findLowerUsers(Integer managerId, MultiValuesHashMap<Integer, Integer> userIdsByManagerIds) {
        // Collects the direct reports of managerId first, then descends into each of them with
        // managerId passed as the super manager. Example with map 1->[2,3], 2->[4]: the set
        // becomes {2,3}, the call for 2 adds {4}, the call for 3 finds nothing, and {2,3,4} is
        // returned. managerId itself is not in the result.
        Set<Integer> managedUserIds = new HashSet<Integer>();
        List<Integer> userIds = userIdsByManagerIds.get(managerId);
        if (userIds.isEmpty()) {
            return managedUserIds;
        }
        if (managedUserIds.contains(managerId)) {
            throw new InvalidDataException(Message.error("cycle.in.manager.hierarchy").set("USER", managerId));
        }
        // First-level users are added before any recursion, so a deeper level that lists one of
        // them again is reported by the already-visited check.
        managedUserIds.addAll(userIds);
        for (Integer userId : userIds) {
            findLowerUsers(managerId, userId, userIdsByManagerIds, managedUserIds);
        }
        return managedUserIds;
    }

    /**
     * superManagerId is the manager one level above managerId, and allSubUserIds is the single set
     * shared by the whole walk. With 1->[2] and 2->[1], the call (1, 2) finds 1 among the users of
     * 2 and throws the cycle error.
     */
    private static void findLowerUsers(Integer superManagerId, Integer managerId, MultiValuesHashMap<Integer, Integer> userIdsByManagerIds, Set<Integer> allSubUserIds) {
        List<Integer> userIds = userIdsByManagerIds.get(managerId);
        if (userIds.isEmpty()) {
            return;
        }
        if (userIds.contains(managerId)) {
            throw new InvalidDataException(Message.error("manager.himself").set("MANAGER_ID", managerId));
        }
        // Detects A manages B manages A; longer cycles are caught by the already-visited check below.
        if (userIds.contains(superManagerId)) {
            throw new InvalidDataException(Message.error("cycle.in.manager.hierarchy").set("MANAGER_ID", superManagerId).set("USER_ID", managerId));
        }
        for (Integer userId : userIds) {
            if (allSubUserIds.contains(userId)) {
                throw new InvalidDataException(Message.error("cycle.in.manager.hierarchy").set("MANAGER_ID", managerId).set("USER_ID", userId));
            }
        }
        allSubUserIds.addAll(userIds);
        for (Integer userId : userIds) {
            // Each level passes itself as the next super manager, so the two-step check only
            // compares against the immediate parent.
            findLowerUsers(managerId, userId, userIdsByManagerIds, allSubUserIds);
        }
    }
}

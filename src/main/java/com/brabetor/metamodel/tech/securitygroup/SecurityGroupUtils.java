/*
 * Stores security-group metadata on ObjectType instances through registerAdditionalData under
 * private keys, so the matching getters here are the only way to read it back. Three roles are
 * wired. An entity type gets the link to its group. A group type gets its id field, name field and
 * association type. An association type gets its group and user links. SecurityGroupCacheImpl
 * walks from entity type to group link target, then to association type and association fields, so
 * every registration must happen before the first access check on that type.
 */
package com.brabetor.metamodel.tech.securitygroup;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;

public class SecurityGroupUtils {

    /**
     * Each key carries the type of the stored value, so getAdditionalData hands back a typed field
     * or object without casts.
     */
    private static final KeyInfo<LinkField> ENTITY_GROUP_ID_FIELD_KEY = TypeKeyInfoGenerator.createKey();
    private static final KeyInfo<IntegerField> GROUP_ID_FIELD_KEY = TypeKeyInfoGenerator.createKey();
    private static final KeyInfo<StringField> GROUP_NAME_FIELD_KEY = TypeKeyInfoGenerator.createKey();
    private static final KeyInfo<ObjectType> ASSOC_OBJECT_TYPE_KEY = TypeKeyInfoGenerator.createKey();
    private static final KeyInfo<LinkField> ASSOC_USER_ID_FIELD_KEY = TypeKeyInfoGenerator.createKey();
    private static final KeyInfo<LinkField> ASSOC_GROUP_ID_FIELD_KEY = TypeKeyInfoGenerator.createKey();

    /**
     * Entities whose group link holds this value are visible to every user in
     * SecurityGroupCacheImpl. SecurityGroupMoComparableProvider treats ids at or below it as
     * configuration groups.
     */
    public static final Integer SHARED_GROUP_ID = -1;


    public static void registerEntityGroupIdField(ObjectType entityObjectType, LinkField groupIdField) {
        entityObjectType.registerAdditionalData(ENTITY_GROUP_ID_FIELD_KEY, groupIdField);
    }


    /**
     * Never returns null: a type with no registration raises InvalidCodeException naming the type,
     * and every getter below follows the same rule.
     */
    public static LinkField getEntityGroupIdField(ObjectType entityObjectType) {
        LinkField entityGroupIdField = entityObjectType.getAdditionalData(ENTITY_GROUP_ID_FIELD_KEY);
        if (entityGroupIdField == null) {
            throw new InvalidCodeException("There is no entity group id field registered in object type '" + entityObjectType.getName() + "'");
        }
        return entityGroupIdField;
    }


    /**
     * The association type given here is what getAssocObjectType later returns for this group
     * type. That type must also go through registerSecurityGroupAssocInfo, or the lookups of its
     * user and group fields fail.
     */
    public static void registerSecurityGroupInfo(ObjectType securityGroupObjectType, IntegerField securityGroupIdField, StringField securityGroupNameField, ObjectType securityGroupAssocObjectType) {
        securityGroupObjectType.registerAdditionalData(GROUP_ID_FIELD_KEY, securityGroupIdField);
        securityGroupObjectType.registerAdditionalData(GROUP_NAME_FIELD_KEY, securityGroupNameField);
        securityGroupObjectType.registerAdditionalData(ASSOC_OBJECT_TYPE_KEY, securityGroupAssocObjectType);
    }


    public static IntegerField getSecurityGroupIdField(ObjectType securityGroupObjectType) {
        IntegerField securityGroupIdField = securityGroupObjectType.getAdditionalData(GROUP_ID_FIELD_KEY);
        if (securityGroupIdField == null) {
            throw new InvalidCodeException("There is no security group id field registered in object type '" + securityGroupObjectType.getName() + "'");
        }
        return securityGroupIdField;
    }


    public static StringField getSecurityGroupNameField(ObjectType securityGroupObjectType) {
        StringField securityGroupNameField = securityGroupObjectType.getAdditionalData(GROUP_NAME_FIELD_KEY);
        if (securityGroupNameField == null) {
            throw new InvalidCodeException("There is no security group name field registered in object type '" + securityGroupObjectType.getName() + "'");
        }
        return securityGroupNameField;
    }


    public static ObjectType getAssocObjectType(ObjectType securityGroupObjectType) {
        ObjectType assocObjectType = securityGroupObjectType.getAdditionalData(ASSOC_OBJECT_TYPE_KEY);
        if (assocObjectType == null) {
            throw new InvalidCodeException("There is no security group assoc object type registered in object type '" + securityGroupObjectType.getName() + "'");
        }
        return assocObjectType;
    }


    /**
     * These are the two fields SecurityGroupCacheImpl sets in the lookup key of an association
     * row, once with the user's id and once with the user's group id.
     */
    public static void registerSecurityGroupAssocInfo(ObjectType assocObjectType, LinkField groupIdField, LinkField userIdField) {
        assocObjectType.registerAdditionalData(ASSOC_GROUP_ID_FIELD_KEY, groupIdField);
        assocObjectType.registerAdditionalData(ASSOC_USER_ID_FIELD_KEY, userIdField);
    }


    public static LinkField getAssocGroupIdField(ObjectType assocObjectType) {
        LinkField groupIdField = assocObjectType.getAdditionalData(ASSOC_GROUP_ID_FIELD_KEY);
        if (groupIdField == null) {
            throw new InvalidCodeException("There is no security group id field registered in object type '" + assocObjectType.getName() + "'");
        }
        return groupIdField;
    }


    public static LinkField getAssocUserIdField(ObjectType assocObjectType) {
        LinkField userIdField = assocObjectType.getAdditionalData(ASSOC_USER_ID_FIELD_KEY);
        if (userIdField == null) {
            throw new InvalidCodeException("There is no security user id field registered in object type '" + assocObjectType.getName() + "'");
        }
        return userIdField;
    }

}

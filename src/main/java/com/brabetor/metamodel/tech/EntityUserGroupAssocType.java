/*
 * Defines ENTITY_USER_GROUP_ASSOC, the link table between entity groups and tech users. The group
 * and user pair forms the primary key, so a user appears in a given group at most once, and that
 * key is indexed.
 */
package com.brabetor.metamodel.tech;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;

public class EntityUserGroupAssocType {
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("EntityUserGroupAssoc").setTableName("ENTITY_USER_GROUP_ASSOC");
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final LinkField GROUP_ID = FieldFactory.init(builder, "groupId", "GROUP_ID").asLink(EntityGroupType.INSTANCE);
    public static final LinkField USER_ID = FieldFactory.init(builder, "userId", "USER_ID").asLink(TechUserType.INSTANCE);

    static {
        builder.addKey(GROUP_ID);
        builder.addKey(USER_ID);
        builder.createIndexFromPk();
    }
}

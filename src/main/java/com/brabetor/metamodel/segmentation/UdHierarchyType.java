/*
 * Declares the UD_HIERARCHY table of (ancestor group, group) pairs, both links to UdGroupType. The
 * pair is the key, and an extra index on the group column serves lookups by group alone.
 */
package com.brabetor.metamodel.segmentation;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;

/**
 * User defined hierarchy
 */
public class UdHierarchyType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("UdHierarchy").setTableName("UD_HIERARCHY");
    public static final ObjectType INSTANCE = builder.getObjectType();

    // attributes
    public static final LinkField ANCESTOR_ID = FieldFactory.init(
            builder, "ancestorId", "ANCESTOR_UD_GROUP_ID")
            .asLink(UdGroupType.INSTANCE);
    public static final LinkField GROUP_ID = FieldFactory.init(
            builder, "groupId", "USER_DEFINED_GROUP_ID")
            .asLink(UdGroupType.INSTANCE);

    static {
        builder.addKey(ANCESTOR_ID);
        builder.addKey(GROUP_ID);
        builder.createIndexFromPk();

        // The key index starts with ANCESTOR_ID, so it cannot serve filters on GROUP_ID alone.
        // This index covers that case.
        builder.createIndex("UD_HIERARCHY_GROUP_ID").add(GROUP_ID);
    }
}

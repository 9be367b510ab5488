/*
 * Defines the metamodel object type for ENTITY_GROUP_ASSOC rows. Each row ties one entity to an
 * entity group, and the entity is identified by its entity type together with its integer id. The
 * three fields together form the primary key, and an index is then built from that key.
 */
package com.brabetor.metamodel.tech;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.typology.TEntityTypeType;

import java.util.Arrays;
import java.util.List;

public class EntityGroupAssocType {
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("EntityGroupAssoc").setTableName("ENTITY_GROUP_ASSOC");
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final LinkField GROUP_ID = FieldFactory.init(builder, "groupId", "GROUP_ID").asLink(EntityGroupType.INSTANCE);
    public static final LinkField ENTITY_TYPE_ID = FieldFactory.init(builder, "entityTypeId", "ENTITY_TYPE_ID").asLink(TEntityTypeType.INSTANCE);
    /**
     * ENTITY_ID is a required plain integer, not a link, so it is read together with
     * ENTITY_TYPE_ID to know which kind of object it refers to.
     */
    public static final IntegerField ENTITY_ID = FieldFactory.init(builder, "entityId", "ENTITY_ID").setNullAllowed(false).asInteger();
    // Entity type ids that can be associated with a group
    public static final List ASSOCIATED_ENTITY_TYPE_IDS = Arrays.asList(new Integer[] {
            1,
            2,
            4,
            60,
            58
    });

    static {
        // Keys are added group first, then entity type, then entity, and createIndexFromPk runs
        // only after all three so the index covers the full composite key.
        builder.addKey(GROUP_ID);
        builder.addKey(ENTITY_TYPE_ID);
        builder.addKey(ENTITY_ID);
        builder.createIndexFromPk();
    }
}

/*
 * Declares the FAVORITE table, where each row marks one entity, identified by its type and id, as
 * a favorite of one user. All three columns are non-null and together form the primary key, so a
 * user can favorite a given entity only once.
 */
package com.brabetor.metamodel.misc;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TEntityTypeType;

public class EntityFavoriteType {
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("EntityFavorite").setTableName("FAVORITE");
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final LinkField USER_ID = FieldFactory.init(builder, "userId", "USER_ID").setNullAllowed(false)
            .asLink(TechUserType.INSTANCE);
    public static final LinkField ENTITY_TYPE_ID = FieldFactory
            .init(builder, "entityTypeId", "ENTITY_TYPE_ID").setNullAllowed(false)
            .asLink(TEntityTypeType.INSTANCE);
    public static final IntegerField ENTITY_ID = FieldFactory
            .init(builder, "entityId", "ENTITY_ID").setNullAllowed(false).asInteger();

    static {
        builder.addKey(USER_ID);
        builder.addKey(ENTITY_TYPE_ID);
        builder.addKey(ENTITY_ID);
        // Called after the three addKey calls, so the index spans user, entity type and entity id
        // in that order.
        builder.createIndexFromPk();
    }
}

/*
 * Describes the workflow record that ties a deadline type to an entity type and an entity id, with
 * a duration, stored in table WF_DEADLINE_ENTITY_ASSOC. Every field is built through one shared
 * builder in textual order. The static block then sets the ID key and tags four fields under
 * WFKeyInfos keys.
 */
package com.brabetor.metamodel.workflow.deadlines;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.workflow.utils.WFKeyInfos;

public class WFDeadlineEntityAssocType {

    /**
     * Declared first because Java runs static initializers in textual order, and every field below
     * reads this builder.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder(
            "WFDeadlineEntityAssoc").setTableName("WF_DEADLINE_ENTITY_ASSOC");

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(
            false).asInteger();
    /**
     * Reads WFDeadlineTypeType.INSTANCE, so initializing this class also initializes the deadline
     * type class.
     */
    public static final LinkField DEADLINE_TYPE_ID = FieldFactory
            .init(builder, "deadlineTypeId", "DEADLINE_TYPE_ID").setNullAllowed(true).asLink(
                    WFDeadlineTypeType.INSTANCE);
    public static final LinkField ENTITY_TYPE_ID = FieldFactory.init(builder, "entityTypeId",
            "ENTITY_TYPE_ID").setNullAllowed(true).asLink(TEntityTypeType.INSTANCE);
    public static final IntegerField ENTITY_ID = FieldFactory.init(builder, "entity", "ENTITY_ID")
            .setNullAllowed(true).asInteger();
    public static final IntegerField DURATION = FieldFactory.init(builder, "duration", "DURATION").setNullAllowed(true)
            .asInteger();

    static {
        // Runs after all field initializers, so ID already exists; the index is derived from the
        // key, so addKey must come first.
        builder.addKey(ID);
        builder.createIndexFromPk();

        // Tags the columns used for the entity, entity type, association info and association
        // value roles; the deadline type is the info and the duration is the value.
        INSTANCE.registerAdditionalData(WFKeyInfos.ENTITY_KEY, ENTITY_ID);
        INSTANCE.registerAdditionalData(WFKeyInfos.ENTITY_TYPE_KEY, ENTITY_TYPE_ID);
        INSTANCE.registerAdditionalData(WFKeyInfos.ASSOC_INFO_KEY, DEADLINE_TYPE_ID);
        INSTANCE.registerAdditionalData(WFKeyInfos.ASSOC_VALUE_KEY, DURATION);

    }

}

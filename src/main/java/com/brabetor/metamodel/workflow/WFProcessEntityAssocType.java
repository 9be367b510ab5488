package com.brabetor.metamodel.workflow;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;

/**
 * Static assignment of entities to a workflow process: one row per process and entity; the entity
 * type is the one of the process (WFProcessType.ENTITY_TYPE_ID).
 */
public class WFProcessEntityAssocType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("WFProcessEntityAssoc").setTableName("WF_PROCESS_ENTITY_ASSOC");

    public static final ObjectType INSTANCE = builder.getObjectType();

    /** Le processus. */
    public static final LinkField PROCESS_ID = FieldFactory.init(builder, "processId", "PROCESS_ID").setNullAllowed(false).asLink(WFProcessType.INSTANCE);

    /**
     * Plain integer rather than a link, since the target table depends on the entity type of the
     * process.
     */
    public static final IntegerField ENTITY_ID = FieldFactory.init(builder, "entity", "ENTITY_ID").setNullAllowed(false).asInteger();

    static {
        builder.addKey(PROCESS_ID);
        builder.addKey(ENTITY_ID);
        builder.createIndexFromPk();
    }
}

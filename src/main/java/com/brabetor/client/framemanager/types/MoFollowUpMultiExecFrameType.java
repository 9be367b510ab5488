/*
 * Defines a frame object type that pairs one treatment definition link with an array of execution
 * ids. It is given a table name rather than marked as kept out of the database, and it has no
 * Screen annotation. It holds a unit right object, the definition link, the execution ids and a
 * table title, all nullable, and frameMo fills them from its arguments.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;

public class MoFollowUpMultiExecFrameType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("MoFollowUpMultiExecFrame").setTableName("MO_FOLLOW_UP_MULTI_EXEC_FRAME_TYPE");

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final BlobField<ManagedObject> UNIT_RIGHT_MO = FieldFactory.init(builder, "unitRightMo", "UNIT_RIGHT_MO").setNullAllowed(true).asBlob(ManagedObject.class);

    public static final LinkField TREATMENT_DEF_ID = FieldFactory.init(builder, "treatmentDefId", "TREATMENT_DEF_ID").setNullAllowed(true).asLink(TreatmentDefinitionType.INSTANCE);

    /**
     * Execution ids are a Long array blob rather than links, unlike the single LongLinkField in
     * the follow-up frame, so they carry no link target.
     */
    public static final BlobField<Long[]> EXEC_IDS = FieldFactory.init(builder, "execIds", "EXEC_IDS").setNullAllowed(true).asBlob(Long[].class);

    public static final StringField TABLE_TITLE = FieldFactory.init(builder, "tableTitle", "TABLE_TITLE").setNullAllowed(true).asString();

    public static ManagedObject frameMo(ManagedObject unitRightMo, Integer treatmentDefId, Long[] execIds, String tableTitle) {
        return ManagedObjectBuilder.init(INSTANCE).
        set(UNIT_RIGHT_MO, unitRightMo).
        set(TREATMENT_DEF_ID, treatmentDefId).
        set(EXEC_IDS, execIds).
        set(TABLE_TITLE, tableTitle).
        getMo();
    }

}

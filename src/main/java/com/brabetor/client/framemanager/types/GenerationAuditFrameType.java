/*
 * Defines the "GenerationAuditFrame" object type with three ManagedObject blobs, under
 * GENERATION_MO, AUDIT_MO and RIGHT_MO. frameMo fills all three in one call.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;
import static com.brabetor.core.mo.ManagedObjectBuilder.init;

@Screen
public class GenerationAuditFrameType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("GenerationAuditFrame").setNotInDatabase();
    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * setNullAllowed(true) is omitted on all three fields, unlike the nullable fields of the other
     * frame types in this package.
     */
    public static final BlobField<ManagedObject> GENERATION_MO = init(builder, "generationMo", "GENERATION_MO").asBlob(ManagedObject.class);
    public static final BlobField<ManagedObject> AUDIT_MO = init(builder, "auditMo", "AUDIT_MO").asBlob(ManagedObject.class);
    public static final BlobField<ManagedObject> RIGHT_MO = init(builder, "rightMo", "RIGHT_MO").asBlob(ManagedObject.class);

    /**
     * Arguments map by position to generation, audit, then right; since all three share the
     * ManagedObject type, swapping two of them still compiles and goes unnoticed.
     */
    public static ManagedObject frameMo(ManagedObject generationMo, ManagedObject auditMo, ManagedObject rightMo) {
        return init(INSTANCE)
                .set(GENERATION_MO, generationMo)
                .set(AUDIT_MO, auditMo)
                .set(RIGHT_MO, rightMo)
                .getMo();
    }

}

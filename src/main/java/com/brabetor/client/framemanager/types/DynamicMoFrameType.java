/*
 * Defines the "DynamicMoFrame" object type and a factory that sets all four of its fields. The
 * type carries an Integer id, an ObjectType and two ManagedObject blobs. Every field is declared
 * with setNullAllowed(true), so any of the four arguments may be null.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;

@Screen
public class DynamicMoFrameType {
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("DynamicMoFrame").setNotInDatabase();
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(true).asInteger();

    public static final BlobField<ObjectType> TYPE = FieldFactory.init(builder, "type", "TYPE").setNullAllowed(true).asBlob(ObjectType.class);

    /**
     * Holds a whole ManagedObject as a blob rather than a link id, as SCREEN_CODE_MO does.
     */
    public static final BlobField<ManagedObject> UNIT_RIGHT_MO = FieldFactory.init(builder, "unitRightMo", "UNIT_RIGHT_MO").setNullAllowed(true).asBlob(ManagedObject.class);

    public static final BlobField<ManagedObject> SCREEN_CODE_MO = FieldFactory.init(builder, "screenCodeMo", "SCREEN_CODE_MO").setNullAllowed(true).asBlob(ManagedObject.class);

    /**
     * Sets the four fields in declaration order; for example, frameMo(4, type, null, null) gives a
     * frame with ID 4 and that TYPE, and passes null for both object blobs.
     */
    public static ManagedObject frameMo(Integer id, ObjectType type, ManagedObject unitRightMo, ManagedObject screenCodeMo) {
        return ManagedObjectBuilder.init(INSTANCE)
                .set(ID, id)
                .set(TYPE, type)
                .set(UNIT_RIGHT_MO, unitRightMo)
                .set(SCREEN_CODE_MO, screenCodeMo)
                .getMo();
    }
}

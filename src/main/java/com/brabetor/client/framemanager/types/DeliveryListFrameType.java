/*
 * Defines the "DeliveryListFrame" object type and a factory that sets both of its fields: an
 * unlinked Integer id and an ObjectType blob.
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
public class DeliveryListFrameType {
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("DeliveryListFrame").setNotInDatabase();
    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Declared with asInteger rather than asLink, so no target type is attached to the id.
     */
    public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(true).asInteger();

    public static final BlobField<ObjectType> TYPE = FieldFactory.init(builder, "type", "TYPE").setNullAllowed(true).asBlob(ObjectType.class);

    /**
     * Sets ID then TYPE on a new frame; for example, frameMo(5, someType) gives ID 5 and TYPE
     * someType, and both fields are declared null-allowed.
     */
    public static ManagedObject frameMo(Integer id, ObjectType type) {
        return ManagedObjectBuilder.init(INSTANCE)
                .set(ID, id)
                .set(TYPE, type)
                .getMo();
    }
}

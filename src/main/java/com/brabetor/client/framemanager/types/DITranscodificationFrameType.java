/*
 * Defines the "DITranscodificationFrame" object type and a factory that fills both of its fields:
 * a nullable Integer id and a nullable ObjectType blob. Its fields and factory match
 * DeliveryListFrameType in everything but the type name.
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
public class DITranscodificationFrameType {
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("DITranscodificationFrame").setNotInDatabase();
    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * A plain IntegerField, not a LinkField, so the id is not tied to any target type; TYPE is
     * stored beside it.
     */
    public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(true).asInteger();

    public static final BlobField<ObjectType> TYPE = FieldFactory.init(builder, "type", "TYPE").setNullAllowed(true).asBlob(ObjectType.class);

    /**
     * Sets both values on a new frame; frameMo(12, someType) gives ID 12 and TYPE someType, and
     * either argument may be null.
     */
    public static ManagedObject frameMo(Integer id, ObjectType type) {
        return ManagedObjectBuilder.init(INSTANCE)
                .set(ID, id)
                .set(TYPE, type)
                .getMo();
    }
}

/*
 * Describes a "FormatFrame" object type, built with setNotInDatabase, that has a nullable integer
 * ID and a nullable blob holding an ObjectType. frameMo creates an instance of that type and fills
 * both fields.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;
import static com.brabetor.core.mo.ManagedObjectBuilder.init;

@Screen
public class FormatFrameType {

    /**
     * Must stay above INSTANCE and the field constants, because static initializers run in textual
     * order and a later declaration would leave builder null when they read it.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("FormatFrame").setNotInDatabase();
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = init(builder, "id", "ID").setNullAllowed(true).asInteger();
    public static final BlobField<ObjectType> TYPE = init(builder, "type", "TYPE").setNullAllowed(true).asBlob(ObjectType.class);

    public static ManagedObject frameMo(Integer id, ObjectType type) {
        return init(INSTANCE)
                .set(ID, id)
                .set(TYPE, type)
                .getMo();
    }

}

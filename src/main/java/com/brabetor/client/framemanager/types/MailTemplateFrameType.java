/*
 * Defines a non-database screen type carrying a nullable integer id and a nullable object type.
 * frameMo sets both on a new frame object.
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
public class MailTemplateFrameType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("MailTemplateFrame").setNotInDatabase();

    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Declared as a plain integer rather than a link field, so it names no target type.
     */
    public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(true).asInteger();

    /**
     * Stores an ObjectType metadata instance as a blob, the same class as INSTANCE itself. frameMo
     * pairs it with ID.
     */
    public static final BlobField<ObjectType> TYPE = FieldFactory.init(builder, "type", "TYPE").setNullAllowed(true).asBlob(ObjectType.class);


    public static ManagedObject frameMo(Integer id, ObjectType type) {
        return ManagedObjectBuilder.init(INSTANCE).set(ID, id).set(TYPE, type).getMo();
    }

}

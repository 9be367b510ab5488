/*
 * Defines the "FreeTypologiesFrame" object type, built with setNotInDatabase, whose single
 * nullable blob field carries a ManagedObject. frameMo wraps a given object in a new instance of
 * that type.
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
public class FreeTypologiesFrameType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("FreeTypologiesFrame").setNotInDatabase();
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final BlobField<ManagedObject> TYPOGEN_TYPE_MO = init(builder, "typogenTypeMo", "TYPOGEN_TYPE_MO").setNullAllowed(true).asBlob(ManagedObject.class);

    /**
     * The statically imported init resolves to ManagedObjectBuilder.init here because it is given
     * one ObjectType, while the field constant above uses the FieldFactory overload that takes a
     * builder and two names.
     */
    public static ManagedObject frameMo(ManagedObject typogenTypeMo) {
        return init(INSTANCE)
                .set(TYPOGEN_TYPE_MO, typogenTypeMo)
                .getMo();
    }

}

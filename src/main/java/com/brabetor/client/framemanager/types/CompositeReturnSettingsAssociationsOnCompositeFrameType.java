/*
 * Defines a screen object type whose only payload is one composite ManagedObject, stored as a
 * nullable blob, and builds that wrapper with frameMo. The type name is also published as the
 * OBJECT_TYPE_NAME constant.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;

@Screen
public class CompositeReturnSettingsAssociationsOnCompositeFrameType {

    /**
     * The same constant names the builder's object type, so code that refers to the type by name
     * and the type itself use one literal.
     */
    public static final String OBJECT_TYPE_NAME = "CompositeReturnSettingsAssociationsOnCompositeFrame";
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder(OBJECT_TYPE_NAME)
            .setNotInDatabase();
    public static final ObjectType INSTANCE = builder.getObjectType();
    public static final BlobField<ManagedObject> COMPOSITE_MO = FieldFactory.init(builder, "compositeMo", "COMPOSITE_MO").setNullAllowed(true).asBlob(ManagedObject.class);

    /**
     * Wraps the given composite, which may be null, in a new frame object under COMPOSITE_MO.
     */
    public static ManagedObject frameMo(ManagedObject composite) {
        return ManagedObjectBuilder.init(CompositeReturnSettingsAssociationsOnCompositeFrameType.INSTANCE).set(COMPOSITE_MO, composite).getMo();
    }
}

/*
 * Defines a non-database screen type whose single nullable field holds a whole index managed
 * object as a blob. frameMo wraps the given index object in a new frame object.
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
public class LaunchIndexCoefIntegrationFrameType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("LaunchIndexCoefIntegrationFrame").setNotInDatabase();

    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Nests a full managed object rather than a key or a link, unlike most of the frame fields
     * beside it.
     */
    public static final BlobField<ManagedObject> INDEX_MO = FieldFactory.init(builder, "indexMo", "INDEX_MO").setNullAllowed(true).asBlob(ManagedObject.class);


    public static ManagedObject frameMo(ManagedObject indexMo) {
        return ManagedObjectBuilder.init(INSTANCE).set(INDEX_MO,indexMo).getMo();
    }

}

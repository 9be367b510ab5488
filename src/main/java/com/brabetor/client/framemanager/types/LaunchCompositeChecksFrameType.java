/*
 * Defines a screen object type, kept out of the database, that carries a nullable entity selection
 * mode and a nullable selected object key as blobs. Each field is registered on the shared static
 * builder, and frameMo copies its two arguments into a new object of that type.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.typology.entities.EntitySelectionMode;

@Screen
public class LaunchCompositeChecksFrameType {

    /**
     * Declared before every field because Java runs static initializers top to bottom, and
     * FieldFactory.init needs the builder to be already set.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("LaunchCompositeChecksFrame").setNotInDatabase();

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final BlobField<EntitySelectionMode> ENTITY_SELECTION_MODE =   FieldFactory.init(builder, "entitySelectionMode", "ENTITY_SELECTION_MODE").setNullAllowed(true).asBlob(EntitySelectionMode.class);

    public static final BlobField<Key> SELECTED_MO_KEY = FieldFactory.init(builder, "selectedMoKey", "SELECTED_MO_KEY").setNullAllowed(true).asBlob(Key.class);


    public static ManagedObject frameMo(EntitySelectionMode entitySelectionMode, Key selectedMoKey) {
        return ManagedObjectBuilder.init(INSTANCE).set(ENTITY_SELECTION_MODE, entitySelectionMode).set(SELECTED_MO_KEY, selectedMoKey).getMo();
    }

}

/*
 * Declares a @Screen object type, built with setNotInDatabase, whose two nullable blob fields hold
 * an EntitySelectionMode and the Key of a selected managed object; frameMo packs both into one
 * managed object.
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

/**
 * Contains the MO with some additional informations to know which MO to purge.
 */
@Screen
public class ExternalPerfPurgeFrameType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("ExternalPerfPurgeFrame").setNotInDatabase();

    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Both fields are blobs, so the enum value and the Key object are stored as whole values
     * rather than as links to another type.
     */
    public static final BlobField<EntitySelectionMode> ENTITY_SELECTION_MODE = FieldFactory.init(builder, "entitySelectionMode",
            "ENTITY_SELECTION_MODE").setNullAllowed(true).asBlob(EntitySelectionMode.class);

    public static final BlobField<Key> SELECTED_MO_KEY = FieldFactory.init(builder, "selectedMoKey", "SELECTED_MO_KEY").setNullAllowed(true)
            .asBlob(Key.class);

    /**
     * Either argument may be null, as both fields are declared nullable.
     */
    public static ManagedObject frameMo(EntitySelectionMode entitySelectionMode, Key selectedMoKey) {
        return ManagedObjectBuilder.init(INSTANCE).set(ENTITY_SELECTION_MODE, entitySelectionMode).set(SELECTED_MO_KEY, selectedMoKey).getMo();
    }
}

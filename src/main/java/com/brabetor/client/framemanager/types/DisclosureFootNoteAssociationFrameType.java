/*
 * Defines the "DisclosureFootNoteAssociationFrame" object type, which has no fields, and a factory
 * that returns a new empty instance of it.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;

@Screen
public class DisclosureFootNoteAssociationFrameType {
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("DisclosureFootNoteAssociationFrame").setNotInDatabase();
    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Sets no values because the builder registers no fields; each call returns a separate object.
     */
    public static ManagedObject frameMo() {
        return ManagedObjectBuilder.init(INSTANCE)
                .getMo();
    }
}

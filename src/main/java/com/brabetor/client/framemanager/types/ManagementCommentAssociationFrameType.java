/*
 * Defines a non-database screen type with no fields, so frameMo yields an empty frame object whose
 * only content is its type.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;

@Screen
public class ManagementCommentAssociationFrameType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("ManagementCommentAssociationFrame").setNotInDatabase();

    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Takes no arguments because the type declares no fields to set.
     */
    public static ManagedObject frameMo() {
        return ManagedObjectBuilder.init(INSTANCE).
        getMo();
    }

}

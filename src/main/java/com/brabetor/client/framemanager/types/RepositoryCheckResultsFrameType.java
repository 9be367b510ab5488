/*
 * Builds the in-memory object that carries a single MoAccess into a repository-check results
 * screen. The object type comes from a builder flagged with setNotInDatabase(), and frameMo fills
 * its one blob field.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;

@Screen
public class RepositoryCheckResultsFrameType {

    /**
     * This line must stay above INSTANCE and MO_ACCESS. Static fields initialize in textual order,
     * so a field declared before it would receive a null builder.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("RepositoryCheckResultsFrame").setNotInDatabase();
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final BlobField<MoAccess> MO_ACCESS = FieldFactory.init(builder, "moAccess", "MO_ACCESS").asBlob(MoAccess.class);

    public static ManagedObject frameMo(final MoAccess moAccess){
        return ManagedObjectBuilder.init(INSTANCE)
                .set(MO_ACCESS, moAccess)
                .getMo();
    }
}

/*
 * Defines a @Screen object type, built with setNotInDatabase, for a fees-by-share frame whose only
 * field is a nullable blob holding a FeeEntityProvider; frameMo wraps a given provider in one
 * managed object.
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
public class FeesByShareFrameType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("feesByShareFrame").setNotInDatabase();

    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * The provider is stored as a whole object, not as ids, so the portfolio id, share id and
     * association kind all arrive through one value.
     */
    public static final BlobField<FeeEntityProvider> ENTITY_PROVIDER = FieldFactory.init(builder, "entityProvider", "ENTITY_PROVIDER")
            .setNullAllowed(true).asBlob(FeeEntityProvider.class);

    public static ManagedObject frameMo(FeeEntityProvider entityProvider) {
        return ManagedObjectBuilder.init(INSTANCE).set(ENTITY_PROVIDER, entityProvider).getMo();
    }

}

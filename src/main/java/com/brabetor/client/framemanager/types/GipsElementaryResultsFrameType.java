/*
 * Defines the "GipsElementaryResultsFrame" object type, which bundles a MoAccess, an optional
 * composite result object, an optional TableModelInstanceProvider and a model id. frameMo packs
 * the four values into one frame object.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.client.table.TableModelInstanceProvider;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;
import static com.brabetor.core.mo.ManagedObjectBuilder.init;

@Screen
public class GipsElementaryResultsFrameType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("GipsElementaryResultsFrame").setNotInDatabase();
    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * MO_ACCESS is declared without setNullAllowed(true), as is MODEL_ID, while the two blob
     * fields between them allow null.
     */
    public static final BlobField<MoAccess> MO_ACCESS = init(builder, "moAccess", "MO_ACCESS").asBlob(MoAccess.class);
    public static final BlobField<ManagedObject> COMPOSITE_RESULT_MO = init(builder, "compositeResultMo", "COMPOSITE_RESULT_MO").setNullAllowed(true).asBlob(ManagedObject.class);
    /**
     * Typed as BlobField<TableModelInstanceProvider>, so the provider object itself is what this
     * field holds.
     */
    public static final BlobField<TableModelInstanceProvider> MODEL_INSTANCE_PROVIDER = init(builder, "modelInstanceProvider", "MODEL_INSTANCE_PROVIDER").setNullAllowed(true).asBlob(TableModelInstanceProvider.class);
    /**
     * A plain integer field, unlike the composite and firm ids in the GIPS results frames, which
     * use asLink.
     */
    public static final IntegerField MODEL_ID = init(builder, "modelId", "MODEL_ID").asInteger();

    /**
     * Sets the four fields in declaration order; compositeResultMo and modelInstanceProvider are
     * the arguments whose fields accept null.
     */
    public static ManagedObject frameMo(MoAccess moAccess, ManagedObject compositeResultMo, TableModelInstanceProvider modelInstanceProvider, Integer modelId) {
        return init(INSTANCE)
                .set(MO_ACCESS, moAccess)
                .set(COMPOSITE_RESULT_MO, compositeResultMo)
                .set(MODEL_INSTANCE_PROVIDER, modelInstanceProvider)
                .set(MODEL_ID, modelId)
                .getMo();
    }

}

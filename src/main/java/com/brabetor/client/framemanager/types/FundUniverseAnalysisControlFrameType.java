/*
 * Defines the "FundUniverseAnalysisControlFrame" object type with two nullable blobs: a
 * ManagedObject under FUA_MO and a MoList under FUA_COMPOSITION_SHARE_MOS. frameMo packs both
 * values into one frame object.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;
import static com.brabetor.core.mo.ManagedObjectBuilder.init;

@Screen
public class FundUniverseAnalysisControlFrameType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("FundUniverseAnalysisControlFrame").setNotInDatabase();
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final BlobField<ManagedObject> FUA_MO = init(builder, "fuaMo", "FUA_MO").setNullAllowed(true).asBlob(ManagedObject.class);
    /**
     * Typed as BlobField<MoList>, so the whole list is set as a single field value rather than as
     * one field per element.
     */
    public static final BlobField<MoList> FUA_COMPOSITION_SHARE_MOS = init(builder, "fuaCompositionShareMos", "FUA_COMPOSITION_SHARE_MOS").setNullAllowed(true).asBlob(MoList.class);

    /**
     * Sets the fields in declaration order, object first and then list; both fields are declared
     * null-allowed, so either argument may be null.
     */
    public static ManagedObject frameMo(ManagedObject fuaMo, MoList fuaCompositionShareMos) {
        return init(INSTANCE)
                .set(FUA_MO, fuaMo)
                .set(FUA_COMPOSITION_SHARE_MOS, fuaCompositionShareMos)
                .getMo();
    }

}

/*
 * Defines the "EffectOverridePreviewFrame" object type and a factory that fills both of its
 * fields: a MoSet blob and an EffectOverrideConfiguration blob. Like EffectOverrideFrameType, it
 * has no @Screen annotation and names a table instead of calling setNotInDatabase.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoSet;

public class EffectOverridePreviewFrameType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("EffectOverridePreviewFrame").setTableName("EFFECT_OVERRIDE_PREVIEW_FRAME");
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final BlobField<MoSet> MO_SET = FieldFactory.init(builder, "moSet", "MO_SET").asBlob(MoSet.class);

    /**
     * Uses the same blob type as ACTION_CONFIGURATION in EffectOverrideFrameType, so one
     * configuration value fits either frame.
     */
    public static final BlobField<EffectOverrideConfiguration> PREVIEW_CONFIGURATION = FieldFactory.init(builder, "previewConfiguration", "PREVIEW_CONFIGURATION").asBlob(EffectOverrideConfiguration.class);

    /**
     * Sets MO_SET and then PREVIEW_CONFIGURATION on a new frame; neither field is declared
     * null-allowed.
     */
    public static ManagedObject frameMo(MoSet moSet, EffectOverrideConfiguration previewConfiguration){
        return ManagedObjectBuilder.init(INSTANCE)
                .set(MO_SET, moSet)
                .set(PREVIEW_CONFIGURATION, previewConfiguration)
                .getMo();
    }

}

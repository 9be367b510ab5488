/*
 * Defines the "EffectOverrideFrame" object type, which wraps one EffectOverrideConfiguration blob,
 * and a factory that builds an instance from it. Unlike the @Screen frame types in this package,
 * its builder calls setTableName("EFFECT_OVERRIDE_FRAME") instead of setNotInDatabase.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;

public class EffectOverrideFrameType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("EffectOverrideFrame").setTableName("EFFECT_OVERRIDE_FRAME");
    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Declared without setNullAllowed.
     */
    public static final BlobField<EffectOverrideConfiguration> ACTION_CONFIGURATION = FieldFactory.init(builder, "actionConfiguration", "ACTION_CONFIGURATION").asBlob(EffectOverrideConfiguration.class);

    /**
     * Sets the configuration on a new frame object and returns it.
     */
    public static ManagedObject frameMo(EffectOverrideConfiguration actionConfiguration){
        return ManagedObjectBuilder.init(INSTANCE)
                .set(ACTION_CONFIGURATION, actionConfiguration)
                .getMo();
    }

}

/*
 * Defines a screen object type that may carry one setting ManagedObject as a nullable blob. It has
 * two factories: one leaves the setting unset, and the other stores the setting it is given.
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
public class CompositeReturnSettingsFrameType {
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("CompositeReturnSettingsFrame").setNotInDatabase();
    public static final ObjectType INSTANCE = builder.getObjectType();
    public static final BlobField<ManagedObject> SETTING_MO = FieldFactory.init(builder, "settingMo", "SETTING_MO").setNullAllowed(true).asBlob(ManagedObject.class);

    /**
     * Builds the frame object without touching SETTING_MO; frameMo(null) below differs because it
     * sets that field explicitly to null.
     */
    public static ManagedObject frameMo() {
        return ManagedObjectBuilder.init(CompositeReturnSettingsFrameType.INSTANCE).getMo();
    }

    /**
     * Stores settingMo under SETTING_MO; null is accepted because the field allows it.
     */
    public static ManagedObject frameMo(ManagedObject settingMo) {
        return ManagedObjectBuilder.init(CompositeReturnSettingsFrameType.INSTANCE).set(SETTING_MO, settingMo).getMo();
    }
}

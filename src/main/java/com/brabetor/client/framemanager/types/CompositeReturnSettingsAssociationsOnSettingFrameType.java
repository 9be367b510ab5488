/*
 * Defines a screen object type whose only payload is one setting ManagedObject, stored as a
 * nullable blob, and builds that wrapper with frameMo. The type name is also published as the
 * OBJECT_TYPE_NAME constant.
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
public class CompositeReturnSettingsAssociationsOnSettingFrameType {

    /**
     * The same constant names the builder's object type, so code that refers to the type by name
     * and the type itself share one literal.
     */
    public static final String OBJECT_TYPE_NAME = "CompositeReturnSettingsAssociationsOnSettingFrame";
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder(OBJECT_TYPE_NAME)
            .setNotInDatabase();
    public static final ObjectType INSTANCE = builder.getObjectType();
    public static final BlobField<ManagedObject> SETTING_MO = FieldFactory.init(builder, "settingMo", "SETTING_MO").setNullAllowed(true).asBlob(ManagedObject.class);

    /**
     * Wraps the given setting, which may be null, in a new frame object under SETTING_MO.
     */
    public static ManagedObject frameMo(ManagedObject setting) {
        return ManagedObjectBuilder.init(CompositeReturnSettingsAssociationsOnSettingFrameType.INSTANCE).set(SETTING_MO, setting).getMo();
    }
}

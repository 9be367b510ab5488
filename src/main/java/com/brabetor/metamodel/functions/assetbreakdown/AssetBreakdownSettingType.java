/*
 * Declares the metamodel type for asset breakdown settings in table ASSET_ALLOCATION_SETTING, with
 * a non-null integer ID as key and a non-null NAME that the static block registers as the field
 * used to name these objects in text.
 */
package com.brabetor.metamodel.functions.assetbreakdown;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

public class AssetBreakdownSettingType {
    /**
     * Must stay above the fields because static initializers run in textual order, so any
     * FieldFactory.init call placed before it would find it null.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder(
            "AssetBreakdownSetting").setTableName("ASSET_ALLOCATION_SETTING");

    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * ID - Can be considered as a technical field.
     */
    public static final IntegerField ID = FieldFactory.init(builder, "id",
            "ASSET_ALLOCATION_SETTING_ID").setNullAllowed(false).asInteger();


    /**
     * Name.
     */
    public static final StringField NAME = FieldFactory.init(builder, "name",
            "ASSET_ALLOCATION_SETTING_NAME").setNullAllowed(false).asString();


    static {
        builder.addKey(ID);
        builder.createIndexFromPk();
        TypeStringifiers.setNamingField(builder, NAME);
    }
}

/*
 * Declares the link table SETTING_SLOT_EXCEPTION_GROUP, where each row pairs one asset breakdown
 * setting slot with one UdGroupType group and the pair forms the primary key. The static block
 * adds the key slot first and then group, builds the key index and adds a second index.
 */
package com.brabetor.metamodel.functions.assetbreakdown;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.segmentation.UdGroupType;

public class AssetBreakdownSlotExceptionGroupType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder(
            "AssetBreakdownSlotExceptionGroupType").setTableName(
            "SETTING_SLOT_EXCEPTION_GROUP");

    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Component of the PK part 1/2.
     */
    public static final LinkField SETTING_SLOT_ID = FieldFactory.init(builder, "settingSlotId",
            "SETTING_SLOT_ID").asLink(AssetBreakdownSettingSlotType.INSTANCE);

    /**
     * Component of the PK part 2/2.
     */
    public static final LinkField UD_GROUP_ID = FieldFactory.init(builder, "udGroupId", "UD_GROUP_ID").asLink(
            UdGroupType.INSTANCE);
    

    static {
        builder.addKey(SETTING_SLOT_ID);
        builder.addKey(UD_GROUP_ID);
        builder.createIndexFromPk();
        // This second index covers UD_GROUP_ID on its own, apart from the key index, whose columns
        // were added slot first.
        builder.createIndex("SETTING_SLOT_EXC_GRP_IDX").add(UD_GROUP_ID);
    }
}

/*
 * Describes the SharePeriodCompo table, where each row attaches one frequency period to a setting
 * group; the two links form the primary key and an index is built from it.
 */
package com.brabetor.metamodel.portfolio;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.typology.TFrequencyType;

public class SettingPeriodCompoType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("SharePeriodCompo").setTableName("SHARE_PERIOD_COMPO");
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final LinkField PERIOD_ID = FieldFactory.init(builder, "periodId", "PERIOD_ID").asLink(TFrequencyType.INSTANCE);
    public static final LinkField SETTING_GROUP_ID = FieldFactory.init(builder, "shareGroupId", "SHARE_GROUP_ID").asLink(SettingGroupType.INSTANCE);

    static {
        // The key lists the period before the group, the reverse of the order used in
        // SettingGroupCompoType.
        builder.addKey(PERIOD_ID);
        builder.addKey(SETTING_GROUP_ID);
        builder.createIndexFromPk();
    }
}

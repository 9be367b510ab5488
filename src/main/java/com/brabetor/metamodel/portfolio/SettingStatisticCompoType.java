/*
 * Describes the ShareStatisticCompo table, where each row attaches one indicator to a setting
 * group, keyed on the pair of links.
 */
package com.brabetor.metamodel.portfolio;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.typology.TIndicatorType;

public class SettingStatisticCompoType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("ShareStatisticCompo").setTableName("SHARE_STATISTIC_COMPO");
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final LinkField STATISTIC_ID = FieldFactory.init(builder, "statisticId", "STATISTIC_ID").asLink(TIndicatorType.INSTANCE);
    public static final LinkField SETTING_GROUP_ID = FieldFactory.init(builder, "shareGroupId", "SHARE_GROUP_ID").asLink(SettingGroupType.INSTANCE);

    static {
        // Both keys are added before createIndexFromPk runs, so the index covers both the
        // indicator and the group.
        builder.addKey(STATISTIC_ID);
        builder.addKey(SETTING_GROUP_ID);
        builder.createIndexFromPk();
    }
}

/*
 * Describes the ShareGroupCompo table, where each row ties a setting group to a total return
 * setting, keyed on the pair of links.
 */
package com.brabetor.metamodel.portfolio;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;

public class SettingGroupCompoType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("ShareGroupCompo").setTableName("SHARE_GROUP_COMPO");
	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final LinkField SETTING_GROUP_ID = FieldFactory.init(builder, "shareGroupId", "SHARE_GROUP_ID").asLink(SettingGroupType.INSTANCE);
	public static final LinkField PERF_SETTING_ID = FieldFactory.init(builder, "perfSettingId", "SHARE_PERF_SETTING_ID").asLink(TotalReturnSettingType.INSTANCE);

	static {
		builder.addKey(SETTING_GROUP_ID);
		builder.addKey(PERF_SETTING_ID);
		// Runs after both addKey calls so the primary-key index is built on the complete pair.
		builder.createIndexFromPk();
	}
}

/*
 * Describes a screen object type for a total-return setting-group frame and builds ManagedObject
 * instances of it. The two field definitions are registered on the static builder as the class
 * initializes, and the frameMo overloads then fill them. Both fields are marked as allowing null.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.portfolio.SettingGroupType;

@Screen
public class TotalReturnSettingGroupsFrameType {
	/**
	 * Must stay above INSTANCE and the field constants, because static initializers run in textual
	 * order and each of them reads this builder.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TotalReturnSettingGroupsFrame").setNotInDatabase();
	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final LinkField SETTING_GROUP_ID = FieldFactory.init(builder, "settingGroupId", "SETTING_GROUP_ID").setNullAllowed(true).asLink(SettingGroupType.INSTANCE);
	
	public static final IntegerField TAB_INDEX = FieldFactory
			.init(builder, "tabIndex", "TAB_INDEX").setNullAllowed(true).asInteger();

	public static ManagedObject frameMo(Integer settingGroupId) {
		return ManagedObjectBuilder.init(INSTANCE)
				.set(SETTING_GROUP_ID, settingGroupId)
				.getMo();
	}
	
	/**
	 * Unlike the one-argument overload, which never sets TAB_INDEX, this one also fills the tab
	 * index.
	 */
	public static ManagedObject frameMo(Integer settingGroupId, Integer tabIndex) {
		return ManagedObjectBuilder.init(INSTANCE)
				.set(SETTING_GROUP_ID, settingGroupId)
				.set(TAB_INDEX, tabIndex)
				.getMo();
	}
}

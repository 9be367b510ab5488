/*
 * Builds a frame object that carries one setting id in one of two nullable link fields, chosen by
 * a flag. Both link fields are private, so from outside this class only frameMo can set them.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.assetAllocation.setting.AssetAllocationReportComponentSettingType;
import com.brabetor.metamodel.assetAllocation.setting.AssetAllocationReportSettingType;

@Screen
public class AssetAllocationSettingFrameType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("assetAllocationSettingFrame").setNotInDatabase();
	public static final ObjectType INSTANCE = builder.getObjectType();
	private static final LinkField COMPONENT_ID = FieldFactory.init(builder, "componentId").setNullAllowed(true).asLink(AssetAllocationReportComponentSettingType.INSTANCE);
	private static final LinkField TEMPLATE_ID = FieldFactory.init(builder, "templateId").setNullAllowed(true).asLink(AssetAllocationReportSettingType.INSTANCE);

	/**
	 * The same id goes to TEMPLATE_ID when linkTemplate is true and to COMPONENT_ID otherwise, and
	 * the other field is never set; for example, frameMo(7, true) fills only TEMPLATE_ID with 7.
	 */
	public static ManagedObject frameMo(Integer settingId, boolean linkTemplate) {
		if (linkTemplate) {
			return ManagedObjectBuilder.init(INSTANCE).set(TEMPLATE_ID, settingId).getMo();
		}
		return ManagedObjectBuilder.init(INSTANCE).set(COMPONENT_ID, settingId).getMo();
	}
}

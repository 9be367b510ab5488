/*
 * Defines the per-language table for asset allocation report component settings,
 * REP_ASSET_ALLOC_LG_SETTING. Each row holds a name for one component setting in one language, and
 * the parent setting id plus the language code form the key.
 */
package com.brabetor.metamodel.assetAllocation.setting;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;

public class AssetAllocationReportComponentSettingLgType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("AssetAllocationReportComponentSettingLg").setTableName("REP_ASSET_ALLOC_LG_SETTING");

	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * ID links each row to its parent component setting, so it does not hold a value of its own.
	 */
	public static final LinkField ID = FieldFactory.init(builder, "id", "ID").asLink(AssetAllocationReportComponentSettingType.INSTANCE);

	public static final StringField LANGUAGE_ISO_CODE = FieldFactory.init(builder, "isoCode", "LANGUAGE_ISO_CODE").setNullAllowed(false).asString(3);

	public static final StringField NAME = FieldFactory.init(builder, "name", "NAME").asString(80);

	static {
		// Key order matters: the id comes first and the language code second. Code that reads the
		// language code by key position, as AuditLgInfo does with getKeyFields().get(1), depends
		// on this.
		builder.addKey(ID);
		builder.addKey(LANGUAGE_ISO_CODE);
		builder.createIndexFromPk();
	}

}

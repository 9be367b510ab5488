/*
 * Declares the metamodel type for stored asset allocation report settings in
 * REP_ASSET_ALLOC_SETTING, with the standard id, code, name and XML fields of the settings builder
 * plus a folder link. Unlike the component setting type, it adds no index, stringifier or language
 * table.
 */
package com.brabetor.metamodel.assetAllocation.setting;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.XmlSettingsTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.metamodel.misc.FolderType;

public class AssetAllocationReportSettingType {

	private static final XmlSettingsTypeBuilder builder = new XmlSettingsTypeBuilder("AssetAllocationReportSetting").setTableName("REP_ASSET_ALLOC_SETTING").setDefaultKey();

	public static final ObjectType INSTANCE = builder.getObjectType();
	
	public static final IntegerField ID = builder.getIdField();
	
	public static final StringField CODE = builder.getCodeField();
	
	public static final StringField NAME = builder.getNameField();
	
	public static final StringField XML = builder.getXmlField();

	/**
	 * New rows go to folder -4 when no folder is set, distinct from the component settings'
	 * default of -3.
	 */
	public static final LinkField FOLDER_ID = FieldFactory.init(builder, "folderId", "FOLDER_ID").setDefaultValue(-4).asLink(FolderType.INSTANCE);
	
}

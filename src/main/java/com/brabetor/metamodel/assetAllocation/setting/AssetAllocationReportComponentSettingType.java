/*
 * Declares the metamodel type for stored asset allocation report component settings: the id, code,
 * name and XML fields from the settings builder in REP_ASSET_ALLOC_COMP_SETTING, plus a folder
 * link and a component type. The static block adds a code index and a tooltip stringifier that
 * marks external components. After initialization it also attaches the language table that carries
 * the translated name.
 */
package com.brabetor.metamodel.assetAllocation.setting;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.XmlSettingsTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.gips.TAssetAllocationComponentTypeType;
import com.brabetor.metamodel.misc.FolderType;

public class AssetAllocationReportComponentSettingType {

	private static final XmlSettingsTypeBuilder builder = new XmlSettingsTypeBuilder("AssetAllocationReportComponentSetting").setTableName("REP_ASSET_ALLOC_COMP_SETTING").setDefaultKey();

	public static final ObjectType INSTANCE = builder.getObjectType();
	
	public static final IntegerField ID = builder.getIdField();
	
	public static final StringField CODE = builder.getCodeField();
	
	public static final StringField NAME = builder.getNameField();
	
	public static final StringField XML = builder.getXmlField();
	
	/**
	 * New rows go to folder -3 when no folder is set.
	 */
	public static final LinkField FOLDER_ID = FieldFactory.init(builder, "folderId", "FOLDER_ID").setDefaultValue(-3).asLink(FolderType.INSTANCE);

	public static final int NOT_IN_DB_SIMULATED = -100;
	
	/**
	 * Defaults to -1 when unset, and is declared as a soft link rather than a plain link like
	 * FOLDER_ID.
	 */
	public static final LinkField COMPONENT_TYPE_ID	= FieldFactory.init(builder, "componentTypeId", "COMPONENT_TYPE_ID").
			setDefaultValue(-1).
			asSoftLink(TAssetAllocationComponentTypeType.INSTANCE);

	
	static {
		
		builder.createIndex("IDX_REP_ASSET_ALLOC_CODE").add(CODE);
		
		// Tooltip text starts from this type's regular stringifier output. For components that
		// TAssetAllocationComponentTypeType reports as external, it appends the localized external
		// marker in parentheses after the name.
		TypeStringifiers.registerTooltipStringifier(INSTANCE, (mo, moSet) -> {

			String name = TypeStringifiers.getStringifier(INSTANCE).toString(mo, moSet);
				
			if (TAssetAllocationComponentTypeType.isExternal(mo)) {
				name += " (" + ATRResource.getString("AA01.component.external") + ")";
			}
			return name;
		});

		// Deferred through postInit because the language type's own static ID field links back to
		// this INSTANCE. Touching that class inside this static block would run its initializer
		// while this class is still initializing.
		builder.postInit(() -> builder.createLg(AssetAllocationReportComponentSettingLgType.INSTANCE).translateName(AssetAllocationReportComponentSettingLgType.NAME));
	}

}

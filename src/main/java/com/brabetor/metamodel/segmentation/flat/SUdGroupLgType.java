/*
 * Describes the SUdGroupLg object type, mapped to table S_UD_GROUP_LG. Each row covers one segment
 * root, level group and language. It holds that language's top, bottom and up to eight
 * intermediate names, with the group's level and order. The fields are created against a shared
 * builder in declaration order, and the static block then declares the key and indexes on that
 * builder.
 */
package com.brabetor.metamodel.segmentation.flat;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class SUdGroupLgType {

	/**
	 * INSTANCE is taken from this builder, and every field and key declaration below registers
	 * with the same builder.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("SUdGroupLg").setSoftKey().setTableName("S_UD_GROUP_LG");

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField LEVEL_UD_GROUP_ID = FieldFactory.init(builder, "levelUdGroupId", "LEVEL_UD_GROUP_ID").setNullAllowed(false).asInteger();

	public static final IntegerField ROOT_UD_GROUP_ID = FieldFactory.init(builder, "rootUdGroupId", "ROOT_UD_GROUP_ID").setNullAllowed(false).asInteger();

	public static final IntegerField GROUP_LEVEL = FieldFactory.init(builder, "groupLevel", "GROUP_LEVEL").asInteger();

	public static final IntegerField GROUP_ORDER = FieldFactory.init(builder, "groupOrder", "GROUP_ORDER").asInteger();

	public static final StringField LANGUAGE_ISO_CODE = FieldFactory.init(builder, "isoCode", "LANGUAGE_ISO_CODE").setNullAllowed(false).asString(3);

	/**
	 * Java names and column names differ here: topName is stored in column TOP_LEVEL and
	 * bottomName in BOTTOM.
	 */
	public static final StringField TOP_NAME = FieldFactory.init(builder, "topName", "TOP_LEVEL").asString(255);

	public static final StringField BOTTOM_NAME = FieldFactory.init(builder, "bottomName", "BOTTOM").asString(255);

	/**
	 * FlatClassificationUpdater finds these fields by the name "levelName" plus a number from 1 to
	 * 8, so renaming one breaks that lookup.
	 */
	public static final StringField LEVEL_NAME1 = FieldFactory.init(builder, "levelName1", "LEVEL1").asString(255);

	public static final StringField LEVEL_NAME2 = FieldFactory.init(builder, "levelName2", "LEVEL2").asString(255);

	public static final StringField LEVEL_NAME3 = FieldFactory.init(builder, "levelName3", "LEVEL3").asString(255);

	public static final StringField LEVEL_NAME4 = FieldFactory.init(builder, "levelName4", "LEVEL4").asString(255);

	public static final StringField LEVEL_NAME5 = FieldFactory.init(builder, "levelName5", "LEVEL5").asString(255);

	public static final StringField LEVEL_NAME6 = FieldFactory.init(builder, "levelName6", "LEVEL6").asString(255);

	public static final StringField LEVEL_NAME7 = FieldFactory.init(builder, "levelName7", "LEVEL7").asString(255);

	public static final StringField LEVEL_NAME8 = FieldFactory.init(builder, "levelName8", "LEVEL8").asString(255);

	static {
		// The composite key is root id, level group id and language, the same three fields
		// FlatClassificationUpdater sets when it builds keys for this type.
		builder.addKey(ROOT_UD_GROUP_ID);
		builder.addKey(LEVEL_UD_GROUP_ID);
		builder.addKey(LANGUAGE_ISO_CODE);
		builder.createIndexFromPk();
		// A second index covers the level group id on its own.
		builder.createIndex("S_UD_GROUP_LG_PERF_IDX").add(LEVEL_UD_GROUP_ID);
	}
}

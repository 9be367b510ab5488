/*
 * Declares the metamodel for the S_UD_GROUP table, where each row pairs a root user-defined group
 * with a group at some level and carries a level number, an order, and a name and code for the
 * top, the bottom and levels 1 to 8 as separate columns. Each column is registered on one shared
 * builder by the static field initializers, in textual order. The static block runs after all of
 * them, so every field it uses is already set when it makes the two group links the composite key
 * and adds indexes.
 */
package com.brabetor.metamodel.segmentation.flat;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.metamodel.segmentation.UdGroupType;

public class SUdGroupType {
	/**
	 * Declared before every field because each initializer passes it to FieldFactory.init; moving
	 * it lower would make those references illegal forward references and the class would not
	 * compile.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("SUdGroup")
			.setTableName("S_UD_GROUP");

	public static final int MAX_GROUP = 9;
	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * Both links target UdGroupType; together with LEVEL_UD_GROUP_ID this column forms the key set
	 * up in the static block, so a root group can appear in many rows, one per level group.
	 */
	public final static LinkField ROOT_UD_GROUP_ID = FieldFactory
			.init(builder, "rootUdGroupId", "ROOT_UD_GROUP_ID").asLink(UdGroupType.INSTANCE);
	public final static LinkField LEVEL_UD_GROUP_ID = FieldFactory
			.init(builder, "levelUdGroupId", "LEVEL_UD_GROUP_ID").asLink(UdGroupType.INSTANCE);

	/**
	 * Plain integer columns with no null constraint set here, unlike the non-null fields in the
	 * sibling segment types.
	 */
	public final static IntegerField GROUP_LEVEL = FieldFactory
			.init(builder, "groupLevel", "GROUP_LEVEL").asInteger();
	public final static IntegerField GROUP_ORDER = FieldFactory
			.init(builder, "groupOrder", "GROUP_ORDER").asInteger();

	/**
	 * Names hold up to 255 characters and codes up to 20. The property topName is stored in column
	 * TOP_LEVEL and bottomName in column BOTTOM, so for these two fields the column name does not
	 * follow the property name.
	 */
	public final static StringField TOP_NAME = FieldFactory.init(builder,
			"topName", "TOP_LEVEL").asString(255);
	public final static StringField TOP_CODE = FieldFactory.init(builder,
			"topCode", "TOP_CODE").asString(20);
	public final static StringField BOTTOM_NAME = FieldFactory.init(builder,
			"bottomName", "BOTTOM").asString(255);
	public final static StringField BOTTOM_CODE = FieldFactory.init(builder,
			"bottomCode", "BOTTOM_CODE").asString(20);

	/**
	 * Levels 1 to 8 each get a pair of columns: a 255-character name in LEVELn and a 20-character
	 * code in LEVELn_CODE.
	 */
	public final static StringField LEVEL_NAME1 = FieldFactory.init(builder,
			"levelName1", "LEVEL1").asString(255);
	public final static StringField LEVEL_CODE1 = FieldFactory.init(builder,
			"levelCode1", "LEVEL1_CODE").asString(20);
	public final static StringField LEVEL_NAME2 = FieldFactory.init(builder,
			"levelName2", "LEVEL2").asString(255);
	public final static StringField LEVEL_CODE2 = FieldFactory.init(builder,
			"levelCode2", "LEVEL2_CODE").asString(20);
	public final static StringField LEVEL_NAME3 = FieldFactory.init(builder,
			"levelName3", "LEVEL3").asString(255);
	public final static StringField LEVEL_CODE3 = FieldFactory.init(builder,
			"levelCode3", "LEVEL3_CODE").asString(20);
	public final static StringField LEVEL_NAME4 = FieldFactory.init(builder,
			"levelName4", "LEVEL4").asString(255);
	public final static StringField LEVEL_CODE4 = FieldFactory.init(builder,
			"levelCode4", "LEVEL4_CODE").asString(20);
	public final static StringField LEVEL_NAME5 = FieldFactory.init(builder,
			"levelName5", "LEVEL5").asString(255);
	public final static StringField LEVEL_CODE5 = FieldFactory.init(builder,
			"levelCode5", "LEVEL5_CODE").asString(20);
	public final static StringField LEVEL_NAME6 = FieldFactory.init(builder,
			"levelName6", "LEVEL6").asString(255);
	public final static StringField LEVEL_CODE6 = FieldFactory.init(builder,
			"levelCode6", "LEVEL6_CODE").asString(20);
	public final static StringField LEVEL_NAME7 = FieldFactory.init(builder,
			"levelName7", "LEVEL7").asString(255);
	public final static StringField LEVEL_CODE7 = FieldFactory.init(builder,
			"levelCode7", "LEVEL7_CODE").asString(20);
	public final static StringField LEVEL_NAME8 = FieldFactory.init(builder,
			"levelName8", "LEVEL8").asString(255);
	public final static StringField LEVEL_CODE8 = FieldFactory.init(builder,
			"levelCode8", "LEVEL8_CODE").asString(20);

	static {
		// The key columns are added root first, then level, before createIndexFromPk is called, so
		// that the index is built from both of them.
		builder.addKey(ROOT_UD_GROUP_ID);
		builder.addKey(LEVEL_UD_GROUP_ID);
		builder.createIndexFromPk();
		// This index covers the level group alone, so lookups that filter only on the level link
		// do not depend on the composite key, which starts with the root link.
		builder.createIndex("S_UD_GROUP_ROOT_IDX").add(LEVEL_UD_GROUP_ID);
	}
}

/*
 * Declares the S_UD_SEGMENT table, which places a user-defined segment within a user-defined group
 * with a level and order and stores the codes of its top, levels 1 to 8 and bottom as separate
 * columns. Each column is registered on a shared builder by the static field initializers, in
 * order. The static block runs after them, makes the segment and group pair the key, and indexes
 * the group. SUdSegmentLgType's foreign key points at this same pair.
 */
package com.brabetor.metamodel.segmentation.flat;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdSegmentType;

public class SUdSegmentType {
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("SUdSegment")
			.setTableName("S_UD_SEGMENT");
	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * Hard links to UdSegmentType and UdGroupType; the label table uses soft links on columns of
	 * the same names and reaches this table through its foreign key instead.
	 */
	public final static LinkField UD_SEGMENT_ID = FieldFactory.init(builder, "udSegmentId", "UD_SEGMENT_ID").asLink(
			UdSegmentType.INSTANCE);
	public final static LinkField USER_DEFINED_GROUP_ID = FieldFactory.init(builder, "userDefinedGroupId",
			"USER_DEFINED_GROUP_ID").asLink(UdGroupType.INSTANCE);

	public final static IntegerField GROUP_LEVEL = FieldFactory.init(builder, "groupLevel", "GROUP_LEVEL").asInteger();
	public final static IntegerField GROUP_ORDER = FieldFactory.init(builder, "groupOrder", "GROUP_ORDER").asInteger();

	/**
	 * TOP_CODE is the only code column declared non-null. The code columns here use asString()
	 * with no length, unlike the 20-character codes in SUdGroupType.
	 */
	public final static StringField TOP_CODE = FieldFactory.init(builder, "topCode", "TOP_CODE").setNullAllowed(false)
			.asString();
	public final static StringField LEVEL1_CODE = FieldFactory.init(builder, "level1Code", "LEVEL1_CODE").asString();
	public final static StringField LEVEL2_CODE = FieldFactory.init(builder, "level2Code", "LEVEL2_CODE").asString();
	public final static StringField LEVEL3_CODE = FieldFactory.init(builder, "level3Code", "LEVEL3_CODE").asString();
	public final static StringField LEVEL4_CODE = FieldFactory.init(builder, "level4Code", "LEVEL4_CODE").asString();
	public final static StringField LEVEL5_CODE = FieldFactory.init(builder, "level5Code", "LEVEL5_CODE").asString();
	public final static StringField LEVEL6_CODE = FieldFactory.init(builder, "level6Code", "LEVEL6_CODE").asString();
	public final static StringField LEVEL7_CODE = FieldFactory.init(builder, "level7Code", "LEVEL7_CODE").asString();
	public final static StringField LEVEL8_CODE = FieldFactory.init(builder, "level8Code", "LEVEL8_CODE").asString();
	public final static StringField BOTTOM_CODE = FieldFactory.init(builder, "bottomCode", "BOTTOM_CODE").asString();

	static {
		// The key is segment first, then group, the same order in which SUdSegmentLgType's foreign
		// key lists its columns.
		builder.addKey(UD_SEGMENT_ID);
		builder.addKey(USER_DEFINED_GROUP_ID);
		builder.createIndexFromPk();

		// The group link alone is indexed so that lookups by group are covered even though the key
		// starts with the segment link.
		builder.createIndex("S_UD_SEGMENT_IDX").add(USER_DEFINED_GROUP_ID);
	}

}

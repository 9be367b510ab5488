/*
 * Declares the S_UD_SEGMENT_LG table, which stores per-language labels for a segment placed in a
 * group: one row per segment, group and language code, with a label for the top, levels 1 to 8 and
 * the bottom. Each column is registered on a shared builder by the field initializers. The static
 * block then sets the three-part key and an index and registers a post-init callback. That
 * callback adds the foreign key to SUdSegmentType once that class's fields exist.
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

public class SUdSegmentLgType {
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("SUdSegmentLg")
			.setTableName("S_UD_SEGMENT_LG");
	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * These are soft links, whereas SUdSegmentType declares the same two columns as hard links;
	 * the tie to that table is the foreign key added in the post-init callback.
	 */
	public final static LinkField UD_SEGMENT_ID = FieldFactory.init(builder, "udSegmentId", "UD_SEGMENT_ID").asSoftLink(
			UdSegmentType.INSTANCE);
	public final static LinkField USER_DEFINED_GROUP_ID = FieldFactory.init(builder, "userDefinedGroupId",
			"USER_DEFINED_GROUP_ID").asSoftLink(UdGroupType.INSTANCE);

	public final static IntegerField GROUP_LEVEL = FieldFactory.init(builder, "groupLevel", "GROUP_LEVEL").asInteger();
	public final static IntegerField GROUP_ORDER = FieldFactory.init(builder, "groupOrder", "GROUP_ORDER").asInteger();
	/**
	 * Declared non-null because it is the third key column, and it holds at most three characters.
	 */
	public final static StringField LANGUAGE_ISO_CODE = FieldFactory.init(builder, "isoCode", "LANGUAGE_ISO_CODE")
			.setNullAllowed(false).asString(3);

	public final static StringField TOP_LABEL = FieldFactory.init(builder, "topLabel", "TOP_LABEL").asString(255);
	public final static StringField LEVEL1_LABEL = FieldFactory.init(builder, "level1Label", "LEVEL1_LABEL")
			.asString(255);
	public final static StringField LEVEL2_LABEL = FieldFactory.init(builder, "level2Label", "LEVEL2_LABEL")
			.asString(255);
	public final static StringField LEVEL3_LABEL = FieldFactory.init(builder, "level3Label", "LEVEL3_LABEL")
			.asString(255);
	public final static StringField LEVEL4_LABEL = FieldFactory.init(builder, "level4Label", "LEVEL4_LABEL")
			.asString(255);
	public final static StringField LEVEL5_LABEL = FieldFactory.init(builder, "level5Label", "LEVEL5_LABEL")
			.asString(255);
	public final static StringField LEVEL6_LABEL = FieldFactory.init(builder, "level6Label", "LEVEL6_LABEL")
			.asString(255);
	public final static StringField LEVEL7_LABEL = FieldFactory.init(builder, "level7Label", "LEVEL7_LABEL")
			.asString(255);
	public final static StringField LEVEL8_LABEL = FieldFactory.init(builder, "level8Label", "LEVEL8_LABEL")
			.asString(255);
	public final static StringField BOTTOM_LABEL = FieldFactory.init(builder, "bottomLabel", "BOTTOM_LABEL").asString(
			255);

	static {
		builder.addKey(UD_SEGMENT_ID);
		builder.addKey(USER_DEFINED_GROUP_ID);
		// Adding the language to the key lets the same segment and group pair have several label
		// rows, for example one in English and one in French.
		builder.addKey(LANGUAGE_ISO_CODE);
		builder.createIndexFromPk();

		// This index on the group link alone supports lookups by group, which the key, starting
		// with the segment link, does not lead with.
		builder.createIndex("S_UD_SEGMENT_LG_IDX").add(USER_DEFINED_GROUP_ID);
		// The foreign key refers to SUdSegmentType fields, so it is created once initialisation completes
		builder.postInit(new ObjectType.CompleteInit() {

			@Override
			public void complete() {
				// Each local column is paired with the matching SUdSegmentType key column in the
				// same order, segment then group, so every label row must refer to an existing
				// S_UD_SEGMENT row.
				builder.createForeignKey("FK_S_UD_SEG_S_UD_SEGM_S_UD_SEG").add(UD_SEGMENT_ID,
						SUdSegmentType.UD_SEGMENT_ID)
						.add(USER_DEFINED_GROUP_ID, SUdSegmentType.USER_DEFINED_GROUP_ID);
			}
		});
	}

}

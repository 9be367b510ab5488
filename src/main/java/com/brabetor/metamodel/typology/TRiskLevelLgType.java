/*
 * Builds the language table for risk levels directly with ObjectTypeBuilder: a link back to
 * TRiskLevelType, a non-null ISO code of length 3, a name of length 40 and a comment of length
 * 255. The static block keys the table on the link plus language, derives the index from that key
 * and seeds the -1 row in "en" and "fr". Each MoLgType registers itself with the builder when it
 * is constructed.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;

public class TRiskLevelLgType {
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TRiskLevelLg").//
			setTableName("T_RISK_LEVEL_LG");

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final LinkField ID = FieldFactory.init(builder, "id", "RISK_LEVEL_ID").asLink(TRiskLevelType.INSTANCE);
	public static final StringField LANGUAGE_ISO_CODE = FieldFactory.init(builder, "isoCode", "LANGUAGE_ISO_CODE").//
			setNullAllowed(false).asString(3);
	public static final StringField NAME = FieldFactory.init(builder, "name", "NAME").asString(40);
	public static final StringField COMMENT_LG = FieldFactory.init(builder, "commentLg", "COMMENT_LG").asString(255);

	static {
		// The key is the pair (ID, LANGUAGE_ISO_CODE), so one risk level can hold one name per
		// language. createIndexFromPk comes after both addKey calls so the index sees the full
		// key.
		builder.addKey((Field) ID);
		builder.addKey((Field) LANGUAGE_ISO_CODE);
		builder.createIndexFromPk();
		// The instances are not stored; the constructor already adds them to the builder. They
		// pair with the -1 row seeded in TRiskLevelType.
		new MoLgType(-1, "en", "-");
		new MoLgType(-1, "fr", "-");
	}

	/**
	 * Each field is set from the constructor arguments and COMMENT_LG is set to an empty string.
	 * The row is added to the builder only after all four fields are set.
	 */
	static class MoLgType extends WritableManagedObject {
		public MoLgType(int id, String languageIsoCode, String name) {
			super(INSTANCE);
			set((Field) ID, id);
			set((Field) LANGUAGE_ISO_CODE, languageIsoCode);
			set((Field) NAME, name);
			set((Field) COMMENT_LG, "");
			builder.add(this);
		}
	}
}

/*
 * Defines the stored table T_CONFIG_REFERENCE_TYPE_LG, which holds one translated benchmark name
 * per reference type and language. It is seeded with English and French names for reference types
 * 1 to 5. TConfigReferenceTypeType uses NAME from this type to translate its own names in a
 * post-init step.
 */
package com.brabetor.metamodel.gips;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;

public class TConfigReferenceTypeLgType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TConfigReferenceTypeLg").setTableName("T_CONFIG_REFERENCE_TYPE_LG");
	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * Column CONFIG_ID links each row to a TConfigReferenceTypeType row by id.
	 */
	public static final LinkField ID = FieldFactory.init(builder, "id", "CONFIG_ID").asLink(TConfigReferenceTypeType.INSTANCE);
	public static final StringField LANGUAGE_ISO_CODE = FieldFactory.init(builder, "isoCode", "LANGUAGE_ISO_CODE").setNullAllowed(false).asString(3);

	public static final StringField NAME = FieldFactory.init(builder, "name", "NAME").asString(40);

	static {
		// The key is the pair (ID, LANGUAGE_ISO_CODE), so rows (1, "en") and (1, "fr") coexist,
		// while a second (1, "en") would repeat a key.
		builder.addKey(ID);
		builder.addKey(LANGUAGE_ISO_CODE);
		builder.createIndexFromPk();
	}

	// INITIAL DATA

	static class MoLgType extends WritableManagedObject {
		/**
		 * Fills the three columns and registers the object with the builder as initial data, so
		 * constructing one is enough to seed a row.
		 */
		public MoLgType(Integer id, String languageIsoCode, String name) {
			super(INSTANCE);
			set(TConfigReferenceTypeLgType.ID, id);
			set(TConfigReferenceTypeLgType.LANGUAGE_ISO_CODE, languageIsoCode);
			set(TConfigReferenceTypeLgType.NAME, name);
			builder.add(this);
		}
	}

	static {
		// Ids 1 to 5 match BMK_1 to BMK_5 in TConfigReferenceTypeType; the French names here carry
		// the same text as the English ones.
		new MoLgType(1, "en", "Benchmark 1");
		new MoLgType(1, "fr", "Benchmark 1");
		new MoLgType(2, "en", "Benchmark 2");
		new MoLgType(2, "fr", "Benchmark 2");
		new MoLgType(3, "en", "Benchmark 3");
		new MoLgType(3, "fr", "Benchmark 3");
		new MoLgType(4, "en", "Benchmark 4");
		new MoLgType(4, "fr", "Benchmark 4");
		new MoLgType(5, "en", "Benchmark 5");
		new MoLgType(5, "fr", "Benchmark 5");
	}

}

/*
 * Defines the stored table T_DISCLOSURE_TYPE_LG, with one row per disclosure type and language
 * holding a translated name and a free-text template. It is seeded with English and French names
 * for disclosure types 1 and 2. TDisclosureTypeType reads NAME from here in its post-init step to
 * translate its own names.
 */
package com.brabetor.metamodel.gips;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;

public class TDisclosureTypeLgType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TDisclosureTypeLg").setTableName("T_DISCLOSURE_TYPE_LG");
	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * Column DISCLOSURE_TYPE_ID links each row to a TDisclosureTypeType row by id.
	 */
	public static final LinkField ID = FieldFactory.init(builder, "id", "DISCLOSURE_TYPE_ID").asLink(TDisclosureTypeType.INSTANCE);
	public static final StringField LANGUAGE_ISO_CODE = FieldFactory.init(builder, "isoCode", "LANGUAGE_ISO_CODE").setNullAllowed(false).asString(3);

	public static final StringField NAME = FieldFactory.init(builder, "name", "NAME").asString(40);
	public static final StringField TEMPLATE = FieldFactory.init(builder, "template", "TEMPLATE").asText();

	static {
		// The key is (ID, LANGUAGE_ISO_CODE), so each disclosure type has at most one row per
		// language.
		builder.addKey(ID);
		builder.addKey(LANGUAGE_ISO_CODE);
		builder.createIndexFromPk();
	}

	// INITIAL DATA

	static class MoLgType extends WritableManagedObject {
		/**
		 * Sets only id, language and name, so the seeded rows leave TEMPLATE unset; constructing
		 * the object also registers it with the builder.
		 */
		public MoLgType(Integer id, String languageIsoCode, String name) {
			super(INSTANCE);
			set(TDisclosureTypeLgType.ID, id);
			set(TDisclosureTypeLgType.LANGUAGE_ISO_CODE, languageIsoCode);
			set(TDisclosureTypeLgType.NAME, name);
			builder.add(this);
		}
	}

	static {
		// Ids 1 and 2 match MO_DEFAULT_REASON_IN and MO_DEFAULT_REASON_OUT in TDisclosureTypeType.
		new MoLgType(1, "en", "Default reason in");
		new MoLgType(1, "fr", "Motif d'entrée par défaut");

		new MoLgType(2, "en", "Default reason out");
		new MoLgType(2, "fr", "Motif de sortie par défaut");
	}
}

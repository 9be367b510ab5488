/*
 * Defines the T_TEMPLATE_TYPE_LG translation table for template types and seeds its rows. The key
 * pairs the ID link to TTemplateTypeType with the language code, so each type id appears once per
 * language. Each MoTTemplateTypeLgType registers itself with the builder when constructed.
 */
package com.brabetor.metamodel.reporting.template;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;

/**
 * Template type LG.
 */
public class TTemplateTypeLgType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TTemplateTypeLg")
			.setTableName("T_TEMPLATE_TYPE_LG");

	public static final ObjectType INSTANCE = builder.getObjectType();

	/** Template type Id. */
	public static final LinkField ID = FieldFactory.init(builder, "id", "TEMPLATE_TYPE_ID").asLink(TTemplateTypeType.INSTANCE);

	/** Template type Name. */
	public static final StringField NAME = FieldFactory.init(builder, "name", "TEMPLATE_TYPE_NAME").setNullAllowed(false)
			.asString(255);

	/** Language ISO code key field. */
	public static final StringField LANGUAGE_ISO_CODE = FieldFactory.init(builder, "isoCode", "LANGUAGE_ISO_CODE")
			.setNullAllowed(false).asString(3);

	static {
		builder.addKey(ID);
		builder.addKey(LANGUAGE_ISO_CODE);
		// The index is created after both key columns are added, so it covers the full two-part
		// key.
		builder.createIndexFromPk();
	}

	static class MoTTemplateTypeLgType extends WritableManagedObject {
		/**
		 * The Integer id is stored in the ID link field, so it must match an id seeded in
		 * TTemplateTypeType.
		 */
		public MoTTemplateTypeLgType(final Integer id, final String name, final String isoCode) {
			super(INSTANCE);
			set(ID, id);
			set(NAME, name);
			set(LANGUAGE_ISO_CODE, isoCode);

			builder.add(this);
		}
	}

	static {
		// Seeds a French and an English name for type ids -1, 3 and 4, with the same text in both
		// languages.
		new MoTTemplateTypeLgType(-1, "-", "fr");
		new MoTTemplateTypeLgType(-1, "-", "en");
		new MoTTemplateTypeLgType(3, "BIRT", "fr");
		new MoTTemplateTypeLgType(3, "BIRT", "en");
		new MoTTemplateTypeLgType(4, "VRS", "fr");
		new MoTTemplateTypeLgType(4, "VRS", "en");
	}

}

/*
 * Defines the per-language table T_AUDIT_COMMENT_TEMPLATE_LG, holding a name and a text template
 * for each template id and language code. Id and language together form the key, and the static
 * block seeds English and French rows for id -1 through MoAuditCommentTemplateLg.
 */
package com.brabetor.metamodel.gips;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;

public class TAuditCommentTemplateLgType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TAuditCommentTemplateLg")
			.setTableName("T_AUDIT_COMMENT_TEMPLATE_LG");

	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * Links to the template type and, with the language, forms the key, so each template has at
	 * most one row per language.
	 */
	public static final LinkField ID = FieldFactory.init(builder, "id", "ID")
			.asLink(TAuditCommentTemplateType.INSTANCE);

	/**
	 * Language codes are required and at most three characters.
	 */
	public static final StringField LANGUAGE_ISO_CODE = FieldFactory.init(builder, "isoCode", "LANGUAGE_ISO_CODE")
			.setNullAllowed(false).asString(3);

	public static final StringField NAME = FieldFactory.init(builder, "name", "NAME").asString(40);

	public static final StringField TEMPLATE = FieldFactory.init(builder, "template", "TEMPLATE").asText();

	static {
		builder.addKey(ID);
		builder.addKey(LANGUAGE_ISO_CODE);
		builder.createIndexFromPk();

		// Default "-" template rows, registered with the builder by the constructor
		new MoAuditCommentTemplateLg(-1, "en", "-");
		new MoAuditCommentTemplateLg(-1, "fr", "-");
	}

	/**
	 * Each constructed object adds itself to the builder, so creating one anywhere adds a row; the
	 * static block must stay after the field declarations or set would receive null fields.
	 */
	static class MoAuditCommentTemplateLg extends WritableManagedObject {
		public MoAuditCommentTemplateLg(Integer id, String languageIsoCode, String name) {
			super(INSTANCE);
			set(ID, id);
			set(LANGUAGE_ISO_CODE, languageIsoCode);
			set(NAME, name);
			builder.add(this);
		}
	}
}

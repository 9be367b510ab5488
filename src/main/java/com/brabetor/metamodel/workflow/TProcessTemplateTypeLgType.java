/*
 * Holds the translated labels of process template types. Each row is keyed by a template type id
 * and a language code. The static block seeds a French and an English label for each id from -1 to
 * 6.
 */
package com.brabetor.metamodel.workflow;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;

/**
 * MO des libellés traduits des types de modèles de processus.
 */
public class TProcessTemplateTypeLgType {

	/**
	 * Shared by the field initializers, the static blocks and the row class.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TProcessTemplateTypeLg").setTableName("T_PROCESS_TEMPLATE_TYPE_LG");

	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * The key column TEMPLATE_TYPE_ID links to TProcessTemplateTypeType, which starts that type's
	 * initialization when this field is built.
	 */
	public static final LinkField ID = init(builder, "id", "TEMPLATE_TYPE_ID").asLink(TProcessTemplateTypeType.INSTANCE);

	public static final StringField LANGUAGE_ISO_CODE = init(builder, "isoCode", "LANGUAGE_ISO_CODE").setNullAllowed(false).asString(3);

	public static final StringField NAME = init(builder, "name", "CONTROL_STATUS_NAME").asString(255);

	static {
		// The composite key (template type id, language) allows one label per language for each
		// template type.
		builder.addKey(ID);
		builder.addKey(LANGUAGE_ISO_CODE);

		builder.createIndexFromPk();
	}

	public static class MoTProcessTemplateTypeLgType extends WritableManagedObject {
		/**
		 * Sets the link, label and language, then hands the row to the builder, which is the only
		 * holder of these instances.
		 */
		public MoTProcessTemplateTypeLgType(final Integer id, final String name, String lang) {
			super(INSTANCE);
			set(ID, id);
			set(NAME, name);
			set(LANGUAGE_ISO_CODE, lang);
			builder.add(this);
		}
	}

	static {
		// 14 rows are created, a French and an English label for id -1 and each id from 1 to 6.
		new MoTProcessTemplateTypeLgType(-1, "-", "fr");
		new MoTProcessTemplateTypeLgType(-1, "-", "en");
		new MoTProcessTemplateTypeLgType(1, "Dépendant des données de Référence", "fr");
		new MoTProcessTemplateTypeLgType(1, "Benchmark Data Dependent", "en");
		new MoTProcessTemplateTypeLgType(2, "Dépendant des données d'Indice", "fr");
		new MoTProcessTemplateTypeLgType(2, "Index Data Dependent", "en");
		new MoTProcessTemplateTypeLgType(3, "Dépendant des données de Portefeuille", "fr");
		new MoTProcessTemplateTypeLgType(3, "Portfolio Data Dependent", "en");
		new MoTProcessTemplateTypeLgType(4, "Générique", "fr");
		new MoTProcessTemplateTypeLgType(4, "Generic", "en");
		new MoTProcessTemplateTypeLgType(5, "Firme", "fr");
		new MoTProcessTemplateTypeLgType(5, "Firm", "en");
		new MoTProcessTemplateTypeLgType(6, "Composite", "fr");
		new MoTProcessTemplateTypeLgType(6, "Composite", "en");
	}
}

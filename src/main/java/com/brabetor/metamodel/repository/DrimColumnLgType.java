/*
 * Defines the DRIM_COLUMN_REPOSITORY_LG table, which holds per-language name and description text
 * for DrimColumnType column ids, and seeds English and French labels. Its key is the ID link
 * together with a language code of up to three characters, so each column id carries one row per
 * language. Each MoLgType registers itself with the builder on construction. The static blocks run
 * in source order, so the key is set before any row is built.
 */
package com.brabetor.metamodel.repository;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;

/**
 * Metamodel of the table containing translations for column label/Description.
 * 
 */
public class DrimColumnLgType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("DrimColumnLg")
			.setTableName("DRIM_COLUMN_REPOSITORY_LG");

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final LinkField ID = FieldFactory.init(builder, "id", "COL_REP_ID").asLink(DrimColumnType.INSTANCE);

	public static final StringField LANGUAGE_ISO_CODE = FieldFactory.init(builder, "isoCode", "LANGUAGE_ISO_CODE")
			.setNullAllowed(false).asString(3);

	/**
	 * NAME and DESCRIPTION are capped at 255 characters and, unlike the key fields, leave
	 * nullability unset.
	 */
	public static final StringField NAME = FieldFactory.init(builder, "name", "NAME").asString(255);

	public static final StringField DESCRIPTION = FieldFactory.init(builder, "description", "DESCRIPTION").asString(255);

	static {
		builder.addKey(ID);
		builder.addKey(LANGUAGE_ISO_CODE);
		builder.createIndexFromPk();
	}

	public static class MoLgType extends WritableManagedObject {
		/**
		 * Takes a primitive int id, which is boxed when set on the ID link. The row is handed to
		 * the builder only after all four fields are set.
		 */
		public MoLgType(final int id, final String languageCode, final String name, final String description) {
			super(INSTANCE);
			set(ID, id);
			set(LANGUAGE_ISO_CODE, languageCode);
			set(NAME, name);
			set(DESCRIPTION, description);

			builder.add(this);
		}
	}

	static {
		// Rows come in en/fr pairs that share a column id. Ids 1880 to 1884 carry Free Text 1 to
		// 5.
		new MoLgType(1880, "en", "Free Text 1", "");
		new MoLgType(1880, "fr", "Texte libre 1", "");
		new MoLgType(1881, "en", "Free Text 2", "");
		new MoLgType(1881, "fr", "Texte libre 2", "");
		new MoLgType(1882, "en", "Free Text 3", "");
		new MoLgType(1882, "fr", "Texte libre 3", "");
		new MoLgType(1883, "en", "Free Text 4", "");
		new MoLgType(1883, "fr", "Texte libre 4", "");
		new MoLgType(1884, "en", "Free Text 5", "");
		new MoLgType(1884, "fr", "Texte libre 5", "");

		new MoLgType(1885, "en", "Free Date 1", "");
		new MoLgType(1885, "fr", "Date libre 1", "");
		new MoLgType(1886, "en", "Free Date 2", "");
		new MoLgType(1886, "fr", "Date libre 2", "");
		new MoLgType(1887, "en", "Free Date 3", "");
		new MoLgType(1887, "fr", "Date libre 3", "");
		// Free Date 4 and 5 use ids 5000 and 5001 rather than continuing from 1887, so a label's
		// number cannot be derived from id order.
		new MoLgType(5000, "en", "Free Date 4", "");
		new MoLgType(5000, "fr", "Date libre 4", "");
		new MoLgType(5001, "en", "Free Date 5", "");
		new MoLgType(5001, "fr", "Date libre 5", "");

		new MoLgType(1888, "en", "Free Number 1", "");
		new MoLgType(1888, "fr", "Nombre libre 1", "");
		new MoLgType(1889, "en", "Free Number 2", "");
		new MoLgType(1889, "fr", "Nombre libre 2", "");
		new MoLgType(1890, "en", "Free Number 3", "");
		new MoLgType(1890, "fr", "Nombre libre 3", "");

		// Ids 4491 to 4494 hold the four user defined sectors, with a French wording of their own.
		new MoLgType(4491, "en", "User Defined Sector 1", "");
		new MoLgType(4491, "fr", "Caractéristique utilisateur 1", "");
		new MoLgType(4492, "en", "User Defined Sector 2", "");
		new MoLgType(4492, "fr", "Caractéristique utilisateur 2", "");
		new MoLgType(4493, "en", "User Defined Sector 3", "");
		new MoLgType(4493, "fr", "Caractéristique utilisateur 3", "");
		new MoLgType(4494, "en", "User Defined Sector 4", "");
		new MoLgType(4494, "fr", "Caractéristique utilisateur 4", "");

		// A second series starting at 4505 repeats the free text, date and number labels of the
		// 1880 series for other column ids. The same English label therefore maps to two column
		// ids.
		new MoLgType(4505, "en", "Free Text 1", "");
		new MoLgType(4505, "fr", "Texte libre 1", "");
		new MoLgType(4506, "en", "Free Text 2", "");
		new MoLgType(4506, "fr", "Texte libre 2", "");
		new MoLgType(4507, "en", "Free Text 3", "");
		new MoLgType(4507, "fr", "Texte libre 3", "");
		new MoLgType(4508, "en", "Free Text 4", "");
		new MoLgType(4508, "fr", "Texte libre 4", "");
		new MoLgType(4509, "en", "Free Text 5", "");
		new MoLgType(4509, "fr", "Texte libre 5", "");

		new MoLgType(4510, "en", "Free Date 1", "");
		new MoLgType(4510, "fr", "Date libre 1", "");
		new MoLgType(4511, "en", "Free Date 2", "");
		new MoLgType(4511, "fr", "Date libre 2", "");
		new MoLgType(4512, "en", "Free Date 3", "");
		new MoLgType(4512, "fr", "Date libre 3", "");
		// As in the first series, Free Date 4 and 5 jump to ids 4516 and 4517, after the number
		// ids 4513 to 4515.
		new MoLgType(4516, "en", "Free Date 4", "");
		new MoLgType(4516, "fr", "Date libre 4", "");
		new MoLgType(4517, "en", "Free Date 5", "");
		new MoLgType(4517, "fr", "Date libre 5", "");

		new MoLgType(4513, "en", "Free Number 1", "");
		new MoLgType(4513, "fr", "Nombre libre 1", "");
		new MoLgType(4514, "en", "Free Number 2", "");
		new MoLgType(4514, "fr", "Nombre libre 2", "");
		new MoLgType(4515, "en", "Free Number 3", "");
		new MoLgType(4515, "fr", "Nombre libre 3", "");
	}

}

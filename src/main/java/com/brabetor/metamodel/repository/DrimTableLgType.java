/*
 * Declares the "DrimTableLg" type on DRIM_TABLE_REPOSITORY_LG, holding a name and description per
 * DrimTable row and language. It seeds English and French names for the three tables seeded in
 * DrimTableType, whose postInit uses this type to translate table name and description.
 */
package com.brabetor.metamodel.repository;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;

public class DrimTableLgType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("DrimTableLg").setTableName("DRIM_TABLE_REPOSITORY_LG");

	public static final ObjectType INSTANCE = builder.getObjectType();
	public static final LinkField ID = init(builder, "id", "TABLE_REP_ID").asLink(DrimTableType.INSTANCE);
	public static final StringField LANGUAGE_ISO_CODE = init(builder, "isoCode", "LANGUAGE_ISO_CODE").setNullAllowed(false).asString(3);
	public static final StringField NAME = init(builder, "name", "NAME").asString(255);
	public static final StringField DESCRIPTION = init(builder, "description", "DESCRIPTION").asString(255);

	static {
		// The key is the pair (ID, LANGUAGE_ISO_CODE), so each table id carries at most one row
		// per language code of up to 3 characters.
		builder.addKey(ID);
		builder.addKey(LANGUAGE_ISO_CODE);
		builder.createIndexFromPk();

		// The ids repeat those of DrimTableType's MO_PTF (173), MO_INSTR (599) and MO_SHARE (190).
		new MoDrimTableLgType(173, "en", "Portfolio");
		new MoDrimTableLgType(173, "fr", "Portefeuille");
		new MoDrimTableLgType(599, "en", "Instrument");
		new MoDrimTableLgType(599, "fr", "Instrument");
		new MoDrimTableLgType(190, "en", "Share");
		new MoDrimTableLgType(190, "fr", "Part");
	}

	public static class MoDrimTableLgType extends WritableManagedObject {
		public MoDrimTableLgType(int id, String languageIsoCode, String name) {
			super(INSTANCE);
			set(ID, id);
			set(LANGUAGE_ISO_CODE, languageIsoCode);
			set(NAME, name);
			set(DESCRIPTION, "");
			builder.add(this);
		}
	}

}

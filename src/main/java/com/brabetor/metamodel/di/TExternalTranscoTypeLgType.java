/*
 * Defines the per-language name table T_EXTERNAL_TRANSCO_TYPE_LG for TExternalTranscoTypeType and
 * fills it with fixed rows. Each row is built by the nested class, which sets its fields and hands
 * itself to the shared builder. The static block first declares the composite key, then creates
 * the rows. This gives one name in French and one in English for each of the four type ids.
 */
package com.brabetor.metamodel.di;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;

public class TExternalTranscoTypeLgType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TExternalTranscoTypeLg").setTableName("T_EXTERNAL_TRANSCO_TYPE_LG");
	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * Link to the parent transco type. It is the first half of the key and stores the type id in
	 * column EXTERNAL_TRANSCO_TYPE_ID.
	 */
	public static final LinkField ID = FieldFactory.init(builder, "id", "EXTERNAL_TRANSCO_TYPE_ID")
			.asLink(TExternalTranscoTypeType.INSTANCE);

	public static final StringField LANGUAGE_ISO_CODE = FieldFactory.init(builder, "isoCode", "LANGUAGE_ISO_CODE").setNullAllowed(false)
			.asString(3);

	public static final StringField NAME = FieldFactory.init(builder, "name", "NAME").asString(80);

	static class MoTTranscoTypeLgType extends WritableManagedObject {

		public MoTTranscoTypeLgType(Integer id, String name, String iso) {
			super(INSTANCE);
			set(ID, id);
			set(NAME, name);
			set(LANGUAGE_ISO_CODE, iso);
			builder.add(this);
		}
	}

	static {

		builder.addKey(ID);
		// Together with ID this forms a composite key, so one type id may have one row per
		// language, e.g. id 1 with "en" and with "fr".
		builder.addKey(TExternalTranscoTypeLgType.LANGUAGE_ISO_CODE);
		builder.createIndexFromPk();
		
		new MoTTranscoTypeLgType(TExternalTranscoTypeType.UNDEFINED_TYPE_ID, "-", "fr");
		new MoTTranscoTypeLgType(TExternalTranscoTypeType.UNDEFINED_TYPE_ID, "-", "en");
		
		new MoTTranscoTypeLgType(TExternalTranscoTypeType.EXTERNAL_TRANSCO_TYPE_ID, "External Transco", "en");
		new MoTTranscoTypeLgType(TExternalTranscoTypeType.EXTERNAL_TRANSCO_TYPE_ID, "Transco Externe", "fr");
		
		new MoTTranscoTypeLgType(TExternalTranscoTypeType.LOOKUP_TABLE_TYPE_ID, "Lookup Table", "fr");
		new MoTTranscoTypeLgType(TExternalTranscoTypeType.LOOKUP_TABLE_TYPE_ID, "Lookup Table", "en");
		
		new MoTTranscoTypeLgType(TExternalTranscoTypeType.COMPOSITE_TRANSCO_TYPE_ID, "Composite", "fr");
		new MoTTranscoTypeLgType(TExternalTranscoTypeType.COMPOSITE_TRANSCO_TYPE_ID, "Composite", "en");
	}
}

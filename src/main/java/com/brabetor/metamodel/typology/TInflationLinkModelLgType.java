/*
 * Builds the table of names for each inflation link model in each language by hand, without the
 * typology builder's language helpers. The builder defines the type, its fields and a key on id
 * plus ISO code. The static block then creates an English and a French row for each model, and
 * each row registers itself with the builder in its constructor.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;

public class TInflationLinkModelLgType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TInflationLinkModelLg")
			.setTableName("T_INFLATION_LINK_MODEL_LG");

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final LinkField ID = FieldFactory.init(builder, "id", "INFLATION_LINK_MODEL_ID")
			.asLink(TInflationLinkModelType.INSTANCE);

	public static final StringField LANGUAGE_ISO_CODE = FieldFactory.init(builder, "isoCode", "LANGUAGE_ISO_CODE")
			.setNullAllowed(false).asString(3);

	public static final StringField NAME = FieldFactory.init(builder, "name", "NAME").asString(40);

	static {
		// With the key on id plus ISO code, each model holds one name per language.
		builder.addKey(ID);
		builder.addKey(LANGUAGE_ISO_CODE);
		// Runs after both addKey calls, so the index covers both key fields.
		builder.createIndexFromPk();

		// populate initial mo
		new MoTInflationLinkModelLgType(-1, "en", "-");
		new MoTInflationLinkModelLgType(-1, "fr", "-");

		new MoTInflationLinkModelLgType(TInflationLinkModelType.CANADIAN_MODEL, "en", "Canadian Model");
		new MoTInflationLinkModelLgType(TInflationLinkModelType.CANADIAN_MODEL, "fr", "Modèle Canadien");

		// 2 is the value of ENGLISH_MODEL, which is private in TInflationLinkModelType and cannot
		// be referenced here.
		new MoTInflationLinkModelLgType(2, "en", "English Model");
		new MoTInflationLinkModelLgType(2, "fr", "Modèle Anglais");
	}

	static class MoTInflationLinkModelLgType extends WritableManagedObject {
		MoTInflationLinkModelLgType(int inflationLinkModelId, String languageIsoCode, String name) {

			super(INSTANCE);

			// ID, LANGUAGE_ISO_CODE and NAME are already set here only because they are declared
			// above the static block; moving the block above them would leave them null.
			this.set(ID, inflationLinkModelId);
			this.set(LANGUAGE_ISO_CODE, languageIsoCode);
			this.set(NAME, name);

			builder.add(this);
		}
	}
}

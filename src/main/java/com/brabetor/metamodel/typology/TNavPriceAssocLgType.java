/*
 * Defines the language table T_NAV_PRICE_ASSOC_LG for NAV price associations. Its composite key is
 * a link to a TNavPriceAssocType row plus a language ISO code of at most 3 characters. The static
 * block sets the key and index first, then seeds one "en" and one "fr" row for each association id
 * -1, 1 to 6 and 9, which are the ids TNavPriceAssocType seeds. Each row registers itself with the
 * builder from its constructor.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;

public class TNavPriceAssocLgType {
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("com.brabetor.model.drim.typology.TNavPriceAssocLg").setTableName("T_NAV_PRICE_ASSOC_LG");
	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * A link to TNavPriceAssocType, so reading it triggers that class's static initialisation.
	 */
	public static final LinkField ID = FieldFactory.init(builder, "id", "NAV_PRICE_ASSOC_ID").asLink(TNavPriceAssocType.INSTANCE);
	public static final StringField LANGUAGE_ISO_CODE = FieldFactory.init(builder, "isoCode", "LANGUAGE_ISO_CODE").setNullAllowed(false).asString(3);
	public static final StringField NAME = FieldFactory.init(builder, "name", "NAME").asString(40);

	static {
		// Keys are added ID first, then LANGUAGE_ISO_CODE, so each id/language pair is one row.
		// Two rows with the same id and language would share a key.
		builder.addKey(ID);
		builder.addKey(LANGUAGE_ISO_CODE);
		builder.createIndexFromPk();
		// The English and French names are the same text for every id. Names are capped at 40
		// characters by asString(40).
		new MoTNavPriceAssocLgType(-1, "en", "-");
		new MoTNavPriceAssocLgType(-1, "fr", "-");
		new MoTNavPriceAssocLgType(1, "en", "NAV to NAV");
		new MoTNavPriceAssocLgType(1, "fr", "NAV to NAV");
		new MoTNavPriceAssocLgType(2, "en", "Offer to Bid");
		new MoTNavPriceAssocLgType(2, "fr", "Offer to Bid");
		new MoTNavPriceAssocLgType(3, "en", "Bid to Bid");
		new MoTNavPriceAssocLgType(3, "fr", "Bid to Bid");
		new MoTNavPriceAssocLgType(4, "en", "Offer to Offer");
		new MoTNavPriceAssocLgType(4, "fr", "Offer to Offer");
		new MoTNavPriceAssocLgType(5, "en", "Mid to Mid");
		new MoTNavPriceAssocLgType(5, "fr", "Mid to Mid");
		new MoTNavPriceAssocLgType(6, "en", "COB to COB");
		new MoTNavPriceAssocLgType(6, "fr", "COB to COB");
		new MoTNavPriceAssocLgType(9, "en", "Offer to NAV");
		new MoTNavPriceAssocLgType(9, "fr", "Offer to NAV");
	}

	/**
	 * Package-private. Calling the constructor is the only way rows are added, because it ends
	 * with builder.add(this).
	 */
	static class MoTNavPriceAssocLgType extends WritableManagedObject {
		public MoTNavPriceAssocLgType(int navPriceAssocId, String languageIsoCode, String name) {
			super(INSTANCE);
			set(ID, navPriceAssocId);
			set(LANGUAGE_ISO_CODE, languageIsoCode);
			set(NAME, name);
			builder.add(this);
		}
	}
}

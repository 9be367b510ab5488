/*
 * Holds the translated names of tax types, keyed by tax id plus language code. The fields are
 * declared first, then the key-and-index block, then a block that builds ten rows: two languages
 * for each of five tax ids from TTaxType. Each MoTaxLgType registers itself with the builder in
 * its constructor, so constructing the object is all the block needs to do.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;

public class TTaxLgType {
	
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TTaxLg").setTableName("T_TAX_LG");

	public static final ObjectType INSTANCE = builder.getObjectType();
	/**
	 * This field links to TTaxType.INSTANCE, so initializing it starts TTaxType's initialization
	 * if that hasn't run yet.
	 */
	public static final LinkField TAX_ID = FieldFactory.init(builder, "id", "TAX_ID").asLink(TTaxType.INSTANCE);
	public static final StringField LANGUAGE_ISO_CODE = FieldFactory.init(builder, "isoCode", "LANGUAGE_ISO_CODE").setNullAllowed(false).asString(3);
	
	public static final StringField NAME = FieldFactory.init(builder, "name", "NAME").asString();

	static {
		// The key is the pair (tax id, language), so each tax may appear once per language. The
		// rows below keep to that.
		builder.addKey(TAX_ID);
		builder.addKey(LANGUAGE_ISO_CODE);
		builder.createIndexFromPk();
	}
	
	static {
		new MoTaxLgType(TTaxType.ORDINARY_INCOME_TAX_ID, "en", "Ordinary Income");
		new MoTaxLgType(TTaxType.ORDINARY_INCOME_TAX_ID, "fr", "Revenu ordinaire");
		
		new MoTaxLgType(TTaxType.SHORT_TERM_CAP_GAIN_TAX_ID, "en", "Short Term Cap Gain");
		new MoTaxLgType(TTaxType.SHORT_TERM_CAP_GAIN_TAX_ID, "fr", "Plus-value court terme");
		new MoTaxLgType(TTaxType.MID_TERM_CAP_GAIN_TAX_ID, "en", "Mid Term Cap Gain");
		new MoTaxLgType(TTaxType.MID_TERM_CAP_GAIN_TAX_ID, "fr", "Plus-value moyen terme");
		new MoTaxLgType(TTaxType.LONG_TERM_CAP_GAIN_TAX_ID, "en", "Long Term Cap Gain");
		new MoTaxLgType(TTaxType.LONG_TERM_CAP_GAIN_TAX_ID, "fr", "Plus-value long terme");
		new MoTaxLgType(TTaxType.MONTH_TO_DATE_INCOME, "en", "Month To Date Income");
		new MoTaxLgType(TTaxType.MONTH_TO_DATE_INCOME, "fr", "Revenu Cumulatif Mensuel");
	}

	
	static class MoTaxLgType extends WritableManagedObject {

		/**
		 * Registration comes last, so the builder receives the row with all three values already
		 * set.
		 */
		MoTaxLgType(int taxTypeId, String languageIsoCode, String name) {
			super(INSTANCE);
			set(TAX_ID, taxTypeId);
			set(LANGUAGE_ISO_CODE, languageIsoCode);
			set(NAME, name);
			
			builder.add(this);
		}
	}
}

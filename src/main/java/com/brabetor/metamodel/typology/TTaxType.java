/*
 * Defines the tax typology: five tax rows with ids 1 to 5. Each row has a category link that
 * defaults to the capital-gain category, an optional return-on-capital flag, and an optional link
 * to a parent tax of this same type. Translated names live in TTaxLgType and are tied in through
 * addLgPostInit. The two static helpers classify a category id, returning income only for 1.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.metamodel.typology.internaltypology.TTaxCategoryType;

public class TTaxType {
	
	private static final TypologyTypeBuilder builder = TypologyTypeBuilder.codeAsUnique("TTax",
			"T_TAX_TYPE", "INDEX_TYPE_ID");

	public static final ObjectType INSTANCE = builder.getObjectType();
	public static final IntegerField ID = builder.getIdField();
	public static final StringField EXT_CODE = builder.getExtCodeField();
	public static final StringField EXT_NAME = builder.getExtNameField();
	/**
	 * This link is non-null, and rows that set no category get the capital-gain id as its default.
	 */
	public static final LinkField T_TAX_CATEGORY_TYPE_ID= FieldFactory
			.init(builder, "tTaxCategoryTypeId", "T_TAX_CATEGORY_TYPE_ID").setDefaultValue(TTaxCategoryType.MO_CAPITAL_GAIN.getId())
			.setNullAllowed(false).asSoftLink(TTaxCategoryType.INSTANCE);
	
	public static final BooleanField IS_RETURN_ON_CAPITAL = FieldFactory
                     .init(builder, "isReturnOnCapital", "IS_RETURN_ON_CAPITAL").setNullAllowed(true).asBoolean();
	/**
	 * INSTANCE is assigned above, so this self-link already points at the built object type when
	 * this line runs.
	 */
	public static final LinkField PARENT_TAX_ID= FieldFactory
                     .init(builder, "parentTaxId", "PARENT_TAX_ID").setNullAllowed(true).asLink(INSTANCE);

	static {
		// A supplier defers reading TTaxLgType.NAME. Reading the field directly would start
		// TTaxLgType's initialization in the middle of this one, and TTaxLgType's own fields read
		// TTaxType.INSTANCE.
		builder.addLgPostInit(() -> TTaxLgType.NAME);
		// Only rows 1 and 5 set the category explicitly, to income; rows 2 to 4 don't set it here.
		builder.addInitialMo(1, "OI", "Ordinary Income").with(T_TAX_CATEGORY_TYPE_ID, TTaxCategoryType.MO_INCOME.getId());
		builder.addInitialMo(2, "STCG", "Short Term Cap Gain");
		builder.addInitialMo(3, "MTCG", "Mid Term Cap Gain");
		builder.addInitialMo(4, "LTCG", "Long Term Cap Gain");
		builder.addInitialMo(5, "MTD", "Month To Date Income").with(T_TAX_CATEGORY_TYPE_ID, TTaxCategoryType.MO_INCOME.getId());
	}
	// ID
	public static final int ORDINARY_INCOME_TAX_ID = 1;
	public static final int SHORT_TERM_CAP_GAIN_TAX_ID = 2;
	public static final int MID_TERM_CAP_GAIN_TAX_ID = 3;
	public static final int LONG_TERM_CAP_GAIN_TAX_ID = 4;
	/**
	 * This constant is package-private; TTaxLgType uses it for the two labels of row 5.
	 */
	static final int MONTH_TO_DATE_INCOME = 5;
	public static final int DYNAMIC_AGGREGATED_MIL_RATES_TAX_ID = 5;
	
	public static boolean isIncomeTaxCategory(Integer categoryTypeId) {
		// The null check comes first, so a null id returns false instead of throwing on unboxing.
		// For example, 1 gives true and 2 gives false.
		return categoryTypeId != null && 1 == categoryTypeId;

	}
	
	public static boolean isTotalCapitalGainTaxCategory(Integer categoryTypeId) {
		// This is a plain negation, so null and every id other than 1 count as total capital gain.
		return !isIncomeTaxCategory(categoryTypeId);
	}
}

/*
 * Declares the asset-breakdown typology on table T_ASSET_ALLOCATION_TYPE, with an extra private
 * reference-column field. It seeds a placeholder and three rows whose ids also drive the two
 * predicates and the visitor dispatch. Ids 1 and 3 count as valuation, 2 and 3 as exposure, so 3
 * satisfies both.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.util.IntegerUtils;

public class TAssetBreakdownTypeType {

	private static final TypologyTypeBuilder builder = TypologyTypeBuilder.codeAsUnique(
			"TAssetBreakdownType",
			"T_ASSET_ALLOCATION_TYPE",
			"ASSET_ALLOCATION_TYPE_ID", true, true,
			TypologyTypeBuilder.initCodeNameLength(20, 40));

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = builder.getIdField();

	public static final StringField EXT_CODE = builder.getExtCodeField();

	public static final StringField EXT_NAME = builder.getExtNameField();

	/**
	 * Declared before the static block that uses it, and set only on the three non-placeholder
	 * seed rows.
	 */
	private static final StringField REF_COLUMN_NAME = FieldFactory
		.init(builder, "refColumnName", "ASSET_ALLOC_REF_COLUMN_NAME")
		.asString(40);

	public static final LgObjectType LG_INSTANCE = builder.createLgInstance();

	public interface Visitor {
		void visitMarketValue();

		void visitExposure();

		void visitMarketValueAndExposure();

		void visitUndefined();
	}

	/**
	 * These ids serve both as seed row ids and as switch cases in visit. Changing one changes
	 * both.
	 */
	public static final int UNDEFINED_ID = -1;
	public static final int MARKET_VALUE_ID = 1;
	public static final int EXPOSURE_ID = 2;
	public static final int MARKET_VALUE_EXPOSURE_ID = 3;

	static {
		builder.addInitialMo(
			UNDEFINED_ID, "-", "-", "-");
		builder.addInitialMo(
			MARKET_VALUE_ID, "MARKET_VALUE", "Market Value", "Valeur marchande")
			.with(REF_COLUMN_NAME, "ATHOL_VALUATION_PORTF_CUR");

		builder.addInitialMo(
			EXPOSURE_ID, "EXPOSURE", "Exposure", "Exposition")
			.with(REF_COLUMN_NAME, "ATHOL_EXP_PORTF_CUR");

		builder.addInitialMo(
			MARKET_VALUE_EXPOSURE_ID, "MARKETVALUE_EXPOSURE", "Market Value & Exposure", "Valorisation & Exposition")
			.with(REF_COLUMN_NAME, "ATHOL_VALUATION_EXP_PORTF_CUR");

	}

	/**
	 * True only for ids 1 and 3. Null or any other id gives false, because Integer.equals(null) is
	 * false.
	 */
	public static boolean isWithValuation(Integer typeId) {
		return Integer.valueOf(MARKET_VALUE_ID).equals(typeId)
			|| Integer.valueOf(MARKET_VALUE_EXPOSURE_ID).equals(typeId);
	}

	/**
	 * True only for ids 2 and 3; for example, 1 gives false.
	 */
	public static boolean isWithExposure(Integer typeId) {
		return Integer.valueOf(EXPOSURE_ID).equals(typeId)
			|| Integer.valueOf(MARKET_VALUE_EXPOSURE_ID).equals(typeId);
	}

	/**
	 * IntegerUtils.getInt receives UNDEFINED_ID as the fallback. Any resulting int other than 1, 2
	 * or 3, such as 7, reaches visitUndefined.
	 */
	public static void visit(Integer typeId, Visitor visitor) {
		int assetAllocTypeId = IntegerUtils.getInt(typeId, UNDEFINED_ID);

		switch (assetAllocTypeId) {
			case MARKET_VALUE_ID:
				visitor.visitMarketValue();
				break;
			case EXPOSURE_ID:
				visitor.visitExposure();
				break;
			case MARKET_VALUE_EXPOSURE_ID:
				visitor.visitMarketValueAndExposure();
				break;
			// UNDEFINED_ID falls through to default, so it gets the same callback as unknown ids.
			case UNDEFINED_ID:
			default:
				visitor.visitUndefined();
				break;
		}
	}
}

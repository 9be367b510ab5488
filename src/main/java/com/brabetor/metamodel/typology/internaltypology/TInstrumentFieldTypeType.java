/*
 * Lists the kinds of instrument field as an internal typology: three special entries at -2, -1 and
 * 0, then instrument attributes numbered upward from 1 with gaps. Each entry is a field
 * initialiser created against the same builder, in textual order. FIELD_KEY is the additional-data
 * key that ties a metamodel field to one of these entries, and TInstrumentFieldTypeTypeUtils reads
 * it to index instrument fields by entry id. isInstrumentField separates attribute entries from
 * the special ones by comparing an id with Typogen's.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;

public class TInstrumentFieldTypeType {
	private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TInstrumentFieldType", 40);

	public static final ObjectType INSTANCE = builder.getObjectType();
	public static final IntegerField ID = builder.getIdField();
	public static final StringField EXT_CODE = builder.getExtCodeField();

	/**
	 * The value stored under this key is an entry of this typology. TInstrumentFieldTypeTypeUtils
	 * reads it from each instrument field and files the field under the entry's id.
	 */
	public static final KeyInfo<MoTInternalTypology> FIELD_KEY = TypeKeyInfoGenerator.createKey();

	/**
	 * Ids -2, -1 and 0 are the entries that are not attributes. isInstrumentField returns false
	 * for all three, since none of them is greater than 0.
	 */
	public static final MoTInternalTypology MO_EXTENDED = new MoTInternalTypology(builder, -2, "Extended");
	public static final MoTInternalTypology MO_UNKNOWN = new MoTInternalTypology(builder, -1, "Unknown");
	public static final MoTInternalTypology MO_TYPOGEN = new MoTInternalTypology(builder, 0, "Typogen");
	/**
	 * From here on, each id names an instrument attribute, and each code is that attribute's name.
	 * A lookup by id, such as INSTR_FIELD_BY_FIELD_ID, keeps one field per id, so two entries
	 * sharing an id would overwrite each other there.
	 */
	public static final MoTInternalTypology MO_INSTR_NAME = new MoTInternalTypology(builder, 1, "name");
	public static final MoTInternalTypology MO_INSTR_INTERNAL_CODE = new MoTInternalTypology(builder, 2, "internalCode");
	public static final MoTInternalTypology MO_INSTR_TYPE_ID = new MoTInternalTypology(builder, 3, "instrTypeId");
	public static final MoTInternalTypology MO_INSTR_CATEGORY_TYPE_ID = new MoTInternalTypology(builder, 4, "instrCategoryTypeId");
	public static final MoTInternalTypology MO_INSTR_CUR_ID = new MoTInternalTypology(builder, 5, "currencyId");
	public static final MoTInternalTypology MO_INSTR_FACE_VALUE_QTY = new MoTInternalTypology(builder, 6, "faceValue");
	public static final MoTInternalTypology MO_FACE_VALUE_CUR_ID = new MoTInternalTypology(builder, 7, "faceValueCurId");
	public static final MoTInternalTypology MO_COUNTRY_ID = new MoTInternalTypology(builder, 8, "countryId");
	public static final MoTInternalTypology MO_MARKET_ID = new MoTInternalTypology(builder, 9, "marketId");
	public static final MoTInternalTypology MO_INSTR_ISSUE_DATE = new MoTInternalTypology(builder, 10, "issueDate");
	public static final MoTInternalTypology MO_INSTR_MATURITY_DATE = new MoTInternalTypology(builder, 11, "maturityDate");
	/**
	 * The ids are not contiguous. Ids 12, 14 and 15 are skipped before this entry, and 17, 21 and
	 * 22 are skipped further on, so a new entry needs an id not already used in this list.
	 */
	public static final MoTInternalTypology MO_INSTR_FIRST_INTEREST_DATE = new MoTInternalTypology(builder, 13, "instrFirstInterestDate");
	public static final MoTInternalTypology MO_FIXED_INCOME_CATEGORY_ID = new MoTInternalTypology(builder, 16, "fixedIncomeCategoryId");
	public static final MoTInternalTypology MO_BOND_TYPE_ID = new MoTInternalTypology(builder, 18, "bondTypeId");
	public static final MoTInternalTypology MO_INFLATION_LINK_MODEL_ID = new MoTInternalTypology(builder, 19, "inflationLinkModelId");
	public static final MoTInternalTypology MO_INDEX_ID = new MoTInternalTypology(builder, 20, "indexId");
	public static final MoTInternalTypology MO_OPT_STRIKE_PRICE = new MoTInternalTypology(builder, 23, "optStrikePrice");
	public static final MoTInternalTypology MO_EMBEDDED_OPTION_ID = new MoTInternalTypology(builder, 24, "embeddedOptionId");
	public static final MoTInternalTypology MO_OPTION_TYPE_ID = new MoTInternalTypology(builder, 25, "optionTypeId");
	public static final MoTInternalTypology MO_QUOTE_TYPE_ID = new MoTInternalTypology(builder, 26, "quoteTypeId");
	/**
	 * The numbering jumps from 26 to 54 here, which leaves ids 27 to 53 unused by this list.
	 */
	public static final MoTInternalTypology MO_INSTR_RATE_ADD_FACTOR = new MoTInternalTypology(builder, 54, "instrRateAddFactor");
	public static final MoTInternalTypology MO_COUPON_CONV_TYPE_ID = new MoTInternalTypology(builder, 55, "couponConvTypeId");
	public static final MoTInternalTypology MO_INSTR_RATE_MULT_FACTOR = new MoTInternalTypology(builder, 56, "instrRateMultFactor");
	public static final MoTInternalTypology MO_ISSUER_T_ID = new MoTInternalTypology(builder, 57, "issuerId");
	public static final MoTInternalTypology MO_GUARANTOR_T_ID = new MoTInternalTypology(builder, 58, "guarantorTId");
	public static final MoTInternalTypology MO_INSTR_RATE_MAX = new MoTInternalTypology(builder, 59, "instrRateMax");
	public static final MoTInternalTypology MO_INSTR_LOWER_PART_BASIS = new MoTInternalTypology(builder, 60, "instrLowerPartBasis");
	public static final MoTInternalTypology MO_INSTR_UPPER_PART_BASIS = new MoTInternalTypology(builder, 61, "instrUpperPartBasis");
	public static final MoTInternalTypology MO_BOND_ISSUE_GUARANTEED = new MoTInternalTypology(builder, 62, "bondIssueGuaranteed");
	public static final MoTInternalTypology MO_REDEMPTION_TYPE_ID = new MoTInternalTypology(builder, 63, "redemptionTypeId");
	public static final MoTInternalTypology MO_UNDERL_INDEX_ID = new MoTInternalTypology(builder, 64, "underlIndexId");
	public static final MoTInternalTypology MO_UNDERL_INSTR_ID = new MoTInternalTypology(builder, 65, "underlInstrId");
	public static final MoTInternalTypology MO_UNDERL_BASKET_ID = new MoTInternalTypology(builder, 66, "underlBasketId");
	public static final MoTInternalTypology MO_INSTR_HEAD_STOCK_ID = new MoTInternalTypology(builder, 67, "headStockId");
	public static final MoTInternalTypology MO_INSTR_RATE_MIN = new MoTInternalTypology(builder, 68, "instrRateMin");
	public static final MoTInternalTypology MO_RATE_TYPE_ID = new MoTInternalTypology(builder, 69, "rateTypeId");
	public static final MoTInternalTypology MO_BOND_WITHHOLDING_TAX_RATE = new MoTInternalTypology(builder, 70, "bondWithholdingTaxRate");
	public static final MoTInternalTypology MO_SWAP_LEG_REF = new MoTInternalTypology(builder, 71, "swapLegRef");
	public static final MoTInternalTypology MO_CASH_FLOW_FLAG = new MoTInternalTypology(builder, 72, "cashFlowFlag");
	public static final MoTInternalTypology MO_BENCH_ID = new MoTInternalTypology(builder, 73, "benchId");
	public static final MoTInternalTypology MO_EXCLUDED_SECURITY_CHECK = new MoTInternalTypology(builder, 74, "excludedSecurityCheck");
	public static final MoTInternalTypology MO_INSTRUMENT_OFFSET_ID = new MoTInternalTypology(builder, 75, "instrumentOffsetId");
	public static final MoTInternalTypology MO_VINTAGE_YEAR = new MoTInternalTypology(builder, 76, "vintageYear");
	public static final MoTInternalTypology MO_MARGIN = new MoTInternalTypology(builder, 77, "margin");
	/**
	 * The final entries carry ids 78 to 80, which makes 80 the highest id in use.
	 */
	public static final MoTInternalTypology MO_SETTLEMENT_DATE = new MoTInternalTypology(builder, 78, "settlementDate");
	public static final MoTInternalTypology MO_FACTSET_CODE = new MoTInternalTypology(builder, 79, "factsetCode");
	public static final MoTInternalTypology MO_FACTSET_REGIONAL_CODE = new MoTInternalTypology(builder, 80, "factsetRegionalCode");
	
	/**
	 * Every id above Typogen's 0 counts as an instrument field: 5 gives true, while 0, -1 and -2
	 * give false. An id above 0 with no entry, such as 12, also gives true, because only the
	 * comparison is checked. The Integer is unboxed for the comparison, so a null fieldId throws
	 * NullPointerException.
	 */
	public static boolean isInstrumentField(Integer fieldId) {
		return fieldId > MO_TYPOGEN.getId();
	}
}

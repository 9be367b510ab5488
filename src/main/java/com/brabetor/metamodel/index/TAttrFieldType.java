/*
 * Defines the TAttrField metamodel type, mapped to table T_ATTR_FIELD, and fills it with a fixed
 * list of rows, each pairing an integer ATFI_ID with an ATFI_NAME. The static fields build the
 * type through one shared ObjectTypeBuilder: the builder is created first, and INSTANCE and both
 * fields are taken from it. The static block then declares the key, derives an index from it and
 * registers a stringifier. The same block constructs one MoTAttrFieldType per row, and each
 * constructor adds its row to the builder, so every listed row exists once the class has been
 * initialized.
 */
package com.brabetor.metamodel.index;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.stringifier.MoFieldStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

public class TAttrFieldType {
   
    /**
     * Shared by every static initializer below and by the nested row constructor. It must be
     * initialized first because the fields, the key and every row are fed into it.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TAttrField").setTableName("T_ATTR_FIELD");
    
    /**
     * Read before the static block runs; each row's constructor passes it to its superclass. If
     * this line moved below the static block, the rows would be built while it is still null.
     */
    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Integer id column ATFI_ID, marked as not allowing null; the static block makes it the type's
     * key.
     */
    public static final IntegerField ATFI_ID = FieldFactory.init(builder, "atfiId", "ATFI_ID").setNullAllowed(false).asInteger();
    
    /**
     * Name column ATFI_NAME, declared with length 80 and with no null rule set here; it is also
     * the field the stringifier registered below is built on.
     */
    public static final StringField ATFI_NAME = FieldFactory.init(builder, "atfiName", "ATFI_NAME").asString(80);
    
    static {

        // The key is declared before createIndexFromPk, so the index is derived from a primary key
        // that already holds ATFI_ID.
        builder.addKey(ATFI_ID);
        builder.createIndexFromPk();
        
        // Registers a stringifier built on ATFI_NAME for this type, so a row such as id 48 is
        // rendered through its ATFI_NAME value "PTF_POS_NAV".
        TypeStringifiers.registerStringifier(INSTANCE, new MoFieldStringifier(ATFI_NAME));
        
        // Rows are created only after the key, index and stringifier are in place. The first row
        // has id -1 and name "-", and the rest use ids from 44 upward. Those ids are not
        // consecutive: for example, 105, 154 and 158 are skipped.
        new MoTAttrFieldType(-1, "-");
        new MoTAttrFieldType(44, "PTF_POS_SHARE_NUMBERS");
        new MoTAttrFieldType(45, "PTF_POS_NET_VALUE");
        new MoTAttrFieldType(46, "PTF_POS_FIX_FEES");
        new MoTAttrFieldType(47, "PTF_POS_VAR_FEES");
        new MoTAttrFieldType(48, "PTF_POS_NAV");
        new MoTAttrFieldType(49, "TRANS_INSTR_ID");
        new MoTAttrFieldType(50, "TRANS_TYPE_ID");
        new MoTAttrFieldType(51, "TRANS_QTY");
        new MoTAttrFieldType(52, "TRANS_TRADE_DATE");
        new MoTAttrFieldType(53, "TRANS_SETLT_DATE");
        new MoTAttrFieldType(54, "TRANS_NET_STLT");
        new MoTAttrFieldType(55, "HOLD_QTY");
        new MoTAttrFieldType(56, "HOLD_VB_PTF");
        new MoTAttrFieldType(57, "OST_VALUE");
        new MoTAttrFieldType(58, "OST_PARITY");
        new MoTAttrFieldType(59, "OST_RESULT");
        new MoTAttrFieldType(82, "INSTR_CODE");
        new MoTAttrFieldType(83, "INSTR_NAME");
        new MoTAttrFieldType(84, "INSTR_TYPE");
        new MoTAttrFieldType(85, "INSTR_QUOTE_TYPE");
        new MoTAttrFieldType(86, "INSTR_CUR");
        new MoTAttrFieldType(87, "INSTR_ISSUER");
        new MoTAttrFieldType(88, "INSTR_MARKET");
        new MoTAttrFieldType(89, "INSTR_COUNTRY");
        new MoTAttrFieldType(90, "INSTR_SBF");
        new MoTAttrFieldType(91, "INSTR_STOXX");
        new MoTAttrFieldType(92, "INSTR_FOOTSIE");
        new MoTAttrFieldType(93, "INSTR_MSCI");
        new MoTAttrFieldType(94, "INSTR_UDINSTR");
        new MoTAttrFieldType(95, "INSTR_MATURITY");
        new MoTAttrFieldType(96, "INSTR_DURATION");
        new MoTAttrFieldType(97, "INSTR_MODIF_DURATION");
        new MoTAttrFieldType(98, "INSTR_UD_CLASSIF1");
        new MoTAttrFieldType(99, "INSTR_UD_CLASSIF2");
        new MoTAttrFieldType(100, "INSTR_UD_CLASSIF3");
        new MoTAttrFieldType(101, "INSTR_UD_CLASSIF4");
        new MoTAttrFieldType(102, "TRANS_LINKED");
        new MoTAttrFieldType(103, "TRANS_PTF_ID");
        new MoTAttrFieldType(104, "TRANS_NET_PTF");
        new MoTAttrFieldType(106, "TRANS_VALUE_DATE");
        new MoTAttrFieldType(107, "TRANS_CONTRIBUT_DATE");
        new MoTAttrFieldType(108, "TRANS_CROSS_QUOTE");
        new MoTAttrFieldType(109, "TRANS_PRICE");
        new MoTAttrFieldType(110, "TRANS_SETTL_CROSS");
        new MoTAttrFieldType(111, "TRANS_TRADE_GROSS_INS");
        new MoTAttrFieldType(112, "TRANS_TRADE_GROSS_PTF");
        new MoTAttrFieldType(113, "TRANS_TRADE_GROSS_STL");
        new MoTAttrFieldType(114, "TRANS_TRADE_GLOBAL_FEES");
        new MoTAttrFieldType(115, "TRANS_PNL_INSTR");
        new MoTAttrFieldType(116, "TRANS_PNL_PORTF");
        new MoTAttrFieldType(117, "TRANS_ORDER_CODE");
        new MoTAttrFieldType(118, "TRANS_ORDER_CANCEL");
        new MoTAttrFieldType(119, "HOLD_PRICE");
        new MoTAttrFieldType(120, "HOLD_OFFICIAL_DATE");
        new MoTAttrFieldType(121, "HOLD_VALU_INS_CUR");
        new MoTAttrFieldType(122, "HOLD_PNL_PTF");
        new MoTAttrFieldType(123, "HOLD_PNL_INSTR");
        new MoTAttrFieldType(124, "HOLD_ACCRUED_INT_RATE");
        new MoTAttrFieldType(125, "HOLD_AVRG_INS");
        new MoTAttrFieldType(126, "HOLD_AVRG_PTF");
        new MoTAttrFieldType(127, "HOLD_CROSS");
        new MoTAttrFieldType(128, "HOLD_ACCRUED_PTF");
        new MoTAttrFieldType(129, "HOLD_ACCRUED_INS");
        new MoTAttrFieldType(130, "OST_DATE");
        new MoTAttrFieldType(131, "OST_TYPE");
        new MoTAttrFieldType(132, "TRANS_EXP_INS");
        new MoTAttrFieldType(133, "TRANS_EXP_PTF");
        new MoTAttrFieldType(134, "OST_RECEPTION_DATE");
        new MoTAttrFieldType(135, "INSTR_CATEGORY");
        new MoTAttrFieldType(136, "TRANS_ALIVE_STATUS");
        new MoTAttrFieldType(137, "TRANS_CURRENCY_ID");
        new MoTAttrFieldType(138, "INSTR_UD_CLASSIF5");
        new MoTAttrFieldType(139, "INSTR_UD_CLASSIF6");
        new MoTAttrFieldType(140, "INSTR_UD_CLASSIF7");
        new MoTAttrFieldType(141, "INSTR_UD_CLASSIF8");
        new MoTAttrFieldType(142, "INSTR_UD_CLASSIF9");
        new MoTAttrFieldType(143, "INSTR_UD_CLASSIF10");
        new MoTAttrFieldType(144, "INSTR_UD_RATING");
        new MoTAttrFieldType(145, "INSTR_SP_RATING");
        new MoTAttrFieldType(146, "INSTR_MOOD_RATING");
        new MoTAttrFieldType(147, "INSTR_CREATION_DATE");
        new MoTAttrFieldType(148, "HOLD_EXP_PORTF_CUR");
        new MoTAttrFieldType(149, "HOLD_EXP_INSTR_CUR");
        new MoTAttrFieldType(150, "HOLD_INSTR_ID");
        new MoTAttrFieldType(151, "CURRENCY_ID");
        new MoTAttrFieldType(152, "PVALUE_DATE");
        new MoTAttrFieldType(153, "PVALU_CAPIT_NET_VALUE");
        new MoTAttrFieldType(155, "PVALU_CAPIT_NAV");
        new MoTAttrFieldType(156, "PVALU_DISTR_NAV");
        new MoTAttrFieldType(157, "PVALU_CAPIT_SHARES_NUMBER");
        new MoTAttrFieldType(159, "PVALU_TOTAL_NET_ASSET_QTY");
        new MoTAttrFieldType(160, "PVALU_FIX_MANAG_FEES_AMOUNT");
        new MoTAttrFieldType(161, "PVALU_VAR_MANAG_FEES_AMOUNT");
        new MoTAttrFieldType(163, "PVALU_PURCH_SHARE_NUMBER_C");
        new MoTAttrFieldType(165, "PVALU_SUBSCR_SHARE_NUMBER_C");
        new MoTAttrFieldType(167, "PVALU_PURCH_SHARE_AMOUNT_C");
        new MoTAttrFieldType(169, "PVALU_SUBSCR_SHARE_AMOUNT_C");
        new MoTAttrFieldType(170, "PVALU_DIVIDEND");
        new MoTAttrFieldType(171, "PVALU_PERF_COEF");
        new MoTAttrFieldType(173, "PVALU_M_FEES_COEF");
        new MoTAttrFieldType(175, "HOLD_INT_AMOUNT_INSTR_CUR");
        new MoTAttrFieldType(176, "HOLD_INT_AMOUNT_PORTF_CUR");
        new MoTAttrFieldType(180, "INDEX_INSTR_WEIGHT");
        new MoTAttrFieldType(181, "INDEX_SHARE_NUM");
        new MoTAttrFieldType(182, "INDEX_INST_QUOTE_DATE");
        new MoTAttrFieldType(183, "INDEX_FLOATING_CAP");
        new MoTAttrFieldType(184, "INDEX_MARKET_CAP");
        new MoTAttrFieldType(185, "INDEX_CE");
        new MoTAttrFieldType(186, "INDEX_PRICE");
        new MoTAttrFieldType(187, "SEGMENTATION");
        new MoTAttrFieldType(188, "portfWeighting");
        new MoTAttrFieldType(189, "portfPerf");
        new MoTAttrFieldType(190, "portfContrib");
        new MoTAttrFieldType(191, "portfCurExp");
        new MoTAttrFieldType(192, "portfCurUnexp");
        new MoTAttrFieldType(193, "portfGovCarry");
        new MoTAttrFieldType(265, "OstActive");
        new MoTAttrFieldType(266, "INSTR_FACE_VALUE");
        new MoTAttrFieldType(267, "INSTR_FACE_VALUE_CUR_ID");
        new MoTAttrFieldType(268, "INSTR_FIXED_INTEREST");
        new MoTAttrFieldType(269, "INSTR_MATURITY_DATE");
        new MoTAttrFieldType(270, "INSTR_COUPON_FREQ_ID");
        new MoTAttrFieldType(466, "INSTR_ISSUE_DATE");
        new MoTAttrFieldType(467, "INSTR_SETTLEMENT_DATE");
        new MoTAttrFieldType(468, "INSTR_MARGIN");
        new MoTAttrFieldType(469, "INSTR_FIRST_CALL_DATE");
        new MoTAttrFieldType(470, "INSTR_OPTION_TYPE");
        new MoTAttrFieldType(471, "INSTR_STRIKE_PRICE");
        new MoTAttrFieldType(472, "INSTR_CATEGORY_TYPE");
        new MoTAttrFieldType(473, "INSTR_INDEX");
        new MoTAttrFieldType(474, "INSTR_UNDER_INSTR_TYPE");
        new MoTAttrFieldType(475, "INSTR_UNDER_INSTR");
        new MoTAttrFieldType(478, "INSTR_FIRST_EFFECT_DATE");
        new MoTAttrFieldType(479, "INSTR_FIRST_INTEREST_DATE");
        new MoTAttrFieldType(650, "ACCRUED_INTEREST");
        new MoTAttrFieldType(704, "INSTR_UD_CLASSIF11");
        new MoTAttrFieldType(705, "INSTR_UD_CLASSIF12");
        new MoTAttrFieldType(706, "INSTR_UD_CLASSIF13");
        new MoTAttrFieldType(707, "INSTR_UD_CLASSIF14");
        new MoTAttrFieldType(708, "INSTR_FITCH_RATING");
        new MoTAttrFieldType(709, "INSTR_UD1_RATING");
        new MoTAttrFieldType(710, "INSTR_UD2_RATING");
        new MoTAttrFieldType(711, "INSTR_UD3_RATING");
        new MoTAttrFieldType(712, "INSTR_UD4_RATING");
        new MoTAttrFieldType(713, "INSTR_FI_CATEGORY");
        new MoTAttrFieldType(714, "INSTR_INFLATION_LINK_MODEL");
        new MoTAttrFieldType(715, "INSTR_RATE_TYPE");
        new MoTAttrFieldType(716, "INSTR_ADDITIVE_MARGIN");
        new MoTAttrFieldType(900, "INDEX_SPLIT_CE");
        new MoTAttrFieldType(901, "INSTR_EMBEDDED_OPTION");
        new MoTAttrFieldType(902, "IDXW_YIELD_VALUE");
        new MoTAttrFieldType(903, "IDXW_MATURITY");
        new MoTAttrFieldType(904, "IDXW_CONVEXITY");
        new MoTAttrFieldType(905, "IDXW_FX_RATE");
        new MoTAttrFieldType(906, "WEIGHTING_RULE_ID");
        new MoTAttrFieldType(907, "REV_STATUS_ID");
        new MoTAttrFieldType(908, "ORIGINAL_TRADE_ID");
        // Names are not unique across rows. "REV_STATUS_ID" appears at both 907 and 909, and
        // "Local Return", "Local Value" and "Effective start date" each appear three times between
        // 912 and 920. Only ATFI_ID is declared as the key.
        new MoTAttrFieldType(909, "REV_STATUS_ID");
        // From here on, names are written as words with spaces, while 188 to 193 use camel case;
        // nothing in this block normalizes names.
        new MoTAttrFieldType(910, "Floating Cap");
        new MoTAttrFieldType(911, "Base Return");
        new MoTAttrFieldType(912, "Local Return");
        new MoTAttrFieldType(913, "Local Value");
        new MoTAttrFieldType(914, "Effective start date");
        new MoTAttrFieldType(915, "Local Return");
        new MoTAttrFieldType(916, "Local Value");
        new MoTAttrFieldType(917, "Effective start date");
        new MoTAttrFieldType(918, "Local Return");
        new MoTAttrFieldType(919, "Local Value");
        new MoTAttrFieldType(920, "Effective start date");
        new MoTAttrFieldType(10880, "MarketValueDate");
        new MoTAttrFieldType(10881, "CutOffDate");
        new MoTAttrFieldType(10882, "SettlementDate");
        new MoTAttrFieldType(10883, "GrossValue");
        new MoTAttrFieldType(10884, "GAV");
        new MoTAttrFieldType(10885, "VarFeesPerOneDay");
        new MoTAttrFieldType(10886, "VarFeesAmount");
        new MoTAttrFieldType(10887, "GrossDividend");
        new MoTAttrFieldType(10888, "NavCurrency");
        new MoTAttrFieldType(10889, "SourceHolding");
        new MoTAttrFieldType(10890, "NavType");
        new MoTAttrFieldType(10891, "BID");
        new MoTAttrFieldType(10892, "Offer");
        new MoTAttrFieldType(10893, "MID");
        new MoTAttrFieldType(10894, "COB");
        
        // The row with id 1000 is created last, after 10894, so rows are not added in ascending id
        // order here.
        new MoTAttrFieldType(1000,"Paydown");
    }

    // Each instance registers itself with the builder on construction.
    static class MoTAttrFieldType extends WritableManagedObject {
        
        /**
         * Builds one row: super(INSTANCE) binds it to the TAttrField type, the two set calls fill
         * the id and the name, and the final add registers it with the builder. Because it reads
         * INSTANCE and builder, it relies on both static fields being initialized already. That
         * holds inside the static block, since both are declared above it.
         */
        public MoTAttrFieldType(int id, String name) {
            super(INSTANCE);
            set(ATFI_ID, id);
            set(ATFI_NAME, name);
            // Adding comes after both set calls, so the builder receives a row whose ATFI_ID and
            // ATFI_NAME already hold their values.
            TAttrFieldType.builder.add(this);
        }
        
    }
    
}

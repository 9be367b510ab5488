/*
 * Defines the TXtremCase internal typology. The builder supplies the object type and its ID and
 * EXT_CODE fields. A comparator built on ID is registered, and then one MoTInternalTypology is
 * created per case. Legacy cases use IDs 0 to 12 and are public constants. NextGen cases use IDs
 * 40 to 47 and stay private, reachable only through the nested XtremCaseNG enum. Static fields
 * initialise in textual order, so the builder exists before any field or MO reads it.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.Comparators;
import com.brabetor.core.mo.utils.MoComparableProviderImpl;

public class TXtremCaseType{

    /**
     * Must stay the first static field, because every later static initialiser in this class reads
     * it in source order.
     */
    private static final InternalTypologyTypeBuilder builder =
            new InternalTypologyTypeBuilder("TXtremCase", 40);

    public static final ObjectType INSTANCE    = builder.getObjectType();
    public static final IntegerField ID        = builder.getIdField();
    public static final StringField EXT_CODE   = builder.getExtCodeField();

    // Xtrem cases.
    private static final int DEFAULT_CASE_ID                       = 0;
    private static final int SELL_OUT_INSTR_ID                     = 1;
    private static final int BUY_IN_INSTR_ID                       = 2;
    private static final int FUTURE_SALE_ID                        = 3;
    private static final int RIGHTS_ISSUE_ID                       = 4;
    private static final int BUY_IN_SELL_OUT_DURING_A_DAY_ID       = 5;
    private static final int INCOME_WITHOUT_HOLDING_AT_START_AND_END_ID =
            6;
    private static final int SELL_OUT_FUTURE_ID                    = 7;
    private static final int LARGE_CASH_FLOW_ID                    = 8;
    private static final int NINTH_LIMIT_CASE_ID                   = 9;
    private static final int TENTH_LIMIT_CASE_ID                   = 10;
    private static final int ELEVENTH_LIMIT_CASE_ID                = 11;
    private static final int TWELFTH_LIMIT_CASE_ID                 = 12;

    // Start Id for Xtrem case NG.
    public static final int START_NG_XTREM_CASE_ID = 40;

    // NextGen Xtrem cases
    private static final int NG_DEFAULT_CASE_ID                    = 0;
    /**
     * NextGen IDs are offsets from START_NG_XTREM_CASE_ID, giving 40 through 47 (UNDEFINED is 40 +
     * 7 = 47). They stay clear of the legacy range 0 to 12 only while the start value is above 12.
     */
    private static final int NG_ENTERING_LONG_POSITION_ID          = START_NG_XTREM_CASE_ID;
    private static final int NG_ENTERING_SHORT_POSITION_ID         = START_NG_XTREM_CASE_ID + 1;
    private static final int NG_CLOSING_LONG_POSITION_ID           = START_NG_XTREM_CASE_ID + 2;
    private static final int NG_CLOSING_SHORT_POSITION_ID          = START_NG_XTREM_CASE_ID + 3;
    private static final int NG_BUY_IN_SELL_OUT_ID                 = START_NG_XTREM_CASE_ID + 4;
    private static final int NG_INCOME_NO_HOLDINGS_ID              = START_NG_XTREM_CASE_ID + 5;
    private static final int NG_LARGE_CASH_FLOW_ID                 = START_NG_XTREM_CASE_ID + 6;
    private static final int NG_UNDEFINED_CASE_ID                  = START_NG_XTREM_CASE_ID + 7;

    static {
        // Runs after INSTANCE and ID are set and before any MO constant below is constructed, so
        // the comparator for this type is in place before the first MO exists. The provider is
        // built from the ID field.
        Comparators.registerComparator(INSTANCE, new MoComparableProviderImpl((Field) ID));
    }

    // Xtrem cases.
    public static final MoTInternalTypology DEFAULT_CASE_MO =
            new MoTInternalTypology(builder, DEFAULT_CASE_ID, "defaultCase");
    /**
     * Like DEFAULT_CASE_MO above, each legacy MO pairs one legacy ID with a camelCase code. They
     * are public, so callers use them directly rather than through the enum.
     */
    public static final MoTInternalTypology SELL_OUT_INSTR_MO =
            new MoTInternalTypology(builder, SELL_OUT_INSTR_ID, "sellOutInstrument");
    public static final MoTInternalTypology BUY_IN_INSTR_MO =
            new MoTInternalTypology(builder, BUY_IN_INSTR_ID, "buyInInstrument");
    public static final MoTInternalTypology FUTURE_SALE_MO =
            new MoTInternalTypology(builder, FUTURE_SALE_ID, "futureSale");
    public static final MoTInternalTypology RIGHTS_ISSUE_MO =
            new MoTInternalTypology(builder, RIGHTS_ISSUE_ID, "rightsIssue");
    public static final MoTInternalTypology BUY_IN_SELL_OUT_DURING_A_DAY_MO =
            new MoTInternalTypology(builder, BUY_IN_SELL_OUT_DURING_A_DAY_ID, "buyInSellOutDuringADay");
    public static final MoTInternalTypology INCOME_WITHOUT_HOLDING_AT_START_AND_END_MO =
            new MoTInternalTypology(builder, INCOME_WITHOUT_HOLDING_AT_START_AND_END_ID, "incomeWithoutHoldingAtStartAndEnd");
    public static final MoTInternalTypology SELL_OUT_FUTURE_MO =
            new MoTInternalTypology(builder, SELL_OUT_FUTURE_ID, "sellOutFuture");
    public static final MoTInternalTypology LARGE_CASH_FLOW_MO =
            new MoTInternalTypology(builder, LARGE_CASH_FLOW_ID, "largeCashFlow");
    public static final MoTInternalTypology NINTH_LIMIT_CASE_MO =
            new MoTInternalTypology(builder, NINTH_LIMIT_CASE_ID, "ninthLimitCase");
    public static final MoTInternalTypology TENTH_LIMIT_CASE_MO =
            new MoTInternalTypology(builder, TENTH_LIMIT_CASE_ID, "tenthLimitCase");
    public static final MoTInternalTypology ELEVENTH_LIMIT_CASE_MO =
            new MoTInternalTypology(builder, ELEVENTH_LIMIT_CASE_ID, "eleventhLimitCase");
    public static final MoTInternalTypology TWELFTH_LIMIT_CASE_MO =
            new MoTInternalTypology(builder, TWELFTH_LIMIT_CASE_ID, "twelfthLimitCase");

    // Xtrem cases.
    private static final MoTInternalTypology NG_ENTERING_LONG_POSITION_MO =
            new MoTInternalTypology(builder, NG_ENTERING_LONG_POSITION_ID, "EnteringLongPosition");
    /**
     * The NextGen MOs are private and use capitalised codes. NG_LARGE_CASH_FLOW_MO's
     * "LargeCashFlow" differs from the legacy "largeCashFlow" only in the case of its first
     * letter, so code lookups must not ignore case.
     */
    private static final MoTInternalTypology NG_ENTERING_SHORT_POSITION_MO =
            new MoTInternalTypology(builder, NG_ENTERING_SHORT_POSITION_ID, "EnteringShortPosition");
    private static final MoTInternalTypology NG_CLOSING_LONG_POSITION_MO =
            new MoTInternalTypology(builder, NG_CLOSING_LONG_POSITION_ID, "ClosingLongPosition");
    private static final MoTInternalTypology NG_CLOSING_SHORT_POSITION_MO =
            new MoTInternalTypology(builder, NG_CLOSING_SHORT_POSITION_ID, "ClosingShortPosition");
    private static final MoTInternalTypology NG_BUY_IN_SELL_OUT_MO =
            new MoTInternalTypology(builder, NG_BUY_IN_SELL_OUT_ID, "BuyInSellOut");
    private static final MoTInternalTypology NG_INCOME_NO_HOLDINGS_MO =
            new MoTInternalTypology(builder, NG_INCOME_NO_HOLDINGS_ID, "IncomeNoHoldings");
    private static final MoTInternalTypology NG_LARGE_CASH_FLOW_MO =
            new MoTInternalTypology(builder, NG_LARGE_CASH_FLOW_ID, "LargeCashFlow");
    /**
     * Highest NextGen ID, 47. A new NextGen case would need START_NG_XTREM_CASE_ID + 8 and a
     * matching enum constant.
     */
    private static final MoTInternalTypology NG_UNDEFINED_CASE_MO =
            new MoTInternalTypology(builder, NG_UNDEFINED_CASE_ID, "Undefined");

    /**
     * Public view of the NextGen cases: each constant wraps one MO and exposes its ID and code.
     * STANDARD_CASE wraps the legacy DEFAULT_CASE_MO, so it reports ID 0 and code "defaultCase".
     * Every other constant wraps a private NextGen MO with an ID from 40 to 47. Building the
     * constants reads the outer class's static MOs, so the outer class is initialised first.
     */
    public enum XtremCaseNG {

        STANDARD_CASE(DEFAULT_CASE_MO),
        ENTERING_LONG_POSITION(NG_ENTERING_LONG_POSITION_MO),
        ENTERING_SHORT_POSITION(NG_ENTERING_SHORT_POSITION_MO),
        CLOSING_LONG_POSITION(NG_CLOSING_LONG_POSITION_MO),
        CLOSING_SHORT_POSITION(NG_CLOSING_SHORT_POSITION_MO),
        BUY_IN_SELL_OUT(NG_BUY_IN_SELL_OUT_MO),
        INCOME_NO_HOLDINGS(NG_INCOME_NO_HOLDINGS_MO),
        LARGE_CASH_FLOW(NG_LARGE_CASH_FLOW_MO),
        UNDEFINED_CASE(NG_UNDEFINED_CASE_MO);

        private final MoTInternalTypology typology;

        XtremCaseNG(final MoTInternalTypology typology) {
            this.typology = typology;
        }

        /**
         * Delegates to the wrapped MO: ENTERING_LONG_POSITION gives 40, UNDEFINED_CASE gives 47,
         * STANDARD_CASE gives 0.
         */
        public Integer getId() {
            return typology.getId();
        }

        /**
         * Delegates to the wrapped MO, for example "EnteringLongPosition" for
         * ENTERING_LONG_POSITION and "defaultCase" for STANDARD_CASE.
         */
        public String getCode() {
            return typology.getCode();
        }

    }

}

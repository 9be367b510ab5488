/*
 * Builds the metamodel type for indicators and, while the class initialises, registers a fixed
 * catalogue of indicator rows with English and French labels. One builder creates the type, its
 * id, code and name fields, a nullable link to the category type and a label type, and it receives
 * every row and label. Rows go through newMoTIndicatorType, which adds an id to a private set when
 * TIndicatorCategoryType.containsOnlyFakeIndicators reports true for its category, then adds the
 * row. isFakeIndicator reads that set. Field initialisers add most rows, and the closing static
 * block adds the rest and then all labels, so the order of the static members matters.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;

import java.util.HashSet;
import java.util.Set;

/**
 * Metamodel type for indicators. Each indicator is registered once as an initial row with its
 * category and then given an English and a French label. The numeric ID constants below are the
 * keys that tie those two steps together.
 */
public class TIndicatorType {

    /**
     * Built before every other static member because every field, row and label in this class is
     * taken from it. Code and name are each limited to 255 characters, and the code is the unique
     * key.
     */
    private static final TypologyTypeBuilder builder = TypologyTypeBuilder.codeAsUnique("TIndicator", "T_INDICATOR", "INDICATOR_ID", true, true, TypologyTypeBuilder.initCodeNameLength(255, 255));
    /**
     * Read from the builder, so it must stay below the builder declaration. Using a static field
     * by its simple name before that field is declared is rejected by the compiler as an illegal
     * forward reference. The type is taken here before any row or label exists, and everything
     * registered later goes into the same builder that produced it.
     */
    public static final ObjectType INSTANCE = builder.getObjectType();
    /**
     * Key field handed out by the builder. The integer constants further down are the keys this
     * class passes to addInitialMo and addLgMo, and no two of those constants share a value.
     */
    public static final IntegerField ID = builder.getIdField();
    /**
     * Code field. The code strings registered in this class are all different from one another.
     * The longest, BENCH_DOWNSIDE_DEVIATION_NOT_ANNUALISED, has 39 characters, well inside the
     * code length given to the builder.
     */
    public static final StringField EXT_CODE = builder.getExtCodeField();
    public static final StringField EXT_NAME = builder.getExtNameField();

    //contains all ObjectType indicators pointing to a MoTTypoType that belongs only to the FAKE indicators.
    private final static Set<Integer> FAKE_INDICATOR_IDS = new HashSet<>();

    /**
     * Must be initialised above the first MO_ field. Static initialisers run in textual order, so
     * newMoTIndicatorType would otherwise pass a null field to with(). The same applies to the
     * fake-id set declared above. The column is nullable, but every registration here passes a
     * category id, and -1 is used where no real category applies.
     */
    public static final LinkField CATEGORY_TYPE_ID = FieldFactory.init(builder, "categoryTypeId", "CATEGORY_TYPE_ID").setNullAllowed(true).asLink(TIndicatorCategoryType.INSTANCE);
    /**
     * Label type for the localised names, each limited to 255 characters. The addLgMo calls in the
     * static block fill it.
     */
    public static final LgObjectType LG_INSTANCE = builder.createLgInstance(255);

    /**
     * Registered as a row coded "-" with category -1, so a reference that has no indicator still
     * resolves to an existing row.
     */
    public static final int UNDEFINED_ID = -1;
    /**
     * Ids are neither contiguous nor declared in numeric order: covariance is 165, while the
     * numeric run starts at 9 with beta. Values such as 1 to 8, 29, 77, 128 and 129 have no
     * constant here. A new indicator needs a value that no constant in this class uses, including
     * -1 and the package-private 86.
     */
    public static final int COVARIANCE_ID = 165;
    /**
     * Beta and its bull and bear variants occupy 9, 10 and 11. The bull and bear alphas added
     * later sit far away at 156 to 159, so related indicators cannot be found by an offset from a
     * base id.
     */
    public static final int BETA_ID = 9;
    public static final int BULL_BETA_ID = 10;
    public static final int BEAR_BETA_ID = 11;
    public static final int ALPHA_ID = 12;
    /**
     * Non-annualised variants carry unrelated ids. Alpha is 12 but its non-annualised form is 149,
     * tracking error is 18 against 137, and information ratio is 19 against 138. No arithmetic
     * turns one id of a pair into the other.
     */
    public static final int ALPHA_NOT_ANNUALISED_ID = 149;
    /**
     * Portfolio and benchmark twins have no fixed spacing. Volatility is 13 and 14, but maximum
     * loss is 26 and 51 and drawdown is 27 and 50. A benchmark id has to be taken from its own
     * constant.
     */
    public static final int PORTF_VOLATILITY_ID = 13;
    public static final int BENCH_VOLATILITY_ID = 14;
    public static final int PORTF_SHARPE_RATIO_ID = 15;
    public static final int BENCH_SHARPE_RATIO_ID = 30;
    public static final int TREYNOR_RATIO_ID = 16;
    public static final int JENSEN_ALPHA_ID = 17;
    public static final int TRACKING_ERROR_ID = 18;
    public static final int TRACKING_ERROR_NOT_ANNUALISED_ID = 137;
    public static final int INFO_RATIO_ID = 19;
    public static final int INFO_RATIO_NOT_ANNUALISED_ID = 138;
    /**
     * Correlation and its bull and bear forms, 20 to 22, are registered under category 2 next to
     * beta, so they pass the same fake-indicator check as the beta rows.
     */
    public static final int CORRELATION_ID = 20;
    public static final int BULL_CORRELATION_ID = 21;
    public static final int BEAR_CORRELATION_ID = 22;
    /**
     * R2, systematic risk and specific risk, 23 to 25, complete the category 2 rows. With
     * covariance included, 22 rows carry category 2.
     */
    public static final int R2_ID = 23;
    public static final int SYSTEMATIC_RISK_ID = 24;
    public static final int SPECIFIC_RISK_ID = 25;
    public static final int PORTF_MAX_LOSS_ID = 26;
    public static final int BENCH_MAX_LOSS_ID = 51;
    public static final int PORTF_DRAWDOWN_ID = 27;
    public static final int BENCH_DRAWDOWN_ID = 50;
    /**
     * Only the names and labels of the delay indicators mention days. No unit is stored as data
     * anywhere in this class, so a delay row is registered exactly like a ratio row.
     */
    public static final int PORTF_DRAWDOWN_DELAY_ID = 28;
    public static final int BENCH_DRAWDOWN_DELAY_ID = 53;
    public static final int PORTF_RECOVERY_DELAY_ID = 31;
    public static final int BENCH_RECOVERY_DELAY_ID = 52;
    /**
     * 54 is the first id ever passed to newMoTIndicatorType, because its MO_ field is the first
     * registration in textual order. UNDEFINED_ID is declared earlier but is registered only in
     * the static block, after all the MO_ fields.
     */
    public static final int PORTF_PERF_FLAT_ID = 54;
    public static final int BENCH_PERF_FLAT_ID = 55;
    public static final int PORTF_PERF_ANNUALISED_ID = 56;
    public static final int BENCH_PERF_ANNUALISED_ID = 57;
    /**
     * The elementary maximum and minimum, 58 to 61, are separate keys from the plain minimum and
     * maximum returns 126 and 127. All of these are registered under category 1, and each has its
     * own pair of labels.
     */
    public static final int PORTF_PERF_ELEM_MAX_ID = 58;
    public static final int BENCH_PERF_ELEM_MAX_ID = 59;
    public static final int PORTF_PERF_ELEM_MIN_ID = 60;
    public static final int BENCH_PERF_ELEM_MIN_ID = 61;
    public static final int PORTF_FREQ_PROFIT_ABS_ID = 62;
    public static final int BENCH_FREQ_PROFIT_ABS_ID = 63;
    public static final int PORTF_AVERAGE_RETURN_ID = 64;
    public static final int BENCH_AVERAGE_RETURN_ID = 65;
    public static final int PORTF_AVERAGE_RETURN_ANNUALISED_ID = 66;
    public static final int BENCH_AVERAGE_RETURN_ANNUALISED_ID = 67;
    /**
     * The 12-month average exists only for the portfolio. No benchmark constant accompanies 155,
     * and it is registered under category 1 next to the other average returns.
     */
    public static final int PORTF_AVERAGE_RETURN_OVER_12M_ID = 155;
    /**
     * Skewness, kurtosis and the Jarque-Bera test, 68 to 73, are category 5. The excess kurtosis
     * pair 114 and 115 is also category 5 but is registered in a separate run further down.
     */
    public static final int PORTF_SKEWNESS_ID = 68;
    public static final int BENCH_SKEWNESS_ID = 69;
    public static final int PORTF_KURTOSIS_ID = 70;
    public static final int BENCH_KURTOSIS_ID = 71;
    public static final int PORTF_JARQUE_BERA_TEST_ID = 72;
    public static final int BENCH_JARQUE_BERA_TEST_ID = 73;
    /**
     * The maximum drawdown pair 74 and 75 is a separate key from the drawdown pair 27 and 50,
     * although both pairs are category 7.
     */
    public static final int PORTF_MAX_DRAWDOWN_ID = 74;
    public static final int BENCH_MAX_DRAWDOWN_ID = 75;
    /**
     * Sortino has no PORTF_ or BENCH_ prefix and no benchmark twin. It is registered under
     * category 6 with the Calmar, Omega and Stutzer rows.
     */
    public static final int SORTINO_RATIO_ID = 76;
    public static final int PORTF_CALMAR_RATIO_ID = 78;
    public static final int BENCH_CALMAR_RATIO_ID = 79;
    public static final int PORTF_OMEGA_RATIO_ID = 80;
    public static final int BENCH_OMEGA_RATIO_ID = 81;
    /**
     * The Sharpe Omega ratio exists only for the portfolio. Its benchmark counterpart has no
     * constant or row in this class.
     */
    public static final int PORTF_SHARPE_OMEGA_RATIO_ID = 82;
    /**
     * The portfolio VaR ids 83 to 85 and their benchmark twins 95 to 97 keep the same order, so
     * within these three the twin is 12 higher. For example, 84 maps to 96 for Cornish-Fischer. No
     * other pair in this class follows that rule.
     */
    public static final int PORTF_VAR_PARAM_ID = 83;
    public static final int PORTF_VAR_CORNISH_FISCHER_ID = 84;
    public static final int PORTF_C_VAR_ID = 85;
    /**
     * Package-private, and no initial row or label is registered for this id in this class.
     */
    static final int PORTF_TURNOVER_ID = 86;
    /**
     * The positive excess-return frequency and the excess-return maximum and minimum, 87 to 89,
     * together with the consecutive count 160, have no PORTF_ or BENCH_ twins. All four are
     * registered under category 1.
     */
    public static final int FREQ_POS_EXCESS_RETURN_ID = 87;
    public static final int EXCESS_RETURN_MAX_ID = 88;
    public static final int EXCESS_RETURN_MIN_ID = 89;
    /**
     * Semi deviation uses 90 and 91, and its non-annualised forms use 144 and 145. All four are
     * category 5, the same as the semi tracking error pair 94 and 146.
     */
    public static final int PORTF_SEMI_VOLATILITY_ID = 90;
    public static final int PORTF_SEMI_VOLATILITY_NOT_ANNUALISED_ID = 144;
    public static final int BENCH_SEMI_VOLATILITY_ID = 91;
    public static final int BENCH_SEMI_VOLATILITY_NOT_ANNUALISED_ID = 145;
    public static final int STUTZER_INDICE_ID = 92;
    /**
     * The row for this id is registered with the code M_SQUARED rather than a code derived from
     * the constant's name, so codes cannot be rebuilt from Java names.
     */
    public static final int M2_ID = 93;
    public static final int SEMI_TRACKING_ERROR_ID = 94;
    public static final int SEMI_TRACKING_ERROR_NOT_ANNUALISED_ID = 146;
    public static final int BENCH_VAR_PARAM_ID = 95;
    public static final int BENCH_VAR_CORNISH_FISCHER_ID = 96;
    public static final int BENCH_C_VAR_ID = 97;
    /**
     * The date-valued indicators occupy the consecutive run 98 to 107. The portfolio start, end
     * and recovery dates of the maximum drawdown are 102 to 104, and the benchmark ones are 105 to
     * 107. All ten are category 7.
     */
    public static final int PORTF_DRAWDOWN_DATE_ID = 98;
    public static final int BENCH_DRAWDOWN_DATE_ID = 99;
    public static final int PORTF_MAX_LOSS_DATE_ID = 100;
    public static final int BENCH_MAX_LOSS_DATE_ID = 101;
    public static final int PORTF_MAX_DD_START_ID = 102;
    public static final int PORTF_MAX_DD_END_ID = 103;
    public static final int PORTF_MAX_DD_RECOVERY_ID = 104;
    public static final int BENCH_MAX_DD_START_ID = 105;
    public static final int BENCH_MAX_DD_END_ID = 106;
    public static final int BENCH_MAX_DD_RECOVERY_ID = 107;
    /**
     * The two market-capture ids, 108 and 109, have no portfolio or benchmark twin.
     */
    public static final int UPSIDE_MARKET_CAPTURE_ID = 108;
    public static final int DOWNSIDE_MARKET_CAPTURE_ID = 109;
    /**
     * The upside and downside deviations use 110 to 113, but their non-annualised forms are 161,
     * 147, 162 and 148. Upside and downside are interleaved out of order, so each non-annualised
     * id must be read from its own constant.
     */
    public static final int PORTF_UPSIDE_DEVIATION_ID = 110;
    public static final int PORTF_UPSIDE_DEVIATION_NOT_ANNUALISED_ID = 161;
    public static final int PORTF_DOWNSIDE_DEVIATION_ID = 111;
    public static final int PORTF_DOWNSIDE_DEVIATION_NOT_ANNUALISED_ID = 147;
    public static final int BENCH_UPSIDE_DEVIATION_ID = 112;
    public static final int BENCH_UPSIDE_DEVIATION_NOT_ANNUALISED_ID = 162;
    public static final int BENCH_DOWNSIDE_DEVIATION_ID = 113;
    public static final int BENCH_DOWNSIDE_DEVIATION_NOT_ANNUALISED_ID = 148;
    /**
     * Excess kurtosis, 114 and 115, sits directly before the gross-return run and is registered
     * under category 5.
     */
    public static final int PORTF_EXCESS_KURTOSIS_ID = 114;
    public static final int BENCH_EXCESS_KURTOSIS_ID = 115;
    /**
     * Only GROSS_RETURN_1 gets a public MO_ field. Ids 117 to 125 are registered without fields in
     * the static block.
     */
    public static final int GROSS_RETURN_1 = 116;
    /**
     * Ids 116 to 125 are consecutive, so gross return n has id 115 + n. For n = 7 that gives 122,
     * which matches GROSS_RETURN_7.
     */
    public static final int GROSS_RETURN_2 = 117;
    public static final int GROSS_RETURN_3 = 118;
    public static final int GROSS_RETURN_4 = 119;
    public static final int GROSS_RETURN_5 = 120;
    public static final int GROSS_RETURN_6 = 121;
    public static final int GROSS_RETURN_7 = 122;
    public static final int GROSS_RETURN_8 = 123;
    public static final int GROSS_RETURN_9 = 124;
    public static final int GROSS_RETURN_10 = 125;
    /**
     * These are category 1 rows with no benchmark twins, distinct from the elementary minimum and
     * maximum at 60 and 58.
     */
    public static final int PORTF_PERF_MIN_ID = 126;
    public static final int PORTF_PERF_MAX_ID = 127;
    /**
     * From here on several constants drop the _ID suffix, but they are the same kind of key and
     * are passed to newMoTIndicatorType and addLgMo like the others.
     */
    public static final int AFTER_TAX_PRE_LIQUIDATION_RETURN = 130;
    public static final int AFTER_TAX_POST_LIQUIDATION_RETURN = 131;
    /**
     * The non-annualised volatility pair 132 and 133 is category 2, the same as the annualised
     * pair 13 and 14.
     */
    public static final int PORTF_VOLATILITY_NOT_ANNUALISED_ID = 132;
    public static final int BENCH_VOLATILITY_NOT_ANNUALISED_ID = 133;
    /**
     * The load-adjusted returns 134 to 136 are registered under category 11. Their codes differ
     * from these names; for example, 136 is coded POST_LIQUIDATION_LOAD_RETURN.
     */
    public static final int LOAD_ADJUSTED_NET_RETURN = 134;
    public static final int AFTER_TAX_PRE_LIQUIDATION_LOAD_ADJUSTED_RETURN = 135;
    public static final int AFTER_TAX_POST_LIQUIDATION_LOAD_ADJUSTED_RETURN = 136;
    /**
     * 153 and 154 are declared before 139 to 142 but have higher values. All six are registered
     * under category 12, so the order here carries no meaning.
     */
    public static final int PRICE_NET_RETURN = 153;
    public static final int PRICE_GROSS_RETURN = 154;
    public static final int INCOME_DIV_RETURN = 139;
    public static final int TOTAL_CAPITAL_GAIN_RETURN = 140;
    public static final int INCOME_MIL_RETURN = 141;
    public static final int INCOME_RETURN = 142;
    /**
     * DIETZ, IRR, BENCH_IRR and BENCH_IRR_PLUS are registered in the static block under category
     * 13 and have no MO_ fields.
     */
    public static final int DIETZ = 163;
    /**
     * Covariance, 165, sits between IRR at 164 and BENCH_IRR at 166, so the four category 13 ids
     * are not a contiguous run.
     */
    public static final int IRR = 164;
    public static final int BENCH_IRR = 166;
    public static final int BENCH_IRR_PLUS = 167;
    /**
     * Registered with category -1, like UNDEFINED_ID, rather than with a real category.
     */
    public static final int HYPOTHETICAL = 143;
    /**
     * These time-discounted ids, 150 to 152, are registered with category 3.
     */
    public static final int PORTF_TIME_DISCOUNTED_VOLATILITY_ID = 150;
    public static final int BENCH_TIME_DISCOUNTED_VOLATILITY_ID = 151;
    public static final int TIME_DISCOUNTED_RELATIVE_VOLATILITY_ID = 152;

    /**
     * The bull and bear alpha ids, with their non-annualised forms, run 156 to 159 and are all
     * category 2, the same as alpha at 12 and 149.
     */
    public static final int BULL_ALPHA_ID = 156;
    public static final int BULL_ALPHA_NOT_ANNUALISED_ID = 157;
    public static final int BEAR_ALPHA_ID = 158;
    public static final int BEAR_ALPHA_NOT_ANNUALISED_ID = 159;
    public static final int MAX_CONSEC_POS_EXCESS_RETURN_ID = 160;
    /**
     * This is the only id in this class registered with category 14.
     */
    public static final int HIGH_WATER_MARK = 168;
    /**
     * The last four ids, 169 to 172, are all registered with category 15, and 172 is the highest
     * id in this class.
     */
    public static final int DPI = 169;
    public static final int RVPI = 170;
    public static final int TVPI = 171;
    public static final int PIC_MULTIPLE = 172;


    /** Private Initial MoType **/

    private static MoTTypoType newMoTIndicatorType(int id, String code, String name, int categoryId) {
        // Records the id before the row is created, so isFakeIndicator answers for every indicator
        // registered so far. Whether an id counts as fake depends only on the category passed
        // here. Registering the same id twice under different categories leaves it marked fake if
        // any of those calls was fake.
        if (TIndicatorCategoryType.containsOnlyFakeIndicators(categoryId)) {
            // HashSet.add ignores an Integer already present, so a repeated fake id leaves the set
            // unchanged. Calling the static containsOnlyFakeIndicators initialises
            // TIndicatorCategoryType before this line runs, if it has not been initialised
            // already.
            FAKE_INDICATOR_IDS.add(id);
        }
        // The id passed here must equal the matching ID constant. The addLgMo calls key the labels
        // by those constants, so a mismatch leaves one row without labels and attaches the labels
        // to a different id.
        return builder.addInitialMo(id, code, name).with((Field) CATEGORY_TYPE_ID, categoryId);
    }

    /**
     * Accepts a boxed id. A null argument returns false, because HashSet permits a null lookup.
     * The answer covers only indicators registered in this class during class initialisation, so
     * it is complete once the class has finished loading.
     */
    public static boolean isFakeIndicator(final Integer indicatorId) {
        // contains compares with Integer.equals, so any Integer with the same value matches, not
        // only the instance boxed at registration. An id that was never registered, such as 86,
        // returns false. The set is written only by newMoTIndicatorType during class
        // initialisation, and the JVM makes the finished initialisation visible to every thread,
        // so this read needs no lock.
        return FAKE_INDICATOR_IDS.contains(indicatorId);
    }

    /**
     * Ids are passed as literals that repeat the constants above. Changing an id here requires the
     * same change to its constant, otherwise labels and lookups drift apart. The last argument is
     * the category id, and it drives fake-indicator detection.
     */
    public final static MoTTypoType MO_PORTF_PERF_FLAT_INDICATOR = newMoTIndicatorType(54, "PORTF_PERF_FLAT", "Cumulated Return", 1);
    /**
     * The third argument and the English label added in the static block are separate strings and
     * can differ. Id 132 is named "Not Annualized Standard Deviation" but labelled "Non Annualized
     * Standard Deviation", so editing one leaves the other unchanged.
     */
    public final static MoTTypoType MO_BENCH_PERF_FLAT_INDICATOR = newMoTIndicatorType(55, "BENCH_PERF_FLAT", "Ref. Cumulated Return",1);
    /**
     * The code passed here is PORTF_PERF_FLAT_ANNUALISED while the constant is
     * PORTF_PERF_ANNUALISED_ID. Code strings must be copied exactly rather than derived from
     * constant names.
     */
    public final static MoTTypoType MO_PORTF_PERF_ANNUALISED_INDICATOR = newMoTIndicatorType(56, "PORTF_PERF_FLAT_ANNUALISED","Annualized Cumulated Return",1);
    public final static MoTTypoType MO_BENCH_PERF_ANNUALISED_INDICATOR = newMoTIndicatorType(57, "BENCH_PERF_FLAT_ANNUALISED","Ref. Annualized Cumulated Return",1);
    public final static MoTTypoType MO_PORTF_PERF_ELEM_MAX_INDICATOR = newMoTIndicatorType(58, "PORTF_PERF_ELEM_MAX","Max Elementary Return",1);
    public final static MoTTypoType MO_BENCH_PERF_ELEM_MAX_INDICATOR = newMoTIndicatorType(59, "BENCH_PERF_ELEM_MAX","Ref. Max. Return",1);
    public final static MoTTypoType MO_PORTF_PERF_ELEM_MIN_INDICATOR = newMoTIndicatorType(60, "PORTF_PERF_ELEM_MIN","Min Elementary Return",1);
    public final static MoTTypoType MO_BENCH_PERF_ELEM_MIN_INDICATOR = newMoTIndicatorType(61, "BENCH_PERF_ELEM_MIN","Ref. Min. Return",1);
    public final static MoTTypoType MO_PORTF_FREQ_PROFIT_ABS_INDICATOR = newMoTIndicatorType(62, "PORTF_FREQ_PROFIT_ABS","Positive Return (%)",1);
    public final static MoTTypoType MO_BENCH_FREQ_PROFIT_ABS_INDICATOR = newMoTIndicatorType(63, "BENCH_FREQ_PROFIT_ABS","Ref. Positive Return (%)",1);
    public final static MoTTypoType MO_PORTF_AVERAGE_RETURN_INDICATOR = newMoTIndicatorType(64, "PORTF_AVERAGE_RETURN","Average Return",1);
    public final static MoTTypoType MO_BENCH_AVERAGE_RETURN_INDICATOR = newMoTIndicatorType(65, "BENCH_AVERAGE_RETURN","Ref. Average Return",1);
    public final static MoTTypoType MO_PORTF_AVERAGE_RETURN_ANNUALISED_INDICATOR = newMoTIndicatorType(66, "PORTF_AVERAGE_RETURN_ANNUALISED","Annualized Average Return",1);
    public final static MoTTypoType MO_BENCH_AVERAGE_RETURN_ANNUALISED_INDICATOR = newMoTIndicatorType(67, "BENCH_AVERAGE_RETURN_ANNUALISED","Ref. Annualized Average Return",1);
    /**
     * Id 155 is declared far from 54 to 67 in numeric terms but is registered in the same category
     * 1 run, so its fake status is decided by category 1 like theirs.
     */
    public final static MoTTypoType MO_PORTF_AVERAGE_RETURN_OVER_12M_INDICATOR = newMoTIndicatorType(155, "PORTF_AVERAGE_RETURN_OVER_12M","Average Return Over 12 Months",1);

    /**
     * This run of excess-return rows is also category 1, so with the rows above and the minimum
     * and maximum returns further down, 21 rows carry category 1.
     */
    public final static MoTTypoType MO_FREQ_POS_EXCESS_RETURN_INDICATOR = newMoTIndicatorType(87, "FREQ_POS_EXCESS_RETURN", "Positive Excess Return (%)", 1);
    public final static MoTTypoType MO_EXCESS_RETURN_MAX_INDICATOR = newMoTIndicatorType(88, "EXCESS_RETURN_MAX", "Max. Excess Return", 1);
    public final static MoTTypoType MO_EXCESS_RETURN_MIN_INDICATOR = newMoTIndicatorType(89, "EXCESS_RETURN_MIN", "Min. Excess Return", 1);
    /**
     * Id 160 is category 1 as well, even though its constant is declared near the end of the id
     * list.
     */
    public final static MoTTypoType MO_MAX_CONSEC_POS_EXCESS_RETURN_INDICATOR = newMoTIndicatorType(160, "MAX_CONSEC_POS_EXCESS_RETURN", "Max. Consecutive Positive Excess Return", 1);

    /**
     * Category 2 begins here. Grouping in this file is only visual; the category comes solely from
     * the last argument.
     */
    public static final MoTTypoType MO_COVARIANCE_INDICATOR = newMoTIndicatorType(165, "COVARIANCE", "Covariance", 2);
    /**
     * Category 2 registrations continue with beta. Every row from covariance to specific risk
     * passes 2 as its last argument.
     */
    public final static MoTTypoType MO_BETA_INDICATOR = newMoTIndicatorType(9, "BETA", "Beta", 2);
    public final static MoTTypoType MO_BULL_BETA_INDICATOR = newMoTIndicatorType(10, "BULL_BETA", "Bull Beta", 2);
    public final static MoTTypoType MO_BEAR_BETA_INDICATOR = newMoTIndicatorType(11, "BEAR_BETA", "Bear Beta", 2);
    public final static MoTTypoType MO_ALPHA_INDICATOR = newMoTIndicatorType(12, "ALPHA", "Alpha", 2);
    /**
     * The name given here, "Alpha Not Annualised", differs from the English label "Non Annualized
     * Alpha" added in the static block.
     */
    public final static MoTTypoType MO_ALPHA_NOT_ANNUALISED_INDICATOR = newMoTIndicatorType(149, "ALPHA_NOT_ANNUALISED", "Alpha Not Annualised", 2);
    public final static MoTTypoType MO_BULL_ALPHA_INDICATOR = newMoTIndicatorType(156, "BULL_ALPHA", "Bull Alpha", 2);
    public final static MoTTypoType MO_BULL_ALPHA_NOT_ANNUALISED_INDICATOR = newMoTIndicatorType(157, "BULL_ALPHA_NOT_ANNUALISED", "Bull Alpha Not Annualised", 2);
    public final static MoTTypoType MO_BEAR_ALPHA_INDICATOR = newMoTIndicatorType(158, "BEAR_ALPHA", "Bear Alpha", 2);
    public final static MoTTypoType MO_BEAR_ALPHA_NOT_ANNUALISED_INDICATOR = newMoTIndicatorType(159, "BEAR_ALPHA_NOT_ANNUALISED", "Bear Alpha Not Annualised", 2);
    /**
     * Standard deviation is category 2, whereas semi deviation is category 5 and the
     * time-discounted deviation is category 3. A similar name does not imply the same category or
     * the same fake status.
     */
    public final static MoTTypoType MO_PORTF_VOLATILITY_INDICATOR = newMoTIndicatorType(13, "PORTF_VOLATILITY", "Standard Deviation", 2);
    public final static MoTTypoType MO_BENCH_VOLATILITY_INDICATOR = newMoTIndicatorType(14, "BENCH_VOLATILITY","Ref. Standard Deviation",2);
    public final static MoTTypoType MO_PORTF_VOLATILITY_NOT_ANNUALISED_INDICATOR = newMoTIndicatorType(132, "PORTF_VOLATILITY_NOT_ANNUALISED","Not Annualized Standard Deviation",2);
    public final static MoTTypoType MO_BENCH_VOLATILITY_NOT_ANNUALISED_INDICATOR = newMoTIndicatorType(133, "BENCH_VOLATILITY_NOT_ANNUALISED","Not Annualized Ref. Standard Deviation",2);
    /**
     * The name here is "Tracking Error", while the English label added later is "Tracking-Error".
     * The semi tracking error rows are registered under category 5, not 2.
     */
    public final static MoTTypoType MO_TRACKING_ERROR_INDICATOR = newMoTIndicatorType(18, "TRACKING_ERROR","Tracking Error",2);
    public final static MoTTypoType MO_TRACKING_ERROR_NOT_ANNUALISED_INDICATOR = newMoTIndicatorType(137, "TRACKING_ERROR_NOT_ANNUALISED","Not Annualized Tracking Error",2);
    public final static MoTTypoType MO_CORRELATION_INDICATOR = newMoTIndicatorType(20, "CORRELATION", "Correlation", 2);
    public final static MoTTypoType MO_BULL_CORRELATION_INDICATOR = newMoTIndicatorType(21, "BULL_CORRELATION", "Bull Correlation", 2);
    public final static MoTTypoType MO_BEAR_CORRELATION_INDICATOR = newMoTIndicatorType(22, "BEAR_CORRELATION", "Bear correlation", 2);
    /**
     * The name contains a superscript two. The source must be compiled with an encoding that keeps
     * that character, and the same holds for the accented French labels in the static block.
     */
    public final static MoTTypoType MO_R2_INDICATOR = newMoTIndicatorType(23, "R2", "Coefficient of Determination (R²)", 2);
    public final static MoTTypoType MO_SYSTEMATIC_RISK_INDICATOR = newMoTIndicatorType(24, "SYSTEMATIC_RISK", "Systematic Risk", 2);
    public final static MoTTypoType MO_SPECIFIC_RISK_INDICATOR = newMoTIndicatorType(25, "SPECIFIC_RISK", "Specific Risk", 2);

    /**
     * Ten rows carry category 3: these seven and the three time-discounted deviations registered
     * further down.
     */
    public final static MoTTypoType MO_PORTF_SHARPE_RATIO_INDICATOR = newMoTIndicatorType(15, "PORTF_SHARPE_RATIO", "Sharpe Ratio", 3);
    public final static MoTTypoType MO_BENCH_SHARPE_RATIO_INDICATOR = newMoTIndicatorType(30, "BENCH_SHARPE_RATIO","Ref. Sharpe Ratio",3);
    public final static MoTTypoType MO_TREYNOR_RATIO_INDICATOR = newMoTIndicatorType(16, "TREYNOR_RATIO","Treynor Ratio",3);
    public final static MoTTypoType MO_JENSEN_ALPHA_INDICATOR = newMoTIndicatorType(17, "JENSEN_ALPHA","Jensen's Alpha",3);
    public final static MoTTypoType MO_INFO_RATIO_INDICATOR = newMoTIndicatorType(19, "INFO_RATIO","Information Ratio",3);
    public final static MoTTypoType MO_INFO_RATIO_NOT_ANNUALISED_INDICATOR = newMoTIndicatorType(138, "INFO_RATIO_NOT_ANNUALISED","Not Annualized Information Ratio",3);
    /**
     * The code M_SQUARED is a unique string like every other code here, and the name M2 matches
     * both labels.
     */
    public final static MoTTypoType MO_M2_INDICATOR = newMoTIndicatorType(93, "M_SQUARED","M2",3);

    /**
     * The six category 4 rows alternate portfolio and benchmark. Each benchmark id is its
     * portfolio id plus 12, for example 83 and 95.
     */
    public final static MoTTypoType MO_PORTF_VAR_PARAM_INDICATOR = newMoTIndicatorType(83, "PORTF_VAR_PARAM","Parametric VaR",4);
    public final static MoTTypoType MO_BENCH_VAR_PARAM_INDICATOR = newMoTIndicatorType(95, "BENCH_VAR_PARAM","Ref. Parametric VaR",4);
    public final static MoTTypoType MO_PORTF_VAR_CORNISH_FISCHER_INDICATOR = newMoTIndicatorType(84, "PORTF_VAR_CORNISH_FISCHER","Cornish-Fischer VaR",4);
    public final static MoTTypoType MO_BENCH_VAR_CORNISH_FISCHER_INDICATOR = newMoTIndicatorType(96, "BENCH_VAR_CORNISH_FISCHER","Ref. Cornish-Fischer VaR",4);
    public final static MoTTypoType MO_PORTF_C_VAR_INDICATOR = newMoTIndicatorType(85, "PORTF_C_VAR","C-VaR",4);
    public final static MoTTypoType MO_BENCH_C_VAR_INDICATOR = newMoTIndicatorType(97, "BENCH_C_VAR","Ref. C-VaR",4);

    /**
     * Category 5 rows come in two runs in this file. These twelve are semi deviations, semi
     * tracking errors, skewness, kurtosis and Jarque-Bera, and ten more follow with the upside and
     * downside deviations and excess kurtosis, 22 in all.
     */
    public final static MoTTypoType MO_PORTF_SEMI_VOLATILITY_INDICATOR = newMoTIndicatorType(90, "PORTF_SEMI_VOLATILITY","Semi Deviation",5);
    public final static MoTTypoType MO_PORTF_SEMI_VOLATILITY_NOT_ANNUALISED_INDICATOR = newMoTIndicatorType(144, "PORTF_SEMI_VOLATILITY_NOT_ANNUALISED","Non Annualized Semi Deviation",5);
    public final static MoTTypoType MO_BENCH_SEMI_VOLATILITY_INDICATOR = newMoTIndicatorType(91, "BENCH_SEMI_VOLATILITY","Ref. Semi Deviation",5);
    public final static MoTTypoType MO_BENCH_SEMI_VOLATILITY_NOT_ANNUALISED_INDICATOR = newMoTIndicatorType(145, "BENCH_SEMI_VOLATILITY_NOT_ANNUALISED","Ref. Non Annualized Semi Deviation",5);
    public final static MoTTypoType MO_SEMI_TRACKING_ERROR_INDICATOR = newMoTIndicatorType(94, "SEMI_TRACKING_ERROR", "Semi Tracking Error", 5);
    public final static MoTTypoType MO_SEMI_TRACKING_ERROR_NOT_ANNUALISED_INDICATOR = newMoTIndicatorType(146, "SEMI_TRACKING_ERROR_NOT_ANNUALISED", "Not Annualised Semi Tracking Error", 5);
    public final static MoTTypoType MO_PORTF_SKEWNESS_INDICATOR = newMoTIndicatorType(68, "PORTF_SKEWNESS","Skewness",5);
    public final static MoTTypoType MO_BENCH_SKEWNESS_INDICATOR = newMoTIndicatorType(69, "BENCH_SKEWNESS","Ref. Skewness",5);
    public final static MoTTypoType MO_PORTF_KURTOSIS_INDICATOR = newMoTIndicatorType(70, "PORTF_KURTOSIS","Kurtosis",5);
    public final static MoTTypoType MO_BENCH_KURTOSIS_INDICATOR = newMoTIndicatorType(71, "BENCH_KURTOSIS","Ref. Kurtosis",5);
    public final static MoTTypoType MO_PORTF_JARQUE_BERA_TEST_INDICATOR = newMoTIndicatorType(72, "PORTF_JARQUE_BERA_TEST","Jarque-Bera Test",5);
    public final static MoTTypoType MO_BENCH_JARQUE_BERA_TEST_INDICATOR = newMoTIndicatorType(73, "BENCH_JARQUE_BERA_TEST","Ref. Jarque-Bera Test",5);

    /**
     * Sortino through Stutzer are seven category 6 rows. The two market-capture rows add two more,
     * giving nine.
     */
    public final static MoTTypoType MO_SORTINO_RATIO_INDICATOR = newMoTIndicatorType(76, "SORTINO_RATIO","Sortino Ratio",6);
    public final static MoTTypoType MO_PORTF_CALMAR_RATIO_INDICATOR = newMoTIndicatorType(78, "PORTF_CALMAR_RATIO","Calmar Ratio",6);
    public final static MoTTypoType MO_BENCH_CALMAR_RATIO_INDICATOR = newMoTIndicatorType(79, "BENCH_CALMAR_RATIO","Ref. Calmar Ratio",6);
    public final static MoTTypoType MO_PORTF_OMEGA_RATIO_INDICATOR = newMoTIndicatorType(80, "PORTF_OMEGA_RATIO","Omega Ratio",6);
    public final static MoTTypoType MO_BENCH_OMEGA_RATIO_INDICATOR = newMoTIndicatorType(81, "BENCH_OMEGA_RATIO","Ref. Omega Ratio",6);
    public final static MoTTypoType MO_PORTF_SHARPE_OMEGA_RATIO_INDICATOR = newMoTIndicatorType(82, "PORTF_SHARPE_OMEGA_RATIO","Sharpe Omega Ratio",6);
    public final static MoTTypoType MO_STUTZER_INDICE_INDICATOR = newMoTIndicatorType(92, "STUTZER_INDICE","Stutzer Indice",6);

    /**
     * The twenty rows from here through the benchmark maximum drawdown recovery are all registered
     * with category 7, and no other row in this class uses that category.
     */
    public final static MoTTypoType MO_PORTF_MAX_LOSS_INDICATOR = newMoTIndicatorType(26, "PORTF_MAX_LOSS","Maximum Loss",7);
    public final static MoTTypoType MO_BENCH_MAX_LOSS_INDICATOR = newMoTIndicatorType(51, "BENCH_MAX_LOSS","Ref. Maximum Loss",7);
    public final static MoTTypoType MO_PORTF_DRAWDOWN_INDICATOR = newMoTIndicatorType(27, "PORTF_DRAWDOWN","Drawdown",7);
    public final static MoTTypoType MO_BENCH_DRAWDOWN_INDICATOR = newMoTIndicatorType(50, "BENCH_DRAWDOWN","Ref. Drawdown",7);
    public final static MoTTypoType MO_PORTF_DRAWDOWN_DELAY_INDICATOR = newMoTIndicatorType(28, "PORTF_DRAWDOWN_DELAY","Drawdown Period (in days)",7);
    public final static MoTTypoType MO_BENCH_DRAWDOWN_DELAY_INDICATOR = newMoTIndicatorType(53, "BENCH_DRAWDOWN_DELAY","Ref. Drawdown Period (in days)",7);
    public final static MoTTypoType MO_PORTF_RECOVERY_DELAY_INDICATOR = newMoTIndicatorType(31, "PORTF_RECOVERY_DELAY","Recovery Delay (in days)",7);
    public final static MoTTypoType MO_BENCH_RECOVERY_DELAY_INDICATOR = newMoTIndicatorType(52, "BENCH_RECOVERY_DELAY","Ref. Recovery Period",7);
    public final static MoTTypoType MO_PORTF_MAX_DRAWDOWN_INDICATOR = newMoTIndicatorType(74, "PORTF_MAX_DRAWDOWN","Maximum Drawdown",7);
    public final static MoTTypoType MO_BENCH_MAX_DRAWDOWN_INDICATOR = newMoTIndicatorType(75, "BENCH_MAX_DRAWDOWN","Ref. Maximum Drawdown",7);
    public final static MoTTypoType MO_PORTF_DRAWDOWN_DATE_INDICATOR = newMoTIndicatorType(98, "PORTF_DRAWDOWN_DATE","Drawdown Date",7);
    public final static MoTTypoType MO_BENCH_DRAWDOWN_DATE_INDICATOR = newMoTIndicatorType(99, "BENCH_DRAWDOWN_DATE","Ref. Drawdown Date",7);
    public final static MoTTypoType MO_PORTF_MAX_LOSS_DATE_INDICATOR = newMoTIndicatorType(100, "PORTF_MAX_LOSS_DATE","Maximum Loss Date",7);
    public final static MoTTypoType MO_BENCH_MAX_LOSS_DATE_INDICATOR = newMoTIndicatorType(101, "BENCH_MAX_LOSS_DATE","Ref. Maximum Loss Date",7);
    public final static MoTTypoType MO_PORTF_MAX_DD_START_INDICATOR = newMoTIndicatorType(102, "PORTF_MAX_DD_START","Maximum Drawdown Start Date",7);
    public final static MoTTypoType MO_PORTF_MAX_DD_END_INDICATOR = newMoTIndicatorType(103, "PORTF_MAX_DD_END","Maximum Drawdown End Date",7);
    public final static MoTTypoType MO_PORTF_MAX_DD_RECOVERY_INDICATOR = newMoTIndicatorType(104, "PORTF_MAX_DD_RECOVERY","Maximum Drawdown Recovery Date",7);
    public final static MoTTypoType MO_BENCH_MAX_DD_START_INDICATOR = newMoTIndicatorType(105, "BENCH_MAX_DD_START","Ref. Maximum Drawdown Start Date",7);
    public final static MoTTypoType MO_BENCH_MAX_DD_END_INDICATOR = newMoTIndicatorType(106, "BENCH_MAX_DD_END","Ref. Maximum Drawdown End Date",7);
    /**
     * This is the last category 7 registration. Its name, "Ref. Max Drawdown Recovery", is shorter
     * than its English label, "Ref. Maximum Drawdown Recovery Date".
     */
    public final static MoTTypoType MO_BENCH_MAX_DD_RECOVERY_INDICATOR = newMoTIndicatorType(107, "BENCH_MAX_DD_RECOVERY","Ref. Max Drawdown Recovery",7);
    /**
     * Placed among the category 7 entries but registered under category 6, because the argument
     * decides the category and the position in the file does not.
     */
    public final static MoTTypoType MO_UPSIDE_MARKET_CAPTURE_INDICATOR = newMoTIndicatorType(108, "UPSIDE_MARKET_CAPTURE","Upside Market Capture",6);
    /**
     * Registered with category 6 like the upside capture, so both market-capture ids share the
     * fake status reported for category 6.
     */
    public final static MoTTypoType MO_DOWNSIDE_MARKET_CAPTURE_INDICATOR = newMoTIndicatorType(109, "DOWNSIDE_MARKET_CAPTURE","Downside Market Capture",6);

    /**
     * The second category 5 run starts here. Each deviation is followed by its non-annualised
     * form, whose id comes from the 147 to 162 range, not from next to its base id.
     */
    public final static MoTTypoType MO_PORTF_UPSIDE_DEVIATION_INDICATOR = newMoTIndicatorType(110, "PORTF_UPSIDE_DEVIATION","Upside Deviation",5);
    public final static MoTTypoType MO_PORTF_UPSIDE_DEVIATION_NOT_ANNUALISED_INDICATOR = newMoTIndicatorType(161, "PORTF_UPSIDE_DEVIATION_NOT_ANNUALISED","Not Annualised Upside Deviation",5);
    public final static MoTTypoType MO_PORTF_DOWNSIDE_DEVIATION_INDICATOR = newMoTIndicatorType(111, "PORTF_DOWNSIDE_DEVIATION","Downside Deviation",5);
    public final static MoTTypoType MO_PORTF_DOWNSIDE_DEVIATION_NOT_ANNUALISED_INDICATOR = newMoTIndicatorType(147, "PORTF_DOWNSIDE_DEVIATION_NOT_ANNUALISED","Not Annualised Downside Deviation",5);
    public final static MoTTypoType MO_BENCH_UPSIDE_DEVIATION_INDICATOR = newMoTIndicatorType(112, "BENCH_UPSIDE_DEVIATION","Ref. Upside Deviation",5);
    public final static MoTTypoType MO_BENCH_UPSIDE_DEVIATION_NOT_ANNUALISED_INDICATOR = newMoTIndicatorType(162, "BENCH_UPSIDE_DEVIATION_NOT_ANNUALISED","Not Annualised Ref. Upside Deviation",5);
    public final static MoTTypoType MO_BENCH_DOWNSIDE_DEVIATION_INDICATOR = newMoTIndicatorType(113, "BENCH_DOWNSIDE_DEVIATION","Ref. Downside Deviation",5);
    public final static MoTTypoType MO_BENCH_DOWNSIDE_DEVIATION_NOT_ANNUALISED_INDICATOR = newMoTIndicatorType(148, "BENCH_DOWNSIDE_DEVIATION_NOT_ANNUALISED","Not Annualised Ref. Downside Deviation",5);
    /**
     * Excess kurtosis closes the second category 5 run and keeps ids 114 and 115, next to the
     * benchmark downside deviation at 113.
     */
    public final static MoTTypoType MO_PORTF_EXCESS_KURTOSIS_INDICATOR = newMoTIndicatorType(114, "PORTF_EXCESS_KURTOSIS","Excess Kurtosis",5);
    public final static MoTTypoType MO_BENCH_EXCESS_KURTOSIS_INDICATOR = newMoTIndicatorType(115, "BENCH_EXCESS_KURTOSIS","Ref. Excess Kurtosis",5);

    /**
     * These time-discounted deviation indicators are category 3, not 5 like the other deviations.
     */
    public final static MoTTypoType MO_PORTF_TIME_DISCOUNTED_VOLATILITY = newMoTIndicatorType(150, "PORTF_TIME_DISCOUNTED_VOLAT","Time Discounted Standard Deviation",3);
    /**
     * The benchmark and relative time-discounted rows are registered like the portfolio one, with
     * codes shortened to VOLAT, which keeps them distinct from the standard-deviation codes.
     */
    public final static MoTTypoType MO_BENCH_TIME_DISCOUNTED_VOLATILITY = newMoTIndicatorType(151, "BENCH_TIME_DISCOUNTED_VOLAT","Ref. Time Discounted Standard Deviation",3);
    public final static MoTTypoType MO_TIME_DISCOUNTED_RELATIVE_VOLATILITY = newMoTIndicatorType(152, "TIME_DISCOUNTED_REL_VOLAT","Relative Time Discounted Standard Deviation",3);

    /**
     * Category 9. The other nine gross-return rows share this category and are added in the static
     * block.
     */
    public final static MoTTypoType MO_GROSS_RETURN_1 = newMoTIndicatorType(116, "GROSS_RETURN_1", "Gross Return 1", 9);
    /**
     * These two rows follow the first gross return in the file but pass category 1, so they belong
     * to the same category as the cumulative returns at the top.
     */
    public final static MoTTypoType MO_PORTF_PERF_MIN = newMoTIndicatorType(126, "PORTF_PERF_MIN","Min Return",1);
    public final static MoTTypoType MO_PORTF_PERF_MAX = newMoTIndicatorType(127, "PORTF_PERF_MAX","Max Return",1);

    /**
     * The two after-tax rows are the only category 10 rows. Their codes, AFTER_TAX_RETURN and
     * AFTER_TAX_LIQUIDATION_RETURN, do not repeat the constant names.
     */
    public final static MoTTypoType MO_AFTER_TAX_PRE_LIQUIDATION_RETURN = newMoTIndicatorType(130, "AFTER_TAX_RETURN", "After Tax Pre-liquidation Return", 10);
    public final static MoTTypoType MO_AFTER_TAX_POST_LIQUIDATION_RETURN = newMoTIndicatorType(131, "AFTER_TAX_LIQUIDATION_RETURN", "After Tax Post-liquidation Return", 10);

    /**
     * The three category 11 rows use codes that differ from the constant names; 135 is coded
     * AFTER_TAX_LOAD_ADJUSTED_RETURN.
     */
    public final static MoTTypoType MO_LOAD_ADJUSTED_RETURN = newMoTIndicatorType(134, "LOAD_ADJUSTED_RETURN", "Load Adjusted Net Return", 11);
    public final static MoTTypoType MO_AFTER_TAX_PRE_LIQUIDATION_LOAD_ADJUSTED_RETURN = newMoTIndicatorType(135, "AFTER_TAX_LOAD_ADJUSTED_RETURN", "After Tax Pre-liq. Load Adjusted Return", 11);
    public final static MoTTypoType MO_AFTER_TAX_POST_LIQUIDATION_LOAD_ADJUSTED_RETURN = newMoTIndicatorType(136, "POST_LIQUIDATION_LOAD_RETURN", "After Tax Post-liq. Load Adjusted Return", 11);
    /**
     * The six category 12 rows pass literal ids, so each literal must stay equal to its constant,
     * from PRICE_NET_RETURN at 153 down to INCOME_RETURN at 142.
     */
    public final static MoTTypoType MO_PRICE_NET_RETURN = newMoTIndicatorType(153,"PRICE_NET_RETURN", "Cumulative Price Net Return", 12);
    public final static MoTTypoType MO_PRICE_GROSS_RETURN = newMoTIndicatorType(154,"PRICE_GROSS_RETURN", "Cumulative Price Gross Return", 12);
    public final static MoTTypoType MO_INCOME_DIV_RETURN = newMoTIndicatorType(139,"INCOME_DIV_RETURN", "Cumulative Income DIV Return", 12);
    public final static MoTTypoType MO_TOTAL_CAPITAL_GAIN_RETURN = newMoTIndicatorType(140,"TOTAL_CAPITAL_GAIN_RETURN", "Cumulative Total Capital Gain Return", 12);
    public final static MoTTypoType MO_INCOME_MIL_RETURN = newMoTIndicatorType(141,"INCOME_MIL_RETURN", "Cumulative Income MIL Return", 12);
    public final static MoTTypoType MO_INCOME_RETURN = newMoTIndicatorType(142,"INCOME_RETURN", "Cumulative Income Return", 12);
    /**
     * Uses the constant rather than a literal, so the id and the constant cannot disagree.
     * Category -1 puts it in no real category.
     */
    public final static MoTTypoType MO_HYPOTHETICAL = newMoTIndicatorType(HYPOTHETICAL,"HYPOTHETICAL", "HYPOTHETICAL", -1);
    /**
     * Passes the constant rather than a literal, so the row id cannot drift from the key used for
     * its labels.
     */
    public final static MoTTypoType MO_HIGH_WATER_MARK = newMoTIndicatorType(HIGH_WATER_MARK,"HIGH_WATER_MARK", "High Water Mark", 14);
    /**
     * The four category 15 rows pass literals 169 to 172, which must stay equal to DPI, RVPI, TVPI
     * and PIC_MULTIPLE for their labels to attach.
     */
    public static final MoTTypoType MO_DPI = newMoTIndicatorType(169,"DPI", "DPI", 15);
    public static final MoTTypoType MO_RVPI = newMoTIndicatorType(170,"RVPI", "RVPI", 15);
    public static final MoTTypoType MO_TVPI = newMoTIndicatorType(171,"TVPI", "TVPI", 15);
    /**
     * The name given here is PIC_MULTIPLE, identical to the code, whereas both labels read "PIC
     * Multiple".
     */
    public static final MoTTypoType MO_PIC_MULTIPLE = newMoTIndicatorType(172,"PIC_MULTIPLE", "PIC_MULTIPLE", 15);

    static {
        // These calls run after every MO_ field initialiser, because a static block placed after
        // the fields executes after them. The builder and the fake-id set are therefore already
        // populated when these rows are added. The returned objects are discarded, so these rows
        // are reachable only by id.
        newMoTIndicatorType(UNDEFINED_ID,"-", "-", -1);
        // These nine rows pass their constants, so their ids cannot drift from the keys used for
        // their labels. They share category 9 with GROSS_RETURN_1, making ten category 9 rows.
        newMoTIndicatorType(GROSS_RETURN_2, "GROSS_RETURN_2", "Gross Return 2", 9);
        newMoTIndicatorType(GROSS_RETURN_3, "GROSS_RETURN_3", "Gross Return 3", 9);
        newMoTIndicatorType(GROSS_RETURN_4, "GROSS_RETURN_4", "Gross Return 4", 9);
        newMoTIndicatorType(GROSS_RETURN_5, "GROSS_RETURN_5", "Gross Return 5", 9);
        newMoTIndicatorType(GROSS_RETURN_6, "GROSS_RETURN_6", "Gross Return 6", 9);
        newMoTIndicatorType(GROSS_RETURN_7, "GROSS_RETURN_7", "Gross Return 7", 9);
        newMoTIndicatorType(GROSS_RETURN_8, "GROSS_RETURN_8", "Gross Return 8", 9);
        newMoTIndicatorType(GROSS_RETURN_9, "GROSS_RETURN_9", "Gross Return 9", 9);
        newMoTIndicatorType(GROSS_RETURN_10, "GROSS_RETURN_10", "Gross Return 10", 9);
        // The four category 13 rows are registered here by constant and are the only rows with
        // that category.
        newMoTIndicatorType(DIETZ, "DIETZ", "Dietz", 13);
        newMoTIndicatorType(IRR, "IRR", "Irr", 13);
        newMoTIndicatorType(BENCH_IRR, "BENCH_IRR", "Benchmark IRR (PME)", 13);
        newMoTIndicatorType(BENCH_IRR_PLUS, "BENCH_IRR_PLUS", "Benchmark IRR (PME+)", 13);

        // Each indicator receives exactly one "en" and one "fr" label, keyed by the ID constant.
        // These calls come after every initial row has been registered above, so each label refers
        // to an id that has already been added. The order of "en" and "fr" within a pair varies
        // and carries no meaning.
        builder.addLgMo(UNDEFINED_ID, "en", "-");
        // The undefined row gets the same "-" in both languages, matching its code and name.
        builder.addLgMo(UNDEFINED_ID, "fr", "-");
        builder.addLgMo(COVARIANCE_ID, "en", "Covariance");
        builder.addLgMo(COVARIANCE_ID, "fr", "Covariance");
        builder.addLgMo(BETA_ID, "en", "Beta");
        // The French labels differ from the English ones in their accents, for example "Bêta", so
        // they depend on the source encoding being kept.
        builder.addLgMo(BETA_ID, "fr", "Bêta");
        builder.addLgMo(BULL_BETA_ID, "en", "Bull Beta");
        builder.addLgMo(BULL_BETA_ID, "fr", "Bull Bêta");
        builder.addLgMo(BEAR_BETA_ID, "en", "Bear Beta");
        builder.addLgMo(BEAR_BETA_ID, "fr", "Bear Bêta");
        builder.addLgMo(ALPHA_ID, "en", "Alpha");
        builder.addLgMo(ALPHA_ID, "fr", "Alpha");
        builder.addLgMo(ALPHA_NOT_ANNUALISED_ID, "en", "Non Annualized Alpha");
        // Label wording differs from the name passed at registration, "Alpha Not Annualised".
        // Labels are set only here, by key.
        builder.addLgMo(ALPHA_NOT_ANNUALISED_ID, "fr", "Alpha non annualisé");
        builder.addLgMo(BULL_ALPHA_ID, "en", "Bull Alpha");
        builder.addLgMo(BULL_ALPHA_ID, "fr", "Bull Alpha");
        builder.addLgMo(BULL_ALPHA_NOT_ANNUALISED_ID, "en", "Non Annualized Bull Alpha");
        builder.addLgMo(BULL_ALPHA_NOT_ANNUALISED_ID, "fr", "Bull Alpha non annualisé");
        builder.addLgMo(MAX_CONSEC_POS_EXCESS_RETURN_ID, "en","Max. Consecutive Positive Excess Return");
        // At 65 characters, this is the longest label in the class, within the 255-character limit
        // of the label type.
        builder.addLgMo(MAX_CONSEC_POS_EXCESS_RETURN_ID, "fr","Nombre max. de Périodes Consécutives de Surperformances Positives");
        builder.addLgMo(BEAR_ALPHA_ID, "en", "Bear Alpha");
        builder.addLgMo(BEAR_ALPHA_ID, "fr", "Bear Alpha");
        builder.addLgMo(BEAR_ALPHA_NOT_ANNUALISED_ID, "en", "Non Annualized Bear Alpha");
        builder.addLgMo(BEAR_ALPHA_NOT_ANNUALISED_ID, "fr", "Bear Alpha non annualisé");
        builder.addLgMo(PORTF_VOLATILITY_ID, "en", "Standard Deviation");
        // The English label keeps "Standard Deviation" while the French one uses "Volatilité".
        // Each language string is chosen independently per key.
        builder.addLgMo(PORTF_VOLATILITY_ID, "fr", "Volatilité");
        builder.addLgMo(BENCH_VOLATILITY_ID, "en", "Ref. Standard Deviation");
        builder.addLgMo(BENCH_VOLATILITY_ID, "fr", "Volatilité Ref.");
        builder.addLgMo(PORTF_VOLATILITY_NOT_ANNUALISED_ID, "en", "Non Annualized Standard Deviation");
        builder.addLgMo(PORTF_VOLATILITY_NOT_ANNUALISED_ID, "fr", "Volatilité non annualisée");
        builder.addLgMo(BENCH_VOLATILITY_NOT_ANNUALISED_ID, "en", "Non Annualized Ref. Standard Deviation");
        builder.addLgMo(BENCH_VOLATILITY_NOT_ANNUALISED_ID, "fr", "Volatilité non annualisée Ref.");
        builder.addLgMo(PORTF_SEMI_VOLATILITY_ID, "en", "Semi Deviation");
        builder.addLgMo(PORTF_SEMI_VOLATILITY_ID, "fr", "Semi-Déviation");
        builder.addLgMo(PORTF_SEMI_VOLATILITY_NOT_ANNUALISED_ID, "en", "Non Annualized Semi Deviation");
        builder.addLgMo(PORTF_SEMI_VOLATILITY_NOT_ANNUALISED_ID, "fr", "Semi-Déviation non annualisée");
        builder.addLgMo(BENCH_SEMI_VOLATILITY_ID, "en", "Ref. Semi Deviation");
        builder.addLgMo(BENCH_SEMI_VOLATILITY_ID, "fr", "Semi-Déviation Ref.");
        builder.addLgMo(BENCH_SEMI_VOLATILITY_NOT_ANNUALISED_ID, "en", "Ref. Non Annualized Semi Deviation");
        builder.addLgMo(BENCH_SEMI_VOLATILITY_NOT_ANNUALISED_ID, "fr", "Ref. Semi-Déviation non annualisée");
        builder.addLgMo(PORTF_SHARPE_RATIO_ID, "en", "Sharpe Ratio");
        builder.addLgMo(PORTF_SHARPE_RATIO_ID, "fr", "Ratio de Sharpe");
        builder.addLgMo(BENCH_SHARPE_RATIO_ID, "en", "Ref. Sharpe Ratio");
        builder.addLgMo(BENCH_SHARPE_RATIO_ID, "fr", "Ratio de Sharpe Ref.");
        builder.addLgMo(TREYNOR_RATIO_ID, "en", "Treynor Ratio");
        builder.addLgMo(TREYNOR_RATIO_ID, "fr", "Ratio de Treynor");
        builder.addLgMo(JENSEN_ALPHA_ID, "en", "Jensen's Alpha");
        builder.addLgMo(JENSEN_ALPHA_ID, "fr", "Alpha de Jensen");
        builder.addLgMo(TRACKING_ERROR_ID, "en", "Tracking-Error");
        // Some indicators use the identical string in both languages. Each language still needs
        // its own addLgMo call.
        builder.addLgMo(TRACKING_ERROR_ID, "fr", "Tracking-Error");
        builder.addLgMo(TRACKING_ERROR_NOT_ANNUALISED_ID, "en", "Non Annualised Tracking Error");
        builder.addLgMo(TRACKING_ERROR_NOT_ANNUALISED_ID, "fr", "Tracking Error non annualisé");
        builder.addLgMo(INFO_RATIO_ID, "en", "Information Ratio");
        builder.addLgMo(INFO_RATIO_ID, "fr", "Ratio d'information");
        builder.addLgMo(INFO_RATIO_NOT_ANNUALISED_ID, "en", "Non Annualised Information Ratio");
        builder.addLgMo(INFO_RATIO_NOT_ANNUALISED_ID, "fr", "Ratio d'information non annualisé");
        builder.addLgMo(CORRELATION_ID, "en", "Correlation");
        builder.addLgMo(CORRELATION_ID, "fr", "Corrélation");
        builder.addLgMo(BULL_CORRELATION_ID, "en", "Bull Correlation");
        builder.addLgMo(BULL_CORRELATION_ID, "fr", "Bull Corrélation");
        builder.addLgMo(BEAR_CORRELATION_ID, "en", "Bear Correlation");
        builder.addLgMo(BEAR_CORRELATION_ID, "fr", "Bear Correlation");
        builder.addLgMo(R2_ID, "en", "Coefficient of Determination (R²)");
        builder.addLgMo(R2_ID, "fr", "Coefficient de détermination (R²)");
        builder.addLgMo(SYSTEMATIC_RISK_ID, "en", "Systematic Risk");
        builder.addLgMo(SYSTEMATIC_RISK_ID, "fr", "Risque Systématique");
        builder.addLgMo(SPECIFIC_RISK_ID, "en", "Specific Risk");
        builder.addLgMo(SPECIFIC_RISK_ID, "fr", "Risque Spécifique");
        builder.addLgMo(PORTF_MAX_LOSS_ID, "en", "Maximum Loss");
        builder.addLgMo(PORTF_MAX_LOSS_ID, "fr", "Perte Maximale");
        builder.addLgMo(BENCH_MAX_LOSS_ID, "en", "Ref. Maximum Loss");
        builder.addLgMo(BENCH_MAX_LOSS_ID, "fr", "Perte Maximale Ref.");
        builder.addLgMo(PORTF_DRAWDOWN_ID, "en", "Drawdown");
        builder.addLgMo(PORTF_DRAWDOWN_ID, "fr", "Drawdown");
        builder.addLgMo(BENCH_DRAWDOWN_ID, "en", "Ref. Drawdown");
        builder.addLgMo(BENCH_DRAWDOWN_ID, "fr", "Drawdown Ref.");
        builder.addLgMo(PORTF_DRAWDOWN_DELAY_ID, "en", "Drawdown Period (in days)");
        builder.addLgMo(PORTF_DRAWDOWN_DELAY_ID, "fr", "Délai de Drawdown (en jours)");
        builder.addLgMo(BENCH_DRAWDOWN_DELAY_ID, "en", "Ref. Drawdown Period (in days)");
        builder.addLgMo(BENCH_DRAWDOWN_DELAY_ID, "fr", "Délai de Drawdown Ref. (en jours)");
        builder.addLgMo(PORTF_RECOVERY_DELAY_ID, "en", "Recovery Delay (in days)");
        builder.addLgMo(PORTF_RECOVERY_DELAY_ID, "fr", "Délai de recouvrement (en jours)");
        builder.addLgMo(BENCH_RECOVERY_DELAY_ID, "en", "Ref. Recovery Period");
        builder.addLgMo(BENCH_RECOVERY_DELAY_ID, "fr", "Période de recouvrement Ref.");
        builder.addLgMo(PORTF_PERF_FLAT_ID, "en", "Cumulated Return");
        // The French label "Performance Période" is not a word-for-word translation of the English
        // "Cumulated Return". Nothing in this class requires the two labels of an id to match.
        builder.addLgMo(PORTF_PERF_FLAT_ID, "fr", "Performance Période");
        builder.addLgMo(BENCH_PERF_FLAT_ID, "en", "Ref. Cumulated Return");
        builder.addLgMo(BENCH_PERF_FLAT_ID, "fr", "Performance Période Ref.");
        builder.addLgMo(PORTF_PERF_ANNUALISED_ID, "en", "Annualized Cumulated Return");
        builder.addLgMo(PORTF_PERF_ANNUALISED_ID, "fr", "Performance Période Annualisée");
        builder.addLgMo(BENCH_PERF_ANNUALISED_ID, "en", "Ref. Annualized Cumulated Return");
        builder.addLgMo(BENCH_PERF_ANNUALISED_ID, "fr", "Performance Période Annualisée Ref.");
        builder.addLgMo(PORTF_PERF_ELEM_MAX_ID, "en", "Max Elementary Return");
        builder.addLgMo(PORTF_PERF_ELEM_MAX_ID, "fr", "Performance Elémentaire Max.");
        builder.addLgMo(BENCH_PERF_ELEM_MAX_ID, "en", "Ref. Max. Return");
        builder.addLgMo(BENCH_PERF_ELEM_MAX_ID, "fr", "Performance Max. Ref.");
        builder.addLgMo(PORTF_PERF_ELEM_MIN_ID, "en", "Min Elementary Return");
        builder.addLgMo(PORTF_PERF_ELEM_MIN_ID, "fr", "Performance Elémentaire Min.");
        builder.addLgMo(BENCH_PERF_ELEM_MIN_ID, "en", "Ref. Min. Return");
        builder.addLgMo(BENCH_PERF_ELEM_MIN_ID, "fr", "Performance Min. Ref.");
        builder.addLgMo(PORTF_FREQ_PROFIT_ABS_ID, "en", "Positive Return (%)");
        builder.addLgMo(PORTF_FREQ_PROFIT_ABS_ID, "fr", "Fréquence Performance Positive (%)");
        builder.addLgMo(BENCH_FREQ_PROFIT_ABS_ID, "en", "Ref. Positive Return (%)");
        builder.addLgMo(BENCH_FREQ_PROFIT_ABS_ID, "fr", "Fréquence Performance Positive Réf. (%)");
        builder.addLgMo(PORTF_AVERAGE_RETURN_ID, "en", "Average Return");
        builder.addLgMo(PORTF_AVERAGE_RETURN_ID, "fr", "Rendement Moyen");
        builder.addLgMo(BENCH_AVERAGE_RETURN_ID, "en", "Ref. Average Return");
        builder.addLgMo(BENCH_AVERAGE_RETURN_ID, "fr", "Rendement Moyen Ref.");
        builder.addLgMo(PORTF_AVERAGE_RETURN_ANNUALISED_ID, "en", "Annualized Average Return");
        builder.addLgMo(PORTF_AVERAGE_RETURN_ANNUALISED_ID, "fr", "Rendement Moyen Annualisé");
        builder.addLgMo(BENCH_AVERAGE_RETURN_ANNUALISED_ID, "en", "Ref. Annualized Average Return");
        builder.addLgMo(BENCH_AVERAGE_RETURN_ANNUALISED_ID, "fr", "Rendement Moyen Annualisé Ref.");
        builder.addLgMo(PORTF_AVERAGE_RETURN_OVER_12M_ID, "en", "Average Return Over 12 Months");
        builder.addLgMo(PORTF_AVERAGE_RETURN_OVER_12M_ID, "fr", "Rendement Moyen Sur 12 Mois");
        builder.addLgMo(PORTF_SKEWNESS_ID, "en", "Skewness");
        builder.addLgMo(PORTF_SKEWNESS_ID, "fr", "Skewness");
        builder.addLgMo(BENCH_SKEWNESS_ID, "en", "Ref. Skewness");
        builder.addLgMo(BENCH_SKEWNESS_ID, "fr", "Skewness Ref.");
        builder.addLgMo(PORTF_KURTOSIS_ID, "en", "Kurtosis");
        builder.addLgMo(PORTF_KURTOSIS_ID, "fr", "Kurtosis");
        builder.addLgMo(BENCH_KURTOSIS_ID, "en", "Ref. Kurtosis");
        builder.addLgMo(BENCH_KURTOSIS_ID, "fr", "Kurtosis Ref.");
        builder.addLgMo(PORTF_JARQUE_BERA_TEST_ID, "en", "Jarque-Bera Test");
        builder.addLgMo(PORTF_JARQUE_BERA_TEST_ID, "fr", "Test de Jarque-Bera");
        builder.addLgMo(BENCH_JARQUE_BERA_TEST_ID, "en", "Ref. Jarque-Bera Test");
        builder.addLgMo(BENCH_JARQUE_BERA_TEST_ID, "fr", "Test de Jarque-Bera Ref.");
        builder.addLgMo(PORTF_MAX_DRAWDOWN_ID, "en", "Maximum Drawdown");
        builder.addLgMo(PORTF_MAX_DRAWDOWN_ID, "fr", "Maximum Drawdown");
        builder.addLgMo(BENCH_MAX_DRAWDOWN_ID, "en", "Ref. Maximum Drawdown");
        builder.addLgMo(BENCH_MAX_DRAWDOWN_ID, "fr", "Maximum Drawdown Ref.");
        builder.addLgMo(SORTINO_RATIO_ID, "en", "Sortino Ratio");
        builder.addLgMo(SORTINO_RATIO_ID, "fr", "Ratio de Sortino");
        builder.addLgMo(PORTF_CALMAR_RATIO_ID, "en", "Calmar Ratio");
        builder.addLgMo(PORTF_CALMAR_RATIO_ID, "fr", "Ratio de Calmar");
        builder.addLgMo(BENCH_CALMAR_RATIO_ID, "en", "Ref. Calmar Ratio");
        builder.addLgMo(BENCH_CALMAR_RATIO_ID, "fr", "Ratio de Calmar Ref.");
        builder.addLgMo(PORTF_OMEGA_RATIO_ID, "en", "Omega Ratio");
        builder.addLgMo(PORTF_OMEGA_RATIO_ID, "fr", "Ratio de Omega");
        builder.addLgMo(BENCH_OMEGA_RATIO_ID, "en", "Ref. Omega Ratio");
        builder.addLgMo(BENCH_OMEGA_RATIO_ID, "fr", "Ratio de Omega Ref.");
        builder.addLgMo(PORTF_SHARPE_OMEGA_RATIO_ID, "en", "Sharpe Omega Ratio");
        builder.addLgMo(PORTF_SHARPE_OMEGA_RATIO_ID, "fr", "Ratio de Sharpe Omega");
        builder.addLgMo(PORTF_VAR_PARAM_ID, "en", "Parametric VaR");
        builder.addLgMo(PORTF_VAR_PARAM_ID, "fr", "VaR Paramétrique");
        builder.addLgMo(PORTF_VAR_CORNISH_FISCHER_ID, "en", "Cornish Fischer VaR");
        builder.addLgMo(PORTF_VAR_CORNISH_FISCHER_ID, "fr", "VaR de Cornish-Fischer");
        builder.addLgMo(PORTF_C_VAR_ID, "en", "C-VaR");
        builder.addLgMo(PORTF_C_VAR_ID, "fr", "C-VaR");
        builder.addLgMo(FREQ_POS_EXCESS_RETURN_ID, "en", "Positive Excess Return (%)");
        builder.addLgMo(FREQ_POS_EXCESS_RETURN_ID, "fr", "Fréquence Surperformance Positive (%)");
        builder.addLgMo(EXCESS_RETURN_MAX_ID, "en", "Max. Excess Return");
        builder.addLgMo(EXCESS_RETURN_MAX_ID, "fr", "Surperformance Maximum");
        builder.addLgMo(EXCESS_RETURN_MIN_ID, "en", "Min. Excess Return");
        builder.addLgMo(EXCESS_RETURN_MIN_ID, "fr", "Surperformance Minimum");
        builder.addLgMo(STUTZER_INDICE_ID, "en", "Stutzer Indice");
        builder.addLgMo(STUTZER_INDICE_ID, "fr", "Indice de Stutzer");
        builder.addLgMo(M2_ID, "en", "M2");
        builder.addLgMo(M2_ID, "fr", "M2");
        builder.addLgMo(SEMI_TRACKING_ERROR_ID, "en", "Semi Tracking-Error");
        builder.addLgMo(SEMI_TRACKING_ERROR_ID, "fr", "Semi Tracking-Error");
        builder.addLgMo(SEMI_TRACKING_ERROR_NOT_ANNUALISED_ID, "en", "Non Annualised Semi Tracking Error");
        builder.addLgMo(SEMI_TRACKING_ERROR_NOT_ANNUALISED_ID, "fr", "Semi Tracking Error non annualisée");
        builder.addLgMo(BENCH_VAR_PARAM_ID, "en", "Ref. Parametric VaR");
        builder.addLgMo(BENCH_VAR_PARAM_ID, "fr", "VaR Paramétrique Ref.");
        builder.addLgMo(BENCH_VAR_CORNISH_FISCHER_ID, "en", "Ref. Cornish-Fischer VaR");
        builder.addLgMo(BENCH_VAR_CORNISH_FISCHER_ID, "fr", "VaR de Cornish-Fischer Ref.");
        builder.addLgMo(BENCH_C_VAR_ID, "en", "Ref. C-VaR");
        builder.addLgMo(BENCH_C_VAR_ID, "fr", "C-VaR Ref.");
        builder.addLgMo(PORTF_DRAWDOWN_DATE_ID, "fr", "Date Maximum Drawdown");
        builder.addLgMo(PORTF_DRAWDOWN_DATE_ID, "en", "Drawdown Date");
        builder.addLgMo(BENCH_DRAWDOWN_DATE_ID, "fr", "Date Maximum Drawdown Ref.");
        builder.addLgMo(BENCH_DRAWDOWN_DATE_ID, "en", "Ref. Drawdown Date");
        builder.addLgMo(PORTF_MAX_LOSS_DATE_ID, "fr", "Date Perte Maximale");
        builder.addLgMo(PORTF_MAX_LOSS_DATE_ID, "en", "Maximum Loss Date");
        builder.addLgMo(BENCH_MAX_LOSS_DATE_ID, "fr", "Date Perte Maximale Ref.");
        builder.addLgMo(BENCH_MAX_LOSS_DATE_ID, "en", "Ref. Maximum Loss Date");
        builder.addLgMo(PORTF_MAX_DD_START_ID, "fr", "Début Maximum Drawdown");
        builder.addLgMo(PORTF_MAX_DD_START_ID, "en", "Maximum Drawdown Start Date");
        builder.addLgMo(PORTF_MAX_DD_END_ID, "fr", "Fin Maximum Drawdown");
        builder.addLgMo(PORTF_MAX_DD_END_ID, "en", "Maximum Drawdown End Date");
        builder.addLgMo(PORTF_MAX_DD_RECOVERY_ID, "fr", "Date de recouvrement maximale");
        builder.addLgMo(PORTF_MAX_DD_RECOVERY_ID, "en", "Maximum Drawdown Recovery Date");
        builder.addLgMo(BENCH_MAX_DD_START_ID, "fr", "Début Maximum Drawdown Ref.");
        builder.addLgMo(BENCH_MAX_DD_START_ID, "en", "Ref. Maximum Drawdown Start Date");
        builder.addLgMo(BENCH_MAX_DD_END_ID, "fr", "Fin Maximum Drawdown Ref.");
        builder.addLgMo(BENCH_MAX_DD_END_ID, "en", "Ref. Maximum Drawdown End Date");
        builder.addLgMo(BENCH_MAX_DD_RECOVERY_ID, "fr", "Date de recouvrement Ref.");
        builder.addLgMo(BENCH_MAX_DD_RECOVERY_ID, "en", "Ref. Maximum Drawdown Recovery Date");
        builder.addLgMo(UPSIDE_MARKET_CAPTURE_ID, "en", "Upside Market Capture");
        builder.addLgMo(UPSIDE_MARKET_CAPTURE_ID, "fr", "Upside Market Capture");
        builder.addLgMo(DOWNSIDE_MARKET_CAPTURE_ID, "en", "Downside Market Capture");
        builder.addLgMo(DOWNSIDE_MARKET_CAPTURE_ID, "fr", "Downside Market Capture");
        builder.addLgMo(PORTF_UPSIDE_DEVIATION_ID, "en", "Upside Deviation");
        builder.addLgMo(PORTF_UPSIDE_DEVIATION_ID, "fr", "Upside Deviation");
        builder.addLgMo(PORTF_UPSIDE_DEVIATION_NOT_ANNUALISED_ID, "en", "Non Annualised Upside Deviation");
        builder.addLgMo(PORTF_UPSIDE_DEVIATION_NOT_ANNUALISED_ID, "fr", "Upside Deviation non annualisée");
        builder.addLgMo(PORTF_DOWNSIDE_DEVIATION_ID, "en", "Downside Deviation");
        builder.addLgMo(PORTF_DOWNSIDE_DEVIATION_ID, "fr", "Downside Deviation");
        builder.addLgMo(PORTF_DOWNSIDE_DEVIATION_NOT_ANNUALISED_ID, "en", "Non Annualised Downside Deviation");
        builder.addLgMo(PORTF_DOWNSIDE_DEVIATION_NOT_ANNUALISED_ID, "fr", "Downside Deviation non annualisée");
        builder.addLgMo(BENCH_UPSIDE_DEVIATION_ID, "en", "Ref. Upside Deviation");
        builder.addLgMo(BENCH_UPSIDE_DEVIATION_ID, "fr", "Ref. Upside Deviation");
        builder.addLgMo(BENCH_UPSIDE_DEVIATION_NOT_ANNUALISED_ID, "en", "Ref. Non Annualised Upside Deviation");
        builder.addLgMo(BENCH_UPSIDE_DEVIATION_NOT_ANNUALISED_ID, "fr", "Ref. Upside Deviation non annualisée");
        builder.addLgMo(BENCH_DOWNSIDE_DEVIATION_ID, "en", "Ref. Downside Deviation");
        builder.addLgMo(BENCH_DOWNSIDE_DEVIATION_ID, "fr", "Ref. Downside Deviation");
        builder.addLgMo(BENCH_DOWNSIDE_DEVIATION_NOT_ANNUALISED_ID, "en", "Ref. Non Annualised Downside Deviation");
        builder.addLgMo(BENCH_DOWNSIDE_DEVIATION_NOT_ANNUALISED_ID, "fr", "Ref. Downside Deviation non annualisée");
        builder.addLgMo(PORTF_EXCESS_KURTOSIS_ID, "en", "Excess Kurtosis");
        builder.addLgMo(PORTF_EXCESS_KURTOSIS_ID, "fr", "Excess Kurtosis");
        builder.addLgMo(BENCH_EXCESS_KURTOSIS_ID, "en", "Ref. Excess Kurtosis");
        builder.addLgMo(BENCH_EXCESS_KURTOSIS_ID, "fr", "Excess Kurtosis Ref.");
        builder.addLgMo(PORTF_TIME_DISCOUNTED_VOLATILITY_ID, "en", "Time Discounted Standard Deviation");
        builder.addLgMo(PORTF_TIME_DISCOUNTED_VOLATILITY_ID, "fr", "Déviation pondérée par le facteur temps");
        builder.addLgMo(BENCH_TIME_DISCOUNTED_VOLATILITY_ID, "en", "Ref. Time Discounted Standard Deviation");
        builder.addLgMo(BENCH_TIME_DISCOUNTED_VOLATILITY_ID, "fr", "Ref. Déviation pondérée par le facteur temps");
        builder.addLgMo(TIME_DISCOUNTED_RELATIVE_VOLATILITY_ID, "en", "Relative Time Discounted Standard Deviation");
        builder.addLgMo(TIME_DISCOUNTED_RELATIVE_VOLATILITY_ID, "fr", "Rapport des Déviation pondérées par le facteur temps");
        builder.addLgMo(GROSS_RETURN_1, "en", "Gross Return 1");
        // The ten gross-return ids get their labels in numeric order, 116 to 125, matching the
        // n-to-115+n mapping of the constants.
        builder.addLgMo(GROSS_RETURN_1, "fr", "Performance brute 1");
        builder.addLgMo(GROSS_RETURN_2, "en", "Gross Return 2");
        builder.addLgMo(GROSS_RETURN_2, "fr", "Performance brute 2");
        builder.addLgMo(GROSS_RETURN_3, "en", "Gross Return 3");
        builder.addLgMo(GROSS_RETURN_3, "fr", "Performance brute 3");
        builder.addLgMo(GROSS_RETURN_4, "en", "Gross Return 4");
        builder.addLgMo(GROSS_RETURN_4, "fr", "Performance brute 4");
        builder.addLgMo(GROSS_RETURN_5, "en", "Gross Return 5");
        builder.addLgMo(GROSS_RETURN_5, "fr", "Performance brute 5");
        builder.addLgMo(GROSS_RETURN_6, "en", "Gross Return 6");
        builder.addLgMo(GROSS_RETURN_6, "fr", "Performance brute 6");
        builder.addLgMo(GROSS_RETURN_7, "en", "Gross Return 7");
        builder.addLgMo(GROSS_RETURN_7, "fr", "Performance brute 7");
        builder.addLgMo(GROSS_RETURN_8, "en", "Gross Return 8");
        builder.addLgMo(GROSS_RETURN_8, "fr", "Performance brute 8");
        builder.addLgMo(GROSS_RETURN_9, "en", "Gross Return 9");
        builder.addLgMo(GROSS_RETURN_9, "fr", "Performance brute 9");
        builder.addLgMo(GROSS_RETURN_10, "en", "Gross Return 10");
        builder.addLgMo(GROSS_RETURN_10, "fr", "Performance brute 10");
        builder.addLgMo(PORTF_PERF_MIN_ID, "en", "Min Return");
        builder.addLgMo(PORTF_PERF_MIN_ID, "fr", "Performance min");
        builder.addLgMo(PORTF_PERF_MAX_ID, "en", "Max Return");
        builder.addLgMo(PORTF_PERF_MAX_ID, "fr", "Performance max");
        builder.addLgMo(AFTER_TAX_PRE_LIQUIDATION_RETURN, "en", "After Tax Pre-liquidation Return");
        builder.addLgMo(AFTER_TAX_PRE_LIQUIDATION_RETURN, "fr", "Performance après taxe et avant liquidation");
        builder.addLgMo(AFTER_TAX_POST_LIQUIDATION_RETURN, "en", "After Tax Post-liquidation Return");
        builder.addLgMo(AFTER_TAX_POST_LIQUIDATION_RETURN, "fr", "Performance après taxe et après liquidation");
        builder.addLgMo(LOAD_ADJUSTED_NET_RETURN, "en", "Load Adjusted Net Return");
        builder.addLgMo(LOAD_ADJUSTED_NET_RETURN, "fr", "Performance nette ajustée");
        builder.addLgMo(AFTER_TAX_PRE_LIQUIDATION_LOAD_ADJUSTED_RETURN, "en", "After Tax Pre-liq. Load Adjusted Return");
        builder.addLgMo(AFTER_TAX_PRE_LIQUIDATION_LOAD_ADJUSTED_RETURN, "fr", "Performance après taxe et avant liquidation nette ajustée");
        builder.addLgMo(AFTER_TAX_POST_LIQUIDATION_LOAD_ADJUSTED_RETURN, "en", "After Tax Post-liq. Load Adjusted Return");
        builder.addLgMo(AFTER_TAX_POST_LIQUIDATION_LOAD_ADJUSTED_RETURN, "fr", "Performance après taxe et après liquidation nette ajustée");
        // The gross price return is labelled before the net one, unlike the order of registration.
        // Each call is independent, so the sequence does not matter.
        builder.addLgMo(PRICE_GROSS_RETURN, "en", "Cumulative Price Gross Return");
        builder.addLgMo(PRICE_GROSS_RETURN, "fr", "Performance brute cumulée du prix");
        builder.addLgMo(PRICE_NET_RETURN, "en", "Cumulative Price Net Return");
        builder.addLgMo(PRICE_NET_RETURN, "fr", "Performance nette cumulée du prix");
        builder.addLgMo(INCOME_DIV_RETURN, "en", "Cumulative Income DIV Return");
        builder.addLgMo(INCOME_DIV_RETURN, "fr", "Performance cumulée du revenu des dividendes");
        builder.addLgMo(TOTAL_CAPITAL_GAIN_RETURN, "en", "Cumulative Total Capital Gain Return");
        builder.addLgMo(TOTAL_CAPITAL_GAIN_RETURN, "fr", "Performance totale cumulée du capital");
        builder.addLgMo(INCOME_MIL_RETURN, "en", "Cumulative Income MIL Return");
        builder.addLgMo(INCOME_MIL_RETURN, "fr", "Performance cumulée du revenu du Mil rate");
        builder.addLgMo(INCOME_RETURN, "en", "Cumulative Income Return");
        builder.addLgMo(INCOME_RETURN, "fr", "Performance cumulée du revenu");
        // The labels "Hypothetical" and "Hypothétique" differ from the upper-case name
        // HYPOTHETICAL passed at registration.
        builder.addLgMo(HYPOTHETICAL, "en", "Hypothetical");
        builder.addLgMo(HYPOTHETICAL, "fr", "Hypothétique");
        builder.addLgMo(DIETZ, "en", "Dietz");
        builder.addLgMo(DIETZ, "fr", "Dietz");
        builder.addLgMo(IRR, "en", "IRR");
        // The French label uses the acronym TRI where the English one uses IRR. The benchmark IRR
        // rows below follow the same pattern.
        builder.addLgMo(IRR, "fr", "TRI");
        builder.addLgMo(BENCH_IRR, "en", "Benchmark IRR (PME)");
        builder.addLgMo(BENCH_IRR, "fr", "TRI du benchmark (PME)");
        builder.addLgMo(BENCH_IRR_PLUS, "en", "Benchmark IRR (PME+)");
        builder.addLgMo(BENCH_IRR_PLUS, "fr", "TRI du benchmark (PME+)");
        builder.addLgMo(HIGH_WATER_MARK, "en", "High Water Mark");
        // The French label hyphenates "High-water Mark", unlike the English label and the name
        // passed at registration.
        builder.addLgMo(HIGH_WATER_MARK, "fr", "High-water Mark");
        builder.addLgMo(DPI, "en", "DPI");
        builder.addLgMo(DPI, "fr", "DPI");
        builder.addLgMo(RVPI, "en", "RVPI");
        builder.addLgMo(RVPI, "fr", "RVPI");
        builder.addLgMo(TVPI, "en", "TVPI");
        builder.addLgMo(TVPI, "fr", "TVPI");
        // This is the last label added. It gives id 172, the highest key in the class, the wording
        // "PIC Multiple" in both languages.
        builder.addLgMo(PIC_MULTIPLE, "en", "PIC Multiple");
        builder.addLgMo(PIC_MULTIPLE, "fr", "PIC Multiple");
    }

}

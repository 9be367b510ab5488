/*
 * Builds, once during class initialization, a fixed two-way correspondence between the columns of
 * TotalReturnResultsTableType and the fields of three result types: PortfolioPerformancesType,
 * PortfOverPeriodIndicType and PortfolioKIIDResultType. The static block calls an addToMapping
 * overload for each pair, and every overload writes the pair into both lookup maps; only the
 * DoubleField overload also tags the result field with its table column under
 * TableModels.COLUMN_SOURCE_MODEL_KEY. After the explicit pairs, each non-key field of an extended
 * performance type, when one exists, is paired with the table field that has the same column name.
 * Callers then use findTableField and getResultFieldFromTableField to translate in either
 * direction, and get null for a field that was never paired. Only the static block writes to the
 * maps, so they stay fixed once the class is initialized.
 */
package com.brabetor.tablemodel.restitution.totalreturn;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.metamodel.portfolio.PortfOverPeriodIndicType;
import com.brabetor.metamodel.portfolio.PortfolioKIIDResultType;
import com.brabetor.metamodel.portfolio.PortfolioPerformancesType;

import java.util.HashMap;
import java.util.Map;

/**
 * Everything here is static: the first use of either lookup method triggers class initialization,
 * which runs the static block once, and every later call only reads the filled maps. Because that
 * work happens under the JVM's class initialization lock, a thread that calls a lookup sees all
 * the pairs.
 */
public class TotalReturnResultMapping {
    /**
     * Keyed by result-type field and valued by table field; only findTableField reads it. Lookups
     * rely on the equals and hashCode of Field, because the constants themselves are the keys.
     */
    private final static Map<Field, Field> tableFieldByResultField = new HashMap<Field, Field>();
    /**
     * Mirror of the map above, keyed by table field and read by getResultFieldFromTableField. Both
     * maps must stay declared above the static block: static initializers run in textual order, so
     * moving them below it would leave them null when addToMapping runs, and class initialization
     * would fail with a NullPointerException.
     */
    private final static Map<Field, Field> resultFieldByTableField = new HashMap<Field, Field>();

    /**
     * Translates a result field into the table column that shows it. The result is null for any
     * field that the static block did not name and that the extension loop did not match,
     * including extension fields whose column name has no table counterpart, so callers must
     * handle null.
     */
    public static Field findTableField(final Field resultField) {
        // Checking containsKey first gives exactly what get alone would, because get also answers
        // null for an absent key; the check only costs a second hash lookup, and merging the two
        // calls would change no result.
        if (tableFieldByResultField.containsKey(resultField)) {
            return tableFieldByResultField.get(resultField);
        }
        // Reached for an unregistered field. No exception is thrown and no default column is
        // offered, so null is the only signal that the field has no table column.
        return null;
    }

    /**
     * Inverse of findTableField: from a table column to the result field that fills it. If a table
     * field is registered twice, which happens when an extension field shares the column name of a
     * table field already paired above, the later pairing wins here, while the earlier result
     * field still points forward to that same column in the other map.
     */
    public static Field getResultFieldFromTableField(Field tableField) {
        if (resultFieldByTableField.containsKey(tableField)) {
            return resultFieldByTableField.get(tableField);
        }
        // Same null contract as findTableField: a table column that no addToMapping call named
        // yields null, and the caller decides what an unsourced column means.
        return null;
    }

    /**
     * The compiler picks this overload when both arguments are declared DoubleField. Besides the
     * two map entries, it stores the table field on the result field under
     * TableModels.COLUMN_SOURCE_MODEL_KEY, so code that holds only the result field can reach its
     * column without going through this class. No other overload does this tagging.
     */
    private static void addToMapping(final DoubleField tableField, final DoubleField resultField) {
        // The two puts keep the maps mirror images for this pair. Both must change together,
        // because each lookup method reads only one of the maps.
        resultFieldByTableField.put(tableField, resultField);
        tableFieldByResultField.put(resultField, tableField);
        // Runs after both map writes. An exception thrown here escapes the static block, which
        // makes the JVM raise ExceptionInInitializerError on first use; later uses of the class
        // then fail with NoClassDefFoundError rather than returning partial mappings.
        resultField.registerAdditionalData(TableModels.COLUMN_SOURCE_MODEL_KEY, tableField);
    }

    /**
     * Picked when both arguments are declared DateField. It fills the maps exactly like the Field
     * overload and registers no additional data, so date columns never carry the
     * COLUMN_SOURCE_MODEL_KEY tag.
     */
    private static void addToMapping(final DateField tableField, final DateField resultField) {
        resultFieldByTableField.put(tableField, resultField);
        tableFieldByResultField.put(resultField, tableField);
    }

    /**
     * The fallback whenever the declared types match neither specific overload: a mixed pair, such
     * as a DoubleField with a DateField, or any call whose arguments are cast to Field. The
     * (Field) casts in the static block send a pair here whatever the constants' real types are,
     * so those pairs are never tagged.
     */
    private static void addToMapping(final Field tableField, final Field resultField) {
        // Each put replaces any earlier entry with the same key, so a field registered twice keeps
        // only its latest partner in that direction, and the stale entry in the opposite map is
        // not removed.
        resultFieldByTableField.put(tableField, resultField);
        tableFieldByResultField.put(resultField, tableField);
    }

    static {
        // Performance section: in each call the first argument is a table column and the second a
        // PortfolioPerformancesType field. Casting both to Field here routes the pair to the
        // untagged overload.
        addToMapping((Field) TotalReturnResultsTableType.SOURCE_CURRENCY_ID, (Field) PortfolioPerformancesType.CURRENCY_ID);
        // An uncast pair resolves at compile time to the overload that fits the declared types of
        // both constants. If, say, both date constants are DateField, the DateField overload runs;
        // if either constant's type changed, the call would quietly fall back to the Field
        // overload with no compile error. The names on the two sides need not match, as PERF_ and
        // PATTR_ show, so the pairing is known only from these calls.
        addToMapping(TotalReturnResultsTableType.PERF_BEGIN_DATE, PortfolioPerformancesType.PATTR_BEGIN_DATE);
        addToMapping(TotalReturnResultsTableType.PERF_END_DATE, PortfolioPerformancesType.PATTR_END_DATE);
        // Gross and net, and plain and annual, variants are registered as separate pairs; each
        // table column has exactly one source field here, and none is derived from another in this
        // class.
        addToMapping(TotalReturnResultsTableType.PTF_PERF_NET, PortfolioPerformancesType.PPERF_NET);
        addToMapping(TotalReturnResultsTableType.PTF_PERF_GROSS, PortfolioPerformancesType.PPERF_GROSS);
        addToMapping(TotalReturnResultsTableType.PTF_PERF_ANNUAL_NET, PortfolioPerformancesType.PPERF_ANNUAL_NET);
        addToMapping(TotalReturnResultsTableType.PTF_PERF_ANNUAL_GROSS, PortfolioPerformancesType.PPERF_ANNUAL_GROSS);
        addToMapping(TotalReturnResultsTableType.PTF_AFTER_TAX_PRE_LIQUIDATION_RETURN, PortfolioPerformancesType.AFTER_TAX_PRE_LIQUIDATION_RETURN);
        addToMapping(TotalReturnResultsTableType.PTF_ANNUAL_AFTER_TAX_PRE_LIQUIDATION_RETURN, PortfolioPerformancesType.ANNUAL_AFTER_TAX_PRE_LIQUIDATION_RETURN);
        addToMapping(TotalReturnResultsTableType.PTF_AFTER_TAX_POST_LIQUIDATION_RETURN, PortfolioPerformancesType.AFTER_TAX_POST_LIQUIDATION_RETURN);
        addToMapping(TotalReturnResultsTableType.PTF_ANNUAL_AFTER_TAX_POST_LIQUIDATION_LOAD_ADJUSTED_RETURN, PortfolioPerformancesType.ANNUAL_AFTER_TAX_POST_LIQUIDATION_LOAD_ADJUSTED_RETURN);
        addToMapping(TotalReturnResultsTableType.PTF_LOAD_ADJUSTED_NET_RETURN, PortfolioPerformancesType.LOAD_ADJUSTED_NET_RETURN);
        addToMapping(TotalReturnResultsTableType.PTF_ANNUAL_LOAD_ADJUSTED_NET_RETURN, PortfolioPerformancesType.ANNUAL_LOAD_ADJUSTED_NET_RETURN);
        addToMapping(TotalReturnResultsTableType.PTF_AFTER_TAX_PRE_LIQUIDATION_LOAD_ADJUSTED_RETURN, PortfolioPerformancesType.AFTER_TAX_PRE_LIQUIDATION_LOAD_ADJUSTED_RETURN);
        addToMapping(TotalReturnResultsTableType.PTF_ANNUAL_AFTER_TAX_PRE_LIQUIDATION_LOAD_ADJUSTED_RETURN, PortfolioPerformancesType.ANNUAL_AFTER_TAX_PRE_LIQUIDATION_LOAD_ADJUSTED_RETURN);
        addToMapping(TotalReturnResultsTableType.PTF_AFTER_TAX_POST_LIQUIDATION_LOAD_ADJUSTED_RETURN, PortfolioPerformancesType.AFTER_TAX_POST_LIQUIDATION_LOAD_ADJUSTED_RETURN);
        addToMapping(TotalReturnResultsTableType.PTF_ANNUAL_AFTER_TAX_POST_LIQUIDATION_RETURN, PortfolioPerformancesType.ANNUAL_AFTER_TAX_POST_LIQUIDATION_RETURN);
        addToMapping(TotalReturnResultsTableType.PTF_PERF_NAV_BEGIN, PortfolioPerformancesType.PPERF_NAV_BEGIN);
        addToMapping(TotalReturnResultsTableType.PTF_PERF_NAV_END, PortfolioPerformancesType.PPERF_NAV_END);
        // Names drift between the sides in several rows; for example PTF_PERF_VALUE_BEGIN pairs
        // with PPERF_NETVALUE_BEGIN. Search by constant, not by a guessed name, when tracing a
        // column to its source.
        addToMapping(TotalReturnResultsTableType.PTF_PERF_VALUE_BEGIN, PortfolioPerformancesType.PPERF_NETVALUE_BEGIN);
        addToMapping(TotalReturnResultsTableType.PTF_PERF_VALUE_END, PortfolioPerformancesType.PPERF_NETVALUE_END);
        addToMapping(TotalReturnResultsTableType.PTF_PERF_VALUE_AVG, PortfolioPerformancesType.PPERF_NETVALUE_AVG);
        // Benchmark figures come from the same PortfolioPerformancesType: table columns prefixed
        // REF_ pair with result fields prefixed BPERF_.
        addToMapping(TotalReturnResultsTableType.REF_PERF_NET, PortfolioPerformancesType.BPERF_NET);
        addToMapping(TotalReturnResultsTableType.REF_PERF_ANNUAL_NET, PortfolioPerformancesType.BPERF_ANNUAL_NET);
        addToMapping(TotalReturnResultsTableType.REF_PERF_VALUE_BEGIN, PortfolioPerformancesType.BPERF_VALUE_BEGIN);
        addToMapping(TotalReturnResultsTableType.REF_PERF_VALUE_END, PortfolioPerformancesType.BPERF_VALUE_END);
        addToMapping(TotalReturnResultsTableType.PTF_PERF_NET_DIETZ, PortfolioPerformancesType.PPERF_NET_DIETZ);
        addToMapping(TotalReturnResultsTableType.PTF_PERF_GROSS_DIETZ, PortfolioPerformancesType.PPERF_GROSS_DIETZ);
        addToMapping(TotalReturnResultsTableType.PTF_PERF_ANNUAL_NET_DIETZ, PortfolioPerformancesType.PPERF_ANNUAL_NET_DIETZ);
        addToMapping(TotalReturnResultsTableType.PTF_PERF_ANNUAL_GROSS_DIETZ, PortfolioPerformancesType.PPERF_ANNUAL_GROSS_DIETZ);
        addToMapping(TotalReturnResultsTableType.PTF_PERF_NET_IRR_NOT_ANNUALISED, PortfolioPerformancesType.PPERF_NET_IRR_NOT_ANNUALISED);
        addToMapping(TotalReturnResultsTableType.PTF_PERF_GROSS_IRR_NOT_ANNUALISED, PortfolioPerformancesType.PPERF_GROSS_IRR_NOT_ANNUALISED);
        addToMapping(TotalReturnResultsTableType.PTF_PERF_NET_IRR, PortfolioPerformancesType.PPERF_NET_IRR);
        addToMapping(TotalReturnResultsTableType.PTF_PERF_GROSS_IRR, PortfolioPerformancesType.PPERF_GROSS_IRR);
        // These benchmark columns keep the BENCH_ prefix on both sides, unlike the REF_ columns
        // above, yet they still read from PortfolioPerformancesType.
        addToMapping(TotalReturnResultsTableType.BENCH_IRR, PortfolioPerformancesType.BENCH_IRR);
        addToMapping(TotalReturnResultsTableType.BENCH_IRR_NOT_ANNUALISED, PortfolioPerformancesType.BENCH_IRR_NOT_ANNUALISED);
        addToMapping(TotalReturnResultsTableType.BENCH_NAV_END, PortfolioPerformancesType.BENCH_NAV_END);
        addToMapping(TotalReturnResultsTableType.BENCH_IRR_PLUS, PortfolioPerformancesType.BENCH_IRR_PLUS);
        addToMapping(TotalReturnResultsTableType.BENCH_IRR_PLUS_NOT_ANNUALISED, PortfolioPerformancesType.BENCH_IRR_PLUS_NOT_ANNUALISED);
        addToMapping(TotalReturnResultsTableType.SCALING_FACTOR, PortfolioPerformancesType.SCALING_FACTOR);
        // The free slots run from 1 to 10. FREE_CARAC_1 is the only free characteristic paired and
        // it is cast to Field; each slot then has a triple registered in the same order: gross,
        // gross Dietz and fees amount.
        addToMapping((Field) TotalReturnResultsTableType.FREE_CARAC_1, (Field) PortfolioPerformancesType.FREE_CARAC_1);
        // Nothing generates these pairs in a loop, so adding a slot means writing out all three
        // calls, with matching numbers on both sides.
        addToMapping(TotalReturnResultsTableType.FREE_PTF_PERF_GROSS_1, PortfolioPerformancesType.FREE_PPERF_GROSS_1);
        addToMapping(TotalReturnResultsTableType.FREE_PTF_PERF_GROSS_DIETZ_1, PortfolioPerformancesType.FREE_PPERF_GROSS_DIETZ_1);
        addToMapping(TotalReturnResultsTableType.FREE_FEES_AMOUNT_1, PortfolioPerformancesType.FREE_FEES_AMOUNT_1);
        addToMapping(TotalReturnResultsTableType.FREE_PTF_PERF_GROSS_2, PortfolioPerformancesType.FREE_PPERF_GROSS_2);
        addToMapping(TotalReturnResultsTableType.FREE_PTF_PERF_GROSS_DIETZ_2, PortfolioPerformancesType.FREE_PPERF_GROSS_DIETZ_2);
        addToMapping(TotalReturnResultsTableType.FREE_FEES_AMOUNT_2, PortfolioPerformancesType.FREE_FEES_AMOUNT_2);
        addToMapping(TotalReturnResultsTableType.FREE_PTF_PERF_GROSS_3, PortfolioPerformancesType.FREE_PPERF_GROSS_3);
        addToMapping(TotalReturnResultsTableType.FREE_PTF_PERF_GROSS_DIETZ_3, PortfolioPerformancesType.FREE_PPERF_GROSS_DIETZ_3);
        addToMapping(TotalReturnResultsTableType.FREE_FEES_AMOUNT_3, PortfolioPerformancesType.FREE_FEES_AMOUNT_3);
        addToMapping(TotalReturnResultsTableType.FREE_PTF_PERF_GROSS_4, PortfolioPerformancesType.FREE_PPERF_GROSS_4);
        addToMapping(TotalReturnResultsTableType.FREE_PTF_PERF_GROSS_DIETZ_4, PortfolioPerformancesType.FREE_PPERF_GROSS_DIETZ_4);
        addToMapping(TotalReturnResultsTableType.FREE_FEES_AMOUNT_4, PortfolioPerformancesType.FREE_FEES_AMOUNT_4);
        addToMapping(TotalReturnResultsTableType.FREE_PTF_PERF_GROSS_5, PortfolioPerformancesType.FREE_PPERF_GROSS_5);
        addToMapping(TotalReturnResultsTableType.FREE_PTF_PERF_GROSS_DIETZ_5, PortfolioPerformancesType.FREE_PPERF_GROSS_DIETZ_5);
        addToMapping(TotalReturnResultsTableType.FREE_FEES_AMOUNT_5, PortfolioPerformancesType.FREE_FEES_AMOUNT_5);
        addToMapping(TotalReturnResultsTableType.FREE_PTF_PERF_GROSS_6, PortfolioPerformancesType.FREE_PPERF_GROSS_6);
        addToMapping(TotalReturnResultsTableType.FREE_PTF_PERF_GROSS_DIETZ_6, PortfolioPerformancesType.FREE_PPERF_GROSS_DIETZ_6);
        addToMapping(TotalReturnResultsTableType.FREE_FEES_AMOUNT_6, PortfolioPerformancesType.FREE_FEES_AMOUNT_6);
        addToMapping(TotalReturnResultsTableType.FREE_PTF_PERF_GROSS_7, PortfolioPerformancesType.FREE_PPERF_GROSS_7);
        addToMapping(TotalReturnResultsTableType.FREE_PTF_PERF_GROSS_DIETZ_7, PortfolioPerformancesType.FREE_PPERF_GROSS_DIETZ_7);
        addToMapping(TotalReturnResultsTableType.FREE_FEES_AMOUNT_7, PortfolioPerformancesType.FREE_FEES_AMOUNT_7);
        addToMapping(TotalReturnResultsTableType.FREE_PTF_PERF_GROSS_8, PortfolioPerformancesType.FREE_PPERF_GROSS_8);
        addToMapping(TotalReturnResultsTableType.FREE_PTF_PERF_GROSS_DIETZ_8, PortfolioPerformancesType.FREE_PPERF_GROSS_DIETZ_8);
        addToMapping(TotalReturnResultsTableType.FREE_FEES_AMOUNT_8, PortfolioPerformancesType.FREE_FEES_AMOUNT_8);
        addToMapping(TotalReturnResultsTableType.FREE_PTF_PERF_GROSS_9, PortfolioPerformancesType.FREE_PPERF_GROSS_9);
        addToMapping(TotalReturnResultsTableType.FREE_PTF_PERF_GROSS_DIETZ_9, PortfolioPerformancesType.FREE_PPERF_GROSS_DIETZ_9);
        addToMapping(TotalReturnResultsTableType.FREE_FEES_AMOUNT_9, PortfolioPerformancesType.FREE_FEES_AMOUNT_9);
        addToMapping(TotalReturnResultsTableType.FREE_PTF_PERF_GROSS_10, PortfolioPerformancesType.FREE_PPERF_GROSS_10);
        addToMapping(TotalReturnResultsTableType.FREE_PTF_PERF_GROSS_DIETZ_10, PortfolioPerformancesType.FREE_PPERF_GROSS_DIETZ_10);
        addToMapping(TotalReturnResultsTableType.FREE_FEES_AMOUNT_10, PortfolioPerformancesType.FREE_FEES_AMOUNT_10);
        addToMapping(TotalReturnResultsTableType.EXCESS_RETURN_GROSS, PortfolioPerformancesType.EXCESS_RETURN_GROSS);
        addToMapping(TotalReturnResultsTableType.EXCESS_RETURN_NET, PortfolioPerformancesType.EXCESS_RETURN_NET);
        addToMapping(TotalReturnResultsTableType.EXCESS_RETURN_ANNUAL_GROSS, PortfolioPerformancesType.EXCESS_RETURN_ANNUAL_GROSS);
        addToMapping(TotalReturnResultsTableType.EXCESS_RETURN_ANNUAL_NET, PortfolioPerformancesType.EXCESS_RETURN_ANNUAL_NET);
        // The cast on this row sends the pair to the Field overload while the excess-return rows
        // around it go through whichever overload their declared types select; whether a column is
        // tagged therefore depends on each row, not on its group.
        addToMapping((Field) TotalReturnResultsTableType.STATS_EXCESS_RETURN_GEOMETRIC, (Field) PortfolioPerformancesType.STATS_EXCESS_RETURN_GEOMETRIC);
        addToMapping(TotalReturnResultsTableType.PRICE_NET_RETURN, PortfolioPerformancesType.PRICE_NET_RETURN);
        addToMapping(TotalReturnResultsTableType.PRICE_GROSS_RETURN, PortfolioPerformancesType.PRICE_GROSS_RETURN);
        addToMapping(TotalReturnResultsTableType.INCOME_DIV_RETURN, PortfolioPerformancesType.INCOME_DIV_RETURN);
        addToMapping(TotalReturnResultsTableType.TOTAL_CAPITAL_GAIN_RETURN, PortfolioPerformancesType.TOTAL_CAPITAL_GAIN_RETURN);
        addToMapping(TotalReturnResultsTableType.INCOME_MIL_RETURN, PortfolioPerformancesType.INCOME_MIL_RETURN);
        addToMapping(TotalReturnResultsTableType.INCOME_RETURN, PortfolioPerformancesType.INCOME_RETURN);
        addToMapping((Field) TotalReturnResultsTableType.NAV_VALUATION_TYPE, (Field) PortfolioPerformancesType.NAV_VALUATION_TYPE);
        // Each result type has its own user id, running date, recalculation flag and
        // partial-period flag, and the table keeps one column for each, prefixed PERF_, INDIC_ or
        // KIID_. Pointing two table columns at one result field would leave findTableField with
        // only the last of them.
        addToMapping((Field) TotalReturnResultsTableType.PERF_USER_ID, (Field) PortfolioPerformancesType.USER_ID);
        addToMapping(TotalReturnResultsTableType.PERF_RUNNING_DATE, PortfolioPerformancesType.RUNNING_DATE);
        // Indicator section: from here most pairs take their result field from
        // PortfOverPeriodIndicType, again starting with its own begin and end dates.
        addToMapping(TotalReturnResultsTableType.INDIC_BEGIN_DATE, PortfOverPeriodIndicType.BEGIN_DATE);
        addToMapping(TotalReturnResultsTableType.INDIC_END_DATE, PortfOverPeriodIndicType.END_DATE);
        // On this side the table's PTF_ and REF_ prefixes become PORTF_ and BENCH_ in the result
        // names, though not in every row.
        addToMapping(TotalReturnResultsTableType.PTF_PERF_FLAT, PortfOverPeriodIndicType.PORTF_PERF_FLAT);
        addToMapping(TotalReturnResultsTableType.PTF_PERF_ANNUALISED, PortfOverPeriodIndicType.PORTF_PERF_ANNUALISED);
        addToMapping(TotalReturnResultsTableType.PTF_PERF_ELEM_MAX, PortfOverPeriodIndicType.PORTF_PERF_ELEM_MAX);
        addToMapping(TotalReturnResultsTableType.PTF_PERF_ELEM_MIN, PortfOverPeriodIndicType.PORTF_PERF_ELEM_MIN);
        addToMapping(TotalReturnResultsTableType.REF_PERF_FLAT, PortfOverPeriodIndicType.BENCH_PERF_FLAT);
        addToMapping(TotalReturnResultsTableType.REF_PERF_ANNUALISED, PortfOverPeriodIndicType.BENCH_PERF_ANNUALISED);
        addToMapping(TotalReturnResultsTableType.REF_PERF_ELEM_MAX, PortfOverPeriodIndicType.BENCH_PERF_ELEM_MAX);
        addToMapping(TotalReturnResultsTableType.REF_PERF_ELEM_MIN, PortfOverPeriodIndicType.BENCH_PERF_ELEM_MIN);
        addToMapping(TotalReturnResultsTableType.EXCESS_RETURN_MAX, PortfOverPeriodIndicType.EXCESS_RETURN_MAX);
        addToMapping(TotalReturnResultsTableType.EXCESS_RETURN_MIN, PortfOverPeriodIndicType.EXCESS_RETURN_MIN);
        addToMapping(TotalReturnResultsTableType.PTF_FREQ_PROFIT_ABS, PortfOverPeriodIndicType.PORTF_FREQ_PROFIT_ABS);
        addToMapping(TotalReturnResultsTableType.REF_FREQ_PROFIT_ABS, PortfOverPeriodIndicType.BENCH_FREQ_PROFIT_ABS);
        addToMapping(TotalReturnResultsTableType.FREQ_POS_EXCESS_RETURN, PortfOverPeriodIndicType.FREQ_POS_EXCESS_RETURN);
        addToMapping(TotalReturnResultsTableType.PTF_AVG_RETURN, PortfOverPeriodIndicType.PORTF_AVG_RETURN);
        addToMapping(TotalReturnResultsTableType.PTF_AVG_RETURN_ANNUALISED, PortfOverPeriodIndicType.PORTF_AVG_RETURN_ANNUALISED);
        addToMapping(TotalReturnResultsTableType.PTF_AVG_RETURN_OVER_12M, PortfOverPeriodIndicType.PORTF_AVG_RETURN_OVER_12M);
        addToMapping(TotalReturnResultsTableType.REF_AVG_RETURN, PortfOverPeriodIndicType.BENCH_AVG_RETURN);
        addToMapping(TotalReturnResultsTableType.REF_AVG_RETURN_ANNUALISED, PortfOverPeriodIndicType.BENCH_AVG_RETURN_ANNUALISED);
        // Some result names drop the portfolio prefix entirely: PTF_VOLATILITY pairs with
        // VOLATILITY, while REF_VOLATILITY pairs with BENCH_VOLATILITY.
        addToMapping(TotalReturnResultsTableType.PTF_VOLATILITY, PortfOverPeriodIndicType.VOLATILITY);
        addToMapping(TotalReturnResultsTableType.REF_VOLATILITY, PortfOverPeriodIndicType.BENCH_VOLATILITY);
        addToMapping(TotalReturnResultsTableType.PTF_VOLATILITY_NOT_ANNUALISED, PortfOverPeriodIndicType.VOLATILITY_NOT_ANNUALISED);
        addToMapping(TotalReturnResultsTableType.REF_VOLATILITY_NOT_ANNUALISED, PortfOverPeriodIndicType.BENCH_VOLATILITY_NOT_ANNUALISED);
        addToMapping(TotalReturnResultsTableType.TRACKING_ERROR, PortfOverPeriodIndicType.TRACKING_ERROR);
        addToMapping(TotalReturnResultsTableType.TRACKING_ERROR_NOT_ANNUALISED, PortfOverPeriodIndicType.TRACKING_ERROR_NOT_ANNUALISED);
        addToMapping(TotalReturnResultsTableType.COVARIANCE, PortfOverPeriodIndicType.COVARIANCE);
        addToMapping(TotalReturnResultsTableType.BETA, PortfOverPeriodIndicType.BETA);
        addToMapping(TotalReturnResultsTableType.BEAR_BETA, PortfOverPeriodIndicType.BEAR_BETA);
        addToMapping(TotalReturnResultsTableType.BULL_BETA, PortfOverPeriodIndicType.BULL_BETA);
        addToMapping(TotalReturnResultsTableType.ALPHA, PortfOverPeriodIndicType.ALPHA);
        addToMapping(TotalReturnResultsTableType.ALPHA_NOT_ANNUALISED, PortfOverPeriodIndicType.ALPHA_NOT_ANNUALISED);
        addToMapping(TotalReturnResultsTableType.BULL_ALPHA, PortfOverPeriodIndicType.BULL_ALPHA);
        addToMapping(TotalReturnResultsTableType.BULL_ALPHA_NOT_ANNUALISED, PortfOverPeriodIndicType.BULL_ALPHA_NOT_ANNUALISED);
        addToMapping(TotalReturnResultsTableType.BEAR_ALPHA, PortfOverPeriodIndicType.BEAR_ALPHA);
        addToMapping(TotalReturnResultsTableType.BEAR_ALPHA_NOT_ANNUALISED, PortfOverPeriodIndicType.BEAR_ALPHA_NOT_ANNUALISED);
        addToMapping(TotalReturnResultsTableType.MAX_CONSEC_POS_EXCESS_RETURN, PortfOverPeriodIndicType.MAX_CONSEC_POS_EXCESS_RETURN);
        // This row sits among the indicator pairs but takes its result field from
        // PortfolioPerformancesType. Grouping in this block has no effect: each call stands alone,
        // and order matters only when a field repeats.
        addToMapping((Field) TotalReturnResultsTableType.ANNUALISATION_BASIS, (Field) PortfolioPerformancesType.ANNUALISATION_BASIS);
        addToMapping(TotalReturnResultsTableType.CORRELATION_COEFF, PortfOverPeriodIndicType.CORRELATION_COEFF);
        addToMapping(TotalReturnResultsTableType.BEAR_CORRELATION, PortfOverPeriodIndicType.BEAR_CORRELATION);
        addToMapping(TotalReturnResultsTableType.BULL_CORRELATION, PortfOverPeriodIndicType.BULL_CORRELATION);
        addToMapping(TotalReturnResultsTableType.R2, PortfOverPeriodIndicType.R2);
        addToMapping(TotalReturnResultsTableType.SPECIFIC_RISK, PortfOverPeriodIndicType.SPECIFIC_RISK);
        addToMapping(TotalReturnResultsTableType.SYSTEMATIC_RISK, PortfOverPeriodIndicType.SYSTEMATIC_RISK);
        addToMapping(TotalReturnResultsTableType.PTF_SHARPE_RATIO, PortfOverPeriodIndicType.SHARPE_RATIO);
        addToMapping(TotalReturnResultsTableType.REF_SHARPE_RATIO, PortfOverPeriodIndicType.BENCH_SHARPE_RATIO);
        addToMapping(TotalReturnResultsTableType.TREYNOR_RATIO, PortfOverPeriodIndicType.TREYNOR_RATIO);
        addToMapping(TotalReturnResultsTableType.JENSEN_RATIO, PortfOverPeriodIndicType.JENSEN_RATIO);
        addToMapping(TotalReturnResultsTableType.INFO_RATIO, PortfOverPeriodIndicType.INFO_RATIO);
        addToMapping(TotalReturnResultsTableType.INFO_RATIO_NOT_ANNUALISED, PortfOverPeriodIndicType.INFO_RATIO_NOT_ANNUALISED);
        addToMapping(TotalReturnResultsTableType.M_SQUARED, PortfOverPeriodIndicType.M_SQUARED);
        addToMapping(TotalReturnResultsTableType.PTF_VAR_PARAM, PortfOverPeriodIndicType.PORTF_VAR_PARAM);
        addToMapping(TotalReturnResultsTableType.REF_VAR_PARAM, PortfOverPeriodIndicType.BENCH_VAR_PARAM);
        addToMapping(TotalReturnResultsTableType.PTF_VAR_CORNISH_FISHER, PortfOverPeriodIndicType.PORTF_VAR_CORNISH_FISHER);
        addToMapping(TotalReturnResultsTableType.REF_VAR_CORNISH_FISHER, PortfOverPeriodIndicType.BENCH_VAR_CORNISH_FISHER);
        addToMapping(TotalReturnResultsTableType.PTF_CVAR, PortfOverPeriodIndicType.PORTF_CVAR);
        addToMapping(TotalReturnResultsTableType.REF_CVAR, PortfOverPeriodIndicType.BENCH_CVAR);
        addToMapping(TotalReturnResultsTableType.PTF_SEMI_VOLATILITY, PortfOverPeriodIndicType.SEMI_VOLATILITY);
        addToMapping(TotalReturnResultsTableType.PTF_SEMI_VOLATILITY_NOT_ANNUALISED, PortfOverPeriodIndicType.SEMI_VOLATILITY_NOT_ANNUALISED);
        addToMapping(TotalReturnResultsTableType.REF_SEMI_VOLATILITY, PortfOverPeriodIndicType.BENCH_SEMI_VOLATILITY);
        addToMapping(TotalReturnResultsTableType.REF_SEMI_VOLATILITY_NOT_ANNUALISED, PortfOverPeriodIndicType.BENCH_SEMI_VOLATILITY_NOT_ANNUALISED);
        addToMapping(TotalReturnResultsTableType.SEMI_TRACKING_ERROR, PortfOverPeriodIndicType.SEMI_TRACKING_ERROR);
        addToMapping(TotalReturnResultsTableType.SEMI_TRACKING_ERROR_NOT_ANNUALISED, PortfOverPeriodIndicType.SEMI_TRACKING_ERROR_NOT_ANNUALISED);
        addToMapping(TotalReturnResultsTableType.PTF_SKEWNESS, PortfOverPeriodIndicType.PORTF_SKEWNESS);
        addToMapping(TotalReturnResultsTableType.REF_SKEWNESS, PortfOverPeriodIndicType.BENCH_SKEWNESS);
        addToMapping(TotalReturnResultsTableType.PTF_KURTOSIS, PortfOverPeriodIndicType.PORTF_KURTOSIS);
        addToMapping(TotalReturnResultsTableType.REF_KURTOSIS, PortfOverPeriodIndicType.BENCH_KURTOSIS);
        addToMapping(TotalReturnResultsTableType.PTF_JARQUE_BERA_TEST, PortfOverPeriodIndicType.PORTF_JARQUE_BERA_TEST);
        addToMapping(TotalReturnResultsTableType.REF_JARQUE_BERA_TEST, PortfOverPeriodIndicType.BENCH_JARQUE_BERA_TEST);
        addToMapping(TotalReturnResultsTableType.SORTINO_RATIO, PortfOverPeriodIndicType.SORTINO_RATIO);
        addToMapping(TotalReturnResultsTableType.PTF_CALMAR_RATIO, PortfOverPeriodIndicType.PORTF_CALMAR_RATIO);
        addToMapping(TotalReturnResultsTableType.REF_CALMAR_RATIO, PortfOverPeriodIndicType.BENCH_CALMAR_RATIO);
        addToMapping(TotalReturnResultsTableType.STUTZER_RATIO, PortfOverPeriodIndicType.STUTZER_RATIO);
        addToMapping(TotalReturnResultsTableType.PTF_OMEGA_RATIO, PortfOverPeriodIndicType.PORTF_OMEGA_RATIO);
        addToMapping(TotalReturnResultsTableType.REF_OMEGA_RATIO, PortfOverPeriodIndicType.BENCH_OMEGA_RATIO);
        // The table name carries no prefix, but its source is the portfolio-specific
        // PORTF_SHARPE_OMEGA_RATIO.
        addToMapping(TotalReturnResultsTableType.SHARPE_OMEGA_RATIO, PortfOverPeriodIndicType.PORTF_SHARPE_OMEGA_RATIO);
        addToMapping(TotalReturnResultsTableType.PTF_DRAWDOWN, PortfOverPeriodIndicType.DRAWDOWN);
        addToMapping(TotalReturnResultsTableType.REF_DRAWDOWN, PortfOverPeriodIndicType.BENCH_DRAWDOWN);
        addToMapping(TotalReturnResultsTableType.PTF_MAX_DRAWDOWN, PortfOverPeriodIndicType.PORTF_MAX_DRAWDOWN);
        addToMapping(TotalReturnResultsTableType.REF_MAX_DRAWDOWN, PortfOverPeriodIndicType.BENCH_MAX_DRAWDOWN);
        addToMapping(TotalReturnResultsTableType.PTF_MAX_LOSS, PortfOverPeriodIndicType.MAX_LOSS);
        addToMapping(TotalReturnResultsTableType.REF_MAX_LOSS, PortfOverPeriodIndicType.BENCH_MAX_LOSS);
        addToMapping(TotalReturnResultsTableType.PTF_DRAWDOWN_DELAY, PortfOverPeriodIndicType.DRAWDOWN_DELAY);
        addToMapping(TotalReturnResultsTableType.REF_DRAWDOWN_DELAY, PortfOverPeriodIndicType.BENCH_DRAWDOWN_DELAY);
        addToMapping(TotalReturnResultsTableType.PTF_RECOVERY_DELAY, PortfOverPeriodIndicType.RECOVERY_DELAY);
        addToMapping(TotalReturnResultsTableType.REF_RECOVERY_DELAY, PortfOverPeriodIndicType.BENCH_RECOVERY_DELAY);
        addToMapping(TotalReturnResultsTableType.PTF_DRAWDOWN_DATE, PortfOverPeriodIndicType.DRAWDOWN_DATE);
        // Benchmark date columns use the BENCH_ prefix on the table side, unlike the REF_ prefix
        // on the matching numeric benchmark columns just above.
        addToMapping(TotalReturnResultsTableType.BENCH_DRAWDOWN_DATE, PortfOverPeriodIndicType.BENCH_DRAWDOWN_DATE);
        addToMapping(TotalReturnResultsTableType.PTF_MAX_LOSS_DATE, PortfOverPeriodIndicType.MAX_LOSS_DATE);
        addToMapping(TotalReturnResultsTableType.BENCH_MAX_LOSS_DATE, PortfOverPeriodIndicType.BENCH_MAX_LOSS_DATE);
        addToMapping(TotalReturnResultsTableType.PTF_MAX_DD_START, PortfOverPeriodIndicType.PORTF_MAX_DD_START);
        addToMapping(TotalReturnResultsTableType.PTF_MAX_DD_END, PortfOverPeriodIndicType.PORTF_MAX_DD_END);
        addToMapping(TotalReturnResultsTableType.PTF_MAX_DD_RECOVERY, PortfOverPeriodIndicType.PORTF_MAX_DD_RECOVERY);
        addToMapping(TotalReturnResultsTableType.BENCH_MAX_DD_START, PortfOverPeriodIndicType.BENCH_MAX_DD_START);
        addToMapping(TotalReturnResultsTableType.BENCH_MAX_DD_END, PortfOverPeriodIndicType.BENCH_MAX_DD_END);
        addToMapping(TotalReturnResultsTableType.BENCH_MAX_DD_RECOVERY, PortfOverPeriodIndicType.BENCH_MAX_DD_RECOVERY);
        addToMapping(TotalReturnResultsTableType.UPSIDE_MARKET_CAPTURE, PortfOverPeriodIndicType.UPSIDE_MARKET_CAPTURE);
        addToMapping(TotalReturnResultsTableType.DOWNSIDE_MARKET_CAPTURE, PortfOverPeriodIndicType.DOWNSIDE_MARKET_CAPTURE);
        addToMapping(TotalReturnResultsTableType.PORTF_UPSIDE_DEVIATION, PortfOverPeriodIndicType.PORTF_UPSIDE_DEVIATION);
        addToMapping(TotalReturnResultsTableType.PORTF_DOWNSIDE_DEVIATION, PortfOverPeriodIndicType.PORTF_DOWNSIDE_DEVIATION);
        addToMapping(TotalReturnResultsTableType.PORTF_DOWNSIDE_DEVIATION_NOT_ANNUALISED, PortfOverPeriodIndicType.PORTF_DOWNSIDE_DEVIATION_NOT_ANNUALISED);
        addToMapping(TotalReturnResultsTableType.BENCH_UPSIDE_DEVIATION, PortfOverPeriodIndicType.BENCH_UPSIDE_DEVIATION);
        addToMapping(TotalReturnResultsTableType.BENCH_DOWNSIDE_DEVIATION, PortfOverPeriodIndicType.BENCH_DOWNSIDE_DEVIATION);
        addToMapping(TotalReturnResultsTableType.BENCH_DOWNSIDE_DEVIATION_NOT_ANNUALISED, PortfOverPeriodIndicType.BENCH_DOWNSIDE_DEVIATION_NOT_ANNUALISED);
        addToMapping(TotalReturnResultsTableType.PORTF_EXCESS_KURTOSIS, PortfOverPeriodIndicType.PORTF_EXCESS_KURTOSIS);
        addToMapping(TotalReturnResultsTableType.BENCH_EXCESS_KURTOSIS, PortfOverPeriodIndicType.BENCH_EXCESS_KURTOSIS);
        addToMapping(TotalReturnResultsTableType.PORTF_TIME_DISCOUNTED_VOLATILITY, PortfOverPeriodIndicType.PORTF_TIME_DISCOUNTED_VOLATILITY);
        addToMapping(TotalReturnResultsTableType.BENCH_TIME_DISCOUNTED_VOLATILITY, PortfOverPeriodIndicType.BENCH_TIME_DISCOUNTED_VOLATILITY);
        addToMapping(TotalReturnResultsTableType.TIME_DISCOUNTED_RELATIVE_VOLATILITY, PortfOverPeriodIndicType.TIME_DISCOUNTED_RELATIVE_VOLATILITY);
        addToMapping((Field) TotalReturnResultsTableType.INDIC_USER_ID, (Field) PortfOverPeriodIndicType.USER_ID);
        addToMapping(TotalReturnResultsTableType.INDIC_RUNNING_DATE, PortfOverPeriodIndicType.RUNNING_DATE);
        // KIID section: pairs drawn from PortfolioKIIDResultType, with their own begin, end, user
        // and running-date columns, kept apart from those of the other two types.
        addToMapping(TotalReturnResultsTableType.KIID_BEGIN_DATE, PortfolioKIIDResultType.BEGIN_DATE);
        addToMapping(TotalReturnResultsTableType.KIID_END_DATE, PortfolioKIIDResultType.END_DATE);
        addToMapping(TotalReturnResultsTableType.PORTF_KIID_SRRI, PortfolioKIIDResultType.PORTF_KIID_SRRI);
        addToMapping(TotalReturnResultsTableType.BENCH_KIID_SRRI, PortfolioKIIDResultType.BENCH_KIID_SRRI);
        addToMapping(TotalReturnResultsTableType.PROXY_KIID_SRRI, PortfolioKIIDResultType.PROXY_KIID_SRRI);
        addToMapping(TotalReturnResultsTableType.PORTF_KIID_VOLAT, PortfolioKIIDResultType.PORTF_KIID_VOLAT);
        addToMapping(TotalReturnResultsTableType.BENCH_KIID_VOLAT, PortfolioKIIDResultType.BENCH_KIID_VOLAT);
        addToMapping(TotalReturnResultsTableType.PROXY_KIID_VOLAT, PortfolioKIIDResultType.PROXY_KIID_VOLAT);
        addToMapping(TotalReturnResultsTableType.PROXY_DATE, PortfolioKIIDResultType.PROXY_DATE);
        addToMapping(TotalReturnResultsTableType.KIID_GLOBAL_VAR, PortfolioKIIDResultType.KIID_GLOBAL_VAR);
        addToMapping(TotalReturnResultsTableType.RISK_LEVEL, PortfolioKIIDResultType.RISK_LEVEL);
        addToMapping((Field) TotalReturnResultsTableType.KIID_VAR_HORIZON, (Field) PortfolioKIIDResultType.KIID_VAR_HORIZON);
        addToMapping((Field) TotalReturnResultsTableType.KIID_FUND_TYPE_ID, (Field) PortfolioKIIDResultType.KIID_FUND_TYPE_ID);
        addToMapping((Field) TotalReturnResultsTableType.KIID_USER_ID, (Field) PortfolioKIIDResultType.USER_ID);
        addToMapping(TotalReturnResultsTableType.KIID_RUNNING_DATE, PortfolioKIIDResultType.RUNNING_DATE);
        // The performance and indicator recalculation flags come from different result types and
        // land in separate table columns, so each can be translated independently.
        addToMapping((Field) TotalReturnResultsTableType.PERF_TO_BE_RECALCULATED, (Field) PortfolioPerformancesType.TO_BE_RECALCULATED);
        addToMapping((Field) TotalReturnResultsTableType.INDIC_TO_BE_RECALCULATED, (Field) PortfOverPeriodIndicType.TO_BE_RECALCULATED);
        addToMapping(TotalReturnResultsTableType.ANNUAL_MAR, PortfOverPeriodIndicType.ANNUAL_MAR);
        addToMapping((Field) TotalReturnResultsTableType.MAR_REFERENCE_TYPE, (Field) PortfOverPeriodIndicType.MAR_REFERENCE_TYPE);
        // From here the pairs switch back and forth between PortfolioPerformancesType and
        // PortfOverPeriodIndicType; only the second argument of each call shows which type owns
        // the field.
        addToMapping((Field) TotalReturnResultsTableType.BACKFILL_USED, (Field) PortfolioPerformancesType.BACKFILL_USED);
        addToMapping((Field) TotalReturnResultsTableType.B_TO_A_USED, (Field) PortfolioPerformancesType.B_TO_A_USED);
        addToMapping((Field) TotalReturnResultsTableType.B_TO_A_THRESHOLD, (Field) PortfolioPerformancesType.B_TO_A_THRESHOLD);
        addToMapping(TotalReturnResultsTableType.B_TO_A_THRESHOLD_DATE, PortfolioPerformancesType.B_TO_A_THRESHOLD_DATE);
        addToMapping((Field) TotalReturnResultsTableType.A_SHARE_ID, (Field) PortfolioPerformancesType.A_SHARE_ID);
        addToMapping(TotalReturnResultsTableType.ENTITY_INCEPTION_DATE, PortfolioPerformancesType.ENTITY_INCEPTION_DATE);
        addToMapping((Field) TotalReturnResultsTableType.RISK_FREE_RATE_ID, (Field) PortfOverPeriodIndicType.RISK_FREE_RATE_ID);
        addToMapping(TotalReturnResultsTableType.RISK_FREE_RATE, PortfOverPeriodIndicType.RISK_FREE_RATE);
        addToMapping((Field) TotalReturnResultsTableType.VALUATION_TYPE_ID, (Field) PortfOverPeriodIndicType.VALUATION_TYPE_ID);
        addToMapping(TotalReturnResultsTableType.SUBSCRIPTIONS, PortfolioPerformancesType.SUBSCRIPTIONS);
        addToMapping(TotalReturnResultsTableType.REDEMPTIONS, PortfolioPerformancesType.REDEMPTIONS);
        addToMapping(TotalReturnResultsTableType.NET_TOTAL_CASH_FLOW, PortfolioPerformancesType.NET_TOTAL_CASH_FLOW);
        addToMapping(TotalReturnResultsTableType.NET_TOTAL_WEIGHTED_CASH_FLOW, PortfolioPerformancesType.NET_TOTAL_WEIGHTED_CASH_FLOW);
        addToMapping((Field) TotalReturnResultsTableType.DISCONTINUOUS_LIFE_PERIOD, (Field) PortfolioPerformancesType.DISCONTINUOUS_LIFE_PERIOD);
        // Both partial-period columns read a field named IS_PARTIAL_PERIOD, one from the
        // performance type and one from the indicator type; the table renames them so the two stay
        // apart.
        addToMapping((Field) TotalReturnResultsTableType.PERF_PARTIAL_PERIOD, (Field) PortfolioPerformancesType.IS_PARTIAL_PERIOD);
        addToMapping((Field) TotalReturnResultsTableType.INDIC_PARTIAL_PERIOD, (Field) PortfOverPeriodIndicType.IS_PARTIAL_PERIOD);
        addToMapping(TotalReturnResultsTableType.HIGH_WATER_MARK, PortfolioPerformancesType.HIGH_WATER_MARK);
        addToMapping(TotalReturnResultsTableType.HIGH_WATER_MARK_DATE, PortfolioPerformancesType.HIGH_WATER_MARK_DATE);
        addToMapping((Field) TotalReturnResultsTableType.CRYSTALLIZATION_FREQUENCY_ID, (Field) PortfolioPerformancesType.CRYSTALLIZATION_FREQUENCY_ID);
        addToMapping((Field) TotalReturnResultsTableType.CRYSTALLIZATION_VAL_DAY_ID, (Field) PortfolioPerformancesType.CRYSTALLIZATION_VAL_DAY_ID);
        // The remaining explicit pairs all take PortfolioPerformancesType fields. Any of these
        // table columns can still be re-pointed by the extension loop below if an extension field
        // uses the same column name.
        addToMapping(TotalReturnResultsTableType.PAID_IN_CAPITAL, PortfolioPerformancesType.PAID_IN_CAPITAL);
        addToMapping(TotalReturnResultsTableType.PAID_IN_CAPITAL_FEE_EXCLUDED, PortfolioPerformancesType.PAID_IN_CAPITAL_FEE_EXCLUDED);
        addToMapping(TotalReturnResultsTableType.DPI, PortfolioPerformancesType.DPI);
        addToMapping(TotalReturnResultsTableType.RVPI, PortfolioPerformancesType.RVPI);
        addToMapping(TotalReturnResultsTableType.TVPI, PortfolioPerformancesType.TVPI);
        addToMapping(TotalReturnResultsTableType.PIC_MULTIPLE, PortfolioPerformancesType.PIC_MULTIPLE);
        addToMapping(TotalReturnResultsTableType.COMMITTED_CAPITAL, PortfolioPerformancesType.COMMITTED_CAPITAL);
        addToMapping(TotalReturnResultsTableType.UNCALLED_COMMITMENT, PortfolioPerformancesType.UNCALLED_COMMITMENT);
        addToMapping(TotalReturnResultsTableType.CUMULATED_DISTRIBUTIONS, PortfolioPerformancesType.CUMULATED_DISTRIBUTIONS);
        addToMapping(TotalReturnResultsTableType.CUMULATED_RECALLABLE_ROC, PortfolioPerformancesType.CUMULATED_RECALLABLE_ROC);
        addToMapping(TotalReturnResultsTableType.CUMULATED_NON_RECALLABLE_ROC, PortfolioPerformancesType.CUMULATED_NON_RECALLABLE_ROC);
        //extension fields are mapped to the table field with the same column name, when there is one
        ObjectType extendedType = PortfolioPerformancesType.getExtendedType();
        // Null means there is no extended performance type, and then only the explicit pairs above
        // exist.
        if (extendedType != null) {
            // Key fields are excluded, so extension key columns never enter either map, even when
            // the table has a column with the same name.
            for (Field field : extendedType.getFieldsWithoutKeyFields()) {
                // Matching uses the column name alone, through
                // TotalReturnResultsTableType.INSTANCE. The field types on the two sides are not
                // compared, so a numeric extension field can pair with a table column of any type.
                Field extendedField = TotalReturnResultsTableType.INSTANCE.findFieldForColumn(field.getColumnName());
                // An extension field with no same-named table column is skipped rather than
                // treated as an error, so findTableField returns null for it.
                if (extendedField == null) {
                    continue;
                }
                // Both variables are declared as Field, so this call always resolves to the Field
                // overload and never registers COLUMN_SOURCE_MODEL_KEY, even for numeric extension
                // fields. If the table column was already paired above, the reverse map now points
                // it at the extension field, while the earlier result field still maps forward to
                // the same column.
                addToMapping(extendedField, field);
            }
        }
    }
};

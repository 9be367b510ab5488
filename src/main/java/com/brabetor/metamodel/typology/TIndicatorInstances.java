/*
 * Builds a fixed lookup table that links each indicator type to the result fields that store its
 * value on business object types. The static initializer runs once, when the class is loaded, and
 * calls register for each indicator. Each call files one or two fields under that indicator type's
 * key in a multi-valued map. getFieldFromIndicatorKey reads that map: it scans the fields filed
 * under a key and returns the first one owned by the requested object type, or null. register is
 * private and only the static block calls it, so the table is complete before any lookup can run
 * and is only read afterwards.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.metamodel.gips.GipsCompositeResultType;
import com.brabetor.metamodel.portfolio.PortfOverPeriodIndicType;

import java.util.List;

/**
 * This class completes the indicator's types definition {@link TIndicatorType} by associate each indicator type
 * with fields of the business objects it is linked as a result ({@link PortfOverPeriodIndicType}...).
 */
public class TIndicatorInstances {

    /** Result fields, grouped by indicator key. */
    private static final MultiValuesHashMap<Key, Field> fieldsByKey = new MultiValuesHashMap<>();

    static {
        //  PTF indicators
        register(TIndicatorType.MO_COVARIANCE_INDICATOR, PortfOverPeriodIndicType.COVARIANCE);
        // Passing two fields files both under the same beta key, one owned by
        // PortfOverPeriodIndicType and one by GipsCompositeResultType. A lookup with the beta key
        // and the composite object type skips the portfolio field, because its object type
        // differs, and returns GipsCompositeResultType.BETA; a lookup with the portfolio type
        // returns the portfolio field first.
        register(TIndicatorType.MO_BETA_INDICATOR, PortfOverPeriodIndicType.BETA, GipsCompositeResultType.BETA);
        register(TIndicatorType.MO_BULL_BETA_INDICATOR, PortfOverPeriodIndicType.BULL_BETA, GipsCompositeResultType.BULL_BETA);
        register(TIndicatorType.MO_BEAR_BETA_INDICATOR, PortfOverPeriodIndicType.BEAR_BETA, GipsCompositeResultType.BEAR_BETA);
        register(TIndicatorType.MO_ALPHA_INDICATOR, PortfOverPeriodIndicType.ALPHA, GipsCompositeResultType.ALPHA);
        register(TIndicatorType.MO_ALPHA_NOT_ANNUALISED_INDICATOR, PortfOverPeriodIndicType.ALPHA_NOT_ANNUALISED, GipsCompositeResultType.ALPHA_NOT_ANNUALISED);
        // A single field means this indicator resolves only for PortfOverPeriodIndicType. Asking
        // for its key with the composite result type finds no field of that type and returns null.
        register(TIndicatorType.MO_BULL_ALPHA_INDICATOR, PortfOverPeriodIndicType.BULL_ALPHA);
        register(TIndicatorType.MO_BULL_ALPHA_NOT_ANNUALISED_INDICATOR, PortfOverPeriodIndicType.BULL_ALPHA_NOT_ANNUALISED);
        register(TIndicatorType.MO_BEAR_ALPHA_INDICATOR, PortfOverPeriodIndicType.BEAR_ALPHA);
        register(TIndicatorType.MO_BEAR_ALPHA_NOT_ANNUALISED_INDICATOR, PortfOverPeriodIndicType.BEAR_ALPHA_NOT_ANNUALISED);
        // Each indicator type needs its own call; an indicator with no register call has no fields
        // under its key for the lookup to return.
        register(TIndicatorType.MO_MAX_CONSEC_POS_EXCESS_RETURN_INDICATOR, PortfOverPeriodIndicType.MAX_CONSEC_POS_EXCESS_RETURN);
        register(TIndicatorType.MO_PORTF_VOLATILITY_INDICATOR, PortfOverPeriodIndicType.VOLATILITY, GipsCompositeResultType.VOLATILITY);
        register(TIndicatorType.MO_BENCH_VOLATILITY_INDICATOR, PortfOverPeriodIndicType.BENCH_VOLATILITY, GipsCompositeResultType.BENCH_VOLATILITY);
        register(TIndicatorType.MO_PORTF_VOLATILITY_NOT_ANNUALISED_INDICATOR, PortfOverPeriodIndicType.VOLATILITY_NOT_ANNUALISED, GipsCompositeResultType.VOLATILITY_NOT_ANNUALISED);
        register(TIndicatorType.MO_BENCH_VOLATILITY_NOT_ANNUALISED_INDICATOR, PortfOverPeriodIndicType.BENCH_VOLATILITY_NOT_ANNUALISED, GipsCompositeResultType.BENCH_VOLATILITY_NOT_ANNUALISED);
        register(TIndicatorType.MO_PORTF_SEMI_VOLATILITY_INDICATOR, PortfOverPeriodIndicType.SEMI_VOLATILITY);
        register(TIndicatorType.MO_PORTF_SEMI_VOLATILITY_NOT_ANNUALISED_INDICATOR, PortfOverPeriodIndicType.SEMI_VOLATILITY_NOT_ANNUALISED);
        register(TIndicatorType.MO_BENCH_SEMI_VOLATILITY_INDICATOR, PortfOverPeriodIndicType.BENCH_SEMI_VOLATILITY);
        register(TIndicatorType.MO_BENCH_SEMI_VOLATILITY_NOT_ANNUALISED_INDICATOR, PortfOverPeriodIndicType.BENCH_SEMI_VOLATILITY_NOT_ANNUALISED);
        register(TIndicatorType.MO_PORTF_SHARPE_RATIO_INDICATOR, PortfOverPeriodIndicType.SHARPE_RATIO, GipsCompositeResultType.SHARPE_RATIO);
        register(TIndicatorType.MO_BENCH_SHARPE_RATIO_INDICATOR, PortfOverPeriodIndicType.BENCH_SHARPE_RATIO, GipsCompositeResultType.BENCH_SHARPE_RATIO);
        register(TIndicatorType.MO_TREYNOR_RATIO_INDICATOR, PortfOverPeriodIndicType.TREYNOR_RATIO, GipsCompositeResultType.TREYNOR_RATIO);
        register(TIndicatorType.MO_JENSEN_ALPHA_INDICATOR, PortfOverPeriodIndicType.JENSEN_RATIO, GipsCompositeResultType.JENSEN_RATIO);
        // The annualised tracking error and the not-annualised one on the next line are separate
        // indicator types with separate keys, so each one resolves to its own pair of fields.
        register(TIndicatorType.MO_TRACKING_ERROR_INDICATOR, PortfOverPeriodIndicType.TRACKING_ERROR, GipsCompositeResultType.TRACKING_ERROR);
        register(TIndicatorType.MO_TRACKING_ERROR_NOT_ANNUALISED_INDICATOR, PortfOverPeriodIndicType.TRACKING_ERROR_NOT_ANNUALISED, GipsCompositeResultType.TRACKING_ERROR_NOT_ANNUALISED);
        register(TIndicatorType.MO_INFO_RATIO_INDICATOR, PortfOverPeriodIndicType.INFO_RATIO, GipsCompositeResultType.INFO_RATIO);
        register(TIndicatorType.MO_INFO_RATIO_NOT_ANNUALISED_INDICATOR, PortfOverPeriodIndicType.INFO_RATIO_NOT_ANNUALISED, GipsCompositeResultType.INFO_RATIO_NOT_ANNUALISED);
        register(TIndicatorType.MO_CORRELATION_INDICATOR, PortfOverPeriodIndicType.CORRELATION_COEFF, GipsCompositeResultType.CORRELATION_COEFF);
        register(TIndicatorType.MO_BULL_CORRELATION_INDICATOR, PortfOverPeriodIndicType.BULL_CORRELATION, GipsCompositeResultType.BULL_CORRELATION);
        register(TIndicatorType.MO_BEAR_CORRELATION_INDICATOR, PortfOverPeriodIndicType.BEAR_CORRELATION, GipsCompositeResultType.BEAR_CORRELATION);
        register(TIndicatorType.MO_R2_INDICATOR, PortfOverPeriodIndicType.R2, GipsCompositeResultType.R2);
        register(TIndicatorType.MO_SYSTEMATIC_RISK_INDICATOR, PortfOverPeriodIndicType.SYSTEMATIC_RISK, GipsCompositeResultType.SYSTEMATIC_RISK);
        register(TIndicatorType.MO_SPECIFIC_RISK_INDICATOR, PortfOverPeriodIndicType.SPECIFIC_RISK, GipsCompositeResultType.SPECIFIC_RISK);
        // The loss value and its date are separate indicator types, each mapped to its own
        // portfolio field, so a caller that needs both must look up two keys.
        register(TIndicatorType.MO_PORTF_MAX_LOSS_INDICATOR, PortfOverPeriodIndicType.MAX_LOSS);
        register(TIndicatorType.MO_PORTF_MAX_LOSS_DATE_INDICATOR, PortfOverPeriodIndicType.MAX_LOSS_DATE);
        register(TIndicatorType.MO_BENCH_MAX_LOSS_INDICATOR, PortfOverPeriodIndicType.BENCH_MAX_LOSS);
        register(TIndicatorType.MO_BENCH_MAX_LOSS_DATE_INDICATOR, PortfOverPeriodIndicType.BENCH_MAX_LOSS_DATE);
        register(TIndicatorType.MO_PORTF_DRAWDOWN_INDICATOR, PortfOverPeriodIndicType.DRAWDOWN);
        register(TIndicatorType.MO_PORTF_DRAWDOWN_DATE_INDICATOR, PortfOverPeriodIndicType.DRAWDOWN_DATE);
        register(TIndicatorType.MO_BENCH_DRAWDOWN_DATE_INDICATOR, PortfOverPeriodIndicType.BENCH_DRAWDOWN_DATE);
        register(TIndicatorType.MO_BENCH_DRAWDOWN_INDICATOR, PortfOverPeriodIndicType.BENCH_DRAWDOWN);
        // The start, end and recovery of the maximum drawdown are three indicator types with one
        // portfolio field each, and none of them has a composite result field.
        register(TIndicatorType.MO_PORTF_MAX_DD_START_INDICATOR, PortfOverPeriodIndicType.PORTF_MAX_DD_START);
        register(TIndicatorType.MO_PORTF_MAX_DD_END_INDICATOR, PortfOverPeriodIndicType.PORTF_MAX_DD_END);
        register(TIndicatorType.MO_PORTF_MAX_DD_RECOVERY_INDICATOR, PortfOverPeriodIndicType.PORTF_MAX_DD_RECOVERY);
        register(TIndicatorType.MO_BENCH_MAX_DD_START_INDICATOR, PortfOverPeriodIndicType.BENCH_MAX_DD_START);
        register(TIndicatorType.MO_BENCH_MAX_DD_END_INDICATOR, PortfOverPeriodIndicType.BENCH_MAX_DD_END);
        register(TIndicatorType.MO_BENCH_MAX_DD_RECOVERY_INDICATOR, PortfOverPeriodIndicType.BENCH_MAX_DD_RECOVERY);
        register(TIndicatorType.MO_PORTF_DRAWDOWN_DELAY_INDICATOR, PortfOverPeriodIndicType.DRAWDOWN_DELAY);
        register(TIndicatorType.MO_BENCH_DRAWDOWN_DELAY_INDICATOR, PortfOverPeriodIndicType.BENCH_DRAWDOWN_DELAY);
        register(TIndicatorType.MO_PORTF_RECOVERY_DELAY_INDICATOR, PortfOverPeriodIndicType.RECOVERY_DELAY);
        register(TIndicatorType.MO_BENCH_RECOVERY_DELAY_INDICATOR, PortfOverPeriodIndicType.BENCH_RECOVERY_DELAY);
        register(TIndicatorType.MO_PORTF_PERF_FLAT_INDICATOR, PortfOverPeriodIndicType.PORTF_PERF_FLAT);
        register(TIndicatorType.MO_BENCH_PERF_FLAT_INDICATOR, PortfOverPeriodIndicType.BENCH_PERF_FLAT);
        register(TIndicatorType.MO_PORTF_PERF_ANNUALISED_INDICATOR, PortfOverPeriodIndicType.PORTF_PERF_ANNUALISED);
        register(TIndicatorType.MO_BENCH_PERF_ANNUALISED_INDICATOR, PortfOverPeriodIndicType.BENCH_PERF_ANNUALISED);
        register(TIndicatorType.MO_PORTF_PERF_ELEM_MAX_INDICATOR, PortfOverPeriodIndicType.PORTF_PERF_ELEM_MAX);
        register(TIndicatorType.MO_BENCH_PERF_ELEM_MAX_INDICATOR, PortfOverPeriodIndicType.BENCH_PERF_ELEM_MAX);
        register(TIndicatorType.MO_PORTF_PERF_ELEM_MIN_INDICATOR, PortfOverPeriodIndicType.PORTF_PERF_ELEM_MIN);
        register(TIndicatorType.MO_BENCH_PERF_ELEM_MIN_INDICATOR, PortfOverPeriodIndicType.BENCH_PERF_ELEM_MIN);
        register(TIndicatorType.MO_PORTF_FREQ_PROFIT_ABS_INDICATOR, PortfOverPeriodIndicType.PORTF_FREQ_PROFIT_ABS);
        register(TIndicatorType.MO_BENCH_FREQ_PROFIT_ABS_INDICATOR, PortfOverPeriodIndicType.BENCH_FREQ_PROFIT_ABS);
        register(TIndicatorType.MO_PORTF_AVERAGE_RETURN_INDICATOR, PortfOverPeriodIndicType.PORTF_AVG_RETURN);
        register(TIndicatorType.MO_BENCH_AVERAGE_RETURN_INDICATOR, PortfOverPeriodIndicType.BENCH_AVG_RETURN);
        register(TIndicatorType.MO_PORTF_AVERAGE_RETURN_ANNUALISED_INDICATOR, PortfOverPeriodIndicType.PORTF_AVG_RETURN_ANNUALISED);
        register(TIndicatorType.MO_BENCH_AVERAGE_RETURN_ANNUALISED_INDICATOR, PortfOverPeriodIndicType.BENCH_AVG_RETURN_ANNUALISED);
        // The two fields filed here have different names on the two object types. The pairing
        // comes only from this call, not from the names matching.
        register(TIndicatorType.MO_PORTF_AVERAGE_RETURN_OVER_12M_INDICATOR, PortfOverPeriodIndicType.PORTF_AVG_RETURN_OVER_12M, GipsCompositeResultType.AVERAGE_PTF_RETURN_OVER_12M);
        register(TIndicatorType.MO_PORTF_SKEWNESS_INDICATOR, PortfOverPeriodIndicType.PORTF_SKEWNESS);
        register(TIndicatorType.MO_BENCH_SKEWNESS_INDICATOR, PortfOverPeriodIndicType.BENCH_SKEWNESS);
        register(TIndicatorType.MO_PORTF_KURTOSIS_INDICATOR, PortfOverPeriodIndicType.PORTF_KURTOSIS);
        register(TIndicatorType.MO_BENCH_KURTOSIS_INDICATOR, PortfOverPeriodIndicType.BENCH_KURTOSIS);
        register(TIndicatorType.MO_PORTF_JARQUE_BERA_TEST_INDICATOR, PortfOverPeriodIndicType.PORTF_JARQUE_BERA_TEST);
        register(TIndicatorType.MO_BENCH_JARQUE_BERA_TEST_INDICATOR, PortfOverPeriodIndicType.BENCH_JARQUE_BERA_TEST);
        // The portfolio field is named PORTF_MAX_DRAWDOWN, but the composite field is
        // MAX_DRAWDOWN. The lookup matches by object type, so the difference in names does not
        // matter.
        register(TIndicatorType.MO_PORTF_MAX_DRAWDOWN_INDICATOR, PortfOverPeriodIndicType.PORTF_MAX_DRAWDOWN, GipsCompositeResultType.MAX_DRAWDOWN);
        register(TIndicatorType.MO_BENCH_MAX_DRAWDOWN_INDICATOR, PortfOverPeriodIndicType.BENCH_MAX_DRAWDOWN, GipsCompositeResultType.BENCH_MAX_DRAWDOWN);
        register(TIndicatorType.MO_SORTINO_RATIO_INDICATOR, PortfOverPeriodIndicType.SORTINO_RATIO, GipsCompositeResultType.SORTINO_RATIO);
        register(TIndicatorType.MO_PORTF_CALMAR_RATIO_INDICATOR, PortfOverPeriodIndicType.PORTF_CALMAR_RATIO);
        register(TIndicatorType.MO_BENCH_CALMAR_RATIO_INDICATOR, PortfOverPeriodIndicType.BENCH_CALMAR_RATIO);
        register(TIndicatorType.MO_PORTF_OMEGA_RATIO_INDICATOR, PortfOverPeriodIndicType.PORTF_OMEGA_RATIO);
        register(TIndicatorType.MO_BENCH_OMEGA_RATIO_INDICATOR, PortfOverPeriodIndicType.BENCH_OMEGA_RATIO);
        register(TIndicatorType.MO_PORTF_SHARPE_OMEGA_RATIO_INDICATOR, PortfOverPeriodIndicType.PORTF_SHARPE_OMEGA_RATIO);
        register(TIndicatorType.MO_PORTF_VAR_PARAM_INDICATOR, PortfOverPeriodIndicType.PORTF_VAR_PARAM);
        register(TIndicatorType.MO_BENCH_VAR_PARAM_INDICATOR, PortfOverPeriodIndicType.BENCH_VAR_PARAM);
        register(TIndicatorType.MO_PORTF_VAR_CORNISH_FISCHER_INDICATOR, PortfOverPeriodIndicType.PORTF_VAR_CORNISH_FISHER);
        register(TIndicatorType.MO_BENCH_VAR_CORNISH_FISCHER_INDICATOR, PortfOverPeriodIndicType.BENCH_VAR_CORNISH_FISHER);
        register(TIndicatorType.MO_PORTF_C_VAR_INDICATOR, PortfOverPeriodIndicType.PORTF_CVAR);
        register(TIndicatorType.MO_BENCH_C_VAR_INDICATOR, PortfOverPeriodIndicType.BENCH_CVAR);
        register(TIndicatorType.MO_FREQ_POS_EXCESS_RETURN_INDICATOR, PortfOverPeriodIndicType.FREQ_POS_EXCESS_RETURN);
        register(TIndicatorType.MO_EXCESS_RETURN_MAX_INDICATOR, PortfOverPeriodIndicType.EXCESS_RETURN_MAX);
        register(TIndicatorType.MO_EXCESS_RETURN_MIN_INDICATOR, PortfOverPeriodIndicType.EXCESS_RETURN_MIN);
        register(TIndicatorType.MO_STUTZER_INDICE_INDICATOR, PortfOverPeriodIndicType.STUTZER_RATIO);
        // Another pair that is visible to both object types: the portfolio field M_SQUARED and the
        // composite field M_SQUARED sit under the same key.
        register(TIndicatorType.MO_M2_INDICATOR, PortfOverPeriodIndicType.M_SQUARED, GipsCompositeResultType.M_SQUARED);
        register(TIndicatorType.MO_SEMI_TRACKING_ERROR_INDICATOR, PortfOverPeriodIndicType.SEMI_TRACKING_ERROR);
        register(TIndicatorType.MO_SEMI_TRACKING_ERROR_NOT_ANNUALISED_INDICATOR, PortfOverPeriodIndicType.SEMI_TRACKING_ERROR_NOT_ANNUALISED);
        // From here on the downside and upside deviation indicators are registered, both
        // annualised and not annualised. Most of them carry both a portfolio field and a composite
        // field.
        register(TIndicatorType.MO_PORTF_DOWNSIDE_DEVIATION_INDICATOR, PortfOverPeriodIndicType.PORTF_DOWNSIDE_DEVIATION, GipsCompositeResultType.DOWNSIDE_DEVIATION);
        register(TIndicatorType.MO_PORTF_DOWNSIDE_DEVIATION_NOT_ANNUALISED_INDICATOR, PortfOverPeriodIndicType.PORTF_DOWNSIDE_DEVIATION_NOT_ANNUALISED, GipsCompositeResultType.DOWNSIDE_DEVIATION_NOT_ANNUALISED);
        register(TIndicatorType.MO_BENCH_DOWNSIDE_DEVIATION_INDICATOR, PortfOverPeriodIndicType.BENCH_DOWNSIDE_DEVIATION, GipsCompositeResultType.BENCH_DOWNSIDE_DEVIATION);
        register(TIndicatorType.MO_BENCH_DOWNSIDE_DEVIATION_NOT_ANNUALISED_INDICATOR, PortfOverPeriodIndicType.BENCH_DOWNSIDE_DEVIATION_NOT_ANNUALISED, GipsCompositeResultType.BENCH_DOWNSIDE_DEVIATION_NOT_ANNUALISED);
        register(TIndicatorType.MO_PORTF_UPSIDE_DEVIATION_INDICATOR, PortfOverPeriodIndicType.PORTF_UPSIDE_DEVIATION, GipsCompositeResultType.UPSIDE_DEVIATION);
        // Only a composite field is filed here. Looking up this key with PortfOverPeriodIndicType
        // therefore returns null, although the annualised indicator two lines above resolves for
        // both types.
        register(TIndicatorType.MO_PORTF_UPSIDE_DEVIATION_NOT_ANNUALISED_INDICATOR, GipsCompositeResultType.UPSIDE_DEVIATION_NOT_ANNUALISED);
        register(TIndicatorType.MO_BENCH_UPSIDE_DEVIATION_INDICATOR, PortfOverPeriodIndicType.BENCH_UPSIDE_DEVIATION, GipsCompositeResultType.BENCH_UPSIDE_DEVIATION);
        // Same shape as the portfolio upside deviation that is not annualised: only
        // GipsCompositeResultType can resolve this key.
        register(TIndicatorType.MO_BENCH_UPSIDE_DEVIATION_NOT_ANNUALISED_INDICATOR, GipsCompositeResultType.BENCH_UPSIDE_DEVIATION_NOT_ANNUALISED);
        register(TIndicatorType.MO_UPSIDE_MARKET_CAPTURE_INDICATOR, PortfOverPeriodIndicType.UPSIDE_MARKET_CAPTURE, GipsCompositeResultType.UPSIDE_MARKET_CAPTURE);
        register(TIndicatorType.MO_DOWNSIDE_MARKET_CAPTURE_INDICATOR, PortfOverPeriodIndicType.DOWNSIDE_MARKET_CAPTURE, GipsCompositeResultType.DOWNSIDE_MARKET_CAPTURE);
        register(TIndicatorType.MO_PORTF_EXCESS_KURTOSIS_INDICATOR, PortfOverPeriodIndicType.PORTF_EXCESS_KURTOSIS);
        register(TIndicatorType.MO_BENCH_EXCESS_KURTOSIS_INDICATOR, PortfOverPeriodIndicType.BENCH_EXCESS_KURTOSIS);
        // The time-discounted volatility indicators map to portfolio fields only; lookups with the
        // composite type return null for them.
        register(TIndicatorType.MO_PORTF_TIME_DISCOUNTED_VOLATILITY, PortfOverPeriodIndicType.PORTF_TIME_DISCOUNTED_VOLATILITY);
        register(TIndicatorType.MO_BENCH_TIME_DISCOUNTED_VOLATILITY, PortfOverPeriodIndicType.BENCH_TIME_DISCOUNTED_VOLATILITY);
        register(TIndicatorType.MO_TIME_DISCOUNTED_RELATIVE_VOLATILITY, PortfOverPeriodIndicType.TIME_DISCOUNTED_RELATIVE_VOLATILITY);
        // The minimum and maximum portfolio return indicators, here and on the next line, have
        // composite result fields only, with no portfolio field. Their lookups succeed only for
        // GipsCompositeResultType.
        register(TIndicatorType.MO_PORTF_PERF_MIN, GipsCompositeResultType.MIN_PTF_RETURN_OVER_PERIOD);
        register(TIndicatorType.MO_PORTF_PERF_MAX, GipsCompositeResultType.MAX_PTF_RETURN_OVER_PERIOD);
    }

    /**
     * Returns the field for an indicator instance and for the target object {@link ObjectType}.
     *
     * @param indicatorMoKey The indicator instance natural key.
     * @param targetType The type of the target object.
     * @return The field, <code>null</code> otherwise.
     */
    public static Field getFieldFromIndicatorKey(final Key indicatorMoKey, final ObjectType targetType) {
        // The list holds every field filed under this key by register, in the order the calls
        // added them; within one call that order is the order of the arguments.
        List<Field> fieldList = fieldsByKey.get(indicatorMoKey);
        // The scan is linear, but each key holds at most two fields in the table above, so the
        // cost stays small.
        for (Field field: fieldList) {
            // A field is selected when the object type that owns it equals the requested target
            // type. For example, the key of MO_ALPHA_INDICATOR with the composite type skips
            // PortfOverPeriodIndicType.ALPHA and stops at GipsCompositeResultType.ALPHA.
            if (field.getObjectType().equals(targetType)) {
                // Returning on the first match means that if several fields of the same object
                // type were filed under one key, the one added earliest wins.
                return field;
            }
        }

        // Reached when none of the key's fields belongs to targetType. For example, the key of
        // MO_BULL_ALPHA_INDICATOR asked for with the composite result type holds only the
        // portfolio field, so the result is null.
        return null;
    }

    /**
     * Takes any number of fields for one indicator type. Calling it with zero fields adds nothing,
     * so that indicator's key would have nothing for the lookup to find.
     */
    private static void register(MoTTypoType indicatorType, Field ... fields) {
        // Fields are added in argument order, which fixes the order that getFieldFromIndicatorKey
        // scans for this key.
        for (Field field: fields) {
            // The map key is indicatorType.getKey(), so callers of getFieldFromIndicatorKey must
            // pass an equal Key to reach these fields.
            fieldsByKey.add(indicatorType.getKey(), field);
        }
    }
}

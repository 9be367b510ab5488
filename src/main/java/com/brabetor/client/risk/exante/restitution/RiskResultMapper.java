/*
 * Translates fields of the two ex-ante indicator source types, plain and what-if, into fields of
 * the single unified ex-ante result type. Two lookup tables are filled once in the static
 * initializer and only read afterwards, through the two getters. The converter calls those getters
 * for each non-key field of a source object while copying its values into a unified object.
 * Identifier, date and user columns of both sources point to the same shared targets. Indicator
 * columns point to separate targets, unprefixed for plain results and WI_-prefixed for what-if
 * results, so one unified row can hold both sets side by side.
 */
package com.brabetor.client.risk.exante.restitution;

import com.brabetor.core.metamodel.Field;
import com.brabetor.metamodel.results.AttrskExanteIndicType;
import com.brabetor.metamodel.results.AttrskExanteIndicWhatIfType;
import com.brabetor.tablemodel.restitution.risk.exante.RiskExAnteResultType;

import java.util.HashMap;
import java.util.Map;

/**
 * Package-private and made only of static members, so lookups go through the class itself, from
 * the converter in this package.
 */
class RiskResultMapper {

    /**
     * Keys are fields of the plain indicator type and values are unified-result fields; the maps
     * are filled during class initialization, so concurrent readers through the getters see the
     * complete tables.
     */
    private static final Map<Field, Field> resultFieldByAttrResultField = new HashMap<>();
    /**
     * Keys are fields of the what-if indicator type. Lookup uses Field's equals and hashCode, so
     * an entry only matches if its key equals a field that the what-if object type reports as a
     * non-key field.
     */
    private static final Map<Field, Field> resultFieldByAttrWhatIfField = new HashMap<>();

    static {
        // Results field
        resultFieldByAttrResultField.put(AttrskExanteIndicType.PORTF_ID, RiskExAnteResultType.PORTF_ID);
        // Identifier and date columns keep the same name on both sides.
        resultFieldByAttrResultField.put(AttrskExanteIndicType.BENCH_ID, RiskExAnteResultType.BENCH_ID);
        resultFieldByAttrResultField.put(AttrskExanteIndicType.ATINS_ID, RiskExAnteResultType.ATINS_ID);
        resultFieldByAttrResultField.put(AttrskExanteIndicType.ATINS_RELEASE_NUMBER, RiskExAnteResultType.ATINS_RELEASE_NUMBER);
        resultFieldByAttrResultField.put(AttrskExanteIndicType.CALCUL_DATE, RiskExAnteResultType.CALCUL_DATE);
        resultFieldByAttrResultField.put(AttrskExanteIndicType.BEGIN_DATE, RiskExAnteResultType.BEGIN_DATE);
        resultFieldByAttrResultField.put(AttrskExanteIndicType.END_DATE, RiskExAnteResultType.END_DATE);
        resultFieldByAttrResultField.put(AttrskExanteIndicType.UD_SEGMENT_ID, RiskExAnteResultType.UD_SEGMENT_ID);
        resultFieldByAttrResultField.put(AttrskExanteIndicType.USER_DEFINED_GROUP_ID, RiskExAnteResultType.USER_DEFINED_GROUP_ID);
        resultFieldByAttrResultField.put(AttrskExanteIndicType.PORTF_CONFIG_ID, RiskExAnteResultType.PORTF_CONFIG_ID);
        // From here the ATRAI_ indicators drop that prefix in the target, and some are also
        // spelled out: INTER_RISK becomes INTERACTION_RISK, SELEC_ becomes SELECTION_, ALLOC_
        // becomes ALLOCATION_.
        resultFieldByAttrResultField.put(AttrskExanteIndicType.ATRAI_INTER_RISK, RiskExAnteResultType.INTERACTION_RISK);
        resultFieldByAttrResultField.put(AttrskExanteIndicType.ATRAI_BENCH_WEIGHT, RiskExAnteResultType.BENCH_WEIGHT);
        resultFieldByAttrResultField.put(AttrskExanteIndicType.ATRAI_RELSUP_TRACKING_ERROR, RiskExAnteResultType.RELSUP_TRACKING_ERROR);
        resultFieldByAttrResultField.put(AttrskExanteIndicType.ATRAI_PORTF_WEIGHT, RiskExAnteResultType.PORTF_WEIGHT);
        resultFieldByAttrResultField.put(AttrskExanteIndicType.ATRAI_BETA, RiskExAnteResultType.BETA);
        resultFieldByAttrResultField.put(AttrskExanteIndicType.ATRAI_INCR_VARIANCE, RiskExAnteResultType.INCR_VARIANCE);
        resultFieldByAttrResultField.put(AttrskExanteIndicType.ATRAI_TRACKING_ERROR, RiskExAnteResultType.TRACKING_ERROR);
        resultFieldByAttrResultField.put(AttrskExanteIndicType.ATRAI_AVERAGE_PERF, RiskExAnteResultType.AVERAGE_PERF);
        resultFieldByAttrResultField.put(AttrskExanteIndicType.ATRAI_INCR_TRACKING_ERROR, RiskExAnteResultType.INCR_TRACKING_ERROR);
        resultFieldByAttrResultField.put(AttrskExanteIndicType.ATRAI_SELEC_RISK, RiskExAnteResultType.SELECTION_RISK);
        resultFieldByAttrResultField.put(AttrskExanteIndicType.ATRAI_RELASSO_BETA, RiskExAnteResultType.RELASSO_BETA);
        resultFieldByAttrResultField.put(AttrskExanteIndicType.ATRAI_VOLATILITY, RiskExAnteResultType.VOLATILITY);
        resultFieldByAttrResultField.put(AttrskExanteIndicType.ATRAI_RELASSO_TRACKING_ERROR, RiskExAnteResultType.RELASSO_TRACKING_ERROR);
        resultFieldByAttrResultField.put(AttrskExanteIndicType.ATRAI_SELEC_TOP_DOWN, RiskExAnteResultType.SELECTION_TOP_DOWN);
        resultFieldByAttrResultField.put(AttrskExanteIndicType.ATRAI_SELEC_BOTTOM_UP, RiskExAnteResultType.SELECTION_BOTTOM_UP);
        resultFieldByAttrResultField.put(AttrskExanteIndicType.ATRAI_ALLOC_RISK, RiskExAnteResultType.ALLOCATION_RISK);
        resultFieldByAttrResultField.put(AttrskExanteIndicType.ATRAI_VAR, RiskExAnteResultType.VAR);
        resultFieldByAttrResultField.put(AttrskExanteIndicType.ATRAI_RELSUP_BETA, RiskExAnteResultType.RELSUP_BETA);
        resultFieldByAttrResultField.put(AttrskExanteIndicType.ATRAI_BENCH_INCR_VARIANCE, RiskExAnteResultType.BENCH_INCR_VARIANCE);
        // The remaining measures have no prefix and map to targets with the same name.
        resultFieldByAttrResultField.put(AttrskExanteIndicType.SYSTEMATIC_RISK, RiskExAnteResultType.SYSTEMATIC_RISK);
        resultFieldByAttrResultField.put(AttrskExanteIndicType.SPECIFIC_RISK, RiskExAnteResultType.SPECIFIC_RISK);
        resultFieldByAttrResultField.put(AttrskExanteIndicType.CONDITIONAL_VAR_WITH_AVERAGE, RiskExAnteResultType.CONDITIONAL_VAR_WITH_AVERAGE);
        resultFieldByAttrResultField.put(AttrskExanteIndicType.CONDITIONAL_VAR, RiskExAnteResultType.CONDITIONAL_VAR);
        resultFieldByAttrResultField.put(AttrskExanteIndicType.INCREMENTAL_VAR, RiskExAnteResultType.INCREMENTAL_VAR);
        resultFieldByAttrResultField.put(AttrskExanteIndicType.PERIOD_RETURN_BASE_CCY, RiskExAnteResultType.PERIOD_RETURN_BASE_CCY);
        // USER_ID and RUNNING_DATE map to the same shared targets as in the what-if table, so in a
        // row built from both sources the value copied last is the one kept.
        resultFieldByAttrResultField.put(AttrskExanteIndicType.USER_ID, RiskExAnteResultType.USER_ID);
        resultFieldByAttrResultField.put(AttrskExanteIndicType.RUNNING_DATE, RiskExAnteResultType.RUNNING_DATE);

        // What If field
        resultFieldByAttrWhatIfField.put(AttrskExanteIndicWhatIfType.PORTF_ID, RiskExAnteResultType.PORTF_ID);
        // Identifier columns go to the same targets as in the plain table, not to WI_ variants.
        // The converter copies what-if values after plain ones, so where both objects exist the
        // shared columns end up with the what-if values. The four grouping columns (segment,
        // group, instrument, calculation date) are equal for both by construction, but columns
        // such as PORTF_ID, BENCH_ID, BEGIN_DATE or END_DATE take the what-if value.
        resultFieldByAttrWhatIfField.put(AttrskExanteIndicWhatIfType.BENCH_ID, RiskExAnteResultType.BENCH_ID);
        resultFieldByAttrWhatIfField.put(AttrskExanteIndicWhatIfType.ATINS_ID, RiskExAnteResultType.ATINS_ID);
        resultFieldByAttrWhatIfField.put(AttrskExanteIndicWhatIfType.ATINS_RELEASE_NUMBER, RiskExAnteResultType.ATINS_RELEASE_NUMBER);
        resultFieldByAttrWhatIfField.put(AttrskExanteIndicWhatIfType.CALCUL_DATE, RiskExAnteResultType.CALCUL_DATE);
        resultFieldByAttrWhatIfField.put(AttrskExanteIndicWhatIfType.BEGIN_DATE, RiskExAnteResultType.BEGIN_DATE);
        resultFieldByAttrWhatIfField.put(AttrskExanteIndicWhatIfType.END_DATE, RiskExAnteResultType.END_DATE);
        resultFieldByAttrWhatIfField.put(AttrskExanteIndicWhatIfType.UD_SEGMENT_ID, RiskExAnteResultType.UD_SEGMENT_ID);
        resultFieldByAttrWhatIfField.put(AttrskExanteIndicWhatIfType.USER_DEFINED_GROUP_ID, RiskExAnteResultType.USER_DEFINED_GROUP_ID);
        resultFieldByAttrWhatIfField.put(AttrskExanteIndicWhatIfType.PORTF_CONFIG_ID, RiskExAnteResultType.PORTF_CONFIG_ID);
        resultFieldByAttrWhatIfField.put(AttrskExanteIndicWhatIfType.USER_ID, RiskExAnteResultType.USER_ID);
        // Each indicator here targets a WI_-prefixed field, so what-if figures never overwrite the
        // plain figures of the same row; the renames follow the plain table.
        resultFieldByAttrWhatIfField.put(AttrskExanteIndicWhatIfType.ATRAI_INTER_RISK, RiskExAnteResultType.WI_INTERACTION_RISK);
        resultFieldByAttrWhatIfField.put(AttrskExanteIndicWhatIfType.ATRAI_BENCH_WEIGHT, RiskExAnteResultType.WI_BENCH_WEIGHT);
        resultFieldByAttrWhatIfField.put(AttrskExanteIndicWhatIfType.ATRAI_RELSUP_TRACKING_ERROR, RiskExAnteResultType.WI_RELSUP_TRACKING_ERROR);
        resultFieldByAttrWhatIfField.put(AttrskExanteIndicWhatIfType.ATRAI_PORTF_WEIGHT, RiskExAnteResultType.WI_PORTF_WEIGHT);
        resultFieldByAttrWhatIfField.put(AttrskExanteIndicWhatIfType.ATRAI_BETA, RiskExAnteResultType.WI_BETA);
        resultFieldByAttrWhatIfField.put(AttrskExanteIndicWhatIfType.ATRAI_INCR_VARIANCE, RiskExAnteResultType.WI_INCR_VARIANCE);
        resultFieldByAttrWhatIfField.put(AttrskExanteIndicWhatIfType.ATRAI_TRACKING_ERROR, RiskExAnteResultType.WI_TRACKING_ERROR);
        resultFieldByAttrWhatIfField.put(AttrskExanteIndicWhatIfType.ATRAI_AVERAGE_PERF, RiskExAnteResultType.WI_AVERAGE_PERF);
        resultFieldByAttrWhatIfField.put(AttrskExanteIndicWhatIfType.ATRAI_INCR_TRACKING_ERROR, RiskExAnteResultType.WI_INCR_TRACKING_ERROR);
        resultFieldByAttrWhatIfField.put(AttrskExanteIndicWhatIfType.ATRAI_SELEC_RISK, RiskExAnteResultType.WI_SELECTION_RISK);
        resultFieldByAttrWhatIfField.put(AttrskExanteIndicWhatIfType.ATRAI_RELASSO_BETA, RiskExAnteResultType.WI_RELASSO_BETA);
        resultFieldByAttrWhatIfField.put(AttrskExanteIndicWhatIfType.ATRAI_VOLATILITY, RiskExAnteResultType.WI_VOLATILITY);
        resultFieldByAttrWhatIfField.put(AttrskExanteIndicWhatIfType.ATRAI_RELASSO_TRACKING_ERROR, RiskExAnteResultType.WI_RELASSO_TRACKING_ERROR);
        resultFieldByAttrWhatIfField.put(AttrskExanteIndicWhatIfType.ATRAI_SELEC_TOP_DOWN, RiskExAnteResultType.WI_SELECTION_TOP_DOWN);
        resultFieldByAttrWhatIfField.put(AttrskExanteIndicWhatIfType.ATRAI_SELEC_BOTTOM_UP, RiskExAnteResultType.WI_SELECTION_BOTTOM_UP);
        resultFieldByAttrWhatIfField.put(AttrskExanteIndicWhatIfType.ATRAI_ALLOC_RISK, RiskExAnteResultType.WI_ALLOCATION_RISK);
        resultFieldByAttrWhatIfField.put(AttrskExanteIndicWhatIfType.ATRAI_VAR, RiskExAnteResultType.WI_VAR);
        resultFieldByAttrWhatIfField.put(AttrskExanteIndicWhatIfType.ATRAI_RELSUP_BETA, RiskExAnteResultType.WI_RELSUP_BETA);
        resultFieldByAttrWhatIfField.put(AttrskExanteIndicWhatIfType.ATRAI_BENCH_INCR_VARIANCE, RiskExAnteResultType.WI_BENCH_INCR_VARIANCE);
        resultFieldByAttrWhatIfField.put(AttrskExanteIndicWhatIfType.SYSTEMATIC_RISK, RiskExAnteResultType.WI_SYSTEMATIC_RISK);
        resultFieldByAttrWhatIfField.put(AttrskExanteIndicWhatIfType.SPECIFIC_RISK, RiskExAnteResultType.WI_SPECIFIC_RISK);
        resultFieldByAttrWhatIfField.put(AttrskExanteIndicWhatIfType.CONDITIONAL_VAR_WITH_AVERAGE, RiskExAnteResultType.WI_CONDITIONAL_VAR_WITH_AVERAGE);
        resultFieldByAttrWhatIfField.put(AttrskExanteIndicWhatIfType.CONDITIONAL_VAR, RiskExAnteResultType.WI_CONDITIONAL_VAR);
        resultFieldByAttrWhatIfField.put(AttrskExanteIndicWhatIfType.INCREMENTAL_VAR, RiskExAnteResultType.WI_INCREMENTAL_VAR);
        resultFieldByAttrWhatIfField.put(AttrskExanteIndicWhatIfType.PERIOD_RETURN_BASE_CCY, RiskExAnteResultType.WI_PERIOD_RETURN_BASE_CCY);
        // Like USER_ID above, RUNNING_DATE shares the plain target instead of having a WI_ field
        // of its own.
        resultFieldByAttrWhatIfField.put(AttrskExanteIndicWhatIfType.RUNNING_DATE, RiskExAnteResultType.RUNNING_DATE);
    }

    /**
     * Returns null for any field that was not put in the plain table; called for every non-key
     * field of a plain result object.
     */
    static Field getFieldFromAttrField(Field attrField) {
       return resultFieldByAttrResultField.get(attrField);
    }

    /**
     * Returns null for any field that was not put in the what-if table, and the converter skips
     * those fields.
     */
    static Field getFieldFromWhatIfField(Field whatIfField) {
        return resultFieldByAttrWhatIfField.get(whatIfField);
    }
}

/*
 * Rewrites composite result operations whose portfolio id is -500 before they are stored, and
 * leaves every other operation unchanged. For those rows, it sets portfolio, benchmark, gross and
 * net returns to 0 when they arrive null, and keeps them when they have values. Every other
 * statistic that this rule handles is cleared to null, and the row is flagged with IS_ZPERF set to
 * true. Reads go through the managed object taken from the operation, while writes go through the
 * operation itself. The rule never supplies extra load operations and has nothing to release on
 * close.
 */
package com.brabetor.di.rules.modification;

import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.di.engine.load.plans.MoOperation;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.metamodel.gips.GipsCompositeResultType;

/**
 * Holds no state, so one instance can process any number of operations.
 */
public class CompositeResultIsZPerfPortfolioLevelFunctor implements ModificationMoOperationRule.ModificationRuleFunctor {
    @Override
    public ModificationMoOperationRule.LoadOperationProvider processMoOperation(MoOperation moOperation, RulesManager.RulesContext rulesContext) {
        // Operations on any other object type skip straight to the NULL provider.
        if (moOperation.getObjectType().equals(GipsCompositeResultType.INSTANCE)) {
            ManagedObject compositeResultMo = moOperation.get();
            Integer portfolioId = compositeResultMo.get(GipsCompositeResultType.PORTFOLIO_ID);
            // Only this exact portfolio id triggers the rewrite; any other id, including no match,
            // leaves the row as loaded.
            if (IntegerUtils.equals(portfolioId, -500)) {
                // Example: PTF_RETURN null and BMK_RETURN 0.02 give PTF_RETURN 0 and leave
                // BMK_RETURN at 0.02.
                setValueToZeroIfNull(GipsCompositeResultType.PTF_RETURN, moOperation, compositeResultMo);
                setValueToZeroIfNull(GipsCompositeResultType.BMK_RETURN, moOperation, compositeResultMo);
                setValueToZeroIfNull(GipsCompositeResultType.PTF_GROSS_RETURN, moOperation, compositeResultMo);
                setValueToZeroIfNull(GipsCompositeResultType.PTF_NET_RETURN, moOperation, compositeResultMo);
                // From here every field is written as null whatever its loaded value, so loaded
                // statistics for this portfolio are discarded.
                moOperation.set(GipsCompositeResultType.EQ_WEIGHT_PTF_RETURN, null);
                moOperation.set(GipsCompositeResultType.EQ_WEIGHT_PTF_RETURN_ANNUALISED, null);
                moOperation.set(GipsCompositeResultType.EQ_WEIGHT_BMK_RETURN, null);
                moOperation.set(GipsCompositeResultType.EQ_WEIGHT_BMK_RETURN_ANNUALISED, null);
                moOperation.set(GipsCompositeResultType.EXCESS_RETURN, null);
                moOperation.set(GipsCompositeResultType.EXCESS_RETURN_ANNUALISED, null);
                moOperation.set(GipsCompositeResultType.PTF_RANGE, null);
                moOperation.set(GipsCompositeResultType.MIN_PTF_RETURN, null);
                moOperation.set(GipsCompositeResultType.MAX_PTF_RETURN, null);
                moOperation.set(GipsCompositeResultType.MEDIAN_PTF_RETURN, null);
                moOperation.set(GipsCompositeResultType.AVERAGE_PTF_RETURN, null);
                moOperation.set(GipsCompositeResultType.AVERAGE_PTF_RETURN_OVER_12M, null);
                moOperation.set(GipsCompositeResultType.MIN_PTF_RETURN_ANNUALISED, null);
                moOperation.set(GipsCompositeResultType.MAX_PTF_RETURN_ANNUALISED, null);
                moOperation.set(GipsCompositeResultType.MEDIAN_PTF_RETURN_ANNUALISED, null);
                moOperation.set(GipsCompositeResultType.PTF_LOWER_QUARTILE, null);
                moOperation.set(GipsCompositeResultType.PTF_UPPER_QUARTILE, null);
                moOperation.set(GipsCompositeResultType.PTF_INTER_QUARTILE_RANGE, null);
                moOperation.set(GipsCompositeResultType.PTF_DEVIATION, null);
                moOperation.set(GipsCompositeResultType.PTF_WEIGHTED_DEVIATION, null);
                moOperation.set(GipsCompositeResultType.PTF_DEVIATION_ANNUALISED, null);
                moOperation.set(GipsCompositeResultType.PTF_WEIGHTED_DEVIATION_ANNUALISED, null);
                // Assets under management for the period are cleared as well as the returns.
                moOperation.set(GipsCompositeResultType.BEGIN_AUM, null);
                moOperation.set(GipsCompositeResultType.END_AUM, null);
                moOperation.set(GipsCompositeResultType.END_AUM_NO_DOUBLE_COUNT, null);
                // Risk and ratio measures are cleared the same way.
                moOperation.set(GipsCompositeResultType.ALPHA, null);
                moOperation.set(GipsCompositeResultType.ALPHA_NOT_ANNUALISED, null);
                moOperation.set(GipsCompositeResultType.BEAR_BETA, null);
                moOperation.set(GipsCompositeResultType.BEAR_CORRELATION, null);
                moOperation.set(GipsCompositeResultType.BENCH_VOLATILITY, null);
                moOperation.set(GipsCompositeResultType.BENCH_VOLATILITY_NOT_ANNUALISED, null);
                moOperation.set(GipsCompositeResultType.BETA, null);
                moOperation.set(GipsCompositeResultType.BULL_BETA, null);
                moOperation.set(GipsCompositeResultType.BULL_CORRELATION, null);
                moOperation.set(GipsCompositeResultType.CORRELATION_COEFF, null);
                moOperation.set(GipsCompositeResultType.VOLATILITY, null);
                moOperation.set(GipsCompositeResultType.VOLATILITY_NOT_ANNUALISED, null);
                moOperation.set(GipsCompositeResultType.R2, null);
                moOperation.set(GipsCompositeResultType.TRACKING_ERROR, null);
                moOperation.set(GipsCompositeResultType.TRACKING_ERROR_NOT_ANNUALISED, null);
                moOperation.set(GipsCompositeResultType.SPECIFIC_RISK, null);
                moOperation.set(GipsCompositeResultType.SYSTEMATIC_RISK, null);
                moOperation.set(GipsCompositeResultType.SHARPE_RATIO, null);
                moOperation.set(GipsCompositeResultType.BENCH_SHARPE_RATIO, null);
                moOperation.set(GipsCompositeResultType.TREYNOR_RATIO, null);
                moOperation.set(GipsCompositeResultType.JENSEN_RATIO, null);
                moOperation.set(GipsCompositeResultType.INFO_RATIO, null);
                moOperation.set(GipsCompositeResultType.INFO_RATIO_NOT_ANNUALISED, null);
                moOperation.set(GipsCompositeResultType.M_SQUARED, null);
                moOperation.set(GipsCompositeResultType.MIN_PTF_RETURN_OVER_PERIOD, null);
                moOperation.set(GipsCompositeResultType.MAX_PTF_RETURN_OVER_PERIOD, null);
                moOperation.set(GipsCompositeResultType.PORTF_PERF_ANNUALISED, null);
                moOperation.set(GipsCompositeResultType.BENCH_PERF_ANNUALISED, null);
                // Weights and best, median and worst market values are cleared the same way.
                moOperation.set(GipsCompositeResultType.BEGIN_WEIGHT, null);
                moOperation.set(GipsCompositeResultType.END_WEIGHT, null);
                moOperation.set(GipsCompositeResultType.BEST_BEGIN_MARKET_VALUE, null);
                moOperation.set(GipsCompositeResultType.MEDIAN_BEGIN_MARKET_VALUE, null);
                moOperation.set(GipsCompositeResultType.WORST_BEGIN_MARKET_VALUE, null);
                moOperation.set(GipsCompositeResultType.BEST_END_MARKET_VALUE, null);
                moOperation.set(GipsCompositeResultType.MEDIAN_END_MARKET_VALUE, null);
                moOperation.set(GipsCompositeResultType.WORST_END_MARKET_VALUE, null);
                moOperation.set(GipsCompositeResultType.PTF_NET_RETURN_ANNUALISED, null);
                moOperation.set(GipsCompositeResultType.PTF_GROSS_RETURN_ANNUALISED, null);
                // Fee-related asset percentages and the drawdown and capture measures are cleared
                // the same way.
                moOperation.set(GipsCompositeResultType.PERCENT_AUM_BUNDLED_FEE, null);
                moOperation.set(GipsCompositeResultType.PERCENT_AUM_NON_FEE_PAYING, null);
                moOperation.set(GipsCompositeResultType.MAX_DRAWDOWN, null);
                moOperation.set(GipsCompositeResultType.BENCH_MAX_DRAWDOWN, null);
                moOperation.set(GipsCompositeResultType.SORTINO_RATIO, null);
                moOperation.set(GipsCompositeResultType.UPSIDE_MARKET_CAPTURE, null);
                moOperation.set(GipsCompositeResultType.DOWNSIDE_MARKET_CAPTURE, null);
                moOperation.set(GipsCompositeResultType.DOWNSIDE_DEVIATION, null);
                moOperation.set(GipsCompositeResultType.DOWNSIDE_DEVIATION_NOT_ANNUALISED, null);
                moOperation.set(GipsCompositeResultType.BENCH_DOWNSIDE_DEVIATION, null);
                moOperation.set(GipsCompositeResultType.BENCH_DOWNSIDE_DEVIATION_NOT_ANNUALISED, null);
                moOperation.set(GipsCompositeResultType.UPSIDE_DEVIATION, null);
                moOperation.set(GipsCompositeResultType.UPSIDE_DEVIATION_NOT_ANNUALISED, null);
                moOperation.set(GipsCompositeResultType.BENCH_UPSIDE_DEVIATION, null);
                moOperation.set(GipsCompositeResultType.BENCH_UPSIDE_DEVIATION_NOT_ANNUALISED, null);
                // Set last, after all clearing, to mark the row as processed by this rule.
                moOperation.set(GipsCompositeResultType.IS_ZPERF, true);
            }
        }
        // Every path, rewritten or not, returns the same NULL provider, so this rule adds no load
        // operations.
        return ModificationMoOperationRule.LoadOperationProvider.NULL;
    }

    /**
     * Checks the value read from the managed object and writes through the operation; a non-null
     * value, including 0, is left as it is.
     */
    private void setValueToZeroIfNull(DoubleField field, MoOperation moOperation, ManagedObject compositeResultMo) {
        if (compositeResultMo.get(field) == null) {
            moOperation.set(field, 0d);
        }
    }

    @Override
    public void close(FollowupHandler followupHandler, Db db) {
        // do nothing
    }
}

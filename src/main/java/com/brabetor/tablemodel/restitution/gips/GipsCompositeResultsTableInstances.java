/*
 * Builds three named column sets for the GIPS composite results table and hands each one to the
 * table-model registries. registerAllInitialInstances is the only public entry point and calls the
 * three private builders one after another. Each builder creates a new TableModelInstance with a
 * numeric id and French and English names, appends GipsCompositeResultsTableType column constants
 * with add, then registers the model with TableModelInstanceType.addInstance against
 * GipsCompositeResultsTableType.INSTANCE. Only the default model is also passed to
 * TableModelInstanceUtils.registerStaticDefaultModel. The builders keep no state of their own, so
 * everything they produce ends up in those registries.
 */
package com.brabetor.tablemodel.restitution.gips;

import com.brabetor.core.mo.utils.tables.instances.TableModelInstance;
import com.brabetor.tablemodel.TableModelInstanceType;
import com.brabetor.tablemodel.TableModelInstanceUtils;

/**
 * Has no fields and only static methods, so all of its work is reached through
 * registerAllInitialInstances rather than through an instance.
 */
public class GipsCompositeResultsTableInstances {

    /**
     * Creates and registers the standard table models.
     */
    public static void registerAllInitialInstances() {
        // The three builders do not depend on one another: each creates and registers its own
        // model, so this call order only decides the order in which the models reach the
        // registries.
        GipsCompositeResultsTableInstances.createDefaultModel();
        // Runs after the default model has been built and registered, but it neither reads nor
        // changes that model.
        GipsCompositeResultsTableInstances.createAllCalculationsModel();
        // Last of the three; once it returns, all three composite models have been handed to
        // TableModelInstanceType.
        GipsCompositeResultsTableInstances.createClassicModel();
    }

    /**
     * Default model.
     */
    private static void createDefaultModel() {
        // The first argument is the model's numeric key, here 30, while the other two models use
        // 3001 and 3002; the French and English names follow it.
        final TableModelInstance defaultModel = new TableModelInstance(30, "Défaut", "Default");

        // The model receives its columns in the order of these add calls, so moving a line changes
        // where that column sits in the model. This set is short: load status, currency, starting
        // assets, portfolio return with its minimum, maximum and range, and weighted deviation.
        defaultModel.add(GipsCompositeResultsTableType.IS_LOADED);
        defaultModel.add(GipsCompositeResultsTableType.CURRENCY_ID);
        defaultModel.add(GipsCompositeResultsTableType.BEGIN_AUM);
        defaultModel.add(GipsCompositeResultsTableType.PTF_RETURN);
        defaultModel.add(GipsCompositeResultsTableType.MIN_PTF_RETURN);
        defaultModel.add(GipsCompositeResultsTableType.MAX_PTF_RETURN);
        defaultModel.add(GipsCompositeResultsTableType.PTF_RANGE);
        defaultModel.add(GipsCompositeResultsTableType.PTF_WEIGHTED_DEVIATION);

        // Registration comes after the last add, so the model is fully populated by the time it is
        // handed to the type's instance list.
        TableModelInstanceType.addInstance(defaultModel, GipsCompositeResultsTableType.INSTANCE);

        // Of the three composite models, only this one is also registered as the static default
        // for GipsCompositeResultsTableType.INSTANCE; the other two are only added as instances.
        TableModelInstanceUtils.registerStaticDefaultModel(defaultModel, GipsCompositeResultsTableType.INSTANCE);
    }

    /**
     * All calculations model.
     */
    private static void createAllCalculationsModel() {
        // This is the widest of the three sets: every column in the default and classic models
        // also appears here. It adds share, fee and method fields, further risk ratios, bundled
        // and non-fee-paying figures, IRR and drawdown columns, and bookkeeping flags.
        final TableModelInstance allCalculationsModel = new TableModelInstance(3001, "Tous les résultats", "All calculations");

        // Blank lines only group the calls visually. The model sees a single sequence, starting
        // here with the portfolio, benchmark, slot and share identifiers.
        allCalculationsModel.add(GipsCompositeResultsTableType.PORTFOLIO_CODE);
        allCalculationsModel.add(GipsCompositeResultsTableType.BENCH_CODE);
        allCalculationsModel.add(GipsCompositeResultsTableType.BENCH_ID);
        allCalculationsModel.add(GipsCompositeResultsTableType.REFERENCE_SLOT_ID);
        allCalculationsModel.add(GipsCompositeResultsTableType.SHARE_CODE);
        allCalculationsModel.add(GipsCompositeResultsTableType.SHARE_NAME);

        // The period, frequency, currency and return-setting columns come next. CURRENCY_ID sits
        // here, whereas the default model places it second.
        allCalculationsModel.add(GipsCompositeResultsTableType.THEORICAL_BEGIN_DATE);
        allCalculationsModel.add(GipsCompositeResultsTableType.THEORICAL_END_DATE);
        allCalculationsModel.add(GipsCompositeResultsTableType.FREQUENCY_ID);
        allCalculationsModel.add(GipsCompositeResultsTableType.CURRENCY_ID);
        allCalculationsModel.add(GipsCompositeResultsTableType.IS_NET_RETURN);
        allCalculationsModel.add(GipsCompositeResultsTableType.RETURN_SETTING);

        // The fee columns appear only in this model; neither the default nor the classic model
        // adds any of them.
        allCalculationsModel.add(GipsCompositeResultsTableType.FEE_ID);
        allCalculationsModel.add(GipsCompositeResultsTableType.FEE_NAME);
        allCalculationsModel.add(GipsCompositeResultsTableType.FEE_OFFICE);
        allCalculationsModel.add(GipsCompositeResultsTableType.FEE_DESCRIPTION);
        allCalculationsModel.add(GipsCompositeResultsTableType.FEE_RATE);
        allCalculationsModel.add(GipsCompositeResultsTableType.FEE_METHODOLOGY_ID);
        allCalculationsModel.add(GipsCompositeResultsTableType.FEE_CATEGORY_ID);

        allCalculationsModel.add(GipsCompositeResultsTableType.EXCESS_RETURN_METHOD_ID);
        allCalculationsModel.add(GipsCompositeResultsTableType.RETURN_SERIES_METHOD_ID);

        // The asset and weight columns follow the identifiers and settings here, while the default
        // model puts BEGIN_AUM third, ahead of every return column.
        allCalculationsModel.add(GipsCompositeResultsTableType.BEGIN_AUM);
        allCalculationsModel.add(GipsCompositeResultsTableType.END_AUM);
        allCalculationsModel.add(GipsCompositeResultsTableType.END_AUM_NO_DOUBLE_COUNT);
        allCalculationsModel.add(GipsCompositeResultsTableType.PERCENT_AUM);
        allCalculationsModel.add(GipsCompositeResultsTableType.BEGIN_WEIGHT);
        allCalculationsModel.add(GipsCompositeResultsTableType.END_WEIGHT);

        // PTF_RETURN and its annualised form sit next to separate gross and net return columns.
        // The classic model keeps only the gross and net pairs.
        allCalculationsModel.add(GipsCompositeResultsTableType.PTF_RETURN);
        allCalculationsModel.add(GipsCompositeResultsTableType.PORTF_PERF_ANNUALISED);
        allCalculationsModel.add(GipsCompositeResultsTableType.PTF_GROSS_RETURN);
        allCalculationsModel.add(GipsCompositeResultsTableType.PTF_GROSS_RETURN_ANNUALISED);
        allCalculationsModel.add(GipsCompositeResultsTableType.PTF_NET_RETURN);
        allCalculationsModel.add(GipsCompositeResultsTableType.PTF_NET_RETURN_ANNUALISED);
        allCalculationsModel.add(GipsCompositeResultsTableType.BMK_RETURN);
        allCalculationsModel.add(GipsCompositeResultsTableType.BENCH_PERF_ANNUALISED);

        allCalculationsModel.add(GipsCompositeResultsTableType.EXCESS_RETURN);
        allCalculationsModel.add(GipsCompositeResultsTableType.EXCESS_RETURN_ANNUALISED);
        allCalculationsModel.add(GipsCompositeResultsTableType.EQ_WEIGHT_PTF_RETURN);
        allCalculationsModel.add(GipsCompositeResultsTableType.EQ_WEIGHT_PTF_RETURN_ANNUALISED);
        allCalculationsModel.add(GipsCompositeResultsTableType.EQ_WEIGHT_BMK_RETURN);
        allCalculationsModel.add(GipsCompositeResultsTableType.EQ_WEIGHT_BMK_RETURN_ANNUALISED);

        // The period minimum and maximum, the 12-month average and the annualised min, max and
        // median appear only in this model. MIN_PTF_RETURN, MAX_PTF_RETURN and PTF_RANGE are
        // shared with the other two models.
        allCalculationsModel.add(GipsCompositeResultsTableType.MIN_PTF_RETURN_OVER_PERIOD);
        allCalculationsModel.add(GipsCompositeResultsTableType.MAX_PTF_RETURN_OVER_PERIOD);
        allCalculationsModel.add(GipsCompositeResultsTableType.AVERAGE_PTF_RETURN_OVER_12M);
        allCalculationsModel.add(GipsCompositeResultsTableType.MIN_PTF_RETURN);
        allCalculationsModel.add(GipsCompositeResultsTableType.MAX_PTF_RETURN);
        allCalculationsModel.add(GipsCompositeResultsTableType.PTF_RANGE);
        allCalculationsModel.add(GipsCompositeResultsTableType.MIN_PTF_RETURN_ANNUALISED);
        allCalculationsModel.add(GipsCompositeResultsTableType.MAX_PTF_RETURN_ANNUALISED);
        allCalculationsModel.add(GipsCompositeResultsTableType.AVERAGE_PTF_RETURN);
        allCalculationsModel.add(GipsCompositeResultsTableType.MEDIAN_PTF_RETURN);
        allCalculationsModel.add(GipsCompositeResultsTableType.MEDIAN_PTF_RETURN_ANNUALISED);
        allCalculationsModel.add(GipsCompositeResultsTableType.PORTF_COUNT_AT_END);
        allCalculationsModel.add(GipsCompositeResultsTableType.PORTF_COUNT_WHOLE_PERIOD);

        // Each volatility, tracking-error and deviation measure is paired with its annualised or
        // not-annualised counterpart here, whereas the classic model keeps only one of each pair.
        allCalculationsModel.add(GipsCompositeResultsTableType.PTF_WEIGHTED_DEVIATION);
        allCalculationsModel.add(GipsCompositeResultsTableType.PTF_WEIGHTED_DEVIATION_ANNUALISED);
        allCalculationsModel.add(GipsCompositeResultsTableType.PTF_DEVIATION);
        allCalculationsModel.add(GipsCompositeResultsTableType.PTF_DEVIATION_ANNUALISED);
        allCalculationsModel.add(GipsCompositeResultsTableType.PTF_LOWER_QUARTILE);
        allCalculationsModel.add(GipsCompositeResultsTableType.PTF_UPPER_QUARTILE);
        allCalculationsModel.add(GipsCompositeResultsTableType.PTF_INTER_QUARTILE_RANGE);
        allCalculationsModel.add(GipsCompositeResultsTableType.VOLATILITY);
        allCalculationsModel.add(GipsCompositeResultsTableType.VOLATILITY_NOT_ANNUALISED);
        allCalculationsModel.add(GipsCompositeResultsTableType.BENCH_VOLATILITY);
        allCalculationsModel.add(GipsCompositeResultsTableType.BENCH_VOLATILITY_NOT_ANNUALISED);
        allCalculationsModel.add(GipsCompositeResultsTableType.TRACKING_ERROR);
        allCalculationsModel.add(GipsCompositeResultsTableType.TRACKING_ERROR_NOT_ANNUALISED);

        // BEAR_BETA, BULL_BETA, BEAR_CORRELATION, BULL_CORRELATION, RETURN_PER_UNIT_OF_RISK and
        // INFO_RATIO_NOT_ANNUALISED are the entries in this block that the classic model leaves
        // out.
        allCalculationsModel.add(GipsCompositeResultsTableType.ALPHA);
        allCalculationsModel.add(GipsCompositeResultsTableType.BETA);
        allCalculationsModel.add(GipsCompositeResultsTableType.BEAR_BETA);
        allCalculationsModel.add(GipsCompositeResultsTableType.BULL_BETA);
        allCalculationsModel.add(GipsCompositeResultsTableType.CORRELATION_COEFF);
        allCalculationsModel.add(GipsCompositeResultsTableType.BEAR_CORRELATION);
        allCalculationsModel.add(GipsCompositeResultsTableType.BULL_CORRELATION);
        allCalculationsModel.add(GipsCompositeResultsTableType.R2);
        allCalculationsModel.add(GipsCompositeResultsTableType.M_SQUARED);
        allCalculationsModel.add(GipsCompositeResultsTableType.SPECIFIC_RISK);
        allCalculationsModel.add(GipsCompositeResultsTableType.SYSTEMATIC_RISK);
        allCalculationsModel.add(GipsCompositeResultsTableType.RETURN_PER_UNIT_OF_RISK);
        allCalculationsModel.add(GipsCompositeResultsTableType.INFO_RATIO);
        allCalculationsModel.add(GipsCompositeResultsTableType.INFO_RATIO_NOT_ANNUALISED);
        allCalculationsModel.add(GipsCompositeResultsTableType.SHARPE_RATIO);
        allCalculationsModel.add(GipsCompositeResultsTableType.BENCH_SHARPE_RATIO);
        allCalculationsModel.add(GipsCompositeResultsTableType.JENSEN_RATIO);
        allCalculationsModel.add(GipsCompositeResultsTableType.TREYNOR_RATIO);

        // The bundled-fee, non-fee-paying and best, worst and median market value columns appear
        // only in this model.
        allCalculationsModel.add(GipsCompositeResultsTableType.BUNDLED_FEE_PORTFOLIOS);
        allCalculationsModel.add(GipsCompositeResultsTableType.BUNDLED_FEE_AUM);
        allCalculationsModel.add(GipsCompositeResultsTableType.NON_FEE_PAYING_PORTFOLIOS);
        allCalculationsModel.add(GipsCompositeResultsTableType.NON_FEE_PAYING_AUM);
        allCalculationsModel.add(GipsCompositeResultsTableType.BEST_BEGIN_MARKET_VALUE);
        allCalculationsModel.add(GipsCompositeResultsTableType.WORST_BEGIN_MARKET_VALUE);
        allCalculationsModel.add(GipsCompositeResultsTableType.MEDIAN_BEGIN_MARKET_VALUE);
        allCalculationsModel.add(GipsCompositeResultsTableType.BEST_END_MARKET_VALUE);
        allCalculationsModel.add(GipsCompositeResultsTableType.WORST_END_MARKET_VALUE);
        allCalculationsModel.add(GipsCompositeResultsTableType.MEDIAN_END_MARKET_VALUE);

        allCalculationsModel.add(GipsCompositeResultsTableType.Z_PERF_PORTF);
        allCalculationsModel.add(GipsCompositeResultsTableType.Z_PERF_BENCH);

        // IS_LOADED sits near the end here but first in the default model, so the same column
        // constant can hold a different position in each model.
        allCalculationsModel.add(GipsCompositeResultsTableType.USER_ID);
        allCalculationsModel.add(GipsCompositeResultsTableType.RUNNING_DATE);
        allCalculationsModel.add(GipsCompositeResultsTableType.IS_LOADED);
        allCalculationsModel.add(GipsCompositeResultsTableType.IS_ELEMENTARY);
        allCalculationsModel.add(GipsCompositeResultsTableType.TO_BE_RECALCULATED);
        allCalculationsModel.add(GipsCompositeResultsTableType.PERCENT_AUM_TO_BE_RECALCULATED);

        // The IRR, drawdown, Sortino, market capture and upside or downside deviation columns
        // close the list and appear only in this model.
        allCalculationsModel.add(GipsCompositeResultsTableType.NET_IRR);
        allCalculationsModel.add(GipsCompositeResultsTableType.GROSS_IRR);
        allCalculationsModel.add(GipsCompositeResultsTableType.NET_IRR_NOT_ANNUALISED);
        allCalculationsModel.add(GipsCompositeResultsTableType.GROSS_IRR_NOT_ANNUALISED);
        allCalculationsModel.add(GipsCompositeResultsTableType.BENCH_IRR);
        allCalculationsModel.add(GipsCompositeResultsTableType.BENCH_IRR_NOT_ANNUALISED);
        allCalculationsModel.add(GipsCompositeResultsTableType.MAX_DRAWDOWN);
        allCalculationsModel.add(GipsCompositeResultsTableType.BENCH_MAX_DRAWDOWN);
        allCalculationsModel.add(GipsCompositeResultsTableType.SORTINO_RATIO);
        allCalculationsModel.add(GipsCompositeResultsTableType.UPSIDE_MARKET_CAPTURE);
        allCalculationsModel.add(GipsCompositeResultsTableType.DOWNSIDE_MARKET_CAPTURE);
        allCalculationsModel.add(GipsCompositeResultsTableType.DOWNSIDE_DEVIATION);
        allCalculationsModel.add(GipsCompositeResultsTableType.DOWNSIDE_DEVIATION_NOT_ANNUALISED);
        allCalculationsModel.add(GipsCompositeResultsTableType.BENCH_DOWNSIDE_DEVIATION);
        allCalculationsModel.add(GipsCompositeResultsTableType.BENCH_DOWNSIDE_DEVIATION_NOT_ANNUALISED);
        allCalculationsModel.add(GipsCompositeResultsTableType.UPSIDE_DEVIATION);
        allCalculationsModel.add(GipsCompositeResultsTableType.UPSIDE_DEVIATION_NOT_ANNUALISED);
        allCalculationsModel.add(GipsCompositeResultsTableType.BENCH_UPSIDE_DEVIATION);
        allCalculationsModel.add(GipsCompositeResultsTableType.BENCH_UPSIDE_DEVIATION_NOT_ANNUALISED);

        // This model is not passed to registerStaticDefaultModel, so registering it leaves the
        // default model in place.
        TableModelInstanceType.addInstance(allCalculationsModel, GipsCompositeResultsTableType.INSTANCE);
    }

    /**
     * Classic model.
     */
    private static void createClassicModel() {
        // Every column in this set also appears in the all-calculations model. It leaves out the
        // share, fee, method, bookkeeping, IRR and drawdown columns, as well as every
        // not-annualised variant.
        final TableModelInstance classicModel = new TableModelInstance(3002, "Classique", "Classic");

        classicModel.add(GipsCompositeResultsTableType.PORTFOLIO_CODE);
        classicModel.add(GipsCompositeResultsTableType.BENCH_CODE);
        classicModel.add(GipsCompositeResultsTableType.BENCH_ID);
        classicModel.add(GipsCompositeResultsTableType.REFERENCE_SLOT_ID);

        // The period columns follow the four identifier columns directly, because the share
        // columns used by the all-calculations model are absent here.
        classicModel.add(GipsCompositeResultsTableType.THEORICAL_BEGIN_DATE);
        classicModel.add(GipsCompositeResultsTableType.THEORICAL_END_DATE);
        classicModel.add(GipsCompositeResultsTableType.FREQUENCY_ID);
        classicModel.add(GipsCompositeResultsTableType.CURRENCY_ID);

        classicModel.add(GipsCompositeResultsTableType.BEGIN_AUM);
        classicModel.add(GipsCompositeResultsTableType.END_AUM);
        classicModel.add(GipsCompositeResultsTableType.END_AUM_NO_DOUBLE_COUNT);
        classicModel.add(GipsCompositeResultsTableType.PERCENT_AUM);

        // There is no PTF_RETURN column here, unlike the default model; the gross and net returns
        // appear as separate columns next to IS_NET_RETURN.
        classicModel.add(GipsCompositeResultsTableType.IS_NET_RETURN);
        classicModel.add(GipsCompositeResultsTableType.PTF_GROSS_RETURN);
        classicModel.add(GipsCompositeResultsTableType.PTF_GROSS_RETURN_ANNUALISED);
        classicModel.add(GipsCompositeResultsTableType.PTF_NET_RETURN);
        classicModel.add(GipsCompositeResultsTableType.PTF_NET_RETURN_ANNUALISED);
        classicModel.add(GipsCompositeResultsTableType.BMK_RETURN);
        classicModel.add(GipsCompositeResultsTableType.BENCH_PERF_ANNUALISED);

        // The excess return is followed by the cross-portfolio statistics, without the annualised
        // minimum, maximum and median variants.
        classicModel.add(GipsCompositeResultsTableType.EXCESS_RETURN);
        classicModel.add(GipsCompositeResultsTableType.EXCESS_RETURN_ANNUALISED);
        classicModel.add(GipsCompositeResultsTableType.MIN_PTF_RETURN);
        classicModel.add(GipsCompositeResultsTableType.MAX_PTF_RETURN);
        classicModel.add(GipsCompositeResultsTableType.PTF_RANGE);
        classicModel.add(GipsCompositeResultsTableType.AVERAGE_PTF_RETURN);
        classicModel.add(GipsCompositeResultsTableType.MEDIAN_PTF_RETURN);
        classicModel.add(GipsCompositeResultsTableType.PORTF_COUNT_AT_END);
        classicModel.add(GipsCompositeResultsTableType.PORTF_COUNT_WHOLE_PERIOD);

        classicModel.add(GipsCompositeResultsTableType.PTF_WEIGHTED_DEVIATION);
        classicModel.add(GipsCompositeResultsTableType.PTF_WEIGHTED_DEVIATION_ANNUALISED);
        classicModel.add(GipsCompositeResultsTableType.PTF_DEVIATION);
        classicModel.add(GipsCompositeResultsTableType.PTF_DEVIATION_ANNUALISED);
        classicModel.add(GipsCompositeResultsTableType.PTF_LOWER_QUARTILE);
        classicModel.add(GipsCompositeResultsTableType.PTF_UPPER_QUARTILE);
        classicModel.add(GipsCompositeResultsTableType.PTF_INTER_QUARTILE_RANGE);
        // Volatility, benchmark volatility and tracking error appear only in the forms named
        // without a suffix; their not-annualised counterparts are absent from this model.
        classicModel.add(GipsCompositeResultsTableType.VOLATILITY);
        classicModel.add(GipsCompositeResultsTableType.BENCH_VOLATILITY);
        classicModel.add(GipsCompositeResultsTableType.TRACKING_ERROR);

        // The risk-ratio block matches the all-calculations one except for the bear and bull
        // variants, RETURN_PER_UNIT_OF_RISK and INFO_RATIO_NOT_ANNUALISED.
        classicModel.add(GipsCompositeResultsTableType.ALPHA);
        classicModel.add(GipsCompositeResultsTableType.BETA);
        classicModel.add(GipsCompositeResultsTableType.CORRELATION_COEFF);
        classicModel.add(GipsCompositeResultsTableType.R2);
        classicModel.add(GipsCompositeResultsTableType.M_SQUARED);
        classicModel.add(GipsCompositeResultsTableType.SPECIFIC_RISK);
        classicModel.add(GipsCompositeResultsTableType.SYSTEMATIC_RISK);
        classicModel.add(GipsCompositeResultsTableType.INFO_RATIO);
        classicModel.add(GipsCompositeResultsTableType.SHARPE_RATIO);
        classicModel.add(GipsCompositeResultsTableType.BENCH_SHARPE_RATIO);
        classicModel.add(GipsCompositeResultsTableType.JENSEN_RATIO);
        classicModel.add(GipsCompositeResultsTableType.TREYNOR_RATIO);

        // Like the all-calculations model, this one is registered only as an instance, so the
        // static default stays the model built in createDefaultModel.
        TableModelInstanceType.addInstance(classicModel, GipsCompositeResultsTableType.INSTANCE);
    }

}

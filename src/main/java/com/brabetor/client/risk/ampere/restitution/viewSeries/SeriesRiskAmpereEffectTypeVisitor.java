/*
 * Builds, for one calculation, a set of named double[][] series taken from a
 * RiskAmpereViewSeriesOperationContext, choosing which series by effect kind and by the
 * calculation method read from the context when the visitor is constructed. A caller creates the
 * visitor, lets one of the visit methods run, then reads two maps that share the same keys: one
 * from display name to series data, one from that name to a SerieType tag. Each visit method has
 * three branches, for EX_ANTE, EX_POST and ALL (reconciliation). In every reconciliation branch
 * the WEIGHT-tagged series come from ex-ante getters and all other series from ex-post getters.
 * Several methods also depend on context.isTrackingError().
 */
package com.brabetor.client.risk.ampere.restitution.viewSeries;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.interfaces.risk.operations.riskampere.riskampere.RiskAmpereViewSeriesOperationContext;
import com.brabetor.metamodel.results.riskampere.TRiskAmpereEffectType;

import java.util.HashMap;
import java.util.Map;

/**
 * Package-private visitor whose only output is the two maps below. Nothing here ever clears them,
 * so they only grow. If one instance is used for several visits, their entries merge, and a later
 * series replaces an earlier one that resolved to the same name.
 */
class SeriesRiskAmpereEffectTypeVisitor implements TRiskAmpereEffectType.RiskAmpereEffectTypeVisitor {
    /**
     * Kept so that the series getters are called when a visit method runs, not at construction;
     * the arrays stored are whatever the context returns at that moment.
     */
    private final RiskAmpereViewSeriesOperationContext context;
    /**
     * Read once, in the constructor, and final. If the context's method changes after
     * construction, this visitor still branches on the old value.
     */
    private final RiskAmpereViewSeriesOperationContext.CalculMethod calculMethod;

    /**
     * Keys are the texts returned by ATRResource.getString, not the resource keys. The ex-ante and
     * ex-post forms of a series use the same key, so the name alone does not show which side the
     * data came from. Arrays are stored by reference, not copied here, so later changes to them
     * are visible through this map.
     */
    private final Map<String, double[][]> seriesByName = new HashMap<>();
    /**
     * Parallel to seriesByName. Within this class only addSeries writes either map, and it always
     * uses the same key for both, so the two key sets match unless a caller edits a returned map.
     */
    private final Map<String, SerieType> serieTypeByName = new HashMap<>();

    /**
     * The context must be non-null, because getCalculMethod is called on it at once. The series
     * getters are not touched until a visit method runs.
     */
    public SeriesRiskAmpereEffectTypeVisitor(RiskAmpereViewSeriesOperationContext context) {
        this.context = context;
        // Captured here, so each of the three mode helpers compares against this fixed value
        // rather than asking the context again.
        this.calculMethod = context.getCalculMethod();
    }

    /**
     * Returns the internal map itself, not a copy. Edits made by the caller change this visitor's
     * state and can make its keys differ from those of getSerieTypeByName. Read it after the visit
     * method has run; before that it is empty.
     */
    public Map<String, double[][]> getSeriesByName() {
        return seriesByName;
    }

    /**
     * Also the live internal map. Looking up a name that appears in getSeriesByName gives the
     * category the visit method assigned to that series.
     */
    public Map<String, SerieType> getSerieTypeByName() {
		return serieTypeByName;
	}

    /**
     * HashMap.put replaces any value already held under the key, so a repeated name overwrites
     * both the data and its tag, keeping the pair consistent. A null array from a context getter
     * is accepted by HashMap, so the name still appears with a null value. For example, EX_ANTE
     * visitAllocation followed by EX_ANTE visitAlpha writes the portfolio weight name twice, and
     * the second write replaces the first.
     */
    private void addSeries(double[][] series, String name, SerieType serieType) {
        seriesByName.put(name, series);
        serieTypeByName.put(name, serieType);
    }

    /**
     * Allocation series. Each mode adds portfolio weights, benchmark and portfolio returns,
     * reference-fund returns and the BP series tagged MAIN. Tracking error adds benchmark weights
     * and bets. Worked count: EX_ANTE gives 6 names without tracking error and 8 with it. EX_POST
     * gives the same 6 and 8. ALL gives 5 and 7, because its branch has no local contribution
     * entry.
     */
    public void visitAllocation() {
        // All six calls use getExAnte getters. HashMap does not keep insertion order, so the order
        // of these calls changes nothing for a reader of the maps, except when two resource keys
        // resolve to the same text and the later call wins.
        if (isExAnte()) {
        	addSeries(context.getExAntePtfWeights(), ATRResource.getString("risk.ampere.portfolio.weight"), SerieType.WEIGHT);
        	addSeries(context.getExAnteBmkReturnSeries(), ATRResource.getString("risk.ampere.bmk.series"), SerieType.RETURN);
        	addSeries(context.getExAntePtfSeries(), ATRResource.getString("risk.ampere.portfolio.series"), SerieType.RETURN);
        	addSeries(context.getExAnteRefFundReturnSeries(), ATRResource.getString("risk.ampere.fund.reference.series"), SerieType.RETURN);
        	addSeries(context.getExAnteBPSeries(), ATRResource.getString("risk.ampere.BP.series"), SerieType.MAIN);
        	addSeries(context.getExAnteLocalContribSeries(), ATRResource.getString("risk.ampere.local.contrib.series"), SerieType.CONTRIB);

            // Nested check, so benchmark weights and bets need both the ex-ante method and
            // tracking error. With tracking error off, these two names are simply absent.
            if (context.isTrackingError()) {
            	addSeries(context.getExAnteBmkWeights(), ATRResource.getString("risk.ampere.benchmark.weight"), SerieType.WEIGHT);
            	addSeries(context.getExAnteBetsSeries(), ATRResource.getString("risk.ampere.bets"), SerieType.WEIGHT);
            }
        }

        // Matches the ex-ante branch getter for getter, with the same six names, so a consumer
        // sees identical keys whichever side was computed.
        if (isExPost()) {
        	addSeries(context.getExPostPtfWeights(), ATRResource.getString("risk.ampere.portfolio.weight"), SerieType.WEIGHT);
        	addSeries(context.getExPostBmkReturnSeries(), ATRResource.getString("risk.ampere.bmk.series"), SerieType.RETURN);
        	addSeries(context.getExPostPtfSeries(), ATRResource.getString("risk.ampere.portfolio.series"), SerieType.RETURN);
        	addSeries(context.getExPostRefFundReturnSeries(), ATRResource.getString("risk.ampere.fund.reference.series"), SerieType.RETURN);
            addSeries(context.getExPostLocalContribSeries(), ATRResource.getString("risk.ampere.local.contrib.series"), SerieType.CONTRIB);
            addSeries(context.getExPostBPSeries(), ATRResource.getString("risk.ampere.BP.series"), SerieType.MAIN);

            // Same tracking-error condition as in the ex-ante branch, but reading the ex-post
            // weights and bets.
            if (context.isTrackingError()) {
            	addSeries(context.getExPostBmkWeights(), ATRResource.getString("risk.ampere.benchmark.weight"), SerieType.WEIGHT);
            	addSeries(context.getExPostBetsSeries(), ATRResource.getString("risk.ampere.bets"), SerieType.WEIGHT);
            }
        }

        // Portfolio weights come from the ex-ante side, while benchmark, portfolio, reference-fund
        // and BP series come from the ex-post side. No local contribution series is added here.
        if (isReconciliation()) {
        	addSeries(context.getExAntePtfWeights(), ATRResource.getString("risk.ampere.portfolio.weight"), SerieType.WEIGHT);
        	addSeries(context.getExPostBmkReturnSeries(), ATRResource.getString("risk.ampere.bmk.series"), SerieType.RETURN);
        	addSeries(context.getExPostPtfSeries(), ATRResource.getString("risk.ampere.portfolio.series"), SerieType.RETURN);
        	addSeries(context.getExPostRefFundReturnSeries(), ATRResource.getString("risk.ampere.fund.reference.series"), SerieType.RETURN);
        	addSeries(context.getExPostBPSeries(), ATRResource.getString("risk.ampere.BP.series"), SerieType.MAIN);

            // Benchmark weights and bets are again read from the ex-ante getters. This keeps every
            // WEIGHT-tagged entry of the reconciliation branch on the ex-ante side.
            if (context.isTrackingError()) {
            	addSeries(context.getExAnteBmkWeights(), ATRResource.getString("risk.ampere.benchmark.weight"), SerieType.WEIGHT);
            	addSeries(context.getExAnteBetsSeries(), ATRResource.getString("risk.ampere.bets"), SerieType.WEIGHT);
            }
        }
    }

    /**
     * Alpha series. There is no tracking-error check in any mode. Mutual-fund benchmark returns
     * take the place that reference-fund returns hold in visitAllocation, and the single MAIN
     * entry is the alpha series. Counts: 6 names for EX_ANTE, 6 for EX_POST and 5 for ALL, where
     * local contribution is left out.
     */
    public void visitAlpha() {
        // Six ex-ante entries: one WEIGHT, three RETURN, one CONTRIB and the MAIN alpha series.
        if (isExAnte()) {
        	addSeries(context.getExAntePtfWeights(), ATRResource.getString("risk.ampere.portfolio.weight"), SerieType.WEIGHT);
        	addSeries(context.getExAnteBmkReturnSeries(), ATRResource.getString("risk.ampere.bmk.series"), SerieType.RETURN);
        	addSeries(context.getExAntePtfSeries(), ATRResource.getString("risk.ampere.portfolio.series"), SerieType.RETURN);
        	addSeries(context.getExAnteMutualFundBenchReturnSeries(), ATRResource.getString("risk.ampere.mutual.fund.bmk.series"), SerieType.RETURN);
            addSeries(context.getExAnteLocalContribSeries(), ATRResource.getString("risk.ampere.local.contrib.series"), SerieType.CONTRIB);
        	addSeries(context.getExAnteAlphaSeries(), ATRResource.getString("risk.ampere.alpha.series"), SerieType.MAIN);
        }

        // The same six names as the ex-ante branch, each read from the matching ex-post getter.
        if (isExPost()) {
        	addSeries(context.getExPostPtfWeights(), ATRResource.getString("risk.ampere.portfolio.weight"), SerieType.WEIGHT);
        	addSeries(context.getExPostBmkReturnSeries(), ATRResource.getString("risk.ampere.bmk.series"), SerieType.RETURN);
        	addSeries(context.getExPostPtfSeries(), ATRResource.getString("risk.ampere.portfolio.series"), SerieType.RETURN);
        	addSeries(context.getExPostMutualFundBenchReturnSeries(), ATRResource.getString("risk.ampere.mutual.fund.bmk.series"), SerieType.RETURN);
            addSeries(context.getExPostLocalContribSeries(), ATRResource.getString("risk.ampere.local.contrib.series"), SerieType.CONTRIB);
            addSeries(context.getExPostAlphaSeries(), ATRResource.getString("risk.ampere.alpha.series"), SerieType.MAIN);
        }

        // Portfolio weights come from ex-ante, and the benchmark, portfolio, mutual-fund and alpha
        // series from ex-post. These five names are a subset of the ex-post branch's names.
        if (isReconciliation()) {
        	addSeries(context.getExAntePtfWeights(), ATRResource.getString("risk.ampere.portfolio.weight"), SerieType.WEIGHT);
        	addSeries(context.getExPostBmkReturnSeries(), ATRResource.getString("risk.ampere.bmk.series"), SerieType.RETURN);
        	addSeries(context.getExPostPtfSeries(), ATRResource.getString("risk.ampere.portfolio.series"), SerieType.RETURN);
        	addSeries(context.getExPostMutualFundBenchReturnSeries(), ATRResource.getString("risk.ampere.mutual.fund.bmk.series"), SerieType.RETURN);
        	addSeries(context.getExPostAlphaSeries(), ATRResource.getString("risk.ampere.alpha.series"), SerieType.MAIN);
        }
    }

	/**
	 * Carries three MAIN-tagged names: alpha, BP and M. Both reference-fund and mutual-fund
	 * returns are included, and there is no tracking-error check. Counts: 9 names for EX_ANTE, 9
	 * for EX_POST and 8 for ALL.
	 */
	public void visitMarketAlpha() {
        // Nine ex-ante entries. Call order differs from the ex-post branch, but with HashMap keys
        // that has no visible effect.
        if (isExAnte()) {
        	addSeries(context.getExAnteAlphaSeries(), ATRResource.getString("risk.ampere.alpha.series"), SerieType.MAIN);
        	addSeries(context.getExAnteBmkReturnSeries(), ATRResource.getString("risk.ampere.bmk.series"), SerieType.RETURN);
        	addSeries(context.getExAntePtfSeries(), ATRResource.getString("risk.ampere.portfolio.series"), SerieType.RETURN);
        	addSeries(context.getExAnteBPSeries(), ATRResource.getString("risk.ampere.BP.series"), SerieType.MAIN);
        	addSeries(context.getExAnteLocalContribSeries(), ATRResource.getString("risk.ampere.local.contrib.series"), SerieType.CONTRIB);
        	addSeries(context.getExAntePtfWeights(), ATRResource.getString("risk.ampere.portfolio.weight"), SerieType.WEIGHT);
        	addSeries(context.getExAnteRefFundReturnSeries(), ATRResource.getString("risk.ampere.fund.reference.series"), SerieType.RETURN);
        	addSeries(context.getExAnteMutualFundBenchReturnSeries(), ATRResource.getString("risk.ampere.mutual.fund.bmk.series"), SerieType.RETURN);
        	addSeries(context.getExAnteMSeries(), ATRResource.getString("risk.ampere.M.series"), SerieType.MAIN);
        }

        // The same nine names as the ex-ante branch, read from ex-post getters.
        if (isExPost()) {
        	addSeries(context.getExPostAlphaSeries(), ATRResource.getString("risk.ampere.alpha.series"), SerieType.MAIN);
        	addSeries(context.getExPostPtfWeights(), ATRResource.getString("risk.ampere.portfolio.weight"), SerieType.WEIGHT);
        	addSeries(context.getExPostRefFundReturnSeries(), ATRResource.getString("risk.ampere.fund.reference.series"), SerieType.RETURN);
        	addSeries(context.getExPostMutualFundBenchReturnSeries(), ATRResource.getString("risk.ampere.mutual.fund.bmk.series"), SerieType.RETURN);
        	addSeries(context.getExPostMSeries(), ATRResource.getString("risk.ampere.M.series"), SerieType.MAIN);
        	addSeries(context.getExPostBmkReturnSeries(), ATRResource.getString("risk.ampere.bmk.series"), SerieType.RETURN);
        	addSeries(context.getExPostPtfSeries(), ATRResource.getString("risk.ampere.portfolio.series"), SerieType.RETURN);
        	addSeries(context.getExPostLocalContribSeries(), ATRResource.getString("risk.ampere.local.contrib.series"), SerieType.CONTRIB);
        	addSeries(context.getExPostBPSeries(), ATRResource.getString("risk.ampere.BP.series"), SerieType.MAIN);
        }

        // Eight entries: the ex-post set without local contribution, and with portfolio weights
        // swapped for the ex-ante weights.
        if (isReconciliation()) {
        	addSeries(context.getExAntePtfWeights(), ATRResource.getString("risk.ampere.portfolio.weight"), SerieType.WEIGHT);
        	addSeries(context.getExPostAlphaSeries(), ATRResource.getString("risk.ampere.alpha.series"), SerieType.MAIN);
        	addSeries(context.getExPostRefFundReturnSeries(), ATRResource.getString("risk.ampere.fund.reference.series"), SerieType.RETURN);
        	addSeries(context.getExPostMutualFundBenchReturnSeries(), ATRResource.getString("risk.ampere.mutual.fund.bmk.series"), SerieType.RETURN);
        	addSeries(context.getExPostMSeries(), ATRResource.getString("risk.ampere.M.series"), SerieType.MAIN);
        	addSeries(context.getExPostBmkReturnSeries(), ATRResource.getString("risk.ampere.bmk.series"), SerieType.RETURN);
        	addSeries(context.getExPostPtfSeries(), ATRResource.getString("risk.ampere.portfolio.series"), SerieType.RETURN);
        	addSeries(context.getExPostBPSeries(), ATRResource.getString("risk.ampere.BP.series"), SerieType.MAIN);
        }
	}

	/**
	 * Currency allocation. It uses portfolio and benchmark currency series in place of plain
	 * return series, with D as the MAIN series. Ex-ante has no contribution series at all, while
	 * ex-post adds both local and portfolio base contribution. Counts without and with tracking
	 * error: EX_ANTE 3 and 6, EX_POST 6 and 9, ALL 3 and 6.
	 */
	public void visitCurrencyAllocation() {
        // Only three ex-ante entries: portfolio weights, portfolio currency returns and D.
        if (isExAnte()) {
        	addSeries(context.getExAntePtfWeights(), ATRResource.getString("risk.ampere.portfolio.weight"), SerieType.WEIGHT);
        	addSeries(context.getExAntePtfCurrencySeries(), ATRResource.getString("risk.ampere.portfolio.currency.series"), SerieType.RETURN);
        	addSeries(context.getExAnteDSeries(), ATRResource.getString("risk.ampere.D.series"), SerieType.MAIN);

            // Adds benchmark weights, benchmark currency returns and bets, but only when tracking
            // error is set.
            if (context.isTrackingError()) {
            	addSeries(context.getExAnteBmkWeights(), ATRResource.getString("risk.ampere.benchmark.weight"), SerieType.WEIGHT);
            	addSeries(context.getExAnteBmkCurrencySeries(), ATRResource.getString("risk.ampere.benchmark.currency.series"), SerieType.RETURN);
            	addSeries(context.getExAnteBetsSeries(), ATRResource.getString("risk.ampere.bets"), SerieType.WEIGHT);
            }
        }

        // Six ex-post entries. Unlike ex-ante, this includes the plain portfolio return series and
        // two CONTRIB series.
        if (isExPost()) {
        	addSeries(context.getExPostPtfWeights(), ATRResource.getString("risk.ampere.portfolio.weight"), SerieType.WEIGHT);
        	addSeries(context.getExPostPtfCurrencySeries(), ATRResource.getString("risk.ampere.portfolio.currency.series"), SerieType.RETURN);
        	addSeries(context.getExPostLocalContribSeries(), ATRResource.getString("risk.ampere.local.contrib.series"), SerieType.CONTRIB);
        	addSeries(context.getExPostPtfBaseContribSeries(), ATRResource.getString("risk.ampere.portfolio.base.contrib.series"), SerieType.CONTRIB);
        	addSeries(context.getExPostPtfSeries(), ATRResource.getString("risk.ampere.portfolio.series"), SerieType.RETURN);
        	addSeries(context.getExPostDSeries(), ATRResource.getString("risk.ampere.D.series"), SerieType.MAIN);

            // Ex-post counterparts of the three tracking-error series in the ex-ante branch.
            if (context.isTrackingError()) {
            	addSeries(context.getExPostBmkWeights(), ATRResource.getString("risk.ampere.benchmark.weight"), SerieType.WEIGHT);
            	addSeries(context.getExPostBmkCurrencySeries(), ATRResource.getString("risk.ampere.benchmark.currency.series"), SerieType.RETURN);
            	addSeries(context.getExPostBetsSeries(), ATRResource.getString("risk.ampere.bets"), SerieType.WEIGHT);
            }
        }

        // Ex-ante portfolio weights with ex-post currency returns and D. Neither the contribution
        // series nor the plain portfolio returns from the ex-post branch are added.
        if (isReconciliation()) {
        	addSeries(context.getExAntePtfWeights(), ATRResource.getString("risk.ampere.portfolio.weight"), SerieType.WEIGHT);
        	addSeries(context.getExPostPtfCurrencySeries(), ATRResource.getString("risk.ampere.portfolio.currency.series"), SerieType.RETURN);
        	addSeries(context.getExPostDSeries(), ATRResource.getString("risk.ampere.D.series"), SerieType.MAIN);

            // Benchmark weights and bets come from ex-ante while benchmark currency returns come
            // from ex-post. Inside this block the split follows the tag, not the block.
            if (context.isTrackingError()) {
            	addSeries(context.getExAnteBmkWeights(), ATRResource.getString("risk.ampere.benchmark.weight"), SerieType.WEIGHT);
            	addSeries(context.getExPostBmkCurrencySeries(), ATRResource.getString("risk.ampere.benchmark.currency.series"), SerieType.RETURN);
            	addSeries(context.getExAnteBetsSeries(), ATRResource.getString("risk.ampere.bets"), SerieType.WEIGHT);
            }
        }
	}

    /**
     * Market plus currency view. Every branch also requires tracking error, so with
     * isTrackingError false this method adds nothing in any mode and leaves the maps unchanged.
     * MAIN entries are BP, D and cross BP. Counts: 12 names for EX_ANTE, 13 for EX_POST (the extra
     * one is portfolio base contribution) and 12 for ALL.
     */
    public void visitMarketCurrency() {
        // Twelve ex-ante entries: three WEIGHT, five RETURN, one CONTRIB and three MAIN.
        if (isExAnte() && context.isTrackingError()) {
        	addSeries(context.getExAntePtfWeights(), ATRResource.getString("risk.ampere.portfolio.weight"), SerieType.WEIGHT);
        	addSeries(context.getExAnteBmkReturnSeries(), ATRResource.getString("risk.ampere.bmk.series"), SerieType.RETURN);
        	addSeries(context.getExAntePtfSeries(), ATRResource.getString("risk.ampere.portfolio.series"), SerieType.RETURN);
        	addSeries(context.getExAnteRefFundReturnSeries(), ATRResource.getString("risk.ampere.fund.reference.series"), SerieType.RETURN);
        	addSeries(context.getExAnteLocalContribSeries(), ATRResource.getString("risk.ampere.local.contrib.series"), SerieType.CONTRIB);
        	addSeries(context.getExAntePtfCurrencySeries(), ATRResource.getString("risk.ampere.portfolio.currency.series"), SerieType.RETURN);
        	addSeries(context.getExAnteBmkCurrencySeries(), ATRResource.getString("risk.ampere.benchmark.currency.series"), SerieType.RETURN);
        	addSeries(context.getExAnteBmkWeights(), ATRResource.getString("risk.ampere.benchmark.weight"), SerieType.WEIGHT);
        	addSeries(context.getExAnteBetsSeries(), ATRResource.getString("risk.ampere.bets"), SerieType.WEIGHT);
        	addSeries(context.getExAnteBPSeries(), ATRResource.getString("risk.ampere.BP.series"), SerieType.MAIN);
        	addSeries(context.getExAnteDSeries(), ATRResource.getString("risk.ampere.D.series"), SerieType.MAIN);
        	addSeries(context.getExAnteCrossBPSeries(), ATRResource.getString("risk.ampere.cross.BP.series"), SerieType.MAIN);
        }

        // The ex-ante set read from ex-post getters, plus the portfolio base contribution series,
        // for thirteen entries.
        if (isExPost() && context.isTrackingError()) {
        	addSeries(context.getExPostPtfWeights(), ATRResource.getString("risk.ampere.portfolio.weight"), SerieType.WEIGHT);
        	addSeries(context.getExPostBmkReturnSeries(), ATRResource.getString("risk.ampere.bmk.series"), SerieType.RETURN);
        	addSeries(context.getExPostPtfSeries(), ATRResource.getString("risk.ampere.portfolio.series"), SerieType.RETURN);
        	addSeries(context.getExPostRefFundReturnSeries(), ATRResource.getString("risk.ampere.fund.reference.series"), SerieType.RETURN);
        	addSeries(context.getExPostLocalContribSeries(), ATRResource.getString("risk.ampere.local.contrib.series"), SerieType.CONTRIB);
        	addSeries(context.getExPostPtfBaseContribSeries(), ATRResource.getString("risk.ampere.portfolio.base.contrib.series"), SerieType.CONTRIB);
        	addSeries(context.getExPostPtfCurrencySeries(), ATRResource.getString("risk.ampere.portfolio.currency.series"), SerieType.RETURN);
        	addSeries(context.getExPostBmkCurrencySeries(), ATRResource.getString("risk.ampere.benchmark.currency.series"), SerieType.RETURN);
        	addSeries(context.getExPostBmkWeights(), ATRResource.getString("risk.ampere.benchmark.weight"), SerieType.WEIGHT);
        	addSeries(context.getExPostBetsSeries(), ATRResource.getString("risk.ampere.bets"), SerieType.WEIGHT);
        	addSeries(context.getExPostBPSeries(), ATRResource.getString("risk.ampere.BP.series"), SerieType.MAIN);
        	addSeries(context.getExPostDSeries(), ATRResource.getString("risk.ampere.D.series"), SerieType.MAIN);
        	addSeries(context.getExPostCrossBPSeries(), ATRResource.getString("risk.ampere.cross.BP.series"), SerieType.MAIN);
        }

        // All three WEIGHT entries come from ex-ante and the other nine from ex-post. Base
        // contribution is kept and local contribution is left out, for twelve entries.
        if (isReconciliation() && context.isTrackingError()) {
        	addSeries(context.getExAntePtfWeights(), ATRResource.getString("risk.ampere.portfolio.weight"), SerieType.WEIGHT);
        	addSeries(context.getExAnteBmkWeights(), ATRResource.getString("risk.ampere.benchmark.weight"), SerieType.WEIGHT);
        	addSeries(context.getExAnteBetsSeries(), ATRResource.getString("risk.ampere.bets"), SerieType.WEIGHT);
        	addSeries(context.getExPostBmkReturnSeries(), ATRResource.getString("risk.ampere.bmk.series"), SerieType.RETURN);
        	addSeries(context.getExPostPtfSeries(), ATRResource.getString("risk.ampere.portfolio.series"), SerieType.RETURN);
        	addSeries(context.getExPostRefFundReturnSeries(), ATRResource.getString("risk.ampere.fund.reference.series"), SerieType.RETURN);
        	addSeries(context.getExPostPtfBaseContribSeries(), ATRResource.getString("risk.ampere.portfolio.base.contrib.series"), SerieType.CONTRIB);
        	addSeries(context.getExPostPtfCurrencySeries(), ATRResource.getString("risk.ampere.portfolio.currency.series"), SerieType.RETURN);
        	addSeries(context.getExPostBmkCurrencySeries(), ATRResource.getString("risk.ampere.benchmark.currency.series"), SerieType.RETURN);
        	addSeries(context.getExPostBPSeries(), ATRResource.getString("risk.ampere.BP.series"), SerieType.MAIN);
        	addSeries(context.getExPostDSeries(), ATRResource.getString("risk.ampere.D.series"), SerieType.MAIN);
        	addSeries(context.getExPostCrossBPSeries(), ATRResource.getString("risk.ampere.cross.BP.series"), SerieType.MAIN);
        }
    }

    /**
     * Multi-management. It is the smallest set, with four names in every mode: portfolio weights,
     * reference-fund and mutual-fund returns, and the MAIN M series. It has no tracking-error
     * check and no portfolio or benchmark return series.
     */
    public void visitMultiManagement() {
        // Four ex-ante entries.
        if (isExAnte()) {
        	addSeries(context.getExAntePtfWeights(), ATRResource.getString("risk.ampere.portfolio.weight"), SerieType.WEIGHT);
        	addSeries(context.getExAnteRefFundReturnSeries(), ATRResource.getString("risk.ampere.fund.reference.series"), SerieType.RETURN);
        	addSeries(context.getExAnteMutualFundBenchReturnSeries(), ATRResource.getString("risk.ampere.mutual.fund.bmk.series"), SerieType.RETURN);
            addSeries(context.getExAnteMSeries(), ATRResource.getString("risk.ampere.M.series"), SerieType.MAIN);
        }

        // The same four names, read from ex-post getters.
        if (isExPost()) {
        	addSeries(context.getExPostPtfWeights(), ATRResource.getString("risk.ampere.portfolio.weight"), SerieType.WEIGHT);
        	addSeries(context.getExPostRefFundReturnSeries(), ATRResource.getString("risk.ampere.fund.reference.series"), SerieType.RETURN);
        	addSeries(context.getExPostMutualFundBenchReturnSeries(), ATRResource.getString("risk.ampere.mutual.fund.bmk.series"), SerieType.RETURN);
        	addSeries(context.getExPostMSeries(), ATRResource.getString("risk.ampere.M.series"), SerieType.MAIN);
        }

        // Only the weights come from ex-ante; the reference-fund, mutual-fund and M series come
        // from ex-post.
        if (isReconciliation()) {
        	addSeries(context.getExAntePtfWeights(), ATRResource.getString("risk.ampere.portfolio.weight"), SerieType.WEIGHT);
        	addSeries(context.getExPostRefFundReturnSeries(), ATRResource.getString("risk.ampere.fund.reference.series"), SerieType.RETURN);
        	addSeries(context.getExPostMutualFundBenchReturnSeries(), ATRResource.getString("risk.ampere.mutual.fund.bmk.series"), SerieType.RETURN);
        	addSeries(context.getExPostMSeries(), ATRResource.getString("risk.ampere.M.series"), SerieType.MAIN);
        }
    }

    /**
     * Multi-management with alpha and currency. Every branch is gated on tracking error, so
     * nothing is added when it is off. Four MAIN names appear: alpha, cross M, cross alpha and M.
     * No branch adds a portfolio base contribution series. Counts: 12 names for EX_ANTE, 12 for
     * EX_POST and 11 for ALL.
     */
    public void visitMultiManagementAlphaCurrency() {
        // Twelve ex-ante entries: one WEIGHT, six RETURN, one CONTRIB and four MAIN.
        if (isExAnte() && context.isTrackingError()) {
        	addSeries(context.getExAnteAlphaSeries(), ATRResource.getString("risk.ampere.alpha.series"), SerieType.MAIN);
        	addSeries(context.getExAnteCrossMSeries(), ATRResource.getString("risk.ampere.cross.M.series"), SerieType.MAIN);
            addSeries(context.getExAntePtfWeights(), ATRResource.getString("risk.ampere.portfolio.weight"), SerieType.WEIGHT);
        	addSeries(context.getExAnteRefFundReturnSeries(), ATRResource.getString("risk.ampere.fund.reference.series"), SerieType.RETURN);
        	addSeries(context.getExAnteMutualFundBenchReturnSeries(), ATRResource.getString("risk.ampere.mutual.fund.bmk.series"), SerieType.RETURN);
        	addSeries(context.getExAnteCrossAlphaSeries(), ATRResource.getString("risk.ampere.cross.alpha.series"), SerieType.MAIN);
            addSeries(context.getExAnteMSeries(), ATRResource.getString("risk.ampere.M.series"), SerieType.MAIN);
            addSeries(context.getExAntePtfCurrencySeries(), ATRResource.getString("risk.ampere.portfolio.currency.series"), SerieType.RETURN);
            addSeries(context.getExAnteBmkCurrencySeries(), ATRResource.getString("risk.ampere.benchmark.currency.series"), SerieType.RETURN);
            addSeries(context.getExAntePtfSeries(), ATRResource.getString("risk.ampere.portfolio.series"), SerieType.RETURN);
            addSeries(context.getExAnteLocalContribSeries(), ATRResource.getString("risk.ampere.local.contrib.series"), SerieType.CONTRIB);
            addSeries(context.getExAnteBmkReturnSeries(), ATRResource.getString("risk.ampere.bmk.series"), SerieType.RETURN);
        }

        // The same twelve names as ex-ante, each read from its ex-post getter.
        if (isExPost() && context.isTrackingError()) {
        	addSeries(context.getExPostAlphaSeries(), ATRResource.getString("risk.ampere.alpha.series"), SerieType.MAIN);
            addSeries(context.getExPostCrossMSeries(), ATRResource.getString("risk.ampere.cross.M.series"), SerieType.MAIN);
            addSeries(context.getExPostPtfWeights(), ATRResource.getString("risk.ampere.portfolio.weight"), SerieType.WEIGHT);
        	addSeries(context.getExPostRefFundReturnSeries(), ATRResource.getString("risk.ampere.fund.reference.series"), SerieType.RETURN);
        	addSeries(context.getExPostMutualFundBenchReturnSeries(), ATRResource.getString("risk.ampere.mutual.fund.bmk.series"), SerieType.RETURN);
        	addSeries(context.getExPostCrossAlphaSeries(), ATRResource.getString("risk.ampere.cross.alpha.series"), SerieType.MAIN);
            addSeries(context.getExPostMSeries(), ATRResource.getString("risk.ampere.M.series"), SerieType.MAIN);
            addSeries(context.getExPostPtfCurrencySeries(), ATRResource.getString("risk.ampere.portfolio.currency.series"), SerieType.RETURN);
            addSeries(context.getExPostBmkCurrencySeries(), ATRResource.getString("risk.ampere.benchmark.currency.series"), SerieType.RETURN);
            addSeries(context.getExPostPtfSeries(), ATRResource.getString("risk.ampere.portfolio.series"), SerieType.RETURN);
            addSeries(context.getExPostLocalContribSeries(), ATRResource.getString("risk.ampere.local.contrib.series"), SerieType.CONTRIB);
            addSeries(context.getExPostBmkReturnSeries(), ATRResource.getString("risk.ampere.bmk.series"), SerieType.RETURN);
        }

        // Eleven entries: the ex-post set without local contribution, using the ex-ante portfolio
        // weights.
        if (isReconciliation() && context.isTrackingError()) {
        	addSeries(context.getExAntePtfWeights(), ATRResource.getString("risk.ampere.portfolio.weight"), SerieType.WEIGHT);
            addSeries(context.getExPostAlphaSeries(), ATRResource.getString("risk.ampere.alpha.series"), SerieType.MAIN);
            addSeries(context.getExPostCrossMSeries(), ATRResource.getString("risk.ampere.cross.M.series"), SerieType.MAIN);
        	addSeries(context.getExPostRefFundReturnSeries(), ATRResource.getString("risk.ampere.fund.reference.series"), SerieType.RETURN);
        	addSeries(context.getExPostMutualFundBenchReturnSeries(), ATRResource.getString("risk.ampere.mutual.fund.bmk.series"), SerieType.RETURN);
        	addSeries(context.getExPostCrossAlphaSeries(), ATRResource.getString("risk.ampere.cross.alpha.series"), SerieType.MAIN);
            addSeries(context.getExPostMSeries(), ATRResource.getString("risk.ampere.M.series"), SerieType.MAIN);
            addSeries(context.getExPostPtfCurrencySeries(), ATRResource.getString("risk.ampere.portfolio.currency.series"), SerieType.RETURN);
            addSeries(context.getExPostBmkCurrencySeries(), ATRResource.getString("risk.ampere.benchmark.currency.series"), SerieType.RETURN);
        	addSeries(context.getExPostPtfSeries(), ATRResource.getString("risk.ampere.portfolio.series"), SerieType.RETURN);
            addSeries(context.getExPostBmkReturnSeries(), ATRResource.getString("risk.ampere.bmk.series"), SerieType.RETURN);
        }
    }

	/**
	 * Market plus multi-management. There is no tracking-error check, and the MAIN names are BP
	 * and M. Counts: 8 names for EX_ANTE, 8 for EX_POST and 7 for ALL.
	 */
	public void visitMarketMultiManagement() {
        // Eight ex-ante entries, covering both reference-fund and mutual-fund returns.
        if (isExAnte()) {
        	addSeries(context.getExAntePtfWeights(), ATRResource.getString("risk.ampere.portfolio.weight"), SerieType.WEIGHT);
        	addSeries(context.getExAnteBmkReturnSeries(), ATRResource.getString("risk.ampere.bmk.series"), SerieType.RETURN);
        	addSeries(context.getExAntePtfSeries(), ATRResource.getString("risk.ampere.portfolio.series"), SerieType.RETURN);
        	addSeries(context.getExAnteRefFundReturnSeries(), ATRResource.getString("risk.ampere.fund.reference.series"), SerieType.RETURN);
        	addSeries(context.getExAnteBPSeries(), ATRResource.getString("risk.ampere.BP.series"), SerieType.MAIN);
        	addSeries(context.getExAnteLocalContribSeries(), ATRResource.getString("risk.ampere.local.contrib.series"), SerieType.CONTRIB);
        	addSeries(context.getExAnteMutualFundBenchReturnSeries(), ATRResource.getString("risk.ampere.mutual.fund.bmk.series"), SerieType.RETURN);
        	addSeries(context.getExAnteMSeries(), ATRResource.getString("risk.ampere.M.series"), SerieType.MAIN);
        }

        // The same eight names, taken from ex-post getters.
        if (isExPost()) {
        	addSeries(context.getExPostPtfWeights(), ATRResource.getString("risk.ampere.portfolio.weight"), SerieType.WEIGHT);
        	addSeries(context.getExPostBmkReturnSeries(), ATRResource.getString("risk.ampere.bmk.series"), SerieType.RETURN);
        	addSeries(context.getExPostPtfSeries(), ATRResource.getString("risk.ampere.portfolio.series"), SerieType.RETURN);
        	addSeries(context.getExPostRefFundReturnSeries(), ATRResource.getString("risk.ampere.fund.reference.series"), SerieType.RETURN);
            addSeries(context.getExPostBPSeries(), ATRResource.getString("risk.ampere.BP.series"), SerieType.MAIN);
            addSeries(context.getExPostLocalContribSeries(), ATRResource.getString("risk.ampere.local.contrib.series"), SerieType.CONTRIB);
        	addSeries(context.getExPostMutualFundBenchReturnSeries(), ATRResource.getString("risk.ampere.mutual.fund.bmk.series"), SerieType.RETURN);
        	addSeries(context.getExPostMSeries(), ATRResource.getString("risk.ampere.M.series"), SerieType.MAIN);
        }

        // Seven entries: ex-ante portfolio weights, with every other series from ex-post and no
        // local contribution.
        if (isReconciliation()) {
            addSeries(context.getExAntePtfWeights(), ATRResource.getString("risk.ampere.portfolio.weight"), SerieType.WEIGHT);
            addSeries(context.getExPostBmkReturnSeries(), ATRResource.getString("risk.ampere.bmk.series"), SerieType.RETURN);
            addSeries(context.getExPostPtfSeries(), ATRResource.getString("risk.ampere.portfolio.series"), SerieType.RETURN);
            addSeries(context.getExPostRefFundReturnSeries(), ATRResource.getString("risk.ampere.fund.reference.series"), SerieType.RETURN);
            addSeries(context.getExPostBPSeries(), ATRResource.getString("risk.ampere.BP.series"), SerieType.MAIN);
            addSeries(context.getExPostMutualFundBenchReturnSeries(), ATRResource.getString("risk.ampere.mutual.fund.bmk.series"), SerieType.RETURN);
        	addSeries(context.getExPostMSeries(), ATRResource.getString("risk.ampere.M.series"), SerieType.MAIN);
        }
	}

    /**
     * Hybrid effects, the largest set. It is gated on tracking error in every branch and includes
     * all seven MAIN names used in this class: BP, M, alpha, D, cross alpha, cross M and cross BP.
     * Counts: EX_ANTE 17, EX_POST 18 (the ex-ante names plus portfolio base contribution), and ALL
     * 17 (the ex-post names minus local contribution).
     */
    public void visitHybridEffects() {
        // Seventeen ex-ante entries: three WEIGHT, six RETURN, one CONTRIB and seven MAIN.
        if (isExAnte() && context.isTrackingError()) {
        	addSeries(context.getExAntePtfWeights(), ATRResource.getString("risk.ampere.portfolio.weight"), SerieType.WEIGHT);
        	addSeries(context.getExAnteBmkWeights(), ATRResource.getString("risk.ampere.benchmark.weight"), SerieType.WEIGHT);
        	addSeries(context.getExAnteBmkReturnSeries(), ATRResource.getString("risk.ampere.bmk.series"), SerieType.RETURN);
        	addSeries(context.getExAntePtfSeries(), ATRResource.getString("risk.ampere.portfolio.series"), SerieType.RETURN);
        	addSeries(context.getExAntePtfCurrencySeries(), ATRResource.getString("risk.ampere.portfolio.currency.series"), SerieType.RETURN);
        	addSeries(context.getExAnteBmkCurrencySeries(), ATRResource.getString("risk.ampere.benchmark.currency.series"), SerieType.RETURN);
        	addSeries(context.getExAnteRefFundReturnSeries(), ATRResource.getString("risk.ampere.fund.reference.series"), SerieType.RETURN);
        	addSeries(context.getExAnteMutualFundBenchReturnSeries(), ATRResource.getString("risk.ampere.mutual.fund.bmk.series"), SerieType.RETURN);
        	addSeries(context.getExAnteBetsSeries(), ATRResource.getString("risk.ampere.bets"), SerieType.WEIGHT);
            addSeries(context.getExAnteLocalContribSeries(), ATRResource.getString("risk.ampere.local.contrib.series"), SerieType.CONTRIB);
            addSeries(context.getExAnteBPSeries(), ATRResource.getString("risk.ampere.BP.series"), SerieType.MAIN);
        	addSeries(context.getExAnteMSeries(), ATRResource.getString("risk.ampere.M.series"), SerieType.MAIN);
        	addSeries(context.getExAnteAlphaSeries(), ATRResource.getString("risk.ampere.alpha.series"), SerieType.MAIN);
        	addSeries(context.getExAnteDSeries(), ATRResource.getString("risk.ampere.D.series"), SerieType.MAIN);
        	addSeries(context.getExAnteCrossAlphaSeries(), ATRResource.getString("risk.ampere.cross.alpha.series"), SerieType.MAIN);
        	addSeries(context.getExAnteCrossMSeries(), ATRResource.getString("risk.ampere.cross.M.series"), SerieType.MAIN);
        	addSeries(context.getExAnteCrossBPSeries(), ATRResource.getString("risk.ampere.cross.BP.series"), SerieType.MAIN);
        }

        // Eighteen entries. Both local and portfolio base contribution are present, the only
        // branch-level difference from ex-ante.
        if (isExPost() && context.isTrackingError()) {
        	addSeries(context.getExPostPtfWeights(), ATRResource.getString("risk.ampere.portfolio.weight"), SerieType.WEIGHT);
        	addSeries(context.getExPostBmkWeights(), ATRResource.getString("risk.ampere.benchmark.weight"), SerieType.WEIGHT);
        	addSeries(context.getExPostBmkReturnSeries(), ATRResource.getString("risk.ampere.bmk.series"), SerieType.RETURN);
        	addSeries(context.getExPostPtfSeries(), ATRResource.getString("risk.ampere.portfolio.series"), SerieType.RETURN);
        	addSeries(context.getExPostPtfCurrencySeries(), ATRResource.getString("risk.ampere.portfolio.currency.series"), SerieType.RETURN);
        	addSeries(context.getExPostBmkCurrencySeries(), ATRResource.getString("risk.ampere.benchmark.currency.series"), SerieType.RETURN);
        	addSeries(context.getExPostRefFundReturnSeries(), ATRResource.getString("risk.ampere.fund.reference.series"), SerieType.RETURN);
        	addSeries(context.getExPostMutualFundBenchReturnSeries(), ATRResource.getString("risk.ampere.mutual.fund.bmk.series"), SerieType.RETURN);
        	addSeries(context.getExPostLocalContribSeries(), ATRResource.getString("risk.ampere.local.contrib.series"), SerieType.CONTRIB);
        	addSeries(context.getExPostPtfBaseContribSeries(), ATRResource.getString("risk.ampere.portfolio.base.contrib.series"), SerieType.CONTRIB);
        	addSeries(context.getExPostBetsSeries(), ATRResource.getString("risk.ampere.bets"), SerieType.WEIGHT);
        	addSeries(context.getExPostBPSeries(), ATRResource.getString("risk.ampere.BP.series"), SerieType.MAIN);
        	addSeries(context.getExPostMSeries(), ATRResource.getString("risk.ampere.M.series"), SerieType.MAIN);
        	addSeries(context.getExPostAlphaSeries(), ATRResource.getString("risk.ampere.alpha.series"), SerieType.MAIN);
        	addSeries(context.getExPostDSeries(), ATRResource.getString("risk.ampere.D.series"), SerieType.MAIN);
            addSeries(context.getExPostCrossAlphaSeries(), ATRResource.getString("risk.ampere.cross.alpha.series"), SerieType.MAIN);
            addSeries(context.getExPostCrossMSeries(), ATRResource.getString("risk.ampere.cross.M.series"), SerieType.MAIN);
            addSeries(context.getExPostCrossBPSeries(), ATRResource.getString("risk.ampere.cross.BP.series"), SerieType.MAIN);
        }

        // Ex-ante weights, benchmark weights and bets. Everything else comes from ex-post, with
        // base contribution kept and local contribution dropped, for seventeen entries.
        if (isReconciliation() && context.isTrackingError()) {
        	addSeries(context.getExAntePtfWeights(), ATRResource.getString("risk.ampere.portfolio.weight"), SerieType.WEIGHT);
        	addSeries(context.getExAnteBmkWeights(), ATRResource.getString("risk.ampere.benchmark.weight"), SerieType.WEIGHT);
        	addSeries(context.getExAnteBetsSeries(), ATRResource.getString("risk.ampere.bets"), SerieType.WEIGHT);
        	addSeries(context.getExPostBmkReturnSeries(), ATRResource.getString("risk.ampere.bmk.series"), SerieType.RETURN);
        	addSeries(context.getExPostPtfSeries(), ATRResource.getString("risk.ampere.portfolio.series"), SerieType.RETURN);
        	addSeries(context.getExPostPtfCurrencySeries(), ATRResource.getString("risk.ampere.portfolio.currency.series"), SerieType.RETURN);
        	addSeries(context.getExPostBmkCurrencySeries(), ATRResource.getString("risk.ampere.benchmark.currency.series"), SerieType.RETURN);
        	addSeries(context.getExPostRefFundReturnSeries(), ATRResource.getString("risk.ampere.fund.reference.series"), SerieType.RETURN);
        	addSeries(context.getExPostMutualFundBenchReturnSeries(), ATRResource.getString("risk.ampere.mutual.fund.bmk.series"), SerieType.RETURN);
        	addSeries(context.getExPostPtfBaseContribSeries(), ATRResource.getString("risk.ampere.portfolio.base.contrib.series"), SerieType.CONTRIB);
        	addSeries(context.getExPostBPSeries(), ATRResource.getString("risk.ampere.BP.series"), SerieType.MAIN);
        	addSeries(context.getExPostMSeries(), ATRResource.getString("risk.ampere.M.series"), SerieType.MAIN);
        	addSeries(context.getExPostAlphaSeries(), ATRResource.getString("risk.ampere.alpha.series"), SerieType.MAIN);
        	addSeries(context.getExPostDSeries(), ATRResource.getString("risk.ampere.D.series"), SerieType.MAIN);
        	addSeries(context.getExPostCrossAlphaSeries(), ATRResource.getString("risk.ampere.cross.alpha.series"), SerieType.MAIN);
        	addSeries(context.getExPostCrossMSeries(), ATRResource.getString("risk.ampere.cross.M.series"), SerieType.MAIN);
        	addSeries(context.getExPostCrossBPSeries(), ATRResource.getString("risk.ampere.cross.BP.series"), SerieType.MAIN);
        }
	}

	/**
	 * Currency view without tracking-error checks. Its MAIN names are only the three cross series:
	 * cross alpha, cross M and cross BP. No branch adds D or base contribution. Counts: 10 names
	 * for EX_ANTE, 10 for EX_POST and 9 for ALL.
	 */
	public void visitCurrency() {
        // Ten ex-ante entries: one WEIGHT, five RETURN, one CONTRIB and three MAIN.
        if (isExAnte()) {
        	addSeries(context.getExAnteBmkReturnSeries(), ATRResource.getString("risk.ampere.bmk.series"), SerieType.RETURN);
        	addSeries(context.getExAntePtfSeries(), ATRResource.getString("risk.ampere.portfolio.series"), SerieType.RETURN);
            addSeries(context.getExAnteRefFundReturnSeries(), ATRResource.getString("risk.ampere.fund.reference.series"), SerieType.RETURN);
        	addSeries(context.getExAnteMutualFundBenchReturnSeries(), ATRResource.getString("risk.ampere.mutual.fund.bmk.series"), SerieType.RETURN);
            addSeries(context.getExAnteLocalContribSeries(), ATRResource.getString("risk.ampere.local.contrib.series"), SerieType.CONTRIB);
            addSeries(context.getExAntePtfWeights(), ATRResource.getString("risk.ampere.portfolio.weight"), SerieType.WEIGHT);
            addSeries(context.getExAntePtfCurrencySeries(), ATRResource.getString("risk.ampere.portfolio.currency.series"), SerieType.RETURN);
        	addSeries(context.getExAnteCrossAlphaSeries(), ATRResource.getString("risk.ampere.cross.alpha.series"), SerieType.MAIN);
        	addSeries(context.getExAnteCrossMSeries(), ATRResource.getString("risk.ampere.cross.M.series"), SerieType.MAIN);
        	addSeries(context.getExAnteCrossBPSeries(), ATRResource.getString("risk.ampere.cross.BP.series"), SerieType.MAIN);
        }

        // The same ten names, read from ex-post getters.
        if (isExPost()) {
        	addSeries(context.getExPostBmkReturnSeries(), ATRResource.getString("risk.ampere.bmk.series"), SerieType.RETURN);
        	addSeries(context.getExPostPtfSeries(), ATRResource.getString("risk.ampere.portfolio.series"), SerieType.RETURN);
        	addSeries(context.getExPostRefFundReturnSeries(), ATRResource.getString("risk.ampere.fund.reference.series"), SerieType.RETURN);
        	addSeries(context.getExPostMutualFundBenchReturnSeries(), ATRResource.getString("risk.ampere.mutual.fund.bmk.series"), SerieType.RETURN);
            addSeries(context.getExPostPtfWeights(), ATRResource.getString("risk.ampere.portfolio.weight"), SerieType.WEIGHT);
        	addSeries(context.getExPostPtfCurrencySeries(), ATRResource.getString("risk.ampere.portfolio.currency.series"), SerieType.RETURN);
            addSeries(context.getExPostLocalContribSeries(), ATRResource.getString("risk.ampere.local.contrib.series"), SerieType.CONTRIB);
            addSeries(context.getExPostCrossAlphaSeries(), ATRResource.getString("risk.ampere.cross.alpha.series"), SerieType.MAIN);
            addSeries(context.getExPostCrossMSeries(), ATRResource.getString("risk.ampere.cross.M.series"), SerieType.MAIN);
            addSeries(context.getExPostCrossBPSeries(), ATRResource.getString("risk.ampere.cross.BP.series"), SerieType.MAIN);
        }

        // Nine entries: ex-ante portfolio weights, with every other series from ex-post except
        // local contribution.
        if (isReconciliation()) {
        	addSeries(context.getExAntePtfWeights(), ATRResource.getString("risk.ampere.portfolio.weight"), SerieType.WEIGHT);
        	addSeries(context.getExPostBmkReturnSeries(), ATRResource.getString("risk.ampere.bmk.series"), SerieType.RETURN);
        	addSeries(context.getExPostPtfSeries(), ATRResource.getString("risk.ampere.portfolio.series"), SerieType.RETURN);
        	addSeries(context.getExPostRefFundReturnSeries(), ATRResource.getString("risk.ampere.fund.reference.series"), SerieType.RETURN);
        	addSeries(context.getExPostMutualFundBenchReturnSeries(), ATRResource.getString("risk.ampere.mutual.fund.bmk.series"), SerieType.RETURN);
        	addSeries(context.getExPostPtfCurrencySeries(), ATRResource.getString("risk.ampere.portfolio.currency.series"), SerieType.RETURN);
        	addSeries(context.getExPostCrossAlphaSeries(), ATRResource.getString("risk.ampere.cross.alpha.series"), SerieType.MAIN);
        	addSeries(context.getExPostCrossMSeries(), ATRResource.getString("risk.ampere.cross.M.series"), SerieType.MAIN);
        	addSeries(context.getExPostCrossBPSeries(), ATRResource.getString("risk.ampere.cross.BP.series"), SerieType.MAIN);
        }
    }

    /**
     * The names of visitCurrencyReturnCurrency plus alpha, M and BP in every mode, all tagged
     * MAIN. There is no tracking-error check. Counts: 14 names for EX_ANTE, 15 for EX_POST (with
     * base contribution) and 14 for ALL (base contribution kept, local contribution dropped).
     */
    public void visitPtfLocalReturnCurrency() {
        // Fourteen ex-ante entries, six of them MAIN.
        if (isExAnte()) {
            addSeries(context.getExAnteBmkReturnSeries(), ATRResource.getString("risk.ampere.bmk.series"), SerieType.RETURN);
            addSeries(context.getExAnteAlphaSeries(), ATRResource.getString("risk.ampere.alpha.series"), SerieType.MAIN);
        	addSeries(context.getExAntePtfSeries(), ATRResource.getString("risk.ampere.portfolio.series"), SerieType.RETURN);
        	addSeries(context.getExAnteDSeries(), ATRResource.getString("risk.ampere.D.series"), SerieType.MAIN);
        	addSeries(context.getExAnteRefFundReturnSeries(), ATRResource.getString("risk.ampere.fund.reference.series"), SerieType.RETURN);
        	addSeries(context.getExAnteMutualFundBenchReturnSeries(), ATRResource.getString("risk.ampere.mutual.fund.bmk.series"), SerieType.RETURN);
        	addSeries(context.getExAnteMSeries(), ATRResource.getString("risk.ampere.M.series"), SerieType.MAIN);
        	addSeries(context.getExAnteBPSeries(), ATRResource.getString("risk.ampere.BP.series"), SerieType.MAIN);
        	addSeries(context.getExAnteLocalContribSeries(), ATRResource.getString("risk.ampere.local.contrib.series"), SerieType.CONTRIB);
        	addSeries(context.getExAntePtfWeights(), ATRResource.getString("risk.ampere.portfolio.weight"), SerieType.WEIGHT);
        	addSeries(context.getExAntePtfCurrencySeries(), ATRResource.getString("risk.ampere.portfolio.currency.series"), SerieType.RETURN);
        	addSeries(context.getExAnteCrossAlphaSeries(), ATRResource.getString("risk.ampere.cross.alpha.series"), SerieType.MAIN);
        	addSeries(context.getExAnteCrossMSeries(), ATRResource.getString("risk.ampere.cross.M.series"), SerieType.MAIN);
        	addSeries(context.getExAnteCrossBPSeries(), ATRResource.getString("risk.ampere.cross.BP.series"), SerieType.MAIN);
        }

        // Fifteen entries: the ex-ante names from ex-post getters, plus portfolio base
        // contribution.
        if (isExPost()) {
        	addSeries(context.getExPostBPSeries(), ATRResource.getString("risk.ampere.BP.series"), SerieType.MAIN);
        	addSeries(context.getExPostBmkReturnSeries(), ATRResource.getString("risk.ampere.bmk.series"), SerieType.RETURN);
        	addSeries(context.getExPostAlphaSeries(), ATRResource.getString("risk.ampere.alpha.series"), SerieType.MAIN);
        	addSeries(context.getExPostPtfSeries(), ATRResource.getString("risk.ampere.portfolio.series"), SerieType.RETURN);
        	addSeries(context.getExPostRefFundReturnSeries(), ATRResource.getString("risk.ampere.fund.reference.series"), SerieType.RETURN);
        	addSeries(context.getExPostMutualFundBenchReturnSeries(), ATRResource.getString("risk.ampere.mutual.fund.bmk.series"), SerieType.RETURN);
        	addSeries(context.getExPostMSeries(), ATRResource.getString("risk.ampere.M.series"), SerieType.MAIN);
        	addSeries(context.getExPostPtfWeights(), ATRResource.getString("risk.ampere.portfolio.weight"), SerieType.WEIGHT);
        	addSeries(context.getExPostPtfCurrencySeries(), ATRResource.getString("risk.ampere.portfolio.currency.series"), SerieType.RETURN);
        	addSeries(context.getExPostLocalContribSeries(), ATRResource.getString("risk.ampere.local.contrib.series"), SerieType.CONTRIB);
        	addSeries(context.getExPostPtfBaseContribSeries(), ATRResource.getString("risk.ampere.portfolio.base.contrib.series"), SerieType.CONTRIB);
        	addSeries(context.getExPostDSeries(), ATRResource.getString("risk.ampere.D.series"), SerieType.MAIN);
        	addSeries(context.getExPostCrossAlphaSeries(), ATRResource.getString("risk.ampere.cross.alpha.series"), SerieType.MAIN);
        	addSeries(context.getExPostCrossMSeries(), ATRResource.getString("risk.ampere.cross.M.series"), SerieType.MAIN);
        	addSeries(context.getExPostCrossBPSeries(), ATRResource.getString("risk.ampere.cross.BP.series"), SerieType.MAIN);
        }

        // Fourteen entries, following the same reconciliation split as the other methods, with
        // portfolio weights taken from ex-ante.
        if (isReconciliation()) {
        	addSeries(context.getExAntePtfWeights(), ATRResource.getString("risk.ampere.portfolio.weight"), SerieType.WEIGHT);
        	addSeries(context.getExPostBPSeries(), ATRResource.getString("risk.ampere.BP.series"), SerieType.MAIN);
        	addSeries(context.getExPostBmkReturnSeries(), ATRResource.getString("risk.ampere.bmk.series"), SerieType.RETURN);
        	addSeries(context.getExPostAlphaSeries(), ATRResource.getString("risk.ampere.alpha.series"), SerieType.MAIN);
        	addSeries(context.getExPostPtfSeries(), ATRResource.getString("risk.ampere.portfolio.series"), SerieType.RETURN);
        	addSeries(context.getExPostRefFundReturnSeries(), ATRResource.getString("risk.ampere.fund.reference.series"), SerieType.RETURN);
        	addSeries(context.getExPostMutualFundBenchReturnSeries(), ATRResource.getString("risk.ampere.mutual.fund.bmk.series"), SerieType.RETURN);
        	addSeries(context.getExPostMSeries(), ATRResource.getString("risk.ampere.M.series"), SerieType.MAIN);
        	addSeries(context.getExPostPtfCurrencySeries(), ATRResource.getString("risk.ampere.portfolio.currency.series"), SerieType.RETURN);
        	addSeries(context.getExPostPtfBaseContribSeries(), ATRResource.getString("risk.ampere.portfolio.base.contrib.series"), SerieType.CONTRIB);
        	addSeries(context.getExPostDSeries(), ATRResource.getString("risk.ampere.D.series"), SerieType.MAIN);
        	addSeries(context.getExPostCrossAlphaSeries(), ATRResource.getString("risk.ampere.cross.alpha.series"), SerieType.MAIN);
        	addSeries(context.getExPostCrossMSeries(), ATRResource.getString("risk.ampere.cross.M.series"), SerieType.MAIN);
        	addSeries(context.getExPostCrossBPSeries(), ATRResource.getString("risk.ampere.cross.BP.series"), SerieType.MAIN);
        }
    }

    /**
     * The names of visitCurrency plus D in every mode, plus portfolio base contribution in EX_POST
     * and ALL. There is no tracking-error check. Counts: 11 names for EX_ANTE, 12 for EX_POST and
     * 11 for ALL.
     */
    public void visitCurrencyReturnCurrency() {
        // Eleven ex-ante entries: the ten of visitCurrency's ex-ante branch plus D.
        if (isExAnte()) {
        	addSeries(context.getExAnteBmkReturnSeries(), ATRResource.getString("risk.ampere.bmk.series"), SerieType.RETURN);
        	addSeries(context.getExAntePtfSeries(), ATRResource.getString("risk.ampere.portfolio.series"), SerieType.RETURN);
        	addSeries(context.getExAnteDSeries(), ATRResource.getString("risk.ampere.D.series"), SerieType.MAIN);
        	addSeries(context.getExAnteRefFundReturnSeries(), ATRResource.getString("risk.ampere.fund.reference.series"), SerieType.RETURN);
        	addSeries(context.getExAnteMutualFundBenchReturnSeries(), ATRResource.getString("risk.ampere.mutual.fund.bmk.series"), SerieType.RETURN);
        	addSeries(context.getExAnteLocalContribSeries(), ATRResource.getString("risk.ampere.local.contrib.series"), SerieType.CONTRIB);
        	addSeries(context.getExAntePtfWeights(), ATRResource.getString("risk.ampere.portfolio.weight"), SerieType.WEIGHT);
        	addSeries(context.getExAntePtfCurrencySeries(), ATRResource.getString("risk.ampere.portfolio.currency.series"), SerieType.RETURN);
        	addSeries(context.getExAnteCrossAlphaSeries(), ATRResource.getString("risk.ampere.cross.alpha.series"), SerieType.MAIN);
        	addSeries(context.getExAnteCrossMSeries(), ATRResource.getString("risk.ampere.cross.M.series"), SerieType.MAIN);
        	addSeries(context.getExAnteCrossBPSeries(), ATRResource.getString("risk.ampere.cross.BP.series"), SerieType.MAIN);
        }

        // Twelve entries: the eleven ex-ante names read from ex-post getters, plus portfolio base
        // contribution.
        if (isExPost()) {
            addSeries(context.getExPostBmkReturnSeries(), ATRResource.getString("risk.ampere.bmk.series"), SerieType.RETURN);
            addSeries(context.getExPostPtfSeries(), ATRResource.getString("risk.ampere.portfolio.series"), SerieType.RETURN);
            addSeries(context.getExPostRefFundReturnSeries(), ATRResource.getString("risk.ampere.fund.reference.series"), SerieType.RETURN);
            addSeries(context.getExPostMutualFundBenchReturnSeries(), ATRResource.getString("risk.ampere.mutual.fund.bmk.series"), SerieType.RETURN);
        	addSeries(context.getExPostPtfWeights(), ATRResource.getString("risk.ampere.portfolio.weight"), SerieType.WEIGHT);
        	addSeries(context.getExPostPtfCurrencySeries(), ATRResource.getString("risk.ampere.portfolio.currency.series"), SerieType.RETURN);
        	addSeries(context.getExPostLocalContribSeries(), ATRResource.getString("risk.ampere.local.contrib.series"), SerieType.CONTRIB);
        	addSeries(context.getExPostPtfBaseContribSeries(), ATRResource.getString("risk.ampere.portfolio.base.contrib.series"), SerieType.CONTRIB);
        	addSeries(context.getExPostDSeries(), ATRResource.getString("risk.ampere.D.series"), SerieType.MAIN);
            addSeries(context.getExPostCrossAlphaSeries(), ATRResource.getString("risk.ampere.cross.alpha.series"), SerieType.MAIN);
            addSeries(context.getExPostCrossMSeries(), ATRResource.getString("risk.ampere.cross.M.series"), SerieType.MAIN);
            addSeries(context.getExPostCrossBPSeries(), ATRResource.getString("risk.ampere.cross.BP.series"), SerieType.MAIN);
        }

        // Eleven entries: ex-ante weights, with all else from ex-post, base contribution included
        // and local contribution left out.
        if (isReconciliation()) {
        	addSeries(context.getExAntePtfWeights(), ATRResource.getString("risk.ampere.portfolio.weight"), SerieType.WEIGHT);
        	addSeries(context.getExPostBmkReturnSeries(), ATRResource.getString("risk.ampere.bmk.series"), SerieType.RETURN);
        	addSeries(context.getExPostPtfSeries(), ATRResource.getString("risk.ampere.portfolio.series"), SerieType.RETURN);
        	addSeries(context.getExPostRefFundReturnSeries(), ATRResource.getString("risk.ampere.fund.reference.series"), SerieType.RETURN);
        	addSeries(context.getExPostMutualFundBenchReturnSeries(), ATRResource.getString("risk.ampere.mutual.fund.bmk.series"), SerieType.RETURN);
        	addSeries(context.getExPostPtfCurrencySeries(), ATRResource.getString("risk.ampere.portfolio.currency.series"), SerieType.RETURN);
        	addSeries(context.getExPostPtfBaseContribSeries(), ATRResource.getString("risk.ampere.portfolio.base.contrib.series"), SerieType.CONTRIB);
        	addSeries(context.getExPostDSeries(), ATRResource.getString("risk.ampere.D.series"), SerieType.MAIN);
        	addSeries(context.getExPostCrossAlphaSeries(), ATRResource.getString("risk.ampere.cross.alpha.series"), SerieType.MAIN);
        	addSeries(context.getExPostCrossMSeries(), ATRResource.getString("risk.ampere.cross.M.series"), SerieType.MAIN);
        	addSeries(context.getExPostCrossBPSeries(), ATRResource.getString("risk.ampere.cross.BP.series"), SerieType.MAIN);
        }
    }

    /**
     * Adds nothing. After this call, a reader of the getters sees whatever earlier visits stored,
     * which is an empty map for a new visitor.
     */
    public void visitUnknown() {
    }

    /**
     * The constant is on the left of equals, so a null calculMethod yields false instead of
     * throwing, and in that case every visit method adds nothing.
     */
    private boolean isExPost() {
        return RiskAmpereViewSeriesOperationContext.CalculMethod.EX_POST.equals(calculMethod);
    }

    /**
     * Same comparison pattern as isExPost, but against EX_ANTE.
     */
    private boolean isExAnte() {
        return RiskAmpereViewSeriesOperationContext.CalculMethod.EX_ANTE.equals(calculMethod);
    }

    // Reconciliation corresponds to the ALL calculation method.
    private boolean isReconciliation() {
        // ALL is handled by its own branch in every visit method, so the ex-ante and ex-post
        // series are not both added. Instead, one mixed set is built that takes weights from
        // ex-ante and everything else from ex-post.
        return RiskAmpereViewSeriesOperationContext.CalculMethod.ALL.equals(calculMethod);
    }
}

/*
 * Supplies column definitions and data for a client view that sets portfolio indicator effects
 * against benchmark indicator effects. The data comes from a remote PerfEffectsService. Static
 * AttrField arrays describe each portfolio and benchmark column. IndicatorWrapper arrays group
 * end-of-period values with their weighted contributions for the exposure, movement and cross-tab
 * getters. getPerfEffects serves lists from a per-instance cache keyed by portfolio, frequency and
 * date, and loads missing entries page by page through loadPerfEffects. The cache holds one
 * configuration at a time, and calling the single-result getPortfolioPerfEffects empties it.
 */
package com.brabetor.attribtaux.client.restitution;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.bfw.exception.BsmApplicationException;
import com.brabetor.client.tablemodels.deprecated.AttrField;
import com.brabetor.gui.treetable.TreeTableModel;
import com.brabetor.interfaces.fia.ws.PerfEffectsService;
import com.brabetor.model.attr.AttxPerfEffects;
import com.brabetor.wservices.ServiceProxyFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Each overridden getter returns one of the shared static arrays or fields. Every caller therefore
 * gets the same instances, and writing into a returned array would change it for all providers.
 */
public class AttxPerfEffectsProvider extends AttxEffectsProvider
{
    /**
     * The segmentation column is typed TreeTableModel and has neither a format nor an expression,
     * unlike the numeric columns below; getSegmentationField returns it.
     */
    private final static AttrField FIELD_SEGMENTATION = new AttrField("SEGMENTATION", "Classification", TreeTableModel.class, null, null);
    /**
     * The weight columns read the weighting straight from the row. The contribution expressions
     * below call the same getters, and these two fields also form the weight pair at the head of
     * CROSS_INDICATORS_LIST.
     */
    private final static AttrField FIELD_PORTF_WEIGHT = new AttrField("portfWeighting", "attx.Poids", Double.class, "0.0000%", "e.getPortfWeighting()");
    private final static AttrField FIELD_BENCH_WEIGHT = new AttrField("benchWeighting", "attx.PoidsBench", Double.class, "0.0000%", "e.getBenchWeighting()");
    /**
     * Index 0 is the shift, 1 to 7 the begin values, 8 to 14 the end values, 15 the shift
     * contribution, 16 to 22 the begin contributions and 23 to 29 the end contributions, so each
     * contribution sits 15 places after its value. Each contribution expression stores the
     * weighting in w, rebinds e to the indicator, and yields e*w only when w is non-null and
     * non-zero and e is non-null, otherwise null. For example, a weight of 0.25 and an end
     * duration of 4.0 give 1.0.
     */
    private static final AttrField[] PORTFOLIO_INDICATORS = new AttrField[] {
        new AttrField("portfShift", "attx.PtfShift", Double.class, "0.0000%", "e.getPortfShift()"),
        new AttrField("portfBeginMaturity", "attx.PtfBeginMaturity", Double.class, "0.0000", "e.getPortfBeginMaturity()"),
        new AttrField("portfBeginDuration", "attx.PtfBeginDuration", Double.class, "0.0000", "e.getPortfBeginDuration()"),
        new AttrField("portfBeginModifDur", "attx.PtfBeginModifDuration", Double.class, "0.0000", "e.getPortfBeginModifDur()"),
        new AttrField("portfBeginConvexity", "attx.PtfBeginConvexity", Double.class, "0.0000", "e.getPortfBeginConvexity()"),
        new AttrField("portfBeginBpv", "attx.PtfBeginBPV", Double.class, "0.0000", "e.getPortfBeginBpv()"),
        new AttrField("portfBeginYtm", "attx.PtfBeginYTM", Double.class, "0.0000%", "e.getPortfBeginYtm()"),
        new AttrField("portfBeginSpread", "attx.PtfBeginSpread", Double.class, "0.0000%", "e.getPortfBeginSpread()"),
        new AttrField("portfEndMaturity", "attx.PtfEndMaturity", Double.class, "0.0000", "e.getPortfEndMaturity()"),
        new AttrField("portfEndDuration", "attx.PtfEndDuration", Double.class, "0.0000", "e.getPortfEndDuration()"),
        new AttrField("portfEndModifDur", "attx.PtfEndModifDuration", Double.class, "0.0000", "e.getPortfEndModifDur()"),
        new AttrField("portfEndConvexity", "attx.PtfEndConvexity", Double.class, "0.0000", "e.getPortfEndConvexity()"),
        new AttrField("portfEndBpv", "attx.PtfEndBPV", Double.class, "0.0000", "e.getPortfEndBpv()"),
        new AttrField("portfEndYtm", "attx.PtfEndYTM", Double.class, "0.0000%", "e.getPortfEndYtm()"),
        new AttrField("portfEndSpread", "attx.PtfEndSpread", Double.class, "0.0000%", "e.getPortfEndSpread()"),
        new AttrField("portfShiftContrib", "attx.PtfContribShift", Double.class, "0.0000%",   "w=e.getPortfWeighting();e=e.getPortfShift();(w!=null&&w!=0&&e!=null)? e*w : null"),
        new AttrField("portfBeginMaturityContrib", "attx.PtfContribBeginMaturity", Double.class, "0.0000",   "w=e.getPortfWeighting();e=e.getPortfBeginMaturity();(w!=null&&w!=0&&e!=null)? e*w : null"),
        new AttrField("portfBeginDurationContrib", "attx.PtfContribBeginDuration", Double.class, "0.0000",   "w=e.getPortfWeighting();e=e.getPortfBeginDuration();(w!=null&&w!=0&&e!=null)? e*w : null"),
        new AttrField("portfBeginModifDurContrib", "attx.PtfContribBeginModifDuration", Double.class, "0.0000",   "w=e.getPortfWeighting();e=e.getPortfBeginModifDur();(w!=null&&w!=0&&e!=null)? e*w : null"),
        new AttrField("portfBeginConvexityContrib", "attx.PtfContribBeginConvexity", Double.class, "0.0000",   "w=e.getPortfWeighting();e=e.getPortfBeginConvexity();(w!=null&&w!=0&&e!=null)? e*w : null"),
        new AttrField("portfBeginBpvContrib", "attx.PtfContribBeginBPV", Double.class, "0.0000",   "w=e.getPortfWeighting();e=e.getPortfBeginBpv();(w!=null&&w!=0&&e!=null)? e*w : null"),
        new AttrField("portfBeginYtmContrib", "attx.PtfContribBeginYTM", Double.class, "0.0000%",   "w=e.getPortfWeighting();e=e.getPortfBeginYtm();(w!=null&&w!=0&&e!=null)? e*w : null"),
        new AttrField("portfBeginSpreadContrib", "attx.PtfContribBeginSpread", Double.class, "0.0000%",   "w=e.getPortfWeighting();e=e.getPortfBeginSpread();(w!=null&&w!=0&&e!=null)? e*w : null"),
        new AttrField("portfEndMaturityContrib", "attx.PtfContribEndMaturity", Double.class, "0.0000",   "w=e.getPortfWeighting();e=e.getPortfEndMaturity();(w!=null&&w!=0&&e!=null)? e*w : null"),
        new AttrField("portfEndDurationContrib", "attx.PtfContribEndDuration", Double.class, "0.0000",   "w=e.getPortfWeighting();e=e.getPortfEndDuration();(w!=null&&w!=0&&e!=null)? e*w : null"),
        new AttrField("portfEndModifDurContrib", "attx.PtfContribEndModifDuration", Double.class, "0.0000",   "w=e.getPortfWeighting();e=e.getPortfEndModifDur();(w!=null&&w!=0&&e!=null)? e*w : null"),
        new AttrField("portfEndConvexityContrib", "attx.PtfContribEndConvexity", Double.class, "0.0000",   "w=e.getPortfWeighting();e=e.getPortfEndConvexity();(w!=null&&w!=0&&e!=null)? e*w : null"),
        new AttrField("portfEndBpvContrib", "attx.PtfContribEndBPV", Double.class, "0.0000",   "w=e.getPortfWeighting();e=e.getPortfEndBpv();(w!=null&&w!=0&&e!=null)? e*w : null"),
        new AttrField("portfEndYtmContrib", "attx.PtfContribEndYTM", Double.class, "0.0000%",   "w=e.getPortfWeighting();e=e.getPortfEndYtm();(w!=null&&w!=0&&e!=null)? e*w : null"),
        new AttrField("portfEndSpreadContrib", "attx.PtfContribEndSpread", Double.class, "0.0000%",   "w=e.getPortfWeighting();e=e.getPortfEndSpread();(w!=null&&w!=0&&e!=null)? e*w : null"),
    };
    /**
     * Uses the same 30-entry layout as PORTFOLIO_INDICATORS, built on the benchmark getters and
     * the benchmark weighting, so one index picks matching portfolio and benchmark columns.
     */
    private static final AttrField[] BENCHMARK_INDICATORS = new AttrField[] {
        new AttrField("benchShift", "attx.BchShift", Double.class, "0.0000%", "e.getBenchShift()"),
        new AttrField("benchBeginMaturity", "attx.BchBeginMaturity", Double.class, "0.0000", "e.getBenchBeginMaturity()"),
        new AttrField("benchBeginDuration", "attx.BchBeginDuration", Double.class, "0.0000", "e.getBenchBeginDuration()"),
        new AttrField("benchBeginModifDur", "attx.BchBeginModifDuration", Double.class, "0.0000", "e.getBenchBeginModifDur()"),
        new AttrField("benchBeginConvexity", "attx.BchBeginConvexity", Double.class, "0.0000", "e.getBenchBeginConvexity()"),
        new AttrField("benchBeginBpv", "attx.BchBeginBPV", Double.class, "0.0000", "e.getBenchBeginBpv()"),
        new AttrField("benchBeginYtm", "attx.BchBeginYTM", Double.class, "0.0000%", "e.getBenchBeginYtm()"),
        new AttrField("benchBeginSpread", "attx.BchBeginSpread", Double.class, "0.0000%", "e.getBenchBeginSpread()"),
        new AttrField("benchEndMaturity", "attx.BchEndMaturity", Double.class, "0.0000", "e.getBenchEndMaturity()"),
        new AttrField("benchEndDuration", "attx.BchEndDuration", Double.class, "0.0000", "e.getBenchEndDuration()"),
        new AttrField("benchEndModifDur", "attx.BchEndModifDuration", Double.class, "0.0000", "e.getBenchEndModifDur()"),
        new AttrField("benchEndConvexity", "attx.BchEndConvexity", Double.class, "0.0000", "e.getBenchEndConvexity()"),
        new AttrField("benchEndBpv", "attx.BchEndBPV", Double.class, "0.0000", "e.getBenchEndBpv()"),
        new AttrField("benchEndYtm", "attx.BchEndYTM", Double.class, "0.0000%", "e.getBenchEndYtm()"),
        new AttrField("benchEndSpread", "attx.BchEndSpread", Double.class, "0.0000%", "e.getBenchEndSpread()"),
        new AttrField("benchShiftContrib", "attx.BchContribShift", Double.class, "0.0000%",   "w=e.getBenchWeighting();e=e.getBenchShift();(w!=null&&w!=0&&e!=null)? e*w : null"),
        new AttrField("benchBeginMaturityContrib", "attx.BchContribBeginMaturity", Double.class, "0.0000",   "w=e.getBenchWeighting();e=e.getBenchBeginMaturity();(w!=null&&w!=0&&e!=null)? e*w : null"),
        new AttrField("benchBeginDurationContrib", "attx.BchContribBeginDuration", Double.class, "0.0000",   "w=e.getBenchWeighting();e=e.getBenchBeginDuration();(w!=null&&w!=0&&e!=null)? e*w : null"),
        new AttrField("benchBeginModifDurContrib", "attx.BchContribBeginModifDuration", Double.class, "0.0000",   "w=e.getBenchWeighting();e=e.getBenchBeginModifDur();(w!=null&&w!=0&&e!=null)? e*w : null"),
        new AttrField("benchBeginConvexityContrib", "attx.BchContribBeginConvexity", Double.class, "0.0000",   "w=e.getBenchWeighting();e=e.getBenchBeginConvexity();(w!=null&&w!=0&&e!=null)? e*w : null"),
        new AttrField("benchBeginBpvContrib", "attx.BchContribBeginBPV", Double.class, "0.0000",   "w=e.getBenchWeighting();e=e.getBenchBeginBpv();(w!=null&&w!=0&&e!=null)? e*w : null"),
        new AttrField("benchBeginYtmContrib", "attx.BchContribBeginYTM", Double.class, "0.0000%",   "w=e.getBenchWeighting();e=e.getBenchBeginYtm();(w!=null&&w!=0&&e!=null)? e*w : null"),
        new AttrField("benchBeginSpreadContrib", "attx.BchContribBeginSpread", Double.class, "0.0000%",   "w=e.getBenchWeighting();e=e.getBenchBeginSpread();(w!=null&&w!=0&&e!=null)? e*w : null"),
        new AttrField("benchEndMaturityContrib", "attx.BchContribEndMaturity", Double.class, "0.0000",   "w=e.getBenchWeighting();e=e.getBenchEndMaturity();(w!=null&&w!=0&&e!=null)? e*w : null"),
        new AttrField("benchEndDurationContrib", "attx.BchContribEndDuration", Double.class, "0.0000",   "w=e.getBenchWeighting();e=e.getBenchEndDuration();(w!=null&&w!=0&&e!=null)? e*w : null"),
        new AttrField("benchEndModifDurContrib", "attx.BchContribEndModifDuration", Double.class, "0.0000",   "w=e.getBenchWeighting();e=e.getBenchEndModifDur();(w!=null&&w!=0&&e!=null)? e*w : null"),
        new AttrField("benchEndConvexityContrib", "attx.BchContribEndConvexity", Double.class, "0.0000",   "w=e.getBenchWeighting();e=e.getBenchEndConvexity();(w!=null&&w!=0&&e!=null)? e*w : null"),
        new AttrField("benchEndBpvContrib", "attx.BchContribEndBPV", Double.class, "0.0000",   "w=e.getBenchWeighting();e=e.getBenchEndBpv();(w!=null&&w!=0&&e!=null)? e*w : null"),
        new AttrField("benchEndYtmContrib", "attx.BchContribEndYTM", Double.class, "0.0000%",   "w=e.getBenchWeighting();e=e.getBenchEndYtm();(w!=null&&w!=0&&e!=null)? e*w : null"),
        new AttrField("benchEndSpreadContrib", "attx.BchContribEndSpread", Double.class, "0.0000%",   "w=e.getBenchWeighting();e=e.getBenchEndSpread();(w!=null&&w!=0&&e!=null)? e*w : null"),
    };
    
    /**
     * Each wrapper pairs an end value with its contribution, index n with n+15, first for the
     * portfolio and then for the benchmark; the last wrapper uses the shift at 0 and 15. Inserting
     * or reordering entries in the indicator arrays silently changes which columns these indices
     * select. Some labels are read from ATRResource when the class loads, and others are fixed
     * English text.
     */
    public static final IndicatorWrapper[] EXPOSURE_INDICATORS_LIST = new IndicatorWrapper[] {
        new IndicatorWrapper(ATRResource.getString("IndicatorWrapper.maturity"), PORTFOLIO_INDICATORS[8], PORTFOLIO_INDICATORS[23], BENCHMARK_INDICATORS[8], BENCHMARK_INDICATORS[23]),
        new IndicatorWrapper("Duration", PORTFOLIO_INDICATORS[9], PORTFOLIO_INDICATORS[24], BENCHMARK_INDICATORS[9], BENCHMARK_INDICATORS[24]),
        new IndicatorWrapper(ATRResource.getString("IndicatorWrapper.modifiedDuration"), PORTFOLIO_INDICATORS[10], PORTFOLIO_INDICATORS[25], BENCHMARK_INDICATORS[10], BENCHMARK_INDICATORS[25]),
        new IndicatorWrapper(ATRResource.getString("IndicatorWrapper.convexity"), PORTFOLIO_INDICATORS[11], PORTFOLIO_INDICATORS[26], BENCHMARK_INDICATORS[11], BENCHMARK_INDICATORS[26]),
        new IndicatorWrapper("Basis Point Value", PORTFOLIO_INDICATORS[12], PORTFOLIO_INDICATORS[27], BENCHMARK_INDICATORS[12], BENCHMARK_INDICATORS[27]),
        new IndicatorWrapper("Yield To Maturity", PORTFOLIO_INDICATORS[13], PORTFOLIO_INDICATORS[28], BENCHMARK_INDICATORS[13], BENCHMARK_INDICATORS[28]),
        new IndicatorWrapper("Spread", PORTFOLIO_INDICATORS[14], PORTFOLIO_INDICATORS[29], BENCHMARK_INDICATORS[14], BENCHMARK_INDICATORS[29]),
        new IndicatorWrapper("Shift", PORTFOLIO_INDICATORS[0], PORTFOLIO_INDICATORS[15], BENCHMARK_INDICATORS[0], BENCHMARK_INDICATORS[15]),
    };
    
    /**
     * Starts with the weight pair, which is built from only two fields, then reuses the eight
     * exposure wrappers as the same objects. From index 1 on, this list therefore matches
     * EXPOSURE_INDICATORS_LIST shifted by one.
     */
    public static final IndicatorWrapper[] CROSS_INDICATORS_LIST = new IndicatorWrapper[] {
        new IndicatorWrapper(ATRResource.getString("RestitutionTauxIndicsCrossTabFrame.Weight"), FIELD_PORTF_WEIGHT, FIELD_BENCH_WEIGHT),
        EXPOSURE_INDICATORS_LIST[0],
        EXPOSURE_INDICATORS_LIST[1],
        EXPOSURE_INDICATORS_LIST[2],
        EXPOSURE_INDICATORS_LIST[3],
        EXPOSURE_INDICATORS_LIST[4],
        EXPOSURE_INDICATORS_LIST[5],
        EXPOSURE_INDICATORS_LIST[6],
        EXPOSURE_INDICATORS_LIST[7]
    };
    
    /**
     * Uses the same four shift fields as EXPOSURE_INDICATORS_LIST[7] under a different label;
     * getAggregatedShiftIndicator returns it and INDICATORS_LIST ends with it.
     */
    private static final IndicatorWrapper SHIFT_CUMULE =
        new IndicatorWrapper(ATRResource.getString("RestitutionTauxIndicsEvolFrame.CumulatedShift"), PORTFOLIO_INDICATORS[0], PORTFOLIO_INDICATORS[15], BENCHMARK_INDICATORS[0], BENCHMARK_INDICATORS[15]);
    
    /**
     * The movement list is the cross-tab list plus SHIFT_CUMULE, so the shift columns appear
     * twice, once under each label. These arrays must stay declared after the arrays they index,
     * because static fields are initialized in textual order.
     */
    public static final IndicatorWrapper[] INDICATORS_LIST = {
        CROSS_INDICATORS_LIST[0],
        CROSS_INDICATORS_LIST[1],
        CROSS_INDICATORS_LIST[2],
        CROSS_INDICATORS_LIST[3],
        CROSS_INDICATORS_LIST[4],
        CROSS_INDICATORS_LIST[5],
        CROSS_INDICATORS_LIST[6],
        CROSS_INDICATORS_LIST[7],
        CROSS_INDICATORS_LIST[8],
        SHIFT_CUMULE,
    };
    
    /**
     * Obtained once in the constructor and used for every remote call; nothing here retries a call
     * or wraps its BsmApplicationException.
     */
    private final PerfEffectsService peService;
    /**
     * Holds the full paged result for each portfolio, frequency and date under the current
     * cachedConfigId. It grows with every new key and is emptied only by a configuration change or
     * by getPortfolioPerfEffects. Each provider has its own cache, so two providers never share
     * entries.
     */
    private final HashMap<CacheKey, List<AttxPerfEffects>> cachePerfEffects = new HashMap<CacheKey, List<AttxPerfEffects>>();
    /**
     * The configuration the cached lists were loaded with. It starts null, so a first request with
     * a null configuration skips the clear, which does no harm because the cache is empty then.
     */
    private Integer cachedConfigId;
    
    /**
     * Each provider gets its own service proxy and starts with an empty cache.
     */
    public AttxPerfEffectsProvider() {
        peService = ServiceProxyFactory.getProxyInstance(PerfEffectsService.class);
    }
    
    /**
     * Returns the same list instance on every cache hit, so a caller that modifies the returned
     * list changes what later callers receive for that key.
     */
    @Override
    public List<AttxPerfEffects> getPerfEffects(Integer portfId, Date date, Integer freqId, Integer configId) throws BsmApplicationException {
        // The cache key holds the portfolio, the frequency and the date. The cache only holds
        // lists for one configuration and is emptied when another configuration is requested.
        if (configId == null ? cachedConfigId != null : !configId.equals(cachedConfigId)) {
            // Clearing before storing the new configuration id stops lists loaded for one
            // configuration from being returned for another. For example, a request with config 2
            // after config 1 drops every config-1 list, even those for other portfolios.
            cachePerfEffects.clear();
            cachedConfigId = configId;
        }
        // configId is left out of the key because the check above already ties every entry to a
        // single configuration.
        final CacheKey key = new CacheKey(portfId, freqId, date);
        final List<AttxPerfEffects> results;
        // Each key is loaded once. Even an empty list from loadPerfEffects is stored, so a
        // portfolio with no rows is not requested again until the cache is cleared.
        if (!cachePerfEffects.containsKey(key)) {
            results = loadPerfEffects(portfId, date, freqId, configId);
            cachePerfEffects.put(key, results);
        } else {
            results = cachePerfEffects.get(key);
        }
        return results;
    }

    @Override
    public AttxPerfEffects getPortfolioPerfEffects(Integer portfId, Integer configId, Date date, Integer freqId,
    		Integer segmentationId) throws BsmApplicationException 
    {
    	// Clearing here makes the next getPerfEffects call for any key reload from the service.
    	// cachedConfigId is kept, so the configuration check in getPerfEffects does not clear
    	// again for the same configuration.
    	cachePerfEffects.clear();
        return peService.getPortfolioPerfEffects(portfId, configId, date, freqId, segmentationId);
	}

	/**
	 * Forwards straight to getPortfolioPerfEffectsWithConfig, and its result neither comes from
	 * nor enters the cache. Its parameters are ordered differently from the single-result
	 * overload: configId comes last here, while the other overload takes it second.
	 */
	@Override
	public List<AttxPerfEffects> getPortfolioPerfEffects(Integer portfId,
			Date beginDate, Date endDate, Integer freqId,
			Integer udSegmentId, Integer configId) throws BsmApplicationException 
	{
		return peService.getPortfolioPerfEffectsWithConfig(portfId, beginDate, endDate, freqId, udSegmentId, configId);
	}
	
    /**
     * Returns the shared array itself, not a copy, as the other indicator getters below also do.
     */
    @Override
    public IndicatorWrapper[] getIndicatorsForExposure() {
        return EXPOSURE_INDICATORS_LIST;
    }
    
    @Override
    public IndicatorWrapper[] getIndicatorsForMovement() {
        return INDICATORS_LIST;
    }
    
    @Override
    public IndicatorWrapper[] getIndicatorsForCrossTab() {
        return CROSS_INDICATORS_LIST;
    }
    
    @Override
    public IndicatorWrapper getAggregatedShiftIndicator() {
        return SHIFT_CUMULE;
    }
    
    @Override
    public AttrField getSegmentationField() {
        return FIELD_SEGMENTATION;
    }

    @Override
    public AttrField getPortfWeightingField() {
        return FIELD_PORTF_WEIGHT;
    }

    @Override
    public AttrField getBenchWeightingField() {
        return FIELD_BENCH_WEIGHT;
    }

    /**
     * The page number i_call starts at 1 and is passed to the service with the other arguments.
     * The loop ends only through one of the two breaks, since the counter stays positive for any
     * realistic number of pages.
     */
    private List<AttxPerfEffects> loadPerfEffects(Integer portfId, Date date, Integer freqId, Integer configId) throws BsmApplicationException {
        final List<AttxPerfEffects> results = new ArrayList<AttxPerfEffects>();
        // Fetches pages of up to 1000 rows until an empty or partial page comes back
        for (int i_call = 1; i_call > 0; ++i_call) {
            final List<AttxPerfEffects> resultatsTranche = peService.getPerfEffects(portfId, date, freqId, i_call, configId);
            // An empty page ends the loop, which happens when the row count is an exact multiple
            // of 1000. For example, 2000 rows take full pages 1 and 2 and then an empty page 3.
            if (resultatsTranche.isEmpty()) {
                break;
            } else {
                results.addAll(resultatsTranche);
            }
            // A short page is taken as the last one, which saves an extra empty call. For example,
            // 2500 rows come back as 1000, 1000 and 500, and the loop stops after page 3. If the
            // service returned pages smaller than 1000, the first page would end the loop and the
            // later rows would be missing.
            if (resultatsTranche.size() < 1000) {
                break;
            }
        }
        // Rows are kept in page order, page 1 first, and an ArrayList is returned even when
        // nothing was found.
        return results;
    }
}

/*
 * Caches, for one instrument, the dividend corporate actions and per-date split coefficients of a
 * date window, plus tax decompositions grouped by corporate action id, all loaded once in the
 * constructor from the CorpActionManager. Exact-date and decomposition lookups are served from
 * these maps, while both range queries go back to the manager on every call. Amounts are kept as
 * loaded, with no currency conversion, which InstrumentCorpActionsConverter can add by wrapping
 * this cache.
 */
package com.brabetor.functionaltools.corpactions;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.metamodel.instrument.ATTRCorpActionType;
import com.brabetor.metamodel.instrument.TaxDecompositionType;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class InstrumentCorpActionsCache implements InstrumentCorpActions {

    private final CorpActionManager corpActionManager;
    private final Integer technicalInstrId;

    /**
     * Holds the product of the coefficients of every split sharing one ATCOR_DATE; a TreeMap
     * matches a Date key by compareTo, so a lookup must carry the same time of day.
     */
    private final Map<Date, Double> splitCoeffByDate = new TreeMap<>();
    private final MultiValuesHashMap<Date, ManagedObject> dividendMosByDate = new MultiValuesHashMap<>();
    /**
     * Tax decompositions grouped by their CORP_ACTION_ID; the raw map below groups the unfiltered
     * set the same way.
     */
    private final MultiValuesHashMap<Integer, ManagedObject> dividendDecompositionByCorpActionId;
    private final MultiValuesHashMap<Integer, ManagedObject> rawDividendDecompositionByCorpActionId;

    /**
     * <dt>IMPORTANT</dt> <dd> Data in cache are loaded but not calculated.<br> If you want data calculated, you need
     * to use the {@link InstrumentCorpActionsConverter} with this cache.</dd>
     *
     * @param shareInstrId      technical instrument ID
     * @param cacheBeginDate    starting date for calculated fields
     * @param cacheEndDate      ending date for calculated fields
     * @param corpActionManager Manager to get corpaction data
     */
    InstrumentCorpActionsCache(Integer shareInstrId, Date cacheBeginDate, Date cacheEndDate, CorpActionManager corpActionManager) {
        this.technicalInstrId = shareInstrId;
        this.corpActionManager = corpActionManager;

        // These manager calls take no instrument or dates, so the two maps hold whatever
        // decompositions the manager returns, not a set cut to this window.
        MoList taxDecompositionMos = this.corpActionManager.getAllTaxDecompositionMos();
        dividendDecompositionByCorpActionId = initCacheByCorpActionId(taxDecompositionMos);
        MoList taxDecompositionMosWithoutFiltering = this.corpActionManager.getAllTaxDecompositionMosWithoutFiltering();
        rawDividendDecompositionByCorpActionId = initCacheByCorpActionId(taxDecompositionMosWithoutFiltering);

        initDividendMos(cacheBeginDate, cacheEndDate);
        initSplitCoeff(cacheBeginDate, cacheEndDate);
    }

    @Override
    public List<ManagedObject> getDividendDecompositionMos(ManagedObject dividendCorpActionMo) {
        // Keyed by the dividend's ID, so only decompositions whose CORP_ACTION_ID equals that ID
        // are returned.
        return dividendDecompositionByCorpActionId.get(dividendCorpActionMo.get(ATTRCorpActionType.ID));
    }

    /**
     * Warning: Tax topics are accessed with their raw value : without applying filter.
     */
    @Override
    public List<ManagedObject> getRawDividendDecompositionMos(ManagedObject dividendCorpActionMo) {
        return rawDividendDecompositionByCorpActionId.get(dividendCorpActionMo.get(ATTRCorpActionType.ID));
    }

    /**
     * This method will not check corpaction status.
     */
    @Override
    public List<ManagedObject> getDividendCorpActionMosAtDate(Date date) {
        return dividendMosByDate.get(date);
    }

    @Override
    public double getSplitCoeffAtDate(Date date) {
        Double splitCoeff = splitCoeffByDate.get(date);
        // No split on that exact date means no change, so 1, the neutral factor for
        // multiplication, is returned.
        if (splitCoeff == null) {
            return 1D;
        } else {
            return splitCoeff;
        }
    }

    @Override
    public double getSplitCoeffBetween(Date beginDate, Date endDate) {
        // Not served from the cache: each call queries the manager, so any range works, even one
        // outside the cache window.
        List<ManagedObject> splitCorpActionMosAtDate = corpActionManager.getSplitCorpActionMos(technicalInstrId, beginDate, endDate);
        return SplitUtils.getSplitCoeff(splitCorpActionMosAtDate);
    }

    /**
     * You will have to check corpaction status if you need it.
     */
    @Override
    public List<ManagedObject> getDividendCorpActionMos(Date beginNavDate, Date endNavDate) {
        return corpActionManager.getDividendCorpActionMos(technicalInstrId, beginNavDate, endNavDate);
    }

    private MultiValuesHashMap<Integer, ManagedObject> initCacheByCorpActionId(MoList taxDecompositionMos) {
        MultiValuesHashMap<Integer, ManagedObject> cache = new MultiValuesHashMap<>();
        for (ManagedObject taxDecompositionMo : taxDecompositionMos) {
            Integer corpActionId = taxDecompositionMo.get(TaxDecompositionType.CORP_ACTION_ID);
            cache.add(corpActionId, taxDecompositionMo);
        }
        return cache;
    }

    private void initDividendMos(Date cacheBeginDate, Date cacheEndDate) {
        // We substract 1 day from cacheBeginDate
        List<ManagedObject> allDividendMos = corpActionManager.getDividendCorpActionMos(technicalInstrId, getDayBefore(cacheBeginDate), cacheEndDate);
        for (ManagedObject dividendMo : allDividendMos) {
            dividendMosByDate.add(dividendMo.get(ATTRCorpActionType.ATCOR_DATE), dividendMo);
        }
    }

    private void initSplitCoeff(Date cacheBeginDate, Date cacheEndDate) {
        // Substract 1 day from cacheBeginDate
        List<ManagedObject> allSplitCorpActionMos = corpActionManager.getSplitCorpActionMos(technicalInstrId, getDayBefore(cacheBeginDate), cacheEndDate);
        for (ManagedObject splitCorpActionMo : allSplitCorpActionMos) {
            Date currentDate = splitCorpActionMo.get(ATTRCorpActionType.ATCOR_DATE);
            // Each date starts at 1 and every split on it is multiplied in: a split with
            // coefficients 2 and 1 stores 2, and a second one with 3 and 1 on the same date turns
            // it into 6.
            Double splitCoeff = splitCoeffByDate.computeIfAbsent(currentDate, k -> 1D);
            splitCoeffByDate.put(currentDate, DoubleUtils.multiply(splitCoeff, SplitUtils.getSplitCoeff(Collections.singletonList(splitCorpActionMo))));
        }
    }

    private static Date getDayBefore(Date date) {
        return DateUtils.addDays(date, -1);
    }
}

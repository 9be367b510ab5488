/*
 * Declares the key-rate lookup service, where several findKeyRate overloads each return a
 * ManagedObject for an instrument and a date and differ in the extra filters they accept. It also
 * declares preloading by instrument set and date range, a data-provider manager accessor pair, and
 * flush and close operations.
 */
package com.brabetor.functionaltools.instrument;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.core.util.period.PeriodImpl;
import com.brabetor.functionaltools.DataProviderManager;
import com.brabetor.segmentation.dynamic.InstrumentGroupParameters;

import java.util.Date;
import java.util.List;
import java.util.Set;

public interface KeyRatesManager {

    ManagedObject findKeyRate(Integer instrumentId, Date date, Integer keyRateTypeId);

    /**
     * Widest overload: besides instrument, date and type it takes two inclusion flags, a
     * neighbouring-dates flag, a scenario id and a multimap from InstrAndDateKey to key rate ids.
     */
    ManagedObject findKeyRate(Integer instrumentId,
                              Date date,
                              Integer keyRateTypeId,
                              boolean isTodayIncluded,
                              MultiValuesHashMap<InstrAndDateKey, Integer> keyRateIdsByInstruments,
                              boolean areDatesNeighbours,
                              boolean includePrevisionalDateOfReference,
                              Integer scenarioId);

    /**
     * Takes the instruments and both date bounds as separate arguments and returns nothing, so
     * whatever it loads stays inside the implementation.
     */
    void preLoadKeyRates(Set<Integer> instrumentIds, Date fromDate, Date toDate);

    ManagedObject findKeyRate(Integer instrumentId, Date date, Integer keyRateTypeId, Field dateField, InstrumentGroupParameters groupParameters);

    /**
     * Only overload that takes an asset currency id, with the key rate type passed as an FX type.
     */
    ManagedObject findKeyRate(Integer instrumentId, Integer assetCurrencyId, Date date, Integer fxKeyRateTypeId, boolean isTodayIncluded);

    ManagedObject findKeyRate(Integer instrumentId, Date date, Integer keyRateTypeId, Field dateField, List<Integer> scenarioIds);

    /**
     * Setter paired with getDataProviderManager below.
     */
    void setDataProviderManager(DataProviderManager dataProviderManager);

    DataProviderManager getDataProviderManager();

    String getDataProviderNames(Integer instrumentId, Integer keyRateTypeId, Date date, boolean isDefaultDataProviderManagerIncluded);

    boolean isDefaultDataProviderManager();

    void flush();

    void loadInstrKeyRatesForDataControl(Set<Integer> instrumentIds, PeriodImpl period, Set<Integer> keyRateIds);

    void close();

}

/*
 * Caches frequency records by id at construction and answers day count, month count, name and
 * missing-data threshold lookups from that cache. Given an id, the constructor loads only that
 * frequency, so every other id then behaves as unknown. For example, new FrequencyManagerImpl(db,
 * 3) caches only frequency 3, and getDayCount(5) then returns null.
 */
package com.brabetor.functionaltools;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.typology.TFrequencyType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FrequencyManagerImpl implements FrequencyManager {

    private static final Log log = LogFactory.getLog(FrequencyManagerImpl.class);
    private final Map<Integer, ManagedObject> frequencyById = new HashMap<>();

    public FrequencyManagerImpl(Db db) {
        this(db, null);
    }

    public FrequencyManagerImpl(Db db, Integer frequencyId) {
        List<ManagedObject> list = db.getQueryBuilder(TFrequencyType.INSTANCE,frequencyId != null ? Constraints.equal(TFrequencyType.ID, frequencyId) : null)
                .selectAll().getQuery().executeAsMoList();
        for (ManagedObject mo : list) {
            frequencyById.put(mo.get(TFrequencyType.ID), mo);
        }
    }

    @Override
    public Integer getDayCount(Integer frequencyId, Integer defaultValue) {
        ManagedObject mo = frequencyById.get(frequencyId);
        if (mo == null) {
            log.warn("Unknown frequency " + frequencyId + " ; use default number of day " + defaultValue);
            return defaultValue;
        }

        Integer dayCount = mo.get(TFrequencyType.DAYS_NUMBER);
        if (dayCount == null) {
            log.warn("Missing number of day for frequency " + frequencyId + " ; use default : " + defaultValue);
            return defaultValue;
        }

        return dayCount;
    }

    @Override
    public Integer getDayCount(Integer frequencyId) {
        ManagedObject mo = frequencyById.get(frequencyId);
        if (mo == null) {
            return null;
        }
        return mo.get(TFrequencyType.DAYS_NUMBER);
    }

    @Override
    public Integer getMonthCount(Integer frequencyId) {
        ManagedObject mo = frequencyById.get(frequencyId);
        if (mo == null) {
            return null;
        }
        return mo.get(TFrequencyType.MONTHS_NUMBER);
    }

    @Override
    public ManagedObject getFrequencyMo(Integer frequencyId) {
        return frequencyById.get(frequencyId);
    }

    @Override
    public String getFrequencyName(Integer frequencyId) {
        return frequencyById.get(frequencyId).get(TFrequencyType.EXT_NAME);
    }

    @Override
    public Integer getMissingDataThreshold(Integer frequencyId) {
        ManagedObject frequencyMo = frequencyById.get(frequencyId);
        if (frequencyMo == null) {
            return null;
        }
        return frequencyMo.get(TFrequencyType.MISSING_DATA_THRESHOLD);
    }
}

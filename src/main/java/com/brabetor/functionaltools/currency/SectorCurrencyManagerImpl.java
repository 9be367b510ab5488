/*
 * Resolves a group's currency at a date from dated UdGroupCurrencyType rows. On the first request
 * for a group, its rows are loaded from the database sorted by date and cached in an in-memory
 * multimap. getSectorCurrency handles the cache, and getValidCurrency then picks the latest row
 * dated on or before the requested date, or Currency.NULL when there is none.
 */
package com.brabetor.functionaltools.currency;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.functionaltools.util.Currency;
import com.brabetor.metamodel.segmentation.UdGroupCurrencyType;

import java.util.Date;
import java.util.List;

public class SectorCurrencyManagerImpl implements SectorCurrencyManager {
    private final Db db;
    /**
     * Per-instance cache keyed by group id with no eviction, so database changes made after the
     * first lookup for a group are not seen.
     */
    private final MultiValuesHashMap<Integer, ManagedObject> currencyGroupsMosByGroupId;

    public SectorCurrencyManagerImpl(Db db) {
        this.currencyGroupsMosByGroupId = new MultiValuesHashMap<>();
        this.db = db;
    }

    @Override
    public Currency getSectorCurrency(Integer groupId, Date date) {
        List<ManagedObject> currencyGroupMos = currencyGroupsMosByGroupId.get(groupId);
        // The query runs only on a cache miss; rows are ordered by date because getValidCurrency
        // relies on that order.
        if (!currencyGroupsMosByGroupId.containsKey(groupId)) {
            currencyGroupMos = db.getQueryBuilder(UdGroupCurrencyType.INSTANCE,
                    Constraints.equal((Field) UdGroupCurrencyType.UD_GROUP_ID, groupId))
                    .selectAll().orderBy((Field) UdGroupCurrencyType.DATE).getQuery().executeAsMoList();
            currencyGroupsMosByGroupId.addAll(groupId, currencyGroupMos);
        }
        return getValidCurrency(date, currencyGroupMos);
    }

    private Currency getValidCurrency(Date date, List<ManagedObject> currencyGroupMos) {
        ManagedObject lastGroupCurrencyMo = null;
        // Scans forward; the first row dated after the requested date ends the search and the
        // previous row wins. E.g. rows 2020 EUR and 2022 USD give EUR for a 2021 date and NULL for
        // a 2019 date.
        for (ManagedObject currencyGroupMo : currencyGroupMos) {
            if (DateUtils.isAfter((Date) currencyGroupMo.get((Field) UdGroupCurrencyType.DATE), date)) {
                if (lastGroupCurrencyMo == null) {
                    return Currency.NULL;
                }
                return Currency.create(lastGroupCurrencyMo, UdGroupCurrencyType.CURRENCY_ID);
            }
            lastGroupCurrencyMo = currencyGroupMo;
        }

        if (lastGroupCurrencyMo == null) {
            return Currency.NULL;
        }

        // Reached when no row is after the date; the last row applies if it is on or before the
        // date.
        if (DateUtils.isBeforeOrEquals((Date) lastGroupCurrencyMo.get((Field) UdGroupCurrencyType.DATE), date)) {
            return Currency.create(lastGroupCurrencyMo, UdGroupCurrencyType.CURRENCY_ID);
        }
        return Currency.NULL;
    }
}

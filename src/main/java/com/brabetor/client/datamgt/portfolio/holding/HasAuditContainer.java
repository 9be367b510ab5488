/*
 * Records which MO keys have audit data, rebuilt from the results of a grouped count query. The
 * audit action converters read it through hasAudit to decide icons and text.
 */
package com.brabetor.client.datamgt.portfolio.holding;

import com.brabetor.core.mo.Key;
import com.brabetor.core.sql.select.AggregateQuery;

import java.util.HashSet;
import java.util.Set;

class HasAuditContainer {

    private final Set<Key> auditedKeys = new HashSet<>();

    /**
     * Turns a group key from the count query into the MO key that the table rows carry.
     */
    interface KeyProvider {
        Key getKey(AggregateQuery.GroupKey groupKey);
    }

    // Keeps the keys of the groups whose audit count is not zero
    void reset(AggregateQuery.AggregateValue<Integer>[] countValues, KeyProvider keyProvider) {
        // The set is cleared first so keys from an earlier result do not survive a reset.
        auditedKeys.clear();
        for (AggregateQuery.AggregateValue<Integer> countValue : countValues) {
            if (countValue.getValue() != 0) {
                auditedKeys.add(keyProvider.getKey(countValue.getGroupKey()));
            }
        }
    }

    public boolean hasAudit(Key moKey) {
        return auditedKeys.contains(moKey);
    }

}

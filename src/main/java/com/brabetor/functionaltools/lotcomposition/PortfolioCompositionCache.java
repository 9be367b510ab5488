/*
 * Loads, on first lookup, every portfolio composition row overlapping the resolution period in one
 * query. It keeps the rows grouped by child portfolio id, so later lookups for any portfolio are
 * plain map reads.
 */
package com.brabetor.functionaltools.lotcomposition;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.metamodel.portfolio.PortfolioCompositionType;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class allows you to cache the PortfolioComposition objects for a given {@link PortfolioLotResolutionPeriod}.
 */
public class PortfolioCompositionCache {

    private final PortfolioLotResolutionPeriod resolutionPeriod;
    private final Db db;

    /**
     * Null until the first lookup; after that it holds the grouped rows for the life of this
     * instance and is never reloaded.
     */
    private Map<Integer, List<ManagedObject>> cache = null;

    public PortfolioCompositionCache(PortfolioLotResolutionPeriod resolutionPeriod, Db db) {
        this.resolutionPeriod = resolutionPeriod;
        this.db = db;
    }

    public List<ManagedObject> getCompositionContainingChild(ManagedObject portfolioMo) {
        if (cache == null) {
            cache = createCache();
        }

        // A portfolio that is no composition's child gets the shared immutable empty list, so
        // callers must not add to the result.
        return cache.getOrDefault(portfolioMo.get(PortfolioType.ID), Collections.emptyList());
    }

    private Map<Integer, List<ManagedObject>> createCache() {
        // With ALWAYS the constraint is NULL_CONSTRAINT, so every composition row is loaded.
        MoList allCompositions = db
                .getQueryBuilder(PortfolioCompositionType.INSTANCE, resolutionPeriod.toPortfolioCompositionConstraint())
                .selectAll()
                .getQuery()
                .executeAsMoList();

        HashMap<Integer, List<ManagedObject>> results = new HashMap<>();

        for (ManagedObject oneComposition : allCompositions) {
            Integer childPtfId = oneComposition.get(PortfolioCompositionType.CHILD_PTF_ID);
            results.computeIfAbsent(childPtfId, i -> new ArrayList<>()).add(oneComposition);
        }
        return results;
    }
}

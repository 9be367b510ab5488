/*
 * Caches historic portfolio characteristic rows, keyed by portfolio id, characteristic id and
 * typology type. The first lookup runs one query for all portfolio-entity rows ordered by end date
 * and groups them by that triple. Unless the period is ALWAYS, it keeps in each group only the
 * rows whose validity interval overlaps the period. Later lookups read this prebuilt map.
 */
package com.brabetor.functionaltools.lotcomposition;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.KeyTriple;
import com.brabetor.metamodel.gips.GipsHistoricCharacType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TEntityTypeType;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * This class allows you to cache the HistoricCharac for a given {@link PortfolioLotResolutionPeriod}.
 */
public class PortfolioHistoCharacCache {

    private Map<KeyTriple, List<ManagedObject>> histoCharacByPortfolioIdCharacId;
    private final PortfolioLotResolutionPeriod resolutionPeriod;
    private final Db db;

    PortfolioHistoCharacCache(PortfolioLotResolutionPeriod resolutionPeriod, Db db) {
        this.resolutionPeriod = resolutionPeriod;
        this.db = db;
    }

    public List<ManagedObject> getHistoCharacMos(ManagedObject portfolioMo, Integer characId, Integer typogenTypeId) {
        if (histoCharacByPortfolioIdCharacId == null) {
            histoCharacByPortfolioIdCharacId = createHistoricCharacCache();
        }
        // Returns null for a triple with no history row at all, whereas a triple whose rows all
        // fall outside the period maps to an empty list.
        return histoCharacByPortfolioIdCharacId.get(new KeyTriple(portfolioMo.get(PortfolioType.ID), characId, typogenTypeId));
    }

    private Map<KeyTriple, List<ManagedObject>> createHistoricCharacCache() {
        // The end-date order is required: getCharac takes each row's begin as the previous row's
        // end within its group, and groupingBy keeps stream order inside each group.
        MoList historicalCharacMos = db
                .getQueryBuilder(GipsHistoricCharacType.INSTANCE, Constraints.equal(GipsHistoricCharacType.ENTITY_TYPE_ID, TEntityTypeType.PORTFOLIO))
                .selectAll()
                .orderBy(GipsHistoricCharacType.END_DATE)
                .getQuery()
                .executeAsMoList();

        Map<KeyTriple, List<ManagedObject>> histoCharacMosByPortfolioIdAndCharacId = historicalCharacMos.stream()
                .collect(Collectors.groupingBy(histoCharacMo -> new KeyTriple(
                        histoCharacMo.get(GipsHistoricCharacType.ENTITY_ID),
                        histoCharacMo.get(GipsHistoricCharacType.CHARAC_ID),
                        histoCharacMo.get(GipsHistoricCharacType.TYPOGEN_TYPE_ID))));

        // ALWAYS equals any period spanning FROM_INFINITY to TO_INFINITY, since equals checks only
        // the dates, and such periods skip filtering.
        if (PortfolioLotResolutionPeriod.ALWAYS.equals(resolutionPeriod)) {
            return histoCharacMosByPortfolioIdAndCharacId;
        }

        Map<KeyTriple, List<ManagedObject>> validCharacMosByPortfolioIdAndCharacId = new HashMap<>();
        for (KeyTriple portfolioIdAndCharacId : histoCharacMosByPortfolioIdAndCharacId.keySet()) {
            validCharacMosByPortfolioIdAndCharacId.put(portfolioIdAndCharacId, getCharac(histoCharacMosByPortfolioIdAndCharacId.get(portfolioIdAndCharacId)));
        }

        return validCharacMosByPortfolioIdAndCharacId;
    }

    private MoList getCharac(List<ManagedObject> historicalCharacMos) {
        MoList validCharacMos = new MoList();

        Date lastEndDate = null;
        for (ManagedObject histoCharacMo : historicalCharacMos) {
            Date histoCharacEndDate = histoCharacMo.get(GipsHistoricCharacType.END_DATE);
            Date histoBeginDate = lastEndDate;
            // A row is dropped when it ended on or before the period begin, or began on or after
            // the period end. For example, with period (9th, 10th) and rows ending on the 5th and
            // the 12th, the first is dropped and the second, beginning on the 5th, is kept.
            if (DateUtils.isBeforeOrEquals(histoCharacEndDate, resolutionPeriod.getBeginDate())
                    || DateUtils.isAfterOrEquals(histoBeginDate, resolutionPeriod.getEndDate())) {
                // Advanced even for dropped rows, so the next row's begin is still its real
                // predecessor's end.
                lastEndDate = histoCharacEndDate;
                continue;
            }
            validCharacMos.add(histoCharacMo);
            lastEndDate = histoCharacEndDate;
        }
        return validCharacMos;
    }

}

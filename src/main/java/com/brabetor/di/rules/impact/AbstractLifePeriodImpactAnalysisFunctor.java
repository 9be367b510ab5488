package com.brabetor.di.rules.impact;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.typology.internaltypology.ShareConstraints;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Base class used by on-modification and on-load impact analysis functor of life period
 */
abstract class AbstractLifePeriodImpactAnalysisFunctor {

    /**
     * Cache of shares per portfolio id
     */
    private final Map<Integer, MoList> shareIdsByPortfolioIds = new HashMap<>();

    /**
     * Add impacts for a portfolio
     *
     * @param portfolioId          the portfolio id
     * @param managedEntityType    the managed entity type
     * @param calculationStartDate the beginning date to calculate
     * @param calculationEndDate   the ending date to calculate
     * @param batchCreator         the impact analysis function batch creator
     * @param db                   the db
     */
    void addImpact(
        Integer portfolioId,
        int managedEntityType,
        Date calculationStartDate,
        Date calculationEndDate,
        ImpactAnalysisEntityBatchCreator batchCreator,
        Db db
    ) {
        // Shares come from the per-instance cache, so repeated portfolios in one batch cost one
        // query each.
        for (ManagedObject shareMo : getPortfolioShares(db, portfolioId)) {
            Integer shareId = shareMo.get(PortfolioShareClassType.PORTF_SHARE_ID);
            // One impact is created per alive share of the portfolio, all over the same
            // calculation period.
            batchCreator.create(
                11,
                shareId,
                managedEntityType,
                calculationStartDate,
                calculationEndDate
            );
        }
    }

    /**
     * Retrieve share for a portfolio
     *
     * @param db          the db
     * @param portfolioId the portfolio id
     * @return the list of shares
     */
    private MoList getPortfolioShares(Db db, Integer portfolioId) {
        // The cache is never cleared, so share lists reflect the state at first lookup for the
        // life of this object.
        return shareIdsByPortfolioIds.computeIfAbsent(
            portfolioId,
            ignored -> db
                .getQueryBuilder(
                    PortfolioShareClassType.INSTANCE,
                    ShareConstraints.getAlivePortfolioShares(portfolioId)
                )
                .select(PortfolioShareClassType.PORTF_SHARE_ID)
                .getQuery()
                .executeAsMoList()
        );
    }
}

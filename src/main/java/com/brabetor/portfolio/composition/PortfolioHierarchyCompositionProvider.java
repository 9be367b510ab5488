/*
 * Produces the flattened composition of an aggregated portfolio and checks whether a portfolio is
 * aggregated. runOnFlattenedComposition looks up the earliest hierarchy begin date for the
 * portfolio as a parent. It then has a CompositionBuilder analyse the hierarchy from that date and
 * hands each resulting Composition to the caller's Functor in list order. Instances hold only the
 * Db, so init can be called for each use.
 */
package com.brabetor.portfolio.composition;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;

import java.util.Date;
import java.util.List;

public class PortfolioHierarchyCompositionProvider
{
    private final Db db;

    private PortfolioHierarchyCompositionProvider(Db db)
    {
        this.db = db;
    }

    public static PortfolioHierarchyCompositionProvider init(Db db)
    {
        return new PortfolioHierarchyCompositionProvider(db);
    }

    public boolean isAggregatedPortfolio(int ptfId)
    {
        return isAggregatedPortfolioImpl(ptfId, db);
    }

    public void runOnFlattenedComposition(int aggregatedPortfolioId, PortfolioHierarchyCompositionProvider.Functor functor)
    {
        List<Composition> consolidatedCompositionInPeriod = getConsolidatedCompositionInPeriod(aggregatedPortfolioId);

        for (Composition composition: consolidatedCompositionInPeriod)
        {
            functor.runOnComposition(composition);
        }
    }

    private List<Composition> getConsolidatedCompositionInPeriod(int aggregatedPortfolioId)
    {
        Date beginDate = getBeginDate(aggregatedPortfolioId);

        CompositionBuilder builder = CompositionBuilder.init(db);
        // The portfolio id is passed both as the portfolio to analyse and as the last argument,
        // the start is the date from getBeginDate, and the end date is left null.
        builder.analyse(aggregatedPortfolioId, beginDate, null, aggregatedPortfolioId);
        return builder.getComposition();
    }

    private Date getBeginDate(int aggregatedPortfolioId)
    {
        // Takes the smallest BEGIN_DATE among hierarchy rows whose parent is this portfolio, so
        // the analysis starts at the earliest date any direct child link begins.
        return db.getAggregateBuilder(
                PortfolioHierarchyCompositionType.INSTANCE,
                Constraints.equal(PortfolioHierarchyCompositionType.PARENT_PTF_ID, aggregatedPortfolioId))
                .getMinQuery(PortfolioHierarchyCompositionType.BEGIN_DATE).getUniqueValue();
    }

    /**
     * Static and package-visible, so classes in this package can ask with just a Db;
     * isAggregatedPortfolio delegates here. Only PORTFOLIO_TYPE is selected, and the decision is
     * left to TPortfolioTypeType.isAggregated.
     */
    static boolean isAggregatedPortfolioImpl(int ptfId, Db db)
    {
        ManagedObject ptfMo = db.getQueryBuilder(PortfolioType.INSTANCE, Constraints.equal(PortfolioType.ID, ptfId))
                .select(PortfolioType.PORTFOLIO_TYPE)
                .getQuery().executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
        return TPortfolioTypeType.isAggregated(ptfMo);
    }

    public interface Functor
    {
        void runOnComposition(Composition composition);
    }
}

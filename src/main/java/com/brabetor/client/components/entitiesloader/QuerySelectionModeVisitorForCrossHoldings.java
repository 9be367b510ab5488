/*
 * Builds the entity-loading queries for cross holdings, under the same contract as the other
 * EntitiesQueriesVisitor: QueriesProviderDefaultImpl calls reset, dispatches one visit method,
 * then reads the query list and the types to reset. Only the portfolio, portfolio lot, firm,
 * composite and composite lot visits add queries; every other visit leaves the list empty and
 * entitiesToReset unchanged.
 */
package com.brabetor.client.components.entitiesloader;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.param.CompositeLotType;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;

import java.util.ArrayList;
import java.util.List;

/**
 * Cette classe va permettre de générer les requêtes de chargement des entités pour les positions croisées.
 */

public class QuerySelectionModeVisitorForCrossHoldings implements QueriesProviderDefaultImpl.EntitiesQueriesVisitor
{
    private final MoAccess moAccess;
    /**
     * Collects the queries of the current visit; emptied only by reset.
     */
    private final List<MoQuery> entityQueriesToRun = new ArrayList<MoQuery>();
    /**
     * Replaced wholesale by each query-building visit; the empty initial array keeps
     * getEntitiesToReset non-null before any visit.
     */
    private ObjectType[] entitiesToReset = new ObjectType[0];

    /**
     * @param moAccess MoAccess
     */
    public QuerySelectionModeVisitorForCrossHoldings( MoAccess moAccess )
    {
        this.moAccess = moAccess;
    }

    public void visitAllPortfolios() throws Exception
    {
        // ne fait rien
    }

    public void visitPortfolio() throws Exception
    {
        // Portfolios here are not tied to external-performance settings: any portfolio passing
        // both getWithoutGipsConstraint and getWithoutLinkedFundConstraint is loaded, with
        // PORTFOLIO_TYPE selected besides name and code.
        this.entityQueriesToRun.add( this.moAccess.startQuery( PortfolioType.INSTANCE,
                Constraints.and(
                        PortfolioConstraints.getWithoutGipsConstraint(),
                        PortfolioConstraints.getWithoutLinkedFundConstraint()
                ) )
                .select( PortfolioType.NAME )
                .select( PortfolioType.CODE )
                .select( PortfolioType.PORTFOLIO_TYPE ) );
        this.entitiesToReset = new ObjectType[] { PortfolioType.INSTANCE };
    }

    public void visitPortfolioLot() throws Exception
    {
        this.entityQueriesToRun.add( this.moAccess.startQuery( PortfolioLotType.INSTANCE ).select(
                PortfolioLotType.NAME ) );
        this.entitiesToReset = new ObjectType[] { PortfolioLotType.INSTANCE };
    }

    /**
     * Shares, setting groups, indices, index lots, benchmarks and benchmark lots produce no query
     * in this mode.
     */
    public void visitShare() throws Exception
    {
        // ne fait rien
    }

    public void visitSettingGroup() throws Exception
    {
        // ne fait rien
    }

    public void visitIndex() throws Exception
    {
        // ne fait rien
    }

    public void visitIndexLot() throws Exception
    {
        // ne fait rien
    }

    public void visitBenchmark() throws Exception
    {
        // ne fait rien
    }

    public void visitBenchmarkLot() throws Exception
    {
        // ne fait rien
    }

    public void visitFirm() throws Exception
    {
        this.entityQueriesToRun.add( this.moAccess.startQuery( GipsFirmType.INSTANCE ).select( GipsFirmType.NAME ) );
        this.entitiesToReset = new ObjectType[] { GipsFirmType.INSTANCE };
    }

    public void visitComposite() throws Exception
    {
        // First of two composite queries: portfolio rows whose id equals a GipsCompositeType id,
        // for name and code; the second loads the composites themselves under
        // getGipsCompositeConstraint(false), and both types are reset together.
        this.entityQueriesToRun.add( this.moAccess.startQuery( PortfolioType.INSTANCE,
                Constraints.equal( PortfolioType.ID, GipsCompositeType.ID ) ).select( PortfolioType.NAME ).select(
                PortfolioType.CODE ) );
        this.entityQueriesToRun.add( this.moAccess.startQuery( GipsCompositeType.INSTANCE,
                Constraints.and( Constraints.equal( GipsCompositeType.ID, PortfolioType.ID ),
                        PortfolioConstraints.getGipsCompositeConstraint( false ) ) ) );
        this.entitiesToReset = new ObjectType[] { PortfolioType.INSTANCE, GipsCompositeType.INSTANCE };
    }

    public void visitCompositeLot() throws Exception
    {
        this.entityQueriesToRun.add( this.moAccess.startQuery( CompositeLotType.INSTANCE ).select(
                CompositeLotType.NAME ) );
        this.entitiesToReset = new ObjectType[] { CompositeLotType.INSTANCE };
    }

    public void visitXPerf()
    {
        // ne fait rien
    }

    public void visitThirdParty() throws Exception
    {
        // ne fait rien
    }

    public void visitEmpty() throws Exception
    {
        // ne fait rien
    }

    /**
     * Retourne la liste des queries a executer
     */
    @Override
    public List<MoQuery> getEntityQueriesToRun()
    {
        // Returns the live list, so its contents change if reset or another visit runs before the
        // caller copies it.
        return this.entityQueriesToRun;
    }

    /**
     * Retourne l'ensemble des types d'object a recharger
     */
    @Override
    public ObjectType[] getEntitiesToReset()
    {
        return this.entitiesToReset;
    }

    /**
     * Remet les attributs a zero
     */
    @Override
    public void reset()
    {
        // Clears the queries only; entitiesToReset keeps its last value.
        this.entityQueriesToRun.clear();
    }
}

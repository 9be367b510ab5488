/*
 * Builds, for each EntitySelectionMode it is visited with, the MoQuery list that loads that kind
 * of entity and the ObjectType array naming the types the loaded rows replace in the MoSet.
 * QueriesProviderDefaultImpl.processEntity calls reset, lets EntitySelectionModeUtils.safeVisit
 * dispatch to one visit method, then reads both getters. Each query-building visit appends to the
 * shared list and replaces entitiesToReset with a fresh array. The visits for all portfolios,
 * XPerf, third party and empty add nothing.
 */
package com.brabetor.client.components.entitiesloader;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.param.BenchmarkLotType;
import com.brabetor.metamodel.param.CompositeLotType;
import com.brabetor.metamodel.param.IndexLotType;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.SettingGroupType;
import com.brabetor.metamodel.portfolio.TotalReturnSettingType;
import com.brabetor.metamodel.typology.TPerfSettingCategoryType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;

import java.util.ArrayList;
import java.util.List;

/**
 * Permet de creer les {@link MoQuery} a executer pour le chargement des ObjectsType (via EntitySelectionMode)
 */
public class EntitiesLauncherQuerySelectionModeVisitor implements QueriesProviderDefaultImpl.EntitiesQueriesVisitor
{
    /**
     * Queries are only started here, not run; QueriesProviderDefaultImpl runs them later.
     */
    private final MoAccess moAccess;

    /**
     * Collects the queries of the current visit; visitShare relies on it growing across its nested
     * visitPortfolio call, so only reset empties it.
     */
    private final List<MoQuery> entityQueriesToRun = new ArrayList<>();
    /**
     * Overwritten, never merged, by each query-building visit; the empty initial array keeps
     * getEntitiesToReset non-null before any visit.
     */
    private ObjectType[] entitiesToReset = new ObjectType[0];

    /**
     * Objet d'acces aux donnees
     * @param moAccess : acces aux donnees
     */
    public EntitiesLauncherQuerySelectionModeVisitor( MoAccess moAccess )
    {
        this.moAccess = moAccess;
    }

    @Override
    public void visitAllPortfolios() throws Exception
    {
        // ne fait rien
    }

    @Override
    public void visitPortfolio() throws Exception
    {
        // Loads portfolios joined through their share classes to TotalReturnSettingType rows with
        // entity type id 11 and category EXTERNAL_PERF_ID, filtered by getWithoutGipsConstraint;
        // only IS_ALIVE, NAME and CODE are selected.
        this.entityQueriesToRun.add( this.moAccess.startQuery( PortfolioType.INSTANCE,
                Constraints.and( Constraints.equal( PortfolioType.ID, PortfolioShareClassType.PORTF_ID ),
                        Constraints.equal( PortfolioShareClassType.PORTF_SHARE_ID, TotalReturnSettingType.ENTITY_ID ),
                        Constraints.equal( TotalReturnSettingType.ENTITY_TYPE_ID,
                                Integer.valueOf( 11 ) ),
                        Constraints.equal( TotalReturnSettingType.CATEGORY_ID,
                                TPerfSettingCategoryType.EXTERNAL_PERF_ID ),
                        PortfolioConstraints.getWithoutGipsConstraint() ) ).select( PortfolioType.IS_ALIVE ).select(
                        PortfolioType.NAME ).select( PortfolioType.CODE ) );
        this.entitiesToReset = new ObjectType[] { PortfolioType.INSTANCE };
    }

    @Override
    public void visitPortfolioLot() throws Exception
    {
        // No constraint: every portfolio lot is loaded with its name only.
        this.entityQueriesToRun.add( this.moAccess.startQuery( PortfolioLotType.INSTANCE ).select(
                PortfolioLotType.NAME ) );
        this.entitiesToReset = new ObjectType[] { PortfolioLotType.INSTANCE };
    }

    @Override
    public void visitShare() throws Exception
    {
        // Loads alive share classes that have an EXTERNAL_PERF_ID total-return setting with entity
        // type id 11 and whose portfolio passes getWithoutGipsConstraint; PORTF_ID is selected so
        // each share can be tied to its portfolio.
        this.entityQueriesToRun.add( this.moAccess.startQuery( PortfolioShareClassType.INSTANCE,
                Constraints.and( Constraints.equal( PortfolioShareClassType.IS_ALIVE, Boolean.TRUE ),
                        Constraints.equal( PortfolioShareClassType.PORTF_SHARE_ID, TotalReturnSettingType.ENTITY_ID ),
                        Constraints.equal( TotalReturnSettingType.ENTITY_TYPE_ID,
                                Integer.valueOf( 11 ) ),
                        Constraints.equal( TotalReturnSettingType.CATEGORY_ID,
                                TPerfSettingCategoryType.EXTERNAL_PERF_ID ),
                        Constraints.equal( PortfolioShareClassType.PORTF_ID, PortfolioType.ID ),
                        PortfolioConstraints.getWithoutGipsConstraint() ) )
                .select( PortfolioShareClassType.PORTF_ID ).select( PortfolioShareClassType.PSH_CODE ).select(
                        PortfolioShareClassType.NAME ) );
        // Appends the portfolio query and sets entitiesToReset to portfolios alone, so the next
        // line must follow it or share classes would drop out of the reset set. Example:
        // afterwards the list holds [share query, portfolio query] and the reset set is
        // {PortfolioType, PortfolioShareClassType}.
        visitPortfolio();
        this.entitiesToReset = new ObjectType[] { PortfolioType.INSTANCE, PortfolioShareClassType.INSTANCE };
    }

    @Override
    public void visitSettingGroup() throws Exception
    {
        // Setting group queries come prebuilt from SettingGroupType and keep the order it returns.
        this.entityQueriesToRun.addAll( SettingGroupType.getSettingGroupPanelQueries( this.moAccess ) );
        this.entitiesToReset = new ObjectType[] { SettingGroupType.INSTANCE };
    }

    @Override
    public void visitIndex() throws Exception
    {
        // Composite indices are narrowed by a strict comparison of CompositeIndexType.ID with a
        // ValueOperand holding -1; only name and code are selected.
        this.entityQueriesToRun.add( this.moAccess.startQuery( CompositeIndexType.INSTANCE,
                Constraints.strictlyGreaterThan( new ValueOperand( Integer.valueOf( -1 ),
                        CompositeIndexType.ID ) ) ).select( CompositeIndexType.INDEX_NAME ).select(
                CompositeIndexType.INDEX_CODE ) );
        this.entitiesToReset = new ObjectType[] { CompositeIndexType.INSTANCE };
    }

    @Override
    public void visitIndexLot() throws Exception
    {
        this.entityQueriesToRun.add( this.moAccess.startQuery( IndexLotType.INSTANCE ).select( IndexLotType.NAME ) );
        this.entitiesToReset = new ObjectType[] { IndexLotType.INSTANCE };
    }

    @Override
    public void visitBenchmark() throws Exception
    {
        // Same pattern as visitIndex, compared with BenchmarkType.ALL_BENCHMARKS_ID.
        this.entityQueriesToRun.add( this.moAccess.startQuery( BenchmarkType.INSTANCE,
                Constraints.strictlyGreaterThan(
                        new ValueOperand( BenchmarkType.ALL_BENCHMARKS_ID, BenchmarkType.BENCH_ID ) ) )
                .select( BenchmarkType.BENCH_NAME ).select( BenchmarkType.BENCH_CODE ) );
        this.entitiesToReset = new ObjectType[] { BenchmarkType.INSTANCE };
    }

    @Override
    public void visitBenchmarkLot() throws Exception
    {
        this.entityQueriesToRun.add( this.moAccess.startQuery( BenchmarkLotType.INSTANCE ).select(
                BenchmarkLotType.NAME ) );
        this.entitiesToReset = new ObjectType[] { BenchmarkLotType.INSTANCE };
    }

    @Override
    public void visitFirm() throws Exception
    {
        this.entityQueriesToRun.add( this.moAccess.startQuery( GipsFirmType.INSTANCE ).select( GipsFirmType.NAME ) );
        this.entitiesToReset = new ObjectType[] { GipsFirmType.INSTANCE };
    }

    @Override
    public void visitComposite() throws Exception
    {
        // Composites take two queries: first the PortfolioType rows whose id matches a
        // GipsCompositeType id, for name and code; then the composites themselves, joined back on
        // that id and narrowed by getGipsCompositeConstraint(false).
        this.entityQueriesToRun.add( this.moAccess.startQuery( PortfolioType.INSTANCE,
                Constraints.equal( PortfolioType.ID, GipsCompositeType.ID ) ).select( PortfolioType.NAME ).select(
                PortfolioType.CODE ) );
        this.entityQueriesToRun.add( this.moAccess.startQuery( GipsCompositeType.INSTANCE,
                Constraints.and( Constraints.equal( GipsCompositeType.ID, PortfolioType.ID ),
                        PortfolioConstraints.getGipsCompositeConstraint( false ) ) ) );
        this.entitiesToReset = new ObjectType[] { PortfolioType.INSTANCE, GipsCompositeType.INSTANCE };
    }

    @Override
    public void visitCompositeLot() throws Exception
    {
        this.entityQueriesToRun.add( this.moAccess.startQuery( CompositeLotType.INSTANCE ).select(
                CompositeLotType.NAME ) );
        this.entitiesToReset = new ObjectType[] { CompositeLotType.INSTANCE };
    }

    @Override
    public void visitXPerf()
    {
        // ne fait rien
    }

    @Override
    public void visitThirdParty() throws Exception
    {
        // ne fait rien
    }

    @Override
    public void visitEmpty() throws Exception
    {
        // ne fait rien
    }

    /**
     * Returns the live list, not a copy, so a reset before the caller converts it empties what the
     * caller sees.
     */
    @Override
    public List<MoQuery> getEntityQueriesToRun()
    {
        return this.entityQueriesToRun;
    }

    @Override
    public ObjectType[] getEntitiesToReset()
    {
        return this.entitiesToReset;
    }

    @Override
    public void reset()
    {
        // Clears only the query list; entitiesToReset keeps its value until a visit sets it, so a
        // visit adding nothing still reports the previous types.
        this.entityQueriesToRun.clear();
    }
}

/*
 * Records, for a visited entity-selection mode, the queries that load that mode's entities, along
 * with the object types reported by getEntitiesToReset. Only the portfolio, portfolio lot and
 * share modes record anything; every other visit method leaves the state untouched. Callers read
 * both getters after a visit. reset empties only the query list.
 */
package com.brabetor.client.datamgt.portfolio.precalcul;

import com.brabetor.client.components.entitiesloader.QueriesProviderDefaultImpl;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;

import java.util.ArrayList;
import java.util.List;

class PreCalculQuerySelectionModeVisitor implements QueriesProviderDefaultImpl.EntitiesQueriesVisitor {

    private final MoAccess moAccess;

    /**
     * Queries pile up across visits until reset is called; a single visitShare adds two of them.
     */
    private final List<MoQuery> entityQueriesToRun = new ArrayList<>();

    /**
     * Each visit that sets this field replaces it rather than merging with it; it stays empty
     * until then.
     */
    private ObjectType[] entitiesToReset = new ObjectType[0];

    PreCalculQuerySelectionModeVisitor(MoAccess moAccess) {
        this.moAccess = moAccess;
    }

    public void visitAllPortfolios() throws Exception {
    }

    public void visitPortfolio() throws Exception {
        // Portfolios are loaded under both the GIPS and linked-fund exclusion constraints,
        // selecting only the alive flag, name, code and portfolio type.
        entityQueriesToRun.add(moAccess.startQuery(PortfolioType.INSTANCE, Constraints.and(PortfolioConstraints.getWithoutGipsConstraint(), PortfolioConstraints.getWithoutLinkedFundConstraint()))
                .select(PortfolioType.IS_ALIVE)
                .select(PortfolioType.NAME)
                .select(PortfolioType.CODE)
                .select(PortfolioType.PORTFOLIO_TYPE));

        entitiesToReset = new ObjectType[]{PortfolioType.INSTANCE};
    }

    public void visitPortfolioLot() throws Exception {
        entityQueriesToRun.add(moAccess.startQuery(PortfolioLotType.INSTANCE).selectAll());

        entitiesToReset = new ObjectType[]{PortfolioLotType.INSTANCE};
    }

    public void visitShare() throws Exception {
        // Share classes must be alive, joined to their portfolio through PORTF_ID equal to the
        // portfolio ID, and pass the same two exclusion constraints.
        entityQueriesToRun.add(moAccess.startQuery(PortfolioShareClassType.INSTANCE, Constraints.and(
                Constraints.equal(PortfolioShareClassType.IS_ALIVE, Boolean.TRUE),
                Constraints.equal(PortfolioShareClassType.PORTF_ID, PortfolioType.ID),
                PortfolioConstraints.getWithoutGipsConstraint(),
                PortfolioConstraints.getWithoutLinkedFundConstraint()))
                .select(PortfolioShareClassType.PORTF_ID)
                .select(PortfolioShareClassType.NAME)
                .select(PortfolioShareClassType.PSH_CODE));

        // The portfolio query is added as well, so share mode loads both share classes and
        // portfolios.
        visitPortfolio();

        // This must come after visitPortfolio, which would otherwise leave only the portfolio type
        // here.
        entitiesToReset = new ObjectType[]{PortfolioType.INSTANCE, PortfolioShareClassType.INSTANCE};
    }

    public void visitSettingGroup() throws Exception {
    }

    public void visitIndex() throws Exception {
    }

    public void visitIndexLot() throws Exception {
    }

    public void visitBenchmark() throws Exception {
    }

    public void visitBenchmarkLot() throws Exception {
    }

    public void visitFirm() throws Exception {
    }

    public void visitComposite() throws Exception {
    }

    public void visitCompositeLot() throws Exception {
    }

    public void visitXPerf() {
    }

    public void visitThirdParty() throws Exception {
    }

    public void visitEmpty() throws Exception {
    }

    public List<MoQuery> getEntityQueriesToRun() {
        return entityQueriesToRun;
    }

    public ObjectType[] getEntitiesToReset() {
        return entitiesToReset;
    }

    public void reset() {
        entityQueriesToRun.clear();
    }
}

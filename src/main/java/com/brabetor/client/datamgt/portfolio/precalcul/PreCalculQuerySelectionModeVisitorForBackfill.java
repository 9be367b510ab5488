/*
 * Follows the same visitor contract as PreCalculQuerySelectionModeVisitor but filters differently.
 * Portfolios are excluded only by the GIPS constraint, not the linked-fund one. Share classes must
 * also have a share type id that is null or different from 1. Lot loading and the reset types for
 * each mode are the same, and modes other than portfolio, lot and share record nothing.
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

class PreCalculQuerySelectionModeVisitorForBackfill implements QueriesProviderDefaultImpl.EntitiesQueriesVisitor {

    private final MoAccess moAccess;

    private final List<MoQuery> entityQueriesToRun = new ArrayList<>();

    private ObjectType[] entitiesToReset = new ObjectType[0];

    PreCalculQuerySelectionModeVisitorForBackfill(MoAccess moAccess) {
        this.moAccess = moAccess;
    }

    public void visitAllPortfolios() throws Exception {
    }

    public void visitPortfolio() throws Exception {
        // Only the GIPS constraint applies here, so linked-fund portfolios are not filtered out by
        // this query.
        entityQueriesToRun.add(moAccess.startQuery(PortfolioType.INSTANCE, PortfolioConstraints.getWithoutGipsConstraint())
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
        // Share classes must be alive, joined to their portfolio by PORTF_ID, pass the GIPS
        // constraint, and have a share type id that is null or not 1. The isNull test sits beside
        // notEqual because, under SQL null semantics, comparing a null column is never true, so
        // share classes with no type would otherwise be dropped.
        entityQueriesToRun.add(moAccess.startQuery(PortfolioShareClassType.INSTANCE, Constraints.and(
                Constraints.equal(PortfolioShareClassType.IS_ALIVE, Boolean.TRUE),
                Constraints.equal(PortfolioShareClassType.PORTF_ID, PortfolioType.ID),
                Constraints.or(Constraints.isNull(PortfolioShareClassType.P_SHARE_TYPE_ID),
                        Constraints.notEqual(PortfolioShareClassType.P_SHARE_TYPE_ID, 1)
                ),
                PortfolioConstraints.getWithoutGipsConstraint()))
                .select(PortfolioShareClassType.PORTF_ID)
                .select(PortfolioShareClassType.NAME)
                .select(PortfolioShareClassType.PSH_CODE));

        // This adds the portfolio query too, and it has to run before the next line sets the reset
        // types, because visitPortfolio overwrites them.
        visitPortfolio();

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

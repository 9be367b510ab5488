/*
 * Turns one typed entity selection into the list of concrete ids to process and the object type
 * those ids belong to. The selection is a firm, composite, portfolio, index, benchmark or currency
 * id, or a lot of one of these. The caller builds the visitor with its input, dispatches it
 * through the TEntityType visitor mechanism, then reads getEntityIds and getEntityObjectType.
 * Single-entity types query ids through AuthorizedMoRetriever with the user id and Db, and a
 * sentinel "all" id selects every other row. Lot types hand the id to the matching lot composition
 * service from the repository.
 */
package com.brabetor.functionaltools.entities;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.functionaltools.lotcomposition.BenchmarkLotCompositionService;
import com.brabetor.functionaltools.lotcomposition.CurrencyLotCompositionService;
import com.brabetor.functionaltools.lotcomposition.IndexLotCompositionService;
import com.brabetor.functionaltools.lotcomposition.PortfolioLotCompositionService;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmAssocType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.utils.TEntityTypeVisitorAdapter;
import com.brabetor.model.constraints.AuthorizedMoRetriever;

import java.util.Date;
import java.util.List;

public class LoadEntitiesVisitor extends TEntityTypeVisitorAdapter {

    // Input
    private final Integer entityId;
    /**
     * isLot and isFirm are read only by visitFirm, where they widen a firm into its composites or
     * its portfolios; endDate is read only by visitPortfolioLot.
     */
    private final boolean isLot;
    private final Date endDate;
    private final boolean isFirm;

    private final Db db;
    private final int userId;
    private final ServicesRepository servicesRepository;

    // Output
    private List<Integer> entityIds;
    /**
     * Type of the ids in entityIds; for a firm this can end up as the portfolio or composite type
     * rather than the firm type.
     */
    private ObjectType entityObjectType;


    public LoadEntitiesVisitor(Integer entityId, boolean isLot, Date endDate,
                               boolean isFirm, Db db, int userId, ServicesRepository servicesRepository) {
        this.entityId = entityId;
        this.isLot = isLot;
        this.endDate = endDate;
        this.isFirm = isFirm;
        this.db = db;
        this.userId = userId;
        this.servicesRepository = servicesRepository;
    }


    @Override
    public void visitFirm() {
        // Set first as the value for the plain firm case; the isFirm and isLot branches overwrite
        // it before returning.
        entityObjectType = GipsFirmType.INSTANCE;
        Constraint constraint;
        // The all-firms sentinel is checked before the flags, so for that id isFirm and isLot are
        // ignored and every firm except the sentinel row is selected; entityId is dereferenced
        // here, so it must not be null.
        if (entityId.equals(GipsFirmType.ALL_FIRMS)) {
			constraint = Constraints.notEqual(
					(Field) GipsFirmType.ID, GipsFirmType.ALL_FIRMS);
		} else {
            // isFirm is tested before isLot, so when both are true the result is portfolios, not
            // composites.
            if (isFirm) {
                // Joins portfolios to the firm association table on portfolio id and keeps the
                // associations of this firm, giving the ids of the portfolios linked to the firm.
                constraint = Constraints.and(Constraints.equal((Field) PortfolioType.ID, (Field) GipsFirmAssocType.PORTFOLIO_ID),
                        Constraints.equal((Field) GipsFirmAssocType.FIRM_ID, entityId));

                entityIds = new MoList(AuthorizedMoRetriever.executeAsMoList(PortfolioType.INSTANCE, new Field[] {(Field) PortfolioType.ID},
                        constraint, userId, db)).getValues((Field) PortfolioType.ID);
                entityObjectType = PortfolioType.INSTANCE;
                // The early return keeps the shared firm query at the end of the method from
                // overwriting entityIds.
                return;
            } else if (isLot) {
                // Selects the composites whose firm id is this firm.
                constraint = Constraints.equal((Field) GipsCompositeType.FIRM_ID, entityId);

                entityIds = new MoList(AuthorizedMoRetriever.executeAsMoList(GipsCompositeType.INSTANCE, new Field[] {(Field) GipsCompositeType.ID},
                        constraint, userId, db)).getValues((Field) GipsCompositeType.ID);
                entityObjectType = GipsCompositeType.INSTANCE;
                return;
            } else {
                constraint = Constraints.equal((Field) GipsFirmType.ID, entityId);
            }
		}
		// Reached only for the all-firms case and the plain single-firm case; for a single firm
		// the result holds at most that one id.
		entityIds = new MoList(AuthorizedMoRetriever.executeAsMoList(GipsFirmType.INSTANCE, new Field[] {(Field) GipsFirmType.ID},
				constraint, userId, db)).getValues((Field) GipsFirmType.ID);

    }

    @Override
    public void visitComposite() {
        entityObjectType = GipsCompositeType.INSTANCE;
        Constraint constraint;
		// Same sentinel pattern as for firms: ALL_COMPOSITES selects every composite but the
		// sentinel row, and any other id is matched by equality.
		if (entityId.equals(GipsCompositeType.ALL_COMPOSITES)) {
			constraint = Constraints.notEqual(
					(Field) GipsCompositeType.ID, GipsCompositeType.ALL_COMPOSITES);
		} else {
			constraint = Constraints.equal((Field) GipsCompositeType.ID, entityId);
		}
		entityIds = new MoList(AuthorizedMoRetriever.executeAsMoList(GipsCompositeType.INSTANCE, new Field[] {(Field) GipsCompositeType.ID},
				constraint, userId, db)).getValues((Field) GipsCompositeType.ID);
    }

    @Override
    public void visitPortfolio() {
        entityObjectType = PortfolioType.INSTANCE;
        Constraint constraint;
		if (entityId.equals(PortfolioType.ALL_PORTFOLIOS_ID)) {
			constraint = Constraints.notEqual(
					(Field) PortfolioType.ID,
					PortfolioType.ALL_PORTFOLIOS_ID);
		} else {
			constraint = Constraints.equal((Field) PortfolioType.ID, entityId);
		}
		entityIds = new MoList(AuthorizedMoRetriever.executeAsMoList(PortfolioType.INSTANCE, new Field[] {(Field) PortfolioType.ID},
				constraint, userId, db)).getValues((Field) PortfolioType.ID);
    }

    @Override
    public void visitPortfolioLot() {
        entityObjectType = PortfolioType.INSTANCE;
        // This is the only lot resolution that takes a date: portfolio lot membership is resolved
        // at endDate, while the other lot services take just the id and the user.
        PortfolioLotCompositionService portfolioLotCompositionService = servicesRepository.get(PortfolioLotCompositionService.class);
        entityIds = portfolioLotCompositionService.resolveAtDate(entityId, endDate, userId);
    }

    @Override
    public void visitIndex() {
        entityObjectType = CompositeIndexType.INSTANCE;
        Constraint constraint;
		// Index selection uses ALL_INDICES_ID_5 as its sentinel, with the same not-equal versus
		// equal choice as the other types.
		if (entityId.equals(CompositeIndexType.ALL_INDICES_ID_5)) {
			constraint = Constraints.notEqual(
					(Field) CompositeIndexType.ID,
					CompositeIndexType.ALL_INDICES_ID_5);
		} else {
			constraint = Constraints.equal((Field) CompositeIndexType.ID, entityId);
		}

		entityIds = new MoList(AuthorizedMoRetriever.executeAsMoList(CompositeIndexType.INSTANCE, new Field[] {(Field) CompositeIndexType.ID},
				constraint, userId, db)).getValues((Field) CompositeIndexType.ID);
    }

    @Override
    public void visitIndexLot() {
        entityObjectType = CompositeIndexType.INSTANCE;
        IndexLotCompositionService indexLotCompositionService = servicesRepository.get(IndexLotCompositionService.class);
        entityIds = indexLotCompositionService.resolve(entityId, userId);
    }

    @Override
    public void visitBenchmark() {
        entityObjectType = BenchmarkType.INSTANCE;
        Constraint constraint;
        // Benchmarks are keyed on BENCH_ID rather than an ID field, both in the constraint and in
        // the selected column.
        if (entityId.equals(BenchmarkType.ALL_BENCHMARKS_ID)) {
            constraint = Constraints.notEqual((Field) BenchmarkType.BENCH_ID, BenchmarkType.ALL_BENCHMARKS_ID);
        } else {
            constraint = Constraints.equal((Field) BenchmarkType.BENCH_ID, entityId);
        }
        entityIds = new MoList(AuthorizedMoRetriever.executeAsMoList(BenchmarkType.INSTANCE, new Field[] {(Field) BenchmarkType.BENCH_ID},
                constraint, userId, db)).getValues((Field) BenchmarkType.BENCH_ID);
    }

    @Override
    public void visitBenchmarkLot() {
        entityObjectType = BenchmarkType.INSTANCE;
        BenchmarkLotCompositionService benchmarkLotCompositionService = servicesRepository.get(BenchmarkLotCompositionService.class);
        entityIds = benchmarkLotCompositionService.resolve(entityId, userId);
    }

    @Override
    public void visitTCurrency() {
        entityObjectType = TCurrencyType.INSTANCE;
        // Currencies have no "all" sentinel, so the id is always matched by equality.
        entityIds = new MoList(AuthorizedMoRetriever.executeAsMoList(TCurrencyType.INSTANCE, new Field[] {(Field) TCurrencyType.ID},
                Constraints.equal((Field) TCurrencyType.ID, entityId), userId, db)).getValues((Field) TCurrencyType.ID);
    }

    @Override
    public void visitCurrencyLot() {
        entityObjectType = TCurrencyType.INSTANCE;
        CurrencyLotCompositionService currencyLotCompositionService = servicesRepository.get(CurrencyLotCompositionService.class);
        entityIds = currencyLotCompositionService.resolve(entityId, userId);
    }

    /**
     * Null until a visit method that assigns it has run; after that it holds the list from the
     * last such visit.
     */
    public List<Integer> getEntityIds() {
        return entityIds;
    }

    public ObjectType getEntityObjectType() {
        return entityObjectType;
    }

}

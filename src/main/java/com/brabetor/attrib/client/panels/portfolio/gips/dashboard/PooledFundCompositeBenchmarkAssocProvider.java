/*
 * Builds the benchmark association rows for a new pooled-fund composite from its underlying
 * portfolio. The constructor queries the portfolio once and chooses a source: its GIPS benchmark
 * with that benchmark's history, or its portfolio configuration's benchmark links. get() then
 * turns the loaded rows into unsaved reference associations, each with a fresh ID.
 */
package com.brabetor.attrib.client.panels.portfolio.gips.dashboard;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.core.sql.constraints.Constraints.isNull;
import static com.brabetor.core.sql.constraints.Constraints.or;
import static com.brabetor.core.sql.constraints.Constraints.strictlyGreaterThan;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.metamodel.gips.GipsHistoricCharacType;
import com.brabetor.metamodel.gips.GipsReferenceAssocType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.internaltypology.TGipsHistoricCharacTypeType;

import java.util.Date;

class PooledFundCompositeBenchmarkAssocProvider {

    /**
     * NONE stays in place when the portfolio has neither a GIPS benchmark nor a configuration, and
     * get() then returns an empty list.
     */
    private enum Source {
        BENCHMARK,
        PORTF_CONFIG,
        NONE,
    }

    private final Integer compositeId;
    private final Integer underlyingPortfolioId;
    private final Date inceptionDate;
    private final MoAccess moAccess;

    private Integer portfolioGipsBenchId;
    private MoList histoCharachMos;
    private MoList configMos;
    private Source source = Source.NONE;

    PooledFundCompositeBenchmarkAssocProvider(Integer compositeId, Integer underlyingPortfolioId, Date inceptionDate, MoAccess moAccess) {
        this.compositeId = compositeId;
        this.underlyingPortfolioId = underlyingPortfolioId;
        this.inceptionDate = inceptionDate;
        this.moAccess = moAccess;

        loadData();
    }

    public MoList get() {
        MoList moList = new MoList();

        // In BENCHMARK mode each history row closes a period, so a period's begin date is the
        // previous row's end date. With inception I, rows ending E1 < E2 with benchmarks A and B,
        // and current benchmark C, the result is (I,A), (E1,B), (E2,C).
        switch (source) {
            case BENCHMARK:
                // A one-element array acts as a mutable holder, since the lambda cannot reassign a
                // local variable.
                Date[] currentBeginDate = { inceptionDate };

                histoCharachMos.forEach(histoCharacMo -> {
                    Integer benchId = histoCharacMo.get(GipsHistoricCharacType.INT_VALUE);

                    moList.add(createRefAssoc(currentBeginDate[0], benchId));

                    currentBeginDate[0] = histoCharacMo.get(GipsHistoricCharacType.END_DATE);
                });

                // The current benchmark always adds a final open period, even with no history
                // rows; then the list is the single pair (inception, current benchmark).
                moList.add(createRefAssoc(currentBeginDate[0], portfolioGipsBenchId));

                break;
            case PORTF_CONFIG:
                // In PORTF_CONFIG mode each link becomes one association in begin-date order.
                configMos.forEach(configMo -> {
                    Date beginDate = configMo.get(ATTRLinkAttrPtfBenchType.BEGIN_DATE);
                    // A begin date before inception is moved up to inception; a null begin date
                    // stays null.
                    if (beginDate != null && beginDate.before(inceptionDate)) {
                        beginDate = inceptionDate;
                    }
                    Integer benchId = configMo.get(ATTRLinkAttrPtfBenchType.BENCH_ID);

                    moList.add(createRefAssoc(beginDate, benchId));
                });

                break;
            default:
                break;
        }

        return moList;
    }

    /**
     * Each call takes a new ID from moAccess, so calling get() twice yields rows with different
     * IDs.
     */
    private ManagedObject createRefAssoc(Date beginDate, Integer benchId) {
        return ManagedObjectBuilder.init(GipsReferenceAssocType.INSTANCE)
                .set(GipsReferenceAssocType.ID, moAccess.getNextId(GipsReferenceAssocType.INSTANCE))
                .set(GipsReferenceAssocType.COMPOSITE_ID, compositeId)
                .set(GipsReferenceAssocType.REFERENCE_ID, Integer.valueOf(1))
                .set(GipsReferenceAssocType.BEGIN_DATE, beginDate)
                .set(GipsReferenceAssocType.BENCH_ID, benchId)
                .getMo();
    }

    /**
     * The configuration branch runs after the benchmark branch and overwrites source, so a
     * portfolio with both settings uses its configuration links.
     */
    private void loadData() {
        ManagedObject portfolioMo = moAccess.startQuery(PortfolioType.INSTANCE, equal(PortfolioType.ID, underlyingPortfolioId))
                .select(PortfolioType.GIPS_BENCH_ID)
                .select(PortfolioType.GIPS_PORTF_CONFIG_ID)
                .execute()
                .getFirst();

        portfolioGipsBenchId = portfolioMo.get(PortfolioType.GIPS_BENCH_ID);
        if (portfolioGipsBenchId != null) {
            source = Source.BENCHMARK;

            // Loads only benchmark history whose end date is strictly after inception; periods
            // that closed earlier do not reach the composite.
            histoCharachMos = moAccess.startQuery(GipsHistoricCharacType.INSTANCE, and(
                    equal(GipsHistoricCharacType.ENTITY_TYPE_ID, Integer.valueOf(1)),
                    equal(GipsHistoricCharacType.ENTITY_ID, underlyingPortfolioId),
                    equal(GipsHistoricCharacType.CHARAC_ID, TGipsHistoricCharacTypeType.MO_GIPS_BENCH.getId()),
                    strictlyGreaterThan(GipsHistoricCharacType.END_DATE, inceptionDate)
            ))
                    .select(GipsHistoricCharacType.END_DATE)
                    .select(GipsHistoricCharacType.INT_VALUE)
                    .execute();

            // Sorting by end date puts the periods in the order get() needs to chain each begin
            // date to the previous end date.
            histoCharachMos.sort(new MoFieldComparator(GipsHistoricCharacType.END_DATE));
        }

        Integer configId = portfolioMo.get(PortfolioType.GIPS_PORTF_CONFIG_ID);
        if (configId != null) {
            source = Source.PORTF_CONFIG;

            // Keeps links still running after inception: those ending strictly later and those
            // with no end date.
            configMos = moAccess.startQuery(ATTRLinkAttrPtfBenchType.INSTANCE, and(
                    equal(ATTRLinkAttrPtfBenchType.ATPTF_ID, underlyingPortfolioId),
                    equal(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, configId),
                    or(
                            strictlyGreaterThan(ATTRLinkAttrPtfBenchType.END_DATE, inceptionDate),
                            isNull(ATTRLinkAttrPtfBenchType.END_DATE)
                    )
            ))
                    .select(ATTRLinkAttrPtfBenchType.BEGIN_DATE)
                    .select(ATTRLinkAttrPtfBenchType.BENCH_ID)
                    .execute();

            configMos.sort(new MoFieldComparator(ATTRLinkAttrPtfBenchType.BEGIN_DATE));
        }
    }
}

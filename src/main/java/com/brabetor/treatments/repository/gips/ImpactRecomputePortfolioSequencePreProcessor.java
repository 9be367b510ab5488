/*
 * Expands a portfolio-returns treatment that has no portfolio into a parallel block of child
 * treatments, one per portfolio. It reads the parent's begin and end dates, queries
 * GipsPortfolioReturnsType for portfolios with rows flagged for recalculation in that window, and
 * creates a child for each one that carries the same dates.
 */
package com.brabetor.treatments.repository.gips;

import com.brabetor.core.exception.MessageException;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.gips.GipsPortfolioReturnsType;
import com.brabetor.treatments.ParallelTreatments;
import com.brabetor.treatments.Sequence;
import com.brabetor.treatments.SequenceBuilder;
import com.brabetor.treatments.SequencePreProcessor;
import com.brabetor.treatments.SequencialTreatments;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class ImpactRecomputePortfolioSequencePreProcessor implements SequencePreProcessor {

    private final Db db;

    ImpactRecomputePortfolioSequencePreProcessor(Db db) {
        this.db = db;
    }

    @Override
    public Sequence resolve(ManagedObject treatmentParentMo, Long taskExecId, int userId) throws MessageException {
        // The dates come from the parent treatment and are copied unchanged into every child.
        Date beginDate = treatmentParentMo.get(ImpactRecomputePortfolioReturnsTreatmentType.BEGIN_DATE);
        Date endDate = treatmentParentMo.get(ImpactRecomputePortfolioReturnsTreatmentType.END_DATE);
        SequencialTreatments sequencialTreatments = SequenceBuilder.init("Sequence", treatmentParentMo, taskExecId);
        ParallelTreatments parallelTreatments = sequencialTreatments.inParallel();

        // With no flagged portfolios, no treatment is added before the parallel block is closed.
        Set<Integer> portfolioIdsToRecompute = getPortfolioIdsToRecompute(beginDate, endDate, db);

        for (Integer portfolioIdToRecompute : portfolioIdsToRecompute) {
            // A null impactAnalysisId is passed, so children carry only the portfolio and the
            // dates.
            parallelTreatments.addTreatment(ImpactRecomputePortfolioReturnsTreatmentType.createTreatmentMo(portfolioIdToRecompute, null, beginDate, endDate));
        }

        // The parallel block is closed before get() returns the assembled sequence.
        return parallelTreatments.endParallel().get();
    }

    private HashSet<Integer> getPortfolioIdsToRecompute(Date beginDate, Date endDate, Db db) {
        // Selects distinct PORTF_ID values over rows where TO_BE_RECALCULATED is true and END_DATE
        // passes the crossingPeriod test against beginDate and endDate in LOOSELY_ON_BOTH mode.
        List<Integer> portfolioIds = db.getQueryBuilder(GipsPortfolioReturnsType.INSTANCE, Constraints.and(
                Constraints.equal(GipsPortfolioReturnsType.TO_BE_RECALCULATED, true),
                Constraints.crossingPeriod(GipsPortfolioReturnsType.END_DATE, beginDate, GipsPortfolioReturnsType.END_DATE, endDate, Constraints.CrossingPeriodMode.LOOSELY_ON_BOTH))
        ).select(GipsPortfolioReturnsType.PORTF_ID).getDistinctQuery().get(GipsPortfolioReturnsType.PORTF_ID);
        // The set drops any repeats, and the children are then added in its iteration order, not
        // query order.
        return new HashSet<>(portfolioIds);
    }
}

/*
 * Expands a parent AUM-recompute treatment into one child treatment per GIPS firm whose results
 * are flagged for recalculation in the parent's date range. resolve reads the parent's begin and
 * end dates, asks the database for the matching firm ids, and places one child per firm in a
 * single parallel block of the returned sequence.
 */
package com.brabetor.treatments.repository.gips;

import com.brabetor.core.exception.MessageException;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.gips.GipsFirmResultType;
import com.brabetor.treatments.ParallelTreatments;
import com.brabetor.treatments.Sequence;
import com.brabetor.treatments.SequenceBuilder;
import com.brabetor.treatments.SequencePreProcessor;
import com.brabetor.treatments.SequencialTreatments;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ImpactRecomputeAUMSequencePreProcessor implements SequencePreProcessor {

    /**
     * Database handle given at construction and used for the firm-result lookup on each resolve
     * call.
     */
    private final Db db;

    public ImpactRecomputeAUMSequencePreProcessor(Db db) {
        this.db = db;
    }


    /**
     * Each child is built with its firm id, a null impact analysis id and the parent's dates. If
     * no firm qualifies, the parallel block is empty.
     */
    @Override
    public Sequence resolve(ManagedObject treatmentParentMo, Long taskExecId, int userId)
            throws MessageException {
        Date beginDate = treatmentParentMo.get(ImpactRecomputeAUMTreatmentType.BEGIN_DATE);
        Date endDate = treatmentParentMo.get(ImpactRecomputeAUMTreatmentType.END_DATE);

        SequencialTreatments sequencialTreatments = SequenceBuilder.init("Sequence", treatmentParentMo, taskExecId);
        ParallelTreatments parallelTreatments = sequencialTreatments.inParallel();
        Set<Integer> AUMIdsToRecompute = getAUMIdsToRecompute(db, beginDate, endDate);
        for (Integer AUMIdToRecompute : AUMIdsToRecompute) {
            parallelTreatments.addTreatment(ImpactRecomputeAUMTreatmentType.createTreatmentMo(AUMIdToRecompute,
                    null, beginDate, endDate));
        }

        return parallelTreatments.endParallel().get();
    }


    /**
     * Selects distinct FIRM_ID values from firm results with TO_BE_RECALCULATED true. END_DATE is
     * passed as both period bounds, so each row's single end date is tested against the requested
     * range. Copying the ids into a HashSet removes any repeats, and the iteration order of the
     * children is not defined.
     */
    private HashSet<Integer> getAUMIdsToRecompute(Db db, Date beginDate, Date endDate) {
        List<Integer> firmIds = db.getQueryBuilder(GipsFirmResultType.INSTANCE, Constraints.and(Constraints.equal(GipsFirmResultType.TO_BE_RECALCULATED, true),
                com.brabetor.core.sql.constraints.Constraints.crossingPeriod(GipsFirmResultType.END_DATE, beginDate
                        , GipsFirmResultType.END_DATE, endDate, com.brabetor.core.sql.constraints.Constraints.CrossingPeriodMode.LOOSELY_ON_BOTH))).select(GipsFirmResultType.FIRM_ID)
                .getDistinctQuery().get(GipsFirmResultType.FIRM_ID);
        return new HashSet<>(firmIds);

    }
}

/*
 * Expands a parent composite-recompute treatment into one child treatment per GIPS composite whose
 * results are flagged for recalculation in the parent's date range. resolve reads the parent's
 * begin and end dates from ImpactRecomputeCompositeTreatmentType fields, queries matching
 * composite ids, and places one child per composite in a single parallel block of the returned
 * sequence.
 */
package com.brabetor.treatments.repository.gips;

import com.brabetor.core.exception.MessageException;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.gips.GipsCompositeResultType;
import com.brabetor.treatments.ParallelTreatments;
import com.brabetor.treatments.Sequence;
import com.brabetor.treatments.SequenceBuilder;
import com.brabetor.treatments.SequencePreProcessor;
import com.brabetor.treatments.SequencialTreatments;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ImpactRecomputeCompositeSequencePreProcessor implements SequencePreProcessor {

    /**
     * Database handle given at construction and used for the composite-result lookup on every
     * resolve call.
     */
    private final Db db;

    public ImpactRecomputeCompositeSequencePreProcessor(Db db) {
        this.db = db;
    }


    /**
     * With no matching composites the parallel block is empty. The sequence name and task
     * execution id are taken over from the parent.
     */
    @Override
    public Sequence resolve(ManagedObject treatmentParentMo, Long taskExecId, int userId)
            throws MessageException {
        Date beginDate = treatmentParentMo.get(ImpactRecomputeCompositeTreatmentType.BEGIN_DATE);
        Date endDate = treatmentParentMo.get(ImpactRecomputeCompositeTreatmentType.END_DATE);


        SequencialTreatments sequencialTreatments = SequenceBuilder.init("Sequence", treatmentParentMo, taskExecId);
        ParallelTreatments parallelTreatments = sequencialTreatments.inParallel();
        Set<Integer> compositeIdsToRecompute = getCompositeIdsToRecompute(beginDate, endDate, db);
        for (Integer compositeIdToRecompute : compositeIdsToRecompute) {
            // Each child gets its composite id, null as the second argument and the parent's
            // dates, so all children cover the same range.
            parallelTreatments.addTreatment(ImpactRecomputeCompositeTreatmentType.createTreatmentMo(compositeIdToRecompute, null,
                    beginDate, endDate));
        }

        return parallelTreatments.endParallel().get();
    }

    /**
     * Selects distinct COMPOSITE_ID values from composite results with TO_BE_RECALCULATED true and
     * an END_DATE crossing the range; END_DATE is passed as both period bounds. The HashSet
     * removes repeats, and its iteration order, and so the order children are added, is not
     * defined.
     */
    private HashSet<Integer> getCompositeIdsToRecompute(Date beginDate, Date endDate, Db db) {
        List<Integer> compositeIds = db.getQueryBuilder(GipsCompositeResultType.INSTANCE, Constraints.and(Constraints.equal(GipsCompositeResultType.TO_BE_RECALCULATED, true),
                com.brabetor.core.sql.constraints.Constraints.crossingPeriod(GipsCompositeResultType.END_DATE, beginDate
                        , GipsCompositeResultType.END_DATE, endDate, com.brabetor.core.sql.constraints.Constraints.CrossingPeriodMode.LOOSELY_ON_BOTH))).select(GipsCompositeResultType.COMPOSITE_ID)
                .getDistinctQuery().get(GipsCompositeResultType.COMPOSITE_ID);
        return new HashSet<>(compositeIds);

    }
}

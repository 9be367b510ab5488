/*
 * Finds which entities need their total-return or statistics results recomputed and turns them
 * into one parallel block of child recompute treatments. resolve reads the entity, period and two
 * launch flags from the parent object. getEntitiesToBeRecalculated then unions the entities found
 * in each selected result table. Each table is queried for distinct entity pairs whose rows are
 * flagged for calculation and whose end date crosses the requested period.
 */
package com.brabetor.treatments.repository.perf;

import com.brabetor.core.exception.MessageException;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.accessors.GenericAccessorHolder;
import com.brabetor.core.mo.stream.MoStream;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.portfolio.PortfOverPeriodIndicType;
import com.brabetor.metamodel.portfolio.PortfolioPerformancesType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.TotalReturnResult;
import com.brabetor.metamodel.typology.utils.Entity;
import com.brabetor.treatments.ParallelTreatments;
import com.brabetor.treatments.Sequence;
import com.brabetor.treatments.SequenceBuilder;
import com.brabetor.treatments.SequencePreProcessor;
import com.brabetor.treatments.SequencialTreatments;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * This class has for purpose to dispatch based on the launch configuration the list of entities which should
 * be refreshed.
 * <p>
 * 1/ When total returns whished it will extract from the LEGAL PERFORMANCE RESULT TABLE the entities which should
 * have been recalculated and launch a recalculation for each of them.
 * 2/ When indicator over period of time whished it will extract from the STATISTICS result table the entities which
 * should have been recalculated and launch a recalculation for each of them
 */
class EntitiesToRecomputeForTRSSequencePreProcessor implements SequencePreProcessor {
    /**
     * Database handle used for the result-table queries; resolve passes this same field on to
     * getEntitiesToBeRecalculated.
     */
    private final Db db;

    EntitiesToRecomputeForTRSSequencePreProcessor(Db db) {
        this.db = db;
    }

    @Override
    public Sequence resolve(ManagedObject treatmentParentMo, Long taskExecId, int userId) throws MessageException {
        Integer entityTypeId = treatmentParentMo.get(ImpactRecomputeTRTreatmentType.ENTITY_TYPE);
        Integer entityId = treatmentParentMo.get(ImpactRecomputeTRTreatmentType.ENTITY_ID);
        Date beginDate = treatmentParentMo.get(ImpactRecomputeTRTreatmentType.BEGIN_DATE);
        Date endDate = treatmentParentMo.get(ImpactRecomputeTRTreatmentType.END_DATE);
        // Comparing with Boolean.TRUE makes an unset flag count as false instead of failing on
        // unboxing.
        boolean launchTotalReturn = Boolean.TRUE.equals(treatmentParentMo.get(ImpactRecomputeTRTreatmentType.LAUNCH_TOTAL_RETURN));
        boolean launchStatistics = Boolean.TRUE.equals(treatmentParentMo.get(ImpactRecomputeTRTreatmentType.LAUNCH_STATISTICS));
        // All child treatments go into a single parallel block; when neither flag is set or no
        // rows match, the block is ended with no treatments in it.
        SequencialTreatments sequencialTreatments = SequenceBuilder.init("Sequence", treatmentParentMo, taskExecId);
        ParallelTreatments parallelTreatments = sequencialTreatments.inParallel();
        Set<Entity> entitiesToBeRecalculated = getEntitiesToBeRecalculated(entityTypeId, entityId, beginDate, endDate, launchTotalReturn, launchStatistics, db);
        for (Entity entity : entitiesToBeRecalculated) {
            // Each child targets one found entity pair but keeps the parent's period and both
            // flags; the fifth argument is passed as null.
            parallelTreatments.addTreatment(ImpactRecomputeTRTreatmentType.createTreatmentMo(entity.getEntityTypeId(), entity.getEntityId(), beginDate, endDate, null, launchTotalReturn, launchStatistics));
        }
        return parallelTreatments.endParallel().get();
    }

    private Set<Entity> getEntitiesToBeRecalculated(Integer entityTypeId, Integer entityId, Date beginDate, Date endDate, boolean launchTotalReturn, boolean launchStatistics, Db db) {
        // The set merges the results of both tables, so an entity found in both is kept once when
        // the two Entity values are equal.
        Set<Entity> entitiesToBeRecalculated = new HashSet<>();
        if (launchTotalReturn) {
            entitiesToBeRecalculated.addAll(getEntitiesForTotalReturnStatisicResultTable(entityTypeId, entityId, beginDate, endDate, db, PortfolioPerformancesType.INSTANCE));
        }
        if (launchStatistics) {
            entitiesToBeRecalculated.addAll(getEntitiesForTotalReturnStatisicResultTable(entityTypeId, entityId, beginDate, endDate, db, PortfOverPeriodIndicType.INSTANCE));
        }
        return entitiesToBeRecalculated;
    }

    private Set<Entity> getEntitiesForTotalReturnStatisicResultTable(Integer entityTypeId, Integer entityId, Date beginDate, Date endDate, Db db, ObjectType trsResultObjectType) {
        // The result object type and every field used below come from the TotalReturnResult data
        // attached to the given type, so one query shape serves both PortfolioPerformancesType and
        // PortfOverPeriodIndicType.
        TotalReturnResult totalReturnResult = trsResultObjectType.getAdditionalData(TotalReturnResult.ID);
        Constraint entitiesConstraint = getEntitiesConstraint(entityTypeId, entityId, totalReturnResult);
        // retrieve fills these holders; after each call to next on the stream, their accessors
        // read the current row's entity type id and entity id.
        GenericAccessorHolder<Integer> entityTypeIdAccessorHolder = new GenericAccessorHolder<>();
        GenericAccessorHolder<Integer> entityIdAccessorHolder = new GenericAccessorHolder<>();
        // Rows must have the to-be-calculated flag set to true and an end date crossing the
        // begin-to-end period in LOOSELY_ON_BOTH mode; getDistinctQuery removes repeated type and
        // id pairs before the rows are streamed.
        MoStream totalReturnResultStream = db.getQueryBuilder(totalReturnResult.getObjectType(),
                Constraints.and(Constraints.equal(totalReturnResult.getToBeCalculatedField(), true),
                        Constraints.crossingPeriod(totalReturnResult.getEndDateField(), beginDate, totalReturnResult.getEndDateField(), endDate, Constraints.CrossingPeriodMode.LOOSELY_ON_BOTH),
                        entitiesConstraint
                )).retrieve(totalReturnResult.getEntityTypeIdField(), entityTypeIdAccessorHolder)
                  .retrieve(totalReturnResult.getEntityIdField(), entityIdAccessorHolder)
                  .getDistinctQuery().executeAsStream();
        Set<Entity> entitiesToBeRecalculated = new HashSet<>();
        while (totalReturnResultStream.next()) {
            Integer resultEntityTypeId = entityTypeIdAccessorHolder.getAccessor().get();
            Integer resultEntityId = entityIdAccessorHolder.getAccessor().get();
            entitiesToBeRecalculated.add(new Entity(resultEntityTypeId, resultEntityId));
        }
        return entitiesToBeRecalculated;
    }

    /**
     * Only entity type 1 produces a real filter; for any other type, NULL_CONSTRAINT is returned
     * and entityId is not used, so the query covers every flagged entity whose end date falls in
     * the period.
     */
    private Constraint getEntitiesConstraint(Integer entityTypeId, Integer entityId, TotalReturnResult totalReturnResult) {
        // A portfolio is expanded into its share classes
        if (IntegerUtils.equals(1, entityTypeId)) {
            // Keeps result rows with entity type id 11 whose entity id equals a share class id
            // whose PORTF_ID is the requested entityId, which joins the result table to
            // PortfolioShareClassType.
            return Constraints.and(Constraints.equal(totalReturnResult.getEntityTypeIdField(), 11),
                    Constraints.equal(totalReturnResult.getEntityIdField(), PortfolioShareClassType.PORTF_SHARE_ID),
                    Constraints.equal(PortfolioShareClassType.PORTF_ID, entityId));
        } else {
            return Constraint.NULL_CONSTRAINT;
        }
    }
}

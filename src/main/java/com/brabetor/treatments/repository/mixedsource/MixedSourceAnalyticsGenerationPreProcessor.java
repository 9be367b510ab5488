/*
 * Expands a mixed-sources analytics generation request into one child treatment per entity type
 * and per day. It reads the parent's begin date, end date and entity type ids, opens a sequential
 * root that tolerates warnings, and places every child treatment in a single parallel block inside
 * it, so the children have no ordering among themselves.
 */
package com.brabetor.treatments.repository.mixedsource;

import com.brabetor.core.exception.MessageException;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.DateUtils;
import com.brabetor.treatments.ParallelTreatments;
import com.brabetor.treatments.Sequence;
import com.brabetor.treatments.SequenceBuilder;
import com.brabetor.treatments.SequencePreProcessor;
import com.brabetor.treatments.SequencialTreatments;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;

import java.util.Date;

class MixedSourceAnalyticsGenerationPreProcessor implements SequencePreProcessor {

    @Override
    public Sequence resolve(
            ManagedObject treatmentParentMo, Long taskExecId, int userId) throws MessageException {

        Date beginDate = treatmentParentMo.get(MixedSourcesAnalyticsGenerationTreatmentType.BEGIN_DATE);
        Date endDate = treatmentParentMo.get(MixedSourcesAnalyticsGenerationTreatmentType.END_DATE);
        int[] entityTypeIds = TreatmentsUtils.getIntegerArray(treatmentParentMo.get(MixedSourcesAnalyticsGenerationTreatmentType.ENTITY_TYPE_IDS));

        SequencialTreatments rootTreatments = SequenceBuilder.initWithMessageKey(
                "AllEntities",
                treatmentParentMo,
                taskExecId);
        // Warnings from the children are allowed on the root rather than being treated as
        // failures.
        rootTreatments.allowsWarning();

        ParallelTreatments rootParallelTreatments = rootTreatments.inParallel();

        // one treatment per entity type and per day of the range
        for (int entityTypeId : entityTypeIds) {
            // The range is inclusive at both ends: a begin date two days before the end date, with
            // two entity types, yields 3 × 2 = 6 treatments. A begin date after the end date adds
            // none for that type, and an empty id array leaves the parallel block empty.
            Date date = beginDate;
            while (DateUtils.isBeforeOrEquals(date, endDate)) {
                ManagedObject dateTreatmentMo = MixedSourcesAnalyticsGenerationTreatmentType.createTreatmentMo(date, entityTypeId);
                rootParallelTreatments.addTreatment(dateTreatmentMo);
                date = DateUtils.addDays(date, 1);
            }
        }

        return rootParallelTreatments
                .endParallel()
                .get();
    }
}

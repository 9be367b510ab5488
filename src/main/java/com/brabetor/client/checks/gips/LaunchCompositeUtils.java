/*
 * Builds the XML text of a treatment sequence that runs the selected check treatments in parallel
 * for one entity and date range. The caller picks the root treatment through a TreatmentBuilder
 * made by one of the two factory methods. createSequence sorts the selected types by treatment
 * definition ID. It then creates each check treatment, applies that type's parameter objects from
 * the MoSet, adds them all to one parallel block under the root, and serialises the result.
 */
package com.brabetor.client.checks.gips;

import com.brabetor.client.components.entities.SelectedEntity;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;
import com.brabetor.treatments.ParallelTreatments;
import com.brabetor.treatments.Sequence;
import com.brabetor.treatments.SequenceBuilder;
import com.brabetor.treatments.SequenceXmlWriter;
import com.brabetor.treatments.SequencialTreatments;
import com.brabetor.treatments.TreatmentFunctor;
import com.brabetor.treatments.repository.checks.gips.GipsCompositeCheckTreatmentType;
import com.brabetor.treatments.repository.checks.portfolio.PortfolioCheckTreatmentType;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Set;

class LaunchCompositeUtils {

    static String createSequence(TreatmentBuilder rootTreatmentMoBuilder,
                                 Set<ObjectType> selectedTreatments,
                                 SelectedEntity selectedEntity,
                                 Date fromDate,
                                 Date toDate,
                                 MoSet moSet) throws Exception {
        Integer selectedEntityId = selectedEntity.getEntityId();
        // Without an entity ID no treatment is built at all, and the caller gets an empty string
        // instead of XML.
        if (selectedEntityId == null) {
            return "";
        }

        // The root treatment comes from the caller's builder, so the same sequence code serves
        // both composite and portfolio roots.
        ManagedObject rootTreatmentMo = rootTreatmentMoBuilder.create(selectedEntity, fromDate, toDate);

        // Sorting gives the parallel block a fixed order that does not depend on the set's
        // iteration order.
        ArrayList<ObjectType> orderedTreatments = getOrderedSelectedTreatments(selectedTreatments);

        SequencialTreatments sequencialTreatments = SequenceBuilder.init("launch checks", rootTreatmentMo);
        ParallelTreatments parallelTreatments = sequencialTreatments.inParallel();
        for (ObjectType treatmentType : orderedTreatments) {

            // Each check treatment carries the entity type and ID of the selection and the same
            // date range as the root.
            ManagedObject treatmentMo = TreatmentsUtils.createCompositeCheckTreatmentMo(treatmentType, selectedEntity.getEntityTypeId(), selectedEntityId, fromDate, toDate);

            // Every object of this treatment's type in the MoSet counts as a parameter for it.
            List<ManagedObject> paramMos = moSet.getAll(treatmentType);

            // The update returns the treatment object to use, so the result is assigned back
            // before the treatment is added.
            treatmentMo = TreatmentsUtils.updateTreatmentMoWithParams(treatmentType, treatmentMo, paramMos);

            parallelTreatments.addTreatment(treatmentMo);

        }

        // endParallel closes the block and returns to the enclosing sequence; get yields the
        // finished Sequence for the writer.
        Sequence sequence = parallelTreatments.endParallel().get();

        return SequenceXmlWriter.writeXML(sequence);
    }

    private static ArrayList<ObjectType> getOrderedSelectedTreatments(Set<ObjectType> selectedTreatments) {
        // The set is copied into a new list, so the caller's set is left unchanged by the sort.
        ArrayList<ObjectType> orderedTreatments = new ArrayList<>(selectedTreatments);
        Collections.sort(orderedTreatments, new Comparator<ObjectType>() {
            @Override
            public int compare(ObjectType objectType1, ObjectType objectType2) {
                TreatmentFunctor functor1 = TreatmentsUtils.getFunctor(objectType1);
                TreatmentFunctor functor2 = TreatmentsUtils.getFunctor(objectType2);
                Integer treatmentDef1 = functor1.getTreatmentDef().get(TreatmentDefinitionType.ID);
                Integer treatmentDef2 = functor2.getTreatmentDef().get(TreatmentDefinitionType.ID);

                // Types are ordered by ascending treatment definition ID; for example, IDs 7 and 3
                // sort so the type with ID 3 comes first.
                return treatmentDef1.compareTo(treatmentDef2);
            }
        });
        return orderedTreatments;
    }

    static TreatmentBuilder createCompositeOrLotTreatmentBuilder() {
        // The root is a GIPS composite check treatment keyed by the entity's type and ID.
        return (selectedEntity, fromDate, toDate) -> {
            return GipsCompositeCheckTreatmentType.createTreatmentMo(selectedEntity.getEntityTypeId(), selectedEntity.getEntityId(), fromDate, toDate);
        };
    }

    static TreatmentBuilder createPortfolioOrLotTreatmentBuilder(boolean isLot) {
        // The portfolio root ignores the entity type and takes only the entity ID, along with the
        // lot flag captured from the factory argument.
        return (selectedEntity, fromDate, toDate) -> {
            return PortfolioCheckTreatmentType.createTreatmentMo(selectedEntity.getEntityId(), fromDate, toDate, isLot);
        };
    }

    /**
     * The root-treatment factory that createSequence calls once with the selected entity and the
     * two dates.
     */
    @FunctionalInterface
    interface TreatmentBuilder {
        ManagedObject create(SelectedEntity selectedEntity, Date fromDate, Date toDate);
    }

}

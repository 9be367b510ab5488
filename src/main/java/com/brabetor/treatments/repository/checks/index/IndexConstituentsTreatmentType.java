/*
 * Declares the index-constituents consistency check as a treatment type over a composite index or
 * an index lot with a date range, and registers it during class initialisation. Besides the
 * functor, the category and two signatures (106 for an index, 107 for a lot), the static block
 * installs an IndexPreProcessorFactory. It also files the class as an index check in the
 * DATA_AVAILABILITY phase. createTreatmentMo chooses between the two signatures by its isLot flag
 * and nulls the link field that the chosen signature does not use.
 */
package com.brabetor.treatments.repository.checks.index;

import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.param.IndexLotType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.repository.checks.ControlPhase;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.treatmentFunctor.DefaultTreatmentFunctor;

import java.util.Date;

@Processes
public class IndexConstituentsTreatmentType {

    // register this type
    private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("indexConstituentsTreatment");
    public static final TreatmentType INSTANCE = builder.getTreatmentType();

    // declare fields
    public static final LinkField INDEX_ID = FieldFactory.init(builder, "indexId", "INDEX_ID").asLink(CompositeIndexType.INSTANCE);
    public static final LinkField INDEX_LOT_ID = FieldFactory.init(builder, "indexLotId", "INDEX_LOT_ID").asLink(IndexLotType.INSTANCE);
    public static final DateField START_DATE = FieldFactory.init(builder, "startDate", "START_DATE").asDate();
    public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();

    static {
        TreatmentsUtils.registerFunctor(INSTANCE, new DefaultTreatmentFunctor(INDEX_ID, INDEX_LOT_ID, TechUnitRightType.LAUNCH_INDEX_CHECK, TreatmentDefinitionInstances.MO_CHECK_INDEX_CONSTITUENT_CONSISTENCY));
        TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_CHECK_INDEX_CONSTITUENT_CONSISTENCY, 3);

        TreatmentsUtils.registerNewSignature(106, INSTANCE)
                .registerParam(INDEX_ID, TreatmentParameterInstances.INDEX_MO)
                .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);

        TreatmentsUtils.registerNewSignature(107, INSTANCE)
                .registerParam(INDEX_LOT_ID, TreatmentParameterInstances.INDEX_LOT_MO)
                .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);

        // The factory is given signature 106, the index-only one, even for lot treatments. When
        // the treatment carries a lot id, it passes this number to IndexLotPreProcessor. Otherwise
        // it builds an AllIndexesPreProcessor, which is the path a signature 106 treatment with a
        // null lot id takes.
        TreatmentsUtils.registerSequencePreProcessor(INSTANCE, new IndexPreProcessorFactory(INDEX_ID, INDEX_LOT_ID, 106));

        // Registers the class, not only INSTANCE, as an index check in the DATA_AVAILABILITY
        // control phase.
        TreatmentsUtils.registerAsIndexCheck(INSTANCE, IndexConstituentsTreatmentType.class, ControlPhase.DATA_AVAILABILITY);

    }

    /**
     * entityId means a lot id when isLot is true and an index id otherwise. Example:
     * createTreatmentMo(3, b, e, false) gives signature 106 with INDEX_ID 3 and INDEX_LOT_ID null.
     */
    public static ManagedObject createTreatmentMo(int entityId, Date beginDate, Date endDate, boolean isLot) {
        if (isLot) {
            return createIndexLotTreatmentMo(entityId, beginDate, endDate);
        } else {
            return createIndexTreatmentMo(entityId, beginDate, endDate);
        }
    }


    /**
     * Builds the signature 106 object. INDEX_LOT_ID is set to null explicitly, and that null is
     * the value IndexPreProcessorFactory tests to choose the all-indexes pre-processor.
     */
    private static ManagedObject createIndexTreatmentMo(int indexId, Date beginDate, Date endDate) {
        return ManagedObjectBuilder.init(INSTANCE)
                .set(INSTANCE.getSignatureIdField(), 106)
                .set(INDEX_ID, indexId).set(INDEX_LOT_ID, (Integer) null)
                .set(START_DATE, beginDate).set(END_DATE, endDate)
                .getMo();

    }

    /**
     * Builds the signature 107 object. INDEX_LOT_ID holds the id, so IndexPreProcessorFactory
     * builds an IndexLotPreProcessor for it.
     */
    private static ManagedObject createIndexLotTreatmentMo(int indexLotId, Date beginDate, Date endDate) {
        return ManagedObjectBuilder.init(INSTANCE)
                .set(INSTANCE.getSignatureIdField(), 107)
                .set(INDEX_ID, (Integer) null).set(INDEX_LOT_ID, indexLotId)
                .set(START_DATE, beginDate).set(END_DATE, endDate)
                .getMo();

    }

}

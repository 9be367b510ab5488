/*
 * Defines a treatment type that purges inspection results for a composite index and an inspection
 * type over a date range, and controls how its index link is shown as text. After the static
 * fields are built, the static block registers the functor keyed on INDEX_ID, the single signature
 * 25, a pre-processor factory and a custom stringifier for INDEX_ID. createTreatmentMo fills every
 * field under signature 25. The pre-processor that drives the run is built from INDEX_ID and the
 * database handle.
 */
package com.brabetor.treatments.repository.checks.purge;

import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.resources.ModelStringifier;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.TInspectionTypeType;
import com.brabetor.treatments.SequencePreProcessor;
import com.brabetor.treatments.SequencePreProcessorFactory;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.repository.processor.AllIndexesPreProcessor;
import com.brabetor.treatments.repository.processor.MessageCollector;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.taskFunctor.TaskFunctorFactoryRepository;
import com.brabetor.treatments.taskFunctor.TaskFunctorRepository;
import com.brabetor.treatments.treatmentFunctor.DefaultTreatmentFunctor;

import java.util.Date;

/**
 * PurgeInspectionOnIndexTreatmentType to purge inspection results on indexes
 */
@Processes
public class PurgeInspectionOnIndexTreatmentType {

    /**
     * Field initializers below all register through this builder and run in textual order, so
     * INSTANCE and every field exist before the static block.
     */
    private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("purgeInspectionOnIndexTreatment");

    public static final TreatmentType INSTANCE = builder.getTreatmentType();

    public static final LinkField INDEX_ID = FieldFactory.init(builder, "indexId", "INDEX_ID").asLink(CompositeIndexType.INSTANCE);

    public static final LinkField INSPECTION_TYPE_ID = FieldFactory.init(builder, "inspectionTypeId", "INSPECTION_TYPE_ID")
            .asLink(TInspectionTypeType.INSTANCE);

    public static final DateField START_DATE = FieldFactory.init(builder, "startDate", "START_DATE").asDate();

    public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();

    static {
        TreatmentsUtils.registerFunctor(INSTANCE,
                new DefaultTreatmentFunctor(INDEX_ID, TechUnitRightType.LAUNCH_PURGE_INSPECTION_RESULTS, TreatmentDefinitionInstances.MO_PURGE_INSPECTION_RESULTS));
        // Signature 25 is the only one for this type, and createTreatmentMo writes the same id, so
        // the two must stay equal.
        TreatmentsUtils.registerNewSignature(25, INSTANCE)
                .registerParam(INDEX_ID, TreatmentParameterInstances.INDEX_MO)
                .registerParam(INSPECTION_TYPE_ID, TreatmentParameterInstances.INSPECTION_TYPE_MO)
                .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);
        TreatmentsUtils.registerSequencePreProcessor(INSTANCE, new PreProcessorFactory());
        // This overrides how INDEX_ID is rendered, so the all-indices entry shows a localized
        // label instead of a linked index description.
        FieldStringifiers.registerStringifier(INDEX_ID, new MoStringifier() {
            @Override
            public String toString(ManagedObject treatmentMo, ReadOnlyMoSet moSet) {
                // A null MO renders as an empty string instead of failing further down.
                if( treatmentMo == null) {
                    return "";
                }
                // Calling equals on the constant means a null INDEX_ID value just fails the test
                // and falls through to the link stringifier.
                if( CompositeIndexType.ALL_INDICES_ID_5.equals(treatmentMo.get(INDEX_ID))) {
                    return ModelStringifier.getAllIndicesName(moSet.getCurrentLocale());
                }
                // Any other id is rendered through the composite index type's own stringifier.
                // That stringifier is looked up for the MO set's current locale and wrapped so it
                // follows the INDEX_ID link.
                MoDescriptionHandler descriptionHandler = BrabetorMoDescriptionHandler.getInstanceForCurrent(moSet.getCurrentLocale());
                MoStringifier stringifier = descriptionHandler.getStringifier(CompositeIndexType.INSTANCE);
                MoLinkStringifier moLinkStringifier = new MoLinkStringifier(INDEX_ID, stringifier);
                return moLinkStringifier.toString(treatmentMo, moSet);
            }
        });
    }

    /**
     * Both ids are int, so neither link is ever null when built here. Every field is set, and
     * there is one signature, so there is no variant to choose.
     */
    public static ManagedObject createTreatmentMo(int indexId, int inspectionTypeId, Date startDate, Date endDate) {
        return ManagedObjectBuilder.init(INSTANCE)
                .set(INSTANCE.getSignatureIdField(), 25)
                .set(INDEX_ID, indexId)
                .set(INSPECTION_TYPE_ID, inspectionTypeId)
                .set(START_DATE, startDate)
                .set(END_DATE, endDate)
                .getMo();
    }

    /**
     * Only INDEX_ID and db are used. The treatment MO and the remaining arguments of create do not
     * affect the pre-processor.
     */
    private static class PreProcessorFactory implements SequencePreProcessorFactory {

        @Override
        public SequencePreProcessor create(ManagedObject treatmentMo, ServicesRepository servicesRepository, Db db, TaskFunctorRepository provider,
                TaskFunctorFactoryRepository taskFunctorFactoryRepository,
                MessageCollector messageCollector) {
            return AllIndexesPreProcessor.create(INDEX_ID, db);
        }
    }
}

/*
 * Declares the treatment type and its four parameter fields, and at class load registers its
 * functor, its sequence pre-processor factory, its category and two signatures. It also offers a
 * factory method for each signature that builds a treatment object. Signature 451 carries a begin
 * date and an entity id. Signature 452 carries a begin date, an end date and a formatted list of
 * entity type ids. The nested factory checks the stored dates to decide whether a pre-processor is
 * created.
 */
package com.brabetor.treatments.repository.mixedsource;

import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.core.util.DateUtils;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.treatments.SequencePreProcessor;
import com.brabetor.treatments.SequencePreProcessorFactory;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.repository.processor.MessageCollector;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.taskFunctor.TaskFunctorFactoryRepository;
import com.brabetor.treatments.taskFunctor.TaskFunctorRepository;

import java.util.Date;

@Processes
public class MixedSourcesAnalyticsGenerationTreatmentType {
    /**
     * The builder must be declared above INSTANCE and every field, because static initializers run
     * in textual order and each field is built from it; moving it below them is a
     * forward-reference compile error.
     */
    private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("MixedSourcesAnalyticsGenerationTreatment");
    public static final TreatmentType INSTANCE = builder.getTreatmentType();
    public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").asDate();
    public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();
    public static final StringField ENTITY_TYPE_IDS = FieldFactory.init(builder, "entityTypeIds", "ENTITY_TYPE_IDS").asString();
    public static final IntegerField ENTITY_ID = FieldFactory.init(builder, "entityId", "ENTITY_ID").asInteger();

    static {
        // By the time this block runs, INSTANCE and all parameter fields above exist, and each
        // registerParam pairs a field of this type with a treatment parameter definition under the
        // given signature number.
        TreatmentsUtils.registerFunctor(INSTANCE, new MixedSourcesAnalyticsGenerationFunctor());
        TreatmentsUtils.registerSequencePreProcessor(INSTANCE, new MixedSourcesAnalyticsGenerationPreProcessorFactory());
        TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_MIXED_SOURCES_ANALYTICS_GENERATION, 2);
        TreatmentsUtils.registerNewSignature(452, INSTANCE)
                       .registerParam(BEGIN_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                       .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO)
                       .registerParam(ENTITY_TYPE_IDS, TreatmentParameterInstances.ENTITY_TYPES_MO);
        // The single-date signature has no end-date parameter and binds ENTITY_ID to the
        // ENTITY_TYPE_MO parameter definition.
        TreatmentsUtils.registerNewSignature(451, INSTANCE)
                       .registerParam(BEGIN_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                       .registerParam(ENTITY_ID, TreatmentParameterInstances.ENTITY_TYPE_MO);
    }

    /**
     * Builds an object for signature 451; the entityTypeId argument is stored in ENTITY_ID, and
     * END_DATE and ENTITY_TYPE_IDS are not set here.
     */
    public static ManagedObject createTreatmentMo(Date beginDate, int entityTypeId) {
        return ManagedObjectBuilder.init(INSTANCE)
                                   .set(INSTANCE.getSignatureIdField(), 451)
                                   .set(BEGIN_DATE, beginDate)
                                   .set(ENTITY_ID, entityTypeId)
                                   .getMo();
    }

    /**
     * Builds an object for signature 452; ENTITY_ID is fixed at -1 rather than left unset, and the
     * id array is turned into one string by TreatmentsUtils.getFormatedArray.
     */
    public static ManagedObject createTreatmentMo(Date beginDate, Date endDate, int [] entityTypeIds) {
        return ManagedObjectBuilder.init(INSTANCE)
                                   .set(INSTANCE.getSignatureIdField(), 452)
                                   .set(BEGIN_DATE, beginDate)
                                   .set(END_DATE, endDate)
                                   .set(ENTITY_ID, -1)
                                   .set(ENTITY_TYPE_IDS, TreatmentsUtils.getFormatedArray(entityTypeIds))
                                   .getMo();
    }

    /**
     * Returns a pre-processor only when both dates are present and DateUtils.isBeforeOrEquals
     * holds for begin against end; a begin in March with an end in January, or a missing end date,
     * gives null.
     */
    private static class MixedSourcesAnalyticsGenerationPreProcessorFactory implements SequencePreProcessorFactory {
        @Override
        public SequencePreProcessor create(ManagedObject treatmentMo, ServicesRepository servicesRepository, Db db, TaskFunctorRepository provider, TaskFunctorFactoryRepository taskFunctorFactoryRepository, MessageCollector messageCollector) {
            Date beginDate = treatmentMo.get(BEGIN_DATE);
            Date endDate = treatmentMo.get(END_DATE);
            if (beginDate != null && endDate != null && DateUtils.isBeforeOrEquals(beginDate, endDate)) {
                return new MixedSourceAnalyticsGenerationPreProcessor();
            }
            return null;
        }
    }

}

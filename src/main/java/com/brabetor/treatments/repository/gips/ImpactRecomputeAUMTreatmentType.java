/*
 * Defines the impact treatment that recomputes GIPS firm AUM and registers it with the treatment
 * framework when the class loads. The same treatment type is used at two levels. A parent, created
 * without a firm id, is expanded by ImpactRecomputeAUMSequencePreProcessor into one child per firm
 * needing recalculation. Each child carries a firm id, so the pre-processor factory returns null
 * for it.
 */
package com.brabetor.treatments.repository.gips;

import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.treatments.SequencePreProcessor;
import com.brabetor.treatments.SequencePreProcessorFactory;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.repository.processor.MessageCollector;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.taskFunctor.TaskFunctorFactoryRepository;
import com.brabetor.treatments.taskFunctor.TaskFunctorRepository;
import com.brabetor.treatments.treatmentFunctor.DefaultTreatmentFunctor;

import java.util.Date;

@Processes
public class ImpactRecomputeAUMTreatmentType {

    /**
     * Shared by every field below, so it and INSTANCE must be initialised before the field
     * declarations run.
     */
    private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("ImpactRecomputeAUMTreatment");
    public static final TreatmentType INSTANCE = builder.getTreatmentType();


    /**
     * Null on the parent treatment and set on each child; the pre-processor factory tells the two
     * apart by this field.
     */
    public static final LinkField GIPS_FIRM_ID = FieldFactory.init(builder, "gipsFirmId", "GIPS_FIRM_ID").asLink(GipsFirmType.INSTANCE);
    public static final LongField IMPACT_ANALYSIS_ID = FieldFactory.init(builder, "impactAnalysisId", "IMPACT_ANALYSIS_ID").asLong();

    /**
     * These dates are not registered as parameters of signature 280; they travel on the treatment
     * object from parent to children.
     */
    public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").asDate();
    public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();

    static {
        // The functor reads the entity id from GIPS_FIRM_ID, checks the AUM launch right and ties
        // the treatment to the firm-AUM impact definition.
        TreatmentsUtils.registerFunctor(INSTANCE,
                new DefaultTreatmentFunctor(GIPS_FIRM_ID, TechUnitRightType.LAUNCH_GIPS_AUM, TreatmentDefinitionInstances.MO_IMPACT_FIRM_AUM));

        TreatmentsUtils.registerNewSignature(280, INSTANCE)
                .registerParam(GIPS_FIRM_ID, TreatmentParameterInstances.FIRM_MO)
                .registerParam(IMPACT_ANALYSIS_ID, TreatmentParameterInstances.IMPACT_ANALYSIS_ID_MO);

        TreatmentsUtils.registerSequencePreProcessor(INSTANCE,
                new ImpactRecomputeAUMSequencePreProcessorFactory());

        TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_IMPACT_FIRM_AUM, 2);

        // The cursor updater is keyed on the firm link, which is null on the parent treatment.
        TreatmentsUtils.registerCursorUpdater(INSTANCE, new ComputeAUMCursorUpdater(GIPS_FIRM_ID));


    }


    /**
     * Builds a launch object for signature 280. Firm id and impact analysis id may be null; a null
     * firm id marks the object as a parent to be expanded.
     */
    public static ManagedObject createTreatmentMo(Integer firmId, Long impactAnalysisId,
                                                  Date beginDate, Date endDate) {
        return ManagedObjectBuilder.init(INSTANCE)
                .set(INSTANCE.getSignatureIdField(), 280)
                .set(GIPS_FIRM_ID, firmId)
                .set(IMPACT_ANALYSIS_ID, impactAnalysisId)
                .set(BEGIN_DATE, beginDate)
                .set(END_DATE, endDate)
                .getMo();
    }

    /**
     * Parent entry point: with firm id null, the factory below attaches the expanding
     * pre-processor.
     */
    public static ManagedObject createTreatmentMo(Date beginDate, Date endDate) {
        return createTreatmentMo(null, null, beginDate, endDate);

    }

    /**
     * Returns the expanding pre-processor only for a parent, where the firm link is null. Children
     * built by that pre-processor always carry a firm id, so this factory gives null for them.
     */
    private static class ImpactRecomputeAUMSequencePreProcessorFactory implements SequencePreProcessorFactory {

        @Override
        public SequencePreProcessor create(ManagedObject treatmentMo, ServicesRepository services, Db db,
                                           TaskFunctorRepository taskFunctorRepository,
                                           TaskFunctorFactoryRepository taskFactoryRepository,
                                           MessageCollector messageCollector) {
            if (treatmentMo.get(GIPS_FIRM_ID) == null) {
                return new ImpactRecomputeAUMSequencePreProcessor(db);
            }
            return null;


        }
    }
}

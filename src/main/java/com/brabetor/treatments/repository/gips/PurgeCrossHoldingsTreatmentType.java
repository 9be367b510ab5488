/*
 * Declares a purge treatment for cross holdings on a single entity. Static fields created through
 * one shared builder describe its parameters: entity type, a required entity id, a date range and
 * a delete-all flag. The static block then registers a functor, signature 386, a sequence
 * pre-processor factory and the purge marking for the treatment. createTreatmentMo fills a
 * treatment object with that signature and those values. At run time the nested factory reads the
 * entity type from the treatment and picks a composite or firm pre-processor.
 */
package com.brabetor.treatments.repository.gips;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;
import static com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances.BEGIN_DATE_MO;
import static com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances.DELETE_ALL_RESULTS_MO;
import static com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances.END_DATE_MO;
import static com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances.ENTITY_MO;
import static com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances.ENTITY_TYPE_MO;
import static com.brabetor.treatments.exclusion.MutualExclusionManager.BY_ENTITY;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.treatments.SequencePreProcessor;
import com.brabetor.treatments.SequencePreProcessorFactory;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.repository.processor.AllGipsFirmPreProcessor;
import com.brabetor.treatments.repository.processor.MessageCollector;
import com.brabetor.treatments.repository.processor.portfolio.AllCompositePreProcessor;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.taskFunctor.TaskFunctorFactoryRepository;
import com.brabetor.treatments.taskFunctor.TaskFunctorRepository;
import com.brabetor.treatments.treatmentFunctor.AnonymousEntityTreatmentFunctor;

import java.util.Date;

@Processes
public class PurgeCrossHoldingsTreatmentType {

  /**
   * Declared first because INSTANCE and every field below are obtained from it. Java runs static
   * initializers in textual order, so moving it lower would leave it null when those fields are
   * built.
   */
  private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder(
      "PurgeCrossHoldingsTreatment");

  public static final TreatmentType INSTANCE = builder.getTreatmentType();

  public static final
      LinkField
      ENTITY_TYPE_ID =
      init(builder, "entityTypeId", "ENTITY_TYPE_ID").asLink(TEntityTypeType.INSTANCE);

  /**
   * The only parameter explicitly marked non-null. It is the field handed to the functor and to
   * whichever pre-processor the factory creates.
   */
  public static final IntegerField ENTITY_ID =
      init(builder, "entityId", "ENTITY_ID").setNullAllowed(false).asInteger();

  public static final DateField BEGIN_DATE = init(builder, "beginDate", "BEGIN_DATE").asDate();


  public static final DateField END_DATE = init(builder, "endDate", "END_DATE").asDate();


  public static final BooleanField
      DELETE_ALL =
      init(builder, "deleteAll", "DELETE_ALL").asBoolean();

  static {
    // The functor receives the entity id and entity type fields rather than values, a launch
    // right, the treatment definition and the BY_ENTITY key from MutualExclusionManager.
    TreatmentsUtils.registerFunctor(INSTANCE,
                                    new AnonymousEntityTreatmentFunctor(
                                        ENTITY_ID, ENTITY_TYPE_ID,
                                        TechUnitRightType.LAUNCH_PURGE_CROSS_HOLDINGS,
                                        TreatmentDefinitionInstances.MO_PURGE_CROSS_HOLDINGS,
                                        BY_ENTITY
                                    ));

    // Each registerParam maps one field to its parameter object. createTreatmentMo writes the same
    // 386 into the signature id field, so the number must change in both places together.
    TreatmentsUtils.registerNewSignature(386, INSTANCE)
        .registerParam(ENTITY_TYPE_ID, ENTITY_TYPE_MO)
        .registerParam(ENTITY_ID, ENTITY_MO)
        .registerParam(BEGIN_DATE, BEGIN_DATE_MO)
        .registerParam(END_DATE, END_DATE_MO)
        .registerParam(DELETE_ALL, DELETE_ALL_RESULTS_MO);

    // The static block relies on every field above being set already, which textual order
    // guarantees.
    TreatmentsUtils.registerSequencePreProcessor(INSTANCE, new CrossHoldingsPreProcessFactory());
    TreatmentsUtils.registerAsPurge(INSTANCE);
  }

  /**
   * Every argument is written into the object, including both dates exactly as passed, so a null
   * date stays null.
   */
  public static ManagedObject createTreatmentMo(
      int entityTypeId, int entityId, Date beginDate, Date endDate, boolean deleteAllResults
  ) {
    return ManagedObjectBuilder.init(INSTANCE)
        .set(INSTANCE.getSignatureIdField(), 386)
        .set(ENTITY_TYPE_ID, entityTypeId)
        .set(ENTITY_ID, entityId)
        .set(BEGIN_DATE, beginDate)
        .set(END_DATE, endDate)
        .set(DELETE_ALL, deleteAllResults)
    .getMo();
  }

  /**
   * Chooses the pre-processor from the entity type stored on the treatment, passing it the
   * ENTITY_ID field and the database handle.
   */
  private static class CrossHoldingsPreProcessFactory implements SequencePreProcessorFactory {

    @Override
    public SequencePreProcessor create(
        ManagedObject treatmentMo, ServicesRepository servicesRepository, Db db,
        TaskFunctorRepository taskFunctorRepositoryProvider,
        TaskFunctorFactoryRepository taskFunctorFactoryRepository,
        MessageCollector collector
    ) {
      // The stored value is unboxed to int, so the entity type must be present on the treatment
      // object.
      int entityTypeId = treatmentMo.get(ENTITY_TYPE_ID);
      // For example, a treatment built with entityTypeId equal to TEntityTypeType.COMPOSITE gets
      // an AllCompositePreProcessor, and one equal to FIRM gets an AllGipsFirmPreProcessor.
      if (TEntityTypeType.COMPOSITE == entityTypeId) {
        return new AllCompositePreProcessor(ENTITY_ID, db);
      } else if (TEntityTypeType.FIRM == entityTypeId) {
        return new AllGipsFirmPreProcessor(ENTITY_ID, db);
      } else {
        // Any other type id stops the sequence with InvalidCodeException, and the message includes
        // the offending id.
        throw new InvalidCodeException("Bad entity type id:"+entityTypeId);
      }
    }
  }
}

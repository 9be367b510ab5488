/*
 * Defines the treatment type that purges GIPS composite results for a composite (204), a firm
 * (205) or a composite lot (240) over a date range, with flags for children, elementary-only
 * results and delete-all. The static initializer registers a functor that resolves the target from
 * whichever id field is set, the three signatures, a pre-processor factory that builds a
 * SubCompositeSequencePreProcessor in PURGE mode, and a cursor updater keyed on the composite id.
 * createTreatmentMo chooses the signature and id field from a LaunchOption, and any option other
 * than the two composite ones falls through to the firm signature.
 */
package com.brabetor.treatments.repository.gips;

import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.param.CompositeLotType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.treatments.SequencePreProcessor;
import com.brabetor.treatments.SequencePreProcessorFactory;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.repository.processor.MessageCollector;
import com.brabetor.treatments.repository.processor.SubCompositeSequencePreProcessor;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.taskFunctor.TaskFunctorFactoryRepository;
import com.brabetor.treatments.taskFunctor.TaskFunctorRepository;
import com.brabetor.treatments.treatmentFunctor.DefaultTreatmentFunctor;

import java.util.Date;

@ Processes
public class PurgeCompositeResultsTreatmentType {
  // Must stay first among the static fields: initializers run in textual order and each field
  // below is created from this builder.
  private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("PurgeCompositeResultsTreatment");
  public static final TreatmentType INSTANCE = builder.getTreatmentType();
  public static final LinkField GIPS_COMPOSITE_ID = FieldFactory.init(builder, "gipsCompositeId", "GIPS_COMPOSITE_ID").asLink(GipsCompositeType.INSTANCE);
  public static final LinkField GIPS_FIRM_ID = FieldFactory.init(builder, "gipsFirmId", "GIPS_FIRM_ID").asLink(GipsFirmType.INSTANCE);
  public static final LinkField GIPS_COMPOSITE_LOT_ID = FieldFactory.init(builder, "gipsCompositeLotId", "GIPS_COMPOSITE_LOT_ID").asLink(CompositeLotType.INSTANCE);
  public static final DateField START_DATE = FieldFactory.init(builder, "startDate", "START_DATE").asDate();
  public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();
  public static final BooleanField WITH_CHILDREN = FieldFactory.init(builder, "withChildren", "WITH_CHILDREN").asBoolean();
  public static final BooleanField ONLY_ELEMENTARY = FieldFactory.init(builder, "onlyElementary", "ONLY_ELEMENTARY").asBoolean();
  public static final BooleanField DELETE_ALL = FieldFactory.init(builder, "deleteAll", "DELETE_ALL").asBoolean();


  static {
    // GipsTreatmentFunctor is private and built only here; its entity resolution has to agree with
    // the id field each signature below registers.
    TreatmentsUtils.registerFunctor(INSTANCE, new GipsTreatmentFunctor());
    // All three signatures share the same five non-id fields and parameters; only the target id
    // field and its parameter differ.
    TreatmentsUtils.registerNewSignature(204, INSTANCE)
        .registerParam(GIPS_COMPOSITE_ID, TreatmentParameterInstances.GIPS_COMPOSITE_MO)
        .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
        .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO)
        .registerParam(WITH_CHILDREN, TreatmentParameterInstances.WITH_CHILDREN_MO)
        .registerParam(ONLY_ELEMENTARY, TreatmentParameterInstances.ELEMENTARY_RESULTS_MO)
        .registerParam(DELETE_ALL, TreatmentParameterInstances.DELETE_ALL_RESULTS_MO);

    TreatmentsUtils.registerNewSignature(205, INSTANCE)
        .registerParam(GIPS_FIRM_ID, TreatmentParameterInstances.FIRM_MO)
        .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
        .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO)
        .registerParam(WITH_CHILDREN, TreatmentParameterInstances.WITH_CHILDREN_MO)
        .registerParam(ONLY_ELEMENTARY, TreatmentParameterInstances.ELEMENTARY_RESULTS_MO)
        .registerParam(DELETE_ALL, TreatmentParameterInstances.DELETE_ALL_RESULTS_MO);

    // The composite-lot field is bound to PTF_LOT_MO, the same parameter
    // PortfolioReturnsTreatmentType binds its portfolio-lot field to.
    TreatmentsUtils.registerNewSignature(240, INSTANCE)
        .registerParam(GIPS_COMPOSITE_LOT_ID, TreatmentParameterInstances.PTF_LOT_MO)
        .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
        .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO)
        .registerParam(WITH_CHILDREN, TreatmentParameterInstances.WITH_CHILDREN_MO)
        .registerParam(ONLY_ELEMENTARY, TreatmentParameterInstances.ELEMENTARY_RESULTS_MO)
        .registerParam(DELETE_ALL, TreatmentParameterInstances.DELETE_ALL_RESULTS_MO);

    // Anonymous factory: of its arguments only db is used, and each call returns a new
    // SubCompositeSequencePreProcessor in PURGE mode, so no pre-processor instance is reused
    // across calls.
    TreatmentsUtils.registerSequencePreProcessor(INSTANCE, new SequencePreProcessorFactory() {
      @Override
      public SequencePreProcessor create(ManagedObject treatmentMo, ServicesRepository servicesRepository, Db db, TaskFunctorRepository taskFunctorRepository,
                                         TaskFunctorFactoryRepository taskFunctorFactoryRepository,
                                         MessageCollector messageCollector) {
        return new SubCompositeSequencePreProcessor(CompositeResultsTreatments.PURGE, db);
      }
    });

    // Keyed on the composite id field, the id that signature 204 sets.
    TreatmentsUtils.registerCursorUpdater(INSTANCE, new ComputeResultsCursorUpdater(GIPS_COMPOSITE_ID));
  }

  public static ManagedObject createTreatmentMo(int entityId, Date beginDate, Date endDate, boolean onlyElementary, LaunchOption option, boolean withChildren, boolean deleteAll) {
    // Compares with equals on the constant, so a null option does not throw but falls to the firm
    // branch; for example FIRM or null with entityId 7 gives signature 205 with GIPS_FIRM_ID 7.
    if (LaunchOption.COMPOSITE.equals(option)) {
      return ManagedObjectBuilder.init(INSTANCE)
          .set(INSTANCE.getSignatureIdField(), 204)
          .set(GIPS_COMPOSITE_ID, entityId)
          .set(START_DATE, beginDate)
          .set(END_DATE, endDate)
          .set(ONLY_ELEMENTARY, onlyElementary)
          .set(WITH_CHILDREN, withChildren)
          .set(DELETE_ALL, deleteAll)
          .getMo();
    }
    else if (LaunchOption.COMPOSITE_GROUP.equals(option)) {
      // COMPOSITE_GROUP maps to signature 240, not to the next number after 205.
      return ManagedObjectBuilder.init(INSTANCE)
          .set(INSTANCE.getSignatureIdField(), 240)
          .set(GIPS_COMPOSITE_LOT_ID, entityId)
          .set(START_DATE, beginDate)
          .set(END_DATE, endDate)
          .set(ONLY_ELEMENTARY, onlyElementary)
          .set(WITH_CHILDREN, withChildren)
          .set(DELETE_ALL, deleteAll)
          .getMo();
    } else {
      // The firm signature always stores WITH_CHILDREN as false, whatever withChildren was passed.
      return ManagedObjectBuilder.init(INSTANCE)
          .set(INSTANCE.getSignatureIdField(), 205)
          .set(GIPS_FIRM_ID, entityId)
          .set(START_DATE, beginDate)
          .set(END_DATE, endDate)
          .set(ONLY_ELEMENTARY, onlyElementary)
          .set(WITH_CHILDREN, false)
          .set(DELETE_ALL, deleteAll)
          .getMo();
    }
  }

  // Overrides entity resolution so a record's id and type come from the same field, checked in the
  // order composite, composite lot, firm.
  private static class GipsTreatmentFunctor extends DefaultTreatmentFunctor{

    /**
     * Private constructor: only the outer class creates this functor, with the purge right and the
     * purge-composite definition.
     */
    private GipsTreatmentFunctor() {
      super(TechUnitRightType.PURGE_GIPS_CALCULATION_RESULT, TreatmentDefinitionInstances.MO_PURGE_COMPOSITE_RESULTS);
    }

    /**
     * The order matters only when more than one id is set; createTreatmentMo always sets exactly
     * one of the three.
     */
    @Override
    public Integer getEntityId(ManagedObject treatmentMo, Db db) {
      if (treatmentMo.get(GIPS_COMPOSITE_ID) != null) {
        return treatmentMo.get(GIPS_COMPOSITE_ID);
      }
      else if (treatmentMo.get(GIPS_COMPOSITE_LOT_ID) != null) {
        return treatmentMo.get(GIPS_COMPOSITE_LOT_ID);
      }
      else {
        return treatmentMo.get(GIPS_FIRM_ID);
      }
    }

    /**
     * Mirrors getEntityId: 60 for a composite id, 73 for a composite-lot id, otherwise 58, the
     * same value PortfolioReturnsTreatmentType returns in its firm branch, even when no firm id is
     * set.
     */
    @Override
    public Integer getEntityType(ManagedObject treatmentMo) {
      if (treatmentMo.get(GIPS_COMPOSITE_ID) != null) {
        return 60;
      }
      else if (treatmentMo.get(GIPS_COMPOSITE_LOT_ID) != null) {
        return 73;
      }
      else {
        return 58;
      }
    }
  }
}

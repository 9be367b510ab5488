/*
 * Defines the GipsCompositeWithoutBenchmark treatment type, registers it with TreatmentsUtils as a
 * GIPS composite check, and builds treatment managed objects for it. The static fields create the
 * type and its parameter fields through one shared builder. The static block runs after them when
 * the class is initialized and registers the functor, the category, three signatures (by
 * composite, by firm, by composite lot), the launchable entities, a sequence pre-processor and the
 * extra reference parameter. createTreatmentMo maps an entity type to one of those signatures and
 * fills only the link that signature uses, plus the dates and the reference.
 */
package com.brabetor.treatments.repository.checks.gips;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.gips.TConfigReferenceTypeType;
import com.brabetor.metamodel.param.CompositeLotType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.repository.checks.ControlPhase;
import com.brabetor.treatments.repository.processor.firm.FirmAndCompositePreProcessorFactory;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;

import java.util.Date;

@Processes
public class GipsCompositeWithoutBenchmarkTreatmentType {

  /**
   * Every field below registers into this builder, so it must be declared first. Static
   * initializers run in textual order, and a later declaration would leave it null when the fields
   * are built.
   */
  private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("GipsCompositeWithoutBenchmark");

  public static final TreatmentType INSTANCE = builder.getTreatmentType();

  public static final LinkField COMPOSITE_ID = FieldFactory.init(builder, "compositeId", "COMPOSITE_ID").asLink(
      GipsCompositeType.INSTANCE);

  public static final LinkField COMPOSITE_LOT_ID = FieldFactory.init(builder, "compositeLotId", "COMPOSITE_LOT_ID").asLink(
      CompositeLotType.INSTANCE);

  public static final LinkField FIRM_ID = FieldFactory.init(builder, "firmId", "FIRM_ID").asLink(GipsFirmType.INSTANCE);

  public static final DateField START_DATE = FieldFactory.init(builder, "startDate", "START_DATE").asDate();

  public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();

  /**
   * This is the only field marked not-null. Its default of -10 is also the value the four-argument
   * createTreatmentMo passes, so both ways of building the object give the same reference when
   * none is chosen.
   */
  public static final LinkField REFERENCE_ID = FieldFactory.init(builder, "referenceId", "REFERENCE_ID").setNullAllowed(false).setDefaultValue(-10)
      .asLink(TConfigReferenceTypeType.INSTANCE);

  static {
    // The block must stay below the field declarations because it reads INSTANCE and the fields,
    // which would still be null above them. The functor receives all three entity links, so the
    // one functor is registered for every signature.
    TreatmentsUtils.registerFunctor(INSTANCE, new GipsCheckTreatmentFunctor(FIRM_ID, COMPOSITE_ID, COMPOSITE_LOT_ID,
        TreatmentDefinitionInstances.MO_CHECK_COMPOSITE_WITHOUT_BENCHMARK, TechUnitRightType.LAUNCH_GIPS_CHECK));
    TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_CHECK_COMPOSITE_WITHOUT_BENCHMARK, 3);
    // signature 396: by composite
    TreatmentsUtils.registerNewSignature(396, INSTANCE).registerParam((Field) COMPOSITE_ID, TreatmentParameterInstances.GIPS_COMPOSITE_MO)
        .registerParam((Field) START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO).registerParam((Field) END_DATE, TreatmentParameterInstances.END_DATE_MO)
        .registerParam((Field) REFERENCE_ID, TreatmentParameterInstances.BENCHMARK_REFERENCE_MO);
    // signature 3960: by firm
    TreatmentsUtils.registerNewSignature(3960, INSTANCE).registerParam((Field) FIRM_ID, TreatmentParameterInstances.FIRM_MO)
        .registerParam((Field) START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
        .registerParam((Field) END_DATE, TreatmentParameterInstances.END_DATE_MO).registerParam((Field) REFERENCE_ID, TreatmentParameterInstances.BENCHMARK_REFERENCE_MO);
    // signature 3961: by composite lot
    TreatmentsUtils.registerNewSignature(3961, INSTANCE).registerParam((Field) COMPOSITE_LOT_ID, TreatmentParameterInstances.GIPS_COMPOSITE_LOT_MO)
        .registerParam((Field) START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO).registerParam((Field) END_DATE, TreatmentParameterInstances.END_DATE_MO)
        .registerParam((Field) REFERENCE_ID, TreatmentParameterInstances.BENCHMARK_REFERENCE_MO);
    // Registers the class itself under the GIPS_CHECK control phase alongside the type instance.
    TreatmentsUtils.registerAsGipsCompositeCheck(INSTANCE, GipsCompositeWithoutBenchmarkTreatmentType.class, ControlPhase.GIPS_CHECK);
    // The codes 58 and 60 are the firm and composite codes in createTreatmentMo's mapping.
    TreatmentsUtils.registerCompositeCheckLaunchableEntities(INSTANCE, 58, 60);
    // The pre-processor gets the three link fields and 396, the same id as the by-composite
    // signature registered above, so changing that signature id means changing it here too.
    TreatmentsUtils.registerSequencePreProcessor(INSTANCE, new FirmAndCompositePreProcessorFactory(FIRM_ID, COMPOSITE_ID, COMPOSITE_LOT_ID,
        396, false));
    // REFERENCE_ID is the only field passed as an additional check parameter. It is also
    // registered in all three signatures.
    TreatmentsUtils.registerAdditionalCheckParams(INSTANCE, (Field) REFERENCE_ID);
  }

  /**
   * Delegates with reference -10, the field's declared default.
   */
  public static ManagedObject createTreatmentMo(int tmpEntityType, int tmpEntityId, Date tmpBeginDate, Date tmpEndDate) {
    return createTreatmentMo(tmpEntityType, tmpEntityId, tmpBeginDate, tmpEndDate, -10);
  }

  /**
   * Each branch first sets the signature id and then only the link that signature registers, so
   * the id and the filled link always match the registrations above. For example, (58, 12, d1, d2,
   * 5) yields signature 3960 with FIRM_ID 12, both dates and REFERENCE_ID 5, and the composite and
   * lot links are not set here.
   */
  public static ManagedObject createTreatmentMo(int tmpEntityType, int tmpEntityId, Date tmpBeginDate, Date tmpEndDate, int reference) {
    // entity types: 58 = firm, 73 = composite lot, 60 = composite
    if (IntegerUtils.equals(58, tmpEntityType)) {
      return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 3960).set(FIRM_ID, tmpEntityId)
          .set((Field) START_DATE, tmpBeginDate).set((Field) END_DATE, tmpEndDate).set(REFERENCE_ID, reference).getMo();
    } else if (IntegerUtils.equals(73, tmpEntityType)) {
      return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 3961)
          .set(COMPOSITE_LOT_ID, tmpEntityId).set((Field) START_DATE, tmpBeginDate).set((Field) END_DATE, tmpEndDate).set(REFERENCE_ID, reference).getMo();
    } else if (IntegerUtils.equals(60, tmpEntityType)) {
      return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 396).set(COMPOSITE_ID, tmpEntityId)
          .set((Field) START_DATE, tmpBeginDate).set((Field) END_DATE, tmpEndDate).set(REFERENCE_ID, reference).getMo();
    } else {
      // Any other code is rejected. The message is built with TEntityTypeType, so that lookup runs
      // before the exception is thrown.
      throw new InvalidCodeException("Unhandled entity type : " + TEntityTypeType.getObjectTypeFromEntityType(tmpEntityType)
          + " in createTreatmentMo() method.");
    }
  }
}

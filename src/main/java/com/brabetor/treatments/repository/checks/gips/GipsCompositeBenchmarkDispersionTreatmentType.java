/*
 * Defines the composite-versus-benchmark dispersion check as a treatment type and registers it
 * with TreatmentsUtils. Class initialization builds the type and its six fields on one builder,
 * then the static block registers the functor, the category, three parameter signatures, the
 * composite-check phase, the launchable entities, a sequence pre-processor and the extra
 * return-setting parameter. Callers then use createTreatmentMo to build a managed object for a
 * firm, composite group or composite. Each of these builds it under one of the signature ids
 * registered here.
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
import com.brabetor.metamodel.gips.CompositeReturnSettingType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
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
public class GipsCompositeBenchmarkDispersionTreatmentType {

  /**
   * This must stay above INSTANCE and the fields, because Java runs static initializers in textual
   * order and every FieldFactory.init call below attaches a field to this builder.
   */
  private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("GipsCompositeBenchmarkDispersion");

  public static final TreatmentType INSTANCE = builder.getTreatmentType();

  /**
   * Each of the three link fields belongs to exactly one signature below, and createTreatmentMo
   * fills only the one matching the entity type.
   */
  public static final LinkField GIPS_COMPOSITE_ID =
      FieldFactory.init(builder, "compositeId", "COMPOSITE_ID").asLink(GipsCompositeType.INSTANCE);
  public static final LinkField GIPS_COMPOSITE_LOT_ID =
      FieldFactory.init(builder, "compositeLotId", "GIPS_COMPOSITE_LOT_ID").asLink(CompositeLotType.INSTANCE);
  public static final LinkField FIRM_ID =
      FieldFactory.init(builder, "firmId", "FIRM_ID").asLink(GipsFirmType.INSTANCE);
  public static final DateField START_DATE = FieldFactory.init(builder, "startDate", "START_DATE").asDate();
  public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();
  /**
   * Unlike the three links above, this is a soft link, and the short createTreatmentMo overload
   * fills it with -1.
   */
  public static final LinkField RETURN_SETTING = FieldFactory.init(builder, "returnSetting", "RETURN_SETTING")
      .asSoftLink(CompositeReturnSettingType.INSTANCE);

  static {
    // One functor receives all three link fields, so the same check serves the firm, composite and
    // composite-lot signatures.
    TreatmentsUtils.registerFunctor(INSTANCE,
        new GipsCheckTreatmentFunctor(FIRM_ID, GIPS_COMPOSITE_ID, GIPS_COMPOSITE_LOT_ID,
            TreatmentDefinitionInstances.MO_CHECK_DISPERSION_BETWEEN_COMPOSITE_BENCHMARKS,
            TechUnitRightType.LAUNCH_GIPS_CHECK));

    // The category is keyed by the treatment definition, not by INSTANCE.
    TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_CHECK_DISPERSION_BETWEEN_COMPOSITE_BENCHMARKS, 3);

    // signature ids: 218 (by composite), 219 (by firm), 2190 (by composite lot)
    TreatmentsUtils.registerNewSignature(218, INSTANCE)
        .registerParam((Field) GIPS_COMPOSITE_ID, TreatmentParameterInstances.GIPS_COMPOSITE_MO)
        .registerParam((Field) START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
        .registerParam((Field) END_DATE, TreatmentParameterInstances.END_DATE_MO)
        .registerParam((Field) RETURN_SETTING, TreatmentParameterInstances.RETURN_SETTING_MO);

    // This uses the same three trailing parameters as signature 218, and only the leading link
    // field differs.
    TreatmentsUtils.registerNewSignature(219, INSTANCE)
        .registerParam((Field) FIRM_ID, TreatmentParameterInstances.FIRM_MO)
        .registerParam((Field) START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
        .registerParam((Field) END_DATE, TreatmentParameterInstances.END_DATE_MO)
        .registerParam((Field) RETURN_SETTING, TreatmentParameterInstances.RETURN_SETTING_MO);

    TreatmentsUtils.registerNewSignature(2190, INSTANCE)
        .registerParam((Field) GIPS_COMPOSITE_LOT_ID, TreatmentParameterInstances.GIPS_COMPOSITE_LOT_MO)
        .registerParam((Field) START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
        .registerParam((Field) END_DATE, TreatmentParameterInstances.END_DATE_MO)
        .registerParam((Field) RETURN_SETTING, TreatmentParameterInstances.RETURN_SETTING_MO);

    // This registration passes the class object as well as INSTANCE, and places the check in the
    // GIPS_CHECK control phase.
    TreatmentsUtils.registerAsGipsCompositeCheck(INSTANCE, GipsCompositeBenchmarkDispersionTreatmentType.class,
        ControlPhase.GIPS_CHECK);

    TreatmentsUtils.registerCompositeCheckLaunchableEntities(INSTANCE, 58, 60);

    // The pre-processor factory gets the same three link fields as the functor, plus the composite
    // signature id 218, which must stay in step with the registration above.
    TreatmentsUtils.registerSequencePreProcessor(INSTANCE, new FirmAndCompositePreProcessorFactory(FIRM_ID,
        GIPS_COMPOSITE_ID, GIPS_COMPOSITE_LOT_ID, 218, false));

    // This registers RETURN_SETTING as an additional check parameter on top of its place in every
    // signature.
    TreatmentsUtils.registerAdditionalCheckParams(INSTANCE, (Field) RETURN_SETTING);
  }

  /**
   * This delegates with rsId -1, so the object built still has RETURN_SETTING set, to -1.
   */
  public static ManagedObject createTreatmentMo(int entityType, int entityId, Date beginDate,
      Date endDate) {
    return createTreatmentMo(entityType, entityId, beginDate, endDate, -1);
  }

  /**
   * The entity type is compared against FIRM, then COMPOSITE_GROUP, then COMPOSITE, and the first
   * match picks the signature id and the link field. For example, FIRM, entityId 42 and rsId 7
   * give signature 219 with FIRM_ID 42 and RETURN_SETTING 7. The other two link fields are left
   * unset. Each id literal here must equal the one registered for that field in the static block.
   */
  public static ManagedObject createTreatmentMo(int entityType, int entityId, Date beginDate,
      Date endDate, int rsId) {
    if (IntegerUtils.equals(Integer.valueOf(TEntityTypeType.FIRM), Integer.valueOf(entityType))) {
      return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 219).set(FIRM_ID, entityId)
          .set((Field) START_DATE, beginDate).set((Field) END_DATE, endDate).set(RETURN_SETTING, rsId).getMo();
    } else if (IntegerUtils.equals(Integer.valueOf(TEntityTypeType.COMPOSITE_GROUP), Integer.valueOf(entityType))) {
      // A composite group maps to the composite-lot signature and field, not to the composite
      // ones.
      return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 2190)
          .set(GIPS_COMPOSITE_LOT_ID, entityId).set((Field) START_DATE, beginDate).set((Field) END_DATE, endDate)
          .set(RETURN_SETTING, rsId).getMo();
    } else if (IntegerUtils.equals(Integer.valueOf(TEntityTypeType.COMPOSITE), Integer.valueOf(entityType))) {
      return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 218).set(GIPS_COMPOSITE_ID, entityId)
          .set((Field) START_DATE, beginDate).set((Field) END_DATE, endDate).set(RETURN_SETTING, rsId).getMo();
    } else {
      // Any other entity type fails here, and the message names it through its object type, not
      // the raw integer.
      throw new InvalidCodeException(
          "Unhandled entity type : " + TEntityTypeType.getObjectTypeFromEntityType(entityType)
              + " in createTreatmentMo() method.");
    }
  }

}

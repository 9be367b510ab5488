/*
 * Registers the dispersion check across a composite's portfolios as a treatment type with the
 * framework. Loading the class creates the type and six fields on a shared builder. The static
 * block then wires in the functor, the category, three parameter signatures (214, 215, 2150), the
 * GIPS check phase, the launchable entities, a sequence pre-processor and the return-setting
 * parameter. createTreatmentMo turns an entity type and id into a managed object carrying the
 * matching signature id and fields.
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
public class GipsCompositePortfoliosDispersionTreatmentType {

  /**
   * Static initializers run top to bottom, so the builder has to exist before INSTANCE is read
   * from it and before any field is created on it.
   */
  private static final TreatmentTypeBuilder builder =
      new TreatmentTypeBuilder("GipsCompositePtfDispersion");

  public static final TreatmentType INSTANCE = builder.getTreatmentType();

  /**
   * The composite, composite-lot and firm links are alternatives: a built object fills just one,
   * chosen by the signature id set with it.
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
   * This is created as a soft link, not a hard link, and holds -1 whenever the four-argument
   * createTreatmentMo is used.
   */
  public static final LinkField RETURN_SETTING = FieldFactory.init(builder, "returnSetting", "RETURN_SETTING")
      .asSoftLink(CompositeReturnSettingType.INSTANCE);

  static {
    // The functor is given every link field together with this check's treatment definition and
    // the LAUNCH_GIPS_CHECK right.
    TreatmentsUtils.registerFunctor(INSTANCE,
        new GipsCheckTreatmentFunctor(FIRM_ID, GIPS_COMPOSITE_ID, GIPS_COMPOSITE_LOT_ID,
            TreatmentDefinitionInstances.MO_CHECK_DISPERSION_BETWEEN_COMPOSITE_PORTFOLIOS,
            TechUnitRightType.LAUNCH_GIPS_CHECK));

    // The category is registered on the treatment definition rather than on the treatment type.
    TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_CHECK_DISPERSION_BETWEEN_COMPOSITE_PORTFOLIOS, 3);

    // signature id: 214 (by composite), 215 (by firm), 2150 (by composite lot)
    TreatmentsUtils.registerNewSignature(214, INSTANCE)
        .registerParam((Field) GIPS_COMPOSITE_ID, TreatmentParameterInstances.GIPS_COMPOSITE_MO)
        .registerParam((Field) START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
        .registerParam((Field) END_DATE, TreatmentParameterInstances.END_DATE_MO)
        .registerParam((Field) RETURN_SETTING, TreatmentParameterInstances.RETURN_SETTING_MO);

    // The firm signature differs from 214 only in its leading link parameter, and the date and
    // return-setting parameters are identical.
    TreatmentsUtils.registerNewSignature(215, INSTANCE)
        .registerParam((Field) FIRM_ID, TreatmentParameterInstances.FIRM_MO)
        .registerParam((Field) START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
        .registerParam((Field) END_DATE, TreatmentParameterInstances.END_DATE_MO)
        .registerParam((Field) RETURN_SETTING, TreatmentParameterInstances.RETURN_SETTING_MO);

    TreatmentsUtils.registerNewSignature(2150, INSTANCE)
        .registerParam((Field) GIPS_COMPOSITE_LOT_ID, TreatmentParameterInstances.GIPS_COMPOSITE_LOT_MO)
        .registerParam((Field) START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
        .registerParam((Field) END_DATE, TreatmentParameterInstances.END_DATE_MO)
        .registerParam((Field) RETURN_SETTING, TreatmentParameterInstances.RETURN_SETTING_MO);

    // This call ties INSTANCE and this class to the GIPS_CHECK control phase.
    TreatmentsUtils.registerAsGipsCompositeCheck(INSTANCE, GipsCompositePortfoliosDispersionTreatmentType.class,
        ControlPhase.GIPS_CHECK);

    TreatmentsUtils.registerCompositeCheckLaunchableEntities(INSTANCE, 58, 60);

    // The factory receives the composite signature id 214 next to the three link fields, so
    // renumbering 214 means changing it both here and in the registration.
    TreatmentsUtils.registerSequencePreProcessor(INSTANCE, new FirmAndCompositePreProcessorFactory(FIRM_ID,
        GIPS_COMPOSITE_ID, GIPS_COMPOSITE_LOT_ID, 214, false));

    // RETURN_SETTING is registered a second time, as an additional check parameter, beyond its
    // role in each signature.
    TreatmentsUtils.registerAdditionalCheckParams(INSTANCE, (Field) RETURN_SETTING);
  }

  /**
   * With no return setting given, -1 is passed through and stored in RETURN_SETTING.
   */
  public static ManagedObject createTreatmentMo(int entityType, int entityId, Date beginDate,
      Date endDate) {
    return createTreatmentMo(entityType, entityId, beginDate, endDate, -1);
  }

  /**
   * The first matching entity type among FIRM, COMPOSITE_GROUP and COMPOSITE decides the signature
   * id and the single link field to fill. For example, COMPOSITE with entityId 12 and rsId -1
   * gives signature 214, GIPS_COMPOSITE_ID 12 and RETURN_SETTING -1. The dates are copied into
   * START_DATE and END_DATE unchanged.
   */
  public static ManagedObject createTreatmentMo(int entityType, int entityId, Date beginDate,
      Date endDate, int rsId) {
    if (IntegerUtils.equals(Integer.valueOf(TEntityTypeType.FIRM), Integer.valueOf(entityType))) {
      return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 215).set(FIRM_ID, entityId)
          .set((Field) START_DATE, beginDate).set((Field) END_DATE, endDate).set(RETURN_SETTING, rsId).getMo();
    } else if (IntegerUtils.equals(Integer.valueOf(TEntityTypeType.COMPOSITE_GROUP), Integer.valueOf(entityType))) {
      // COMPOSITE_GROUP goes to signature 2150 and the composite-lot link.
      return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 2150)
          .set(GIPS_COMPOSITE_LOT_ID, entityId).set((Field) START_DATE, beginDate).set((Field) END_DATE, endDate)
          .set(RETURN_SETTING, rsId).getMo();
    } else if (IntegerUtils.equals(Integer.valueOf(TEntityTypeType.COMPOSITE), Integer.valueOf(entityType))) {
      return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 214).set(GIPS_COMPOSITE_ID, entityId)
          .set((Field) START_DATE, beginDate).set((Field) END_DATE, endDate).set(RETURN_SETTING, rsId).getMo();
    } else {
      // Types outside the three branches throw InvalidCodeException, whose message gives the type
      // as an object type.
      throw new InvalidCodeException(
          "Unhandled entity type : " + TEntityTypeType.getObjectTypeFromEntityType(entityType)
              + " in createTreatmentMo() method.");
    }
  }
}

/*
 * Describes one check as a treatment type: the link and date fields register on a shared builder,
 * the static block binds a functor and three parameter signatures to INSTANCE, and
 * createTreatmentMo turns an entity type and id into a treatment object. Static fields initialise
 * in textual order, so the builder comes first and the registrations run only after every field
 * exists. Each built object carries a signature id, and only that signature's id field and the two
 * dates are filled, so it lines up with one registered parameter set.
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
import com.brabetor.metamodel.param.CompositeLotType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.treatmentFunctor.DefaultTreatmentFunctor;

import java.util.Date;

/**
 * Treatment type for the composite check, launchable by composite, firm or composite lot, with no
 * return setting parameter.
 */
@Processes
public class GipsCompositeCheckTreatmentType {

  /**
   * Must stay the first static field; INSTANCE and every field below read it during class
   * initialisation and would see null if it moved down.
   */
  private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder(
      "GipsCompositeCheckTreatment");

  /**
   * Used as the key for the functor and every signature registration, and as the type of every
   * object createTreatmentMo builds.
   */
  public static final TreatmentType INSTANCE = builder.getTreatmentType();

  /**
   * Filled only by signature 171; its column is GIPS_COMPOSITE_ID, not the COMPOSITE_ID of the
   * dispersion types.
   */
  public static final LinkField GIPS_COMPOSITE_ID =
      FieldFactory.init(builder, "gipsCompositeId", "GIPS_COMPOSITE_ID").asLink(GipsCompositeType.INSTANCE);
  /**
   * Filled only by signature 2120.
   */
  public static final LinkField GIPS_COMPOSITE_LOT_ID =
      FieldFactory.init(builder, "gipsCompositeLotId", "GIPS_COMPOSITE_LOT_ID").asLink(CompositeLotType.INSTANCE);

  /**
   * Used only by signature 212, so createTreatmentMo never sets it.
   */
  public static final LinkField FIRM_ID =
      FieldFactory.init(builder, "firmId", "FIRM_ID").asLink(GipsFirmType.INSTANCE);

  /**
   * Both dates are shared by all three signatures and are passed through as given, with no check
   * that the start precedes the end.
   */
  public static final DateField START_DATE = FieldFactory.init(builder, "startDate", "START_DATE").asDate();
  public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();

  static {
    // The rights check uses LAUNCH_GIPS_CHECK; FIRM_ID is not passed to this functor, unlike the
    // dispersion checks.
    TreatmentsUtils.registerFunctor(INSTANCE,
        new DefaultTreatmentFunctor(GIPS_COMPOSITE_ID, GIPS_COMPOSITE_LOT_ID, TechUnitRightType.LAUNCH_GIPS_CHECK,
            TreatmentDefinitionInstances.MO_CHECK_COMPOSITE, false));

    // By-composite signature; the parameters are registered as composite, begin date, end date.
    TreatmentsUtils.registerNewSignature(171, INSTANCE)
        .registerParam((Field) GIPS_COMPOSITE_ID, TreatmentParameterInstances.GIPS_COMPOSITE_MO)
        .registerParam((Field) START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
        .registerParam((Field) END_DATE, TreatmentParameterInstances.END_DATE_MO);

    // Signature 212 is registered, but createTreatmentMo never produces it.
    TreatmentsUtils.registerNewSignature(212, INSTANCE)
        .registerParam((Field) FIRM_ID, TreatmentParameterInstances.FIRM_MO)
        .registerParam((Field) START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
        .registerParam((Field) END_DATE, TreatmentParameterInstances.END_DATE_MO);

    // By-lot signature, the same as 212 but with the composite lot in place of the firm.
    TreatmentsUtils.registerNewSignature(2120, INSTANCE)
        .registerParam((Field) GIPS_COMPOSITE_LOT_ID, TreatmentParameterInstances.GIPS_COMPOSITE_LOT_MO)
        .registerParam((Field) START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
        .registerParam((Field) END_DATE, TreatmentParameterInstances.END_DATE_MO);
  }

  /**
   * Only entity types 60 (signature 171) and 73 (signature 2120) are handled here; a firm, type
   * 58, takes the exception branch.
   */
  public static ManagedObject createTreatmentMo(int entityType, int entityId, Date beginDate,
      Date endDate) {
    // The composite type is tested before the lot type, comparing boxed values through
    // IntegerUtils.equals.
    if (IntegerUtils.equals(Integer.valueOf(TEntityTypeType.COMPOSITE), Integer.valueOf(entityType))) {
      // For example, the composite type with id 5 gives signature 171 and GIPS_COMPOSITE_ID 5; the
      // lot and firm fields stay unset.
      return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 171).set(GIPS_COMPOSITE_ID, entityId)
          .set((Field) START_DATE, beginDate).set((Field) END_DATE, endDate).getMo();
    } else if (IntegerUtils.equals(Integer.valueOf(TEntityTypeType.COMPOSITE_GROUP), Integer.valueOf(entityType))) {
      // The lot id goes into GIPS_COMPOSITE_LOT_ID under signature 2120, leaving the composite
      // field unset.
      return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 2120)
          .set(GIPS_COMPOSITE_LOT_ID, entityId).set((Field) START_DATE, beginDate).set((Field) END_DATE, endDate).getMo();
    } else {
      // Unhandled entity types throw, including the firm type used by signature 212.
      throw new InvalidCodeException(
          "Unhandled entity type : " + TEntityTypeType.getObjectTypeFromEntityType(entityType)
              + " in createTreatmentMo() method.");
    }
  }
}

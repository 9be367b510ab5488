/*
 * Defines the GipsCompositionsChanges treatment type (marked deprecated), registers it as a GIPS
 * composite check, and builds its treatment managed objects. Its fields come from one shared
 * builder, and the static block registers, at class initialization, a functor for the
 * composite-memberships-changes definition, a category, three signatures (composite, firm,
 * composite lot), launchable entities and a sequence pre-processor. Each signature takes one
 * entity link and a start and end date. createTreatmentMo selects the signature from the entity
 * type and fills only that link and the dates.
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
import com.brabetor.treatments.repository.checks.ControlPhase;
import com.brabetor.treatments.repository.processor.firm.FirmAndCompositePreProcessorFactory;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;

import java.util.Date;

@Processes
@Deprecated()
public class GipsCompositionsChangesTreatmentType {

  /**
   * Must be declared before the fields, which register into it as they are initialized in textual
   * order.
   */
  private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("GipsCompositionsChanges");

  public static final TreatmentType INSTANCE = builder.getTreatmentType();

  public static final LinkField FIRM_ID = FieldFactory.init(builder, "firmId", "FIRM_ID").asLink(GipsFirmType.INSTANCE);

  public static final LinkField GIPS_COMPOSITE_ID = FieldFactory.init(builder, "compositeId", "COMPOSITE_ID").asLink(
      GipsCompositeType.INSTANCE);

  /**
   * The Java constant is GIPS_COMPOSITE_LOT_ID, its first name is compositeLotId, and its second
   * name is GIPS_COMPOSITE_LOT_ID, whereas the other check types in this package use
   * COMPOSITE_LOT_ID as the second name.
   */
  public static final LinkField GIPS_COMPOSITE_LOT_ID = FieldFactory.init(builder, "compositeLotId", "GIPS_COMPOSITE_LOT_ID").asLink(
      CompositeLotType.INSTANCE);

  public static final DateField START_DATE = FieldFactory.init(builder, "startDate", "START_DATE").asDate();

  public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();

  static {

    // The block reads INSTANCE and every field, so it must stay below their declarations. The
    // functor gets the firm, composite and lot links, which together cover all three signatures.
    TreatmentsUtils.registerFunctor(INSTANCE, new GipsCheckTreatmentFunctor(FIRM_ID, GIPS_COMPOSITE_ID, GIPS_COMPOSITE_LOT_ID,
        TreatmentDefinitionInstances.MO_COMPOSITE_MEMBERSHIPS_CHANGES, TechUnitRightType.LAUNCH_GIPS_CHECK));
    TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_COMPOSITE_MEMBERSHIPS_CHANGES, 3);
    // signature 203: by composite
    TreatmentsUtils.registerNewSignature(203, INSTANCE).registerParam((Field) GIPS_COMPOSITE_ID, TreatmentParameterInstances.GIPS_COMPOSITE_MO)
        .registerParam((Field) START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO).registerParam((Field) END_DATE, TreatmentParameterInstances.END_DATE_MO);
    // signature 209: by firm
    TreatmentsUtils.registerNewSignature(209, INSTANCE).registerParam((Field) FIRM_ID, TreatmentParameterInstances.FIRM_MO)
        .registerParam((Field) START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
        .registerParam((Field) END_DATE, TreatmentParameterInstances.END_DATE_MO);
    // signature 2090: by composite lot
    TreatmentsUtils.registerNewSignature(2090, INSTANCE).registerParam((Field) GIPS_COMPOSITE_LOT_ID, TreatmentParameterInstances.GIPS_COMPOSITE_LOT_MO)
        .registerParam((Field) START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO).registerParam((Field) END_DATE, TreatmentParameterInstances.END_DATE_MO);
    // Registers the class under the GIPS_CHECK control phase.
    TreatmentsUtils.registerAsGipsCompositeCheck(INSTANCE, GipsCompositionsChangesTreatmentType.class, ControlPhase.GIPS_CHECK);
    // Codes 58 and 60 are firm and composite in createTreatmentMo's mapping.
    TreatmentsUtils.registerCompositeCheckLaunchableEntities(INSTANCE, 58, 60);
    // Passes 203, the by-composite signature id above, and true, where the other two check types
    // in this package pass false.
    TreatmentsUtils.registerSequencePreProcessor(INSTANCE, new FirmAndCompositePreProcessorFactory(FIRM_ID, GIPS_COMPOSITE_ID, GIPS_COMPOSITE_LOT_ID,
        203, true));

  }

  /**
   * The signature ids set here must match the static block, since each branch fills only that
   * signature's link. For example, (60, 4, d1, d2) gives signature 203 with GIPS_COMPOSITE_ID 4
   * and both dates, and (58, 4, d1, d2) gives 209 with FIRM_ID 4 instead.
   */
  public static ManagedObject createTreatmentMo(int tmpEntityType, int tmpEntityId, Date tmpBeginDate, Date tmpEndDate) {
    // entity types: 58 = firm, 73 = composite lot, 60 = composite
    if (IntegerUtils.equals(58, tmpEntityType)) {
      return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 209).set(FIRM_ID, tmpEntityId)
          .set((Field) START_DATE, tmpBeginDate).set((Field) END_DATE, tmpEndDate).getMo();

    } else if (IntegerUtils.equals(73, tmpEntityType)) {
      return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 2090).set(GIPS_COMPOSITE_LOT_ID, tmpEntityId)
          .set((Field) START_DATE, tmpBeginDate).set((Field) END_DATE, tmpEndDate).getMo();

    } else if (IntegerUtils.equals(60, tmpEntityType)) {
      return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 203).set(GIPS_COMPOSITE_ID, tmpEntityId)
          .set((Field) START_DATE, tmpBeginDate).set((Field) END_DATE, tmpEndDate).getMo();
    } else {
      // Unmapped codes fail. The message text relies on TEntityTypeType resolving the code before
      // the exception is created.
      throw new InvalidCodeException("Unhandled entity type : " + TEntityTypeType.getObjectTypeFromEntityType(tmpEntityType)
          + " in createTreatmentMo() method.");
    }
  }

}

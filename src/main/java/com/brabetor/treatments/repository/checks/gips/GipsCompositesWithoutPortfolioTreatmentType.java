/*
 * Defines the GipsCompositesWithoutPortfolio treatment type, registers it as a GIPS composite
 * check, and builds its treatment managed objects. Fields are created through one shared builder,
 * and the static block, which runs after them when the class is initialized, registers the
 * functor, category, three signatures, launchable entities and a sequence pre-processor. Every
 * signature takes one entity link plus a start and end date, and no reference parameter is
 * registered. createTreatmentMo picks the signature from the entity type and fills the matching
 * link and the dates.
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
public class GipsCompositesWithoutPortfolioTreatmentType {

  /**
   * All fields register into this builder, so it must come before them in textual order or they
   * would be built against null.
   */
  private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("GipsCompositesWithoutPortfolio");

  public static final TreatmentType INSTANCE = builder.getTreatmentType();

  public static final LinkField COMPOSITE_ID = FieldFactory.init(builder, "compositeId", "COMPOSITE_ID").asLink(
      GipsCompositeType.INSTANCE);

  public static final LinkField COMPOSITE_LOT_ID = FieldFactory.init(builder, "compositeLotId", "COMPOSITE_LOT_ID").asLink(
      CompositeLotType.INSTANCE);

  public static final LinkField FIRM_ID = FieldFactory.init(builder, "firmId", "FIRM_ID").asLink(GipsFirmType.INSTANCE);

  /**
   * Both dates are plain date fields with no not-null flag or default, unlike the mandatory
   * reference field used by the benchmark check.
   */
  public static final DateField START_DATE = FieldFactory.init(builder, "startDate", "START_DATE").asDate();

  public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();

  static {
    // Runs once at class initialization and reads INSTANCE and the fields, so it must stay after
    // their declarations. The functor is given all three entity links, covering every signature
    // registered below.
    TreatmentsUtils.registerFunctor(INSTANCE, new GipsCheckTreatmentFunctor(FIRM_ID, COMPOSITE_ID, COMPOSITE_LOT_ID,
        TreatmentDefinitionInstances.MO_CHECK_COMPOSITES_WITHOUT_PORTFOLIO, TechUnitRightType.LAUNCH_GIPS_CHECK));
    TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_CHECK_COMPOSITES_WITHOUT_PORTFOLIO, 3);
    // signature 431: by composite
    TreatmentsUtils.registerNewSignature(431, INSTANCE).registerParam((Field) COMPOSITE_ID, TreatmentParameterInstances.GIPS_COMPOSITE_MO)
        .registerParam((Field) START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO).registerParam((Field) END_DATE, TreatmentParameterInstances.END_DATE_MO);
    // signature 432: by composite lot
    TreatmentsUtils.registerNewSignature(432, INSTANCE).registerParam((Field) COMPOSITE_LOT_ID, TreatmentParameterInstances.GIPS_COMPOSITE_LOT_MO)
        .registerParam((Field) START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO).registerParam((Field) END_DATE, TreatmentParameterInstances.END_DATE_MO);
    // signature 433: by firm
    TreatmentsUtils.registerNewSignature(433, INSTANCE).registerParam((Field) FIRM_ID, TreatmentParameterInstances.FIRM_MO)
        .registerParam((Field) START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
        .registerParam((Field) END_DATE, TreatmentParameterInstances.END_DATE_MO);
    // Registers the class under the GIPS_CHECK control phase.
    TreatmentsUtils.registerAsGipsCompositeCheck(INSTANCE, GipsCompositesWithoutPortfolioTreatmentType.class, ControlPhase.GIPS_CHECK);
    // 58 and 60 are the firm and composite codes from createTreatmentMo's mapping.
    TreatmentsUtils.registerCompositeCheckLaunchableEntities(INSTANCE, 58, 60);
    // 431 is the by-composite signature id registered above, and the two must change together.
    TreatmentsUtils.registerSequencePreProcessor(INSTANCE, new FirmAndCompositePreProcessorFactory(FIRM_ID, COMPOSITE_ID, COMPOSITE_LOT_ID,
        431, false));
  }

  /**
   * The signature ids in each branch must equal those registered in the static block, because each
   * branch sets only the link field that its signature declares. For example, (73, 7, d1, d2)
   * yields signature 432 with COMPOSITE_LOT_ID 7 and both dates, and the firm and composite links
   * are not set.
   */
  public static ManagedObject createTreatmentMo(int tmpEntityType, int tmpEntityId, Date tmpBeginDate, Date tmpEndDate) {
    // entity types: 58 = firm, 73 = composite lot, 60 = composite
    if (IntegerUtils.equals(58, tmpEntityType)) {
      return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 433).set(FIRM_ID, tmpEntityId)
          .set((Field) START_DATE, tmpBeginDate).set((Field) END_DATE, tmpEndDate).getMo();
    } else if (IntegerUtils.equals(73, tmpEntityType)) {
      return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 432)
          .set(COMPOSITE_LOT_ID, tmpEntityId).set((Field) START_DATE, tmpBeginDate).set((Field) END_DATE, tmpEndDate).getMo();
    } else if (IntegerUtils.equals(60, tmpEntityType)) {
      return ManagedObjectBuilder.init(INSTANCE).set(INSTANCE.getSignatureIdField(), 431).set(COMPOSITE_ID, tmpEntityId)
          .set((Field) START_DATE, tmpBeginDate).set((Field) END_DATE, tmpEndDate).getMo();
    } else {
      // Other codes fail. The type name in the message comes from a TEntityTypeType lookup made
      // before throwing.
      throw new InvalidCodeException("Unhandled entity type : " + TEntityTypeType.getObjectTypeFromEntityType(tmpEntityType)
          + " in createTreatmentMo() method.");
    }
  }

}

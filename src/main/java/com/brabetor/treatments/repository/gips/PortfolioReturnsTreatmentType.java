/*
 * Defines the portfolio-returns treatment type: its fields, three launch signatures, a functor, a
 * sequence pre-processor and a cursor updater, all registered with TreatmentsUtils when the class
 * is first initialized. A record targets a portfolio (190), a portfolio lot (191) or a GIPS firm
 * (193), and createTreatmentMo fills exactly one of those id fields, chosen from a LaunchOption.
 * The functor reads back whichever id field is set to report the entity id and entity type.
 * GipsPreProcessorFactory receives this type's fields, signature 190 and a SubTreatmentBuilder,
 * through which it obtains portfolio-level child treatments that carry the parent's recalculation
 * flag and the launching firm.
 */
package com.brabetor.treatments.repository.gips;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.sql.Db;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.repository.processor.gips.GipsPreProcessorFactory;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.treatmentFunctor.DefaultTreatmentFunctor;

import java.util.Date;

@ Processes
public class PortfolioReturnsTreatmentType {
  // Declared before every field because static initializers run in textual order; each
  // FieldFactory.init call below reads builder, which would still be null if this line moved after
  // them.
  private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("PortfolioReturnsTreatment");
  public static final TreatmentType INSTANCE = builder.getTreatmentType();
  public static final LinkField GIPS_FIRM_ID = FieldFactory.init(builder, "gipsFirmId", "GIPS_FIRM_ID").asLink(GipsFirmType.INSTANCE);
  public static final LinkField PORTFOLIO_ID = FieldFactory.init(builder, "portfolioId", "PORTFOLIO_ID").asLink(PortfolioType.INSTANCE);
  public static final LinkField PORTFOLIO_LOT_ID = FieldFactory.init(builder, "portfolioLotId", "PORTFOLIO_LOT_ID")
      .asLink(PortfolioLotType.INSTANCE);
  public static final DateField START_DATE = FieldFactory.init(builder, "startDate", "START_DATE").asDate();
  public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();
  // The only field here that calls setNullAllowed(true); it is filled only by SubTreatmentBuilder,
  // so records built by createTreatmentMo leave it empty.
  public static final LinkField LAUNCHED_ON_FIRM = FieldFactory.init(builder, "launchedOnFirm", "LAUNCHED_ON_FIRM").setNullAllowed(true)
      .asLink(GipsFirmType.INSTANCE);
  public static final BooleanField REMAKE_CALCULATION = FieldFactory.init(builder, "remakeCalculation", "REMAKE_CALCULATION").asBoolean();


  static {
    // Runs after all the field initializers above, so every field handle passed to the
    // registrations below is already built.
    TreatmentsUtils.registerFunctor(INSTANCE, new PortfolioReturnsTreatmentFunctor());

    // Each signature binds one target id field plus the shared date range and recalculation flag
    // to treatment parameters; the numbers 190, 191 and 193 must match the ones createTreatmentMo
    // writes.
    TreatmentsUtils.registerNewSignature(190, INSTANCE)
        .registerParam(PORTFOLIO_ID, TreatmentParameterInstances.PTF_MO)
        .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
        .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO)
        .registerParam(REMAKE_CALCULATION, TreatmentParameterInstances.REMAKE_CALCULATION_MO);

    TreatmentsUtils.registerNewSignature(191, INSTANCE)
        .registerParam(PORTFOLIO_LOT_ID, TreatmentParameterInstances.PTF_LOT_MO)
        .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
        .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO)
        .registerParam(REMAKE_CALCULATION, TreatmentParameterInstances.REMAKE_CALCULATION_MO);

    TreatmentsUtils.registerNewSignature(193, INSTANCE)
        .registerParam(GIPS_FIRM_ID, TreatmentParameterInstances.FIRM_MO)
        .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
        .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO)
        .registerParam(REMAKE_CALCULATION, TreatmentParameterInstances.REMAKE_CALCULATION_MO);

    TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_PORTFOLIO_RETURNS, 0);
    // The pre-processor is given signature 190, the portfolio signature, which is also what
    // SubTreatmentBuilder produces through LaunchOption.PTF.
    TreatmentsUtils.registerSequencePreProcessor(INSTANCE,
        new GipsPreProcessorFactory(GIPS_FIRM_ID, PORTFOLIO_LOT_ID, PORTFOLIO_ID, START_DATE, END_DATE, null, 190, new SubTreatmentBuilder()));
    TreatmentsUtils.registerCursorUpdater(INSTANCE, new PortfolioReturnsCursorUpdater(PORTFOLIO_ID));
  }

  // Creation de mo
  public static ManagedObject createTreatmentMo(Integer entityId, Date beginDate, Date endDate, LaunchOption option, Boolean remakeCalculation) {
    // Compares enum references; any option other than PTF, PORTFOLIO_GROUP or FIRM reaches the
    // final else. For example, FIRM with entityId 12 yields signature 193 with GIPS_FIRM_ID 12 and
    // the portfolio and lot ids not set.
    if (LaunchOption.PTF == option) {
      return ManagedObjectBuilder.init(INSTANCE)
          .set(INSTANCE.getSignatureIdField(), 190)
          .set(PORTFOLIO_ID, entityId)
          .set(START_DATE, beginDate)
          .set(END_DATE, endDate)
          .set(REMAKE_CALCULATION, remakeCalculation)
          .getMo();
    }
    else if (LaunchOption.PORTFOLIO_GROUP == option) {
      return ManagedObjectBuilder.init(INSTANCE)
          .set(INSTANCE.getSignatureIdField(), 191)
          .set(PORTFOLIO_LOT_ID, entityId)
          .set(START_DATE, beginDate)
          .set(END_DATE, endDate)
          .set(REMAKE_CALCULATION, remakeCalculation)
          .getMo();
    }
    else if (LaunchOption.FIRM == option) {
      return ManagedObjectBuilder.init(INSTANCE)
          .set(INSTANCE.getSignatureIdField(), 193)
          .set(GIPS_FIRM_ID, entityId)
          .set(START_DATE, beginDate)
          .set(END_DATE, endDate)
          .set(REMAKE_CALCULATION, remakeCalculation)
          .getMo();
    }
    else {
      // A null option also reaches this branch, and option.toString() then throws
      // NullPointerException before this exception is created.
      throw new InvalidCodeException("Wrong LaunchOption in GipsComputeInputsTreatmentType : " + option.toString());
    }

  }

  // ------------------------------------------------------
  // FUNCTOR
  // ------------------------------------------------------
  public static class PortfolioReturnsTreatmentFunctor extends DefaultTreatmentFunctor {
    /**
     * Passes only the launch right and treatment definition to DefaultTreatmentFunctor; entity
     * resolution is overridden below rather than tied to one id field as in PurgeAUMTreatmentType.
     */
    public PortfolioReturnsTreatmentFunctor() {
      super(TechUnitRightType.LAUNCH_GIPS_PORTFOLIO_RETURNS, TreatmentDefinitionInstances.MO_PORTFOLIO_RETURNS);
    }


    /**
     * Checks portfolio, then portfolio lot, then firm; the order matters only if several are set.
     * Child treatments set PORTFOLIO_ID and LAUNCHED_ON_FIRM, and since LAUNCHED_ON_FIRM is not
     * consulted they resolve to the portfolio.
     */
    @Override
    public Integer getEntityId(ManagedObject treatmentMo, Db db) {
      if (treatmentMo.get(PORTFOLIO_ID) != null) {
        return treatmentMo.get(PORTFOLIO_ID);
      }
      else if (treatmentMo.get(PORTFOLIO_LOT_ID) != null) {
        return treatmentMo.get(PORTFOLIO_LOT_ID);
      }
      else {
        return treatmentMo.get(GIPS_FIRM_ID);
      }
    }

    /**
     * Uses the same precedence as getEntityId so the id and type always come from the same field:
     * 1 with a portfolio id, 13 with a lot id, otherwise 58, which is returned even when no firm
     * id is set.
     */
    @Override
    public Integer getEntityType(ManagedObject treatmentMo) {
      if (treatmentMo.get(PORTFOLIO_ID) != null) {
        return 1;
      }
      else if (treatmentMo.get(PORTFOLIO_LOT_ID) != null) {
        return 13;
      }
      else {
        return 58;
      }
    }
  }

  // Callback handed to GipsPreProcessorFactory in the static block to build child treatments from
  // a parent treatment.
  private static class SubTreatmentBuilder implements GipsPreProcessorFactory.SubTreatmentBuilder {
    /**
     * Builds a portfolio-signature (190) record for entityId using the parent's REMAKE_CALCULATION
     * as is, null included, then copies it with cloneBuilder to add LAUNCHED_ON_FIRM = firmId, a
     * field createTreatmentMo has no parameter for.
     */
    @Override
    public ManagedObject createTreatmentMo(Integer entityId, Integer firmId, Date beginDate, Date endDate, boolean deleteAllResults, ManagedObject parentTreament) {
      ManagedObject treatmentMo = PortfolioReturnsTreatmentType.createTreatmentMo(entityId, beginDate, endDate, LaunchOption.PTF, parentTreament.get(REMAKE_CALCULATION));
      return treatmentMo.cloneBuilder()
          .set(LAUNCHED_ON_FIRM, firmId)
          .getMo();
    }
  }

}

/*
 * Declares a purge treatment for portfolio returns that can be launched on a portfolio (signature
 * 194), a portfolio lot (195) or a GIPS firm (197). Each signature registers one link field plus
 * the shared dates and delete-all flag. createTreatmentMo picks the signature and link field from
 * the LaunchOption, and GipsTreatmentFunctor reads back whichever link is set to report the entity
 * id and type. The GIPS pre-processor factory receives all link fields, the dates, the flag,
 * signature 194 and a SubTreatmentBuilder. That builder produces portfolio-level treatment objects
 * stamped with the launching firm. A cursor updater keyed on PORTFOLIO_ID is registered too.
 */
package com.brabetor.treatments.repository.gips;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;
import static com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances.BEGIN_DATE_MO;
import static com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances.DELETE_ALL_RESULTS_MO;
import static com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances.END_DATE_MO;
import static com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances.FIRM_MO;
import static com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances.PTF_LOT_MO;
import static com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances.PTF_MO;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.sql.Db;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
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

@Processes
public class PurgePortfolioReturnsTreatmentType {

  /**
   * Must stay above INSTANCE and the fields, because static initializers run in textual order and
   * all of them are built from it.
   */
  private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder(
      "PurgePortfolioReturnsTreatment");

  public static final TreatmentType INSTANCE = builder.getTreatmentType();

  public static final LinkField
      GIPS_FIRM_ID =
      init(builder, "gipsFirmId", "GIPS_FIRM_ID").asLink(GipsFirmType.INSTANCE);

  public static final LinkField
      PORTFOLIO_ID =
      init(builder, "portfolioId", "PORTFOLIO_ID").asLink(PortfolioType.INSTANCE);

  public static final LinkField
      PORTFOLIO_LOT_ID =
      init(builder, "portfolioLotId", "PORTFOLIO_LOT_ID").asLink(PortfolioLotType.INSTANCE);

  /**
   * Registered against BEGIN_DATE_MO in every signature; the beginDate argument of
   * createTreatmentMo lands here.
   */
  public static final DateField START_DATE = init(builder, "startDate", "START_DATE").asDate();

  public static final DateField END_DATE = init(builder, "endDate", "END_DATE").asDate();

  // Firm from which a per-portfolio sub-treatment was launched
  public static final
      LinkField
      LAUNCHED_ON_FIRM =
      init(builder, "launchedOnFirm", "LAUNCHED_ON_FIRM")
          .setNullAllowed(true)
          .asLink(GipsFirmType.INSTANCE);

  /**
   * Shared by all three signatures and passed on to sub-treatments through SubTreatmentBuilder.
   */
  public static final
      BooleanField
      DELETE_ALL =
      init(builder, "deleteAll", "DELETE_ALL").asBoolean();

  static {
    // Unlike a functor configured with fields, this one derives the entity id and type itself from
    // whichever link field is filled.
    TreatmentsUtils.registerFunctor(INSTANCE,
                                    new GipsTreatmentFunctor()
    );

    // Portfolio-level signature. The same 194 is given to the pre-processor factory and written by
    // createTreatmentMo for LaunchOption.PTF, so all three must change together.
    TreatmentsUtils.registerNewSignature(194, INSTANCE)
        .registerParam(PORTFOLIO_ID, PTF_MO)
        .registerParam(START_DATE, BEGIN_DATE_MO)
        .registerParam(END_DATE, END_DATE_MO)
        .registerParam(DELETE_ALL, DELETE_ALL_RESULTS_MO);

    // Portfolio-lot signature, paired with LaunchOption.PORTFOLIO_GROUP in createTreatmentMo.
    TreatmentsUtils.registerNewSignature(195, INSTANCE)
        .registerParam(PORTFOLIO_LOT_ID, PTF_LOT_MO)
        .registerParam(START_DATE, BEGIN_DATE_MO)
        .registerParam(END_DATE, END_DATE_MO)
        .registerParam(DELETE_ALL, DELETE_ALL_RESULTS_MO);

    // Firm-level signature, paired with LaunchOption.FIRM in createTreatmentMo.
    TreatmentsUtils.registerNewSignature(197, INSTANCE)
        .registerParam(GIPS_FIRM_ID, FIRM_MO)
        .registerParam(START_DATE, BEGIN_DATE_MO)
        .registerParam(END_DATE, END_DATE_MO)
        .registerParam(DELETE_ALL, DELETE_ALL_RESULTS_MO);

    // The link fields go in the order firm, lot, portfolio, followed by the date fields, the flag,
    // the portfolio signature id and the sub-treatment builder.
    TreatmentsUtils.registerSequencePreProcessor(
        INSTANCE,
        new GipsPreProcessorFactory(
            GIPS_FIRM_ID, PORTFOLIO_LOT_ID, PORTFOLIO_ID,
            START_DATE, END_DATE,
            DELETE_ALL,
            194, new SubTreatmentBuilder()
        )
    );

    // The updater is keyed only on PORTFOLIO_ID, not on the lot or firm links.
    TreatmentsUtils.registerCursorUpdater(INSTANCE,
                                          new PortfolioReturnsCursorUpdater(PORTFOLIO_ID)
                                      );

  }

  /**
   * entityId goes into exactly one link field, chosen by launchOption. The other two are left
   * unset, and GipsTreatmentFunctor depends on that to tell the scopes apart.
   */
  public static ManagedObject createTreatmentMo(
      Integer entityId, Date beginDate, Date endDate, LaunchOption launchOption,
      boolean deletAllResults
  ) {
    // For example, PTF with entityId 42 gives signature 194 with PORTFOLIO_ID = 42 and no lot or
    // firm link.
    if (LaunchOption.PTF == launchOption) {
      return ManagedObjectBuilder.init(INSTANCE)
          .set(INSTANCE.getSignatureIdField(), 194)
          .set(PORTFOLIO_ID, entityId)
          .set(START_DATE, beginDate)
          .set(END_DATE, endDate)
          .set(DELETE_ALL, deletAllResults)
          .getMo();
    } else if (LaunchOption.PORTFOLIO_GROUP == launchOption) {
      return ManagedObjectBuilder.init(INSTANCE)
          .set(INSTANCE.getSignatureIdField(), 195)
          .set(PORTFOLIO_LOT_ID, entityId)
          .set(START_DATE, beginDate)
          .set(END_DATE, endDate)
          .set(DELETE_ALL, deletAllResults)
          .getMo();
    } else if (LaunchOption.FIRM == launchOption) {
      return ManagedObjectBuilder.init(INSTANCE)
          .set(INSTANCE.getSignatureIdField(), 197)
          .set(GIPS_FIRM_ID, entityId)
          .set(START_DATE, beginDate)
          .set(END_DATE, endDate)
          .set(DELETE_ALL, deletAllResults)
          .getMo();
    } else {
      // Reached by any LaunchOption other than PTF, PORTFOLIO_GROUP and FIRM.
      throw new InvalidCodeException(
          "Wrong LaunchOption in GipsPurgeInputsTreatmentType : " + launchOption.toString());
    }
  }

  private static class GipsTreatmentFunctor extends DefaultTreatmentFunctor {

    private GipsTreatmentFunctor() {
      super(TechUnitRightType.PURGE_GIPS_PORTFOLIO_RETURNS_RESULT,
            TreatmentDefinitionInstances.MO_PURGE_CONSTITUANTS_DATA
      );
    }

    /**
     * Checks portfolio first, then lot, then falls back to the firm link. A treatment carrying
     * only GIPS_FIRM_ID = 7 therefore returns 7.
     */
    @Override
    public Integer getEntityId(ManagedObject treatmentMo, Db db) {
      if (treatmentMo.get(PORTFOLIO_ID) != null) {
        return treatmentMo.get(PORTFOLIO_ID);
      } else if (treatmentMo.get(PORTFOLIO_LOT_ID) != null) {
        return treatmentMo.get(PORTFOLIO_LOT_ID);
      } else {
        return treatmentMo.get(GIPS_FIRM_ID);
      }
    }

    // entity type 1: portfolio, 13: portfolio lot, 58: GIPS firm
    @Override
    public Integer getEntityType(ManagedObject treatmentMo) {
      // Uses the same precedence as getEntityId, so the returned type always describes the id
      // returned there. Keep the two orders identical.
      if (treatmentMo.get(PORTFOLIO_ID) != null) {
        return 1;
      } else if (treatmentMo.get(PORTFOLIO_LOT_ID) != null) {
        return 13;
      } else {
        return 58;
      }
    }

  }

  /**
   * Builds portfolio-level child treatments for the GIPS pre-processor factory and records the
   * firm each child came from.
   */
  private static class SubTreatmentBuilder implements GipsPreProcessorFactory.SubTreatmentBuilder {

    @Override
    public ManagedObject createTreatmentMo(
        Integer entityId, Integer firmId, Date beginDate, Date endDate, boolean deleteAllResults,
        ManagedObject parentTreament
    ) {
      // Delegating with LaunchOption.PTF gives the child signature 194, PORTFOLIO_ID = entityId
      // and the parent's dates and flag.
      ManagedObject
          treatmentMo =
          PurgePortfolioReturnsTreatmentType
              .createTreatmentMo(entityId, beginDate, endDate, LaunchOption.PTF, deleteAllResults);
      // The built object is copied through cloneBuilder and LAUNCHED_ON_FIRM is added, a field
      // that accepts null, so a null firmId is allowed.
      return treatmentMo.cloneBuilder()
          .set(LAUNCHED_ON_FIRM, firmId)
          .getMo();
    }

  }
}

/*
 * Defines the prices check treatment, its four parameter signatures, the builders for its
 * treatment objects and the pre-processor that turns a run into portfolio-level work. Callers go
 * through createTreatmentMo, which stamps the object with 251, 252, 255 or 256 depending on lot
 * versus portfolio and on how the period is given. When the treatment runs, PreProcessorFactory
 * inspects the stored lot id: without a real lot it uses portfolio mode; with one it maps the lot
 * signature to its portfolio signature and resolves the lot over the stored period. Signature
 * numbers in the static block, the builders and getSignature must agree.
 */
package com.brabetor.treatments.repository.checks.exantemultifactor;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.functionaltools.lotcomposition.PortfolioLotResolverStrategy;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.treatments.SequencePreProcessor;
import com.brabetor.treatments.SequencePreProcessorFactory;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.repository.checks.ControlPhase;
import com.brabetor.treatments.repository.processor.MessageCollector;
import com.brabetor.treatments.repository.processor.portfolio.AllPortfolioPreProcessor;
import com.brabetor.treatments.repository.processor.portfolio.PortfolioLotPreProcessor;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.taskFunctor.TaskFunctorFactoryRepository;
import com.brabetor.treatments.taskFunctor.TaskFunctorRepository;
import com.brabetor.treatments.treatmentFunctor.DefaultTreatmentFunctor;

import java.util.Date;

@Processes
public class PricesCheckTreatmentType {

  /**
   * Must precede INSTANCE and the fields, which are all initialised from this builder in textual
   * order.
   */
  private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("pricesCheckTreatment");

  public static final TreatmentType INSTANCE = builder.getTreatmentType();

  /**
   * Only one of PORTFOLIO_ID and PORTFOLIO_LOT_ID is registered per signature; the builders set
   * the one matching their signature.
   */
  public static final LinkField PORTFOLIO_ID = FieldFactory.init(builder, "portfolioId", "PORTFOLIO_ID").asLink(PortfolioType.INSTANCE);
  public static final LinkField PORTFOLIO_LOT_ID = FieldFactory.init(builder, "portfolioLotId", "PORTFOLIO_LOT_ID").asLink(PortfolioLotType.INSTANCE);
  public static final LinkField CONFIGURATION_ID = FieldFactory.init(builder, "configurationId", "CONFIGURATION_ID").asLink(TPortfConfigType.INSTANCE);
  public static final DateField START_DATE = FieldFactory.init(builder, "startDate", "START_DATE").asDate();
  public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();
  /**
   * Written by every builder, ad hoc or not, yet not registered as a signature parameter.
   */
  public static final BooleanField IS_AD_HOC_PERIOD = FieldFactory.init(builder, "isAdHoc", "IS_AD_HOC").asBoolean();

  static {
    // The static block runs after the field initialisers above, so the fields passed here and to
    // the signatures are already built.
    TreatmentsUtils.registerFunctor(INSTANCE, new DefaultTreatmentFunctor(PORTFOLIO_ID, PORTFOLIO_LOT_ID,
        TechUnitRightType.LAUNCH_RISK_MULTIFACTOR_CHECK, TreatmentDefinitionInstances.MO_CHECK_PRICES));

    // With start date
    TreatmentsUtils.registerNewSignature(251, INSTANCE)
      .registerParam(PORTFOLIO_ID, TreatmentParameterInstances.PTF_MO)
      .registerParam(CONFIGURATION_ID, TreatmentParameterInstances.CONFIG_MO)
      .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
      .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);

    // Lot version of 251; getSignature maps 252 back to 251.
    TreatmentsUtils.registerNewSignature(252, INSTANCE)
      .registerParam(PORTFOLIO_LOT_ID, TreatmentParameterInstances.PTF_LOT_MO)
      .registerParam(CONFIGURATION_ID, TreatmentParameterInstances.CONFIG_MO)
      .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
      .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);

    // Default period
    TreatmentsUtils.registerNewSignature(255, INSTANCE)
      .registerParam(PORTFOLIO_ID, TreatmentParameterInstances.PTF_MO)
      .registerParam(CONFIGURATION_ID, TreatmentParameterInstances.CONFIG_MO)
      .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);

    // Lot version of 255 with no start date; getSignature maps 256 back to 255.
    TreatmentsUtils.registerNewSignature(256, INSTANCE)
      .registerParam(PORTFOLIO_LOT_ID, TreatmentParameterInstances.PTF_LOT_MO)
      .registerParam(CONFIGURATION_ID, TreatmentParameterInstances.CONFIG_MO)
      .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);

    TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_CHECK_PRICES, 3);
    TreatmentsUtils.registerAsExanteMultifactorCheck(INSTANCE, PricesCheckTreatmentType.class, ControlPhase.RISK_MULTI_FACTORS);
    // Each run of this treatment type obtains its pre-processor from PreProcessorFactory.create.
    TreatmentsUtils.registerSequencePreProcessor(INSTANCE, new PreProcessorFactory());

  }


  /**
   * The isAdhocPeriod test comes before the beginDate test, so an ad hoc request with a null
   * beginDate still uses a two-date signature. Trace: isLot=true, isAdhocPeriod=false,
   * beginDate=null gives 256; with a beginDate it gives 252 and IS_AD_HOC_PERIOD false. entityId
   * becomes a lot id or a portfolio id according to isLot.
   */
  public static ManagedObject createTreatmentMo(Integer entityId, Integer configId, Date beginDate, Date endDate, boolean isLot,
      boolean isAdhocPeriod) {
    if (isLot) {
      if (isAdhocPeriod) { // Profil : période définie par les 2 dates (ad hoc)
        return createPortfolioWithAdhocPeriodByLotTreatmentMo(entityId, configId, beginDate, endDate, true);
      }
      if (beginDate == null) { // Profil : période par défaut
        return createPortfolioByLotTreatmentMo(entityId, configId, endDate);
      }
      // Profil : période non ad hoc avec date de début
      return createPortfolioWithAdhocPeriodByLotTreatmentMo(entityId, configId, beginDate, endDate, false);
    }
    if (isAdhocPeriod) { // Portefeuille : période définie par les 2 dates (ad hoc)
      return createPortfolioWithAdhocPeriodTreatmentMo(entityId, configId, beginDate, endDate, true);
    }
    if (beginDate == null) { // Portefeuille : période par défaut
      return createPortfolioTreatmentMo(entityId, configId, endDate);
    }
    // Portefeuille : période non ad hoc avec date de début
    return createPortfolioWithAdhocPeriodTreatmentMo(entityId, configId, beginDate, endDate, false);
  }


  /**
   * Serves both the ad hoc and the dated non-ad hoc portfolio cases, which differ only in the
   * stored isAdHoc flag.
   */
  private static ManagedObject createPortfolioWithAdhocPeriodTreatmentMo(Integer portfolioId, Integer configurationId,
      Date startDate, Date endDate, boolean isAdHoc) {

    return ManagedObjectBuilder.init(INSTANCE)
        .set(INSTANCE.getSignatureIdField(), 251)
        .set(PORTFOLIO_ID, portfolioId)
        .set(CONFIGURATION_ID, configurationId).set(START_DATE, startDate).set(END_DATE, endDate)
        .set(IS_AD_HOC_PERIOD, isAdHoc).getMo();
  }

  private static ManagedObject createPortfolioWithAdhocPeriodByLotTreatmentMo(Integer portfolioLotId, Integer configurationId,
      Date startDate, Date endDate, boolean isAdHoc) {
    return ManagedObjectBuilder.init(INSTANCE)
        .set(INSTANCE.getSignatureIdField(), 252)
        .set(PORTFOLIO_LOT_ID, portfolioLotId)
        .set(CONFIGURATION_ID, configurationId).set(START_DATE, startDate).set(END_DATE, endDate)
        .set(IS_AD_HOC_PERIOD, isAdHoc).getMo();
  }

  /**
   * Default-period portfolio object: no START_DATE, flag forced to false.
   */
  private static ManagedObject createPortfolioTreatmentMo(Integer portfolioId, Integer configurationId, Date endDate) {
    return ManagedObjectBuilder.init(INSTANCE)
        .set(INSTANCE.getSignatureIdField(), 255)
        .set(PORTFOLIO_ID, portfolioId)
        .set(CONFIGURATION_ID, configurationId).set(END_DATE, endDate)
        .set(IS_AD_HOC_PERIOD, false).getMo();
  }

  /**
   * Default-period lot object; START_DATE stays unset, and the resolver later reads it back as
   * such.
   */
  private static ManagedObject createPortfolioByLotTreatmentMo(Integer portfolioLotId, Integer configurationId, Date endDate) {
    return ManagedObjectBuilder.init(INSTANCE)
        .set(INSTANCE.getSignatureIdField(), 256)
        .set(PORTFOLIO_LOT_ID, portfolioLotId)
        .set(CONFIGURATION_ID, configurationId).set(END_DATE, endDate)
        .set(IS_AD_HOC_PERIOD, false).getMo();
  }

  /**
   * Creates the pre-processor for one treatment object; which kind depends only on the stored lot
   * id.
   */
  private static class PreProcessorFactory implements SequencePreProcessorFactory {
    @Override
    public SequencePreProcessor create(ManagedObject treatmentMo, ServicesRepository servicesRepository, Db db,
        TaskFunctorRepository provider, TaskFunctorFactoryRepository taskFunctorFactoryRepository, MessageCollector messageCollector) {

      Integer portfLotId = treatmentMo.get(PORTFOLIO_LOT_ID);
      // A missing lot id and the default lot id both mean portfolio mode, handled by
      // AllPortfolioPreProcessor on PORTFOLIO_ID.
      if ((portfLotId == null) || (PortfolioLotType.DEFAULT_ID.equals(portfLotId))) {
        // portfolio mode
        return AllPortfolioPreProcessor.createForAttribUsed(PORTFOLIO_ID, db);
      }
      // map the lot signature to the portfolio signature
      Integer signatureId = treatmentMo.get(INSTANCE.getSignatureIdField());
      // Reached only with a real lot id, which only the lot builders set, so the signature should
      // be 252 or 256.
      int portfolioSignatureId = getSignature(signatureId);
      // resolve lot to portfolios (USED_ONLY)
      PortfolioLotResolverStrategy resolverStrategy = (portfolioLotService, userId) -> portfolioLotService.resolveForPeriod(portfLotId,
          treatmentMo.get(START_DATE), treatmentMo.get(END_DATE), userId);
      // The lambda reads the period from treatmentMo only when PortfolioLotPreProcessor calls it
      // with a lot service and a user id, and the mapped portfolio signature is passed alongside.
      return PortfolioLotPreProcessor.createAttribUsedOnly(PORTFOLIO_LOT_ID, PORTFOLIO_ID, portfolioSignatureId, resolverStrategy,
          servicesRepository, db);
    }

    private int getSignature(Integer signatureId) {
      // Unboxing signatureId means a null id throws NullPointerException; 256 returns 255 and 252
      // returns 251.
      switch (signatureId) {
      case 256:
        return 255;
      case 252:
        return 251;
      // Every other id, the portfolio signatures 251 and 255 included, raises
      // InvalidCodeException.
      default:
        throw new InvalidCodeException("Should not be there");
      }
    }

  }
}

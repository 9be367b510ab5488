/*
 * Defines the prices-less exchange-rates check treatment, its four parameter signatures, a factory
 * for its treatment objects and the pre-processor that expands a run into portfolios.
 * createTreatmentMo picks one of four signature ids from whether the target is a lot and how the
 * period is given. At execution, PreProcessorFactory reads that object back: a missing or default
 * lot id runs in portfolio mode; otherwise the lot signature is mapped to its portfolio
 * counterpart and the lot is resolved to portfolios over the stored dates. The signature ids must
 * stay in step across the static block, the builders and getSignature.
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
public class ExchangeRatesCheckTreatmentType {

  /**
   * The builder is created first because INSTANCE and every field below are initialised from it,
   * and static initialisers run in textual order.
   */
  private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("exhangeRatesCheckTreatment");

  public static final TreatmentType INSTANCE = builder.getTreatmentType();

  /**
   * Both PORTFOLIO_ID and PORTFOLIO_LOT_ID are declared, but each signature registers only one of
   * them, so a treatment object carries either a portfolio or a lot.
   */
  public static final LinkField PORTFOLIO_ID = FieldFactory.init(builder, "portfolioId", "PORTFOLIO_ID").asLink(PortfolioType.INSTANCE);
  public static final LinkField PORTFOLIO_LOT_ID = FieldFactory.init(builder, "portfolioLotId", "PORTFOLIO_LOT_ID").asLink(PortfolioLotType.INSTANCE);
  public static final LinkField CONFIGURATION_ID = FieldFactory.init(builder, "configurationId", "CONFIGURATION_ID").asLink(TPortfConfigType.INSTANCE);
  public static final DateField START_DATE = FieldFactory.init(builder, "startDate", "START_DATE").asDate();
  public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();
  /**
   * Set by all four builders but registered as a parameter in no signature.
   */
  public static final BooleanField IS_AD_HOC_PERIOD = FieldFactory.init(builder, "isAdHoc", "IS_AD_HOC").asBoolean();

  static {
    // Portfolio
    TreatmentsUtils.registerFunctor(INSTANCE, new DefaultTreatmentFunctor(PORTFOLIO_ID, PORTFOLIO_LOT_ID,
        TechUnitRightType.LAUNCH_RISK_MULTIFACTOR_CHECK, TreatmentDefinitionInstances.MO_CHECK_EXCHANGE_RATES));
    // Signatures 263 and 264 carry both dates, while 267 and 268 carry only the end date. The
    // pre-processor relies on 264 pairing with 263 and 268 with 267.
    TreatmentsUtils.registerNewSignature(263, INSTANCE)
      .registerParam(PORTFOLIO_ID, TreatmentParameterInstances.PTF_MO)
      .registerParam(CONFIGURATION_ID, TreatmentParameterInstances.CONFIG_MO)
      .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
      .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);

    // Portfolio lot (profile)
    TreatmentsUtils.registerNewSignature(264, INSTANCE)
      .registerParam(PORTFOLIO_LOT_ID, TreatmentParameterInstances.PTF_LOT_MO)
      .registerParam(CONFIGURATION_ID, TreatmentParameterInstances.CONFIG_MO)
      .registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
      .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);

    // Default period
    // Portfolio
    TreatmentsUtils.registerNewSignature(267, INSTANCE)
      .registerParam(PORTFOLIO_ID, TreatmentParameterInstances.PTF_MO)
      .registerParam(CONFIGURATION_ID, TreatmentParameterInstances.CONFIG_MO)
      .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);
    // Portfolio lot (profile)
    TreatmentsUtils.registerNewSignature(268, INSTANCE)
      .registerParam(PORTFOLIO_LOT_ID, TreatmentParameterInstances.PTF_LOT_MO)
      .registerParam(CONFIGURATION_ID, TreatmentParameterInstances.CONFIG_MO)
      .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);

    TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_CHECK_EXCHANGE_RATES, 3);
    TreatmentsUtils.registerAsExanteMultifactorCheck(INSTANCE, ExchangeRatesCheckTreatmentType.class, ControlPhase.RISK_MULTI_FACTORS);
    TreatmentsUtils.registerSequencePreProcessor(INSTANCE, new PreProcessorFactory());
  }


  /**
   * Chooses the builder from isLot, then isAdhocPeriod, then beginDate, so an ad hoc period always
   * takes the two-date signature even when beginDate is null. For example isLot=false,
   * isAdhocPeriod=false, beginDate=null yields 267 with only the end date, while the same call
   * with a begin date yields 263 with IS_AD_HOC_PERIOD false. entityId is stored as a lot id or a
   * portfolio id depending on isLot.
   */
  public static ManagedObject createTreatmentMo(Integer entityId, Integer configId, Date beginDate, Date endDate, boolean isLot, boolean isAdhocPeriod) {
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
   * Shared by the ad hoc and the dated non-ad hoc portfolio cases; only isAdHoc tells them apart
   * on the resulting object.
   */
  private static ManagedObject createPortfolioWithAdhocPeriodTreatmentMo(Integer portfolioId, Integer configurationId,
      Date startDate, Date endDate, boolean isAdHoc) {
    return ManagedObjectBuilder.init(INSTANCE)
        .set(INSTANCE.getSignatureIdField(), 263)
        .set(PORTFOLIO_ID, portfolioId)
        .set(CONFIGURATION_ID, configurationId)
        .set(START_DATE, startDate)
        .set(END_DATE, endDate)
        .set(IS_AD_HOC_PERIOD, isAdHoc).getMo();
  }

  /**
   * Lot counterpart of the builder above, using signature 264, which the pre-processor maps to
   * 263.
   */
  private static ManagedObject createPortfolioWithAdhocPeriodByLotTreatmentMo(Integer portfolioLotId, Integer configurationId,
      Date startDate, Date endDate, boolean isAdHoc) {
    return ManagedObjectBuilder.init(INSTANCE)
        .set(INSTANCE.getSignatureIdField(), 264)
        .set(PORTFOLIO_LOT_ID, portfolioLotId)
        .set(CONFIGURATION_ID, configurationId)
        .set(START_DATE, startDate)
        .set(END_DATE, endDate)
        .set(IS_AD_HOC_PERIOD, isAdHoc).getMo();
  }

  private static ManagedObject createPortfolioTreatmentMo(Integer portfolioId, Integer configurationId, Date endDate) {
    return ManagedObjectBuilder.init(INSTANCE)
        .set(INSTANCE.getSignatureIdField(), 267)
        .set(PORTFOLIO_ID, portfolioId)
        .set(CONFIGURATION_ID, configurationId)
        .set(END_DATE, endDate)
        .set(IS_AD_HOC_PERIOD, false).getMo();
  }

  /**
   * Default-period lot object with signature 268; START_DATE is never set here, so the lot
   * resolver reads an unset start date for it.
   */
  private static ManagedObject createPortfolioByLotTreatmentMo(Integer portfolioLotId, Integer configurationId, Date endDate) {
    return ManagedObjectBuilder.init(INSTANCE)
        .set(INSTANCE.getSignatureIdField(), 268)
        .set(PORTFOLIO_LOT_ID, portfolioLotId)
        .set(CONFIGURATION_ID, configurationId)
        .set(END_DATE, endDate)
        .set(IS_AD_HOC_PERIOD, false).getMo();
  }

  /**
   * Builds the pre-processor for one treatment object, choosing portfolio mode or lot expansion
   * from the stored lot id.
   */
  private static class PreProcessorFactory implements SequencePreProcessorFactory {
    @Override
    public SequencePreProcessor create(ManagedObject treatmentMo, ServicesRepository servicesRepository, Db db,
        TaskFunctorRepository provider, TaskFunctorFactoryRepository taskFunctorFactoryRepository, MessageCollector messageCollector) {

      Integer portfLotId = treatmentMo.get(PORTFOLIO_LOT_ID);
      // A null lot id and PortfolioLotType.DEFAULT_ID are treated alike, so both runs go through
      // AllPortfolioPreProcessor keyed on PORTFOLIO_ID.
      if ((portfLotId == null) || (PortfolioLotType.DEFAULT_ID.equals(portfLotId))) {
        // portfolio mode
        return AllPortfolioPreProcessor.createForAttribUsed(PORTFOLIO_ID, db);
      }

      Integer signatureId = treatmentMo.get(INSTANCE.getSignatureIdField());
      // The portfolio builders never set PORTFOLIO_LOT_ID, so here the signature is expected to be
      // 264 or 268; the mapped portfolio signature is handed to PortfolioLotPreProcessor.
      int portfolioSignatureId = getSignature(signatureId);
      // resolve lot to portfolios (USED_ONLY)
      PortfolioLotResolverStrategy resolverStrategy = (portfolioLotService, userId) -> portfolioLotService.resolveForPeriod(portfLotId,
          treatmentMo.get(START_DATE), treatmentMo.get(END_DATE), userId);
      // The resolver lambda captures the lot id and reads START_DATE and END_DATE from the
      // treatment object only when PortfolioLotPreProcessor invokes it with a lot service and user
      // id.
      return PortfolioLotPreProcessor.createAttribUsedOnly(PORTFOLIO_LOT_ID, PORTFOLIO_ID, portfolioSignatureId, resolverStrategy,
          servicesRepository, db);
    }

    // Maps a lot signature to the matching portfolio signature
    private int getSignature(Integer signatureId) {
      // Example: 268 returns 267 and 264 returns 263. The switch unboxes signatureId, so a null id
      // throws NullPointerException before any case is tried.
      switch (signatureId) {
      case 268:
        return 267;
      case 264:
        return 263;
      // Any other id, including the portfolio signatures 263 and 267, ends here.
      default:
        throw new InvalidCodeException("Should not be there");
      }
    }

  }

}

/*
 * Picks and holds the fund-in-fund setting manager used for one master portfolio. Each initialise
 * method replaces the single held manager and returns the provider so get() can be chained; get()
 * returns null until one of them has run. The data-checks path uses an always-activate manager and
 * the holdings-simulation path a dedicated one. Every other path resolves a settings-name id,
 * either given directly or read from the portfolio's configuration link, looks up that name's
 * type, and builds a static manager (no id, or the static type) or a dynamic one. FIA versus
 * OTHERS only changes how the static manager loads its settings.
 */
package com.brabetor.functionaltools.fundinfund.fundinfund.settingmanagers;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.services.TechnicalContext;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.functionaltools.InstrumentManager;
import com.brabetor.functionaltools.PortfolioManager;
import com.brabetor.functionaltools.classification.services.TypologyDescriptorManager;
import com.brabetor.functionaltools.fundinfund.fundinfund.HoldingsSimulationFIFSettingManager;
import com.brabetor.functionaltools.instrument.InstrumentTypeManager;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.FundInFundSettingsNameType;
import com.brabetor.metamodel.typology.internaltypology.TFundInFundSettingsNameTypeType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;
import com.brabetor.treatments.TechnicalMessageHandler;

public class FundInFundSettingManagerProviderImpl implements FundInFundSettingManagerProvider {

  /**
   * Holds only the result of the most recent initialise call, so reusing one provider for several
   * portfolios overwrites the earlier manager.
   */
  private FundInFundSettingManager fundInFundSettingManager;

  private final PortfolioManager portfolioManager;
  private final InstrumentTypeManager instrumentTypeManager;
  private final TypologyDescriptorManager typologyDescriptorManager;
  private final ServicesRepository repository;
  private final Db db;

  /**
   * Managers are resolved from the repository once, here; the repository and db are also kept
   * because dynamic managers need a technical context built from them.
   */
  public FundInFundSettingManagerProviderImpl(ServicesRepository repository, Db db) {
    this.portfolioManager = repository.get(PortfolioManager.class);
    this.instrumentTypeManager = repository.get(InstrumentTypeManager.class);
    this.typologyDescriptorManager = repository.get(TypologyDescriptorManager.class);
    this.repository = repository;
    this.db = db;
  }

  /**
   * Uses the given settings-name id as is, in OTHERS mode; the body is the same as
   * initialiseForPanel.
   */
  @Override
  public FundInFundSettingManagerProvider initialiseWithFifSettingsNameId(
    Integer masterPtfId, Integer fifSettingsNameId,
    InstrumentManager instrumentManager,
    TechnicalMessageHandler messageHandler) {
    this.fundInFundSettingManager =
      createFundInFundSettingManager(
        masterPtfId,
        fifSettingsNameId,
        instrumentManager,
        FundInFundSettingManagerType.OTHERS,
        messageHandler);
    return this;
  }

  @Override
  public FundInFundSettingManagerProvider initialise(
    Integer masterPtfId,
    Integer portfConfigId,
    InstrumentManager instrumentManager,
    TechnicalMessageHandler messageHandler, boolean isDataChecks) {
    // With data checks the portfolio configuration is never read and portfConfigId is ignored.
    if (isDataChecks) {
      this.fundInFundSettingManager =
        FundInFundAlwaysActivateSettingManager.initialise();
    } else {
      // Can be null when no configuration or no link row is found; createFundInFundSettingManager
      // then builds a static manager that loads no settings.
      final Integer fifSettingsNameId = getFifSettingNameIdFromPortfolioAndConfig(
        masterPtfId,
        portfConfigId);
      this.fundInFundSettingManager =
        createFundInFundSettingManager(
          masterPtfId,
          fifSettingsNameId,
          instrumentManager,
          FundInFundSettingManagerType.OTHERS,
          messageHandler);
    }
    return this;
  }

  @Override
  public FundInFundSettingManagerProvider initialiseForPanel(
    Integer masterPtfId,
    Integer fifSettingsNameId,
    InstrumentManager instrumentManager,
    TechnicalMessageHandler messageHandler) {
    this.fundInFundSettingManager =
      createFundInFundSettingManager(
        masterPtfId,
        fifSettingsNameId,
        instrumentManager, FundInFundSettingManagerType.OTHERS,
        messageHandler);
    return this;
  }

  /**
   * The FIA mode only matters for a static manager, where it skips settings whose look-through
   * depth is zero.
   */
  @Override
  public FundInFundSettingManagerProvider initialiseForFIA(
    Integer masterPtfId,
    Integer fifSettingsNameId,
    InstrumentManager instrumentManager,
    TechnicalMessageHandler messageHandler) {
    this.fundInFundSettingManager =
      createFundInFundSettingManager(
        masterPtfId,
        fifSettingsNameId,
        instrumentManager,
        FundInFundSettingManagerType.FIA,
        messageHandler);
    return this;
  }

  @Override
  public FundInFundSettingManagerProvider initialiseForHoldingsSimulation() {
    fundInFundSettingManager = new HoldingsSimulationFIFSettingManager();
    return this;
  }

  @Override
  public FundInFundSettingManager get() {
    return fundInFundSettingManager;
  }

  /**
   * Resolves the settings-name id for a portfolio and configuration. A null config id is replaced
   * by the portfolio's default configuration, and the first link row for the pair supplies the id.
   * Example: masterPtfId 10, portfConfigId null, default config 3: the link for (10, 3) is read;
   * if that link has no row, null is returned.
   */
  private Integer getFifSettingNameIdFromPortfolioAndConfig(Integer masterPtfId,
                                                            Integer portfConfigId) {
    if (portfConfigId == null) {
      portfConfigId = portfolioManager.getDefaultConfigId(masterPtfId);
    }

    if (portfConfigId == null) {
      return null;
    }

    final ManagedObject attrLinkAttrPtfBenchMo =
      portfolioManager.getAttrLinkPtfBench(masterPtfId, portfConfigId).
        getFirstOrNull();

    Integer fifSettingsNameId = null;

    if (attrLinkAttrPtfBenchMo != null) {
      fifSettingsNameId = attrLinkAttrPtfBenchMo.get(ATTRLinkAttrPtfBenchType.FIF_SETTINGS_NAME_ID);
    }

    return fifSettingsNameId;
  }

  private FundInFundSettingManager createFundInFundSettingManager(
    Integer masterPtfId,
    Integer fifSettingsNameId,
    InstrumentManager instrumentManager,
    FundInFundSettingManagerType fundInFundSettingManagerType,
    TechnicalMessageHandler messageHandler) {
    // Called before the null check below; getFifSettingTypeId returns null for a null id without
    // querying.
    final Integer fifSettingTypeId = getFifSettingTypeId(fifSettingsNameId);
    // A missing settings name goes straight to the static manager; otherwise the name's type
    // decides, and only a type equal to the static type id also goes static.
    if (fifSettingsNameId == null ||
      (IntegerUtils.equals(
        TFundInFundSettingsNameTypeType.MO_STATIC.getId(),
        fifSettingTypeId))) {
      return FundInFundStaticSettingManager.initialise(
        masterPtfId,
        fifSettingsNameId,
        fundInFundSettingManagerType,
        instrumentTypeManager,
        db);
    } else {
      // Only the dynamic manager needs to know whether the master portfolio is aggregated.
      final boolean isMasterPortfolioAggregated = TPortfolioTypeType.isAggregated(
        portfolioManager.getPortfolio(masterPtfId));
      return FundInFundDynamicManager.initialise(
        fifSettingsNameId,
        instrumentManager,
        typologyDescriptorManager,
        isMasterPortfolioAggregated,
        db,
        TechnicalContext.init(repository, db, messageHandler)
      );
    }


  }

  /**
   * Fetches only the TYPE_ID column of the unique settings-name row with this id; a null id
   * returns null without touching the database.
   */
  private Integer getFifSettingTypeId(Integer fifSettingsNameId) {
    if (fifSettingsNameId == null) {
      return null;
    }
    final var fundInFundSettingNameMo = db
      .getQueryBuilder(FundInFundSettingsNameType.INSTANCE,
        Constraints
          .equal(FundInFundSettingsNameType.ID, fifSettingsNameId))
      .select(FundInFundSettingsNameType.TYPE_ID).getQuery()
      .executeAsUniqueMo(Query.MessageFunctor.DEFAULT);

    return fundInFundSettingNameMo.get(FundInFundSettingsNameType.TYPE_ID);
  }
}

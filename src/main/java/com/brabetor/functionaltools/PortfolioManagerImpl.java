/*
 * Serves portfolio reference data from the database: portfolios, share classes, composites,
 * portfolio-to-benchmark configuration rows, compositions and hierarchies, life periods, typogen
 * values and date-specific versions built from historical deltas. Most getters first check a
 * per-instance HashMap and otherwise run a query made with Db's query builder and the static
 * constraint helpers, then store the result; some caches skip null results, so those queries
 * repeat. The date rules for configuration rows all go through getEntityConfigConstraint and
 * getConfigEndDateConstraint. Two lazily created helpers hold prepared queries bound to mutable
 * ValueOperands, and close() releases them along with the dated caches, while the id-keyed caches
 * survive. ConfigurationImpl turns one configuration's rows into a begin-date-sorted array so the
 * bench in force at a date is found by binary search.
 */
package com.brabetor.functionaltools;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.GreaterThanFilter;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.mo.utils.filter.LesserThanFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.OrFilter;
import com.brabetor.core.mo.utils.filter.StrictlyGreaterThanFilter;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.AndConstraint;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.constraints.Constraints.CrossingPeriodMode;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.sql.select.Query.MessageFunctor;
import com.brabetor.core.sql.select.QueryBuilder;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.KeyPair;
import com.brabetor.core.util.KeyTriple;
import com.brabetor.core.util.Utils;
import com.brabetor.core.util.period.Period;
import com.brabetor.core.util.period.PeriodImpl;
import com.brabetor.functionaltools.calculationoptions.CalculationOptionManager;
import com.brabetor.functionaltools.calculationoptions.DefaultCalculationOptionManager;
import com.brabetor.functionaltools.calculationoptions.EntityConfiguration;
import com.brabetor.functionaltools.calculationoptions.PortfolioConfigurationImpl;
import com.brabetor.functionaltools.calculationoptions.PortfolioSecurityReturnsCalcOptionManager;
import com.brabetor.functionaltools.calculationoptions.PortfolioTotalReturnCalcOptionManager;
import com.brabetor.functionaltools.calculationoptions.SecurityReturnsOptions;
import com.brabetor.functionaltools.calculationoptions.TotalReturnOptions;
import com.brabetor.functionaltools.dates.DateManager;
import com.brabetor.functionaltools.tech.ParamManager;
import com.brabetor.functionaltools.transaction.TransactionCategoryManager;
import com.brabetor.functionaltools.util.Currency;
import com.brabetor.metamodel.ExtendedModel;
import com.brabetor.metamodel.gips.DeltaValueSetterVisitor;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.gips.GipsHistoricCharacType;
import com.brabetor.metamodel.gips.GipsHistoricalDefinition;
import com.brabetor.metamodel.gips.TCompositeFirmTypeType;
import com.brabetor.metamodel.portfolio.ATTRHoldingType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.PartialPeriodSettingDetailsType;
import com.brabetor.metamodel.portfolio.PartialPeriodSettingsType;
import com.brabetor.metamodel.portfolio.PortfolioCompositionDetailsType;
import com.brabetor.metamodel.portfolio.PortfolioCompositionType;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionType;
import com.brabetor.metamodel.portfolio.PortfolioLifePeriodType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.PortfolioTypogenType;
import com.brabetor.metamodel.portfolio.ShareNetValueType;
import com.brabetor.metamodel.portfolio.ShareSourceHoldingType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.metamodel.typology.internaltypology.TDiscountInterestType;
import com.brabetor.metamodel.typology.internaltypology.TGipsHistoricCharacTypeType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;
import com.brabetor.model.constraints.AuthorizedMoRetriever;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.collections.ListUtils;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.crossingPeriod;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.core.sql.constraints.Constraints.greaterThan;
import static com.brabetor.core.sql.constraints.Constraints.isNull;
import static com.brabetor.core.sql.constraints.Constraints.lesserThan;
import static com.brabetor.core.sql.constraints.Constraints.notEqual;
import static com.brabetor.core.sql.constraints.Constraints.or;
import static com.brabetor.core.sql.constraints.Constraints.strictlyGreaterThan;
import static com.brabetor.core.sql.constraints.Constraints.strictlyLesserThan;

/**
 * Every cache below is a plain HashMap filled lazily, and the helper classes run shared queries
 * after setting mutable operands, so calls on one instance share unsynchronised state and must not
 * overlap.
 */
public class PortfolioManagerImpl implements PortfolioManager {

  /**
   * Used to resolve the TransactionCategoryManager at construction and the ParamManager each time
   * a new portfolio configuration is built.
   */
  protected final ServicesRepository servicesRepository;
  protected final Db db;

  /**
   * Set only by close(); none of the lookups below read it, so a closed manager still answers by
   * recreating its helpers.
   */
  private boolean isClosed = false;

  private final TransactionCategoryManager transactionCategoryManager;

  /**
   * These three option managers are built once on the same Db and handed to every
   * PortfolioConfigurationImpl this manager creates.
   */
  private final CalculationOptionManager calculationOptionManager;
  private final PortfolioSecurityReturnsCalcOptionManager portfolioSecurityReturnsCalcOptionManager;
  private final PortfolioTotalReturnCalcOptionManager portfolioTotalReturnCalcOptionManager;
  /**
   * Raw KeyPair keyed by (portfolio id, config id); the config id may be null, which is how the
   * options getters ask for the portfolio-level configuration.
   */
  private final Map<KeyPair, EntityConfiguration> portfolioConfigByPortfolioIdAndConfigId = new HashMap<>();

  /**
   * Created on first use by getOrCreateTypogenValueContainer and set back to null by close(),
   * which also releases its query.
   */
  private PtfTypogenValueContainer ptfTypogenValueContainer;

  /**
   * Shared by dated portfolio lookups, dated typogen values and historical characteristic reads;
   * created on demand and discarded by close().
   */
  private PortfolioVersionManager ptfVersionManager;

  /**
   * Filled by getPortfolioInCache with full rows and by preLoadPortfolios with partial rows; holds
   * closed portfolios too, and is not cleared by close().
   */
  private final Map<Integer, ManagedObject> portfolioMoById = new HashMap<>();
  private final Map<Integer, ManagedObject> extPortfolioMoById = new HashMap<>();
  private final Map<Integer, ManagedObject> extShareMoById = new HashMap<>();
  private final Map<Integer, ManagedObject> compositeMoById = new HashMap<>();
  /**
   * Filled only through addPortfShareMoToCache, so every share stored here can also record its
   * portfolio's default share id.
   */
  private final Map<Integer, ManagedObject> portfShareMoById = new HashMap<>();
  /**
   * Per-portfolio GIPS share. getGipsPortfShareMo and getSafeGipsPortfShareMo both use this map,
   * and a portfolio with no GIPS share never gets an entry.
   */
  private final Map<Integer, ManagedObject> gipsPortfShareMoByPortfId = new HashMap<>();
  private final Map<Integer, ManagedObject> lomPortfShareMoByPortfId = new HashMap<>();
  private final Map<Integer, ManagedObject> shareSourceHoldingById = new HashMap<>();
  /**
   * Portfolio id to the id of the share flagged IS_DEFAULT, learned whenever such a share passes
   * through addPortfShareMoToCache.
   */
  private final Map<Integer, Integer> defaultPortfShareIdByPtfId = new HashMap<>();

  private final Map<Integer, Integer> defaultConfigIdByPortfId = new HashMap<>();
  /**
   * Life periods per portfolio in BEGIN_DATE order, as loaded by loadLifePeriods;
   * getPeriodsEndDateForLifePeriodMode iterates them in that order.
   */
  private final Map<Integer, MoList> lifePeriodMosByPortfId = new HashMap<>();
  private final Map<Integer, Set<Integer>> partialPeriodIdsByPortfId = new HashMap<>();

  /**
   * Date-specific portfolio versions built by the version manager; cleared by close() together
   * with that manager.
   */
  private final Map<KeyPair<Integer, Date>, ManagedObject> portfolioMoByIdAndDate = new HashMap<>();
  /**
   * Never cleared, so a ConfigurationImpl built once stays in use for the life of this manager,
   * even across close().
   */
  private final Map<KeyPair<Integer, Integer>, Configuration> configByPtfAndConfig = new HashMap<>();
  /**
   * Caches the number of children covering a whole period, keyed by composite id and both period
   * bounds.
   */
  private final Map<KeyTriple<Integer, Date, Date>, Integer> countAlivePortfolioByCompositeAndPeriod = new HashMap<>();

  /**
   * The TransactionCategoryManager is looked up once here, so a later change in the repository is
   * not seen. The three option managers are created directly rather than looked up.
   */
  public PortfolioManagerImpl(ServicesRepository servicesRepository, Db db) {
    this.servicesRepository = servicesRepository;
    this.db = db;
    transactionCategoryManager = servicesRepository.get(TransactionCategoryManager.class);
    calculationOptionManager = new DefaultCalculationOptionManager(db);
    portfolioSecurityReturnsCalcOptionManager = new PortfolioSecurityReturnsCalcOptionManager(db);
    portfolioTotalReturnCalcOptionManager = new PortfolioTotalReturnCalcOptionManager(db);
  }

  /**
   * Returns -1 when the portfolio has no default configuration or no link row for it; otherwise
   * the first row's source id.
   */
  @Override
  public int getDefaultPortfolioConfigSourceId(Integer portfolioId) {
    // May query the database when the default config id is not cached yet; a null here means no
    // row of this portfolio is flagged IS_DEFAULT.
    Integer defaultConfigId = getDefaultConfigId(portfolioId);
    if (defaultConfigId != null) {
      // Rows come back ordered by BEGIN_DATE, so the source id is taken from the earliest-begun
      // row of the default configuration, whatever the date.
      ManagedObject defaultConfigMo = getAttrLinkPtfBench(portfolioId, defaultConfigId).getFirstOrNull();
      if (defaultConfigMo != null) {
        return defaultConfigMo.get(ATTRLinkAttrPtfBenchType.SOURCE_ID);
      }
    }
    return -1;
  }

  @Override
  public Date getRealCalculationDate(Integer ptfId, Date calculationDate, Date defaultDate) {
    // getPortfolio throws for a closed or unknown portfolio, before any date search. Aggregated
    // portfolios are dated by share net values, others by holdings.
    boolean isAggregated = TPortfolioTypeType.isAggregated(getPortfolio(ptfId));
    Date value;
    if (isAggregated) {
      value = DateManager.getNearestDate(calculationDate, ShareNetValueType.DATE, equal(ShareNetValueType.PORTF_ID, ptfId), db);
    } else {
      value = DateManager.getNearestDate(calculationDate, ATTRHoldingType.DATE, equal(ATTRHoldingType.PORTFOLIO_ID, ptfId), db);
    }
    // No dated row was found. A caller-supplied defaultDate is returned instead; without one, the
    // error key names the source that was searched, share net values or holdings.
    if (value == null) {
      if (defaultDate == null) {
        throw new InvalidDataException(Message.error(isAggregated ? "msg.portfolio.noShareNetValue.date" : "msg.portfolio.noHolding.date") //
          .set("DATE", calculationDate).set("PTF", getPortfolioName(ptfId)).set("ID", ptfId));
      }
      return defaultDate;
    }
    return value;
  }

  @Override
  public Date getNearestDate(Integer ptfId, Date date) {
    // Unlike getRealCalculationDate, this always searches holdings and has no fallback, so a
    // portfolio without holdings always throws.
    Date value = DateManager.getNearestDate(date, ATTRHoldingType.DATE, equal(ATTRHoldingType.PORTFOLIO_ID, ptfId), db);
    if (value == null) {
      throw new InvalidDataException(Message.error("msg.portfolio.noHolding.date") //
        .set("DATE", date).set("PTF", getPortfolioName(ptfId)).set("ID", ptfId));
    }
    return value;
  }

  @Override
  public Date findNearestDate(Integer ptfId, int days, Date date) {
    // Passes days and a false flag through to DateManager.findNearestDate on the holdings dates; a
    // null result throws the same holding error as getNearestDate.
    Date value = DateManager.findNearestDate(date, days, false, ATTRHoldingType.DATE, equal(ATTRHoldingType.PORTFOLIO_ID, ptfId), db);
    if (value == null) {
      throw new InvalidDataException(Message.error("msg.portfolio.noHolding.date") //
        .set("DATE", date).set("PTF", getPortfolioName(ptfId)).set("ID", ptfId));
    }
    return value;
  }

  @Override
  public Date getFirstDate(Integer ptfId) {
    // Runs a MIN aggregate over the holding dates of the portfolio; getUniqueValue gives null when
    // the portfolio has no holding rows, which is reported as an error.
    Date value = db.getAggregateBuilder(ATTRHoldingType.INSTANCE, equal(ATTRHoldingType.PORTFOLIO_ID, ptfId)).getMinQuery(ATTRHoldingType.DATE).getUniqueValue();
    if (value == null) {
      throw new InvalidDataException(Message.error("msg.portfolio.noHolding").set("PTF", getPortfolioName(ptfId)).set("ID", ptfId));
    }
    return value;
  }

  @Override
  public Currency getPortfolioCurrency(Integer portfolioId) {
    // Reads CURRENCY_ID from the alive portfolio; a closed portfolio throws through getPortfolio.
    return Currency.create(getPortfolio(portfolioId), PortfolioType.CURRENCY_ID);
  }

  @Override
  public Optional<Currency> getPortfolioCurrencyWithValuationPoint(Integer portfolioId) {
    Currency portfolioCurrencyWithValuationPoint = Currency.create(getPortfolio(portfolioId), PortfolioType.CURRENCY_VALUATION_POINT_ID);
    // The valuation-point currency is optional: an undefined Currency built from an empty
    // CURRENCY_VALUATION_POINT_ID becomes Optional.empty().
    if (portfolioCurrencyWithValuationPoint.isUndefined()) {
      return Optional.empty();
    }
    return Optional.of(portfolioCurrencyWithValuationPoint);
  }

  @Override
  public ManagedObject getPortfolio(String portfolioCode, int userId) {
    // Goes through AuthorizedMoRetriever with the user id rather than the portfolio cache. Zero or
    // several matching codes both give null, never an error, and nothing is cached.
    Collection<ManagedObject> portfMos = AuthorizedMoRetriever.executeAsMoList(PortfolioType.INSTANCE,
                                                                               equal(PortfolioType.CODE, portfolioCode),
                                                                               userId, db);
    if (!portfMos.isEmpty()) {
      if (portfMos.size() == 1) {
        return portfMos.iterator().next();
      }
    }
    return null;
  }

  @Override
  public ManagedObject getPortfolio(Integer portfolioId, int userId) {
    // Same user-scoped lookup by id; it bypasses portfolioMoById, so it always queries and never
    // fills the cache.
    Collection<ManagedObject> portfMos = AuthorizedMoRetriever.executeAsMoList(PortfolioType.INSTANCE,
                                                                               equal(PortfolioType.ID, portfolioId),
                                                                               userId, db);
    if (!portfMos.isEmpty()) {
      if (portfMos.size() == 1) {
        return portfMos.iterator().next();
      }
    }
    return null;
  }

  @Override
  public ManagedObject getPortfolio(Integer portfolioId) {
    // the cache also holds closed portfolios; only alive ones are returned here
    ManagedObject ptfMo = getPortfolioInCache(portfolioId);
    // IS_ALIVE must be exactly Boolean.TRUE; a null flag counts as not alive and throws
    // msg.portfolio.noPortfolio like an unknown id.
    if (Boolean.TRUE.equals(ptfMo.get(PortfolioType.IS_ALIVE))) {
      return ptfMo;
    }
    throw new InvalidDataException(Message.error("msg.portfolio.noPortfolio").set("ID", portfolioId));
  }

  @Override
  public ManagedObject getPortfolioEvenIfClosed(Integer portfolioId) {
    // No alive check, so callers get closed portfolios as well; an unknown id still throws from
    // the loader.
    return getPortfolioInCache(portfolioId);
  }

  /**
   * Unlike getPortfolio, closed portfolios are also returned. A missing or duplicated id throws
   * through loadOnePortfolio, and nothing is cached then.
   */
  protected ManagedObject getPortfolioInCache(Integer portfolioId) {
    // If loadOnePortfolio throws, computeIfAbsent records no mapping, so the next call for the
    // same id queries again.
    return portfolioMoById.computeIfAbsent(portfolioId, this::loadOnePortfolio);
  }

  private ManagedObject loadOnePortfolio(Integer portfolioId) {
    QueryBuilder queryBuilder = db.getQueryBuilder(PortfolioType.INSTANCE,
                                                   equal(PortfolioType.ID, portfolioId));
    // Selects every column, unlike preLoadPortfolios, which stores only IS_ALIVE and the requested
    // fields.
    queryBuilder.selectAll();
    // executeAsUniqueMo reports zero rows or several rows through the messages built by this
    // functor, both carrying the requested id.
    return queryBuilder.getQuery().executeAsUniqueMo(new MessageFunctor() {
      @Override
      public Message getMessageForNoResult() {
        return Message.error("msg.portfolio.noPortfolio").set("ID", portfolioId);
      }

      public Message getMessageForMultipleResults(List mos) {
        return Message.error("msg.portfolio.tooManyPortfolios").set("ID", portfolioId);
      }
    });
  }

  private String getPortfolioField(Integer portfolioId, StringField stringField) {
    // Reads through the cache without the alive check, so names and codes stay available for
    // closed portfolios, which the error messages in this class rely on.
    ManagedObject ptfMo = getPortfolioInCache(portfolioId);
    return ptfMo.get(stringField);
  }

  /**
   * The versioned portfolio is cached by (id, date) and is cleared on close().
   */
  private ManagedObject getPortfolioByIdAndDateInCache(Integer portfolioId, Date date, ManagedObject portfMo) {
    KeyPair<Integer, Date> key = new KeyPair<>(portfolioId, date);
    // The version manager applies the historical deltas of this portfolio to portfMo, using the
    // UNDEFINED typogen type id as its type operand. portfMo is only used on the first call for
    // this key.
    return portfolioMoByIdAndDate.computeIfAbsent(key, k -> getOrCreatePtfVersionManager().get(portfolioId, TTypogenTypeType.UNDEFINED.getId(), date, portfMo));
  }

  @Override
  public ManagedObject getComposite(Integer compositeId) {
    // Composites are cached only after a successful unique query; a missing or duplicated
    // composite throws and leaves nothing cached.
    if (compositeMoById.containsKey(compositeId)) {
      return compositeMoById.get(compositeId);
    }
    QueryBuilder queryBuilder = db.getQueryBuilder(GipsCompositeType.INSTANCE, equal(GipsCompositeType.ID, compositeId)).selectAll();

    ManagedObject compositeMo = queryBuilder.getQuery().executeAsUniqueMo(new MessageFunctor() {
      @Override
      public Message getMessageForNoResult() {
        return Message.error("msg.portfolio.noComposite").set("ID", compositeId);
      }

      public Message getMessageForMultipleResults(List mos) {
        return Message.error("msg.portfolio.tooManyComposites").set("ID", compositeId);
      }
    });
    compositeMoById.put(compositeId, compositeMo);
    return compositeMo;
  }

  @Override
  public ManagedObject getPortfolio(Integer portfolioId, Date date) {
    // Goes through getPortfolio first, so a closed portfolio throws even when a dated version is
    // asked for.
    ManagedObject portfMo = getPortfolio(portfolioId);
    // A null date returns the current, undated portfolio object without touching the version
    // manager.
    if (date == null) {
      return portfMo;
    }
    return getPortfolioByIdAndDateInCache(portfolioId, date, portfMo);
  }

  @Override
  public ManagedObject getExtPortfolio(Integer portfolioId) {
    return getExtMo(portfolioId, PortfolioType.INSTANCE, extPortfolioMoById);
  }

  @Override
  public ManagedObject getExtPortfShare(Integer shareId) {
    return getExtMo(shareId, PortfolioShareClassType.INSTANCE, extShareMoById);
  }

  /**
   * Returns null when the type has no extended type. If no extended row exists nothing is cached,
   * so the query runs again on each call. Only segmentable fields are loaded.
   */
  private ManagedObject getExtMo(Integer portfolioId, ObjectType objectType, Map<Integer, ManagedObject> extMoById) {
    // Portfolios and share classes share this loader; each passes its own base type and its own
    // cache map.
    ObjectType extPortfolio = ExtendedModel.getExtendedType(objectType);
    if (extPortfolio == null) {
      return null;
    }
    if (!extMoById.containsKey(portfolioId)) {
      // The extended row is found through the extended type's field that has the same name as the
      // base type's id field.
      QueryBuilder queryBuilder = db.getQueryBuilder(extPortfolio, equal(extPortfolio.getField(objectType.getIdField().getName()), portfolioId));
      // Key fields are skipped and only segmentable fields are selected, so the returned object
      // holds just those values.
      for (Field field : extPortfolio.getFieldsWithoutKeyFields()) {
        if (ExtendedModel.isSegmentableField(field)) {
          queryBuilder.select(field);
        }
      }
      MoList ptfMos = queryBuilder.getQuery().executeAsMoList();
      for (ManagedObject ptfMo : ptfMos) {
        // With several rows, the last one iterated is kept.
        extMoById.put(portfolioId, ptfMo);
      }
    }
    return extMoById.get(portfolioId);
  }

  @Override
  public MoList getHistoCharacMos(Integer portfolioId, Integer characId, Date beginDate, Date endDate) {
    // Delegates to the version manager, creating it if needed; the histories read there are cached
    // per portfolio and characteristic.
    return getOrCreatePtfVersionManager().getHistoCharaMos(portfolioId, characId, beginDate, endDate);
  }

  @Override
  public Date getLockingDate(Integer portfolioId) {
    // Read from the alive portfolio, so a closed portfolio throws rather than returning its
    // locking date.
    return getPortfolio(portfolioId).get(PortfolioType.LOCKING_DATE);
  }

  @Override
  public String getPortfolioName(Integer portfolioId) {
    return getPortfolioField(portfolioId, PortfolioType.NAME);
  }

  @Override
  public String getPortfolioCode(Integer portfolioId) {
    return getPortfolioField(portfolioId, PortfolioType.CODE);
  }

  @Override
  public Integer getFreeValue(Integer portfId, Integer typogenTypeId, Date date) {
    // The undated value is always looked up first, and is the answer when no date is given.
    Integer freeValue = getFreeValue(portfId, typogenTypeId);
    if (date == null) {
      return freeValue;
    }
    // With a date, the dated version built from the undated row plus deltas supplies the value;
    // getOrLoad returns null when the portfolio has no row of this typogen type.
    ManagedObject mo = getOrCreateTypogenValueContainer().getOrLoad(portfId, typogenTypeId, date);
    if (mo != null) {
      return mo.get(PortfolioTypogenType.TYPOGEN_VALUE_ID);
    }
    return null;
  }

  private PtfTypogenValueContainer getOrCreateTypogenValueContainer() {
    // Lazily created, and created again after close() has set the field to null.
    if (ptfTypogenValueContainer == null) {
      ptfTypogenValueContainer = new PtfTypogenValueContainer(db);
    }
    return ptfTypogenValueContainer;
  }

  private Integer getFreeValue(Integer portfId, Integer typogenTypeId) {
    // Uses the first cached row of the requested typogen type for this portfolio, or null when
    // there is none.
    ManagedObject mo = getOrCreateTypogenValueContainer().getOrLoad(portfId, typogenTypeId);
    if (mo != null) {
      return mo.get(PortfolioTypogenType.TYPOGEN_VALUE_ID);
    }
    return null;
  }

  @Override
  public Configuration getConfiguration(Integer portfolioId, Integer portfolioConfigId) {
    // The ConfigurationImpl constructor reads every configuration row and may throw, so nothing is
    // stored for a configuration without rows.
    KeyPair<Integer, Integer> key = new KeyPair<>(portfolioId, portfolioConfigId);
    // Building a ConfigurationImpl throws when the configuration has no row; the exception
    // propagates and nothing is cached.
    return configByPtfAndConfig.computeIfAbsent(key, k -> new ConfigurationImpl(portfolioId, getPortfolioName(portfolioId), portfolioConfigId));
  }

  @Override
  public EntityConfiguration getPortfolioConfiguration(Integer portfolioId, Integer portfolioConfigId) {
    KeyPair<Integer, Integer> key = new KeyPair<>(portfolioId, portfolioConfigId);
    // Cached per (portfolio, config); a null config id is a valid key, as used by the options
    // getters.
    if (!portfolioConfigByPortfolioIdAndConfigId.containsKey(key)) {
      // Built with the portfolio's default config id and the alive portfolio, so a closed
      // portfolio throws here. The ParamManager flag is read once per new cache entry.
      PortfolioConfigurationImpl configuration =
        new PortfolioConfigurationImpl(portfolioId, portfolioConfigId,
                                       getDefaultConfigId(portfolioId), getPortfolio(portfolioId),
                                       servicesRepository.get(ParamManager.class).isBreakdownModeSetOnCalcOption(),
                                       calculationOptionManager, portfolioSecurityReturnsCalcOptionManager, portfolioTotalReturnCalcOptionManager);
      portfolioConfigByPortfolioIdAndConfigId.put(key, configuration);
    }
    return portfolioConfigByPortfolioIdAndConfigId.get(key);
  }

  @Override
  public MoList getAttrLinkPtfBench(Integer portfolioId, Integer portfolioConfigId) throws InvalidDataException {
    // Ordered by BEGIN_DATE; ConfigurationImpl relies on this order for its binary searches, and
    // getDefaultPortfolioConfigSourceId for picking the earliest row.
    Query query =
      db.getQueryBuilder(ATTRLinkAttrPtfBenchType.INSTANCE,
                         and(equal(ATTRLinkAttrPtfBenchType.ATPTF_ID, portfolioId),
                             equal(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, portfolioConfigId)))
        .orderBy(ATTRLinkAttrPtfBenchType.BEGIN_DATE).selectAll().getQuery();
    return query.executeAsMoList();
  }

  @Override
  public MoList getAttrLinkPtfBench(Integer portfolioId, Date date) throws InvalidDataException {
    // A NULL_CONSTRAINT adds no filter, so every configuration of the portfolio in force at date
    // is returned, across all config ids.
    return getAttrLinkPtfBench(portfolioId, date, Constraint.NULL_CONSTRAINT);
  }

  @Override
  public MoList getAttrLinkPtfBenchForFlag(Integer portfolioId, Date date, boolean workflowOnly, BooleanField flagField) throws InvalidDataException {
    Constraint workflowConstraints = Constraint.NULL_CONSTRAINT;
    // With workflowOnly the rows must also have IS_WORKFLOW true; otherwise the workflow part adds
    // no filter.
    if (workflowOnly) {
      workflowConstraints = equal(ATTRLinkAttrPtfBenchType.IS_WORKFLOW, Boolean.TRUE);
    }
    // The flag field is supplied by the caller and must be TRUE; it is ANDed with the workflow
    // filter before the date rules.
    return getAttrLinkPtfBench(portfolioId, date, and(equal(flagField, Boolean.TRUE), workflowConstraints));
  }

  @Override
  public MoList getAttrLinkPtfBenchForEquity(Integer portfolioId, Date date) throws InvalidDataException {
    return getAttrLinkPtfBench(portfolioId, date, equal(ATTRLinkAttrPtfBenchType.IS_EQUITY, Boolean.TRUE));
  }

  private MoList getAttrLinkPtfBench(Integer portfolioId, Date date, Constraint additionalConstraint) throws InvalidDataException {
    // Ordered by SOURCE_ID rather than by begin date; the date rule is the begin-on-or-before,
    // end-strictly-after test of getPtfConfigConstraint.
    Query query =
      db.getQueryBuilder(ATTRLinkAttrPtfBenchType.INSTANCE,
                         getPtfConfigConstraint(portfolioId, date, additionalConstraint))
        .orderBy(ATTRLinkAttrPtfBenchType.SOURCE_ID).selectAll().getQuery();
    return query.executeAsMoList();
  }

  @Override
  public ManagedObject getAttrLinkPtfBenchForEquity(Integer portfolioId, Integer portfConfigId, Date calculDate) {
    return getAttrLinkPtfBenchWithFlag(portfolioId, portfConfigId, calculDate, ATTRLinkAttrPtfBenchType.IS_EQUITY);
  }

  @Override
  public ManagedObject getAttrLinkPtfBenchForRiskReconciliation(Integer portfolioId, Integer portfConfigId, Date calculDate) {
    return getAttrLinkPtfBenchWithFlag(portfolioId, portfConfigId, calculDate, ATTRLinkAttrPtfBenchType.IS_RISK_RECONCILIATION);
  }

  @Override
  public ManagedObject getAttrLinkPtfBenchForAssetBreakdown(Integer portfolioId, Integer portfConfigId, Date calculDate) {
    return getAttrLinkPtfBenchWithFlag(portfolioId, portfConfigId, calculDate, ATTRLinkAttrPtfBenchType.IS_ASSET_BREAKDOWN);
  }

  @Override
  public ManagedObject getAttrLinkPtfBenchForFixedIncome(Integer portfolioId, Integer portfConfigId, Date calculDate) {
    return getAttrLinkPtfBenchWithFlag(portfolioId, portfConfigId, calculDate, ATTRLinkAttrPtfBenchType.IS_FIXED_INCOME);
  }

  @Override
  public ManagedObject getAttrLinkPtfBench(Integer portfolioId, Integer portfolioConfigId, Date date) {
    // Expects exactly one row of this configuration in force at date; none or several throws with
    // the portfolio name, configuration and date.
    Query query = getAttrLinkPtfBenchQuery(portfolioId, portfolioConfigId, date, Constraint.NULL_CONSTRAINT);
    return query.executeAsUniqueMo(new MessageFunctor() {
      @Override
      public Message getMessageForNoResult() {
        return Message
          .error("msg.portfolio.noConfigErrorAtDate")
          .set("PTF", getPortfolioName(portfolioId))
          .setLgEntity("CONFIG", KeyBuilder.createSingle(TPortfConfigType.INSTANCE, portfolioConfigId))
          .set("DATE", date);
      }

      public Message getMessageForMultipleResults(List mos) {
        return Message
          .error("msg.portfolio.tooManyConfigError")
          .set("PTF", getPortfolioName(portfolioId))
          .setLgEntity("CONFIG", KeyBuilder.createSingle(TPortfConfigType.INSTANCE, portfolioConfigId))
          .set("DATE", date);
      }
    });
  }

  @Override
  public ManagedObject getAttrLinkPtfBenchWithFlag(Integer portfolioId, Integer portfolioConfigId, Date date, BooleanField flagField) throws InvalidDataException {
    // Config id and flag are both passed as additional constraints, so the single row must belong
    // to the configuration, carry the flag and be in force at date.
    Query query =
      db.getQueryBuilder(ATTRLinkAttrPtfBenchType.INSTANCE,
                         getPtfConfigConstraint(portfolioId, date, equal(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, portfolioConfigId), equal(flagField, Boolean.TRUE)))
        .selectAll().getQuery();
    return query.executeAsUniqueMo(new MessageFunctor() {
      @Override
      public Message getMessageForNoResult() {
        return Message
          .error("msg.portfolio.noConfigErrorAtDateForFlag")
          .set("PTF", getPortfolioName(portfolioId))
          .set("FLAG", flagField)
          .setLgEntity("CONFIG", KeyBuilder.createSingle(TPortfConfigType.INSTANCE, portfolioConfigId))
          .set("DATE", date);
      }

      public Message getMessageForMultipleResults(List mos) {
        return Message
          .error("msg.portfolio.tooManyConfigErrorForFlag")
          .set("PTF", getPortfolioName(portfolioId))
          .set("FLAG", flagField)
          .setLgEntity("CONFIG", KeyBuilder.createSingle(TPortfConfigType.INSTANCE, portfolioConfigId))
          .set("DATE", date);
      }
    });
  }

  /**
   * Shared by the unique-row lookup above and by getCompositeReferenceIdWithDate, which reads the
   * rows as a list instead.
   */
  private Query getAttrLinkPtfBenchQuery(Integer portfolioId, Integer portfolioConfigId, Date date, Constraint additionalConstraint) {
    return db.getQueryBuilder(ATTRLinkAttrPtfBenchType.INSTANCE,
                              getPtfConfigConstraint(portfolioId, date, equal(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, portfolioConfigId), additionalConstraint))
      .selectAll().getQuery();
  }

  /**
   * Only non-null results are cached, so a portfolio without a default configuration is queried on
   * every call. If several defaults exist, the first row returned wins.
   */
  @Override
  public Integer getDefaultConfigId(Integer portfolioId) {
    // Only non-null ids are stored, so this check cannot tell an uncached portfolio from one with
    // no default.
    Integer defaultConfigId = defaultConfigIdByPortfId.get(portfolioId);
    if (defaultConfigId != null) {
      return defaultConfigId;
    }
    // Selects only PORTF_CONFIG_ID from the rows flagged IS_DEFAULT; with no such row the method
    // returns null and caches nothing.
    List<ManagedObject> configMos = db.getQueryBuilder(ATTRLinkAttrPtfBenchType.INSTANCE,
                                                       and(equal(ATTRLinkAttrPtfBenchType.ATPTF_ID, portfolioId),
                                                           equal(ATTRLinkAttrPtfBenchType.IS_DEFAULT, true))).select(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID)
      .getQuery().executeAsMoList();
    if (configMos.isEmpty()) {
      return null;
    }
    defaultConfigId = configMos.get(0).get(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID);
    defaultConfigIdByPortfId.put(portfolioId, defaultConfigId);
    return defaultConfigId;
  }

  @Override
  public TransactionCategoryManager getTransactionCategoryManager() {
    return transactionCategoryManager;
  }

  @Override
  public ManagedObject getPortfShare(Integer portfShareId) {
    // Serves the share from the cache when present; otherwise MessageFunctor.DEFAULT supplies the
    // errors for a missing or duplicated share id.
    if (portfShareMoById.containsKey(portfShareId)) {
      return portfShareMoById.get(portfShareId);
    }
    ManagedObject portfShareMo = db.getQueryBuilder(PortfolioShareClassType.INSTANCE, equal(PortfolioShareClassType.PORTF_SHARE_ID, portfShareId)).selectAll().getQuery()
      .executeAsUniqueMo(MessageFunctor.DEFAULT);
    // Going through addPortfShareMoToCache also records the portfolio's default share id when this
    // share is the default.
    addPortfShareMoToCache(portfShareId, portfShareMo);
    return portfShareMo;
  }

  @Override
  public ManagedObject getShareSourceHolding(Integer shareSourceHoldingId) {
    if (shareSourceHoldingById.containsKey(shareSourceHoldingId)) {
      return shareSourceHoldingById.get(shareSourceHoldingId);
    }
    // Cached only after a successful unique query; a missing id throws with the default messages
    // and stores nothing.
    ManagedObject shareSourceHoldingMo = db.getQueryBuilder(ShareSourceHoldingType.INSTANCE, equal(ShareSourceHoldingType.ID, shareSourceHoldingId)).selectAll().getQuery()
      .executeAsUniqueMo(MessageFunctor.DEFAULT);
    shareSourceHoldingById.put(shareSourceHoldingId, shareSourceHoldingMo);
    return shareSourceHoldingMo;
  }

  @Override
  public MoList getAllShareSourceHoldingMos(Integer shareId, Date beginDate, Date endDate) {
    // Only SOURCE_HOLDING_ID, CURRENCY_ID and PORTF_SHARE_ID are selected, so the returned rows
    // are partial and are not put into any cache.
    return db.getQueryBuilder(ShareSourceHoldingType.INSTANCE,
                              and(equal(ShareSourceHoldingType.PORTF_SHARE_ID, shareId),
                                  Constraints.crossingPeriod(ShareSourceHoldingType.START_DATE, beginDate, ShareSourceHoldingType.END_DATE,
                                                             endDate, CrossingPeriodMode.STRICTLY_ON_END))).select(ShareSourceHoldingType.SOURCE_HOLDING_ID)
      .select(ShareSourceHoldingType.CURRENCY_ID).select(ShareSourceHoldingType.PORTF_SHARE_ID).getQuery().executeAsMoList();
  }

  @Override
  public MoList getAllPortfShareMos(Integer portfolioId) {
    // Every share of the portfolio is loaded in full and cached by share id, so later
    // getPortfShare calls for them skip the database.
    MoList shareMos = db.getQueryBuilder(PortfolioShareClassType.INSTANCE, equal(PortfolioShareClassType.PORTF_ID, portfolioId)).selectAll().getQuery().executeAsMoList();
    for (ManagedObject shareMo : shareMos) {
      addPortfShareMoToCache(shareMo.get(PortfolioShareClassType.PORTF_SHARE_ID), shareMo);
    }
    return shareMos;
  }

  @Override
  public Integer getFeesOptions(Integer portfId, LinkField feeMgtOptionField) {
    // The caller chooses which link field of the alive portfolio is read; a closed portfolio
    // throws.
    ManagedObject ptfMo = getPortfolio(portfId);
    return ptfMo.get(feeMgtOptionField);
  }

  @Override
  public boolean isFeesRatio(Integer portfId) {
    ManagedObject portfolioMo = getPortfolio(portfId);
    // GLOBAL_FEES_MANAGEMENT of 1 answers isFeesRatio and 0 answers isFeesAmount; a null or any
    // other value makes both return false.
    return IntegerUtils.equals(1, portfolioMo.get(PortfolioType.GLOBAL_FEES_MANAGEMENT));
  }

  @Override
  public boolean isFeesAmount(Integer portfId) {
    ManagedObject portfolioMo = getPortfolio(portfId);
    return IntegerUtils.equals(0, portfolioMo.get(PortfolioType.GLOBAL_FEES_MANAGEMENT));
  }

  @Override
  public boolean isFeesProportionalArithmetic(Integer portfId) {
    ManagedObject portfolioMo = getPortfolio(portfId);
    // GLOBAL_FEES_METHOD of 1 answers isFeesProportionalArithmetic and 0 answers
    // isFeesEquivalentGeometric; null or another value gives false for both.
    return IntegerUtils.equals(1, portfolioMo.get(PortfolioType.GLOBAL_FEES_METHOD));
  }

  @Override
  public boolean isFeesEquivalentGeometric(Integer portfId) {
    ManagedObject portfolioMo = getPortfolio(portfId);
    return IntegerUtils.equals(0, portfolioMo.get(PortfolioType.GLOBAL_FEES_METHOD));
  }

  public boolean isClosed() {
    return isClosed;
  }

  /**
   * isClosed is set even when releasing a query fails. The id-keyed caches are kept; only the
   * versioned and typogen data are dropped.
   */
  @Override
  public void close() {
    // The version manager is closed before the dated portfolio cache is cleared, since those
    // versions were built by it; the typogen container, which also uses it, releases its own query
    // afterwards.
    try {
      if (ptfVersionManager != null) {
        ptfVersionManager.close();
        // Nulling the field lets getOrCreatePtfVersionManager build a fresh manager if this
        // instance is used after close().
        ptfVersionManager = null;
      }
      portfolioMoByIdAndDate.clear();
      if (ptfTypogenValueContainer != null) {
        ptfTypogenValueContainer.close();
        // Same reset as for the version manager, so typogen lookups after close() start with empty
        // caches and a new query.
        ptfTypogenValueContainer = null;
      }
    } finally {
      isClosed = true;
    }
  }

  /**
   * The cached default id is filled both here and by any share load that meets a default share.
   */
  @Override
  public ManagedObject getDefaultPortfShareMo(Integer portfolioId) {
    // A known default share id is resolved through getPortfShare, which normally finds the share
    // in portfShareMoById.
    Integer defaultPortfShareId = defaultPortfShareIdByPtfId.get(portfolioId);
    if (defaultPortfShareId != null) {
      return getPortfShare(defaultPortfShareId);
    }
    // Exactly one share of the portfolio must be flagged IS_DEFAULT; none or several throws with
    // the portfolio name.
    ManagedObject defaultPortfShareMo = db.getQueryBuilder(PortfolioShareClassType.INSTANCE, and(equal(PortfolioShareClassType.PORTF_ID, portfolioId), equal(PortfolioShareClassType.IS_DEFAULT, Boolean.TRUE))).selectAll()
      .getQuery().executeAsUniqueMo(new MessageFunctor() {
        @Override
        public Message getMessageForNoResult() {
          return Message.error("msg.portfolio.noDefaultShare").set("PTF", getPortfolioName(portfolioId));
        }

        public Message getMessageForMultipleResults(List mos) {
          return Message.error("msg.portfolio.tooManyDefaultShares").set("PORTFOLIO_NAME", getPortfolioName(portfolioId));
        }
      });
    defaultPortfShareId = defaultPortfShareMo.get(PortfolioShareClassType.PORTF_SHARE_ID);
    // Caching the share also stores its id as the portfolio's default, so the next call takes the
    // short path above.
    addPortfShareMoToCache(defaultPortfShareId, defaultPortfShareMo);
    return defaultPortfShareMo;
  }

  /**
   * Shares the cache with getGipsPortfShareMo. A null from that method is not stored by
   * computeIfAbsent, so this one still queries and throws when there is no share.
   */
  @Override
  public ManagedObject getSafeGipsPortfShareMo(Integer portfolioId) {
    // The unique query throws when there is no GIPS share, so this never stores or returns null.
    return gipsPortfShareMoByPortfId.computeIfAbsent(portfolioId, i -> getSafeCompositePortfShareMo(i, PortfolioShareClassType.IS_GIPS,
                                                                                                    "msg.portfolio.noGipsShare",
                                                                                                    "msg.portfolio.tooManyGIPSShares"));
  }

  @Override
  public ManagedObject getGipsPortfShareMo(Integer portfolioId) {
    // A portfolio without a GIPS share gets null, which computeIfAbsent does not store, so each
    // call for it queries again.
    return gipsPortfShareMoByPortfId.computeIfAbsent(portfolioId, i -> getCompositePortfShareMo(i, PortfolioShareClassType.IS_GIPS,
                                                                                                "msg.portfolio.tooManyGIPSShares"));
  }

  @Override
  public ManagedObject getLomPortfShareMo(Integer portfolioId) {
    // Same rules as the GIPS lookup, with its own cache and the IS_LOM flag.
    return lomPortfShareMoByPortfId.computeIfAbsent(portfolioId, i -> getCompositePortfShareMo(i, PortfolioShareClassType.IS_LOM,
                                                                                               "msg.portfolio.tooManyLOMShares"));
  }

  @Override
  public ManagedObject getLomOrGipsShareMo(Integer portfolioId, boolean isLom) {
    // Picks the cached LOM or GIPS share; both can return null when the portfolio has no share
    // with that flag.
    ManagedObject portfShareMo;
    if (isLom) {
      portfShareMo = getLomPortfShareMo(portfolioId);
    } else {
      portfShareMo = getGipsPortfShareMo(portfolioId);
    }
    return portfShareMo;
  }

  @Override
  public MoList getFirmsUsingShare(Integer shareId) {
    // Joins firms to their composites and composites to composition details that use the share,
    // matching composite ids against PARENT_PTF_ID.
    return db.getQueryBuilder(GipsFirmType.INSTANCE,
                              Constraints.and(equal(GipsFirmType.ID, GipsCompositeType.FIRM_ID),
                                              equal(GipsCompositeType.ID, PortfolioCompositionDetailsType.PARENT_PTF_ID),
                                              equal(PortfolioCompositionDetailsType.SHARE_ID, shareId))) //
      .selectAll().getQuery().executeAsMoList();
  }

  @Override
  public MoList getCompositionDuringPeriod(Integer parentPtfId, Date beginDate, Date endDate, Constraint additionalConstraint) {
    // The caller's constraint is ANDed with the parent and period filters of
    // getCompositionDuringPeriodConstraint.
    return db.getQueryBuilder(PortfolioCompositionType.INSTANCE,
                              new AndConstraint(getCompositionDuringPeriodConstraint(parentPtfId, beginDate, endDate), additionalConstraint)).selectAll().getQuery()
      .executeAsMoList();
  }

  @Override
  public MoList getCompositionDuringPeriod(Integer parentPtfId, Date beginDate, Date endDate) {
    return db.getQueryBuilder(PortfolioCompositionType.INSTANCE, getCompositionDuringPeriodConstraint(parentPtfId, beginDate, endDate)).selectAll().getQuery()
      .executeAsMoList();
  }

  @Override
  public MoList getCompositionDuringPeriod(Integer parentPtfId, Integer childPtfId, Date beginDate, Date endDate) {
    // Same overlap rule as the other overloads, restricted to one child portfolio.
    return db
      .getQueryBuilder(PortfolioCompositionType.INSTANCE, and(getCompositionDuringPeriodConstraint(parentPtfId, beginDate, endDate),
                                                              equal(PortfolioCompositionType.CHILD_PTF_ID, childPtfId)))
      .selectAll().getQuery().executeAsMoList();
  }

  @Override
  public Constraint getPortfoliosInCompositeDuringPeriodConstraint(Integer parentPtfId, Date beginDate, Date endDate) {
    // Builds a constraint rather than running a query; it joins PortfolioType.ID to CHILD_PTF_ID
    // so callers can select child portfolios with it.
    return and(equal(PortfolioCompositionType.PARENT_PTF_ID, parentPtfId), getPeriodDateConstraint(beginDate, endDate), equal(PortfolioType.ID, PortfolioCompositionType.CHILD_PTF_ID));
  }

  /**
   * The overlap test is strict on endDate and inclusive on beginDate: a link that begins exactly
   * at endDate is left out, one that ends exactly at beginDate is kept.
   */
  @Override
  public MoList getHierarchyDuringPeriod(Integer parentPtfId, Date beginDate, Date endDate) {
    // Only children that are alive and are not the all-portfolio entry are included; children are
    // joined on PortfolioType.ID.
    return db.getQueryBuilder(PortfolioHierarchyCompositionType.INSTANCE,
                              and(equal(PortfolioHierarchyCompositionType.PARENT_PTF_ID, parentPtfId),
                                  and(strictlyLesserThan(PortfolioHierarchyCompositionType.BEGIN_DATE, endDate),
                                      or(isNull(PortfolioHierarchyCompositionType.END_DATE),
                                         greaterThan(PortfolioHierarchyCompositionType.END_DATE, beginDate))),
                                  equal(PortfolioHierarchyCompositionType.CHILD_PTF_ID, PortfolioType.ID),
                                  PortfolioConstraints.getAliveWithoutAllPortfolioConstraint()))
      .selectAll().getQuery().executeAsMoList();
  }

  /**
   * Unlike getHierarchyDuringPeriod, children are not joined to PortfolioType, so closed children
   * and the all-portfolio entry are returned too.
   */
  @Override
  public MoList getHierarchyAtDate(Integer parentPtfId, Date date) {
    // Active at date: begun on or before it, and ending strictly after it or open.
    return db
      .getQueryBuilder(PortfolioHierarchyCompositionType.INSTANCE,
                       and(equal(PortfolioHierarchyCompositionType.PARENT_PTF_ID, parentPtfId),
                           and(lesserThan(PortfolioHierarchyCompositionType.BEGIN_DATE, date),
                               or(isNull(PortfolioHierarchyCompositionType.END_DATE),
                                  strictlyGreaterThan(PortfolioHierarchyCompositionType.END_DATE, date)))))
      .selectAll().getQuery().executeAsMoList();
  }

  @Override
  public MoList getCompositionDetailsDuringPeriod(Integer parentPtfId, Date beginDate, Date endDate) {
    // Detail rows are matched to their composition by parent, child and begin date, and the period
    // test uses the composition's dates.
    return db.getQueryBuilder(PortfolioCompositionDetailsType.INSTANCE,
                              and(equal(PortfolioCompositionDetailsType.PARENT_PTF_ID, PortfolioCompositionType.PARENT_PTF_ID),
                                  equal(PortfolioCompositionDetailsType.CHILD_PTF_ID, PortfolioCompositionType.CHILD_PTF_ID),
                                  equal(PortfolioCompositionDetailsType.BEGIN_DATE, PortfolioCompositionType.BEGIN_DATE),
                                  equal(PortfolioCompositionType.PARENT_PTF_ID, parentPtfId), getPeriodDateConstraint(beginDate, endDate))).selectAll()
      .getQuery().executeAsMoList();
  }

  /**
   * Compositions are linked to composites through PARENT_PTF_ID = GipsCompositeType.ID and from
   * there to the owning firm, whose type picks GIPS or LOM.
   */
  @Override
  public MoList getGipsCompositionUsingPtfDuringPeriod(Integer childPtfId, Date beginDate, Date endDate) {
    // GIPS composites are firms whose composite type is 1 or unset; LOM composites use type 2
    // only.
    return getCompositionUsingPtfDuringPeriod(childPtfId, beginDate, endDate, and(equal(PortfolioCompositionType.PARENT_PTF_ID, GipsCompositeType.ID),
                                                                                  equal(GipsCompositeType.FIRM_ID, GipsFirmType.ID),
                                                                                  or(equal(GipsFirmType.COMPOSITE_TYPE_ID, TCompositeFirmTypeType.GIPS_TYPE),
                                                                                     isNull(GipsFirmType.COMPOSITE_TYPE_ID))));
  }

  @Override
  public MoList getLomCompositionUsingPtfDuringPeriod(Integer childPtfId, Date beginDate, Date endDate) {
    // Unlike the GIPS variant, a firm with no composite type does not count as LOM.
    return getCompositionUsingPtfDuringPeriod(childPtfId, beginDate, endDate, and(equal(PortfolioCompositionType.PARENT_PTF_ID, GipsCompositeType.ID),
                                                                                  equal(GipsCompositeType.FIRM_ID, GipsFirmType.ID),
                                                                                  equal(GipsFirmType.COMPOSITE_TYPE_ID, TCompositeFirmTypeType.LOM_TYPE)));
  }

  @Override
  public MoList getCompositionUsingPtfDuringPeriod(Integer childPtfId, Date beginDate, Date endDate) {
    // A NULL_CONSTRAINT keeps compositions under any kind of parent.
    return getCompositionUsingPtfDuringPeriod(childPtfId, beginDate, endDate, Constraint.NULL_CONSTRAINT);
  }

  /**
   * Only the parent and the dates are tested; closed children are kept, unlike
   * getActiveCompositionAtDate.
   */
  @Override
  public MoList getCompositionOnFullPeriod(Integer parentPtfId, Date beginDate, Date endDate) {
    // Returns compositions covering the whole period: begun by beginDate, and ended on or after
    // endDate or still open.
    return db.getQueryBuilder(PortfolioCompositionType.INSTANCE, and(equal(PortfolioCompositionType.PARENT_PTF_ID, parentPtfId),
                                                                     and(lesserThan(PortfolioCompositionType.BEGIN_DATE, beginDate),
                                                                         or(isNull(PortfolioCompositionType.END_DATE),
                                                                            greaterThan(PortfolioCompositionType.END_DATE, endDate))))).selectAll()
      .getQuery().executeAsMoList();
  }

  @Override
  public int countAlivePortfolioOnFullPeriod(Integer parentPtfId, Date beginDate, Date endDate) {
    // The result is cached per (composite, begin, end) for the life of this manager; later
    // composition changes are not seen.
    return countAlivePortfolioByCompositeAndPeriod.computeIfAbsent(new KeyTriple<>(parentPtfId, beginDate, endDate), _key -> countAlivePortfolioByCompositeAndPeriod(parentPtfId, beginDate, endDate));
  }

  private int countAlivePortfolioByCompositeAndPeriod(Integer parentPtfId, Date beginDate, Date endDate) {
    // Fetches compositions that overlap the period, leaving out the ZPERF_PORTFOLIO_ID child and
    // children that are not alive. Ordering by child then begin date matters: merge joins a row
    // only to the period built from the rows just before it.
    MoList compositionMos = db.getQueryBuilder(PortfolioCompositionType.INSTANCE,
                                               and(equal(PortfolioCompositionType.PARENT_PTF_ID, parentPtfId),
                                                   and(lesserThan(PortfolioCompositionType.BEGIN_DATE, endDate),
                                                       or(isNull(PortfolioCompositionType.END_DATE),
                                                          strictlyGreaterThan(PortfolioCompositionType.END_DATE, beginDate))),
                                                   notEqual(PortfolioCompositionType.CHILD_PTF_ID, PortfolioType.ZPERF_PORTFOLIO_ID),
                                                   and(equal(PortfolioCompositionType.CHILD_PTF_ID, PortfolioType.ID), equal(PortfolioType.IS_ALIVE, true)))) //
      .select(PortfolioCompositionType.CHILD_PTF_ID).select(PortfolioCompositionType.BEGIN_DATE) //
      .select(PortfolioCompositionType.END_DATE).orderBy(PortfolioCompositionType.CHILD_PTF_ID, PortfolioCompositionType.BEGIN_DATE).getQuery() //
      .executeAsMoList();
    // contiguous compositions are merged into one period; a gap turns the period into Period.NULL
    Map<Integer, Period> compositionByPortfolio = new HashMap<>();
    for (ManagedObject compositionMo : compositionMos) {
      // Worked example: rows (A, Jan 1 to Mar 31) and (A, Mar 31, open) merge into Jan 1 to open,
      // which counts when Jan 1 is on or before beginDate. Rows Jan 1 to Mar 1 and Apr 1 to open
      // leave a gap and give Period.NULL.
      Integer ptfId = compositionMo.get(PortfolioCompositionType.CHILD_PTF_ID);
      Date compositionBeginDate = compositionMo.get(PortfolioCompositionType.BEGIN_DATE);
      Date compositionEndDate = compositionMo.get(PortfolioCompositionType.END_DATE);
      compositionByPortfolio.merge(ptfId, new PeriodImpl(compositionBeginDate, compositionEndDate), (period, otherPeriod) -> {
        if (DateUtils.equals(period.getEndDate(), otherPeriod.getBeginDate())) {
          return new PeriodImpl(period.getBeginDate(), otherPeriod.getEndDate());
        }
        return Period.NULL;
      });
    }
    // Counts only children whose merged membership covers the whole [beginDate, endDate]. A null
    // end date stands for open-ended membership.
    return (int) compositionByPortfolio.values().stream() //
      .filter(period -> DateUtils.isBeforeOrEquals(period.getBeginDate(), beginDate)) //
      .filter(period -> period.getEndDate() == null || DateUtils.isAfterOrEquals(period.getEndDate(), endDate)) //
      .count();
  }

  @Override
  public MoList getCompositionAtDate(Integer parentPtfId, Date date) {
    // Delegates to the static query on PortfolioCompositionType; no caching is done here.
    return PortfolioCompositionType.getCompositionAtDate(parentPtfId, date, db);
  }

  @Override
  public MoList getActiveCompositionAtDate(Integer parentPtfId, Date date) {
    // Active at date: begun on or before it, ended strictly after it or still open, and the child
    // portfolio must be alive.
    return db.getQueryBuilder(PortfolioCompositionType.INSTANCE, and(equal(PortfolioCompositionType.PARENT_PTF_ID, parentPtfId),
                                                                     and(lesserThan(PortfolioCompositionType.BEGIN_DATE, date),
                                                                         or(isNull(PortfolioCompositionType.END_DATE),
                                                                            strictlyGreaterThan(PortfolioCompositionType.END_DATE, date))),
                                                                     and(equal(PortfolioCompositionType.CHILD_PTF_ID, PortfolioType.ID), equal(PortfolioType.IS_ALIVE, true))))
      .selectAll().getQuery().executeAsMoList();
  }

  @Override
  public boolean isForwardDataSearch(ManagedObject entityMo) {
    // Only share classes can search forward: the flag comes from the share's alive portfolio
    // through TDiscountInterestType; any other entity type gives false.
    if (PortfolioShareClassType.INSTANCE.equals(entityMo.getObjectType())) {
      ManagedObject portfMo = getPortfolio(entityMo.get(PortfolioShareClassType.PORTF_ID));
      return TDiscountInterestType.isForwardDataSearch(portfMo);
    }
    return false;
  }

  @Override
  public Constraint getBenchConfigConstraint(Integer benchId, Date beginDate, Date endDate) {
    // The begin filter and the end-date rule both apply, with the end date allowed to equal
    // beginDate because an endDate is given.
    return getBenchConfigConstraint(benchId, beginDate, getConfigEndDateConstraint(beginDate, endDate));
  }

  @Override
  public Constraint getCurrentBenchConfigConstraint(Integer benchId) {
    // A null beginDate drops the begin filter, so only links with no END_DATE, whatever their
    // begin date, match.
    return getBenchConfigConstraint(benchId, null, isNull(ATTRLinkAttrPtfBenchType.END_DATE));
  }

  @Override
  public SecurityReturnsOptions getSecurityReturnsOptions(Integer portfolioId) {
    // Uses the configuration cached under a null config id, shared with getTotalReturnOptions.
    return getPortfolioConfiguration(portfolioId, null).getSecurityReturnsOptions();
  }

  @Override
  public TotalReturnOptions getTotalReturnOptions(Integer portfolioId) {
    return getPortfolioConfiguration(portfolioId, null).getTotalReturnOptions();
  }

  /**
   * Life periods are cached ordered by begin date.
   */
  @Override
  public MoList getLifePeriodMos(Integer portfolioId) {
    // A portfolio with no life periods caches an empty list rather than null, so it is queried
    // once only.
    MoList lifePeriodMos = lifePeriodMosByPortfId.get(portfolioId);
    if (lifePeriodMos == null) {
      lifePeriodMos = loadLifePeriods(portfolioId);
    }
    return lifePeriodMos;
  }

  private MoList loadLifePeriods(Integer portfolioId) {
    MoList lifePeriodMos = db.getQueryBuilder(PortfolioLifePeriodType.INSTANCE,
                                              equal(PortfolioLifePeriodType.PORTFOLIO_ID, portfolioId))
      .orderBy(PortfolioLifePeriodType.BEGIN_DATE).selectAll().getQuery().executeAsMoList();
    lifePeriodMosByPortfId.put(portfolioId, lifePeriodMos);
    return lifePeriodMos;
  }

  /**
   * Keeps periods that begin on or before endDate and end on or after beginDate, or are still
   * open.
   */
  @Override
  public MoList getLifePeriodMosBetween(Integer portfolioId, Date beginDate, Date endDate) {
    // Filters the cached, begin-ordered list in memory, so the result keeps BEGIN_DATE order and
    // needs no query.
    return getLifePeriodMos(portfolioId).filter(
      new AndFilter(new LesserThanFilter(PortfolioLifePeriodType.BEGIN_DATE, endDate), new OrFilter(new GreaterThanFilter(
        PortfolioLifePeriodType.END_DATE, beginDate), new IsNullFilter(PortfolioLifePeriodType.END_DATE))));
  }

  @Override
  public Set<Integer> getPartialPeriodIds(Integer portfolioId) {
    // Loaded once per portfolio; an empty set is cached like any other result.
    Set<Integer> partialPeriodIds = partialPeriodIdsByPortfId.get(portfolioId);
    if (partialPeriodIds == null) {
      partialPeriodIds = loadPartialPeriods(portfolioId);
    }
    return partialPeriodIds;
  }

  private Set<Integer> loadPartialPeriods(Integer portfolioId) {
    // Follows the portfolio to its partial period setting and on to the setting's detail rows,
    // then keeps the distinct PERIOD_ID values.
    Set<Integer> partialPeriodIds = db
      .getQueryBuilder(PartialPeriodSettingDetailsType.INSTANCE, and(equal(PortfolioType.ID, portfolioId),
                                                                     equal(PortfolioType.PARTIAL_PERIOD_SETTING_ID, PartialPeriodSettingsType.ID),
                                                                     equal(PartialPeriodSettingsType.ID, PartialPeriodSettingDetailsType.SETTING_ID)))
      .select(PartialPeriodSettingDetailsType.PERIOD_ID).getQuery().executeAsMoList().getUniqueValues(PartialPeriodSettingDetailsType.PERIOD_ID);
    partialPeriodIdsByPortfId.put(portfolioId, partialPeriodIds);
    return partialPeriodIds;
  }

  /**
   * Each life period begun strictly before calculDate adds its end capped at calculDate, tagged
   * 127. The calculDate itself is always added last, tagged 109. A null portfolio yields an empty
   * list.
   */
  @Override
  public List<KeyPair<Date, Integer>> getPeriodsEndDateForLifePeriodMode(Integer portfolioId, Date calculDate) {
    // ListUtils.EMPTY_LIST is an unmodifiable shared list, so callers must not add to the result
    // for a null portfolio.
    if (portfolioId == null) {
      return ListUtils.EMPTY_LIST;
    }
    List<KeyPair<Date, Integer>> periodsToCalculate = new ArrayList<>();
    for (ManagedObject lifePeriodMo : getLifePeriodMos(portfolioId)) {
      Date lifePeriodBeginDate = lifePeriodMo.get(PortfolioLifePeriodType.BEGIN_DATE);
      // Worked example: periods Jan 1 to Mar 31 and Jun 1 to open with calculDate Apr 30. Jan 1 is
      // before Apr 30 and gives (Mar 31, 127); Jun 1 is skipped; then (Apr 30, 109) is appended.
      if (DateUtils.isBefore(lifePeriodBeginDate, calculDate)) {
        Date lifePeriodCalculDate = DateUtils.minDate(lifePeriodMo.get(PortfolioLifePeriodType.END_DATE), calculDate);
        periodsToCalculate.add(new KeyPair<>(lifePeriodCalculDate, 127));
      }
    }
    periodsToCalculate.add(new KeyPair<>(calculDate, 109));
    return periodsToCalculate;
  }

  @Override
  public boolean isSimulation() {
    // This implementation always reports that it is not a simulation.
    return false;
  }

  /**
   * Configuration begun by beginDate and not ended before it, or before endDate's rule as set out
   * in getConfigEndDateConstraint.
   */
  public static Constraint getConfigDateConstraint(Date beginDate, Date endDate) {
    // Static and public, so callers can build the date rule without a manager; beginDate must not
    // be null here for the begin filter to apply.
    return and(lesserThan(ATTRLinkAttrPtfBenchType.BEGIN_DATE, beginDate), getConfigEndDateConstraint(beginDate, endDate));
  }

  private Constraint getCompositionDuringPeriodConstraint(Integer parentPtfId, Date beginDate, Date endDate) {
    // The parent filter comes first, then the shared overlap rule from getPeriodDateConstraint.
    return and(equal(PortfolioCompositionType.PARENT_PTF_ID, parentPtfId), getPeriodDateConstraint(beginDate, endDate));
  }

  private Constraint getBenchConfigConstraint(Integer benchId, Date beginDate, Constraint configEndDateConstraint) {
    // Benchmarks are matched through BENCH_ID, whereas portfolio configurations use ATPTF_ID.
    Constraint benchConfigConstraint = equal(ATTRLinkAttrPtfBenchType.BENCH_ID, benchId);
    return getEntityConfigConstraint(benchConfigConstraint, beginDate, configEndDateConstraint);
  }

  /**
   * Selects configurations already begun at date (begin <= date) and with an end date that is null
   * or strictly after date.
   */
  private Constraint getPtfConfigConstraint(Integer portfolioId, Date date, Constraint... additionalConstraints) {
    // Worked example for date Mar 31: a row begun Jan 1 and ending Mar 31 is excluded because the
    // end must be strictly after, while one ending Apr 1 or open is included.
    Constraint portfConfigConstraint = equal(ATTRLinkAttrPtfBenchType.ATPTF_ID, portfolioId);
    return getEntityConfigConstraint(portfConfigConstraint, date, getConfigEndDateConstraint(date, null), additionalConstraints);
  }

  /**
   * The additional constraints are ANDed before the entity, begin-date and end-date filters; a
   * null beginDate drops the begin filter.
   */
  private Constraint getEntityConfigConstraint(Constraint entityConfigConstraint, Date beginDate, Constraint endDateConstraint,
                                               Constraint... additionalConstraints) {
    // A null beginDate replaces the begin filter with NULL_CONSTRAINT instead of comparing against
    // null.
    Constraint beginDateConstraint = beginDate != null ? lesserThan(ATTRLinkAttrPtfBenchType.BEGIN_DATE, beginDate) : Constraint.NULL_CONSTRAINT;
    Constraint configConstraint = and(entityConfigConstraint, beginDateConstraint, endDateConstraint);
    // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList before the
    // configuration constraint is appended.
    List<Constraint> allConstraints = new ArrayList<>(Arrays.asList(additionalConstraints));
    allConstraints.add(configConstraint);
    return Constraints.and(allConstraints);
  }

  /**
   * Without an endDate the end date must be strictly after beginDate; with one, the end may also
   * equal it. When beginDate is null only the null-end-date test adds anything.
   */
  private static Constraint getConfigEndDateConstraint(Date beginDate, Date endDate) {
    // Worked example with beginDate Mar 31: without endDate an END_DATE of Mar 31 fails the strict
    // test; with an endDate the inclusive greaterThan lets Mar 31 match.
    Constraint endDateGreaterThanBeginDateConstraint = Constraint.NULL_CONSTRAINT;
    if (beginDate != null) {
      endDateGreaterThanBeginDateConstraint = endDate == null ? //
        strictlyGreaterThan(ATTRLinkAttrPtfBenchType.END_DATE, beginDate) : //
        greaterThan(ATTRLinkAttrPtfBenchType.END_DATE, beginDate);
    }
    // The null-end test is always ORed in, so open-ended rows match under every combination of
    // arguments.
    return or(isNull(ATTRLinkAttrPtfBenchType.END_DATE), endDateGreaterThanBeginDateConstraint);
  }

  private PortfolioVersionManager getOrCreatePtfVersionManager() {
    // Lazily created, and created again on demand after close() has dropped the previous one.
    if (ptfVersionManager == null) {
      ptfVersionManager = new PortfolioVersionManager(db);
    }
    return ptfVersionManager;
  }

  /**
   * Overlap test: composition begins strictly before endDate and ends on or after beginDate, or is
   * open.
   */
  private Constraint getPeriodDateConstraint(Date beginDate, Date endDate) {
    // Worked example for Jan 1 to Mar 31: a composition starting Mar 31 is excluded, one ending
    // Jan 1 is kept, and one still open is kept.
    return and(strictlyLesserThan(PortfolioCompositionType.BEGIN_DATE, endDate),
               or(isNull(PortfolioCompositionType.END_DATE), greaterThan(PortfolioCompositionType.END_DATE, beginDate)));
  }

  /**
   * Any share flagged default also records the default share id for its portfolio.
   */
  private void addPortfShareMoToCache(Integer portfShareId, ManagedObject portfShareMo) {
    portfShareMoById.put(portfShareId, portfShareMo);
    // A share whose IS_DEFAULT is null or false leaves the default id map unchanged.
    if (Boolean.TRUE.equals(portfShareMo.get(PortfolioShareClassType.IS_DEFAULT))) {
      defaultPortfShareIdByPtfId.put(portfShareMo.get(PortfolioShareClassType.PORTF_ID), portfShareId);
    }
  }

  /**
   * Compositions of the child crossing the period, with both bounds handled strictly by
   * crossingPeriod.
   */
  private MoList getCompositionUsingPtfDuringPeriod(Integer childPtfId, Date beginDate, Date endDate, Constraint compositeConstraint) {
    // The caller's composite constraint, for example the GIPS or LOM firm joins, is ANDed with the
    // child and period filters.
    return db.getQueryBuilder(PortfolioCompositionType.INSTANCE, and(equal(PortfolioCompositionType.CHILD_PTF_ID, childPtfId),
                                                                     crossingPeriod(PortfolioCompositionType.BEGIN_DATE, beginDate,
                                                                                    PortfolioCompositionType.END_DATE, endDate,
                                                                                    CrossingPeriodMode.STRICTLY_ON_BOTH), compositeConstraint)).selectAll()
      .getQuery().executeAsMoList();
  }

  /**
   * Fills the portfolio cache with every portfolio, but only with IS_ALIVE and the given fields.
   * Later getPortfolio calls return these partial objects, so callers must request every field
   * they read.
   */
  @Override
  public void preLoadPortfolios(List<Field> fields) {
    // IS_ALIVE is always selected so that getPortfolio's alive check works on the preloaded
    // partial objects.
    QueryBuilder queryBuilder = db.getQueryBuilder(PortfolioType.INSTANCE).select(PortfolioType.IS_ALIVE);
    for (Field field : fields) {
      queryBuilder.select(field);
    }
    // The query has no constraint, so every portfolio row is loaded.
    MoList moList = queryBuilder.getQuery().executeAsMoList();
    for (ManagedObject managedObject : moList) {
      // Entries loaded earlier are replaced.
      portfolioMoById.put(managedObject.get(PortfolioType.ID), managedObject);
    }
  }

  /**
   * Returns the benchmark in force at beginDate for the GIPS or LOM composite reference, together
   * with the date it started.
   */
  @Override
  public KeyPair<Integer, Date> getCompositeReferenceIdWithDate(Integer portfolioId, Date beginDate, boolean isLom) {
    // Throws for a closed portfolio. isLom chooses both the configuration link field and the
    // benchmark field.
    ManagedObject portfolioMo = getPortfolio(portfolioId);
    LinkField benchmarkIdField = getBenchmarkField(isLom);
    Integer configId = portfolioMo.get(getCompositePortfolioConfigField(isLom));
    Integer benchmarkId = null;
    Date benchmarkBeginDate = null;
    if (configId != null) {
      // With a configuration the first matching row is used; if none exists, both values stay
      // null.
      Query configQuery = getAttrLinkPtfBenchQuery(portfolioId, configId, beginDate, Constraint.NULL_CONSTRAINT);

      // Rows come from the configuration's rows in force at beginDate, under the same rules as
      // getPtfConfigConstraint.
      MoList configMoList = configQuery.executeAsMoList();
      if (configMoList.isNotEmpty()) {
        ManagedObject configMo = configMoList.get(0);
        benchmarkId = configMo.get(ATTRLinkAttrPtfBenchType.BENCH_ID);
        benchmarkBeginDate = configMo.get(ATTRLinkAttrPtfBenchType.BEGIN_DATE);
      }
    } else {
      // The benchmark field is mapped to its historical characteristic id, whose history for this
      // portfolio is then read from the version manager's cache.
      Integer characId = GipsHistoricalDefinition.findHistoricalCharacMo(benchmarkIdField).get(TGipsHistoricCharacTypeType.ID);
      MoList historicCharacMoList = getOrCreatePtfVersionManager().loadOrGetHistoricalCharacMos(portfolioId, characId);
      if (historicCharacMoList.isNotEmpty()) {
        // Benchmark begin is the latest history end date on or before beginDate. The bench is the
        // one from the earliest history ending after beginDate, or the portfolio's current value
        // when there is none.
        MoList previousCharacList = historicCharacMoList.filter(new LesserThanFilter(GipsHistoricCharacType.END_DATE, beginDate));
        if (previousCharacList.isNotEmpty()) {
          // Worked example: histories ending Mar 31 (value 5) and Sep 30 (value 7), beginDate Jun
          // 1. Mar 31 is the latest end on or before Jun 1 and becomes the begin date; Sep 30 is
          // the earliest later end, so the bench is 7.
          benchmarkBeginDate = previousCharacList.findMax(GipsHistoricCharacType.END_DATE);
        }
        MoList nextCharacList = historicCharacMoList.filter(new StrictlyGreaterThanFilter(GipsHistoricCharacType.END_DATE, beginDate));
        if (nextCharacList.isNotEmpty()) {
          ManagedObject historicCharacMo = Collections.min(nextCharacList, new MoFieldComparator(GipsHistoricCharacType.END_DATE));
          benchmarkId = historicCharacMo.get(GipsHistoricCharacType.INT_VALUE);
        } else {
          // With beginDate Oct 1 in that example no history ends later, so the portfolio's current
          // field value is used, while the begin date stays Sep 30.
          benchmarkId = portfolioMo.get(benchmarkIdField);
        }
      } else {
        // With no history at all the current field value is used and the begin date stays null.
        benchmarkId = portfolioMo.get(benchmarkIdField);
      }
    }
    // The date is null when no configuration row matched or no history ended on or before
    // beginDate; the bench id is null when no configuration row matched.
    return new KeyPair<>(benchmarkId, benchmarkBeginDate);
  }

  @Override
  public LinkField getCompositePortfolioConfigField(boolean isLom) {
    if (isLom) {
      return PortfolioType.LOM_PORTF_CONFIG_ID;
    }
    return PortfolioType.GIPS_PORTF_CONFIG_ID;
  }

  @Override
  public LinkField getBenchmarkField(boolean isLom) {
    if (isLom) {
      return PortfolioType.LOM_BENCH_ID;
    }
    return PortfolioType.GIPS_BENCH_ID;
  }

  /**
   * Date-indexed view of one portfolio configuration. Entry 0 supplies the settings that do not
   * depend on the date (currency, segment, master, settings ids).
   */
  private class ConfigurationImpl implements Configuration {
    private final Integer portfolioId;
    private final String portfName;
    private final Integer portfolioConfigId;
    /**
     * Parallel to dates: entry i holds the row whose begin date is dates[i].
     */
    private final ManagedObject[] linkPtfBenchMo;
    private final Date[] dates;

    private ConfigurationImpl(Integer portfolioId, String portfName, Integer portfolioConfigId) {
      this.portfolioId = portfolioId;
      this.portfName = portfName;
      this.portfolioConfigId = portfolioConfigId;
      // The list returned here is modified in place by the appended entry below.
      MoList configMos = getAttrLinkPtfBench(portfolioId, portfolioConfigId);
      ManagedObject lastConfigMo = configMos.getLastOrNull();
      // a closed last configuration is followed by an entry without bench starting at its end date
      if (lastConfigMo != null && lastConfigMo.get(ATTRLinkAttrPtfBenchType.END_DATE) != null) {
        // The appended entry has no BENCH_ID, so getBenchId on or after the last configuration's
        // end date returns null instead of that configuration's bench.
        ManagedObject fakeLastConfigMo =
          ManagedObjectBuilder.init(ATTRLinkAttrPtfBenchType.INSTANCE).set(ATTRLinkAttrPtfBenchType.ATPTF_ID, portfolioId)
            .set(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, portfolioConfigId).set(ATTRLinkAttrPtfBenchType.BEGIN_DATE, lastConfigMo.get(ATTRLinkAttrPtfBenchType.END_DATE))
            .getMo();
        configMos.add(fakeLastConfigMo);
      }
      // Fixes the rows, including any appended entry, into an array indexed in step with dates.
      this.linkPtfBenchMo = configMos.toArray(new ManagedObject[0]);
      // The check comes after the appended entry; it can only fire when no configuration row
      // exists at all.
      if (this.linkPtfBenchMo.length == 0) {
        throw new InvalidDataException(Message.warning("msg.portfolio.missingConfig").set("ID", portfolioId).set("PTF", portfName)
                                         .setLgEntity("CONFIG", KeyBuilder.createSingle(TPortfConfigType.INSTANCE, portfolioConfigId)));
      }
      // dates[i] is the begin date of linkPtfBenchMo[i], in the BEGIN_DATE order given by
      // getAttrLinkPtfBench, which the binary searches rely on.
      this.dates = new Date[configMos.size()];
      // Each entry's BEGIN_DATE fills the matching slot; the appended entry's begin is the last
      // real row's end date.
      for (int i = 0; i < this.linkPtfBenchMo.length; i++) {
        ManagedObject mo = this.linkPtfBenchMo[i];
        this.dates[i] = mo.get(ATTRLinkAttrPtfBenchType.BEGIN_DATE);
      }
    }

    @Override
    public Currency getCurrency() {
      // Entry 0 is the earliest-begun row, which supplies these date-independent settings.
      ManagedObject configMo = linkPtfBenchMo[0];
      return Currency.create(configMo, ATTRLinkAttrPtfBenchType.CURRENCY_ID);
    }

    @Override
    public Currency getCurrencyWithValuationPoint() {
      ManagedObject configMo = linkPtfBenchMo[0];
      return Currency.create(configMo, ATTRLinkAttrPtfBenchType.CURRENCY_VALUATION_POINT_ID);
    }

    @Override
    public Integer getSegmentId() {
      return (linkPtfBenchMo[0]).get(ATTRLinkAttrPtfBenchType.SEGMENT_ID);
    }

    @Override
    public Integer getBenchId(Date date) throws InvalidDataException {
      // A date before the first configuration begin date has no owning entry and would otherwise
      // index -1 below.
      if (this.dates[0].getTime() > date.getTime()) {
        throw new InvalidDataException(Message.error("msg.portfolio.missingConfigAtDate").set("ID", portfolioId).set("PTF", portfName)
                                         .setLgEntity("CONFIG", KeyBuilder.createSingle(TPortfConfigType.INSTANCE, portfolioConfigId))
                                         .set("DATE", date));
      }
      // Dates are sorted ascending and the first one is not after the requested date, so a miss
      // gives insertion point p >= 1 and the owning entry is p - 1. For dates {Jan 1, Apr 1} and
      // May 10, binarySearch returns -3, so index 1 (Apr 1) applies.
      int i = Arrays.binarySearch(this.dates, date);
      if (i < 0) {
        return this.linkPtfBenchMo[-(i + 1) - 1].get(ATTRLinkAttrPtfBenchType.BENCH_ID);
      }
      // An exact hit on a begin date picks the entry that starts that day, not the one before it.
      return (this.linkPtfBenchMo[i]).get(ATTRLinkAttrPtfBenchType.BENCH_ID);
    }

    @Override
    public Date[] getDates() {
      // Returns the internal array itself, which getBenchId searches, so callers must not modify
      // it.
      return this.dates;
    }

    @Override
    public Integer getPortfolioId() {
      return this.portfolioId;
    }

    @Override
    public Integer getPortfolioConfigId() {
      return this.portfolioConfigId;
    }

    @Override
    public Configuration getMasterConfiguration() {
      // Both the master portfolio and master config ids must be set on entry 0; the master
      // configuration then comes from the shared cache through getConfiguration.
      Integer masterPtfId = (linkPtfBenchMo[0]).get(ATTRLinkAttrPtfBenchType.MASTER_PTF_ID);
      Integer masterConfigId = (linkPtfBenchMo[0]).get(ATTRLinkAttrPtfBenchType.MASTER_PTF_CONFIG_ID);
      if (masterPtfId != null && masterConfigId != null) {
        return getConfiguration(masterPtfId, masterConfigId);
      }
      return null;
    }

    @Override
    public boolean compliantWithMasterConfig(Configuration masterConfiguration, Date beginDate, Date endDate) {
      // Two configurations comply when they change at the same dates within the period and use the
      // same bench from each of those dates.
      SortedSet<Date> datesInConfiguration = removePeriod(beginDate, endDate, getDates());
      // The master configuration's dates go through the same trimming, so both sets hold change
      // dates within the period plus beginDate where it falls after the first change.
      SortedSet<Date> datesInMasterConfiguration = removePeriod(beginDate, endDate, masterConfiguration.getDates());
      // SortedSet equality compares the dates only, so a change on a different day in either
      // configuration makes them non-compliant.
      if (!datesInConfiguration.equals(datesInMasterConfiguration)) {
        return false;
      }
      for (Date date : datesInConfiguration) {
        // Every date in this configuration's set is on or after its first begin date, so its own
        // getBenchId does not hit the before-first-date error.
        Integer benchIdInConfiguration = getBenchId(date);
        Integer benchIdInMasterConfiguration = masterConfiguration.getBenchId(date);
        if (!Utils.equals(benchIdInConfiguration, benchIdInMasterConfiguration)) {
          return false;
        }
      }
      return true;
    }

    @Override
    public Integer getSecuritizationSettingId() {
      // Read from entry 0, like the other date-independent settings.
      return (linkPtfBenchMo[0]).get(ATTRLinkAttrPtfBenchType.SECURITIZATION_SETTING_ID);
    }

    @Override
    public Integer getPeriodsSettingId() {
      return (linkPtfBenchMo[0]).get(ATTRLinkAttrPtfBenchType.PERIOD_SETTING_ID);
    }

    /**
     * Keeps the change dates from the insertion point of beginDate up to, not including, that of
     * endDate. When beginDate falls after the first change it is added as well, so the bench in
     * force at the period start gets compared too.
     */
    private SortedSet<Date> removePeriod(Date beginDate, Date endDate, Date[] datesArray) {
      // Worked example: dates {Jan 1, Apr 1, Jul 1} and period Feb 1 to Jul 1. Feb 1 inserts at 1
      // and Jul 1 matches at 2, so the sublist is {Apr 1}; Feb 1 is added because beginIndex is
      // not 0, giving {Feb 1, Apr 1}.
      int beginIndex = findInsertionIndex(beginDate, datesArray);
      int endIndex = findInsertionIndex(endDate, datesArray);
      // subList throws IllegalArgumentException when beginIndex exceeds endIndex, so beginDate
      // must not be after endDate.
      SortedSet<Date> subList = new TreeSet<>(Arrays.asList(datesArray).subList(beginIndex, endIndex));

      if (beginIndex != 0) {
        subList.add(beginDate);
      }
      return subList;
    }

    /**
     * Gives the index of an exact match, or the insertion point for a miss, in the range
     * 0..length.
     */
    private int findInsertionIndex(Date beginDate, Date[] datesArray) {
      // A miss returns minus insertion point minus one, turned back into the insertion point
      // below; for example -3 becomes 2.
      int beginIndex = Arrays.binarySearch(datesArray, beginDate);
      if (beginIndex < 0) {
        beginIndex = -(beginIndex + 1);
      }
      return beginIndex;
    }

  }

  /**
   * Non-static, so dated lookups use the enclosing manager's version manager. Undated typogen rows
   * are cached per portfolio, and dated versions per portfolio, typogen type and date.
   */
  private class PtfTypogenValueContainer {
    private final ValueOperand ptfIdTypogenOperand;
    private final Query portfolioTypogenQuery;
    /**
     * Every typogen row of a portfolio, all types together, in the order the query returned them.
     */
    private final Map<Integer, List<ManagedObject>> ptfTypogenMosByPtfId = new HashMap<>();
    /**
     * Dated versions keyed by portfolio, typogen type and date; cleared by close().
     */
    private final Map<VersionnedPtfTypoGenKey, ManagedObject> ptfTypogenMosByVersionnedPtfTypoGenKey = new HashMap<>();

    PtfTypogenValueContainer(Db db) {
      // The operand stands for PORTF_ID in the prepared query and is set to each portfolio id just
      // before the query runs.
      ptfIdTypogenOperand = new ValueOperand(PortfolioTypogenType.PORTF_ID);
      // The query is not auto-closed and is released only in close().
      portfolioTypogenQuery = db.getQueryBuilder(PortfolioTypogenType.INSTANCE, equal(PortfolioTypogenType.PORTF_ID, ptfIdTypogenOperand)).selectAll().getNotAutoClosedQuery();
    }

    /**
     * The date-specific version is built from the undated row plus historical deltas and cached
     * per (portfolio, type, date). The key's equals and hashCode dereference date, so the date
     * must not be null.
     */
    private ManagedObject getOrLoad(Integer portfId, Integer typogenTypeId, Date date) {
      // No undated row of this type means no dated version either, and the version manager is not
      // consulted.
      ManagedObject mo = getOrLoad(portfId, typogenTypeId);
      if (mo == null) {
        return null;
      }
      VersionnedPtfTypoGenKey key = new VersionnedPtfTypoGenKey(portfId, typogenTypeId, date);
      ManagedObject versionnedTypoGenMo = ptfTypogenMosByVersionnedPtfTypoGenKey.get(key);
      if (versionnedTypoGenMo == null) {
        // The version manager applies every delta of this type ending on or after the date, or
        // still open, to the undated row.
        versionnedTypoGenMo = getOrCreatePtfVersionManager().get(portfId, typogenTypeId, date, mo);
        ptfTypogenMosByVersionnedPtfTypoGenKey.put(key, versionnedTypoGenMo);
        return versionnedTypoGenMo;
      } else {
        return versionnedTypoGenMo;
      }
    }

    /**
     * Only the first row of the given type is used when several exist.
     */
    ManagedObject getOrLoad(Integer portfId, Integer typogenTypeId) {
      // Filters the cached rows of the portfolio in memory by typogen type, so one query serves
      // every type.
      List<ManagedObject> filteredMos = MoUtils.filter(getOrLoadMos(portfId), new MoFieldFilter(PortfolioTypogenType.TYPOGEN_TYPE_ID, typogenTypeId));
      if (filteredMos.isEmpty()) {
        return null;
      }
      return filteredMos.get(0);
    }

    private void close() {
      ptfTypogenMosByPtfId.clear();
      ptfTypogenMosByVersionnedPtfTypoGenKey.clear();
      // The maps are emptied before the query is released; the enclosing manager also drops this
      // container so it is not reused.
      portfolioTypogenQuery.close();
    }

    /**
     * The shared query is parameterised by the operand, so each portfolio's typogen rows are
     * fetched once and then cached.
     */
    private List<ManagedObject> getOrLoadMos(Integer portfId) {
      if (ptfTypogenMosByPtfId.containsKey(portfId)) {
        return ptfTypogenMosByPtfId.get(portfId);
      }
      // The operand must be set before each execution, because the same prepared query serves
      // every portfolio.
      ptfIdTypogenOperand.setValue(portfId);
      List<ManagedObject> ptfTypogenMos = portfolioTypogenQuery.executeAsMoList();
      ptfTypogenMosByPtfId.put(portfId, ptfTypogenMos);
      return ptfTypogenMos;
    }

  }

  /**
   * Same query as getCompositePortfShareMo, but executeAsUniqueMo also throws when no share
   * carries the flag, using the caller's message keys.
   */
  private ManagedObject getSafeCompositePortfShareMo(Integer portfolioId, Field compositeTypeField, String noShareMessageKey, String tooManySharesMessageKey) {
    return db.getQueryBuilder(PortfolioShareClassType.INSTANCE, and(equal(PortfolioShareClassType.PORTF_ID, portfolioId), equal(compositeTypeField, Boolean.TRUE))).selectAll()
      .getQuery().executeAsUniqueMo(new MessageFunctor() {
        @Override
        public Message getMessageForNoResult() {
          return Message.error(noShareMessageKey).set("PTF", getPortfolioName(portfolioId));
        }

        public Message getMessageForMultipleResults(List mos) {
          return Message.error(tooManySharesMessageKey).set("PORTFOLIO_NAME", getPortfolioName(portfolioId));
        }
      });
  }

  /**
   * Returns null when no share carries the flag and throws when several do.
   */
  private ManagedObject getCompositePortfShareMo(Integer portfolioId, Field compositeTypeField, String tooManySharesMessageCode) {
    // Reads the matches as a list so an empty result can become null instead of an error.
    MoList shareMos = db.getQueryBuilder(PortfolioShareClassType.INSTANCE, and(equal(PortfolioShareClassType.PORTF_ID, portfolioId), equal(compositeTypeField, Boolean.TRUE))).selectAll()
      .getQuery().executeAsMoList();
    if (shareMos.isEmpty()) {
      return null;
    }
    if (shareMos.size() > 1) {
      throw new InvalidDataException(Message.error(tooManySharesMessageCode).set("PORTFOLIO_NAME", getPortfolioName(portfolioId)));
    }
    return shareMos.get(0);
  }

  /**
   * Static, so it holds its own Db and only the prepared delta query plus a cache of histories per
   * portfolio and characteristic.
   */
  private static class PortfolioVersionManager implements AutoCloseable {
    /**
     * These three operands parameterise the prepared delta query; get() sets all of them before
     * each run.
     */
    private final ValueOperand portfolioIdOperand = new ValueOperand(GipsHistoricCharacType.ENTITY_ID);
    private final ValueOperand dateOperand = new ValueOperand(GipsHistoricCharacType.END_DATE);
    private final ValueOperand typoGenTypeOperand = new ValueOperand(GipsHistoricCharacType.TYPOGEN_TYPE_ID);
    /**
     * Histories per (portfolio id, characteristic id), ordered by END_DATE and never cleared while
     * the manager lives.
     */
    private final Map<KeyPair<Integer, Integer>, MoList> historicalCharacMosByPortfIdsAndCharacIds = new HashMap<>();
    private final Query deltaPortfolioQuery;
    private final Db db;

    /**
     * The delta query keeps rows whose END_DATE is on or after the date operand or is null, for
     * the given entity and typogen type.
     */
    PortfolioVersionManager(Db db) {
      this.db = db;
      // The query is prepared once and re-run with new operand values. It is not auto-closed, so
      // close() must release it.
      deltaPortfolioQuery = db.getQueryBuilder(GipsHistoricCharacType.INSTANCE,
                                               and(equal(GipsHistoricCharacType.ENTITY_TYPE_ID,
                                                         1), or(greaterThan(dateOperand), isNull(GipsHistoricCharacType.END_DATE)),
                                                   equal(portfolioIdOperand), equal(typoGenTypeOperand))).selectAll().getNotAutoClosedQuery();

    }

    /**
     * Histories are ordered by END_DATE, and a row's implicit begin is the previous row's end
     * (null for the first). A row is kept when its end is after beginDate and its implicit begin
     * is not after endDate.
     */
    MoList getHistoCharaMos(Integer portfolioId, Integer characId, Date beginDate, Date endDate) {
      // Worked example: histories ending Mar 31, Jun 30 and Sep 30, period May 1 to Jul 31. Mar 31
      // is on or before May 1 and is skipped; Jun 30 and Sep 30 (implicit begin Jun 30) are kept.
      List<ManagedObject> histoCharacMos = loadOrGetHistoricalCharacMos(portfolioId, characId);
      MoList validCharacMos = new MoList();
      Date lastEndDate = null;
      for (ManagedObject histoCharacMo : histoCharacMos) {
        Date histoCharacEndDate = histoCharacMo.get(GipsHistoricCharacType.END_DATE);
        Date histoBeginDate = lastEndDate;
        // lastEndDate is updated even for skipped rows, so the next row still gets the right
        // implicit begin.
        if (DateUtils.isBeforeOrEquals(histoCharacEndDate, beginDate)) {
          lastEndDate = histoCharacEndDate;
          continue;
        }
        if (DateUtils.isAfter(histoBeginDate, endDate)) {
          lastEndDate = histoCharacEndDate;
          continue;
        }
        validCharacMos.add(histoCharacMo);
        lastEndDate = histoCharacEndDate;
      }
      return validCharacMos;
    }

    MoList loadOrGetHistoricalCharacMos(Integer portfolioId, Integer characId) {
      KeyPair<Integer, Integer> key = new KeyPair<>(portfolioId, characId);
      // Limited to portfolio entities and one characteristic; the result is cached even when
      // empty.
      return historicalCharacMosByPortfIdsAndCharacIds.computeIfAbsent(key, k -> db.getQueryBuilder(GipsHistoricCharacType.INSTANCE,
                                                                                                   and(equal(GipsHistoricCharacType.ENTITY_TYPE_ID, TEntityTypeType.PORTFOLIO),
                                                                                                       equal(GipsHistoricCharacType.ENTITY_ID, portfolioId),
                                                                                                       equal(GipsHistoricCharacType.CHARAC_ID, characId))).selectAll()
        .orderBy(GipsHistoricCharacType.END_DATE).getQuery().executeAsMoList());
    }

    /**
     * Sets all three operands before running the shared query; the instance is not reentrant.
     */
    ManagedObject get(Integer portfId, Integer typogenTypeId, Date date, ManagedObject versionnedMo) {
      // Each call overwrites the operands, so a result must be taken before the next call.
      portfolioIdOperand.setValue(portfId);
      dateOperand.setValue(date);
      typoGenTypeOperand.setValue(typogenTypeId);
      return updateLastVersion(versionnedMo);
    }

    /**
     * Deltas are applied from the latest END_DATE to the earliest, so for a field with several
     * deltas the one nearest the requested date is written last and wins.
     */
    private ManagedObject updateLastVersion(ManagedObject versionnedMo) {
      // Sorting ascending by END_DATE and then reversing gives latest-first order.
      List<ManagedObject> deltaMos = deltaPortfolioQuery.executeAsMoList();
      deltaMos.sort(new MoFieldComparator(GipsHistoricCharacType.END_DATE));
      Collections.reverse(deltaMos);
      // Deltas are written into versionnedMo's cloneBuilder, and the builder's object is returned
      // rather than versionnedMo.
      ManagedObjectBuilder builder = versionnedMo.cloneBuilder();
      // Worked example for Mar 1: deltas ending Dec 31 and Jun 30 on the same field are applied
      // Dec 31 first, then Jun 30, so the Jun 30 value ends up in the result.
      for (ManagedObject deltaMo : deltaMos) {
        Integer characId = deltaMo.get(GipsHistoricCharacType.CHARAC_ID);
        // Deltas whose characteristic id has no mapped field are skipped.
        Field field = GipsHistoricalDefinition.findField(characId);
        if (field != null) {
          field.safeVisitField(new DeltaValueSetterVisitor(deltaMo, builder));
        }
      }
      return builder.getMo();
    }

    @Override
    public void close() {
      // Releases the prepared delta query; the histories cache is dropped with the instance.
      deltaPortfolioQuery.close();
    }
  }

  /**
   * All three fields are compared without null checks, so none may be null.
   */
  private static class VersionnedPtfTypoGenKey {
    private final Integer portfId;
    private final Integer typogenTypeId;
    private final Date date;

    VersionnedPtfTypoGenKey(Integer portfId, Integer typogenTypeId, Date date) {
      this.portfId = portfId;
      this.typogenTypeId = typogenTypeId;
      this.date = date;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (!(o instanceof VersionnedPtfTypoGenKey that)) {
        return false;
      }

      // Date is compared first; with all three fields non-null, two keys are equal only when every
      // field matches.
      if (!date.equals(that.date)) {
        return false;
      }
      if (!portfId.equals(that.portfId)) {
        return false;
      }
      return typogenTypeId.equals(that.typogenTypeId);
    }

    @Override
    public int hashCode() {
      // Combines the three fields with the usual 31 multiplier, consistent with equals, which uses
      // the same fields.
      int result = portfId.hashCode();
      result = 31 * result + typogenTypeId.hashCode();
      result = 31 * result + date.hashCode();
      return result;
    }
  }

}

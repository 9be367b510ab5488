/*
 * Keeps the typology of entity types, which are integer ids with codes and labels, and translates
 * between those ids and metamodel object types. A static TypologyTypeBuilder supplies the
 * ObjectType, its id, code and name fields and a language companion type. The MO_ field
 * initialisers and a static block then register each id's code, name and English/French labels
 * through that same builder. safeVisit sends an id to a single Visitor callback, and
 * getObjectTypeFromEntityType uses a private visitor built on it to turn an id into an ObjectType,
 * while getEntityTypeFromObjectType walks the other way with a chain of equality checks.
 * getEntityMo and getEntityNames rely on that mapping to query an entity's managed object or its
 * display names through a Db.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.exception.MessageException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.AbstractField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.metadescription.NotInVisitor;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.benchmark.BenchmarkDefinitionType;
import com.brabetor.metamodel.benchmark.BenchmarkRebalancingType;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.comments.CommentCategoryLgType;
import com.brabetor.metamodel.comments.CommentCategoryType;
import com.brabetor.metamodel.comments.CommentLgType;
import com.brabetor.metamodel.comments.CommentType;
import com.brabetor.metamodel.dataextract.DETemplateType;
import com.brabetor.metamodel.di.DIFormatType;
import com.brabetor.metamodel.di.DIStreamType;
import com.brabetor.metamodel.di.audit.DISessionType;
import com.brabetor.metamodel.fee.FeeAssocType;
import com.brabetor.metamodel.fee.FeeScaleType;
import com.brabetor.metamodel.fee.FeeType;
import com.brabetor.metamodel.fee.FeeVersionType;
import com.brabetor.metamodel.functions.assetbreakdown.AssetBreakdownSettingSlotType;
import com.brabetor.metamodel.functions.assetbreakdown.AssetBreakdownSettingType;
import com.brabetor.metamodel.functions.rate.EffectOverrideChangeType;
import com.brabetor.metamodel.functions.rate.EffectOverrideRuleType;
import com.brabetor.metamodel.functions.rate.YieldCurveKPType;
import com.brabetor.metamodel.functions.rate.YieldCurveType;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;
import com.brabetor.metamodel.gips.CompositeStrategyAssocType;
import com.brabetor.metamodel.gips.GipsCompositeCurrencyAssocType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsCrossHoldingType;
import com.brabetor.metamodel.gips.GipsFirmAssocType;
import com.brabetor.metamodel.gips.GipsFirmPeriodAssocType;
import com.brabetor.metamodel.gips.GipsFirmResultType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.gips.GipsOrganisationType;
import com.brabetor.metamodel.gips.GipsPortfolioReturnsType;
import com.brabetor.metamodel.gips.GipsReferenceAssocType;
import com.brabetor.metamodel.gips.GipsThresholdCheckType;
import com.brabetor.metamodel.gips.PortfolioManagerAssocType;
import com.brabetor.metamodel.gips.PortfolioManagerType;
import com.brabetor.metamodel.gips.ReportingTagType;
import com.brabetor.metamodel.gips.setting.CompositeStrategyRuleType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.instrument.ATTRCorpActionType;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.instrument.InstrExternalCodeType;
import com.brabetor.metamodel.instrument.InstrFreeIndicatorsType;
import com.brabetor.metamodel.instrument.InstrumentIndicatorsType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.instrument.KeyRatesType;
import com.brabetor.metamodel.instrument.QuoteType;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckRuleType;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckTemplateType;
import com.brabetor.metamodel.misc.BackEndLoadRateType;
import com.brabetor.metamodel.misc.BackEndLoadType;
import com.brabetor.metamodel.misc.CalendarType;
import com.brabetor.metamodel.misc.ThirdPartyType;
import com.brabetor.metamodel.param.AssetClassLotType;
import com.brabetor.metamodel.param.BenchmarkLotType;
import com.brabetor.metamodel.param.CompositeLotType;
import com.brabetor.metamodel.param.CurrencyLotType;
import com.brabetor.metamodel.param.IndexLotType;
import com.brabetor.metamodel.param.LinkedFundLotType;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.param.YieldCurveLotType;
import com.brabetor.metamodel.portfolio.ATTRHoldingType;
import com.brabetor.metamodel.portfolio.ATTRTransactionCashType;
import com.brabetor.metamodel.portfolio.ATTRTransactionType;
import com.brabetor.metamodel.portfolio.CalcOptionValueType;
import com.brabetor.metamodel.portfolio.CalcSettingType;
import com.brabetor.metamodel.portfolio.PortfolioLanguageType;
import com.brabetor.metamodel.portfolio.PortfolioLifePeriodType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.PortfolioValidationStateType;
import com.brabetor.metamodel.portfolio.SettingGroupType;
import com.brabetor.metamodel.portfolio.ShareBackfillSettingType;
import com.brabetor.metamodel.portfolio.ShareNetValueType;
import com.brabetor.metamodel.portfolio.ShareSourceHoldingType;
import com.brabetor.metamodel.portfolio.TotalReturnSettingType;
import com.brabetor.metamodel.reporting.audit.RepAuditType;
import com.brabetor.metamodel.reporting.template.RepTemplateType;
import com.brabetor.metamodel.results.instrument.InstrumentCheckAckType;
import com.brabetor.metamodel.segmentation.PtfClassificationOverrideType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.workflow.WFGenericEntityType;
import com.brabetor.metamodel.workflow.WFProcessType;
import com.brabetor.tablemodel.TableModelInstanceType;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TEntityTypeType {

  /**
   * Every other static member depends on this builder, so it must stay the first static field:
   * Java runs static initialisers in text order, and INSTANCE, the field getters, LG_INSTANCE, the
   * MO_ constants and the static block all call it afterwards. codeAsUnique receives the type
   * name, the table name and the id column. The two boolean flags and the values 40 and 80 handed
   * to initCodeNameLength are passed through unchanged.
   */
  private static final TypologyTypeBuilder builder =
      TypologyTypeBuilder.codeAsUnique("TEntityType", "T_ENTITY_TYPE", "ENTITY_TYPE_ID", true, true, TypologyTypeBuilder.initCodeNameLength(40, 80));

  /**
   * Object type of this typology itself. getEntityTypeFromObjectType maps it to ENTITY_TYPE, and
   * the conversion visitor maps ENTITY_TYPE back to it, so this type takes part in its own lookup.
   */
  public static final ObjectType INSTANCE = builder.getObjectType();
  /**
   * ID, EXT_CODE and EXT_NAME are the builder's own field objects, read once while the class
   * initialises, so they are the fields the builder placed on INSTANCE rather than separately
   * declared ones.
   */
  public static final IntegerField ID = builder.getIdField();
  public static final StringField EXT_CODE = builder.getExtCodeField();
  public static final StringField EXT_NAME = builder.getExtNameField();
  /**
   * Language companion type. createLgInstance receives 255, and every later registerLg call adds
   * its English and French entries through this same builder.
   */
  public static final LgObjectType LG_INSTANCE = builder.createLgInstance(255);

  /**
   * Sentinel id that safeVisit routes to visitDefault rather than to the undefined-id hook. The
   * conversion visitor leaves the object type null for it, and MO_UNDEFINED registers it with
   * dashes in place of code and name.
   */
  public static final int UNDEFINED = -1;
  public static final int PORTFOLIO = 1;
  public static final int BENCHMARK = 2;
  public static final int INSTRUMENT = 3;
  public static final int INDEX = 4;
  @NotInVisitor
  public static final int PERF_ATTRIBUTION = 5;
  public static final int TRANSACTION = 6;
  public static final int CASH_TRANSACTION = 7;
  public static final int NET_VALUE = 8;
  public static final int HOLDING = 9;
  public static final int OST = 10;
  public static final int PORTF_SHARE = 11;
  @NotInVisitor
  public static final int INDEX_QUOTE = 12;
  public static final int PORTFOLIO_GROUP = 13;
  @NotInVisitor
  public static final int TYPOLOGY = 14;
  public static final int BENCHMARK_GROUP = 15;
  @NotInVisitor
  public static final int INSTRUMENT_GROUP = 16;
  public static final int TOTAL_RETURN_SETTING = 17;
  @NotInVisitor
  public static final int PORTFOLIO_BUCKET_GROUP = 18;
  public static final int CURRENCY = 19;
  public static final int ASSET_BREAKDOWN_SETTING = 20;
  @NotInVisitor
  public static final int DISCLOSURES_FOOTNOTES = 21;
  /**
   * The numbering jumps from 21 to 30, and 33 and 36 are never assigned. Each value is the id
   * passed to addInitialMo and returned by getEntityTypeFromObjectType, so a new constant needs a
   * fresh number, and existing values must not be changed.
   */
  public static final int T_PORTF_CONFIG = 30;
  public static final int SETTING_GROUP = 31;
  public static final int BENCHMARK_IN_PORTF_SHARE = 32;
  public static final int QUOTE = 34;
  public static final int INSTRUMENT_INDICATORS = 35;
  public static final int REPORT_AUDIT = 37;
  public static final int KEY_RATES = 38;
  public static final int ADDITIONNAL_PROCESS = 39;
  public static final int ASSET_ALLOC_SLOT = 40;
  public static final int TREATMENT_DEFINITION = 41;
  public static final int CLASSIFICATION = 42;
  @NotInVisitor
  public static final int BUCKET = 43;
  public static final int DATA_IMPORT = 44;
  public static final int DI_FORMATED_DATA = 45;
  public static final int DI_SESSION = 46;
  public static final int DI_STREAM = 47;
  public static final int YIELD_CURVE = 48;
  /**
   * 480 breaks the sequence while its neighbours are 48 and 49. Order and gaps do not matter to
   * the switch, but two switch labels with the same value would not compile. The marked constants
   * are not switch labels, so the compiler does not check them for clashes.
   */
  public static final int YIELD_CURVE_KEY_POINT = 480;
  public static final int YIELD_CURVE_GROUP = 49;
  public static final int SEQUENCE = 50;
  public static final int YIELD_CURVE_TYPE = 51;
  public static final int INDEX_GROUP = 52;
  public static final int GENERIC_ENTITY = 53;
  public static final int WORKFLOW_PROCESS = 54;
  public static final int AGGREGATED_PTF_CATEGORY = 55;
  public static final int REPORTING_TABLE = 56;
  public static final int CLASSIFICATION_OVERRIDE = 57;
  public static final int FIRM = 58;
  public static final int ORGANISATION = 59;
  public static final int COMPOSITE = 60;
  /**
   * REPORTING_CURRENCIES and CROSS_HOLDINGS sit among the 60s in the source but carry 82 and 83.
   * FIRM_PORTF_ASSOC and FIRM_PERIOD_ASSOC likewise carry 80 and 81. Read the value, not the
   * position.
   */
  public static final int REPORTING_CURRENCIES = 82;
  public static final int CROSS_HOLDINGS = 83;
  public static final int PORTFOLIO_RETURNS = 61;
  public static final int FIRM_PORTF_ASSOC = 80;
  public static final int FIRM_PERIOD_ASSOC = 81;
  public static final int COMMENT_CATEGORY_LG = 62;
  public static final int COMMENT_LG = 63;
  public static final int COMMENT_CATEGORY = 64;
  public static final int COMMENT = 65;
  public static final int REPORTING_TAG = 66;
  public static final int FIRM_RESULT = 67;
  @NotInVisitor
  public static final int EXTERNAL_INDICATOR = 68;
  public static final int FEE = 69;
  public static final int FEE_VERSION = 70;
  public static final int FEE_SCALE = 71;
  public static final int FEE_ASSOCIATION = 72;
  public static final int COMPOSITE_GROUP = 73;
  public static final int COMPOSITE_BMK_ASSOC = 74;
  public static final int BENCHMARK_DEFINITION = 75;
  public static final int BACK_END_LOAD = 76;
  public static final int BACK_END_LOAD_RATE = 77;
  public static final int CALC_SETTING = 78;
  public static final int CALC_OPTION_VALUE = 79;
  public static final int BENCHMARK_CONFIG = 84;
  public static final int PORTFOLIO_LANGUAGE = 85;
  public static final int PERIOD = 86;
  public static final int EFFECT_OVERRIDE_RULE = 87;
  public static final int EFFECT_OVERRIDE_CHANGE = 88;
  public static final int REPORTING_TEMPLATE = 89;
  public static final int SHARE_SOURCE_HOLDING = 90;
  public static final int BENCHMARK_REBALANCING = 91;
  public static final int SHARE_BACKFILL_SETTING = 92;
  public static final int COMPOSITE_THRESHOLD = 93;
  public static final int PORTFOLIO_MANAGER = 94;
  public static final int PORTFOLIO_MANAGER_ASSOC = 95;
  @NotInVisitor
  public static final int X_PERF = 96;
  @NotInVisitor
  public static final int FUA_MANAGEMENT = 97;
  public static final int ASSET_CLASS_LOT = 98;
  public static final int LINKED_FUND_LOT = 99;
  @NotInVisitor
  public static final int GIPS_BENCHMARK = 100;
  public static final int DE_FORMAT = 101;
  public static final int DATA_PROVIDER = 102;
  public static final int CURRENCY_GROUP = 103;
  public static final int THIRD_PARTY = 104;
  @NotInVisitor
  public static final int COMPOSITE_RETURN_SETTING_ASSOC = 105;
  public static final int INSTRUMENT_CHECK_RULE = 106;
  public static final int INSTRUMENT_CHECK_TEMPLATE = 107;
  /**
   * Id of this typology itself, paired with INSTANCE in both conversion directions and registered
   * with the code ENTITY_TYPE.
   */
  public static final int ENTITY_TYPE = 108;
  @NotInVisitor
  public static final int INSTRUMENT_CHECK_ACK = 109;
  public static final int COMPOSITE_STRATEGY_RULE = 110;
  public static final int COMPOSITE_STRATEGY_ASSOC = 111;
  public static final int CALENDAR = 112;
  @NotInVisitor
  public static final int TABLE_MODEL = 113;
  public static final int PORTFOLIO_VALIDATION_STATE = 114;
  public static final int INSTRUMENT_EXTERNAL_CODE = 115;

  /**
   * Uses EntityTypeExceptionFunctor.DEFAULT, so a null or unhandled id throws InvalidCodeException
   * instead of reaching any visitor method. getObjectTypeFromEntityType goes through this entry
   * point.
   */
  public static void visit(Integer entityTypeId, Visitor visitor) {
    safeVisit(entityTypeId, visitor, EntityTypeExceptionFunctor.DEFAULT);
  }

  /**
   * Each call ends in one Visitor method or one functor hook. For example, 1 goes to
   * visitPortfolio, -1 to visitDefault and 480 to visitYieldCurveKeyPoint, while any value without
   * a case, such as 5, 22 or 999, goes to undefinedEntityTypeId. The visitor methods take no
   * argument, so any state an implementation needs, including the result it builds, must live in
   * the visitor object itself.
   */
  public static void safeVisit(Integer entityTypeId, Visitor visitor, EntityTypeExceptionFunctor entityTypeExceptionFunctor) {
    // The null check runs before the switch so that DEFAULT can throw a readable
    // InvalidCodeException instead of the NullPointerException that unboxing in the switch would
    // raise.
    if (entityTypeId == null) {
      entityTypeExceptionFunctor.nullEntityTypeId();
    }
    switch (entityTypeId) {
      // Case order is irrelevant to the switch. Several cases call methods whose names differ from
      // their labels, for example CURRENCY calls visitTCurrency, SETTING_GROUP visitShareGroup,
      // TOTAL_RETURN_SETTING visitSharePerfSetting, AGGREGATED_PTF_CATEGORY visitSharedCategory
      // and REPORTING_CURRENCIES visitCompositeCurrencyAssoc. Go by the case label when editing.
      case UNDEFINED -> visitor.visitDefault();
      case PORTFOLIO -> visitor.visitPortfolio();
      case BENCHMARK -> visitor.visitBenchmark();
      case INSTRUMENT -> visitor.visitInstrument();
      case INDEX -> visitor.visitIndex();
      case TRANSACTION -> visitor.visitTransaction();
      case CASH_TRANSACTION -> visitor.visitTransactionCash();
      case NET_VALUE -> visitor.visitNAV();
      case HOLDING -> visitor.visitHolding();
      case OST -> visitor.visitOST();
      case PORTF_SHARE -> visitor.visitPortfShare();
      // The grouping ids PORTFOLIO_GROUP, BENCHMARK_GROUP, YIELD_CURVE_GROUP, INDEX_GROUP,
      // COMPOSITE_GROUP and CURRENCY_GROUP all call visit...Lot methods. isEntityLot counts only
      // five of them.
      case PORTFOLIO_GROUP -> visitor.visitPortfolioLot();
      case BENCHMARK_GROUP -> visitor.visitBenchmarkLot();
      case TOTAL_RETURN_SETTING -> visitor.visitSharePerfSetting();
      case CURRENCY -> visitor.visitTCurrency();
      case ASSET_BREAKDOWN_SETTING -> visitor.visitAssetAllocSetting();
      case T_PORTF_CONFIG -> visitor.visitTPortfConfig();
      case SETTING_GROUP -> visitor.visitShareGroup();
      // BENCHMARK_IN_PORTF_SHARE has its own callback, even though the conversion visitor resolves
      // it to the same BenchmarkType as BENCHMARK.
      case BENCHMARK_IN_PORTF_SHARE -> visitor.visitBenchmarkInPortfShare();
      case QUOTE -> visitor.visitQuote();
      case INSTRUMENT_INDICATORS -> visitor.visitInstrumentIndicators();
      case REPORT_AUDIT -> visitor.visitReportAudit();
      case KEY_RATES -> visitor.visitKeyRates();
      case ASSET_ALLOC_SLOT -> visitor.visitAssetAllocationSlot();
      // ADDITIONNAL_PROCESS and TREATMENT_DEFINITION have separate callbacks, yet the conversion
      // visitor resolves both to TreatmentDefinitionType.
      case ADDITIONNAL_PROCESS -> visitor.visitAdditionnalProcess();
      case TREATMENT_DEFINITION -> visitor.visitTreatmentDefinition();
      case CLASSIFICATION -> visitor.visitClassification();
      case DATA_IMPORT -> visitor.visitDataImport();
      case DI_FORMATED_DATA -> visitor.visitFormatedData();
      case DI_SESSION -> visitor.visitDISession();
      case DI_STREAM -> visitor.visitDIStream();
      case YIELD_CURVE -> visitor.visitYieldCurve();
      // Matched on the value 480, not on 48, which is YIELD_CURVE.
      case YIELD_CURVE_KEY_POINT -> visitor.visitYieldCurveKeyPoint();
      case YIELD_CURVE_GROUP -> visitor.visitYieldCurveLot();
      case SEQUENCE -> visitor.visitSequence();
      case YIELD_CURVE_TYPE -> visitor.visitYieldCurveType();
      case INDEX_GROUP -> visitor.visitIndexLot();
      case GENERIC_ENTITY -> visitor.visitGenericEntity();
      case WORKFLOW_PROCESS -> visitor.visitWorkflowProcess();
      case AGGREGATED_PTF_CATEGORY -> visitor.visitSharedCategory();
      case REPORTING_TABLE -> visitor.visitReportingTable();
      case CLASSIFICATION_OVERRIDE -> visitor.visitClassificationOverride();
      case FIRM -> visitor.visitFirm();
      case FIRM_PORTF_ASSOC -> visitor.visitFirmPortfAssoc();
      case FIRM_PERIOD_ASSOC -> visitor.visitFirmPeriodAssoc();
      case ORGANISATION -> visitor.visitOrganisation();
      case COMPOSITE -> visitor.visitComposite();
      case PORTFOLIO_RETURNS -> visitor.visitPortfolioReturn();
      case FIRM_RESULT -> visitor.visitFirmResult();
      case REPORTING_CURRENCIES -> visitor.visitCompositeCurrencyAssoc();
      case CROSS_HOLDINGS -> visitor.visitCrossHoldings();
      case COMMENT_CATEGORY_LG -> visitor.visitCommentCategoryLg();
      case COMMENT_LG -> visitor.visitCommentLg();
      case COMMENT_CATEGORY -> visitor.visitCommentCategory();
      case COMMENT -> visitor.visitComment();
      case REPORTING_TAG -> visitor.visitReportingTag();
      case FEE -> visitor.visitFee();
      case FEE_VERSION -> visitor.visitFeeVersion();
      case FEE_SCALE -> visitor.visitFeeScale();
      case FEE_ASSOCIATION -> visitor.visitFeeAssociation();
      case COMPOSITE_GROUP -> visitor.visitCompositeLot();
      case COMPOSITE_BMK_ASSOC -> visitor.visitCompositeReferenceBmk();
      case BENCHMARK_DEFINITION -> visitor.visitBenchmarkDefinition();
      case BACK_END_LOAD -> visitor.visitBackEndLoad();
      case BACK_END_LOAD_RATE -> visitor.visitBackEndLoadRate();
      case CALC_SETTING -> visitor.visitCalcSetting();
      case CALC_OPTION_VALUE -> visitor.visitCalcOptionValue();
      // BENCHMARK_CONFIG and T_PORTF_CONFIG also get separate callbacks but share TPortfConfigType
      // when converted.
      case BENCHMARK_CONFIG -> visitor.visitBenchmarkConfig();
      case PORTFOLIO_LANGUAGE -> visitor.visitPortfolioLanguage();
      case PERIOD -> visitor.visitPeriod();
      case EFFECT_OVERRIDE_RULE -> visitor.visitEffectOverrideRule();
      case EFFECT_OVERRIDE_CHANGE -> visitor.visitEffectOverrideChange();
      case REPORTING_TEMPLATE -> visitor.visitReportingTemplate();
      case SHARE_SOURCE_HOLDING -> visitor.visitShareSourceHolding();
      case BENCHMARK_REBALANCING -> visitor.visitBenchmarkRebalancing();
      case SHARE_BACKFILL_SETTING -> visitor.visitShareBackfillSetting();
      case COMPOSITE_THRESHOLD -> visitor.visitCompositeThreshold();
      case PORTFOLIO_MANAGER -> visitor.visitPortfolioManager();
      case PORTFOLIO_MANAGER_ASSOC -> visitor.visitPortfolioManagerAssoc();
      case ASSET_CLASS_LOT -> visitor.visitAssetClassLot();
      case LINKED_FUND_LOT -> visitor.visitLinkedFundLot();
      case DE_FORMAT -> visitor.visitDataExtractFormat();
      case DATA_PROVIDER -> visitor.visitDataProvider();
      case CURRENCY_GROUP -> visitor.visitCurrencyLot();
      case THIRD_PARTY -> visitor.visitThirdParty();
      case INSTRUMENT_CHECK_RULE -> visitor.visitInstrumentCheckRule();
      case INSTRUMENT_CHECK_TEMPLATE -> visitor.visitInstrumentCheckTemplate();
      case COMPOSITE_STRATEGY_RULE -> visitor.visitCompositeStrategyRule();
      case COMPOSITE_STRATEGY_ASSOC -> visitor.visitCompositeStrategyAssoc();
      case ENTITY_TYPE -> visitor.visitEntityType();
      case CALENDAR -> visitor.visitCalendar();
      case PORTFOLIO_VALIDATION_STATE -> visitor.visitPortfolioValidationState();
      case INSTRUMENT_EXTERNAL_CODE -> visitor.visitInstrumentExternalCode();
      // Reached by every @NotInVisitor constant and by any number that is not a declared constant.
      // DEFAULT throws here. A custom functor that returns lets safeVisit return without any
      // visitor method having been called.
      default -> entityTypeExceptionFunctor.undefinedEntityTypeId(entityTypeId);
    }
  }

  /**
   * Callback contract for safeVisit: one method per handled id plus visitDefault for UNDEFINED. A
   * new id needs both a method here and a case in the switch, otherwise it falls to
   * undefinedEntityTypeId. Adding a method obliges every implementation,
   * ConvertToObjectTypeVisitor included, to implement it. The declaration order here does not
   * follow the switch.
   */
  public interface Visitor {

    void visitPortfolio();

    void visitPortfolioLot();

    void visitBenchmark();

    void visitBenchmarkLot();

    void visitInstrument();

    void visitIndex();

    void visitShareGroup();

    void visitSharePerfSetting();

    void visitTCurrency();

    void visitCurrencyLot();

    void visitAssetAllocSetting();

    void visitTPortfConfig();

    void visitBenchmarkInPortfShare();

    void visitPortfShare();

    void visitReportAudit();

    void visitQuote();

    void visitInstrumentIndicators();

    void visitKeyRates();

    void visitAssetAllocationSlot();

    void visitTreatmentDefinition();

    void visitClassification();

    void visitDataImport();

    void visitFormatedData();

    void visitDISession();

    void visitDIStream();

    void visitYieldCurve();

    /**
     * Reached for YIELD_CURVE_KEY_POINT, whose id is 480.
     */
    void visitYieldCurveKeyPoint();

    void visitYieldCurveLot();

    void visitTransaction();

    void visitTransactionCash();

    void visitSequence();

    void visitAdditionnalProcess();

    void visitYieldCurveType();

    void visitIndexLot();

    void visitGenericEntity();

    void visitWorkflowProcess();

    void visitSharedCategory();

    void visitReportingTable();

    void visitClassificationOverride();

    void visitFirm();

    void visitOrganisation();

    void visitComposite();

    void visitPortfolioReturn();

    void visitFirmResult();

    void visitCommentCategoryLg();

    void visitCommentLg();

    void visitCommentCategory();

    void visitComment();

    void visitReportingTag();

    void visitFee();

    void visitFeeVersion();

    void visitFeeScale();

    void visitFeeAssociation();

    void visitCompositeLot();

    void visitCompositeReferenceBmk();

    void visitOST();

    void visitBenchmarkDefinition();

    void visitBackEndLoad();

    void visitBackEndLoadRate();

    void visitCalcOptionValue();

    void visitCalcSetting();

    void visitHolding();

    void visitNAV();

    void visitFirmPortfAssoc();

    void visitFirmPeriodAssoc();

    void visitCompositeCurrencyAssoc();

    void visitCrossHoldings();

    void visitBenchmarkConfig();

    void visitPortfolioLanguage();

    void visitPeriod();

    void visitEffectOverrideRule();

    void visitEffectOverrideChange();

    /**
     * Reached only for UNDEFINED (-1). Ids that are simply unknown go to the functor's
     * undefinedEntityTypeId, never here.
     */
    void visitDefault();

    void visitReportingTemplate();

    void visitShareSourceHolding();

    void visitBenchmarkRebalancing();

    void visitShareBackfillSetting();

    void visitCompositeThreshold();

    void visitPortfolioManager();

    void visitPortfolioManagerAssoc();

    void visitAssetClassLot();

    void visitLinkedFundLot();

    void visitDataExtractFormat();

    void visitDataProvider();

    void visitThirdParty();

    void visitInstrumentCheckRule();

    void visitInstrumentCheckTemplate();

    void visitCompositeStrategyRule();

    void visitCompositeStrategyAssoc();

    void visitEntityType();

    void visitCalendar();

    void visitPortfolioValidationState();

    void visitInstrumentExternalCode();
  }

  /**
   * Returns the same single key field as getGenericEntityIdField, cast for callers that expect
   * integer ids. The cast only checks that the field is an AbstractField; its Integer type
   * argument is erased and not verified, so a differently typed key shows up only when a value
   * read through it is used as an Integer.
   */
  public static AbstractField<Integer> getEntityIdField(ObjectType entityTypeType) {
    return (AbstractField<Integer>) getGenericEntityIdField(entityTypeType);
  }

  /**
   * Requires the object type to declare exactly one key field and returns it. An empty key list
   * raises a MessageException with msg.entityIdField.empty, and two or more raise
   * msg.entityIdField.moreThanOne, so types with a multi-field key cannot be addressed through one
   * entity id.
   */
  public static Field getGenericEntityIdField(ObjectType entityTypeType) {
    List<Field> keyFields = entityTypeType.getKeyFields();
    if (keyFields.isEmpty()) {
      throw new MessageException(Message.error("msg.entityIdField.empty"));
    }
    if (keyFields.size() > 1) {
      throw new MessageException(Message.error("msg.entityIdField.moreThanOne"));
    }
    return keyFields.get(0);
  }

  /**
   * Reverse of getObjectTypeFromEntityType, done as a chain of equality checks against each type's
   * INSTANCE. The first match returns, and a type that matches none returns null rather than
   * UNDEFINED. Several types share an id: PortfolioType and PortfolioLifePeriodType both give
   * PORTFOLIO, and ATTRInstrRefType and InstrumentType both give INSTRUMENT. The round trip is
   * therefore not always symmetric.
   */
  public static Integer getEntityTypeFromObjectType(ObjectType objectType) {
    if (PortfolioType.INSTANCE.equals(objectType)) {
      return PORTFOLIO;
    }
    if (ATTRHoldingType.INSTANCE.equals(objectType)) {
      return HOLDING;
    }
    if (ShareNetValueType.INSTANCE.equals(objectType)) {
      return NET_VALUE;
    }
    if (PortfolioLotType.INSTANCE.equals(objectType)) {
      return PORTFOLIO_GROUP;
    }
    if (SettingGroupType.INSTANCE.equals(objectType)) {
      return SETTING_GROUP;
    }
    if (TotalReturnSettingType.INSTANCE.equals(objectType)) {
      return TOTAL_RETURN_SETTING;
    }
    if (BenchmarkType.INSTANCE.equals(objectType)) {
      return BENCHMARK;
    }
    if (BenchmarkDefinitionType.INSTANCE.equals(objectType)) {
      return BENCHMARK_DEFINITION;
    }
    if (BenchmarkRebalancingType.INSTANCE.equals(objectType)) {
      return BENCHMARK_REBALANCING;
    }
    if (BenchmarkLotType.INSTANCE.equals(objectType)) {
      return BENCHMARK_GROUP;
    }
    // Both ATTRInstrRefType and, just below, InstrumentType map to INSTRUMENT. Going back, the
    // conversion visitor yields ATTRInstrRefType only.
    if (ATTRInstrRefType.INSTANCE.equals(objectType)) {
      return INSTRUMENT;
    }
    if (InstrumentType.INSTANCE.equals(objectType)) {
      return INSTRUMENT;
    }
    if (CompositeIndexType.INSTANCE.equals(objectType)) {
      return INDEX;
    }
    if (AssetBreakdownSettingType.INSTANCE.equals(objectType)) {
      return ASSET_BREAKDOWN_SETTING;
    }
    if (AssetBreakdownSettingSlotType.INSTANCE.equals(objectType)) {
      return ASSET_ALLOC_SLOT;
    }
    if (TPortfConfigType.INSTANCE.equals(objectType)) {
      return T_PORTF_CONFIG;
    }
    if (UdSegmentType.INSTANCE.equals(objectType)) {
      return CLASSIFICATION;
    }
    if (PortfolioShareClassType.INSTANCE.equals(objectType)) {
      return PORTF_SHARE;
    }
    if (QuoteType.INSTANCE.equals(objectType)) {
      return QUOTE;
    }
    if (TCurrencyType.INSTANCE.equals(objectType)) {
      return CURRENCY;
    }
    if (CurrencyLotType.INSTANCE.equals(objectType)) {
      return CURRENCY_GROUP;
    }
    if (InstrumentIndicatorsType.INSTANCE.equals(objectType)) {
      return INSTRUMENT_INDICATORS;
    }
    if (RepAuditType.INSTANCE.equals(objectType)) {
      return REPORT_AUDIT;
    }
    if (KeyRatesType.INSTANCE.equals(objectType)) {
      return KEY_RATES;
    }
    if (TreatmentDefinitionType.INSTANCE.equals(objectType)) {
      return TREATMENT_DEFINITION;
    }
    if (DIFormatType.INSTANCE.equals(objectType)) {
      return DATA_IMPORT;
    }
    if (DISessionType.INSTANCE.equals(objectType)) {
      return DI_SESSION;
    }
    if (DIStreamType.INSTANCE.equals(objectType)) {
      return DI_STREAM;
    }
    if (YieldCurveType.INSTANCE.equals(objectType)) {
      return YIELD_CURVE;
    }
    if (YieldCurveKPType.INSTANCE.equals(objectType)) {
      return YIELD_CURVE_KEY_POINT;
    }
    if (YieldCurveLotType.INSTANCE.equals(objectType)) {
      return YIELD_CURVE_GROUP;
    }
    if (ATTRTransactionType.INSTANCE.equals(objectType)) {
      return TRANSACTION;
    }
    if (ATTRTransactionCashType.INSTANCE.equals(objectType)) {
      return CASH_TRANSACTION;
    }
    if (TYieldCurveTypeType.INSTANCE.equals(objectType)) {
      return YIELD_CURVE_TYPE;
    }
    if (IndexLotType.INSTANCE.equals(objectType)) {
      return INDEX_GROUP;
    }
    if (WFGenericEntityType.INSTANCE.equals(objectType)) {
      return GENERIC_ENTITY;
    }
    if (WFProcessType.INSTANCE.equals(objectType)) {
      return WORKFLOW_PROCESS;
    }
    if (PtfClassificationOverrideType.INSTANCE.equals(objectType)) {
      return CLASSIFICATION_OVERRIDE;
    }
    if (GipsFirmType.INSTANCE.equals(objectType)) {
      return FIRM;
    }
    if (GipsFirmAssocType.INSTANCE.equals(objectType)) {
      return FIRM_PORTF_ASSOC;
    }
    if (GipsFirmPeriodAssocType.INSTANCE.equals(objectType)) {
      return FIRM_PERIOD_ASSOC;
    }
    if (GipsOrganisationType.INSTANCE.equals(objectType)) {
      return ORGANISATION;
    }
    if (GipsCompositeType.INSTANCE.equals(objectType)) {
      return COMPOSITE;
    }
    if (GipsCompositeCurrencyAssocType.INSTANCE.equals(objectType)) {
      return REPORTING_CURRENCIES;
    }
    if (GipsCrossHoldingType.INSTANCE.equals(objectType)) {
      return CROSS_HOLDINGS;
    }
    if (GipsPortfolioReturnsType.INSTANCE.equals(objectType)) {
      return PORTFOLIO_RETURNS;
    }
    if (GipsFirmResultType.INSTANCE.equals(objectType)) {
      return FIRM_RESULT;
    }
    if (CommentCategoryLgType.INSTANCE.equals(objectType)) {
      return COMMENT_CATEGORY_LG;
    }
    if (CommentLgType.INSTANCE.equals(objectType)) {
      return COMMENT_LG;
    }
    if (CommentCategoryType.INSTANCE.equals(objectType)) {
      return COMMENT_CATEGORY;
    }
    if (CommentType.INSTANCE.equals(objectType)) {
      return COMMENT;
    }
    if (ReportingTagType.INSTANCE.equals(objectType)) {
      return REPORTING_TAG;
    }
    // EXTERNAL_INDICATOR has no case in safeVisit, so this result cannot be passed on to
    // getObjectTypeFromEntityType or getEntityMo without reaching undefinedEntityTypeId.
    // INSTRUMENT_CHECK_ACK and TABLE_MODEL, returned further down, behave the same way.
    if (InstrFreeIndicatorsType.INSTANCE.equals(objectType)) {
      return EXTERNAL_INDICATOR;
    }
    if (FeeType.INSTANCE.equals(objectType)) {
      return FEE;
    }
    if (FeeVersionType.INSTANCE.equals(objectType)) {
      return FEE_VERSION;
    }
    if (FeeScaleType.INSTANCE.equals(objectType)) {
      return FEE_SCALE;
    }
    if (FeeAssocType.INSTANCE.equals(objectType)) {
      return FEE_ASSOCIATION;
    }
    if (GipsReferenceAssocType.INSTANCE.equals(objectType)) {
      return COMPOSITE_BMK_ASSOC;
    }
    if (ATTRCorpActionType.INSTANCE.equals(objectType)) {
      return OST;
    }
    if (BackEndLoadType.INSTANCE.equals(objectType)) {
      return BACK_END_LOAD;
    }
    if (BackEndLoadRateType.INSTANCE.equals(objectType)) {
      return BACK_END_LOAD_RATE;
    }
    if (CalcSettingType.INSTANCE.equals(objectType)) {
      return CALC_SETTING;
    }
    if (CalcOptionValueType.INSTANCE.equals(objectType)) {
      return CALC_OPTION_VALUE;
    }
    if (PortfolioLanguageType.INSTANCE.equals(objectType)) {
      return PORTFOLIO_LANGUAGE;
    }
    // TFrequencyType is the object type of PERIOD in both directions.
    if (TFrequencyType.INSTANCE.equals(objectType)) {
      return PERIOD;
    }
    if (EffectOverrideChangeType.INSTANCE.equals(objectType)) {
      return EFFECT_OVERRIDE_CHANGE;
    }
    if (EffectOverrideRuleType.INSTANCE.equals(objectType)) {
      return EFFECT_OVERRIDE_RULE;
    }
    if (RepTemplateType.INSTANCE.equals(objectType)) {
      return REPORTING_TEMPLATE;
    }
    if (ShareSourceHoldingType.INSTANCE.equals(objectType)) {
      return SHARE_SOURCE_HOLDING;
    }
    if (ShareBackfillSettingType.INSTANCE.equals(objectType)) {
      return SHARE_BACKFILL_SETTING;
    }
    if (GipsThresholdCheckType.INSTANCE.equals(objectType)) {
      return COMPOSITE_THRESHOLD;
    }
    if (PortfolioManagerType.INSTANCE.equals(objectType)) {
      return PORTFOLIO_MANAGER;
    }
    if (PortfolioManagerAssocType.INSTANCE.equals(objectType)) {
      return PORTFOLIO_MANAGER_ASSOC;
    }
    if (CompositeLotType.INSTANCE.equals(objectType)) {
      return COMPOSITE_GROUP;
    }
    if (AssetClassLotType.INSTANCE.equals(objectType)) {
      return ASSET_CLASS_LOT;
    }
    if (LinkedFundLotType.INSTANCE.equals(objectType)) {
      return LINKED_FUND_LOT;
    }
    if (DETemplateType.INSTANCE.equals(objectType)) {
      return DE_FORMAT;
    }
    if (TDataProviderType.INSTANCE.equals(objectType)) {
      return DATA_PROVIDER;
    }
    // Second source of PORTFOLIO after PortfolioType, tested much later in the chain. Converting
    // PORTFOLIO back gives PortfolioType, never PortfolioLifePeriodType.
    if (PortfolioLifePeriodType.INSTANCE.equals(objectType)) {
      return PORTFOLIO;
    }
    if(InstrumentCheckRuleType.INSTANCE.equals(objectType)){
      return INSTRUMENT_CHECK_RULE;
    }
    if(InstrumentCheckTemplateType.INSTANCE.equals(objectType)){
      return INSTRUMENT_CHECK_TEMPLATE;
    }
    if (CompositeStrategyRuleType.INSTANCE.equals(objectType)){
      return COMPOSITE_STRATEGY_RULE;
    }
    if (InstrumentCheckAckType.INSTANCE.equals(objectType)){
      return INSTRUMENT_CHECK_ACK;
    }
    if (CompositeStrategyAssocType.INSTANCE.equals(objectType)){
      return COMPOSITE_STRATEGY_ASSOC;
    }
    if(CalendarType.INSTANCE.equals(objectType)){
      return CALENDAR;
    }
    if (TableModelInstanceType.INSTANCE.equals(objectType)){
      return TABLE_MODEL;
    }
    if (PortfolioValidationStateType.INSTANCE.equals(objectType)) {
      return PORTFOLIO_VALIDATION_STATE;
    }
    if(InstrExternalCodeType.INSTANCE.equals(objectType)){
      return INSTRUMENT_EXTERNAL_CODE;
    }
    // Tested last: the typology's own INSTANCE maps to ENTITY_TYPE.
    if(INSTANCE.equals(objectType)){
      return ENTITY_TYPE;
    }

    // Reached when no check matched. Callers that unbox the result to int would throw
    // NullPointerException, so they need to test for null first.
    return null;
  }

  /**
   * Runs visit, and so DEFAULT, with a fresh ConvertToObjectTypeVisitor and returns what it
   * recorded. The parameter is an int, so a caller passing a null Integer fails on unboxing before
   * the null hook runs. Ids whose callback is empty (UNDEFINED, DI_FORMATED_DATA, SEQUENCE,
   * AGGREGATED_PTF_CATEGORY, REPORTING_TABLE) return null, and ids with no case throw
   * InvalidCodeException.
   */
  public static ObjectType getObjectTypeFromEntityType(int entityTypeId) {
    // A new visitor per call keeps one conversion's result field from being seen by another
    // caller, whether the calls run one after another or at the same time.
    ConvertToObjectTypeVisitor visitor = new ConvertToObjectTypeVisitor();
    visit(entityTypeId, visitor);
    return visitor.getObjectType();
  }

  /**
   * Visitor that records one ObjectType for each handled id. safeVisit calls at most one of its
   * methods, so after a visit the field holds either that callback's type or, for the empty
   * callbacks, null.
   */
  private static class ConvertToObjectTypeVisitor implements Visitor {

    /**
     * Starts null so that ids whose callbacks set nothing report no type.
     */
    private ObjectType objectType = null;

    ObjectType getObjectType() {
      return objectType;
    }

    @Override
    public void visitPortfolio() {
      objectType = PortfolioType.INSTANCE;
    }

    @Override
    public void visitPortfolioLot() {
      objectType = PortfolioLotType.INSTANCE;
    }

    @Override
    public void visitBenchmark() {
      objectType = BenchmarkType.INSTANCE;
    }

    @Override
    public void visitBenchmarkLot() {
      objectType = BenchmarkLotType.INSTANCE;
    }

    @Override
    public void visitInstrument() {
      // INSTRUMENT resolves to ATTRInstrRefType, while getEntityTypeFromObjectType accepts both it
      // and InstrumentType.
      objectType = ATTRInstrRefType.INSTANCE;
    }

    @Override
    public void visitIndex() {
      objectType = CompositeIndexType.INSTANCE;
    }

    @Override
    public void visitSharePerfSetting() {
      objectType = TotalReturnSettingType.INSTANCE;
    }

    @Override
    public void visitTCurrency() {
      objectType = TCurrencyType.INSTANCE;
    }

    @Override
    public void visitCurrencyLot() {
      objectType = CurrencyLotType.INSTANCE;
    }

    @Override
    public void visitAssetAllocSetting() {
      objectType = AssetBreakdownSettingType.INSTANCE;
    }

    @Override
    public void visitTPortfConfig() {
      objectType = TPortfConfigType.INSTANCE;
    }

    @Override
    public void visitShareGroup() {
      objectType = SettingGroupType.INSTANCE;
    }

    @Override
    public void visitBenchmarkInPortfShare() {
      // Gives the same result as visitBenchmark. The reverse lookup of BenchmarkType yields
      // BENCHMARK, not BENCHMARK_IN_PORTF_SHARE.
      objectType = BenchmarkType.INSTANCE;
    }

    @Override
    public void visitPortfShare() {
      objectType = PortfolioShareClassType.INSTANCE;
    }

    @Override
    public void visitReportAudit() {
      objectType = RepAuditType.INSTANCE;
    }

    @Override
    public void visitClassification() {
      objectType = UdSegmentType.INSTANCE;
    }

    @Override
    public void visitQuote() {
      objectType = QuoteType.INSTANCE;
    }

    @Override
    public void visitInstrumentIndicators() {
      objectType = InstrumentIndicatorsType.INSTANCE;
    }

    @Override
    public void visitKeyRates() {
      objectType = KeyRatesType.INSTANCE;
    }

    @Override
    public void visitAssetAllocationSlot() {
      objectType = AssetBreakdownSettingSlotType.INSTANCE;
    }

    @Override
    public void visitTreatmentDefinition() {
      objectType = TreatmentDefinitionType.INSTANCE;
    }

    @Override
    public void visitDataImport() {
      objectType = DIFormatType.INSTANCE;
    }

    /**
     * Left empty: DI_FORMATED_DATA has no object type here, so converting it returns null.
     */
    @Override
    public void visitFormatedData() {
    }

    @Override
    public void visitDISession() {
      objectType = DISessionType.INSTANCE;
    }

    @Override
    public void visitDIStream() {
      objectType = DIStreamType.INSTANCE;
    }

    @Override
    public void visitYieldCurve() {
      objectType = YieldCurveType.INSTANCE;
    }

    @Override
    public void visitYieldCurveKeyPoint() {
      objectType = YieldCurveKPType.INSTANCE;
    }

    @Override
    public void visitYieldCurveLot() {
      objectType = YieldCurveLotType.INSTANCE;
    }

    @Override
    public void visitTransaction() {
      objectType = ATTRTransactionType.INSTANCE;
    }

    @Override
    public void visitTransactionCash() {
      objectType = ATTRTransactionCashType.INSTANCE;
    }

    /**
     * Empty as well, so SEQUENCE converts to null, although MO_SEQUENCE registers it in the
     * typology.
     */
    @Override
    public void visitSequence() {
    }

    @Override
    public void visitAdditionnalProcess() {
      // Shares TreatmentDefinitionType with visitTreatmentDefinition. Converting that type back
      // yields TREATMENT_DEFINITION.
      objectType = TreatmentDefinitionType.INSTANCE;
    }

    @Override
    public void visitYieldCurveType() {
      objectType = TYieldCurveTypeType.INSTANCE;
    }

    @Override
    public void visitIndexLot() {
      objectType = IndexLotType.INSTANCE;
    }

    @Override
    public void visitGenericEntity() {
      objectType = WFGenericEntityType.INSTANCE;
    }

    @Override
    public void visitWorkflowProcess() {
      objectType = WFProcessType.INSTANCE;
    }

    /**
     * Empty: AGGREGATED_PTF_CATEGORY converts to null, and so does REPORTING_TABLE just below.
     */
    @Override
    public void visitSharedCategory() {
    }

    @Override
    public void visitReportingTable() {
    }

    @Override
    public void visitClassificationOverride() {
      objectType = PtfClassificationOverrideType.INSTANCE;
    }

    @Override
    public void visitFirm() {
      objectType = GipsFirmType.INSTANCE;
    }

    @Override
    public void visitFirmPortfAssoc() {
      objectType = GipsFirmAssocType.INSTANCE;
    }

    @Override
    public void visitFirmPeriodAssoc() {
      objectType = GipsFirmPeriodAssocType.INSTANCE;
    }

    @Override
    public void visitOrganisation() {
      objectType = GipsOrganisationType.INSTANCE;
    }

    @Override
    public void visitCompositeCurrencyAssoc() {
      objectType = GipsCompositeCurrencyAssocType.INSTANCE;
    }

    @Override
    public void visitCrossHoldings() {
      objectType = GipsCrossHoldingType.INSTANCE;
    }

    @Override
    public void visitComposite() {
      objectType = GipsCompositeType.INSTANCE;
    }

    @Override
    public void visitPortfolioReturn() {
      objectType = GipsPortfolioReturnsType.INSTANCE;
    }

    @Override
    public void visitFirmResult() {
      objectType = GipsFirmResultType.INSTANCE;
    }

    @Override
    public void visitCommentCategoryLg() {
      objectType = CommentCategoryLgType.INSTANCE;
    }

    @Override
    public void visitCommentLg() {
      objectType = CommentLgType.INSTANCE;
    }

    @Override
    public void visitCommentCategory() {
      objectType = CommentCategoryType.INSTANCE;
    }

    @Override
    public void visitComment() {
      objectType = CommentType.INSTANCE;
    }

    @Override
    public void visitReportingTag() {
      objectType = ReportingTagType.INSTANCE;
    }

    @Override
    public void visitFee() {
      objectType = FeeType.INSTANCE;
    }

    @Override
    public void visitFeeVersion() {
      objectType = FeeVersionType.INSTANCE;
    }

    @Override
    public void visitFeeScale() {
      objectType = FeeScaleType.INSTANCE;
    }

    @Override
    public void visitFeeAssociation() {
      objectType = FeeAssocType.INSTANCE;
    }

    @Override
    public void visitCompositeLot() {
      objectType = CompositeLotType.INSTANCE;
    }

    @Override
    public void visitCompositeReferenceBmk() {
      objectType = GipsReferenceAssocType.INSTANCE;
    }

    @Override
    public void visitBenchmarkDefinition() {
      objectType = BenchmarkDefinitionType.INSTANCE;
    }

    @Override
    public void visitBackEndLoad() {
      objectType = BackEndLoadType.INSTANCE;
    }

    @Override
    public void visitBackEndLoadRate() {
      objectType = BackEndLoadRateType.INSTANCE;
    }

    @Override
    public void visitCalcOptionValue() {
      objectType = CalcOptionValueType.INSTANCE;
    }

    @Override
    public void visitCalcSetting() {
      objectType = CalcSettingType.INSTANCE;
    }

    @Override
    public void visitHolding() {
      objectType = ATTRHoldingType.INSTANCE;
    }

    @Override
    public void visitNAV() {
      objectType = ShareNetValueType.INSTANCE;
    }

    @Override
    public void visitOST() {
      objectType = ATTRCorpActionType.INSTANCE;
    }

    @Override
    public void visitBenchmarkConfig() {
      // Shares TPortfConfigType with visitTPortfConfig, so BENCHMARK_CONFIG converted forward and
      // then back ends as T_PORTF_CONFIG.
      objectType = TPortfConfigType.INSTANCE;
    }

    @Override
    public void visitPortfolioLanguage() {
      objectType = PortfolioLanguageType.INSTANCE;
    }

    @Override
    public void visitPeriod() {
      objectType = TFrequencyType.INSTANCE;
    }

    @Override
    public void visitEffectOverrideRule() {
      objectType = EffectOverrideRuleType.INSTANCE;
    }

    @Override
    public void visitEffectOverrideChange() {
      objectType = EffectOverrideChangeType.INSTANCE;
    }

    @Override
    public void visitReportingTemplate() {
      objectType = RepTemplateType.INSTANCE;
    }

    @Override
    public void visitShareSourceHolding() {
      objectType = ShareSourceHoldingType.INSTANCE;
    }

    @Override
    public void visitBenchmarkRebalancing() {
      objectType = BenchmarkRebalancingType.INSTANCE;
    }

    @Override
    public void visitShareBackfillSetting() {
      objectType = ShareBackfillSettingType.INSTANCE;
    }

    @Override
    public void visitCompositeThreshold() {
      objectType = GipsThresholdCheckType.INSTANCE;
    }

    @Override
    public void visitPortfolioManager() {
      objectType = PortfolioManagerType.INSTANCE;
    }

    @Override
    public void visitPortfolioManagerAssoc() {
      objectType = PortfolioManagerAssocType.INSTANCE;
    }

    @Override
    public void visitAssetClassLot() {
      objectType = AssetClassLotType.INSTANCE;
    }

    @Override
    public void visitLinkedFundLot() {
      objectType = LinkedFundLotType.INSTANCE;
    }

    @Override
    public void visitDataExtractFormat() {
      objectType = DETemplateType.INSTANCE;
    }

    @Override
    public void visitDataProvider() {
      objectType = TDataProviderType.INSTANCE;
    }

    @Override
    public void visitThirdParty() {
      // THIRD_PARTY converts to ThirdPartyType. getEntityTypeFromObjectType has no check for that
      // type, so the reverse lookup returns null.
      objectType = ThirdPartyType.INSTANCE;
    }

    @Override
    public void visitInstrumentCheckRule() {
      objectType = InstrumentCheckRuleType.INSTANCE;
    }

    @Override
    public void visitInstrumentCheckTemplate() {
      objectType = InstrumentCheckTemplateType.INSTANCE;
    }

    @Override
    public void visitCompositeStrategyRule() {
      objectType = CompositeStrategyRuleType.INSTANCE;
    }

    @Override
    public void visitCompositeStrategyAssoc() {
      objectType = CompositeStrategyAssocType.INSTANCE;
    }

    @Override
    public void visitEntityType() {
      // Refers to the enclosing typology's own INSTANCE, closing the ENTITY_TYPE round trip.
      objectType = TEntityTypeType.INSTANCE;
    }

    @Override
    public void visitCalendar() {
      objectType = CalendarType.INSTANCE;
    }

    @Override
    public void visitPortfolioValidationState() {
      objectType = PortfolioValidationStateType.INSTANCE;
    }

    @Override
    public void visitInstrumentExternalCode() {
      objectType = InstrExternalCodeType.INSTANCE;
    }

    /**
     * Empty: UNDEFINED (-1) converts to null instead of throwing.
     */
    @Override
    public void visitDefault() {
    }
  }

  /**
   * Converts the type id to its ObjectType, then selects all fields of the object whose id field
   * equals entityId and returns it as a single ManagedObject. entityTypeId is unboxed on the way
   * into getObjectTypeFromEntityType. The id must be one whose conversion sets a type, because
   * getIdField is called on the result. UNDEFINED, SEQUENCE and the other null-converting ids are
   * not usable here.
   */
  public static ManagedObject getEntityMo(Integer entityTypeId, Integer entityId, Db db) {
    ObjectType objectType = getObjectTypeFromEntityType(entityTypeId);
    Field keyField = objectType.getIdField();
    // executeAsUniqueMo receives Query.MessageFunctor.DEFAULT, and that call decides what happens
    // when no object or more than one matches.
    return db.getQueryBuilder(objectType, Constraints.equal(keyField, entityId)).selectAll().getQuery().executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
  }

  /**
   * Single-id form of getEntityNames. It returns null when no object was found, because the map
   * then has no entry for entityId.
   */
  public static String getEntityName(Integer entityId, ObjectType objectType, Db db) {
    return getEntityNames(Collections.singleton(entityId), objectType, db).get(entityId);
  }

  /**
   * Builds an id-to-name map with one query: it selects the naming field that TypeStringifiers
   * gives for the type and keys each result by the id field. Ids with no matching object are
   * absent. For example, with ids [10, 11] and only 10 present, the result is {10=name}. The map
   * is presized to the input count, which may exceed the number of entries.
   */
  public static Map<Integer, String> getEntityNames(Collection<Integer> entityIds, ObjectType objectType, Db db) {
    MoList moList;
    StringField f;
    IntegerField keyField;
    // Composites are named after a portfolio. The query runs on PortfolioType, keeps composite ids
    // from entityIds and equates PortfolioType.ID with GipsCompositeType.ID, so each name comes
    // from the portfolio that shares the composite's id. Keys are read from PortfolioType.ID,
    // which under that equality is the composite id the caller passed.
    if (GipsCompositeType.INSTANCE.equals(objectType)) {
      f = TypeStringifiers.getNamingField(PortfolioType.INSTANCE);
      keyField = PortfolioType.ID;
      moList = db.getQueryBuilder(PortfolioType.INSTANCE,
          Constraints.and(Constraints.in(GipsCompositeType.ID, entityIds), Constraints.equal(PortfolioType.ID, GipsCompositeType.ID))).select(f).getQuery().executeAsMoList();
    } else {
      f = TypeStringifiers.getNamingField(objectType);
      // Assumes the type's id field is an IntegerField. A type with another kind of id field fails
      // here with ClassCastException.
      keyField = (IntegerField) objectType.getIdField();
      moList = db.getQueryBuilder(objectType, Constraints.in(keyField, entityIds)).select(f).getQuery().executeAsMoList();
    }
    Map<Integer, String> entityNames = new HashMap<>(entityIds.size());
    for (ManagedObject mo : moList) {
      // put replaces any earlier entry with the same key, so the last object read for an id
      // supplies its name.
      entityNames.put(mo.get(keyField), mo.get(f));
    }
    return entityNames;
  }

  /**
   * return true si l'entité est un lot, entendue comme un groupement d'autres entités.
   */
  public static boolean isEntityLot(Integer entityTypeId) {
    // True for BENCHMARK_GROUP (15), COMPOSITE_GROUP (73), PORTFOLIO_GROUP (13), INDEX_GROUP (52)
    // and YIELD_CURVE_GROUP (49) only. The boxed id is compared with each constant through
    // IntegerUtils.equals, so other grouping ids, such as CURRENCY_GROUP (103), ASSET_CLASS_LOT or
    // LINKED_FUND_LOT, return false.
    return IntegerUtils.equals(BENCHMARK_GROUP, entityTypeId) || IntegerUtils.equals(COMPOSITE_GROUP, entityTypeId) || IntegerUtils.equals(
        PORTFOLIO_GROUP, entityTypeId) || IntegerUtils.equals(INDEX_GROUP, entityTypeId) || IntegerUtils.equals(YIELD_CURVE_GROUP, entityTypeId);
  }

  /**
   * Hooks that decide what safeVisit does on a null or an unknown id; implementations may throw or
   * record. After undefinedEntityTypeId returns, safeVisit returns too. nullEntityTypeId has to
   * throw, because the switch that follows unboxes the id and would otherwise throw
   * NullPointerException.
   */
  public interface EntityTypeExceptionFunctor {

    void nullEntityTypeId();

    void undefinedEntityTypeId(Integer entityTypeId);

    /**
     * Both default hooks throw InvalidCodeException, for example "Entity type id = 999 is not
     * managed" for 999. visit and, through it, getObjectTypeFromEntityType and getEntityMo use
     * this instance.
     */
    EntityTypeExceptionFunctor DEFAULT = new EntityTypeExceptionFunctor() {
      @Override
      public void nullEntityTypeId() {
        throw new InvalidCodeException("Entity Type Id is null");
      }

      @Override
      public void undefinedEntityTypeId(Integer entityTypeId) {
        throw new InvalidCodeException("Entity type id = " + entityTypeId + " is not managed");
      }
    };
  }

  /**
   * Named entries other code can reference directly. Text order makes them run after INSTANCE and
   * the fields, and before the static block below. MO_UNDEFINED is the only call with a fourth
   * argument, all dashes, and passes the literal -1 rather than UNDEFINED.
   */
  public static final MoTTypoType MO_UNDEFINED = builder.addInitialMo(-1, "-", "-", "-");
  public static final MoTTypoType MO_PORTFOLIO = builder.addInitialMo(PORTFOLIO, "PORTFOLIO", "Portfolio");
  public static final MoTTypoType MO_BENCHMARK = builder.addInitialMo(BENCHMARK, "BENCHMARK", "Benchmark");
  public static final MoTTypoType MO_INSTRUMENT = builder.addInitialMo(INSTRUMENT, "INSTRUMENT", "Instrument");
  public static final MoTTypoType MO_INDEX = builder.addInitialMo(INDEX, "INDEX", "Index");
  public static final MoTTypoType MO_SHARE = builder.addInitialMo(PORTF_SHARE, "SHARE", "Share");
  public static final MoTTypoType MO_PORTFOLIO_GROUP = builder.addInitialMo(PORTFOLIO_GROUP, "PORTFOLIO_GROUP", "Portfolio Group");
  public static final MoTTypoType MO_T_PORTF_CONFIG = builder.addInitialMo(T_PORTF_CONFIG, "PORTF_CONFIG", "Portfolio Configuration");
  public static final MoTTypoType MO_SETTING_GROUP = builder.addInitialMo(SETTING_GROUP, "SETTING_GROUP", "Setting Group");
  public static final MoTTypoType MO_BENCHMARK_SHARE = builder.addInitialMo(BENCHMARK_IN_PORTF_SHARE, "BENCHMARK_SHARE", "Benchmark Share");
  public static final MoTTypoType MO_REPORT_AUDIT = builder.addInitialMo(REPORT_AUDIT, "REPORT_AUDIT", "Report Audit");
  public static final MoTTypoType MO_ADDITIONNAL_PROCESS = builder.addInitialMo(ADDITIONNAL_PROCESS, "ADDITIONNAL_PROCESS", "Additionnal Process");
  public static final MoTTypoType MO_TREATMENT_DEFINITION = builder.addInitialMo(TREATMENT_DEFINITION, "TREATMENT_DEFINITION", "Treatment definition");
  public static final MoTTypoType MO_YIELD_CURVE = builder.addInitialMo(YIELD_CURVE, "YIELD_CURVE", "Yield Curve");
  public static final MoTTypoType MO_SEQUENCE = builder.addInitialMo(SEQUENCE, "SEQUENCE", "Sequence");
  public static final MoTTypoType MO_SHARED_CATEGORY = builder.addInitialMo(AGGREGATED_PTF_CATEGORY, "AGGREGATED_PORTFOLIO_CATEGORY",
      "Aggregated Portfolio Category");
  public static final MoTTypoType MO_FIRM = builder.addInitialMo(FIRM, "FIRM", "Firm");
  public static final MoTTypoType MO_COMPOSITE = builder.addInitialMo(COMPOSITE, "COMPOSITE", "Composite");
  public static final MoTTypoType MO_COMMENT = builder.addInitialMo(COMMENT, "COMMENT", "Comment");
  /**
   * BENCHMARK_CONFIG is registered under the code PTF_CONFIG_CURRENT_BMK, which differs from the
   * constant name, so a lookup by code must use the string given here.
   */
  public static final MoTTypoType MO_BENCHMARK_CONFIG = builder.addInitialMo(BENCHMARK_CONFIG, "PTF_CONFIG_CURRENT_BMK", "Ptf Config. (Current Bmk)");
  /**
   * GIPS_BENCHMARK and X_PERF have no switch case yet get named entries, so they exist in the
   * typology while safeVisit rejects them.
   */
  public static final MoTTypoType MO_GIPS_BENCHMARK = builder.addInitialMo(GIPS_BENCHMARK, "GIPS_BENCHMARK", "GIPS Benchmark");
  public static final MoTTypoType MO_X_PERF = builder.addInitialMo(X_PERF, "X_PERF", "X_PERF");
  public static final MoTTypoType MO_PORTFOLIO_VALIDATION_STATE = builder.addInitialMo(
          PORTFOLIO_VALIDATION_STATE, "PORTFOLIO_VALIDATION_STATE", "Portfolio Validation State");

  /**
   * Adds the two language entries for one id, English first and then French, through the builder
   * that produced LG_INSTANCE.
   */
  private static void registerLg(int entityType, String enName, String frName) {
    builder.addLgMo(entityType, "en", enName);
    builder.addLgMo(entityType, "fr", frName);
  }

  static {

    // Registers the remaining ids without keeping the returned MoTTypoType. Each call passes its
    // id explicitly.
    builder.addInitialMo(INSTRUMENT_CHECK_ACK, "INSTRUMENT_CHECK_ACK", "Acknowledgement");

    builder.addInitialMo(PERF_ATTRIBUTION, "PERF_ATTRIBUTION", "Perf Attribution");
    builder.addInitialMo(TRANSACTION, "TRANSACTION", "Transaction");
    builder.addInitialMo(CASH_TRANSACTION, "CASH_TRANSACTION", "Cash Transaction");
    builder.addInitialMo(NET_VALUE, "NET_VALUE", "Net Value");
    builder.addInitialMo(HOLDING, "HOLDING", "Holding");
    builder.addInitialMo(OST, "OST", "OST");
    builder.addInitialMo(INDEX_QUOTE, "INDEX_QUOTE", "Index Quote");
    // TYPOLOGY is registered with the code TYPOLOGY, but its English language label further down
    // is "Category".
    builder.addInitialMo(TYPOLOGY, "TYPOLOGY", "Typology");
    builder.addInitialMo(BENCHMARK_GROUP, "BENCHMARK_GROUP", "Benchmark Group");
    builder.addInitialMo(INSTRUMENT_GROUP, "INSTRUMENT_GROUP", "Instrument Group");
    builder.addInitialMo(TOTAL_RETURN_SETTING, "TOTAL_RETURN_SETTING", "Total Return Setting");
    builder.addInitialMo(CURRENCY, "CURRENCY", "Currency");

    builder.addInitialMo(PORTFOLIO_BUCKET_GROUP, "PORTFOLIO_BUCKET_GROUP", "Portfolio/Bucket Group");
    builder.addInitialMo(ASSET_BREAKDOWN_SETTING, "ASSET_ALLOC_SETTING", "Asset Alloc Setting");
    builder.addInitialMo(DISCLOSURES_FOOTNOTES, "COMPOSITE_DISCLOSURES_AND_FOOT_NOTES", "Composite Disclosures and Foot Notes");
    builder.addInitialMo(QUOTE, "QUOTE", "Quote");
    builder.addInitialMo(INSTRUMENT_INDICATORS, "INSTRUMENT_INDICATORS", "Instrument Indicators");
    builder.addInitialMo(KEY_RATES, "KEY_RATES", "Key Rates");
    builder.addInitialMo(ASSET_ALLOC_SLOT, "ASSET_ALLOCATION_SLOT", "Asset Allocation Slot");
    builder.addInitialMo(CLASSIFICATION, "CLASSIFICATION", "Classification");
    builder.addInitialMo(BUCKET, "BUCKET", "Bucket");
    builder.addInitialMo(DATA_IMPORT, "DATA_IMPORT", "Data Import");
    builder.addInitialMo(DI_FORMATED_DATA, "FORMATED_DATA", "Formated Data");
    builder.addInitialMo(DI_SESSION, "DI_SESSION", "DI Session");
    builder.addInitialMo(DI_STREAM, "DI_STREAM", "DI Stream");
    // Id 480 is registered under the code YIELD_CURVE_KEY_MATURITY, not under its constant name.
    builder.addInitialMo(YIELD_CURVE_KEY_POINT, "YIELD_CURVE_KEY_MATURITY", "Yield Curve Key Maturity");
    builder.addInitialMo(YIELD_CURVE_GROUP, "YIELD_CURVE_GROUP", "Yield Curve Group");

    builder.addInitialMo(YIELD_CURVE_TYPE, "YIELD_CURVE_TYPE", "Yield Curve Type");
    builder.addInitialMo(INDEX_GROUP, "INDEX_GROUP", "Index Group");
    builder.addInitialMo(GENERIC_ENTITY, "GENERIC_ENTITY", "Generic Entity");
    builder.addInitialMo(WORKFLOW_PROCESS, "WORKFLOW_PROCESS", "Workflow Process");
    builder.addInitialMo(THIRD_PARTY, "THIRD_PARTY", "Third Party");
    builder.addInitialMo(REPORTING_TABLE, "REPORTING_TABLE", "Reporting Table");
    builder.addInitialMo(CLASSIFICATION_OVERRIDE, "PORTFOLIO_CLASSIFICATION_OVERRIDE", "Portfolio Classification Override");
    // These two codes contain spaces, unlike the underscore codes around them, so comparisons by
    // code must match them exactly.
    builder.addInitialMo(FIRM_PORTF_ASSOC, "FIRM PORTFOLIOS ASSOCIATION", "Firm Portfolios Association");
    builder.addInitialMo(FIRM_PERIOD_ASSOC, "FIRM PERIODS ASSOCIATION", "Firm Periods Association");
    builder.addInitialMo(ORGANISATION, "ORGANISATION", "Organisation");
    builder.addInitialMo(REPORTING_CURRENCIES, "REPORTING_CURRENCIES", "Reporting Currencies");
    builder.addInitialMo(CROSS_HOLDINGS, "CROSS_HOLDINGS", "Cross Holdings");
    builder.addInitialMo(PORTFOLIO_RETURNS, "PORTFOLIO_RETURNS", "Portfolio Returns");
    builder.addInitialMo(FIRM_RESULT, "FIRM_RESULT", "Firm Result");
    builder.addInitialMo(COMMENT_LG, "COMMENT_LG", "Comment Lg");
    builder.addInitialMo(COMMENT_CATEGORY, "COMMENT_CATEGORY", "Comment Category");
    builder.addInitialMo(COMMENT_CATEGORY_LG, "COMMENT_CATEGORY_LG", "Comment Category Lg");
    builder.addInitialMo(REPORTING_TAG, "REPORTING_TAG", "Reporting Tag");
    builder.addInitialMo(EXTERNAL_INDICATOR, "EXTERNAL_INDICATOR", "External Indicator");
    builder.addInitialMo(FEE, "FEE", "Fee (TER / Fees Scales)");
    builder.addInitialMo(FEE_VERSION, "FEE_VERSION", "Fee Version (TER / Fees Scales)");
    builder.addInitialMo(FEE_SCALE, "FEE_SCALE", "Fee Scale");
    builder.addInitialMo(FEE_ASSOCIATION, "FEE_ASSOCIATION", "Fee Association");
    builder.addInitialMo(COMPOSITE_GROUP, "COMPOSITE_GROUP", "Composite Group");
    builder.addInitialMo(COMPOSITE_BMK_ASSOC, "COMPOSITE_BENCHMARKS_ASSOCIATIONS", "Composite Benchmarks Associations");
    builder.addInitialMo(BENCHMARK_DEFINITION, "BENCHMARK_DEFINITION", "Benchmark Definition");
    builder.addInitialMo(BACK_END_LOAD, "BACK_END_LOAD", "Back End Load");
    builder.addInitialMo(BACK_END_LOAD_RATE, "BACK_END_LOAD_RATE", "Back End Load Rate");
    // CALC_SETTING and CALC_OPTION_VALUE are registered as CALCULATION_OPTIONS and OPTIONS, not
    // under their constant names.
    builder.addInitialMo(CALC_SETTING, "CALCULATION_OPTIONS", "Calculation Options");
    builder.addInitialMo(CALC_OPTION_VALUE, "OPTIONS", "Options");
    builder.addInitialMo(PORTFOLIO_LANGUAGE, "PORTFOLIO_LANGUAGE", "Portfolio Language");
    builder.addInitialMo(PERIOD, "PERIOD", "Period");
    builder.addInitialMo(EFFECT_OVERRIDE_RULE, "EFFECT_OVERRIDE_RULE", "Effect Override Rule");
    builder.addInitialMo(EFFECT_OVERRIDE_CHANGE, "EFFECT_OVERRIDE_CHANGE", "Effect Override Change");
    builder.addInitialMo(REPORTING_TEMPLATE, "REPORTING_TEMPLATE", "Reporting Template");
    builder.addInitialMo(SHARE_SOURCE_HOLDING, "SHARE_SOURCE_HOLDING", "Source Holding For a Share");
    builder.addInitialMo(BENCHMARK_REBALANCING, "BENCHMARK_REBALANCING", "Benchmark Rebalancing");
    builder.addInitialMo(SHARE_BACKFILL_SETTING, "SHARE_BACKFILL_SETTING", "Share backfill setting");
    builder.addInitialMo(COMPOSITE_THRESHOLD, "COMPOSITE_THRESHOLD", "Composite threshold control");
    builder.addInitialMo(PORTFOLIO_MANAGER, "PORTFOLIO_MANAGER", "PORTFOLIO_MANAGER");
    // Code and name are both the string MO_PORTFOLIO_MANAGER_ASSOC, and the FUA_MANAGEMENT entry
    // below repeats that pattern with MO_FUA_MANAGEMENT.
    builder.addInitialMo(PORTFOLIO_MANAGER_ASSOC, "MO_PORTFOLIO_MANAGER_ASSOC", "MO_PORTFOLIO_MANAGER_ASSOC");
    builder.addInitialMo(FUA_MANAGEMENT, "MO_FUA_MANAGEMENT", "MO_FUA_MANAGEMENT");
    builder.addInitialMo(ASSET_CLASS_LOT, "ASSET_CLASS_LOT", "Asset class lot");
    builder.addInitialMo(LINKED_FUND_LOT, "LINKED_FUND_LOT", "Linked fund lot");
    builder.addInitialMo(DE_FORMAT, "DE_FORMAT", "Data Extract Template");
    builder.addInitialMo(DATA_PROVIDER, "DATA_PROVIDER", "Data Source");
    builder.addInitialMo(CURRENCY_GROUP, "CURRENCY_GROUP", "Currency Lot");
    builder.addInitialMo(COMPOSITE_RETURN_SETTING_ASSOC, "COMPOSITE_RETURN_SETTING_ASSOC", "Composite Return Setting Association");
    builder.addInitialMo(INSTRUMENT_CHECK_RULE, "INSTRUMENT_CHECK_RULE", "Instrument Check Rule");
    builder.addInitialMo(INSTRUMENT_CHECK_TEMPLATE, "INSTRUMENT_CHECK_TEMPLATE", "Instrument Check Template");
    builder.addInitialMo(COMPOSITE_STRATEGY_RULE, "COMPOSITE_STRATEGY_RULE", "Composite Strategy Rule");
    builder.addInitialMo(COMPOSITE_STRATEGY_ASSOC, "COMPOSITE_STRATEGY_ASSOC", "Composite Strategy Associations");
    builder.addInitialMo(ENTITY_TYPE, "ENTITY_TYPE", "Entity Type");
    builder.addInitialMo(CALENDAR, "CALENDAR", "Calendar");
    builder.addInitialMo(TABLE_MODEL, "TABLE_MODEL", "Table Model");
    builder.addInitialMo(INSTRUMENT_EXTERNAL_CODE, "INSTRUMENT_EXTERNAL_CODE", "Instrument Additional Code");

    // Language entries begin here. Every id given to registerLg is also registered above with
    // addInitialMo, either as an MO_ field or in this block. UNDEFINED, EFFECT_OVERRIDE_RULE and
    // EFFECT_OVERRIDE_CHANGE get no language entries.
    registerLg(CURRENCY_GROUP, "Currency group", "Lot de devises");
    registerLg(PORTFOLIO, "Portfolio", "Portefeuille");
    registerLg(BENCHMARK, "Benchmark", "Benchmark");
    registerLg(INSTRUMENT, "Instrument", "Instrument");
    registerLg(INDEX, "Index", "Indice");
    registerLg(PERF_ATTRIBUTION, "PerfAttribution", "Attrib de Perf");
    registerLg(TRANSACTION, "Transaction", "Transaction");
    registerLg(CASH_TRANSACTION, "CashTransaction", "Transaction de liquidité");
    registerLg(NET_VALUE, "NetValue", "Actif net");
    registerLg(HOLDING, "Holding", "Position");
    // The English label of OST is "Corporate Action", while its code and name stay OST.
    registerLg(OST, "Corporate Action", "OST");
    registerLg(PORTF_SHARE, "Share", "Part");
    registerLg(INDEX_QUOTE, "Index Quote", "Valeur d'indice");
    registerLg(PORTFOLIO_GROUP, "Portfolio Group", "Lot de portefeuilles");
    registerLg(TYPOLOGY, "Category", "Typologie");
    registerLg(BENCHMARK_GROUP, "Benchmark Group", "Lot de benchmark");
    registerLg(INSTRUMENT_GROUP, "Instrument Group", "Lot d'instrument");
    registerLg(TOTAL_RETURN_SETTING, "Performance Setting", "Paramètre de performances");
    registerLg(PORTFOLIO_BUCKET_GROUP, "Portfolio/Bucket Group", "Lot de portefeuille/poche");
    registerLg(ASSET_BREAKDOWN_SETTING, "Asset Alloc Setting", "Asset Alloc Setting");

    registerLg(T_PORTF_CONFIG, "Portfolio Configuration", "Configuration du portefeuille");
    registerLg(SETTING_GROUP, "Setting Group", "Groupe de paramétrages");
    registerLg(BENCHMARK_IN_PORTF_SHARE, "Benchmark share", "Benchmark part");
    registerLg(QUOTE, "Quote", "Cotation");
    registerLg(INSTRUMENT_INDICATORS, "Instrument Indicators", "Indicateurs des Instruments ");
    registerLg(REPORT_AUDIT, "Report Audit", "Report Audit");
    registerLg(KEY_RATES, "Key Rates", "Key Rates");
    registerLg(ADDITIONNAL_PROCESS, "Additionnal Process", "Traitement additionnel");
    registerLg(ASSET_ALLOC_SLOT, "Slot (Asset Allocation)", "Bloc (Asset Allocation)");
    registerLg(TREATMENT_DEFINITION, "Treatment definition", "Traitement definition");
    registerLg(CLASSIFICATION, "Classification", "Segmentation");
    registerLg(BUCKET, "Bucket", "Poche");
    registerLg(DI_FORMATED_DATA, "Formated Data", "Données Formatées");
    registerLg(DATA_IMPORT, "Data Import", "Import de données");
    registerLg(DI_SESSION, "Import Session", "Session d'Import");
    registerLg(DI_STREAM, "Import Stream", "Flux d'import");

    registerLg(YIELD_CURVE, "Yield Curve", "Courbe de taux");
    registerLg(YIELD_CURVE_KEY_POINT, "Yield Curve Key Maturity", "Maturité Courbe de taux");
    registerLg(YIELD_CURVE_GROUP, "Yield Curve Group", "Lot de courbe de taux");
    registerLg(SEQUENCE, "Treatments Sequence", "Séquence de traitements");
    registerLg(YIELD_CURVE_TYPE, "Yield Curve Type", "Type de courbe");
    registerLg(INDEX_GROUP, "Index Group", "Lot d'indices");
    registerLg(GENERIC_ENTITY, "Generic Entity", "Entité générique");
    registerLg(WORKFLOW_PROCESS, "Workflow Process", "Processus");

    registerLg(AGGREGATED_PTF_CATEGORY, "Aggregated Portfolio Category", "Typologie de portefeuille consolidé");
    registerLg(REPORTING_TABLE, "Reporting Table", "Table de reporting");
    registerLg(CLASSIFICATION_OVERRIDE, "Portfolio Classification Override", "Surcharge des classifications portefeuille");
    registerLg(FIRM, "Firm", "Firme");
    registerLg(FIRM_PORTF_ASSOC, "Firm Portfolios Association", "Association Firme/Portefeuilles");
    registerLg(FIRM_PERIOD_ASSOC, "Firm Periods Association", "Association Firme/Périodes");
    registerLg(ORGANISATION, "Organisation", "Organisation");

    registerLg(COMPOSITE, "Composite", "Composite");
    registerLg(PORTFOLIO_RETURNS, "Portfolio Returns", "Performances des portefeuilles");
    registerLg(FIRM_RESULT, "Firm Result", "Résultat de la firme");

    registerLg(COMMENT, "Comment", "Commentaire");
    registerLg(COMMENT_LG, "Comment (Translation)", "Commentaire (traduction)");
    registerLg(COMMENT_CATEGORY, "Comment Category", "Catégorie de commentaire");
    registerLg(COMMENT_CATEGORY_LG, "Comment Category (Translation)", "Catégorie de commentaire (traduction)");

    registerLg(REPORTING_TAG, "Reporting Tag", "Tag de reporting");
    registerLg(EXTERNAL_INDICATOR, "External Indicator", "Indicateur Externe");
    registerLg(FEE, "Fee", "Frais");
    registerLg(FEE_VERSION, "Fee Version", "Frais versionné");
    registerLg(FEE_SCALE, "Fee Scale", "Barème de Frais");
    registerLg(FEE_ASSOCIATION, "Fee Association", "Association de Frais");

    registerLg(COMPOSITE_GROUP, "Composites Group", "Lot de Composites");
    registerLg(COMPOSITE_BMK_ASSOC, "Composite Benchmarks Associations", "Associations de benchmark pour un composite");
    registerLg(BENCHMARK_DEFINITION, "Benchmark Definition", "Définition du benchmark");

    registerLg(BACK_END_LOAD, "Back End Load", "Frais de Sortie du Fonds");
    registerLg(BACK_END_LOAD_RATE, "Back End Load Rate", "Taux du Frais de Sortie du Fonds");
    registerLg(CALC_SETTING, "Calculation Options", "Options de calcul");
    registerLg(CALC_OPTION_VALUE, "Options", "Options");
    registerLg(CURRENCY, "Currency", "Devise");
    registerLg(REPORTING_CURRENCIES, "Reporting Currencies", "Devises de Reporting");
    registerLg(CROSS_HOLDINGS, "Cross Holdings", "Cross Holdings");
    registerLg(BENCHMARK_CONFIG, "Ptf Config. (Current Bmk)", "Config. Ptf (Dernier Bmk)");
    registerLg(PORTFOLIO_LANGUAGE, "Portfolio Language", "Langue du portefeuille");
    registerLg(PERIOD, "Period", "Période");

    registerLg(REPORTING_TEMPLATE, "Reporting Template", "Template de Génération");
    registerLg(SHARE_SOURCE_HOLDING, "Source Holding For a Share", "Position source de la part");
    registerLg(BENCHMARK_REBALANCING, "Benchmark Rebalancing", "Rebalancement du benchmark");
    registerLg(SHARE_BACKFILL_SETTING, "Backfill Setting For a Share", "Paramètre de backfill de la part");
    registerLg(COMPOSITE_THRESHOLD, "Composite threshold control", "Seuils de contrôle des composites");
    registerLg(PORTFOLIO_MANAGER, "Portfolio Manager", "Gérant");
    registerLg(PORTFOLIO_MANAGER_ASSOC, "Portfolio Manager Portfolios Association", "Association Gérant/Portefeuilles");

    // Ids without a switch case, such as DISCLOSURES_FOOTNOTES, X_PERF and FUA_MANAGEMENT, get
    // labels like the rest, so they can be displayed even though safeVisit rejects them.
    registerLg(DISCLOSURES_FOOTNOTES, "Disclosures & Footnotes", "Commentaires");
    registerLg(X_PERF, "XPerf", "XPerf");
    registerLg(FUA_MANAGEMENT, "Fund Universe Analysis", "Analyses d'univers de fonds");
    registerLg(ASSET_CLASS_LOT, "Asset class lot", "Lot de classes d'actifs");
    registerLg(LINKED_FUND_LOT, "Linked fund lot", "Lot de linked funds");
    registerLg(GIPS_BENCHMARK, "GIPS Benchmark", "Benchmark GIPS");
    registerLg(DE_FORMAT, "Data Extract Template", "Modèle d'extraction de données");
    registerLg(DATA_PROVIDER, "Data Source", "Source de données");
    registerLg(THIRD_PARTY, "Third Party", "Personne morale");
    registerLg(COMPOSITE_RETURN_SETTING_ASSOC, "Composite Return Setting Association", "Association Composite/Paramétrage des performances de Composite");
    registerLg(INSTRUMENT_CHECK_RULE, "Instrument Check Rule", "Règle de contrôle de données instruments");
    registerLg(INSTRUMENT_CHECK_TEMPLATE, "Instrument Check Template","Modèle de contrôle de données instruments");
    registerLg(COMPOSITE_STRATEGY_RULE, "Composite Strategy Rule", "Règle pour la stratégie composite");
    registerLg(COMPOSITE_STRATEGY_ASSOC, "Composite Strategy Associations", "Associations des règles pour la stratégie composite");
    registerLg(ENTITY_TYPE, "Entity Type", "Type d'entité");
    registerLg(INSTRUMENT_CHECK_ACK, "Acknowledgement", "Acquittement");
    registerLg(CALENDAR, "Calendar", "Calendrier");
    registerLg(TABLE_MODEL, "Table Model", "Modèle de tableaux");
    registerLg(PORTFOLIO_VALIDATION_STATE, "Portfolio Validation State","Portfolio Validation State");
    registerLg(INSTRUMENT_EXTERNAL_CODE, "Additional Security Code", "Code additionel instruments");

  }

}

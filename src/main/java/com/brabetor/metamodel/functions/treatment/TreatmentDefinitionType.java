/*
 * Describes the treatment-definition entity: its table, columns, key, unique code, display fields,
 * security-group field and translated name and description. It also holds the integer ids of the
 * known treatment definitions, plus helpers that return fixed groups of those ids or test whether
 * an id belongs to a group. Other helpers build id lists at run time by scanning a repository of
 * treatment types, taking each matching type's functor and reading the ID field of its treatment
 * definition. visit maps one id to exactly one callback on a Visitor, and any id without a case
 * goes to visitDefault.
 */
package com.brabetor.metamodel.functions.treatment;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FunctionalKeyUtils;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.metadescription.DocCategory;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.functions.treatment.group.UDPGroupType;
import com.brabetor.metamodel.misc.FolderType;
import com.brabetor.metamodel.tech.securitygroup.SecurityGroupUtils;
import com.brabetor.metamodel.typology.TTreatmentTypeType;
import com.brabetor.treatments.TreatmentFunctor;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Every member is static. When the class loads, the field initializers run in textual order and
 * then the static block runs, so all columns are declared on the builder before the key, index,
 * display fields and registrations are applied to them.
 */
public class TreatmentDefinitionType {

    /**
     * Every field below is created through FieldFactory.init on this one builder. The builder maps
     * the entity to table TREATMENT_DEF, marks it as a system type and files it for documentation
     * under the processes category.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TreatmentDefinition")
        .setTableName("TREATMENT_DEF")
        .setAsSystem()
        .asDocumentable(DocCategory.PROCESSES);

    /**
     * Taken from the builder before any field is declared. The fields, key and registrations below
     * are applied afterwards to this same builder, and the static block passes INSTANCE to the
     * security-group and functional-key registrations.
     */
    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Non-null integer column. The static block makes it the key, and every repository-scanning
     * getter below reads this field from each treatment definition it finds.
     */
    public static final IntegerField ID = FieldFactory.init(builder, "treatmentId", "TREATMENT_ID")
        .setNullAllowed(false)
        .asInteger();
    /**
     * Link to a treatment-type entity. Nullability is not set here, so the builder's default
     * applies.
     */
    public static final LinkField TYPE = FieldFactory.init(builder, "treatmentTypeId", "TREATMENT_TYPE_ID")
        .asLink(TTreatmentTypeType.INSTANCE);
    /**
     * The static block registers this column as the naming field, and its translated counterpart
     * is set up in the postInit callback.
     */
    public static final StringField NAME = FieldFactory.init(builder, "treatmentName", "TREATMENT_NAME")
        .asString(255);
    /**
     * Same 80-character length as CODE, but only CODE is unique and registered as the code and
     * functional key.
     */
    public static final StringField TECH_CODE = FieldFactory.init(builder, "treatmentTechCode", "TREATMENT_TECH_CODE")
        .asString(80);
    /**
     * Unique column that the static block also registers as the stringifier code field and as the
     * functional key, so two definitions cannot share a code.
     */
    public static final StringField CODE = FieldFactory.init(builder, "treatmentCode", "TREATMENT_CODE")
        .setAsUnique()
        .asString(80);
    /**
     * Translated through the language entity in the postInit callback.
     */
    public static final StringField DESCRIPTION = FieldFactory.init(builder, "treatmentDescription", "TREATMENT_DESCRIPTION")
        .asString(255);
    /**
     * Nullable with no default value, unlike the four flags below, which default to false. An
     * unset value therefore stays null rather than becoming false.
     */
    public static final BooleanField IS_ASYNCHRONOUS = FieldFactory.init(builder, "isAsynchronous", "IS_ASYNCHRONOUS")
        .setNullAllowed(true)
        .asBoolean();
    /**
     * This flag and the three that follow are nullable booleans that default to false when no
     * value is given.
     */
    public static final BooleanField IS_UPDATE = FieldFactory.init(builder, "isUpdate", "IS_UPDATE")
        .setNullAllowed(true)
        .setDefaultValue(false)
        .asBoolean();
    public static final BooleanField DI_RESTRICTED = FieldFactory.init(builder, "diRestricted", "DI_RESTRICTED")
        .setNullAllowed(true)
        .setDefaultValue(false)
        .asBoolean();
    public static final BooleanField WS_RESTRICTED = FieldFactory.init(builder, "wsRestricted", "WS_RESTRICTED")
        .setNullAllowed(true)
        .setDefaultValue(false)
        .asBoolean();
    public static final BooleanField BY_PASS = FieldFactory.init(builder, "byPass", "BY_PASS")
        .setNullAllowed(true)
        .setDefaultValue(false)
        .asBoolean();
    /**
     * Optional link to a folder entity.
     */
    public static final LinkField FOLDER = FieldFactory.init(builder, "folder", "FOLDER")
        .setNullAllowed(true)
        .asLink(FolderType.INSTANCE);
    /**
     * Defaults to the shared security-group id when no group is given. The static block registers
     * it as the entity's group field through SecurityGroupUtils.
     */
    public static final LinkField UDP_GROUP_ID = FieldFactory.init(builder, "udpGroupId", "UDP_GROUP_ID")
        .setDefaultValue(SecurityGroupUtils.SHARED_GROUP_ID)
        .asLink(UDPGroupType.INSTANCE);
    /**
     * Nullable integer with no default. The unit is not stated in this code.
     */
    public static final IntegerField TIME_OUT = FieldFactory.init(builder, "timeout", "TIME_OUT")
        .setNullAllowed(true)
        .asInteger();

    /**
     * Negative value that has no case in visit, so visit(-100, v) calls v.visitDefault(). It is
     * not part of any id group returned below.
     */
    public static final int ALL_BONE_TREATMENTS = -100;

    /**
     * The ids from here on are compile-time constants. visit uses them as case labels, so any two
     * constants that are both case labels must have different values, or the switch will not
     * compile.
     */
    public static final int BRINSON_ATTRIB = 3;
    public static final int DERIVATIVE_ADJUSTMENT = 5;
    public static final int OPTION_INTEGRATION = 13;
    public static final int INSTRUMENT_INTEGRATION = 7;
    /**
     * Accepted by isSmsControl but left out of getSmsTreatmentDefIds, which returns only 8, 10 and
     * 14.
     */
    public static final int SMS_CONTROL = 15;
    public static final int SMS_BOND_CONTROL = 8;
    public static final int SMS_SHARE_CONTROL = 10;
    public static final int NET_VALUE_CONTROL = 14;
    public static final int BENCHMARK_VALORISATION = 11;
    public static final int ASSIMILATION = 12;
    /**
     * Not part of getCashTreatmentDefIds, which returns only 19, 20 and 21; visit sends it to
     * visitIntegrationCash.
     */
    public static final int INTEGRATION_CASH_ALL = 22;
    public static final int INTEGRATION_CASH_SMS_AJUSTMENT = 19;
    public static final int INTEGRATION_CASH_CREATE = 20;
    public static final int INTEGRATION_CASH_MISSING_HOLDING = 21;
    public static final int RISK_EX_ANTE = 25;
    public static final int RISK_EX_POST = 28;
    public static final int FIXED_INCOME = 29;
    public static final int ASSET_BREAKDOWN = 30;
    public static final int TOTAL_RETURN = 31;
    public static final int OST_NAV100_INTEGRATION = 32;
    /**
     * visit(3222, v) calls v.visitBackfill().
     */
    public static final int BACKFILL = 3222;
    public static final int REPORT_GENERATION = 33;
    public static final int REPORT_DELIVERY = 34;
    public static final int REPORT_RETRY_GENERATION = 35;
    public static final int RUN_WORKFLOW = 36;
    public static final int RUN_ADDITIONNAL_PROCESS = 37;
    public static final int GUISE_INDICATOR = 40;
    public static final int PURGE_TREATMENT_INFO = 41;
    public static final int CHECK_FILTERED_INDEX = 42;
    public static final int CHECK_CLASSIFICATION = 43;
    public static final int DATA_IMPORT = 44;
    public static final int PURGE_INSPECTION_RESULTS = 45;
    public static final int PURGE_DATA_IMPORT = 46;
    public static final int YIELD_CURVE_GENERATION = 47;
    public static final int LAUNCH_SEQUENCE = 48;
    public static final int PTF_VALUATION_ADJUSTMENT = 51;
    public static final int TRIGGER_WORKFLOW = 52;
    public static final int CHECK_WORKFLOW = 53;
    public static final int PURGE_WORKFLOW = 54;
    public static final int REPORT_FROM_TEMPLATE = 55;
    /**
     * Package-private, unlike most ids here, so only classes in this package can refer to it by
     * name. visit still dispatches 56 to visitChangeClosePeriod.
     */
    static final int CHANGE_CLOSED_PERIOD = 56;
    public static final int PORTFOLIO_REVALUATION = 57;
    public static final int PRICE_REVALUATION_PREPARATION = 58;
    /**
     * Package-private and without a case in visit, so visit(59, v) calls v.visitDefault().
     */
    static final int INTEGRATION_OPTIM_TABLE = 59;
    public static final int PORTFOLIO_DOUBLE_COUNTING = 60;
    public static final int PURGE_CROSS_HOLDINGS = 61;
    public static final int ASSET_ALLOCATION = 62;
    public static final int HOLDINGS_SIMULATION = 63;

    /**
     * Ids in the 1100 and 2100 ranges. Of these, 2100, 2101 and 2102 are among the six ids that
     * isPurgeTreatment accepts.
     */
    public static final int      CHECK_BENCHMARK_VALORISATION = 1100;
    public static final int      CHECK_BENCHMARK_CONSISTENCY = 1101;
    public static final int      PURGE_EQUITY_DATA = 2100;
    public static final int              PURGE_TOTAL_RETURN = 2101;
    public static final int              PURGE_FIA_DATA = 2102;
    public static final int      MANUAL_VALIDATION = 2104;

    /**
     * 300-range ids. The declaration order differs from the numeric order (305 comes before 304),
     * which has no effect on any lookup here.
     */
    public static final int      CHECK_MISSING_INDEX_LEVEL = 300;
    public static final int      CHECK_MISSING_HOLDINGS = 302;
    public static final int      CHECK_INDEX_CONSTITUENT_CONSISTENCY = 305;
    public static final int      CHECK_MISSING_PTF_NAV = 304;

    /**
     * Package-private ids that visit dispatches to visitCheckAssetCashflow and
     * visitCheckClassificationChanges.
     */
    static final int      CHECK_ASSET_CASHFLOW = 316;
    static final int      CHECK_CLASSIFICATION_CHANGES = 317;

    /**
     * visit sends 319 to visitEqaCheckPtfPerfReconciliation, 320 to visitCheckIndexAbsoluteReturn
     * and 321 to visitEqaCheckPtfTotalReturnVsDecomposedReturn, so the callback names do not
     * mirror the constant names.
     */
    static final int      EQA_CHECK_PTF_SIGNIFICANT_RETURN = 319;
    static final int      CHECK_INDEX_SIGNIFICANT_RETURNS = 320;
    public static final int      EQA_CHECK_ELEMENTARY_RETURN_RECONCILIATION = 321;

    /**
     * visit sends 325 to visitCheckDayByDayPtfReturn and 326 to visitIndexReturnReconciliation.
     */
    static final int      CHECK_TRANSACTION_CONSISTENCY = 325;
    static final int      CHECK_INDEX_RETURN_RECONCILIATION = 326;

    public static final int      CHECK_PORTFOLIOS_ASSOCIATIONS = 327;
    public static final int      CHECK_UNASSIGNED_PTF_IN_FIRM = 328;

    /**
     * 360 to 363 form the returns-consistency group. Adding 364 gives
     * getCompositeControlsTreatmentDefIds.
     */
    public static final int      CHECK_CURRENCY_MISSING_FX_RATES = 330;
    public static final int      DISPERSION_BETWEEN_COMPOSITE_PORTFOLIOS = 360;
    public static final int      CHECK_DISPERSION_BETWEEN_BENCHMARK_PORTFOLIOS = 361;
    public static final int      CHECK_DISPERSION_BETWEEN_COMPOSITE_BENCHMARKS = 362;
    public static final int      CHECK_DISPERSION_SPREAD_OF_RETURN = 363;
    public static final int      CHECK_MIN_MAX_ACCOUNT_SIZE = 364;
    public static final int      CHECK_COMPOSITE_WITHOUT_BENCHMARK = 365;

    /**
     * None of 366 to 370 has a case in visit, so each reaches visitDefault. None of them appears
     * in any fixed group below.
     */
    static final int PURGE_COMPOSITE_CHECKS_MISSING_DATA_RESULTS = 366;
    static final int PURGE_COMPOSITE_CHECKS_RETURN_CONSISTENCY_RESULTS = 367;
    static final int PURGE_COMPOSITE_CHECKS_MIN_MAX_ACCOUNT_SIZE_RESULTS = 368;
    static final int PURGE_COMPOSITE_CHECKS_WITHOUT_BENCHMARK_ASSIGNED_RESULTS = 369;
    static final int      PURGE_COMPOSITE_CHECKS_PORTFOLIOS_ASSOCIATIONS_COMPOSITE_RESULTS = 370;


    /**
     * visit sends 344 to visitComputeResults and 347 to visitComputeAUM. 346 is the only id of
     * this block listed in getGipsControlsTreatmentDefIds.
     */
    public static final int      COMPUTE_PORTFOLIO_RETURNS = 340;
    public static final int      PURGE_COMPOSITE_DATA = 341;
    public static final int      PURGE_CHECKS_RESULTS = 342;
    static final int      CHECK_UNASSIGNED_COMPOSITE = 343;
    public static final int      COMPOSITE_COMPUTE_RESULTS = 344;
    public static final int      PURGE_COMPOSITE_RESULTS = 345;
    static final int      COMPOSITE_MEMBERSHIPS_CHANGES = 346;
    public static final int       COMPUTE_FIRM_AUM = 347;
    public static final int       PURGE_FIRM_AUM_RESULTS = 348;

    /**
     * Package-private ids that visit dispatches to the three recompute-after-impact callbacks.
     */
    static final int  RECOMPUTE_FIRM_AUM = 349;
    static final int  RECOMPUTE_PTF_RETURN = 350;
    static final int  RECOMPUTE_COMPOSITE_RESULT = 351;

    public static final int       CHECK_PORTFOLIO = 400;
    public static final int       CHECK_INDEX = 401;

    public static final int       PURGE_ASSET_BREAKDOWN = 402;
    public static final int       PURGE_RISK_EX_POST = 403;
    public static final int       PURGE_RISK_EX_ANTE = 404;
    public static final int       CHECK_FIRM = 405;
    public static final int       CHECK_COMPOSITE = 406;
    public static final int       PURGE_RISK_AMPERE = 407;
    public static final int       RISK_AMPERE = 408;
    public static final int       PORTFOLIO_RETURNS_MARKET_VALUES_CHECK = 409;
    public static final int       PORTFOLIO_RETURNS_CHECK = 410;
    public static final int       PORTFOLIO_RETURNS_BMK_CHECK = 411;
    public static final int       KIID = 412;
    public static final int        TOTAL_RETURN_AND_KIID = 413;
    /**
     * 423 and 424 are declared before 414 and 415, which affects no lookup. 423 goes to
     * visitRecomputeTotalReturnAfterImpact, while 424 has no case and reaches visitDefault.
     */
    public static final int         IMPACT_TOTAL_RETURN = 423;
    public static final int         IMPACT_ANALYSIS_RECOMPUTE = 424;
    public static final int       RISK_EX_ANTE_MULTI_FACTOR = 414;
    public static final int       PURGE_RISK_EX_ANTE_MULTI_FACTOR = 415;

    /**
     * visit(300001, v) calls v.visitIntegrationIndexCoefficient().
     */
    public static final int       INTEGR_INDEXCOEF = 300001;

    public static final int       CHECK_MGT_COMMENT = 416;

    /**
     * visit routes each of these four ids to a callback whose name ends in RiskExAnteMultiFactor,
     * for example 417 to visitCheckAnalyticsRiskExAnteMultiFactor.
     */
    static final int        CHECK_ANALYTICS = 417;
    static final int       CHECK_PRICES = 418;
    static final int       CHECK_YIELD_CURVES = 419;
    static final int       CHECK_EXCHANGE_RATES = 420;

    /**
     * 421 goes to visitFiaCheckPtfTotalReturnVsDecomposedReturn and 422 to
     * visitFiaCheckPtfPerfReconciliation.
     */
    static final int       FIA_CHECK_ELEMENTARY_RETURN_RECONCILIATION = 421;
    static final int      FIA_CHECK_PTF_SIGNIFICANT_RETURN = 422;

    public static final int INSTR_VOLATILITY_EFFECT = 477;
    public static final int PURGE_VOLATILITY_DURATION = 478;
    public static final int PURGE_VOLATILITY_SURFACE = 479;
    public static final int IA_RECOMPUTE_VALUATIONS = 480;
    public static final int IA_DEPENDENCY_ENTITY_RESOLVER = 475;
    public static final int IA_DEPENDENCY_ENTITY_PURGER = 476;
    /**
     * Has no case in visit, so visit(481, v) calls v.visitDefault().
     */
    static final int INSTR_EXTERNAL_CODES_UPDATER = 481;
    public static final int LINKED_FUND_VALUATION = 482;
    static final int RIMES_VALIDATION = 483;

    public static final int DATA_EXTRACT = 484;

    public static final int FIA_DATA_CONTROL = 485;
    public static final int PURGE_FIA_DATA_CONTROL = 486;

    /**
     * 489, 490 and 491 are in getMissingDataControlsTreatmentDefIds, but
     * isMissingDataControlsTreatment returns false for them.
     */
    public static final int IRR = 487;
    public static final int PURGE_IRR_RESULTS = 488;
    public static final int CHECK_MISSING_COMPOSITE_BENCHMARK_VALUATIONS = 489;
    public static final int CHECK_MISSING_FX_RATES = 490;
    public static final int CHECK_MISSING_RISK_FREE_RATES = 491;
    public static final int CHECK_PORTFOLIOS_NOT_ASSIGNED_TO_FIRM = 492;
    public static final int CHECK_PORTFOLIOS_WITH_SIGNIFICANT_CASHFLOW = 493;
    public static final int CHECK_COMPOSITES_WITHOUT_PORTFOLIO = 494;

    /**
     * None of 495 to 499 has a case in visit, so each reaches visitDefault.
     */
    static final int PURGE_CHECK_MISSING_COMPOSITE_BENCHMARK_VALUATIONS = 495;
    static final int PURGE_CHECK_MISSING_RATES = 496;
    static final int PURGE_CHECK_PORTFOLIOS_NOT_ASSIGNED_TO_FIRM = 497;
    static final int PURGE_CHECK_PORTFOLIOS_WITH_SIGNIFICANT_CASHFLOW = 498;
    static final int PURGE_CHECK_COMPOSITES_WITHOUT_PORTFOLIO = 499;

    public static final int PURGE_ASSET_ALLOCATION = 500;
    public static final int CHECK_INSTRUMENT_DATA = 501;
    public static final int PURGE_INSTRUMENT_DATA_CHECKS = 502;
    public static final int MIXED_SOURCES_ANALYTICS_GENERATION = 503;
    public static final int  LAUNCH_CHAINING = 504;
    public static final int  PURGE_CHAINING_RESULTS = 505;
    static final int  UPDATE_FACTSET_PORTFOLIO_FLAG = 506;
    /**
     * visit sends 507 to visitPortfolioInternalReturns and 509 to
     * visitPurgePortfolioDecomposedPerformanceResults.
     */
    public static final int PORTFOLIO_DECOMPOSED_PERFORMANCE = 507;
    public static final int CALENDAR_GENERATION = 508;
    public static final int PURGE_PORTFOLIO_DECOMPOSED_PERFORMANCE_DATA = 509;
    public static final int PURGE_CALENDAR_DAYS = 510;


    static {
        // Runs after every field initializer above, so ID already exists. addKey comes first so
        // that createIndexFromPk has a key to build the index from.
        builder.addKey(ID);
        builder.createIndexFromPk();
        // Registers NAME as the naming field and CODE as the code field used when definitions are
        // turned into strings.
        TypeStringifiers.setNamingField(builder, NAME);
        TypeStringifiers.setCodeField(builder, CODE);
        // Ties UDP_GROUP_ID, with its shared-group default, to this entity for security-group
        // handling.
        SecurityGroupUtils.registerEntityGroupIdField(INSTANCE, UDP_GROUP_ID);
        // Passes a lambda instead of calling createLg now, so TreatmentDefinitionLgType.INSTANCE
        // and its fields are read only when the builder runs its post-init callbacks. The lambda
        // sets the translated name from the language entity's NAME and maps DESCRIPTION onto its
        // DESCRIPTION.
        builder.postInit(
            () -> builder.createLg(TreatmentDefinitionLgType.INSTANCE)
                         .translateName(TreatmentDefinitionLgType.NAME)
                         .translate(DESCRIPTION, TreatmentDefinitionLgType.DESCRIPTION)
        );
        // Uses CODE, the unique column, as the functional key of the entity.
        FunctionalKeyUtils.registerFunctionalKey(INSTANCE, CODE);
    }

    /**
     * Hands one managed object straight to the shared builder. It is package-private, so only
     * classes in this package can add such objects.
     */
    static void addInitialMo(WritableManagedObject initialMo) {
        builder.add(initialMo);
    }

    /**
     * Returns a new array on each call, so a caller that changes it affects no other caller. It
     * holds 8, 10 and 14 but not 15, which isSmsControl also accepts.
     */
    public static Integer[] getSmsTreatmentDefIds(){
      return new Integer[]{SMS_BOND_CONTROL, SMS_SHARE_CONTROL, NET_VALUE_CONTROL};
    }

    /**
     * The four returns-consistency ids (360 to 363) plus 364, in that order, in a new array on
     * each call.
     */
    public static Integer[] getCompositeControlsTreatmentDefIds() {
        return new Integer[]{DISPERSION_BETWEEN_COMPOSITE_PORTFOLIOS, CHECK_DISPERSION_BETWEEN_BENCHMARK_PORTFOLIOS,
            CHECK_DISPERSION_BETWEEN_COMPOSITE_BENCHMARKS, CHECK_DISPERSION_SPREAD_OF_RETURN, CHECK_MIN_MAX_ACCOUNT_SIZE};
    }

    /**
     * A fixed list of 18 distinct ids, built without any repository, so it can differ from what
     * getGipsCheckDefIds derives from TreatmentsUtils.isGipsCheck. It includes the six
     * missing-data ids and the four dispersion ids, among others.
     */
    public static Integer[] getGipsControlsTreatmentDefIds() {
        return new Integer[]{PORTFOLIO_RETURNS_CHECK, PORTFOLIO_RETURNS_MARKET_VALUES_CHECK, PORTFOLIO_RETURNS_BMK_CHECK,
            CHECK_MISSING_COMPOSITE_BENCHMARK_VALUATIONS, CHECK_MISSING_FX_RATES, CHECK_MISSING_RISK_FREE_RATES,
            CHECK_MIN_MAX_ACCOUNT_SIZE, CHECK_COMPOSITE_WITHOUT_BENCHMARK, CHECK_PORTFOLIOS_ASSOCIATIONS,
            CHECK_UNASSIGNED_PTF_IN_FIRM, COMPOSITE_MEMBERSHIPS_CHANGES,
            CHECK_PORTFOLIOS_NOT_ASSIGNED_TO_FIRM, CHECK_PORTFOLIOS_WITH_SIGNIFICANT_CASHFLOW,
            CHECK_COMPOSITES_WITHOUT_PORTFOLIO, DISPERSION_BETWEEN_COMPOSITE_PORTFOLIOS, CHECK_DISPERSION_BETWEEN_BENCHMARK_PORTFOLIOS,
            CHECK_DISPERSION_BETWEEN_COMPOSITE_BENCHMARKS, CHECK_DISPERSION_SPREAD_OF_RETURN};
    }

    /**
     * Returns 19, 20 and 21 in a new array. 22, which visit sends to visitIntegrationCash, is not
     * included.
     */
    public static Integer[] getCashTreatmentDefIds(){
        return new Integer[]{INTEGRATION_CASH_SMS_AJUSTMENT, INTEGRATION_CASH_CREATE, INTEGRATION_CASH_MISSING_HOLDING};
    }

    /**
     * True for exactly six ids: 45, 41, 2100, 2102, 2101 and 46. Other ids whose constants have
     * PURGE in their name, such as PURGE_WORKFLOW (54) or PURGE_ASSET_BREAKDOWN (402), return
     * false.
     */
    public static boolean isPurgeTreatment( int treatmentDefId ) {
        return ((treatmentDefId == PURGE_INSPECTION_RESULTS) || (treatmentDefId == PURGE_TREATMENT_INFO)
            || (treatmentDefId == PURGE_EQUITY_DATA) || (treatmentDefId == PURGE_FIA_DATA)
            || (treatmentDefId == PURGE_TOTAL_RETURN) || (treatmentDefId == PURGE_DATA_IMPORT));
    }

    /**
     * True only for 410, 409 and 411. The id group returned by
     * getMissingDataControlsTreatmentDefIds also holds 489, 490 and 491, for which this test
     * returns false.
     */
    public static boolean isMissingDataControlsTreatment( int treatmentDefId ) {
        return ((treatmentDefId == PORTFOLIO_RETURNS_CHECK) || (treatmentDefId == PORTFOLIO_RETURNS_MARKET_VALUES_CHECK)
                || (treatmentDefId == PORTFOLIO_RETURNS_BMK_CHECK));
    }

    /**
     * Six ids in a new array: the three accepted by isMissingDataControlsTreatment followed by
     * 489, 490 and 491.
     */
    public static Integer[] getMissingDataControlsTreatmentDefIds() {
        return new Integer[]{PORTFOLIO_RETURNS_CHECK, PORTFOLIO_RETURNS_MARKET_VALUES_CHECK,
                PORTFOLIO_RETURNS_BMK_CHECK, CHECK_MISSING_COMPOSITE_BENCHMARK_VALUATIONS,
                CHECK_MISSING_FX_RATES, CHECK_MISSING_RISK_FREE_RATES};
    }

    /**
     * Accepts exactly the four ids that getReturnsConsistencyControlsTreatmentDefIds returns (360
     * to 363). For example, 364 returns false although it belongs to the composite-controls group.
     */
    public static boolean isReturnsConsistencyControlsTreatment( int treatmentDefId ) {
        return ((treatmentDefId == DISPERSION_BETWEEN_COMPOSITE_PORTFOLIOS)
            || (treatmentDefId == CHECK_DISPERSION_BETWEEN_BENCHMARK_PORTFOLIOS)
            || (treatmentDefId == CHECK_DISPERSION_BETWEEN_COMPOSITE_BENCHMARKS)
            || (treatmentDefId == CHECK_DISPERSION_SPREAD_OF_RETURN));
    }

    /**
     * The same four ids as isReturnsConsistencyControlsTreatment, in the same order, in a new
     * array on each call.
     */
    public static Integer[] getReturnsConsistencyControlsTreatmentDefIds() {
        return new Integer[]{DISPERSION_BETWEEN_COMPOSITE_PORTFOLIOS,
                CHECK_DISPERSION_BETWEEN_BENCHMARK_PORTFOLIOS,
                CHECK_DISPERSION_BETWEEN_COMPOSITE_BENCHMARKS,
                CHECK_DISPERSION_SPREAD_OF_RETURN};
    }

    /**
     * Reads the ids from the two definition instances at call time rather than from constants, so
     * the result follows whatever ids those instances carry.
     */
    public static Integer[] getTotalReturnTreatmendDefs() {
        return new Integer[]{TreatmentDefinitionInstances.MO_TOTAL_RETURN.getId(), TreatmentDefinitionInstances.MO_KIID.getId()};
    }

    /**
     * Builds a new ArrayList with a single element on each call, so a caller may add to it or
     * remove from it without affecting other callers.
     */
    public static List<Integer> getDeprecatedAttribTreatmentDefIds() {
        List<Integer> excludedTreatmentTypeIds = new ArrayList<>();
        excludedTreatmentTypeIds.add(TreatmentDefinitionInstances.MO_OPTION_INTEGRATION.getId());
        return excludedTreatmentTypeIds;
    }

    /**
     * Scans the repository in its iteration order and keeps the types that
     * TreatmentsUtils.isPortfolioCheck accepts. For each one it takes the functor, gets the
     * functor's treatment definition and reads its ID. Duplicates are not removed, so two types
     * sharing a definition put its id in twice. An empty repository, or one with no match, yields
     * an empty array.
     */
    public static Integer[] getPortfolioCheckDefIds(ObjectTypesRepository treatmentTypeRepository) {
        List<Integer> ids = new ArrayList<>();

        for (ObjectType treatmentType : treatmentTypeRepository) {
            if (TreatmentsUtils.isPortfolioCheck(treatmentType)) {
                // Each matched type is resolved through its functor to its definition object, and
                // the ID column of that object is the value collected.
                TreatmentFunctor functor = TreatmentsUtils.getFunctor(treatmentType);
                TreatmentDefinitionInstances.MoTreatmentDefinitionType treatmentDef = functor.getTreatmentDef();
                ids.add(treatmentDef.get(TreatmentDefinitionType.ID));
            }
        }

        // The array is sized exactly to the number of collected ids, so toArray fills it without
        // any trailing slots.
        return ids.toArray(new Integer[ids.size()]);
    }

    /**
     * Same scan as getPortfolioCheckDefIds, but it keeps types that
     * TreatmentsUtils.isClassificationCheck accepts.
     */
    public static Integer[] getClassificationCheckDefIds(ObjectTypesRepository treatmentTypeRepository) {
        List<Integer> ids = new ArrayList<>();

        for (ObjectType treatmentType : treatmentTypeRepository) {
            if (TreatmentsUtils.isClassificationCheck(treatmentType)) {
                TreatmentFunctor functor = TreatmentsUtils.getFunctor(treatmentType);
                TreatmentDefinitionInstances.MoTreatmentDefinitionType treatmentDef = functor.getTreatmentDef();
                ids.add(treatmentDef.get(TreatmentDefinitionType.ID));
            }
        }

        return ids.toArray(new Integer[ids.size()]);
    }

    /**
     * Combines four predicates in one condition, so a type that matches several of them still
     * contributes its id only once. A repeated id can appear only when two different types lead to
     * the same definition.
     */
    public static Integer[] getPortfolioAndClassificationCheckDefIds(ObjectTypesRepository treatmentTypeRepository) {
        List<Integer> ids = new ArrayList<>();

        for (ObjectType treatmentType : treatmentTypeRepository) {
            // The OR stops at the first predicate that is true, so for a plain portfolio check the
            // three later predicates are not evaluated.
            if (TreatmentsUtils.isPortfolioCheck(treatmentType) || TreatmentsUtils.isExanteMultifactorPortfolioCheck(treatmentType) ||
                    TreatmentsUtils.isCompositePortfolioCheck(treatmentType) || TreatmentsUtils.isClassificationCheck(treatmentType)) {
                TreatmentFunctor functor = TreatmentsUtils.getFunctor(treatmentType);
                TreatmentDefinitionInstances.MoTreatmentDefinitionType treatmentDef = functor.getTreatmentDef();
                ids.add(treatmentDef.get(TreatmentDefinitionType.ID));
            }
        }

        return ids.toArray(new Integer[ids.size()]);
    }

    /**
     * Same scan and result shape as the other getters, filtered by TreatmentsUtils.isIndexCheck.
     */
    public static Integer[] getIndexCheckDefIds(ObjectTypesRepository treatmentTypeRepository) {
        List<Integer> ids = new ArrayList<>();

        for (ObjectType treatmentType : treatmentTypeRepository) {
            if (TreatmentsUtils.isIndexCheck(treatmentType)) {
                TreatmentFunctor functor = TreatmentsUtils.getFunctor(treatmentType);
                TreatmentDefinitionInstances.MoTreatmentDefinitionType treatmentDef = functor.getTreatmentDef();
                ids.add(treatmentDef.get(TreatmentDefinitionType.ID));
            }
        }

        return ids.toArray(new Integer[ids.size()]);
    }

    /**
     * Same scan, filtered by TreatmentsUtils.isBenchmarkCheck.
     */
    public static Integer[] getBenchmarkCheckDefIds(ObjectTypesRepository treatmentTypeRepository) {
        List<Integer> ids = new ArrayList<>();

        for (ObjectType treatmentType : treatmentTypeRepository) {
            if (TreatmentsUtils.isBenchmarkCheck(treatmentType)) {
                TreatmentFunctor functor = TreatmentsUtils.getFunctor(treatmentType);
                TreatmentDefinitionInstances.MoTreatmentDefinitionType treatmentDef = functor.getTreatmentDef();
                ids.add(treatmentDef.get(TreatmentDefinitionType.ID));
            }
        }

        return ids.toArray(new Integer[ids.size()]);
    }

    /**
     * Same scan, filtered by TreatmentsUtils.isCurrencyCheck.
     */
    public static Integer[] getCurrencyCheckDefIds(ObjectTypesRepository treatmentTypeRepository) {
        List<Integer> ids = new ArrayList<>();

        for (ObjectType treatmentType : treatmentTypeRepository) {
            if (TreatmentsUtils.isCurrencyCheck(treatmentType)) {
                TreatmentFunctor functor = TreatmentsUtils.getFunctor(treatmentType);
                TreatmentDefinitionInstances.MoTreatmentDefinitionType treatmentDef = functor.getTreatmentDef();
                ids.add(treatmentDef.get(TreatmentDefinitionType.ID));
            }
        }
        return ids.toArray(new Integer[ids.size()]);
    }

    /**
     * Same scan, filtered by TreatmentsUtils.isCompositeCheck.
     */
    public static Integer[] getCompositeCheckDefIds(ObjectTypesRepository treatmentTypeRepository) {
        List<Integer> ids = new ArrayList<>();

        for (ObjectType treatmentType : treatmentTypeRepository) {
            if (TreatmentsUtils.isCompositeCheck(treatmentType)) {
                TreatmentFunctor functor = TreatmentsUtils.getFunctor(treatmentType);
                TreatmentDefinitionInstances.MoTreatmentDefinitionType treatmentDef = functor.getTreatmentDef();
                ids.add(treatmentDef.get(TreatmentDefinitionType.ID));
            }
        }

        return ids.toArray(new Integer[ids.size()]);
    }

    /**
     * Same scan, filtered by TreatmentsUtils.isGipsCheck. This result depends on the repository,
     * while getGipsControlsTreatmentDefIds is a fixed list.
     */
    public static Integer[] getGipsCheckDefIds(ObjectTypesRepository treatmentTypeRepository) {
        List<Integer> ids = new ArrayList<>();

        for (ObjectType treatmentType : treatmentTypeRepository) {
            if (TreatmentsUtils.isGipsCheck(treatmentType)) {
                TreatmentFunctor functor = TreatmentsUtils.getFunctor(treatmentType);
                TreatmentDefinitionInstances.MoTreatmentDefinitionType treatmentDef = functor.getTreatmentDef();
                ids.add(treatmentDef.get(TreatmentDefinitionType.ID));
            }
        }

        return ids.toArray(new Integer[ids.size()]);
    }

    /**
     * Returns the list itself rather than an array. When isGipsAlone is false, every type that
     * TreatmentsUtils.isCheck accepts contributes its definition id. When it is true,
     * classification checks and ex-ante multifactor portfolio checks are left out, as
     * isGipsAloneCompliant decides.
     */
    public static List<Integer> getChecksDefIds(boolean isGipsAlone, ObjectTypesRepository treatmentTypeRepository) {
        List<Integer> ids = new ArrayList<>();

        for (ObjectType treatmentType : treatmentTypeRepository) {
            // Trace: with isGipsAlone false, !isGipsAlone is true and the compliance test is
            // skipped. With isGipsAlone true and a classification-check type, isGipsAloneCompliant
            // returns false and the type is left out.
            if (TreatmentsUtils.isCheck(treatmentType) && (!isGipsAlone || isGipsAloneCompliant(treatmentType))) {
                TreatmentFunctor functor = TreatmentsUtils.getFunctor(treatmentType);
                TreatmentDefinitionInstances.MoTreatmentDefinitionType treatmentDef = functor.getTreatmentDef();
                ids.add(treatmentDef.get(TreatmentDefinitionType.ID));
            }
        }
        return ids;
    }

    /**
     * Calls exactly one Visitor method for the given id. Every case ends with break, so there is
     * no fall-through. For example, visit(8, v) calls v.visitControlSMSBond(), and any id without
     * a case, such as 59 or -100, calls v.visitDefault(). A new id needs its own case here and a
     * new Visitor method, which every implementation must then provide.
     */
    public static void visit(int id, TreatmentDefinitionType.Visitor visitor){

        switch(id){
        // BRINSON_ATTRIB (3) is dispatched to visitEquity. Here and elsewhere in this switch the
        // callback name does not always follow the constant name.
        case BRINSON_ATTRIB:
            visitor.visitEquity();
            break;
        // DERIVATIVE_ADJUSTMENT (5) goes to visitIntegrationFuture.
        case DERIVATIVE_ADJUSTMENT:
            visitor.visitIntegrationFuture();
            break;
        case INSTRUMENT_INTEGRATION:
            visitor.visitIntegrationInstrument();
            break;
        case SMS_BOND_CONTROL:
            visitor.visitControlSMSBond();
            break;
        case SMS_SHARE_CONTROL:
            visitor.visitControlSMSShare();
            break;
        case BENCHMARK_VALORISATION:
            visitor.visitBenchmarkValorisation();
            break;
        case CHECK_BENCHMARK_VALORISATION:
            visitor.visitCheckBenchmarkValorisation();
            break;
        case CHECK_BENCHMARK_CONSISTENCY:
            visitor.visitCheckBenchmarkConsistency();
            break;
        // ASSIMILATION (12) goes to visitAssimilationInstrument.
        case ASSIMILATION:
            visitor.visitAssimilationInstrument();
            break;
        case OPTION_INTEGRATION:
            visitor.visitIntegrationOption();
            break;
        case NET_VALUE_CONTROL:
            visitor.visitControlNetValue();
            break;
        case SMS_CONTROL:
            visitor.visitControlSMS();
            break;
        case INTEGRATION_CASH_SMS_AJUSTMENT:
            visitor.visitIntegrationCashSMSAdjustment();
            break;
        case INTEGRATION_CASH_CREATE:
            visitor.visitIntegrationCashCreate();
            break;
        case INTEGRATION_CASH_MISSING_HOLDING:
            visitor.visitIntegrationCashMissingHolding();
            break;
        case INTEGRATION_CASH_ALL:
            visitor.visitIntegrationCash();
            break;
        case RISK_EX_ANTE:
            visitor.visitRiskExAnte();
            break;
        case RISK_EX_POST:
            visitor.visitRiskExPost();
            break;
        case INTEGR_INDEXCOEF:
            visitor.visitIntegrationIndexCoefficient();
            break;
        case FIXED_INCOME:
            visitor.visitFixedIncome();
            break;
        case OST_NAV100_INTEGRATION:
            visitor.visitIntegrationOstNav100();
            break;
        case BACKFILL:
            visitor.visitBackfill();
            break;
        case ASSET_BREAKDOWN:
            visitor.visitAssetBreakdown();
            break;
        case ASSET_ALLOCATION:
            visitor.visitAssetAllocation();
            break;
        // TOTAL_RETURN (31) goes to visitExternalPerf, not to a callback named after total return.
        case TOTAL_RETURN:
            visitor.visitExternalPerf();
            break;
        // Ids 33, 34 and 35 go to visitGeneration, visitDelivery and visitRetryGeneration
        // respectively.
        case REPORT_GENERATION:
            visitor.visitGeneration();
            break;
        case REPORT_DELIVERY:
            visitor.visitDelivery();
            break;
        case REPORT_RETRY_GENERATION:
            visitor.visitRetryGeneration();
            break;
        case RUN_WORKFLOW:
            visitor.visitRunWorkflow();
            break;
        case RUN_ADDITIONNAL_PROCESS:
            visitor.visitRunAdditionnalProcess();
            break;
        case GUISE_INDICATOR:
            visitor.visitGuiseIndicator();
            break;
        // These five purge ids and PURGE_DATA_IMPORT below are the six that isPurgeTreatment
        // accepts.
        case PURGE_TREATMENT_INFO:
            visitor.visitPurgeTreatementInfo();
            break;
        case PURGE_EQUITY_DATA:
            visitor.visitPurgeEquityResults();
            break;
        case PURGE_INSPECTION_RESULTS:
            visitor.visitPurgeInspectionResults();
            break;
         case PURGE_TOTAL_RETURN:
            visitor.visitPurgeTotalReturnResults();
            break;
         case PURGE_FIA_DATA:
            visitor.visitPurgeFIAResults();
            break;
        case PURGE_DATA_IMPORT:
            visitor.visitPurgeDataImport();
            break;
        case CHECK_FILTERED_INDEX:
            visitor.visitCheckFilteredIndex();
            break;
        case CHECK_CLASSIFICATION:
            visitor.visitCheckClassification();
            break;
        case DATA_IMPORT:
            visitor.visitDataImport();
            break;
        case YIELD_CURVE_GENERATION:
            visitor.visitYieldCurveGeneration();
            break;
        case MANUAL_VALIDATION:
            visitor.visitManualValidation();
            break;
        case LAUNCH_SEQUENCE:
          visitor.visitSequence();
          break;
        case  PTF_VALUATION_ADJUSTMENT:
          visitor.visitPtfValuationAdjustment();
          break;
        case CHECK_MISSING_INDEX_LEVEL:
            visitor.visitCheckMissingIndexLevel();
            break;
        case  CHECK_MISSING_HOLDINGS:
            visitor.visitCheckMissingHoldings();
            break;
        case CHECK_ASSET_CASHFLOW:
            visitor.visitCheckAssetCashflow();
            break;
        case CHECK_CLASSIFICATION_CHANGES:
            visitor.visitCheckClassificationChanges();
            break;
        // EQA and FIA ids of the same kind are listed in pairs so that their four callbacks stay
        // side by side. Each id still has its own case.
        case EQA_CHECK_ELEMENTARY_RETURN_RECONCILIATION:
            visitor.visitEqaCheckPtfTotalReturnVsDecomposedReturn();
            break;
        case FIA_CHECK_ELEMENTARY_RETURN_RECONCILIATION:
            visitor.visitFiaCheckPtfTotalReturnVsDecomposedReturn();
            break;
        case FIA_CHECK_PTF_SIGNIFICANT_RETURN:
            visitor.visitFiaCheckPtfPerfReconciliation();
            break;
        case EQA_CHECK_PTF_SIGNIFICANT_RETURN:
            visitor.visitEqaCheckPtfPerfReconciliation();
            break;
        case CHECK_INDEX_SIGNIFICANT_RETURNS:
            visitor.visitCheckIndexAbsoluteReturn();
            break;
        // CHECK_TRANSACTION_CONSISTENCY (325) is dispatched to visitCheckDayByDayPtfReturn.
        case CHECK_TRANSACTION_CONSISTENCY:
            visitor.visitCheckDayByDayPtfReturn();
            break;
        case CHECK_INDEX_RETURN_RECONCILIATION:
            visitor.visitIndexReturnReconciliation();
            break;
        // The break below is indented unlike the others but still ends this case, so 327 calls
        // only visitCheckPortfoliosAssociations.
        case  CHECK_PORTFOLIOS_ASSOCIATIONS:
            visitor.visitCheckPortfoliosAssociations();
        break;
        case      CHECK_UNASSIGNED_PTF_IN_FIRM:
            visitor.visitCheckUnassignedPtfInFirm();
            break;

        case CHECK_MISSING_PTF_NAV:
            visitor.visitCheckMissingPtfNav();
            break;
        case CHECK_INDEX_CONSTITUENT_CONSISTENCY:
            visitor.visitCheckIndexConstituentConsistency();
            break;
        case CHECK_PORTFOLIO:
            visitor.visitCheckPortfolio();
            break;
        case CHECK_INDEX:
            visitor.visitCheckIndex();
            break;
        case CHECK_COMPOSITE:
            visitor.visitCheckComposite();
            break;
        case CHECK_FIRM:
            visitor.visitCheckFirm();
            break;
        // COMPOSITE_MEMBERSHIPS_CHANGES (346) goes to visitCompositionsChanges, and
        // CHECK_UNASSIGNED_COMPOSITE (343) goes to visitUnassignedComposite.
        case COMPOSITE_MEMBERSHIPS_CHANGES:
            visitor.visitCompositionsChanges();
            break;
        case CHECK_UNASSIGNED_COMPOSITE:
            visitor.visitUnassignedComposite();
            break;
        case TRIGGER_WORKFLOW:
            visitor.visitTriggerWorkflow();
            break;
        case CHECK_WORKFLOW:
            visitor.visitCheckWorkflow();
            break;
        case PURGE_ASSET_BREAKDOWN:
            visitor.visitPurgeAssetBreakdown();
            break;
        case PURGE_ASSET_ALLOCATION:
            visitor.visitPurgeAssetAllocation();
            break;
        case PURGE_RISK_EX_POST:
            visitor.visitPurgeRiskExPost();
            break;
        case PURGE_RISK_EX_ANTE:
            visitor.visitPurgeRiskExAnte();
            break;
        case PURGE_WORKFLOW:
            visitor.visitPurgeWorkflow();
            break;
        case REPORT_FROM_TEMPLATE:
           visitor.visitReportFromTemplate();
           break;
        case CHANGE_CLOSED_PERIOD:
           visitor.visitChangeClosePeriod();
           break;
        case PORTFOLIO_REVALUATION:
           visitor.visitPortfolioRevaluation();
           break;
        case HOLDINGS_SIMULATION:
          visitor.visitHoldingsSimulation();
          break;
        case PORTFOLIO_DOUBLE_COUNTING:
           visitor.visitPortfolioDoubleCounting();
           break;
        case PURGE_CROSS_HOLDINGS:
           visitor.visitPurgeCrossHoldings();
           break;
        case PRICE_REVALUATION_PREPARATION:
           visitor.visitPriceRevaluationPreparation();
           break;
        case COMPUTE_PORTFOLIO_RETURNS:
           visitor.visitComputePortfolioReturns();
           break;
        case PURGE_COMPOSITE_DATA:
           visitor.visitPurgeCompositeData();
           break;
        case PURGE_CHECKS_RESULTS:
           visitor.visitPurgeChecksResults();
           break;
        // COMPOSITE_COMPUTE_RESULTS (344) goes to visitComputeResults, and COMPUTE_FIRM_AUM (347)
        // to visitComputeAUM.
        case COMPOSITE_COMPUTE_RESULTS:
           visitor.visitComputeResults();
           break;
        case PURGE_COMPOSITE_RESULTS:
           visitor.visitPurgeCompositeResults();
           break;
        case COMPUTE_FIRM_AUM:
           visitor.visitComputeAUM();
           break;
        case PURGE_FIRM_AUM_RESULTS:
           visitor.visitPurgeAUMResults();
            break;
        case RISK_AMPERE:
            visitor.visitRiskAmpere();
            break;
        case PURGE_RISK_AMPERE:
           visitor.visitPurgeRiskAmpere();
           break;
        case PORTFOLIO_RETURNS_CHECK:
            visitor.visitPortfolioReturnsCheck();
            break;
        case PORTFOLIO_RETURNS_MARKET_VALUES_CHECK:
            visitor.visitPortfolioReturnsMarketValuesCheck();
            break;
        case PORTFOLIO_RETURNS_BMK_CHECK:
            visitor.visitPortfolioReturnsBmkCheck();
            break;
        case KIID:
            visitor.visitKIID();
            break;
        case TOTAL_RETURN_AND_KIID:
            visitor.visitTotalReturnAndKIID();
            break;
        // IMPACT_TOTAL_RETURN (423) goes to visitRecomputeTotalReturnAfterImpact. The related 424
        // has no case and falls to the default branch.
        case IMPACT_TOTAL_RETURN:
            visitor.visitRecomputeTotalReturnAfterImpact();
            break;
        case RISK_EX_ANTE_MULTI_FACTOR:
            visitor.visitRiskExAnteMultiFactor();
            break;
        case PURGE_RISK_EX_ANTE_MULTI_FACTOR:
            visitor.visitPurgeRiskExAnteMultiFactor();
            break;
        case CHECK_MGT_COMMENT:
            visitor.visitCheckMgtComment();
            break;
        // Ids 417 to 420 go to callbacks whose names end in RiskExAnteMultiFactor.
        case CHECK_ANALYTICS:
            visitor.visitCheckAnalyticsRiskExAnteMultiFactor();
            break;
        case CHECK_PRICES:
            visitor.visitCheckPricesRiskExAnteMultiFactor();
            break;
        case CHECK_YIELD_CURVES:
            visitor.visitCheckYieldCurvesRiskExAnteMultiFactor();
            break;
        case CHECK_EXCHANGE_RATES:
            visitor.visitCheckExchangeRatesRiskExAnteMultiFactor();
            break;
        // The three package-private recompute ids (349 to 351) go to their after-impact callbacks.
        case RECOMPUTE_FIRM_AUM:
            visitor.visitRecomputeFirmAUMAfterImpact();
            break;
        case RECOMPUTE_PTF_RETURN:
            visitor.visitRecomputePtfReturnAfterImpact();
            break;
        case RECOMPUTE_COMPOSITE_RESULT:
            visitor.visitRecomputeCompositeResultAfterImpact();
            break;
        case DISPERSION_BETWEEN_COMPOSITE_PORTFOLIOS:
            visitor.visitDispersionBetweenCompositePortfolios();
            break;
        case CHECK_DISPERSION_BETWEEN_BENCHMARK_PORTFOLIOS:
            visitor.visitDispersionBetweenBenchmarkPortfolios();
            break;
        case CHECK_DISPERSION_BETWEEN_COMPOSITE_BENCHMARKS:
            visitor.visitDispersionBetweenCompositeBenchmarks();
            break;
        case CHECK_DISPERSION_SPREAD_OF_RETURN:
            visitor.visitDispersionSpreadOfReturn();
            break;
        case CHECK_MIN_MAX_ACCOUNT_SIZE:
            visitor.visitMinMaxAccountSize();
            break;
        case CHECK_COMPOSITE_WITHOUT_BENCHMARK:
            visitor.visitCompositeWithoutBenchmark();
            break;
        case IA_DEPENDENCY_ENTITY_RESOLVER:
            visitor.visitIaDependencyEntityResolver();
            break;
        case IA_DEPENDENCY_ENTITY_PURGER:
            visitor.visitIaDependencyEntityPurger();
            break;
        case INSTR_VOLATILITY_EFFECT:
            visitor.visitInstrVolatilityEffect();
            break;
        case PURGE_VOLATILITY_DURATION:
            visitor.visitPurgeVolatilityDuration();
                break;
        case PURGE_VOLATILITY_SURFACE:
            visitor.visitPurgeVolatilitySurface();
                break;
        case IA_RECOMPUTE_VALUATIONS:
            visitor.visitIaRecomputeValuations();
                break;
        case LINKED_FUND_VALUATION:
            visitor.visitLinkedFundValuation();
            break;
        case DATA_EXTRACT:
            visitor.visitDataExtract();
            break;
        case FIA_DATA_CONTROL:
            visitor.visitFiaDataControl();
            break;
        case PURGE_FIA_DATA_CONTROL:
            visitor.visitPurgeFiaDataControl();
            break;
        case IRR:
            visitor.visitIrr();
            break;
        case PURGE_IRR_RESULTS:
            visitor.visitPurgeIrrResults();
            break;
        case RIMES_VALIDATION:
            visitor.visitRimesValidation();
            break;

        // The six ids from 489 to 494 are handled here. The matching purge ids 495 to 499 have no
        // cases.
        case CHECK_MISSING_COMPOSITE_BENCHMARK_VALUATIONS:
            visitor.visitCheckMissingCompositeBenchmarkValuations();
            break;
        case CHECK_MISSING_FX_RATES:
            visitor.visitCheckMissingFxRates();
            break;
        case CHECK_MISSING_RISK_FREE_RATES:
            visitor.visitCheckMissingRiskFreeRates();
            break;
        case CHECK_PORTFOLIOS_NOT_ASSIGNED_TO_FIRM:
            visitor.visitCheckPortfolioNotAssignedToFirm();
            break;
        case CHECK_PORTFOLIOS_WITH_SIGNIFICANT_CASHFLOW:
            visitor.visitCheckPortfolioWithSignificantCashflow();
            break;
        case CHECK_COMPOSITES_WITHOUT_PORTFOLIO:
            visitor.visitCheckCompositeWithoutPortfolio();
            break;
        case CHECK_CURRENCY_MISSING_FX_RATES:
            visitor.visitCheckCurrencyMissingFxRates();
            break;
        case CHECK_INSTRUMENT_DATA:
            visitor.visitCheckInstrumentData();
            break;
        case PURGE_INSTRUMENT_DATA_CHECKS:
            visitor.visitPurgeInstrumentDataChecks();
            break;
        case MIXED_SOURCES_ANALYTICS_GENERATION:
            visitor.visitMixedSourcesAnalyticsGeneration();
            break;
        case LAUNCH_CHAINING:
            visitor.visitLaunchChaining();
            break;
        case PURGE_CHAINING_RESULTS:
            visitor.visitPurgeChainingResults();
            break;
        case UPDATE_FACTSET_PORTFOLIO_FLAG:
            visitor.visitUpdateFactsetPortfolioFlag();
            break;
        // PORTFOLIO_DECOMPOSED_PERFORMANCE (507) is dispatched to visitPortfolioInternalReturns.
        case PORTFOLIO_DECOMPOSED_PERFORMANCE:
            visitor.visitPortfolioInternalReturns();
            break;
        case CALENDAR_GENERATION:
            visitor.visitCalendarGeneration();
            break;
        case PURGE_PORTFOLIO_DECOMPOSED_PERFORMANCE_DATA:
            visitor.visitPurgePortfolioDecomposedPerformanceResults();
            break;
        case PURGE_CALENDAR_DAYS:
            visitor.visitPurgeCalendarDays();
            break;
        // Reached for any id without a case, including negative values, ids that no constant
        // defines, and the declared ids 59, 366 to 370, 424, 481 and 495 to 499.
        default:
            visitor.visitDefault();
            break;
        }
    }

    /**
     * Used only by getChecksDefIds when isGipsAlone is true. It returns false for a type that is a
     * classification check or an ex-ante multifactor portfolio check, and true for every other
     * type.
     */
    private static boolean isGipsAloneCompliant(ObjectType treatmentType) {
        return !(TreatmentsUtils.isClassificationCheck(treatmentType)
                    || TreatmentsUtils.isExanteMultifactorPortfolioCheck(treatmentType));
    }

    /**
     * True for 15, 8, 10 and 14. This is one id more than getSmsTreatmentDefIds returns, since
     * that list leaves out 15.
     */
    public static boolean isSmsControl( int treatmentDefId ) {
        return (SMS_CONTROL == treatmentDefId || SMS_BOND_CONTROL == treatmentDefId || SMS_SHARE_CONTROL == treatmentDefId
                || NET_VALUE_CONTROL == treatmentDefId);
    }

    /**
     * Callback interface that visit drives: one abstract method per handled id, plus visitDefault.
     * None of its methods has a default body, so every implementation must define all of them, and
     * adding a method affects every implementation.
     */
    public static interface Visitor {

        /**
         * Called for BRINSON_ATTRIB (3).
         */
        void visitEquity();

        /**
         * Called for DERIVATIVE_ADJUSTMENT (5).
         */
        void visitIntegrationFuture();

        void visitIntegrationInstrument();

        void visitControlSMSBond();

        void visitControlSMSShare();

        void visitBenchmarkValorisation();

        void visitCheckBenchmarkValorisation();

        void visitCheckBenchmarkConsistency();

        void visitAssimilationInstrument();

        void visitIntegrationOption();

        void visitControlNetValue();

        /**
         * Called for SMS_CONTROL (15), the one SMS id that getSmsTreatmentDefIds leaves out.
         */
        void visitControlSMS();

        void visitIntegrationCashSMSAdjustment();

        void visitIntegrationCashCreate();

        void visitIntegrationCashMissingHolding();

        /**
         * Called for INTEGRATION_CASH_ALL (22). The three cash ids in getCashTreatmentDefIds each
         * have their own callback above.
         */
        void visitIntegrationCash();

        void visitRiskExAnte();

        void visitRiskExPost();

        void visitIntegrationIndexCoefficient();

        void visitFixedIncome();

        void visitIntegrationOstNav100();

        void visitBackfill();

        void visitAssetBreakdown();
        
        void visitAssetAllocation();

        /**
         * Called for TOTAL_RETURN (31).
         */
        void visitExternalPerf();

        void visitGeneration();

        void visitDelivery();

        void visitRetryGeneration();

        void visitRunWorkflow();

        void visitRunAdditionnalProcess();

        void visitGuiseIndicator();

        void visitCheckFilteredIndex();

        void visitCheckClassification();

        void visitDataImport();

        void visitPurgeTreatementInfo();

        void visitPurgeEquityResults();

        void visitPurgeInspectionResults();

        void visitPurgeTotalReturnResults();

        void visitPurgeFIAResults();

        void visitPurgeDataImport();

        void visitYieldCurveGeneration();

        void visitSequence();

        void visitManualValidation();

        void visitPtfValuationAdjustment();

        /**
         * Called by visit for any id that has no case of its own.
         */
        void visitDefault();

        void visitCheckMissingIndexLevel();

        void visitCheckMissingHoldings();

        void visitCheckAssetCashflow();

        void visitCheckClassificationChanges();

        /**
         * Called for EQA_CHECK_PTF_SIGNIFICANT_RETURN (319). The FIA counterpart below is called
         * for 422.
         */
        void visitEqaCheckPtfPerfReconciliation();

        void visitFiaCheckPtfPerfReconciliation();

        /**
         * Called for EQA_CHECK_ELEMENTARY_RETURN_RECONCILIATION (321). The FIA counterpart below
         * is called for 421.
         */
        void visitEqaCheckPtfTotalReturnVsDecomposedReturn();

        void visitFiaCheckPtfTotalReturnVsDecomposedReturn();

        /**
         * Called for CHECK_TRANSACTION_CONSISTENCY (325).
         */
        void visitCheckDayByDayPtfReturn();

        void visitCheckPortfolio();

        void visitCheckComposite();

        void visitCheckFirm();

        void visitCheckIndex();

        void visitCheckMissingPtfNav();

        void visitCheckIndexConstituentConsistency();

        /**
         * Called for CHECK_INDEX_SIGNIFICANT_RETURNS (320).
         */
        void visitCheckIndexAbsoluteReturn();

        void visitIndexReturnReconciliation();

        void visitCheckPortfoliosAssociations();

        void visitCheckUnassignedPtfInFirm();

        /**
         * Called for CHECK_UNASSIGNED_COMPOSITE (343).
         */
        void visitUnassignedComposite();

        /**
         * Called for COMPOSITE_MEMBERSHIPS_CHANGES (346).
         */
        void visitCompositionsChanges();

        void visitTriggerWorkflow();

        void visitCheckWorkflow();

        void visitPurgeAssetBreakdown();

        void visitPurgeAssetAllocation();

        void visitPurgeRiskExPost();

        void visitPurgeRiskExAnte();

        void visitPurgeWorkflow();

        void visitReportFromTemplate();

        /**
         * Called for the package-private CHANGE_CLOSED_PERIOD (56).
         */
        void visitChangeClosePeriod();

        void visitPortfolioRevaluation();

        void visitHoldingsSimulation();

        void visitPortfolioDoubleCounting();

        void visitPurgeCrossHoldings();

        void visitPriceRevaluationPreparation();

        void visitComputePortfolioReturns();

        void visitPurgeCompositeData();

        void visitPurgeChecksResults();

        /**
         * Called for COMPOSITE_COMPUTE_RESULTS (344).
         */
        void visitComputeResults();

        void visitPurgeCompositeResults();

        /**
         * Called for COMPUTE_FIRM_AUM (347).
         */
        void visitComputeAUM();

        void visitPurgeAUMResults();

        void visitRiskAmpere();

        void visitPurgeRiskAmpere();

        void visitPortfolioReturnsMarketValuesCheck();

        void visitPortfolioReturnsCheck();

        void visitPortfolioReturnsBmkCheck();

        void visitKIID();

        void visitTotalReturnAndKIID();

        /**
         * Called for IMPACT_TOTAL_RETURN (423).
         */
        void visitRecomputeTotalReturnAfterImpact();

        void visitRiskExAnteMultiFactor();

        void visitPurgeRiskExAnteMultiFactor();

        void visitCheckMgtComment();

        /**
         * This and the next three callbacks are called for CHECK_ANALYTICS, CHECK_PRICES,
         * CHECK_YIELD_CURVES and CHECK_EXCHANGE_RATES (417 to 420).
         */
        void visitCheckAnalyticsRiskExAnteMultiFactor();

        void visitCheckPricesRiskExAnteMultiFactor();

        void visitCheckYieldCurvesRiskExAnteMultiFactor();

        void visitCheckExchangeRatesRiskExAnteMultiFactor();

        /**
         * This and the next two callbacks are called for the recompute ids 349, 350 and 351.
         */
        void visitRecomputeFirmAUMAfterImpact();

        void visitRecomputePtfReturnAfterImpact();

        void visitRecomputeCompositeResultAfterImpact();

        /**
         * Called for DISPERSION_BETWEEN_COMPOSITE_PORTFOLIOS (360), the first of the four
         * returns-consistency ids.
         */
        void visitDispersionBetweenCompositePortfolios();

        void visitDispersionBetweenBenchmarkPortfolios();

        void visitDispersionBetweenCompositeBenchmarks();

        void visitDispersionSpreadOfReturn();

        void visitMinMaxAccountSize();

        void visitCompositeWithoutBenchmark();

        void visitIaDependencyEntityResolver();

        void visitIaDependencyEntityPurger();

        void visitInstrVolatilityEffect();

        void visitPurgeVolatilityDuration();

        void visitPurgeVolatilitySurface();

        void visitIaRecomputeValuations();

        void visitLinkedFundValuation();

        void visitRimesValidation();

        void visitDataExtract();

        void visitFiaDataControl();

        void visitPurgeFiaDataControl();

        void visitIrr();

        void visitPurgeIrrResults();

        /**
         * This and the next five callbacks are called for ids 489 to 494, in declaration order.
         */
        void visitCheckMissingCompositeBenchmarkValuations();

        void visitCheckMissingFxRates();

        void visitCheckMissingRiskFreeRates();

        void visitCheckPortfolioNotAssignedToFirm();

        void visitCheckPortfolioWithSignificantCashflow();

        void visitCheckCompositeWithoutPortfolio();

        void visitCheckCurrencyMissingFxRates();

        void visitCheckInstrumentData();

        void visitPurgeInstrumentDataChecks();

        void visitMixedSourcesAnalyticsGeneration();

        void visitLaunchChaining();

        void visitPurgeChainingResults();

        void visitUpdateFactsetPortfolioFlag();

        /**
         * Called for PORTFOLIO_DECOMPOSED_PERFORMANCE (507).
         */
        void visitPortfolioInternalReturns();

        void visitCalendarGeneration();

        /**
         * Called for PURGE_PORTFOLIO_DECOMPOSED_PERFORMANCE_DATA (509).
         */
        void visitPurgePortfolioDecomposedPerformanceResults();

        void visitPurgeCalendarDays();
    }
}

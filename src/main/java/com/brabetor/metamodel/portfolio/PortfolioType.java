/*
 * Builds the metamodel of the "Portfolio" object type, stored in table PORTFOLIO. A shared static
 * builder is created first, and every field constant is then derived from it through init, with
 * its column name, nullability, default and link target. A second static block runs after all
 * fields exist. It adds the primary key and indexes, display stringifiers, link-field choice
 * filters and extra registered data, and it creates two fixed in-memory portfolio objects. Java
 * runs static initializers in textual order, so this ordering is required. Static helpers expose
 * the shared category fields, a KIID VaR horizon frequency filter and an authorized check for
 * aggregated portfolios.
 */
package com.brabetor.metamodel.portfolio;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.favorites.PostQueryFilter;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.FloatField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.metadescription.DocCategory;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.LinkFieldFilters;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.services.TechnicalContext;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.audit.AuditType;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.gips.GipsHistoricalDefinition;
import com.brabetor.metamodel.instrument.utils.UdClassifMoStringifier;
import com.brabetor.metamodel.misc.ActorsType;
import com.brabetor.metamodel.misc.CalendarType;
import com.brabetor.metamodel.misc.JuridicalEntityType;
import com.brabetor.metamodel.misc.ThirdPartyType;
import com.brabetor.metamodel.resources.ModelStringifier;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.tech.TechEntityType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TClientTypeType;
import com.brabetor.metamodel.typology.TCobCategoryTypeType;
import com.brabetor.metamodel.typology.TCountryType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TFundTypeType;
import com.brabetor.metamodel.typology.TGuaranteeTypeType;
import com.brabetor.metamodel.typology.THedgingType;
import com.brabetor.metamodel.typology.TJuridicalFormTypeType;
import com.brabetor.metamodel.typology.TJuridicalRightType;
import com.brabetor.metamodel.typology.TJuridicalTypeType;
import com.brabetor.metamodel.typology.TNavPriceAssocType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.TRiskLevelType;
import com.brabetor.metamodel.typology.TSegmentTypeType;
import com.brabetor.metamodel.typology.TSourceHoldingType;
import com.brabetor.metamodel.typology.TThirdPartRoleType;
import com.brabetor.metamodel.typology.TValuationDayType;
import com.brabetor.metamodel.typology.TValuationModeType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.internaltypology.TAnnualisationUnderOneYearType;
import com.brabetor.metamodel.typology.internaltypology.TDiscountInterestType;
import com.brabetor.metamodel.typology.internaltypology.TDiscretionaryType;
import com.brabetor.metamodel.typology.internaltypology.TFeePayingType;
import com.brabetor.metamodel.typology.internaltypology.TFeesMethodologyType;
import com.brabetor.metamodel.typology.internaltypology.TKIIDFundTypeType;
import com.brabetor.metamodel.typology.internaltypology.TManagementFeesType;
import com.brabetor.metamodel.typology.internaltypology.TMarReferenceType;
import com.brabetor.metamodel.typology.internaltypology.TOptionBreakdownModeType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;
import com.brabetor.metamodel.typology.internaltypology.TRestructuringType;
import com.brabetor.metamodel.typology.internaltypology.TReturnsTypeType;
import com.brabetor.metamodel.typology.internaltypology.TShareNavValuationType;
import com.brabetor.metamodel.typology.internaltypology.TTotalReturnNetOrGrossShareValueType;
import com.brabetor.metamodel.typology.internaltypology.TYesNoType;
import com.brabetor.metamodel.typology.management.TManagementFormType;
import com.brabetor.metamodel.typology.management.TManagementProcessType;
import com.brabetor.metamodel.typology.management.TManagementStyleType;
import com.brabetor.metamodel.typology.management.TManagementTypeType;
import com.brabetor.metamodel.typology.utils.CurrencyIsoCodeStringifier;
import com.brabetor.metamodel.typology.utils.CurrencyStringifier;
import com.brabetor.metamodel.typology.utils.TFrequencyUtils;
import com.brabetor.metamodel.workflow.dependency.WFEntityDependencyInfo;
import com.brabetor.model.constraints.AuthorizedMoRetriever;
import com.brabetor.model.constraints.PtfFavoritesFactory;
import com.brabetor.model.constraints.ReadOnlyFactory;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Only static members and nested types; the whole type definition is assembled once, while this
 * class is initialized.
 */
public class PortfolioType {
  /**
   * Boxed id of the pseudo "all portfolios" object. The naming stringifier compares it with
   * Integer.equals, so it must stay an Integer.
   */
  public static final Integer ALL_PORTFOLIOS_ID = -1;
  /**
   * The same value, -1, unboxed to int for callers that need a primitive constant.
   */
  public static final int ALL_PTF = ALL_PORTFOLIOS_ID;

  /**
   * Id of the fixed Z-PERF object created at the end of the second static block; like -1 it is
   * negative, outside the range of ordinary stored ids.
   */
  public static final int ZPERF_PORTFOLIO_ID = -500;
	/**
	 * Used as both the code and the name of the fixed object whose id is ZPERF_PORTFOLIO_ID.
	 */
	public static final String ZPERF_PORTFOLIO_CODE = "Z-PERF";

  /**
   * Shared by every field initializer and by the MoPortfolioType constructor. It must be assigned
   * in the first static block, above the fields, or every init call would receive null.
   */
  private static final ObjectTypeBuilder builder;
  
  /**
   * Taken from the builder right away so that field initializers can already reference it, for
   * example MASTER_PORTF_ID, which links a portfolio to another portfolio.
   */
  public static final ObjectType INSTANCE;
  
  /**
   * Holds the five SHARED_CATEGORY fields for isSharedCategoryField. It is filled near the end of
   * the second static block.
   */
  private static final Set<IntegerField> sharedFields;
	/**
	 * The "all portfolios" object with id -1 and "-" as code and name, created by the second
	 * static block.
	 */
	public static final MoPortfolioType MO_UNDEFINED;

  static {
    // The type name "Portfolio", the table PORTFOLIO and the PORTFOLIO documentation category are
    // all fixed here, before any field is added.
    builder = new ObjectTypeBuilder("Portfolio").setTableName("PORTFOLIO").asDocumentable(DocCategory.PORTFOLIO);
    INSTANCE = builder.getObjectType();
  }
  
	/**
	 * Non-null integer id. It becomes the key and leads each named index built in the second
	 * static block.
	 */
	public static final IntegerField ID = init(builder, "id", "PORTF_ID").setNullAllowed(false).asInteger(); //$NON-NLS-1$
	/**
	 * Required display name of at most 120 characters. It is also the naming field, shown through
	 * PortfolioWithAllPortfoliosMoStringifier.
	 */
	public static final StringField NAME = init(builder, "name", "PORTF_NAME").setNullAllowed(false).asString(120); //$NON-NLS-1$
	/**
	 * The field itself is set as not unique, yet the second static block creates the unique index
	 * IDX_PORTF_CODE on this column. Both settings must be considered when changing how codes are
	 * stored.
	 */
	public static final StringField CODE = init(builder, "code", "PORTF_CODE").setAsUnique(false).asString(120); //$NON-NLS-1$
	/**
	 * The property is stored in column IS_COMPOSITE as a non-null soft link with default 0.
	 * isAggregatedPtfWithAuthorizedAccess reads it through TPortfolioTypeType.isAggregated, and it
	 * is also part of index IDX_PTF_COMP_ALIVE_SCR.
	 */
	public static final LinkField PORTFOLIO_TYPE = init(builder, "portfolioType", "IS_COMPOSITE").setNullAllowed(false).setDefaultValue(0).asSoftLink(TPortfolioTypeType.INSTANCE); //$NON-NLS-1$

	/**
	 * Displayed through CurrencyIsoCodeStringifier, registered in the second static block, and
	 * indexed together with ID in IDX_PTF_ID_CURRENCY_SCR.
	 */
	public static final LinkField CURRENCY_ID = init(builder, "currencyId", "CURRENCY_ID").asLink(TCurrencyType.INSTANCE); //$NON-NLS-1$
	/**
	 * Links to the same currency type as CURRENCY_ID but is displayed with CurrencyStringifier
	 * rather than the ISO-code stringifier.
	 */
	public static final LinkField CURRENCY_VALUATION_POINT_ID = init(builder, "currencyValuationPointId", "CURRENCY_VALUATION_POINT_ID").asLink(TCurrencyType.INSTANCE); //$NON-NLS-1$
	public static final LinkField COUNTRY_ID = init(builder, "countryId", "COUNTRY_ID").asLink(TCountryType.INSTANCE); //$NON-NLS-1$
	/**
	 * The frequencies offered for this link are narrowed by OnlyFrequenciesFilter, registered in
	 * the second static block.
	 */
	public static final LinkField FREQUENCY_ID = init(builder, "frequencyId", "FREQUENCY_ID").asLink(TFrequencyType.INSTANCE); //$NON-NLS-1$
	/**
	 * Defaults to -1, not to null, when no valuation day is set.
	 */
	public static final LinkField VALUATION_DAY_ID = init(builder, "valuationDayId", "VALUATION_DAY_ID").setDefaultValue(-1).asLink(TValuationDayType.INSTANCE); //$NON-NLS-1$
	public static final LinkField CALENDAR_ID = init(builder, "calendarId", "CALENDAR_ID").setNullAllowed(true).asLink(CalendarType.INSTANCE); //$NON-NLS-1$
  public static final DateField PORTF_CREATION_DATE = init(builder, "portfCreationDate", "PORTF_CREATION_DATE").asDate(); //$NON-NLS-1$
  /**
   * Built with asMonthDate, unlike the plain asDate fields around it; GIPS_APPROVAL_DATE uses the
   * same granularity.
   */
  public static final DateField PORTF_TRACKING_DATE = init(builder, "portfTrackingDate", "PORTF_TRACKING_DATE").asMonthDate(); //$NON-NLS-1$
  public static final DateField AGREEMENT_DATE = init(builder, "agreementDate", "PORTF_AGREEMENT_DATE").asDate(); //$NON-NLS-1$
	public static final DateField PORTF_DEPOSIT_DATE = init(builder, "portfDepositDate", "PORTF_DEPOSIT_DATE").asDate();
	public static final DateField PORTF_BEGIN_INVEST_DATE = init(builder, "portfBeginInvestDate", "PORTF_BEGIN_INVEST_DATE").asDate();
	/**
	 * The property name "endInvestDate" lacks the "portf" prefix used by its column; queries must
	 * use the column name PORTF_END_INVEST_DATE.
	 */
	public static final DateField PORTF_END_INVEST_DATE = init(builder, "endInvestDate", "PORTF_END_INVEST_DATE").asDate();
	public static final DateField PORTF_CLOSING_DATE = init(builder, "closingDate", "PORTF_CLOSING_DATE").asDate(); //$NON-NLS-1$
  public static final DateField APPROVAL_TO_DATE = init(builder, "approvalToDate", "APPROVAL_DATE").asDate();
  public static final DateField GIPS_APPROVAL_DATE = init(builder, "gipsApprovalDate", "GIPS_APPROVAL_DATE").asMonthDate();
  /**
   * The constant and property are "locking", but the value is stored in column
   * PORTF_ACCOUNT_CLOS_DATE.
   */
  public static final DateField LOCKING_DATE = init(builder, "lockingDate", "PORTF_ACCOUNT_CLOS_DATE").asDate(); //$NON-NLS-1$
	public static final IntegerField DATA_SUPPLY_DELAY = init(builder, "dataSupplyDelay", "PORTF_DATA_SUPPLY_DELAY").asInteger(); //$NON-NLS-1$
	public static final LinkField INSTR_DATA_PROVIDER_ID = init(builder, "instrDataProviderId", "INSTR_DATA_PROVIDER_ID").asLink(TDataProviderType.INSTANCE); //$NON-NLS-1$
	public static final LinkField CUR_DATA_PROVIDER_ID = init(builder, "curDataProviderId", "CUR_DATA_PROVIDER_ID").asLink(TDataProviderType.INSTANCE); //$NON-NLS-1$
	public static final LinkField OTC_DATA_PROVIDER_ID = init(builder, "otcDataProviderId", "OTC_DATA_PROVIDER_ID").asLink(TDataProviderType.INSTANCE); //$NON-NLS-1$
	/**
	 * Each of the four third-party links from here through MANAGE_T_ID is explicitly nullable.
	 */
	public static final LinkField VALORISATOR_T_ID = init(builder, "valorisatorTId", "VALORISATOR_T_ID").setNullAllowed(true).asLink(ThirdPartyType.INSTANCE); //$NON-NLS-1$
	public static final LinkField CUSTODIAN_ID = init(builder, "custodianId", "CUSTODIAN_T_ID").setNullAllowed(true).asLink(ThirdPartyType.INSTANCE); //$NON-NLS-1$
  public static final LinkField AUDITOR_ID = init(builder, "auditorId", "AUDITOR_T_ID").setNullAllowed(true).asLink(ThirdPartyType.INSTANCE);
	public static final LinkField MANAGE_T_ID = init(builder, "manageTId", "MANAGE_T_ID").setNullAllowed(true).asLink(ThirdPartyType.INSTANCE); //$NON-NLS-1$
	public static final LinkField COB_CATEGORY_TYPE_ID = init(builder, "cobCategoryTypeId", "COB_CATEGORY_TYPE_ID").asLink(TCobCategoryTypeType.INSTANCE); //$NON-NLS-1$
	public static final LinkField FUND_TYPE_ID = init(builder, "fundTypeId", "FUND_TYPE_ID").asLink(TFundTypeType.INSTANCE); //$NON-NLS-1$
	public static final LinkField JUR_T_ID = init(builder, "jurTId", "JUR_T_ID").setNullAllowed(true).asLink(JuridicalEntityType.INSTANCE); //$NON-NLS-1$
	public static final LinkField JURIDICAL_TYPE_ID = init(builder, "juridicalTypeId", "JURIDICAL_TYPE_ID").asLink(TJuridicalTypeType.INSTANCE); //$NON-NLS-1$
	public static final LinkField JURIDICAL_RIGHT_ID = init(builder, "juridicalRightId", "JURIDICAL_RIGHT_ID").asLink(TJuridicalRightType.INSTANCE); //$NON-NLS-1$
	public static final LinkField JURIDICAL_FORM_TYPE_ID = init(builder, "juridicalFormTypeId", "JURIDICAL_FORM_TYPE_ID").asLink(TJuridicalFormTypeType.INSTANCE); //$NON-NLS-1$
	/**
	 * Soft link, unlike the hard asLink declarations above it.
	 */
	public static final LinkField SHARE_NAV_VALUATION_TYPE_ID = init(builder, "shareNavValuationTypeId", "SHARE_NAV_VALUATION_TYPE_ID").asSoftLink(TShareNavValuationType.INSTANCE);

	public static final IntegerField PORTF_RISK_LEVEL = init(builder, "portfRiskLevel", "PORTF_RISK_LEVEL").asInteger(); //$NON-NLS-1$
	public static final DateField PORTF_GUARANTEE_END_DATE = init(builder, "portfGuaranteeEndDate", "PORTF_GUARANTEE_END_DATE").asDate(); //$NON-NLS-1$
	public static final LinkField GUARANTEE_TYPE_ID = init(builder, "guaranteeTypeId", "GUARANTEE_TYPE_ID").asLink(TGuaranteeTypeType.INSTANCE); //$NON-NLS-1$
	public static final DoubleField PORTF_GUARANTEE_LEVEL = init(builder, "portfGuaranteeLevel", "PORTF_GUARANTEE_LEVEL").asDouble(); //$NON-NLS-1$

	/**
	 * Of the six actor links from here through REPORT_ANALYST_ID, only the report analyst is
	 * declared non-null; the other five accept null.
	 */
	public static final LinkField MAIN_MANAGER_ID = init(builder, "mainManagerId", "MAIN_MANAGER_ID").setNullAllowed(true).asLink(ActorsType.INSTANCE); //$NON-NLS-1$
	public static final LinkField CHIEF_MANAGER_ID = init(builder, "chiefManagerId", "CHIEF_MANAGER_ID").setNullAllowed(true).asLink(ActorsType.INSTANCE); //$NON-NLS-1$
	public static final LinkField PRESIDENT_ID = init(builder, "presidentId", "PRESIDENT_ID").setNullAllowed(true).asLink(ActorsType.INSTANCE); //$NON-NLS-1$
	public static final LinkField FUND_MANAGER_ID2 = init(builder, "fundManagerId2", "FUND_MANAGER_ID2").setNullAllowed(true).asLink(ActorsType.INSTANCE); //$NON-NLS-1$
	public static final LinkField FUND_MANAGER_ID3 = init(builder, "fundManagerId3", "FUND_MANAGER_ID3").setNullAllowed(true).asLink(ActorsType.INSTANCE); //$NON-NLS-1$
	public static final LinkField REPORT_ANALYST_ID = init(builder, "reportAnalystId", "REPORT_ANALYST_ID").setNullAllowed(false).asLink(ActorsType.INSTANCE); //$NON-NLS-1$

	public static final LinkField CLIENT_TYPE_ID = init(builder, "clientTypeId", "CLIENT_TYPE_ID").asLink(TClientTypeType.INSTANCE); //$NON-NLS-1$
	/**
	 * Choices are limited to third parties whose role id equals TThirdPartRoleType.MO_CLIENT,
	 * through the MoFieldFilter registered in the second static block.
	 */
	public static final LinkField CLI_T_ID = init(builder, "cliTId", "CLI_T_ID").setNullAllowed(true).asLink(ThirdPartyType.INSTANCE); //$NON-NLS-1$
	public static final LinkField MANAGE_FORM_ID = init(builder, "managementFormId", "MANAGE_FORM_ID").asLink(TManagementFormType.INSTANCE); //$NON-NLS-1$
	public static final LinkField MANAGEMENT_PROCESS_ID = init(builder, "managementProcessId", "MANAGEMENT_PROCESS_ID").asLink(TManagementProcessType.INSTANCE); //$NON-NLS-1$
	public static final LinkField MANAG_STYLE_ID = init(builder, "managementStyleId", "MANAG_STYLE_ID").asLink(TManagementStyleType.INSTANCE); //$NON-NLS-1$
	public static final LinkField MANAGEMENT_TYPE_ID = init(builder, "managementTypeId", "MANAGEMENT_TYPE_ID").asLink(TManagementTypeType.INSTANCE); //$NON-NLS-1$
  /**
   * The next four soft links are non-null with defaults: discretionary 1, fee paying 1, bundled
   * fee the id of TYesNoType.MO_NO, and restructuring 0.
   */
  public static final LinkField DISCRETIONARY_TYPE = init(builder, "discretionaryType", "DISCRETIONARY_TYPE").setNullAllowed(false).setDefaultValue(1).asSoftLink(TDiscretionaryType.INSTANCE);
  public static final LinkField FEE_PAYING_TYPE = init(builder, "feePayingType", "FEE_PAYING_TYPE").setNullAllowed(false).setDefaultValue(1).asSoftLink(TFeePayingType.INSTANCE);
  /**
   * The default is read from TYesNoType.MO_NO at class initialization, so that type is initialized
   * before this field is built.
   */
  public static final LinkField BUNDLED_FEE = init(builder, "bundledFee", "BUNDLED_FEE").setNullAllowed(false).setDefaultValue(TYesNoType.MO_NO.getId()).asSoftLink(TYesNoType.INSTANCE);
  public static final LinkField RESTRUCTURING_TYPE = init(builder, "restructuringType", "RESTRUCTURING_TYPE").setNullAllowed(false).setDefaultValue(0).asSoftLink(TRestructuringType.INSTANCE);

  /**
   * Global and GIPS fee settings come in pairs with the same defaults: management 1, methodology
   * 2. The columns do not follow the constant prefixes. GLOBAL_FEES_MANAGEMENT is stored in
   * FEES_MANAGEMENT, while GIPS_FEES_METHOD is stored in FEES_METHOD.
   */
  public static final LinkField GLOBAL_FEES_MANAGEMENT = init(builder, "globalFeesManagement", "FEES_MANAGEMENT").setNullAllowed(false).setDefaultValue(1).asSoftLink(TManagementFeesType.INSTANCE);
  public static final LinkField GLOBAL_FEES_METHOD = init(builder, "globalFeesMethod", "GLOBAL_FEES_METHOD").setNullAllowed(false).setDefaultValue(2).asSoftLink(TFeesMethodologyType.INSTANCE);
  /**
   * Non-null flag with default false, declared between the global and the GIPS fee settings.
   */
  public static final BooleanField GIPS_OVERRIDE_FEES_SETTINGS = init(builder, "gipsOverrideFeesSettings", "GIPS_OVERRIDE_FEES_SETTINGS").setNullAllowed(false).setDefaultValue(Boolean.FALSE).asBoolean();
  public static final LinkField GIPS_FEES_MANAGEMENT = init(builder, "gipsFeesManagement", "GIPS_FEES_MANAGEMENT").setNullAllowed(false).setDefaultValue(1).asSoftLink(TManagementFeesType.INSTANCE);
  public static final LinkField GIPS_FEES_METHOD = init(builder, "gipsFeesMethod", "FEES_METHOD").setNullAllowed(false).setDefaultValue(2).asSoftLink(TFeesMethodologyType.INSTANCE);
  /**
   * Non-null soft link with default 0.
   */
  public static final LinkField RETURNS_TYPE = init(builder, "returnsType", "RETURNS_TYPE").setNullAllowed(false).setDefaultValue(0).asSoftLink(TReturnsTypeType.INSTANCE);

  /**
   * User-defined slots: three doubles, five dates and five strings of at most 80 characters each.
   */
  public static final DoubleField FREE_NUM_1 = init(builder, "freeNum1", "FREE_NUM_1").asDouble(); //$NON-NLS-1$
  public static final DoubleField FREE_NUM_2 = init(builder, "freeNum2", "FREE_NUM_2").asDouble(); //$NON-NLS-1$
  public static final DoubleField FREE_NUM_3 = init(builder, "freeNum3", "FREE_NUM_3").asDouble(); //$NON-NLS-1$
  public static final DateField FREE_DATE_1 = init(builder, "freeDate1", "FREE_DATE_1").asDate(); //$NON-NLS-1$
  public static final DateField FREE_DATE_2 = init(builder, "freeDate2", "FREE_DATE_2").asDate(); //$NON-NLS-1$
  public static final DateField FREE_DATE_3 = init(builder, "freeDate3", "FREE_DATE_3").asDate(); //$NON-NLS-1$
  public static final DateField FREE_DATE_4 = init(builder, "freeDate4", "FREE_DATE_4").asDate(); //$NON-NLS-1$
  public static final DateField FREE_DATE_5 = init(builder, "freeDate5", "FREE_DATE_5").asDate(); //$NON-NLS-1$
  public static final StringField FREE_CARAC_1 = init(builder, "freeCarac1", "FREE_CARAC_1").asString(80); //$NON-NLS-1$
  public static final StringField FREE_CARAC_2 = init(builder, "freeCarac2", "FREE_CARAC_2").asString(80); //$NON-NLS-1$
  public static final StringField FREE_CARAC_3 = init(builder, "freeCarac3", "FREE_CARAC_3").asString(80); //$NON-NLS-1$
  public static final StringField FREE_CARAC_4 = init(builder, "freeCarac4", "FREE_CARAC_4").asString(80); //$NON-NLS-1$
  public static final StringField FREE_CARAC_5 = init(builder, "freeCarac5", "FREE_CARAC_5").asString(80); //$NON-NLS-1$

  /**
   * The five shared category slots are nullable integers. Each is paired with typology
   * AGGREGATED_PTF_n, both in its stringifier in the second static block and in
   * getShareTypoTypeId.
   */
  public static final IntegerField SHARED_CATEGORY_1 = init(builder, "sharedCategory1", "SHARED_CATEGORY_1").setNullAllowed(true).asInteger(); //$NON-NLS-1$
  public static final IntegerField SHARED_CATEGORY_2 = init(builder, "sharedCategory2", "SHARED_CATEGORY_2").setNullAllowed(true).asInteger(); //$NON-NLS-1$
  public static final IntegerField SHARED_CATEGORY_3 = init(builder, "sharedCategory3", "SHARED_CATEGORY_3").setNullAllowed(true).asInteger(); //$NON-NLS-1$
  public static final IntegerField SHARED_CATEGORY_4 = init(builder, "sharedCategory4", "SHARED_CATEGORY_4").setNullAllowed(true).asInteger(); //$NON-NLS-1$
  public static final IntegerField SHARED_CATEGORY_5 = init(builder, "sharedCategory5", "SHARED_CATEGORY_5").setNullAllowed(true).asInteger(); //$NON-NLS-1$

	/**
	 * The four hedging links share the THedgingType target. The second one uses the shorter
	 * property name "rskHedgId" for column COB_RSK_HEDG_ID.
	 */
	public static final LinkField CHANGE_RSK_HEDG_ID = init(builder, "changeRskHedgId", "CHANGE_RSK_HEDG_ID").asLink(THedgingType.INSTANCE); //$NON-NLS-1$
	public static final LinkField COB_RSK_HEDG_ID = init(builder, "rskHedgId", "COB_RSK_HEDG_ID").asLink(THedgingType.INSTANCE); //$NON-NLS-1$
	public static final LinkField RATE_RSK_HEDG_ID = init(builder, "rateRskHedgId", "RATE_RSK_HEDG_ID").asLink(THedgingType.INSTANCE); //$NON-NLS-1$
	public static final LinkField EQUITY_RSK_HEDG_ID = init(builder, "equityRskHedgId", "EQUITY_RSK_HEDG_ID").asLink(THedgingType.INSTANCE); //$NON-NLS-1$
	/**
	 * Choices are restricted to segments whose SEGMENT_TYPE_ID equals
	 * TSegmentTypeType.INSTRUMENT_CLASSIFICATION_ID.
	 */
	public static final LinkField UD_SEGMENT_ID = init(builder, "udSegmentId", "UD_SEGMENT_ID").setNullAllowed(true).asLink(UdSegmentType.INSTANCE); //$NON-NLS-1$
	/**
	 * Deprecated, but still declared on the builder, so the column stays part of the type.
	 * BENCH_ID below links to the same benchmark type.
	 */
	@Deprecated
	public static final LinkField CLIENT_BENCH_ID = init(builder, "clientBenchId", "CLIENT_BENCH_ID").setNullAllowed(true).asLink(BenchmarkType.INSTANCE); //$NON-NLS-1$
  public static final LinkField BENCH_ID = init(builder, "benchId", "BENCH_ID").setNullAllowed(true).asLink(BenchmarkType.INSTANCE); //$NON-NLS-1$
  public static final BooleanField PORTF_BUY_FEES_INCLUDED = init(builder, "portfBuyFeesIncluded", "PORTF_BUY_FEES_INCLUDED").asBoolean(); //$NON-NLS-1$
  public static final DoubleField PORTF_MINAUT_MODIF_DURAT_SHARE = init(builder, "portfMinautModifDuratShare", "PORTF_MINAUT_MODIF_DURAT_SHARE").asDouble(); //$NON-NLS-1$
  public static final BooleanField PORTF_PEA = init(builder, "isPea", "PORTF_PEA").asBoolean(); //$NON-NLS-1$
  public static final BooleanField PORTF_COUPON_INCLUDED = init(builder, "isCouponInclude", "PORTF_COUPON_INCLUDED").asBoolean(); //$NON-NLS-1$
  public static final IntegerField PORTF_RATE_RISK = init(builder, "rateRisk", "PORTF_RATE_RISK").asInteger(); //$NON-NLS-1$
  public static final IntegerField PORTF_DSK = init(builder, "dsk", "PORTF_DSK").asInteger(); //$NON-NLS-1$
  public static final IntegerField PORTF_EQUITY_RISK = init(builder, "equityRisk", "PORTF_EQUITY_RISK").asInteger(); //$NON-NLS-1$
  public static final IntegerField PORTF_CHANGE_RISK = init(builder, "changeRisk", "PORTF_CHANGE_RISK").asInteger(); //$NON-NLS-1$
  public static final DoubleField PORTF_MIN_AUTH_MODIF_DURATION = init(builder, "portfMinAuthModifDuration", "PORTF_MIN_AUTH_MODIF_DURATION").asDouble(); //$NON-NLS-1$
  /**
   * The property is named "MtdId" while the constant and column are MDT_ID; lookups by property
   * name must use the spelling given here.
   */
  public static final LinkField MDT_ID = init(builder, "MtdId", "MDT_ID").setNullAllowed(true).asLink(MandateType.INSTANCE); //$NON-NLS-1$
  public static final DoubleField PORTF_INITIAL_NAV = init(builder, "initialNav", "PORTF_INITIAL_NAV").asDouble(); //$NON-NLS-1$
  public static final IntegerField PORTF_EU_STANDARD_YN = init(builder, "euStandardYn", "PORTF_EU_STANDARD_YN").asInteger(); //$NON-NLS-1$
  public static final BooleanField PORTF_IDXTRACK_FUND_YN = init(builder, "portfIdxtrackFundYn", "PORTF_IDXTRACK_FUND_YN").asBoolean(); //$NON-NLS-1$
  /**
   * ALLOC_GRID_ID and COMPLIANCE_GRID_ID both link to AllocGridType.
   */
  public static final LinkField ALLOC_GRID_ID = init(builder, "allocGridId", "ALLOC_GRID_ID").setNullAllowed(true).asLink(AllocGridType.INSTANCE); //$NON-NLS-1$
  public static final StringField PORTF_MNEMONIC = init(builder, "portfMnemonic", "PORTF_MNEMONIC").asString(255); //$NON-NLS-1$
  public static final IntegerField PORTF_COB_SPEC_RISK = init(builder, "portfCobSpecRisk", "PORTF_COB_SPEC_RISK").asInteger(); //$NON-NLS-1$
  public static final IntegerField PORTF_LIGHT_PROCEDURE = init(builder, "portfLightProcedure", "PORTF_LIGHT_PROCEDURE").asInteger(); //$NON-NLS-1$
  public static final IntegerField PORTF_USE_LEVERAGE = init(builder, "portfUseLeverage", "PORTF_USE_LEVERAGE").asInteger(); //$NON-NLS-1$
  public static final LinkField RISK_LEVEL_ID = init(builder, "riskLevelId", "RISK_LEVEL_ID").asLink(TRiskLevelType.INSTANCE); //$NON-NLS-1$
  public static final StringField PORTF_MAX_AUTH_RATING = init(builder, "portfMaxAuthRating", "PORTF_MAX_AUTH_RATING").asString(10); //$NON-NLS-1$
  public static final BooleanField PORTF_COORD_FUND_YN = init(builder, "portfCoordFundYn", "PORTF_COORD_FUND_YN").asBoolean(); //$NON-NLS-1$
  public static final DoubleField PORTF_MAX_AUTH_MODIF_DURATION = init(builder, "portfMaxAuthModifDuration", "PORTF_MAX_AUTH_MODIF_DURATION").asDouble(); //$NON-NLS-1$
	public static final DoubleField PORTF_MAX_TRACKING_ERROR = init(builder, "portfMaxTrackingError", "PORTF_MAX_TRACKING_ERROR").asDouble(); //$NON-NLS-1$
	public static final StringField PORTF_MIN_INVESTMENT_PERIOD = init(builder, "portfMinInvestmentPeriod", "PORTF_MIN_INVESTMENT_PERIOD").asString(80); //$NON-NLS-1$
	public static final LinkField VALUATION_MODE_ID = init(builder, "valuationModeId", "VALUATION_MODE_ID").asLink(TValuationModeType.INSTANCE); //$NON-NLS-1$
	public static final IntegerField VL_OFFSET = init(builder, "vlOffset", "PORTF_VL_OFFSET").asInteger();
	/**
	 * Self-link to another portfolio. It works only because INSTANCE is already assigned by the
	 * first static block when this initializer runs.
	 */
	public static final LinkField MASTER_PORTF_ID = init(builder, "masterPortfId", "MASTER_PORTF_ID").setNullAllowed(true).asLink(PortfolioType.INSTANCE);
  public static final BooleanField PORTF_MUTUAL_FUND_YN = init(builder, "portfMutualFundYn", "PORTF_MUTUAL_FUND_YN").asBoolean(); //$NON-NLS-1$
  public static final LinkField COMPLIANCE_GRID_ID = init(builder, "complianceGridId", "COMPLIANCE_GRID_ID").setNullAllowed(true).asLink(AllocGridType.INSTANCE); //$NON-NLS-1$
  public static final DoubleField PORTF_MAXAUT_MODIF_DURAT_SHARE = init(builder, "portfMaxautModifDuratShare", "PORTF_MAXAUT_MODIF_DURAT_SHARE").asDouble(); //$NON-NLS-1$
  public static final BooleanField PORTF_RANGE_FUND_YN = init(builder, "portfRangeFundYn", "PORTF_RANGE_FUND_YN").asBoolean(); //$NON-NLS-1$
  /**
   * The two fee rates are floats, not doubles like the other numeric settings.
   */
  public static final FloatField PORTF_RATE_MANAGEMENT_FEES = init(builder, "portfRateManagementFees", "PORTF_RATE_MANAGEMENT_FEES").asFloat(); //$NON-NLS-1$
  public static final FloatField PORTF_RAT_PERF_FEES = init(builder, "portfRatPerfFees", "PORTF_RAT_PERF_FEES").asFloat(); //$NON-NLS-1$

  /**
   * Defaults to the id of TTotalReturnNetOrGrossShareValueType.MO_NET_OF_FEES. Like the other
   * defaults read from typology constants, it is evaluated once, at class initialization.
   */
  public static final LinkField VALUATION_TYPE_ID = init(builder, "valuationTypeId", "VALUATION_TYPE_ID").setDefaultValue(TTotalReturnNetOrGrossShareValueType.MO_NET_OF_FEES.getId()).asSoftLink(TTotalReturnNetOrGrossShareValueType.INSTANCE);
	/**
	 * Hard link whose default is the id of TNavPriceAssocType.MO_NAV_TO_NAV.
	 */
	public static final LinkField NAV_PRICE_ASSOC_ID = init(builder, "navPriceAssocId", "NAV_PRICE_ASSOC_ID").setDefaultValue(TNavPriceAssocType.MO_NAV_TO_NAV.getId()).asLink(TNavPriceAssocType.INSTANCE); //$NON-NLS-1$
	public static final LinkField SOURCE_HOLDING_ID = init(builder, "sourceHoldingId", "SOURCE_HOLDING_ID").asLink(TSourceHoldingType.INSTANCE);

  /**
   * Each load flag is non-null with default false and is paired with a nullable date: an end date
   * for internal performance and a begin date for computed performance.
   */
  public static final BooleanField LOAD_INTERNAL_PERF = init(builder, "loadInternalPerf", "LOAD_INTERNAL_PERF").setNullAllowed(false).setDefaultValue(Boolean.FALSE).asBoolean();
  public static final DateField LOAD_INTERNAL_PERF_END_DATE = init(builder, "loadInternalPerfEndDate", "LOAD_INTERNAL_PERF_END_DATE").setNullAllowed(true).setDefaultValue(null).asDate();
  public static final BooleanField LOAD_COMPUTED_PERF = init(builder, "loadComputedPerf", "LOAD_COMPUTED_PERF").setNullAllowed(false).setDefaultValue(Boolean.FALSE).asBoolean();
  public static final DateField LOAD_COMPUTED_PERF_BEGIN_DATE = init(builder, "loadComputedPerfBeginDate", "LOAD_COMPUTED_PERF_BEGIN_DATE").setNullAllowed(true).setDefaultValue(null).asDate();

  /**
   * Declared with asText instead of a sized asString, so no length limit is given here.
   */
  public static final StringField NOTE = init(builder, "note", "NOTE").asText(); //$NON-NLS-1$

  /**
   * The booleans from here through IS_MIL_RATES_FUND set explicit defaults. ATTRIB_USED is the
   * only one in this group that does not also call setNullAllowed(false).
   */
  public static final BooleanField ALLOW_FUND_IN_FUND_ANALYSIS = init(builder, "allowFundInFundAnalysis", "ALLOW_FUND_IN_FUND_ANALYSIS").setNullAllowed(false).setDefaultValue(Boolean.TRUE).asBoolean();
  public static final BooleanField ATTRIB_USED = init(builder, "attribUsed", "ATTRIB_USED").setDefaultValue(Boolean.TRUE).asBoolean();
  public static final BooleanField VALUATED_ON_SUNDAY = init(builder, "valuatedOnSunday", "VALUATED_ON_SUNDAY").setNullAllowed(false).setDefaultValue(Boolean.FALSE).asBoolean();
  public static final BooleanField VALUATED_ON_WEEKENDS = init(builder, "valuatedOnWE", "VALUATED_ON_WEEKENDS").setNullAllowed(false).setDefaultValue(Boolean.FALSE).asBoolean();
  public static final BooleanField GIPS_USED = init(builder, "gipsUsed", "GIPS_USED").setNullAllowed(false).setDefaultValue(Boolean.TRUE).asBoolean();
  /**
   * Non-null with default true. It is the last column of index IDX_PTF_COMP_ALIVE_SCR, next to ID
   * and PORTFOLIO_TYPE.
   */
  public static final BooleanField IS_ALIVE = init(builder, "isAlive", "PORTF_ALIVE").setDefaultValue(Boolean.TRUE).setNullAllowed(false).asBoolean(); //$NON-NLS-1$
  public static final BooleanField IS_MIL_RATES_FUND = init(builder, "isMilRatesFund", "IS_MILL_RATES_FUND").setDefaultValue(Boolean.FALSE).setNullAllowed(false).asBoolean(); //$NON-NLS-1$
  /**
   * Defaults to the id of TKIIDFundTypeType.MO_UNDEFINED_TYPE.
   */
  public static final LinkField KIID_FUND_TYPE_ID = init(builder, "kiidFundTypeId", "KIID_FUND_TYPE_ID").setDefaultValue(TKIIDFundTypeType.MO_UNDEFINED_TYPE.getId()).asSoftLink(TKIIDFundTypeType.INSTANCE); //$NON-NLS-1$
  /**
   * Formatted with DoubleFormat.PERCENT, as is ANNUAL_MAR.
   */
  public static final DoubleField KIID_GLOBAL_VAR = init(builder, "kiidGlobalVar", "KIID_GLOBAL_VAR").asDouble(DoubleFormat.PERCENT); //$NON-NLS-1$
  public static final StringField STRATEGY_DESCRIPTION = init(builder, "strategyDescription", "STRATEGY_DESCRIPTION").setNullAllowed(true).asString(255); //$NON-NLS-1$

  /**
   * The creation and modification fields feed the registrations under
   * TechUserType.CREATION_USER_FIELD_KEY and MODIF_USER_FIELD_KEY in the second static block.
   */
  public static final DateField CREATION_DATE = init(builder, "creationDate", "REC_CREATION_DATE").asCreationDate(); //$NON-NLS-1$
  /**
   * Marked not auditable, as is MODIF_USER_ID, while the creation date and user keep the default.
   */
  public static final DateField MODIF_DATE = init(builder, "modifDate", "REC_MODIF_DATE").setAuditable(false).asModificationDate(); //$NON-NLS-1$
  public static final LinkField CREATION_USER_ID = init(builder, "creationUserId", "CREATION_USER_ID").asLink(TechUserType.INSTANCE); //$NON-NLS-1$
  public static final LinkField MODIF_USER_ID = init(builder, "modificationUserId", "MODIF_USER_ID").setAuditable(false).asLink(TechUserType.INSTANCE); //$NON-NLS-1$
	/**
	 * Links to the same user type as the creation and modification users and accepts null.
	 */
	public static final LinkField TECH_GUID = init(builder, "techGuid", "TECH_GUID").setNullAllowed(true).asLink(TechUserType.INSTANCE);
	/**
	 * Stored in column TECH_TTY_ID. The fixed objects set it to
	 * TechEntityType.BRABETOR_SHARED_ENTITY_ID.
	 */
	public static final LinkField TECH_ENTITY_ID = init(builder, "techEntityId", "TECH_TTY_ID").asLink(TechEntityType.INSTANCE); //$NON-NLS-1$

	public static final DateField AS_OF_PROCESSING_DATE = init(builder, "asOfProcessingDate", "AS_OF_PROCESSING_DATE").asDate();
	/**
	 * The three soft links discountedInterest, marReferenceType and annualisationUnder1Y are
	 * non-null with defaults 0, 2 and 0.
	 */
	public static final LinkField DISCOUNTED_INTEREST =  init(builder, "discountedInterest", "DISCOUNTED_INTEREST").setDefaultValue(0).setNullAllowed(false).asSoftLink(TDiscountInterestType.INSTANCE); //$NON-NLS-1$
	public static final LinkField MAR_REFERENCE_TYPE =  init(builder, "marReferenceType", "MAR_REFERENCE_TYPE").setDefaultValue(2).setNullAllowed(false).asSoftLink(TMarReferenceType.INSTANCE); //$NON-NLS-1$
	public static final DoubleField ANNUAL_MAR = init(builder, "annualMar", "ANNUAL_MAR").asDouble(DoubleFormat.PERCENT); //$NON-NLS-1$
	public static final LinkField ANNUALISATION_UNDER_1Y =  init(builder, "annualisationUnder1Y", "ANNUALISATION_UNDER_1Y").setDefaultValue(0).setNullAllowed(false).asSoftLink(TAnnualisationUnderOneYearType.INSTANCE); //$NON-NLS-1$
	/**
	 * Defaults to frequency id 108. The stringifier registered in the second static block gives
	 * ids 108 and 105 their own labels, and getKiidVarHorizonFrequencyFilter limits the choices to
	 * 108, 105, 101 and 100.
	 */
	public static final LinkField KIID_VAR_HORIZON = init(builder, "kiidVarHorizon", "KIID_VAR_HORIZON").setDefaultValue(108).asLink(TFrequencyType.INSTANCE); //$NON-NLS-1$
	/**
	 * Public so callers can compare against the same value the field defaults to.
	 */
	public static final int B_TO_A_DEFAULT_THRESHOLD = 84;
	/**
	 * The default is taken from B_TO_A_DEFAULT_THRESHOLD, 84, so changing that constant changes
	 * the default of new rows.
	 */
	public static final IntegerField B_TO_A_THRESHOLD = init(builder, "bToAThreshold", "B_TO_A_THRESHOLD").setDefaultValue(B_TO_A_DEFAULT_THRESHOLD).asInteger();

  /**
   * The size bounds are doubles and their periods are integers; no relation between them is
   * enforced here.
   */
  public static final DoubleField GIPS_MINIMUM_ACCOUNT_SIZE = init(builder, "gipsMinimumAccountSize", "GIPS_MINIMUM_ACCOUNT_SIZE").asDouble();
  public static final DoubleField GIPS_MAXIMUM_ACCOUNT_SIZE = init(builder, "gipsMaximumAccountSize", "GIPS_MAXIMUM_ACCOUNT_SIZE").asDouble();
  public static final IntegerField GIPS_MIN_ACCOUNT_SIZE_PERIOD = init(builder, "gipsMinAccountSizePeriod", "GIPS_MIN_ACCOUNT_SIZE_PERIOD").asInteger();
  public static final IntegerField GIPS_MAX_ACCOUNT_SIZE_PERIOD = init(builder, "gipsMaxAccountSizePeriod", "GIPS_MAX_ACCOUNT_SIZE_PERIOD").asInteger();

  public static final LinkField GIPS_BENCH_ID = init(builder, "gipsBenchId", "GIPS_BENCH_ID").setNullAllowed(true).asLink(BenchmarkType.INSTANCE); //$NON-NLS-1$
  public static final LinkField LOM_BENCH_ID = init(builder, "lomBenchId", "LOM_BENCH_ID").setNullAllowed(true).asLink(BenchmarkType.INSTANCE); //$NON-NLS-1$
	public static final LinkField GIPS_PORTF_CONFIG_ID = init(builder, "gipsPortfConfigId", "GIPS_PORTF_CONFIG_ID").setNullAllowed(true)
	    .asLink(TPortfConfigType.INSTANCE);
  public static final LinkField LOM_PORTF_CONFIG_ID = init(builder, "lomPortfConfigId", "LOM_PORTF_CONFIG_ID").setNullAllowed(true)
    .asLink(TPortfConfigType.INSTANCE);
  public static final LinkField LOM_SOURCE_HOLDING_ID = init(builder, "lomSourceHoldingId", "LOM_SOURCE_HOLDING_ID").asLink(TSourceHoldingType.INSTANCE);
 
	/**
	 * Defaults to 0.99.
	 */
	public static final DoubleField TDRV_FACTOR = init(builder, "tdrvFactor", "TDRV_FACTOR").setDefaultValue(0.99).asDouble();
	public static final BooleanField GIPS_USE_LOADED_AUM = init(builder, "gipsUseLoadedAum", "GIPS_USE_LOADED_AUM").setDefaultValue(Boolean.TRUE).setNullAllowed(false).asBoolean();

	/**
	 * Non-null flag, default false. BRINSON_BREAKDOWN_MODE defaults to the id of
	 * TOptionBreakdownModeType.MO_PORTFOLIO_BENCHMARK.
	 */
	public static final BooleanField BRINSON_BREAKDOWN_ONLY = init(builder, "brinsonBreakdownOnly", "BRINSON_BREAKDOWN_ONLY").setDefaultValue(Boolean.FALSE).setNullAllowed(false).asBoolean();
	public static final LinkField BRINSON_BREAKDOWN_MODE = init(builder, "brinsonBreakdownMode", "BRINSON_BREAKDOWN_MODE")
					.setDefaultValue(TOptionBreakdownModeType.MO_PORTFOLIO_BENCHMARK.getId()).asSoftLink(TOptionBreakdownModeType.INSTANCE);
	
	public static final BooleanField EQA_ASSET_LVL_ACCESS = init(builder, "eqaAssetLvlAccess", "EQA_ASSET_LVL_ACCESS").setDefaultValue(Boolean.TRUE).setNullAllowed(false).asBoolean();

  /**
   * The property is "securityReturnsCalcSettingId", but the column is the shortened
   * SEC_RETURNS_CALC_SETTING_ID.
   */
  public static final LinkField SECURITY_RETURNS_CALC_SETTING_ID = init(builder, "securityReturnsCalcSettingId", "SEC_RETURNS_CALC_SETTING_ID").setNullAllowed(true).asLink(CalcSettingType.INSTANCE);
  public static final LinkField TOTAL_RETURN_CALC_SETTING_ID = init(builder, "totalReturnCalcSettingId", "TOTAL_RETURN_CALC_SETTING_ID").setNullAllowed(true).asLink(CalcSettingType.INSTANCE);
  public static final IntegerField VINTAGE_YEAR = init(builder, "vintageYear", "VINTAGE_YEAR").asInteger();
  public static final LinkField PARTIAL_PERIOD_SETTING_ID = init(builder, "partialPeriodSettingId", "PARTIAL_PERIOD_SETTING_ID").setNullAllowed(true).asLink(PartialPeriodSettingsType.INSTANCE);

  public static final StringField DESCRIPTION = init(builder, "description", "DESCRIPTION").setNullAllowed(true).asString(255); //$NON-NLS-1$
  /**
   * The FDS strings are nullable: a 40-character guid and three paths of up to 512 characters.
   */
  public static final StringField FDS_GUID = init(builder, "fdsGuid", "FDS_GUID").setNullAllowed(true).asString(40); //$NON-NLS-1$
  public static final StringField FDS_FULL_PATH = init(builder, "fdsFullPath", "FDS_FULL_PATH").setNullAllowed(true).asString(512); //$NON-NLS-1$
  public static final StringField FDS_NET_RETURN_PATH = init(builder, "fdsNetReturnPath", "FDS_NET_RETURN_PATH").setNullAllowed(true).asString(512);
  public static final StringField FDS_GROSS_RETURN_PATH = init(builder, "fdsGrossReturnPath", "FDS_GROSS_RETURN_PATH").setNullAllowed(true).asString(512);

  public static final LinkField REPORTING_CURRENCY_ID = init(builder, "reportingCurrencyId", "REPORTING_CURRENCY_ID").setNullAllowed(true).asLink(TCurrencyType.INSTANCE); //$NON-NLS-1$

  /**
   * Crystallization frequency and valuation day are nullable links to the same types as
   * FREQUENCY_ID and VALUATION_DAY_ID, but without their filter or default.
   */
  public static final LinkField CRYSTALLIZATION_FREQUENCY_ID = init(builder, "crystallizationFrequencyId", "CRYSTALLIZATION_FREQUENCY_ID").setNullAllowed(true).asLink(TFrequencyType.INSTANCE);
  public static final LinkField CRYSTALLIZATION_VAL_DAY_ID = init(builder, "crystallizationValDayId", "CRYSTALLIZATION_VAL_DAY_ID").setNullAllowed(true).asLink(TValuationDayType.INSTANCE);

  static {
    // KEYS
    builder.addKey(ID); //$NON-NLS-1$

    // INDEX
    builder.createIndexFromPk();
    // ID leads this index and the next one, with CURRENCY_ID or with PORTFOLIO_TYPE and IS_ALIVE
    // after it.
    builder.createIndex("IDX_PTF_ID_CURRENCY_SCR").add(ID).add(CURRENCY_ID);  //$NON-NLS-1$
    builder.createIndex("IDX_PTF_COMP_ALIVE_SCR").add(ID).add(PORTFOLIO_TYPE).add(IS_ALIVE);  //$NON-NLS-1$
    // Unique index on CODE, created although the field itself was declared with
    // setAsUnique(false).
    builder.createIndexUnique("IDX_PORTF_CODE").add(CODE); //$NON-NLS-1$
    
    // RESOURCES
    TypeStringifiers.setCodeField(builder, CODE);

    // NAME is the naming field, shown through a stringifier that replaces the name of the id -1
    // object with a localized label.
    TypeStringifiers.setNamingField(builder, NAME, new PortfolioWithAllPortfoliosMoStringifier(NAME));

    // Both currency links are wrapped in MoLinkStringifier, with a different inner stringifier for
    // each.
    FieldStringifiers.registerStringifier(CURRENCY_ID, new MoLinkStringifier(CURRENCY_ID, new CurrencyIsoCodeStringifier()));
    FieldStringifiers.registerStringifier(CURRENCY_VALUATION_POINT_ID,
        new MoLinkStringifier(CURRENCY_VALUATION_POINT_ID, new CurrencyStringifier()));
    // Each shared category n is bound to typology AGGREGATED_PTF_n, matching the mapping in
    // getShareTypoTypeId.
    FieldStringifiers.registerStringifier(SHARED_CATEGORY_1, new UdClassifMoStringifier(TTypogenTypeType.AGGREGATED_PTF_1, SHARED_CATEGORY_1));
    FieldStringifiers.registerStringifier(SHARED_CATEGORY_2, new UdClassifMoStringifier(TTypogenTypeType.AGGREGATED_PTF_2, SHARED_CATEGORY_2));
    FieldStringifiers.registerStringifier(SHARED_CATEGORY_3, new UdClassifMoStringifier(TTypogenTypeType.AGGREGATED_PTF_3, SHARED_CATEGORY_3));
    FieldStringifiers.registerStringifier(SHARED_CATEGORY_4, new UdClassifMoStringifier(TTypogenTypeType.AGGREGATED_PTF_4, SHARED_CATEGORY_4));
    FieldStringifiers.registerStringifier(SHARED_CATEGORY_5, new UdClassifMoStringifier(TTypogenTypeType.AGGREGATED_PTF_5, SHARED_CATEGORY_5));
    
    // Example: a frequency object with id 108 gives the text of resource
    // "kiid.var.horizon.frequency.five.years", id 105 gives "kiid.var.horizon.frequency.one.year",
    // and any other id, or a null object, goes to the frequency type's own stringifier.
    FieldStringifiers.registerStringifier(KIID_VAR_HORIZON, new MoStringifier() {

      // Looked up once, when this stringifier is created during class initialization, and reused
      // for every call.
      final MoStringifier defaultStringifier = TypeStringifiers.getStringifier(TFrequencyType.INSTANCE);

      @Override
      public String toString(ManagedObject frequencyMo, ReadOnlyMoSet moSet) {
        // A null frequency skips both special cases and is passed as null to the default
        // stringifier.
        if (frequencyMo != null) {
          // IntegerUtils.equals is used for the comparisons below instead of ==, which would
          // compare boxed Integer references.
          final Integer frequencyId = frequencyMo.get(TFrequencyType.ID);
          // 108: five-year frequency, 105: one-year frequency
          if (IntegerUtils.equals(frequencyId, Integer.valueOf(108))) {
            return ATRResource.getString("kiid.var.horizon.frequency.five.years");
          }
          if (IntegerUtils.equals(frequencyId, Integer.valueOf(105))) {
            return ATRResource.getString("kiid.var.horizon.frequency.one.year");
          }
        }
        // Reached for every id other than the two special ones, and for a null frequency object.
        return defaultStringifier.toString(frequencyMo, moSet);
      }

    });
    
    // Attaches LOCK_CODE_EDITION to CODE under the USER_RIGHT_ON_CODE_FIELD key of
    // TechUnitRightType.
    CODE.registerAdditionalData(TechUnitRightType.MoTechUnitRight.USER_RIGHT_ON_CODE_FIELD, TechUnitRightType.LOCK_CODE_EDITION);
		
		// Each registration narrows the objects offered for one link field: frequencies through
		// OnlyFrequenciesFilter, segments by segment type, and clients by third-party role.
		LinkFieldFilters.register(FREQUENCY_ID, new OnlyFrequenciesFilter());
		LinkFieldFilters.register(UD_SEGMENT_ID, new MoFieldFilter(UdSegmentType.SEGMENT_TYPE_ID, TSegmentTypeType.INSTRUMENT_CLASSIFICATION_ID));
		LinkFieldFilters.register(CLI_T_ID, new MoFieldFilter(ThirdPartyType.THIRD_PART_ROLE_ID, TThirdPartRoleType.MO_CLIENT.getId()));
		
    // Registers the default audit info for this type under AuditInfo.ID.
    INSTANCE.registerAdditionalData(AuditInfo.ID, new AuditType.DefaultAuditInfo());

    // Tells shared code which fields of this type hold the creating and modifying users.
    INSTANCE.registerAdditionalData(TechUserType.CREATION_USER_FIELD_KEY, CREATION_USER_ID);
    INSTANCE.registerAdditionalData(TechUserType.MODIF_USER_FIELD_KEY, MODIF_USER_ID);
		// Two post-query filters: favorites through PtfFavoritesFactory and read-only handling
		// through ReadOnlyFactory for this type.
		INSTANCE.registerAdditionalData(PostQueryFilter.FILTER, new PtfFavoritesFactory());
    INSTANCE.registerAdditionalData(PostQueryFilter.FILTER_READ_ONLY, new ReadOnlyFactory(INSTANCE));

	// Called only after every field constant above exists.
	GipsHistoricalDefinition.initPortfolioCharac();
    
    // Workflow dependencies identify portfolio rows by the PORTFOLIO table and the ID field.
    INSTANCE.registerAdditionalData(WFEntityDependencyInfo.ID, new WFEntityDependencyInfo() {
      @Override
      public String getTableName() {
        // Reads the table name through the builder's object type, PORTFOLIO as set in the first
        // static block.
        return builder.getObjectType().getTableName();
      }

			// The unchecked suppression covers returning ID as a Field<Integer>.
			@SuppressWarnings("unchecked")
			@Override
			public Field<Integer> getEntityId1Field() {
        return PortfolioType.ID;
      }
    });

	// Built after the SHARED_CATEGORY fields exist; it holds exactly those five fields.
	sharedFields = new HashSet<>(Arrays.asList(SHARED_CATEGORY_1, SHARED_CATEGORY_2, SHARED_CATEGORY_3, SHARED_CATEGORY_4, SHARED_CATEGORY_5));

  // Stored in MO_UNDEFINED. Like the Z-PERF object, it uses the admin user for both users and the
  // shared entity id.
  MO_UNDEFINED = new MoPortfolioType(ALL_PORTFOLIOS_ID, "-", "-", TechUserType.ADMIN_ID, TechUserType.ADMIN_ID, TechEntityType.BRABETOR_SHARED_ENTITY_ID);
	// Not kept in any field. The constructor's builder.add call is what registers this object with
	// the type.
	new MoPortfolioType(ZPERF_PORTFOLIO_ID, ZPERF_PORTFOLIO_CODE, ZPERF_PORTFOLIO_CODE, TechUserType.ADMIN_ID, TechUserType.ADMIN_ID, TechEntityType.BRABETOR_SHARED_ENTITY_ID);
  }

	/**
	 * Returns true only for one of the five SHARED_CATEGORY fields. A null or non-IntegerField
	 * argument fails the instanceof test and gives false without touching the set.
	 */
	public static boolean isSharedCategoryField(Field field) {
		if (field instanceof IntegerField) {
			return sharedFields.contains(field);
		}

		return false;
	}

	/**
	 * Maps SHARED_CATEGORY_n to the id of TTypogenTypeType.AGGREGATED_PTF_n, the same pairing used
	 * by the stringifiers. For example, SHARED_CATEGORY_3 returns AGGREGATED_PTF_3.getId(), and
	 * any other field returns -1.
	 */
	public static int getShareTypoTypeId(Field field) {
		if (SHARED_CATEGORY_1.equals(field)) {
			return TTypogenTypeType.AGGREGATED_PTF_1.getId();
		}
		if (SHARED_CATEGORY_2.equals(field)) {
			return TTypogenTypeType.AGGREGATED_PTF_2.getId();
		}
		if (SHARED_CATEGORY_3.equals(field)) {
			return TTypogenTypeType.AGGREGATED_PTF_3.getId();
		}
		if (SHARED_CATEGORY_4.equals(field)) {
			return TTypogenTypeType.AGGREGATED_PTF_4.getId();
		}
		if (SHARED_CATEGORY_5.equals(field)) {
			return TTypogenTypeType.AGGREGATED_PTF_5.getId();
		}

		// Returned for every field that is not one of the five shared categories.
		return -1;
	}

  /**
   * Rejects frequencies flagged as periods, and quarter-end or month-end frequency ids.
   * Boolean.TRUE.equals means that a null IS_PERIOD counts as not a period, so such frequencies
   * stay accepted.
   */
  public static class OnlyFrequenciesFilter implements MoFilter {

    @Override
    public boolean accept(ManagedObject frequencyMo) {
      return !Boolean.TRUE.equals(frequencyMo.get(TFrequencyType.IS_PERIOD))
          && !TFrequencyUtils.isQuarterEnds(frequencyMo.get(TFrequencyType.ID))
          && !TFrequencyUtils.isMonthEnds(frequencyMo.get(TFrequencyType.ID));
    }

  }

  /**
   * Creates a new InMoFilter on each call, accepting only frequency ids 108, 105, 101 and 100. The
   * first two are the ids the KIID_VAR_HORIZON stringifier labels itself.
   */
  public static MoFilter getKiidVarHorizonFrequencyFilter() {
    return new InMoFilter(TFrequencyType.ID, new Object[]{Integer.valueOf(108), Integer.valueOf(105), Integer.valueOf(101), Integer.valueOf(100)});
  }

  /**
   * Displays a portfolio by the given string field, except for the id -1 object, which is shown by
   * a localized "all portfolios" name.
   */
  public static class PortfolioWithAllPortfoliosMoStringifier implements MoStringifier {

    /**
     * The field shown for ordinary portfolios; the static block passes NAME.
     */
    private final StringField stringificationField;

    public PortfolioWithAllPortfoliosMoStringifier(StringField stringificationField) {
      this.stringificationField = stringificationField;
    }
    
    @Override
    public String toString(ManagedObject ptfMo, ReadOnlyMoSet moSet) {
      // A null portfolio gives an empty string and never reaches the moSet.
      if(ptfMo == null) {
        return "";
      }
      // Integer.equals is used, so a portfolio whose ID is null falls through to the field value
      // instead of failing.
      if(ALL_PORTFOLIOS_ID.equals(ptfMo.get(ID))) {
        // Uses the current locale of moSet, so moSet must not be null on this branch.
        return ModelStringifier.getAllPortfoliosName(moSet.getCurrentLocale());
      } else {
        // Returns the raw field value, which is null when the field is unset.
        return ptfMo.get(stringificationField);
      }
    }
  }

	/**
	 * Loads, with the context's user and database, the portfolios with the given id that
	 * AuthorizedMoRetriever returns for that user. Only when exactly one comes back is its
	 * portfolio type tested for aggregation. Zero results, for a missing or unauthorized
	 * portfolio, give false.
	 */
	public static boolean isAggregatedPtfWithAuthorizedAccess(TechnicalContext technicalContext, Integer portfolioId) {
		Set<ManagedObject> managedObjects = AuthorizedMoRetriever.executeAsMoList(INSTANCE, Constraints.equal(ID, portfolioId), technicalContext.getUserId(), technicalContext.getDb());
		if (managedObjects.size() == 1) {
			// Exactly one object is in the set, so next() cannot run out here.
			return TPortfolioTypeType.isAggregated(managedObjects.iterator().next());
		}
		// Every result size other than one ends here.
		return false;
	}
  
	/**
	 * A writable portfolio object filled with just an id, code, name, fixed dates, users and
	 * entity. The second static block uses it for the -1 and Z-PERF objects.
	 */
	static class MoPortfolioType extends WritableManagedObject {

		MoPortfolioType(Integer portfId, String portfCode, String portfName, Integer creationUserId, Integer modifUserId, Integer techTtyId) {
			// Both dates are set to new Date(0), the epoch, so these objects carry a constant
			// timestamp rather than the time of class loading.
			super(PortfolioType.INSTANCE);

			set(PortfolioType.ID, portfId);
			set(PortfolioType.NAME, portfName);
			set(PortfolioType.CODE, portfCode);
			set(PortfolioType.CREATION_DATE, new Date(0));
			set(PortfolioType.MODIF_DATE, new Date(0));
			set(PortfolioType.CREATION_USER_ID, creationUserId);
			set(PortfolioType.MODIF_USER_ID, modifUserId);
			set(PortfolioType.TECH_ENTITY_ID, techTtyId);
			// Registering in the constructor means each new MoPortfolioType is added to the
			// builder, even when the caller discards the reference.
			builder.add(this);
		}
	}

}

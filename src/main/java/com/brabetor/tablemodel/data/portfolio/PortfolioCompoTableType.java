/*
 * Defines the metadata for a portfolio table model: a type named PortfolioTable, flagged on its
 * builder with setNotInDatabase, whose columns are paired with the fields of
 * PortfolioCompoNodeType. Java runs the static initializers in the order they are written. The
 * shared builder is created first and INSTANCE is taken from it. Each public constant after that
 * adds one typed field (integer, string, date, double, boolean or link) to the builder through
 * FieldFactory.init. The static block at the end then makes ID the key and pairs every other field
 * with the PortfolioCompoNodeType constant of the same name, using TableModels.
 */
package com.brabetor.tablemodel.data.portfolio;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.metamodel.gips.TAumCalulationType;
import com.brabetor.metamodel.misc.ActorsType;
import com.brabetor.metamodel.misc.CalendarType;
import com.brabetor.metamodel.misc.JuridicalEntityType;
import com.brabetor.metamodel.misc.ThirdPartyType;
import com.brabetor.metamodel.portfolio.PortfolioCompoNodeType;
import com.brabetor.metamodel.typology.TClientTypeType;
import com.brabetor.metamodel.typology.TCobCategoryTypeType;
import com.brabetor.metamodel.typology.TCountryType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TFundTypeType;
import com.brabetor.metamodel.typology.TGuaranteeTypeType;
import com.brabetor.metamodel.typology.TJuridicalFormTypeType;
import com.brabetor.metamodel.typology.TJuridicalRightType;
import com.brabetor.metamodel.typology.TJuridicalTypeType;
import com.brabetor.metamodel.typology.TSourceHoldingType;
import com.brabetor.metamodel.typology.TValuationDayType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;
import com.brabetor.metamodel.typology.management.TManagementFormType;
import com.brabetor.metamodel.typology.management.TManagementProcessType;
import com.brabetor.metamodel.typology.management.TManagementStyleType;
import com.brabetor.metamodel.typology.management.TManagementTypeType;

/**
 * Portfolio object
 * 
 */
public class PortfolioCompoTableType
{
    /**
     * Every field initializer below passes this builder to FieldFactory.init, and the static block
     * uses it again for addKey. It has to stay the first static declaration. An initializer that
     * reads a static field by simple name above that field's declaration is an illegal forward
     * reference, so the class would not compile. The type name PortfolioTable is set here and
     * differs from the class name.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("PortfolioTable").setNotInDatabase();

    /**
     * Public handle to the type this class describes; the static block passes it to
     * registerUnderlyingType. It is fetched before any field initializer below has run and before
     * ID becomes the key. At that point the builder holds only the type name and the
     * setNotInDatabase flag, and every later field and the key are added to that same builder.
     */
    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Portfolio ID.
     */
    public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").asInteger();

    /**
     * Portfolio name column
     */
    public static final StringField NAME = FieldFactory.init(builder, "name", "PORTF_NAME").setNullAllowed(false).asString(80);


    /**
     * Portfolio code
     */
    public static final StringField CODE = FieldFactory.init(builder, "code", "PORTF_CODE").asString(20);

    /**
     * Type of the Portfolio
     */
    public static final LinkField PORTFOLIO_TYPE = FieldFactory.init(builder, "portfolioType", "PORTFOLIO_TYPE").setNullAllowed(false).setDefaultValue(0).asSoftLink(TPortfolioTypeType.INSTANCE);


    /**
     * Currency ID
     */
    public static final LinkField CURRENCY_ID = FieldFactory.init(builder, "currencyId", "CURRENCY_ID").asLink(TCurrencyType.INSTANCE);

    /**
     * Country ID.
     */
    public static final LinkField COUNTRY_ID = FieldFactory.init(builder, "countryId", "COUNTRY_ID").asLink(TCountryType.INSTANCE);

    /**
     * Frequency column ID. I.e : monthly, weekly
     */
    public static final LinkField FREQUENCY_ID = FieldFactory.init(builder, "frequencyId", "FREQUENCY_ID").asLink(TFrequencyType.INSTANCE);

    /**
     * ValuationDay ID
     */
    public static final LinkField VALUATION_DAY_ID = FieldFactory.init(builder, "valuationDayId", "VALUATION_DAY_ID").setDefaultValue(-1).asLink(TValuationDayType.INSTANCE);
    
    /**
     * Calendar ID
     */
    public static final LinkField CALENDAR_ID = FieldFactory.init(builder, "calendarId", "CALENDAR_ID").setNullAllowed(true).asLink(CalendarType.INSTANCE);

    /**
     * Tells the creation date of the portfolio
     */
    public static final DateField PORTF_CREATION_DATE = FieldFactory.init(builder, "portfCreationDate", "PORTF_CREATION_DATE").asDate();

    /**
     * The date of agreement signature.
     */
    public static final DateField AGREEMENT_DATE = FieldFactory.init(builder, "agreementDate", "PORTF_AGREEMENT_DATE").asDate();

    /**
     * Deposit date
     */
    public static final DateField PORTF_DEPOSIT_DATE = FieldFactory.init(builder, "portfDepositDate", "PORTF_DEPOSIT_DATE").asDate();

    /**
     * Beginning investment date
     */
    public static final DateField PORTF_BEGIN_INVEST_DATE = FieldFactory.init(builder, "portfBeginInvestDate", "PORTF_BEGIN_INVEST_DATE").asDate();

    /**
     * End investment date
     */
    public static final DateField PORTF_END_INVEST_DATE = FieldFactory.init(builder, "endInvestDate", "PORTF_END_INVEST_DATE").asDate();

    /**
     * Portfolio closing date
     */
    public static final DateField PORTF_CLOSING_DATE = FieldFactory.init(builder, "closingDate", "PORTF_CLOSING_DATE").asDate();

    /**
     * Approval date, kept apart from GIPS_APPROVAL_DATE.
     */
    public static final DateField APPROVAL_TO_DATE = FieldFactory.init(builder, "approvalToDate", "APPROVAL_DATE").asDate();

    /**
     * Date of locking data
     */
    public static final DateField LOCKING_DATE = FieldFactory.init(builder, "lockingDate", "LOCKING_DATE").asDate();

    /**
     * Instrument data provider tag
     */
    public static final LinkField INSTR_DATA_PROVIDER_ID = FieldFactory.init(builder, "instrDataProviderId", "INSTR_DATA_PROVIDER_ID").asLink(TDataProviderType.INSTANCE);

    /**
     * Currency data provider tag
     */
    public static final LinkField CUR_DATA_PROVIDER_ID = FieldFactory.init(builder, "curDataProviderId", "CUR_DATA_PROVIDER_ID").asLink(TDataProviderType.INSTANCE);

    /**
     * Valorisator
     */
    public static final LinkField VALORISATOR_T_ID = FieldFactory.init(builder, "valorisatorTId", "VALORISATOR_T_ID").setNullAllowed(true).asLink(ThirdPartyType.INSTANCE);

    /**
     * Custodian
     */
    public static final LinkField CUSTODIAN_ID = FieldFactory.init(builder, "custodianId", "CUSTODIAN_T_ID").
            setNullAllowed(true).
            asLink(ThirdPartyType.INSTANCE);

    /**
     * Auditor
     */
    public static final LinkField AUDITOR_ID = FieldFactory.init(builder, "auditorId", "AUDITOR_T_ID").setNullAllowed(true).asLink(ThirdPartyType.INSTANCE);

    /**
     * Manage
     */
    public static final LinkField MANAGE_T_ID = FieldFactory.init(builder, "manageTId", "MANAGE_T_ID").setNullAllowed(true).asLink(ThirdPartyType.INSTANCE);

    /**
     * COB category
     */
    public static final LinkField COB_CATEGORY_TYPE_ID = FieldFactory.init(builder, "cobCategoryTypeId", "COB_CATEGORY_TYPE_ID").asLink(TCobCategoryTypeType.INSTANCE);

    /**
     * Fund type
     */
    public static final LinkField FUND_TYPE_ID = FieldFactory.init(builder, "fundTypeId", "FUND_TYPE_ID").asLink(TFundTypeType.INSTANCE);


    /**
     * Juridical entity
     */
    public static final LinkField JUR_T_ID = FieldFactory.init(builder, "jurTId", "JUR_T_ID").setNullAllowed(true).asLink(JuridicalEntityType.INSTANCE);
    /**
     * Juridical type
     */
    public static final LinkField JURIDICAL_TYPE_ID = FieldFactory.init(builder, "juridicalTypeId", "JURIDICAL_TYPE_ID").asLink(TJuridicalTypeType.INSTANCE);
    /**
     * Juridical right
     */
    public static final LinkField JURIDICAL_RIGHT_ID = FieldFactory.init(builder, "juridicalRightId", "JURIDICAL_RIGHT_ID").asLink(TJuridicalRightType.INSTANCE);
    /**
     * Juridical form
     */
    public static final LinkField JURIDICAL_FORM_TYPE_ID = FieldFactory.init(builder, "juridicalFormTypeId", "JURIDICAL_FORM_TYPE_ID").asLink(TJuridicalFormTypeType.INSTANCE);
    /**
     * Portfolio risk level
     */
    public static final IntegerField PORTF_RISK_LEVEL = FieldFactory.init(builder, "portfRiskLevel", "PORTF_RISK_LEVEL").asInteger();

    /**
     * Guarantee end date
     */
    public static final DateField PORTF_GUARANTEE_END_DATE = FieldFactory.init(builder, "portfGuaranteeEndDate", "PORTF_GUARANTEE_END_DATE").asDate();

    /**
     * Guarantee type
     */
    public static final LinkField GUARANTEE_TYPE_ID = FieldFactory.init(builder, "guaranteeTypeId", "GUARANTEE_TYPE_ID").asLink(TGuaranteeTypeType.INSTANCE);

    /**
     * Guarantee level
     */
    public static final DoubleField PORTF_GUARANTEE_LEVEL = FieldFactory.init(builder, "portfGuaranteeLevel", "PORTF_GUARANTEE_LEVEL").asDouble();


    /**
     * Main manager
     */
    public static final LinkField MAIN_MANAGER_ID = FieldFactory.init(builder, "mainManagerId", "MAIN_MANAGER_ID").setNullAllowed(true).asLink(ActorsType.INSTANCE);

    /**
     * Chief manager
     */
    public static final LinkField CHIEF_MANAGER_ID = FieldFactory.init(builder, "chiefManagerId", "CHIEF_MANAGER_ID").setNullAllowed(true).asLink(ActorsType.INSTANCE);

    /**
     * President
     */
    public static final LinkField PRESIDENT_ID = FieldFactory.init(builder, "presidentId", "PRESIDENT_ID").setNullAllowed(true).asLink(ActorsType.INSTANCE);

    /**
     * Fund manager 2
     */
    public static final LinkField FUND_MANAGER_ID2 = FieldFactory.init(builder, "fundManagerId2", "FUND_MANAGER_ID2").setNullAllowed(true).asLink(ActorsType.INSTANCE);

    /**
     * Fund manager 3
     */
    public static final LinkField FUND_MANAGER_ID3 = FieldFactory.init(builder, "fundManagerId3", "FUND_MANAGER_ID3").setNullAllowed(true).asLink(ActorsType.INSTANCE);

    /**
     * Report analyst
     */
    public static final LinkField REPORT_ANALYST_ID = FieldFactory.init(builder, "reportAnalystId", "REPORT_ANALYST_ID").setNullAllowed(false).asLink(ActorsType.INSTANCE);

    /**
     * Client type
     */
    public static final LinkField CLIENT_TYPE_ID = FieldFactory.init(builder, "clientTypeId", "CLIENT_TYPE_ID").asLink(TClientTypeType.INSTANCE);

    /**
     * Client (third-party)
     */
    public static final LinkField CLI_T_ID = FieldFactory.init(builder, "cliTId", "CLI_T_ID").setNullAllowed(true).asLink(ThirdPartyType.INSTANCE);

    /**
     * Management form
     */
    public static final LinkField MANAGE_FORM_ID = FieldFactory.init(builder, "managementFormId", "MANAGE_FORM_ID").asLink(TManagementFormType.INSTANCE);

    /**
     * Management process
     */
    public static final LinkField MANAGEMENT_PROCESS_ID = FieldFactory.init(builder, "managementProcessId", "MANAGEMENT_PROCESS_ID").asLink(TManagementProcessType.INSTANCE);

    /**
     * Management style
     */
    public static final LinkField MANAG_STYLE_ID = FieldFactory.init(builder, "managementStyleId", "MANAG_STYLE_ID").asLink(TManagementStyleType.INSTANCE);

    /**
     * Management type
     */
    public static final LinkField MANAGEMENT_TYPE_ID = FieldFactory.init(builder, "managementTypeId", "MANAGEMENT_TYPE_ID").asLink(TManagementTypeType.INSTANCE);


    /**
     * Free column for numeric values.
     */
    public static final DoubleField FREE_NUM_1 = FieldFactory.init(builder, "freeNum1", "FREE_NUM_1").asDouble();

    /**
     * Free column for numeric values.
     */
    public static final DoubleField FREE_NUM_2 = FieldFactory.init(builder, "freeNum2", "FREE_NUM_2").asDouble();

    /**
     * Free column for numeric values.
     */
    public static final DoubleField FREE_NUM_3 = FieldFactory.init(builder, "freeNum3", "FREE_NUM_3").asDouble();

    /**
     * Free column for date values.
     */
    public static final DateField FREE_DATE_1 = FieldFactory.init(builder, "freeDate1", "FREE_DATE_1").asDate();

    /**
     * Free column for date values.
     */
    public static final DateField FREE_DATE_2 = FieldFactory.init(builder, "freeDate2", "FREE_DATE_2").asDate();

    /**
     * Free column for date values.
     */
    public static final DateField FREE_DATE_3 = FieldFactory.init(builder, "freeDate3", "FREE_DATE_3").asDate();

    /**
     * Free column for date values.
     */
    public static final DateField FREE_DATE_4 = FieldFactory.init(builder, "freeDate4", "FREE_DATE_4").asDate();

    /**
     * Free column for date values.
     */
    public static final DateField FREE_DATE_5 = FieldFactory.init(builder, "freeDate5", "FREE_DATE_5").asDate();

    /**
     * Free column for alphanumeric values.
     */
    public static final StringField FREE_CARAC_1 = FieldFactory.init(builder, "freeCarac1", "FREE_CARAC_1").asString();

    /**
     * Free column for alphanumeric values.
     */
    public static final StringField FREE_CARAC_2 = FieldFactory.init(builder, "freeCarac2", "FREE_CARAC_2").asString();

    /**
     * Free column for alphanumeric values.
     */
    public static final StringField FREE_CARAC_3 = FieldFactory.init(builder, "freeCarac3", "FREE_CARAC_3").asString();

    /**
     * Free column for alphanumeric values.
     */
    public static final StringField FREE_CARAC_4 = FieldFactory.init(builder, "freeCarac4", "FREE_CARAC_4").asString();

    /**
     * Free column for alphanumeric values.
     */
    public static final StringField FREE_CARAC_5 = FieldFactory.init(builder, "freeCarac5", "FREE_CARAC_5").asString(80);

    /**
     * Free column for shared category
     */
    public static final IntegerField SHARED_CATEGORY_1 = FieldFactory.init(builder, "sharedCategory1", "SHARED_CATEGORY_1").setNullAllowed(true).asInteger();


    /**
     * Free column for shared category
     */
    public static final IntegerField SHARED_CATEGORY_2 = FieldFactory.init(builder, "sharedCategory2", "SHARED_CATEGORY_2").setNullAllowed(true).asInteger();


    /**
     * Free column for shared category
     */
    public static final IntegerField SHARED_CATEGORY_3 = FieldFactory.init(builder, "sharedCategory3", "SHARED_CATEGORY_3").setNullAllowed(true).asInteger();


    /**
     * Free column for shared category
     */
    public static final IntegerField SHARED_CATEGORY_4 = FieldFactory.init(builder, "sharedCategory4", "SHARED_CATEGORY_4").setNullAllowed(true).asInteger();


    /**
     * Free column for shared category
     */
    public static final IntegerField SHARED_CATEGORY_5 = FieldFactory.init(builder, "sharedCategory5", "SHARED_CATEGORY_5").setNullAllowed(true).asInteger();

    /**
     * Is the portfolio used in attribution?
     */
    public static final BooleanField ATTRIB_USED = FieldFactory.init(builder, "attribUsed", "ATTRIB_USED").asBoolean();

    /**
     * Is the portfolio used in GIPS calculations?
     */    
    public static final BooleanField GIPS_USED = FieldFactory.init(builder, "gipsUsed", "GIPS_USED").setNullAllowed(false).setDefaultValue(Boolean.TRUE).asBoolean();

    /**
     * The GIPS calculations have been approved on this date.
     */
    public static final DateField GIPS_APPROVAL_DATE = FieldFactory.init(builder, "gipsApprovalDate", "GIPS_APPROVAL_DATE").asDate();

    /**
     * Reason for entering the portfolio into the process.
     */
    public static final StringField REASON_IN = FieldFactory.init(builder, "reasonIn", "REASON_IN").asString();

    /**
     * Reason for getting out of the process.
     */
    public static final StringField REASON_OUT = FieldFactory.init(builder, "reasonOut", "REASON_OUT").asString();

     /**
     * Is the portfolio locked?
     */
    public static final BooleanField IS_LOCKED = FieldFactory.init(builder, "isLocked", "IS_LOCKED").asBoolean();

    /**
     * Aum calculation type
     */
    public static final LinkField AUM_CALCULATION_TYPE_ID = FieldFactory.init(builder, "aumCalculationTypeId", "AUM_CALCULATION_TYPE_ID").setNullAllowed(true).asLink(TAumCalulationType.INSTANCE);

     /**
     * Source holding
     */
    public static final LinkField SOURCE_ID = FieldFactory.init(builder, "sourceId", "SOURCE_ID").setNullAllowed(true).asLink(TSourceHoldingType.INSTANCE);

    /**
     * Runs once, when the class is initialized, and only after every static field initializer
     * above it has finished, because Java runs static initializers and static blocks in textual
     * order. So each field constant already holds its built value here. Moving this block above
     * the field declarations would not compile, since its calls read those fields by simple name.
     * The steps go in this order: set the key, name the underlying type, then pair the columns.
     */
    static
    {
        // ID becomes the key of the type. It is also the only field that gets no registerColumn
        // line below; every other constant is paired with a node column. ID is declared with
        // asInteger and has no setNullAllowed call.
        builder.addKey(ID);

        // Ties this table type to PortfolioCompoNodeType before any column is paired. Every
        // registerColumn call that follows names a constant of that same node type, so the
        // underlying type set here matches the source of all the paired columns.
        TableModels.registerUnderlyingType(INSTANCE, PortfolioCompoNodeType.INSTANCE);
        // From here to the end of the block, each call pairs a field of this class with the
        // PortfolioCompoNodeType constant of the identical name, for example NAME with
        // PortfolioCompoNodeType.NAME. A field newly declared above is not paired with anything
        // until a matching line is added to this list. NAME is one of four fields declared with
        // setNullAllowed(false), alongside PORTFOLIO_TYPE, REPORT_ANALYST_ID and GIPS_USED.
        TableModels.registerColumn(NAME, PortfolioCompoNodeType.NAME);
        // CODE is built with asString(20) and NAME with asString(80). These two, together with
        // FREE_CARAC_5, are the only string fields given a length; the rest use asString() with no
        // argument.
        TableModels.registerColumn(CODE, PortfolioCompoNodeType.CODE);
        TableModels.registerColumn(CURRENCY_ID, PortfolioCompoNodeType.CURRENCY_ID);
        TableModels.registerColumn(COUNTRY_ID, PortfolioCompoNodeType.COUNTRY_ID);
        // PORTFOLIO_TYPE is registered after CURRENCY_ID and COUNTRY_ID although it is declared
        // before them, so this list is not a strict copy of declaration order. It is the only
        // field built with asSoftLink rather than asLink. It is also declared with
        // setNullAllowed(false) and setDefaultValue(0).
        TableModels.registerColumn(PORTFOLIO_TYPE, PortfolioCompoNodeType.PORTFOLIO_TYPE);
        TableModels.registerColumn(FREQUENCY_ID, PortfolioCompoNodeType.FREQUENCY_ID);
        // VALUATION_DAY_ID is declared with setDefaultValue(-1), while PORTFOLIO_TYPE uses 0.
        // These are the only numeric defaults in the class; the one other default is Boolean.TRUE
        // on GIPS_USED.
        TableModels.registerColumn(VALUATION_DAY_ID, PortfolioCompoNodeType.VALUATION_DAY_ID);
        TableModels.registerColumn(CALENDAR_ID, PortfolioCompoNodeType.CALENDAR_ID);
        // From here through LOCKING_DATE, the eight date fields are registered in the same order
        // in which they are declared.
        TableModels.registerColumn(PORTF_CREATION_DATE, PortfolioCompoNodeType.PORTF_CREATION_DATE);
        // AGREEMENT_DATE is declared with the upper-case name PORTF_AGREEMENT_DATE and the
        // lower-case name agreementDate, so neither string matches the constant name. A search by
        // either string has to use the declared text.
        TableModels.registerColumn(AGREEMENT_DATE, PortfolioCompoNodeType.AGREEMENT_DATE);
        TableModels.registerColumn(PORTF_DEPOSIT_DATE, PortfolioCompoNodeType.PORTF_DEPOSIT_DATE);
        TableModels.registerColumn(PORTF_BEGIN_INVEST_DATE, PortfolioCompoNodeType.PORTF_BEGIN_INVEST_DATE);
        TableModels.registerColumn(PORTF_END_INVEST_DATE, PortfolioCompoNodeType.PORTF_END_INVEST_DATE);
        TableModels.registerColumn(PORTF_CLOSING_DATE, PortfolioCompoNodeType.PORTF_CLOSING_DATE);
        // APPROVAL_TO_DATE is declared with the upper-case name APPROVAL_DATE. GIPS_APPROVAL_DATE
        // is a separate field, registered near the end of this block.
        TableModels.registerColumn(APPROVAL_TO_DATE, PortfolioCompoNodeType.APPROVAL_TO_DATE);
        TableModels.registerColumn(LOCKING_DATE, PortfolioCompoNodeType.LOCKING_DATE);
        TableModels.registerColumn(INSTR_DATA_PROVIDER_ID, PortfolioCompoNodeType.INSTR_DATA_PROVIDER_ID);
        TableModels.registerColumn(CUR_DATA_PROVIDER_ID, PortfolioCompoNodeType.CUR_DATA_PROVIDER_ID);
        // VALORISATOR_T_ID, CUSTODIAN_ID, AUDITOR_ID and MANAGE_T_ID all link to ThirdPartyType
        // and are declared with setNullAllowed(true). CLI_T_ID, registered later, is the only
        // other field that links to ThirdPartyType.
        TableModels.registerColumn(VALORISATOR_T_ID, PortfolioCompoNodeType.VALORISATOR_T_ID);
        // CUSTODIAN_ID and AUDITOR_ID are declared with the upper-case names CUSTODIAN_T_ID and
        // AUDITOR_T_ID, which differ from their constant names. Pairing here goes by the
        // constants, so those strings do not appear in this block.
        TableModels.registerColumn(CUSTODIAN_ID, PortfolioCompoNodeType.CUSTODIAN_ID);
        TableModels.registerColumn(AUDITOR_ID, PortfolioCompoNodeType.AUDITOR_ID);
        TableModels.registerColumn(MANAGE_T_ID, PortfolioCompoNodeType.MANAGE_T_ID);
        TableModels.registerColumn(COB_CATEGORY_TYPE_ID, PortfolioCompoNodeType.COB_CATEGORY_TYPE_ID);
        TableModels.registerColumn(FUND_TYPE_ID, PortfolioCompoNodeType.FUND_TYPE_ID);
        // JUR_T_ID links to JuridicalEntityType and allows null. The three juridical fields after
        // it link to typology types and have no setNullAllowed call.
        TableModels.registerColumn(JUR_T_ID, PortfolioCompoNodeType.JUR_T_ID);
        TableModels.registerColumn(JURIDICAL_TYPE_ID, PortfolioCompoNodeType.JURIDICAL_TYPE_ID);
        TableModels.registerColumn(JURIDICAL_RIGHT_ID, PortfolioCompoNodeType.JURIDICAL_RIGHT_ID);
        TableModels.registerColumn(JURIDICAL_FORM_TYPE_ID, PortfolioCompoNodeType.JURIDICAL_FORM_TYPE_ID);
        // PORTF_RISK_LEVEL is an IntegerField, while PORTF_GUARANTEE_LEVEL, registered three lines
        // below, is a DoubleField. Each is paired with the node constant of the same name, so the
        // two sides are expected to agree on these kinds.
        TableModels.registerColumn(PORTF_RISK_LEVEL, PortfolioCompoNodeType.PORTF_RISK_LEVEL);
        TableModels.registerColumn(PORTF_GUARANTEE_END_DATE, PortfolioCompoNodeType.PORTF_GUARANTEE_END_DATE);
        TableModels.registerColumn(GUARANTEE_TYPE_ID, PortfolioCompoNodeType.GUARANTEE_TYPE_ID);
        TableModels.registerColumn(PORTF_GUARANTEE_LEVEL, PortfolioCompoNodeType.PORTF_GUARANTEE_LEVEL);
        // The six fields from MAIN_MANAGER_ID through REPORT_ANALYST_ID all link to ActorsType.
        // The first five are declared with setNullAllowed(true); REPORT_ANALYST_ID is declared
        // with setNullAllowed(false).
        TableModels.registerColumn(MAIN_MANAGER_ID, PortfolioCompoNodeType.MAIN_MANAGER_ID);
        TableModels.registerColumn(CHIEF_MANAGER_ID, PortfolioCompoNodeType.CHIEF_MANAGER_ID);
        TableModels.registerColumn(PRESIDENT_ID, PortfolioCompoNodeType.PRESIDENT_ID);
        TableModels.registerColumn(FUND_MANAGER_ID2, PortfolioCompoNodeType.FUND_MANAGER_ID2);
        TableModels.registerColumn(FUND_MANAGER_ID3, PortfolioCompoNodeType.FUND_MANAGER_ID3);
        TableModels.registerColumn(REPORT_ANALYST_ID, PortfolioCompoNodeType.REPORT_ANALYST_ID);
        TableModels.registerColumn(CLIENT_TYPE_ID, PortfolioCompoNodeType.CLIENT_TYPE_ID);
        TableModels.registerColumn(CLI_T_ID, PortfolioCompoNodeType.CLI_T_ID);
        // The management constants use uneven abbreviations (MANAGE_FORM_ID, MANAG_STYLE_ID) while
        // their lower-case names are spelled out, such as managementFormId. The node side is
        // referenced by exactly the same abbreviated constant names.
        TableModels.registerColumn(MANAGE_FORM_ID, PortfolioCompoNodeType.MANAGE_FORM_ID);
        TableModels.registerColumn(MANAGEMENT_PROCESS_ID, PortfolioCompoNodeType.MANAGEMENT_PROCESS_ID);
        TableModels.registerColumn(MANAG_STYLE_ID, PortfolioCompoNodeType.MANAG_STYLE_ID);
        TableModels.registerColumn(MANAGEMENT_TYPE_ID, PortfolioCompoNodeType.MANAGEMENT_TYPE_ID);
        // The free columns follow in numeric order: three DoubleField, then five DateField, then
        // five StringField, then five IntegerField shared categories. Each is paired one to one
        // with its numbered node counterpart.
        TableModels.registerColumn(FREE_NUM_1, PortfolioCompoNodeType.FREE_NUM_1);
        TableModels.registerColumn(FREE_NUM_2, PortfolioCompoNodeType.FREE_NUM_2);
        TableModels.registerColumn(FREE_NUM_3, PortfolioCompoNodeType.FREE_NUM_3);
        TableModels.registerColumn(FREE_DATE_1, PortfolioCompoNodeType.FREE_DATE_1);
        TableModels.registerColumn(FREE_DATE_2, PortfolioCompoNodeType.FREE_DATE_2);
        TableModels.registerColumn(FREE_DATE_3, PortfolioCompoNodeType.FREE_DATE_3);
        TableModels.registerColumn(FREE_DATE_4, PortfolioCompoNodeType.FREE_DATE_4);
        TableModels.registerColumn(FREE_DATE_5, PortfolioCompoNodeType.FREE_DATE_5);
        TableModels.registerColumn(FREE_CARAC_1, PortfolioCompoNodeType.FREE_CARAC_1);
        TableModels.registerColumn(FREE_CARAC_2, PortfolioCompoNodeType.FREE_CARAC_2);
        TableModels.registerColumn(FREE_CARAC_3, PortfolioCompoNodeType.FREE_CARAC_3);
        TableModels.registerColumn(FREE_CARAC_4, PortfolioCompoNodeType.FREE_CARAC_4);
        // FREE_CARAC_5 is built with asString(80), unlike FREE_CARAC_1 to FREE_CARAC_4, which call
        // asString() with no length.
        TableModels.registerColumn(FREE_CARAC_5, PortfolioCompoNodeType.FREE_CARAC_5);
        // The five shared category fields are IntegerFields declared with setNullAllowed(true).
        // They are registered in order from 1 to 5.
        TableModels.registerColumn(SHARED_CATEGORY_1, PortfolioCompoNodeType.SHARED_CATEGORY_1);
        TableModels.registerColumn(SHARED_CATEGORY_2, PortfolioCompoNodeType.SHARED_CATEGORY_2);
        TableModels.registerColumn(SHARED_CATEGORY_3, PortfolioCompoNodeType.SHARED_CATEGORY_3);
        TableModels.registerColumn(SHARED_CATEGORY_4, PortfolioCompoNodeType.SHARED_CATEGORY_4);
        TableModels.registerColumn(SHARED_CATEGORY_5, PortfolioCompoNodeType.SHARED_CATEGORY_5);
        // ATTRIB_USED is a BooleanField with no null or default settings. GIPS_USED, on the next
        // line, is declared with setNullAllowed(false) and a default of Boolean.TRUE.
        TableModels.registerColumn(ATTRIB_USED, PortfolioCompoNodeType.ATTRIB_USED);
        TableModels.registerColumn(GIPS_USED, PortfolioCompoNodeType.GIPS_USED);
        TableModels.registerColumn(GIPS_APPROVAL_DATE, PortfolioCompoNodeType.GIPS_APPROVAL_DATE);
        TableModels.registerColumn(REASON_IN, PortfolioCompoNodeType.REASON_IN);
        TableModels.registerColumn(REASON_OUT, PortfolioCompoNodeType.REASON_OUT);
        // IS_LOCKED is a BooleanField. LOCKING_DATE, a separate DateField, was registered earlier
        // among the dates.
        TableModels.registerColumn(IS_LOCKED, PortfolioCompoNodeType.IS_LOCKED);
        // AUM_CALCULATION_TYPE_ID links to TAumCalulationType and allows null.
        TableModels.registerColumn(AUM_CALCULATION_TYPE_ID, PortfolioCompoNodeType.AUM_CALCULATION_TYPE_ID);
        // Last pairing: SOURCE_ID links to TSourceHoldingType and allows null. After this line
        // every declared field except the key ID has been paired with a PortfolioCompoNodeType
        // constant.
        TableModels.registerColumn(SOURCE_ID, PortfolioCompoNodeType.SOURCE_ID);
    }
}

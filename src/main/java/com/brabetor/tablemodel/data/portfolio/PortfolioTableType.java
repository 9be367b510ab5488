/*
 * Defines the metamodel object type "PortfolioTable", flagged as not stored in the database, and
 * one typed field per column, each created through a single shared static builder. A static block
 * then makes ID the key, declares PortfolioType as the underlying type, and pairs every other
 * field with its PortfolioType counterpart through TableModels. Last, it hands the builder a
 * callback that registers the initial instances kept by PortfolioTableInstances. Java runs static
 * initialisers in textual order, so the builder must stay first and every field must be declared
 * before the static block that uses it.
 */
package com.brabetor.tablemodel.data.portfolio;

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
import com.brabetor.metamodel.misc.ActorsType;
import com.brabetor.metamodel.misc.CalendarType;
import com.brabetor.metamodel.misc.JuridicalEntityType;
import com.brabetor.metamodel.misc.ThirdPartyType;
import com.brabetor.metamodel.portfolio.PortfolioType;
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
import com.brabetor.metamodel.typology.TValuationDayType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;
import com.brabetor.metamodel.typology.management.TManagementFormType;
import com.brabetor.metamodel.typology.management.TManagementProcessType;
import com.brabetor.metamodel.typology.management.TManagementStyleType;
import com.brabetor.metamodel.typology.management.TManagementTypeType;

/**
 * All members are static. The first read of any constant such as INSTANCE or NAME initialises the
 * class, which builds the type, every field and the whole column mapping in one pass.
 */
public class PortfolioTableType {

    /**
     * Every field below is created through this one builder. setNotInDatabase applies to the whole
     * type, not to single fields, and the builder is private, so fields can only be added to this
     * type from inside this class.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("PortfolioTable").setNotInDatabase();

    /**
     * Read from the builder before any field exists. The fields declared below still go through
     * the same builder, and the static block passes this value to registerUnderlyingType.
     */
    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Key of the table type: the static block passes it to addKey, and it is the only field with
     * no registerColumn pairing to PortfolioType.
     */
    public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").asInteger();

    /**
     * Marked as not allowing null, with a length of 80. Of the two strings given to init, the
     * first is a camel-case identifier and the second an upper-case one. Neither always matches
     * the constant's name, so search by the exact string you need.
     */
    public static final StringField NAME = FieldFactory.init(builder, "name", "PORTF_NAME")
            .setNullAllowed(false).asString(80);


    /**
     * Length 20, against 80 for NAME. No null flag is set, so it keeps whatever FieldFactory gives
     * by default.
     */
    public static final StringField CODE = FieldFactory.init(builder, "code", "PORTF_CODE").asString(20);

    /**
     * The only field built with asSoftLink rather than asLink. It is non-null and defaults to 0.
     */
    public static final LinkField PORTFOLIO_TYPE = FieldFactory.init(builder, "portfolioType", "PORTFOLIO_TYPE")
            .setNullAllowed(false).setDefaultValue(0).asSoftLink(TPortfolioTypeType.INSTANCE);

    public static final LinkField CURRENCY_ID = FieldFactory.init(builder, "currencyId", "CURRENCY_ID").asLink(TCurrencyType.INSTANCE);

    public static final LinkField COUNTRY_ID = FieldFactory.init(builder, "countryId", "COUNTRY_ID").asLink(TCountryType.INSTANCE);

    public static final LinkField FREQUENCY_ID = FieldFactory.init(builder, "frequencyId", "FREQUENCY_ID").asLink(TFrequencyType.INSTANCE);

    /**
     * Defaults to -1 rather than the 0 used by PORTFOLIO_TYPE, and sets no null flag.
     */
    public static final LinkField VALUATION_DAY_ID = FieldFactory.init(builder, "valuationDayId", "VALUATION_DAY_ID")
            .setDefaultValue(-1).asLink(TValuationDayType.INSTANCE);

    /**
     * Explicitly marked nullable, unlike CURRENCY_ID, COUNTRY_ID and FREQUENCY_ID, which set no
     * null flag at all.
     */
    public static final LinkField CALENDAR_ID = FieldFactory.init(builder, "calendarId", "CALENDAR_ID")
            .setNullAllowed(true).asLink(CalendarType.INSTANCE);

    public static final DateField PORTF_CREATION_DATE = FieldFactory.init(builder, "portfCreationDate", "PORTF_CREATION_DATE").asDate();

    /**
     * The upper-case string gains a "PORTF_" prefix that the constant and the identifier lack.
     */
    public static final DateField AGREEMENT_DATE = FieldFactory.init(builder, "agreementDate", "PORTF_AGREEMENT_DATE").asDate();

    public static final DateField PORTF_DEPOSIT_DATE = FieldFactory.init(builder, "portfDepositDate", "PORTF_DEPOSIT_DATE").asDate();

    public static final DateField PORTF_BEGIN_INVEST_DATE = FieldFactory.init(builder, "portfBeginInvestDate", "PORTF_BEGIN_INVEST_DATE").asDate();

    /**
     * The identifier "endInvestDate" drops the "portf" prefix that PORTF_BEGIN_INVEST_DATE keeps
     * in "portfBeginInvestDate", while the upper-case string keeps it.
     */
    public static final DateField PORTF_END_INVEST_DATE = FieldFactory.init(builder, "endInvestDate", "PORTF_END_INVEST_DATE").asDate();

    /**
     * Same pattern as PORTF_END_INVEST_DATE: the identifier "closingDate" has no "portf" prefix.
     */
    public static final DateField PORTF_CLOSING_DATE = FieldFactory.init(builder, "closingDate", "PORTF_CLOSING_DATE").asDate();

    /**
     * Constant, identifier and upper-case string all differ here: APPROVAL_TO_DATE,
     * "approvalToDate" and "APPROVAL_DATE".
     */
    public static final DateField APPROVAL_TO_DATE = FieldFactory.init(builder, "approvalToDate", "APPROVAL_DATE").asDate();

    public static final DateField LOCKING_DATE = FieldFactory.init(builder, "lockingDate", "LOCKING_DATE").asDate();

    /**
     * This field and CUR_DATA_PROVIDER_ID are two separate links to the same TDataProviderType.
     */
    public static final LinkField INSTR_DATA_PROVIDER_ID = FieldFactory.init(builder, "instrDataProviderId", "INSTR_DATA_PROVIDER_ID").asLink(TDataProviderType.INSTANCE);

    public static final LinkField CUR_DATA_PROVIDER_ID = FieldFactory.init(builder, "curDataProviderId", "CUR_DATA_PROVIDER_ID").asLink(TDataProviderType.INSTANCE);

    /**
     * This is the first of five links to ThirdPartyType, together with CUSTODIAN_ID, AUDITOR_ID,
     * MANAGE_T_ID and CLI_T_ID. All five are explicitly nullable.
     */
    public static final LinkField VALORISATOR_T_ID = FieldFactory.init(builder, "valorisatorTId", "VALORISATOR_T_ID")
            .setNullAllowed(true).asLink(ThirdPartyType.INSTANCE);

    /**
     * The upper-case string "CUSTODIAN_T_ID" keeps the "_T" that the constant and the identifier
     * drop. AUDITOR_ID below follows the same pattern.
     */
    public static final LinkField CUSTODIAN_ID = FieldFactory.init(builder, "custodianId", "CUSTODIAN_T_ID")
            .setNullAllowed(true).asLink(ThirdPartyType.INSTANCE);

    public static final LinkField AUDITOR_ID = FieldFactory.init(builder, "auditorId", "AUDITOR_T_ID")
            .setNullAllowed(true).asLink(ThirdPartyType.INSTANCE);

    public static final LinkField MANAGE_T_ID = FieldFactory.init(builder, "manageTId", "MANAGE_T_ID")
            .setNullAllowed(true).asLink(ThirdPartyType.INSTANCE);

    /**
     * This and the other typology links up to JURIDICAL_FORM_TYPE_ID set no null flag.
     */
    public static final LinkField COB_CATEGORY_TYPE_ID = FieldFactory.init(builder, "cobCategoryTypeId", "COB_CATEGORY_TYPE_ID")
            .asLink(TCobCategoryTypeType.INSTANCE);

    public static final LinkField FUND_TYPE_ID = FieldFactory.init(builder, "fundTypeId", "FUND_TYPE_ID")
            .asLink(TFundTypeType.INSTANCE);

    /**
     * Links to JuridicalEntityType, which sits in the misc package rather than the typology
     * packages, and is explicitly nullable.
     */
    public static final LinkField JUR_T_ID = FieldFactory.init(builder, "jurTId", "JUR_T_ID")
            .setNullAllowed(true).asLink(JuridicalEntityType.INSTANCE);

    public static final LinkField JURIDICAL_TYPE_ID = FieldFactory.init(builder, "juridicalTypeId", "JURIDICAL_TYPE_ID")
            .asLink(TJuridicalTypeType.INSTANCE);

    public static final LinkField JURIDICAL_RIGHT_ID = FieldFactory.init(builder, "juridicalRightId", "JURIDICAL_RIGHT_ID")
            .asLink(TJuridicalRightType.INSTANCE);

    public static final LinkField JURIDICAL_FORM_TYPE_ID = FieldFactory.init(builder, "juridicalFormTypeId", "JURIDICAL_FORM_TYPE_ID")
            .asLink(TJuridicalFormTypeType.INSTANCE);

    /**
     * A plain integer: no range or null rule is set here.
     */
    public static final IntegerField PORTF_RISK_LEVEL = FieldFactory.init(builder, "portfRiskLevel", "PORTF_RISK_LEVEL").asInteger();

    /**
     * Goes with GUARANTEE_TYPE_ID and PORTF_GUARANTEE_LEVEL; the three are declared together, but
     * nothing here makes one require another.
     */
    public static final DateField PORTF_GUARANTEE_END_DATE = FieldFactory.init(builder, "portfGuaranteeEndDate", "PORTF_GUARANTEE_END_DATE").asDate();

    public static final LinkField GUARANTEE_TYPE_ID = FieldFactory.init(builder, "guaranteeTypeId", "GUARANTEE_TYPE_ID")
            .asLink(TGuaranteeTypeType.INSTANCE);

    public static final DoubleField PORTF_GUARANTEE_LEVEL = FieldFactory.init(builder, "portfGuaranteeLevel", "PORTF_GUARANTEE_LEVEL").asDouble();

    /**
     * First of six links to ActorsType. This one and the next four are explicitly nullable.
     */
    public static final LinkField MAIN_MANAGER_ID = FieldFactory.init(builder, "mainManagerId", "MAIN_MANAGER_ID")
            .setNullAllowed(true).asLink(ActorsType.INSTANCE);

    public static final LinkField CHIEF_MANAGER_ID = FieldFactory.init(builder, "chiefManagerId", "CHIEF_MANAGER_ID")
            .setNullAllowed(true).asLink(ActorsType.INSTANCE);

    public static final LinkField PRESIDENT_ID = FieldFactory.init(builder, "presidentId", "PRESIDENT_ID")
            .setNullAllowed(true).asLink(ActorsType.INSTANCE);

    public static final LinkField FUND_MANAGER_ID2 = FieldFactory.init(builder, "fundManagerId2", "FUND_MANAGER_ID2")
            .setNullAllowed(true).asLink(ActorsType.INSTANCE);

    public static final LinkField FUND_MANAGER_ID3 = FieldFactory.init(builder, "fundManagerId3", "FUND_MANAGER_ID3")
            .setNullAllowed(true).asLink(ActorsType.INSTANCE);

    /**
     * The only ActorsType link marked as not allowing null. No default value is given, unlike
     * PORTFOLIO_TYPE.
     */
    public static final LinkField REPORT_ANALYST_ID = FieldFactory.init(builder, "reportAnalystId", "REPORT_ANALYST_ID")
            .setNullAllowed(false).asLink(ActorsType.INSTANCE);

    public static final LinkField CLIENT_TYPE_ID = FieldFactory.init(builder, "clientTypeId", "CLIENT_TYPE_ID")
            .asLink(TClientTypeType.INSTANCE);

    public static final LinkField CLI_T_ID = FieldFactory.init(builder, "cliTId", "CLI_T_ID")
            .setNullAllowed(true).asLink(ThirdPartyType.INSTANCE);

    /**
     * The constant is MANAGE_FORM_ID but the identifier is "managementFormId". MANAG_STYLE_ID and
     * "managementStyleId" differ the same way.
     */
    public static final LinkField MANAGE_FORM_ID = FieldFactory.init(builder, "managementFormId", "MANAGE_FORM_ID")
            .asLink(TManagementFormType.INSTANCE);

    public static final LinkField MANAGEMENT_PROCESS_ID = FieldFactory.init(builder, "managementProcessId", "MANAGEMENT_PROCESS_ID")
            .asLink(TManagementProcessType.INSTANCE);

    public static final LinkField MANAG_STYLE_ID = FieldFactory.init(builder, "managementStyleId", "MANAG_STYLE_ID")
            .asLink(TManagementStyleType.INSTANCE);

    public static final LinkField MANAGEMENT_TYPE_ID = FieldFactory.init(builder, "managementTypeId", "MANAGEMENT_TYPE_ID")
            .asLink(TManagementTypeType.INSTANCE);

    /**
     * First of three numeric fields with no rule of their own: no null flag, default or link.
     */
    public static final DoubleField FREE_NUM_1 = FieldFactory.init(builder, "freeNum1", "FREE_NUM_1").asDouble();

    public static final DoubleField FREE_NUM_2 = FieldFactory.init(builder, "freeNum2","FREE_NUM_2").asDouble();

    public static final DoubleField FREE_NUM_3 = FieldFactory.init(builder, "freeNum3","FREE_NUM_3").asDouble();

    public static final DateField FREE_DATE_1 = FieldFactory.init(builder, "freeDate1","FREE_DATE_1").asDate();

    public static final DateField FREE_DATE_2 = FieldFactory.init(builder, "freeDate2","FREE_DATE_2").asDate();

    public static final DateField FREE_DATE_3 = FieldFactory.init(builder, "freeDate3","FREE_DATE_3").asDate();

    public static final DateField FREE_DATE_4 = FieldFactory.init(builder, "freeDate4","FREE_DATE_4").asDate();

    public static final DateField FREE_DATE_5 = FieldFactory.init(builder, "freeDate5","FREE_DATE_5").asDate();

    /**
     * FREE_CARAC_1 to FREE_CARAC_4 use asString() with no length argument. Only FREE_CARAC_5 is
     * given 80.
     */
    public static final StringField FREE_CARAC_1 = FieldFactory.init(builder, "freeCarac1","FREE_CARAC_1").asString();

    public static final StringField FREE_CARAC_2 = FieldFactory.init(builder, "freeCarac2","FREE_CARAC_2").asString();

    public static final StringField FREE_CARAC_3 = FieldFactory.init(builder, "freeCarac3","FREE_CARAC_3").asString();

    public static final StringField FREE_CARAC_4 = FieldFactory.init(builder, "freeCarac4","FREE_CARAC_4").asString();

    public static final StringField FREE_CARAC_5 = FieldFactory.init(builder, "freeCarac5","FREE_CARAC_5").asString(80);

    /**
     * Plain nullable integers, not links, so no target type is attached to the five shared
     * categories.
     */
    public static final IntegerField SHARED_CATEGORY_1 = FieldFactory.init(builder, "sharedCategory1","SHARED_CATEGORY_1")
            .setNullAllowed(true).asInteger();

    public static final IntegerField SHARED_CATEGORY_2 = FieldFactory.init(builder, "sharedCategory2","SHARED_CATEGORY_2")
            .setNullAllowed(true).asInteger();

    public static final IntegerField SHARED_CATEGORY_3 = FieldFactory.init(builder, "sharedCategory3","SHARED_CATEGORY_3")
            .setNullAllowed(true).asInteger();

    public static final IntegerField SHARED_CATEGORY_4 = FieldFactory.init(builder, "sharedCategory4","SHARED_CATEGORY_4")
            .setNullAllowed(true).asInteger();

    public static final IntegerField SHARED_CATEGORY_5 = FieldFactory.init(builder, "sharedCategory5","SHARED_CATEGORY_5")
            .setNullAllowed(true).asInteger();

    /**
     * Sets no null flag or default, unlike GIPS_USED just below.
     */
    public static final BooleanField ATTRIB_USED = FieldFactory.init(builder, "attribUsed","ATTRIB_USED").asBoolean();

    /**
     * Non-null with a default of Boolean.TRUE.
     */
    public static final BooleanField GIPS_USED = FieldFactory.init(builder, "gipsUsed","GIPS_USED")
            .setNullAllowed(false).setDefaultValue(Boolean.TRUE).asBoolean();

    /**
     * Last field declared. Any field added after it must still come before the static block, which
     * reads the fields.
     */
    public static final DateField GIPS_APPROVAL_DATE = FieldFactory.init(builder, "gipsApprovalDate","GIPS_APPROVAL_DATE").asDate();

    static {
        // The static block runs after all field initialisers above, so ID and every other constant
        // it reads are already assigned.
        builder.addKey(ID);

        // Ties this table type to PortfolioType. Each registerColumn call below pairs a table
        // field with the PortfolioType field of the same constant name.
        TableModels.registerUnderlyingType(INSTANCE, PortfolioType.INSTANCE);

        // The mapping is kept by hand: a new field needs both a declaration above and a line here.
        // Without that line it has no PortfolioType pairing.
        TableModels.registerColumn(NAME, PortfolioType.NAME);
        TableModels.registerColumn(CODE, PortfolioType.CODE);
        TableModels.registerColumn(CURRENCY_ID, PortfolioType.CURRENCY_ID);
        TableModels.registerColumn(COUNTRY_ID, PortfolioType.COUNTRY_ID);
        // Registered after COUNTRY_ID although declared before CURRENCY_ID. Registration order
        // doesn't follow declaration order, so check the list by name, not by position.
        TableModels.registerColumn(PORTFOLIO_TYPE, PortfolioType.PORTFOLIO_TYPE);
        TableModels.registerColumn(FREQUENCY_ID, PortfolioType.FREQUENCY_ID);

        TableModels.registerColumn(VALUATION_DAY_ID, PortfolioType.VALUATION_DAY_ID);
        TableModels.registerColumn(CALENDAR_ID, PortfolioType.CALENDAR_ID);
        TableModels.registerColumn(PORTF_CREATION_DATE, PortfolioType.PORTF_CREATION_DATE);
        TableModels.registerColumn(AGREEMENT_DATE, PortfolioType.AGREEMENT_DATE);
        TableModels.registerColumn(PORTF_DEPOSIT_DATE, PortfolioType.PORTF_DEPOSIT_DATE);
        TableModels.registerColumn(PORTF_BEGIN_INVEST_DATE, PortfolioType.PORTF_BEGIN_INVEST_DATE);
        TableModels.registerColumn(PORTF_END_INVEST_DATE, PortfolioType.PORTF_END_INVEST_DATE);
        TableModels.registerColumn(PORTF_CLOSING_DATE, PortfolioType.PORTF_CLOSING_DATE);
        TableModels.registerColumn(APPROVAL_TO_DATE, PortfolioType.APPROVAL_TO_DATE);
        TableModels.registerColumn(LOCKING_DATE, PortfolioType.LOCKING_DATE);
        TableModels.registerColumn(INSTR_DATA_PROVIDER_ID, PortfolioType.INSTR_DATA_PROVIDER_ID);
        TableModels.registerColumn(CUR_DATA_PROVIDER_ID, PortfolioType.CUR_DATA_PROVIDER_ID);
        // The five ThirdPartyType links are registered in the same order they are declared:
        // VALORISATOR_T_ID, CUSTODIAN_ID, AUDITOR_ID, MANAGE_T_ID, with CLI_T_ID further down.
        TableModels.registerColumn(VALORISATOR_T_ID, PortfolioType.VALORISATOR_T_ID);
        TableModels.registerColumn(CUSTODIAN_ID, PortfolioType.CUSTODIAN_ID);
        TableModels.registerColumn(AUDITOR_ID, PortfolioType.AUDITOR_ID);
        TableModels.registerColumn(MANAGE_T_ID, PortfolioType.MANAGE_T_ID);
        TableModels.registerColumn(COB_CATEGORY_TYPE_ID, PortfolioType.COB_CATEGORY_TYPE_ID);
        TableModels.registerColumn(FUND_TYPE_ID, PortfolioType.FUND_TYPE_ID);
        TableModels.registerColumn(JUR_T_ID, PortfolioType.JUR_T_ID);
        TableModels.registerColumn(JURIDICAL_TYPE_ID, PortfolioType.JURIDICAL_TYPE_ID);
        TableModels.registerColumn(JURIDICAL_RIGHT_ID, PortfolioType.JURIDICAL_RIGHT_ID);
        TableModels.registerColumn(JURIDICAL_FORM_TYPE_ID, PortfolioType.JURIDICAL_FORM_TYPE_ID);
        TableModels.registerColumn(PORTF_RISK_LEVEL, PortfolioType.PORTF_RISK_LEVEL);
        TableModels.registerColumn(PORTF_GUARANTEE_END_DATE, PortfolioType.PORTF_GUARANTEE_END_DATE);
        TableModels.registerColumn(GUARANTEE_TYPE_ID, PortfolioType.GUARANTEE_TYPE_ID);
        TableModels.registerColumn(PORTF_GUARANTEE_LEVEL, PortfolioType.PORTF_GUARANTEE_LEVEL);
        // The six ActorsType links are paired here, including the non-null REPORT_ANALYST_ID.
        TableModels.registerColumn(MAIN_MANAGER_ID, PortfolioType.MAIN_MANAGER_ID);
        TableModels.registerColumn(CHIEF_MANAGER_ID, PortfolioType.CHIEF_MANAGER_ID);
        TableModels.registerColumn(PRESIDENT_ID, PortfolioType.PRESIDENT_ID);
        TableModels.registerColumn(FUND_MANAGER_ID2, PortfolioType.FUND_MANAGER_ID2);
        TableModels.registerColumn(FUND_MANAGER_ID3, PortfolioType.FUND_MANAGER_ID3);
        TableModels.registerColumn(REPORT_ANALYST_ID, PortfolioType.REPORT_ANALYST_ID);
        TableModels.registerColumn(CLIENT_TYPE_ID, PortfolioType.CLIENT_TYPE_ID);
        TableModels.registerColumn(CLI_T_ID, PortfolioType.CLI_T_ID);
        TableModels.registerColumn(MANAGE_FORM_ID, PortfolioType.MANAGE_FORM_ID);
        TableModels.registerColumn(MANAGEMENT_PROCESS_ID, PortfolioType.MANAGEMENT_PROCESS_ID);
        TableModels.registerColumn(MANAG_STYLE_ID, PortfolioType.MANAG_STYLE_ID);
        TableModels.registerColumn(MANAGEMENT_TYPE_ID, PortfolioType.MANAGEMENT_TYPE_ID);
        // The free and shared fields follow, each mapped to the PortfolioType field of the same
        // name, like every field above except ID.
        TableModels.registerColumn(FREE_NUM_1, PortfolioType.FREE_NUM_1);
        TableModels.registerColumn(FREE_NUM_2, PortfolioType.FREE_NUM_2);
        TableModels.registerColumn(FREE_NUM_3, PortfolioType.FREE_NUM_3);
        TableModels.registerColumn(FREE_DATE_1, PortfolioType.FREE_DATE_1);
        TableModels.registerColumn(FREE_DATE_2, PortfolioType.FREE_DATE_2);
        TableModels.registerColumn(FREE_DATE_3, PortfolioType.FREE_DATE_3);
        TableModels.registerColumn(FREE_DATE_4, PortfolioType.FREE_DATE_4);
        TableModels.registerColumn(FREE_DATE_5, PortfolioType.FREE_DATE_5);
        TableModels.registerColumn(FREE_CARAC_1, PortfolioType.FREE_CARAC_1);
        TableModels.registerColumn(FREE_CARAC_2, PortfolioType.FREE_CARAC_2);
        TableModels.registerColumn(FREE_CARAC_3, PortfolioType.FREE_CARAC_3);
        TableModels.registerColumn(FREE_CARAC_4, PortfolioType.FREE_CARAC_4);
        TableModels.registerColumn(FREE_CARAC_5, PortfolioType.FREE_CARAC_5);
        TableModels.registerColumn(SHARED_CATEGORY_1, PortfolioType.SHARED_CATEGORY_1);
        TableModels.registerColumn(SHARED_CATEGORY_2, PortfolioType.SHARED_CATEGORY_2);
        TableModels.registerColumn(SHARED_CATEGORY_3, PortfolioType.SHARED_CATEGORY_3);
        TableModels.registerColumn(SHARED_CATEGORY_4, PortfolioType.SHARED_CATEGORY_4);
        TableModels.registerColumn(SHARED_CATEGORY_5, PortfolioType.SHARED_CATEGORY_5);
        TableModels.registerColumn(ATTRIB_USED, PortfolioType.ATTRIB_USED);
        TableModels.registerColumn(GIPS_USED, PortfolioType.GIPS_USED);
        // Final pairing; with it, every field declared in the class except ID has a registerColumn
        // line.
        TableModels.registerColumn(GIPS_APPROVAL_DATE, PortfolioType.GIPS_APPROVAL_DATE);
        // Register the initial instances once the type is fully initialised
        builder.postInit(new ObjectType.CompleteInit() {
            // The call is wrapped in a CompleteInit rather than made directly in the static block.
            // When complete() runs is therefore decided by the builder's postInit handling, not by
            // the order of statements here.
            @Override public void complete() {
                // Delegates to PortfolioTableInstances. This class passes it nothing, so any
                // instance data comes from that class alone.
                PortfolioTableInstances.registerAllInitialInstances();
            }
        });
    }


}

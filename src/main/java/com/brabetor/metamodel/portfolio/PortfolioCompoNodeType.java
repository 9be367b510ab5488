/*
 * Declares the metamodel description of a composition-tree node: an ObjectType named
 * PortfolioCompoNode, marked as not stored in the database, with one typed field per attribute. A
 * single static ObjectTypeBuilder is shared by every field initializer. Each initializer calls
 * init with a property name and an upper-case name, chains null and default constraints, then
 * fixes the field kind and, for links, the target type. Java runs these static initializers in
 * textual order, so the builder must come first and INSTANCE must exist before PARENT_ID refers to
 * it. The closing static block runs last, once every field is set, and registers the key, the
 * naming field, the stringifiers and a link filter.
 */
package com.brabetor.metamodel.portfolio;

import static com.brabetor.core.TranslationMapping.registerTranslationMapping;
import static com.brabetor.core.metamodel.builders.FieldFactory.init;
import static com.brabetor.core.mo.utils.filter.LinkFieldFilters.register;
import static com.brabetor.core.mo.utils.stringifier.FieldStringifiers.registerStringifier;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.gips.TAumCalulationType;
import com.brabetor.metamodel.instrument.utils.UdClassifMoStringifier;
import com.brabetor.metamodel.misc.ActorsType;
import com.brabetor.metamodel.misc.CalendarType;
import com.brabetor.metamodel.misc.JuridicalEntityType;
import com.brabetor.metamodel.misc.ThirdPartyType;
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
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;
import com.brabetor.metamodel.typology.management.TManagementFormType;
import com.brabetor.metamodel.typology.management.TManagementProcessType;
import com.brabetor.metamodel.typology.management.TManagementStyleType;
import com.brabetor.metamodel.typology.management.TManagementTypeType;
import com.brabetor.metamodel.typology.utils.CurrencyIsoCodeStringifier;

/**
 * Represent a node in a Composition Tree : if the node is a leaf
 * then the portfolioId of the PortfolioComposition item is defined
 */
public class PortfolioCompoNodeType {

    /**
     * Every init call below and the static block read this builder, so it has to be declared
     * first; a field moved above it would see null during class initialization.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("PortfolioCompoNode").setNotInDatabase();

    /**
     * Taken from the builder before any field is created, so the fields added afterwards go
     * through that same builder, and the PARENT_ID self-link below finds this value already set.
     */
    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Integer identifier that the static block declares as the type's key through builder.addKey.
     */
    public static final IntegerField ID = init(builder, "id", "ID").asInteger();
    /**
     * Self-link to another node of this same type; null is allowed so a node can sit at the top of
     * a tree with no parent node.
     */
    public static final LinkField PARENT_ID = init(builder, "parentId", "PARENT_ID")
            .setNullAllowed(true)
            .asLink(INSTANCE);

    /**
     * Portfolio this node stands for; it is declared non-nullable, so every node must name a
     * portfolio.
     */
    public static final LinkField PORTF_ID = init(builder, "portfId", "PORTF_ID")
            .setNullAllowed(false)
            .asLink(PortfolioType.INSTANCE);

    public static final DateField BEGIN_DATE = init(builder, "beginDate", "BEGIN_DATE")
            .asDate();

    public static final DateField END_DATE = init(builder, "endDate", "END_DATE")
            .asDate();

    /**
     * The property name and the upper-case name differ here (name vs PORTF_NAME), as they do for
     * several other fields, so search for both when tracing a field; the value is limited to 80
     * characters and becomes the naming field in the static block.
     */
    public static final StringField NAME = init(builder, "name", "PORTF_NAME")
            .setNullAllowed(false)
            .asString(80);

    public static final StringField CODE = init(builder, "code", "PORTF_CODE")
            .asString(20);

    /**
     * Non-nullable with a default of 0, and built with asSoftLink where every other link in this
     * type uses asLink.
     */
    public static final LinkField PORTFOLIO_TYPE = init(builder, "portfolioType", "PORTFOLIO_TYPE")
            .setNullAllowed(false)
            .setDefaultValue(0)
            .asSoftLink(TPortfolioTypeType.INSTANCE);

    public static final LinkField CURRENCY_ID = init(builder, "currencyId", "CURRENCY_ID")
            .asLink(TCurrencyType.INSTANCE);

    public static final LinkField COUNTRY_ID = init(builder, "countryId", "COUNTRY_ID")
            .asLink(TCountryType.INSTANCE);

    public static final LinkField FREQUENCY_ID = init(builder, "frequencyId", "FREQUENCY_ID")
            .asLink(TFrequencyType.INSTANCE);

    /**
     * Given a default of -1 rather than being left to null, and no null rule is set on it.
     */
    public static final LinkField VALUATION_DAY_ID = init(builder, "valuationDayId", "VALUATION_DAY_ID")
            .setDefaultValue(-1)
            .asLink(TValuationDayType.INSTANCE);

    public static final LinkField CALENDAR_ID = init(builder, "calendarId", "CALENDAR_ID")
            .setNullAllowed(true)
            .asLink(CalendarType.INSTANCE);
    
    /** creation date in the portfolio accounting system */
    public static final DateField PORTF_CREATION_DATE = init(builder, "portfCreationDate", "PORTF_CREATION_DATE")
            .asDate();

    /** date at wich have been signed the investment agreement */
    public static final DateField AGREEMENT_DATE = init(builder, "agreementDate", "PORTF_AGREEMENT_DATE")
            .asDate();
    
    public static final DateField PORTF_DEPOSIT_DATE = init(builder, "portfDepositDate", "PORTF_DEPOSIT_DATE").asDate();
    public static final DateField PORTF_BEGIN_INVEST_DATE = init(builder, "portfBeginInvestDate", "PORTF_BEGIN_INVEST_DATE").asDate();
    /**
     * The property name endInvestDate drops the portf prefix that the upper-case name keeps, and
     * closingDate on the next line does the same.
     */
    public static final DateField PORTF_END_INVEST_DATE = init(builder, "endInvestDate", "PORTF_END_INVEST_DATE").asDate();
    public static final DateField PORTF_CLOSING_DATE = init(builder, "closingDate", "PORTF_CLOSING_DATE").asDate();

    /**
     * The property approvalToDate pairs with the upper-case name APPROVAL_DATE, which has no TO.
     */
    public static final DateField APPROVAL_TO_DATE = init(builder, "approvalToDate", "APPROVAL_DATE").asDate();
    public static final DateField LOCKING_DATE = init(builder, "lockingDate", "LOCKING_DATE").asDate();

    public static final LinkField INSTR_DATA_PROVIDER_ID = init(builder, "instrDataProviderId", "INSTR_DATA_PROVIDER_ID")
            .asLink(TDataProviderType.INSTANCE);

    public static final LinkField CUR_DATA_PROVIDER_ID = init(builder, "curDataProviderId", "CUR_DATA_PROVIDER_ID")
            .asLink(TDataProviderType.INSTANCE);

    /**
     * This link and the next three all target ThirdPartyType and allow null; CUSTODIAN_ID and
     * AUDITOR_ID carry a _T_ only in their upper-case names.
     */
    public static final LinkField VALORISATOR_T_ID = init(builder, "valorisatorTId", "VALORISATOR_T_ID")
            .setNullAllowed(true)
            .asLink(ThirdPartyType.INSTANCE);

    public static final LinkField CUSTODIAN_ID = init(builder, "custodianId", "CUSTODIAN_T_ID")
            .setNullAllowed(true)
            .asLink(ThirdPartyType.INSTANCE);

    public static final LinkField AUDITOR_ID = init(builder, "auditorId", "AUDITOR_T_ID")
            .setNullAllowed(true)
            .asLink(ThirdPartyType.INSTANCE);

    public static final LinkField MANAGE_T_ID = init(builder, "manageTId", "MANAGE_T_ID")
            .setNullAllowed(true)
            .asLink(ThirdPartyType.INSTANCE);

    public static final LinkField COB_CATEGORY_TYPE_ID = init(builder, "cobCategoryTypeId", "COB_CATEGORY_TYPE_ID")
            .asLink(TCobCategoryTypeType.INSTANCE);

    public static final LinkField FUND_TYPE_ID = init(builder, "fundTypeId", "FUND_TYPE_ID")
            .asLink(TFundTypeType.INSTANCE);

    public static final LinkField JUR_T_ID = init(builder, "jurTId", "JUR_T_ID")
            .setNullAllowed(true)
            .asLink(JuridicalEntityType.INSTANCE);

    public static final LinkField JURIDICAL_TYPE_ID = init(builder, "juridicalTypeId", "JURIDICAL_TYPE_ID")
            .asLink(TJuridicalTypeType.INSTANCE);

    public static final LinkField JURIDICAL_RIGHT_ID = init(builder, "juridicalRightId", "JURIDICAL_RIGHT_ID")
            .asLink(TJuridicalRightType.INSTANCE);

    public static final LinkField JURIDICAL_FORM_TYPE_ID = init(builder, "juridicalFormTypeId", "JURIDICAL_FORM_TYPE_ID")
            .asLink(TJuridicalFormTypeType.INSTANCE);

    public static final IntegerField PORTF_RISK_LEVEL = init(builder, "portfRiskLevel", "PORTF_RISK_LEVEL")
            .asInteger();
    
    public static final DateField PORTF_GUARANTEE_END_DATE = init(builder, "portfGuaranteeEndDate", "PORTF_GUARANTEE_END_DATE")
            .asDate();

    public static final LinkField GUARANTEE_TYPE_ID = init(builder, "guaranteeTypeId", "GUARANTEE_TYPE_ID")
            .asLink(TGuaranteeTypeType.INSTANCE);

    public static final DoubleField PORTF_GUARANTEE_LEVEL = init(builder, "portfGuaranteeLevel", "PORTF_GUARANTEE_LEVEL")
            .asDouble();

    /**
     * The five actor links from here down allow null, unlike REPORT_ANALYST_ID below, which is
     * declared non-nullable.
     */
    public static final LinkField MAIN_MANAGER_ID = init(builder, "mainManagerId", "MAIN_MANAGER_ID")
            .setNullAllowed(true)
            .asLink(ActorsType.INSTANCE);

    public static final LinkField CHIEF_MANAGER_ID = init(builder, "chiefManagerId", "CHIEF_MANAGER_ID")
            .setNullAllowed(true)
            .asLink(ActorsType.INSTANCE);

    public static final LinkField PRESIDENT_ID = init(builder, "presidentId", "PRESIDENT_ID")
            .setNullAllowed(true)
            .asLink(ActorsType.INSTANCE);

    public static final LinkField FUND_MANAGER_ID2 = init(builder, "fundManagerId2", "FUND_MANAGER_ID2")
            .setNullAllowed(true)
            .asLink(ActorsType.INSTANCE);

    public static final LinkField FUND_MANAGER_ID3 = init(builder, "fundManagerId3", "FUND_MANAGER_ID3")
            .setNullAllowed(true)
            .asLink(ActorsType.INSTANCE);

    public static final LinkField REPORT_ANALYST_ID = init(builder, "reportAnalystId", "REPORT_ANALYST_ID")
            .setNullAllowed(false)
            .asLink(ActorsType.INSTANCE);

    public static final LinkField CLIENT_TYPE_ID = init(builder, "clientTypeId", "CLIENT_TYPE_ID")
            .asLink(TClientTypeType.INSTANCE);

    public static final LinkField CLI_T_ID = init(builder, "cliTId", "CLI_T_ID")
            .setNullAllowed(true)
            .asLink(ThirdPartyType.INSTANCE);

    /**
     * The property managementFormId pairs with the upper-case MANAGE_FORM_ID, and MANAG_STYLE_ID
     * below likewise shortens its upper-case name.
     */
    public static final LinkField MANAGE_FORM_ID = init(builder, "managementFormId", "MANAGE_FORM_ID")
            .asLink(TManagementFormType.INSTANCE);

    public static final LinkField MANAGEMENT_PROCESS_ID = init(builder, "managementProcessId", "MANAGEMENT_PROCESS_ID")
            .asLink(TManagementProcessType.INSTANCE);

    public static final LinkField MANAG_STYLE_ID = init(builder, "managementStyleId", "MANAG_STYLE_ID")
            .asLink(TManagementStyleType.INSTANCE);

    public static final LinkField MANAGEMENT_TYPE_ID = init(builder, "managementTypeId", "MANAGEMENT_TYPE_ID")
            .asLink(TManagementTypeType.INSTANCE);

    /**
     * Generic slots: the three free numbers, five free dates and five free strings carry no null
     * or default constraints.
     */
    public static final DoubleField FREE_NUM_1 = init(builder, "freeNum1", "FREE_NUM_1").asDouble();
    public static final DoubleField FREE_NUM_2 = init(builder, "freeNum2", "FREE_NUM_2").asDouble();
    public static final DoubleField FREE_NUM_3 = init(builder, "freeNum3", "FREE_NUM_3").asDouble();

    public static final DateField FREE_DATE_1 = init(builder, "freeDate1", "FREE_DATE_1").asDate();
    public static final DateField FREE_DATE_2 = init(builder, "freeDate2", "FREE_DATE_2").asDate();
    public static final DateField FREE_DATE_3 = init(builder, "freeDate3", "FREE_DATE_3").asDate();
    public static final DateField FREE_DATE_4 = init(builder, "freeDate4", "FREE_DATE_4").asDate();
    public static final DateField FREE_DATE_5 = init(builder, "freeDate5", "FREE_DATE_5").asDate();

    /**
     * asString() is called without a length for the first four free strings, while FREE_CARAC_5 is
     * capped at 80 characters.
     */
    public static final StringField FREE_CARAC_1 = init(builder, "freeCarac1", "FREE_CARAC_1").asString();
    public static final StringField FREE_CARAC_2 = init(builder, "freeCarac2", "FREE_CARAC_2").asString();
    public static final StringField FREE_CARAC_3 = init(builder, "freeCarac3", "FREE_CARAC_3").asString();
    public static final StringField FREE_CARAC_4 = init(builder, "freeCarac4", "FREE_CARAC_4").asString();
    public static final StringField FREE_CARAC_5 = init(builder, "freeCarac5", "FREE_CARAC_5").asString(80);

    /**
     * Nullable integer categories. Each of the five gets its own UdClassifMoStringifier in the
     * static block, bound to the matching AGGREGATED_PTF number, so a new category needs both a
     * field here and a registration there.
     */
    public static final IntegerField SHARED_CATEGORY_1 = init(builder, "sharedCategory1", "SHARED_CATEGORY_1")
            .setNullAllowed(true)
            .asInteger();

    public static final IntegerField SHARED_CATEGORY_2 = init(builder, "sharedCategory2", "SHARED_CATEGORY_2")
            .setNullAllowed(true)
            .asInteger();

    public static final IntegerField SHARED_CATEGORY_3 = init(builder, "sharedCategory3", "SHARED_CATEGORY_3")
            .setNullAllowed(true)
            .asInteger();

    public static final IntegerField SHARED_CATEGORY_4 = init(builder, "sharedCategory4", "SHARED_CATEGORY_4")
            .setNullAllowed(true)
            .asInteger();

    public static final IntegerField SHARED_CATEGORY_5 = init(builder, "sharedCategory5", "SHARED_CATEGORY_5")
            .setNullAllowed(true)
            .asInteger();
    
    public static final BooleanField ATTRIB_USED = init(builder, "attribUsed", "ATTRIB_USED").asBoolean();

    /**
     * Non-nullable and defaulting to TRUE, so a node created without a value gets TRUE.
     */
    public static final BooleanField GIPS_USED = init(builder, "gipsUsed", "GIPS_USED")  // is GIPS used on this node
            .setNullAllowed(false)
            .setDefaultValue(Boolean.TRUE)
            .asBoolean();

    public static final DateField GIPS_APPROVAL_DATE = init(builder, "gipsApprovalDate", "GIPS_APPROVAL_DATE")
            .asDate();
    
    /**
     * Both reason fields use asText instead of a length-bounded asString.
     */
    public static final StringField REASON_IN = init(builder, "reasonIn", "REASON_IN").asText();
    public static final StringField REASON_OUT = init(builder, "reasonOut", "REASON_OUT").asText();
    public static final BooleanField IS_LOCKED = init(builder, "isLocked", "IS_LOCKED").asBoolean();
    
    /**
     * Unlike the nullable node-to-node PARENT_ID, this portfolio-level parent link is required.
     */
    public static final LinkField PARENT_PORTF_ID = init(builder, "parentPortfId", "PARENT_PORTF_ID")
            .setNullAllowed(false)
            .asLink(PortfolioType.INSTANCE);

    public static final LinkField AUM_CALCULATION_TYPE_ID = init(builder, "aumCalculationTypeId", "AUM_CALCULATION_TYPE_ID")
            .setNullAllowed(true)
            .asLink(TAumCalulationType.INSTANCE);

    public static final LinkField SOURCE_ID = init(builder, "sourceId", "SOURCE_ID")
            .setNullAllowed(true)
            .asLink(TSourceHoldingType.INSTANCE);

    static {

        // This block sits after every field, so it runs once all of them are initialized; ID
        // becomes the key here.
        builder.addKey(ID);

        // Registers a translation mapping from this type to PortfolioType.
        registerTranslationMapping(INSTANCE, PortfolioType.INSTANCE);

        // Names NAME as the naming field for this type through TypeStringifiers.
        TypeStringifiers.setNamingField(builder, NAME);

        // Currency links get a MoLinkStringifier that wraps CurrencyIsoCodeStringifier, so the
        // linked currency is rendered through that inner stringifier.
        registerStringifier(CURRENCY_ID, new MoLinkStringifier(CURRENCY_ID, new CurrencyIsoCodeStringifier()));

        // Each shared category is paired with its own AGGREGATED_PTF_n value in matching order
        // from 1 to 5; a mismatched number would render that category against another
        // classification.
        registerStringifier(SHARED_CATEGORY_1, new UdClassifMoStringifier(TTypogenTypeType.AGGREGATED_PTF_1, SHARED_CATEGORY_1));
        registerStringifier(SHARED_CATEGORY_2, new UdClassifMoStringifier(TTypogenTypeType.AGGREGATED_PTF_2, SHARED_CATEGORY_2));
        registerStringifier(SHARED_CATEGORY_3, new UdClassifMoStringifier(TTypogenTypeType.AGGREGATED_PTF_3, SHARED_CATEGORY_3));
        registerStringifier(SHARED_CATEGORY_4, new UdClassifMoStringifier(TTypogenTypeType.AGGREGATED_PTF_4, SHARED_CATEGORY_4));
        registerStringifier(SHARED_CATEGORY_5, new UdClassifMoStringifier(TTypogenTypeType.AGGREGATED_PTF_5, SHARED_CATEGORY_5));

        // Attaches the OnlyFrequenciesFilter nested in PortfolioType to the frequency link through
        // LinkFieldFilters.register.
        register(FREQUENCY_ID, new PortfolioType.OnlyFrequenciesFilter());
    }
}

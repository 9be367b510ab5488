/*
 * Defines the "TGipsHistoricCharacType" typology object type and a fixed set of
 * MoTInternalTypology constants. Each constant is built from the shared builder with an integer id
 * and a code string. During class initialization the builder is created first. INSTANCE, ID and
 * EXT_CODE are then read from it, and only after that are the constants constructed, one by one in
 * declaration order. Callers select a characteristic by referring to one of these constants rather
 * than passing a raw id around.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.metamodel.gips.GipsHistoricalDefinition;

public class TGipsHistoricCharacTypeType {

    /**
     * This must stay the first static field. The fields below read from builder while the class
     * initializes, and Java runs static initializers in textual order, so moving it lower would
     * leave it null when INSTANCE is computed. Unlike THeadStockDriveSectorType and the other
     * two-argument uses of InternalTypologyTypeBuilder, this one also receives a
     * GipsHistoricalDefinition.CharacStringifier as a third argument.
     */
    private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TGipsHistoricCharacType", 40,
            new GipsHistoricalDefinition.CharacStringifier());
    /**
     * INSTANCE, ID and EXT_CODE all come from the same builder, so they describe the same object
     * type that every constant below is constructed against.
     */
    public static final ObjectType INSTANCE = builder.getObjectType();
    public static final IntegerField ID = builder.getIdField();
    public static final StringField EXT_CODE = builder.getExtCodeField();

    /**
     * Unknown takes id -1, below the run 0 through 65 that the other constants occupy. Across all
     * constants, each id from -1 to 65 appears exactly once, so a new entry must pick an unused
     * id, such as 66, to avoid a clash.
     */
    public static final MoTInternalTypology MO_UNKNOWN = new MoTInternalTypology(builder, -1, "Unknown");
    /**
     * Id 0 is taken by Illimited, and the Ptf constants start at 1.
     */
    public static final MoTInternalTypology MO_ILLIMITED = new MoTInternalTypology(builder, 0, "Illimited");
    public static final MoTInternalTypology MO_PTF_NAME = new MoTInternalTypology(builder, 1, "PtfName");
    public static final MoTInternalTypology MO_PTF_AUDITOR = new MoTInternalTypology(builder, 2, "PtfAuditor");
    public static final MoTInternalTypology MO_PTF_CHIEF_MANAGER = new MoTInternalTypology(builder, 3, "PtfChiefManager");
    public static final MoTInternalTypology MO_PTF_CLIENT = new MoTInternalTypology(builder, 4, "PtfClient");
    public static final MoTInternalTypology MO_PTF_COB_CATEGORY = new MoTInternalTypology(builder, 5, "PtfCobCategory");
    public static final MoTInternalTypology MO_PTF_COUNTRY = new MoTInternalTypology(builder, 6, "PtfCountry");
    public static final MoTInternalTypology MO_PTF_CCY_DATA_PROVIDER = new MoTInternalTypology(builder, 7, "PtfCcyDataProvider");
    public static final MoTInternalTypology MO_PTF_CUSTODIAN = new MoTInternalTypology(builder, 8, "PtfCustodian");
    /**
     * The five free-characteristic slots take consecutive ids 9 to 13, one per numbered slot.
     */
    public static final MoTInternalTypology MO_PTF_FREE_CHARAC_1 = new MoTInternalTypology(builder, 9, "PtfFreeCharac1");
    public static final MoTInternalTypology MO_PTF_FREE_CHARAC_2 = new MoTInternalTypology(builder, 10, "PtfFreeCharac2");
    public static final MoTInternalTypology MO_PTF_FREE_CHARAC_3 = new MoTInternalTypology(builder, 11, "PtfFreeCharac3");
    public static final MoTInternalTypology MO_PTF_FREE_CHARAC_4 = new MoTInternalTypology(builder, 12, "PtfFreeCharac4");
    public static final MoTInternalTypology MO_PTF_FREE_CHARAC_5 = new MoTInternalTypology(builder, 13, "PtfFreeCharac5");
    /**
     * Declaration order does not follow id order here. The first three free-date slots take 14 to
     * 16, slots 4 and 5 just below take 49 and 50, and the free-number slots that follow resume at
     * 17. Anything that sorts these constants by id therefore sees FreeDate4 and FreeDate5 after
     * StrategyDesc (48), not beside FreeDate3.
     */
    public static final MoTInternalTypology MO_PTF_FREE_DATE_1 = new MoTInternalTypology(builder, 14, "PtfFreeDate1");
    public static final MoTInternalTypology MO_PTF_FREE_DATE_2 = new MoTInternalTypology(builder, 15, "PtfFreeDate2");
    public static final MoTInternalTypology MO_PTF_FREE_DATE_3 = new MoTInternalTypology(builder, 16, "PtfFreeDate3");
    public static final MoTInternalTypology MO_PTF_FREE_DATE_4 = new MoTInternalTypology(builder, 49, "PtfFreeDate4");
    public static final MoTInternalTypology MO_PTF_FREE_DATE_5 = new MoTInternalTypology(builder, 50, "PtfFreeDate5");
    public static final MoTInternalTypology MO_PTF_FREE_NUM_1 = new MoTInternalTypology(builder, 17, "PtfFreeNum1");
    public static final MoTInternalTypology MO_PTF_FREE_NUM_2 = new MoTInternalTypology(builder, 18, "PtfFreeNum2");
    public static final MoTInternalTypology MO_PTF_FREE_NUM_3 = new MoTInternalTypology(builder, 19, "PtfFreeNum3");
    public static final MoTInternalTypology MO_PTF_FUND_MANAGER_2 = new MoTInternalTypology(builder, 20, "PtfFundManager2");
    public static final MoTInternalTypology MO_PTF_FUND_MANAGER_3 = new MoTInternalTypology(builder, 21, "PtfFundManager3");
    public static final MoTInternalTypology MO_PTF_FUND_TYPE = new MoTInternalTypology(builder, 22, "PtfFundType");
    public static final MoTInternalTypology MO_PTF_GUARANTEE_TYPE = new MoTInternalTypology(builder, 23, "PtfGuaranteeType");
    public static final MoTInternalTypology MO_PTF_JURIDICAL_ENTITY = new MoTInternalTypology(builder, 24, "PtfJuridicalEntity");
    public static final MoTInternalTypology MO_PTF_JURIDICAL_RIGHT = new MoTInternalTypology(builder, 25, "PtfJuridicalRight");
    public static final MoTInternalTypology MO_PTF_JURIDICAL_TYPE = new MoTInternalTypology(builder, 26, "PtfJuridicalType");

    /**
     * Ids 27 to 48 continue consecutively from the juridical entries above. The Java field name
     * and the code string are separate values, so renaming a field leaves the code passed to the
     * builder unchanged.
     */
    public static final MoTInternalTypology MO_PTF_MAIN_MANAGER = new MoTInternalTypology(builder, 27, "PtfMainManager");
    public static final MoTInternalTypology MO_PTF_MANAGE_STYPE = new MoTInternalTypology(builder, 28, "PtfManageStyle");
    public static final MoTInternalTypology MO_PTF_MANAGE_FORM = new MoTInternalTypology(builder, 29, "PtfManageForm");
    public static final MoTInternalTypology MO_PTF_MANAGER = new MoTInternalTypology(builder, 30, "PtfManager");
    public static final MoTInternalTypology MO_PTF_MANAGE_PROCESS = new MoTInternalTypology(builder, 31, "PtfManageProcess");
    public static final MoTInternalTypology MO_PTF_MANAGE_TYPE = new MoTInternalTypology(builder, 32, "PtfManageType");
    public static final MoTInternalTypology MO_PTF_GUARANTEE_END_DATE = new MoTInternalTypology(builder, 33, "PtfGuaranteeEndDate");
    public static final MoTInternalTypology MO_PTF_GUARANTEE_LEVEL = new MoTInternalTypology(builder, 34, "PtfGuaranteeLevel");
    public static final MoTInternalTypology MO_PTF_PRESIDENT = new MoTInternalTypology(builder, 35, "PtfPresident");
    public static final MoTInternalTypology MO_PTF_REPORT_ANALYST = new MoTInternalTypology(builder, 36, "PtfReportAnalyst");
    public static final MoTInternalTypology MO_PTF_VALORISATOR = new MoTInternalTypology(builder, 37, "PtfValorisator");
    public static final MoTInternalTypology MO_PTF_JURIDICAL_FORM_TYPE = new MoTInternalTypology(builder, 38, "PtfJuridicalFormType");
    public static final MoTInternalTypology MO_PTF_CALENDAR = new MoTInternalTypology(builder, 39, "PtfCalendar");
    public static final MoTInternalTypology MO_PTF_FREQUENCY = new MoTInternalTypology(builder, 40, "PtfFrequency");
    public static final MoTInternalTypology MO_PTF_INSTR_DATA_PROVIDER = new MoTInternalTypology(builder, 41, "PtfInstrDataProvider");
    public static final MoTInternalTypology MO_PTF_CLIENT_TYPE = new MoTInternalTypology(builder, 42, "PtfClientType");
    public static final MoTInternalTypology MO_PTF_RISK_LEVEL = new MoTInternalTypology(builder, 43, "PtfRiskLevel");
    public static final MoTInternalTypology MO_PTF_DISCRETIONARY = new MoTInternalTypology(builder, 44, "PtfDiscretionary");
    public static final MoTInternalTypology MO_PTF_FEE_PAYING = new MoTInternalTypology(builder, 45, "PtfFeePaying");
    public static final MoTInternalTypology MO_PTF_RETURNS_TYPE = new MoTInternalTypology(builder, 46, "PtfReturnsType");
    public static final MoTInternalTypology MO_PTF_BENCHMARK = new MoTInternalTypology(builder, 47, "PtfBenchmark");
    public static final MoTInternalTypology MO_PTF_STRATEGY_DESC = new MoTInternalTypology(builder, 48, "PtfStrategyDesc");
    /**
     * Ids jump from 48 to 51 here because 49 and 50 are already held by FreeDate4 and FreeDate5
     * above.
     */
    public static final MoTInternalTypology MO_PTF_SOURCE_HOLDING = new MoTInternalTypology(builder, 51, "PtfSourceHolding");
    public static final MoTInternalTypology MO_PTF_NAV_PRICE_ASSOC = new MoTInternalTypology(builder, 52, "PtfNavPriceAssoc");

    /**
     * Ids 53 to 59 extend the sequence past PtfNavPriceAssoc (52). The field prefixes MO_GIPS_,
     * MO_LOM_ and MO_TDRV_ exist only in Java, since the builder receives just the id and the code
     * string.
     */
    public static final MoTInternalTypology MO_GIPS_MINIMUM_ACCOUNT_SIZE = new MoTInternalTypology(builder, 53,
            "MinimumAccountSize");
    public static final MoTInternalTypology MO_GIPS_MAXIMUM_ACCOUNT_SIZE = new MoTInternalTypology(builder, 54,
            "MaximimAccountSize");
    public static final MoTInternalTypology MO_GIPS_BENCH = new MoTInternalTypology(builder, 55, "GipsBenchmark");
    public static final MoTInternalTypology MO_LOM_BENCH = new MoTInternalTypology(builder, 56, "LomBenchmark");
    public static final MoTInternalTypology MO_LOM_PTF_SOURCE_HOLDING = new MoTInternalTypology(builder, 57, "LomPtfSourceHolding");
    public static final MoTInternalTypology MO_PTF_RESTRUCTURING = new MoTInternalTypology(builder, 58, "PtfRestructuring");
    public static final MoTInternalTypology MO_TDRV_FACTOR = new MoTInternalTypology(builder, 59, "PtfTdrvFactor");

    /**
     * Five shared-category slots take consecutive ids 60 to 64, and the bundled-fee entry closes
     * the list at 65, the highest id in use.
     */
    public static final MoTInternalTypology MO_PTF_SHARED_CATEGORY_1 = new MoTInternalTypology(builder, 60, "PtfSharedCategory1");
    public static final MoTInternalTypology MO_PTF_SHARED_CATEGORY_2 = new MoTInternalTypology(builder, 61, "PtfSharedCategory2");
    public static final MoTInternalTypology MO_PTF_SHARED_CATEGORY_3 = new MoTInternalTypology(builder, 62, "PtfSharedCategory3");
    public static final MoTInternalTypology MO_PTF_SHARED_CATEGORY_4 = new MoTInternalTypology(builder, 63, "PtfSharedCategory4");
    public static final MoTInternalTypology MO_PTF_SHARED_CATEGORY_5 = new MoTInternalTypology(builder, 64, "PtfSharedCategory5");
    public static final MoTInternalTypology MO_PTF_BUNDLED_FEE = new MoTInternalTypology(builder, 65, "PtfBundledFee");
}

/*
 * Builds the fixed set of treatment definitions and their per-language names as static constants,
 * and registers each one with an initial-MO list as soon as its constructor runs.
 * MoTreatmentDefinitionType fills a TreatmentDefinitionType record with ID, type, name,
 * description and code. MoTreatmentDefinitionLgType fills a TreatmentDefinitionLgType record keyed
 * by the treatment's ID and an ISO language code, after checking the description length. Static
 * fields are built top to bottom, then the static block builds the remaining language rows from
 * those fields. Calling initialiseDefaultMos forces that whole initialisation to run once.
 */
package com.brabetor.metamodel.functions.treatment;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.metamodel.typology.TTreatmentTypeType;

/**
 * Initialise les données MO des types de traitement.
 */
public class TreatmentDefinitionInstances
{
    /* Appel vide : son seul effet est de déclencher l'initialisation statique de la classe */
    static void initialiseDefaultMos()
    {}

    /**
     * Surclasse permettant d'affecter directement ses attributs.
     */
    public static class MoTreatmentDefinitionType extends WritableManagedObject
    {
        /**
         * Traitement de type MO_ATTRIB
         */
        private MoTreatmentDefinitionType(Integer treatmentId, String treatmentName, String treatmentCode)
        {
            // Treatments built through this constructor are all of type
            // TTreatmentTypeType.MO_ATTRIB. Use the public four-argument constructor when another
            // type is needed, as the report, workflow and manual validation entries do.
            this(treatmentId, TTreatmentTypeType.MO_ATTRIB, treatmentName, treatmentCode);
        }

        /**
         * Traitement du type donné
         */
        public MoTreatmentDefinitionType(Integer treatmentId, ManagedObject treatmentType, String treatmentName, String treatmentCode)
        {
            // Building the object also registers it through addInitialMo, so every instance
            // created here becomes an initial MO. No further call is needed, and no instance
            // should be created just to look at it.
            super(TreatmentDefinitionType.INSTANCE);
            set(TreatmentDefinitionType.ID, treatmentId);
            set(TreatmentDefinitionType.TYPE, treatmentType.get(TTreatmentTypeType.ID));
            set(TreatmentDefinitionType.NAME, treatmentName);
            set(TreatmentDefinitionType.DESCRIPTION, treatmentName);
            set(TreatmentDefinitionType.CODE, treatmentCode);
            // Registration comes last, so the object is complete before it is handed to
            // TreatmentDefinitionType.
            TreatmentDefinitionType.addInitialMo(this);
        }

        /**
         * This returns the ID given to the constructor. MoTreatmentDefinitionLgType uses it to
         * link a language row to its treatment.
         */
        public Integer getId()
        {
            // The value is read back from the record, not from a separate Java field, so it is
            // whatever TreatmentDefinitionType.ID holds. Within this class that field is set only
            // once, in the constructor, so the result for MO_ATTRIBUTION_EFFECT is 3.
            return get(TreatmentDefinitionType.ID);
        }
    }

    /**
     * Language-specific name and description of a treatment, one instance per treatment and ISO
     * language code. Like MoTreatmentDefinitionType, it registers itself as an initial MO when it
     * is built.
     */
    public static class MoTreatmentDefinitionLgType extends WritableManagedObject
    {
        /**
         * The treatment must already be built. A static field still null at this point fails on
         * getId(). Inside static initialisation, that surfaces as ExceptionInInitializerError, and
         * the whole class becomes unusable.
         */
        MoTreatmentDefinitionLgType(MoTreatmentDefinitionType treatment, String languageIsoCode, String name, String description)
        {
            // Java requires the superclass call first, so the record is bound to
            // TreatmentDefinitionLgType before the treatment argument is used. The row then stores
            // the treatment's own ID rather than a new one. For example, both rows of
            // MO_ATTRIBUTION_EFFECT carry ID 3 and differ only in the language code.
            super(TreatmentDefinitionLgType.INSTANCE);
            // The ID is read before the length check so the error message can name the treatment.
            Integer treatmentId = treatment.getId();
            // The test uses <, so a description exactly at the maximum length is accepted and only
            // a longer one throws. A null description skips the check
            // and is stored as null. The name is never length-checked.
            if (description != null && TreatmentDefinitionLgType.DESCRIPTION.getMaxLength() < description.length())
            {
                // Thrown during static initialisation, this exception stops the class from
                // loading, so an over-long text in any entry breaks every treatment constant.
                throw new InvalidCodeException("Description of TreatmentDefinitionLg (id=" + treatmentId + ") is too long (size = " + description.length()
                        + ").");
            }
            set(TreatmentDefinitionLgType.ID, treatmentId);
            set(TreatmentDefinitionLgType.LANGUAGE_ISO_CODE, languageIsoCode);
            set(TreatmentDefinitionLgType.NAME, name);
            set(TreatmentDefinitionLgType.DESCRIPTION, description);
            // Registration happens only after all fields are set. An object that failed the length
            // check is therefore never registered.
            TreatmentDefinitionLgType.addInitialMo(this);
        }
    }

    /** Types de traitements */
    public static final MoTreatmentDefinitionType MO_ATTRIBUTION_EFFECT = new MoTreatmentDefinitionType(3, "Equity Attribution", "ATTRIB_EFFECT");

    /**
     * The name "Derivatives Adjustment" is also used by MO_OPTION_INTEGRATION (13). Only the ID
     * and the code tell them apart.
     */
    public static final MoTreatmentDefinitionType MO_DERIVATIVE_ADJUSTMENT = new MoTreatmentDefinitionType(5, "Derivatives Adjustment", "FUTURE_INTEGRATION");

    /** Traitements pour la mise à jour après création ou modification d'instruments. */
    public static final MoTreatmentDefinitionType MO_INSTRUMENT_INTEGRATION = new MoTreatmentDefinitionType(7, "Instrument Generation", "INSTRUMENT_INTEGRATION");

    /**
     * Static fields are initialised in textual order, followed by the static block. A language row
     * may only refer to a treatment declared above it.
     */
    public static final MoTreatmentDefinitionType MO_SMS_CONTROL_BOND = new MoTreatmentDefinitionType(8, "Holdings Reconciliation of Instruments", "SMS_CONTROL_BOND");

    /**
     * ID 10 is built with the three-argument constructor and so is typed MO_ATTRIB. Its French row
     * in the static block uses the short name "SMS parts", while its English row repeats the base
     * name.
     */
    public static final MoTreatmentDefinitionType MO_SMS_SHARE_CONTROL = new MoTreatmentDefinitionType(10, "Holdings Reconciliation of Shares", "SMS_SHARE_CONTROL");

    /** Traitements effectuant le calcul des benchmarks et la gestion de ceux ci */
    public static final MoTreatmentDefinitionType MO_BENCHMARK_VALORISATION = new MoTreatmentDefinitionType(11, "Benchmark Valuation", "BENCHMARK_VALORISATION");

    /** Missing constituent valuation data Control */
    public static final MoTreatmentDefinitionType MO_CHECK_BENCH_VALO = new MoTreatmentDefinitionType(1100,
                                                                                                      "Missing constituent valuation data Control",
                                                                                                      "CHECK_BENCHMARK");
    /** Consistency Control */
    public static final MoTreatmentDefinitionType MO_CHECK_BENCH_CONSISTENCY = new MoTreatmentDefinitionType(1101, "Benchmark Consistency Control", "CHECK_BENCHMARK_CONSISTENCY");

    /** Fonction d'assimilation d'instruments */
    public static final MoTreatmentDefinitionType MO_ASSIMILATION = new MoTreatmentDefinitionType(12, "Instruments Merge", "ASSIMILATION");

    /**
     * Treatment IDs are not numbered in declaration order. For example, 14 is declared here before
     * 13. A new entry needs an ID not already used anywhere in this class.
     */
    public static final MoTreatmentDefinitionType MO_CONTROL_NET_VALUE = new MoTreatmentDefinitionType(14, "Inventory Control", "NET_VALUE_CONTROL");

    /** Types de traitements */
    final static MoTreatmentDefinitionType MO_OPTION_INTEGRATION = new MoTreatmentDefinitionType(13, "Derivatives Adjustment", "OPTION_INTEGRATION");

    /**
     * This entry and the three entries below it use IDs 15, 19, 20 and 21. The gaps between them
     * are not filled by any entry in this class.
     */
    public static final MoTreatmentDefinitionType MO_SMS_CONTROL = new MoTreatmentDefinitionType(15, "Reconciliation Controls", "SMS_CONTROL");

    /**
     * ID 19 opens the run 19, 20, 21 and 22 of cash entries. The code CASH_SMS_AJUSTMENT is stored
     * exactly as written, so anything comparing codes must use this spelling.
     */
    public static final MoTreatmentDefinitionType MO_INTEGRATION_CASH_SMS_AJUSTMENT = new MoTreatmentDefinitionType(19, "Cash Adjustment", "CASH_SMS_AJUSTMENT");

    /**
     * ID 20, typed MO_ATTRIB. Its English row repeats the base name as both name and description,
     * while its French row carries a longer sentence as description, and that longer text is the
     * one measured against the length limit.
     */
    public static final MoTreatmentDefinitionType MO_INTEGRATION_CASH_CREATE = new MoTreatmentDefinitionType(20, "Cash Transaction Generation", "CASH_CREATE");

    /**
     * ID 21. Like its neighbours it gets an English row that repeats the base name and a French
     * row whose description is a full sentence.
     */
    public static final MoTreatmentDefinitionType MO_INTEGRATION_CASH_MISSING_HOLDING = new MoTreatmentDefinitionType(21, "Cash Holdings Calculations", "CASH_MISSING_HOLDING");

    /**
     * ID 22 closes the cash run. The parentheses are part of the stored name and of the English
     * row, and the French row's name keeps the same parenthesised suffix.
     */
    public static final MoTreatmentDefinitionType MO_INTEGRATION_CASH_ALL = new MoTreatmentDefinitionType(22, "Cash Generation (All)", "CASH_ALL");

    /**
     * A constructor without a type argument makes this an MO_ATTRIB treatment, like every entry
     * that omits the type.
     */
    public static final MoTreatmentDefinitionType MO_RISK_EX_ANTE = new MoTreatmentDefinitionType(25, "Ex-Ante Risk", "RISK_EX_ANTE");

    /**
     * ID 28 has the code RISK_EXPOST, with no underscore between EX and POST, while ID 25 uses
     * RISK_EX_ANTE. The two codes are separate strings and neither is derived from the other.
     */
    public static final MoTreatmentDefinitionType MO_RISK_EX_POST = new MoTreatmentDefinitionType(28, "Ex-Post Risk", "RISK_EXPOST");

    /**
     * Its English language row is the MO_RISK_AMPERE_EN field below, not part of the static block.
     * The static block adds only the French row.
     */
    public static final MoTreatmentDefinitionType MO_RISK_AMPERE = new MoTreatmentDefinitionType(408, "Risk Reconciliation", "RISK_RECONCILIATION");
    
    /**
     * ID 414 is declared between the 408 entry and the 417 check. Its language rows are built in
     * the static block, so unlike MO_RISK_AMPERE it has no language row held in a field.
     */
    public static final MoTreatmentDefinitionType MO_RISK_EX_ANTE_MULTI_FACTOR = new MoTreatmentDefinitionType(414, "Ex-Ante Multi Factor Risk", "RISK_EX_ANTE_MULTI_FACTOR");

    /**
     * This works only because MO_RISK_AMPERE is declared above. Moving this field higher would
     * pass null to the constructor.
     */
    public static final MoTreatmentDefinitionLgType MO_RISK_AMPERE_EN = new MoTreatmentDefinitionLgType(MO_RISK_AMPERE, "en", "Risk Reconciliation", "Risk Reconciliation");
    
    /**
     * ID 417. It is declared after the MO_RISK_AMPERE_EN field, and field order only matters for
     * language rows built in fields, so moving this entry changes nothing that depends on order.
     */
    public static final MoTreatmentDefinitionType MO_CHECK_ANALYTICS = new MoTreatmentDefinitionType(417, "Check Analytics Ex-Ante Multi Factor Risk", "CHECK_ANALYTICS");

    /**
     * ID 29, typed MO_ATTRIB. Its French row name and description are the same text, following the
     * common pattern of this class.
     */
    public static final MoTreatmentDefinitionType MO_FIXED_INCOME = new MoTreatmentDefinitionType(29, "Fixed Income Attribution", "FIXED_INCOME");

    /**
     * ID 30. Its French row has exactly the same name and description as the French row of
     * MO_ASSET_ALLOCATION (62), so in French the two can be told apart only by ID and code.
     */
    public static final MoTreatmentDefinitionType MO_ASSET_BREAKDOWN = new MoTreatmentDefinitionType(30, "Asset Breakdown", "ASSET_BREAKDOWN");

    /**
     * ID 62 is declared between 30 and 31. Since only distinct IDs matter, a number far out of
     * sequence works as long as no other entry here uses it.
     */
    public static final MoTreatmentDefinitionType MO_ASSET_ALLOCATION = new MoTreatmentDefinitionType(62, "Asset Allocation", "ASSET_ALLOCATION");

    /**
     * ID 31. The ampersand is a plain character in the stored name and in the English row, so no
     * escaping happens at this level.
     */
    public static final MoTreatmentDefinitionType MO_TOTAL_RETURN = new MoTreatmentDefinitionType(31, "Total Return & Statistics", "TOTAL_RETURN");

    /**
     * ID 32, with the code OST_NAV100. The code follows neither the field name's word order nor
     * the display name, so only this constant links the three together.
     */
    public static final MoTreatmentDefinitionType MO_OST_AND_NAV100 = new MoTreatmentDefinitionType(32, "Portfolio Adjustment", "OST_NAV100");

    /**
     * ID 3222 sits far from its neighbours 32 and 2100. The constructor accepts any Integer, so
     * the size of the gap has no effect on registration.
     */
    public static final MoTreatmentDefinitionType MO_BACKFILL = new MoTreatmentDefinitionType(3222, "Backfill", "BACKFILL");

    /**
     * ID 2100 starts the 2100–2102 purge group, and 2101 is declared further down as
     * MO_PURGE_TOTAL_RETURN. No entry in this class uses 2103, and 2104 belongs to
     * MO_MANUAL_VALIDATION.
     */
    public static final MoTreatmentDefinitionType MO_PURGE_EQUITY_RESULTS = new MoTreatmentDefinitionType(2100, "Purge - Equity Attribution", "PURGE_EQUITY");

    /**
     * ID 2102. Its French row description differs from its French name, while its English row
     * repeats the name.
     */
    public static final MoTreatmentDefinitionType MO_PURGE_FIA_RESULTS = new MoTreatmentDefinitionType(2102, "Purge - Fixed Income Attribution", "PURGE_FIA");

    /**
     * This is the largest ID in the class. The Integer boxes it without any narrowing.
     */
    public static final MoTreatmentDefinitionType MO_INTEGRATION_INDEX_COEF = new MoTreatmentDefinitionType(300001, "Index Adjustment", "INTEGRATION_INDEX");

    /**
     * The code "ADDITIONNAL_PROCESS" is spelled as shown. Codes are stored as given, so a change
     * here changes the stored value.
     */
    public static final MoTreatmentDefinitionType MO_RUN_ADDITIONNAL_PROCESS = new MoTreatmentDefinitionType(37, "User Defined Process", "ADDITIONNAL_PROCESS");

    /**
     * ID 40. Both language rows repeat their name as description, so the length check runs on a
     * short string here.
     */
    public static final MoTreatmentDefinitionType MO_GUISE_INDICATOR = new MoTreatmentDefinitionType(40, "Guise Indicator", "GUISE_INDICATOR");

    /**
     * ID 41, with the code PURGE_TREATMENT_INFO. The word "Messages" in the name does not appear
     * in the code.
     */
    public static final MoTreatmentDefinitionType MO_PURGE_TREATMENT_INFO = new MoTreatmentDefinitionType(41, "Purge - Messages", "PURGE_TREATMENT_INFO");

    /**
     * ID 42. Its French row carries a descriptive sentence rather than repeating the French name.
     */
    public static final MoTreatmentDefinitionType MO_CHECK_FILTERED_INDEX = new MoTreatmentDefinitionType(42, "Filtered Index Control", "CHECK_FILTERED_INDEX");

    /**
     * ID 43. Its French description is among the longest texts in the static block, so it is one
     * of the rows most likely to reach DESCRIPTION.getMaxLength() if that limit were lowered.
     */
    public static final MoTreatmentDefinitionType MO_CHECK_CLASSIFICATION = new MoTreatmentDefinitionType(43, "Unclassified Instruments", "CHECK_CLASSIFICATION");

    /**
     * ID 44. Both rows repeat the name as description.
     */
    public static final MoTreatmentDefinitionType MO_DATA_IMPORT = new MoTreatmentDefinitionType(44, "Data Import", "DATA_IMPORT");

    /**
     * ID 46 is declared before 45, one more case where declaration order and numeric order differ
     * with no effect on registration.
     */
    public static final MoTreatmentDefinitionType MO_PURGE_DATA_IMPORT = new MoTreatmentDefinitionType(46, "Purge - Data Import", "PURGE_DATA_IMPORT");

    /**
     * ID 45. Its English row uses this whole name as description too, so the check measures the
     * same string that is stored as name.
     */
    public static final MoTreatmentDefinitionType MO_PURGE_INSPECTION_RESULTS = new MoTreatmentDefinitionType(45, "Purge - Classification checks & Yield Curve messages", "PURGE_INSPECTION_RESULTS");

    /**
     * ID 2101 completes the 2100–2102 purge group, declared well after its two neighbours.
     */
    public static final MoTreatmentDefinitionType MO_PURGE_TOTAL_RETURN = new MoTreatmentDefinitionType(2101, "Purge - Total Return and Statistics", "PURGE_TOTAL_RETURN");

    /**
     * ID 47. Its French row has a short description that differs from its French name.
     */
    public static final MoTreatmentDefinitionType MO_YIELD_CURVE_GENERATION = new MoTreatmentDefinitionType(47, "Yield Curve Generation", "YIELD_CURVE_GENERATION");

    /* Fonctionnalités de génération de rapport */
    public static final MoTreatmentDefinitionType MO_REPORT_GENERATION = new MoTreatmentDefinitionType(33, TTreatmentTypeType.MO_REPORT_GENERATOR, "Report Generation",
            "REPORT_GENERATION");

    /**
     * The report and workflow entries from here to MO_CHECK_WORKFLOW all take the
     * MO_REPORT_GENERATOR type, including the workflow ones.
     */
    public static final MoTreatmentDefinitionType MO_REPORT_DELIVERY = new MoTreatmentDefinitionType(34, TTreatmentTypeType.MO_REPORT_GENERATOR, "Report Delivery", "REPORT_DELIVERY");

    /**
     * The code is "RETRY_GENERATION", not prefixed with REPORT_ like its neighbours.
     */
    public static final MoTreatmentDefinitionType MO_REPORT_RETRY_GENERATION = new MoTreatmentDefinitionType(35, TTreatmentTypeType.MO_REPORT_GENERATOR,
            "Report Retry Generation", "RETRY_GENERATION");

    /**
     * ID 55 is typed MO_REPORT_GENERATOR through the four-argument constructor. ID 54 in between
     * belongs to MO_PURGE_WORKFLOW, which uses the three-argument constructor and so gets
     * MO_ATTRIB.
     */
    public static final MoTreatmentDefinitionType MO_REPORT_FROM_TEMPLATE = new MoTreatmentDefinitionType(55, TTreatmentTypeType.MO_REPORT_GENERATOR,
            "Quick Reporting", "REPORT_FROM_TEMPLATE");

    /**
     * Workflow treatments share the report generator type instead of MO_ATTRIB.
     */
    public static final MoTreatmentDefinitionType MO_RUN_WORKFLOW = new MoTreatmentDefinitionType(36, TTreatmentTypeType.MO_REPORT_GENERATOR,
            "Workflow", "WORKFLOW");

    /**
     * ID 52. The type argument is a ManagedObject, and the constructor stores only that object's
     * TTreatmentTypeType.ID value, not the object itself.
     */
    public static final MoTreatmentDefinitionType MO_TRIGGER_WORKFLOW = new MoTreatmentDefinitionType(52, TTreatmentTypeType.MO_REPORT_GENERATOR,
            "Trigger secondary workflow", "TRIGGER_WORKFLOW");

    /**
     * ID 53 is the last entry typed MO_REPORT_GENERATOR. The declarations that follow go back to
     * the three-argument constructor.
     */
    public static final MoTreatmentDefinitionType MO_CHECK_WORKFLOW = new MoTreatmentDefinitionType(53, TTreatmentTypeType.MO_REPORT_GENERATOR,
            "Control for secondary workflow", "CHECK_WORKFLOW");

    /* Divers */
    public static final MoTreatmentDefinitionType MO_CHANGE_CLOSED_PERIOD = new MoTreatmentDefinitionType(56, "Update Closed Period", "CHANGE_CLOSED_PERIOD");

    /**
     * This entry and the one below use IDs 48 and 51, which are out of numeric order with
     * MO_CHANGE_CLOSED_PERIOD (56).
     */
    public static final MoTreatmentDefinitionType MO_LAUNCH_SEQUENCE = new MoTreatmentDefinitionType(48, "Functions Sequence", "LAUNCH_SEQUENCE");

    /**
     * ID 51. Its English row repeats the name as description, while its French description is a
     * separate sentence.
     */
    public static final MoTreatmentDefinitionType MO_PTF_VALUATION_ADJUSTMENT = new MoTreatmentDefinitionType(51, "Security Valuation calculation in local currency", "PTF_VALO_ADJUST");

    /**
     * This is the only entry typed MO_MANUAL_VALIDATION.
     */
    public static final MoTreatmentDefinitionType MO_MANUAL_VALIDATION = new MoTreatmentDefinitionType(2104, TTreatmentTypeType.MO_MANUAL_VALIDATION, "Manual Validation", "MANUAL_VALIDATION");

    /** Fonction de contrôles */
    public static final MoTreatmentDefinitionType MO_CHECK_PORTFOLIO = new MoTreatmentDefinitionType(400, "Portfolio Control", "CHECK_PORTFOLIO");

    /**
     * ID 401. Its English row in the static block has a null description, so that row skips the
     * length check entirely.
     */
    public static final MoTreatmentDefinitionType MO_CHECK_INDEX = new MoTreatmentDefinitionType(401, "Index Control", "CHECK_INDEX");

    /**
     * Index checks take IDs in the 300 range, while portfolio and index controls use 400 and 401.
     */
    public static final MoTreatmentDefinitionType MO_CHECK_MISSING_INDEX_LEVEL= new MoTreatmentDefinitionType(300, "Missing Levels", "CHECK_MISSING_INDEX_LEVEL");
    
    /**
     * ID 305. The index checks in this group use 300, 302, 304, 305, 316 and onward, declared out
     * of numeric order.
     */
    public static final MoTreatmentDefinitionType MO_CHECK_INDEX_CONSTITUENT_CONSISTENCY = new MoTreatmentDefinitionType(305,"Missing Compositions","CHECK_INDEX_CONSTITUENT_CONSISTENCY");

    /**
     * ID 316, whose code CHECK_ASSET_CASHFLOW shares no words with the field name. Callers that
     * need this treatment should go through the constant.
     */
    public static final MoTreatmentDefinitionType MO_CHECK_SIGNIFICANT_SUBSCRIPTION_REDEMPTION = new MoTreatmentDefinitionType(316, "Significant Subscription & Redemption", "CHECK_ASSET_CASHFLOW");

    /**
     * Some codes in this group keep an "MO_" prefix that other codes do not. Codes are stored
     * exactly as written.
     */
    public static final MoTreatmentDefinitionType MO_CHECK_CLASSIFICATION_CHANGES = new MoTreatmentDefinitionType(317, "Changes to classification", "MO_CHECK_CLASSIFICATION_CHANGES");

    /**
     * ID 319. The code ends in PTF_PERF_RECONCILIATION while the name speaks of significant
     * returns, and only the code string is what CODE holds.
     */
    public static final MoTreatmentDefinitionType MO_EQA_CHECK_PTF_SIGNIFICANT_RETURN = new MoTreatmentDefinitionType(319, "Flag significant return for Equity", "MO_EQA_CHECK_PTF_PERF_RECONCILIATION");

    /**
     * ID 422 pairs by name with 319 but is numbered in the 400 range. Both codes carry the MO_
     * prefix.
     */
    public static final MoTreatmentDefinitionType MO_FIA_CHECK_PTF_SIGNIFICANT_RETURN = new MoTreatmentDefinitionType(422, "Flag significant return for Fixed Income", "MO_FIA_CHECK_PTF_PERF_RECONCILIATION");

    /**
     * ID 321. The code spells out TOTAL_RETURN_VS_DECOMPOSED_RETURN, which is much longer than the
     * field name.
     */
    public static final MoTreatmentDefinitionType MO_EQA_ELEMENTARY_RETURN_RECONCILIATION_CHECK = new MoTreatmentDefinitionType(321, "Elementary return reconciliation for Equity", "MO_EQA_CHECK_TOTAL_RETURN_VS_DECOMPOSED_RETURN");

    /**
     * ID 421, the Fixed Income counterpart by name of 321. It is numbered next to 422 rather than
     * next to 321.
     */
    public static final MoTreatmentDefinitionType MO_FIA_ELEMENTARY_RETURN_RECONCILIATION_CHECK = new MoTreatmentDefinitionType(421, "Elementary return reconciliation for Fixed Income", "MO_FIA_CHECK_TOTAL_RETURN_VS_DECOMPOSED_RETURN");

    /**
     * ID 325. Here the code and the field name are the same string.
     */
    public static final MoTreatmentDefinitionType MO_CHECK_TRANSACTION_CONSISTENCY = new MoTreatmentDefinitionType(325, "Transaction Consistency", "MO_CHECK_TRANSACTION_CONSISTENCY");

    /**
     * ID 304. Its code CHECK_PTF_MISSING_NAV matches the field name without its MO_ prefix.
     */
    public static final MoTreatmentDefinitionType MO_CHECK_PTF_MISSING_NAV = new MoTreatmentDefinitionType(304, "Missing NAVs", "CHECK_PTF_MISSING_NAV");

    /**
     * ID 320, with the code CHECK_INDEX_ABSOLUTE_RETURN, which does not match the field name.
     */
    public static final MoTreatmentDefinitionType MO_CHECK_INDEX_SIGNIFICANT_RETURNS = new MoTreatmentDefinitionType(320, "Significant Security Return", "CHECK_INDEX_ABSOLUTE_RETURN");

    /**
     * ID 302. Both of its language rows repeat their name as description.
     */
    public static final MoTreatmentDefinitionType MO_CHECK_MISSING_HOLDINGS = new MoTreatmentDefinitionType(302, "Missing Holdings", "CHECK_MISSING_HOLDINGS");

    /**
     * "Missing FX rates" is also the name of MO_CHECK_MISSING_FX_RATES (490) and
     * MO_PURGE_CHECK_MISSING_RATES (496). Names are not unique, so look entries up by ID or code.
     */
    public static final MoTreatmentDefinitionType MO_CHECK_CURRENCY_MISSING_FX_RATES = new MoTreatmentDefinitionType(330, "Missing FX rates", "CHECK_CURRENCY_MISSING_FX_RATES");

    /**
     * ID 326. Its name is close to those of 321 and 421 but not identical, and the codes differ
     * too.
     */
    public static final MoTreatmentDefinitionType MO_CHECK_INDEX_RETURN_RECONCILIATION = new MoTreatmentDefinitionType(326, "Elementary Return Reconciliation", "CHECK_INDEX_RETURN_RECONCILIATION");

    /**
     * ID 402. Both of its language rows have null descriptions, and its French name is the same
     * text as the French name of 500.
     */
    public static final MoTreatmentDefinitionType MO_PURGE_ASSET_BREAKDOWN = new MoTreatmentDefinitionType(402, "Asset Breakdown Results Purge", "PURGE_ASSET_BREAKDOWN");

    /**
     * ID 500 sits alone in the 500s until the 501 and later entries further down. Its rows are
     * also null-description rows.
     */
    public static final MoTreatmentDefinitionType MO_PURGE_ASSET_ALLOCATION = new MoTreatmentDefinitionType(500, "Asset Allocation Results Purge", "PURGE_ASSET_ALLOCATION");

    /**
     * ID 403. Both rows carry descriptions equal to their names.
     */
    public static final MoTreatmentDefinitionType MO_PURGE_RISK_EX_POST = new MoTreatmentDefinitionType(403, "Ex-Post Risk Results Purge", "PURGE_RISK_EX_POST");

    /**
     * ID 404. Its French name reads "Risque" where 403's reads "Risk", and each text is stored as
     * written.
     */
    public static final MoTreatmentDefinitionType MO_PURGE_RISK_EX_ANTE = new MoTreatmentDefinitionType(404, "Ex-Ante Risk Results Purge", "PURGE_RISK_EX_ANTE");

    /**
     * ID 415. Its English row has a null description, while its French row has one.
     */
    public static final MoTreatmentDefinitionType MO_PURGE_RISK_EX_ANTE_MULTI_FACTOR = new MoTreatmentDefinitionType(415, "Ex-Ante Multi Factor Risk Results Purge", "PURGE_RISK_EX_ANTE_MULTI_FACTOR");
   
    /**
     * Its English language row is the MO_PURGE_RISK_AMPERE_EN field below. The static block adds
     * only the French row.
     */
    public static final MoTreatmentDefinitionType MO_PURGE_RISK_AMPERE = new MoTreatmentDefinitionType(407, "Risk Reconciliation Results Purge", "PURGE_RISK_RECONCILIATION");
    
    /**
     * This row has a null description, which skips the length check and stores null.
     */
    public static final MoTreatmentDefinitionLgType MO_PURGE_RISK_AMPERE_EN =
        new MoTreatmentDefinitionLgType(MO_PURGE_RISK_AMPERE, "en", "Risk Reconciliation Results Purge", null);

    /**
     * ID 54, typed MO_ATTRIB even though its name concerns workflows. Both of its language rows
     * have null descriptions.
     */
    public static final MoTreatmentDefinitionType MO_PURGE_WORKFLOW = new MoTreatmentDefinitionType(54, "Workflow Processes Purge", "PURGE_WORKFLOW");

    /**
     * ID 63. Both rows repeat their name as description.
     */
    public static final MoTreatmentDefinitionType MO_HOLDINGS_SIMULATION = new MoTreatmentDefinitionType(63, "Holdings Simulation", "HOLDINGS_SIMULATION");

    /**
     * ID 58. Its English row description is the same words as the name but in lower case, stored
     * as given.
     */
    public static final MoTreatmentDefinitionType MO_PRICE_REVALUATION_PREPARATION = new MoTreatmentDefinitionType(58, "Price Revaluation Preparation", "PRICE_REVALUATION_PREPARATION");

    /**
     * This is the only negative ID in the class.
     */
    public static final MoTreatmentDefinitionType MO_ALL_BONE_TREATMENTS = new MoTreatmentDefinitionType(-100, "All Processes", "ALL_PROCESSES");

    /**
     * This entry and the composite dispersion checks that follow (327, 328, 360–363) get no
     * language rows in the static block.
     */
    public static final MoTreatmentDefinitionType MO_CHECK_PORTFOLIOS_ASSOCIATIONS = new MoTreatmentDefinitionType(327, "Portfolios associations to a composite", "COMPOSITE_CHECK_PORTFOLIOS_ASSOCIATIONS");

    /**
     * ID 328. Like 327, it has no language rows, so for it TreatmentDefinitionLgType receives
     * nothing from this class.
     */
    public static final MoTreatmentDefinitionType MO_CHECK_UNASSIGNED_PTF_IN_FIRM = new MoTreatmentDefinitionType(328, "Unassigned Portfolios of a Firm to a Composite", "COMPOSITE_CHECK_UNASSIGNED_PTF_IN_FIRM");

    /**
     * ID 360. Its code carries the COMPOSITE_ prefix.
     */
    public static final MoTreatmentDefinitionType MO_CHECK_DISPERSION_BETWEEN_COMPOSITE_PORTFOLIOS = new MoTreatmentDefinitionType(360, "Dispersion between composite and portfolios", "COMPOSITE_CHECK_DISPERSION_BETWEEN_COMPOSITE_PORTFOLIOS");

    /**
     * ID 361. Its code also starts with COMPOSITE_.
     */
    public static final MoTreatmentDefinitionType MO_CHECK_DISPERSION_BETWEEN_BENCHMARK_PORTFOLIOS = new MoTreatmentDefinitionType(361, "Dispersion between benchmark and portfolios", "COMPOSITE_CHECK_DISPERSION_BETWEEN_BENCHMARK_PORTFOLIOS");

    /**
     * ID 362. Its code starts with CHECK_, without the COMPOSITE_ prefix that 360 and 361 have.
     */
    public static final MoTreatmentDefinitionType MO_CHECK_DISPERSION_BETWEEN_COMPOSITE_BENCHMARKS = new MoTreatmentDefinitionType(362, "Dispersion between composite and its benchmarks", "CHECK_DISPERSION_BETWEEN_COMPOSITE_BENCHMARKS");

    /**
     * ID 363 ends the run 360–363. Its code also lacks the COMPOSITE_ prefix.
     */
    public static final MoTreatmentDefinitionType MO_CHECK_DISPERSION_SPREAD_OF_RETURN = new MoTreatmentDefinitionType(363, "Dispersion for spread of return", "CHECK_DISPERSION_SPREAD_OF_RETURN");

    /**
     * ID 405. Its rows are built right after MO_RISK_AMPERE's French row, which shows that the
     * static block is not in ID order.
     */
    public static final MoTreatmentDefinitionType MO_CHECK_FIRM = new MoTreatmentDefinitionType(405, "Firm Controls", "CHECK_FIRM");

    /**
     * ID 406. Both rows repeat their name as description.
     */
    public static final MoTreatmentDefinitionType MO_CHECK_COMPOSITE = new MoTreatmentDefinitionType(406, "Composite Controls", "CHECK_COMPOSITE");

    /**
     * The code "COMPUTE_COMPOSITE_DATA" does not match the field name. Other code should refer to
     * the constant, not guess the code from its name.
     */
    public static final MoTreatmentDefinitionType MO_PORTFOLIO_RETURNS = new MoTreatmentDefinitionType(340, "Portfolio Returns Calculation", "COMPUTE_COMPOSITE_DATA");

    /**
     * The code is "PURGE_COMPOSITE_DATA" while the field says CONSTITUANTS. As above, the stored
     * code is the string.
     */
    public static final MoTreatmentDefinitionType MO_PURGE_CONSTITUANTS_DATA = new MoTreatmentDefinitionType(341, "Purge Portfolio Returns", "PURGE_COMPOSITE_DATA");

    /**
     * ID 344. Both rows repeat their name as description.
     */
    public static final MoTreatmentDefinitionType MO_COMPOSITE_COMPUTE_RESULTS = new MoTreatmentDefinitionType(344, "Composite Results Calculation", "COMPOSITE_COMPUTE_RESULTS");

    /**
     * ID 345. Its English row's name reads "Purge Composite Returns" while the base name reads
     * "Results", so the two stored English texts differ.
     */
    public static final MoTreatmentDefinitionType MO_PURGE_COMPOSITE_RESULTS = new MoTreatmentDefinitionType(345, "Purge Composite Results", "PURGE_COMPOSITE_RESULTS");

    /**
     * ID 342. Its French description is a separate sentence from its French name.
     */
    public static final MoTreatmentDefinitionType MO_PURGE_CHECKS_RESULTS = new MoTreatmentDefinitionType(342, "Purge - Controls Results", "PURGE_CHECKS_RESULTS");

    /**
     * ID 343, with the code CHECK_COMPOSITE_ASSIGNED_IN_FIRM, which does not follow the field
     * name.
     */
    public static final MoTreatmentDefinitionType MO_CHECK_UNASSIGNED_COMPOSITE = new MoTreatmentDefinitionType(343, "Unassigned composites", "CHECK_COMPOSITE_ASSIGNED_IN_FIRM");

    /**
     * ID 346. The French row's name and description are split across two source lines but form one
     * string each.
     */
    public static final MoTreatmentDefinitionType MO_COMPOSITE_MEMBERSHIPS_CHANGES = new MoTreatmentDefinitionType(346, "Composite Memberships changes", "COMPOSITE_MEMBERSHIPS_CHANGES");

    /**
     * ID 347. Both rows repeat their name as description.
     */
    public static final MoTreatmentDefinitionType MO_COMPUTE_FIRM_AUM = new MoTreatmentDefinitionType(347, "Firm AUM Calculation", "COMPUTE_FIRM_AUM");

    /**
     * ID 409, numbered after the 408 risk entry although it belongs to the composite group by
     * position.
     */
    public static final MoTreatmentDefinitionType MO_PORTFOLIO_RETURNS_MARKET_VALUES_CHECK = new MoTreatmentDefinitionType(409, "Missing portfolio market values", "PORTFOLIO_RETURNS_MARKET_VALUES_CHECK");

    /**
     * ID 364 continues the 360s after the dispersion checks. Unlike them, it has both language
     * rows.
     */
    public static final MoTreatmentDefinitionType MO_CHECK_MIN_MAX_ACCOUNT_SIZE = new MoTreatmentDefinitionType(364, "Minimum/Maximum account size", "CHECK_MIN_MAX_ACCOUNT_SIZE");

    /**
     * ID 365. Both rows repeat their name as description.
     */
    public static final MoTreatmentDefinitionType MO_CHECK_COMPOSITE_WITHOUT_BENCHMARK = new MoTreatmentDefinitionType(365, "Composite without benchmark assigned", "CHECK_COMPOSITE_WITHOUT_BENCHMARK");

    /**
     * ID 366 opens the purge run 366–370. Each of these gets an English row repeating the name and
     * a French row with its own description.
     */
    public static final MoTreatmentDefinitionType MO_PURGE_COMPOSITE_CHECKS_MISSING_DATA_RESULTS = new MoTreatmentDefinitionType(366, "Purge - Composite Missing Data Controls Results", "PURGE_COMPOSITE_CHECKS_MISSING_DATA_RESULTS");

    /**
     * ID 367. Its French description is longer than its name, and the length check applies to the
     * description only.
     */
    public static final MoTreatmentDefinitionType MO_PURGE_COMPOSITE_CHECKS_RETURN_CONSISTENCY_RESULTS = new MoTreatmentDefinitionType(367, "Purge - Composite Returns Consistency Controls Results", "PURGE_COMPOSITE_CHECKS_RETURN_CONSISTENCY_RESULTS");

    /**
     * ID 368. Its French name mentions the account-size control, the same words used by the 364
     * entry's French row.
     */
    public static final MoTreatmentDefinitionType MO_PURGE_COMPOSITE_CHECKS_MIN_MAX_ACCOUNT_SIZE_RESULTS = new MoTreatmentDefinitionType(368, "Purge - Composite Min Max Account Size Controls Results", "PURGE_COMPOSITE_CHECKS_MIN_MAX_ACCOUNT_SIZE_RESULTS");

    /**
     * ID 369. Its French texts are much shorter than its English name.
     */
    public static final MoTreatmentDefinitionType MO_PURGE_COMPOSITE_CHECKS_WITHOUT_BENCHMARK_ASSIGNED_RESULTS = new MoTreatmentDefinitionType(369, "Purge - Composite without benchmark assigned Controls Results", "PURGE_COMPOSITE_CHECKS_WITHOUT_BENCHMARK_ASSIGNED_RESULTS");

    /**
     * ID 370 closes the 366–370 run. Its English row uses the full base name as both name and
     * description.
     */
    public static final MoTreatmentDefinitionType MO_PURGE_COMPOSITE_CHECKS_PORTFOLIOS_ASSOCIATIONS_COMPOSITE_RESULTS = new MoTreatmentDefinitionType(370, "Purge - Portfolios Associations to a Composite Controls Results", "PURGE_COMPOSITE_CHECKS_PORTFOLIOS_ASSOCIATIONS_COMPOSITE_RESULTS");
    
    /**
     * ID 348 is declared after 370. Numeric order is not kept across groups.
     */
    public static final MoTreatmentDefinitionType MO_PURGE_FIRM_AUM_RESULTS = new MoTreatmentDefinitionType(348, "Firm AUM Purge", "PURGE_FIRM_AUM_RESULTS");
    
    /**
     * ID 410. Its French description is a separate sentence from its French name.
     */
    public static final MoTreatmentDefinitionType MO_PORTFOLIO_RETURNS_CHECK = new MoTreatmentDefinitionType(410, "Missing portfolio gross or net returns", "PORTFOLIO_RETURNS_CHECK");
    
    /**
     * ID 411. The code contains BMK while the name spells out benchmark.
     */
    public static final MoTreatmentDefinitionType MO_PORTFOLIO_RETURNS_BMK_CHECK = new MoTreatmentDefinitionType(411, "Missing benchmark returns", "PORTFOLIO_RETURNS_BMK_CHECK");
    
    /**
     * ID 412. The name and code are stored exactly as written, parentheses included.
     */
    public static final MoTreatmentDefinitionType MO_KIID = new MoTreatmentDefinitionType(412, "SRRI (KIID) Calculation", "KIID");
    
    /**
     * ID 413, with the code TRS_KIID. Its French row has the same text as name and description.
     */
    public static final MoTreatmentDefinitionType MO_TOTAL_RETURN_AND_KIID = new MoTreatmentDefinitionType(413, "Total Return, Statistics and KIID", "TRS_KIID");
    
    /**
     * ID 423, with the code TRS_IMPACT. IDs 423 and 424 come right after 421 and 422, which are
     * declared earlier.
     */
    public static final MoTreatmentDefinitionType MO_IMPACT_TOTAL_RETURN = new MoTreatmentDefinitionType(423, "Recompute Total Return, Statistics after Impact Analysis", "TRS_IMPACT");

    /**
     * ID 424. Here the code matches the field name without its MO_ prefix.
     */
    public static final MoTreatmentDefinitionType MO_IMPACT_ANALYSIS_RECOMPUTE = new MoTreatmentDefinitionType(424, "Recompute Results after Impact Analysis", "IMPACT_ANALYSIS_RECOMPUTE");

    /**
     * ID 416. Both of its language rows have null descriptions and skip the length check.
     */
    public static final MoTreatmentDefinitionType MO_CHECK_MGT_COMMENT = new MoTreatmentDefinitionType(416, "Check Management Comments", "CHECK_MGT_COMMENT");

    /**
     * ID 418 starts 418–420, three checks whose names end with the same suffix as 417.
     */
    public static final MoTreatmentDefinitionType MO_CHECK_PRICES = new MoTreatmentDefinitionType(418, "Check Prices Ex-Ante Multi Factor Risk", "CHECK_PRICES");

    /**
     * ID 419. Both rows repeat their name as description.
     */
    public static final MoTreatmentDefinitionType MO_CHECK_YIELD_CURVES = new MoTreatmentDefinitionType(419, "Check Yield Curves Ex-Ante Multi Factor Risk", "CHECK_YIELD_CURVES");

    /**
     * ID 420 completes the 417–420 group.
     */
    public static final MoTreatmentDefinitionType MO_CHECK_EXCHANGE_RATES = new MoTreatmentDefinitionType(420, "Check Exchange Rates Ex-Ante Multi Factor Risk", "CHECK_EXCHANGE_RATES");

    /**
     * ID 349, with the code FIRM_AUM_IMPACT. The word order of this code is the reverse of the
     * field name.
     */
    public static final MoTreatmentDefinitionType MO_IMPACT_FIRM_AUM = new MoTreatmentDefinitionType(349, "Recompute Firm AUM Results after Impact Analysis", "FIRM_AUM_IMPACT");
    
    /**
     * ID 350, with the code RECOMPUTE_PTF_RETURN, which does not start with IMPACT like the field
     * name does.
     */
    public static final MoTreatmentDefinitionType MO_IMPACT_PTF_RETURN = new MoTreatmentDefinitionType(350, "Recompute Portfolio Returns after Impact Analysis", "RECOMPUTE_PTF_RETURN");
    
    /**
     * ID 351, with the code RECOMPUTE_COMPOSITE_RESULT.
     */
    public static final MoTreatmentDefinitionType MO_IMPACT_COMPOSITE_RESULT = new MoTreatmentDefinitionType(351, "Recompute Composite Results after Impact Analysis", "RECOMPUTE_COMPOSITE_RESULT");

    /**
     * IDs 475–481 form a consecutive block of impact-analysis and volatility treatments.
     */
    public static final MoTreatmentDefinitionType MO_IA_DEPENDENCY_ENTITY_RESOLVER = new MoTreatmentDefinitionType(475, "Impact Analysis Entity Resolver", "IA_DEPENDENCY_ENTITY_RESOLVER");

    /**
     * ID 476. Its English row repeats the base name exactly.
     */
    public static final MoTreatmentDefinitionType MO_IA_DEPENDENCY_ENTITY_PURGER = new MoTreatmentDefinitionType(476, "Impact Analysis Dependency Purger", "IA_DEPENDENCY_ENTITY_PURGER");
    
    /**
     * ID 477. Both rows repeat their name as description.
     */
    public static final MoTreatmentDefinitionType MO_INSTR_VOLATILITY_EFFECT = new MoTreatmentDefinitionType(477, "Compute Instrument Volatility Effect", "INSTR_VOLATILITY_EFFECT");
    
    /**
     * ID 478. Its French row names different words than the English one, which is expected since
     * each row is free text.
     */
    public static final MoTreatmentDefinitionType MO_PURGE_VOLATILITY_DURATION = new MoTreatmentDefinitionType(478, "Instrument Volatility Durations Purge", "PURGE_VOLATILITY_DURATION");
    
    /**
     * ID 479. Both rows repeat their name as description.
     */
    public static final MoTreatmentDefinitionType MO_PURGE_VOLATILITY_SURFACE = new MoTreatmentDefinitionType(479, "Currency Volatility Surfaces Purge", "PURGE_VOLATILITY_SURFACE");

    /**
     * ID 480. Its French name speaks of adjustments while the English one speaks of valuations,
     * and each is stored as written.
     */
    public static final MoTreatmentDefinitionType MO_IA_RECOMPUTE_VALUATIONS = new MoTreatmentDefinitionType(480, "Impact Analysis Recompute Valuations", "IA_RECOMPUTE_VALUATIONS");
    
    /**
     * ID 481 ends the 475–481 block.
     */
    public static final MoTreatmentDefinitionType MO_INSTR_EXTERNAL_CODES_UPDATER = new MoTreatmentDefinitionType(481, "Update Instrument External Codes", "INSTR_EXTERNAL_CODES_UPDATER");
    
    // Type pour la valorisation des fonds liés
    public static final MoTreatmentDefinitionType MO_LINKED_FUND_VALUATION = new MoTreatmentDefinitionType(482, "Linked Fund Valuation calculation", "LINKED_FUND_VALUATION");
    
    /**
     * ID 483, typed MO_ATTRIB. Both of its language rows repeat their name as description.
     */
    public static final MoTreatmentDefinitionType MO_RIMES_VALIDATION = new MoTreatmentDefinitionType(483, "Rimes Feed Validation", "RIMES_VALIDATION");

    /**
     * ID 60 is declared after 483, far out of numeric order.
     */
    public static final MoTreatmentDefinitionType MO_DOUBLE_COUNTING = new MoTreatmentDefinitionType(60, "Double Counting Calculation", "DOUBLE_COUNTING");
    
    /**
     * ID 61. Its French name is the same text as its English name, while its French description
     * differs.
     */
    public static final MoTreatmentDefinitionType MO_PURGE_CROSS_HOLDINGS = new MoTreatmentDefinitionType(61, "Purge - Cross Holdings", "PURGE_CROSS_HOLDINGS");
    
    /**
     * ID 484. Its English and French rows use identical texts, and their registration order in the
     * static block is reversed.
     */
    public static final MoTreatmentDefinitionType MO_DATA_EXTRACT = new MoTreatmentDefinitionType(484, "Data Extract", "DATA_EXTRACT");
    
    /**
     * ID 485, with the code FIA_DATA_CONTROL_SETTING, which has a suffix the field name lacks.
     */
    public static final MoTreatmentDefinitionType MO_FIA_DATA_CONTROL = new MoTreatmentDefinitionType(485, "FIA Data Control", "FIA_DATA_CONTROL_SETTING");
    
    /**
     * ID 486. Here the code matches the field name without its MO_ prefix.
     */
    public static final MoTreatmentDefinitionType MO_PURGE_FIA_DATA_CONTROL = new MoTreatmentDefinitionType(486, "Purge - FIA Data Control", "PURGE_FIA_DATA_CONTROL");
    
    /**
     * ID 487. The name and the code are both the three-letter string shown, and its French row
     * uses a different three-letter name.
     */
    public static final MoTreatmentDefinitionType MO_IRR = new MoTreatmentDefinitionType(487, "IRR", "IRR");
    
    /**
     * ID 488, with the code PURGE_IRR_RESULTS, one word longer than the field name.
     */
    public static final MoTreatmentDefinitionType MO_PURGE_IRR = new MoTreatmentDefinitionType(488, "Purge - IRR Results", "PURGE_IRR_RESULTS");

    /**
     * ID 489 opens the consecutive block 489–499. Its arguments are split across two source lines.
     */
    public static final MoTreatmentDefinitionType MO_CHECK_MISSING_COMPOSITE_BENCHMARK_VALUATIONS = new MoTreatmentDefinitionType(489, "Missing composite benchmark valuations",
        "CHECK_MISSING_COMPOSITE_BENCHMARK_VALUATIONS");

    /**
     * ID 490. Its name equals that of 330, and both French rows are also identical, so only ID and
     * code separate them.
     */
    public static final MoTreatmentDefinitionType MO_CHECK_MISSING_FX_RATES = new MoTreatmentDefinitionType(490, "Missing FX rates", "CHECK_MISSING_FX_RATES");

    /**
     * ID 491. Both rows repeat their name as description.
     */
    public static final MoTreatmentDefinitionType MO_CHECK_MISSING_RISK_FREE_RATES = new MoTreatmentDefinitionType(491, "Missing risk free rates", "CHECK_MISSING_RISK_FREE_RATES");

    /**
     * ID 492. The code uses the singular PORTFOLIO where the field name has PORTFOLIOS.
     */
    public static final MoTreatmentDefinitionType MO_CHECK_PORTFOLIOS_NOT_ASSIGNED_TO_FIRM = new MoTreatmentDefinitionType(492, "Portfolios not assigned to a firm", "CHECK_PORTFOLIO_NOT_ASSIGNED_TO_FIRM");

    /**
     * ID 493. The declaration and the initialiser sit on separate lines, which has no effect on
     * initialisation order.
     */
    public static final MoTreatmentDefinitionType MO_CHECK_PORTFOLIOS_WITH_SIGNIFICANT_CASHFLOW =
        new MoTreatmentDefinitionType(493, "Portfolios with significant cash flow", "CHECK_PORTFOLIOS_WITH_SIGNIFICANT_CASHFLOW");

    /**
     * ID 494. Both rows repeat their name as description.
     */
    public static final MoTreatmentDefinitionType MO_CHECK_COMPOSITES_WITHOUT_PORTFOLIO = new MoTreatmentDefinitionType(494, "Composites without portfolio", "CHECK_COMPOSITES_WITHOUT_PORTFOLIO");

    /**
     * ID 495. Unlike 496–499, its base name already carries the "Purge - " prefix.
     */
    public static final MoTreatmentDefinitionType MO_PURGE_CHECK_MISSING_COMPOSITE_BENCHMARK_VALUATIONS = new MoTreatmentDefinitionType(495, "Purge - Missing composite benchmark valuations",
        "PURGE_CHECK_MISSING_COMPOSITE_BENCHMARK_VALUATIONS");

    /**
     * The base name reads "Missing FX rates", while its language rows below add a "Purge - "
     * prefix.
     */
    public static final MoTreatmentDefinitionType MO_PURGE_CHECK_MISSING_RATES = new MoTreatmentDefinitionType(496, "Missing FX rates", "PURGE_CHECK_MISSING_RATES");

    /**
     * The base names of the purge entries 497–499 lack the "Purge - " prefix that their language
     * rows carry.
     */
    public static final MoTreatmentDefinitionType MO_PURGE_CHECK_PORTFOLIOS_NOT_ASSIGNED_TO_FIRM = new MoTreatmentDefinitionType(497, "Portfolios not assigned to a firm",
        "PURGE_CHECK_PORTFOLIO_NOT_ASSIGNED_TO_FIRM");

    /**
     * ID 498. Its base name has no "Purge - " prefix, but its code starts with PURGE_.
     */
    public static final MoTreatmentDefinitionType MO_PURGE_CHECK_PORTFOLIOS_WITH_SIGNIFICANT_CASHFLOW = new MoTreatmentDefinitionType(498,
        "Portfolios with significant cash flow", "PURGE_CHECK_PORTFOLIOS_WITH_SIGNIFICANT_CASHFLOW");

    /**
     * ID 499 closes the 489–499 block, followed by 500's jump to 501 and later entries.
     */
    public static final MoTreatmentDefinitionType MO_PURGE_CHECK_COMPOSITES_WITHOUT_PORTFOLIO = new MoTreatmentDefinitionType(499, "Composites without portfolio",
        "PURGE_CHECK_COMPOSITES_WITHOUT_PORTFOLIO");
    
    /**
     * ID 501. Both rows repeat their name as description.
     */
    public static final MoTreatmentDefinitionType MO_CHECK_INSTRUMENT_DATA= new MoTreatmentDefinitionType(501, "Instrument Data Checks", "CHECK_INSTRUMENT_DATA");
    
    /**
     * ID 502. Its base name and its English row carry the "Purge - " prefix.
     */
    public static final MoTreatmentDefinitionType MO_PURGE_INSTRUMENT_DATA_CHECKS= new MoTreatmentDefinitionType(502, "Purge - Instrument Data Checks", "PURGE_INSTRUMENT_DATA_CHECKS");
    
    /**
     * ID 503. The hyphen in "Mixed-sources" is part of the stored name.
     */
    public static final MoTreatmentDefinitionType MO_MIXED_SOURCES_ANALYTICS_GENERATION= new MoTreatmentDefinitionType(503, "Mixed-sources Analytics Generation", "MIXED_SOURCES_ANALYTICS_GENERATION");
    
    /**
     * ID 504. Its language rows use names that differ from this base name.
     */
    public static final MoTreatmentDefinitionType MO_LAUNCH_CHAINING= new MoTreatmentDefinitionType(504, "Launch chain-link function in repository integration", "LAUNCH_CHAINING");
    
    /**
     * ID 505. The base name begins with "Launch", but its English row name does not.
     */
    public static final MoTreatmentDefinitionType MO_PURGE_CHAINING_RESULTS= new MoTreatmentDefinitionType(505, "Launch purge of chain-link repository results function", "PURGE_CHAINING_RESULTS");

    /**
     * The code differs from the field name, and the language rows carry longer texts than the base
     * name.
     */
    public static final MoTreatmentDefinitionType MO_UPDATE_FACTSET_PORTFOLIO_FLAG= new MoTreatmentDefinitionType(506, "Launch Factset update accounts repository", "FACTSET_UPDATE_ACCOUNTS_REPOSITORY");

    /**
     * ID 507. The base name begins with "Launch", while its English row begins with "Compute".
     */
    public static final MoTreatmentDefinitionType MO_PORTFOLIO_DECOMPOSED_PERFORMANCE= new MoTreatmentDefinitionType(507, "Launch Portfolio Decomposed Performance", "PORTFOLIO_DECOMPOSED_PERFORMANCE");
    
    /**
     * ID 508. Both rows repeat their name as description.
     */
    public static final MoTreatmentDefinitionType MO_CALENDAR_GENERATION= new MoTreatmentDefinitionType(508, "Calendar Generation", "CALENDAR_GENERATION");
    
    /**
     * ID 510 is declared before 509. Only distinctness matters, not order.
     */
    public static final MoTreatmentDefinitionType MO_PURGE_CALENDAR_DAYS= new MoTreatmentDefinitionType(510, "Purge Calendar Days", "PURGE_CALENDAR_DAYS");

    /**
     * ID 509 is the last field, so every static field exists by the time the static block below
     * runs.
     */
    public static final MoTreatmentDefinitionType MO_PURGE_PORTFOLIO_DECOMPOSED_PERFORMANCE_RESULTS= new MoTreatmentDefinitionType(509, "Purge - Portfolio Decomposed Performance Results", "PURGE_PORTFOLIO_DECOMPOSED_PERFORMANCE");
    
    /**
     * This block runs once, after every static field above, when the class initialises. Calling
     * initialiseDefaultMos is enough to trigger it. The rows it builds are kept only through their
     * own registration, because none is assigned to a variable.
     */
    static
    {
        // Most treatments get one "en" and one "fr" row. When adding a treatment, add both here,
        // unless a row already exists as a field, as for the AMPERE entries.
        new MoTreatmentDefinitionLgType(MO_ATTRIBUTION_EFFECT, "en", "Equity Attribution", "Equity Attribution");
        // This is the French row for ID 3. Name and description are the same text, the most common
        // pattern in this block.
        new MoTreatmentDefinitionLgType(MO_ATTRIBUTION_EFFECT, "fr", "Attribution Action", "Attribution Action");
        // This name and description are word for word the English row of MO_OPTION_INTEGRATION
        // further down, so two treatments share the same English texts.
        new MoTreatmentDefinitionLgType(MO_DERIVATIVE_ADJUSTMENT, "en", "Derivatives Adjustment", "Derivatives Adjustment");
        // This French description is among the longer texts checked against
        // DESCRIPTION.getMaxLength(). The French row of MO_OPTION_INTEGRATION repeats it exactly.
        new MoTreatmentDefinitionLgType(MO_DERIVATIVE_ADJUSTMENT, "fr", "Retraitement des dérivés", "Calcule optionnellement les expositions des dérivés et génère les contreparties par type d'instrument et devise dans les positions et les transactions");
        // The English row for ID 7 repeats the base name, so a change to the field's name does not
        // change this row.
        new MoTreatmentDefinitionLgType(MO_INSTRUMENT_INTEGRATION, "en", "Instrument Generation", "Instrument Generation");
        // This is another long French description. Its length is computed only when it is not
        // null, so the check runs here.
        new MoTreatmentDefinitionLgType(MO_INSTRUMENT_INTEGRATION, "fr", "Génération des instruments", "Permet de mettre à jour les créations ou modifications des instruments qui ont été générés tout en conservant l'historique des caractéristiques des instruments");
        // The English row for ID 8 copies the base name for both name and description.
        new MoTreatmentDefinitionLgType(MO_SMS_CONTROL_BOND, "en", "Holdings Reconciliation of Instruments", "Holdings Reconciliation of Instruments");
        // The French name "SMS titres" is much shorter than the English one, and each row is
        // independent text.
        new MoTreatmentDefinitionLgType(MO_SMS_CONTROL_BOND, "fr", "SMS titres", "Contrôle la cohérence des quantités des titres entre les positions et les transactions");
        // The English row for ID 10 is the same text as its base name.
        new MoTreatmentDefinitionLgType(MO_SMS_SHARE_CONTROL, "en", "Holdings Reconciliation of Shares", "Holdings Reconciliation of Shares");
        // The French description here contains a slash and parentheses, all stored as plain
        // characters.
        new MoTreatmentDefinitionLgType(MO_SMS_SHARE_CONTROL, "fr", "SMS parts", "Contrôle de réconciliation du nombre de parts et des souscriptions/rachats (ou apports/Retraits)");
        // The English row for ID 11 repeats the base name.
        new MoTreatmentDefinitionLgType(MO_BENCHMARK_VALORISATION, "en", "Benchmark Valuation", "Benchmark Valuation");
        // The French description is a short sentence, distinct from the French name.
        new MoTreatmentDefinitionLgType(MO_BENCHMARK_VALORISATION, "fr", "Valorisation des benchmarks", "Calcule la valorisation d'un benchmark");
        // The English row for ID 1100 repeats the base name, which starts with a lower-case word.
        new MoTreatmentDefinitionLgType(MO_CHECK_BENCH_VALO, "en", "Missing constituent valuation data Control", "Missing constituent valuation data Control");
        // The French name and description are the same long text, so the length check measures the
        // name's text here too.
        new MoTreatmentDefinitionLgType(MO_CHECK_BENCH_VALO, "fr", "Contrôle de présence des données de valorisation des constituants", "Contrôle de présence des données de valorisation des constituants");
        // The English row for ID 1101.
        new MoTreatmentDefinitionLgType(MO_CHECK_BENCH_CONSISTENCY, "en", "Benchmark Consistency Control", "Benchmark Consistency Control");
        // The French description is a separate sentence from the French name.
        new MoTreatmentDefinitionLgType(MO_CHECK_BENCH_CONSISTENCY, "fr", "Cohérence du benchmark", "Contrôle la cohérence des constituants du benchmark");
        // The English row for ID 12.
        new MoTreatmentDefinitionLgType(MO_ASSIMILATION, "en", "Instruments Merge", "Instruments Merge");
        // This French description has two sentences in one string, checked as a single length.
        new MoTreatmentDefinitionLgType(MO_ASSIMILATION, "fr", "Assimilation d'instruments", "Assimile un instrument à un autre. Cela impacte les tables de compositions et transactions concernant les portefeuilles et indices");
        // The row is keyed by ID 13, while its texts equal ID 5's English row. Only the ID tells
        // these rows apart.
        new MoTreatmentDefinitionLgType(MO_OPTION_INTEGRATION, "en", "Derivatives Adjustment", "Derivatives Adjustment");
        // This is the French row for ID 13, and its texts are identical to ID 5's French row.
        new MoTreatmentDefinitionLgType(MO_OPTION_INTEGRATION, "fr", "Retraitement des dérivés", "Calcule optionnellement les expositions des dérivés et génère les contreparties par type d'instrument et devise dans les positions et les transactions");
        // The English row for ID 14, declared here after ID 13's rows although 14 was declared
        // before 13 as a field.
        new MoTreatmentDefinitionLgType(MO_CONTROL_NET_VALUE, "en", "Inventory Control", "Inventory Control");
        // The French description is a long sentence, so it is one of the rows the length limit
        // bears on.
        new MoTreatmentDefinitionLgType(MO_CONTROL_NET_VALUE, "fr", "Réconciliation de l'inventaire", "Contrôle de réconciliation de l'actif net total avec la somme des valorisations des titres du portefeuille");
        // The English row for ID 15.
        new MoTreatmentDefinitionLgType(MO_SMS_CONTROL, "en", "Reconciliation Controls", "Reconciliation Controls");
        // The French description lists its subjects in parentheses, stored as written.
        new MoTreatmentDefinitionLgType(MO_SMS_CONTROL, "fr", "Contrôles des réconciliations", "Contrôles des réconciliations (titres, parts, inventaire valorisé)");
        // The English row for ID 19 uses "Cash Adjustment", with no reference to the code's
        // spelling.
        new MoTreatmentDefinitionLgType(MO_INTEGRATION_CASH_SMS_AJUSTMENT, "en", "Cash Adjustment", "Cash Adjustment");
        // The French name includes "(SMS)", which the English name does not.
        new MoTreatmentDefinitionLgType(MO_INTEGRATION_CASH_SMS_AJUSTMENT, "fr", "Ajustement cash (SMS)", "Génère des transactions cash permettant de réconcilier les écarts des titres cash obtenus entre les positions et les transactions");
        // The English row for ID 20.
        new MoTreatmentDefinitionLgType(MO_INTEGRATION_CASH_CREATE, "en", "Cash Transaction Generation", "Cash Transaction Generation");
        // The French description is a full sentence and much longer than the name.
        new MoTreatmentDefinitionLgType(MO_INTEGRATION_CASH_CREATE, "fr", "Génération des transactions cash", "Génère des transactions cash pour chaque transaction matière ayant une transaction cash associée");
        // The English row for ID 21.
        new MoTreatmentDefinitionLgType(MO_INTEGRATION_CASH_MISSING_HOLDING, "en", "Cash Holdings Calculations", "Cash Holdings Calculations");
        // This French description is another long sentence measured by the length check.
        new MoTreatmentDefinitionLgType(MO_INTEGRATION_CASH_MISSING_HOLDING, "fr", "Calcul du cash en positions", "Calcule une ligne cash en positions correspondant à la différence entre l'inventaire valorisé et l'actif net");
        // The English row for ID 22 keeps the parentheses of the base name.
        new MoTreatmentDefinitionLgType(MO_INTEGRATION_CASH_ALL, "en", "Cash Generation (All)", "Cash Generation (All)");
        // The French row for ID 22. Its French name is written without an accent on "Integration",
        // and it is stored exactly as typed.
        new MoTreatmentDefinitionLgType(MO_INTEGRATION_CASH_ALL, "fr", "Integration du cash (Tous)", "Effectue tous les traitements de type génération cash");
        // The English row for ID 25.
        new MoTreatmentDefinitionLgType(MO_RISK_EX_ANTE, "en", "Ex-Ante Risk", "Ex-Ante Risk");
        // The French row for ID 25 uses the same text for name and description.
        new MoTreatmentDefinitionLgType(MO_RISK_EX_ANTE, "fr", "Risque Ex-Ante", "Risque Ex-Ante");
        // The English row for ID 28.
        new MoTreatmentDefinitionLgType(MO_RISK_EX_POST, "en", "Ex-Post Risk", "Ex-Post Risk");
        // The French row for ID 28.
        new MoTreatmentDefinitionLgType(MO_RISK_EX_POST, "fr", "Risque Ex-Post", "Risque Ex-Post");
        // Only French is added here, because the English row for MO_RISK_AMPERE is already the
        // MO_RISK_AMPERE_EN field. Adding "en" again would register a second English row.
        new MoTreatmentDefinitionLgType(MO_RISK_AMPERE, "fr", "Risque AMPERE", "Risque AMPERE");
        // The rows for ID 405 follow right after the MO_RISK_AMPERE row. The order of calls in
        // this block only sets the order in which addInitialMo receives the rows.
        new MoTreatmentDefinitionLgType(MO_CHECK_FIRM, "en", "Firm Controls", "Firm Controls");
        // The French row for ID 405.
        new MoTreatmentDefinitionLgType(MO_CHECK_FIRM, "fr", "Contrôles firmes", "Contrôles firmes");
        // The English row for ID 406.
        new MoTreatmentDefinitionLgType(MO_CHECK_COMPOSITE, "en", "Composite Controls", "Composite Controls");
        // The French row for ID 406.
        new MoTreatmentDefinitionLgType(MO_CHECK_COMPOSITE, "fr", "Contrôles Composite", "Contrôles Composite");
        // The English row for ID 340. It uses the display name, not the code
        // COMPUTE_COMPOSITE_DATA.
        new MoTreatmentDefinitionLgType(MO_PORTFOLIO_RETURNS, "en", "Portfolio Returns Calculation", "Portfolio Returns Calculation");
        // The French row for ID 340 repeats its name as description.
        new MoTreatmentDefinitionLgType(MO_PORTFOLIO_RETURNS, "fr", "Calcul des internalperf des portefeuilles", "Calcul des internalperf des portefeuilles");
        // The English row for ID 341.
        new MoTreatmentDefinitionLgType(MO_PURGE_CONSTITUANTS_DATA, "en", "Purge Portfolio Returns", "Purge Portfolio Returns");
        // The French row for ID 341.
        new MoTreatmentDefinitionLgType(MO_PURGE_CONSTITUANTS_DATA, "fr", "Purge des internalperf pour les portefeuilles", "Purge des internalperf pour les portefeuilles");
        // The English row for ID 344.
        new MoTreatmentDefinitionLgType(MO_COMPOSITE_COMPUTE_RESULTS, "en", "Composite Results Calculation", "Composite Results Calculation");
        // The French row for ID 344.
        new MoTreatmentDefinitionLgType(MO_COMPOSITE_COMPUTE_RESULTS, "fr", "Calcul des résultats des composites", "Calcul des résultats des composites");
        // The name here reads "Returns" while the ID 345 base name reads "Results", so the English
        // row and the base record hold different texts.
        new MoTreatmentDefinitionLgType(MO_PURGE_COMPOSITE_RESULTS, "en", "Purge Composite Returns", "Purge Composite Returns");
        // The French row for ID 345.
        new MoTreatmentDefinitionLgType(MO_PURGE_COMPOSITE_RESULTS, "fr", "Purge des résultats des composites", "Purge des résultats des composites");
        // The English row for ID 342 repeats the base name.
        new MoTreatmentDefinitionLgType(MO_PURGE_CHECKS_RESULTS, "en", "Purge - Controls Results", "Purge - Controls Results");
        // The French description for ID 342 differs from its French name.
        new MoTreatmentDefinitionLgType(MO_PURGE_CHECKS_RESULTS, "fr", "Purge - Résultats des contrôles", "Supprime les résultats des contrôles");
        // The English row for ID 343.
        new MoTreatmentDefinitionLgType(MO_CHECK_UNASSIGNED_COMPOSITE, "en", "Unassigned composites", "Unassigned composites");
        // The French row for ID 343.
        new MoTreatmentDefinitionLgType(MO_CHECK_UNASSIGNED_COMPOSITE, "fr", "Composites non assignés", "Composites non assignés");
        // The English row for ID 346.
        new MoTreatmentDefinitionLgType(MO_COMPOSITE_MEMBERSHIPS_CHANGES, "en", "Composite Memberships changes", "Composite Memberships changes");
        // The French row for ID 346. Its arguments continue on the next source line as one call.
        new MoTreatmentDefinitionLgType(MO_COMPOSITE_MEMBERSHIPS_CHANGES, "fr", "Modifications des constituants d'un composite",
                "Modifications des constituants d'un composite");
        // The English row for ID 347.
        new MoTreatmentDefinitionLgType(MO_COMPUTE_FIRM_AUM, "en", "Firm AUM Calculation", "Firm AUM Calculation");
        // The French row for ID 347.
        new MoTreatmentDefinitionLgType(MO_COMPUTE_FIRM_AUM, "fr", "Calcul de l'AUM de la firme", "Calcul de l'AUM de la firme");
        // The rows for ID 414 come here, long after the AMPERE row, because block order is free
        // once every field exists.
        new MoTreatmentDefinitionLgType(MO_RISK_EX_ANTE_MULTI_FACTOR, "en", "Ex-Ante Multi Factor Risk", "Ex-Ante Multi Factor Risk");
        // The French row for ID 414.
        new MoTreatmentDefinitionLgType(MO_RISK_EX_ANTE_MULTI_FACTOR, "fr", "Risque Ex-Ante Multi Factoriel", "Risque Ex-Ante Multi Factoriel");
        // The English row for ID 417.
        new MoTreatmentDefinitionLgType(MO_CHECK_ANALYTICS, "en", "Check Analytics Ex-Ante Multi Factor Risk", "Check Analytics Ex-Ante Multi Factor Risk");
        // The French row for ID 417 has name and description as the same long text.
        new MoTreatmentDefinitionLgType(MO_CHECK_ANALYTICS, "fr", "Contrôle des Analytics Risque Ex-Ante Multi Factoriel", "Contrôle des Analytics Risque Ex-Ante Multi Factoriel");
        // The English row for ID 29.
        new MoTreatmentDefinitionLgType(MO_FIXED_INCOME, "en", "Fixed Income Attribution", "Fixed Income Attribution");
        // The French row for ID 29.
        new MoTreatmentDefinitionLgType(MO_FIXED_INCOME, "fr", "Attribution obligataire", "Attribution obligataire");
        // The English row for ID 30.
        new MoTreatmentDefinitionLgType(MO_ASSET_BREAKDOWN, "en", "Asset Breakdown", "Asset Breakdown");
        // These French texts are identical to the French row of ID 62 just below. Only the stored
        // ID differs between the two rows.
        new MoTreatmentDefinitionLgType(MO_ASSET_BREAKDOWN, "fr", "Répartition de l'actif", "Répartit l'actif d'un portefeuille et optionellement de son benchmark par rapport à une segmentation.");
        // The English row for ID 62 differs from ID 30's English row, unlike the French rows.
        new MoTreatmentDefinitionLgType(MO_ASSET_ALLOCATION, "en", "Asset Allocation", "Asset Allocation");
        // This is the French row for ID 62, a copy of ID 30's French texts.
        new MoTreatmentDefinitionLgType(MO_ASSET_ALLOCATION, "fr", "Répartition de l'actif", "Répartit l'actif d'un portefeuille et optionellement de son benchmark par rapport à une segmentation.");
        // The English row for ID 31 keeps the ampersand.
        new MoTreatmentDefinitionLgType(MO_TOTAL_RETURN, "en", "Total Return & Statistics", "Total Return & Statistics");
        // The French row for ID 31.
        new MoTreatmentDefinitionLgType(MO_TOTAL_RETURN, "fr", "Performances externes et indicateurs", "Performances externes et indicateurs");
        // The English row for ID 32.
        new MoTreatmentDefinitionLgType(MO_OST_AND_NAV100, "en", "Portfolio Adjustment", "Portfolio Adjustment");
        // This French description has two sentences and is among the longest in the block, so a
        // lower DESCRIPTION limit would make initialisation throw at this row.
        new MoTreatmentDefinitionLgType(MO_OST_AND_NAV100, "fr", "Retraitement des valorisations de portefeuille", "Pour les mandats et portefeuilles composites, ce traitement permet de calculer leurs valorisations. Pour les fonds de type SICAV ou FCP, ce traitement calcule le coefficient OST de chacune des parts.");
        // The English row for ID 3222.
        new MoTreatmentDefinitionLgType(MO_BACKFILL, "en", "Backfill", "Backfill");
        // The French row for ID 3222 keeps "Backfill" as its name, with a French description.
        new MoTreatmentDefinitionLgType(MO_BACKFILL, "fr", "Backfill", "Traitement qui permet de compléter l'historique d'une part");
        // The English row for ID 2100.
        new MoTreatmentDefinitionLgType(MO_PURGE_EQUITY_RESULTS, "en", "Purge - Equity Attribution", "Purge - Equity Attribution");
        // The French row for ID 2100.
        new MoTreatmentDefinitionLgType(MO_PURGE_EQUITY_RESULTS, "fr", "Purge - Attribution Action", "Supprime des résultats d'attribution action");
        // The English row for ID 2102.
        new MoTreatmentDefinitionLgType(MO_PURGE_FIA_RESULTS, "en", "Purge - Fixed Income Attribution", "Purge - Fixed Income Attribution");
        // The French row for ID 2102.
        new MoTreatmentDefinitionLgType(MO_PURGE_FIA_RESULTS, "fr", "Purge - Attribution obligataire", "Supprime des résultats d'attribution obligataire");
        // The English row for ID 300001, the largest ID. The row stores that same Integer.
        new MoTreatmentDefinitionLgType(MO_INTEGRATION_INDEX_COEF, "en", "Index Adjustment", "Index Adjustment");
        // This French description packs four clauses into one string and is likely the longest
        // text here, so it bears most on the length limit.
        new MoTreatmentDefinitionLgType(MO_INTEGRATION_INDEX_COEF, "fr", "Ajustement des indices", "Indices monétaires: calcule les niveaux à partir des taux. Indices monocomposés: duplique la valorisation de l'indice dans sa composition. Indices actions calcule les coefficients OST. Indices hedgés: calcule la couverture du risque de change.");
        // The English row for ID 37 uses the display name, not the code string.
        new MoTreatmentDefinitionLgType(MO_RUN_ADDITIONNAL_PROCESS, "en", "User Defined Process", "User Defined Process");
        // The French row for ID 37.
        new MoTreatmentDefinitionLgType(MO_RUN_ADDITIONNAL_PROCESS, "fr", "Traitements additionnels", "Traitements additionnels");
        // The English row for ID 40.
        new MoTreatmentDefinitionLgType(MO_GUISE_INDICATOR, "en", "Guise Indicator", "Guise Indicator");
        // The French row for ID 40.
        new MoTreatmentDefinitionLgType(MO_GUISE_INDICATOR, "fr", "Indicateur Guise", "Indicateur Guise");
        // The English row for ID 41.
        new MoTreatmentDefinitionLgType(MO_PURGE_TREATMENT_INFO, "en", "Purge - Messages", "Purge - Messages");
        // The French name for ID 41 is longer than the English one, and its description is a
        // separate sentence.
        new MoTreatmentDefinitionLgType(MO_PURGE_TREATMENT_INFO, "fr", "Purge - Messages dans les écrans de suivi", "Supprime les messages visibles via les écrans de suivi");
        // The English row for ID 42.
        new MoTreatmentDefinitionLgType(MO_CHECK_FILTERED_INDEX, "en", "Filtered Index Control", "Filtered Index Control");
        // The French row for ID 42 has a full-sentence description.
        new MoTreatmentDefinitionLgType(MO_CHECK_FILTERED_INDEX, "fr", "Contrôle des indices filtrés", "Contrôle la bonne alimentation des caractéristiques des instruments utilisées par le filtre");
        // The English description differs from the name, unlike most English rows, which repeat
        // the name.
        new MoTreatmentDefinitionLgType(MO_CHECK_CLASSIFICATION, "en", "Unclassified Instruments", "Classification Structure");
        // The French row for ID 43. Its description continues on the next source line as one long
        // string.
        new MoTreatmentDefinitionLgType(MO_CHECK_CLASSIFICATION, "fr", "Instruments non classifiables",
                                        "Contrôle pour une classification donnée que tous les instruments d'un portefeuille et optionnellement d'un ou plusieurs benchmarks sont tous classifiables à un niveau et un seul de la classification");
        // The English row for ID 44.
        new MoTreatmentDefinitionLgType(MO_DATA_IMPORT, "en", "Data Import", "Data Import");
        // The French row for ID 44.
        new MoTreatmentDefinitionLgType(MO_DATA_IMPORT, "fr", "Import de données", "Import de données");
        // The English row for ID 46.
        new MoTreatmentDefinitionLgType(MO_PURGE_DATA_IMPORT, "en", "Purge - Data Import", "Purge - Data Import");
        // The French row for ID 46.
        new MoTreatmentDefinitionLgType(MO_PURGE_DATA_IMPORT, "fr", "Purge - Import de données", "Supprime les messages générés par l'import de données");
        // The English row for ID 45 repeats its long name as description.
        new MoTreatmentDefinitionLgType(MO_PURGE_INSPECTION_RESULTS, "en", "Purge - Classification checks & Yield Curve messages", "Purge - Classification checks & Yield Curve messages");
        // The French row for ID 45. The description is on the next source line.
        new MoTreatmentDefinitionLgType(MO_PURGE_INSPECTION_RESULTS, "fr", "Purge - Contrôle de classification et courbe de taux",
                                        "Supprime les messages générés par le contrôle des classifications et le calcul des courbes de taux");
        // The English row for ID 2101.
        new MoTreatmentDefinitionLgType(MO_PURGE_TOTAL_RETURN, "en", "Purge - Total Return and Statistics", "Purge - Total Return and Statistics");
        // The French row for ID 2101, with its description on the next source line.
        new MoTreatmentDefinitionLgType(MO_PURGE_TOTAL_RETURN, "fr", "Purge - Performances externes et indicateurs",
                "Supprime des résultats de internalperf externes et indicateurs");
        // The English row for ID 47.
        new MoTreatmentDefinitionLgType(MO_YIELD_CURVE_GENERATION, "en", "Yield Curve Generation", "Yield Curve Generation");
        // The French row for ID 47.
        new MoTreatmentDefinitionLgType(MO_YIELD_CURVE_GENERATION, "fr", "Génération des courbes de taux", "Calcule les courbes de taux");
        // Génération rapport
        new MoTreatmentDefinitionLgType(MO_REPORT_GENERATION, "en", "Report Generation", "Report Generation");
        // The French row for ID 33. The report rows get the usual two languages whatever their
        // type.
        new MoTreatmentDefinitionLgType(MO_REPORT_GENERATION, "fr", "Production de rapport", "Production de rapport");
        // The English row for ID 34 writes "delivery" in lower case, while the base name has
        // "Delivery", so the two stored names differ in case.
        new MoTreatmentDefinitionLgType(MO_REPORT_DELIVERY, "en", "Report delivery", "Report delivery");
        // The French row for ID 34.
        new MoTreatmentDefinitionLgType(MO_REPORT_DELIVERY, "fr", "Diffusion de rapport", "Diffusion de rapport");
        // The English row for ID 35.
        new MoTreatmentDefinitionLgType(MO_REPORT_RETRY_GENERATION, "en", "Report Retry Generation", "Report Retry Generation");
        // The French row for ID 35.
        new MoTreatmentDefinitionLgType(MO_REPORT_RETRY_GENERATION, "fr", "Reprise sur erreur de génération", "Reprise sur erreur de génération");
        // The English row for ID 55 repeats the base name.
        new MoTreatmentDefinitionLgType(MO_REPORT_FROM_TEMPLATE, "en", "Quick Reporting", "Quick Reporting");
        // The French row for ID 55.
        new MoTreatmentDefinitionLgType(MO_REPORT_FROM_TEMPLATE, "fr", "Génération simplifiée de rapports", "Génération simplifiée de rapports");
        // workflow
        new MoTreatmentDefinitionLgType(MO_RUN_WORKFLOW, "en", "Workflow", "Workflow");
        // The French row for ID 36 keeps "Workflow" unchanged, so its English and French texts are
        // identical.
        new MoTreatmentDefinitionLgType(MO_RUN_WORKFLOW, "fr", "Workflow", "Workflow");
        // The English row for ID 52.
        new MoTreatmentDefinitionLgType(MO_TRIGGER_WORKFLOW, "en", "Trigger secondary workflow", "Trigger secondary workflow");
        // The French row for ID 52.
        new MoTreatmentDefinitionLgType(MO_TRIGGER_WORKFLOW, "fr", "Lancement d'un processus secondaire", "Lancement d'un processus secondaire");
        // The English row for ID 53.
        new MoTreatmentDefinitionLgType(MO_CHECK_WORKFLOW, "en", "Control for secondary workflow", "Control for secondary workflow");
        // The French row for ID 53.
        new MoTreatmentDefinitionLgType(MO_CHECK_WORKFLOW, "fr", "Vérification d'un processus secondaire", "Vérification d'un processus secondaire");
        // changement de date de clôture
        new MoTreatmentDefinitionLgType(MO_CHANGE_CLOSED_PERIOD, "en", "Update Closed Period", "Update Closed Period");
        // The French row for ID 56 has a shortened name and a full description.
        new MoTreatmentDefinitionLgType(MO_CHANGE_CLOSED_PERIOD, "fr", "Maj de la date de clôture", "Mise à jour de la date de clôture");
        // The English row for ID 48.
        new MoTreatmentDefinitionLgType(MO_LAUNCH_SEQUENCE, "en", "Functions Sequence", "Functions Sequence");
        // The French row for ID 48.
        new MoTreatmentDefinitionLgType(MO_LAUNCH_SEQUENCE, "fr", "Séquence des traitements", "Séquence des traitements");
        // The English row for ID 51 repeats its long base name for both texts.
        new MoTreatmentDefinitionLgType(MO_PTF_VALUATION_ADJUSTMENT, "en", "Security Valuation calculation in local currency", "Security Valuation calculation in local currency");
        // The French description for ID 51 differs from its French name.
        new MoTreatmentDefinitionLgType(MO_PTF_VALUATION_ADJUSTMENT, "fr", "Calcul des valorisations en devise locale", "Calcule les valorisations en devise locale manquantes");
        // The English row for ID 2104, the entry typed MO_MANUAL_VALIDATION. The row itself has no
        // type field.
        new MoTreatmentDefinitionLgType(MO_MANUAL_VALIDATION, "en", "Manual Validation", "Manual Validation");
        // The French row for ID 2104.
        new MoTreatmentDefinitionLgType(MO_MANUAL_VALIDATION, "fr", "Validation manuelle", "Validation manuelle");
        // CONTROLE
        new MoTreatmentDefinitionLgType(MO_CHECK_PORTFOLIO, "en", "Portfolio Control", "Portfolio Control");
        // The French row for ID 400.
        new MoTreatmentDefinitionLgType(MO_CHECK_PORTFOLIO, "fr", "Contrôle portefeuille", "Contrôle portefeuille");
        // The English row has a null description, which skips the length check. The French row has
        // a text.
        new MoTreatmentDefinitionLgType(MO_CHECK_INDEX, "en", "Index Control", null);
        // The French row for ID 401 has a description, unlike its English row just above.
        new MoTreatmentDefinitionLgType(MO_CHECK_INDEX, "fr", "Contrôle indices", "Contrôle indices");
        // The English row for ID 300.
        new MoTreatmentDefinitionLgType(MO_CHECK_MISSING_INDEX_LEVEL, "en", "Missing Levels", "Missing Levels");
        // The French row for ID 300.
        new MoTreatmentDefinitionLgType(MO_CHECK_MISSING_INDEX_LEVEL, "fr", "Présence des niveaux", "Présence des niveaux");
        // The English row for ID 305.
        new MoTreatmentDefinitionLgType(MO_CHECK_INDEX_CONSTITUENT_CONSISTENCY, "en", "Missing Compositions", "Missing Compositions");
        // The French row for ID 305.
        new MoTreatmentDefinitionLgType(MO_CHECK_INDEX_CONSTITUENT_CONSISTENCY, "fr", "Présence des compositions", "Présence des compositions");
        // The English row for ID 316 keeps the ampersand.
        new MoTreatmentDefinitionLgType(MO_CHECK_SIGNIFICANT_SUBSCRIPTION_REDEMPTION, "en", "Significant Subscription & Redemption", "Significant Subscription & Redemption");
        // The French row for ID 316.
        new MoTreatmentDefinitionLgType(MO_CHECK_SIGNIFICANT_SUBSCRIPTION_REDEMPTION, "fr", "Souscriptions-Rachats significatifs", "Souscriptions-Rachats significatifs");
        // The English row for ID 317.
        new MoTreatmentDefinitionLgType(MO_CHECK_CLASSIFICATION_CHANGES, "en", "Changes to classification", "Changes to classification");
        // The French row for ID 317 uses a name unrelated to its code, which is allowed because
        // rows hold free text.
        new MoTreatmentDefinitionLgType(MO_CHECK_CLASSIFICATION_CHANGES, "fr", "Changement de poche", "Changement de poche");
        // The English row for ID 319.
        new MoTreatmentDefinitionLgType(MO_EQA_CHECK_PTF_SIGNIFICANT_RETURN, "en", "Flag significant return for Equity", "Flag significant return for Equity");
        // The French row for ID 319.
        new MoTreatmentDefinitionLgType(MO_EQA_CHECK_PTF_SIGNIFICANT_RETURN, "fr", "Performances aberrantes sur fond actions", "Performances aberrantes sur fond actions");
        // The English row for ID 422.
        new MoTreatmentDefinitionLgType(MO_FIA_CHECK_PTF_SIGNIFICANT_RETURN, "en", "Flag significant return for Fixed Income", "Flag significant return for Fixed Income");
        // The French row for ID 422.
        new MoTreatmentDefinitionLgType(MO_FIA_CHECK_PTF_SIGNIFICANT_RETURN, "fr", "Performances aberrantes sur fond obligataire", "Performances aberrantes sur fond obligataire");
        // The English row for ID 321.
        new MoTreatmentDefinitionLgType(MO_EQA_ELEMENTARY_RETURN_RECONCILIATION_CHECK, "en", "Elementary return reconciliation for Equity", "Elementary return reconciliation for Equity");
        // The French row for ID 321.
        new MoTreatmentDefinitionLgType(MO_EQA_ELEMENTARY_RETURN_RECONCILIATION_CHECK, "fr", "Réconciliation des internalperf élémentaires action", "Réconciliation des internalperf élémentaires action");
        // The English row for ID 421.
        new MoTreatmentDefinitionLgType(MO_FIA_ELEMENTARY_RETURN_RECONCILIATION_CHECK, "en", "Elementary return reconciliation for Fixed Income", "Elementary return reconciliation for Fixed Income");
        // The French row for ID 421.
        new MoTreatmentDefinitionLgType(MO_FIA_ELEMENTARY_RETURN_RECONCILIATION_CHECK, "fr", "Réconciliation des internalperf élémentaires obligataire", "Réconciliation des internalperf élémentaires obligataire");
        // The English row for ID 325.
        new MoTreatmentDefinitionLgType(MO_CHECK_TRANSACTION_CONSISTENCY, "en", "Transaction Consistency", "Transaction Consistency");
        // The French row for ID 325.
        new MoTreatmentDefinitionLgType(MO_CHECK_TRANSACTION_CONSISTENCY, "fr", "Cohérence des transactions", "Cohérence des transactions");
        // The English row for ID 304.
        new MoTreatmentDefinitionLgType(MO_CHECK_PTF_MISSING_NAV, "en", "Missing NAVs", "Missing NAVs");
        // The French row for ID 304.
        new MoTreatmentDefinitionLgType(MO_CHECK_PTF_MISSING_NAV, "fr", "Présence des valorisations", "Présence des valorisations");
        // The English row for ID 320.
        new MoTreatmentDefinitionLgType(MO_CHECK_INDEX_SIGNIFICANT_RETURNS, "en", "Significant Security Return", "Significant Security Return");
        // The French row for ID 320.
        new MoTreatmentDefinitionLgType(MO_CHECK_INDEX_SIGNIFICANT_RETURNS, "fr", "Performances aberrantes instrument", "Performances aberrantes instrument");
        // The English row for ID 302.
        new MoTreatmentDefinitionLgType(MO_CHECK_MISSING_HOLDINGS, "en", "Missing Holdings", "Missing Holdings");
        // The French row for ID 302.
        new MoTreatmentDefinitionLgType(MO_CHECK_MISSING_HOLDINGS, "fr", "Présence des inventaires", "Présence des inventaires");
        // The English row for ID 330. Its texts equal those of ID 490's English row below.
        new MoTreatmentDefinitionLgType(MO_CHECK_CURRENCY_MISSING_FX_RATES, "en", "Missing FX rates", "Missing FX rates");
        // The French row for ID 330 is also identical to ID 490's French row.
        new MoTreatmentDefinitionLgType(MO_CHECK_CURRENCY_MISSING_FX_RATES, "fr", "Taux de change manquants", "Taux de change manquants");
        // The English row for ID 326.
        new MoTreatmentDefinitionLgType(MO_CHECK_INDEX_RETURN_RECONCILIATION, "en", "Elementary Return Reconciliation", "Elementary Return Reconciliation");
        // The French row for ID 326.
        new MoTreatmentDefinitionLgType(MO_CHECK_INDEX_RETURN_RECONCILIATION, "fr", "Réconciliation internalperf élémentaires", "Réconciliation internalperf élémentaires");
        // PURGE
        new MoTreatmentDefinitionLgType(MO_PURGE_ASSET_BREAKDOWN, "en", "Asset Breakdown Results Purge", null);
        // The French row for ID 402 has a null description. Its French name is the same as ID
        // 500's French name below.
        new MoTreatmentDefinitionLgType(MO_PURGE_ASSET_BREAKDOWN, "fr", "Purge des résultats d'allocation d'actifs", null);
        // The English row for ID 500 has a null description and so no length check.
        new MoTreatmentDefinitionLgType(MO_PURGE_ASSET_ALLOCATION, "en", "Asset Allocation Results Purge", null);
        // The French row for ID 500 has the same name as ID 402's French row and also has no
        // description.
        new MoTreatmentDefinitionLgType(MO_PURGE_ASSET_ALLOCATION, "fr", "Purge des résultats d'allocation d'actifs", null);
        // The English row for ID 403.
        new MoTreatmentDefinitionLgType(MO_PURGE_RISK_EX_POST, "en", "Ex-Post Risk Results Purge", "Ex-Post Risk Results Purge");
        // The French row for ID 403.
        new MoTreatmentDefinitionLgType(MO_PURGE_RISK_EX_POST, "fr", "Purge des résultats de Risk Ex-Post", "Purge des résultats de Risk Ex-Post");
        // The English row for ID 404.
        new MoTreatmentDefinitionLgType(MO_PURGE_RISK_EX_ANTE, "en", "Ex-Ante Risk Results Purge", "Ex-Ante Risk Results Purge");
        // The French row for ID 404.
        new MoTreatmentDefinitionLgType(MO_PURGE_RISK_EX_ANTE, "fr", "Purge des résultats de Risque Ex-Ante", "Purge des résultats de Risque Ex-Ante");
        // The English row for ID 415 passes null, so the check is skipped and null is stored as
        // the description.
        new MoTreatmentDefinitionLgType(MO_PURGE_RISK_EX_ANTE_MULTI_FACTOR, "en", "Ex-Ante Multi Factor Risk Results Purge", null);
        // The French row for ID 415 has a description, so the check runs here.
        new MoTreatmentDefinitionLgType(MO_PURGE_RISK_EX_ANTE_MULTI_FACTOR, "fr", "Purge des résultats de Risque Ex-Ante multi factoriel", "Purge des résultats de Risque Ex-Ante multi factoriel");
        // Only French is added here, because the English row is the MO_PURGE_RISK_AMPERE_EN field.
        new MoTreatmentDefinitionLgType(MO_PURGE_RISK_AMPERE, "fr", "Purge des résultats de Risque AMPERE", null);
        // The English row for ID 54 has a null description.
        new MoTreatmentDefinitionLgType(MO_PURGE_WORKFLOW, "en", "Workflow Processes Purge", null);
        // The French row for ID 54 has a null description too.
        new MoTreatmentDefinitionLgType(MO_PURGE_WORKFLOW, "fr", "Purge des exécutions de processus", null);
        // The English row for ID 63.
        new MoTreatmentDefinitionLgType(MO_HOLDINGS_SIMULATION, "en", "Holdings Simulation", "Holdings Simulation");
        // The French row for ID 63.
        new MoTreatmentDefinitionLgType(MO_HOLDINGS_SIMULATION, "fr", "Simulation des positions", "Simulation des positions");
        // The English description for ID 58 is the name in lower case, which makes it one of the
        // English rows whose two texts differ.
        new MoTreatmentDefinitionLgType(MO_PRICE_REVALUATION_PREPARATION, "en", "Price Revaluation Preparation", "price revaluation preparation");
        // The French row for ID 58.
        new MoTreatmentDefinitionLgType(MO_PRICE_REVALUATION_PREPARATION, "fr", "Préparation de la revalorisation à partir des prix", "Préparation de la revalorisation à partir des prix");
        // The English row for ID -100. A negative ID goes through unchanged to the row.
        new MoTreatmentDefinitionLgType(MO_ALL_BONE_TREATMENTS, "en", "All Processes", "All Processes");
        // The French row for ID -100.
        new MoTreatmentDefinitionLgType(MO_ALL_BONE_TREATMENTS, "fr", "Tous les traitements", "Tous les traitements");
        // The English row for ID 364. The slash in the name is kept as written.
        new MoTreatmentDefinitionLgType(MO_CHECK_MIN_MAX_ACCOUNT_SIZE, "en", "Minimum/Maximum account size", "Minimum/Maximum account size");
        // The French row for ID 364.
        new MoTreatmentDefinitionLgType(MO_CHECK_MIN_MAX_ACCOUNT_SIZE, "fr", "Minimum/Maximum encours sous gestion", "Minimum/Maximum encours sous gestion");
        // The English row for ID 365.
        new MoTreatmentDefinitionLgType(MO_CHECK_COMPOSITE_WITHOUT_BENCHMARK, "en", "Composite without benchmark assigned", "Composite without benchmark assigned");
        // The French row for ID 365.
        new MoTreatmentDefinitionLgType(MO_CHECK_COMPOSITE_WITHOUT_BENCHMARK, "fr", "Composite sans benchmark assigné", "Composite sans benchmark assigné");
        // The English row for ID 366.
        new MoTreatmentDefinitionLgType(MO_PURGE_COMPOSITE_CHECKS_MISSING_DATA_RESULTS, "en", "Purge - Composite Missing Data Controls Results", "Purge - Composite Missing Data Controls Results");
        // The French row for ID 366 has a description that differs from its name.
        new MoTreatmentDefinitionLgType(MO_PURGE_COMPOSITE_CHECKS_MISSING_DATA_RESULTS, "fr", "Purge - Résultats des contrôles des données manquantes du composite", "Supprime les résultats des contrôles des données manquantes du composite");
        // The English row for ID 367.
        new MoTreatmentDefinitionLgType(MO_PURGE_COMPOSITE_CHECKS_RETURN_CONSISTENCY_RESULTS, "en", "Purge - Composite Returns Consistency Controls Results", "Purge - Composite Returns Consistency Controls Results");
        // The French row for ID 367.
        new MoTreatmentDefinitionLgType(MO_PURGE_COMPOSITE_CHECKS_RETURN_CONSISTENCY_RESULTS, "fr", "Purge - Résultats des contrôles de cohérence des internalperf du composite", "Supprime les résultats des contrôles de cohérence des internalperf du composite");
        // The English row for ID 368.
        new MoTreatmentDefinitionLgType(MO_PURGE_COMPOSITE_CHECKS_MIN_MAX_ACCOUNT_SIZE_RESULTS, "en", "Purge - Composite Min Max Account Size Controls Results", "Purge - Composite Min Max Account Size Controls Results");
        // The French description for ID 368 includes parentheses, which are stored as written.
        new MoTreatmentDefinitionLgType(MO_PURGE_COMPOSITE_CHECKS_MIN_MAX_ACCOUNT_SIZE_RESULTS, "fr", "Purge - Minimum/Maximum encours sous gestion", "Supprime les résultats des contrôles (Minimum/Maximum encours sous gestion)");
        // The English row for ID 369.
        new MoTreatmentDefinitionLgType(MO_PURGE_COMPOSITE_CHECKS_WITHOUT_BENCHMARK_ASSIGNED_RESULTS, "en", "Purge - Composite without benchmark assigned Controls Results", "Purge - Composite without benchmark assigned Controls Results");
        // The French row for ID 369.
        new MoTreatmentDefinitionLgType(MO_PURGE_COMPOSITE_CHECKS_WITHOUT_BENCHMARK_ASSIGNED_RESULTS, "fr", "Purge - Composite sans benchmark assigné", "Supprime les résultats des contrôles (Composite sans benchmark assigné)");
        // The English row for ID 370 repeats its long name as description.
        new MoTreatmentDefinitionLgType(MO_PURGE_COMPOSITE_CHECKS_PORTFOLIOS_ASSOCIATIONS_COMPOSITE_RESULTS, "en", "Purge - Portfolios Associations to a Composite Controls Results", "Purge - Portfolios Associations to a Composite Controls Results");
        // The French row for ID 370.
        new MoTreatmentDefinitionLgType(MO_PURGE_COMPOSITE_CHECKS_PORTFOLIOS_ASSOCIATIONS_COMPOSITE_RESULTS, "fr", "Purge - Associations des portefeuilles à un composite", "Supprime les résultats des contrôles (Associations des portefeuilles à un composite)");
        // The English row for ID 348.
        new MoTreatmentDefinitionLgType(MO_PURGE_FIRM_AUM_RESULTS, "en", "Firm AUM Purge", "Firm AUM Purge");
        // The French row for ID 348.
        new MoTreatmentDefinitionLgType(MO_PURGE_FIRM_AUM_RESULTS, "fr", "Purge des résultats de l'AUM de la firme", "Purge des résultats de l'AUM de la firme");
        // The English row for ID 409.
        new MoTreatmentDefinitionLgType(MO_PORTFOLIO_RETURNS_MARKET_VALUES_CHECK, "en", "Missing portfolio market values", "Missing portfolio market values");
        // The French description for ID 409 differs from its French name.
        new MoTreatmentDefinitionLgType(MO_PORTFOLIO_RETURNS_MARKET_VALUES_CHECK, "fr", "Valeurs de marché des portefeuilles manquantes", "Contrôle que les portefeuilles ont des valeurs de marché");
        // The English row for ID 410.
        new MoTreatmentDefinitionLgType(MO_PORTFOLIO_RETURNS_CHECK, "en", "Missing portfolio gross or net returns", "Missing portfolio gross or net returns");
        // The French row for ID 410.
        new MoTreatmentDefinitionLgType(MO_PORTFOLIO_RETURNS_CHECK, "fr", "Performances brutes ou nettes des portefeuilles manquantes", "Contrôle que les portefeuilles ont des internalperf brutes ou nettes");
        // The English row for ID 411.
        new MoTreatmentDefinitionLgType(MO_PORTFOLIO_RETURNS_BMK_CHECK, "en", "Missing benchmark returns", "Missing benchmark returns");
        // The French row for ID 411.
        new MoTreatmentDefinitionLgType(MO_PORTFOLIO_RETURNS_BMK_CHECK, "fr", "Performances des benchmarks manquantes", "Contrôle que les benchmarks ont des internalperf");
        // The English row for ID 412.
        new MoTreatmentDefinitionLgType(MO_KIID, "en", "SRRI (KIID) Calculation", "SRRI (KIID) Calculation");
        // The French row for ID 412.
        new MoTreatmentDefinitionLgType(MO_KIID, "fr", "Calcul SRRI (KIID)", "Calcul SRRI (KIID)");
        // The English row for ID 413.
        new MoTreatmentDefinitionLgType(MO_TOTAL_RETURN_AND_KIID, "en", "Total Return, Statistics and KIID", "Total Return, Statistics and KIID");
        // The French row for ID 413.
        new MoTreatmentDefinitionLgType(MO_TOTAL_RETURN_AND_KIID, "fr", "Performances externes, indicateurs et KIID", "Performances externes, indicateurs et KIID");
        // The English row for ID 423.
        new MoTreatmentDefinitionLgType(MO_IMPACT_TOTAL_RETURN, "en", "Recompute Total Return, Statistics after Impact Analysis", "Recompute Total Return, Statistics after Impact Analysis");
        // The French row for ID 423 has a long name repeated as description.
        new MoTreatmentDefinitionLgType(MO_IMPACT_TOTAL_RETURN, "fr", "Calcul des Performances externes, indicateurs après Analyse d'Impact", "Calcul des Performances externes, indicateurs après Analyse d'Impact");
        // The English row for ID 424.
        new MoTreatmentDefinitionLgType(MO_IMPACT_ANALYSIS_RECOMPUTE, "en", "Recompute Results after Impact Analysis", "Recompute Results after Impact Analysis");
        // The French row for ID 424.
        new MoTreatmentDefinitionLgType(MO_IMPACT_ANALYSIS_RECOMPUTE, "fr", "Recalcul des résultats après Analyse d'Impact", "Recalcul des résultats après Analyse d'Impact");
        // The English row for ID 416 has a null description.
        new MoTreatmentDefinitionLgType(MO_CHECK_MGT_COMMENT, "en", "Check Management Comments", null);
        // The French row for ID 416 also passes null as description.
        new MoTreatmentDefinitionLgType(MO_CHECK_MGT_COMMENT, "fr", "Vérification de présence des Commentaires de Gestion", null);
        // The English row for ID 418.
        new MoTreatmentDefinitionLgType(MO_CHECK_PRICES, "en", "Check Prices Ex-Ante Multi Factor Risk", "Check Prices Ex-Ante Multi Factor Risk");
        // The French row for ID 418.
        new MoTreatmentDefinitionLgType(MO_CHECK_PRICES, "fr", "Contrôle des Prix Risque Ex-Ante Multi Factoriel", "Contrôle des Prix Risque Ex-Ante Multi Factoriel");
        // The English row for ID 419.
        new MoTreatmentDefinitionLgType(MO_CHECK_YIELD_CURVES, "en", "Check Yield Curves Ex-Ante Multi Factor Risk", "Check Yield Curves Ex-Ante Multi Factor Risk");
        // The French row for ID 419.
        new MoTreatmentDefinitionLgType(MO_CHECK_YIELD_CURVES, "fr", "Contrôle des Courbes de Taux Risque Ex-Ante Multi Factoriel", "Contrôle des Courbes de Taux Risque Ex-Ante Multi Factoriel");
        // The English row for ID 420.
        new MoTreatmentDefinitionLgType(MO_CHECK_EXCHANGE_RATES, "en", "Check Exchange Rates Ex-Ante Multi Factor Risk", "Check Exchange Rates Ex-Ante Multi Factor Risk");
        // The French row for ID 420.
        new MoTreatmentDefinitionLgType(MO_CHECK_EXCHANGE_RATES, "fr", "Contrôle des Taux de Change Risque Ex-Ante Multi Factoriel", "Contrôle des Taux de Change Risque Ex-Ante Multi Factoriel");
        // The English row for ID 349.
        new MoTreatmentDefinitionLgType(MO_IMPACT_FIRM_AUM, "en", "Recompute Firm AUM Results after Impact Analysis", "Recompute Firm AUM Results after Impact Analysis");
        // The French row for ID 349.
        new MoTreatmentDefinitionLgType(MO_IMPACT_FIRM_AUM, "fr", "Calcul des AUM des firmes après Analyse d'Impact", "Calcul des AUM des firmes après Analyse d'Impact");
        // The English row for ID 350.
        new MoTreatmentDefinitionLgType(MO_IMPACT_PTF_RETURN, "en", "Recompute Portfolio Returns after Impact Analysis", "Recompute Portfolio Returns after Impact Analysis");
        // The French row for ID 350.
        new MoTreatmentDefinitionLgType(MO_IMPACT_PTF_RETURN, "fr", "Calcul des internalperf des portefeuilles après Analyse d'Impact", "Calcul des internalperf des portefeuilles après Analyse d'Impact");
        // The English row for ID 351.
        new MoTreatmentDefinitionLgType(MO_IMPACT_COMPOSITE_RESULT, "en", "Recompute Composite Results after Impact Analysis", "Recompute Composite Results after Impact Analysis");
        // The French row for ID 351.
        new MoTreatmentDefinitionLgType(MO_IMPACT_COMPOSITE_RESULT, "fr", "Calcul des internalperf des composites après Analyse d'Impact", "Calcul des internalperf des composites après Analyse d'Impact");
        // This English name adds "Dependency" compared with ID 475's base name, so the base record
        // and this row hold different English texts.
        new MoTreatmentDefinitionLgType(MO_IA_DEPENDENCY_ENTITY_RESOLVER, "en", "Impact Analysis Dependency Entity Resolver", "Impact Analysis Dependency Entity Resolver");
        // The French row for ID 475.
        new MoTreatmentDefinitionLgType(MO_IA_DEPENDENCY_ENTITY_RESOLVER, "fr", "Analyse d'impact Recherche des dépendances entre les entités", "Analyse d'impact Recherche des dépendances entre les entités");
        // The English row for ID 476.
        new MoTreatmentDefinitionLgType(MO_IA_DEPENDENCY_ENTITY_PURGER, "en", "Impact Analysis Dependency Purger", "Impact Analysis Dependency Purger");
        // The French row for ID 476.
        new MoTreatmentDefinitionLgType(MO_IA_DEPENDENCY_ENTITY_PURGER, "fr", "Analyse d'impact Purge des dépendances", "Analyse d'impact Purge des dépendances");
        // The English row for ID 477.
        new MoTreatmentDefinitionLgType(MO_INSTR_VOLATILITY_EFFECT, "en", "Compute Instrument Volatility Effect", "Compute Instrument Volatility Effect");
        // The French row for ID 477.
        new MoTreatmentDefinitionLgType(MO_INSTR_VOLATILITY_EFFECT, "fr", "Calcul de l'effet volatilité des instruments", "Calcul de l'effet volatilité des instruments");
        // The English row for ID 478.
        new MoTreatmentDefinitionLgType(MO_PURGE_VOLATILITY_DURATION, "en", "Instrument Volatility Durations Purge", "Instrument Volatility Durations Purge");
        // The French row for ID 478.
        new MoTreatmentDefinitionLgType(MO_PURGE_VOLATILITY_DURATION, "fr", "Purge des sensibilités des instruments", "Purge des sensibilités des instruments");
        // The English row for ID 479.
        new MoTreatmentDefinitionLgType(MO_PURGE_VOLATILITY_SURFACE, "en", "Currency Volatility Surfaces Purge", "Currency Volatility Surfaces Purge");
        // The French row for ID 479.
        new MoTreatmentDefinitionLgType(MO_PURGE_VOLATILITY_SURFACE, "fr", "Purge des surfaces de volatilités des devises", "Purge des surfaces de volatilités des devises");
        // The English row for ID 480.
        new MoTreatmentDefinitionLgType(MO_IA_RECOMPUTE_VALUATIONS, "en", "Impact Analysis Recompute Valuations", "Impact Analysis Recompute Valuations");
        // The French row for ID 480.
        new MoTreatmentDefinitionLgType(MO_IA_RECOMPUTE_VALUATIONS, "fr", "Analyse d'impact Recalcul des ajustements", "Analyse d'impact Recalcul des ajustements");
        // The English row for ID 481.
        new MoTreatmentDefinitionLgType(MO_INSTR_EXTERNAL_CODES_UPDATER, "en", "Update Instrument External Codes", "Update Instrument External Codes");
        // The French row for ID 481.
        new MoTreatmentDefinitionLgType(MO_INSTR_EXTERNAL_CODES_UPDATER, "fr", "Mise à jour des codes externes des instruments", "Mise à jour des codes externes des instruments");
        // The English row for ID 482.
        new MoTreatmentDefinitionLgType(MO_LINKED_FUND_VALUATION, "en", "Linked Fund Valuation calculation", "Linked Fund Valuation calculation");
        // The French description for ID 482 differs slightly from its French name.
        new MoTreatmentDefinitionLgType(MO_LINKED_FUND_VALUATION, "fr", "Calcul des valorisations des entités liées", "Calcule les valorisations des entités liées");
        // The English row for ID 483.
        new MoTreatmentDefinitionLgType(MO_RIMES_VALIDATION, "en", "Rimes Feed Validation", "Rimes Feed Validation");
        // The French row for ID 483.
        new MoTreatmentDefinitionLgType(MO_RIMES_VALIDATION, "fr", "Validation des feed Rimes", "Validation des feed Rimes");
        // The English row for ID 60.
        new MoTreatmentDefinitionLgType(MO_DOUBLE_COUNTING, "en", "Double Counting Calculation", "Double Counting Calculation");
        // The French row for ID 60.
        new MoTreatmentDefinitionLgType(MO_DOUBLE_COUNTING, "fr", "Calcul des Double Counting", "Calcul des Double Counting");
        // The English row for ID 61.
        new MoTreatmentDefinitionLgType(MO_PURGE_CROSS_HOLDINGS, "en", "Purge - Cross Holdings", "Purge - Cross Holdings");
        // The French row for ID 61 keeps the English name but has a French description.
        new MoTreatmentDefinitionLgType(MO_PURGE_CROSS_HOLDINGS, "fr", "Purge - Cross Holdings", "Supprime des résultats Cross Holdings");
        // For this entry "fr" is registered before "en". No other code in this class depends on
        // that order.
        new MoTreatmentDefinitionLgType(MO_DATA_EXTRACT, "fr", "Data Extract", "Data Extract");
        // The English row for ID 484 has texts identical to the French row registered just before
        // it.
        new MoTreatmentDefinitionLgType(MO_DATA_EXTRACT, "en", "Data Extract", "Data Extract");
        // The English row for ID 485.
        new MoTreatmentDefinitionLgType(MO_FIA_DATA_CONTROL, "en", "FIA Data Control", "FIA Data Control");
        // The French row for ID 485.
        new MoTreatmentDefinitionLgType(MO_FIA_DATA_CONTROL, "fr", "FIA Contrôle des données", "FIA Contrôle des données");
        // The English row for ID 486.
        new MoTreatmentDefinitionLgType(MO_PURGE_FIA_DATA_CONTROL, "en", "Purge - FIA Data Control", "Purge - FIA Data Control");
        // The French row for ID 486.
        new MoTreatmentDefinitionLgType(MO_PURGE_FIA_DATA_CONTROL, "fr", "Purge - FIA Contrôle des données", "Purge - FIA Contrôle des données");
        // The English row for ID 487.
        new MoTreatmentDefinitionLgType(MO_IRR, "en", "IRR", "IRR");
        // The French row for ID 487.
        new MoTreatmentDefinitionLgType(MO_IRR, "fr", "TRI", "TRI");
        // The English row for ID 488.
        new MoTreatmentDefinitionLgType(MO_PURGE_IRR, "en", "Purge - IRR Results", "Purge - IRR Results");
        // The French row for ID 488.
        new MoTreatmentDefinitionLgType(MO_PURGE_IRR, "fr", "Purge - Résultats TRI", "Purge - Résultats TRI");
        // The English row for ID 489. Its description continues on the next source line.
        new MoTreatmentDefinitionLgType(MO_CHECK_MISSING_COMPOSITE_BENCHMARK_VALUATIONS, "en", "Missing composite benchmark valuations",
                "Missing composite benchmark valuations");
        // The French row for ID 489, split across two source lines.
        new MoTreatmentDefinitionLgType(MO_CHECK_MISSING_COMPOSITE_BENCHMARK_VALUATIONS, "fr", "Valorisations manquantes des benchmarks du composite",
                "Valorisations manquantes des benchmarks du composite");
        // The English row for ID 490 repeats ID 330's English texts.
        new MoTreatmentDefinitionLgType(MO_CHECK_MISSING_FX_RATES, "en", "Missing FX rates", "Missing FX rates");
        // The French row for ID 490 repeats ID 330's French texts.
        new MoTreatmentDefinitionLgType(MO_CHECK_MISSING_FX_RATES, "fr", "Taux de change manquants", "Taux de change manquants");
        // The English row for ID 491.
        new MoTreatmentDefinitionLgType(MO_CHECK_MISSING_RISK_FREE_RATES, "en", "Missing risk free rates", "Missing risk free rates");
        // The French row for ID 491.
        new MoTreatmentDefinitionLgType(MO_CHECK_MISSING_RISK_FREE_RATES, "fr", "Taux sans risque manquants", "Taux sans risque manquants");
        // The English row for ID 492.
        new MoTreatmentDefinitionLgType(MO_CHECK_PORTFOLIOS_NOT_ASSIGNED_TO_FIRM, "en", "Portfolios not assigned to a firm", "Portfolios not assigned to a firm");
        // The French row for ID 492.
        new MoTreatmentDefinitionLgType(MO_CHECK_PORTFOLIOS_NOT_ASSIGNED_TO_FIRM, "fr", "Portefeuilles non associés à une firme", "Portefeuilles non associés à une firme");
        // The English row for ID 493.
        new MoTreatmentDefinitionLgType(MO_CHECK_PORTFOLIOS_WITH_SIGNIFICANT_CASHFLOW, "en", "Portfolios with significant cash flow", "Portfolios with significant cash flow");
        // The French row for ID 493.
        new MoTreatmentDefinitionLgType(MO_CHECK_PORTFOLIOS_WITH_SIGNIFICANT_CASHFLOW, "fr", "Portefeuilles ayant des cashflow significatifs", "Portefeuilles ayant des cashflow significatifs");
        // The English row for ID 494.
        new MoTreatmentDefinitionLgType(MO_CHECK_COMPOSITES_WITHOUT_PORTFOLIO, "en", "Composites without portfolio", "Composites without portfolio");
        // The French row for ID 494.
        new MoTreatmentDefinitionLgType(MO_CHECK_COMPOSITES_WITHOUT_PORTFOLIO, "fr", "Composites sans portefeuille", "Composites sans portefeuille");
        // The English row for ID 495, split across two source lines.
        new MoTreatmentDefinitionLgType(MO_PURGE_CHECK_MISSING_COMPOSITE_BENCHMARK_VALUATIONS, "en", "Purge - Missing composite benchmark valuations",
                "Purge - Missing composite benchmark valuations");
        // The French row for ID 495.
        new MoTreatmentDefinitionLgType(MO_PURGE_CHECK_MISSING_COMPOSITE_BENCHMARK_VALUATIONS, "fr", "Purge - Valorisations manquantes des benchmarks du composite",
                "Purge - Valorisations manquantes des benchmarks du composite");
        // This English row adds the "Purge - " prefix that ID 496's base name does not have.
        new MoTreatmentDefinitionLgType(MO_PURGE_CHECK_MISSING_RATES, "en", "Purge - Missing FX rates", "Purge - Missing FX rates");
        // The French row for ID 496 also carries the prefix.
        new MoTreatmentDefinitionLgType(MO_PURGE_CHECK_MISSING_RATES, "fr", "Purge - Taux de change manquants", "Purge - Taux de change manquants");
        // The English row for ID 497 carries the prefix absent from its base name.
        new MoTreatmentDefinitionLgType(MO_PURGE_CHECK_PORTFOLIOS_NOT_ASSIGNED_TO_FIRM, "en", "Purge - Portfolios not assigned to a firm", "Purge - Portfolios not assigned to a firm");
        // The French row for ID 497.
        new MoTreatmentDefinitionLgType(MO_PURGE_CHECK_PORTFOLIOS_NOT_ASSIGNED_TO_FIRM, "fr", "Purge - Portefeuilles non associés à une firme", "Purge - Portefeuilles non associés à une firme");
        // The English row for ID 498.
        new MoTreatmentDefinitionLgType(MO_PURGE_CHECK_PORTFOLIOS_WITH_SIGNIFICANT_CASHFLOW, "en", "Purge - Portfolios with significant cash flow", "Purge - Portfolios with significant cash flow");
        // The French row for ID 498.
        new MoTreatmentDefinitionLgType(MO_PURGE_CHECK_PORTFOLIOS_WITH_SIGNIFICANT_CASHFLOW, "fr", "Purge - Portefeuilles ayant des cashflow significatifs", "Purge - Portefeuilles ayant des cashflow significatifs");
        // The English row for ID 499.
        new MoTreatmentDefinitionLgType(MO_PURGE_CHECK_COMPOSITES_WITHOUT_PORTFOLIO, "en", "Purge - Composites without portfolio", "Purge - Composites without portfolio");
        // The French row for ID 499.
        new MoTreatmentDefinitionLgType(MO_PURGE_CHECK_COMPOSITES_WITHOUT_PORTFOLIO, "fr", "Purge - Composites sans portefeuille", "Purge - Composites sans portefeuille");
        // The English row for ID 501.
        new MoTreatmentDefinitionLgType(MO_CHECK_INSTRUMENT_DATA, "en", "Instrument Data Checks", "Instrument Data Checks");
        // The French row for ID 501.
        new MoTreatmentDefinitionLgType(MO_CHECK_INSTRUMENT_DATA, "fr", "Contrôles des données instruments", "Contrôles des données instruments");
        // The English row for ID 502.
        new MoTreatmentDefinitionLgType(MO_PURGE_INSTRUMENT_DATA_CHECKS, "en", "Purge - Instrument Data Checks", "Purge - Instrument Data Checks");
        // The French row for ID 502.
        new MoTreatmentDefinitionLgType(MO_PURGE_INSTRUMENT_DATA_CHECKS, "fr", "Purge - Contrôles des données instruments", "Purge - Contrôles des données instruments");
        // The English row for ID 503.
        new MoTreatmentDefinitionLgType(MO_MIXED_SOURCES_ANALYTICS_GENERATION, "en", "Mixed-sources Analytics Generation", "Mixed-sources Analytics Generation");
        // The French row for ID 503.
        new MoTreatmentDefinitionLgType(MO_MIXED_SOURCES_ANALYTICS_GENERATION, "fr", "Génération des indicateurs des sources mixtes", "Génération des indicateurs des sources mixtes");
        // The English name and description differ here, like the rows for 505 and 506 below.
        new MoTreatmentDefinitionLgType(MO_LAUNCH_CHAINING, "en", "Chain-link function", "Vault Chain-linking");
        // The French row for ID 504 also has different name and description texts.
        new MoTreatmentDefinitionLgType(MO_LAUNCH_CHAINING, "fr", "Fonction de chainage", "Chainage Vault");
        // The English row for ID 505 has a description that begins with "Launch", while its name
        // does not.
        new MoTreatmentDefinitionLgType(MO_PURGE_CHAINING_RESULTS, "en", "Purge Chain-link repository results", "Launch purge of chain-link repository results");
        // The French row for ID 505.
        new MoTreatmentDefinitionLgType(MO_PURGE_CHAINING_RESULTS, "fr", "Fonction de purge des résultats repository", "Lancer la fonction de purge des résultats repository");
        // The English row for ID 506 has texts longer than the base name, with the description
        // beginning with "Launch".
        new MoTreatmentDefinitionLgType(MO_UPDATE_FACTSET_PORTFOLIO_FLAG, "en", "Update isRepositoryAcct flag in FactSet PLM", "Launch update isRepositoryAcct flag in FactSet PLM");
        // The French description for ID 506 is a long sentence checked against
        // DESCRIPTION.getMaxLength().
        new MoTreatmentDefinitionLgType(MO_UPDATE_FACTSET_PORTFOLIO_FLAG, "fr", "Mise à jour du flag isRepositoryAcct dans FactSet PLM", "Lancer la fonction de mise à jour du flag isRepositoryAcct de portefeuille Factset");
        // The English row for ID 507 names it with "Compute" rather than the base name's "Launch".
        new MoTreatmentDefinitionLgType(MO_PORTFOLIO_DECOMPOSED_PERFORMANCE, "en", "Compute Portfolio Decomposed Performance", "Compute Portfolio Decomposed Performance");
        // The French row for ID 507.
        new MoTreatmentDefinitionLgType(MO_PORTFOLIO_DECOMPOSED_PERFORMANCE, "fr", "Calcul des Performances décomposées de portefeuille", "Calcul des Performances décomposées de portefeuille");
        // The English row for ID 508.
        new MoTreatmentDefinitionLgType(MO_CALENDAR_GENERATION, "en", "Calendar Generation", "Calendar Generation");
        // The French row for ID 508.
        new MoTreatmentDefinitionLgType(MO_CALENDAR_GENERATION, "fr", "Génération du calendrier", "Génération du calendrier");
        // The English row for ID 510, registered before the rows for 509 just as the fields are
        // declared.
        new MoTreatmentDefinitionLgType(MO_PURGE_CALENDAR_DAYS, "en", "Purge Calendar Days", "Purge Calendar Days");
        // The French row for ID 510.
        new MoTreatmentDefinitionLgType(MO_PURGE_CALENDAR_DAYS, "fr", "Purge des jours des calendriers", "Purge des jours des calendriers");
        // The English row for ID 509 repeats the base name.
        new MoTreatmentDefinitionLgType(MO_PURGE_PORTFOLIO_DECOMPOSED_PERFORMANCE_RESULTS, "en", "Purge - Portfolio Decomposed Performance Results", "Purge - Portfolio Decomposed Performance Results");
        // This French row for ID 509 is the last row built. Once it returns without throwing,
        // class initialisation completes and initialiseDefaultMos can return.
        new MoTreatmentDefinitionLgType(MO_PURGE_PORTFOLIO_DECOMPOSED_PERFORMANCE_RESULTS, "fr", "Purge - Résultats des performances décomposées de portefeuille", "Supprime des résultats de performances décomposées de portefeuille");
    }
}

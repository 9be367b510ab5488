/*
 * Builds the static lookup tables that a total-return simulation results view uses to label
 * result-table fields, sort them into titled groups, and find which indicators are statistics. A
 * static initializer fills the fixed part: indicator ids to result fields, fields with their own
 * translated labels, fields to group keys, and group keys to titles read through ATRResource. init
 * then adds category-driven entries, read from a MoSet in the caller's language, by calling
 * fillFieldsGroupAssocForCategory once per indicator category. All tables are shared mutable
 * static state, and the category part is built only by the first call to init that runs to the
 * end.
 */
package com.brabetor.client.totalreturn.externalperf.results.simulation;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.metamodel.portfolio.PortfOverPeriodIndicType;
import com.brabetor.metamodel.typology.TIndicatorCategoryLgType;
import com.brabetor.metamodel.typology.TIndicatorCategoryType;
import com.brabetor.metamodel.typology.TIndicatorInstances;
import com.brabetor.metamodel.typology.TIndicatorType;
import com.brabetor.tablemodel.restitution.totalreturn.GrossReturnResultsTableMapping;
import com.brabetor.tablemodel.restitution.totalreturn.TotalReturnResultMapping;
import com.brabetor.tablemodel.restitution.totalreturn.TotalReturnResultsTableType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Holds only static tables and static methods; callers read the package-visible and public maps
 * directly, so any entry they need from indicator categories is present only after init has run.
 */
public class TotalReturnSimulationResultsModelUtils {


    /**
     * Maps an indicator id to one or more result-table fields, since add on the same key keeps
     * both values; e.g. 130 yields two fields, the one whose name has ANNUAL and the one without,
     * while 139 yields one.
     */
    static final MultiValuesHashMap<Integer, Field> PERF_INDICATORS_FIELDS = new MultiValuesHashMap<>();
    /**
     * Field labels resolved through ATRResource once, when the class loads; the stored strings do
     * not follow any later change of language.
     */
    public static final HashMap<Field, String> FIELDS_I18N_EXCEPTIONS = new HashMap<>();


    /**
     * Field to group key. A key is either one of the group constants below or a category id string
     * added by init; put replaces the old value, so a field belongs to at most one group and the
     * last mapping wins.
     */
    static final Map<Field, String> FIELDS_GROUP_ASSOCIATIONS = new HashMap<>();
    /**
     * Group key to display title: fixed groups get theirs here from resources, category groups get
     * the category name in fillFieldsGroupAssocForCategory.
     */
    static final HashMap<String, String> GROUP_TRANSLATIONS = new HashMap<>();
    /**
     * Indicator ids to show in the statistics table; empty until init runs, because only
     * fillFieldsGroupAssocForCategory adds to it.
     */
    static final List<Integer> TOTAL_RETURN_STATISTIC_INDICATORS = new ArrayList<>();
    /**
     * Group keys share one key space with the category id strings from init, so each constant must
     * differ from every such id or a category would overwrite its group's title and fields.
     */
    private static final String CALC_INFOS_GROUP = "CALC_INFOS_GROUP";
    private static final String PERFORMANCES_GROUP = "PERFORMANCES_GROUP";
    private static final String AFTER_TAX_GROUP = "AFTER_TAX_GROUP";
    private static final String LOAD_ADJUSTED_GROUP = "LOAD_ADJUSTED_GROUP";
    /**
     * The value lacks the _GROUP suffix the other keys have; only its uniqueness and its use in
     * both maps matter.
     */
    private static final String COMPONENT_RETURN_GROUP = "COMPONENT_RETURN";
    private static final String HIGH_WATER_MARK_GROUP = "HIGH_WATER_MARK_GROUP";
    private static final String ILLIQUID_ASSET_GROUP = "ILLIQUID_ASSET_GROUP";

    /**
     * Set only after the category loop in init ends; if that loop throws, the flag stays false and
     * the next call runs every category again.
     */
    private static boolean initialised = false;

    static  {
        // The pairs for 130, 131, 134, 135 and 136 put a period field and its annualised field
        // under the same id; 139 to 142, 153 and 154 each carry a single field.
        PERF_INDICATORS_FIELDS.add(130, TotalReturnResultsTableType.PTF_AFTER_TAX_PRE_LIQUIDATION_RETURN);
        PERF_INDICATORS_FIELDS.add(130, TotalReturnResultsTableType.PTF_ANNUAL_AFTER_TAX_PRE_LIQUIDATION_RETURN);
        PERF_INDICATORS_FIELDS.add(131, TotalReturnResultsTableType.PTF_AFTER_TAX_POST_LIQUIDATION_RETURN);
        PERF_INDICATORS_FIELDS.add(131, TotalReturnResultsTableType.PTF_ANNUAL_AFTER_TAX_POST_LIQUIDATION_RETURN);
        PERF_INDICATORS_FIELDS.add(134, TotalReturnResultsTableType.PTF_LOAD_ADJUSTED_NET_RETURN);
        PERF_INDICATORS_FIELDS.add(134, TotalReturnResultsTableType.PTF_ANNUAL_LOAD_ADJUSTED_NET_RETURN);
        PERF_INDICATORS_FIELDS.add(136, TotalReturnResultsTableType.PTF_AFTER_TAX_POST_LIQUIDATION_LOAD_ADJUSTED_RETURN);
        PERF_INDICATORS_FIELDS.add(136, TotalReturnResultsTableType.PTF_ANNUAL_AFTER_TAX_POST_LIQUIDATION_LOAD_ADJUSTED_RETURN);
        PERF_INDICATORS_FIELDS.add(135, TotalReturnResultsTableType.PTF_AFTER_TAX_PRE_LIQUIDATION_LOAD_ADJUSTED_RETURN);
        PERF_INDICATORS_FIELDS.add(135, TotalReturnResultsTableType.PTF_ANNUAL_AFTER_TAX_PRE_LIQUIDATION_LOAD_ADJUSTED_RETURN);
        PERF_INDICATORS_FIELDS.add(154, TotalReturnResultsTableType.PRICE_GROSS_RETURN);
        PERF_INDICATORS_FIELDS.add(153, TotalReturnResultsTableType.PRICE_NET_RETURN);
        PERF_INDICATORS_FIELDS.add(140, TotalReturnResultsTableType.TOTAL_CAPITAL_GAIN_RETURN);
        PERF_INDICATORS_FIELDS.add(139, TotalReturnResultsTableType.INCOME_DIV_RETURN);
        PERF_INDICATORS_FIELDS.add(141, TotalReturnResultsTableType.INCOME_MIL_RETURN);
        PERF_INDICATORS_FIELDS.add(142, TotalReturnResultsTableType.INCOME_RETURN);

        // PERF_END_DATE and PERF_FREQUENCY_ID get a label here and a group below; the two maps are
        // read independently, so a field can be in either or both.
        FIELDS_I18N_EXCEPTIONS.put(TotalReturnResultsTableType.PTF_PERF_NET, ATRResource.getString("totalReturn.simulation.results.field.ptfPerfNet"));
        FIELDS_I18N_EXCEPTIONS.put(TotalReturnResultsTableType.PERF_END_DATE, ATRResource.getString("totalReturn.simulation.results.field.perfEndDate"));
        FIELDS_I18N_EXCEPTIONS.put(TotalReturnResultsTableType.PTF_PERF_ANNUAL_NET, ATRResource.getString("totalReturn.simulation.results.field.ptfPerfAnnualNet"));
        FIELDS_I18N_EXCEPTIONS.put(TotalReturnResultsTableType.PTF_PERF_GROSS, ATRResource.getString("totalReturn.simulation.results.field.ptfPerfGross"));
        FIELDS_I18N_EXCEPTIONS.put(TotalReturnResultsTableType.PTF_PERF_ANNUAL_GROSS, ATRResource.getString("totalReturn.simulation.results.field.ptfPerfAnnualGross"));
        FIELDS_I18N_EXCEPTIONS.put(TotalReturnResultsTableType.PERF_FREQUENCY_ID, ATRResource.getString("totalReturn.simulation.results.field.perfFrequencyId"));
        FIELDS_I18N_EXCEPTIONS.put(TotalReturnResultsTableType.REF_PERF_NET, ATRResource.getString("totalReturn.simulation.results.field.refPerfNet"));
        FIELDS_I18N_EXCEPTIONS.put(TotalReturnResultsTableType.REF_PERF_ANNUAL_NET, ATRResource.getString("totalReturn.simulation.results.field.refPerfAnnualNet"));
        


//        CALCULATION INFORMATION GROUP
        GROUP_TRANSLATIONS.put(CALC_INFOS_GROUP, ATRResource.getString("totalReturn.simulation.results.group.calcInformation"));

        // Each group block first stores the group's title, then maps its fields to the same key,
        // so every fixed group key used in FIELDS_GROUP_ASSOCIATIONS also has an entry in
        // GROUP_TRANSLATIONS.
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.ENTITY_ID, CALC_INFOS_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.ENTITY_TYPE_ID, CALC_INFOS_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.REF_ENTITY_TYPE_ID, CALC_INFOS_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.REF_ID, CALC_INFOS_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.CURRENCY_ID, CALC_INFOS_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.PERF_CURRENCY_ID, CALC_INFOS_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.INDIC_BEGIN_DATE, CALC_INFOS_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.PERF_BEGIN_DATE, CALC_INFOS_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.PERF_END_DATE, CALC_INFOS_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.INDIC_END_DATE, CALC_INFOS_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.FREQUENCY_ID, CALC_INFOS_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.PERF_FREQUENCY_ID, CALC_INFOS_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.SOURCE_HOLDING_ID, CALC_INFOS_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.NAV_PRICE_ASSOC_ID, CALC_INFOS_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.NAV_TYPE_ID, CALC_INFOS_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.BACKFILL_USED, CALC_INFOS_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.B_TO_A_USED, CALC_INFOS_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.B_TO_A_THRESHOLD, CALC_INFOS_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.B_TO_A_THRESHOLD_DATE, CALC_INFOS_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.VALUATION_TYPE_ID, CALC_INFOS_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.A_SHARE_ID, CALC_INFOS_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.ENTITY_INCEPTION_DATE, CALC_INFOS_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.RISK_FREE_RATE_ID, CALC_INFOS_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.RISK_FREE_RATE, CALC_INFOS_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.DISCONTINUOUS_LIFE_PERIOD, CALC_INFOS_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.PARTIAL_PERIOD, CALC_INFOS_GROUP);

//        PERFORMANCES GROUP
        GROUP_TRANSLATIONS.put(PERFORMANCES_GROUP, ATRResource.getString("totalReturn.simulation.results.group.perf"));

        // Net, gross and annualised portfolio returns, the start and end values, the reference
        // returns and the excess returns all share the performances group.
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.PTF_PERF_NET, PERFORMANCES_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.PTF_PERF_GROSS, PERFORMANCES_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.PTF_PERF_ANNUAL_NET, PERFORMANCES_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.PTF_PERF_ANNUAL_GROSS, PERFORMANCES_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.PTF_PERF_NAV_BEGIN, PERFORMANCES_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.PTF_PERF_NAV_END, PERFORMANCES_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.PTF_PERF_VALUE_BEGIN, PERFORMANCES_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.PTF_PERF_VALUE_END, PERFORMANCES_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.PTF_PERF_VALUE_AVG, PERFORMANCES_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.REF_PERF_NET, PERFORMANCES_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.REF_PERF_ANNUAL_NET, PERFORMANCES_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.REF_PERF_VALUE_BEGIN, PERFORMANCES_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.REF_PERF_VALUE_END, PERFORMANCES_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.EXCESS_RETURN_NET, PERFORMANCES_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.EXCESS_RETURN_GROSS, PERFORMANCES_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.EXCESS_RETURN_ANNUAL_NET, PERFORMANCES_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.EXCESS_RETURN_ANNUAL_GROSS, PERFORMANCES_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.STATS_EXCESS_RETURN_GEOMETRIC, PERFORMANCES_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.ANNUALISATION_BASIS, PERFORMANCES_GROUP);

//         AFTER TAX INDICATORS GROUP
        GROUP_TRANSLATIONS.put(AFTER_TAX_GROUP, ATRResource.getString("totalReturn.simulation.results.group.afterTax"));

        // Only the four portfolio after-tax fields go here; the load-adjusted after-tax variants
        // are placed in LOAD_ADJUSTED_GROUP further down.
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.PTF_AFTER_TAX_PRE_LIQUIDATION_RETURN, AFTER_TAX_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.PTF_ANNUAL_AFTER_TAX_PRE_LIQUIDATION_RETURN, AFTER_TAX_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.PTF_ANNUAL_AFTER_TAX_POST_LIQUIDATION_RETURN, AFTER_TAX_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.PTF_AFTER_TAX_POST_LIQUIDATION_RETURN, AFTER_TAX_GROUP);
        // This group's key is the id of a category constant turned into a string, not a fixed
        // constant, and no title is stored for it in this block; its title comes only from init,
        // when a category row with the same id string is read, and init may also add further
        // fields to it.
        String MONEY_WEIGHTED_RETURNS_GROUP = TIndicatorCategoryType.MO_MONEY_WEIGHTED_RETURNS_CATEGORY.getId().toString();
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.PTF_PERF_ANNUAL_NET_DIETZ, MONEY_WEIGHTED_RETURNS_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.PTF_PERF_NET_DIETZ, MONEY_WEIGHTED_RETURNS_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.PTF_PERF_NET_IRR, MONEY_WEIGHTED_RETURNS_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.PTF_PERF_NET_IRR_NOT_ANNUALISED, MONEY_WEIGHTED_RETURNS_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.PTF_PERF_ANNUAL_GROSS_DIETZ, MONEY_WEIGHTED_RETURNS_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.PTF_PERF_GROSS_DIETZ, MONEY_WEIGHTED_RETURNS_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.PTF_PERF_GROSS_IRR, MONEY_WEIGHTED_RETURNS_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.PTF_PERF_GROSS_IRR_NOT_ANNUALISED, MONEY_WEIGHTED_RETURNS_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.SUBSCRIPTIONS, MONEY_WEIGHTED_RETURNS_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.REDEMPTIONS, MONEY_WEIGHTED_RETURNS_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.NET_TOTAL_CASH_FLOW, MONEY_WEIGHTED_RETURNS_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.NET_TOTAL_WEIGHTED_CASH_FLOW, MONEY_WEIGHTED_RETURNS_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.BENCH_IRR, MONEY_WEIGHTED_RETURNS_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.BENCH_IRR_NOT_ANNUALISED, MONEY_WEIGHTED_RETURNS_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.BENCH_NAV_END, MONEY_WEIGHTED_RETURNS_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.BENCH_IRR_PLUS, MONEY_WEIGHTED_RETURNS_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.BENCH_IRR_PLUS_NOT_ANNUALISED, MONEY_WEIGHTED_RETURNS_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.SCALING_FACTOR, MONEY_WEIGHTED_RETURNS_GROUP);
//       LOAD-ADJUSTED NET RETURNS GROUP
        GROUP_TRANSLATIONS.put(LOAD_ADJUSTED_GROUP, ATRResource.getString("totalReturn.simulation.results.group.loadAdjustedNetReturn"));

        // These six fields also appear in PERF_INDICATORS_FIELDS under ids 134, 135 and 136, so
        // both tables reach them.
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.PTF_ANNUAL_AFTER_TAX_POST_LIQUIDATION_LOAD_ADJUSTED_RETURN, LOAD_ADJUSTED_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.PTF_AFTER_TAX_POST_LIQUIDATION_LOAD_ADJUSTED_RETURN, LOAD_ADJUSTED_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.PTF_ANNUAL_AFTER_TAX_PRE_LIQUIDATION_LOAD_ADJUSTED_RETURN, LOAD_ADJUSTED_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.PTF_AFTER_TAX_PRE_LIQUIDATION_LOAD_ADJUSTED_RETURN, LOAD_ADJUSTED_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.PTF_ANNUAL_LOAD_ADJUSTED_NET_RETURN, LOAD_ADJUSTED_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.PTF_LOAD_ADJUSTED_NET_RETURN, LOAD_ADJUSTED_GROUP);

//        TOTAL RETURN COMPONENTS
        GROUP_TRANSLATIONS.put(COMPONENT_RETURN_GROUP, ATRResource.getString("totalReturn.simulation.results.group.componentReturns"));

        // These six component fields are the single-field entries of PERF_INDICATORS_FIELDS.
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.PRICE_GROSS_RETURN, COMPONENT_RETURN_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.PRICE_NET_RETURN, COMPONENT_RETURN_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.TOTAL_CAPITAL_GAIN_RETURN, COMPONENT_RETURN_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.INCOME_DIV_RETURN, COMPONENT_RETURN_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.INCOME_MIL_RETURN, COMPONENT_RETURN_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.INCOME_RETURN, COMPONENT_RETURN_GROUP);

//        High Water Mark
        GROUP_TRANSLATIONS.put(HIGH_WATER_MARK_GROUP, ATRResource.getString("totalReturn.simulation.results.group.highWaterMark"));

        // Crystallisation frequency and valuation day are grouped with the high-water mark and its
        // date.
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.HIGH_WATER_MARK, HIGH_WATER_MARK_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.HIGH_WATER_MARK_DATE, HIGH_WATER_MARK_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.CRYSTALLIZATION_FREQUENCY_ID, HIGH_WATER_MARK_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.CRYSTALLIZATION_VAL_DAY_ID, HIGH_WATER_MARK_GROUP);

//      Illiquid Asset   
        GROUP_TRANSLATIONS.put(ILLIQUID_ASSET_GROUP, ATRResource.getString("totalReturn.simulation.results.group.illiquidAsset"));
        
        // Paid-in capital, the DPI, RVPI, TVPI and PIC multiples, commitments and cumulated
        // distributions all go in the illiquid-asset group.
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.PAID_IN_CAPITAL, ILLIQUID_ASSET_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.PAID_IN_CAPITAL_FEE_EXCLUDED, ILLIQUID_ASSET_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.DPI, ILLIQUID_ASSET_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.RVPI, ILLIQUID_ASSET_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.TVPI, ILLIQUID_ASSET_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.PIC_MULTIPLE, ILLIQUID_ASSET_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.COMMITTED_CAPITAL, ILLIQUID_ASSET_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.UNCALLED_COMMITMENT, ILLIQUID_ASSET_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.CUMULATED_DISTRIBUTIONS, ILLIQUID_ASSET_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.CUMULATED_RECALLABLE_ROC, ILLIQUID_ASSET_GROUP);
        FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultsTableType.CUMULATED_NON_RECALLABLE_ROC, ILLIQUID_ASSET_GROUP);

    }

    /**
     * Adds category groups to the static tables once per class load. Only locale.getLanguage() is
     * used, so Locale.GERMANY and Locale.GERMAN both filter on "de" and the country is ignored.
     * After the first call that finishes, later calls return at once, even with another locale, so
     * titles stay in the first caller's language.
     */
    static void init(MoSet moSet, Locale locale) {
        // An early return keeps a second pass from adding the same indicator ids to
        // TOTAL_RETURN_STATISTIC_INDICATORS again.
        if (initialised) {
            return;
        }
        // Reads the language-specific category rows whose ISO code equals the locale's language,
        // which gives at most the categories that have a translation in that language.
        MoList indicatorCategoryMos = moSet.getAll(TIndicatorCategoryLgType.INSTANCE,
                new MoFieldFilter(TIndicatorCategoryLgType.LANGUAGE_ISO_CODE, locale.getLanguage()));
        // If no row matches, the loop does nothing and the flag is still set below, so no category
        // group is added for the rest of the class load.
        for (ManagedObject indicatorCategoryMo: indicatorCategoryMos) {
            fillFieldsGroupAssocForCategory(indicatorCategoryMo, moSet);
        }

        // Reached only once every category has been processed.
        initialised = true;
    }

    /**
     * For one category row, stores the category name as a group title, then sorts each of the
     * category's indicators into one of three cases: it has a gross-return field, it has a
     * per-period result field, or it has neither. For example, an indicator with a gross-return
     * field ends in the statistics list, and its gross, Dietz gross and fees fields show under
     * this category's name.
     */
    private static void fillFieldsGroupAssocForCategory(ManagedObject indicatorCategoryMo, MoSet moSet) {
        // The id is turned into a string so that it can share the key space of the fixed group
        // constants.
        String categoryId = indicatorCategoryMo.get(TIndicatorCategoryType.LG_INSTANCE.getIdField()).toString();
        // Any fixed group whose key equals this id string gets its title replaced by the category
        // name.
        GROUP_TRANSLATIONS.put(categoryId, indicatorCategoryMo.get(TIndicatorCategoryType.LG_INSTANCE.getNameField()));
        // Finds every indicator whose category type id equals this category's id and takes their
        // ids in list order.
        List<Integer> indicatorIds = moSet.getAll(TIndicatorType.INSTANCE,
          new MoFieldFilter(TIndicatorType.CATEGORY_TYPE_ID, indicatorCategoryMo.get(TIndicatorCategoryType.LG_INSTANCE.getIdField())))
          .getValues(TIndicatorType.ID);
        // Each id is unboxed to int, so a null in the ID column would throw here.
        for(int indicatorId: indicatorIds) {
            // A non-null gross-return field is the test for the first case; the Dietz and fees
            // lookups below use the same indicator id.
            Field grossReturnField = GrossReturnResultsTableMapping.getGrossReturnField(indicatorId);
            if (grossReturnField != null){
                // Indicators in this case are counted as statistics indicators and also get their
                // three fields grouped under the category.
                TOTAL_RETURN_STATISTIC_INDICATORS.add(indicatorId);
                FIELDS_GROUP_ASSOCIATIONS.put(grossReturnField, categoryId);
                // These puts run after the static initializer, so they override any fixed group a
                // field already had.
                FIELDS_GROUP_ASSOCIATIONS.put(GrossReturnResultsTableMapping.getDietzGrossReturnField(indicatorId), categoryId);
                FIELDS_GROUP_ASSOCIATIONS.put(GrossReturnResultsTableMapping.getFeesAmountField(indicatorId), categoryId);
                
            } else {
                // Second case: the indicator is turned into a single key and resolved to its field
                // on the per-period indicator type, which TotalReturnResultMapping.findTableField
                // then converts into the results-table field used as the map key.
                Field resultField = TIndicatorInstances.getFieldFromIndicatorKey(KeyBuilder.createSingle(TIndicatorType.INSTANCE, indicatorId), PortfOverPeriodIndicType.INSTANCE);
                // A null result field sends the indicator to the statistics list instead, and no
                // field is grouped for it.
                if (resultField != null) {
                    FIELDS_GROUP_ASSOCIATIONS.put(TotalReturnResultMapping.findTableField(resultField), categoryId);
                } else {
                    //  put the statistics indicators together for the statistics table
                    TOTAL_RETURN_STATISTIC_INDICATORS.add(indicatorId);
                }
            }
        }
    }
}

/*
 * Links GIPS historical characteristic typology objects to the portfolio fields they describe, in
 * both directions. A static map gives the field for each characteristic object, and each field
 * carries its characteristic object as additional data under a private key. The two init methods
 * fill both sides through register. Every lookup, check, field walk and stringification reads what
 * they stored, so they must run first; until then findField and findHistoricalCharacMo return null
 * and the checks return false.
 */
package com.brabetor.metamodel.gips;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.PortfolioTypogenType;
import com.brabetor.metamodel.resources.ModelDescResource;
import com.brabetor.metamodel.typology.internaltypology.MoTInternalTypology;
import com.brabetor.metamodel.typology.internaltypology.TGipsHistoricCharacTypeType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GipsHistoricalDefinition {
    /**
     * Maps each characteristic object to its field; the keys are the typology constants passed to
     * register, so a lookup succeeds only for an object equal to one of them. Only register writes
     * to it.
     */
    private static final Map<ManagedObject, Field> entityFieldByCharacMo = new HashMap<ManagedObject, Field>();
    /**
     * Key under which register attaches the characteristic object to each field;
     * findHistoricalCharacMo reads it back, giving the reverse direction without a second map.
     */
    private static final KeyInfo<ManagedObject> KEY = TypeKeyInfoGenerator.createKey();

    /**
     * Registers one portfolio field per typology constant; afterwards each listed PortfolioType
     * field reports isVersioned true, and findField resolves the constant's id to that field.
     */
    public static void initPortfolioCharac() {
        register(TGipsHistoricCharacTypeType.MO_PTF_NAME, PortfolioType.NAME);
        register(TGipsHistoricCharacTypeType.MO_PTF_AUDITOR, PortfolioType.AUDITOR_ID);
        register(TGipsHistoricCharacTypeType.MO_PTF_CHIEF_MANAGER, PortfolioType.CHIEF_MANAGER_ID);
        register(TGipsHistoricCharacTypeType.MO_PTF_CLIENT, PortfolioType.CLI_T_ID);
        register(TGipsHistoricCharacTypeType.MO_PTF_COB_CATEGORY, PortfolioType.COB_CATEGORY_TYPE_ID);
        register(TGipsHistoricCharacTypeType.MO_PTF_COUNTRY, PortfolioType.COUNTRY_ID);
        register(TGipsHistoricCharacTypeType.MO_PTF_CCY_DATA_PROVIDER, PortfolioType.CUR_DATA_PROVIDER_ID);
        register(TGipsHistoricCharacTypeType.MO_PTF_CUSTODIAN, PortfolioType.CUSTODIAN_ID);
        register(TGipsHistoricCharacTypeType.MO_PTF_FREE_CHARAC_1, PortfolioType.FREE_CARAC_1);
        register(TGipsHistoricCharacTypeType.MO_PTF_FREE_CHARAC_2, PortfolioType.FREE_CARAC_2);
        register(TGipsHistoricCharacTypeType.MO_PTF_FREE_CHARAC_3, PortfolioType.FREE_CARAC_3);
        register(TGipsHistoricCharacTypeType.MO_PTF_FREE_CHARAC_4, PortfolioType.FREE_CARAC_4);
        register(TGipsHistoricCharacTypeType.MO_PTF_FREE_CHARAC_5, PortfolioType.FREE_CARAC_5);
        register(TGipsHistoricCharacTypeType.MO_PTF_FREE_DATE_1, PortfolioType.FREE_DATE_1);
        register(TGipsHistoricCharacTypeType.MO_PTF_FREE_DATE_2, PortfolioType.FREE_DATE_2);
        register(TGipsHistoricCharacTypeType.MO_PTF_FREE_DATE_3, PortfolioType.FREE_DATE_3);
        register(TGipsHistoricCharacTypeType.MO_PTF_FREE_DATE_4, PortfolioType.FREE_DATE_4);
        register(TGipsHistoricCharacTypeType.MO_PTF_FREE_DATE_5, PortfolioType.FREE_DATE_5);
        register(TGipsHistoricCharacTypeType.MO_PTF_FREE_NUM_1, PortfolioType.FREE_NUM_1);
        register(TGipsHistoricCharacTypeType.MO_PTF_FREE_NUM_2, PortfolioType.FREE_NUM_2);
        register(TGipsHistoricCharacTypeType.MO_PTF_FREE_NUM_3, PortfolioType.FREE_NUM_3);
        register(TGipsHistoricCharacTypeType.MO_PTF_FUND_MANAGER_2, PortfolioType.FUND_MANAGER_ID2);
        register(TGipsHistoricCharacTypeType.MO_PTF_FUND_MANAGER_3, PortfolioType.FUND_MANAGER_ID3);
        register(TGipsHistoricCharacTypeType.MO_PTF_FUND_TYPE, PortfolioType.FUND_TYPE_ID);
        register(TGipsHistoricCharacTypeType.MO_PTF_GUARANTEE_TYPE, PortfolioType.GUARANTEE_TYPE_ID);
        register(TGipsHistoricCharacTypeType.MO_PTF_JURIDICAL_ENTITY, PortfolioType.JUR_T_ID);
        register(TGipsHistoricCharacTypeType.MO_PTF_JURIDICAL_RIGHT, PortfolioType.JURIDICAL_RIGHT_ID);
        register(TGipsHistoricCharacTypeType.MO_PTF_JURIDICAL_TYPE, PortfolioType.JURIDICAL_TYPE_ID);
        register(TGipsHistoricCharacTypeType.MO_PTF_MAIN_MANAGER, PortfolioType.MAIN_MANAGER_ID);
        register(TGipsHistoricCharacTypeType.MO_PTF_MANAGE_STYPE, PortfolioType.MANAG_STYLE_ID);
        register(TGipsHistoricCharacTypeType.MO_PTF_MANAGE_FORM, PortfolioType.MANAGE_FORM_ID);
        register(TGipsHistoricCharacTypeType.MO_PTF_MANAGER, PortfolioType.MANAGE_T_ID);
        register(TGipsHistoricCharacTypeType.MO_PTF_MANAGE_PROCESS, PortfolioType.MANAGEMENT_PROCESS_ID);
        register(TGipsHistoricCharacTypeType.MO_PTF_MANAGE_TYPE, PortfolioType.MANAGEMENT_TYPE_ID);
        register(TGipsHistoricCharacTypeType.MO_PTF_GUARANTEE_END_DATE, PortfolioType.PORTF_GUARANTEE_END_DATE);
        register(TGipsHistoricCharacTypeType.MO_PTF_GUARANTEE_LEVEL, PortfolioType.PORTF_GUARANTEE_LEVEL);
        register(TGipsHistoricCharacTypeType.MO_PTF_PRESIDENT, PortfolioType.PRESIDENT_ID);
        register(TGipsHistoricCharacTypeType.MO_PTF_REPORT_ANALYST, PortfolioType.REPORT_ANALYST_ID);
        register(TGipsHistoricCharacTypeType.MO_PTF_VALORISATOR, PortfolioType.VALORISATOR_T_ID);
        register(TGipsHistoricCharacTypeType.MO_PTF_JURIDICAL_FORM_TYPE, PortfolioType.JURIDICAL_FORM_TYPE_ID);
        register(TGipsHistoricCharacTypeType.MO_PTF_CALENDAR, PortfolioType.CALENDAR_ID);
        register(TGipsHistoricCharacTypeType.MO_PTF_FREQUENCY, PortfolioType.FREQUENCY_ID);
        register(TGipsHistoricCharacTypeType.MO_PTF_INSTR_DATA_PROVIDER, PortfolioType.INSTR_DATA_PROVIDER_ID);
        register(TGipsHistoricCharacTypeType.MO_PTF_CLIENT_TYPE, PortfolioType.CLIENT_TYPE_ID);
        register(TGipsHistoricCharacTypeType.MO_PTF_RISK_LEVEL, PortfolioType.PORTF_RISK_LEVEL);
        register(TGipsHistoricCharacTypeType.MO_PTF_DISCRETIONARY, PortfolioType.DISCRETIONARY_TYPE);
        register(TGipsHistoricCharacTypeType.MO_PTF_FEE_PAYING, PortfolioType.FEE_PAYING_TYPE);
        register(TGipsHistoricCharacTypeType.MO_PTF_BUNDLED_FEE, PortfolioType.BUNDLED_FEE);
        register(TGipsHistoricCharacTypeType.MO_PTF_RESTRUCTURING, PortfolioType.RESTRUCTURING_TYPE);
        register(TGipsHistoricCharacTypeType.MO_PTF_RETURNS_TYPE, PortfolioType.RETURNS_TYPE);
        register(TGipsHistoricCharacTypeType.MO_PTF_BENCHMARK, PortfolioType.BENCH_ID);
        register(TGipsHistoricCharacTypeType.MO_PTF_STRATEGY_DESC, PortfolioType.STRATEGY_DESCRIPTION);
        register(TGipsHistoricCharacTypeType.MO_PTF_SOURCE_HOLDING, PortfolioType.SOURCE_HOLDING_ID);
        register(TGipsHistoricCharacTypeType.MO_PTF_NAV_PRICE_ASSOC, PortfolioType.NAV_PRICE_ASSOC_ID);
        register(TGipsHistoricCharacTypeType.MO_GIPS_MINIMUM_ACCOUNT_SIZE, PortfolioType.GIPS_MINIMUM_ACCOUNT_SIZE);
        register(TGipsHistoricCharacTypeType.MO_GIPS_MAXIMUM_ACCOUNT_SIZE, PortfolioType.GIPS_MAXIMUM_ACCOUNT_SIZE);
        register(TGipsHistoricCharacTypeType.MO_GIPS_BENCH, PortfolioType.GIPS_BENCH_ID);
        register(TGipsHistoricCharacTypeType.MO_LOM_BENCH, PortfolioType.LOM_BENCH_ID);
        register(TGipsHistoricCharacTypeType.MO_LOM_PTF_SOURCE_HOLDING, PortfolioType.LOM_SOURCE_HOLDING_ID);
        register(TGipsHistoricCharacTypeType.MO_TDRV_FACTOR, PortfolioType.TDRV_FACTOR);
        // These five shared-category entries are the ones isSharedCategoryField recognises; a new
        // shared category registered here is not counted there unless it is added to that check as
        // well.
        register(TGipsHistoricCharacTypeType.MO_PTF_SHARED_CATEGORY_1, PortfolioType.SHARED_CATEGORY_1);
        register(TGipsHistoricCharacTypeType.MO_PTF_SHARED_CATEGORY_2, PortfolioType.SHARED_CATEGORY_2);
        register(TGipsHistoricCharacTypeType.MO_PTF_SHARED_CATEGORY_3, PortfolioType.SHARED_CATEGORY_3);
        register(TGipsHistoricCharacTypeType.MO_PTF_SHARED_CATEGORY_4, PortfolioType.SHARED_CATEGORY_4);
        register(TGipsHistoricCharacTypeType.MO_PTF_SHARED_CATEGORY_5, PortfolioType.SHARED_CATEGORY_5);
    }

    /**
     * Registers the unlimited characteristic against the typogen value field; since register is
     * private and this is its only call with MO_ILLIMITED, this is the only field for which
     * isIllimitedField can return true.
     */
    public static void initPortfolioTypogen() {
        register(TGipsHistoricCharacTypeType.MO_ILLIMITED, PortfolioTypogenType.TYPOGEN_VALUE_ID);
    }

    /**
     * Writes both directions of the link; registering the same characteristic again replaces its
     * map entry, so the map keeps one field per characteristic.
     */
    private static void register(MoTInternalTypology characMo, Field entityField) {
        entityFieldByCharacMo.put(characMo, entityField);
        entityField.registerAdditionalData(KEY, characMo);
    }

    /**
     * Resolves an id in two steps: it scans the typology's initial objects for one whose ID equals
     * characId, then looks that object up in the map. It returns null when no object has the id or
     * when the matching object was never registered. If several objects match, only the first is
     * used.
     */
    public static Field findField(Integer characId) {
        List<ManagedObject> characMos = MoUtils.filter(TGipsHistoricCharacTypeType.INSTANCE.getInitialMos(), TGipsHistoricCharacTypeType.ID, characId);
        if (characMos.isEmpty()) {
            return null;
        }
        ManagedObject characMo = characMos.get(0);
        return entityFieldByCharacMo.get(characMo);
    }

    /**
     * True for any field that went through register, because register is what attaches the
     * characteristic object.
     */
    public static boolean isVersioned(Field field) {
        return findHistoricalCharacMo(field) != null;
    }

    /**
     * Returns the object attached by register, or null for a field that was never registered.
     */
    public static ManagedObject findHistoricalCharacMo(Field field) {
        return KEY.getAdditionalData(field);
    }

    /**
     * Compares the id directly with the unlimited constant's id, so it does not depend on the init
     * methods having run.
     */
    public static boolean isIllimitedCharac(Integer characId) {
        return TGipsHistoricCharacTypeType.MO_ILLIMITED.getId().equals(characId);
    }

    public static boolean isIllimitedField(Field field) {
        ManagedObject historicalCharacMo = findHistoricalCharacMo(field);
        if (historicalCharacMo == null) {
            return false;
        }
        // True only when the field was registered against the unlimited constant, which is the
        // typogen value field once initPortfolioTypogen has run.
        return TGipsHistoricCharacTypeType.MO_ILLIMITED.getId().equals(historicalCharacMo.get(TGipsHistoricCharacTypeType.ID));
    }

    /**
     * Checks the attached object's ID against the five shared-category constants. For example,
     * SHARED_CATEGORY_3, registered as MO_PTF_SHARED_CATEGORY_3, yields true, while FREE_CARAC_3
     * yields false. Unregistered fields return false.
     */
    public static boolean isSharedCategoryField(Field field) {
        ManagedObject historicalCharacMo = findHistoricalCharacMo(field);
        if (historicalCharacMo == null) {
            return false;
        }
        Integer id = historicalCharacMo.get(TGipsHistoricCharacTypeType.ID);
        return TGipsHistoricCharacTypeType.MO_PTF_SHARED_CATEGORY_1.getId().equals(id) ||
                TGipsHistoricCharacTypeType.MO_PTF_SHARED_CATEGORY_2.getId().equals(id) ||
                TGipsHistoricCharacTypeType.MO_PTF_SHARED_CATEGORY_3.getId().equals(id) ||
                TGipsHistoricCharacTypeType.MO_PTF_SHARED_CATEGORY_4.getId().equals(id) ||
                TGipsHistoricCharacTypeType.MO_PTF_SHARED_CATEGORY_5.getId().equals(id);

    }

    /**
     * Callback for processField, called once for each registered field.
     */
    public interface Processor {
        void process(Field field);
    }

    /**
     * Visits the field of each registered characteristic in HashMap order, which is unspecified,
     * so processors must not rely on sequence. Nothing is visited before the init methods run.
     */
    public static void processField(Processor processor) {
        for (Field field : entityFieldByCharacMo.values()) {
            processor.process(field);
        }
    }

    /**
     * Renders a characteristic object for display. A registered object becomes the translated
     * label of its field, an unregistered one falls back to its external code, and null becomes an
     * empty string.
     */
    public static class CharacStringifier implements MoStringifier {
        @Override
        public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
            if (mo == null) {
                return "";
            }
            Field field = entityFieldByCharacMo.get(mo);
            if (field == null) {
                return mo.get(TGipsHistoricCharacTypeType.EXT_CODE);
            }
            // The locale is taken from the object set, so the same object can render differently
            // in sets with different locales.
            ModelDescResource resource = ModelDescResource.getResource(moSet.getCurrentLocale());
            return resource.translate(field);
        }
    }
}

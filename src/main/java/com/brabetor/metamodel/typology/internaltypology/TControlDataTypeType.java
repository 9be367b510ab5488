/*
 * Defines the control-data typology and links each analytic code to the KeyRatesType fields that
 * hold its values. Twelve codes are registered through ControlDataTypeMo, whose constructor sets
 * ID and EXT_CODE and adds the object to the builder. Seven analytics are public constants, and
 * the five curve and rate codes are built in the static block, which then builds the id-to-fields
 * map that get reads. The predicates single out yield to worst for percent formatting and OAS or
 * LOAS for Bp.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.metamodel.instrument.KeyRatesType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TControlDataTypeType {

    public static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TControlDataType", 40);
    public static final ObjectType INSTANCE = builder.getObjectType();
    public static final IntegerField ID  = builder.getIdField();
    public static final StringField EXT_CODE  = builder.getExtCodeField();

    private final static int YIELD_TO_WORST = 1;
    private final static int OAS = 2;
    private final static int LOAS = 3;
    private final static int OAD = 4;
    private final static int OASD = 5;
    private final static int KRD_SUM = 6;
    private final static int LKRD_SUM = 7;
    private final static int GOV_YIELD_CURVE = 8;
    private final static int SWAP_CURVE = 9;
    private final static int REAL_YIELD_CURVE = 10;
    private final static int CURRENCY_RATES = 11;
    private final static int RISK_FREE_RATE = 12;

    /**
     * Returns false for a managed object of any other type instead of reading its ID; otherwise it
     * delegates to the Integer overload. The object itself must not be null.
     */
    public static boolean isFormatPercentRequired(ManagedObject controlDataTypeMo) {
        if(!controlDataTypeMo.getObjectType().equals(INSTANCE)) {
            return false;
        }
        return isFormatPercentRequired(controlDataTypeMo.get(ID));
    }

    /**
     * True only for code 1. A null id gives false because equals is called on the constant's id,
     * not on the argument.
     */
    public static boolean isFormatPercentRequired(Integer dataControlTypeId) {
        return MO_YIELD_TO_WORST.getId().equals(dataControlTypeId);
    }

    /**
     * Uses the same type guard as isFormatPercentRequired. Returns true for OAS (2) or LOAS (3);
     * for example, an ID of 4 gives false.
     */
    public static boolean isBpRequired(ManagedObject controlDataTypeMo) {
        if(!controlDataTypeMo.getObjectType().equals(INSTANCE)) {
            return false;
        }
        return MO_OAS.getId().equals(controlDataTypeMo.get(ID)) || MO_LOAS.getId().equals(controlDataTypeMo.get(ID));
    }

    public static class ControlDataTypeMo extends WritableManagedObject {

        /**
         * Sets ID and EXT_CODE before builder.add so the builder receives a complete object. ID
         * here is the outer static field, which is initialized before any constant below
         * constructs one.
         */
        public ControlDataTypeMo(InternalTypologyTypeBuilder builder, int id, String extCode) {
            super(builder.getObjectType());
            set(ID, id);
            set(EXT_CODE, extCode);
            builder.add(this);
        }

        public Integer getId(){
            return get(ID);
        }
    }

    /**
     * Scans INSTANCE.getInitialMos() linearly and returns the EXT_CODE of the first match. A null
     * id, or an id with no match, gives an empty string rather than null.
     */
    public static String getExtCode(Integer id) {
        if (id == null) {
            return "";
        }
        List<ManagedObject> initialMos = INSTANCE.getInitialMos();
        for (ManagedObject initialMo : initialMos) {
            if (id.equals(initialMo.get(ID))) {
                return initialMo.get(EXT_CODE);
            }
        }
        return "";
    }

    /**
     * Builds a new list on each call. It holds the seven analytic codes, 1 to 7, in code order,
     * matching the initial capacity, and leaves out the curve and rate codes.
     */
    public static List <ControlDataTypeMo> getAnalytics() {
        List<ControlDataTypeMo> controlDataTypeMos = new ArrayList<ControlDataTypeMo>(7);
        controlDataTypeMos.add(MO_YIELD_TO_WORST);
        controlDataTypeMos.add(MO_OAS);
        controlDataTypeMos.add(MO_LOAS);
        controlDataTypeMos.add(MO_OAD);
        controlDataTypeMos.add(MO_OASD);
        controlDataTypeMos.add(MO_KRD_SUM);
        controlDataTypeMos.add(MO_LKRD_SUM);
        return controlDataTypeMos;
    }

    /**
     * Assigned in the static block below rather than here, because building it reads the MO
     * constants, which must be constructed first.
     */
    private static final MultiValuesHashMap<Integer, DoubleField> controlDataFields;

    public static final ControlDataTypeMo MO_YIELD_TO_WORST = new ControlDataTypeMo(builder, YIELD_TO_WORST, "yieldToWorst");
    public static final ControlDataTypeMo MO_OAS = new ControlDataTypeMo(builder, OAS, "oas");
    public static final ControlDataTypeMo MO_LOAS = new ControlDataTypeMo(builder, LOAS, "loas");
    public static final ControlDataTypeMo MO_OAD = new ControlDataTypeMo(builder, OAD, "oad");
    public static final ControlDataTypeMo MO_OASD = new ControlDataTypeMo(builder, OASD, "oasd");
    public static final ControlDataTypeMo MO_KRD_SUM = new ControlDataTypeMo(builder, KRD_SUM, "krdSum");
    public static final ControlDataTypeMo MO_LKRD_SUM = new ControlDataTypeMo(builder, LKRD_SUM, "lkrdSum");

    static {
        new ControlDataTypeMo(builder, GOV_YIELD_CURVE, "govYieldCurve");
        new ControlDataTypeMo(builder, SWAP_CURVE, "swapCurve");
        new ControlDataTypeMo(builder, REAL_YIELD_CURVE, "realYieldCurve");
        new ControlDataTypeMo(builder, CURRENCY_RATES, "currencyRates");
        new ControlDataTypeMo(builder, RISK_FREE_RATE, "riskFreeRate");
        // Must stay last in this block. createFieldsByControlDataType calls getId on the constants
        // above, which are still null until their initializers have run.
        controlDataFields = createFieldsByControlDataType();
    }

    /**
     * Looks up the fields for an id in the map built at class initialization; codes 8 to 12 have
     * no entries.
     */
    public static List<DoubleField> get(Integer controlDataTypeId) {
        return controlDataFields.get(controlDataTypeId);
    }

    /**
     * Codes 1 to 5 each map to a single KeyRatesType field, while KRD_SUM and LKRD_SUM each map to
     * 19 tenor fields, from 1W to 50Y. Each call builds a fresh map.
     */
    public static MultiValuesHashMap<Integer, DoubleField> createFieldsByControlDataType() {
        MultiValuesHashMap<Integer, DoubleField> map = new MultiValuesHashMap<Integer, DoubleField>();
        map.add(MO_YIELD_TO_WORST.getId(), KeyRatesType.YIELD_TO_WORST);
        map.add(MO_OAS.getId(), KeyRatesType.OAS);
        map.add(MO_LOAS.getId(), KeyRatesType.LOAS);
        map.add(MO_OAD.getId(), KeyRatesType.OAD);
        map.add(MO_OASD.getId(), KeyRatesType.OASD);
        map.addAll(MO_KRD_SUM.getId(), Arrays.asList(KeyRatesType.KRD_1W, KeyRatesType.KRD_1M, KeyRatesType.KRD_2M, KeyRatesType.KRD_3M, KeyRatesType.KRD_6M, KeyRatesType.KRD_9M, KeyRatesType.KRD_1Y, KeyRatesType.KRD_2Y, KeyRatesType.KRD_3Y, KeyRatesType.KRD_4Y, KeyRatesType.KRD_5Y, KeyRatesType.KRD_7Y, KeyRatesType.KRD_10Y, KeyRatesType.KRD_15Y, KeyRatesType.KRD_20Y, KeyRatesType.KRD_25Y, KeyRatesType.KRD_30Y, KeyRatesType.KRD_40Y, KeyRatesType.KRD_50Y));
        map.addAll(MO_LKRD_SUM.getId(), Arrays.asList(KeyRatesType.LKRD_1W, KeyRatesType.LKRD_1M, KeyRatesType.LKRD_2M, KeyRatesType.LKRD_3M, KeyRatesType.LKRD_6M, KeyRatesType.LKRD_9M, KeyRatesType.LKRD_1Y, KeyRatesType.LKRD_2Y, KeyRatesType.LKRD_3Y, KeyRatesType.LKRD_4Y, KeyRatesType.LKRD_5Y, KeyRatesType.LKRD_7Y, KeyRatesType.LKRD_10Y, KeyRatesType.LKRD_15Y, KeyRatesType.LKRD_20Y, KeyRatesType.LKRD_25Y, KeyRatesType.LKRD_30Y, KeyRatesType.LKRD_40Y, KeyRatesType.LKRD_50Y));
        return map;
    }
}

/*
 * Declares the risk factor object type (table RISK_FACTOR), a fixed set of built-in factors with
 * negative ids, and static helpers that classify factor ids and records. A factor may carry a
 * currency, a yield curve, a maturity, an instrument or a specific-spread segment. A record with a
 * curve but no maturity counts as an aggregated curve factor, and the two filters select exactly
 * that set or its complement. Each MoRiskFactorType constructor adds its record to the shared
 * builder, so textual static order must create the builder and the ID and TYPE_ID fields before
 * any record.
 */
package com.brabetor.metamodel.risk;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.IsNotNullFilter;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.mo.utils.filter.OrFilter;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.functions.rate.YieldCurveType;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.internaltypology.TRiskFactorTypeType;
import com.brabetor.metamodel.typology.internaltypology.TSpecificSpreadSegmentType;
import com.brabetor.metamodel.typology.utils.CurrencyIsoCodeStringifier;

import java.util.Arrays;
import java.util.List;

public class RiskFactorType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("RiskFactor").setTableName("RISK_FACTOR");

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();
    public static final LinkField TYPE_ID = FieldFactory.init(builder, "typeId", "TYPE_ID").setNullAllowed(false).asSoftLink(TRiskFactorTypeType.INSTANCE);
    public static final LinkField CURRENCY_ID = FieldFactory.init(builder, "currencyId", "CURRENCY_ID").setNullAllowed(true).asLink(TCurrencyType.INSTANCE);
    public static final LinkField CURVE_ID = FieldFactory.init(builder, "curveId", "CURVE_ID").setNullAllowed(true).asLink(YieldCurveType.INSTANCE);
    public static final DoubleField MATURITY = FieldFactory.init(builder, "maturity", "MATURITY").setNullAllowed(true).asDouble();
    public static final LinkField INSTR_ID = FieldFactory.init(builder, "instrId", "INSTR_ID").setNullAllowed(true).asLink(ATTRInstrRefType.INSTANCE);
    public static final LinkField SPECIFIC_SEGMENT_ID = FieldFactory.init(builder, "specificSegmentId", "SPECIFIC_SEGMENT_ID").setNullAllowed(true)
            .asSoftLink(TSpecificSpreadSegmentType.INSTANCE);
    public static final IntegerField SPECIFIC_SEGMENT_VALUE_ID = FieldFactory.init(builder, "specificSegmentValueId", "SPECIFIC_SEGMENT_VALUE_ID")
            .setNullAllowed(true).asInteger();

    /**
     * Sentinel id tested by isAllTypesAggregated; it is in neither the total-level list nor the
     * systematic list.
     */
    public static final int ALL_AGGREGATED = -1000;

    public static final int SYSTEMATIC_TOTAL = 0;

    /**
     * Ids -1 to -8 of the individual built-in factors; each is registered below with its own
     * TYPE_ID value.
     */
    public static final int CURRENCY_TYPE = -1;
    public static final int DURATION_TYPE = -2;
    public static final int GOV_CURVE_TYPE = -3;
    public static final int SWAP_CURVE_TYPE = -4;
    public static final int SYSTEMATIC_SPREAD_TYPE = -5;
    public static final int SPECIFIC_SPREAD_TYPE = -6;
    public static final int PAYDOWN_TYPE = -7;
    public static final int INFLATION_SURPRISE_TYPE = -8;

    static {
        builder.addKey(ID);
        builder.createIndexFromPk();
        // No two factors may share all seven of type, currency, curve, maturity, instrument,
        // segment and segment value.
        builder.createIndexUnique("RISK_FACTOR_IDX1").add(TYPE_ID).add(CURRENCY_ID).add(CURVE_ID).add(MATURITY).add(INSTR_ID).add(SPECIFIC_SEGMENT_ID)
                .add(SPECIFIC_SEGMENT_VALUE_ID);

        // CURRENCY_ID is stringified through a link stringifier that wraps
        // CurrencyIsoCodeStringifier.
        FieldStringifiers.registerStringifier(CURRENCY_ID, new MoLinkStringifier(CURRENCY_ID, new CurrencyIsoCodeStringifier()));
    }

    /**
     * Unlike the other built-ins, which the block below creates without keeping them, this record
     * stays reachable as a field: id -6, TYPE_ID 5.
     */
    public static final MoRiskFactorType MO_TYPE_SPECIFIC_SPREAD = new MoRiskFactorType(SPECIFIC_SPREAD_TYPE, 5);

    // Remaining built-in risk factors, registered with the builder by their constructor
    static {
        new MoRiskFactorType(SYSTEMATIC_TOTAL, -2);
        new MoRiskFactorType(ALL_AGGREGATED, -1);
        new MoRiskFactorType(CURRENCY_TYPE, 0);
        new MoRiskFactorType(DURATION_TYPE, 1);
        new MoRiskFactorType(GOV_CURVE_TYPE, 2);
        new MoRiskFactorType(SWAP_CURVE_TYPE, 3);
        new MoRiskFactorType(SYSTEMATIC_SPREAD_TYPE, 4);
        new MoRiskFactorType(PAYDOWN_TYPE, 6);
        new MoRiskFactorType(INFLATION_SURPRISE_TYPE, 7);
    }

    /**
     * Built-in factor record: the first constructor argument becomes ID, the second the TYPE_ID
     * soft link, e.g. (-6, 5) for specific spread.
     */
    public static class MoRiskFactorType extends WritableManagedObject {

        public MoRiskFactorType(int id, int typeId) {
            super(INSTANCE);
            set(ID, id);
            set(TYPE_ID, typeId);
            builder.add(this);
        }

        public Integer getId() {
            return get(ID);
        }
    }

    /**
     * The seven systematic ids are the total-level list minus SPECIFIC_SPREAD_TYPE.
     */
    private static final List<Integer> SYSTEMATIC_FACTOR_IDS = Arrays.asList(CURRENCY_TYPE, DURATION_TYPE, GOV_CURVE_TYPE, SWAP_CURVE_TYPE,
            SYSTEMATIC_SPREAD_TYPE, PAYDOWN_TYPE, INFLATION_SURPRISE_TYPE);

    /**
     * True only when the id equals ALL_AGGREGATED (-1000).
     */
    public static boolean isAllTypesAggregated(Integer riskFactorId) {
        return IntegerUtils.equals(Integer.valueOf(ALL_AGGREGATED), riskFactorId);
    }

    /**
     * Matches the eight ids -1 to -8, so -6 is total-level while 0 and -1000 are not; a null id
     * gives false.
     */
    public static boolean isTotalLevelFactor(Integer riskFactorId) {
        return getTotalLevelFactorIds().contains(riskFactorId);
    }

    /**
     * Builds a new fixed-size list on each call, so a caller can't alter the shared set but also
     * can't add to the result.
     */
    public static List<Integer> getTotalLevelFactorIds() {
        return Arrays.asList(CURRENCY_TYPE, DURATION_TYPE, GOV_CURVE_TYPE, SWAP_CURVE_TYPE, SYSTEMATIC_SPREAD_TYPE,
                SPECIFIC_SPREAD_TYPE, PAYDOWN_TYPE, INFLATION_SURPRISE_TYPE);
    }

    /**
     * Same as isTotalLevelFactor except that -6 (specific spread) gives false.
     */
    public static boolean isSystematicFactor(Integer riskFactorId) {
        return SYSTEMATIC_FACTOR_IDS.contains(riskFactorId);
    }

    /**
     * Matches on type, curve and currency only, ignoring maturity and instrument; a null sub
     * factor gives false. Example: type 3, curve 12, currency 5 at maturity 2.0 matches an
     * aggregated record with type 3, curve 12, currency 5 and no maturity.
     */
    public static boolean isAggregatedSubCurveFactor(ManagedObject subRiskFactorMo, ManagedObject aggregatedCurveFactorMo) {
        if (subRiskFactorMo == null) {
            return false;
        }
        return IntegerUtils.equals(subRiskFactorMo.get(TYPE_ID), aggregatedCurveFactorMo.get(TYPE_ID))
                && IntegerUtils.equals(subRiskFactorMo.get(CURVE_ID), aggregatedCurveFactorMo.get(CURVE_ID))
                && IntegerUtils.equals(subRiskFactorMo.get(CURRENCY_ID), aggregatedCurveFactorMo.get(CURRENCY_ID));
    }

    public static boolean isAggregatedCurveFactor(ManagedObject riskFactorMo) {
        if (riskFactorMo == null) {
            return false;
        }

        // A curve with no maturity is aggregated; a curve point with a maturity, or any factor
        // without a curve, is not.
        return riskFactorMo.get(CURVE_ID) != null && riskFactorMo.get(MATURITY) == null;
    }

    public static MoFilter getNonAggregatedRiskFactorFilter() {
        // Exact complement of getAggregatedRiskFactorFilter: curve null, or curve and maturity
        // both set.
        return new OrFilter(new IsNullFilter(CURVE_ID), new AndFilter(new IsNotNullFilter(CURVE_ID), new IsNotNullFilter(MATURITY)));
    }

    public static MoFilter getAggregatedRiskFactorFilter() {
        return new AndFilter(new IsNotNullFilter(CURVE_ID), new IsNullFilter(MATURITY));
    }
}

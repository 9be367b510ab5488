/*
 * Defines the fixed set of aggregation modes as an enum and turns each constant into a managed
 * object of the TAggregatMode typology, with an id, an external code and a display order. Class
 * initialization creates the type and its fields, then seeds one object per enum constant and
 * registers a comparator built on ORDER. Callers map a stored id back to a constant with
 * getAggregationModeFromId, or dispatch on it through visit and an AggregatModeVisitor, which
 * receives exactly one callback per call.
 */
package com.brabetor.metamodel.typology.generic;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.utils.Comparators;
import com.brabetor.core.mo.utils.MoComparableProviderImpl;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.typology.internaltypology.EnumInternalTypologyTypeBuilder;

import java.util.Arrays;

public class TAggregatModeType {

    private static final EnumInternalTypologyTypeBuilder builder = new EnumInternalTypologyTypeBuilder("TAggregatMode");
    public static final ObjectType INSTANCE = builder.getObjectType();
    public static final IntegerField ID = builder.getIdField();
    public static final StringField EXT_CODE = builder.getExtCodeField();
    /**
     * ORDER is non-nullable and has to be declared before the static block, because initMo writes
     * it for every seeded constant.
     */
    public static final IntegerField ORDER = FieldFactory.init(builder, "order", "ORDER")
            .setNullAllowed(false).asInteger();

    static {
        // Runs after all the field initializers above; placed earlier, it would seed objects while
        // INSTANCE, ID, EXT_CODE or ORDER are still null.
        builder.initialiseMos(AggregationMode.values());
        // The comparator is built on ORDER, whose values run from MEAN at 0 through HARMONIC_MEAN
        // at 1 up to COUNT at 8, independent of the ids.
        Comparators.registerComparator(INSTANCE, new MoComparableProviderImpl(ORDER));
    }

    /**
     * Each constant carries its id, external code and order; the ids 0 to 8 follow declaration
     * order, while the order values do not.
     */
    public enum AggregationMode implements EnumInternalTypologyTypeBuilder.EnumMoType {
        SUM(0, "sum", 7),
        WEIGHTED_AVERAGE(1, "weightedAverage", 3),
        HARMONIC_MEAN(2, "harmonicMean", 1),
        WEIGHTED_HARMONIC_MEAN(3, "weightedHarmonicMean", 2),
        MEAN(4, "mean", 0),
        COUNT(5, "number", 8),
        MEDIAN(6, "median", 4),
        MIN(7, "min", 5),
        MAX(8, "max", 6);

        private final Integer typeId;

        private final String extCode;

        private final Integer order;

        AggregationMode(Integer typeId, String extCode, Integer order) {
            this.typeId = typeId;
            this.extCode = extCode;

            this.order = order;
        }

        @Override
        public Integer getId() {
            return typeId;
        }

        @Override
        public ManagedObject initMo() {
            return ManagedObjectBuilder.init(INSTANCE)
                    .<Integer>set(ID, typeId)
                    .<String>set(EXT_CODE, extCode)
                    .set(ORDER, order)
                    .getMo();
        }

    }

    /**
     * Linear scan over the constants comparing ids with IntegerUtils.equals; returns null for a
     * null id or for an id that no constant has, such as 9.
     */
    public static AggregationMode getAggregationModeFromId(Integer aggregatModeId) {
        if (aggregatModeId == null) {
            return null;
        }
        return Arrays.stream(AggregationMode.values())
                .filter(aggregationMode -> IntegerUtils.equals(aggregatModeId, aggregationMode.getId()))
                .findFirst()
                .orElse(null);
    }

    /**
     * Resolves the id like getAggregationModeFromId but calls equals on each constant's id, so a
     * null argument matches nothing and leads to visitNull.
     */
    public static void visit(Integer aggregatModeId, AggregatModeVisitor visitor) {
        AggregationMode aggregationMode = null;
        for (AggregationMode mode : AggregationMode.values()) {
            if (mode.getId().equals(aggregatModeId)) {
                aggregationMode = mode;
                break;
            }
        }

        if (aggregationMode == null) {
            visitor.visitNull();
            return;
        }
        // Every constant has its own case, so default is reached only by a constant that has no
        // case.
        switch (aggregationMode) {
            case SUM:
                visitor.visitSum();
                break;
            case WEIGHTED_AVERAGE:
                visitor.visitWeightedAverage();
                break;
            case HARMONIC_MEAN:
                visitor.visitHarmonicMean();
                break;
            case WEIGHTED_HARMONIC_MEAN:
                visitor.visitWeightedHarmonicMean();
                break;
            case MEAN:
                visitor.visitMean();
                break;
            case MIN:
                visitor.visitMin();
                break;
            case MAX:
                visitor.visitMax();
                break;
            case COUNT:
                visitor.visitCount();
                break;
            case MEDIAN:
                visitor.visitMedian();
                break;
            default:
                visitor.visitNull();
                break;
        }
    }

    /**
     * Callback set for visit; visitNull covers ids that match no constant.
     */
    public interface AggregatModeVisitor {
        void visitSum();

        void visitWeightedAverage();

        void visitHarmonicMean();

        void visitWeightedHarmonicMean();

        void visitMean();

        void visitMin();

        void visitMax();

        void visitCount();

        void visitMedian();

        void visitNull();
    }
}

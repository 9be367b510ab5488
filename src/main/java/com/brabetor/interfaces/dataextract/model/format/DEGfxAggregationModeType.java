/*
 * Defines the fixed typology of aggregation modes as an internal typology object type with an id,
 * an external code and an SQL function name. Five constant objects are created at class load, and
 * a comparator ordering them by id is registered for the type. getExtCode maps an id back to its
 * code, and getCompatibleAggregationModeMos uses a DataType visitor to choose the modes that make
 * sense for a column's data type.
 */
package com.brabetor.interfaces.dataextract.model.format;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.Comparators;
import com.brabetor.core.mo.utils.MoComparableProviderImpl;
import com.brabetor.interfaces.dataextract.model.DataType;
import com.brabetor.metamodel.typology.internaltypology.InternalTypologyTypeBuilder;
import com.brabetor.metamodel.typology.internaltypology.MoTInternalTypology;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DEGfxAggregationModeType {

    /**
     * These ids are both the typology ids of the constant objects below and the case labels in
     * getExtCode.
     */
    private static final int COUNT = 1;
    private static final int SUM = 2;
    private static final int MIN = 3;
    private static final int MAX = 4;
    private static final int AVERAGE = 5;

    private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("DEGfxAggregationMode");

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = builder.getIdField();

    public static final StringField EXT_CODE = builder.getExtCodeField();

    /**
     * Must be declared before the constant objects, since static fields initialise in text order
     * and their constructor writes this field; up to 20 characters, never null.
     */
    public static final StringField SQL_FUNCTION = FieldFactory.init(builder, "sqlFunction", "SQL_FUNCTION").setNullAllowed(false).asString(20);

    public static class MoAggregationModeType extends MoTInternalTypology {

        /**
         * The superclass stores id and external code; the SQL function is set afterwards on the
         * same object.
         */
        public MoAggregationModeType(InternalTypologyTypeBuilder typeBuilder, int id, String extCode, String sqlFunction) {
            super(typeBuilder, id, extCode);
            this.set(DEGfxAggregationModeType.SQL_FUNCTION, sqlFunction);
        }

    }

    /**
     * ********* DATA **********
     */
    public static final MoTInternalTypology MO_COUNT = new MoAggregationModeType(builder, COUNT, "COUNT", "COUNT");
    public static final MoTInternalTypology MO_SUM = new MoAggregationModeType(builder, SUM, "SUM", "SUM");
    public static final MoTInternalTypology MO_MIN = new MoAggregationModeType(builder, MIN, "MIN", "MIN");
    public static final MoTInternalTypology MO_MAX = new MoAggregationModeType(builder, MAX, "MAX", "MAX");
    /**
     * The only mode whose external code ("AVERAGE") differs from its SQL function ("AVG").
     */
    public static final MoTInternalTypology MO_AVERAGE = new MoAggregationModeType(builder, AVERAGE, "AVERAGE", "AVG");

    static {
        //**** COMPARATOR *****

        Comparators.registerComparator(INSTANCE, new MoComparableProviderImpl(ID));
    }

    /**
     * For example 5 returns MO_AVERAGE's code; any id outside 1 to 5 returns an empty string.
     */
    public static String getExtCode(Integer typologyId) {
        switch (typologyId) {
            case COUNT:
                return MO_COUNT.getCode();
            case SUM:
                return MO_SUM.getCode();
            case MIN:
                return MO_MIN.getCode();
            case MAX:
                return MO_MAX.getCode();
            case AVERAGE:
                return MO_AVERAGE.getCode();
            default:
                return "";
        }
    }

    /**
     * Each call builds a fresh list, so callers may change the result freely; if the visit calls
     * no visitor method the list stays empty.
     */
    public static List<ManagedObject> getCompatibleAggregationModeMos(DataType dataType) {
        DefaultValuesVisitor visitor = new DefaultValuesVisitor(new ArrayList<>());
        DataType.visit(dataType, visitor);
        return visitor.getManagedObjectList();
    }


    /**
     * Every visit method clears the list before filling it, so the list holds only the modes for
     * the last type visited.
     */
    private static class DefaultValuesVisitor implements DataType.Visitor {

        private final List<ManagedObject> managedObjectList;

        private DefaultValuesVisitor(List<ManagedObject> managedObjectList) {
            this.managedObjectList = managedObjectList;
        }

        @Override
        public void visitInteger() {
            managedObjectList.clear();
            // Numeric types get all five modes, in the order MAX, MIN, COUNT, SUM, AVERAGE.
            managedObjectList.addAll(Arrays.asList(MO_MAX, MO_MIN, MO_COUNT, MO_SUM, MO_AVERAGE));
        }

        @Override
        public void visitDouble() {
            managedObjectList.clear();
            managedObjectList.addAll(Arrays.asList(MO_MAX, MO_MIN, MO_COUNT, MO_SUM, MO_AVERAGE));
        }

        @Override
        public void visitBoolean() {
            managedObjectList.clear();
            managedObjectList.addAll(Arrays.asList(MO_MAX, MO_MIN, MO_COUNT, MO_SUM, MO_AVERAGE));
        }

        @Override
        public void visitDate() {
            managedObjectList.clear();
            // Dates and strings exclude SUM and AVERAGE, keeping MAX, MIN and COUNT.
            managedObjectList.addAll(Arrays.asList(MO_MAX, MO_MIN, MO_COUNT));
        }

        @Override
        public void visitString() {
            managedObjectList.clear();
            managedObjectList.addAll(Arrays.asList(MO_MAX, MO_MIN, MO_COUNT));
        }

        public List<ManagedObject> getManagedObjectList() {
            return managedObjectList;
        }
    }
}

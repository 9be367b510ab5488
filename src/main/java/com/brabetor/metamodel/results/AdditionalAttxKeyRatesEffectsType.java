/*
 * Declares the metamodel type "AdditionalAttxKeyRatesEffectsType", which is not stored in the
 * database. It has a non-null long ID, six percent-formatted contribution, weight and return
 * values, and six boolean switches. All constants register on one shared builder in declaration
 * order. Unlike AttrAccountingEffectsType, this class adds no key and no index.
 */
package com.brabetor.metamodel.results;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.LongField;

public class AdditionalAttxKeyRatesEffectsType {

    /**
     * Its type name keeps the "Type" suffix, unlike the other result types shown, so any lookup by
     * name must use this exact string.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("AdditionalAttxKeyRatesEffectsType").setNotInDatabase();

    public static final ObjectType INSTANCE = builder.getObjectType();
    /**
     * Marked non-nullable with setNullAllowed(false) before asLong() turns the definition into a
     * LongField. Here the property name and column name are both "id"/"ID".
     */
    public static final LongField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asLong();
    public static final DoubleField BRINSON_PTF_CONTRIB = FieldFactory.init(builder, "brinsonPtfContrib", "BRINSON_PTF_CONTRIB").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField BRINSON_BMK_CONTRIB = FieldFactory.init(builder, "brinsonBmkContrib", "BRINSON_BMK_CONTRIB").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField OBB_PTF_WEIGHT = FieldFactory.init(builder, "obbPtfWeight", "OBB_PTF_WEIGHT").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField OBB_PTF_RETURN = FieldFactory.init(builder, "obbPtfReturn", "OBB_PTF_RETURN").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField OBB_BMK_WEIGHT = FieldFactory.init(builder, "obbBmkWeight", "OBB_BMK_WEIGHT").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField OBB_BMK_RETURN = FieldFactory.init(builder, "obbBmkReturn", "OBB_BMK_RETURN").asDouble(DoubleFormat.PERCENT);
    /**
     * These boolean flags follow the double fields, so they are registered on the builder after
     * them.
     */
    public static final BooleanField FORCE_ALLOCATION_TO_SELECTION = FieldFactory.init(builder, "forceAllocationToSelection", "FORCE_ALLOCATION_TO_SELECTION").asBoolean();
    public static final BooleanField FORCE_ALLOCATION_TO_ZERO = FieldFactory.init(builder, "forceAllocationToZero", "FORCE_ALLOCATION_TO_ZERO").asBoolean();
    public static final BooleanField FORCE_SELECTION_TO_ZERO = FieldFactory.init(builder, "forceSelectionToZero", "FORCE_SELECTION_TO_ZERO").asBoolean();
    public static final BooleanField FORCE_INTERACTION_TO_ZERO = FieldFactory.init(builder, "forceInteractionToZero", "FORCE_INTERACTION_TO_ZERO").asBoolean();
    public static final BooleanField OBB_RECOMPUTE_SELECTION = FieldFactory.init(builder, "obbRecomputeSelection", "OBB_RECOMPUTE_SELECTION").asBoolean();
    public static final BooleanField OPB_RECOMPUTE_SELECTION = FieldFactory.init(builder, "opbRecomputeSelection", "OPB_RECOMPUTE_SELECTION").asBoolean();
}

/*
 * Defines the composite-reference typology with two codes, benchmark (1) and benchmark slot (2).
 * Each is held as a public MoTInternalTypology on a builder-created object type that is ordered by
 * ID.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.Comparators;
import com.brabetor.core.mo.utils.MoComparableProviderImpl;

public class TCompositeReferenceTypeType {

    private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TCompositeReferenceType", 40);
    public static final ObjectType INSTANCE = builder.getObjectType();
    public static final IntegerField ID  = builder.getIdField();
    public static final StringField EXT_CODE  = builder.getExtCodeField();

    public static final int BENCHMARK = 1;
    public static final int BENCHMARK_SLOT = 2;

    static {
        // Registers ordering by ID for this type. It must follow INSTANCE and ID, which static
        // initialization sets first because it runs in textual order.
        Comparators.registerComparator(INSTANCE, new MoComparableProviderImpl(ID));
    }

    public static final MoTInternalTypology MO_BENCHMARK = new MoTInternalTypology(builder, BENCHMARK, "benchmark");
    public static final MoTInternalTypology MO_BENCHMARK_SLOT = new MoTInternalTypology(builder, BENCHMARK_SLOT, "benchmarkSlot");
}

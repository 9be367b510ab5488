/*
 * Defines the composite-calculation-mode typology. Codes 1 to 3 are paired with ext codes through
 * MoTInternalTypology on a builder-created object type, and a comparator by ID is registered for
 * that type.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.Comparators;
import com.brabetor.core.mo.utils.MoComparableProviderImpl;

public class TCompositeCalculationModeType {

    private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TCompositeCalculationMode", 40);
    public static final ObjectType INSTANCE = builder.getObjectType();
    public static final IntegerField ID  = builder.getIdField();
    public static final StringField EXT_CODE  = builder.getExtCodeField();

    public static final int BEST_EFFORT = 1;
    public static final int DATABASE_RESULTS_ONLY = 2;
    public static final int DATABASE_RESULTS_ONLY_WITH_BACKWARD_SEARCH = 3;

    static {
        // Placed after INSTANCE and ID so that both are set when the comparator is registered,
        // since static initializers run in textual order.
        Comparators.registerComparator(INSTANCE, new MoComparableProviderImpl(ID));
    }

    public static final MoTInternalTypology MO_BEST_EFFORT = new MoTInternalTypology(builder, BEST_EFFORT, "bestEffort");

    static {
        // Only code 1 is kept as a constant; these two are built for the constructor call alone.
        new MoTInternalTypology(builder, DATABASE_RESULTS_ONLY, "databaseResultsOnly");
        new MoTInternalTypology(builder, DATABASE_RESULTS_ONLY_WITH_BACKWARD_SEARCH, "databaseResultsOnlyWithBackwardSearch");
	}
}

/*
 * Defines the calculated-effect typology. The builder supplies the object type and its ID and
 * EXT_CODE fields, a comparator ordered by ID is registered for that type, and four codes (-1, 1,
 * 2 and 3) are paired with ext codes through MoTInternalTypology.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.Comparators;
import com.brabetor.core.mo.utils.MoComparableProviderImpl;

public class TCalculatedEffectTypeType {

    private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TCalculatedEffectType", 40);
    public static final ObjectType INSTANCE = builder.getObjectType();
    public static final IntegerField ID  = builder.getIdField();
    public static final StringField EXT_CODE  = builder.getExtCodeField();

    public static final int UNDEFINED_EFFECTS = -1;
    public static final int ABSOLUTE_EFFECTS = 1;
    public static final int HIERARCHICAL_EFFECTS = 2;
    public static final int AGGREGATED_EFFECTS = 3;

    static {
        // Java runs static initializers in textual order, so this runs after INSTANCE and ID are
        // set and before any MoTInternalTypology below is created; ID is the sort key.
        Comparators.registerComparator(INSTANCE, new MoComparableProviderImpl(ID));
    }

    public static final MoTInternalTypology MO_HIERARCHICAL_RETURNS  =  new MoTInternalTypology(builder, HIERARCHICAL_EFFECTS, "hierarchical");

    static {
        new MoTInternalTypology(builder, UNDEFINED_EFFECTS, "unknown");
        new MoTInternalTypology(builder, ABSOLUTE_EFFECTS, "absolute");
        new MoTInternalTypology(builder, AGGREGATED_EFFECTS, "aggregated");
	}
}

/*
 * Defines the TYieldCurveSourceType internal typology with three MOs on IDs 1, 2 and 3, coded
 * providedYields, calculatedYields and providedCalculatedYields. It follows the same order as the
 * other internal typologies: builder, then type and fields, then comparator registration on ID,
 * then the MOs.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.Comparators;
import com.brabetor.core.mo.utils.MoComparableProviderImpl;

public class TYieldCurveSourceTypeType{

    private static final InternalTypologyTypeBuilder builder =
            new InternalTypologyTypeBuilder("TYieldCurveSourceType", 40);

    public static final ObjectType INSTANCE    = builder.getObjectType();
    public static final IntegerField ID        = builder.getIdField();
    public static final StringField EXT_CODE   = builder.getExtCodeField();
    

    // Yield curve sources.
    public static final Integer PROVIDED_YIELDS = 1;
    private static final Integer CALCULATED_YIELDS = 2;
    private static final Integer PROVIDED_CALCULATED_YIELDS = 3;

    static {
        Comparators.registerComparator(INSTANCE, new MoComparableProviderImpl((Field) ID));
    }
    
    // MOs.
    public static final MoTInternalTypology PROVIDED_YIELDS_MO =
            new MoTInternalTypology(builder, PROVIDED_YIELDS,
                                    "providedYields");
    public static final MoTInternalTypology CALCULATED_YIELDS_MO =
            new MoTInternalTypology(builder, CALCULATED_YIELDS,
                                    "calculatedYields");
    public static final MoTInternalTypology PROVIDED_CALCULATED_YIELDS_MO =
            new MoTInternalTypology(builder, PROVIDED_CALCULATED_YIELDS,
                                    "providedCalculatedYields");
    
}

/*
 * Defines the TStatisticsExcessReturnGeometric typology with two values, arithmetic (0) and
 * geometric (1). Their ids are public ints, and their objects are kept in MO_ARITHMETIC and
 * MO_GEOMETRIC.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TStatisticsExcessReturnGeometricType {

    private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TStatisticsExcessReturnGeometric", 40);

    public static final ObjectType INSTANCE = builder.getObjectType();
    public static final IntegerField ID = builder.getIdField();
    public static final StringField EXT_CODE = builder.getExtCodeField();
    
    public static final int ARITHMETIC = 0;
    public static final int GEOMETRIC = 1;

    public static final MoTInternalTypology MO_ARITHMETIC = new MoTInternalTypology(builder, ARITHMETIC, "arithmetic");
    public static final MoTInternalTypology MO_GEOMETRIC = new MoTInternalTypology(builder, GEOMETRIC, "geometric");

}

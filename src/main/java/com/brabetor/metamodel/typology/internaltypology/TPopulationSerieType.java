/*
 * Declares the population-series internal typology with two values, sample at 0 and population at
 * 1, each exposed both as an int code and as a typology object built from that code.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TPopulationSerieType
{
    private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TPopulationSerie",40);

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = builder.getIdField();

    public static final StringField EXT_CODE = builder.getExtCodeField();

    public static final int SAMPLE_SERIE = 0;
    public static final int POPULATION_SERIE = 1;

    /**
     * The names given to the builder are the short forms sample and population, not the constant
     * names.
     */
    public static final MoTInternalTypology MO_SAMPLE_SERIE= new MoTInternalTypology(builder, SAMPLE_SERIE, "sample");
    public static final MoTInternalTypology MO_POPULATION_SERIE = new MoTInternalTypology(builder, POPULATION_SERIE, "population");
}

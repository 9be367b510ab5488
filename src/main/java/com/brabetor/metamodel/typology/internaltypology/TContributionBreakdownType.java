/*
 * Defines the contribution-breakdown typology with two codes, allocation (1) and selection (2).
 * Each is held as a public MoTInternalTypology on a builder-created object type.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TContributionBreakdownType {

    private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TContributionBreakdown", 40);
    public static final ObjectType INSTANCE = builder.getObjectType();
    public static final IntegerField ID  = builder.getIdField();
    public static final StringField EXT_CODE  = builder.getExtCodeField();


    /**
     * These non-final fields are read when the MO constants below are constructed during class
     * initialization.
     */
    private static  int ALLOCATION = 1;
    private static  int SELECTION = 2;

    public static final MoTInternalTypology MO_ALLOCATION = new MoTInternalTypology(builder, ALLOCATION, "allocation");
    public static final MoTInternalTypology MO_SELECTION = new MoTInternalTypology(builder, SELECTION, "selection");
}

/*
 * Defines the TYesNo internal typology with two MOs: MO_NO on ID 0 with code "no" and MO_YES on ID
 * 1 with code "yes". The builder supplies the object type and fields, and a comparator built on ID
 * is registered before either MO is created.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.Comparators;
import com.brabetor.core.mo.utils.MoComparableProviderImpl;

public class TYesNoType{

    private static final InternalTypologyTypeBuilder builder =
            new InternalTypologyTypeBuilder("TYesNo", 5);

    public static final ObjectType INSTANCE    = builder.getObjectType();
    public static final IntegerField ID        = builder.getIdField();
    public static final StringField EXT_CODE   = builder.getExtCodeField();
    
    // YES/NO.
    private static final int NO  = 0;
    private static final int YES = 1;

    static {
        // Placed after INSTANCE and ID and before the MOs, so both fields exist when the
        // comparator provider is built.
        Comparators.registerComparator(INSTANCE, new MoComparableProviderImpl((Field) ID));
    }
    
    // MOs.
    public static final MoTInternalTypology MO_NO  =
            new MoTInternalTypology(builder, NO, "no");
    public static final MoTInternalTypology MO_YES =
            new MoTInternalTypology(builder, YES, "yes");

}

/*
 * Internal typology listing three codes (skip, save, useCalcOption), each exposed both as an int
 * and as a managed object.
 */
package com.brabetor.treatments.repository.attrib;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.metamodel.typology.internaltypology.InternalTypologyTypeBuilder;
import com.brabetor.metamodel.typology.internaltypology.MoTInternalTypology;

public class TElementaryResultsSaveType {

    private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TElementaryResultsSaveType", 5); //$NON-NLS-1$
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = builder.getIdField();
    public static final StringField EXT_CODE = builder.getExtCodeField();

    /**
     * These ints are the same codes passed to the MoTInternalTypology constants below, so each
     * pair must change together.
     */
    public static final int SKIP = 0;
    public static final int SAVE = 1;
    public static final int USE_CALC_OPTION = 2;

    /**
     * Each constant is created on the shared builder with its code and external name.
     */
    public static final MoTInternalTypology MO_SKIP = new MoTInternalTypology(builder, SKIP, "skip"); //$NON-NLS-1$
    public static final MoTInternalTypology MO_SAVE = new MoTInternalTypology(builder, SAVE, "save"); //$NON-NLS-1$
    public static final MoTInternalTypology MO_USE_CALC_OPTION = new MoTInternalTypology(builder, USE_CALC_OPTION, "useCalcOption"); //$NON-NLS-1$
}

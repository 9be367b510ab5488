/*
 * Defines the TTaskRetryLevel typology with four values: always (1), for.warn.and.error (2),
 * for.error.only (3) and never (4). It registers a comparator built on ID for the type and keeps
 * each value in a public MO field.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.Comparators;
import com.brabetor.core.mo.utils.MoComparableProviderImpl;

public class TTaskRetryLevelType {
    
    private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TTaskRetryLevel", 40);

    public static final ObjectType INSTANCE = builder.getObjectType();
    public static final IntegerField ID = builder.getIdField();
    public static final StringField EXT_CODE = builder.getExtCodeField();

    public static final int ALWAYS  = 1;
    public static final int FOR_WARN_AND_ERROR  = 2;
    public static final int FOR_ERROR_ONLY  = 3;
    public static final int NEVER   = 4;
    
    static {
        // Static fields and blocks run in textual order, so this block runs before the MO fields
        // below are initialized.
        Comparators.registerComparator(INSTANCE, new MoComparableProviderImpl(ID));
    }

    public static final MoTInternalTypology MO_ALWAYS =          new MoTInternalTypology(builder, ALWAYS, "always");
    /**
     * The two middle MO field names carry a RELAUNCH prefix that the int constants lack. Their ids
     * are FOR_WARN_AND_ERROR (2) and FOR_ERROR_ONLY (3).
     */
    public static final MoTInternalTypology MO_RELAUNCH_FOR_WARN_AND_ERROR =          new MoTInternalTypology(builder, FOR_WARN_AND_ERROR, "for.warn.and.error");
    public static final MoTInternalTypology MO_RELAUNCH_FOR_ERROR_ONLY =          new MoTInternalTypology(builder, FOR_ERROR_ONLY, "for.error.only");
    public static final MoTInternalTypology MO_NEVER =          new MoTInternalTypology(builder, NEVER, "never");

}

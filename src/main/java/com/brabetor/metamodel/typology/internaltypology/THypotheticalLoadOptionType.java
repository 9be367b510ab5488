/*
 * Defines the THypotheticalLoadOption typology with three constants, load at 0, noLoad at 1 and
 * felOnly at 2. The getId method maps a code string back to one of these ids.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class THypotheticalLoadOptionType {

    private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("THypotheticalLoadOption", 40);
    public static final ObjectType INSTANCE = builder.getObjectType();
    public static final IntegerField ID = builder.getIdField();
    public static final StringField EXT_CODE = builder.getExtCodeField();

    private static final int LOAD = 0;
    private static final int NO_LOAD = 1;
    private static final int FEL_ONLY = 2;

    public static final MoTInternalTypology MO_LOAD = new MoTInternalTypology(builder, LOAD, "load");
    public static final MoTInternalTypology MO_NO_LOAD = new MoTInternalTypology(builder, NO_LOAD, "noLoad");
    public static final MoTInternalTypology MO_FEL_ONLY = new MoTInternalTypology(builder, FEL_ONLY, "felOnly");

    /**
     * Compares the input with MO_FEL_ONLY.getCode() first, then with MO_NO_LOAD.getCode(). A match
     * with the first returns 2 and a match with the second returns 1. Null, an empty string or any
     * other value returns 0, since equals with a null argument is false.
     */
    public static int getId(String loadOptionCode) {
        if (MO_FEL_ONLY.getCode().equals(loadOptionCode)) {
            return FEL_ONLY;
        } else if (MO_NO_LOAD.getCode().equals(loadOptionCode)) {
            return NO_LOAD;
        } else { // any other code falls back to LOAD
            return LOAD;
        }
    }
}

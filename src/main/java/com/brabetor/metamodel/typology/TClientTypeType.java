/*
 * Defines the client-type typology with id, code and name fields and a language companion. It
 * registers EXT_CODE as the functional key and seeds the -1 placeholder row.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.FunctionalKeyUtils;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TClientTypeType {

    // typology definition
    private static final TypologyTypeBuilder builder = TypologyTypeBuilder
            .codeAsUnique("TClientType", "T_CLIENT_TYPE", "CLIENT_TYPE_ID");
    public static final ObjectType INSTANCE = builder.getObjectType();
    public static final IntegerField ID = builder.getIdField();
    public static final StringField EXT_CODE = builder.getExtCodeField();
    public static final StringField EXT_NAME = builder.getExtNameField();
    public static final LgObjectType LG_INSTANCE = builder.createLgInstance();

    static {
        // Runs inside the static block, after the initializers, so both INSTANCE and EXT_CODE are
        // set before they are registered together as the functional key.
        FunctionalKeyUtils.registerFunctionalKey(INSTANCE, EXT_CODE);

        builder.addInitialMo(-1, "-", "-", "-");
    }

}

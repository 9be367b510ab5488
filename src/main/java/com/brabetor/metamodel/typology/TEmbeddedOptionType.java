/*
 * Defines the embedded-option typology with id, code and name fields and a language companion. It
 * seeds three rows: -1 with dashes, 1 for Callable and 2 for Puttable, with the same text for code
 * and both names.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

/**
 * Enumeration typatin an embedded option.
 *
 */

public class TEmbeddedOptionType {

    // typology definition
    private static final TypologyTypeBuilder builder = TypologyTypeBuilder
            .codeAsUnique("TEmbeddedOption", "T_EMBEDDED_OPTION", "EMBEDDED_OPTION_ID");
    public static final ObjectType INSTANCE = builder.getObjectType();
    public static final IntegerField ID = builder.getIdField();
    public static final StringField EXT_CODE = builder.getExtCodeField();
    public static final StringField EXT_NAME = builder.getExtNameField();

    public static final LgObjectType LG_INSTANCE = builder.createLgInstance();

    /**
     * CALLABLE_ID has package visibility and PUTTABLE_ID is public, so code outside this package
     * can only reach row 2 by this constant.
     */
    static final Integer CALLABLE_ID = 1;
    public static final Integer PUTTABLE_ID = 2;

    static {
        // Runs after CALLABLE_ID and PUTTABLE_ID are assigned, since they are declared above this
        // block.
        builder.addInitialMo(-1, "-", "-", "-");
        builder.addInitialMo(CALLABLE_ID, "Callable", "Callable", "Callable");
        builder.addInitialMo(PUTTABLE_ID, "Puttable", "Puttable", "Puttable");
    }

}

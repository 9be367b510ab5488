package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

/**
 * DRS - where the Convention for collecting dues is typed.
 *
 * Ex: various categories like : collection on settlement date rather than value date, ...
 *
 */
public class TConventionTypeType {

    // typology definition
    private static final TypologyTypeBuilder builder = TypologyTypeBuilder
            .codeAsUnique("TConventionType", "T_CONVENTION_TYPE", "CONVENTION_TYPE_ID");
    public static final ObjectType INSTANCE = builder.getObjectType();
    public static final IntegerField ID = builder.getIdField();
    public static final StringField EXT_CODE = builder.getExtCodeField();
    public static final StringField EXT_NAME = builder.getExtNameField();
    public static final LgObjectType LG_INSTANCE = builder.createLgInstance();

    static {
        // Only the -1 placeholder is seeded; convention types are not predefined in code.
        builder.addInitialMo(-1, "-", "-", "-");
    }

}

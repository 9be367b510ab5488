/*
 * Declares the hedging typology through one static builder, exposing the object type, ID, code and
 * name fields and an LG_INSTANCE, and seeds only a -1 placeholder row.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class THedgingType {


    /**
     * Must stay first, because every static field below reads it during class initialization.
     */
    private final static TypologyTypeBuilder builder =  TypologyTypeBuilder.codeAsUnique("THedging", "T_HEDGING", "HEDGING_ID");

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = builder.getIdField();
    public static final StringField EXT_CODE = builder.getExtCodeField();
    public static final StringField EXT_NAME = builder.<String>getExtNameField();

    public static final LgObjectType LG_INSTANCE = builder.createLgInstance();

    static {
        builder.addInitialMo(-1, "-", "-", "-");
    }
}

/*
 * Declares the fund type typology through one static builder, exposing its object type, ID, code
 * and name fields and an LG_INSTANCE, then seeds a placeholder row with id -1.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TFundTypeType {
    /**
     * Must stay first, because every static field below reads it during class initialization.
     */
    private final static TypologyTypeBuilder builder = TypologyTypeBuilder.codeAsUnique("TFundType", "T_FUND_TYPE", "FUND_TYPE_ID", false, true, TypologyTypeBuilder.initCodeNameLength(20, 80));

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = builder.getIdField();
    public static final StringField EXT_CODE = builder.getExtCodeField();
    public static final StringField EXT_NAME = builder.<String>getExtNameField();

    public static final LgObjectType LG_INSTANCE = builder.createLgInstance(80);

    static {
        builder.addInitialMo(-1, "-", "-", "-");
    }
}

package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TRedemptionTypeType {

    /**
     * Builder with only the logical name, table and id column; the other options keep the
     * builder's defaults.
     */
    private static final TypologyTypeBuilder builder = TypologyTypeBuilder
            .codeAsUnique("TRedemptionType", "T_REDEMPTION_TYPE", "REDEMPTION_TYPE_ID");


    /** Code of interface. */
    public static final ObjectType INSTANCE = builder.getObjectType();

    // CHECKSTYLE:OFF
    /** Definition of the ID field. */
    public static final IntegerField ID = builder.getIdField();

    /** Definition of the EXTERNALCODE field. */
    public static final StringField EXT_CODE = builder.getExtCodeField();

    /** Definition of the EXTRANAME field. */
    public static final StringField EXT_NAME = builder.getExtNameField();

    /** Definition of the Language translation object. */
    public static final LgObjectType LG_INSTANCE = builder.createLgInstance();
    // CHECKSTYLE:ON


    static {
        // The only seeded row is the "-" placeholder with id -1; no translations are added for it.
        builder.addInitialMo(-1, "-", "-", "-");
    }
}

/*
 * Defines the corporate-action payment-type typology with standard id, code and name fields and a
 * language companion. It seeds one -1 row whose code and names are dashes.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TCorpActionPaymentTypeType {

    // typology definition
    private static final TypologyTypeBuilder builder = TypologyTypeBuilder
            .codeAsUnique("TCorpActionPaymentType", "T_CORP_ACTION_PAYMENT_TYPE", "CORP_ACTION_PAY_TYPE_ID");
    public static final ObjectType INSTANCE = builder.getObjectType();
    public static final IntegerField ID = builder.getIdField();
    public static final StringField EXT_CODE = builder.getExtCodeField();
    public static final StringField EXT_NAME = builder.getExtNameField();
    public static final LgObjectType LG_INSTANCE = builder.createLgInstance();

    static {
        // This runs after all field initializers, so the row is added to a builder whose fields
        // are complete.
        builder.addInitialMo(-1, "-", "-", "-");
    }

}

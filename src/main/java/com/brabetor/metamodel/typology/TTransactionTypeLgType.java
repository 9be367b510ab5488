/*
 * Holds the language rows for transaction types: a builder tied to TTransactionTypeType's object
 * type, its id, language and name fields, and English and French labels for ids -1 to -5. Building
 * it reads TTransactionTypeType.INSTANCE, so that class initializes first.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;

public class TTransactionTypeLgType
{
    /**
     * Column TRANSACTION_TYPE_ID links each label to a TTransactionTypeType row.
     */
    private static final TypologyLgTypeBuilder builder =
            new TypologyLgTypeBuilder(
                    "TRANSACTION_TYPE_ID",
                    TTransactionTypeType.INSTANCE,
                    40);

    public final static ObjectType INSTANCE;

    public final static LinkField ID;
    public final static StringField LANGUAGE_ISO_CODE;
    public final static StringField NAME;    

    static {
        INSTANCE = builder.getObjectType();
        ID = builder.getIdField();
        LANGUAGE_ISO_CODE = builder.getIsoCodeField();
        NAME = builder.getNameField();
                
        // Ids -1 to -5 match UNDEFINED through OPTION_HOLDING_BALANCE in TTransactionTypeType.
        // Each English label equals that row's name.
        builder.addInitialMo(-1, "en", "-");
        builder.addInitialMo(-1, "fr", "-");
        
        builder.addInitialMo(-2, "en", "Balance the transaction of the future");
        builder.addInitialMo(-2, "fr", "Compensation transaction du future");
        
        builder.addInitialMo(-3, "en", "Balance the transaction of the option");
        builder.addInitialMo(-3, "fr", "Compensation transaction de l'option");
        
        builder.addInitialMo(-4, "en", "Balance the amount change of the future");
        builder.addInitialMo(-4, "fr", "Compensation de la variation du future");
        
        builder.addInitialMo(-5, "en", "Balance the amount change of the option");
        builder.addInitialMo(-5, "fr", "Compensation de la variation de l'option");        
    }
}

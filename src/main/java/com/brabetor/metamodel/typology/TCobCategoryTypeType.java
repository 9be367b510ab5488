/*
 * Defines the category typology for issuer accounts with the standard id, code and name fields and
 * a language companion. It seeds only the -1 row, whose code and names are dashes.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

/**
 * Typology describing the Categories of issuer accounts in the Central Operations Bank
 *
 */
public class TCobCategoryTypeType {

    // typology definition
    private static final TypologyTypeBuilder builder = TypologyTypeBuilder
            .codeAsUnique("TCobCategoryType", "T_COB_CATEGORY_TYPE", "COB_CATEGORY_TYPE_ID");
    /**
     * All public fields read from the builder declared above, which must stay first because static
     * initializers run top to bottom.
     */
    public static final ObjectType INSTANCE = builder.getObjectType();
    public static final IntegerField ID = builder.getIdField();
    public static final StringField EXT_CODE = builder.getExtCodeField();
    public static final StringField EXT_NAME = builder.getExtNameField();
    public static final LgObjectType LG_INSTANCE = builder.createLgInstance();

    static {
        builder.addInitialMo(-1, "-", "-", "-");
    }
}

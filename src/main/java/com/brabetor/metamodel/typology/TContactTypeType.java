/*
 * Defines the contact-type typology with the standard id, code and name fields plus a language
 * companion. It seeds only the -1 row, with dashes for its code and both names.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TContactTypeType {

    // typology definition
    private static final TypologyTypeBuilder builder = TypologyTypeBuilder
            .codeAsUnique("TContactType", "T_CONTACT_TYPE", "CONTACT_TYPE_ID");
    public static final ObjectType INSTANCE = builder.getObjectType();
    public static final IntegerField ID = builder.getIdField();
    public static final StringField EXT_CODE = builder.getExtCodeField();
    public static final StringField EXT_NAME = builder.getExtNameField();
    /**
     * Created after the id, code and name fields are taken from the builder. TContactTypeLgType
     * reads its object type.
     */
    public static final LgObjectType LG_INSTANCE = builder.createLgInstance();

    static {
        builder.addInitialMo(-1, "-", "-", "-");
    }

}

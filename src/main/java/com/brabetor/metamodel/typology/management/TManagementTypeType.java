/*
 * Defines the TManagementType typology via codeAsUnique, exposing the object type, ID, code and
 * name fields and an LG instance, and seeds an initial MO.
 */
package com.brabetor.metamodel.typology.management;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.metamodel.typology.LgObjectType;
import com.brabetor.metamodel.typology.TypologyTypeBuilder;

public class TManagementTypeType {

    private static final TypologyTypeBuilder builder = TypologyTypeBuilder
            .codeAsUnique("TManagementType", "T_MANAGEMENT_TYPE", "MANAGEMENT_TYPE_ID");
    public static final ObjectType INSTANCE = builder.getObjectType();
    public static final IntegerField ID = builder.getIdField();
    public static final StringField EXT_CODE = builder.getExtCodeField();
    public static final StringField EXT_NAME = builder.getExtNameField();
    public static final LgObjectType LG_INSTANCE = builder.createLgInstance();

    static {
        // Runs after LG_INSTANCE is built and adds the MO with ID -1 whose three strings are all
        // "-".
        builder.addInitialMo(-1, "-", "-", "-");
    }

}

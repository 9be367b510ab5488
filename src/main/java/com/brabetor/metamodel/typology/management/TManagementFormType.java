/*
 * Defines the TManagementForm typology through TypologyTypeBuilder.codeAsUnique. It exposes the
 * object type, the ID, code and name fields, and an LG instance, and seeds one initial MO.
 */
package com.brabetor.metamodel.typology.management;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.metamodel.typology.LgObjectType;
import com.brabetor.metamodel.typology.TypologyTypeBuilder;

public class TManagementFormType {

    private static final TypologyTypeBuilder builder = TypologyTypeBuilder.codeAsUnique(
            "TManagementForm", "T_MANAGEMENT_FORM", "MANAGE_FORM_ID");
    public static final ObjectType INSTANCE           = builder.getObjectType();
    public static final IntegerField ID               = builder.getIdField();
    public static final StringField EXT_CODE          = builder.getExtCodeField();
    public static final StringField EXT_NAME          = builder.getExtNameField();
    public static final LgObjectType LG_INSTANCE      = builder.createLgInstance();

    static {
        // Runs after every field above, including LG_INSTANCE. It adds an initial MO with ID -1
        // and "-" for each of its three strings.
        builder.addInitialMo(-1, "-", "-", "-");
    }

}

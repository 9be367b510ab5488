/*
 * Defines the TManagementStyle typology through codeAsUnique with ID, code and name fields and an
 * LG instance, and seeds an initial MO with ID -1.
 */
package com.brabetor.metamodel.typology.management;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.metamodel.typology.LgObjectType;
import com.brabetor.metamodel.typology.TypologyTypeBuilder;

public class TManagementStyleType {

    private static final TypologyTypeBuilder builder = TypologyTypeBuilder.codeAsUnique(
            "TManagementStyle", "T_MANAGEMENT_STYLE", "MANAG_STYLE_ID");
    public static final ObjectType INSTANCE           = builder.getObjectType();
    public static final IntegerField ID               = builder.getIdField();
    public static final StringField EXT_CODE          = builder.getExtCodeField();
    public static final StringField EXT_NAME          = builder.getExtNameField();
    /**
     * This typology calls createLgInstanceWithNameNotNull, whereas the form, process and type
     * typologies call createLgInstance.
     */
    public static final LgObjectType LG_INSTANCE      = builder.createLgInstanceWithNameNotNull();

    static {
        // Runs last, after the LG instance is built.
        builder.addInitialMo(-1, "-", "-", "-");
    }

}

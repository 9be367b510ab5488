/*
 * Defines the TManagementProcess typology in the same way as the other management typologies, with
 * one extra text field, and seeds an initial MO with ID -1.
 */
package com.brabetor.metamodel.typology.management;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.metamodel.typology.LgObjectType;
import com.brabetor.metamodel.typology.TypologyTypeBuilder;

public class TManagementProcessType {

    private static final TypologyTypeBuilder builder = TypologyTypeBuilder.codeAsUnique(
            "TManagementProcess", "T_MANAGEMENT_PROCESS", "MANAGEMENT_PROCESS_ID");
    public static final ObjectType INSTANCE                 = builder.getObjectType();
    public static final IntegerField ID                     = builder.getIdField();
    public static final StringField EXT_CODE                = builder.getExtCodeField();
    public static final StringField EXT_NAME                = builder.getExtNameField();
    /**
     * Extra field created through FieldFactory from the builder, the name "desc" and the
     * identifier MANAGEMENT_PROCESS_DESCR. It is declared before LG_INSTANCE, so it is created
     * before createLgInstance runs.
     */
    public static final StringField MANAGEMENT_PROCESS_DESCR =
            FieldFactory.init(builder, "desc", "MANAGEMENT_PROCESS_DESCR").asText();
    public static final LgObjectType LG_INSTANCE            = builder.createLgInstance();


    static {
        // Adds the MO with ID -1 and all three strings set to "-", after all fields and the LG
        // instance exist.
        builder.addInitialMo(-1, "-", "-", "-");
    }

}

/*
 * Defines the inflation link model typology through TypologyTypeBuilder and seeds three rows: an
 * undefined row with id -1, the Canadian model (1) and the English model (2). Their names in each
 * language come from the separate TInflationLinkModelLgType class.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TInflationLinkModelType {

    private final static TypologyTypeBuilder builder = TypologyTypeBuilder.codeAsUnique(
            "TInflationLinkModel", "T_INFLATION_LINK_MODEL", "INFLATION_LINK_MODEL_ID", true, true,
            TypologyTypeBuilder.initCodeNameLength(20, 40));

    public final static ObjectType INSTANCE = builder.getObjectType();

    public final static IntegerField ID = builder.getIdField();

    public final static StringField EXT_CODE = builder.getExtCodeField();

    public final static StringField EXT_NAME = builder.getExtNameField();

    public final static int CANADIAN_MODEL = 1;

    private final static int ENGLISH_MODEL = 2;

    static {
        // The lambda defers reading TInflationLinkModelLgType.NAME until the builder calls it.
        // Initializing this class therefore does not at once initialize the language class, whose
        // ID field links back to INSTANCE.
        builder.addLgPostInit(() -> TInflationLinkModelLgType.NAME);
        builder.addInitialMo(-1, "-", "-");
        builder.addInitialMo(CANADIAN_MODEL, "CANADIAN_MODEL", "Canadian Model");
        builder.addInitialMo(ENGLISH_MODEL, "ENGLISH_MODEL", "English Model");
    }
}

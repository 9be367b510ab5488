/*
 * Declares the GICS level typology: a static builder supplies the object type, ID, code and name
 * fields and an LG_INSTANCE created with a column named ID, then the static block seeds a -1
 * placeholder and the four levels, ids 1 to 4.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TGicsLevelType {

    private final static TypologyTypeBuilder builder = TypologyTypeBuilder.codeAsUnique("TGicsLevel", "T_GICS_LEVEL", "LEVEL_ID", true, true, TypologyTypeBuilder.initCodeNameLength(40, 255));

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = builder.getIdField();
    public static final StringField EXT_CODE = builder.getExtCodeField();
    public static final StringField EXT_NAME = builder.<String>getExtNameField();

    public static final LgObjectType LG_INSTANCE = builder.createLgInstanceWithId("ID", 40);

    static {
        // Runs after LG_INSTANCE exists, since static blocks and field initializers execute in
        // textual order; each row gets an id, a code and two labels.
        builder.addInitialMo(-1, "-", "-", "-");
        builder.addInitialMo(1, "1", "Sectors", "Secteur");
        builder.addInitialMo(2, "2", "Industry Groups", "Groupe d'industries");
        builder.addInitialMo(3, "3", "Industries", "Industrie");
        builder.addInitialMo(4, "4", "Sub-Industries", "Sous-Industrie");
    }
}

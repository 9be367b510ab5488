/*
 * Defines the T_MPAL_SECTORS typology through TypologyTypeBuilder, keyed by MPAL_SECTOR_ID, with a
 * translation instance.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TMpalSectorsType {

    private static final TypologyTypeBuilder builder = TypologyTypeBuilder.codeAsUnique("TMpalSectors", "T_MPAL_SECTORS", "MPAL_SECTOR_ID");

    public static final ObjectType INSTANCE = builder.getObjectType();
    public static final IntegerField ID = builder.getIdField();
    public static final StringField EXT_CODE = builder.getExtCodeField();
    public static final StringField EXT_NAME = builder.getExtNameField();
    public static final LgObjectType LG_INSTANCE = builder.createLgInstance();

    static {
        // The only row added here is the -1 placeholder with "-" for every text, so any other rows
        // are not seeded by this class.
        builder.addInitialMo(-1, "-", "-", "-");
    }
}

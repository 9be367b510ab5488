/*
 * Defines the total-return setting tag typology: the object type, its id, code and name fields,
 * and a language instance with an explicit id column. No rows are seeded.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TTotalReturnSettingTagType
{
    /**
     * Uses codeNameAsUnique with a single boolean, unlike the codeAsUnique builders of the sibling
     * typologies, and passes initCodeNameLength(40, 80) instead of (20, 40).
     */
    private final static TypologyTypeBuilder builder =
            TypologyTypeBuilder.codeNameAsUnique(
                    "TTotalReturnSettingTag",
                    "T_TOTAL_RETURN_SETTING_TAG",
                    "ID",
                    false,
                    TypologyTypeBuilder.initCodeNameLength(40, 80));

    public final static ObjectType   INSTANCE;
    public final static IntegerField ID;
    public final static StringField  EXT_CODE;
    public final static StringField  EXT_NAME;

    public static final LgObjectType LG_INSTANCE;

    static {
        INSTANCE = builder.getObjectType();
        ID = builder.getIdField();
        EXT_CODE = builder.getExtCodeField();
        EXT_NAME = builder.getExtNameField();

        // Unlike createLgInstance elsewhere, the language table's id column is named here as
        // TOTAL_RETURN_SETTING_TAG_ID, with the value 40.
        LG_INSTANCE = builder.createLgInstanceWithId("TOTAL_RETURN_SETTING_TAG_ID", 40);
    }

}

/*
 * Defines the corporate-action-type typology with an extra INT_CODE string field and a language
 * companion. It seeds a -1 dash row, a SPLIT row with id 1 and a DIVIDEND row with id 2.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TCorpActionTypeType {

    // typology definition
    private static final TypologyTypeBuilder builder = TypologyTypeBuilder
            .codeAsUnique("TCorpActionType", "T_CORP_ACTION_TYPE", "CORP_ACTION_TYPE_ID");
    public static final ObjectType INSTANCE = builder.getObjectType();
    public static final IntegerField ID = builder.getIdField();
    public static final StringField EXT_CODE = builder.getExtCodeField();
    public static final StringField EXT_NAME = builder.getExtNameField();
    /**
     * Extra field built from the builder with asString(20). None of the three seeded rows sets it.
     */
    public static final StringField INT_CODE =
            FieldFactory.init(builder, "intCode", "INT_CODE").asString(20);

    public static final LgObjectType LG_INSTANCE = builder.createLgInstance();

    /**
     * Public ids of the seeded rows, so the ids in addInitialMo and the code that compares against
     * them share one value.
     */
    public static final Integer SPLIT_TYPE_ID = 1;
    public static final Integer DIVIDEND_TYPE_ID = 2;

    static {
        builder.addInitialMo(-1, "-", "-", "-");
        builder.addInitialMo(SPLIT_TYPE_ID, "SPLIT", "Split", "Split");
        builder.addInitialMo(DIVIDEND_TYPE_ID, "DIVIDEND", "Dividend", "D\u00e9tachement de coupon");
    }

}

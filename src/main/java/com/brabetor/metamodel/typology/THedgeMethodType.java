/*
 * Declares the hedge method typology: a static builder provides the object type, ID, code and name
 * fields and an LG_INSTANCE, two Integer constants fix the ids of its two rows, and "fr" and "en"
 * labels are attached to each id.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class THedgeMethodType {
    private final static TypologyTypeBuilder builder = TypologyTypeBuilder.codeAsUnique("THedgeMethod", "T_HEDGE_METHOD", "HEDGE_METHOD_ID", true, true, TypologyTypeBuilder.initCodeNameLength(40, 80));

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = builder.getIdField();
    public static final StringField EXT_CODE = builder.getExtCodeField();
    public static final StringField EXT_NAME = builder.<String>getExtNameField();

    /**
     * Boxed ids used both to create the rows and to attach their labels, so each row and its
     * labels stay on one value.
     */
    public static final Integer LAST_BUSINESS_DAY_OF_MONTH = 1;
    public static final Integer FIRST_BUSINESS_DAY_OF_MONTH = 2;

    public static final LgObjectType LG_INSTANCE = builder.createLgInstance(80);

    /**
     * Only the first-day row is kept as a field; as a field initializer it is added before the
     * last-day row, which the later static block creates.
     */
    public static final MoTTypoType MO_FIRST_BUSINESS_DAY_OF_MONTH = builder.addInitialMo(FIRST_BUSINESS_DAY_OF_MONTH, "INIT_CAP_FIRST_DAY", "First Business Day Of The Month");

    static {
        builder.addInitialMo(LAST_BUSINESS_DAY_OF_MONTH, "INIT_CAP_LAST_DAY", "Last Business Day Of The Month");
        // Labels are keyed by the id constants, so they need no reference to the row objects.
        builder.addLgMo(LAST_BUSINESS_DAY_OF_MONTH, "fr", "Dernier jour ouvré du mois");
        builder.addLgMo(LAST_BUSINESS_DAY_OF_MONTH, "en", "Last Business Day Of The Month");
        builder.addLgMo(FIRST_BUSINESS_DAY_OF_MONTH, "fr", "Premier jour ouvré du mois");
        builder.addLgMo(FIRST_BUSINESS_DAY_OF_MONTH, "en", "First Business Day Of The Month");
    }
}

package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

/**
 * Defines a typology for the <code>TQuoteTypeLgType</code> that defines quote types
 * (unit, percentage or thousandth).
 *
 */
public class TQuoteTypeType {

    /**
     * Rows pair a short code with a factor; the translation instance is built with reverse key
     * order.
     */
    private static final TypologyTypeBuilder builder = TypologyTypeBuilder.codeAsUnique("TQuoteType", "T_QUOTE_TYPE",
            "QUOTE_TYPE_ID");

    /**
     * Code of interface.
     */
    public static final ObjectType INSTANCE = builder.getObjectType();

    // CHECKSTYLE:OFF
    /**
     * Definition of the ID field.
     */
    public static final IntegerField ID = builder.getIdField();

    /**
     * Definition of the EXTERNALCODE field.
     */
    public static final StringField EXT_CODE = builder.getExtCodeField();

    /**
     * Definition of the EXTRANAME field.
     */
    public static final StringField EXT_NAME = builder.getExtNameField();

    /**
     * Factor value, e.g. 100 for percentage.
     */
    public static final IntegerField FACTOR_VALUE = FieldFactory.init(builder, "factorValue", "FACTOR_VALUE").asInteger();

    /**
     * Definition of the Language translation object.
     */
    public static final LgObjectType LG_INSTANCE = builder.createLgInstanceWithReverseKeyOrder();

    /**
     * Package-private ids of the seeded rows; -1 stays the placeholder.
     */
    static final int UNIT_ID = 1;
    static final int PERCENTAGE_ID = 2;
    static final int THOUSANDTH_ID = 3;
    // CHECKSTYLE:ON

    static {
        // Factor is the divisor unit: a quote of 250 with PERCENTAGE (100) is 2.5 units. The
        // placeholder also gets 1 so it never scales a value.
        builder.addInitialMo(-1, "-", "-").with(FACTOR_VALUE, 1);
        builder.addInitialMo(UNIT_ID, "P", "Unit").with(FACTOR_VALUE, 1);
        builder.addInitialMo(PERCENTAGE_ID, "%", "Percentage").with(FACTOR_VALUE, 100);
        builder.addInitialMo(THOUSANDTH_ID, "M", "Thousandth").with(FACTOR_VALUE, 1000);

        // Each row, including -1, gets an en and fr name so lookups in either language find a
        // translation.
        builder.addLgMo(-1, "en", "-");
        builder.addLgMo(-1, "fr", "-");
        builder.addLgMo(UNIT_ID, "en", "Unit");
        builder.addLgMo(UNIT_ID, "fr", "Pi\u00e8ce");
        builder.addLgMo(PERCENTAGE_ID, "en", "Percentage");
        builder.addLgMo(PERCENTAGE_ID, "fr", "Pourcentage");
        builder.addLgMo(THOUSANDTH_ID, "en", "Thousandth");
        builder.addLgMo(THOUSANDTH_ID, "fr", "Milli\u00e8me");
    }
}

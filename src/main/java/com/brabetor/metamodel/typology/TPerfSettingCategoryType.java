/*
 * Declares a typology object type on table T_SHARE_SETTING_CATEGORY, with an integer id and code
 * and name fields capped at 20 and 40 characters, and seeds three rows with ids -1, 1 and 2. The
 * static builder is declared first because every public field below reads from it, and Java runs
 * static initializers in source order.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

/**
 * Settings Category: { Total Return, Guise, ... }.
 */
public class TPerfSettingCategoryType {

    private static final TypologyTypeBuilder builder = TypologyTypeBuilder.codeAsUnique("TShareSettingCategory",
            "T_SHARE_SETTING_CATEGORY", "SHARE_SETTING_CATEGORY_ID", true, true,
            TypologyTypeBuilder.initCodeNameLength(20, 40));

    public static final ObjectType INSTANCE = builder.getObjectType();

    // CHECKSTYLE:OFF
    public static final IntegerField ID = builder.getIdField();

    public static final StringField EXT_CODE = builder.getExtCodeField();

    public static final StringField EXT_NAME = builder.getExtNameField();

    public static final LgObjectType LG_INSTANCE = builder.createLgInstance();
    // CHECKSTYLE:ON

    public static final Integer DEFAULT_ID = Integer.valueOf(-1);

    public static final Integer EXTERNAL_PERF_ID = Integer.valueOf(1);

    public static final Integer GUISE_ID = Integer.valueOf(2);

    static {
        // This block comes after the three id constants, so they are already assigned when it
        // runs; each row passes a code, a name and a third label to the builder.
        builder.addInitialMo(DEFAULT_ID.intValue(), "-", "-", "-");
        builder.addInitialMo(EXTERNAL_PERF_ID.intValue(), "Total Return", "Total Return", "Performances externes");
        builder.addInitialMo(GUISE_ID.intValue(), "Guise", "Guise", "Guise");
    }
}

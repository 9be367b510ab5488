/*
 * Declares the balance-type typology on table T_BALANCE_TYPE, keyed by BALANCE_TYPE_ID, passing 20
 * and 40 to initCodeNameLength. It seeds a placeholder and three period rows, each with a code and
 * two names.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TBalanceTypeType {

    private static final TypologyTypeBuilder builder = TypologyTypeBuilder.codeAsUnique("TBalanceType",
            "T_BALANCE_TYPE",
            "BALANCE_TYPE_ID", true, true,
            TypologyTypeBuilder.initCodeNameLength(20, 40));

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = builder.getIdField();

    public static final StringField EXT_CODE = builder.getExtCodeField();

    public static final StringField EXT_NAME = builder.getExtNameField();

    /**
     * These constants are boxed Integers. Compare them with equals, since == on two separately
     * boxed 10000 values can be false outside the Integer cache range.
     */
    public static final Integer UNDEFINED_ID = -1;
    public static final Integer END_OF_PERIOD_ID = 10000;
    public static final Integer BEGIN_OF_PERIOD_ID = 20000;
    public static final Integer ROLLING_PERIOD_ID = 40000;

    public static final LgObjectType LG_INSTANCE = builder.createLgInstance();

    static {
        builder.addInitialMo(UNDEFINED_ID, "-", "-", "-");
        builder.addInitialMo(END_OF_PERIOD_ID, "END_OF_PERIOD", "End of period", "Fin de période");
        builder.addInitialMo(BEGIN_OF_PERIOD_ID, "BEGIN_OF_PERIOD", "Beginning of period", "Début de période");
        // The stored code is SLIDE_OF_PERIOD even though the constant says rolling.
        builder.addInitialMo(ROLLING_PERIOD_ID, "SLIDE_OF_PERIOD", "Rolling period", "Période glissante");
    }

}

/*
 * Defines the T_MONTHS typology through a TypologyTypeBuilder keyed by MONTH_ID, plus a
 * translation instance whose name is not null. The static block adds a placeholder row and the
 * twelve months, then gives each month an English and a French label.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TMonthsType {

    private static final TypologyTypeBuilder builder = TypologyTypeBuilder.codeAsUnique("TMonths", "T_MONTHS", "MONTH_ID");

    public static final ObjectType INSTANCE = builder.getObjectType();
    public static final IntegerField ID = builder.getIdField();
    public static final StringField EXT_CODE = builder.getExtCodeField();
    public static final StringField EXT_NAME = builder.getExtNameField();
    /**
     * Unlike TMpalSectorsType, the translation instance here is created through the name-not-null
     * variant, so every translated name is expected to be filled.
     */
    public static final LgObjectType LG_INSTANCE = builder.createLgInstanceWithNameNotNull();

    static {
        // Row -1 is the placeholder, with "-" in all three text arguments, the same pattern
        // TMpalSectorsType and TMsgType use. It gets no translation rows below.
        builder.addInitialMo(-1, "-", "-", "-");
        // Ids 1 to 12 follow calendar order, so month number n maps to id n. For example, 8 is
        // "AUG"/"August".
        builder.addInitialMo(1, "JAN", "January");
        builder.addInitialMo(2, "FEB", "February");
        builder.addInitialMo(3, "MAR", "March");
        builder.addInitialMo(4, "APR", "April");
        builder.addInitialMo(5, "MAY", "May");
        builder.addInitialMo(6, "JUN", "June");
        builder.addInitialMo(7, "JUL", "July");
        builder.addInitialMo(8, "AUG", "August");
        builder.addInitialMo(9, "SEP", "September");
        builder.addInitialMo(10, "OCT", "October");
        builder.addInitialMo(11, "NOV", "November");
        builder.addInitialMo(12, "DEC", "December");

        // Each month id gets two translation rows keyed by the language codes "en" and "fr", which
        // are ISO codes present in TLanguageType. That makes 24 rows in total, and they refer back
        // to the ids added above.
        builder.addLgMo(1,  "en", "January");
        builder.addLgMo(1,  "fr", "Janvier");
        builder.addLgMo(2,  "en", "February");
        builder.addLgMo(2,  "fr", "Février");
        builder.addLgMo(3,  "en", "March");
        builder.addLgMo(3,  "fr", "Mars");
        builder.addLgMo(4,  "en", "April");
        builder.addLgMo(4,  "fr", "Avril");
        builder.addLgMo(5,  "en", "May");
        builder.addLgMo(5,  "fr", "Mai");
        builder.addLgMo(6,  "en", "June");
        builder.addLgMo(6, "fr", "Juin");
        builder.addLgMo(7,"en",  "July");
        builder.addLgMo(7,"fr",  "Juillet");
        builder.addLgMo(8,"en",  "August");
        builder.addLgMo(8,"fr",  "Août");
        builder.addLgMo(9,"en",  "September");
        builder.addLgMo(9,"fr",  "Septembre");
        builder.addLgMo(10,"en",  "October");
        builder.addLgMo(10,"fr",  "Octobre");
        builder.addLgMo(11,"en",  "November");
        builder.addLgMo(11,"fr",  "Novembre");
        builder.addLgMo(12,"en",  "December");
        builder.addLgMo(12,"fr",  "Décembre");
    }
}

/*
 * Defines the calendar-type typology, which adds a free-text comment and a boolean holidays flag
 * to the usual id, code and name fields. It seeds a single -1 row.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

/**
 * A calendar type is classification of a calendar based on market phisical opening/closing days.
 *
 */
public class TCalendarTypeType {

    // typology definition
    private static final TypologyTypeBuilder builder = TypologyTypeBuilder
            .codeAsUnique("TCalendarType", "T_CALENDAR_TYPE", "CALENDAR_TYPE_ID", false, true,
                    TypologyTypeBuilder.initCodeNameLength(40,
                            80));
    public static final ObjectType INSTANCE = builder.getObjectType();
    public static final IntegerField CALENDAR_TYPE_ID = builder.getIdField();
    public static final StringField EXT_CODE = builder.getExtCodeField();
    public static final StringField EXT_NAME = builder.getExtNameField();
    /**
     * This extra field is registered on the same builder. It has to be declared after builder, and
     * before LG_INSTANCE and the static block that fills it on the seeded row.
     */
    public static final StringField CALENDAR_TYPE_COMMENT = FieldFactory.init(builder, "calendarTypeComment", "CALENDAR_TYPE_COMMENT")
            .asString(255);

    /**
     * setDefaultValue(false) is applied to the factory before asBoolean produces the field.
     */
    public static final BooleanField HOLIDAYS_DAYS = FieldFactory
            .init(builder, "holidaysDays", "HOLIDAYS_DAYS").setDefaultValue(false).asBoolean();

    /**
     * Passes 80, the same value given as the second argument of initCodeNameLength above.
     */
    public static final LgObjectType LG_INSTANCE = builder.createLgInstance(80);

    static {
        // The -1 row sets both extra fields explicitly. They are already assigned here, because
        // this block runs after every field initializer above.
        builder.addInitialMo(-1, "-", "-", "-").with(CALENDAR_TYPE_COMMENT, "").with(HOLIDAYS_DAYS, false);
    }
}

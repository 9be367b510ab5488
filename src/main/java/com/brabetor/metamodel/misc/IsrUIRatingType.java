/*
 * Describes the ISR_UI_RATING table, which holds dated scoring values recorded per IsrProcess row.
 * The link field and the rating date form the key. The four scoring doubles are optional, so a row
 * can exist with any or all of its scores null.
 */
package com.brabetor.metamodel.misc;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.LinkField;

public class IsrUIRatingType
{
    private static final ObjectTypeBuilder builder = (new ObjectTypeBuilder("IsrUiRating")).setTableName("ISR_UI_RATING");

    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * This is a non-null link to IsrProcessType.INSTANCE, and using it here triggers that class's
     * static initialisation before this field is built.
     */
    public static final LinkField ISR_PROCESS_ID = FieldFactory.init(builder, "isrProcessId", "ISR_PROCESS_ID").setNullAllowed(false)
            .asLink(IsrProcessType.INSTANCE);

    public static final DateField RTG_DATE = FieldFactory.init(builder, "rtgDate", "RTG_DATE").setNullAllowed(false).asDate();

    public static final DoubleField SCORING_E_BASE_100_UI = FieldFactory.init(builder, "scoringEBase100UI", "SCORING_E_BASE_100_UI").setNullAllowed(true)
            .asDouble();

    public static final DoubleField SCORING_S_BASE_100_UI = FieldFactory.init(builder, "scoringSBase100UI", "SCORING_S_BASE_100_UI").setNullAllowed(true)
            .asDouble();

    public static final DoubleField SCORING_G_BASE_100_UI = FieldFactory.init(builder, "scoringGBase100UI", "SCORING_G_BASE_100_UI").setNullAllowed(true)
            .asDouble();

    public static final DoubleField SCORING_ISR_BASE_100_UI = FieldFactory.init(builder, "scoringIsrBase100UI", "SCORING_ISR_BASE_100_UI")
            .setNullAllowed(true).asDouble();

    static
    {
        // The key order is process then date, which allows at most one rating row per process per
        // date; for example, two ratings for process 5 need two different dates.
        builder.addKey(ISR_PROCESS_ID);
        builder.addKey(RTG_DATE);
        builder.createIndexFromPk();
    }

}

/*
 * Declares ISR_INSTRUMENT_PROCESS_RATING: ratings of one instrument within one ISR process, each
 * starting on a given date and optionally ending on another. A row holds E, S, G and overall
 * scores on base 100, a sector score, absolute and sector rankings, a rating id, a default flag
 * and four opinion ids. Only the process, instrument and begin date are non-null, and they form
 * the key, so one instrument can have successive ratings in the same process as long as their
 * begin dates differ. No rows are seeded and nothing else is registered on the type.
 */
package com.brabetor.metamodel.misc;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.metamodel.instrument.InstrumentType;

public class IsrInstrProcessRatingType {
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("isrInstrumentProcessRating").setTableName("ISR_INSTRUMENT_PROCESS_RATING");
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final LinkField ISR_PROCESS_ID = FieldFactory.init(builder, "isrProcessId","ISR_PROCESS_ID").setNullAllowed(false).asLink(IsrProcessType.INSTANCE);
    /**
     * Unlike the process, which is a plain link, the instrument is a soft link.
     */
    public static final LinkField INSTR_ID = FieldFactory.init(builder, "instrId","INSTR_ID").setNullAllowed(false).asSoftLink(InstrumentType.INSTANCE);
    public static final DateField RTG_BEGIN_DATE = FieldFactory.init(builder, "rtgBeginDate", "RTG_BEGIN_DATE").setNullAllowed(false).asDate();
    /**
     * A null end date is allowed; the begin date is required and is part of the key.
     */
    public static final DateField RTG_END_DATE = FieldFactory.init(builder, "rtgEndDate", "RTG_END_DATE").setNullAllowed(true).asDate();
    public static final DoubleField SCORING_E_BASE_100 = FieldFactory.init(builder, "scoringEBase100", "SCORING_E_BASE_100").setNullAllowed(true).asDouble();
    public static final DoubleField SCORING_S_BASE_100 = FieldFactory.init(builder, "scoringSBase100", "SCORING_S_BASE_100").setNullAllowed(true).asDouble();
    public static final DoubleField SCORING_G_BASE_100 = FieldFactory.init(builder, "scoringGBase100", "SCORING_G_BASE_100").setNullAllowed(true).asDouble();
    public static final DoubleField SCORING_ISR_BASE_100 = FieldFactory.init(builder, "scoringISRBase100", "SCORING_ISR_BASE_100").setNullAllowed(true).asDouble();
    public static final DoubleField SCORING_ISR_SECTO = FieldFactory.init(builder, "scoringISRSector", "SCORING_ISR_SECTO").setNullAllowed(true).asDouble();
    public static final StringField RANKING_ISR_ABS = FieldFactory.init(builder, "rankingIsrAbs", "RANKING_ISR_ABS").setNullAllowed(true).asString(40);
    public static final StringField RANKING_ISR_SECTO = FieldFactory.init(builder, "rankingIsrSecto", "RANKING_ISR_SECTO").setNullAllowed(true).asString(40);
    public static final IntegerField RATING_ISR_ID = FieldFactory.init(builder, "ratingIsrId", "RATING_ISR_ID").setNullAllowed(true).asInteger();
    public static final IntegerField DEFAULT_FLAG = FieldFactory.init(builder, "defaultFlag", "DEFAULT_FLAG").setNullAllowed(true).asInteger();

    /**
     * The four opinion ids and the rating id are plain nullable integers, not links.
     */
    public static final IntegerField OPINION_E_ID = FieldFactory.init(builder, "opinionEId", "OPINION_E_ID").setNullAllowed(true).asInteger();
    public static final IntegerField OPINION_S_ID = FieldFactory.init(builder, "opinionSId", "OPINION_S_ID").setNullAllowed(true).asInteger();
    public static final IntegerField OPINION_G_ID = FieldFactory.init(builder, "opinionGId", "OPINION_G_ID").setNullAllowed(true).asInteger();
    public static final IntegerField OPINION_ISR_ID = FieldFactory.init(builder, "opinionIsrId", "OPINION_ISR_ID").setNullAllowed(true).asInteger();

    static {
        // The key runs instrument, process, begin date, and the index built from it uses the same
        // order.
        builder.addKey(INSTR_ID);
        builder.addKey(ISR_PROCESS_ID);
        builder.addKey(RTG_BEGIN_DATE);
        builder.createIndexFromPk();
    }
}

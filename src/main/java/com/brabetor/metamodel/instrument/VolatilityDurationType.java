/*
 * Describes the VOLATILITY_DURATION table as a metamodel object type. Each row holds the
 * volatilities of one instrument on one date from one data provider at one expiry point. A static
 * builder names the type and its table, and the static block declares the key columns and then
 * twenty tenor columns in sequence. The block then sets the four-column key and builds two
 * indexes: one from the key and one that starts with the date.
 */
package com.brabetor.metamodel.instrument;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.internaltypology.TExpiryPointType;

/**
 * Contains the volatilities for different durations
 */
public class VolatilityDurationType
{
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("VolatilityDuration").setTableName("VOLATILITY_DURATION");
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final LinkField INSTR_ID;
    public static final DateField DURATION_DATE;
    public static final LinkField DATA_PROVIDER_ID;
    public static final LinkField EXPIRY;
    /**
     * Twenty separate double columns rather than a child table, so a single row per expiry holds a
     * whole tenor strip; property tenorN maps to column TENOR_N.
     */
    public static final DoubleField TENOR_1, TENOR_2, TENOR_3, TENOR_4, TENOR_5;
    public static final DoubleField TENOR_6, TENOR_7, TENOR_8, TENOR_9, TENOR_10;
    public static final DoubleField TENOR_11, TENOR_12, TENOR_13, TENOR_14, TENOR_15;
    public static final DoubleField TENOR_16, TENOR_17, TENOR_18, TENOR_19, TENOR_20;

    /**
     * Ten, while the tenor columns number twenty, so this bound is not the tenor count;
     * VolatilitySurfaceType declares the same value.
     */
    public final static int EXPIRY_MAX = 10;

    static {
        INSTR_ID = FieldFactory.init(builder, "instrId", "INSTR_ID").asLink(InstrumentType.INSTANCE);
        // The date is declared non-null and is part of the key, so every row must be dated.
        DURATION_DATE = FieldFactory.init(builder, "durationDate", "DURATION_DATE").setNullAllowed(false).asDate();
        // Defaults to -1; because this column is part of the key, rows saved without a provider
        // share that key value for a given instrument, date and expiry.
        DATA_PROVIDER_ID = FieldFactory.init(builder, "dataProviderId", "DATA_PROVIDER_ID").setDefaultValue(-1).asLink(TDataProviderType.INSTANCE);
        // Declared as a soft link to the expiry points, unlike the hard links above, and still
        // used as the last key column.
        EXPIRY = FieldFactory.init(builder, "expiry", "EXPIRY").asSoftLink(TExpiryPointType.INSTANCE);
        TENOR_1 = FieldFactory.init(builder, "tenor1", "TENOR_1").asDouble();
        TENOR_2 = FieldFactory.init(builder, "tenor2", "TENOR_2").asDouble();
        TENOR_3 = FieldFactory.init(builder, "tenor3", "TENOR_3").asDouble();
        TENOR_4 = FieldFactory.init(builder, "tenor4", "TENOR_4").asDouble();
        TENOR_5 = FieldFactory.init(builder, "tenor5", "TENOR_5").asDouble();
        TENOR_6 = FieldFactory.init(builder, "tenor6", "TENOR_6").asDouble();
        TENOR_7 = FieldFactory.init(builder, "tenor7", "TENOR_7").asDouble();
        TENOR_8 = FieldFactory.init(builder, "tenor8", "TENOR_8").asDouble();
        TENOR_9 = FieldFactory.init(builder, "tenor9", "TENOR_9").asDouble();
        TENOR_10 = FieldFactory.init(builder, "tenor10", "TENOR_10").asDouble();
        TENOR_11 = FieldFactory.init(builder, "tenor11", "TENOR_11").asDouble();
        TENOR_12 = FieldFactory.init(builder, "tenor12", "TENOR_12").asDouble();
        TENOR_13 = FieldFactory.init(builder, "tenor13", "TENOR_13").asDouble();
        TENOR_14 = FieldFactory.init(builder, "tenor14", "TENOR_14").asDouble();
        TENOR_15 = FieldFactory.init(builder, "tenor15", "TENOR_15").asDouble();
        TENOR_16 = FieldFactory.init(builder, "tenor16", "TENOR_16").asDouble();
        TENOR_17 = FieldFactory.init(builder, "tenor17", "TENOR_17").asDouble();
        TENOR_18 = FieldFactory.init(builder, "tenor18", "TENOR_18").asDouble();
        TENOR_19 = FieldFactory.init(builder, "tenor19", "TENOR_19").asDouble();
        TENOR_20 = FieldFactory.init(builder, "tenor20", "TENOR_20").asDouble();

        // Key order is instrument, date, provider, expiry, and createIndexFromPk builds its index
        // in that same order.
        builder.addKey(INSTR_ID);
        builder.addKey(DURATION_DATE);
        builder.addKey(DATA_PROVIDER_ID);
        builder.addKey(EXPIRY);
        builder.createIndexFromPk();
        // The key index leads with INSTR_ID, so this second index puts DURATION_DATE first to
        // serve lookups by date and provider across all instruments.
        builder.createIndex("IDX1_VOLATILITY_DURATION").add(DURATION_DATE).add(DATA_PROVIDER_ID).add(INSTR_ID);

    }

}

/*
 * Defines AggregatIndicator, a metamodel type marked setNotInDatabase, so it has no table name and
 * is built in memory; it holds an integer key, links to instrument, portfolio and indicator type,
 * an indicator date and two double values.
 */
package com.brabetor.metamodel.portfolio;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.typology.generic.TIndicatorTypeType;

public class AggregatIndicatorType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder(
            "AggregatIndicator").setNotInDatabase();
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = FieldFactory.init(builder, "id", "ID")
            .setNullAllowed(false).asInteger();

    public static final LinkField INSTR_ID = FieldFactory.init(builder,
            "instrId", "ATINS_ID").asLink(InstrumentType.INSTANCE);

    /**
     * Date and indicator type are declared not nullable, while the instrument and portfolio links
     * keep the factory default.
     */
    public static final DateField INDICATOR_DATE = FieldFactory
            .init(builder, "indicatorDate", "INDICATOR_DATE")
            .setNullAllowed(false).asDate();

    public static final LinkField PORTFOLIO_ID = FieldFactory.init(builder,
            "portfolioId", "ATPTF_ID").asLink(PortfolioType.INSTANCE);

    public static final LinkField INDICATOR_TYPE_ID = FieldFactory
            .init(builder, "indicatorTypeId", "INDICATOR_TYPE_ID")
            .setNullAllowed(false).asLink(TIndicatorTypeType.INSTANCE);

    /**
     * VALUE and BENCHMARK_VALUE are plain doubles with no null setting.
     */
    public static final DoubleField VALUE = FieldFactory.init(builder, "value",
            "VALUE").asDouble();
    public static final DoubleField BENCHMARK_VALUE = FieldFactory.init(
            builder, "benchmarkValue", "BENCHMARK_VALUE").asDouble();

    static {
        // ID is made the key, as in ATTRTransactionType, but no index is created for this type.
        builder.addKey(ID);
    }
}

/*
 * Describes the ISR_PORTFOLIO_PROCESS table as an object type that ties an IsrProcess row to a
 * portfolio over a date range. The static fields are built in declaration order on one shared
 * builder, and the static block then assembles the three-part key.
 */
package com.brabetor.metamodel.misc;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.portfolio.PortfolioType;

public class IsrPortfolioProcessType
{
    private static final ObjectTypeBuilder builder = (new ObjectTypeBuilder("isrPortfolioProcess")).setTableName("ISR_PORTFOLIO_PROCESS");

    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Referencing IsrProcessType.INSTANCE here makes that class initialise first, so the link
     * target exists before this field is built.
     */
    public static final LinkField ISR_PROCESS_ID = FieldFactory.init(builder, "isrProcessId", "ISR_PROCESS_ID").setNullAllowed(false)
            .asLink(IsrProcessType.INSTANCE);

    public static final LinkField PORTF_ID = FieldFactory.init(builder, "portfId", "PORTF_ID").setNullAllowed(false).asLink(PortfolioType.INSTANCE);

    public static final DateField PROCESS_BEGIN_DATE = FieldFactory.init(builder, "processBeginDate", "PROCESS_BEGIN_DATE").setNullAllowed(false)
            .asDate();

    public static final DateField PROCESS_END_DATE = FieldFactory.init(builder, "processEndDate", "PROCESS_END_DATE").setNullAllowed(true).asDate();

    static
    {
        // The key is process, portfolio and begin date, so one process and portfolio pair can hold
        // several rows that differ only by begin date.
        builder.addKey(ISR_PROCESS_ID);
        builder.addKey(PORTF_ID);
        builder.addKey(PROCESS_BEGIN_DATE);
        builder.createIndexFromPk();
    }

}

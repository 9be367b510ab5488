/*
 * Describes a screen object type that pairs a portfolio, an optional instrument and a date range.
 * frameMo assembles one managed object from those four values. PORTF_ID, FROM_DATE and TO_DATE do
 * not call setNullAllowed, unlike INSTRUMENT_ID.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.util.Date;

@Screen
public class InstrumentHoldingFrameType {

    /**
     * Declared first because INSTANCE and each field constant below read it while the class
     * initializes.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("InstrumentHoldingFrame").setNotInDatabase();

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final LinkField INSTRUMENT_ID = FieldFactory.init(builder, "instrumentId", "INSTRUMENT_ID")
            .setNullAllowed(true).asLink(ATTRInstrumentType.INSTANCE);

    /**
     * The constant name and the field name differ: the constant is PORTF_ID, while the field is
     * named "portfolioId" with column "PORTFOLIO_ID".
     */
    public static final LinkField PORTF_ID = FieldFactory.init(builder, "portfolioId", "PORTFOLIO_ID")
            .asLink(PortfolioType.INSTANCE);

    public static final DateField FROM_DATE = FieldFactory.init(builder, "fromDate", "FROM_DATE").asDate();

    public static final DateField TO_DATE = FieldFactory.init(builder, "toDate", "TO_DATE").asDate();

    /**
     * The arguments come in the order portfolio, instrument, start, end; startDate goes into
     * FROM_DATE and endDate into TO_DATE. Nothing here checks that startDate comes before endDate.
     */
    public static ManagedObject frameMo(Integer portfId, Integer instrumentId, Date startDate, Date endDate) {
        return ManagedObjectBuilder.init(INSTANCE).set(PORTF_ID, portfId).set(FROM_DATE, startDate).set(TO_DATE, endDate)
                .set(INSTRUMENT_ID, instrumentId).getMo();
    }
}

/*
 * Describes a screen object type for an instrument, a data provider and a date range, and frameMo
 * builds a managed object from them. Both links allow null, while the two dates do not call
 * setNullAllowed. The instrument link targets InstrumentType, not the ATTRInstrumentType used by
 * the holding and details frames.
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
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.typology.TDataProviderType;

import java.util.Date;

@Screen
public class InstrumentIndicatorsFrameType {

    /**
     * This must come before INSTANCE and the fields, which read it during class initialization.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("instrumentIndicatorsFrame").setNotInDatabase();

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final LinkField INSTRUMENT_ID = FieldFactory.init(builder, "instrumentId", "INSTRUMENT_ID")
            .setNullAllowed(true).asLink(InstrumentType.INSTANCE);

    public static final LinkField DATA_PROVIDER_ID = FieldFactory.init(builder, "dataProviderId", "DATA_PROVIDER_ID")
            .setNullAllowed(true).asLink(TDataProviderType.INSTANCE);

    public static final DateField FROM_DATE = FieldFactory.init(builder, "fromDate", "FROM_DATE").asDate();

    public static final DateField TO_DATE = FieldFactory.init(builder, "toDate", "TO_DATE").asDate();

    /**
     * Dates come first and ids last, the reverse of the order in which the fields are declared.
     * For example, frameMo(from, to, 42, 7) sets INSTRUMENT_ID to 42 and DATA_PROVIDER_ID to 7.
     * Both dates are stored as given, with no check on their order.
     */
    public static ManagedObject frameMo(Date fromDate, Date toDate, Integer instrId, Integer dataProviderId) {
        return ManagedObjectBuilder.init(INSTANCE).set(INSTRUMENT_ID, instrId).set(DATA_PROVIDER_ID, dataProviderId)
                .set(FROM_DATE, fromDate).set(TO_DATE, toDate).getMo();
    }
}

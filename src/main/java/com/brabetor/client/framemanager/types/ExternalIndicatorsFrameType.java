/*
 * Defines a @Screen object type, built with setNotInDatabase, for an external-indicators frame. It
 * has an optional instrument link, an optional data-provider link and a from/to date range. Two
 * frameMo overloads build its managed object, with or without the dates.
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
public class ExternalIndicatorsFrameType {

    /**
     * Must precede the other statics, since their initializers read builder in declaration order.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("externalIndicatorsFrame").setNotInDatabase();

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final LinkField INSTRUMENT_ID = FieldFactory.init(builder, "instrumentId", "INSTRUMENT_ID").setNullAllowed(true).asLink(
            InstrumentType.INSTANCE);

    public static final LinkField DATA_PROVIDER_ID = FieldFactory.init(builder, "dataProviderId", "DATA_PROVIDER_ID").setNullAllowed(true).asLink(
            TDataProviderType.INSTANCE);

    /**
     * The two date fields are created without setNullAllowed, unlike the two links above.
     */
    public static final DateField FROM_DATE = FieldFactory.init(builder, "fromDate", "FROM_DATE").asDate();

    public static final DateField TO_DATE = FieldFactory.init(builder, "toDate", "TO_DATE").asDate();

    /**
     * Leaves FROM_DATE and TO_DATE unset, so the result carries only the instrument and provider
     * ids.
     */
    public static ManagedObject frameMo(Integer instrId, Integer dataProviderId) {
        return ManagedObjectBuilder.init(INSTANCE).set(INSTRUMENT_ID, instrId).set(DATA_PROVIDER_ID, dataProviderId).getMo();
    }

    /**
     * Same as the two-argument overload plus the date range. The dates come first in the parameter
     * list but are set last, and nothing here checks that fromDate precedes toDate.
     */
    public static ManagedObject frameMo(Date fromDate, Date toDate, Integer instrId, Integer dataProviderId) {
        return ManagedObjectBuilder.init(INSTANCE).set(INSTRUMENT_ID, instrId).set(DATA_PROVIDER_ID, dataProviderId).set(FROM_DATE, fromDate).set(TO_DATE,
                toDate).getMo();
    }

}

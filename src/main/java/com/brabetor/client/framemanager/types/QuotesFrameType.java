/*
 * Defines the "quotesFrame" screen object type, which selects quotes by an optional instrument, an
 * optional data provider and a date range. frameMo fills the links and the dates from its
 * arguments.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.Field;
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
public class QuotesFrameType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("quotesFrame").setNotInDatabase();
	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * Both links are nullable, while FROM_DATE and TO_DATE do not call setNullAllowed.
	 */
	public static final LinkField INSTRUMENT_ID = FieldFactory.init(builder, "instrumentId", "INSTRUMENT_ID").setNullAllowed(true).asLink(InstrumentType.INSTANCE);
	public static final LinkField DATA_PROVIDER_ID = FieldFactory.init(builder, "dataProviderId", "DATA_PROVIDER_ID").setNullAllowed(true).asLink(TDataProviderType.INSTANCE);
	public static final DateField FROM_DATE = FieldFactory.init(builder, "fromDate", "FROM_DATE").asDate();
	public static final DateField TO_DATE = FieldFactory.init(builder, "toDate", "TO_DATE").asDate();

	/**
	 * The parameter order (dates first) differs from the order the fields are set. For example,
	 * frameMo(from, to, 12, null) sets INSTRUMENT_ID to 12, leaves DATA_PROVIDER_ID null, and then
	 * sets FROM_DATE and TO_DATE.
	 */
	public static ManagedObject frameMo(Date fromDate, Date toDate, Integer instrId, Integer dataProviderId) {
		return ManagedObjectBuilder.init(INSTANCE)

		.set((Field) INSTRUMENT_ID, instrId)

		.set((Field) DATA_PROVIDER_ID, dataProviderId)

		.set((Field) FROM_DATE, fromDate)

		.set((Field) TO_DATE, toDate)

		.getMo();
	}

}

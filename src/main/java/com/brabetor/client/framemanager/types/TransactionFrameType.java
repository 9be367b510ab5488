/*
 * Defines the screen object type for a transaction frame, with links to an instrument and a
 * portfolio, two strings and a date range, and builds a ManagedObject for it. The fields are
 * registered on the shared static builder during class initialization, and frameMo then fills four
 * of them.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.util.Date;

@Screen
public class TransactionFrameType {
	/**
	 * Declared first because INSTANCE and every field below read it while the class initializes in
	 * textual order.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("transactionFrame").setNotInDatabase();
	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * This is the only field in this type marked as allowing null.
	 */
	public static final LinkField INSTRUMENT_ID = FieldFactory.init(builder, "instrumentId", "INSTRUMENT_ID").setNullAllowed(true).asLink(ATTRInstrumentType.INSTANCE);
	public static final StringField INSTRUMENT_CODE = FieldFactory.init(builder, "instrumentCode", "INSTRUMENT_CODE").asString();
	public static final StringField INSTRUMENT_NAME = FieldFactory.init(builder, "instrumentName", "INSTRUMENT_NAME").asString();
	public static final LinkField PORTF_ID = FieldFactory.init(builder, "portfId", "PORTF_ID").asLink(PortfolioType.INSTANCE);
	public static final DateField FROM_DATE = FieldFactory.init(builder, "fromDate", "FROM_DATE").asDate();
	public static final DateField TO_DATE = FieldFactory.init(builder, "toDate", "TO_DATE").asDate();

	/**
	 * Fills the portfolio, the dates and the instrument, and leaves INSTRUMENT_CODE and
	 * INSTRUMENT_NAME unset. startDate goes to FROM_DATE and endDate goes to TO_DATE, so the
	 * parameter names differ from the field names.
	 */
	public static ManagedObject frameMo(Integer portfId, Integer instrumentId, Date startDate, Date endDate) {
		return ManagedObjectBuilder.init(INSTANCE)
				.set(PORTF_ID, portfId)
				.set(FROM_DATE, startDate)
				.set(TO_DATE, endDate)
				.set(INSTRUMENT_ID, instrumentId)
				.getMo();
	}
}

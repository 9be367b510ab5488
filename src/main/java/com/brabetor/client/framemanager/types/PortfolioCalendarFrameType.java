/*
 * Object type backed by the PORTFOLIO_CALENDAR_FRAME table, unlike the setNotInDatabase screen
 * types beside it, holding a single nullable link to a calendar. frameMo builds an instance with
 * that link set.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.misc.CalendarType;

public class PortfolioCalendarFrameType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("PortfolioCalendarFrame").setTableName("PORTFOLIO_CALENDAR_FRAME");

    public static final ObjectType INSTANCE = builder.getObjectType();
	
	public final static LinkField CALENDAR_ID = FieldFactory.init(builder, "calendarId", "CALENDAR_ID")
			.setNullAllowed(true).asLink(CalendarType.INSTANCE);
	
	/**
	 * calendarId may be null, because the field is declared with setNullAllowed(true).
	 */
	public static ManagedObject frameMo(Integer calendarId) {
		return ManagedObjectBuilder.init(INSTANCE)
				.set(CALENDAR_ID, calendarId)
				.getMo();
	}
	
}

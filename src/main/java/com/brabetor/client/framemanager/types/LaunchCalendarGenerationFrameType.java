/*
 * Defines a screen object type with one nullable link to a calendar. frameMo wraps a calendar id
 * in a managed object of that type.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.misc.CalendarType;

@Screen
public class LaunchCalendarGenerationFrameType {

    /**
     * This must stay above INSTANCE and CALENDAR_ID, which read it while the class initializes.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("LaunchCalendarGenerationFrame")
            .setNotInDatabase();

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final LinkField CALENDAR_ID = FieldFactory.init(builder, "calendarId", "CALENDAR_ID").setNullAllowed(true)
            .asLink(CalendarType.INSTANCE);

    /**
     * A null calendarId fits the field's nullable setting, and it is the only value set on the new
     * managed object.
     */
    public static ManagedObject frameMo(Integer calendarId) {
        return ManagedObjectBuilder.init(INSTANCE).set(CALENDAR_ID, calendarId).getMo();
    }

}

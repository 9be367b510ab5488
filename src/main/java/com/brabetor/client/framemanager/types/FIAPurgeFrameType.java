/*
 * Defines a @Screen object type, built with setNotInDatabase, for a purge frame that holds an
 * optional portfolio segment link and a date, both filled by frameMo.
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
import com.brabetor.metamodel.segmentation.UdSegmentType;

import java.util.Date;

/**
 * Contains the FIA calculation with some additional informations to know which FIA to purge.
 */
@Screen
public class FIAPurgeFrameType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("FIAPurgeFrame").setNotInDatabase();

    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Only the link is declared nullable; DATE is created without setNullAllowed.
     */
    public static final LinkField PORTF_ID = FieldFactory.init(builder, "portfId", "PORTF_ID").setNullAllowed(true).asLink(UdSegmentType.INSTANCE);

    public static final DateField DATE = FieldFactory.init(builder, "date", "DATE").asDate();

    /**
     * Sets both values as given; no check is made on the date here.
     */
    public static ManagedObject frameMo(Integer portfId, Date date) {
        return ManagedObjectBuilder.init(INSTANCE).set(PORTF_ID, portfId).set(DATE, date).getMo();
    }

}

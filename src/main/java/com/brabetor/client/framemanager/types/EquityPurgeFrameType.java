/*
 * Defines the "EquityPurgeFrame" object type and a factory that sets all three of its fields: a
 * portfolio link, a configuration link and one date. The factory takes its parameters as (portfId,
 * date, configId), which differs from the field declaration order, so callers pass the date
 * second.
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
import com.brabetor.metamodel.typology.TPortfConfigType;

import java.util.Date;

@Screen
public class EquityPurgeFrameType {
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("EquityPurgeFrame").setNotInDatabase();
    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Linked to UdSegmentType.INSTANCE; null is allowed.
     */
    public static final LinkField PORTF_ID = FieldFactory.init(builder, "portfId", "PORTF_ID").setNullAllowed(true).asLink(UdSegmentType.INSTANCE);

    public static final LinkField CONFIG_ID = FieldFactory.init(builder, "configId", "CONFIG_ID").setNullAllowed(true).asLink(TPortfConfigType.INSTANCE);

    /**
     * The only field in this type declared without setNullAllowed.
     */
    public static final DateField DATE = FieldFactory.init(builder, "date", "DATE").asDate();

    /**
     * For example, frameMo(10, d, 2) sets PORTF_ID to 10, DATE to d and CONFIG_ID to 2; swapping
     * the two Integer arguments would still compile but would store the ids in the wrong links.
     */
    public static ManagedObject frameMo(Integer portfId, Date date, Integer configId) {
        return ManagedObjectBuilder.init(INSTANCE)
                .set(PORTF_ID, portfId)
                .set(DATE, date)
                .set(CONFIG_ID, configId)
                .getMo();
    }
}

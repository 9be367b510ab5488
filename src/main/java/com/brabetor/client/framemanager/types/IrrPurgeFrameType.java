/*
 * Describes a screen object type carrying an optional segment link, an optional portfolio
 * configuration link and a date. frameMo fills all three into one managed object. The value passed
 * as portfId is stored in a link to UdSegmentType, so it must be an id of that type.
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
public class IrrPurgeFrameType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("IrrPurgeFrame").setNotInDatabase();

    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Despite the PORTF_ID name, this link targets UdSegmentType.
     */
    public static final LinkField PORTF_ID = FieldFactory.init(builder, "portfId", "PORTF_ID").setNullAllowed(true)
            .asLink(UdSegmentType.INSTANCE);

    public static final LinkField CONFIG_ID = FieldFactory.init(builder, "configId", "CONFIG_ID").setNullAllowed(true)
            .asLink(TPortfConfigType.INSTANCE);

    /**
     * Unlike the two links above, DATE does not call setNullAllowed.
     */
    public static final DateField DATE = FieldFactory.init(builder, "date", "DATE").asDate();

    /**
     * The parameters come in the order portfolio, date, config, which differs from the declaration
     * order of portfolio, config, date.
     */
    public static ManagedObject frameMo(Integer portfId, Date date, Integer configId) {
        return ManagedObjectBuilder.init(INSTANCE).set(PORTF_ID, portfId).set(DATE, date).set(CONFIG_ID, configId)
                .getMo();
    }
}

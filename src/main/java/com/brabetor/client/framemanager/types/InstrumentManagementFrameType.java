/*
 * Defines a screen object type with a single private, nullable link to ATTRInstrumentType. Outside
 * code can set that link only through frameMo.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;

@Screen
public class InstrumentManagementFrameType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("instrumentManagementFrame").setNotInDatabase();

    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Kept private, so other classes cannot reference this field constant; they set the instrument
     * only by passing it to frameMo.
     */
    private static final LinkField INSTRUMENT_ID = FieldFactory.init(builder, "instrumentId", "INSTRUMENT_ID")
            .setNullAllowed(true).asLink(ATTRInstrumentType.INSTANCE);

    /**
     * Returns a new managed object typed by INSTANCE with only the instrument id set, and null is
     * allowed.
     */
    public static ManagedObject frameMo(Integer instrumentId) {
        return ManagedObjectBuilder.init(INSTANCE).set(INSTRUMENT_ID, instrumentId).getMo();
    }

}

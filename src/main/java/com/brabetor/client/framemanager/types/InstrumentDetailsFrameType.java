/*
 * Defines a screen object type holding one nullable instrument link. Outside code fills it only
 * through frameMo, because the field constant is private.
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
public class InstrumentDetailsFrameType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("instrumentDetailsFrame").setNotInDatabase();

    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * This constant is private, unlike the public field constants in the neighbouring frame types,
     * so other classes cannot reference it to read or set the instrument.
     */
    private static final LinkField INSTRUMENT_ID = FieldFactory.init(builder, "instrumentId", "INSTRUMENT_ID")
            .setNullAllowed(true).asLink(ATTRInstrumentType.INSTANCE);

    /**
     * Wraps the given id, which may be null, in a new managed object typed by INSTANCE.
     */
    public static ManagedObject frameMo(Integer instrumentId) {
        return ManagedObjectBuilder.init(INSTANCE).set(INSTRUMENT_ID, instrumentId).getMo();
    }

}

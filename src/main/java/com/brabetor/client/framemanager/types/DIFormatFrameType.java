/*
 * Defines the "DIFormatFrame" object type, which carries one nullable link to DIFormatType, and a
 * factory that wraps a format id in a new instance of that type.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.di.DIFormatType;

@Screen
public class DIFormatFrameType {
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("DIFormatFrame").setNotInDatabase();
    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Stores the format as an Integer id linked to DIFormatType.INSTANCE; DILaunchFrameType
     * declares the same link on its own builder.
     */
    public static final LinkField FORMAT_ID = FieldFactory.init(builder, "formatId", "FORMAT_ID").setNullAllowed(true).asLink(DIFormatType.INSTANCE);

    /**
     * Each call builds a separate ManagedObject; frameMo(3) sets FORMAT_ID to 3 and nothing else.
     */
    public static ManagedObject frameMo(Integer formatId) {
        return ManagedObjectBuilder.init(INSTANCE)
                .set(FORMAT_ID, formatId)
                .getMo();
    }
}

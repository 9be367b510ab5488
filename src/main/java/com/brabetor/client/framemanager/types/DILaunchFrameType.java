/*
 * Defines the "DILaunchFrame" object type and two factories. The type has two nullable links, one
 * to a DI format and one to a DI session. frameMo sets only FORMAT_ID and retryFrameMo sets only
 * SESSION_ID, so a frame built by either factory leaves the other link unset.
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
import com.brabetor.metamodel.di.audit.DISessionType;

@Screen
public class DILaunchFrameType {
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("DILaunchFrame").setNotInDatabase();
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final LinkField FORMAT_ID = FieldFactory.init(builder, "formatId", "FORMAT_ID").setNullAllowed(true).asLink(DIFormatType.INSTANCE);

    public static final LinkField SESSION_ID = FieldFactory.init(builder, "sessionId", "SESSION_ID").setNullAllowed(true).asLink(DISessionType.INSTANCE);

    /**
     * Builds the frame from a format id; SESSION_ID is left unset here.
     */
    public static ManagedObject frameMo(Integer formatId) {
        return ManagedObjectBuilder.init(INSTANCE)
                .set(FORMAT_ID, formatId)
                .getMo();
    }

    /**
     * Builds the same frame type from a session id instead; FORMAT_ID is left unset.
     */
    public static ManagedObject retryFrameMo(Integer sessionId) {
        return ManagedObjectBuilder.init(INSTANCE)
                .set(SESSION_ID, sessionId)
                .getMo();
    }

}

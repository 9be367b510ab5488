/*
 * Defines a @Screen object type, built with setNotInDatabase, for a firm frame with a single
 * nullable link to a GIPS firm, set by frameMo.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.gips.GipsFirmType;

@Screen
public class FirmFrameType {

    /**
     * The type name "firmFrame" differs from the one in FirmPortfolioAssociationsFrameType, though
     * both hold only a FIRM_ID link to GipsFirmType.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("firmFrame").setNotInDatabase();

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final LinkField FIRM_ID = FieldFactory.init(builder, "firmId", "FIRM_ID").setNullAllowed(true).asLink(GipsFirmType.INSTANCE);

    /**
     * frameMo(null) is accepted because the link allows null, and it gives an object with no firm
     * set.
     */
    public static ManagedObject frameMo(Integer firmId) {
        return ManagedObjectBuilder.init(INSTANCE).set(FIRM_ID, firmId).getMo();
    }
}

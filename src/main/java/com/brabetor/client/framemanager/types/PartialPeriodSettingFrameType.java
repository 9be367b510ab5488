/*
 * Defines a non-database screen type, registered under the name PartialPeriodFrame, with no
 * fields. frameMo returns an empty object of it.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;

@Screen
public class PartialPeriodSettingFrameType {

    /**
     * The registered name omits "Setting", unlike the class name.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("PartialPeriodFrame").setNotInDatabase();

    public static final ObjectType INSTANCE = builder.getObjectType();
    
    public static ManagedObject frameMo() {
        return ManagedObjectBuilder.init(INSTANCE).
        getMo();
    }

}

/*
 * Defines, once at class load, an object type built with setNotInDatabase and setAsTypology, plus
 * two objects of that type exposed as PREVIOUS and NEXT.
 */
package com.brabetor.gui.mo.combo.filterable;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;

public class NextPreviousObjectType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("NextPrevious")
                                                               .setNotInDatabase()
                                                               .setAsTypology();
    public static final ObjectType INSTANCE = builder.getObjectType();
    /**
     * Two separate builds give two distinct objects.
     */
    public static final ManagedObject PREVIOUS = ManagedObjectBuilder.init(INSTANCE).getMo();
    public static final ManagedObject NEXT = ManagedObjectBuilder.init(INSTANCE).getMo();

}

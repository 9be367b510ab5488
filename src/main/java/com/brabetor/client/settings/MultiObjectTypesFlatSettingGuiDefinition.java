/*
 * Setting GUI definition that spans several object types and loads each of them with its own
 * select-all query.
 */
package com.brabetor.client.settings;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;

import java.util.Arrays;

public class MultiObjectTypesFlatSettingGuiDefinition extends FlatSettingGuiDefinition {
    private final ObjectType[] objectTypes;

    /**
     * The first type goes to the superclass, so at least one type is required; an empty array
     * throws ArrayIndexOutOfBoundsException.
     */
    public MultiObjectTypesFlatSettingGuiDefinition(ObjectType... objectTypes) {
        super(objectTypes[0]);
        this.objectTypes = objectTypes;
    }

    public MoQuery[] getLoadQueries(final MoAccess moAccess) {
        // Returns one query per object type, in the order the types were passed to the
        // constructor.
        return Arrays.stream(objectTypes).map(objectType -> moAccess.startQuery(objectType).selectAll()).toArray(MoQuery[]::new);
    }
}

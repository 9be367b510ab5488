/*
 * Contract for one part of the settings tree: which queries to load, how to turn the loaded set
 * into tree data under a father id, how to declare the matching hierarchy and which object types
 * it covers. Callers in this package run createHierarchyData before declareHierarchy, and some
 * implementations depend on that order.
 */
package com.brabetor.client.settings;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.nextid.NextIdProvider;

import java.util.Collections;
import java.util.List;

public interface GuiSettingDefinition {

    MoQuery[] getLoadQueries(MoAccess moAccess);

    default List<ManagedObject> getTypologies(MoAccess moAccess) {
        // No typologies unless an implementation overrides this.
        return Collections.emptyList();
    }

    /**
     * Returns whether this part found anything to show under fatherId.
     */
    boolean createHierarchyData(Integer fatherId, ReadOnlyMoSet moSet, NextIdProvider idProvider, MoSetBuilder moSetBuilder, MoDescriptionHandler descriptionHandler);

    void declareHierarchy(HierarchyManagerBuilder hierarchyManagerBuilder, ObjectType father, Field fatherField, MoDescriptionHandler descriptionHandler, ReadOnlyMoSet moSet);

    ObjectType[] getObjectTypes();

    default String getName(MoDescriptionHandler descriptionHandler) {
        // Takes the first object type; an implementation whose getObjectTypes can be empty must
        // override this.
        return descriptionHandler.getName(getObjectTypes()[0]);
    }

}

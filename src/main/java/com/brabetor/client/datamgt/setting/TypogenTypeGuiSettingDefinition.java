/*
 * Registers typogen types as a GUI setting group and hands nearly all the work to
 * TypogenTypologiesUtils and FreeTypoHierarchyManager. Typologies come from a cache and load
 * queries from the utility class. The hierarchy is built and declared by the hierarchy manager
 * under the given father.
 */
package com.brabetor.client.datamgt.setting;

import com.brabetor.client.datamgt.typology.typogenvalues.FreeTypoHierarchyManager;
import com.brabetor.client.datamgt.typology.typogenvalues.TypogenTypologiesUtils;
import com.brabetor.client.settings.GuiSettingDefinition;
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
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;

import java.util.List;

public class TypogenTypeGuiSettingDefinition implements GuiSettingDefinition {
    @Override
    public List<ManagedObject> getTypologies(MoAccess moAccess) {
        // Served from the utility's cache rather than from a new query.
        return TypogenTypologiesUtils.getFromCache(moAccess);
    }

    @Override
    public MoQuery[] getLoadQueries(MoAccess moAccess) {
        return TypogenTypologiesUtils.getQueries(moAccess);
    }

    /**
     * The root associations are always added. The result depends only on whether moSet holds
     * TTypogenTypeType objects, not on what createRootAssociations returned.
     */
    @Override
    public boolean createHierarchyData(Integer fatherId, ReadOnlyMoSet moSet, NextIdProvider idProvider, MoSetBuilder
            moSetBuilder, MoDescriptionHandler descriptionHandler) {
        // create hierarchy
        moSetBuilder.addAll(FreeTypoHierarchyManager.createRootAssociations(fatherId, moSet));

        // check if there are typogen type objects
        return moSet.hasObjects(TTypogenTypeType.INSTANCE);
    }

    @Override
    public void declareHierarchy(HierarchyManagerBuilder hierarchyManagerBuilder, ObjectType father, Field fatherField,
            MoDescriptionHandler descriptionHandler, ReadOnlyMoSet moSet) {
        // Only the father field is passed on; the father type, descriptions and set are not used.
        FreeTypoHierarchyManager.declareHierarchy(hierarchyManagerBuilder, fatherField);
    }

    @Override
    public ObjectType[] getObjectTypes() {
        // Only TTypogenTypeType is listed, although the load queries come from the utility class.
        return new ObjectType[] { TTypogenTypeType.INSTANCE };
    }
}

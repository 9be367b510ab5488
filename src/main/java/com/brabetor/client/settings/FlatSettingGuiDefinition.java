/*
 * Puts the objects of one type directly under a father node, with one association object for each
 * object that passes the filter. Every object of the type is loaded, and moFilter is applied only
 * when the tree data is built. declareHierarchy then links the father field to the type's id
 * field. The name is a resource label when one is given, otherwise the type's name from the
 * description handler.
 */
package com.brabetor.client.settings;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyAssocType;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.nextid.NextIdProvider;
import com.brabetor.interfaces.settings.util.SettingFieldUtils;

import org.jetbrains.annotations.PropertyKey;

public class FlatSettingGuiDefinition implements GuiSettingDefinition {

    private final ObjectType objectType;
    private final Field<Integer> idField;
    private final MoFilter moFilter;
    /**
     * Null selects the type's name from the description handler in getName.
     */
    private final String label;

    public FlatSettingGuiDefinition(ObjectType objectType) {
        this.label = null;
        this.objectType = objectType;
        // Resolved once per instance through SettingFieldUtils for the given type.
        this.idField = SettingFieldUtils.getIdField(objectType);
        // No filtering: every loaded object of the type is shown.
        this.moFilter = MoFilter.ALL;
    }

    public FlatSettingGuiDefinition(@PropertyKey(resourceBundle = "com.brabetor.resources.properties.ATTRIB_TEXT") String label,
                                    ObjectType objectType,
                                    MoFilter moFilter) {
        this.label = label;
        this.objectType = objectType;
        this.idField = SettingFieldUtils.getIdField(objectType);
        this.moFilter = moFilter;
    }

    public FlatSettingGuiDefinition(ObjectType objectType, MoFilter moFilter) {
        this.label = null;
        this.objectType = objectType;
        this.idField = SettingFieldUtils.getIdField(objectType);
        this.moFilter = moFilter;
    }

    @Override
    public MoQuery[] getLoadQueries(MoAccess moAccess) {
        // Always loads every object of the type; moFilter is not part of the query.
        return new MoQuery[]{ moAccess.startQuery(objectType).selectAll() };
    }

    @Override
    public boolean createHierarchyData(Integer fatherId, ReadOnlyMoSet moSet, NextIdProvider idProvider, MoSetBuilder moSetBuilder, MoDescriptionHandler descriptionHandler) {
        // The filter applies to all objects of this type in the set, including any loaded by
        // sibling definitions' queries.
        MoList settingMos = moSet.getAll(objectType).filter(moFilter);
        for (ManagedObject settingMo : settingMos) {
            // Each association pairs the father id with the object's id value.
            ManagedObject associationMo = HierarchyAssocType.createAssociation(fatherId, settingMo.get(idField));
            moSetBuilder.add(associationMo);
        }

        // True when at least one object passed the filter; with none, nothing is added and the
        // result is false.
        return settingMos.isNotEmpty();
    }

    @Override
    public void declareHierarchy(HierarchyManagerBuilder hierarchyManagerBuilder, ObjectType father, Field fatherField, MoDescriptionHandler descriptionHandler, ReadOnlyMoSet moSet) {
        // Only the field pair is used; father, the description handler and the set are ignored.
        hierarchyManagerBuilder.declareHierarchyAssocType(fatherField, idField);
    }

    @Override
    public ObjectType[] getObjectTypes() {
        return new ObjectType[]{ objectType };
    }

    @Override
    public String getName(MoDescriptionHandler descriptionHandler) {
        if (label == null) {
            // getObjectTypes holds one element, so index 0 is objectType itself.
            return descriptionHandler.getName(getObjectTypes()[0]);
        } else {
            return ATRResource.getString(label);
        }
    }

}

/*
 * Shows objects of one type inside the folder tree of one folder type, under a given father node.
 * It loads the folders whose type id equals folderType and all objects of objectType. It then
 * links each top-level folder of that type to the father and declares the hierarchy with one
 * shared folder sorter. Links below the top level are declared by FolderUtils from folderType and
 * folderField.
 */
package com.brabetor.client.settings;

import com.brabetor.client.utils.folder.FolderUtils;
import com.brabetor.client.utils.sorter.FolderTreeSorter;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyAssocType;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyRootType;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.nextid.NextIdProvider;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.misc.FolderType;

import java.util.ArrayList;
import java.util.List;

public class FolderGuiSettingDefinition implements GuiSettingDefinition {

    private final ObjectType objectType;
    /**
     * Value compared with FolderType.TYPE_ID to select the folders.
     */
    private final int folderType;
    /**
     * Passed to FolderUtils with folderType; the type owning this field also gets the folder
     * sorter.
     */
    private final LinkField folderField;

    public FolderGuiSettingDefinition(ObjectType objectType, LinkField folderField, int folderType) {
        this.objectType = objectType;
        this.folderField = folderField;
        this.folderType = folderType;
    }

    @Override
    public MoQuery[] getLoadQueries(MoAccess moAccess) {
        // Two queries: folders restricted to TYPE_ID equal to folderType, and every object of
        // objectType without a constraint.
        return new MoQuery[]{ moAccess.startQuery(FolderType.INSTANCE, Constraints.equal(FolderType.TYPE_ID, folderType)).selectAll()
                , moAccess.startQuery(objectType).selectAll()};
    }

    @Override
    public boolean createHierarchyData(Integer fatherId,
                                       ReadOnlyMoSet moSet,
                                       NextIdProvider idProvider,
                                       MoSetBuilder moSetBuilder,
                                       MoDescriptionHandler descriptionHandler) {
        // Only top-level folders are linked to the father here.
        moSetBuilder.addAll(createAssoc(fatherId, moSet));
        // The result depends on the objects, not the folders: root folders but no objects still
        // adds folders and returns false, while objects without folders returns true with nothing
        // added.
        return moSet.getAll(objectType).isNotEmpty();
    }

    @Override
    public void declareHierarchy(HierarchyManagerBuilder hierarchyManagerBuilder,
                                 ObjectType father,
                                 Field fatherField,
                                 MoDescriptionHandler descriptionHandler,
                                 ReadOnlyMoSet moSet) {
        declareHierarchyManagerBuilder(hierarchyManagerBuilder, fatherField, moSet, descriptionHandler);
    }

    @Override
    public ObjectType[] getObjectTypes() {
        return new ObjectType[]{ objectType };
    }

    private List<ManagedObject> createAssoc(Integer fatherId, ReadOnlyMoSet moSet) {
        List<ManagedObject> moToAdd = new ArrayList<>();
        // A composite passes one set to all its children, so it can hold folders of other types;
        // the type is checked again beside the null-parent test.
        List<ManagedObject> rootChildrenfolderMo = moSet.getAll(FolderType.INSTANCE,
                                                                new AndFilter(new IsNullFilter(FolderType.PARENT_ID),
                                                                              new MoFieldFilter(FolderType.TYPE_ID, folderType)));
        for (ManagedObject folderMo : rootChildrenfolderMo) {
            Integer folderId = folderMo.get(FolderType.ID);
            ManagedObject associationMo = HierarchyAssocType.createAssociation(fatherId, folderId);
            moToAdd.add(associationMo);
        }
        return moToAdd;
    }

    private void declareHierarchyManagerBuilder(HierarchyManagerBuilder hierarchyManagerBuilder, Field fatherField, ReadOnlyMoSet moSet, MoDescriptionHandler descriptionHandler) {
        // Links the father field to folder ids, matching the associations made in createAssoc.
        hierarchyManagerBuilder.declareHierarchyAssocType(fatherField, FolderType.ID);

        FolderUtils.declareHierarchyFor(folderType, folderField, hierarchyManagerBuilder);

        // One sorter instance serves the root type, folders and the type that owns folderField.
        HierarchyManagerBuilder.Sorter sorter = new FolderTreeSorter(moSet, descriptionHandler);
        hierarchyManagerBuilder.registerSorter(HierarchyRootType.INSTANCE, sorter);
        hierarchyManagerBuilder.registerSorter(FolderType.INSTANCE, sorter);
        hierarchyManagerBuilder.registerSorter(folderField.getObjectType(), sorter);
    }

}

/*
 * Builds the hierarchy model for a folder-based selection tree of one object type. Construction
 * selects the requested folder type on the panel's selection handler, and every later read of the
 * folder type comes back from that selection. get() configures a HierarchyManagerBuilder over the
 * panel's MoSet with root-to-folder links and the folder rules from FolderUtils. It registers one
 * shared sorter for the three levels and rebuilds the root object and its associations in the
 * MoSet before building from that root. Calling get() again replaces the root and association
 * objects each time.
 */
package com.brabetor.client.panels.selectiontree;

import com.brabetor.client.utils.folder.FolderUtils;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.client.utils.sorter.FolderTreeSorter;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.hierarchy.HierarchyAssocType;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyRootType;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.metamodel.misc.FolderType;
import com.brabetor.metamodel.typology.internaltypology.TFolderTypeType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FolderHierarchyManager {
    

    private final MoPanelContext panelContext;
    private final LinkField folderIdField;
    private final ObjectType mainObjectType;

    public static FolderHierarchyManager init(MoPanelContext panelContext, LinkField folderIdField, ObjectType objectType, int folderTypeId) {
        return new FolderHierarchyManager(panelContext, folderIdField, objectType, folderTypeId);
    }

    private FolderHierarchyManager(MoPanelContext panelContext, LinkField folderIdField, ObjectType mainObjectType, int folderTypeId) {
        this.panelContext = panelContext;
        this.folderIdField = folderIdField;
        this.mainObjectType = mainObjectType;
        // Selecting the folder type here is what getSelectedFolderTypeId later relies on; it must
        // happen before get() is called.
        ManagedObject folderTypeMo = TFolderTypeType.INSTANCE.getInitialMos().findFirstMo(TFolderTypeType.ID, folderTypeId);
        this.panelContext.getSelectionHandler().select(folderTypeMo);
    }

    public HierarchyManager get() {
        // The builder must be configured before get(rootMo) is called, and the root associations
        // must already be in the MoSet at that point.
        HierarchyManagerBuilder hierarchyManagerBuilder = HierarchyManagerBuilder.init(panelContext.getMoSet());
        declareHierarchyManagerBuilder(hierarchyManagerBuilder);
        ManagedObject rootMo = createRootAssociations();
        return hierarchyManagerBuilder.get(rootMo);
    }


    private void declareHierarchyManagerBuilder(HierarchyManagerBuilder hierarchyManagerBuilder) {
        hierarchyManagerBuilder.declareHierarchyAssocType(HierarchyRootType.ID, FolderType.ID);
        int folderTypeId = getSelectedFolderTypeId();
        FolderUtils.declareHierarchyFor(folderTypeId, folderIdField, hierarchyManagerBuilder);

        // One sorter instance orders root children, folder children and leaves alike.
        HierarchyManagerBuilder.Sorter sorter = new FolderTreeSorter(panelContext.getMoSet(), panelContext.getDescriptionHandler());
        hierarchyManagerBuilder.registerSorter(HierarchyRootType.INSTANCE, sorter);
        hierarchyManagerBuilder.registerSorter(FolderType.INSTANCE, sorter);
        hierarchyManagerBuilder.registerSorter(mainObjectType, sorter);

    }

    /**
     * The root gets id 1 and is named after the main object type. Each reset replaces all objects
     * of the given type, so earlier roots and associations are discarded rather than added to.
     */
    public ManagedObject createRootAssociations() {
        ManagedObject rootMo = HierarchyRootType.createRoot(panelContext.getDescriptionHandler().getName(mainObjectType), 1);
        MoSet moSet = panelContext.getMoSet();
        moSet.reset(new ObjectType[]{HierarchyRootType.INSTANCE}, Collections.singletonList(rootMo));
        List<ManagedObject> moToAdd = createAssoc(rootMo.get(HierarchyRootType.ID));
        moSet.reset(new ObjectType[]{HierarchyAssocType.ASSOCIATION_TYPE}, moToAdd);
        return rootMo;
    }


    /**
     * Reads the folder type back from the selection handler, so a later change of the selected
     * folder type changes which folders the next get() shows.
     */
    private int getSelectedFolderTypeId() {
        return panelContext.getSelectionHandler().getLastSelectedMo(TFolderTypeType.INSTANCE).get(TFolderTypeType.ID);
    }

    /**
     * Links only top-level folders of the selected folder type to the root; deeper folders are
     * reached through the FolderUtils declarations. For example, top-level folders 3 and 7 under
     * root 1 give associations (1,3) and (1,7).
     */
    private List<ManagedObject> createAssoc(Integer fatherId) {
        List<ManagedObject> moToAdd = new ArrayList<>();

        List<ManagedObject> rootChildrenfolderMo = panelContext.getMoSet().getAll(FolderType.INSTANCE,
                new AndFilter(new IsNullFilter(FolderType.PARENT_ID), new MoFieldFilter(FolderType.TYPE_ID, getSelectedFolderTypeId())));
        for (ManagedObject folderMo : rootChildrenfolderMo) {
            Integer formatId = folderMo.get(FolderType.ID);
            ManagedObject associationMo = HierarchyAssocType.createAssociation(fatherId, formatId);
            moToAdd.add(associationMo);
        }
        return moToAdd;

    }


}

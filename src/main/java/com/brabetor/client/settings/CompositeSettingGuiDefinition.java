/*
 * Groups several setting definitions under one labelled node and forwards each tree-building step
 * to them. Load queries and object types are the children's arrays joined in child order.
 * createHierarchyData gives each child its own root node under the given father and keeps those
 * nodes in subRootNodes. declareHierarchy then reads that array, so createHierarchyData must run
 * before declareHierarchy on the same instance. The node's own label is a resource key resolved
 * through ATRResource.
 */
package com.brabetor.client.settings;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.hierarchy.DefaultSorter;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.nextid.NextIdProvider;

import java.util.Arrays;

import org.jetbrains.annotations.PropertyKey;

public class CompositeSettingGuiDefinition implements GuiSettingDefinition {

    private final String nodeName;
    private final GuiSettingDefinition[] subGuisettingDefinitions;
    /**
     * Filled by createHierarchyData and index-aligned with subGuisettingDefinitions; null until
     * that call.
     */
    private SettingRootNode[] subRootNodes;

    public CompositeSettingGuiDefinition(@PropertyKey(resourceBundle = "com.brabetor.resources.properties.ATTRIB_TEXT") String nodeName,
                                         GuiSettingDefinition... subGuisettingDefinitions) {
        this.nodeName = nodeName;
        this.subGuisettingDefinitions = subGuisettingDefinitions;
    }

    @Override
    public MoQuery[] getLoadQueries(MoAccess moAccess) {
        // Joins the children's query arrays in order without merging or removing anything:
        // children returning 1 and 2 queries give an array of 3.
        return Arrays.stream(subGuisettingDefinitions)
                     .flatMap(guiSettingDefinition -> Arrays.stream(guiSettingDefinition.getLoadQueries(moAccess)))
                     .toArray(MoQuery[]::new);
    }

    @Override
    public boolean createHierarchyData(Integer fatherId,
                                       ReadOnlyMoSet moSet,
                                       NextIdProvider idProvider,
                                       MoSetBuilder moSetBuilder,
                                       MoDescriptionHandler descriptionHandler) {
        // Every child gets a node with a fresh id from idProvider, even a child that later reports
        // no data, so ids are drawn for all children.
        subRootNodes = Arrays
                .stream(subGuisettingDefinitions)
                .map(guiSettingDefinition -> new SettingRootNode(fatherId, idProvider.nextId(), guiSettingDefinition.getName(descriptionHandler)))
                .toArray(SettingRootNode[]::new);

        boolean hasData = false;
        for (int i = 0; i < subGuisettingDefinitions.length; i++) {
            GuiSettingDefinition guiSettingDefinition = subGuisettingDefinitions[i];
            SettingRootNode subRootNode = subRootNodes[i];
            // The child attaches its content under the sub node's id, not under fatherId.
            boolean thisNodeHasData = guiSettingDefinition.createHierarchyData(subRootNode.getId(), moSet, idProvider, moSetBuilder, descriptionHandler);
            if (thisNodeHasData) {
                // Only nodes whose child reported data go into the builder, so empty branches are
                // left out of the tree data.
                moSetBuilder.add(subRootNode.getMo());
            }
            // The result becomes true once any child reports data, but every child is still
            // visited.
            hasData |= thisNodeHasData;
        }
        return hasData;
    }

    @Override
    public void declareHierarchy(HierarchyManagerBuilder hierarchyManagerBuilder,
                                 ObjectType father,
                                 Field fatherField,
                                 MoDescriptionHandler descriptionHandler,
                                 ReadOnlyMoSet moSet) {
        for (int i = 0; i < subGuisettingDefinitions.length; i++) {
            GuiSettingDefinition guiSettingDefinition = subGuisettingDefinitions[i];
            SettingRootNode subRootNode = subRootNodes[i];

            // Declared for every sub node, including nodes not added in createHierarchyData; links
            // the caller's father field to the sub node's father-id field and sorts the sub node's
            // children with a DefaultSorter.
            hierarchyManagerBuilder.declare(fatherField, subRootNode.getFatherIdField())
                                   .registerSorter(subRootNode.getInstance(), DefaultSorter.init(moSet, descriptionHandler));

            // Recursion step: the child now hangs off the sub node's type and id field instead of
            // this method's father.
            guiSettingDefinition.declareHierarchy(hierarchyManagerBuilder, subRootNode.getInstance(), subRootNode.getIdField(), descriptionHandler, moSet);
        }
    }

    @Override
    public String getName(MoDescriptionHandler descriptionHandler) {
        // The description handler is not used; the name comes only from the resource key given at
        // construction.
        return ATRResource.getString(nodeName);
    }

    @Override
    public ObjectType[] getObjectTypes() {
        return Arrays.stream(subGuisettingDefinitions)
                     .flatMap(guiSettingDefinition -> Arrays.stream(guiSettingDefinition.getObjectTypes()))
                     .toArray(ObjectType[]::new);
    }
}

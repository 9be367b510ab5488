/*
 * Builds the indicator tree panel from a shared MoSet. get() first rewrites the set's
 * hierarchy-root and association objects so that one synthetic root is linked to every indicator
 * category. It then builds a hierarchy manager that hangs categories under that root and
 * indicators under their category, with sorters and the two supplied check functors. Finally it
 * wraps that manager in a tree model and a JMoTreePanel with custom icons and labels. The
 * associations are created first, so they are already in the set when the hierarchy manager is
 * built over it.
 */
package com.brabetor.client.components.indicators;

import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.hierarchy.DefaultSorter;
import com.brabetor.core.mo.hierarchy.HierarchyAssocType;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyRootType;
import com.brabetor.core.mo.hierarchy.MoCheckFunctor;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.gui.mo.jtree.DefaultMoTreeModel;
import com.brabetor.gui.mo.jtree.JMoTree;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.gui.mo.jtree.JMoTreePanel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.typology.TIndicatorCategoryType;
import com.brabetor.metamodel.typology.TIndicatorType;
import com.brabetor.resources.IconsResource;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.swing.ImageIcon;

public class IndicatorTreePanelBuilder {

    private final MoSet moSet;
    private final MoAccess moAccess;

    private final MoSelectionHandler selectionHandler;
    private final MoDescriptionHandler descriptionHandler;
    private final boolean rightReadOnly;
    private final MoCheckFunctor moIndicatorCategoryChecker;
    private final MoCheckFunctor moIndicatorChecker;

    /**
     * Static entry point; rightReadOnly is passed unchanged to JMoTreeBuilder.init in get().
     */
    public static IndicatorTreePanelBuilder init(MoSet moSet, MoAccess moAccess, MoSelectionHandler selectionHandler, MoCheckFunctor moIndicatorCategoryChecker, MoCheckFunctor moIndicatorChecker, boolean rightReadOnly) {
        return new IndicatorTreePanelBuilder(moSet, moAccess, selectionHandler, moIndicatorCategoryChecker, moIndicatorChecker, rightReadOnly);
    }

    private IndicatorTreePanelBuilder(MoSet moSet, MoAccess moAccess, MoSelectionHandler selectionHandler, MoCheckFunctor moIndicatorCategoryChecker, MoCheckFunctor moIndicatorChecker, boolean rightReadOnly) {
        this.moSet = moSet;
        this.moAccess = moAccess;
        // Taken once from moAccess and given to the tree builder for node descriptions.
        this.descriptionHandler = moAccess.getDescriptionHandler();
        this.selectionHandler = selectionHandler;
        this.rightReadOnly = rightReadOnly;
        this.moIndicatorCategoryChecker = moIndicatorCategoryChecker;
        this.moIndicatorChecker = moIndicatorChecker;
    }

    /**
     * Each call resets the root and association content of moSet, so building a second panel over
     * the same set replaces the hierarchy objects the first one relied on.
     */
    public IndicatorTreePanel get() {
        ManagedObject rootMo = createSourceRootAssociations();
        HierarchyManager hierarchyManager = createStatisticsHierarchyManager(rootMo);

        DefaultMoTreeModel defaultMoTreeModel = new DefaultMoTreeModel(hierarchyManager);
        JMoTreePanel indicatorTreePanel = JMoTreeBuilder
                .init(defaultMoTreeModel, moSet, selectionHandler, descriptionHandler, rightReadOnly)
                .useObjectTypeRenderer(TIndicatorType.INSTANCE, new IndicatorRenderer())
                .useObjectTypeRenderer(TIndicatorCategoryType.INSTANCE, new IndicatorRenderer())
                .setSpecificLabelStringifier(TIndicatorType.INSTANCE, (mo, moSetH) -> TypeStringifiers.getStringifier(TIndicatorType.INSTANCE).toString(mo, moSetH))
                .getTreePanel();

        indicatorTreePanel.setName("treePanel");

        JMoTree moTree = indicatorTreePanel.getTree();
        moTree.setName("indicatorTree");
        // The synthetic root is hidden, so categories appear as top-level nodes, and root handles
        // keep them expandable.
        moTree.setRootVisible(false);
        moTree.setShowsRootHandles(true);
        // Fires a whole-model change after the names and root settings are applied, so the tree
        // builds its rows from the hierarchy.
        defaultMoTreeModel.allTreeChanged();

        indicatorTreePanel.setPreferredSize(new Dimension(300, 200));
        indicatorTreePanel.setMinimumSize(new Dimension(200, 200));

        return new IndicatorTreePanel(indicatorTreePanel);
    }

    private ManagedObject createSourceRootAssociations() {
        // The synthetic root of the category hierarchy, which is never shown in the tree.
        ManagedObject sourceRootMo = HierarchyRootType.createRoot("categories", 1);
        // The root type's content in the set is reset to a list holding only this new root.
        moSet.reset(new ObjectType[]{HierarchyRootType.INSTANCE}, Collections.singletonList(sourceRootMo));
        List<ManagedObject> moToAdd = new ArrayList<>();

        List<ManagedObject> fatherMos = moSet.getAll(TIndicatorCategoryType.INSTANCE);
        for (ManagedObject fatherMo : fatherMos) {
            // One association per category, pointing the category's ID at the root; with no
            // categories the list is empty and the root has no children.
            ManagedObject associationMo = HierarchyAssocType.createAssociation(fatherMo.get(TIndicatorCategoryType.ID), sourceRootMo);
            moToAdd.add(associationMo);
        }

        // All associations are handed to the set in one reset after the loop, rather than one at a
        // time.
        moSet.reset(new ObjectType[]{HierarchyAssocType.ASSOCIATION_TYPE}, moToAdd);

        return sourceRootMo;
    }

    private HierarchyManager createStatisticsHierarchyManager(ManagedObject rootMo) {
        // Root-to-category links come from the association objects, and category-to-indicator
        // links come from each indicator's CATEGORY_TYPE_ID field. Sorters are keyed by parent
        // type: the root's children are sorted on the category ID field, and a category's children
        // by DefaultSorter using descriptions. Checkers are keyed by node type and decide the
        // check boxes.
        return HierarchyManagerBuilder
                .init(moSet)
                .declareHierarchyAssocType(HierarchyRootType.ID, TIndicatorCategoryType.ID)
                .declare(TIndicatorCategoryType.ID, TIndicatorType.CATEGORY_TYPE_ID)
                .registerSorter(HierarchyRootType.INSTANCE, new HierarchyManagerBuilder.SimpleFieldSorter(TIndicatorCategoryType.ID))
                .registerSorter(TIndicatorCategoryType.INSTANCE, DefaultSorter.init(moSet, moAccess.getDescriptionHandler()))
                .registerChecker(TIndicatorCategoryType.INSTANCE, moIndicatorCategoryChecker)
                .registerChecker(TIndicatorType.INSTANCE, moIndicatorChecker)
                .get(rootMo);
    }

    /**
     * Registered for both categories and indicators. Only categories receive a real icon.
     */
    private static class IndicatorRenderer implements JMoTreeBuilder.ItemRenderer {
        @Override
        public ImageIcon getIcon(ManagedObject mo, boolean selected, boolean expanded, boolean leaf) {
            // Indicator nodes fall through to NULL_ICON. A category gets the performance icon when
            // isComputedByPerformanceProcess holds, and the statistics icon otherwise.
            if (Objects.equals(mo.getObjectType(), TIndicatorCategoryType.INSTANCE)) {
                if (isComputedByPerformanceProcess(mo)) {
                    return IconsResource.getImageIcon("restTotalReturn");
                } else {
                    return IconsResource.getImageIcon("indicator1");
                }
            }

            return IconRepository.NULL_ICON;
        }

        @Override
        public Font getFont(Font defaultFont, ManagedObject mo, boolean selected, boolean expanded, boolean leaf) {
            return null;
        }

        @Override
        public Color getTextColor(ManagedObject mo, boolean selected, boolean expanded, boolean leaf) {
            // The colour depends only on the selection: white text when selected, black otherwise.
            if (selected) return Color.WHITE;
            return Color.BLACK;
        }

        private boolean isComputedByPerformanceProcess(ManagedObject categoryMo) {
            // Delegates to the category type's static test on the category ID, so rendering a
            // category never reads its child nodes.
            return TIndicatorCategoryType.containsOnlyFakeIndicators(categoryMo.get(TIndicatorCategoryType.ID));
        }
    }

}

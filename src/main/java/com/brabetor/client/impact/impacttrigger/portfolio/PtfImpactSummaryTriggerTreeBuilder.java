/*
 * Builds a Swing tree that groups portfolio impact results under their portfolio and result type.
 * init first rewrites the object set: it installs a fresh root and adds hierarchy and
 * portfolio-to-result-type associations derived from every portfolio impact result. It then
 * declares a three-level hierarchy over that set and wraps it in a tree model. Label stringifiers
 * and renderers are registered per object type. getTreePanel finishes the view by hiding the root,
 * refreshing the model, attaching a popup menu and expanding the nodes.
 */
package com.brabetor.client.impact.impacttrigger.portfolio;

import com.brabetor.client.impact.impacttrigger.ImpactTriggerWithSettingsStringifier;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.hierarchy.HierarchyAssocType;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyRootType;
import com.brabetor.core.mo.hierarchy.StringifierSorter;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.gui.mo.jtree.DefaultMoTreeModel;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.jtree.JMoTree;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.gui.mo.jtree.JMoTreePanel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.interfaces.impact.types.ImpactTriggerResultType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TEntityTypeType;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class PtfImpactSummaryTriggerTreeBuilder extends JMoTreeBuilder {

    /**
     * Kept so that getTreePanel can signal a full refresh after the panel is built.
     */
    private final DefaultMoTreeModel model;

    /**
     * Private: instances come only from init, which prepares the set and the hierarchy first.
     */
    private PtfImpactSummaryTriggerTreeBuilder(
        DefaultMoTreeModel model, MoSet moSet, MoSelectionHandler selectionHandler,
        MoDescriptionHandler descriptionHandler, boolean isRightReadOnly) {
        super(model, moSet, selectionHandler, descriptionHandler, isRightReadOnly);
        this.model = model;
    }

    public static PtfImpactSummaryTriggerTreeBuilder init(
        MoSet moSet, MoSelectionHandler selectionHandler, MoAccess moAccess) {
        // initHierarchy modifies moSet before the builder is constructed over it, so the builder
        // sees the generated root and associations.
        DefaultMoTreeModel defaultMoTreeModel = new DefaultMoTreeModel(initHierarchy(moSet, moAccess));
        PtfImpactSummaryTriggerTreeBuilder ptfImpactSummaryTreeBuilder
            = new PtfImpactSummaryTriggerTreeBuilder(
            defaultMoTreeModel, moSet, selectionHandler, moAccess.getDescriptionHandler(), false
        );
        // Association nodes are labelled by result type name, result nodes by their settings, and
        // portfolio nodes with their locking date. Portfolio nodes get the bold blue renderer, and
        // result nodes get the lock-icon renderer.
        ptfImpactSummaryTreeBuilder
            .setSpecificLabelStringifier(
                PortfolioTriggerToResultTypeAssocType.INSTANCE,
                new PtfResultTypeTriggerStringifier(moSet, moAccess.getDescriptionHandler())
            )
            .setSpecificLabelStringifier(
                ImpactTriggerResultType.INSTANCE,
                new ImpactTriggerWithSettingsStringifier(moAccess.getDescriptionHandler())
            )
            .setSpecificLabelStringifier(
                PortfolioType.INSTANCE,
                new PortfolioTriggerStringifier(moAccess.getDescriptionHandler())
            )
            .useObjectTypeRenderer(
                PortfolioType.INSTANCE,
                new PortfolioTriggerItemRenderer()
            )
            .useObjectTypeRenderer(
                ImpactTriggerResultType.INSTANCE,
                new PortfolioImpactTriggerItemRenderer(moSet)
            );
        return ptfImpactSummaryTreeBuilder;
    }


    /**
     * Levels: root to portfolio, portfolio to association by PORTFOLIO_ID, and association to
     * portfolio result (entity type 1) by matching result type and portfolio id against
     * RESULT_TYPE_ID and ENTITY_ID.
     */
    private static HierarchyManager initHierarchy(MoSet moSet, MoAccess moAccess) {
        // Children of the root sort by portfolio name. Children of a portfolio sort by the result
        // type label of their association, and children of an association sort by the settings
        // label of each result. Both label sorts keep case differences.
        HierarchyManagerBuilder builder = HierarchyManagerBuilder
            .init(moSet)
            .declareHierarchyAssocType(HierarchyRootType.ID, PortfolioType.ID)
            .declare(PortfolioType.ID, PortfolioTriggerToResultTypeAssocType.PORTFOLIO_ID)
            .declare(
                new Field[] {
                    PortfolioTriggerToResultTypeAssocType.RESULT_TYPE_ID,
                    PortfolioTriggerToResultTypeAssocType.PORTFOLIO_ID
                },
                new Field[] {
                    ImpactTriggerResultType.RESULT_TYPE_ID,
                    ImpactTriggerResultType.ENTITY_ID
                },
                MoFilter.ALL,
                new MoFieldFilter(ImpactTriggerResultType.ENTITY_TYPE_ID, Integer.valueOf(TEntityTypeType.PORTFOLIO))
            )
            .registerSorter(
                HierarchyRootType.INSTANCE,
                new HierarchyManagerBuilder.SimpleFieldSorter(PortfolioType.NAME)
            )
            .registerSorter(
                PortfolioType.INSTANCE,
                StringifierSorter.initNotIgnoringCase(
                    moSet, new PtfResultTypeTriggerStringifier(moSet, moAccess.getDescriptionHandler())
                )
            )
            .registerSorter(
                PortfolioTriggerToResultTypeAssocType.INSTANCE,
                StringifierSorter.initNotIgnoringCase(
                    moSet, new ImpactTriggerWithSettingsStringifier(moAccess.getDescriptionHandler())
                )
            );

        // Creates the root and the associations in the set before builder.get reads them. The
        // returned root becomes the top of the hierarchy.
        ManagedObject rootMo = createAssociations(moSet);

        return builder.get(rootMo);
    }

    private static ManagedObject createAssociations(MoSet moSet) {
        ManagedObject rootMo = HierarchyRootType.createRoot("root", 1);
        // Replaces the objects of the root type in the set with this single root.
        moSet.reset(new ObjectType[] { HierarchyRootType.INSTANCE }, Collections.singletonList(rootMo));

        // Collects both kinds of association so they can be written in one reset after the loop.
        Set<ManagedObject> moToAdd = new HashSet<ManagedObject>();
        // Only results whose entity type is portfolio are used, matching the filter on the last
        // hierarchy level.
        Collection<ManagedObject> impactResultMos = moSet.getAll(
            ImpactTriggerResultType.INSTANCE,
            new MoFieldFilter(ImpactTriggerResultType.ENTITY_TYPE_ID, Integer.valueOf(TEntityTypeType.PORTFOLIO))
        );

        for (ManagedObject impactResultMo : impactResultMos) {
            // Links the result's portfolio to the root, using the result's entity id as the
            // portfolio id.
            moToAdd.add(HierarchyAssocType.createAssociation(
                impactResultMo.<Integer>get(ImpactTriggerResultType.ENTITY_ID),
                rootMo
            ));

            // Association carrying the result's portfolio and result type; the hierarchy matches
            // results to it on these two values.
            ManagedObject assocMo = ManagedObjectBuilder
                .init(PortfolioTriggerToResultTypeAssocType.INSTANCE)
                .set(
                    PortfolioTriggerToResultTypeAssocType.PORTFOLIO_ID,
                    impactResultMo.<Integer>get(ImpactTriggerResultType.ENTITY_ID)
                )
                .set(
                    PortfolioTriggerToResultTypeAssocType.RESULT_TYPE_ID,
                    impactResultMo.<Integer>get(ImpactTriggerResultType.RESULT_TYPE_ID)
                )
                .getMo();
            moToAdd.add(assocMo);
        }

        // Both association types are reset together with the full collection gathered above.
        moSet.reset(
            new ObjectType[] { HierarchyAssocType.ASSOCIATION_TYPE, PortfolioTriggerToResultTypeAssocType.INSTANCE },
            moToAdd
        );

        return rootMo;
    }

    @Override public JMoTreePanel getTreePanel() {
        JMoTreePanel treePanel = super.getTreePanel();
        final JMoTree moTree = treePanel.getTree();
        // The generated root is hidden, so portfolios appear as top-level nodes.
        moTree.setRootVisible(false);

        // Signals a full model change so the tree reflects the hierarchy before it is expanded.
        model.allTreeChanged();

        JMoPopupMenu popupMenu = new JMoPopupMenu();
        // Default tree actions are added to a fresh menu, which is then attached to the tree.
        JMoPopupMenu.addDefaultTreePopupMenu(moTree, popupMenu);

        moTree.setPopupMenu(popupMenu);

        // Expansion comes last, after the model refresh and the menu set-up.
        treePanel.expandAll();

        return treePanel;
    }
}

/*
 * Builds a Swing tree that groups impact trigger results for portfolio share classes under the
 * portfolios that own them. init first derives a local MoSet through
 * ImpactTriggerTreeMoSetBuilder. It then builds a hierarchy of root, portfolio, share class and
 * result levels, with sorters and association objects linking each affected portfolio to a
 * synthetic root. That hierarchy feeds a DefaultMoTreeModel, and getTreePanel hides the root,
 * refreshes the model, attaches a popup menu and expands the nodes.
 */
package com.brabetor.client.impact.impacttrigger.share;

import com.brabetor.client.impact.impacttrigger.ImpactTriggerTreeMoSetBuilder;
import com.brabetor.client.impact.impacttrigger.ImpactTriggerWithoutSettingStringifier;
import com.brabetor.client.impact.impacttrigger.portfolio.PortfolioTriggerItemRenderer;
import com.brabetor.client.impact.impacttrigger.portfolio.PortfolioTriggerStringifier;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.hierarchy.HierarchyAssocType;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyRootType;
import com.brabetor.core.mo.hierarchy.StringifierSorter;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.mo.jtree.DefaultMoTreeModel;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.jtree.JMoTree;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.gui.mo.jtree.JMoTreePanel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.interfaces.impact.types.ImpactTriggerResultType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TEntityTypeType;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ShareImpactSummaryTreeBuilder extends JMoTreeBuilder {

    /**
     * Kept here as well as in the superclass so getTreePanel can call allTreeChanged on the same
     * model the tree was built on.
     */
    private final  DefaultMoTreeModel model;

    protected ShareImpactSummaryTreeBuilder(DefaultMoTreeModel model, MoSet moSet, MoSelectionHandler selectionHandler, MoDescriptionHandler descriptionHandler, boolean isRightReadOnly) {
        super(model, moSet, selectionHandler, descriptionHandler, isRightReadOnly);
        this.model = model;
    }

    /**
     * The local set, not the caller's moSet, is passed to both the hierarchy and the builder, so
     * the tree reads only what ImpactTriggerTreeMoSetBuilder produced.
     */
    public static ShareImpactSummaryTreeBuilder init(MoSet moSet, MoSelectionHandler selectionHandler, MoAccess moAccess){
        MoSet localMoSet = ImpactTriggerTreeMoSetBuilder.init(moSet).getMoSet();
        DefaultMoTreeModel defaultMoTreeModel = new DefaultMoTreeModel(initHierarchy(localMoSet, moAccess));
        ShareImpactSummaryTreeBuilder shareImpactSummaryTreeBuilder = new ShareImpactSummaryTreeBuilder(defaultMoTreeModel, localMoSet, selectionHandler, moAccess.getDescriptionHandler(), false);
        // Results are labelled without their settings, portfolios get their own label and
        // renderer, and share classes use ShareItemRenderer; the calls chain on the returned
        // builder.
        shareImpactSummaryTreeBuilder.setSpecificLabelStringifier(ImpactTriggerResultType.INSTANCE, new ImpactTriggerWithoutSettingStringifier(moAccess.getDescriptionHandler(), localMoSet))
                .setSpecificLabelStringifier(PortfolioType.INSTANCE, new PortfolioTriggerStringifier(moAccess.getDescriptionHandler()))
                .useObjectTypeRenderer(PortfolioType.INSTANCE, new PortfolioTriggerItemRenderer())
                .useObjectTypeRenderer(PortfolioShareClassType.INSTANCE, new ShareItemRenderer());
        return shareImpactSummaryTreeBuilder;
    }

    private static HierarchyManager initHierarchy(MoSet moSet, MoAccess moAccess) {
        // Root links to portfolios through association objects, portfolios to share classes by
        // PORTF_ID, and share classes to results whose ENTITY_ID matches PORTF_SHARE_ID, keeping
        // only results whose entity type is PORTF_SHARE. Portfolios and share classes sort by
        // name, and results by their case-sensitive label.
        HierarchyManagerBuilder builder = HierarchyManagerBuilder.init(moSet)
                .declareHierarchyAssocType(HierarchyRootType.ID, PortfolioType.ID)
                .declare(PortfolioType.ID, PortfolioShareClassType.PORTF_ID)
                .declare(PortfolioShareClassType.PORTF_SHARE_ID, ImpactTriggerResultType.ENTITY_ID, MoFilter.ALL, mo -> IntegerUtils.equals(TEntityTypeType.PORTF_SHARE, mo.get(ImpactTriggerResultType.ENTITY_TYPE_ID)))
                .registerSorter(HierarchyRootType.INSTANCE, new HierarchyManagerBuilder.SimpleFieldSorter(PortfolioType.NAME))
                .registerSorter(PortfolioType.INSTANCE, new HierarchyManagerBuilder.SimpleFieldSorter(PortfolioShareClassType.NAME))
                .registerSorter(PortfolioShareClassType.INSTANCE, StringifierSorter.initNotIgnoringCase(moSet, new ImpactTriggerWithoutSettingStringifier(moAccess.getDescriptionHandler(), moSet)));
        // Associations are created after the builder is configured but before get, which reads the
        // root and associations from moSet.
        ManagedObject rootMo = createAssociations(moSet, moAccess);
        return builder.get(rootMo);
    }

    /**
     * Puts a new root into the set, adds an association to it for the portfolio of every share
     * class that has a result, and returns that root.
     */
    private static ManagedObject createAssociations(MoSet moSet, MoAccess moAccess) {
        ManagedObject rootMo = HierarchyRootType.createRoot("root", 1);
        // Registers the root object in the set so the hierarchy can start from it.
        moSet.reset(new ObjectType[] {HierarchyRootType.INSTANCE}, Collections.singletonList(rootMo));
        // Collected first so every association goes into the set in a single reset call.
        Set<ManagedObject> moToAdd = new HashSet<>();
        MoList impactResultMos = moSet.getAll(ImpactTriggerResultType.INSTANCE, new MoFieldFilter(ImpactTriggerResultType.ENTITY_TYPE_ID, TEntityTypeType.PORTF_SHARE));
        // Distinct share ids, so results for shares 7, 7 and 9 give {7, 9} and each share class is
        // queried once.
        Set<Integer> shareIds = impactResultMos.getUniqueValues(ImpactTriggerResultType.ENTITY_ID);
        // Loads only the share classes referenced by results, selecting PORTF_ID, the only field
        // the loop below reads.
        MoList shareMos = moAccess.startQuery(PortfolioShareClassType.INSTANCE, Constraints.in(PortfolioShareClassType.PORTF_SHARE_ID, shareIds))
                .select(PortfolioShareClassType.PORTF_ID).execute();
        for (ManagedObject shareMo : shareMos) {
            // Links the share's portfolio id to the root; a portfolio with two affected share
            // classes gets two calls here.
            moToAdd.add(HierarchyAssocType.createAssociation(shareMo.get(PortfolioShareClassType.PORTF_ID), rootMo));
        }
        moSet.reset(new ObjectType[]{HierarchyAssocType.ASSOCIATION_TYPE}, moToAdd);
        return rootMo;
    }

    @Override
    public JMoTreePanel getTreePanel() {
        JMoTreePanel treePanel = super.getTreePanel();
        JMoTree moTree = treePanel.getTree();
        // The root is synthetic, so hiding it makes portfolios the top-level nodes.
        moTree.setRootVisible(false);
        model.allTreeChanged();
        JMoPopupMenu popupMenu = new JMoPopupMenu();
        JMoPopupMenu.addDefaultTreePopupMenu(moTree, popupMenu);
        moTree.setPopupMenu(popupMenu);
        // Expanded last so the full portfolio, share and result structure shows as soon as the
        // panel is returned.
        treePanel.expandAll();
        return treePanel;
    }
}

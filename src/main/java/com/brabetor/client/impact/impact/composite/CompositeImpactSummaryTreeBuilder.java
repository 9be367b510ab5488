/*
 * Builds a Swing tree that lists composite portfolios as top-level nodes, each holding the impact
 * results whose entity is that portfolio and whose entity type is the composite type. The static
 * init runs the hierarchy setup first, and that setup rewrites the MO set's root and association
 * objects. It then wraps the resulting hierarchy in a tree model and creates the builder over the
 * same MO set. Last, it registers the portfolio and impact-result labels and the portfolio
 * renderer. Callers then use getTreePanel, which hides the synthetic root, refreshes the kept
 * model, adds the default popup menu and expands every node.
 */
package com.brabetor.client.impact.impact.composite;

import com.brabetor.client.impact.impact.ImpactWithoutSettingStringifier;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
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
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.mo.jtree.DefaultMoTreeModel;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.jtree.JMoTree;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.gui.mo.jtree.JMoTreePanel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.interfaces.impact.types.ImpactResultType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TEntityTypeType;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Builder for the impact summary tree per composite.
 */
public class CompositeImpactSummaryTreeBuilder extends JMoTreeBuilder {

    /**
     * Same model instance handed to the superclass, kept here so getTreePanel can fire a full
     * refresh on it.
     */
    private final DefaultMoTreeModel model;

    /**
     * The flag is passed straight to the superclass; init always passes false.
     */
    protected CompositeImpactSummaryTreeBuilder(DefaultMoTreeModel model, MoSet moSet, MoSelectionHandler selectionHandler, MoDescriptionHandler descriptionHandler, boolean isRightReadOnly) {
        super(model, moSet, selectionHandler, descriptionHandler, isRightReadOnly);
        this.model = model;
    }

    /**
     * Init the {@link JMoTreeBuilder} with the hierarchy. 
     * @param moSet - the mo set
     * @param selectionHandler - the mouse event call back
     * @param moAccess -  MO access for the description handler
     * @return The tree builder
     */
    public static CompositeImpactSummaryTreeBuilder init(MoSet moSet, MoSelectionHandler selectionHandler, MoAccess moAccess) {
        // The hierarchy must be built before the builder exists, because building it replaces the
        // MO set's root and association objects, and the builder receives that same MO set.
        DefaultMoTreeModel defaultMoTreeModel = new DefaultMoTreeModel(initHierarchy(moSet, moAccess));
        final CompositeImpactSummaryTreeBuilder compositeImpactSummaryTreeBuilder = new CompositeImpactSummaryTreeBuilder(
                defaultMoTreeModel, moSet, selectionHandler, moAccess.getDescriptionHandler(), false);
        // Portfolio labels come from CompositeStringifier, which can append the firm's
        // closed-period date, while impact results use ImpactWithoutSettingStringifier.
        compositeImpactSummaryTreeBuilder
                .setSpecificLabelStringifier(PortfolioType.INSTANCE, new CompositeStringifier(moAccess.getDescriptionHandler()))
                .useObjectTypeRenderer(PortfolioType.INSTANCE, new CompositeItemRenderer())
                .setSpecificLabelStringifier(ImpactResultType.INSTANCE, new ImpactWithoutSettingStringifier(moAccess.getDescriptionHandler(), moSet));
        return compositeImpactSummaryTreeBuilder;
    }

    /**
     * Declares root to portfolio and portfolio to impact result, with impact results matched by
     * ENTITY_ID and kept only when the entity type is composite. The root sorter orders portfolios
     * case-sensitively by the plain portfolio stringifier, not by the displayed
     * CompositeStringifier label, so the suffix never affects order.
     */
    private static HierarchyManager initHierarchy(MoSet moSet,MoAccess moAccess) {

        //Create hierarchy for : portfolio - impacts (impact results with entity type 60)
        HierarchyManagerBuilder builder = HierarchyManagerBuilder.init(moSet)
                .declareHierarchyAssocType(HierarchyRootType.ID, PortfolioType.ID)
                .declare(PortfolioType.ID, ImpactResultType.ENTITY_ID, MoFilter.ALL,
                        mo -> IntegerUtils.equals(TEntityTypeType.COMPOSITE, mo.get(ImpactResultType.ENTITY_TYPE_ID)))
                .registerSorter(HierarchyRootType.INSTANCE, StringifierSorter.initNotIgnoringCase(moSet, TypeStringifiers.getStringifier(PortfolioType.INSTANCE)))
                .registerSorter(PortfolioType.INSTANCE, StringifierSorter.initNotIgnoringCase(moSet, new ImpactWithoutSettingStringifier(moAccess.getDescriptionHandler(), moSet)));

        // Runs after the builder is configured but before builder.get, so the root and
        // associations exist when the hierarchy is resolved from the root.
        final ManagedObject rootMo = createAssociations(moSet);
        return builder.get(rootMo);
    }

    /**
     * Creates one root and links each composite impact result's entity to it, so those portfolios
     * become the top-level nodes under the root.
     */
    private static ManagedObject createAssociations(final MoSet moSet) {
        final ManagedObject rootMo = HierarchyRootType.createRoot("root", 1);
        // Puts the new root into the MO set under the hierarchy root type, so the associations
        // below and the hierarchy lookup can refer to it.
        moSet.reset(new ObjectType[]{HierarchyRootType.INSTANCE}, Collections.singletonList(rootMo));
        final Set<ManagedObject> moToAdd = new HashSet<>();
        // This uses the same composite entity-type condition as the child predicate in
        // initHierarchy, so the top-level portfolios and their children are selected alike.
        final Collection<ManagedObject> impactResultMos = moSet.getAll(ImpactResultType.INSTANCE, new MoFieldFilter(ImpactResultType.ENTITY_TYPE_ID, TEntityTypeType.COMPOSITE));
        for(final ManagedObject impactResultMo : impactResultMos) {
            // ENTITY_ID holds the portfolio id here, matching the declared link from
            // PortfolioType.ID to ENTITY_ID. If there are no composite results, the set stays
            // empty and the tree shows nothing under the hidden root.
            moToAdd.add(HierarchyAssocType.createAssociation(impactResultMo.get(ImpactResultType.ENTITY_ID), rootMo));
        }
        moSet.reset(new ObjectType[]{HierarchyAssocType.ASSOCIATION_TYPE}, moToAdd);
        return rootMo;
    }

    /**
     * The superclass builds the panel first, and then the root is hidden and the model is
     * refreshed, so the view drops the synthetic root node.
     */
    @Override
    public JMoTreePanel getTreePanel() {
        final JMoTreePanel jMoTreePanel = super.getTreePanel();
        final JMoTree moTree = jMoTreePanel.getTree();
        moTree.setRootVisible(false);
        model.allTreeChanged();

        final JMoPopupMenu popupMenu = new JMoPopupMenu();
        JMoPopupMenu.addDefaultTreePopupMenu(moTree, popupMenu);
        moTree.setPopupMenu(popupMenu);

        // Expanding comes last, after the refresh, so every portfolio opens to show its impact
        // results.
        jMoTreePanel.expandAll();
        return jMoTreePanel;
    }
}

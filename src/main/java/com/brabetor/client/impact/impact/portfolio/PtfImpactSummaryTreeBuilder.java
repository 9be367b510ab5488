/*
 * Builds a three-level tree of impact results for the portfolio view: portfolios under a hidden
 * root, one result-type node under each portfolio, and the matching impact results under each
 * result-type node. The static init method is the entry point. It fills the shared MoSet with a
 * root object and with associations derived from the portfolio results, declares how each level
 * links to the next, and registers the sorters. It then wires a label stringifier and a renderer
 * for each level. getTreePanel then hides the root, adds the default popup menu and expands every
 * node.
 */
package com.brabetor.client.impact.impact.portfolio;

import com.brabetor.client.impact.impact.ImpactWithSettingsStringifier;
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
import com.brabetor.interfaces.impact.types.ImpactResultType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TEntityTypeType;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class PtfImpactSummaryTreeBuilder extends JMoTreeBuilder {

    /**
     * Kept so that getTreePanel can signal a full tree change on the same model the superclass
     * renders.
     */
    private final DefaultMoTreeModel model;

    /**
     * Protected because instances are meant to come from init, which adds the stringifiers and
     * renderers the tree relies on.
     */
    protected PtfImpactSummaryTreeBuilder(DefaultMoTreeModel model, MoSet moSet, MoSelectionHandler selectionHandler,
                                          MoDescriptionHandler descriptionHandler, boolean isRightReadOnly) {
        super(model, moSet, selectionHandler, descriptionHandler, isRightReadOnly);
        this.model = model;
    }

    /**
     * Initializes the model
     * @param moSet the set containing the impact results to display
     * @param moAccess the services to retrieve descriptions and stringifiers
     */
    public static PtfImpactSummaryTreeBuilder init(MoSet moSet, MoSelectionHandler selectionHandler,
                                                   MoAccess moAccess){

        // Runs first because it writes the root and association objects into moSet, and the tree
        // model is built from the resulting hierarchy.
        HierarchyManager manager = initHierarchy(moSet, moAccess);
        DefaultMoTreeModel defaultMoTreeModel = new DefaultMoTreeModel(manager);

        // The last argument passes false for isRightReadOnly.
        PtfImpactSummaryTreeBuilder ptfImpactSummaryTreeBuilder = new PtfImpactSummaryTreeBuilder(defaultMoTreeModel, moSet, selectionHandler, moAccess.getDescriptionHandler(), false);

        // Labels: a result-type node shows the result type's name, a result shows its settings
        // text, and a portfolio shows its name plus any locking date. Only portfolios and results
        // get custom renderers.
        ptfImpactSummaryTreeBuilder
                .setSpecificLabelStringifier(
                        PtfToResultTypeAssocType.INSTANCE,
                        new PtfResultTypeStringifier(moSet, moAccess.getDescriptionHandler()))
                .setSpecificLabelStringifier(
                        ImpactResultType.INSTANCE,
                        new ImpactWithSettingsStringifier(moAccess.getDescriptionHandler()))
                .setSpecificLabelStringifier(
                        PortfolioType.INSTANCE,
                        new PtfStringifier(moAccess.getDescriptionHandler()))
                        .useObjectTypeRenderer(PortfolioType.INSTANCE, new PortfolioItemRenderer())
                .useObjectTypeRenderer(ImpactResultType.INSTANCE, new PortfolioImpactItemRenderer(moSet));

        return ptfImpactSummaryTreeBuilder;
    }

    /**
     * Initializes the hierarchy :<table>
     *     <tr><td>Root</td><td>PTF</td></tr>
     *     <tr><td>PTF</td><td>PtfToResultTypeAssoc</td></tr>
     *     <tr><td>PtfToResultTypeAssoc</td><td>ImpactResult</td></tr>
     * </table>
     */
    private static HierarchyManager initHierarchy(MoSet moSet, MoAccess moAccess){
        // The second declare joins an assoc to its portfolio results (entity type 1) on the pair
        // (result type, portfolio), matched field by field against (RESULT_TYPE_ID, ENTITY_ID), so
        // both arrays must keep the same order.
        HierarchyManagerBuilder builder = HierarchyManagerBuilder.init(moSet)
                .declareHierarchyAssocType(HierarchyRootType.ID, PortfolioType.ID)
                .declare(PortfolioType.ID,
                        PtfToResultTypeAssocType.PORTFOLIO_ID)
                .declare(new Field[] {
                        PtfToResultTypeAssocType.RESULT_TYPE_ID,
                        PtfToResultTypeAssocType.PORTFOLIO_ID},
                        new Field[]{ImpactResultType.RESULT_TYPE_ID, ImpactResultType.ENTITY_ID}, MoFilter.ALL,
                        new MoFieldFilter(ImpactResultType.ENTITY_TYPE_ID, TEntityTypeType.PORTFOLIO)).

                registerSorter(HierarchyRootType.INSTANCE, new HierarchyManagerBuilder.SimpleFieldSorter(PortfolioType.NAME))
                        .registerSorter(PortfolioType.INSTANCE,
                                StringifierSorter.initNotIgnoringCase(moSet, new PtfResultTypeStringifier(moSet, moAccess.getDescriptionHandler())))
                                .registerSorter(PtfToResultTypeAssocType.INSTANCE,
                                        StringifierSorter.initNotIgnoringCase(moSet, new ImpactWithSettingsStringifier(moAccess.getDescriptionHandler())));

        // Builds the objects the hierarchy links together and returns the root it stored, which
        // get then uses as the top of the tree.
        ManagedObject rootMo = createAssociations(moSet);

        // Each sorter orders the level below its registered type: portfolios by name under the
        // root, result-type nodes by label under a portfolio, and results by label under a
        // result-type node.
        return builder.get(rootMo);
    }

    /**
     * Initializes assocs :<table>
     *     <tr><td>Root</td><td>ManagedObject</td></tr>
     *     <tr><td>HierarchyAssocType</td><td>Root + PTF</td></tr>
     *     <tr><td>PtfToResultTypeAssoc</td><td>Portfolio + ResultType</td></tr>
     * </table>
     */
    private static ManagedObject createAssociations(MoSet moSet){
        // The tree built in getTreePanel never shows the root, so its label never appears.
        ManagedObject rootMo = HierarchyRootType.createRoot("root", 1);
        // Resets the root type in moSet to this single root before the associations that point to
        // it are created.
        moSet.reset(new ObjectType[]{HierarchyRootType.INSTANCE}, Collections.singletonList(rootMo));
        Set<ManagedObject> moToAdd = new HashSet<>();

        // Uses the same entity-type filter as the hierarchy declaration, so every association
        // created here has matching results beneath it.
        Collection<ManagedObject> impactResultMos = moSet.getAll(ImpactResultType.INSTANCE,
                new MoFieldFilter(ImpactResultType.ENTITY_TYPE_ID, TEntityTypeType.PORTFOLIO));
        for (ManagedObject impactResultMo : impactResultMos) {
            // Attaches the result's portfolio to the root. A portfolio with three results gets
            // three such association objects, one per loop pass.
            moToAdd.add(HierarchyAssocType.createAssociation(
                    impactResultMo.get(ImpactResultType.ENTITY_ID),
                    rootMo));

            //ImpactResult to PortfolioType
            ManagedObject assocMo = ManagedObjectBuilder.init(PtfToResultTypeAssocType.INSTANCE)
                    .set(PtfToResultTypeAssocType.PORTFOLIO_ID, impactResultMo.get(ImpactResultType.ENTITY_ID))
                    .set(PtfToResultTypeAssocType.RESULT_TYPE_ID, impactResultMo.get(ImpactResultType.RESULT_TYPE_ID))
                    .getMo();
            moToAdd.add(assocMo);
        }

        // Both association types are passed to a single reset, together with everything collected
        // in the loop.
        moSet.reset(new ObjectType[]{HierarchyAssocType.ASSOCIATION_TYPE, PtfToResultTypeAssocType.INSTANCE}, moToAdd);

        return rootMo;
    }


    @Override
    public JMoTreePanel getTreePanel() {
        // The superclass builds the panel around the model that the constructor stored.
        JMoTreePanel treePanel = super.getTreePanel();
        JMoTree moTree = treePanel.getTree();
        moTree.setRootVisible(false);
        // Called after hiding the root so that the tree redraws from the model's current content.
        model.allTreeChanged();

        JMoPopupMenu popupMenu = new JMoPopupMenu();
        JMoPopupMenu.addDefaultTreePopupMenu(moTree, popupMenu);
        moTree.setPopupMenu(popupMenu);

        // Runs last, after the model refresh, so every portfolio and result-type node opens.
        treePanel.expandAll();

        return treePanel;
    }
}

/*
 * Builds a Swing tree that lists firms as top-level nodes, each holding the impact results whose
 * entity is that firm and whose entity type is the firm type. The static init runs the hierarchy
 * setup first, and that setup rewrites the MO set's root and association objects. It then wraps
 * the resulting hierarchy in a tree model and creates the builder over the same MO set. Last, it
 * registers the impact-result and firm labels and the firm renderer. Callers then use
 * getTreePanel, which hides the synthetic root, refreshes the kept model, adds the default popup
 * menu and expands every node.
 */
package com.brabetor.client.impact.impact.firm;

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
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.mo.jtree.DefaultMoTreeModel;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.jtree.JMoTree;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.gui.mo.jtree.JMoTreePanel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.interfaces.impact.types.ImpactResultType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.typology.TEntityTypeType;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Builder for the impact summary tree per firm.
 */
public class FirmImpactSummaryTreeBuilder extends JMoTreeBuilder {

    /**
     * Same model instance handed to the superclass, kept so getTreePanel can fire a full refresh
     * on it.
     */
    private final DefaultMoTreeModel model;
    private FirmImpactSummaryTreeBuilder(final DefaultMoTreeModel model, final MoSet moSet, final MoSelectionHandler selectionHandler, final MoDescriptionHandler descriptionHandler, final boolean isRightReadOnly) {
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
    public static FirmImpactSummaryTreeBuilder init(final MoSet moSet, final MoSelectionHandler selectionHandler, final MoAccess moAccess) {
        // The hierarchy is built before the builder because building it replaces the MO set's root
        // and association objects, and the builder is then constructed on that same MO set.
        final DefaultMoTreeModel defaultMoTreeModel = new DefaultMoTreeModel(initHierarchy(moSet, moAccess));
        final MoDescriptionHandler descriptionHandler = moAccess.getDescriptionHandler();
        final FirmImpactSummaryTreeBuilder firmImpactSummaryTreeBuilder = new FirmImpactSummaryTreeBuilder(defaultMoTreeModel, moSet, selectionHandler, descriptionHandler, false);

        // Firm labels come from FirmStringifier, which appends the closed-period date when one is
        // present. Firms also get the firm icon renderer.
        firmImpactSummaryTreeBuilder
                .setSpecificLabelStringifier(ImpactResultType.INSTANCE, new ImpactWithoutSettingStringifier(descriptionHandler, moSet))
                .setSpecificLabelStringifier(GipsFirmType.INSTANCE, new FirmStringifier(descriptionHandler))
                .useObjectTypeRenderer(GipsFirmType.INSTANCE, new FirmItemRenderer());

        return firmImpactSummaryTreeBuilder;
    }

    /**
     * Declares root to firm and firm to impact result, with impact results matched by ENTITY_ID
     * and kept only when the entity type is firm. Firms are ordered by their NAME field, not by
     * the displayed label, and impact results are ordered case-sensitively by their stringified
     * text.
     */
    private static HierarchyManager initHierarchy(final MoSet moSet, final MoAccess moAccess) {
        //Create a hierarchy for impacts : firm - impact (impact results with entity type 58)
        final HierarchyManagerBuilder builder = HierarchyManagerBuilder.init(moSet)
                .declareHierarchyAssocType(HierarchyRootType.ID, GipsFirmType.ID)
                .declare(GipsFirmType.ID, ImpactResultType.ENTITY_ID, MoFilter.ALL,
                        mo -> IntegerUtils.equals(TEntityTypeType.FIRM, mo.get(ImpactResultType.ENTITY_TYPE_ID)))
                .registerSorter(HierarchyRootType.INSTANCE, new HierarchyManagerBuilder.SimpleFieldSorter(GipsFirmType.NAME))
                .registerSorter(GipsFirmType.INSTANCE, StringifierSorter.initNotIgnoringCase(moSet, new ImpactWithoutSettingStringifier(moAccess.getDescriptionHandler(), moSet)));

        // Runs after the builder is configured but before builder.get, so the root and
        // associations exist when the hierarchy is read from the root.
        final ManagedObject rootMo = createAssociations(moSet);
        return builder.get(rootMo);
    }

    /**
     * Creates one root and links each firm-type impact result's entity, which is a firm id, to it,
     * making those firms the top-level nodes.
     */
    private static ManagedObject createAssociations(final MoSet moSet) {
        final ManagedObject rootMo = HierarchyRootType.createRoot("root", 1);
        moSet.reset(new ObjectType[]{HierarchyRootType.INSTANCE}, Collections.singletonList(rootMo));
        final Set<ManagedObject> moToAdd = new HashSet<>();
        // This uses the same firm entity-type condition as the child predicate in initHierarchy,
        // so top-level firms and their children agree.
        final Collection<ManagedObject> impactResultMos = moSet.getAll(ImpactResultType.INSTANCE, new MoFieldFilter(ImpactResultType.ENTITY_TYPE_ID, TEntityTypeType.FIRM));
        for(final ManagedObject impactResultMo : impactResultMos) {
            moToAdd.add(HierarchyAssocType.createAssociation(impactResultMo.get(ImpactResultType.ENTITY_ID), rootMo));
        }
        // With no firm-type results the set is empty, and the tree shows nothing under the hidden
        // root.
        moSet.reset(new ObjectType[]{HierarchyAssocType.ASSOCIATION_TYPE}, moToAdd);
        return rootMo;
    }

    @Override
    public JMoTreePanel getTreePanel() {
        final JMoTreePanel jMoTreePanel = super.getTreePanel();

        final JMoTree moTree = jMoTreePanel.getTree();
        // The root is the synthetic root object, so it is hidden, and the model is then refreshed
        // so the view shows this change.
        moTree.setRootVisible(false);
        model.allTreeChanged();

        final JMoPopupMenu popupMenu = new JMoPopupMenu();
        JMoPopupMenu.addDefaultTreePopupMenu(moTree, popupMenu);
        moTree.setPopupMenu(popupMenu);

        // Expanding comes last, after the refresh, so every firm opens to show its impact results.
        jMoTreePanel.expandAll();
        return jMoTreePanel;
    }
}

/*
 * Builds a Swing tree that groups impact trigger results under the entities of the type a provider
 * describes. init first reduces the caller's MO set through ImpactTriggerTreeMoSetBuilder. It then
 * adds a root MO and root-to-entity associations to that reduced set, builds the hierarchy on it,
 * and configures labels and rendering. getTreePanel shows the result with the root hidden and
 * every node expanded, so entities appear at the top level with their matching results beneath
 * them.
 */
package com.brabetor.client.impact.impacttrigger;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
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
import com.brabetor.interfaces.impact.types.ImpactTriggerResultType;
import com.brabetor.metamodel.typology.TEntityTypeType;

import java.awt.Color;
import java.awt.Font;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.swing.ImageIcon;

public class ImpactTriggerSummaryTreeBuilder extends JMoTreeBuilder {

    private final DefaultMoTreeModel model;

    private ImpactTriggerSummaryTreeBuilder(final DefaultMoTreeModel model, final MoSet moSet, final MoSelectionHandler selectionHandler,
            final MoDescriptionHandler descriptionHandler, final boolean isRightReadOnly) {
        super(model, moSet, selectionHandler, descriptionHandler, isRightReadOnly);
        this.model = model;
    }

    public static ImpactTriggerSummaryTreeBuilder init(final ImpactTriggerSummaryProvider provider,
            final MoSet moSet, final MoSelectionHandler selectionHandler,
            final MoAccess moAccess) {
        // Every later step, including the root and associations written by createAssociations,
        // uses this reduced set, and the caller's set is not used after this line.
        final MoSet localMoSet = ImpactTriggerTreeMoSetBuilder.init(moSet).getMoSet();
        final MoDescriptionHandler descriptionHandler = moAccess.getDescriptionHandler();

        final DefaultMoTreeModel defaultMoTreeModel = new DefaultMoTreeModel(initHierarchy(provider, localMoSet, moAccess));
        final ImpactTriggerSummaryTreeBuilder indexImpactSummaryTreeBuilder = new ImpactTriggerSummaryTreeBuilder(defaultMoTreeModel, localMoSet,
                selectionHandler, descriptionHandler, false);
        // Result nodes are labelled by ImpactTriggerWithoutSettingStringifier, the same
        // stringifier that drives their sorting in initHierarchy. Entity nodes take the provider's
        // stringifier and the bold ItemRenderer with the provider icon.
        indexImpactSummaryTreeBuilder.setSpecificLabelStringifier(ImpactTriggerResultType.INSTANCE,
                new ImpactTriggerWithoutSettingStringifier(descriptionHandler, localMoSet))
                .setSpecificLabelStringifier(provider.getObjectType(), provider.getStringifier(descriptionHandler))
                .useObjectTypeRenderer(provider.getObjectType(), new ItemRenderer(provider.getIcon()));

        return indexImpactSummaryTreeBuilder;
    }

    private static HierarchyManager initHierarchy(final ImpactTriggerSummaryProvider provider,
            final MoSet moSet, final MoAccess moAccess) {
        final ObjectType entityObjectType = provider.getObjectType();
        final IntegerField entityIdField = (IntegerField) TEntityTypeType.getEntityIdField(entityObjectType);

        final Integer entityTypeId = provider.getEntityTypeId();
        // Links the root to entity MOs through the association type, and links entity MOs to
        // result MOs whose ENTITY_ID equals the entity id. Only results whose ENTITY_TYPE_ID
        // equals the provider's are linked, so a result of another entity type that shares the id
        // is not attached. Root children are sorted by the entity type's naming field, and entity
        // children are sorted case-sensitively by their result label.
        final HierarchyManagerBuilder builder = HierarchyManagerBuilder.init(moSet)
                .declareHierarchyAssocType(HierarchyRootType.ID, entityIdField)
                .declare(entityIdField, ImpactTriggerResultType.ENTITY_ID, MoFilter.ALL,
                        mo -> IntegerUtils.equals(entityTypeId, mo.get(ImpactTriggerResultType.ENTITY_TYPE_ID)))

                .registerSorter(HierarchyRootType.INSTANCE,
                        new HierarchyManagerBuilder.SimpleFieldSorter(TypeStringifiers.getNamingField(entityObjectType)))
                .registerSorter(entityObjectType, StringifierSorter.initNotIgnoringCase(moSet,
                        new ImpactTriggerWithoutSettingStringifier(moAccess.getDescriptionHandler(), moSet)));

        // The root created here is the one builder.get starts from, and the associations stored
        // with it decide which entities appear.
        final ManagedObject rootMo = createAssociations(provider, moSet);

        return builder.get(rootMo);
    }

    private static ManagedObject createAssociations(final ImpactTriggerSummaryProvider provider, final MoSet moSet) {
        final ManagedObject rootMo = HierarchyRootType.createRoot("root", 1);
        moSet.reset(new ObjectType[]{HierarchyRootType.INSTANCE}, Collections.singletonList(rootMo));

        final Set<ManagedObject> moToAdd = new HashSet<>();
        // Only results of the provider's entity type produce associations, so an entity appears
        // under the root only if at least one such result names it.
        final Collection<ManagedObject> impactResultMos = moSet.getAll(ImpactTriggerResultType.INSTANCE,
                new MoFieldFilter(ImpactTriggerResultType.ENTITY_TYPE_ID, provider.getEntityTypeId()));
        for (final ManagedObject impactResultMo : impactResultMos) {
            moToAdd.add(HierarchyAssocType.createAssociation(
                    impactResultMo.get(ImpactTriggerResultType.ENTITY_ID),
                    rootMo));
        }
        // The association MOs are written in a single reset once all have been collected.
        moSet.reset(new ObjectType[]{HierarchyAssocType.ASSOCIATION_TYPE}, moToAdd);
        return rootMo;
    }

    @Override
    public JMoTreePanel getTreePanel() {
        final JMoTreePanel treePanel = super.getTreePanel();
        final JMoTree moTree = treePanel.getTree();
        // The root is a placeholder, so hiding it makes the entities top-level nodes;
        // allTreeChanged then refreshes the view after this change.
        moTree.setRootVisible(false);
        model.allTreeChanged();

        // popup
        final JMoPopupMenu popupMenu = new JMoPopupMenu();
        // Fills a fresh menu with the default tree entries before setting it on the tree.
        JMoPopupMenu.addDefaultTreePopupMenu(moTree, popupMenu);
        moTree.setPopupMenu(popupMenu);
        treePanel.expandAll();
        return treePanel;
    }

    /**
     * Renders all items of the object type in bold with the provider icon,
     * blue unless selected
     */
    private static class ItemRenderer implements com.brabetor.gui.mo.jtree.JMoTreeBuilder.ItemRenderer {
        private final ImageIcon icon;

        private ItemRenderer(final ImageIcon icon) {
            this.icon = icon;
        }

        public ImageIcon getIcon(final ManagedObject managedObject, final boolean selected, final boolean expanded, final boolean leaf) {
            return icon;
        }

        public Font getFont(final Font defaultFont, final ManagedObject managedObject, final boolean selected, final boolean expanded,
                final boolean leaf) {
            // deriveFont keeps the default family and size and changes only the style.
            return defaultFont.deriveFont(Font.BOLD);
        }

        public Color getTextColor(final ManagedObject managedObject, final boolean selected, final boolean expanded, final boolean leaf) {
            if (selected) {
                return Color.BLACK;
            }
            else {
                return Color.BLUE;

            }
        }
    }
}

/*
 * Shows instrument classification records as a checkable tree and gathers the nodes the user
 * checks into a list read through getSelectedInstrClassifMos. The constructor first resets the
 * shared set's classification records to the given list, then builds the tree from the first
 * record that has no parent, which is also stored as the hierarchy root. The check functor and the
 * getter share one list instance, so checks made in the tree appear directly in what the getter
 * returns. If no record lacks a parent, the panel stays empty and untitled, and the getter returns
 * null.
 */
package com.brabetor.client.risk.exante.whatif;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.utils.icons.ClassificationIcons;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyRootType;
import com.brabetor.core.mo.hierarchy.MoCheckFunctor;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.gui.mo.jtree.DefaultMoTreeModel;
import com.brabetor.gui.mo.jtree.JMoTree;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.gui.mo.jtree.JMoTreePanel;
import com.brabetor.gui.mo.jtree.actions.SearchMoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.interfaces.risk.operations.exante.InstrumentClassificationType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

class WhatIfInstrumentsClassifiedTreePanel extends JPanel {
    private final MoSelectionHandler selectionHandler;
    private final MoDescriptionHandler descriptionHandler;
    private final MoSet moSet;
    private final JPanel parentPanel;
    /**
     * Null until createHierarchyManager runs, which happens only when a root record exists;
     * afterwards the check functor adds to and removes from this same list.
     */
    private List<ManagedObject> selectedInstrClassifMos;

    public WhatIfInstrumentsClassifiedTreePanel(List<ManagedObject> classifiedInstrMos, MoSet moSet,
                                                MoSelectionHandler selectionHandler,
                                                MoDescriptionHandler descriptionHandler,
                                                JPanel parentPanel) {
        this.selectionHandler = selectionHandler;
        this.descriptionHandler = descriptionHandler;
        this.moSet = moSet;
        this.parentPanel = parentPanel;

        // The set's classification records are reset to the given list, so the tree shows only
        // these records.
        this.moSet.reset(new ObjectType[]{InstrumentClassificationType.INSTANCE}, classifiedInstrMos);

        this.createLayout();
    }

    private void createLayout() {
        this.setLayout(new BorderLayout());

        // Roots are the records whose PARENT_ID is null.
        List<ManagedObject> parentMos = this.moSet.getAll(InstrumentClassificationType.INSTANCE,
                                                          new MoFieldFilter(InstrumentClassificationType.PARENT_ID, null));
        // With no root, the method leaves before the tree, the border and the selection list are
        // created.
        if (parentMos.isEmpty()) {
            return;
        }

        // Only the first parentless record becomes the root; any other parentless record is not
        // part of this tree.
        ManagedObject rootMo = parentMos.get(0);
        // The root is also stored in the set as the hierarchy root type before the hierarchy is
        // built from it.
        this.moSet.reset(new ObjectType[]{HierarchyRootType.INSTANCE}, Collections.singletonList(rootMo));

        HierarchyManager hierarchyManager = this.createHierarchyManager(rootMo);

        JMoTreePanel treePanel = JMoTreeBuilder.init(new DefaultMoTreeModel(hierarchyManager),
                                                     this.moSet,
                                                     this.selectionHandler,
                                                     this.descriptionHandler,
                                                     false)
                                               .useObjectTypeRenderer(InstrumentClassificationType.INSTANCE,
                                                                      new InstrMoItemRenderer())
                                               .getTreePanel();
        treePanel.setName("treePanel");

        JMoTree moTree = treePanel.getTree();
        // The root node is shown with its own expand handle rather than hidden.
        moTree.setRootVisible(true);
        moTree.setShowsRootHandles(true);

        // Adds a search button that works on this tree and its hierarchy, with the parent panel
        // passed to the action.
        treePanel.addAction(new SearchMoAction(new SearchMoAction.Context(moTree,
                                                                          hierarchyManager,
                                                                          this.moSet,
                                                                          this.descriptionHandler),
                                               InstrumentClassificationType.INSTANCE,
                                               this.parentPanel),
                            "searchBtn");

        this.add(treePanel, BorderLayout.CENTER);
        this.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("select.instr")));
    }

    public List<ManagedObject> getSelectedInstrClassifMos() {
        return this.selectedInstrClassifMos;
    }

    private HierarchyManager createHierarchyManager(ManagedObject rootMo) {
        // A fresh list each time, handed to the check functor so the getter sees what the functor
        // records.
        this.selectedInstrClassifMos = new ArrayList<ManagedObject>();
        // Children are linked to parents by ID and PARENT_ID and sorted by NAME; check state comes
        // from the functor below.
        return HierarchyManagerBuilder.init(this.moSet)
                                      .declare(InstrumentClassificationType.ID,
                                               InstrumentClassificationType.PARENT_ID)
                                      .registerChecker(InstrumentClassificationType.INSTANCE,
                                                       new InstrMoCheckFunctor(this.selectedInstrClassifMos))
                                      .registerSorter(InstrumentClassificationType.INSTANCE,
                                                      new HierarchyManagerBuilder.SimpleFieldSorter(InstrumentClassificationType.NAME))
                                      .get(rootMo);
    }

    private static class InstrMoCheckFunctor implements MoCheckFunctor {
        private final List<ManagedObject> selectedInstrClassifMos;

        public InstrMoCheckFunctor(List<ManagedObject> selectedInstrClassifMos) {
            this.selectedInstrClassifMos = selectedInstrClassifMos;
        }

        /**
         * A node counts as checked when the shared list contains it, using ManagedObject equality.
         */
        public boolean isChecked(ManagedObject instrClassifMo) {
            return this.selectedInstrClassifMos.contains(instrClassifMo);
        }

        /**
         * Every node can be checked.
         */
        public boolean isEnable(ManagedObject managedObject) {
            return true;
        }

        /**
         * Checking adds the record to the shared list and unchecking removes it.
         */
        public void setChecked(ManagedObject instrClassifMo, boolean isChecked) {
            if (isChecked) {
                this.selectedInstrClassifMos.add(instrClassifMo);
            } else {
                this.selectedInstrClassifMos.remove(instrClassifMo);
            }
        }

        public CustomRenderer getCustomRenderer() {
            return CustomRenderer.NULL;
        }
    }

    private static class InstrMoItemRenderer implements JMoTreeBuilder.ItemRenderer {
        public ImageIcon getIcon(ManagedObject instrClassifMo, boolean selected, boolean expanded, boolean leaf) {
            // Records without a parent get the classification icon, records with an instrument id
            // get the empty icon, and all others get the closed group icon; the parent test runs
            // first, so a parentless record gets the classification icon even if it has an
            // instrument id.
            if (instrClassifMo.get(InstrumentClassificationType.PARENT_ID) == null) {
                return ClassificationIcons.ClASSIFICATION_ICON;
            } else if (instrClassifMo.get(InstrumentClassificationType.INSTR_ID) != null) {
                return ClassificationIcons.EMPTY_ICON;
            } else {
                return ClassificationIcons.UD_GROUP_CLOSED_ICON;
            }
        }

        public Font getFont(Font defaultFont, ManagedObject managedObject, boolean selected,
                            boolean expanded, boolean leaf) {
            return null;
        }

        public Color getTextColor(ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
            return null;
        }
    }
}

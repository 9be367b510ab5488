/*
 * Shows a dialog with a tree of an attribution result's segmentable hierarchy, rooted at the root
 * result object of a given segment, with its classifications and groups. show builds the dialog
 * from a panel context and makes it visible; the constructor creates the inner panel, then sizes
 * and places the window. The panel builds one SegmentableResultHierarchy and hands that same
 * instance to the hierarchy manager, the node label formatter and the item renderer, so all three
 * agree on the tree. Nodes of resultType are ordered by a ClassificationSorter built on the
 * user-defined group and instrument fields.
 */
package com.brabetor.attrib.client.panels.restitution.brinson;

import com.brabetor.attrib.client.panels.restitution.brinson.classifpanels.RestitutionBrinsonClassifItemRenderer;
import com.brabetor.attrib.client.panels.restitution.brinson.utils.RestitutionBrinsonUtils;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.ATRDialog;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.mo.jtree.DefaultMoTreeModel;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.gui.mo.jtree.JMoTreePanel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.results.AttrResult;
import com.brabetor.metamodel.results.EquityResultNodeStringifier;
import com.brabetor.metamodel.results.SegmentableResultHierarchy;
import com.brabetor.metamodel.segmentation.ClassificationSorter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Boîte de dialogue pour le panel du RestitutionBrinsonGroupChooser contenant la hiérarchie des groupes
 *
 */
class RestitutionBrinsonGroupChooserDialog extends ATRDialog {

    /**
     * Constructeur de la boîte de dialogue et du panel associé
     *
     * @param attrResult        : AttrResult
     * @param resultType        : ObjectType
     * @param segmentId         : Integer (non-nullable)
     * @param selectionHandler  : MoSelectionHandler (non-nullable)
     * @param descriptionHandler: MoDescriptionHandler (non-nullable)
     * @param parentComponent   : JComponent
     * @param moSet             : MoSet
     */
    private RestitutionBrinsonGroupChooserDialog(ObjectType resultType, AttrResult attrResult,
                                                 Integer segmentId, MoSelectionHandler selectionHandler,
                                                 MoDescriptionHandler descriptionHandler, JComponent parentComponent,
                                                 MoSet moSet) {
        // The owner is the root window of parentComponent, cast to Frame; the blank title is
        // replaced once the panel is built.
        super((Frame) SwingUtilities.getRoot(parentComponent), "", true, 3);

        // Only the OK label is changed; the panel holds no input to read back.
        this.getBtOk().setText(ATRResource.getString("button.OK"));
        RestitutionBrinsonGroupChooserPanel panel = new RestitutionBrinsonGroupChooserPanel(attrResult,
                resultType, segmentId, selectionHandler, descriptionHandler, moSet);

        setTitle(ATRResource.getString("GroupChooser.dialog.title"));
        this.setName(this.getName());
        getMainContainer().add(panel, BorderLayout.CENTER);
        // The preferred size is set before pack so the window opens at about 300 by 300 around the
        // tree.
        panel.setPreferredSize(new Dimension(300, 300));
        this.repaint();
        this.pack();
        this.setResizable(true);
        // Centred over the triggering component after pack, so the final size is already known.
        this.setLocationRelativeTo(parentComponent);
    }

    /**
     * Affiche la boîte de dialogue
     *
     * @param resultType       : ObjectType
     * @param moPanelContext   : MoPanelContext
     * @param attrResult       : AttrResult
     * @param segmentId        : Integer (non-nullable)
     * @param parentComponent  : JComponent
     */
    static void show(ObjectType resultType, MoPanelContext moPanelContext,
                     AttrResult attrResult, Integer segmentId,
                     JComponent parentComponent) {

        // The selection handler, description handler and object set all come from one panel
        // context, so the tree shares its selection handler with the calling screen.
        new RestitutionBrinsonGroupChooserDialog(resultType, attrResult, segmentId,
                moPanelContext.getSelectionHandler(), moPanelContext.getDescriptionHandler(),
                parentComponent, moPanelContext.getMoSet()).setVisible(true);
    }

    /**
     * Reports the dialog as cancelled whichever button closed it; show reads no result back.
     */
    @Override
    public boolean isCancelled() {
        return true;
    }

    /**
     * Panel contenant la hierarchie de résultat "Segmentables" avec les classifications et groupes (if any)
     */
    static class RestitutionBrinsonGroupChooserPanel extends JPanel {

        private final AttrResult attrResult;
        private final ObjectType resultType;
        private final Integer segmentId;
        private final MoSet moSet;
        private final MoDescriptionHandler descriptionHandler;
        private final MoSelectionHandler selectionHandler;

        /**
         * Constructeur
         *
         * @param attrResult       : AttrResult
         * @param resultType       : ObjectType
         * @param segmentId        : Integer (non-nullable)
         * @param selectionHandler : MoSelectionHandler (non-nullable)
         * @param moSet            : MoSet
         */
        RestitutionBrinsonGroupChooserPanel(AttrResult attrResult, ObjectType resultType, Integer segmentId,
                                            MoSelectionHandler selectionHandler, MoDescriptionHandler descriptionHandler, MoSet moSet) {
            // Every field is assigned before createLayout runs, since it reads all of them.
            this.attrResult = attrResult;
            this.resultType = resultType;
            this.segmentId = segmentId;
            this.moSet = moSet;
            this.descriptionHandler = descriptionHandler;
            this.selectionHandler = selectionHandler;
            createLayout();
        }

        /**
         * Création du layout avec déclaration de la hiérarchie en paramètre
         */
        private void createLayout() {
            this.setLayout(new BorderLayout());
            // The same functor instance is shared by the hierarchy manager, the label formatter
            // and the renderer, so they see one tree structure.
            SegmentableResultHierarchy hierarchyFunctor = new SegmentableResultHierarchy(attrResult);
            // The tree's nodes come from the hierarchy manager built in getHierarchyManager.
            DefaultMoTreeModel treeModel = new DefaultMoTreeModel(getHierarchyManager(hierarchyFunctor));
            EquityResultNodeStringifier equityStringifier = new EquityResultNodeStringifier(attrResult, descriptionHandler, hierarchyFunctor);
            // The label formatter and renderer are registered for resultType only; other object
            // types in the tree keep the builder's default display.
            JMoTreePanel moTreePanel = JMoTreeBuilder.init(treeModel, moSet, selectionHandler, descriptionHandler, false)
                    .setSpecificLabelStringifier(resultType, equityStringifier)
                    .useObjectTypeRenderer(resultType, new RestitutionBrinsonClassifItemRenderer(attrResult,
                            segmentId, moSet, hierarchyFunctor, false))
                    .getTreePanel();
            this.add(moTreePanel, BorderLayout.CENTER);
        }

        /**
         * @param hierarchyFunctor : SegmentableResultHierarchy
         * @return HierarchyManager
         */
        private HierarchyManager getHierarchyManager(SegmentableResultHierarchy hierarchyFunctor) {
            // Declares resultType's parent–child links through the functor, registers the sorter
            // for that same type, then builds the manager from the root result of the requested
            // segment, with null for the third lookup argument.
            HierarchyManagerBuilder builder = HierarchyManagerBuilder.init(moSet);
            return builder.declare(resultType, hierarchyFunctor)
                    .registerSorter(resultType, new ClassificationSorter(attrResult.getUserDefinedGroupField(),
                            attrResult.getInstrumentField(), moSet))
                    .get(RestitutionBrinsonUtils.getRootResultMo(attrResult, moSet, null, segmentId));
        }
    }
}

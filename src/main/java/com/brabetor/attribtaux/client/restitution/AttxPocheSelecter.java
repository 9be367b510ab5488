/*
 * Modal dialog that shows the groups of one segment as a tree and passes the chosen group back to
 * a RestitutionTauxIndicsEvolFrame. Each constructor stores the segment id, the preselected group
 * id and the target frame, then calls init, which builds the layout and runs loadPerf to fetch the
 * groups through the classification service and rebuild the tree model. loadPerf fills the groups
 * table that getSelectedNodeGroup reads, so init has to run before any button event. The Valid
 * button resolves the chosen group, hands its id and label to the frame and closes the dialog,
 * while Close only disposes it.
 */
package com.brabetor.attribtaux.client.restitution;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.bfw.exception.BsmApplicationException;
import com.brabetor.client.datamgt.WSDataMgtProxyFactory;
import com.brabetor.interfaces.datamgt.ws.ClassificationService;
import com.brabetor.model.segmentation.UdGroup;
import com.brabetor.model.segmentation.UdHierarchy;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class AttxPocheSelecter extends JDialog implements ActionListener {
    private static final Log LOG = LogFactory.getLog(AttxPocheSelecter.class);
    // Divers
    private final Integer segmentId;
    /**
     * Preselected group id; it is replaced by the chosen group's id when Valid finds a group.
     */
    private Integer groupId;

    // Swing
    private final DefaultTreeModel trPochesModel = new DefaultTreeModel(new DefaultMutableTreeNode("Chargement...."));

    /**
     * Until loadPerf replaces the model root, the tree shows only the loading placeholder node.
     */
    private final JTree trPoches = new JTree(trPochesModel);
    private final JScrollPane spPoches = new JScrollPane();

    // Datamanager
    private ClassificationService classificationService;

    // Buttons
    private final JButton btClose = new JButton(ATRResource.getString("button.Close"));
    private final JButton btValid = new JButton(ATRResource.getString("RestitutionTauxIndicsEvolFrame.groups.btValid"));

    /**
     * Frame that receives setGroupId and setPocheName when a group is validated.
     */
    private final RestitutionTauxIndicsEvolFrame restitution;

    // Based on groupID
    private Hashtable groups;

    /*—————————————————————————————————
     *	Constructeur
     /—————————————————————————————————*/

    /**
     * Constructeur pour une fenetre  dependante
     *
     * @param owner      la fenetre parente
     * @param _segmentId l'id du segment
     * @param _groupId   l'id du groupe selectionne
     * @param _rest      la fenetre de restitution a mettre a jour
     */
    public AttxPocheSelecter(Dialog owner, Integer _segmentId, Integer _groupId,
                             RestitutionTauxIndicsEvolFrame _rest) {
        // Passing true makes the dialog modal, so the owner stays blocked until Close or Valid
        // disposes it.
        super(owner, true);
        segmentId = _segmentId;
        groupId = _groupId;
        restitution = _rest;
        init();
    }

    /**
     * Constructeur pour une fenetre independante
     *
     * @param owner      la fenetre parente
     * @param _segmentId l'id du segment
     * @param _groupId   l'id du groupe selectionne
     * @param _rest      la fenetre de restitution a mettre a jour
     */
    public AttxPocheSelecter(Frame owner, Integer _segmentId, Integer _groupId,
                             RestitutionTauxIndicsEvolFrame _rest) {
        super(owner, true);
        segmentId = _segmentId;
        groupId = _groupId;
        restitution = _rest;
        init();
    }

    /**
     * Constructeur
     *
     * @param _segmentId l'id du segment
     * @param _groupId   l'id du groupe selectionne
     * @param _rest      la fenetre de restitution a mettre a jour
     */
    public AttxPocheSelecter(Integer _segmentId,
                             Integer _groupId, RestitutionTauxIndicsEvolFrame _rest) {
        // The no-argument JDialog constructor gives a dialog with no owner that is not modal.
        super();
        segmentId = _segmentId;
        groupId = _groupId;
        restitution = _rest;
        init();
    }

    /*—————————————————————————————————
     *	Les evenements
     /—————————————————————————————————*/

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == btClose) {
            dispose();
        }

        if (e.getSource() == btValid) {
            // With no selection the lookup falls back to the group passed in at construction.
            UdGroup selected = getSelectedNodeGroup();
            // A null result occurs when nothing is selected and groupId is not among the loaded
            // groups, or when the selected node holds no UdGroup; the frame is then left unchanged
            // but the dialog still closes.
            if (selected != null) {
                groupId = selected.getId();
                setRestitutionSegmentId(selected.getId(),
                        selected.toString());
            }
            dispose();
        }
    }

    /**
     * Transmet le groupe choisi a la fenetre de restitution.
     *
     * @param id   l'id du groupe
     * @param name le nom du groupe
     */
    void setRestitutionSegmentId(Integer id, String name) {
        restitution.setGroupId(id);
        restitution.setPocheName(name);
    }

    /*—————————————————————————————————
     *	Methodes internes
     /—————————————————————————————————*/
    UdGroup getSelectedNodeGroup() {
        if (trPoches.getSelectionPath() == null) {
            // Returns null if the initial group id is absent from the loaded list.
            return (UdGroup) groups.get(groupId);
        } else {
            Object userObject =
                    ((DefaultMutableTreeNode) trPoches.getSelectionPath().getLastPathComponent()).getUserObject();
            // The synthetic "root" node holds a String, so selecting it yields null instead of a
            // failed cast.
            return userObject instanceof UdGroup ? (UdGroup) userObject : null;
        }
    }

    void init() {
        // The service must be set before loadPerf, further down in init, calls searchUdGroupList.
        classificationService = WSDataMgtProxyFactory.getClassificationService();
        spPoches.setPreferredSize(new Dimension(200, 250));

        DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
        // Leaves get the closed-folder icon, so groups without children look the same as groups
        // that have children.
        renderer.setLeafIcon(renderer.getDefaultClosedIcon());
        trPoches.setCellRenderer(renderer);

        btClose.addActionListener(this);
        btValid.addActionListener(this);

        setTitle(ATRResource.getString("RestitutionTauxIndicsEvolFrame.groups.title"));
        setResizable(true);

        JPanel pnPoche = new JPanel(new GridBagLayout());

        JPanel pnMain = new JPanel(new GridBagLayout());
        JPanel pnButtons = new JPanel(new GridBagLayout());

        // Both buttons have weightx 1.0, so extra width is split evenly; anchoring Valid east and
        // Close west keeps the pair side by side in the middle of the row.
        pnButtons.add(btValid, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(5, 5, 5, 5), 0, 0));
        pnButtons.add(btClose, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(5, 5, 5, 5), 0, 0));

        // ajout des liens
        pnPoche.add(spPoches, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                new Insets(0, 5, 5, 5), 0, 0));

        // ajout des panneaux
        pnMain.add(pnPoche, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                new Insets(5, 5, 5, 5), 0, 0));
        // Zero weights keep the button row at its preferred height, while the tree panel above
        // takes all the extra space.
        pnMain.add(pnButtons, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));

        // Les items
        spPoches.setViewportView(trPoches);

        // Creation de la dialog
        this.getContentPane().add(pnMain, BorderLayout.CENTER);

        // Chargement
        loadPerf();
        // pack runs last, once the panels and the loaded tree are in place, so the window is sized
        // from the finished layout, with the scroll pane asking for 200 by 250.
        pack();
    }

    List searchUdGroupList(Integer udSegmentId) {
        List tmpGroups = null;
        try {
            // A BsmApplicationException is logged and not rethrown, so the caller gets null and
            // has to handle it.
            tmpGroups = classificationService.getUdGroupList(udSegmentId);
        } catch (BsmApplicationException e1) {
            LOG.error(e1);
        }

        return tmpGroups;
    }

    void loadPerf() {
        List udGroups = searchUdGroupList(segmentId);
        // After a failed lookup the tree is built from an empty list and shows only the synthetic
        // root.
        if (udGroups == null) {
            udGroups = Collections.EMPTY_LIST;
        }
        LOG.debug("requêtes terminées");

        // The TreeSet orders the groups by their natural ordering, so children are attached, and
        // therefore displayed, in that order; groups that compare equal keep a single entry.
        Collection orderedUdGroups = new TreeSet(udGroups);

        Hashtable nodes = new Hashtable();
        groups = new Hashtable();

        // strategie : creer un noeud par groupe, puis rattacher chaque noeud
        // a son parent.
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("root");

        // The first pass indexes every group and its new node by id, so that the second pass can
        // find any parent regardless of its order in the list.
        Iterator iter = udGroups.iterator();

        while (iter.hasNext()) {
            UdGroup g = (UdGroup) iter.next();
            groups.put(g.getId(), g);

            DefaultMutableTreeNode subNode = new DefaultMutableTreeNode(g);
            nodes.put(g.getId(), subNode);

            // The group whose id equals the segment id becomes the root; segmentId must be
            // non-null here. If no group matches, the "root" string node stays the root.
            if (segmentId.equals(g.getId())) {
                root = subNode;
            }
        }

        Iterator iter1 = orderedUdGroups.iterator();

        while (iter1.hasNext()) {
            UdGroup group = (UdGroup) iter1.next();
            UdHierarchy hier = group.getUdHierarchy();

            if (hier != null) {
                // Whenever a hierarchy is present, its ancestor must be non-null.
                Integer parentId = hier.getAncestor().getId();
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.get(group.getId());

                if (node != null) {
                    LOG.debug(group.getId() + " Group found");

                    DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) nodes.get(parentId);

                    // A parent that is not in the loaded list leaves the node attached directly to
                    // the root; groups without a hierarchy are never attached and do not appear in
                    // the tree.
                    if (parentNode != null) {
                        parentNode.add(node);
                    } else {
                        root.add(node);
                    }
                } else {
                    LOG.warn(group.getId() + " Group not found");
                }
            }
        }

        trPochesModel.setRoot(root);

        // Row 0 is the root, so expanding it reveals its direct children.
        if (trPoches.getRowCount() > 0) {
            trPoches.expandRow(0);
        }

        trPoches.revalidate();
        trPoches.repaint();

        // selection du bon noeud
        if (!Objects.equals(segmentId, groupId) && nodes.get(groupId) != null) {
            TreePath tmpPath = new TreePath(((DefaultMutableTreeNode) nodes.get(groupId)).getPath());
            trPoches.setSelectionPath(tmpPath);
            trPoches.repaint();
        }
    }
}

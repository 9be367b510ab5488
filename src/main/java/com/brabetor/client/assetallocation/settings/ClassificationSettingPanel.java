/*
 * Lets a user pick a classification segment and mark which of its groups become asset-allocation
 * buckets and favorites for the current report component. Selecting a segment queries its groups,
 * their translations for the locale language and their hierarchy links, loads them into the shared
 * MoSet and builds a check-box tree over them. The nested check functor mirrors that tree as
 * PathNode objects keyed by group id. Each time the tree asks for the root's check state, the
 * functor rewrites every BucketSetting object from the current check state. Favorites are handled
 * by FavoriteBucketPanel, which this panel shows, hides and refreshes, while two alert labels
 * report bucket and favorite consistency errors.
 */
package com.brabetor.client.assetallocation.settings;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.classification.OpenClassificationShortcut;
import com.brabetor.client.utils.classification.UdGroupSorter;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.client.utils.renderer.FolderRenderer;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.hierarchy.MoCheckFunctor;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.dnd.DragAction;
import com.brabetor.gui.mo.jtree.DefaultMoTreeModel;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.jtree.JMoTree;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.gui.mo.jtree.JMoTreePanel;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.interfaces.assetallocation.settings.type.AssetAllocationReportComponentSettingXmlType;
import com.brabetor.interfaces.assetallocation.settings.type.BucketSettingType;
import com.brabetor.interfaces.assetallocation.settings.type.FavoriteBucketType;
import com.brabetor.metamodel.assetAllocation.setting.AssetAllocationReportComponentSettingType;
import com.brabetor.metamodel.segmentation.UdGroupLgType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdHierarchyType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.border.TitledBorder;

class ClassificationSettingPanel extends AbstractJMoPanel {
    private final JMoEditorFactory editorFactory;
    private final InternalComponentSettingModel model;
    /**
     * Shows or hides the favorite bucket panel; dragging a group onto favorites is accepted only
     * while this button is selected.
     */
    private final JToggleButton viewFavoriteButton = new JToggleButton(IconsResource.getImageIcon("star"));
    private final ClassificationSettingPanel.BucketMoCheckFunctor moCheckFunctor;
    private final MoPanelContext panelContext;
    /**
     * Holds the tree for the selected segment; its content is replaced on each segment change and
     * it is hidden when no segment is selected.
     */
    private JPanel classifPanel;
    private FavoriteBucketPanel favoriteBucketPanel;
    private final AlertLabel favoriteAlertLabel = new AlertLabel();
    /**
     * Rebuilt for each segment in createTreeClassifPanel and null until then; updateTree
     * dereferences it, so it must only run once a tree exists.
     */
    private JMoTreePanel treePanel;

    ClassificationSettingPanel(InternalComponentSettingModel model, MoPanelContext panelContext, final JMoEditorFactory editorFactory, boolean isFullMode) {
        this.panelContext = panelContext;
        this.model = model;
        this.editorFactory = editorFactory;
        // The isFullMode argument becomes the functor's isDegradeMode flag, which decides whether
        // a fully checked root produces no bucket settings at all.
        this.moCheckFunctor = new ClassificationSettingPanel.BucketMoCheckFunctor(model, panelContext, isFullMode);
        this.favoriteAlertLabel.setName("favoriteAlertLabel");
        this.viewFavoriteButton.setToolTipText(ATRResource.getString("show.hide.favorites"));
        this.createLayout();
    }

    /**
     * Builds the check-box tree for one segment, rooted at the UdGroup whose id equals the segment
     * id; if no such group is loaded an empty panel is returned and treePanel keeps its previous
     * value.
     */
    private JPanel createTreeClassifPanel(Integer segmentId) {
        MoSet moSet = this.panelContext.getMoSet();
        ManagedObject rootUdGroupMo = moSet.findMoByIntId(UdGroupType.INSTANCE, segmentId);
        if (rootUdGroupMo == null) {
            return new JPanel();
        } else {
            // Parent links come from UdHierarchy rows (ANCESTOR_ID to GROUP_ID); the functor
            // answers each group's check state and UdGroupSorter orders siblings.
            HierarchyManager hierarchyManager = HierarchyManagerBuilder.init(moSet).declare(UdGroupType.ID, UdGroupType.ID, UdHierarchyType.ANCESTOR_ID, UdHierarchyType.GROUP_ID).registerChecker(UdGroupType.INSTANCE, this.moCheckFunctor).registerSorter(UdGroupType.INSTANCE, new UdGroupSorter(moSet)).get(rootUdGroupMo);
            DefaultMoTreeModel moTreeModel = new DefaultMoTreeModel(hierarchyManager);
            // Rebuilds the functor's PathNode map from this model's root and removes BucketSetting
            // objects whose code is no longer a path in the new tree.
            this.moCheckFunctor.setTreeModel(moTreeModel, this.favoriteBucketPanel);
            this.treePanel = JMoTreeBuilder.init(moTreeModel, moSet, this.panelContext.getSelectionHandler(), this.panelContext.getDescriptionHandler(), false).useObjectTypeRenderer(UdGroupType.INSTANCE, new ClassificationSettingPanel.FavoriteFolderRenderer()).setAsDraggable(new DragAction() {
                public void onDragGesture(List<ManagedObject> mosToTransfer) {
                }

                // A drag is accepted only for a single group, only while favorites are shown, only
                // when the group sits on the first level under the segment root and only when it
                // is checked; every other case is rejected.
                public boolean rejectDrag(List<ManagedObject> mosToTransfer) {
                    if (mosToTransfer.size() > 1) {
                        return true;
                    } else if (!ClassificationSettingPanel.this.viewFavoriteButton.isSelected()) {
                        return true;
                    } else {
                        ManagedObject udGroupMo = mosToTransfer.get(0);
                        ManagedObject moNullIfNotFirstLevel = FavoriteBucketPanel.checkIfUdGroupMoIsFirstLevel(udGroupMo, segmentId, moSet);
                        if (moNullIfNotFirstLevel == null) {
                            return true;
                        } else {
                            return !ClassificationSettingPanel.this.moCheckFunctor.isChecked(udGroupMo);
                        }
                    }
                }
            }).getTreePanel();
            this.treePanel.setName("treePanel");
            JToolBar treeToolBar = this.treePanel.getTreeToolBar();
            treeToolBar.addSeparator();
            this.viewFavoriteButton.addActionListener((e) -> {
                boolean isSelected = this.viewFavoriteButton.isSelected();
                this.favoriteBucketPanel.setVisible(isSelected);
                this.updateUI();
            });
            treeToolBar.add(this.viewFavoriteButton);
            // The filter box matches text against the naming field that UdGroup objects are
            // displayed with.
            this.treePanel.addFilterTextWithFields(new StringField[]{TypeStringifiers.getNamingField(UdGroupType.INSTANCE)});
            this.treePanel.getTree().addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    // A double click first opens the favorites panel if it is hidden, so the
                    // favorite added for this segment is visible at once.
                    if (e.getClickCount() == 2) {
                        if (!ClassificationSettingPanel.this.viewFavoriteButton.isSelected()) {
                            ClassificationSettingPanel.this.viewFavoriteButton.doClick();
                        }

                        ClassificationSettingPanel.this.favoriteBucketPanel.addFavoriteBucketInList(segmentId, ClassificationSettingPanel.this.panelContext);
                    }

                }
            });
            JMoTree moTree = this.treePanel.getTree();
            JMoPopupMenu jMoPopupMenu = JMoPopupMenu.getDefaultTreePopupMenu(moTree);
            jMoPopupMenu.add(new ClassificationSettingPanel.AddFavoriteMoAction(segmentId, this.panelContext, this.favoriteBucketPanel));
            moTree.setPopupMenu(jMoPopupMenu);
            moTree.setRootVisible(true);
            this.treePanel.setBorder(new TitledBorder(ATRResource.getString("filtering")));
            return this.treePanel;
        }
    }

    /**
     * The shortcut opens the classification chosen in the selection handler; it starts disabled
     * and that handler's selection changes enable it.
     */
    private OpenClassificationShortcut createOpenClassificationActionShortcut() {
        OpenClassificationShortcut viewClassificationAction = new OpenClassificationShortcut(this.panelContext.getMoAccess(), UdSegmentType.ID);
        viewClassificationAction.setEnabled(false);
        viewClassificationAction.setEnabledListener(this.panelContext.getSelectionHandler());
        return viewClassificationAction;
    }

    protected void createLayout() {
        JMoFilterableCombo classificationCombo = this.editorFactory.getFilterableComboBox(JMoFilterableComboBuilder.initWith(UdSegmentType.EXT_NAME));
        JButton classifShorcutButton = new JButton(this.createOpenClassificationActionShortcut());
        classifShorcutButton.setText("");
        JComponentUtils.resizeComponent(classifShorcutButton, JComponentUtils.PREFERRED_BUTTON_SIZE);
        // First row holds the segment label, a combo spanning two cells and the shortcut button;
        // second row holds the NUMBER_OF_BUCKETS editor, built with a smaller minimum text size
        // that is reset afterwards.
        JPanel topSelectionPanel = GUIGridPanelBuilder.init().add(this.panelContext.getDescriptionHandler().getName(UdSegmentType.INSTANCE), classificationCombo, 2).add(classifShorcutButton).insertBlank(1).newRow().setMinSizeForTextBox(new Dimension(40, 20)).add(this.editorFactory, AssetAllocationReportComponentSettingXmlType.NUMBER_OF_BUCKETS).resetDefaultMinSizeForTextBox().getFilledPanel("Classification");
        // Created before any tree, because createTreeClassifPanel, the drag rule and the check
        // functor all use this favorite panel.
        this.favoriteBucketPanel = FavoriteBucketPanel.init(this.panelContext.getMoSet(), this.model, this).createPanel();
        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(topSelectionPanel, "North");
        mainPanel.add(this.createClassifPanel(), "Center");
        mainPanel.add(this.favoriteBucketPanel.getFavoritePanel(), "East");
        mainPanel.add(this.createBottomPanel(), "South");
        // A segment selected through the shared selection handler syncs the combo, updates the
        // model, reloads the tree and hides the tree area when the selection is cleared (null).
        this.panelContext.getSelectionHandler().addListener(UdSegmentType.INSTANCE, (MoSingleSelectionListener) (udSegmentMo) -> {
            if (udSegmentMo != null) {
                classificationCombo.getModel().setSelectedItem(udSegmentMo);
            }

            this.model.updateClassification(udSegmentMo);
            this.updateClassificationData(udSegmentMo);
            this.classifPanel.setVisible(udSegmentMo != null);
        });
        // Any change on the component XML object, such as a new number of buckets, re-runs both
        // consistency checks.
        this.panelContext.getMoSet().addUpdateChangeListener(AssetAllocationReportComponentSettingXmlType.INSTANCE, (mo, field, value) -> {
            this.checkThatFavoritesAreLesserThanNumberOfBuckets();
            this.checkThatOtherBucketExistsWhenNumberOfBucketsIsSet();
        });
        // Removing a favorite can bring the count back under the limit, so only the favorite check
        // runs again.
        this.panelContext.getMoSet().addDeletionChangeListener(FavoriteBucketType.INSTANCE, (moKey) -> {
            this.checkThatFavoritesAreLesserThanNumberOfBuckets();
        });
        this.setLayout(new BorderLayout());
        this.setName(ClassificationSettingPanel.class.getSimpleName());
        this.add(mainPanel);
    }

    private JPanel createBottomPanel() {
        // Bucket alerts appear above favorite alerts at the bottom of the panel.
        return GUIGridPanelBuilder.init().add(this.moCheckFunctor.bucketAlertLabel).newRow().add(this.favoriteAlertLabel).getFilledPanel();
    }

    private JPanel createClassifPanel() {
        this.classifPanel = new JPanel(new BorderLayout());
        this.classifPanel.setName("classifPanel");
        return this.classifPanel;
    }

    /**
     * Bucket and favorite edits are written straight into the MoSet as they happen, so this panel
     * keeps nothing to report or commit.
     */
    public boolean isModified() {
        return false;
    }

    public boolean commit() {
        return true;
    }

    ClassificationSettingPanel.BucketMoCheckFunctor getMoCheckFunctor() {
        return this.moCheckFunctor;
    }

    /**
     * Does nothing before classifPanel exists; otherwise clears it and, for a non-null segment,
     * reloads the segment's data and rebuilds the tree.
     */
    private void updateClassificationData(ManagedObject udSegmentMo) {
        if (this.classifPanel != null) {
            this.classifPanel.removeAll();
            if (udSegmentMo != null) {
                Integer segmentId = udSegmentMo.get(UdSegmentType.ID);
                List<ManagedObject> classificationDataMos = new ArrayList();
                if (segmentId != null) {
                    classificationDataMos = this.loadClassificationData(segmentId);
                }

                MoSet moSet = this.panelContext.getMoSet();
                // Replaces all loaded groups, group translations and hierarchy objects with the
                // new segment's data; when the segment has no id the list is empty and those types
                // are simply cleared.
                moSet.reset(new ObjectType[]{UdGroupType.INSTANCE, UdGroupLgType.INSTANCE, UdHierarchyType.INSTANCE}, (List)classificationDataMos);
                DefaultListModel favoriteBucketsModel = this.favoriteBucketPanel.getModel();
                favoriteBucketsModel.removeAllElements();
                // Existing favorites are kept and listed only when the segment matches the model's
                // current classification code; for any other segment they are removed from the
                // MoSet.
                if (Objects.equals(this.model.getCurrentClassificationCode(), udSegmentMo.get(UdSegmentType.EXT_CODE))) {
                    for (ManagedObject favoriteBucketMos : moSet.getAll(FavoriteBucketType.INSTANCE)) {
                        favoriteBucketsModel.addElement(favoriteBucketMos);
                    }
                } else {
                    moSet.reset(FavoriteBucketType.INSTANCE, Collections.emptyList());
                }

                // Built after the reset so the hierarchy and the PathNode map read the new
                // segment's groups.
                JPanel treeClassifPanel = this.createTreeClassifPanel(segmentId);
                this.classifPanel.add(treeClassifPanel, "Center");
                this.classifPanel.updateUI();
            }
        }
    }

    /**
     * Runs three queries in one call: every group of the segment, the translation rows of those
     * groups in the locale's language (for example "fr"), and the hierarchy rows whose group
     * belongs to the segment.
     */
    private List<ManagedObject> loadClassificationData(Integer segmentId) {
        MoAccess moAccess = this.panelContext.getMoAccess();
        String isoCodeLg = moAccess.getLocale().getLanguage();
        return moAccess.runQueries(new MoQuery[]{moAccess.startQuery(UdGroupType.INSTANCE, Constraints.equal(UdGroupType.UD_SEGMENT_ID, segmentId)).selectAll(), moAccess.startQuery(UdGroupLgType.INSTANCE, Constraints.and(new Constraint[]{Constraints.equal(UdGroupType.UD_SEGMENT_ID, segmentId), Constraints.equal(UdGroupType.ID, UdGroupLgType.UD_GROUP_ID), Constraints.equal(UdGroupLgType.LANGUAGE_ISO_CODE, isoCodeLg)})).selectAll(), moAccess.startQuery(UdHierarchyType.INSTANCE, Constraints.and(new Constraint[]{Constraints.equal(UdGroupType.UD_SEGMENT_ID, segmentId), Constraints.equal(UdGroupType.ID, UdHierarchyType.GROUP_ID)})).selectAll()});
    }

    /**
     * Reports an error when favorites reach or exceed the bucket count, e.g. 3 favorites with 3
     * buckets gives an error while 2 with 3 clears it; with no bucket count set the label is
     * always cleared.
     */
    void checkThatFavoritesAreLesserThanNumberOfBuckets() {
        int nbFavoriteBuckets = this.panelContext.getMoSet().getAll(FavoriteBucketType.INSTANCE).size();
        Optional<Integer> numberOfBuckets = this.getNumberOfBuckets();
        if (numberOfBuckets.isPresent() && nbFavoriteBuckets >= numberOfBuckets.get()) {
            this.favoriteAlertLabel.error(Message.error("aa.favoriteBuckets.less.than.numberOfBuckets").set("NUMBER_OF_FAVORITES", nbFavoriteBuckets).set("NUMBER_OF_BUCKETS", numberOfBuckets.get()).set("COMPONENT", this.getComponentName()).toString());
        } else {
            this.favoriteAlertLabel.clear();
        }

    }

    /**
     * Clicks the toggle rather than showing the panel directly so the button state and the panel
     * visibility stay in step.
     */
    void openFavoritesPanel() {
        if (!this.viewFavoriteButton.isSelected()) {
            this.viewFavoriteButton.doClick();
        }

    }

    /**
     * Forces the tree to redraw so renderer output, such as the bold font of favorite groups, is
     * recomputed.
     */
    void updateTree() {
        this.treePanel.getTree().repaint();
        this.treePanel.getTree().updateUI();
    }

    /**
     * With a bucket count set, the current segment must have an aggregated group; this method only
     * sets the error and does not clear the label.
     */
    private void checkThatOtherBucketExistsWhenNumberOfBucketsIsSet() {
        if (this.getNumberOfBuckets().isPresent()) {
            ManagedObject udSegmentMo = this.panelContext.getMoSet().findByCode(UdSegmentType.INSTANCE, this.model.getCurrentClassificationCode());
            if (udSegmentMo.get(UdSegmentType.AGGREGATED_GROUP_ID) == null) {
                this.moCheckFunctor.bucketAlertLabel.error(Message.error("aa.engine.missing.aggregated.bucket").set("COMPONENT", this.getComponentName()).set("CLASSIFICATION", (Serializable)udSegmentMo.get(UdSegmentType.EXT_NAME)).toString());
            }
        }

    }

    private String getComponentName() {
        return this.panelContext.getMoSet().findMo(this.model.getCurrentKey()).get(AssetAllocationReportComponentSettingType.NAME);
    }

    /**
     * Empty when NUMBER_OF_BUCKETS is null on the current component XML object, which both checks
     * treat as no limit.
     */
    private Optional<Integer> getNumberOfBuckets() {
        ManagedObject componentXmlMo = this.panelContext.getMoSet().findMo(this.model.getCurrentXmlKey());
        return Optional.ofNullable(componentXmlMo.get(AssetAllocationReportComponentSettingXmlType.NUMBER_OF_BUCKETS));
    }

    /**
     * Supplies check states and icons for the tree and turns those states into BucketSetting
     * objects in the MoSet, one per checked subtree top.
     */
    static class BucketMoCheckFunctor implements MoCheckFunctor {
        private final InternalComponentSettingModel model;
        private final MoSet moSet;
        private final boolean isDegradeMode;
        /**
         * One PathNode per group id of the current tree; cleared and refilled by setTreeModel.
         */
        private final Map<Integer, ClassificationSettingPanel.PathNode> allPathById = new HashMap();
        private final AlertLabel bucketAlertLabel = new AlertLabel();
        /**
         * Id of the tree's root group, set in setTreeModel; isChecked compares against it to know
         * when to resync.
         */
        private Integer rootId;
        private FavoriteBucketPanel favoriteBucketPanel;
        private PathNode rootPath;

        BucketMoCheckFunctor(InternalComponentSettingModel model, MoPanelContext panelContext, boolean isDegradeMode) {
            this.model = model;
            this.moSet = panelContext.getMoSet();
            this.isDegradeMode = isDegradeMode;
            this.bucketAlertLabel.setName("bucketAlertLabel");
        }

        /**
         * Asking for the root's state rebuilds all bucket settings and the empty-bucket warning
         * before answering, so every redraw of the root resyncs the MoSet.
         */
        public boolean isChecked(ManagedObject groupMo) {
            Integer groupId = groupMo.get(UdGroupType.ID);
            PathNode path = this.allPathById.get(groupId);
            if (this.rootId.equals(groupId)) {
                this.synchroniseMoSet();
                this.checkIfAllBucketsAreExcluded();
            }

            return path.isSelected();
        }

        /**
         * Deletes every BucketSetting first, then recreates them from the PathNodes; in degrade
         * mode a root with all children checked leaves none at all.
         */
        private void synchroniseMoSet() {
            this.moSet.reset(BucketSettingType.INSTANCE, Collections.emptyList());
            if (!this.isDegradeMode || !this.rootPath.isASelectionRoot()) {
                this.updateMoSetChilds(this.rootPath);
            }

        }

        /**
         * Walks depth first and stops at the first selection root of each branch, so e.g. with EQ
         * fully checked only "ROOT/EQ" is created and none of its children.
         */
        private void updateMoSetChilds(PathNode rootPath) {
            for (PathNode pathNode : rootPath.getChilds()) {
                if (pathNode.isASelectionRoot()) {
                    this.moSet.create(pathNode.getBucketKey());
                } else {
                    // True for a branch with every child unchecked and also for any unchecked leaf
                    // (zero of zero children), so the favorite on that path is deleted.
                    if (pathNode.unselectedChilds.size() == pathNode.childs.size()) {
                        this.favoriteBucketPanel.deleteFavoriteBucket(pathNode.getPath());
                    }

                    this.updateMoSetChilds(pathNode);
                }
            }

        }

        /**
         * False when no tree has been loaded; otherwise true when the root has no checked
         * descendant.
         */
        private boolean isRootUnchecked() {
            if (this.rootPath == null) {
                return false;
            } else {
                return !this.rootPath.isSelected();
            }
        }

        public boolean isEnable(ManagedObject managedObject) {
            return true;
        }

        /**
         * Forwards the new state to the group's PathNode, which propagates it up to the root.
         */
        public void setChecked(ManagedObject selectedGroupMo, boolean isChecked) {
            Integer groupId = selectedGroupMo.get(UdGroupType.ID);
            ClassificationSettingPanel.PathNode currentCheck = this.allPathById.get(groupId);
            currentCheck.doCheck(isChecked);
        }

        /**
         * Warns only when no bucket settings exist and the root is unchecked; in any other state
         * the warning is cleared.
         */
        private void checkIfAllBucketsAreExcluded() {
            int nbBuckets = this.moSet.getAll(BucketSettingType.INSTANCE).size();
            if (nbBuckets == 0 && this.isRootUnchecked()) {
                this.bucketAlertLabel.warning(Message.warning("aa.setting.buckets.empty").toString());
            } else {
                this.bucketAlertLabel.clear();
            }

        }

        /**
         * Checked groups get the OK icon and unchecked ones the cancel icon.
         */
        public CustomRenderer getCustomRenderer() {
            return (isSelected) -> {
                if (isSelected) {
                    return IconsResource.getImageIcon("button.ok.icon");
                } else {
                    return IconsResource.getImageIcon("cancelButton");
                }
            };
        }

        /**
         * Rebuilds PathNodes from the root down, marking as checked the nodes matching a code of
         * an existing BucketSetting, and then removes settings that match no path in this tree.
         */
        void setTreeModel(DefaultMoTreeModel treeModel, FavoriteBucketPanel favoriteBucketPanel) {
            this.favoriteBucketPanel = favoriteBucketPanel;
            this.allPathById.clear();
            this.bucketAlertLabel.clear();
            Object root = treeModel.getRoot();
            if (root instanceof HierarchyManager.Node) {
                HierarchyManager.Node rootNode = (HierarchyManager.Node)root;
                this.rootId = rootNode.getMo().get(UdGroupType.ID);
                MoList allBuckets = this.moSet.getAll(BucketSettingType.INSTANCE);
                Set<String> allSelectedNode = MoUtils.getDistinctValues(allBuckets, BucketSettingType.CODE);
                this.updateNode("", rootNode, allSelectedNode);
                this.rootPath = this.allPathById.get(this.rootId);
                this.removeInvalidBucketSettings(this.allPathById);
            }

        }

        /**
         * Builds the node's path from its parent's and asks BucketSelected whether the path or
         * code is among the saved bucket codes.
         */
        private void updateNode(String parentPathWithSeparator, HierarchyManager.Node node, Set<String> allSelectedNode) {
            ManagedObject nodeMo = node.getMo();
            String bucketCode = ClassificationSettingPanel.getUseableCode(nodeMo);
            ClassificationSettingPanel.PathNode parent = null;
            if (node.getParent() != null) {
                Integer parentId = node.getParent().getMo().get(UdGroupType.ID);
                parent = this.allPathById.get(parentId);
            }

            String currenPath = ClassificationSettingPanel.computePath(parentPathWithSeparator, bucketCode);
            BucketSelected bucketSelected = new BucketSelected(currenPath, bucketCode, allSelectedNode);
            // A node is stored before its children are visited, so each child finds its parent's
            // PathNode in the map.
            this.allPathById.put(nodeMo.get(UdGroupType.ID), new ClassificationSettingPanel.PathNode(currenPath, parent, bucketSelected.isSelected(), this.model.getCurrentMo().getCode()));

            for(int i = 0; i < node.getChildrenCount(); ++i) {
                this.updateNode(currenPath, node.getChild(i), allSelectedNode);
            }

        }

        /**
         * Keeps only bucket settings whose CODE equals the path of some node in the given map.
         */
        void removeInvalidBucketSettings(Map<Integer, ClassificationSettingPanel.PathNode> allPathById) {
            Set<String> validBucketPath = (Set)allPathById.values().stream().map(ClassificationSettingPanel.PathNode::getPath).collect(Collectors.toSet());

            for (ManagedObject bucketSetting : this.moSet.getAll(BucketSettingType.INSTANCE)) {
                if (!validBucketPath.contains(bucketSetting.get(BucketSettingType.CODE))) {
                    this.moSet.delete(bucketSetting.getKey());
                }
            }

        }
    }

    /**
     * Joins paths with "/", e.g. "" and "EQ" give "EQ", and "EQ" and "US" give "EQ/US"; a blank
     * code leaves the parent's path unchanged, so that node shares it.
     */
    private static String computePath(String parentPathWithSeparator, String bucketCode) {
        String currenPath = parentPathWithSeparator;
        if (!bucketCode.trim().isEmpty() && !parentPathWithSeparator.trim().isEmpty()) {
            currenPath = parentPathWithSeparator + "/" + bucketCode;
        } else if (!bucketCode.trim().isEmpty()) {
            currenPath = bucketCode;
        }

        return currenPath;
    }

    /**
     * Check state of one tree group: a leaf holds its own flag and a branch derives its state from
     * which children are not fully checked.
     */
    private static final class PathNode {
        private final Key bucketKey;
        private final String path;
        private final ClassificationSettingPanel.PathNode parent;
        private final List<ClassificationSettingPanel.PathNode> childs = new ArrayList();
        /**
         * Children that are not fully checked; a branch child enters or leaves this set through
         * callParentRefresh according to whether its own set is empty.
         */
        private final Set<ClassificationSettingPanel.PathNode> unselectedChilds = new HashSet();
        private boolean leafSelected;

        PathNode(String path, ClassificationSettingPanel.PathNode parent, boolean selected, String componentCode) {
            this.path = path;
            this.parent = parent;
            // Key of the BucketSetting this node would create: its path plus the current component
            // code.
            this.bucketKey = KeyBuilder.init(BucketSettingType.INSTANCE).set(BucketSettingType.CODE, path).set(BucketSettingType.REPORT_COMPONENT_SETTING, componentCode).getKey();
            if (parent != null) {
                parent.childs.add(this);
                if (!selected) {
                    parent.unselectedChilds.add(this);
                }
            }

            this.leafSelected = selected;
        }

        Key getBucketKey() {
            return this.bucketKey;
        }

        List<ClassificationSettingPanel.PathNode> getChilds() {
            return this.childs;
        }

        /**
         * A leaf is checked by its own flag; a branch is checked while at least one child is not
         * in unselectedChilds, e.g. 1 unselected out of 3 gives true, 3 out of 3 false.
         */
        boolean isSelected() {
            return this.childs.isEmpty() && this.leafSelected || this.unselectedChilds.size() < this.childs.size();
        }

        // A node is stored as a bucket when it is fully selected while its parent is not
        boolean isASelectionRoot() {
            // A root counts when every child is fully checked; a leaf counts whenever it is
            // checked, because the walk in updateMoSetChilds never reaches a leaf below a
            // selection root.
            if (this.parent == null) {
                return this.unselectedChilds.isEmpty();
            } else if (this.childs.isEmpty()) {
                return this.leafSelected;
            } else {
                return !this.parent.unselectedChilds.isEmpty() && this.unselectedChilds.isEmpty();
            }
        }

        String getPath() {
            return this.path;
        }

        /**
         * Sets this node's flag and pushes the change up through every ancestor.
         */
        void doCheck(boolean isChecked) {
            this.leafSelected = isChecked;
            this.callParentRefresh(isChecked);
        }

        void callParentRefresh(boolean isChecked) {
            if (this.parent != null) {
                this.parent.callParentRefresh(this, isChecked);
            }

        }

        /**
         * Updates this parent's set, then reports upward whether it is now fully checked, e.g.
         * unchecking A under P adds A to P's set and P to the grandparent's set.
         */
        private void callParentRefresh(ClassificationSettingPanel.PathNode pathNode, boolean isChecked) {
            if (isChecked) {
                this.unselectedChilds.remove(pathNode);
            } else {
                this.unselectedChilds.add(pathNode);
            }

            this.callParentRefresh(this.unselectedChilds.isEmpty());
        }
    }

    /**
     * Uses the group's external code as its path segment and falls back to its name when the code
     * is empty.
     */
    private static String getUseableCode(ManagedObject nodeMo) {
        String bucketCode = nodeMo.get(UdGroupType.EXT_CODE);
        if (StringUtils.isEmptyString(bucketCode)) {
            bucketCode = nodeMo.get(UdGroupType.EXT_NAME);
        }

        return bucketCode;
    }

    /**
     * Shows a group in bold (style 1) when a favorite bucket has the same code as the group's
     * external code, and plain otherwise; groups with an empty code are never bold.
     */
    private class FavoriteFolderRenderer extends FolderRenderer {
        public Font getFont(Font defaultFont, ManagedObject groupMo, boolean selected, boolean expanded, boolean leaf) {
            String bucketCode = groupMo.get(UdGroupType.EXT_CODE);
            if (StringUtils.isNotEmpty(bucketCode) && ClassificationSettingPanel.this.panelContext.getMoSet().getAll(FavoriteBucketType.INSTANCE, new MoFieldFilter(FavoriteBucketType.CODE, bucketCode)).isNotEmpty()) {
                return defaultFont.deriveFont(1);
            } else {
                return defaultFont.deriveFont(0);
            }
        }
    }

    /**
     * Popup-menu entry that adds a favorite for the segment the tree was built for, with the same
     * result as a double click except that it does not open the favorites panel.
     */
    private static class AddFavoriteMoAction extends CustomAbstractAction {
        private final Integer segmentId;
        private final MoPanelContext panelContext;
        private final FavoriteBucketPanel favoriteBucketPanel;

        AddFavoriteMoAction(Integer segmentId, MoPanelContext panelContext, FavoriteBucketPanel favoriteBucketPanel) {
            this.segmentId = segmentId;
            this.panelContext = panelContext;
            this.favoriteBucketPanel = favoriteBucketPanel;
            this.putValue("Name", ATRResource.getString("favorite.add"));
            this.putValue("SmallIcon", IconsResource.getImageIcon("star"));
            this.putValue("ShortDescription", ATRResource.getString("favorite.add.description"));
        }

        public void actionPerformed() {
            this.favoriteBucketPanel.addFavoriteBucketInList(this.segmentId, this.panelContext);
        }
    }
}

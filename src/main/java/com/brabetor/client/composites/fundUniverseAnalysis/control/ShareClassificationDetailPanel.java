/*
 * Displays the per-share results of one classification inspection as a tree of segment groups with
 * the inspected shares beneath them, beside a read-only styled text pane of messages. The
 * constructor loads status rows and the segment's groups, hierarchy and localized names into one
 * MoSet, and turns the inspection result details into temporary share objects there. It then
 * builds a split layout with a status filter combo and the tree on the left and the message pane
 * on the right. Choosing a status rebuilds the shared hierarchyManager and swaps the tree model.
 * Tree selection drives both the message pane and the open-share action.
 */
package com.brabetor.client.composites.fundUniverseAnalysis.control;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.share.PortfolioSharesAction;
import com.brabetor.client.utils.classification.UdGroupComparable;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.OrFilter;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.jtree.DefaultMoTreeModel;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.jtree.JMoTree;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.gui.mo.jtree.JMoTreePanel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.checks.InspectionResultDetailType;
import com.brabetor.metamodel.checks.InspectionResultType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.UdGroupLgType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdHierarchyType;
import com.brabetor.metamodel.typology.TInspectionStatusLgType;
import com.brabetor.metamodel.typology.TInspectionStatusType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

/**
 * The unchecked suppression covers the raw Comparable casts used by the sorter below.
 */
@SuppressWarnings("unchecked") public class ShareClassificationDetailPanel extends JPanel {

	/**
	 * Style names are registered on the message document in createMessageArea and looked up by
	 * name in MessageBuilderNodeVisitor, so the two places must use the same constants.
	 */
	private static final String ERROR_STYLE = "error";
	private static final String WARNING_STYLE = "warning";
	private static final String TITLE_STYLE = "title";
	/**
	 * Darker variants of the base colors; both renderers and the message styles use them.
	 */
	private static final Color ERROR_COLOR = Color.RED.darker();
	private static final Color WARN_COLOR = Color.YELLOW.darker();
	private static final Color INFO_COLOR = Color.BLUE.darker();
	private static final ImageIcon GROUP_ICON = IconsResource.getImageIcon("tree.FolderClosed");
	private static final ImageIcon GROUP_PARENT_ICON = IconsResource.getImageIcon("tree.FolderOpened");

	/**
	 * Used both to filter segmentation queries and as the key of the root group; null means no
	 * groups are loaded and the root is null.
	 */
	private final Integer segmentId;
	private final MoAccess moAccess;
	private final MoSet moSet;
	private final JMoEditorFactory editorFactory;
	/**
	 * Only the first inspection result is shown; an empty list makes the constructor throw
	 * IndexOutOfBoundsException.
	 */
	private final ManagedObject resultMo;
	// message related attributes
	private final MoDescriptionHandler descriptionHandler;

	// UI related attributes
	private PortfolioSharesAction openShareAction;
	private JMoTree moTree;
	private ManagedObject rootUdGroupMo;
	/**
	 * Read by BucketRenderer, so group coloring depends on the status currently chosen here.
	 */
	private JMoComboBox statusComboBox;
	// message related attributes
	private String genericMsg = "";
	/**
	 * Replaced every time the status filter changes; the selection listeners always read the
	 * current instance.
	 */
	private HierarchyManager hierarchyManager;

	/**
	 * Order matters: moSet must exist before the editor factory and loadResults, and loadResults
	 * must set resultMo and rootUdGroupMo before createLayout builds the combo and tree.
	 */
	public ShareClassificationDetailPanel(Integer segmentId, List<ManagedObject> inspectionResultMos, List<ManagedObject> inspectionResultDetailMos, List<ManagedObject> shareMos, List<ManagedObject> portfolioMos, MoAccess moAccess) {
		super(new GridBagLayout());
		this.segmentId = segmentId;
		this.moAccess = moAccess;
		// The set initially holds only status rows; loadResults adds the inspection and
		// segmentation types later.
		this.moSet = loadData(moAccess);
		this.descriptionHandler = moAccess.getDescriptionHandler();
		this.editorFactory = new JMoEditorFactory(moSet, new MoSelectionHandler(), descriptionHandler, false);

		resultMo = inspectionResultMos.get(0);
		loadResults(inspectionResultDetailMos, shareMos, portfolioMos, moAccess);
		// An empty share list still builds the full layout but adds a warning label under it.
		createLayout(shareMos.isEmpty());
	}

	private MoSet loadData(MoAccess moAccess) {
		// Loads every inspection status plus its localized rows for the locale's language, which
		// feed the status combo and its labels.
		return MoSetBuilder.init(moAccess.getLocale()).addAll(moAccess.runQueries(new MoQuery[] { moAccess.startQuery(TInspectionStatusType.INSTANCE).selectAll(), moAccess.startQuery(TInspectionStatusLgType.INSTANCE, Constraints.equal(TInspectionStatusLgType.LANGUAGE_ISO_CODE, moAccess.getLocale().getLanguage())).selectAll() })).getMoSet();
	}

	private void loadResults(List<ManagedObject> inspectionResultDetailMos, List<ManagedObject> shareMos, List<ManagedObject> portfolioMos, MoAccess moAccess) {
		// Each reset replaces the objects of the given types in moSet, so these calls populate one
		// type group at a time.
		moSet.reset(new ObjectType[] { InspectionResultType.INSTANCE }, Collections.singletonList(resultMo));
		moSet.reset(new ObjectType[] { InspectionResultDetailType.INSTANCE }, inspectionResultDetailMos);
		moSet.reset(new ObjectType[] { PortfolioShareClassType.INSTANCE }, shareMos);
		moSet.reset(new ObjectType[] { PortfolioType.INSTANCE }, portfolioMos);
		moSet.reset(new ObjectType[] { UdGroupType.INSTANCE, UdGroupLgType.INSTANCE, UdHierarchyType.INSTANCE }, loadSegmentationData(segmentId, moAccess));
		// The builder receives moSet only after all source types are loaded into it.
		TemporaryShareMoBuilder shareMoBuilder = new TemporaryShareMoBuilder(moSet, descriptionHandler);

		List<ManagedObject> temporaryMos = shareMoBuilder.createTemporaryMos(inspectionResultDetailMos);
		// The temporary share objects become the children shown under groups in the tree.
		moSet.reset(new ObjectType[] { InspectionShareType.INSTANCE }, temporaryMos);
		genericMsg = shareMoBuilder.getGenericMessage();

		// Resolved last because the group rows are loaded by the reset above.
		rootUdGroupMo = getRootUdGroupMo();
	}

	private void createLayout(boolean noShare) {
		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		splitPane.setResizeWeight(0.4d);
		splitPane.setOneTouchExpandable(true);
		splitPane.setContinuousLayout(true);

		JPanel leftPanel = new JPanel(new BorderLayout());
		MoSelectionHandler treeSelectionHandler = new MoSelectionHandler();
		// The combo is built before the tree; its callback checks moTree for null because
		// selecting the default item can fire it early.
		leftPanel.add(createFilterCombo(), BorderLayout.NORTH);
		leftPanel.add(createTreePanel(treeSelectionHandler), BorderLayout.CENTER);

		splitPane.add(leftPanel, "left");
		// The message area is built after the tree panel so openShareAction already exists when
		// its listener enables it.
		splitPane.add(createMessageArea(treeSelectionHandler), "right");
		splitPane.setDividerLocation(300);
		add(splitPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		if (noShare) {
			AlertLabel noShareAlertLabel = new AlertLabel();
			noShareAlertLabel.setName("noShareAlertLabel");
			noShareAlertLabel.warning(ATRResource.getString("fua.control.noShare"));
			add(noShareAlertLabel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.1, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(0, 5, -10, 5), 0, 0));
		}
	}

	private JMoComboBox createFilterCombo() {
		// On each selection the callback discards the old hierarchy, rebuilds it with a filter for
		// that status and, if the tree exists, swaps in a new model.
		statusComboBox = editorFactory.getSelectionComboBox(TInspectionStatusType.EXT_NAME, new StatusMoFilter(), false, mo -> {
			if (mo == null) {
				return;
			}
			if (resultMo == null) {
				return;
			}
			hierarchyManager = null;
			createHierarchyManager(createResultMoFilter(resultMo.get(InspectionResultType.ID), mo));
			DefaultMoTreeModel defaultTreeModel = new DefaultMoTreeModel(hierarchyManager);
			if (moTree != null) {
				moTree.setModel(defaultTreeModel);
				moTree.revalidate();
			}
		}, new StatusStringifier());
		statusComboBox.setEnabled(true);
		// Starts on the default status, which createResultMoFilter maps to the plain result-id
		// filter.
		statusComboBox.setSelectedItem(TInspectionStatusType.MO_DEFAULT);
		JComponentUtils.resizeComponent(statusComboBox, new Dimension(250, 20));
		statusComboBox.setName("treeStatusFilterCombo");
		return statusComboBox;
	}

	private JMoTreePanel createTreePanel(MoSelectionHandler treeSelectionHandler) {
		// The initial hierarchy keeps every share of this result regardless of status.
		createHierarchyManager(new MoFieldFilter(InspectionShareType.RESULT_ID, resultMo.get(InspectionResultType.ID)));
		StatusBucketVisitor bucketVisitor = new StatusBucketVisitor();
		// Bucket statuses are computed once here, over the unfiltered tree; later filter changes
		// rebuild the hierarchy but not these statuses.
		hierarchyManager.process(bucketVisitor);
		// Groups and shares get separate renderers, keyed by object type.
		JMoTreePanel treePanel = JMoTreeBuilder.init(new DefaultMoTreeModel(hierarchyManager), moSet, treeSelectionHandler, descriptionHandler, true).useObjectTypeRenderer(UdGroupType.INSTANCE, new BucketRenderer(bucketVisitor)).useObjectTypeRenderer(InspectionShareType.INSTANCE, new ShareRenderer()).getTreePanel();
		moTree = treePanel.getTree();
		JMoPopupMenu jMoPopupMenu = JMoPopupMenu.getDefaultTreePopupMenu(moTree);
		createOpenShareAction(treeSelectionHandler);
		treePanel.addAction(openShareAction, "openShareAction");
		jMoPopupMenu.addAction(openShareAction);
		moTree.setPopupMenu(jMoPopupMenu);

		moTree.setShowsRootHandles(true);
		return treePanel;
	}

	/**
	 * The functor resolves the last selected inspection share to its share class through SHARE_ID,
	 * then to its portfolio through PORTF_ID.
	 */
	private void createOpenShareAction(MoSelectionHandler treeSelectionHandler) {
		openShareAction = new PortfolioSharesAction(moAccess, new PortfolioSharesAction.PortfolioSharesFunctor() {
			@Override
			public ManagedObject getPortfolioMo() {
				ManagedObject selectedMo = treeSelectionHandler.getLastSelectedMo(InspectionShareType.INSTANCE);
				ManagedObject selectedShareMo = moSet.getMo(KeyBuilder.createSingle(PortfolioShareClassType.INSTANCE, selectedMo.get(InspectionShareType.SHARE_ID)));
				Integer portfId = selectedShareMo.get(PortfolioShareClassType.PORTF_ID);
				return moSet.getMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, portfId));
			}

			@Override
			public Integer getPortfShareId() {
				ManagedObject selectedMo = treeSelectionHandler.getLastSelectedMo(InspectionShareType.INSTANCE);
				ManagedObject selectedShareMo = moSet.getMo(KeyBuilder.createSingle(PortfolioShareClassType.INSTANCE, selectedMo.get(InspectionShareType.SHARE_ID)));
				return selectedShareMo.get(PortfolioShareClassType.PORTF_SHARE_ID);
			}
		}, false);
		// Stays disabled until the share-selection listener in createMessageArea sees a non-null
		// share.
		openShareAction.setEnabled(false);
	}

	private void createHierarchyManager(MoFilter childFilter) {
		// Declares group-to-group links through the hierarchy rows and group-to-share links
		// through the share's GROUP_ID, with childFilter limiting which shares appear. The tree is
		// rooted at rootUdGroupMo, and groups are ordered by InspectionSorter.
		hierarchyManager = HierarchyManagerBuilder.init(moSet).declare(UdGroupType.ID, UdGroupType.ID, UdHierarchyType.ANCESTOR_ID, UdHierarchyType.GROUP_ID).declare(UdGroupType.ID, InspectionShareType.GROUP_ID, MoFilter.ALL, childFilter).registerSorter(UdGroupType.INSTANCE, new InspectionSorter(moSet)).get(rootUdGroupMo);
	}

	/**
	 * The result-id filter is always applied. The error choice additionally keeps status ids 3 or
	 * 2, and the info choice keeps only the info id. Any other choice, such as the default, keeps
	 * all shares of the result.
	 */
	private MoFilter createResultMoFilter(Integer resultId, ManagedObject mo) {
		MoFilter defaultFilter = new MoFieldFilter(InspectionShareType.RESULT_ID, resultId);
		MoFilter moFilter = defaultFilter;
		if (TInspectionStatusType.MO_ERROR.getId().equals(mo.get(TInspectionStatusType.ID))) {
			OrFilter errorFilter = new OrFilter(new MoFilter[] { new MoFieldFilter(InspectionShareType.STATUS_ID, 3), new MoFieldFilter(InspectionShareType.STATUS_ID, 2) });
			moFilter = createFilter(defaultFilter, errorFilter);
		}
		if (TInspectionStatusType.MO_INFO.getId().equals(mo.get(TInspectionStatusType.ID))) {
			moFilter = createFilter(defaultFilter, new MoFieldFilter(InspectionShareType.STATUS_ID, TInspectionStatusType.MO_INFO.getId()));
		}
		return moFilter;
	}

	private MoFilter createFilter(MoFilter defaultFilter, MoFilter statusIdFilter) {
		// Combines the two filters with AND and rejects a null object before calling either one.
		return mo -> {
			if (mo == null) {
				return false;
			}
			return defaultFilter.accept(mo) && statusIdFilter.accept(mo);
		};
	}

	private JScrollPane createMessageArea(MoSelectionHandler treeSelectionHandler) {
		JTextPane messageArea = new JTextPane();
		StyledDocument doc = messageArea.getStyledDocument();
		// All three styles derive from the default style, so unstyled attributes such as font
		// follow it.
		Style defaut = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);
		Style styleError = doc.addStyle(ShareClassificationDetailPanel.ERROR_STYLE, defaut);
		StyleConstants.setBold(styleError, true);
		StyleConstants.setForeground(styleError, ShareClassificationDetailPanel.ERROR_COLOR);
		Style styleWarning = doc.addStyle(ShareClassificationDetailPanel.WARNING_STYLE, defaut);
		StyleConstants.setBold(styleWarning, true);
		StyleConstants.setForeground(styleWarning, ShareClassificationDetailPanel.WARN_COLOR);
		Style styleTitle = doc.addStyle(ShareClassificationDetailPanel.TITLE_STYLE, defaut);
		StyleConstants.setBold(styleTitle, true);
		messageArea.setEditable(false);
		messageArea.setName("message");
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setViewportView(messageArea);
		// Selecting a share does not clear the pane itself; the visitor clears it when it enters
		// the root node, then writes the generic message and the share's message.
		treeSelectionHandler.addListener(InspectionShareType.INSTANCE, (MoSingleSelectionListener) shareMo -> {
			openShareAction.setEnabled(shareMo != null);
			if (shareMo != null && hierarchyManager != null) {
				hierarchyManager.process(new MessageBuilderNodeVisitor(shareMo, messageArea, genericMsg));
			}
		});
		// Group selection clears first, so the pane stays empty when no group is selected or no
		// hierarchy exists.
		treeSelectionHandler.addListener(UdGroupType.INSTANCE, (MoSingleSelectionListener) groupMo -> {
			messageArea.setText("");
			if (groupMo != null && hierarchyManager != null) {
				hierarchyManager.process(new MessageBuilderNodeVisitor(groupMo, messageArea, genericMsg));
			}
		});
		return scrollPane;
	}

	// utility methods
	private ManagedObject getRootUdGroupMo() {
		if (segmentId != null) {
			// The root group is the one whose key equals the segment id; findMo is used rather
			// than getMo for this lookup.
			return moSet.findMo(KeyBuilder.createSingle(UdGroupType.INSTANCE, segmentId));
		}
		return null;
	}

	private List<ManagedObject> loadSegmentationData(Integer segmentId, MoAccess moAccess) {
		// Without a segment, no groups are loaded and the tree has no root.
		if (segmentId == null) {
			return new ArrayList<>();
		}
		// The three queries fetch the segment's groups, their localized rows in the locale's
		// language, and the hierarchy rows. The last two are restricted to the segment by joining
		// on the group id.
		return moAccess.runQueries(new MoQuery[] {
				moAccess.startQuery(UdGroupType.INSTANCE, Constraints.equal(UdGroupType.UD_SEGMENT_ID, segmentId)).selectAll(),
				moAccess.startQuery(UdGroupLgType.INSTANCE, Constraints.and(new Constraint[] {
						Constraints.equal(UdGroupLgType.UD_GROUP_ID, UdGroupType.ID),
						Constraints.equal(UdGroupType.UD_SEGMENT_ID, segmentId),
						Constraints.equal(UdGroupLgType.LANGUAGE_ISO_CODE, moAccess.getLocale().getLanguage()) })).selectAll(),
				moAccess.startQuery(UdHierarchyType.INSTANCE, Constraints.and(
						Constraints.equal(UdHierarchyType.GROUP_ID, UdGroupType.ID),
						Constraints.equal(UdGroupType.UD_SEGMENT_ID, segmentId))).selectAll() });
	}

	//////////////////////////////////////////////////////////////////////////////
	// members
	//////////////////////////////////////////////////////////////////////////////

	// this class helps us determine the status of each bucket by looking at the
	// status of all shares in it
	private static class StatusBucketVisitor implements HierarchyManager.NodeVisitor {
		/**
		 * One status per group key, filled lazily by getBucketStatus and raised by
		 * updateBucketStatus.
		 */
		private final Map<Key, Integer> statusByGroupKey = new HashMap<>();
		/**
		 * Keys of the groups currently open from the root down to the node being visited; every
		 * share updates all of them.
		 */
		private final List<Key> currentPath = new ArrayList<>();

		@Override public void enter(HierarchyManager.Node node) {
			// when entering a node, add his key to the current path
			if (UdGroupType.INSTANCE.equals(node.getKey().getObjectType())) {
				currentPath.add(node.getKey());
			}
		}

		@Override public void process(HierarchyManager.Node node) {
			// when we see a share, this means we should update the stauts of
			// the current path
			if (InspectionShareType.INSTANCE.equals(node.getKey().getObjectType())) {
				// The share's status is pushed to every enclosing group, so a parent reflects all
				// shares below it at any depth.
				Integer currentStatus = node.getMo().get(InspectionShareType.STATUS_ID);
				for (Key key : currentPath) {
					updateBucketStatus(key, currentStatus);
				}
			}
		}

		@Override public void leave(HierarchyManager.Node node) {
			// when leaving a node, remove it from the path
			if (UdGroupType.INSTANCE.equals(node.getKey().getObjectType())) {
				// Removes the first key equal to this node's key, which is the one added on enter.
				currentPath.remove(node.getKey());
			}
		}

		private void updateBucketStatus(Key key, Integer currentStatus) {
			// the error statute is stronger than anything
			if (TInspectionStatusType.MO_ERROR.getId().equals(currentStatus)) {
				statusByGroupKey.put(key, currentStatus);
				return;
			}
			// if the current status is not error, we must update only if the
			// current bucket status is info and the new status is warn
			Integer status = getBucketStatus(key);
			// Only info is raised to warning, so a warning never overrides an error already
			// stored.
			if (TInspectionStatusType.MO_WARNING.getId().equals(currentStatus) && TInspectionStatusType.MO_INFO.getId().equals(status)) {
				statusByGroupKey.put(key, currentStatus);
			}
		}

		private Integer getBucketStatus(Key key) {
			// Unseen groups default to info; BucketRenderer also calls this, so rendering a group
			// with no shares stores info for it.
			if (statusByGroupKey.containsKey(key)) {
				return statusByGroupKey.get(key);
			}
			Integer status = TInspectionStatusType.MO_INFO.getId();
			statusByGroupKey.put(key, status);
			return status;
		}
	}

	private static class InspectionSorter implements HierarchyManagerBuilder.Sorter {
		private final MoSet moSet;

		private InspectionSorter(MoSet moSet) {
			this.moSet = moSet;
		}

		@Override public void sort(HierarchyManager.Node parent, HierarchyManager.Node[] nodes) {
			// Groups always sort before shares. Two groups use the group comparable, and two
			// shares compare by name and then by status.
			Arrays.sort(nodes, (node1, node2) -> {
				ManagedObject mo1 = node1.getMo();
				ManagedObject mo2 = node2.getMo();
				ObjectType objectType1 = mo1.getObjectType();
				ObjectType objectType2 = mo2.getObjectType();
				// we compare group types
				if (UdGroupType.INSTANCE.equals(objectType1) && UdGroupType.INSTANCE.equals(objectType2)) {
					return compareGroupMos(mo1, mo2);
				}
				// we compare share types
				if (InspectionShareType.INSTANCE.equals(objectType1) && InspectionShareType.INSTANCE.equals(objectType2)) {
					return compareShareMos(mo1, mo2);
				}
				// a group is always over a share
				return UdGroupType.INSTANCE.equals(objectType1) ? -1 : 1;
			});
		}

		private int compareGroupMos(ManagedObject groupMo1, ManagedObject groupMo2) {
			Comparable comparable1 = UdGroupComparable.createComparable(groupMo1, moSet);
			Comparable comparable2 = UdGroupComparable.createComparable(groupMo2, moSet);
			return Utils.compare(comparable1, comparable2);
		}

		private int compareShareMos(ManagedObject mo1, ManagedObject mo2) {
			int res = StringUtils.compare(mo1.get(InspectionShareType.NAME), mo2.get(InspectionShareType.NAME));
			if (res != 0) {
				return res;
			}
			// The status comparison takes mo2 before mo1, so it sorts in descending order: two
			// shares named "A" with status ids 2 and 3 sort as 3 then 2.
			return Utils.compare((Comparable) mo2.get(InspectionShareType.STATUS_ID), (Comparable) mo1.get(InspectionShareType.STATUS_ID));
		}

		@Override public void clearCache() {
			// nothing to do
		}
	}

	private class BucketRenderer implements JMoTreeBuilder.ItemRenderer {
		private final StatusBucketVisitor bucketVisitor;

		BucketRenderer(StatusBucketVisitor bucketVisitor) {
			this.bucketVisitor = bucketVisitor;
		}

		@Override public ImageIcon getIcon(ManagedObject groupMo, boolean selected, boolean expanded, boolean leaf) {
			// A leaf group gets the closed-folder icon and a group with children gets the opened
			// one.
			return leaf ? ShareClassificationDetailPanel.GROUP_ICON : ShareClassificationDetailPanel.GROUP_PARENT_ICON;
		}

		@Override public Font getFont(Font defaultFont, ManagedObject groupMo, boolean selected, boolean expanded, boolean leaf) {
			return null;
		}

		@Override public Color getTextColor(ManagedObject groupMo, boolean selected, boolean expanded, boolean leaf) {
			// Selected rows return null so the tree keeps its default selection colors.
			if (groupMo != null && !selected) {
				Integer bucketStatus = bucketVisitor.getBucketStatus(groupMo.getKey());
				ManagedObject selectedStatusMo = (ManagedObject) statusComboBox.getSelectedItem();
				Integer selectedStatusId = selectedStatusMo.get(TInspectionStatusType.ID);
				// Bucket colors apply only while the combo shows the error or default status;
				// under the info filter, groups use the default color.
				if (TInspectionStatusType.MO_ERROR.getId().equals(selectedStatusId) || TInspectionStatusType.MO_DEFAULT.getId().equals(selectedStatusId)) {
					if (TInspectionStatusType.MO_ERROR.getId().equals(bucketStatus)) {
						return ShareClassificationDetailPanel.ERROR_COLOR;
					}

					if (TInspectionStatusType.MO_WARNING.getId().equals(bucketStatus)) {
						return ShareClassificationDetailPanel.WARN_COLOR;
					}
				}
				return null;
			}
			return null;
		}
	}

	private static class ShareRenderer implements JMoTreeBuilder.ItemRenderer {
		private static final ImageIcon ERROR_ICON = IconsResource.getImageIcon("error.icon16");
		private static final ImageIcon WARNING_ICON = IconsResource.getImageIcon("warning.icon");

		@Override public ImageIcon getIcon(ManagedObject shareMo, boolean selected, boolean expanded, boolean leaf) {
			// Shares whose status is neither error nor warning get no icon.
			Integer shareStatus = shareMo.get(InspectionShareType.STATUS_ID);
			if (TInspectionStatusType.MO_ERROR.getId().equals(shareStatus)) {
				return ERROR_ICON;
			}
			if (TInspectionStatusType.MO_WARNING.getId().equals(shareStatus)) {
				return WARNING_ICON;
			}
			return null;
		}

		@Override public Font getFont(Font defaultFont, ManagedObject shareMo, boolean selected, boolean expanded, boolean leaf) {
			return null;
		}

		@Override public Color getTextColor(ManagedObject shareMo, boolean selected, boolean expanded, boolean leaf) {
			// Selected rows keep the tree's default colors.
			if (selected) {
				return null;
			}
			Integer shareStatus = shareMo.get(InspectionShareType.STATUS_ID);
			if (TInspectionStatusType.MO_ERROR.getId().equals(shareStatus)) {
				return ShareClassificationDetailPanel.ERROR_COLOR;
			}
			if (TInspectionStatusType.MO_WARNING.getId().equals(shareStatus)) {
				return ShareClassificationDetailPanel.WARN_COLOR;
			}
			// Any status other than error or warning, including null, falls back to the info
			// color.
			return ShareClassificationDetailPanel.INFO_COLOR;
		}
	}

	private static class MessageBuilderNodeVisitor implements HierarchyManager.NodeVisitor {
		private final ManagedObject selectedMo;
		private final JTextPane messageArea;
		private final String msg;
		/**
		 * Becomes true on entering the selected node and false on leaving it, so only shares
		 * inside the selected subtree are logged.
		 */
		private boolean shouldLog = false;

		MessageBuilderNodeVisitor(ManagedObject selectedMo, JTextPane messageArea, String msg) {
			this.selectedMo = selectedMo;
			this.messageArea = messageArea;
			this.msg = msg;
		}

		@Override public void enter(HierarchyManager.Node node) {
			// if each time we move to the parent, it means we reset the text in the text area
			if (node.getParent() == null) {
				messageArea.setText("");
				addMessage(msg, messageArea.getStyledDocument().getStyle(ShareClassificationDetailPanel.TITLE_STYLE));
			}
			// until we find the selected mo
			if (node.getKey().equals(selectedMo.getKey())) {
				shouldLog = true;
			}
		}

		@Override public void process(HierarchyManager.Node node) {
			// fill the textarea if the mo is selected and is a share
			if (shouldLog && InspectionShareType.INSTANCE.equals(node.getKey().getObjectType())) {
				Integer shareStatus = node.getMo().get(InspectionShareType.STATUS_ID);
				Style style = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);
				// Status ids 3 and 2 select the error and warning styles; any other id keeps the
				// default style.
				if (Integer.valueOf(3).equals(shareStatus)) {
					style = messageArea.getStyledDocument().getStyle(ShareClassificationDetailPanel.ERROR_STYLE);
				}
				if (Integer.valueOf(2).equals(shareStatus)) {
					style = messageArea.getStyledDocument().getStyle(ShareClassificationDetailPanel.WARNING_STYLE);
				}
				addMessage(node.getMo().get(InspectionShareType.MESSAGE), style);
			}
		}

		private void addMessage(String text, Style style) {
			try {
				StyledDocument styledDocument = messageArea.getStyledDocument();
				int length = styledDocument.getLength();
				// A newline is prefixed only when text already exists, which separates messages
				// without a leading blank line. For example, "Title" plus "msg" gives
				// "Title\nmsg".
				if (length != 0) {
					text = "\n" + text;
				}
				styledDocument.insertString(length, text, style);
			} catch (BadLocationException ignored) {
			}
		}

		@Override public void leave(HierarchyManager.Node node) {
			// when we leave the selected node, set the cursor to the start of the textarea
			if (node.getKey().equals(selectedMo.getKey())) {
				shouldLog = false;
				// Moves the caret back to the start so the pane shows its first line after
				// filling.
				messageArea.setCaretPosition(0);
			}
		}
	}

	private static class StatusMoFilter implements MoFilter {
		@Override public boolean accept(ManagedObject mo) {
			Integer statusId = mo.get(TInspectionStatusType.ID);
			// Hides status id 2 from the filter combo; every other status, including a null id, is
			// offered.
			return !Integer.valueOf(2).equals(statusId);
		}
	}

	private static class StatusStringifier implements MoStringifier {
		@Override public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
			// Statuses are matched by their ID field, and those without a label here are shown as
			// an empty string.
			if (TInspectionStatusType.MO_DEFAULT.get(TInspectionStatusType.ID).equals(mo.get(TInspectionStatusType.ID))) {
				return ATRResource.getString("ShowAll");
			}
			if (TInspectionStatusType.MO_ERROR.get(TInspectionStatusType.ID).equals(mo.get(TInspectionStatusType.ID))) {
				return ATRResource.getString("error");
			}
			if (TInspectionStatusType.MO_INFO.get(TInspectionStatusType.ID).equals(mo.get(TInspectionStatusType.ID))) {
				return ATRResource.getString("classification.validated");
			}
			return "";
		}
	}
}

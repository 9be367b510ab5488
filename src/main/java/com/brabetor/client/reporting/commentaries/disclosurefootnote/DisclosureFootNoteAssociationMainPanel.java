/*
 * Edits the links between disclosure and footnote comments and the nodes of a reporting portfolio
 * classification: groups, portfolios and the shares of a portfolio. The left side is a tree of
 * classification nodes, built when View runs the classification operation for a chosen date. The
 * right side is a dual table of local association rows. Each destination row points through
 * DISCLOSURE_ASSOC_ID to a backing CommentAssocType row, and the update listener keeps that row's
 * dates and condition in step with edits made in the table. Selecting a node resets the
 * association manager, the override helper and the renderer parameters, then refreshes both
 * tables, whose filters read the category combo, the date range and the override checkbox. Commit
 * runs the association checks first and saves only if they produce no messages.
 */
package com.brabetor.client.reporting.commentaries.disclosurefootnote;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.ActionPropertiesProvider;
import com.brabetor.client.actions.OpenFrameActionCreatorRepository;
import com.brabetor.client.actions.classif.OpenClassificationFrameAction;
import com.brabetor.client.actions.portfolio.OpenPortfolioFrameAction;
import com.brabetor.client.actions.share.PortfolioSharesAction;
import com.brabetor.client.components.classifications.EntityClassificationType;
import com.brabetor.client.components.classifications.PortfolioClassificationSorter;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.client.framemanager.types.CommentaryType;
import com.brabetor.client.reporting.commentaries.AuditAssocActionConverter;
import com.brabetor.client.reporting.commentaries.CommentNodeType;
import com.brabetor.client.reporting.commentaries.EntityClassifRenderer;
import com.brabetor.client.reporting.commentaries.ShareTablePanel;
import com.brabetor.client.reporting.commentaries.actions.OpenCommentAction;
import com.brabetor.client.reporting.commentaries.utils.AssociationInformationProvider;
import com.brabetor.client.reporting.commentaries.utils.CommentaryIconVisitor;
import com.brabetor.client.reporting.commentaries.utils.EditConditionActionConverter;
import com.brabetor.client.reporting.commentaries.utils.EntityClassificationNodeUtils;
import com.brabetor.client.reporting.commentaries.utils.GroupNameProvider;
import com.brabetor.client.reporting.commentaries.utils.OverridenCommentsHelper;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.hierarchy.DefaultSorter;
import com.brabetor.core.mo.hierarchy.HierarchyAssocType;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyRootType;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.nextid.NextIdProvider;
import com.brabetor.core.mo.utils.nextid.NextIdUtils;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.JMoLabel;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.dualtable.JMoDualTablePanel;
import com.brabetor.gui.mo.table.dualtable.JMoDualTablePanelBuilder;
import com.brabetor.gui.mo.table.editor.DefaultCellEditorProvider;
import com.brabetor.gui.mo.table.editor.ReadOnlyProvider;
import com.brabetor.gui.mo.table.renderers.ActionConverter;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.gui.mo.table.treetable.JMoTreeTableBuilder;
import com.brabetor.gui.mo.table.treetable.JTreeTableScrollPane;
import com.brabetor.gui.mo.treecombo.JMoCategoryComboBox;
import com.brabetor.gui.mo.treecombo.JMoCategoryComboBoxBuilder;
import com.brabetor.gui.mo.utils.ColorUtils;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.interfaces.datamgt.operations.classification.PortfolioClassificationOperationContext;
import com.brabetor.metamodel.comments.CommentAssocAuditType;
import com.brabetor.metamodel.comments.CommentAssocType;
import com.brabetor.metamodel.comments.CommentCategoryLgType;
import com.brabetor.metamodel.comments.CommentCategoryType;
import com.brabetor.metamodel.comments.CommentLgType;
import com.brabetor.metamodel.comments.CommentType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.PortfolioClassificationType;
import com.brabetor.metamodel.segmentation.UdGroupLgType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdSegmentLgType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TLanguageLgType;
import com.brabetor.metamodel.typology.TLanguageType;
import com.brabetor.metamodel.typology.TSegmentTypeType;
import com.brabetor.metamodel.typology.TShareClassLgType;
import com.brabetor.metamodel.typology.TShareClassType;
import com.brabetor.metamodel.typology.TSharesTypeLgType;
import com.brabetor.metamodel.typology.TSharesTypeType;
import com.brabetor.metamodel.typology.comment.TCommentStatusLgType;
import com.brabetor.metamodel.typology.comment.TCommentStatusType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeLgType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenValueLgType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.metamodel.typology.internaltypology.ShareConstraints;
import com.brabetor.metamodel.typology.internaltypology.TCommentCategoryTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Stack;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

/**
 * Every editor and listener works on one shared MoSet, filled by loadData and later refilled in
 * parts by the View button. Entity selection drives the association side through the shared
 * MoSelectionHandler.
 */
public class DisclosureFootNoteAssociationMainPanel extends AbstractJMoPanel implements AssociationInformationProvider {

	private final MoAccess moAccess;
	/**
	 * Passed to the editor factory and the dual table builder, so every editor in the panel
	 * follows one read-only setting.
	 */
	private final boolean isRightReadOnly;
	private final MoSelectionHandler selectionHandler;
	private final MoDescriptionHandler descriptionHandler;
	/**
	 * The first reporting classification segment found at load time, or null when there is none;
	 * the View button refuses to run on null.
	 */
	private final ManagedObject currentSegmentMo;
	private JMoEditorFactory editorFactory;
	private MoSet moSet;
	/**
	 * Artificial root row of the tree; View links every top-level classification node to it.
	 */
	private ManagedObject rootMo;
	private HierarchyManager hierarchyManager;
	private JTreeTableScrollPane treeTableScrollPane;
	/**
	 * Node selected in the tree, or null after a deselection. The add, filter, icon and share
	 * actions all read it to learn which entity and entity type new associations target.
	 */
	private ManagedObject currentEntityClassifMo;
	/**
	 * Supplies the ids of new CommentAssocType rows created by addDisclosureAssocInMoSet.
	 */
	private final NextIdProvider disclosureFootNoteAssocIdProvider;
	//Assoc
	private JPanel associationsPanel;
	private AssocDisclosureFootNoteManager assocDisclosureManager;
	private JMoDualTablePanel dualTablePanel;
	private JMoCategoryComboBox categoryCombo;
	private GUIDateComboBox dateComboBox;
	private GUIDateComboBox beginDateComboBox;
	private GUIDateComboBox endDateComboBox;
	private DisclosureFootNoteSelectionFunctor assocFunctor;
	private JButton addShareButton;
	private final GroupNameProvider groupNameProvider;
	private PortfolioSharesAction openShareAction;
	private JCheckBox overridenCheckBox;

	/**
	 * Helper for the override computation: it is given the entity, end date and disclosure fields
	 * of the local rows, with no field in the second slot, and is refilled by
	 * updateOverridingCommentsHelper.
	 */
	private final OverridenCommentsHelper overridenCommentsHelper = OverridenCommentsHelper.init(AssocDisclosureFootNoteType.ENTITY_ID,
      null,
      AssocDisclosureFootNoteType.END_DATE,
      AssocDisclosureFootNoteType.DISCLOSURE_ID);

	/**
	 * The order of calls matters. loadData must fill moSet before createLayout builds editors on
	 * it. The GroupNameProvider and the segment lookup both need the loaded set. Listeners are
	 * added last, once every component they touch exists.
	 */
	public DisclosureFootNoteAssociationMainPanel(MoAccess moAccess, boolean isRightReadOnly) {
		this.moAccess = moAccess;
		this.isRightReadOnly = isRightReadOnly;
		this.selectionHandler = new MoSelectionHandler();
		this.descriptionHandler = moAccess.getDescriptionHandler();
		// Ids come from the shared provider helper for CommentAssocType, with 10 passed as its
		// first argument.
		this.disclosureFootNoteAssocIdProvider = NextIdUtils.getNextIdProvider(
				10, CommentAssocType.INSTANCE, moAccess);

		loadData();
		createLayout();
		groupNameProvider = new GroupNameProvider(moSet);
		// The forced segment selection runs before registerListeners, so none of the listeners
		// added there sees it.
		currentSegmentMo = selectUniqueClassification();
		registerListeners();
	}

	/**
	 * Wires node selection, category selection, source-row selection and edits to local
	 * association rows to the refresh and sync logic below.
	 */
	private void registerListeners() {
		selectionHandler.addListener(EntityClassificationType.INSTANCE, (MoSingleSelectionListener) entityClassifMo -> {
			// The portfolio classification selection follows the tree node so that portfolio-bound
			// actions see a matching row, or the selection is cleared when the node has none.
			ManagedObject portfClassifMo = EntityClassificationNodeUtils.getPortfClassifMo(entityClassifMo, moSet);
			if (portfClassifMo == null) {
				selectionHandler.clearSelection(PortfolioClassificationType.INSTANCE);
			} else {
				selectionHandler.forceSelect(portfClassifMo);
			}
			// The category filter stays usable only while a node is selected; it starts disabled
			// in createCategoryCombo.
			categoryCombo.setEnabled(entityClassifMo != null);
			openShareAction.setEnabled(EntityClassificationNodeUtils.isPortfolio(entityClassifMo, moSet));
			
			// On deselection, currentEntityClassifMo is cleared only after the manager and functor
			// are reset. The tables are then refreshed.
			if (entityClassifMo == null) {
				assocDisclosureManager.setCurrentEntityAssoc(null);
				assocFunctor.recomputeAssociatedAssocIds();
				currentEntityClassifMo = null;
				dualTablePanel.refreshTables();
				return;
			}
			
			// Must be assigned before repaintAssociationsPanel, which passes this field to the
			// manager and builds the group stack from it.
			currentEntityClassifMo = entityClassifMo;
			// Refresh tables
			repaintAssociationsPanel();
			associationsPanel.updateUI();
		});
		// Changing the category only re-runs the table filters, since both filters read the last
		// selected category.
		selectionHandler.addListener(CommentCategoryType.INSTANCE, (MoSingleSelectionListener) mo -> dualTablePanel.refreshTables());
		dualTablePanel.getSourceSelectionHandler().addListener(AssocDisclosureFootNoteType.INSTANCE, new MoSelectionListener() {

			// Shares can only be added when a portfolio (entity type 1) is selected
			@Override
			public void moSelected(ManagedObject assocDisclosureMo) {
				addShareButton.setEnabled(
						TEntityTypeType.PORTFOLIO == EntityClassificationNodeUtils.getSelectedEntityTypeId(currentEntityClassifMo, moSet) 
						&& assocDisclosureMo != null);
			}

			@Override
			public void mosSelected(ManagedObject[] assocDisclosureMos) {
				// Multi-selection follows the same rule, and the button also stays disabled when
				// the array is empty.
				addShareButton.setEnabled(
					TEntityTypeType.PORTFOLIO == EntityClassificationNodeUtils.getSelectedEntityTypeId(currentEntityClassifMo, moSet)
					&& assocDisclosureMos != null && assocDisclosureMos.length > 0);
			}

		});
		// Only date and condition edits are handled here. Date edits go through
		// checkAssocDateEdition, and when one is refused both the local row and its backing
		// association get null for that field. After any date edit the override information is
		// recomputed, because the override checks use END_DATE.
		moSet.addUpdateChangeListener(AssocDisclosureFootNoteType.INSTANCE, (localAssocMo, field, value) -> {
			if (AssocDisclosureFootNoteType.BEGIN_DATE.equals(field) || AssocDisclosureFootNoteType.END_DATE.equals(field)) {
				if (checkAssocDateEdition(localAssocMo, field, value)) {
					updateAssocMo(localAssocMo, field, value);
				} else {
					moSet.update(localAssocMo.getKey(), field, null);
					// Reset the gips assoc as well
					updateAssocMo(localAssocMo, field, null);
				}
				updateOverridingCommentsHelper();
				dualTablePanel.refreshTables();
			}
			if (AssocDisclosureFootNoteType.CONDITION.equals(field)) {
				updateAssocMo(localAssocMo, field, value);
			}
		});
	}

	/**
	 * Recomputes which rows override others. The helper is given the manager's destination test,
	 * an IS_DIRECT test that treats null as false, the shared set and the group path from the root
	 * to the selected node.
	 */
	private void updateOverridingCommentsHelper() {
		List<Integer> currentGroupStack = getStackGroupIds();
		overridenCommentsHelper.recomputeOverridingInformations(assocDisclosureManager::isDestinationMo,
        assocMo -> Boolean.TRUE.equals(assocMo.get(AssocDisclosureFootNoteType.IS_DIRECT)),
        moSet,
        currentGroupStack);
	}

	/**
	 * Builds the group path of the selected node, ordered from the top group down. The Stack
	 * iterates in push order, leaf first, so the copy is reversed: pushes of 5, then its parent 3,
	 * then 1 give [5, 3, 1], which becomes [1, 3, 5]. With no node selected the path is empty.
	 */
	private List<Integer> getStackGroupIds() {
		if (currentEntityClassifMo == null) {
			return Collections.emptyList();
		}
		ManagedObject portfClassifMo = EntityClassificationNodeUtils.getPortfClassifMo(currentEntityClassifMo, moSet);
		Integer groupId = portfClassifMo.get(PortfolioClassificationType.UD_GROUP_ID);
		Stack<Integer> groupIds = new Stack<Integer>();
		retrieveParentUdGroupForBucket(groupId, groupIds);
		ArrayList<Integer> integers = new ArrayList<Integer>(groupIds);
		Collections.reverse(integers);
		return integers;
	}

	/**
	 * Walks upward through group rows, which are classification rows with a null PORTFOLIO_ID. For
	 * every row carrying the given group it pushes that group and recurses into the group of the
	 * row's PARENT_ID. If several group rows carry the same id, each one is pushed and climbed.
	 */
	private void retrieveParentUdGroupForBucket(Integer bucketId, Stack<Integer> parentStack) {
		MoList classifMos = moSet.getAll(PortfolioClassificationType.INSTANCE, new AndFilter(
        new MoFieldFilter(PortfolioClassificationType.UD_GROUP_ID, bucketId),
        new IsNullFilter(PortfolioClassificationType.PORTFOLIO_ID)));

		for (ManagedObject classifMo : classifMos) {
			parentStack.add(classifMo.get(PortfolioClassificationType.UD_GROUP_ID));
			Integer parentId = classifMo.get(PortfolioClassificationType.PARENT_ID);
			if (parentId != null) {
				ManagedObject parentMo = moSet.findMo(
            KeyBuilder.createSingle(PortfolioClassificationType.INSTANCE, parentId));
				retrieveParentUdGroupForBucket(parentMo.get(PortfolioClassificationType.UD_GROUP_ID), parentStack);
			}
		}
	}

	/**
	 * Copies one edited value onto the backing CommentAssocType row or rows whose ID matches the
	 * local row's DISCLOSURE_ASSOC_ID. Any field other than the two dates is written as
	 * CONDITION_XML, so callers pass only dates or the condition.
	 */
	private void updateAssocMo(ManagedObject localAssocMo, Field field, Object value) {
		List<ManagedObject> gipsDisclosureAssocMos = moSet.getAll(CommentAssocType.INSTANCE,
      new MoFieldFilter(CommentAssocType.ID, localAssocMo.get(AssocDisclosureFootNoteType.DISCLOSURE_ASSOC_ID)));
		for (ManagedObject gipsDisclosureAssocMo : gipsDisclosureAssocMos) {
			if (AssocDisclosureFootNoteType.BEGIN_DATE.equals(field)) {
				moSet.update(gipsDisclosureAssocMo.getKey(), CommentAssocType.BEGIN_DATE, (Date) value);
			} else if (AssocDisclosureFootNoteType.END_DATE.equals(field)) {
				moSet.update(gipsDisclosureAssocMo.getKey(), CommentAssocType.END_DATE, (Date) value);
			} else {
				moSet.update(gipsDisclosureAssocMo.getKey(), CommentAssocType.CONDITION_XML, (String) value);
			}
		}
	}

	/**
	 * Combines the proposed value with the row's other stored date and rejects the edit only when
	 * an end date is present and falls before the begin date. With begin on day 10, setting the
	 * end to day 5 shows the warning and returns false, while an end of day 10 or later passes.
	 * Clearing the end date always passes.
	 */
	private boolean checkAssocDateEdition(ManagedObject localAssocMo, Field field, Object value) {
		Date endDate = localAssocMo.get(AssocDisclosureFootNoteType.END_DATE);
		Date beginDate = localAssocMo.get(AssocDisclosureFootNoteType.BEGIN_DATE);
		if (AssocDisclosureFootNoteType.BEGIN_DATE.equals(field)) {
			beginDate = (Date) value;
		} else {
			endDate = (Date) value;
		}
		if (endDate != null && !DateUtils.isAfterOrEquals(endDate, beginDate)) {
			JOptionPane.showMessageDialog(this, Message.warning("msg.endDateMustBeAfterBeginDate"),
          ATRResource.getString("answer.message.title"), JOptionPane.WARNING_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * Takes the first loaded segment. loadData queries only reporting portfolio classification
	 * segments, so this is the classification the View button uses. An empty result gives null.
	 */
	private ManagedObject selectUniqueClassification() {
		MoList moList = moSet.getAll(UdSegmentType.INSTANCE);
		if (moList.isEmpty()) {
			return null;
		}
		ManagedObject segmentMo = moList.get(0);
		selectionHandler.forceSelect(segmentMo);
		return segmentMo;
	}

	@Override
	protected void createLayout() {
		this.editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, isRightReadOnly);
		setLayout(new BorderLayout());

		JSplitPane splitPane = GUISplitPanelBuilder.initHorizontal().setLeft(createHierarchyPanel())
        .setRight(createAssocDualTable()).setDividerLocation(350).getSplitPane();

		add(splitPane, BorderLayout.CENTER);
	}

	/**
	 * Full refresh for the selected node, in the order the parts depend on each other: the manager
	 * first rebuilds its rows for the node, then the override helper and the renderer parameters
	 * read those rows, and the tables are redrawn last.
	 */
	private void repaintAssociationsPanel() {
		assocDisclosureManager.setCurrentEntityAssoc(currentEntityClassifMo);
		updateOverridingCommentsHelper();
		assocFunctor.recomputeAssociatedAssocIds();
		dualTablePanel.refreshTables();
	}

	/**
	 * Refresh the audit info.
	 */
	private void reloadAuditMos() {
		// Repeats the audit query used in loadData, with the same joins to the assoc, comment and
		// category restrictions, so audit rows written by the save appear.
		List<ManagedObject> auditMos = moAccess.runQueries(new MoQuery[] { moAccess
        .startQuery(CommentAssocAuditType.INSTANCE,
            Constraints.and(Constraints.equal(CommentAssocAuditType.COMMENT_ASSOC_ID, CommentAssocType.ID),
                getCommentTypeConstraint()))
        .selectAll() });
		// Only the audit rows are replaced; every other type in moSet keeps its local state.
		moSet.reset(new ObjectType[] { CommentAssocAuditType.INSTANCE }, auditMos);
		repaint();
	}

	/**
	 * Runs the checks on the association mos and shows the resulting messages, if any.
	 */
	private boolean checkDisclosureAssocMos() {
		// A fresh provider checks the current state of moSet on each call. The method returns true
		// only when the check yields no messages; otherwise the messages are shown and the caller
		// must not save.
		DisclosureFootNoteAssocStatusProvider assocStatusProvider = DisclosureFootNoteAssocStatusProvider
        .init(moSet, descriptionHandler);
		assocStatusProvider.runCheck();
		if (assocStatusProvider.hasMessages()) {
			assocStatusProvider.showDialog(this);
			return false;
		}
		return true;
	}


	/**
	 * Each call builds a new button and stores it in addShareButton, so the enable logic in
	 * registerListeners acts on the button created most recently. The button starts disabled.
	 */
	private JButton createAddShareButton() {
		addShareButton = new JButton(IconsResource.getImageIcon("dual.add"));
		addShareButton.setName("addShareButton");
		addShareButton.setToolTipText(ATRResource.getString("add.share"));
		addShareButton.setBackground(ColorUtils.SHARE);
		addShareButton.setEnabled(false);

		addShareButton.addActionListener(e -> {
			// The dialog lists the shares of the portfolio behind the selected node. The listener
			// relies on the button being enabled only when a portfolio node is selected.
			ManagedObject portfClassifMo = EntityClassificationNodeUtils.getPortfClassifMo(currentEntityClassifMo,
          moSet);
			ShareTablePanel shareTablePanel = new ShareTablePanel(moSet,
          portfClassifMo.get(PortfolioClassificationType.PORTFOLIO_ID), moAccess);
			JOptionPane optionPane = new JOptionPane(shareTablePanel, JOptionPane.PLAIN_MESSAGE,
          JOptionPane.OK_CANCEL_OPTION);
			JDialog dialog = optionPane.createDialog(DisclosureFootNoteAssociationMainPanel.this,
          ATRResource.getString("add.share"));
			dialog.setVisible(true);
			dialog.pack();
			dialog.setResizable(false);
			dialog.dispose();
			// A value of 0 is JOptionPane.OK_OPTION. Cancel or closing the dialog leaves the
			// associations unchanged.
			if (Integer.valueOf(0).equals(optionPane.getValue())) {
				List<Integer> shareMos = shareTablePanel.getSelectedShares();
				createAssociations(shareMos);
			}
		});

		return addShareButton;
	}

	/**
	 * For every chosen share and every disclosure selected in the source table, adds a share-level
	 * association. Existing destination rows for the same disclosure and share decide the begin
	 * date: if none exist it is null, and if one is open-ended (null end date) that pair is
	 * skipped. Otherwise the new row starts at the end date of the first row after the end-date
	 * sort, and it is always created with a null end date.
	 */
	private void createAssociations(List<Integer> shareIds) {
		boolean hasAssocWithNullEndDate = false;
		for (Integer shareId : shareIds) {
			ManagedObject[] disclosureMos = dualTablePanel.getSourceSelectionHandler()
          .getLastSelectedMos(AssocDisclosureFootNoteType.INSTANCE);
			for (ManagedObject disclosureMo : disclosureMos) {
				Integer disclosureId = disclosureMo.get(AssocDisclosureFootNoteType.DISCLOSURE_ID);

				// Check if assoc will overlap
				List<ManagedObject> destinationMos = MoUtils.filter(assocDisclosureManager.getDestinationAssocMos(),
            new AndFilter(new MoFieldFilter(AssocDisclosureFootNoteType.DISCLOSURE_ID, disclosureId),
                new MoFieldFilter(AssocDisclosureFootNoteType.PORTF_SHARE_ID, shareId)));
				Date lastEndDate = null;
				if (!destinationMos.isEmpty()) {
					// Check if some mos have a null end date
					List<ManagedObject> assocWithNullEndDate = MoUtils.filter(destinationMos,
              AssocDisclosureFootNoteType.END_DATE, null);
					if (!assocWithNullEndDate.isEmpty()) {
						hasAssocWithNullEndDate = true;
						// Only this disclosure and share pair is skipped. The remaining
						// disclosures and later shares are still processed.
						continue;
					}
					// Add the assoc with the begin date equals to the end date of the higher end
					// date
					destinationMos.sort(new MoFieldComparator(AssocDisclosureFootNoteType.END_DATE, false));
					lastEndDate = destinationMos.get(0).get(AssocDisclosureFootNoteType.END_DATE);

				}
				// 11: share entity type
				Integer disclosureAssocId = assocFunctor.addDisclosureAssocInMoSet(disclosureId, shareId,
            11, lastEndDate);
				// The local destination row and the backing association both get lastEndDate as
				// their begin date.
				assocDisclosureManager.createDestinationMo(disclosureMo, disclosureAssocId, lastEndDate, shareId);
			}
		}
		// One warning for the whole batch, however many pairs were skipped.
		if (hasAssocWithNullEndDate) {
			JOptionPane.showMessageDialog(this, Message.warning("msg.gips.association.nullEndDate"),
          ATRResource.getString("answer.message.title"), JOptionPane.WARNING_MESSAGE);
		}
		// The renderer parameters must see the new destination rows before the forced reselection
		// rebuilds the tables.
		assocFunctor.recomputeAssociatedAssocIds();
		// Reselect the current entity to refresh the associations
		selectionHandler.forceSelect(currentEntityClassifMo);
	}

	/**
	 * @return the table panel for the disclosures associations
	 */
	private JPanel createAssocDualTable() {
		// Build order matters here. The override checkbox must exist before the destination filter
		// reads it. The manager must exist before the functor that wraps it. dualTablePanel must
		// be assigned before createFilterPanel installs filters on its tables.
		associationsPanel = new JPanel(new BorderLayout());
		addShareButton = createAddShareButton();

		associationsPanel.add(createOverrideCheckBox(), BorderLayout.SOUTH);

		assocDisclosureManager = AssocDisclosureFootNoteManager.init(moSet, moAccess);
		assocFunctor = new DisclosureFootNoteSelectionFunctor(assocDisclosureManager);
		// The functor decides columns and performs add and remove. Each table gets its own popup
		// menu instance. The remove button is enabled only for direct associations, so inherited
		// rows cannot be removed from this node.
		dualTablePanel = JMoDualTablePanelBuilder
        .init(AssocDisclosureFootNoteType.INSTANCE, selectionHandler, descriptionHandler, moSet, isRightReadOnly)
        .setMultipleFunctor(assocFunctor)
        .setSourcePopupMenu(new DisclosureFootNoteDualJMoPopupMenu(moAccess,
            DisclosureFootNoteAssociationMainPanel.this, selectionHandler, moSet))
        .setDestinationPopupMenu(new DisclosureFootNoteDualJMoPopupMenu(moAccess,
            DisclosureFootNoteAssociationMainPanel.this, selectionHandler, moSet))
        .addActionInDestinationToolbar(getDestinationAction()).addActionInSourceToolbar(getSourceAction())
        .addComponentInDestinationToolbar(createDateFilterPanel())
        .setRemoveButtonUpdateFunctor(assocMo -> isDirectAssociation(assocMo)).get();

		// Resize icon columns
		TableUtils.resizeIconColumn(dualTablePanel.getSourceTable(), 0);
		TableUtils.resizeIconColumn(dualTablePanel.getDestinationTable(), 0);
		TableUtils.resizeIconColumn(dualTablePanel.getDestinationTable(), 1);
		TableUtils.resizeIconColumn(dualTablePanel.getDestinationTable(), 2);
		TableUtils.resizeIconColumn(dualTablePanel.getDestinationTable(), 8);


		associationsPanel.add(createFilterPanel(), BorderLayout.NORTH);
		associationsPanel.add(dualTablePanel, BorderLayout.CENTER);
		associationsPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("associations")));

		return associationsPanel;
	}

	/**
	 * Starts selected, so destination rows judged overridden are hidden until the box is cleared;
	 * each toggle re-runs the table filters.
	 */
	private JCheckBox createOverrideCheckBox() {
		overridenCheckBox = new JCheckBox(ATRResource.getString("comment.show.override"));
		overridenCheckBox.setEnabled(true);
		overridenCheckBox.setSelected(true);
		overridenCheckBox.addActionListener(e -> dualTablePanel.refreshTables());
		overridenCheckBox.setName("overriden");
		return overridenCheckBox;
	}

	/**
	 * Before the open-comment action runs, the disclosure id of the chosen destination row is
	 * handed to it. With no row chosen the action keeps its previous id.
	 */
	private JMoDualTablePanel.DefaultDualJMoActionInToolbar getDestinationAction() {
		OpenCommentAction destinationAction = new OpenCommentAction(selectionHandler, moAccess,
        CommentNodeType.COMMENT_ID, CommentNodeType.CATEGORY_ID, CommentaryType.DISCLOSURE_AND_FOOT_NOTE,
        moSet);
		return new JMoDualTablePanel.DefaultDualJMoActionInToolbar(destinationAction) {

			@Override
			public void processBeforeAction(ManagedObject mo) {
				if (mo == null) {
					return;
				}
				destinationAction.setSelectedDisclosureId(mo.get(AssocDisclosureFootNoteType.DISCLOSURE_ID));
			}
		};
	}

	/**
	 * Same hand-over as the destination action, for rows picked in the source table.
	 */
	private JMoDualTablePanel.DefaultDualJMoActionInToolbar getSourceAction() {
		OpenCommentAction sourceAction = new OpenCommentAction(selectionHandler, moAccess, CommentNodeType.COMMENT_ID,
        CommentNodeType.CATEGORY_ID, CommentaryType.DISCLOSURE_AND_FOOT_NOTE, moSet);
		return new JMoDualTablePanel.DefaultDualJMoActionInToolbar(sourceAction) {

			@Override
			public void processBeforeAction(ManagedObject mo) {
				if (mo == null) {
					return;
				}
				sourceAction.setSelectedDisclosureId(mo.get(AssocDisclosureFootNoteType.DISCLOSURE_ID));
			}
		};
	}

	private JPanel createFilterPanel() {
		// Source rows are those with DISCLOSURE_ASSOC_ID equal to -1, meaning rows not linked to a
		// backing association. They must point to a loaded comment, and they pass when no category
		// is selected or when the comment's category matches the selected one.
		dualTablePanel.getSourceTable().setFilter(assocDisclosureFootNoteMo -> {
			if (assocDisclosureFootNoteMo.get(AssocDisclosureFootNoteType.DISCLOSURE_ASSOC_ID).intValue() != -1) {
				return false;
			}
			ManagedObject commentMo = moSet.findMo(KeyBuilder.createSingle(CommentType.INSTANCE,
          assocDisclosureFootNoteMo.get(AssocDisclosureFootNoteType.DISCLOSURE_ID)));
			if (commentMo == null) {
				return false;
			}
			ManagedObject selectedCategoryMo = selectionHandler.getLastSelectedMo(CommentCategoryType.INSTANCE);
			if (selectedCategoryMo == null || selectedCategoryMo.get(CommentCategoryType.ID) == null) {
				return true;
			}
			return selectedCategoryMo.get(CommentCategoryType.ID).equals(commentMo.get(CommentType.CATEGORY_ID));
		});

		MoFilter dateMoFilter = createDateMoFilter();

		// Destination rows are the linked ones, with DISCLOSURE_ASSOC_ID other than -1. Beyond the
		// comment and category checks used for the source table, they are hidden when overridden
		// while the checkbox is selected, and they must pass the date range.
		dualTablePanel.getDestinationTable().setFilter(assocDisclosureFootNoteMo -> {
			if (assocDisclosureFootNoteMo.get(AssocDisclosureFootNoteType.DISCLOSURE_ASSOC_ID)
          .intValue() == -1) {
				return false;
			}
			ManagedObject commentMo = moSet.findMo(KeyBuilder.createSingle(CommentType.INSTANCE,
          assocDisclosureFootNoteMo.get(AssocDisclosureFootNoteType.DISCLOSURE_ID)));
			if (commentMo == null) {
				return false;
			}
			if (overridenCheckBox.isSelected() && isOverriden(assocDisclosureFootNoteMo)) {
				return false;
			}
			ManagedObject selectedCategoryMo = selectionHandler.getLastSelectedMo(CommentCategoryType.INSTANCE);
			if (selectedCategoryMo == null || selectedCategoryMo.get(CommentCategoryType.ID) == null) {
				return dateMoFilter.accept(assocDisclosureFootNoteMo);
			}
			return selectedCategoryMo.get(CommentCategoryType.ID)
          .equals(commentMo.get(CommentType.CATEGORY_ID))
          && dateMoFilter.accept(assocDisclosureFootNoteMo);
		});

		return GUIGridPanelBuilder.init().add(new JLabel(ATRResource.getString("Category")))
        .add(createCategoryCombo(), new Insets(5, 5, 5, 5)).getFilledPanel();
	}


	/**
	 * Filter the assoc mos that are not between the given dates.
	 */
	private MoFilter createDateMoFilter() {
		// Keeps a row when its validity span touches the range of the two date combos. With a
		// range from day 10 to day 20, a row ending on day 5 or starting on day 25 is dropped,
		// while one running from day 8 to day 12 stays. A null bound on either side accepts
		// everything on that side.
		return mo -> {
			Date beginDate = beginDateComboBox.getDate(); // Check if end date is after the beginning date
			if (beginDate != null && mo.get(AssocDisclosureFootNoteType.END_DATE) != null
          && DateUtils.isBefore(mo.get(AssocDisclosureFootNoteType.END_DATE), beginDate)) {
				return false;
			}
			Date endDate = endDateComboBox.getDate();
			if (endDate != null && mo.get(AssocDisclosureFootNoteType.BEGIN_DATE) != null) {
				if (DateUtils.isAfter(mo.get(AssocDisclosureFootNoteType.BEGIN_DATE), endDate)) {
					return false;
				}
			}
			return true;
		};
	}

	private JPanel createDateFilterPanel() {
		// The range starts as one month before the classification date up to that date, so
		// dateComboBox must already exist when this runs.
		endDateComboBox = new GUIDateComboBox();
		endDateComboBox.setDate(dateComboBox.getDate());
		endDateComboBox.setName("endDateComboBox");

		beginDateComboBox = new GUIDateComboBox();
		beginDateComboBox.setDate(DateUtils.addMonths(dateComboBox.getDate(), -1));
		beginDateComboBox.setName("beginDateComboBox");
		beginDateComboBox.addActionListener(e -> dualTablePanel.refreshTables());
		endDateComboBox.addActionListener(e -> dualTablePanel.refreshTables());

		return GUIGridPanelBuilder.init().add(beginDateComboBox).add(endDateComboBox).getFilledPanel();
	}


	/**
	 * @return the comment category filter combo
	 */
	private JMoCategoryComboBox createCategoryCombo() {
		// Lists comment categories by their COMMENT_CATEGORY_TYPE_ID, using the shared selection
		// handler, so choosing an entry selects a CommentCategoryType row and fires the refresh
		// listener.
		categoryCombo = JMoCategoryComboBoxBuilder.init(CommentCategoryType.COMMENT_CATEGORY_TYPE_ID, moSet,
        this.selectionHandler, this.descriptionHandler, false, true).get();
		categoryCombo.setName("categoryCombo");
		categoryCombo.resize();
		// Disabled until a tree node is selected; the entity listener toggles it.
		categoryCombo.setEnabled(false);
		return categoryCombo;
	}

	private JPanel createHierarchyPanel() {
		dateComboBox = new GUIDateComboBox();
		dateComboBox.setName("classificationDate");
		// The classification date starts as the current date. It feeds the View operation and the
		// initial date-filter range.
		dateComboBox.setDate(new Date());

		JMoLabel udSegmentNameLabel = editorFactory.getJMoLabel(UdSegmentType.EXT_NAME);
		JPanel filterPanel = GUIGridPanelBuilder.init().add(dateComboBox)
        .add(GUIGridPanelBuilder.initAnchorRight().add(createViewButton()).getFilledPanel()).getFilledPanel();
		JPanel segmentInfoPanel = new JPanel(new BorderLayout());
		segmentInfoPanel.add(udSegmentNameLabel, BorderLayout.WEST);

		JPanel leftPanel = new JPanel(new BorderLayout());
		leftPanel.add(filterPanel, BorderLayout.NORTH); // view button + date picker
		JPanel portfTreePanel = new JPanel(new BorderLayout());
		leftPanel.add(portfTreePanel, BorderLayout.CENTER);

		// The hierarchy manager must exist before createHierarchyPtfPanel builds the tree table on
		// it, and the tree table must exist before its toolbar is read.
		createHierarchyManager();
		portfTreePanel.add(createHierarchyPtfPanel(), BorderLayout.CENTER);

		OpenPortfolioFrameAction portfolioCharacAction = createOpenPortfolioCharacAction();
		OpenClassificationFrameAction openClassificationFrameAction = createOpenClassifCharacAction();
		// Open shares
		openShareAction = createOpenSharesAction();

		JToolBar toolBar = treeTableScrollPane.getDefaultTreeToolBar();
		toolBar.add(portfolioCharacAction).setName("openPtfCharacBtn");
		toolBar.add(openShareAction).setName("openShareBtn");
		toolBar.add(openClassificationFrameAction).setName("openClassifharacBtn");
		toolBar.add(segmentInfoPanel);

		// The popup offers the portfolio and share actions, but not the classification action,
		// which stays on the toolbar only.
		JMoPopupMenu popupMenu = JMoPopupMenu.getExpandTreeTablePopupMenu(treeTableScrollPane.getRightTable(), null,
      null, null, null);
		popupMenu.add(portfolioCharacAction);
		popupMenu.add(openShareAction);
		treeTableScrollPane.getRightTable().setPopupMenu(popupMenu);

		portfTreePanel.add(toolBar, BorderLayout.NORTH);

		// Fixes the segment label at 200 by 20 pixels so the toolbar layout does not depend on the
		// label's text.
		JComponentUtils.resizeComponent(udSegmentNameLabel, new Dimension(200, 20));

		return leftPanel;
	}

	/**
	 * Create a HierarchyManager for the portfolio tree-table. The root is
	 * artificial.
	 */
	private void createHierarchyManager() {
		// Replaces any previous root and clears all tree links, so a new manager starts empty
		// until View fills the links.
		rootMo = HierarchyRootType.createRoot("Root", 1);
		moSet.reset(new ObjectType[] { HierarchyRootType.INSTANCE }, Collections.singletonList(rootMo));
		moSet.reset(new ObjectType[] { HierarchyAssocType.ASSOCIATION_TYPE }, Collections.emptyList());

		// The root links to top-level nodes through HierarchyAssocType rows, and nodes link to
		// their children through PARENT_ID. The root's children are sorted by the default sorter,
		// and other nodes by the portfolio classification sorter.
		hierarchyManager = HierarchyManagerBuilder.init(moSet)
        .declareHierarchyAssocType(HierarchyRootType.ID, EntityClassificationType.ID)
        .declare(EntityClassificationType.ID, EntityClassificationType.PARENT_ID)
        .registerSorter(HierarchyRootType.INSTANCE, DefaultSorter.init(moSet, descriptionHandler))
        .registerSorter(EntityClassificationType.INSTANCE, new PortfolioClassificationSorter()).get(rootMo);
	}

	/**
	 * View button. When pushed, load the hierarchy tree
	 */
	private JButton createViewButton() {
		// Computes the classification for the selected segment and date, including empty groups,
		// and rebuilds the tree from the result.
		JButton viewButton = new JButton(ATRResource.getString("button.View"), IconsResource.getImageIcon("preview.icon"));
		viewButton.setName("View");
		viewButton.addActionListener(e -> {
			if (currentSegmentMo == null) {
				MessageDialog.showMessageDialog(DisclosureFootNoteAssociationMainPanel.this,
            Message.warning("msg.no.reporting.classification.defined"));
				return;
			}

			PortfolioClassificationOperationContext context = PortfolioClassificationOperationContext.Builder
          .initForAll(currentSegmentMo.get(UdSegmentType.ID), moAccess.getUserId(),
              new MoOperationErrorCallbackDialog(DisclosureFootNoteAssociationMainPanel.this))
          .withEmptyBuckets().withClassificationDate(dateComboBox.getDate()).get();
			moAccess.runOperation(context);
			List<ManagedObject> resultMos = context.getResultMos();

			// The group rows must be replaced before getClassificationMos runs, because the name,
			// code and order lookups search moSet for UdGroupType rows.
			moSet.reset(new ObjectType[] { PortfolioClassificationType.INSTANCE },
          MoUtils.filter(resultMos, PortfolioClassificationType.INSTANCE));
			moSet.reset(new ObjectType[] { UdGroupType.INSTANCE }, MoUtils.filter(resultMos, UdGroupType.INSTANCE));
			moSet.reset(new ObjectType[] { UdGroupLgType.INSTANCE }, MoUtils.filter(resultMos, UdGroupLgType.INSTANCE));

			List<ManagedObject> ptfClassifMos = MoUtils.filter(resultMos, PortfolioClassificationType.INSTANCE);
			Collection<ManagedObject> entityClassifMos = getClassificationMos(ptfClassifMos);

			moSet.reset(new ObjectType[] { EntityClassificationType.INSTANCE }, entityClassifMos);

			// Only nodes with a null parent are linked to the artificial root; deeper nodes hang
			// off their parents through PARENT_ID.
			List<ManagedObject> rootMos = MoUtils.filter(entityClassifMos, EntityClassificationType.PARENT_ID, null);
			List<ManagedObject> assocMos = new ArrayList<ManagedObject>();
			for (ManagedObject mo : rootMos) {
				assocMos.add(HierarchyAssocType.createAssociation(mo.get(EntityClassificationType.ID), rootMo));
			}
			moSet.reset(new ObjectType[] { HierarchyAssocType.ASSOCIATION_TYPE }, assocMos);

			// The manager is reset after all links are in place. The group name cache is cleared
			// last so names come from the new group rows.
			hierarchyManager.reset();
			treeTableScrollPane.getRightTable().getTree().expandAtLevel(1);
			treeTableScrollPane.updateUI();
			groupNameProvider.resetGroupNames();
		});
		return viewButton;
	}

	/**
	 * Makes one tree node per classification row. The node reuses the row's ID, which lets
	 * getParentEntityAssocMo find the matching classification row. ENTITY_ID is null for group
	 * rows. Name, code and order come from the portfolio or the group.
	 */
	private Collection<ManagedObject> getClassificationMos(List<ManagedObject> classifMos) {
		List<ManagedObject> result = new ArrayList<ManagedObject>();

		for (ManagedObject classifMo : classifMos) {
			ManagedObject mo = ManagedObjectBuilder.init(EntityClassificationType.INSTANCE)
          .set(EntityClassificationType.ID, classifMo.get(PortfolioClassificationType.ID))
          .set(EntityClassificationType.ENTITY_ID, classifMo.get(PortfolioClassificationType.PORTFOLIO_ID))
          .set(EntityClassificationType.NAME, getName(classifMo)).set(EntityClassificationType.CODE, getCode(classifMo))
          .set(EntityClassificationType.ORDER, getOrder(classifMo.get(PortfolioClassificationType.UD_GROUP_ID)))
          .set(EntityClassificationType.PARENT_ID, classifMo.get(PortfolioClassificationType.PARENT_ID)).getMo();

			result.add(mo);
		}

		return result;
	}

	/**
	 * Sort position of a group node, read from the group row; null when the group is not in moSet.
	 */
	private Integer getOrder(Integer bucketId) {
		Key key = KeyBuilder.createSingle(UdGroupType.INSTANCE, bucketId);
		ManagedObject classifMo = moSet.findMo(key);
		if (classifMo == null) {
			return null;
		}
		return classifMo.get(UdGroupType.GROUP_ORDER);
	}

	/**
	 * Portfolio rows use the portfolio's name, and group rows use the group's stringified
	 * description. When the portfolio row was not loaded, for example one excluded by loadData's
	 * portfolio constraint, the id's text is shown instead.
	 */
	private String getName(ManagedObject classifMo) {
		Integer portfId = classifMo.get(PortfolioClassificationType.PORTFOLIO_ID);
		if (portfId == null) {
			return getName(classifMo.get(PortfolioClassificationType.UD_GROUP_ID));
		}

		ManagedObject portfMo = moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, portfId));
		if (portfMo != null) {
			return portfMo.get(PortfolioType.NAME);
		}
		return "" + portfId; // Not loaded..
	}

	/**
	 * Same lookup as getName, but returns the portfolio code or, for group rows, the group's
	 * external code.
	 */
	private String getCode(ManagedObject classifMo) {
		Integer portfId = classifMo.get(PortfolioClassificationType.PORTFOLIO_ID);
		if (portfId == null) {
			return getCode(classifMo.get(PortfolioClassificationType.UD_GROUP_ID));
		}

		ManagedObject portfMo = moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, portfId));
		if (portfMo != null) {
			return portfMo.get(PortfolioType.CODE);
		}
		return "" + portfId; // Not loaded..
	}

	/**
	 * Returns a fixed placeholder when the group row is missing from moSet.
	 */
	private String getName(Integer bucketId) {
		Key key = KeyBuilder.createSingle(UdGroupType.INSTANCE, bucketId);
		ManagedObject classifMo = moSet.findMo(key);
		if (classifMo == null) {
			return "????";
		}
		return descriptionHandler.getStringifier(UdGroupType.INSTANCE).toString(classifMo, moSet);
	}

	/**
	 * Returns an empty code when the group row is missing from moSet.
	 */
	private String getCode(Integer bucketId) {
		Key key = KeyBuilder.createSingle(UdGroupType.INSTANCE, bucketId);
		ManagedObject classifMo = moSet.findMo(key);
		if (classifMo == null) {
			return "";
		}
		return classifMo.get(UdGroupType.EXT_CODE);
	}

	/**
	 * Column 0 holds the node name, widened to 230 pixels, and column 1 is the audit history
	 * button sized as an icon column. The tree is not scrollable on its own.
	 */
	private JComponent createHierarchyPtfPanel() {
		treeTableScrollPane = JMoTreeTableBuilder
        .init(moSet, hierarchyManager, EntityClassificationType.INSTANCE, false,
            moAccess.getDescriptionHandler(), selectionHandler)
        .addColumn(EntityClassificationType.NAME)
        .addButtonColumn(ATRResource.getString("Abbreviation.History"), ATRResource.getString("btn.audit"),
            createAuditActionConverter())
        .useObjectTypeRenderer(EntityClassificationType.INSTANCE, new EntityClassifRenderer(moSet))
        .setScrollable(false)
        .getTreeTable();
      
      //Resizing columns
	    TableUtils.resizeColumn(treeTableScrollPane.getRightTable(), 0, 230);
	    TableUtils.resizeIconColumn(treeTableScrollPane.getRightTable(), 1);

		treeTableScrollPane.setName("portfolioTree");
		treeTableScrollPane.getRightTable().getTree().expandAtLevel(1);
		return treeTableScrollPane;
	}

	private OpenPortfolioFrameAction createOpenPortfolioCharacAction() {
		// The action is looked up by the PORTFOLIO_ID field and cast, so the repository must
		// return this action type for that field. It starts disabled.
		OpenPortfolioFrameAction openPtfCharacAction = (OpenPortfolioFrameAction) OpenFrameActionCreatorRepository
        .getOpenFrameAction(PortfolioClassificationType.PORTFOLIO_ID, selectionHandler, moAccess, moSet, this,
            ActionPropertiesProvider.NULL);
		OpenPortfolioFrameAction.initForStandardPortfolio(openPtfCharacAction, moAccess);
		openPtfCharacAction.setEnabled(false);
		return openPtfCharacAction;
	}

	private PortfolioSharesAction createOpenSharesAction() {
		// The functor resolves the portfolio from the selected tree node when the action runs. It
		// returns no share, so no share is preselected. The action starts disabled until the
		// entity listener enables it for a portfolio node.
		PortfolioSharesAction portfolioSharesAction = new PortfolioSharesAction(moAccess,
        new PortfolioSharesAction.PortfolioSharesFunctor() {

          @Override
          public ManagedObject getPortfolioMo() {
            Integer portfId = EntityClassificationNodeUtils.getSelectedEntityId(currentEntityClassifMo, moSet);
            return moSet.getMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, portfId));
          }

          @Override
          public Integer getPortfShareId() {
            return null;
          }
        }, false);
		portfolioSharesAction.setEnabled(false);
		return portfolioSharesAction;
	}

	private OpenClassificationFrameAction createOpenClassifCharacAction() {
		// Looked up by UD_SEGMENT_ID and cast in the same way as the portfolio action; it also
		// starts disabled.
		OpenClassificationFrameAction openClassifCharacAction = (OpenClassificationFrameAction) OpenFrameActionCreatorRepository
        .getOpenFrameAction(PortfolioClassificationType.UD_SEGMENT_ID, selectionHandler, moAccess, moSet,
            this,
            ActionPropertiesProvider.NULL);
		openClassifCharacAction.setEnabled(false);
		return openClassifCharacAction;
	}

	@Override
	protected void loadData() {
		Constraint commentCategoryTypeConstraint = Constraints.or(
        Constraints.equal(CommentCategoryType.COMMENT_CATEGORY_TYPE_ID, TCommentCategoryTypeType.MO_FOOTNOTE.getId()),
        Constraints.equal(CommentCategoryType.COMMENT_CATEGORY_TYPE_ID, TCommentCategoryTypeType.MO_DISCLOSURE.getId()));

		MoSetBuilder builder = MoSetBuilder.init(moAccess.getLocale());

		Constraint auditConstraint = Constraints.and(Constraints.equal(CommentAssocAuditType.COMMENT_ASSOC_ID, CommentAssocType.ID),
        getCommentTypeConstraint());

		builder
        .addAll(moAccess.getFromCache(new ObjectType[] { TLanguageType.INSTANCE, TLanguageLgType.INSTANCE,
            TCommentStatusType.INSTANCE, TCommentStatusLgType.INSTANCE, TTypogenTypeType.INSTANCE,
            TTypogenTypeLgType.INSTANCE, TTypogenValueType.INSTANCE, TTypogenValueLgType.INSTANCE,
            TCurrencyType.INSTANCE, TCurrencyLgType.INSTANCE, TShareClassType.INSTANCE,
            TShareClassLgType.INSTANCE, TSharesTypeType.INSTANCE, TSharesTypeLgType.INSTANCE }))
        .addAll(TCommentCategoryTypeType.INSTANCE.getInitialMos())
        .addAll(moAccess.runQueries(new MoQuery[] {

            moAccess.startQuery(UdSegmentType.INSTANCE, Constraints.and(
                Constraints.equal(UdSegmentType.SEGMENT_TYPE_ID, TSegmentTypeType.PORTFOLIO_CLASSIFICATION_ID),
                Constraints.equal(UdSegmentType.IS_REPORTING, true))).selectAll(),

            moAccess
                .startQuery(UdSegmentLgType.INSTANCE,
                    Constraints.and(Constraints.equal(UdSegmentLgType.UD_SEGMENT_ID, UdSegmentType.ID),
                        Constraints.equal(UdSegmentType.SEGMENT_TYPE_ID, TSegmentTypeType.PORTFOLIO_CLASSIFICATION_ID),
                        Constraints.equal(UdSegmentType.IS_REPORTING, true),
                        Constraints.equal(UdSegmentLgType.LANGUAGE_ISO_CODE, moAccess.getLocale().getLanguage())))
                .selectAll(),

            moAccess.startQuery(PortfolioType.INSTANCE, PortfolioConstraints.getWithoutGipsConstraint())
                .select(PortfolioType.IS_ALIVE).select(PortfolioType.NAME).select(PortfolioType.CODE),
            moAccess
                .startQuery(PortfolioShareClassType.INSTANCE,
                    Constraints.and(
                        // Join between portfolio and share
                        Constraints.equal(PortfolioShareClassType.PORTF_ID, PortfolioType.ID),
                        // Only alived shares
                        ShareConstraints.getAlivePortfolioShares(), PortfolioConstraints.getWithoutGipsConstraint()))
                .select(PortfolioShareClassType.NAME).select(PortfolioShareClassType.PORTF_ID)
                .select(PortfolioShareClassType.SHARE_CLASS_ID).select(PortfolioShareClassType.SHARE_TYPE_ID)
                .select(PortfolioShareClassType.CURRENCY_ID),
            moAccess
                .startQuery(CommentAssocType.INSTANCE,
                    Constraints.and(getCommentTypeConstraint(),
                        // Portfolio (1), share (11) and group (43) entity types
                        Constraints.or(
                            Constraints.equal(CommentAssocType.ENTITY_TYPE_ID, TEntityTypeType.PORTFOLIO),
                            Constraints.equal(CommentAssocType.ENTITY_TYPE_ID, TEntityTypeType.PORTF_SHARE),
                            Constraints.equal(CommentAssocType.ENTITY_TYPE_ID, TEntityTypeType.BUCKET)
                            )))
                .selectAll(),

            moAccess.startQuery(CommentAssocAuditType.INSTANCE, auditConstraint).selectAll(),
            // Comments
            moAccess
                .startQuery(CommentType.INSTANCE,
                    Constraints.and(Constraints.equal(CommentType.CATEGORY_ID, CommentCategoryType.ID),
                        Constraints.greaterThan(CommentType.ID, CommentType.ALL_COMMENT_ID),
                        commentCategoryTypeConstraint))
                .selectAll(),
            moAccess
                .startQuery(CommentLgType.INSTANCE,
                    Constraints.and(Constraints.equal(CommentLgType.ID, CommentType.ID),
                        Constraints.equal(CommentLgType.LANGUAGE_ISO_CODE, moAccess.getLocale().getLanguage()),
                        Constraints.equal(CommentType.CATEGORY_ID, CommentCategoryType.ID),
                        Constraints.greaterThan(CommentType.ID, CommentType.ALL_COMMENT_ID),
                        commentCategoryTypeConstraint))
                .select(CommentLgType.SHORT_DEFINITION).select(CommentLgType.FULL_DEFINITION),

            moAccess.startQuery(CommentCategoryType.INSTANCE, commentCategoryTypeConstraint).selectAll(),
            moAccess.startQuery(CommentCategoryLgType.INSTANCE, Constraints
                .and(Constraints.equal(CommentCategoryLgType.ID, CommentCategoryType.ID), commentCategoryTypeConstraint))
                .selectAll(),

        }));

		this.moSet = builder.getMoSet();
	}

	/**
	 * Links an association to its comment and that comment to its category, then keeps only the
	 * disclosure and footnote category types. It is shared by the association and audit queries.
	 */
	private Constraint getCommentTypeConstraint() {
		return Constraints.and(Constraints.equal(CommentAssocType.COMMENT_ID, CommentType.ID),
        Constraints.equal(CommentType.CATEGORY_ID, CommentCategoryType.ID), Constraints.in(
        CommentCategoryType.COMMENT_CATEGORY_TYPE_ID, Arrays.asList(TCommentCategoryTypeType.MO_DISCLOSURE.getId(),
        TCommentCategoryTypeType.MO_FOOTNOTE.getId())));
	}

	@Override
	public boolean isModified() {
		// Delegates to the MoSet change tracking with an empty type array.
		return moSet.containsChanges(new ObjectType[] {});
	}

	@Override
	public boolean commit() {
		// Check if the local assoc mos respects some constraints
		if (checkDisclosureAssocMos()) {
			return moAccess.applyChanges(moSet, new AuditCommentFunctor() {
				@Override
				public void onSave() {
					reloadAuditMos();
				}
			}, AssocDisclosureFootNoteType.INSTANCE);
		}
		return false;
	}

	private ActionConverter createAuditActionConverter() {
		// The audit button resolves the selected node to its entity id and entity type through the
		// node helper, and labels nodes with the entity classification stringifier.
		return new AuditAssocActionConverter(new AuditAssocActionConverter.EntityProvider() {
			@Override
			public Integer getEntityId(ManagedObject entityClassifNodeMo) {
				return EntityClassificationNodeUtils.getSelectedEntityId(entityClassifNodeMo, moSet);
			}

			@Override
			public Integer getEntityTypeId(ManagedObject entityClassifNodeMo) {
				return EntityClassificationNodeUtils.getSelectedEntityTypeId(entityClassifNodeMo, moSet);
			}

			@Override
			public MoStringifier getStringifier() {
				return TypeStringifiers.getStringifier(EntityClassificationType.INSTANCE);
			}
		}, moSet, moAccess, selectionHandler, this);
	}

	/**
	 * Finds the tree node above a given node. Node ids equal classification row ids, so the
	 * classification row's PARENT_ID names the parent node directly. It returns null for a null
	 * node or a top-level node.
	 */
	public static ManagedObject getParentEntityAssocMo(ManagedObject entityClassifNodeMo, MoSet moSet) {
		if (entityClassifNodeMo == null) {
			return null;
		}

		Key key = KeyBuilder.createSingle(PortfolioClassificationType.INSTANCE, entityClassifNodeMo.get(EntityClassificationType.ID));
		ManagedObject portfClassifMo = moSet.getMo(key);
		Integer parentId = portfClassifMo.get(PortfolioClassificationType.PARENT_ID);
		if (parentId == null) {
			return null;
		}
		return moSet.getMo(KeyBuilder.createSingle(EntityClassificationType.INSTANCE, parentId));
	}

	@Override
	public boolean isDirectAssociation(ManagedObject assocMo) {
		return Boolean.TRUE.equals(assocMo.get(AssocDisclosureFootNoteType.IS_DIRECT));
	}

	/**
	 * Add/remove the associations
	 */
	private class DisclosureFootNoteSelectionFunctor implements JMoDualTablePanel.AddRemoveInterceptor {

		/**
		 * Set when any addMo in the current batch met an open-ended association; cleared at the
		 * start of each addMos.
		 */
		private boolean hasAssocWithNullEndDate;
		/**
		 * Snapshot of destination rows taken by addMos. addMo reads it and therefore must only run
		 * inside addMos.
		 */
		private List<ManagedObject> destinationAssocMos;

		private final AssocDisclosureFootNoteManager assocDisclosureManager;
		private final AssocDisclosureFootNoteRendererParameters assocDisclosureFootNoteRendererParameters;

		private DisclosureFootNoteSelectionFunctor(AssocDisclosureFootNoteManager assocDisclosureManager) {
			this.assocDisclosureManager = assocDisclosureManager;
			this.assocDisclosureFootNoteRendererParameters = new AssocDisclosureFootNoteRendererParameters(
          assocDisclosureManager);
		}


		@Override
		public ObjectType getLeadingObjectType() {
			return AssocDisclosureFootNoteType.INSTANCE;
		}

		@Override
		public void addColumns(JMoTableBuilder builder, boolean isLeftTable) {
			// The left table shows an icon column plus colour columns. The colouring takes its
			// parameters from the disclosure ids given by recomputeAssociatedAssocIds.
			if (isLeftTable) {
				builder.addIconColumn("", new CommentIconConverter()).sortOnNextColumn()
            .addColorColumn(AssocDisclosureFootNoteType.CODE, assocDisclosureFootNoteRendererParameters)
            .addColorColumn(AssocDisclosureFootNoteType.SHORT_DEFINITION, assocDisclosureFootNoteRendererParameters)
            .addColorColumn(AssocDisclosureFootNoteType.STATUS_ID, assocDisclosureFootNoteRendererParameters);
			} else {
				// Begin and end dates can be edited only on direct rows; inherited rows are
				// read-only here.
				ReadOnlyProvider readOnlyProvider = mo -> !isDirectAssociation(mo);
				DefaultCellEditorProvider beginDateEditorProvider = new DefaultCellEditorProvider(
            AssocDisclosureFootNoteType.BEGIN_DATE);
				DefaultCellEditorProvider endDateEditorProvider = new DefaultCellEditorProvider(
            AssocDisclosureFootNoteType.END_DATE);
				beginDateEditorProvider.setReadOnlyProvider(readOnlyProvider);
				endDateEditorProvider.setReadOnlyProvider(readOnlyProvider);
				builder
            .addIconColumn("", new CommentIconConverter()).addIconColumn("", new DirectAssocIconConverter())
            .addIconColumn("", new OverridenIconConverter()).sortOnNextColumn()
            .addColumn(AssocDisclosureFootNoteType.CODE, new AssocMoComparableProvider())
            .addColumn(AssocDisclosureFootNoteType.SHORT_DEFINITION)
            .addColumn(descriptionHandler.getName(PortfolioType.NAME), new AssocDisclosureNameMoStringifier())
            // BEGIN/END DATE
            .addEditableColumn(AssocDisclosureFootNoteType.BEGIN_DATE, beginDateEditorProvider)
            .setCurrentColumnAlign(SwingConstants.RIGHT)
            .addEditableColumn(AssocDisclosureFootNoteType.END_DATE, endDateEditorProvider)
            .setCurrentColumnAlign(SwingConstants.RIGHT)
            // Conditions
            .addButtonColumn("", ATRResource.getString("comments.association.condition"),
                new EditConditionActionConverter(AssocDisclosureFootNoteType.CONDITION, moSet, moAccess,
                    selectionHandler, DisclosureFootNoteAssociationMainPanel.this,
                    DisclosureFootNoteAssociationMainPanel.this));
			}
		}

		@Override
		public boolean isAssociated(ManagedObject assocDisclosureMo) {
			return assocDisclosureManager.isDestinationMo(assocDisclosureMo);
		}

		@Override
		public void addMo(ManagedObject localAssocMoToDuplicate) {
			// Adds an association for the selected node itself, not for a share. Only existing
			// rows for the same disclosure with no share id are considered: an open-ended one
			// cancels the add and sets the batch flag, and otherwise the new row begins at the end
			// date of the first row after the end-date sort.
			Integer disclosureId = localAssocMoToDuplicate.get(AssocDisclosureFootNoteType.DISCLOSURE_ID);

			// Check if assoc will overlap
			Date lastEndDate = null;
			List<ManagedObject> destinationMos = MoUtils.filter(destinationAssocMos,
          new AndFilter(new MoFieldFilter(AssocDisclosureFootNoteType.DISCLOSURE_ID, disclosureId),
              new IsNullFilter(AssocDisclosureFootNoteType.PORTF_SHARE_ID)));
			if (!destinationMos.isEmpty()) {
				// Check if some mos have a null end date
				List<ManagedObject> assocWithNullEndDate = MoUtils.filter(destinationMos,
            AssocDisclosureFootNoteType.END_DATE, null);
				if (!assocWithNullEndDate.isEmpty()) {
					hasAssocWithNullEndDate = true;
					return;
				}
				// Add the assoc with the begin date equals to the end date of the higher end
				// date
				destinationMos.sort(new MoFieldComparator(AssocDisclosureFootNoteType.END_DATE, false));
				lastEndDate = destinationMos.get(0).get(AssocDisclosureFootNoteType.END_DATE);

			}

			// The backing row takes the entity id and entity type of the selected node, so a group
			// node gives a group-level association and a portfolio node gives a portfolio-level
			// one.
			Integer disclosureAssocId = addDisclosureAssocInMoSet(disclosureId,
          EntityClassificationNodeUtils.getSelectedEntityId(currentEntityClassifMo, moSet),
          EntityClassificationNodeUtils.getSelectedEntityTypeId(currentEntityClassifMo, moSet), lastEndDate);
			// The begin date is passed to both the local row and the backing association here,
			// as in the share path.
			assocDisclosureManager.createDestinationMo(localAssocMoToDuplicate, disclosureAssocId, lastEndDate, null);
		}

		/**
		 * Creates the backing CommentAssocType row with a new id. It is always open-ended, and its
		 * begin date may be null.
		 */
		private Integer addDisclosureAssocInMoSet(Integer disclosureId, Integer entityId, Integer entityTypeId,
        Date beginDate) {
			Integer disclosureAssocId = disclosureFootNoteAssocIdProvider.nextId();
			Key disclosureAssocKey = KeyBuilder.createSingle(CommentAssocType.INSTANCE, disclosureAssocId);
			ManagedObject disclosureAssocMo = moSet.create(disclosureAssocKey);
			moSet.update(disclosureAssocMo.getKey(), CommentAssocType.COMMENT_ID, disclosureId);
			moSet.update(disclosureAssocMo.getKey(), CommentAssocType.BEGIN_DATE, beginDate);
			moSet.update(disclosureAssocMo.getKey(), CommentAssocType.END_DATE, null);
			moSet.update(disclosureAssocMo.getKey(), CommentAssocType.ENTITY_ID, entityId);
			moSet.update(disclosureAssocMo.getKey(), CommentAssocType.ENTITY_TYPE_ID, entityTypeId);
			return disclosureAssocId;
		}

		@Override
		public void removeMo(ManagedObject assocDisclosureMo) {
			ManagedObject gipsAssocMo = MoLinkUtils.findTargetMo(assocDisclosureMo,
          AssocDisclosureFootNoteType.DISCLOSURE_ASSOC_ID, moSet);
			if (gipsAssocMo != null) {
				moSet.delete(assocDisclosureMo.getKey());
				moSet.delete(gipsAssocMo.getKey());
			}
		}

		@Override
		public JButton[] getAdditionalButtons() {
			// Builds a new share button each time the table asks for one, and that call also
			// replaces the addShareButton field.
			return new JButton[] { createAddShareButton() };
		}

		@Override
		public void addMos(ManagedObject[] mos) {
			// The flag and snapshot are reset for each batch, so one warning covers every skipped
			// disclosure.
			hasAssocWithNullEndDate = false;
			destinationAssocMos = assocDisclosureManager.getDestinationAssocMos();
			for (ManagedObject mo : mos) {
				addMo(mo);
			}
			if (hasAssocWithNullEndDate) {
				JOptionPane.showMessageDialog(DisclosureFootNoteAssociationMainPanel.this, Message.warning("msg.gips.association.nullEndDate"),
            ATRResource.getString("answer.message.title"), JOptionPane.WARNING_MESSAGE);
			}
			recomputeAssociatedAssocIds();
			// Reselect the current entity to refresh the associations
			selectionHandler.forceSelect(currentEntityClassifMo);
		}

		public void recomputeAssociatedAssocIds() {
			// Publishes the disclosure ids of the current destination rows, which the colour
			// columns of the source table read.
			assocDisclosureFootNoteRendererParameters.setDestinationDisclosureIds(
          MoUtils.getValues(assocDisclosureManager.getDestinationAssocMos(), AssocDisclosureFootNoteType.DISCLOSURE_ID));
		}

		@Override
		public void removeMos(ManagedObject[] mos) {
			for (ManagedObject mo : mos) {
				removeMo(mo);
			}
			// The forced reselection done after adding is not repeated here; only the renderer
			// parameters and the tables are refreshed.
			recomputeAssociatedAssocIds();
		}

		private class CommentIconConverter implements IconConverter {

			@Override
			public ImageIcon toIcon(ManagedObject nodeMo) {
				if (nodeMo != null) {
					Integer typeId = nodeMo.get(AssocDisclosureFootNoteType.COMMENT_CATEGORY_TYPE_ID);
					CommentaryIconVisitor typeIconVisitor = new CommentaryIconVisitor();
					TCommentCategoryTypeType.visit(typeId, typeIconVisitor);
					return typeIconVisitor.getCategoryTypeIcon();

				}
				return null;
			}

			@Override
			public MoStringifier getStringifier() {
				return descriptionHandler.getStringifier(AssocDisclosureFootNoteType.COMMENT_CATEGORY_TYPE_ID);
			}
		}

		private class DirectAssocIconConverter implements IconConverter, MoStringifier {

			@Override
			public ImageIcon toIcon(ManagedObject assocDisclosureMo) {
				if (isDirectAssociation(assocDisclosureMo)) {
					// 1: portfolio entity type
					if (Integer.valueOf(1)
              .equals(EntityClassificationNodeUtils.getSelectedEntityTypeId(currentEntityClassifMo, moSet))) {
						if (assocDisclosureMo.get(AssocDisclosureFootNoteType.PORTF_SHARE_ID) != null) {
							return IconRepository.PORTF_SHARE_ICON;
						}
						return IconRepository.STANDARD_PORTFOLIO_ICON;
					} else { // Group
						return IconsResource.getImageIcon("ClassificationSmall");
					}
				} else {
					// Upper disclosure assoc
					return IconsResource.getImageIcon("ClassificationSmall.upper");
				}

			}

			@Override
			public MoStringifier getStringifier() {
				return this;
			}

			@Override
			public String toString(ManagedObject assocDisclosureMo, ReadOnlyMoSet moSet) {
				if (isDirectAssociation(assocDisclosureMo)) {
					if (Integer.valueOf(1)
              .equals(EntityClassificationNodeUtils.getSelectedEntityTypeId(currentEntityClassifMo, moSet))) {
						if (assocDisclosureMo.get(AssocDisclosureFootNoteType.PORTF_SHARE_ID) != null) {
							return ATRResource.getString("comments.association.from.share");
						}
						return ATRResource.getString("comments.association.from.portf");
					} else { // Group
						return ATRResource.getString("comments.association.from.sector");
					}
				} else {
					// Upper disclosure assoc
					return ATRResource.getString("comments.association.from.upper.sector");
				}
			}
		}

		private class AssocDisclosureNameMoStringifier implements MoStringifier {

			@Override
			public String toString(ManagedObject assocDsiclosureMo, ReadOnlyMoSet moSet) {
				ManagedObject commentAssocMo = MoLinkUtils.findTargetMo(assocDsiclosureMo,
            AssocDisclosureFootNoteType.DISCLOSURE_ASSOC_ID, moSet);
				Integer entityTypeId = commentAssocMo.get(CommentAssocType.ENTITY_TYPE_ID);
				Integer entityId = commentAssocMo.get(CommentAssocType.ENTITY_ID);
				// Entity types: 11 share, 1 portfolio, 43 group
				if (TEntityTypeType.PORTF_SHARE == entityTypeId) {
					return moSet.findMo(KeyBuilder.createSingle(PortfolioShareClassType.INSTANCE, entityId))
              .get(PortfolioShareClassType.NAME);
				} else if (TEntityTypeType.PORTFOLIO == entityTypeId) {
					return moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, entityId)).get(PortfolioType.NAME);
				}
				if (TEntityTypeType.BUCKET == entityTypeId) {
					return groupNameProvider.getGroupName(entityId);
				}
				return "";
			}

		}
	}

	/**
	 * Asks the helper whether this row overrides others, using the row's category, end date,
	 * entity and direct flag. The answer depends on the last run of
	 * updateOverridingCommentsHelper.
	 */
	private boolean isOverriding(ManagedObject assocMo) {

		Date endDate = assocMo.get(AssocDisclosureFootNoteType.END_DATE);
		return overridenCommentsHelper.isOverriding(
        assocMo.get(AssocDisclosureFootNoteType.COMMENT_CATEGORY_ID),
        endDate,
        assocMo.get(AssocDisclosureFootNoteType.ENTITY_ID),
        isDirectAssociation(assocMo));
	}

	/**
	 * Direct rows and rows without a loaded comment never count as overridden. Other rows are
	 * checked by category, end date and entity against the helper's last computation.
	 */
	private boolean isOverriden(ManagedObject assocMo) {
		if (isDirectAssociation(assocMo)) {
			return false;
		}
		ManagedObject commentMo = MoLinkUtils.findTargetMo(assocMo, AssocDisclosureFootNoteType.DISCLOSURE_ID,
        moSet);
		if (commentMo == null) {
			return false;
		}

		return overridenCommentsHelper.isOverriden(
        assocMo.get(AssocDisclosureFootNoteType.COMMENT_CATEGORY_ID),
        assocMo.get(AssocDisclosureFootNoteType.END_DATE),
        assocMo.get(AssocDisclosureFootNoteType.ENTITY_ID));


	}

	/**
	 * Marks overriding rows in the destination table with a red plus icon and gives them matching
	 * text; other rows get no icon and null text.
	 */
	private class OverridenIconConverter implements IconConverter {

		@Override
		public ImageIcon toIcon(ManagedObject assocMo) {
			if (isOverriding(assocMo)) {
				return IconsResource.getImageIcon("plus_red.icon");
			}
			return null;
		}

		@Override
		public MoStringifier getStringifier() {
			return (assocMo, moSet) -> {
				if (isOverriding(assocMo)) {
					return ATRResource.getString("comments.association.over");
				}
				return null;
			};
		}
	}
}

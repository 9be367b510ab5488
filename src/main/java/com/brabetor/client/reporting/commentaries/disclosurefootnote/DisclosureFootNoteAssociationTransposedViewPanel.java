/*
 * Builds a read-only Swing panel that shows which portfolios, share classes and classification
 * buckets each disclosure or footnote comment is attached to. The constructor loads comments,
 * categories and reporting portfolio classifications, builds a category/comment tree on the left
 * and an association table on the right, then calls refresh to load the associations for the first
 * reporting classification at the chosen date. Selecting a comment in the tree rebuilds in-memory
 * PortfolioAssocNodeType rows from the loaded CommentAssoc rows. Bucket associations are expanded
 * into one row per portfolio found under the bucket, plus a row for the bucket itself. All parts
 * read and write the single shared moSet and are wired through one MoSelectionHandler.
 */
package com.brabetor.client.reporting.commentaries.disclosurefootnote;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.ActionPropertiesProvider;
import com.brabetor.client.actions.OpenFrameActionCreatorRepository;
import com.brabetor.client.actions.classif.OpenClassificationFrameAction;
import com.brabetor.client.actions.share.PortfolioSharesAction;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.CommentaryType;
import com.brabetor.client.framemanager.types.PortfolioFrameEditionType;
import com.brabetor.client.reporting.commentaries.AuditAssocActionConverter;
import com.brabetor.client.reporting.commentaries.CategoriesAndCommentariesTreePanel;
import com.brabetor.client.reporting.commentaries.CategoriesAndCommentsTreePanelBuilder;
import com.brabetor.client.reporting.commentaries.CommentNodeType;
import com.brabetor.client.reporting.commentaries.actions.OpenCommentAction;
import com.brabetor.client.reporting.commentaries.actions.OpenCommentCategoryAction;
import com.brabetor.client.reporting.commentaries.utils.GroupNameProvider;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.IsNotNullFilter;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.OrFilter;
import com.brabetor.core.mo.utils.nextid.NextIdProvider;
import com.brabetor.core.mo.utils.nextid.NextIdUtils;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.JMoLabel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.renderers.ActionConverter;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.renderers.Style;
import com.brabetor.gui.mo.utils.JComboUtils;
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
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TLanguageLgType;
import com.brabetor.metamodel.typology.TLanguageType;
import com.brabetor.metamodel.typology.TSegmentTypeType;
import com.brabetor.metamodel.typology.comment.TCommentStatusLgType;
import com.brabetor.metamodel.typology.comment.TCommentStatusType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.metamodel.typology.internaltypology.ShareConstraints;
import com.brabetor.metamodel.typology.internaltypology.TCommentCategoryTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/**
 * The panel keeps no edits of its own; the tree, the table and the toolbar actions all share moSet
 * and selectionHandler, so a selection made in one part drives the others.
 */
public class DisclosureFootNoteAssociationTransposedViewPanel extends AbstractJMoPanel {

	private final MoDescriptionHandler descriptionHandler;

	private final MoAccess moAccess;

	/**
	 * Created by loadData and then partly replaced by refresh and by the tree listener through
	 * moSet.reset on selected object types; every renderer and filter in this class reads from it.
	 */
	private MoSet moSet;

	private final MoSelectionHandler selectionHandler;

	/**
	 * Supplies ids for the PortfolioAssocNodeType rows built in memory, one nextId call per row,
	 * and is also handed to the tree builder.
	 */
	private final NextIdProvider nextIdProvider;

	private JMoEditorFactory editorFactory;

	/**
	 * The date used both as the classification date in refresh and as the reference date that
	 * greys out table rows whose validity period does not contain it.
	 */
	private GUIDateComboBox dateComboBox;

	/**
	 * First reporting classification found by loadData, or null when there is none; refresh stops
	 * with a warning while it is null.
	 */
	private final ManagedObject currentSegmentMo;

	private OpenCommentAction openCommentAction;

	private OpenCommentCategoryAction openCommentCategoryAction;

	/**
	 * Selected Association value read by DisplayFilter each time the table filters its rows.
	 */
	private JComboBox displayFilterCombo;

	/**
	 * Shows the PortfolioAssocNodeType rows; its column order is fixed, so the icon column indexes
	 * used for resizing stay valid.
	 */
	private JMoTable assocTable;

	private final GroupNameProvider groupNameProvider;

	/**
	 * Enabled only when the selected association row points at a share class.
	 */
	private PortfolioSharesAction openSharesAction;

	/**
	 * Enabled when an association row is selected and that row carries no bucket id.
	 */
	private OpenPortfolioAction openPortfolioCharacAction;

	/**
	 * The order of steps matters: moSet must exist before createLayout builds the editor factory
	 * and the tree, and createLayout must run before registerListeners because the listeners use
	 * the actions it creates. The group name provider is built before the listeners, which use it
	 * when building rows, and the current classification is picked before refresh, which needs it.
	 */
	public DisclosureFootNoteAssociationTransposedViewPanel(final MoAccess moAccess) {
		this.moAccess = moAccess;
		descriptionHandler = moAccess.getDescriptionHandler();
		selectionHandler = new MoSelectionHandler();
		nextIdProvider = NextIdUtils.getNextIdProviderWithoutDb();
		loadData();
		createLayout();
		groupNameProvider = new GroupNameProvider(moSet);
		registerListeners();
		currentSegmentMo = selectUniqueClassification();
		refresh();
	}

	/**
	 * Only the first UdSegment in moSet is used even when several reporting classifications were
	 * loaded. Force-selecting it lets the segment name label created by the editor factory display
	 * it; an empty list yields null, which refresh reports as a warning.
	 */
	private ManagedObject selectUniqueClassification() {
		final MoList moList = moSet.getAll(UdSegmentType.INSTANCE);
		if (moList.isEmpty()) {
			return null;
		}
		final ManagedObject segmentMo = moList.get(0);
		selectionHandler.forceSelect(segmentMo);
		return segmentMo;
	}

	@Override
	protected void createLayout() {
		// The editor factory must exist before createFilterPanel asks it for the segment name
		// label.
		editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
		setLayout(new BorderLayout());
		// Restricts the tree to categories whose category type is disclosure or footnote, matching
		// the filter used in loadData and refresh.
		final CategoriesAndCommentsTreePanelBuilder.CategoryHandler categoryHandler = new CategoriesAndCommentsTreePanelBuilder.CategoryHandler() {

			@Override
			public MoFilter getCategoryTypeMoFilter() {
				return new OrFilter(
						new MoFieldFilter(CommentNodeType.CATEGORY_TYPE_ID, TCommentCategoryTypeType.MO_DISCLOSURE.getId()),
						new MoFieldFilter(CommentNodeType.CATEGORY_TYPE_ID, TCommentCategoryTypeType.MO_FOOTNOTE.getId()));
			}

			@Override
			public boolean allowsCommentEdition() {
				return true;
			}
		};
		final CategoriesAndCommentsTreePanelBuilder builder = CategoriesAndCommentsTreePanelBuilder
				.init(moSet, moAccess, selectionHandler, nextIdProvider, categoryHandler);
		final JPanel leftPanel = new JPanel(new BorderLayout());
		leftPanel.add(createFilterPanel(), BorderLayout.NORTH);
		final CategoriesAndCommentariesTreePanel treePanel = builder.getTreePanel();
		// The two button factories also create openCommentAction and openCommentCategoryAction, so
		// they have to run before those actions are added to the popup menu below.
		treePanel.addButtonInToolbar(createOpenDisclosureBtn());
		treePanel.addButtonInToolbar(createOpenDisclosureCategoryBtn());
		treePanel.addActionInPopupMenu(openCommentAction);
		treePanel.addActionInPopupMenu(openCommentCategoryAction);
		leftPanel.add(treePanel, BorderLayout.CENTER);
		final JSplitPane splitPane = GUISplitPanelBuilder.initHorizontal().setLeft(leftPanel).setRight(createRightPanel())
				.setDividerLocation(500).getSplitPane();
		add(splitPane, BorderLayout.CENTER);
	}

	private JButton createOpenDisclosureBtn() {
		openCommentAction = new OpenCommentAction(
				selectionHandler, moAccess,
				CommentNodeType.COMMENT_ID, CommentNodeType.CATEGORY_ID,
				CommentaryType.DISCLOSURE_AND_FOOT_NOTE, moSet);
		final JButton openDisclosureBtn = new JButton(openCommentAction);
		openDisclosureBtn.setText("");
		openDisclosureBtn.setName("openDisclosureBtn");
		return openDisclosureBtn;
	}

	private JButton createOpenDisclosureCategoryBtn() {
		openCommentCategoryAction = new OpenCommentCategoryAction(moAccess, selectionHandler, CommentNodeType.CATEGORY_ID, CommentaryType.DISCLOSURE_AND_FOOT_NOTE, moSet);
		final JButton openDisclosureCategoryBtn = new JButton(openCommentCategoryAction);
		openDisclosureCategoryBtn.setText("");
		openDisclosureCategoryBtn.setName("openDisclosureCatgeoryBtn");
		return openDisclosureCategoryBtn;
	}

	/**
	 * The first listener keeps the right-hand table in step with the tree: only a comment node
	 * produces association rows, and any other node empties the table. It also switches the open
	 * actions so that only the action matching the selected node kind is enabled. The second
	 * listener updates the table toolbar from the selected association row.
	 */
	private void registerListeners() {
		selectionHandler.addListener(CommentNodeType.INSTANCE, new MoSingleSelectionListener() {
			@Override
			public void moSelected(final ManagedObject commentNodeMo) {
				if (CommentNodeType.isComment(commentNodeMo)) {
					createPortfolioAssocNodes(commentNodeMo);
					openCommentCategoryAction.setEnabled(false);
					openCommentAction.setEnabled(true);
					// Tells the open action which comment to open; it is set back to null whenever
					// a category or category type node is selected.
					openCommentAction.setSelectedDisclosureId(commentNodeMo.get(CommentNodeType.COMMENT_ID));
				} else {
					// Clearing the node type empties the association table for anything that is
					// not a comment.
					moSet.reset(new ObjectType[] { PortfolioAssocNodeType.INSTANCE }, Collections.emptyList());
				}
				if (CommentNodeType.isCategoryType(commentNodeMo)) {
					openCommentCategoryAction.setEnabled(false);
					openCommentAction.setEnabled(false);
					openCommentAction.setSelectedDisclosureId(null);
				} else if (CommentNodeType.isCategory(commentNodeMo)) {
					openCommentAction.setEnabled(false);
					openCommentAction.setSelectedDisclosureId(null);
					openCommentCategoryAction.setEnabled(true);
				}
			}
		});
		selectionHandler.addListener(PortfolioAssocNodeType.INSTANCE, (MoSingleSelectionListener) assocNodeMo -> {
			// The open-shares action needs a share id on the row, and the open-portfolio action is
			// refused for rows that came from a bucket, that is, rows whose UD_GROUP_ID is set.
			openSharesAction.setEnabled(assocNodeMo != null && assocNodeMo.get(PortfolioAssocNodeType.PORTF_SHARE_ID) != null);
			openPortfolioCharacAction.setEnabled(assocNodeMo != null && assocNodeMo.get(PortfolioAssocNodeType.UD_GROUP_ID) == null);
		});
	}

	private JPanel createRightPanel() {
		final JPanel rightPanel = new JPanel(new BorderLayout());
		// The associations panel creates assocTable, which must exist before the filter combo is
		// built, because selecting ALL there fires a listener that refreshes the table.
		rightPanel.add(createAssociationsPanel(), BorderLayout.CENTER);
		rightPanel.add(createAssociationsFilterPanel(), BorderLayout.SOUTH);
		return rightPanel;
	}

	/**
	 * The combo's listener is attached before ALL is selected, so the initial selection already
	 * triggers a table refresh. Without that call the combo would open on DIRECT, its first item.
	 */
	private JPanel createAssociationsFilterPanel() {
		displayFilterCombo = new JComboBox
				(new Object[] { Association.DIRECT
						, Association.INHERITED
						, Association.SECTORS
						, Association.SHARE
						, Association.ALL });
		displayFilterCombo.addActionListener(e -> assocTable.refresh());
		final JPanel panel = GUIGridPanelBuilder.init().add(displayFilterCombo, new Insets(5, 5, 5, 5)).getFilledPanel();
		JComboUtils.resize(displayFilterCombo);
		displayFilterCombo.setSelectedItem(Association.ALL);
		displayFilterCombo.setName("filterCombo");
		return panel;
	}

	/**
	 * Display modes of the association table; toString returns the localized title, which is the
	 * text the combo box shows for each mode.
	 */
	private enum Association {
		DIRECT(ATRResource.getString("comments.association.show.only.portfolio.direct")),
		INHERITED(ATRResource.getString("comments.association.show.only.portfolio.inherited")),
		SECTORS(ATRResource.getString("comments.association.show.only.sector")),
		SHARE(ATRResource.getString("comments.association.show.only.share.direct")),
		ALL(ATRResource.getString("comments.association.show.both")), ;
		private final String title;

		Association(final String title) {
			this.title = title;
		}

		@Override
		public String toString() {
			return title;
		}
	}

	/**
	 * Shows the current classification name and a date picker set to today, followed by a
	 * right-aligned refresh button.
	 */
	private JPanel createFilterPanel() {
		dateComboBox = new GUIDateComboBox();
		dateComboBox.setName("classificationDate");
		dateComboBox.setDate(new Date());
		final JMoLabel udSegmentNameLabel = editorFactory.getJMoLabel(UdSegmentType.EXT_NAME);
		final JPanel panel = GUIGridPanelBuilder.init()
				.add(new JLabel(descriptionHandler.getName(UdSegmentType.INSTANCE))).add(udSegmentNameLabel).add(dateComboBox)
				.add(GUIGridPanelBuilder.initAnchorRight().add(createRefreshButton()).getFilledPanel())
				.getFilledPanel();
		JComponentUtils.resizeComponent(udSegmentNameLabel, new Dimension(200, 20));
		return panel;
	}

	private JButton createRefreshButton() {
		final JButton refreshButton = new JButton(ATRResource.getString("button.refresh"), IconsResource.getImageIcon("refresh.icon"));
		refreshButton.setName("refreshButton");
		refreshButton.addActionListener(e -> refresh());
		return refreshButton;
	}

	/**
	 * Reloads every association-related object type for disclosure and footnote comments, then
	 * runs the portfolio classification operation for the loaded portfolios at the chosen date.
	 * The result supplies the PortfolioClassification and UdGroup rows that bucket expansion
	 * walks. The association rows are then cleared and the last selected comment is re-selected,
	 * so its rows are rebuilt from the new data. An empty date is reset to today before use.
	 */
	private void refresh() {
		if (currentSegmentMo == null) {
			MessageDialog.showMessageDialog(this, Message.warning("msg.no.reporting.classification.defined"));
			return;
		}
		if (dateComboBox.getDate() == null) {
			dateComboBox.setDate(new Date());
		}
		// The four queries return comment associations, their audit rows, the portfolios linked by
		// a portfolio-type association and the alive share classes linked by a share-type
		// association. Each query is joined to getCommentTypeConstraint, so only disclosure and
		// footnote comments count. The portfolio query also selects PORTFOLIO_TYPE, which
		// OpenPortfolioAction needs to open a portfolio frame.
		final List<ManagedObject> mos = moAccess.runQueries(
				moAccess.startQuery(CommentAssocType.INSTANCE, getCommentTypeConstraint()).selectAll(),
				moAccess.startQuery(CommentAssocAuditType.INSTANCE, Constraints.and(
						Constraints.equal(CommentAssocAuditType.COMMENT_ASSOC_ID, CommentAssocType.ID),
						getCommentTypeConstraint())).selectAll(),
				moAccess.startQuery(PortfolioType.INSTANCE,
						Constraints.and(
								PortfolioConstraints.getWithoutGipsConstraint(),
								Constraints.equal(CommentAssocType.ENTITY_ID, PortfolioType.ID),
								Constraints.equal(CommentAssocType.ENTITY_TYPE_ID, Integer.valueOf(TEntityTypeType.PORTFOLIO)),
								getCommentTypeConstraint()
						)
				).select(PortfolioType.IS_ALIVE).select(PortfolioType.NAME).select(PortfolioType.CODE)
						.select(PortfolioType.PORTFOLIO_TYPE),
				moAccess.startQuery(PortfolioShareClassType.INSTANCE,
						Constraints.and(
								ShareConstraints.getAlivePortfolioShares(),
								Constraints.equal(PortfolioShareClassType.PORTF_ID, PortfolioType.ID),
								PortfolioConstraints.getWithoutGipsConstraint(),
								Constraints.equal(CommentAssocType.ENTITY_ID, PortfolioShareClassType.PORTF_SHARE_ID),
								Constraints.equal(CommentAssocType.ENTITY_TYPE_ID, Integer.valueOf(TEntityTypeType.PORTF_SHARE)),
								getCommentTypeConstraint()
						)
				)
						.select(PortfolioShareClassType.NAME)
						.select(PortfolioShareClassType.PORTF_ID)
						.select(PortfolioShareClassType.SHARE_CLASS_ID)
						.select(PortfolioShareClassType.SHARE_TYPE_ID)
						.select(PortfolioShareClassType.CURRENCY_ID)
						.select(PortfolioShareClassType.PSH_CODE)
		);
		// Only these four types are replaced, so the comments, categories and classifications
		// loaded by loadData stay in moSet.
		moSet.reset(new ObjectType[] {
				CommentAssocType.INSTANCE,
				CommentAssocAuditType.INSTANCE,
				PortfolioType.INSTANCE,
				PortfolioShareClassType.INSTANCE
		}, mos);
		// The classification is computed only for portfolios that have a direct association.
		// withEmptyBuckets asks the operation to include buckets that hold no portfolio, so that a
		// bucket association can still be expanded and named.
		final Set<Integer> portfolioIds = moSet.getAll(PortfolioType.INSTANCE).getUniqueValues(PortfolioType.ID);
		final PortfolioClassificationOperationContext context = PortfolioClassificationOperationContext.Builder
				.initForPortfolioIds(
						currentSegmentMo.get(UdSegmentType.ID),
						moAccess.getUserId(),
						new MoOperationErrorCallbackDialog(this)
				)
				.withPortfolioIds(portfolioIds).withEmptyBuckets()
				.withClassificationDate(dateComboBox.getDate())
				.get();
		moAccess.runOperation(context);
		moSet.reset(
				new ObjectType[] { PortfolioClassificationType.INSTANCE, UdGroupType.INSTANCE, UdGroupLgType.INSTANCE },
				context.getResultMos()
		);
		// Old rows are dropped first so the re-selection below rebuilds them against the freshly
		// loaded data rather than stale ids.
		moSet.reset(new ObjectType[] { PortfolioAssocNodeType.INSTANCE }, Collections.emptyList());
		final ManagedObject lastCommentNode = selectionHandler.getLastSelectedMo(CommentNodeType.INSTANCE);
		selectionHandler.clearSelection(CommentNodeType.INSTANCE);
		if (lastCommentNode != null) {
			selectionHandler.forceSelect(lastCommentNode);
		}
		groupNameProvider.resetGroupNames();
	}

	/**
	 * Join chain from CommentAssoc through Comment to CommentCategory, keeping categories whose
	 * type is disclosure or footnote. It is added to each refresh query so that every type is
	 * restricted in the same way.
	 */
	private Constraint getCommentTypeConstraint() {
		return Constraints.and(
				Constraints.equal(CommentAssocType.COMMENT_ID, CommentType.ID),
				Constraints.equal(CommentType.CATEGORY_ID, CommentCategoryType.ID),
				Constraints.in(
						CommentCategoryType.COMMENT_CATEGORY_TYPE_ID,
						Arrays.asList(TCommentCategoryTypeType.MO_DISCLOSURE.getId(), TCommentCategoryTypeType.MO_FOOTNOTE.getId())
				)
		);
	}

	/**
	 * Builds the table rows for one comment in three passes: direct portfolio associations, share
	 * associations, then bucket associations. Each bucket association adds one row per portfolio
	 * under the bucket and then one row for the bucket itself. For example, a comment linked to
	 * portfolio 10 and to a bucket holding portfolios 11 and 12 gives four rows: 10, then 11 and
	 * 12 marked with the bucket, then the bucket. The list replaces every previous
	 * PortfolioAssocNodeType row.
	 */
	private void createPortfolioAssocNodes(final ManagedObject commentNodeMo) {
		final Integer commentId = commentNodeMo.get(CommentNodeType.COMMENT_ID);
		// Portfolio associations are kept only when their portfolio was loaded by refresh (see
		// onlyAlivePortfolioWithoutCompositeFilter); share associations below have no such filter,
		// and a share that was not loaded falls back to its id as name and code.
		final MoList assocPortfMos = moSet.getAll(CommentAssocType.INSTANCE, new AndFilter(
				new MoFieldFilter(CommentAssocType.ENTITY_TYPE_ID, Integer.valueOf(TEntityTypeType.PORTFOLIO)),
				new MoFieldFilter(CommentAssocType.COMMENT_ID, commentId),
				onlyAlivePortfolioWithoutCompositeFilter()
		));
		final List<ManagedObject> nodes = new ArrayList<>();
		for (final ManagedObject assocMo : assocPortfMos) {
			nodes.add(createPortfolioAssocNodeForPortfolio(assocMo));
		}
		final MoList assocForShareMos = moSet.getAll(CommentAssocType.INSTANCE, new AndFilter(
				new MoFieldFilter(CommentAssocType.ENTITY_TYPE_ID, Integer.valueOf(TEntityTypeType.PORTF_SHARE)),
				new MoFieldFilter(CommentAssocType.COMMENT_ID, commentId)
		));
		for (final ManagedObject assocForShareMo : assocForShareMos) {
			nodes.add(createPortfolioAssocNodeForShare(assocForShareMo));
		}
		final MoList assocBucketMos = moSet.getAll(CommentAssocType.INSTANCE, new AndFilter(
				new MoFieldFilter(CommentAssocType.ENTITY_TYPE_ID, Integer.valueOf(TEntityTypeType.BUCKET)),
				new MoFieldFilter(CommentAssocType.COMMENT_ID, commentId)
		));
		for (final ManagedObject assocBucketMo : assocBucketMos) {
			final Integer bucketId = assocBucketMo.get(CommentAssocType.ENTITY_ID);
			// all portfolio associations under this bucket
			final Set<Integer> portfIds = new HashSet<>();
			// The set removes duplicates: a portfolio that sits under several sub-sectors of the
			// same bucket gives only one row for that bucket.
			retrievePortfoliosUnderBucket(bucketId, portfIds);
			for (final Integer ptfId : portfIds) {
				nodes.add(createPortfolioAssocNodeForPortfolioFromBucket(assocBucketMo, bucketId, ptfId));
			}
			nodes.add(createPortfolioAssocNodeForBucket(assocBucketMo, bucketId));
		}
		moSet.reset(new ObjectType[] { PortfolioAssocNodeType.INSTANCE }, nodes);
	}

	/**
	 * Keeps associations whose ENTITY_ID matches a portfolio id currently in moSet, so it depends
	 * on refresh having loaded the portfolios. An empty portfolio list filters out every portfolio
	 * association.
	 */
	private InMoFilter<Integer> onlyAlivePortfolioWithoutCompositeFilter() {
		return new InMoFilter<Integer>(CommentAssocType.ENTITY_ID, moSet.getAll(PortfolioType.INSTANCE)
				.getUniqueValues(PortfolioType.ID));
	}

	/**
	 * A bucket row has only UD_GROUP_ID set among the three entity ids, and it has no name or
	 * code. That shape is what the display filter, the stringifiers and the audit converter use to
	 * recognise a bucket.
	 */
	private ManagedObject createPortfolioAssocNodeForBucket(final ManagedObject assocMo, final Integer bucketId) {
		return ManagedObjectBuilder.init(PortfolioAssocNodeType.INSTANCE)
				.set(PortfolioAssocNodeType.ID, nextIdProvider.nextId())
				.set(PortfolioAssocNodeType.BEGIN_DATE, assocMo.get(CommentAssocType.BEGIN_DATE))
				.set(PortfolioAssocNodeType.END_DATE, assocMo.get(CommentAssocType.END_DATE))
				.set(PortfolioAssocNodeType.PORTFOLIO_ID, (Integer) null)
				.set(PortfolioAssocNodeType.PORTF_SHARE_ID, (Integer) null)
				.set(PortfolioAssocNodeType.UD_GROUP_ID, bucketId)
				.set(PortfolioAssocNodeType.UD_GROUP_NAME, groupNameProvider.getGroupName(bucketId))
				.set(PortfolioAssocNodeType.NAME, null)
				.set(PortfolioAssocNodeType.CODE, null)
				.set(PortfolioAssocNodeType.DISCLOSURE_ASSOC_ID, assocMo.get(CommentAssocType.ID))
				.set(PortfolioAssocNodeType.DISCLOSURE_ID, assocMo.get(CommentAssocType.COMMENT_ID)).getMo();
	}

	/**
	 * Marks a portfolio reached through a bucket: both PORTFOLIO_ID and UD_GROUP_ID are set, and
	 * the dates and association ids are copied from the bucket association, not from any portfolio
	 * association. When the portfolio is not in moSet, its id text is used for both name and code.
	 */
	private ManagedObject createPortfolioAssocNodeForPortfolioFromBucket
			(final ManagedObject assocMo, final Integer bucketId, final Integer portfId) {
		final ManagedObject portfMo = moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, portfId));
		return ManagedObjectBuilder.init(PortfolioAssocNodeType.INSTANCE)
				.set(PortfolioAssocNodeType.ID, nextIdProvider.nextId())
				.set(PortfolioAssocNodeType.BEGIN_DATE, assocMo.get(CommentAssocType.BEGIN_DATE))
				.set(PortfolioAssocNodeType.END_DATE, assocMo.get(CommentAssocType.END_DATE))
				.set(PortfolioAssocNodeType.PORTFOLIO_ID, portfId)
				.set(PortfolioAssocNodeType.PORTF_SHARE_ID, (Integer) null)
				.set(PortfolioAssocNodeType.UD_GROUP_ID, bucketId)
				.set(PortfolioAssocNodeType.UD_GROUP_NAME, groupNameProvider.getGroupName(bucketId))
				.set(PortfolioAssocNodeType.NAME, portfMo == null ? portfId.toString() : (String) portfMo.get(PortfolioType.NAME))
				.set(PortfolioAssocNodeType.CODE, portfMo == null ? portfId.toString() : (String) portfMo.get(PortfolioType.CODE))
				.set(PortfolioAssocNodeType.DISCLOSURE_ASSOC_ID, assocMo.get(CommentAssocType.ID))
				.set(PortfolioAssocNodeType.DISCLOSURE_ID, assocMo.get(CommentAssocType.COMMENT_ID)).getMo();
	}

	/**
	 * A direct portfolio row has PORTFOLIO_ID set, no bucket and no UD_GROUP_NAME, so
	 * DisplayFilter counts it as DIRECT. Name and code fall back to the id text when the portfolio
	 * was not loaded.
	 */
	private ManagedObject createPortfolioAssocNodeForPortfolio(final ManagedObject assocMo) {
		final Integer portfId = assocMo.get(CommentAssocType.ENTITY_ID);
		final ManagedObject portfMo = moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, portfId));
		return ManagedObjectBuilder.init(PortfolioAssocNodeType.INSTANCE)
				.set(PortfolioAssocNodeType.ID, nextIdProvider.nextId())
				.set(PortfolioAssocNodeType.BEGIN_DATE, assocMo.get(CommentAssocType.BEGIN_DATE))
				.set(PortfolioAssocNodeType.END_DATE, assocMo.get(CommentAssocType.END_DATE))
				.set(PortfolioAssocNodeType.PORTFOLIO_ID, portfId)
				.set(PortfolioAssocNodeType.PORTF_SHARE_ID, (Integer) null)
				.set(PortfolioAssocNodeType.UD_GROUP_ID, (Integer) null)
				.set(PortfolioAssocNodeType.NAME, portfMo == null ? portfId.toString() : (String) portfMo.get(PortfolioType.NAME))
				.set(PortfolioAssocNodeType.CODE, portfMo == null ? portfId.toString() : (String) portfMo.get(PortfolioType.CODE))
				.set(PortfolioAssocNodeType.DISCLOSURE_ASSOC_ID, assocMo.get(CommentAssocType.ID))
				.set(PortfolioAssocNodeType.DISCLOSURE_ID, assocMo.get(CommentAssocType.COMMENT_ID)).getMo();
	}

	/**
	 * A share row carries only PORTF_SHARE_ID among the entity ids; its code comes from PSH_CODE,
	 * and both name and code fall back to the share id text when the share class is not in moSet.
	 */
	private ManagedObject createPortfolioAssocNodeForShare(final ManagedObject assocForShareMo) {
		final Integer portfShareId = assocForShareMo.get(CommentAssocType.ENTITY_ID);
		final ManagedObject portfShareMo = moSet.findMo(KeyBuilder.createSingle(PortfolioShareClassType.INSTANCE, portfShareId));
		return ManagedObjectBuilder.init(PortfolioAssocNodeType.INSTANCE)
				.set(PortfolioAssocNodeType.ID, nextIdProvider.nextId())
				.set(PortfolioAssocNodeType.BEGIN_DATE, assocForShareMo.get(CommentAssocType.BEGIN_DATE))
				.set(PortfolioAssocNodeType.END_DATE, assocForShareMo.get(CommentAssocType.END_DATE))
				.set(PortfolioAssocNodeType.PORTFOLIO_ID, (Integer) null)
				.set(PortfolioAssocNodeType.UD_GROUP_ID, (Integer) null)
				.set(PortfolioAssocNodeType.PORTF_SHARE_ID, portfShareId)
				.set(PortfolioAssocNodeType.NAME, portfShareMo == null ? portfShareId.toString()
						: (String) portfShareMo.get(PortfolioShareClassType.NAME))
				.set(PortfolioAssocNodeType.CODE, portfShareMo == null ? portfShareId.toString()
						: (String) portfShareMo.get(PortfolioShareClassType.PSH_CODE))
				.set(PortfolioAssocNodeType.DISCLOSURE_ASSOC_ID, assocForShareMo.get(CommentAssocType.ID))
				.set(PortfolioAssocNodeType.DISCLOSURE_ID, assocForShareMo.get(CommentAssocType.COMMENT_ID)).getMo();
	}

	/**
	 * Collects into portfIds the portfolios classified under bucketId, then goes down through
	 * sector rows. A classification row with no portfolio is a sector; rows whose PARENT_ID is
	 * that row's ID and that also have no portfolio are its sub-sectors, and each sub-sector's own
	 * group is searched recursively. For example, bucket 5 holds portfolios 10 and 11 plus sector
	 * row 100; row 200 has parent 100 and group 7, and bucket 7 holds portfolio 12, so the result
	 * is {10, 11, 12}. It relies on the classification rows loaded by refresh.
	 */
	private void retrievePortfoliosUnderBucket(final Integer bucketId, final Set<Integer> portfIds) {
		final MoList classifMos = moSet.getAll(PortfolioClassificationType.INSTANCE,
				new MoFieldFilter(PortfolioClassificationType.UD_GROUP_ID, bucketId));
		final Set<Integer> childrenPtfIds = classifMos
				.filter(new IsNotNullFilter(PortfolioClassificationType.PORTFOLIO_ID))
				.getUniqueValues(PortfolioClassificationType.PORTFOLIO_ID);
		portfIds.addAll(childrenPtfIds);
		// children with no portfolio id : these are sectors
		final MoList parentClassifMoList = classifMos.filter(new IsNullFilter(PortfolioClassificationType.PORTFOLIO_ID));
		for (final ManagedObject classifMo : parentClassifMoList) {
			final Integer parentId = classifMo.get(PortfolioClassificationType.ID);
			final MoList childrenMos = moSet.getAll(PortfolioClassificationType.INSTANCE, new AndFilter(
					new MoFieldFilter(PortfolioClassificationType.PARENT_ID, parentId),
					new IsNullFilter(PortfolioClassificationType.PORTFOLIO_ID)));
			for (final ManagedObject childrenMo : childrenMos) {
				retrievePortfoliosUnderBucket(childrenMo.get(PortfolioClassificationType.UD_GROUP_ID), portfIds);
			}
		}
	}

	private JPanel createAssociationsPanel() {
		final UsagesRendererParameters usagesRendererParameters = new UsagesRendererParameters();
		// Columns in order: audit button (0), source icon (1), name (2), code (3), inherited-from
		// group (4), begin date (5), end date (6), condition icon (7). The indexes passed to
		// resizeIconColumn below refer to this order. Every text column shares the same renderer
		// parameters, so the whole row turns grey when it is not valid at the selected date.
		assocTable = JMoTableBuilder.init(PortfolioAssocNodeType.INSTANCE, moSet, selectionHandler, descriptionHandler,
				MoStatusProvider.NULL, false)
				.addButtonColumn(ATRResource.getString("Abbreviation.History"), ATRResource.getString("btn.audit"),
						createAuditActionConverter())
				.addIconColumn("", new AssociationSourceIconConverter())
				.sortOnNextColumn()
				.addColorColumn(ATRResource.getString("Name"), new AssociationMoStringifier(), usagesRendererParameters)
				.addColorColumn(descriptionHandler.getName(PortfolioAssocNodeType.CODE), new CodeMoStringifier(),
						usagesRendererParameters)
				.addColorColumn(descriptionHandler.getName(PortfolioAssocNodeType.UD_GROUP_NAME), new InheritedFromMoStringifier(),
						usagesRendererParameters)
				.addColorColumn(PortfolioAssocNodeType.BEGIN_DATE, usagesRendererParameters)
				.setCurrentColumnAlign(SwingConstants.RIGHT)
				.addColorColumn(PortfolioAssocNodeType.END_DATE, usagesRendererParameters).setCurrentColumnAlign(SwingConstants.RIGHT)
				.addIconColumn("", new HasConditionIconConverter())
				.setCurrentColumnHeaderToolTip(ATRResource.getString("comments.association.condition"))
				.setFilter(new DisplayFilter()).getTable();
		assocTable.setName("assocTable");
		TableUtils.resizeIconColumn(assocTable, 0);
		TableUtils.resizeIconColumn(assocTable, 1);
		TableUtils.resizeIconColumn(assocTable, 7);
		// Header reordering is turned off so the fixed column indexes above keep matching what the
		// user sees.
		assocTable.getTableHeader().setReorderingAllowed(false);
		final JPanel panel = new JPanel(new BorderLayout());
		panel.add(createToolbar(), BorderLayout.NORTH);
		panel.add(new JScrollPane(assocTable), BorderLayout.CENTER);
		panel.setBorder(BorderFactory.createTitledBorder(descriptionHandler.getName(CommentAssocType.INSTANCE)));
		return panel;
	}

	/**
	 * The portfolio action is created disabled and only becomes enabled through the association
	 * selection listener. The shares action is built by createOpenSharesAction, also disabled.
	 */
	private JToolBar createToolbar() {
		openSharesAction = createOpenSharesAction();
		final JToolBar toolBar = new JToolBar();
		// Portfolio property
		openPortfolioCharacAction = new OpenPortfolioAction(selectionHandler);
		toolBar.add(openPortfolioCharacAction);
		toolBar.add(openSharesAction);
		// sector classification property
		toolBar.add(createOpenClassifCharacAction());
		return toolBar;
	}

	private PortfolioSharesAction createOpenSharesAction() {
		// The functor resolves the selected row's share class through PORTF_SHARE_ID and then that
		// share's portfolio through PORTF_ID; both lookups use moSet, so the share class must have
		// been loaded by refresh.
		final PortfolioSharesAction portfolioSharesAction = new PortfolioSharesAction(moAccess, new PortfolioSharesAction.PortfolioSharesFunctor() {
			@Override
			public ManagedObject getPortfolioMo() {
				final ManagedObject currentAssocNodeMo = selectionHandler.getLastSelectedMo(PortfolioAssocNodeType.INSTANCE);
				final ManagedObject shareMo = MoLinkUtils.findTargetMo(currentAssocNodeMo, PortfolioAssocNodeType.PORTF_SHARE_ID, moSet);
				return MoLinkUtils.findTargetMo(shareMo, PortfolioShareClassType.PORTF_ID, moSet);
			}
			@Override
			public Integer getPortfShareId() {
				final ManagedObject currentAssocNodeMo = selectionHandler.getLastSelectedMo(PortfolioAssocNodeType.INSTANCE);
				return currentAssocNodeMo.get(PortfolioAssocNodeType.PORTF_SHARE_ID);
			}
		}, false);
		portfolioSharesAction.setEnabled(false);
		return portfolioSharesAction;
	}

	/**
	 * The classification frame action is obtained from the repository for UdSegmentType and starts
	 * disabled.
	 */
	private OpenClassificationFrameAction createOpenClassifCharacAction() {
		final OpenClassificationFrameAction openClassifCharacAction = (OpenClassificationFrameAction) OpenFrameActionCreatorRepository
				.getOpenFrameAction(UdSegmentType.INSTANCE, selectionHandler, moAccess, moSet, this, ActionPropertiesProvider.NULL);
		openClassifCharacAction.setEnabled(false);
		return openClassifCharacAction;
	}

	/**
	 * Maps an association row back to the entity the audit lookup is keyed on, checking in
	 * priority order: portfolio id first, then share id, then bucket id. A row reached through a
	 * bucket therefore reports its portfolio id with the portfolio entity type.
	 */
	private ActionConverter createAuditActionConverter() {
		return new AuditAssocActionConverter(new AuditAssocActionConverter.EntityProvider() {
			@Override
			public Integer getEntityId(final ManagedObject portfolioAssocNodeMo) {
				if (portfolioAssocNodeMo.get(PortfolioAssocNodeType.PORTFOLIO_ID) != null) {
					return portfolioAssocNodeMo.get(PortfolioAssocNodeType.PORTFOLIO_ID);
				} else if (portfolioAssocNodeMo.get(PortfolioAssocNodeType.PORTF_SHARE_ID) != null) {
					return portfolioAssocNodeMo.get(PortfolioAssocNodeType.PORTF_SHARE_ID);
				} else {
					return portfolioAssocNodeMo.get(PortfolioAssocNodeType.UD_GROUP_ID);
				}
			}
			@Override
			public Integer getEntityTypeId(final ManagedObject portfolioAssocNodeMo) {
				if (portfolioAssocNodeMo.get(PortfolioAssocNodeType.PORTFOLIO_ID) != null) {
					// The id returned here must match the entity type ids used when the
					// associations were loaded, 1 for portfolios, 11 for shares and 43 for buckets.
					return TEntityTypeType.PORTFOLIO;
				} else if (portfolioAssocNodeMo.get(PortfolioAssocNodeType.PORTF_SHARE_ID) != null) {
					return TEntityTypeType.PORTF_SHARE;
				} else {
					return TEntityTypeType.BUCKET;
				}
			}
			@Override
			public MoStringifier getStringifier() {
				return TypeStringifiers.getStringifier(PortfolioAssocNodeType.INSTANCE);
			}
		}, moSet, moAccess, selectionHandler, this);
	}

	/**
	 * Loads the data that does not depend on the date: language and comment status typologies from
	 * the cache, comment category types, the reporting portfolio classifications with their names
	 * in the user's language, and the disclosure and footnote comments and categories with their
	 * localized texts. Comments whose id is not above CommentType.ALL_COMMENT_ID are excluded. The
	 * result replaces moSet entirely.
	 */
	@Override
	protected void loadData() {
		final Constraint commentCategoryTypeConstraint = Constraints.or(
				Constraints.equal(CommentCategoryType.COMMENT_CATEGORY_TYPE_ID, TCommentCategoryTypeType.MO_FOOTNOTE.getId()),
				Constraints.equal(CommentCategoryType.COMMENT_CATEGORY_TYPE_ID, TCommentCategoryTypeType.MO_DISCLOSURE.getId())
		);
		moSet = MoSetBuilder.init(moAccess.getLocale())
				.addAll(moAccess.getFromCache(
						TLanguageType.INSTANCE,
						TLanguageLgType.INSTANCE,
						TCommentStatusType.INSTANCE,
						TCommentStatusLgType.INSTANCE
				))
				.addAll(TCommentCategoryTypeType.INSTANCE.getInitialMos())
				.addAll(moAccess.runQueries(
						moAccess.startQuery(UdSegmentType.INSTANCE, Constraints.and(
								Constraints
										.equal(UdSegmentType.SEGMENT_TYPE_ID, TSegmentTypeType.PORTFOLIO_CLASSIFICATION_ID),
								Constraints.equal(UdSegmentType.IS_REPORTING, Boolean.TRUE)
								)).selectAll(),
						moAccess.startQuery(UdSegmentLgType.INSTANCE, Constraints.and(
								Constraints.equal(UdSegmentLgType.UD_SEGMENT_ID, UdSegmentType.ID),
								Constraints.equal(UdSegmentType.SEGMENT_TYPE_ID, TSegmentTypeType.PORTFOLIO_CLASSIFICATION_ID),
								Constraints.equal(UdSegmentType.IS_REPORTING, Boolean.TRUE),
								Constraints.equal(UdSegmentLgType.LANGUAGE_ISO_CODE, moAccess.getLocale().getLanguage())
						)).selectAll(),
						moAccess.startQuery(CommentType.INSTANCE, Constraints.and(
								Constraints.greaterThan(CommentType.ID, CommentType.ALL_COMMENT_ID),
								Constraints.equal(CommentType.CATEGORY_ID, CommentCategoryType.ID),
								commentCategoryTypeConstraint
						)).selectAll(),
						moAccess.startQuery(CommentLgType.INSTANCE, Constraints.and(
								Constraints.greaterThan(CommentType.ID, CommentType.ALL_COMMENT_ID),
								Constraints.equal(CommentLgType.ID, CommentType.ID),
								Constraints.equal(CommentType.CATEGORY_ID, CommentCategoryType.ID),
								commentCategoryTypeConstraint
						)).select(CommentLgType.SHORT_DEFINITION),
						moAccess.startQuery(CommentCategoryType.INSTANCE, commentCategoryTypeConstraint).selectAll(),
						moAccess.startQuery(CommentCategoryLgType.INSTANCE,
								Constraints.and(
										Constraints.equal(CommentCategoryLgType.ID, CommentCategoryType.ID),
										commentCategoryTypeConstraint
								)
						).selectAll()
				)).getMoSet();
	}

	/**
	 * Reports no pending change for this panel, so it never asks the user to save.
	 */
	@Override
	public boolean isModified() {
		return false;
	}

	@Override
	public boolean commit() {
		return false;
	}

	/**
	 * Picks the source icon and its text from which of the portfolio, share and bucket ids a row
	 * holds. A row with only a share id gets the share icon, and a row with only a portfolio id
	 * gets the portfolio icon. The text reads "from portfolio" for a portfolio without a bucket,
	 * "from upper sector" for a portfolio reached through a bucket, and "from sector" for any
	 * other row.
	 */
	private static class AssociationSourceIconConverter implements IconConverter, MoStringifier {

		@Override
		public ImageIcon toIcon(final ManagedObject assocNodeMo) {
			final boolean isPortfolioIdNull = assocNodeMo.get(PortfolioAssocNodeType.PORTFOLIO_ID) == null;
			final boolean isShareIdNull = assocNodeMo.get(PortfolioAssocNodeType.PORTF_SHARE_ID) == null;
			final boolean isGroupIdNull = assocNodeMo.get(PortfolioAssocNodeType.UD_GROUP_ID) == null;
			if (isPortfolioIdNull && !isShareIdNull && isGroupIdNull) {
				return IconRepository.PORTF_SHARE_ICON;
			} else if (!isPortfolioIdNull && isShareIdNull && isGroupIdNull) {
				return IconRepository.STANDARD_PORTFOLIO_ICON;
			} else if (isPortfolioIdNull && isShareIdNull || isGroupIdNull) {
				return IconsResource.getImageIcon("ClassificationSmall");
			} else {
				return IconsResource.getImageIcon("ClassificationSmall.upper");
			}
		}

		@Override
		public MoStringifier getStringifier() {
			return this;
		}

		@Override
		public String toString(final ManagedObject assocNodeMo, final ReadOnlyMoSet moSet) {
			if (assocNodeMo.get(PortfolioAssocNodeType.PORTFOLIO_ID) != null
					&& assocNodeMo.get(PortfolioAssocNodeType.UD_GROUP_ID) == null) {
				return ATRResource.getString("comments.association.from.portf");
			} else if (assocNodeMo.get(PortfolioAssocNodeType.PORTFOLIO_ID) != null
					&& assocNodeMo.get(PortfolioAssocNodeType.UD_GROUP_ID) != null) {
				return ATRResource.getString("comments.association.from.upper.sector");
			} else {
				return ATRResource.getString("comments.association.from.sector");
			}
		}

	}

	/**
	 * Colours a row grey when the date in dateComboBox falls outside the row's begin and end
	 * dates, and keeps the default colour otherwise. A selected row is always drawn in white. For
	 * example, a row ending the day before the chosen date is drawn grey.
	 */
	private class UsagesRendererParameters implements RendererParameters {

		@Override
		public Style getStyle(final ManagedObject mo) {
			return new Style() {
				@Override
				public Color getForegroundColor(final boolean selected) {
					if (selected) {
						return Color.WHITE;
					} else {
						final Date beginDate = mo.get(PortfolioAssocNodeType.BEGIN_DATE);
						final Date endDate = mo.get(PortfolioAssocNodeType.END_DATE);
						final Date current = dateComboBox.getDate();
						if (!isBetween(current, beginDate, endDate)) {
							return Color.GRAY;
						} else {
							return null;
						}
					}
				}

				// Both dates missing means the row is always valid; a missing begin date only
				// checks that the current date is before the end date; otherwise the check is left
				// to DateUtils.isBetween.
				private boolean isBetween(final Date current, final Date beginDate, final Date endDate) {
					if (beginDate == null && endDate == null) {
						return true;
					} else if (beginDate == null) {
						return DateUtils.isBefore(current, endDate);
					} else {
						return DateUtils.isBetween(current, beginDate, endDate);
					}
				}

				@Override
				public Color getBackgroundColor() {
					return null;
				}

				@Override
				public int getFontStyle() {
					return Font.PLAIN;
				}

				@Override
				public Color getSelectedBackgroundColor() {
					return null;
				}

				@Override
				public Border getCellSelectionBorder() {
					return null;
				}

				@Override
				public boolean isFullyFilled() {
					return false;
				}
			};
		}

	}

	/**
	 * Chooses rows from the combo value using three facts about a row: whether it has a portfolio
	 * id, whether it has a share id, and whether its bucket name is non-empty. DIRECT keeps
	 * portfolio rows without a bucket name, INHERITED keeps portfolio rows reached through a
	 * bucket, SHARE keeps share rows, and SECTORS keeps bucket rows. A bucket whose name resolves
	 * to an empty string is therefore not counted as inherited.
	 */
	private class DisplayFilter implements MoFilter {

		@Override
		public boolean accept(final ManagedObject mo) {
			final Association association = (Association) displayFilterCombo.getSelectedItem();
			final boolean isPortfolio = mo.get(PortfolioAssocNodeType.PORTFOLIO_ID) != null;
			final boolean isPortfShare = mo.get(PortfolioAssocNodeType.PORTF_SHARE_ID) != null;
			final boolean isInherited = !StringUtils.isEmptyString(mo.get(PortfolioAssocNodeType.UD_GROUP_NAME));
			switch (association) {
			case ALL:
				return true;
			case DIRECT:
				return !isInherited && !isPortfShare && isPortfolio;
			case INHERITED:
				return isInherited && !isPortfShare && isPortfolio;
			case SHARE:
				return !isInherited && isPortfShare && !isPortfolio;
			case SECTORS:
				return isInherited && !isPortfShare && !isPortfolio;
			default:
				return isInherited && !isPortfShare && !isPortfolio;
			}
		}

	}

	/**
	 * Shows the row's name, or the bucket name when the name is empty, which is how bucket rows
	 * get their label.
	 */
	private static class AssociationMoStringifier implements MoStringifier {

		@Override
		public String toString(final ManagedObject mo, final ReadOnlyMoSet moSet) {
			final String ptfName = mo.get(PortfolioAssocNodeType.NAME);
			if (!StringUtils.isEmptyString(ptfName)) {
				return ptfName;
			} else {
				return mo.get(PortfolioAssocNodeType.UD_GROUP_NAME);
			}
		}

	}

	/**
	 * Bucket rows have no name, so this column stays blank for them; other rows show their
	 * UD_GROUP_NAME here.
	 */
	private static class InheritedFromMoStringifier implements MoStringifier {

		@Override
		public String toString(final ManagedObject mo, final ReadOnlyMoSet moSet) {
			final String ptfName = mo.get(PortfolioAssocNodeType.NAME);
			if (StringUtils.isEmptyString(ptfName)) {
				return "";
			} else {
				return mo.get(PortfolioAssocNodeType.UD_GROUP_NAME);
			}
		}

	}

	/**
	 * Returns an empty string when the code is empty, so the column shows blank text for rows
	 * without a code.
	 */
	private static class CodeMoStringifier implements MoStringifier {

		@Override
		public String toString(final ManagedObject mo, final ReadOnlyMoSet moSet) {
			final String ptfCode = mo.get(PortfolioAssocNodeType.CODE);
			if (StringUtils.isEmptyString(ptfCode)) {
				return "";
			} else {
				return mo.get(PortfolioAssocNodeType.CODE);
			}
		}

	}

	/**
	 * Looks up the CommentAssoc row behind the table row through DISCLOSURE_ASSOC_ID. The icon
	 * shows "filter on" when that association has a non-empty CONDITION_XML and "filter off"
	 * otherwise.
	 */
	private class HasConditionIconConverter implements IconConverter {

		@Override
		public ImageIcon toIcon(final ManagedObject assocNodeMo) {
			final ManagedObject commentAssocMo = MoLinkUtils.findTargetMo(assocNodeMo,
					PortfolioAssocNodeType.DISCLOSURE_ASSOC_ID, moSet);
			final String condition = commentAssocMo.get(CommentAssocType.CONDITION_XML);
			if (!StringUtils.isEmptyString(condition)) {
				return IconsResource.getImageIcon("filter.on");
			} else {
				return IconsResource.getImageIcon("filter.off");
			}
		}

		@Override
		public MoStringifier getStringifier() {
			return (mo, moSet) -> ATRResource.getString("comments.association.condition");
		}

	}

	/**
	 * Opens the portfolio frame for the selected association row. For a share row the portfolio is
	 * found through the share class's PORTF_ID; for any other row it is found through
	 * PORTFOLIO_ID. The action starts disabled.
	 */
	class OpenPortfolioAction extends CustomAbstractAction {
		private final MoSelectionHandler selectionHandler;

		OpenPortfolioAction(final MoSelectionHandler selectionHandler) {
			putValue(SHORT_DESCRIPTION, ATRResource.getStringWithEllipse("view.portfolio"));
			putValue(LONG_DESCRIPTION, ATRResource.getStringWithEllipse("view.portfolio"));
			putValue(SMALL_ICON, IconRepository.STANDARD_PORTFOLIO_ICON);
			this.selectionHandler = selectionHandler;
			setEnabled(false);
		}

		@Override
		public void actionPerformed() {
			// The busy state is cleared in the finally block, so it is reset even when a lookup
			// throws.
			GUIUtils.busyOn(DisclosureFootNoteAssociationTransposedViewPanel.this);
			try {
				final ManagedObject assocNode = selectionHandler.getLastSelectedMo(PortfolioAssocNodeType.INSTANCE);
				final ManagedObject ptfMo;
				if (assocNode.get(PortfolioAssocNodeType.PORTF_SHARE_ID) != null) {
					final ManagedObject shareMo = MoLinkUtils
							.findTargetMo(assocNode, PortfolioAssocNodeType.PORTF_SHARE_ID, moSet);
					ptfMo = MoLinkUtils.findTargetMo(shareMo, PortfolioShareClassType.PORTF_ID, moSet);
				} else {
					ptfMo = MoLinkUtils.findTargetMo(assocNode, PortfolioAssocNodeType.PORTFOLIO_ID, moSet);
				}
				// Nothing opens when the portfolio is not in moSet, for instance when it was not
				// loaded by refresh.
				if (ptfMo != null) {
					showPortfolioIFrame(ptfMo);
				}
			} finally {
				GUIUtils.busyOff(DisclosureFootNoteAssociationTransposedViewPanel.this);
			}
		}

		/**
		 * The frame key needs both the portfolio id and PORTFOLIO_TYPE, which is why refresh
		 * selects that field for portfolios.
		 */
		private void showPortfolioIFrame(final ManagedObject portfolioMo) {
			final ManagedObject frameMo = PortfolioFrameEditionType.frameMo(portfolioMo.get(PortfolioType.ID),
					portfolioMo.get(PortfolioType.PORTFOLIO_TYPE));
			FrameManager.open(frameMo);
		}
	}

}

/*
 * Shows one firm's composites as a tree the user can edit, with each composite's composition
 * table, classification group and membership status. Data comes from the main MoSet: loadData
 * fills it, view refills it for the selected firm, and the tree's hierarchy manager and the
 * classification labels read from it. Drag and drop changes parents, clears classification groups
 * down the subtree and records changed parents in compositeIdsOutOfDate. commit saves the MoSet,
 * runs the membership update for those ids and reloads the firm. Selecting a composite loads its
 * composition rows into the separate moSetForComposition, unless its membership is out of date.
 */
package com.brabetor.client.composites.gips.hierarchy;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.ActionPropertiesProvider;
import com.brabetor.client.actions.OpenFrameActionCreatorRepository;
import com.brabetor.client.actions.composite.ShowCompositionsForGipsCompositeAction;
import com.brabetor.client.actions.portfolio.OpenPortfolioFrameAction;
import com.brabetor.client.classification.GroupSelectionPanel;
import com.brabetor.client.classification.UdGroupSelectionDialog;
import com.brabetor.client.components.firm.GipsFirmComboBoxBuilder;
import com.brabetor.client.components.firm.GipsFirmPanel;
import com.brabetor.client.composites.gips.compositebuilder.OpenWizardMoAction;
import com.brabetor.client.composites.gips.compositebuilder.PtfCompositionComparableProvider;
import com.brabetor.client.utils.classification.UdGroupSorter;
import com.brabetor.client.utils.icons.LockedIconConverter;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoFunctor;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.hierarchy.DefaultSorter;
import com.brabetor.core.mo.hierarchy.HierarchyAssocType;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyRootType;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.NotInMoFilter;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.calendar.GUIMonthComboBox;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoButtonBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.JMoLabel;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.dnd.DragAction;
import com.brabetor.gui.mo.dnd.DropAction;
import com.brabetor.gui.mo.jtree.DefaultMoTreeModel;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.gui.mo.jtree.JMoTreePanel;
import com.brabetor.gui.mo.jtree.JMoTreeState;
import com.brabetor.gui.mo.jtree.actions.SearchMoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.interfaces.composites.operations.gips.GipsMembershipsUpdaterOperationContext;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.gips.TGipsFirmTypeType;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.AbstractHierarchyMoStringifier;
import com.brabetor.metamodel.segmentation.UdGroupLgType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdHierarchyType;
import com.brabetor.metamodel.segmentation.UdSegmentLgType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

/**
 * The constructor must run loadData, createLayout and initListeners in that order. Layout builds
 * editors on moSet, and the listeners use compositionInfo, classifPanel and wizardButton, which
 * exist only after createLayout.
 */
public class GipsHierarchyPanel extends AbstractJMoPanel {

	private final MoAccess moAccess;

	private final MoSelectionHandler moSelectionHandler;
	private final MoDescriptionHandler moDescriptionHandler;

	/**
	 * Main store for portfolios, composites, firms, classification data and the tree's synthetic
	 * root and association objects. Only this set counts for isModified and commit.
	 */
	private MoSet moSet;
	/**
	 * Holds only the selected composite's composition rows and their child portfolios for the
	 * table. It is never committed.
	 */
	private MoSet moSetForComposition;

	/**
	 * Built once in createHierarchyPanel and later only reset, so the tree model and search action
	 * built on it stay bound to the same instance.
	 */
	private HierarchyManager hierarchyManager;
	/**
	 * Group hierarchy under the viewed firm's classification. It is null until view runs, or when
	 * the firm's classification group is not in moSet.
	 */
	private HierarchyManager classifHierarchyManager;

	private JMoTreePanel treePanel;
	private GUIMonthComboBox compositionDateComboBox;

	/**
	 * Ids of parent composites whose children changed since the last load or save. The set is
	 * filled by onDrop, drained by commit and cleared by view.
	 */
	private final Set<Integer> compositeIdsOutOfDate = new HashSet<Integer>();

	private JLabel compositionInfo;

	private JPanel classifPanel;
	private JMoEditorFactory editorFactory;
	private JMoButton wizardButton;

	GipsHierarchyPanel(final MoAccess moAccess) {
		this.moAccess = moAccess;
		this.moSelectionHandler = new MoSelectionHandler();
		this.moDescriptionHandler = moAccess.getDescriptionHandler();

		loadData();
		createLayout();
		initListeners();
	}

	/**
	 * Only moSet is checked, so composition rows loaded for the table never make the panel dirty.
	 */
	@Override
	public boolean isModified() {
		return moSet.containsChanges();
	}

	@Override
	public boolean commit() {
		// The callback runs the membership update for every parent touched by a drop, then clears
		// the set so the update is not repeated. Last, it reloads the selected firm so the tree
		// shows the saved state.
		return moAccess.applyChanges(moSet, () -> {

			if(compositeIdsOutOfDate.isEmpty() == false) {

				final MoOperationErrorCallbackDialog errorCallback = new MoOperationErrorCallbackDialog(this);
				moAccess.runOperation(new GipsMembershipsUpdaterOperationContext(compositeIdsOutOfDate, errorCallback));
				compositeIdsOutOfDate.clear();

			}

			view(moSelectionHandler.getLastSelectedMo(GipsFirmType.INSTANCE));

		});
	}

	@Override
	protected void createLayout() {
		// The editor factory must exist first, because the filter and classification panels both
		// build their editors from it.
		editorFactory = new JMoEditorFactory(moSet, moSelectionHandler, moDescriptionHandler, false);

		setLayout(new BorderLayout());
		add(createFilterPanel(), BorderLayout.NORTH);
		add(createHierarchyPanel(), BorderLayout.CENTER);
		// createHierarchyPanel runs before this and creates compositionInfo and the date combo.
		// The classification panel stays hidden until the firm listener finds a classification
		// firm.
		classifPanel = createClassifPanel();
		add(classifPanel, BorderLayout.SOUTH);
		classifPanel.setVisible(false);
	}

	@Override
	protected void loadData() {
		// Loads portfolios with their code, name and currency, all composites and the cached
		// currencies. Firms are kept when TYPE_ID is 1 and UD_SEGMENT_ID differs from
		// UdSegmentType.DEFAULT_CLASSIF_ID, or when TYPE_ID is 2. The firm type objects are added
		// as well.
		moSet = MoSetBuilder.init(moAccess.getLocale())
				.addAll(moAccess.startQuery(PortfolioType.INSTANCE)
						.select(PortfolioType.CODE)
						.select(PortfolioType.NAME)
						.select(PortfolioType.CURRENCY_ID)
						.execute())
				.addAll(moAccess.startQuery(GipsCompositeType.INSTANCE)
						.selectAll()
						.execute())
				.addAll(moAccess.getFromCache(
						TCurrencyType.INSTANCE,
						TCurrencyLgType.INSTANCE))
				.addAll(moAccess.runQueries(
						moAccess.startQuery(
								GipsFirmType.INSTANCE,
								Constraints.or(
										Constraints.and(
												Constraints.equal(GipsFirmType.TYPE_ID, Integer.valueOf(1)),
												Constraints.notEqual(GipsFirmType.UD_SEGMENT_ID, UdSegmentType.DEFAULT_CLASSIF_ID)),
										Constraints.equal(GipsFirmType.TYPE_ID, Integer.valueOf(2))))
								.selectAll()))
				.addAll(TGipsFirmTypeType.INSTANCE.getInitialMos())
				.getMoSet();

		// Starts empty. The composite selection listener fills it.
		moSetForComposition = MoSetBuilder.init(moAccess.getLocale()).getMoSet();

	}

	private void initListeners() {
		// Each composite selection replaces the composition table contents. A null selection, or a
		// composite whose membership is out of date, leaves the table empty, so unsaved hierarchy
		// changes are never shown with stale composition rows.
		moSelectionHandler.addListener(GipsCompositeType.INSTANCE,
				(MoSingleSelectionListener) (compositeMo) -> {

					if(compositeMo == null) {
						moSetForComposition.reset(
								new ObjectType[]{PortfolioHierarchyCompositionType.INSTANCE, PortfolioType.INSTANCE},
								Collections.emptyList());
						return;
					}

					// The label is reset before the check so a warning from an earlier selection
					// does not stay visible.
					compositionInfo.setForeground(Color.BLACK);
					compositionInfo.setText("");
					if(isCompositionStillValid(compositeMo) == false) {
						compositionInfo.setText(ATRResource.getString("gips.hierarchy.membership.outOfDate"));
						compositionInfo.setForeground(Color.RED);
						moSetForComposition.reset(
								new ObjectType[]{PortfolioHierarchyCompositionType.INSTANCE, PortfolioType.INSTANCE},
								Collections.emptyList());
						return;
					}

					// The first query reads the composition rows whose parent is this composite.
					// The second reads only the child portfolios those rows point to, by joining
					// on CHILD_PTF_ID.
					final List<ManagedObject> mosForComposition = moAccess.runQueries(
							moAccess.startQuery(PortfolioHierarchyCompositionType.INSTANCE,
									Constraints.equal(PortfolioHierarchyCompositionType.PARENT_PTF_ID, compositeMo.get(GipsCompositeType.ID)))
							.select(PortfolioHierarchyCompositionType.BEGIN_DATE)
							.select(PortfolioHierarchyCompositionType.END_DATE)
							.select(PortfolioHierarchyCompositionType.CHILD_PTF_ID)
							.select(PortfolioHierarchyCompositionType.IS_LOCKED),
							moAccess.startQuery(PortfolioType.INSTANCE,
									Constraints.and(
											Constraints.equal(PortfolioType.ID, PortfolioHierarchyCompositionType.CHILD_PTF_ID),
											Constraints.equal(PortfolioHierarchyCompositionType.PARENT_PTF_ID, compositeMo.get(GipsCompositeType.ID))))
							.select(PortfolioType.NAME)
							.select(PortfolioType.CODE)
							.select(PortfolioType.PORTFOLIO_TYPE));

					final Date date = compositionDateComboBox.getDate();
					// The composition renderer colours rows by this date, so a missing date is
					// replaced by today before the rows appear.
					if(date == null) {
						compositionDateComboBox.setDate(new Date());
					}

					moSetForComposition.reset(
							new ObjectType[]{PortfolioHierarchyCompositionType.INSTANCE, PortfolioType.INSTANCE},
							mosForComposition);
				}
		);

		// Classification firms show the group panel. The wizard is enabled only for firms that are
		// neither LOM nor classification firms.
		moSelectionHandler.addListener(GipsFirmType.INSTANCE,
				(MoSingleSelectionListener) (firmMo) -> {
					classifPanel.setVisible(TGipsFirmTypeType.isClassificationFirm(firmMo));
					wizardButton.setEnabled(!GipsFirmType.isFirmLom(firmMo) && !TGipsFirmTypeType.isClassificationFirm(firmMo));
				});
	}

	/**
	 * A composite is out of date if its own id is in compositeIdsOutOfDate or any descendant's is.
	 * The check recurses through children found by PARENT_COMPOSITE_PORTF_ID. Example: A is the
	 * parent of B; after a drop under B, B is marked, so selecting A also shows the warning. The
	 * recursion ends because rejectDrop refuses moves that would form a cycle.
	 */
	private boolean isCompositionStillValid(final ManagedObject compositeMo) {
		if(compositeIdsOutOfDate.contains(compositeMo.get(GipsCompositeType.ID))) {
			return false;
		}

		final List<ManagedObject> childrenMos = moSet.getAll(
				GipsCompositeType.INSTANCE,
				new MoFieldFilter(GipsCompositeType.PARENT_COMPOSITE_PORTF_ID, compositeMo.get(GipsCompositeType.ID)));
		for (final ManagedObject childrenMo : childrenMos) {
			if(isCompositionStillValid(childrenMo) == false) {
				return false;
			}
		}
		return true;
	}

	private JPanel createFilterPanel() {
		// The ALL_FIRMS entry is filtered out because this panel always works on one firm.
		final GipsFirmPanel gipsFirmPanel = GipsFirmComboBoxBuilder.init(editorFactory)
				.withMoFilter(new NotInMoFilter(GipsFirmType.ID, new Object[]{GipsFirmType.ALL_FIRMS}))
				.withName("firmCombo")
				.get(moAccess, moSet, moSelectionHandler);
		final JMoFilterableCombo firmComboBox  = gipsFirmPanel.getCombo();

		// The wizard button is kept in a field because the firm listener enables and disables it.
		wizardButton = createWizardButton();

		final JPanel buttonsPanel = GUIGridPanelBuilder
				.initAnchorRight().add(createViewButton()).add(wizardButton).getFilledPanel();

		final JPanel panel = GUIGridPanelBuilder.init()
				.add(moDescriptionHandler.getName(GipsFirmType.INSTANCE), gipsFirmPanel)
				.insertGlue()
				.add(buttonsPanel)
				.getFilledPanel();

		panel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("criteria")));
		JComponentUtils.resizeComponent(firmComboBox, new Dimension(250, 20));

		return panel;
	}

	private JPanel createClassifPanel() {
		final JPanel panel = GUIGridPanelBuilder.init()
				.add(createClassificationLabelsPanel(editorFactory))
				.getFilledPanel();

		panel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("gips.hierarchy.classif.assoc")));
		return panel;
	}

	private JPanel createClassificationLabelsPanel(final JMoEditorFactory editorFactory) {
		final JMoLabel classifLabel = editorFactory.getJMoLabel(
				UdSegmentType.EXT_NAME
				);

		// Shows the selected composite's UD_GROUP_ID as a path in classifHierarchyManager. The
		// manager is read on each call, so it picks up the instance view builds.
		final JMoLabel groupLabel = editorFactory.getJMoLabel(
				GipsCompositeType.UD_GROUP_ID,
				new AbstractHierarchyMoStringifier(false) {

					@Override
					protected ManagedObject getNodeMoToStringify(final ManagedObject gipsMo) {
						return gipsMo == null ? null :
							MoLinkUtils.findTargetMo(gipsMo, GipsCompositeType.UD_GROUP_ID, moSet);
					}

					@Override
					protected HierarchyManager getHierarchyManager() {
						return classifHierarchyManager;
					}

					@Override
					protected MoStringifier getNodeMoStringifier() {
						return moDescriptionHandler.getStringifier(UdGroupType.INSTANCE);
					}

				});

		// Segment name in column 0, group path in column 1 taking all extra width (weightx 1),
		// chooser button in column 2.
		final JPanel classificationPanel = new JPanel(new GridBagLayout());

		classificationPanel.add(classifLabel,
				new GridBagConstraints(0, 0, 1, 1, 0, 0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
						new Insets(0, 0, 0, 0), 0, 0));
		classificationPanel.add(groupLabel,
				new GridBagConstraints(1, 0, 1, 1, 1, 0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
						new Insets(0, 5, 0, 5), 0, 0));

		classificationPanel.add(createChooseUdGroupButton(editorFactory),
				new GridBagConstraints(2, 0, 1, 1, 0, 0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
						new Insets(0, 0, 0, 0), 0, 0));

		classifLabel.setPreferredSize(new Dimension(120, 20));
		groupLabel.setPreferredSize(new Dimension(300, 20));

		return classificationPanel;
	}

	private JButton createChooseUdGroupButton(final JMoEditorFactory editorFactory) {
		// The root group for the choice is the firm's UD_SEGMENT_ID, used as a UdGroup key. If the
		// composite has a parent, the parent's UD_GROUP_ID is the root instead, so a child can
		// only pick a group under its parent's group. If the parent has no group, the action does
		// nothing.
		final MoFunctor moFunctor = (mo) -> {

			final ManagedObject gipsCompositeMo = mo;

			final ManagedObject firmMo = MoLinkUtils.findTargetMo(gipsCompositeMo, GipsCompositeType.FIRM_ID, moSet);
			final ManagedObject classifMo = MoLinkUtils.findTargetMo(firmMo, GipsFirmType.UD_SEGMENT_ID, moSet);
			final ManagedObject parentCompositeMo = MoLinkUtils.findTargetMo(
					gipsCompositeMo,
					GipsCompositeType.PARENT_COMPOSITE_PORTF_ID,
					moSet);

			Integer udGroupIdParent = firmMo.get(GipsFirmType.UD_SEGMENT_ID);
			if(parentCompositeMo != null) {
				udGroupIdParent = parentCompositeMo.get(GipsCompositeType.UD_GROUP_ID);
				if(udGroupIdParent == null) {
					return;
				}
			}

			// Groups already assigned to a composite in moSet are filtered out of the offered
			// children, so two composites cannot get the same group from this dialog.
			final HierarchyManager classifHierarchy =
					createClassifHierarchy(
							udGroupIdParent,
							(childMo) ->
								!moSet.hasObjects(GipsCompositeType.INSTANCE,
										GipsCompositeType.UD_GROUP_ID,
										childMo.get(UdGroupType.ID))
			);

			final GroupSelectionPanel panel = new GroupSelectionPanel(
					classifMo, classifHierarchy, moDescriptionHandler, moSelectionHandler, moSet);

			panel.selectGroup(udGroupIdParent);

			final UdGroupSelectionDialog dialog = new UdGroupSelectionDialog(
					this, ATRResource.getString("Lots.SelectLot"), false);
			dialog.addContent(panel);

			// The listener writes into a one-element array because a lambda cannot assign a local
			// variable. The flag is read once showSummaryDialog returns, so only a non-cancelled
			// dismissal by then leads to an update.
			final boolean[] continueCommit = new boolean[]{false};
			dialog.addDialogDismissListener((evt) -> {
				if(evt.isCancelled()) {
					return;
				}
				continueCommit[0] = true;
			});

			dialog.showSummaryDialog(400, 400);
			if(continueCommit[0] == false) {
				return;
			}

			// The chosen group is the last UdGroup selected through the shared selection handler,
			// which GroupSelectionPanel also uses.
			final ManagedObject selectedGroupMo = moSelectionHandler.getLastSelectedMo(UdGroupType.INSTANCE);
			Integer udGroupId = null;
			if(selectedGroupMo != null) {
				udGroupId = selectedGroupMo.get(UdGroupType.ID);
			}

			// Choosing the root group itself means "no own group" and stores null. Example: the
			// parent has group 12; picking 12 stores null on the child.
			if(Utils.equals(udGroupId, udGroupIdParent)) {
				udGroupId = null;
			}

			moSet.update(
					gipsCompositeMo.getKey(),
					GipsCompositeType.UD_GROUP_ID,
					udGroupId);

			// Descendant groups were chosen under the old group, so they are cleared. updateUI
			// then repaints the tree with the new values.
			removeUdGroupOnChildren(gipsCompositeMo);

			treePanel.getTree().updateUI();
		};

		final JMoButton groupButton = editorFactory.getJMoButton(
				JMoButtonBuilder
					.initWithObjectType(GipsCompositeType.INSTANCE)
					.withLabel("...")
					.withSelectionHandler(moSelectionHandler)
					.withName("changeUdGroupButton")
					.withActionFunctor(moFunctor));

		// Enables the button only when a root group can be found: the firm's segment id for a
		// top-level composite, or the parent's group for a child. It is disabled with no firm, and
		// disabled with an explanatory tooltip when the parent has no group.
		groupButton.setUpdateFunctor((gipsCompositeMo) -> {
			final ManagedObject firmMo = MoLinkUtils.findTargetMo(gipsCompositeMo, GipsCompositeType.FIRM_ID, moSet);
			final ManagedObject parentCompositeMo = MoLinkUtils.findTargetMo(
					gipsCompositeMo,
					GipsCompositeType.PARENT_COMPOSITE_PORTF_ID,
					moSet);
			if(firmMo == null) {
				return false;
			}

			Integer udGroupIdParent = firmMo.get(GipsFirmType.UD_SEGMENT_ID);
			if(parentCompositeMo != null) {
				udGroupIdParent = parentCompositeMo.get(GipsCompositeType.UD_GROUP_ID);
			}

			final boolean isEnable = udGroupIdParent != null;
			if(isEnable) {
				groupButton.setToolTipText("");
			} else {
				groupButton.setToolTipText(ATRResource.getString("gips.hierarchy.classif.assoc.disabled"));
			}
			return isEnable;
		});

		groupButton.setName("changeUdGroupButton");
		groupButton.setMargin(new Insets(0, 2, 0, 2));
		return groupButton;
	}

	/**
	 * Clears UD_GROUP_ID on every descendant, depth first, but not on the composite passed in.
	 * Callers set that one themselves.
	 */
	private void removeUdGroupOnChildren(final ManagedObject gipsCompositeMo) {
		final List<ManagedObject> childrenCompositeMos =
				moSet.getAll(
						GipsCompositeType.INSTANCE,
						new MoFieldFilter(
								GipsCompositeType.PARENT_COMPOSITE_PORTF_ID,
								gipsCompositeMo.get(GipsCompositeType.ID)));

		for (final ManagedObject childrenCompositeMo : childrenCompositeMos) {
			moSet.update(childrenCompositeMo.getKey(), GipsCompositeType.UD_GROUP_ID, null);
			removeUdGroupOnChildren(childrenCompositeMo);
		}
	}

	private JButton createViewButton() {
		return editorFactory.getJMoButton(
				JMoButtonBuilder
						.initWithObjectType(GipsFirmType.INSTANCE)
						.withSelectionHandler(moSelectionHandler)
						.withIcon(IconsResource.getImageIcon("preview.icon"))
						.withLabel(ATRResource.getString("button.View"))
						.withName("viewButton")
						.withActionFunctor((mo) -> {
							view(mo);
						})
						);
	}

	/**
	 * Reloads everything for one firm. A null firm does nothing.
	 */
	private void view(final ManagedObject firmMo) {
		if (firmMo == null) {
			return;
		}

		// Unsaved edits are offered for saving first, because the reset below replaces the
		// composites and classification data in moSet.
		checkChangesAndAskForCommit();

		// Pending out-of-date ids belong to the hierarchy being discarded, so they are dropped
		// along with the warning text.
		compositeIdsOutOfDate.clear();
		compositionInfo.setForeground(Color.BLACK);
		compositionInfo.setText("");

		final Integer firmId = firmMo.get(GipsFirmType.ID);
		final Integer firmClassifId = firmMo.get(GipsFirmType.UD_SEGMENT_ID);

		// Loads the firm's composites joined to portfolios with PORTFOLIO_TYPE 2 that are alive,
		// plus portfolio columns. It also loads the firm's classification segment, groups and
		// group hierarchy, with labels in the current locale's language.
		final List<ManagedObject> mos = moAccess.runQueries(
				moAccess.startQuery(GipsCompositeType.INSTANCE,
						Constraints.and(new Constraint[]{
								Constraints.equal(GipsCompositeType.FIRM_ID, firmId),
								Constraints.equal(GipsCompositeType.ID, PortfolioType.ID),
								Constraints.equal(PortfolioType.PORTFOLIO_TYPE, Integer.valueOf(2)),
								Constraints.equal(PortfolioType.IS_ALIVE, Boolean.TRUE)}))
				.selectAll(),
				moAccess.startQuery(PortfolioType.INSTANCE)
				.select(PortfolioType.CODE)
				.select(PortfolioType.NAME)
				.select(PortfolioType.CURRENCY_ID)
				.select(PortfolioType.PORTF_TRACKING_DATE)
				.select(PortfolioType.PORTF_CREATION_DATE)
				.select(PortfolioType.PORTFOLIO_TYPE),
				moAccess.startQuery(UdSegmentType.INSTANCE,
						Constraints.equal(UdSegmentType.ID, firmClassifId))
						.selectAll(),
				moAccess.startQuery(UdSegmentLgType.INSTANCE,
						Constraints.and(
								Constraints.equal(UdSegmentLgType.UD_SEGMENT_ID, firmClassifId),
								Constraints.equal(UdSegmentLgType.LANGUAGE_ISO_CODE, moSet.getCurrentLocale().getLanguage())))
						.selectAll(),
				moAccess.startQuery(UdGroupType.INSTANCE,
						Constraints.equal(UdGroupType.UD_SEGMENT_ID, firmClassifId))
						.selectAll(),
				moAccess.startQuery(UdGroupLgType.INSTANCE,
						Constraints.and(new Constraint[]{
								Constraints.equal(UdGroupLgType.UD_GROUP_ID, UdGroupType.ID),
								Constraints.equal(UdGroupLgType.LANGUAGE_ISO_CODE, moSet.getCurrentLocale().getLanguage()),
								Constraints.equal(UdGroupType.UD_SEGMENT_ID, firmClassifId)}))
						.selectAll(),
				moAccess.startQuery(UdHierarchyType.INSTANCE,
						Constraints.and(
								Constraints.equal(UdHierarchyType.GROUP_ID, UdGroupType.ID),
								Constraints.equal(UdGroupType.UD_SEGMENT_ID, firmClassifId)))
						.selectAll()
		);

		// Replaces only these seven object types. Firms, currencies and firm types from loadData
		// stay as they are.
		moSet.reset(
				new ObjectType[] {
						GipsCompositeType.INSTANCE,
						PortfolioType.INSTANCE,
						UdGroupType.INSTANCE,
						UdGroupLgType.INSTANCE,
						UdSegmentType.INSTANCE,
						UdSegmentLgType.INSTANCE,
						UdHierarchyType.INSTANCE},
				mos);


		// The root and its associations must be rebuilt before hierarchyManager.reset, since the
		// manager walks from the root through these associations.
		createRootAssociations();
		hierarchyManager.reset();
		treePanel.getTree().expandAtLevel(2);


		// Selecting the segment refreshes the classification name label. When the segment is
		// missing, clearing the selection stops the label from showing another firm's segment.
		classifHierarchyManager = createClassifHierarchy(firmClassifId, MoFilter.ALL);
		final ManagedObject segmentMo = moSet.findMo(KeyBuilder.createSingle(UdSegmentType.INSTANCE, firmClassifId));
		if(segmentMo != null) {
			moSelectionHandler.forceSelect(segmentMo);
		} else {
			moSelectionHandler.clearSelection(UdSegmentType.INSTANCE);
		}
	}

	private void checkChangesAndAskForCommit() {
		if(isModified()) {
			final int choice = JOptionPane.showConfirmDialog(
					this,
					ATRResource.getString("answer.message.doYouWantToSaveModif"),
					ATRResource.getString("answer.message.title"),
					JOptionPane.YES_NO_OPTION,
					JOptionPane.WARNING_MESSAGE
					);
			// Any answer other than Yes skips the commit, and view goes on with the reload.
			if(choice == JOptionPane.YES_OPTION) {
				commit();
			}
		}
	}

	/**
	 * Returns null when the root group is not in moSet. Otherwise groups are linked through
	 * UdHierarchy rows (ANCESTOR_ID to GROUP_ID) and sorted with UdGroupSorter. childFilter
	 * decides which children are shown.
	 */
	private HierarchyManager createClassifHierarchy(final Integer rootUdGroupId,
			final MoFilter childFilter) {

		final Key rootUdGroupKey =
				KeyBuilder.createSingle(UdGroupType.INSTANCE, rootUdGroupId);

		final ManagedObject rootUdGroupMo = moSet.findMo(rootUdGroupKey);
		if(rootUdGroupMo == null) {
			return null;
		}

		return HierarchyManagerBuilder.init(moSet)
				.declare(UdGroupType.ID, UdGroupType.ID,
						UdHierarchyType.ANCESTOR_ID,
						UdHierarchyType.GROUP_ID,
						MoFilter.ALL,
						childFilter)
						.registerSorter(UdGroupType.INSTANCE, new UdGroupSorter(moSet))
						.get(rootUdGroupMo);
	}

	/**
	 * The synthetic root reaches the top-level composites through association objects. Deeper
	 * levels follow PARENT_COMPOSITE_PORTF_ID. Both levels are sorted by description.
	 */
	private void createHierarchyManager(final ManagedObject rootMo) {
		final HierarchyManagerBuilder hierarchyManagerBuilder = HierarchyManagerBuilder.init(moSet)
				.declareHierarchyAssocType(HierarchyRootType.ID, GipsCompositeType.ID)
				.declare(GipsCompositeType.ID, GipsCompositeType.PARENT_COMPOSITE_PORTF_ID)
				.registerSorter(HierarchyRootType.INSTANCE, DefaultSorter.init(moSet, moDescriptionHandler))
				.registerSorter(GipsCompositeType.INSTANCE, DefaultSorter.init(moSet, moDescriptionHandler));

		hierarchyManager = hierarchyManagerBuilder.get(rootMo);
	}

	/**
	 * @return a root mo
	 */
	private ManagedObject createRootAssociations() {

		final ManagedObject firmMo = moSelectionHandler.getLastSelectedMo(GipsFirmType.INSTANCE);
		String firmName = ATRResource.getString("gips.hierarchy.noFirm");
		if(firmMo != null) {
			firmName = firmMo.get(GipsFirmType.NAME);
		}

		final ManagedObject rootMo = HierarchyRootType.createRoot(
				firmName,
				1);
		moSet.reset(new ObjectType[]{HierarchyRootType.INSTANCE}, Collections.singletonList(rootMo));

		// get composite without parent_compo_id
		final List<ManagedObject> mos = moSet.getAll(
				GipsCompositeType.INSTANCE,
				new IsNullFilter(GipsCompositeType.PARENT_COMPOSITE_PORTF_ID)
		);

		final List<ManagedObject> moToAdd = new ArrayList<>();
		for (final ManagedObject mo : mos) {
			final Integer id = mo.get(GipsCompositeType.ID);

			final ManagedObject associationMo = HierarchyAssocType.createAssociation(id, rootMo);
			moToAdd.add(associationMo);
		}

		moSet.reset(new ObjectType[]{HierarchyAssocType.ASSOCIATION_TYPE}, moToAdd);

		return rootMo;
	}

	private JPanel createHierarchyPanel() {
		// The root and manager must exist before the tree model is built on them.
		final ManagedObject rootMo = createRootAssociations();
		createHierarchyManager(rootMo);

		treePanel = JMoTreeBuilder
				.init(new DefaultMoTreeModel(hierarchyManager), moSet, moSelectionHandler, moDescriptionHandler, false)
				.useObjectTypeRenderer(GipsCompositeType.INSTANCE, new CompositeRenderer())
				.useObjectTypeRenderer(HierarchyRootType.INSTANCE, new CompositeRenderer())
				.setAsDraggable(new CompositeStartMoveAction())
				.setAsDroppable(new CompositeEndMoveAction())
				.getTreePanel();

		// The popup's open-portfolio action works on the composite selected in the tree.
		OpenPortfolioFrameAction openPtfAction = (OpenPortfolioFrameAction)OpenFrameActionCreatorRepository
				.getOpenFrameAction(
						GipsCompositeType.INSTANCE,
						moSelectionHandler,
						moAccess,
						moSet,
						this,
						ActionPropertiesProvider.NULL);

		treePanel.getTreeToolBar().add(new SearchMoAction(
				new SearchMoAction.Context(treePanel.getTree(), hierarchyManager, moSet, moDescriptionHandler),
				GipsCompositeType.INSTANCE,
				this));

		final JMoPopupMenu moPopupMenu = treePanel.getTree().getPopupMenu();
		moPopupMenu.addAction(openPtfAction);

		final JSplitPane jSplitPane = GUISplitPanelBuilder
				.initHorizontal()
				.setLeft(treePanel)
				.setRight(createCompositionPanel())
				.setDividerLocation(300)
				.getSplitPane();
		final JPanel panel = new JPanel(new BorderLayout());
		panel.add(jSplitPane, BorderLayout.CENTER);
		panel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("gips.hierarchy")));

		return panel;
	}

	/**
	 * Return null if the given mo is not a Composite
	 */
	private Integer getParentId(final ManagedObject newFatherCompositeMo) {
		// A drop on the synthetic root gives null, which onDrop stores as "no parent", making the
		// composite top-level.
		if(GipsCompositeType.INSTANCE.equals(newFatherCompositeMo.getObjectType()) == false) {
			return null;
		}

		return newFatherCompositeMo.get(GipsCompositeType.ID);
	}

	private JPanel createCompositionPanel() {
		// Created here because createNavigationPanel, called below, places this combo, and the
		// renderer reads its date.
		this.compositionDateComboBox = new GUIMonthComboBox(moSet.getCurrentLocale());

		final CompositionRenderer compositionRenderer = new CompositionRenderer(compositionDateComboBox);

		final JMoTable compositionTable = JMoTableBuilder
				.init(PortfolioHierarchyCompositionType.INSTANCE,
						moSetForComposition,
						moSelectionHandler,
						moDescriptionHandler,
						MoStatusProvider.NULL,
						false)
				.addColorColumn(PortfolioHierarchyCompositionType.CHILD_PTF_ID, compositionRenderer)
				.addIconColumn("", new LockedIconConverter(PortfolioHierarchyCompositionType.IS_LOCKED))
				.setCurrentColumnHeaderToolTip(moDescriptionHandler.getName(PortfolioHierarchyCompositionType.IS_LOCKED))
				.addColorColumn(PortfolioHierarchyCompositionType.BEGIN_DATE, compositionRenderer)
				.addColorColumn(PortfolioHierarchyCompositionType.END_DATE, compositionRenderer)
				.setCurrentColumnComparableProvider(new PtfCompositionComparableProvider(moDescriptionHandler))
				.disableSort()
				.getTable();

		// Index 1 is the lock icon column added second above.
		TableUtils.resizeIconColumn(compositionTable, 1);
		compositionTable.getTableHeader().setReorderingAllowed(false);
		compositionTable.setName("PortfolioComposition");

		JMoPopupMenu moPopupMenu = JMoPopupMenu.getDefaultTablePopupMenu(compositionTable);
		final OpenPortfolioFrameAction openPtfAction =
				(OpenPortfolioFrameAction)OpenFrameActionCreatorRepository.getOpenFrameAction(
				PortfolioHierarchyCompositionType.CHILD_PTF_ID,
				moSelectionHandler,
				moAccess,
				moSet,
				this,
				ActionPropertiesProvider.NULL);
		moPopupMenu.addAction(openPtfAction);
		moPopupMenu.addAction(createViewCompositionAction());

		compositionTable.setPopupMenu(moPopupMenu);

		// Changing the month only repaints, so the renderer recolours the current rows against the
		// new date without a new query.
		compositionDateComboBox
				.addActionListener((e) -> {
					revalidate();
					repaint();
				});
		compositionDateComboBox.setName("compositionDate");

		final JPanel panel = new JPanel(new BorderLayout());
		panel.add(createNavigationPanel(), BorderLayout.NORTH);
		panel.add(new JScrollPane(compositionTable), BorderLayout.CENTER);

		return panel;
	}

	private CustomAbstractAction createViewCompositionAction() {
		// Both provider methods read the last selected composition row and return null when none
		// is selected. The parent portfolio is looked up in moSet, where the composites are
		// loaded, not in moSetForComposition.
		return new ShowCompositionsForGipsCompositeAction(moAccess, new ShowCompositionsForGipsCompositeAction.CompositionProvider() {

			@Override
			public ManagedObject getPortfMo() {
				final ManagedObject portfCompoMo = moSelectionHandler.getLastSelectedMo(PortfolioHierarchyCompositionType.INSTANCE);
				if(portfCompoMo == null) {
					return null;
				}

				return MoLinkUtils.findTargetMo(portfCompoMo, PortfolioHierarchyCompositionType.PARENT_PTF_ID, moSet);
			}

			@Override
			public Key getPortfCompoKey() {
				final ManagedObject portfCompoMo = moSelectionHandler.getLastSelectedMo(PortfolioHierarchyCompositionType.INSTANCE);
				if(portfCompoMo == null) {
					return null;
				}

				return portfCompoMo.getKey();
			}

		});
	}

	private JPanel createNavigationPanel() {
		compositionInfo = new JLabel();

		return GUIGridPanelBuilder
				.init()
				.add(ATRResource.getString("CompositionAt"), compositionDateComboBox)
				.add(createPreviousDateBtn())
				.add(createNextDateBtn())
				.add(compositionInfo)
				.insertBlank()
				.getFilledPanel();
	}

	private JButton createNextDateBtn() {
		final JButton button = new JButton(IconsResource.getImageIcon("date.next"));
		button.setName("nextDate");
		// A missing date counts as today. Example: the button moves from the date to the end of
		// the next month.
		button.addActionListener((e) -> {

			Date date = compositionDateComboBox.getDate();
			if(date == null) {
				date = new Date();
			}
			compositionDateComboBox.setDate(DateUtils.getNextEndMonth(date));
			revalidate();
			repaint();
		});
		return button;
	}

	private JButton createPreviousDateBtn() {
		final JButton button = new JButton(IconsResource.getImageIcon("date.previous"));
		button.setName("previousDate");
		// A missing date counts as today. Example: the button moves from the date to the last day
		// of the previous month.
		button.addActionListener((e) -> {
			Date date = compositionDateComboBox.getDate();
			if(date == null) {
				date = new Date();
			}
			compositionDateComboBox.setDate(DateUtils.getLastDayOfPreviousMonth(date));
			revalidate();
			repaint();
		});
		return button;
	}

	private JMoButton createWizardButton() {
		// MoFunctor.NULL only fills the builder. setAction below gives the button its real
		// behaviour.
		final JMoButton wizardBtn = editorFactory.getJMoButton(
				JMoButtonBuilder
					.initWithObjectType(GipsFirmType.INSTANCE)
					.withSelectionHandler(moSelectionHandler)
					.withActionFunctor(MoFunctor.NULL)
					.withIcon(IconsResource.getImageIcon("gips.hierarchy.wizard"))
					.withName("wizardBtn")
					.withTooltip(ATRResource.getString("gips.hierarchy.wizard"))
					.withLabel(ATRResource.getString("gips.hierarchy.wizard") + "..."));

		// Running view before the wizard opens offers to save pending edits. Running it after the
		// wizard closes reloads the firm so the wizard's changes appear.
		final OpenWizardMoAction.ActionFunctor actionFunctor =
				() -> view(moSelectionHandler.getLastSelectedMo(GipsFirmType.INSTANCE));

		wizardBtn.setAction(
			OpenWizardMoAction.Builder
				.initForFirm(moAccess, moSelectionHandler)
				.withBeforeOpenFunctor(actionFunctor)
				.withAfterCloseFunctor(actionFunctor)
				.get());

		return wizardBtn;
	}

	private static class CompositeStartMoveAction implements DragAction {
		@Override
		public void onDragGesture(final List<ManagedObject> mosToTransfer) {
			//Nothing to do
		}

		@Override
		public boolean rejectDrag(final List<ManagedObject> movedCompositeMos) {
			// Returns true, rejecting the drag, as soon as any dragged node is not a composite,
			// such as the synthetic root.
			return onlyNotAdministrativeCompositeCanBeMoved(movedCompositeMos);
		}

		private boolean onlyNotAdministrativeCompositeCanBeMoved(final List<ManagedObject> movedCompositeMos) {
			for (final ManagedObject managedObject : movedCompositeMos) {
				if(GipsCompositeType.INSTANCE.equals(managedObject.getObjectType()) == false) {
					return true;
				}
			}
			return false;
		}
	}

	private class CompositeEndMoveAction implements DropAction {

		@Override
		public void onDrop(
				final List<ManagedObject> movedCompositeMos,
				final ManagedObject newFatherCompositeMo,
				final boolean isSameComponent) {

			// Tree expansion is captured before any update, so it can be restored after the
			// hierarchy is rebuilt.
			final Integer newParentId = getParentId(newFatherCompositeMo);
			final JMoTreeState currentState = treePanel.getTree().getCurrentState();

			for (final ManagedObject movedCompositeMo : movedCompositeMos) {
				final Integer oldParentId = movedCompositeMo.get(GipsCompositeType.PARENT_COMPOSITE_PORTF_ID);
				// A drop on the current parent changes nothing and marks nothing out of date.
				if(Utils.equals(oldParentId, newParentId)) {
					continue;
				}

				// Both the parent that lost the child and the parent that gained it need their
				// memberships recomputed on commit.
				if(oldParentId != null) {
					compositeIdsOutOfDate.add(oldParentId);
				}

				if(newParentId != null) {
					compositeIdsOutOfDate.add(newParentId);
				}

				moSet.update(movedCompositeMo.getKey(), GipsCompositeType.PARENT_COMPOSITE_PORTF_ID, newParentId);
				// A composite's group is chosen under its parent's group, so moving it clears its
				// own group and every descendant's.
				moSet.update(movedCompositeMo.getKey(), GipsCompositeType.UD_GROUP_ID, null);

				removeUdGroupOnChildren(movedCompositeMo);
			}

			// The set of top-level composites may have changed, so root associations are rebuilt
			// before the manager reset.
			createRootAssociations();
			hierarchyManager.reset();
			currentState.restore();

		}

		@Override
		public boolean rejectDrop(final List<ManagedObject> movedCompositeMos, final ManagedObject newFatherCompositeMo) {
			// Drops on a node that is not a composite, such as the root, are always accepted. A
			// drop onto a composite is rejected if it would form a cycle or if an administrative
			// or pooled-fund composite is among the moved ones or is the target.
			return GipsCompositeType.INSTANCE.equals(newFatherCompositeMo.getObjectType())
					&&
					(
							checkCycles(movedCompositeMos, newFatherCompositeMo)
							|| checkComposite(movedCompositeMos, newFatherCompositeMo, GipsCompositeType::isAdministrative)
							|| checkComposite(movedCompositeMos, newFatherCompositeMo, GipsCompositeType::isPooledFund)
					)
					;
		}

		private boolean checkComposite(final List<ManagedObject> movedCompositeMos, final ManagedObject newFatherCompositeMo, final Predicate<ManagedObject> compositeType) {
			// Every moved composite is tested against the predicate, so one matching element in a
			// mixed selection is enough. An empty list falls through to testing the new father alone.
			return movedCompositeMos.stream().anyMatch(compositeType)
					|| compositeType.test(newFatherCompositeMo);
		}

		/**
		 * Walks up from the drop target, starting with the target itself. The drop is rejected if
		 * any node on the way is being moved. Example: dropping A onto its grandchild C checks C,
		 * then B, then finds A.
		 */
		private boolean checkCycles(final List<ManagedObject> movedCompositeMos, ManagedObject parentMo) {
			while(parentMo != null) {
				if(movedCompositeMos.contains(parentMo)) {
					return true;
				}

				parentMo = MoLinkUtils.findTargetMo(parentMo, GipsCompositeType.PARENT_COMPOSITE_PORTF_ID, moSet);
			}
			return false;
		}

	}

}

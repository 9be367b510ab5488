/*
 * Edits the links between GIPS disclosures and live composite portfolios. The left side is a tree
 * of disclosure categories and disclosures, and the right side is a dual table that moves
 * composites in and out of the selected disclosure's associations. Every part reads and writes one
 * MoSet that loadData fills. Selecting a disclosure rebuilds the right side from local
 * AssocCompositeType rows. Adding composites creates CommentAssocType rows, and date edits on
 * local rows are copied to them. Locking dates from the DataLockingManager control which rows can
 * be removed or have their dates edited.
 */
package com.brabetor.client.reporting.disclosures.entityassociation.bydisclosure;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.ActionPropertiesProvider;
import com.brabetor.client.actions.EntityProvider;
import com.brabetor.client.actions.OpenFrameActionCreatorRepository;
import com.brabetor.client.actions.portfolio.OpenPortfolioFrameAction;
import com.brabetor.client.audit.DefaultAuditDialog;
import com.brabetor.client.audit.GipsDisclosureAssocAuditPanel;
import com.brabetor.client.framemanager.types.CommentaryType;
import com.brabetor.client.panels.datefilters.DateFiltersPanel;
import com.brabetor.client.reporting.commentaries.CategoriesAndCommentariesTreePanel;
import com.brabetor.client.reporting.commentaries.CategoriesAndCommentsTreePanelBuilder;
import com.brabetor.client.reporting.commentaries.CommentNodeType;
import com.brabetor.client.reporting.commentaries.actions.OpenCommentAction;
import com.brabetor.client.reporting.commentaries.actions.OpenCommentCategoryAction;
import com.brabetor.client.reporting.disclosures.entityassociation.DisclosureDateFiltersVisitor;
import com.brabetor.client.reporting.disclosures.entityassociation.GipsDisclosureAssocStatusProvider;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.hierarchy.HierarchyAssocType;
import com.brabetor.core.mo.hierarchy.HierarchyRootType;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.nextid.NextIdProvider;
import com.brabetor.core.mo.utils.nextid.NextIdUtils;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.gips.datalocking.DataLockingManager;
import com.brabetor.gips.datalocking.EntityLockingDate;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.combo.JMoMonthComboBox;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.dualtable.DualJMoPopupMenu;
import com.brabetor.gui.mo.table.dualtable.JMoDualTablePanel;
import com.brabetor.gui.mo.table.dualtable.JMoDualTablePanelBuilder;
import com.brabetor.gui.mo.table.editor.CellEditorProvider;
import com.brabetor.gui.mo.table.editor.DefaultCellEditorProvider;
import com.brabetor.gui.mo.table.renderers.ActionConverter;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.renderers.Style;
import com.brabetor.metamodel.comments.CommentAssocAuditType;
import com.brabetor.metamodel.comments.CommentAssocType;
import com.brabetor.metamodel.comments.CommentCategoryLgType;
import com.brabetor.metamodel.comments.CommentCategoryType;
import com.brabetor.metamodel.comments.CommentLgType;
import com.brabetor.metamodel.comments.CommentType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.internaltypology.TCommentCategoryTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.border.Border;

/**
 * As an AbstractJMoPanel, its state is exposed through isModified and commit. The constructor must
 * run loadData, then createLayout, then registerListeners, because each step uses fields the
 * previous one sets.
 */
public class ByDisclosureAssociationPanel extends AbstractJMoPanel {


	private final MoAccess moAccess;
	private final DataLockingManager dataLockingManager;
	/**
	 * Passed to the dual table builder and the date filters panel.
	 */
	private final boolean isRightReadOnly;

	/**
	 * Holds the tree's node selection (CommentNodeType). It is shared with the tree panel, both
	 * open actions, the open-composite actions and the audit panel.
	 */
	private final MoSelectionHandler selectionHandler;
	/**
	 * Given to every dual table built for a disclosure; addMos force-selects the current
	 * disclosure node on it after an add.
	 */
	private final MoSelectionHandler entitySelectionHandler;

	/**
	 * Supplies the ids for association rows created by addDisclosureAssocInMoSet.
	 */
	private final NextIdProvider gipsDisclosureAssocIdProvider;
	private final MoDescriptionHandler descriptionHandler;

	/**
	 * A single label instance that is moved into each rebuilt associations panel. The destination
	 * table's selection listener sets or clears its warning.
	 */
	private final AlertLabel lockingDateLabel = new AlertLabel();

	/**
	 * Types that isModified ignores and that commit passes to applyChanges as excluded: tree
	 * nodes, hierarchy rows and the local association rows shown in the dual table.
	 */
	private static final ObjectType[] EXCLUDED_OBJECT_TYPES = new ObjectType[]{CommentNodeType.INSTANCE, HierarchyRootType.INSTANCE, HierarchyAssocType.ASSOCIATION_TYPE, AssocCompositeType.INSTANCE};

	/**
	 * Set by loadData and partly replaced by reloadData and reloadAuditMos. It is null until
	 * loadData runs, so createLayout must follow it.
	 */
	private MoSet moSet;
	/**
	 * Right-hand container, emptied and refilled whenever a different disclosure is selected.
	 */
	private JPanel associationsPanel;

	/**
	 * Disclosure node shown on the right, or null when none is shown. It lets
	 * refreshAssociationsPanelIfNecessary skip a rebuild for the same node and gives new
	 * associations their COMMENT_ID.
	 */
	private ManagedObject disclosureNodeMo;

	/**
	 * Both actions are created by the toolbar button factories, reused in the popup menu, and
	 * enabled or disabled by the tree selection listener.
	 */
	private OpenCommentAction openCommentAction;
	private CategoriesAndCommentariesTreePanel categoriesAndCommentariesTreePanel;
	private OpenCommentCategoryAction openCommentCategoryAction;

	public ByDisclosureAssociationPanel(MoAccess moAccess, DataLockingManager dataLockingManager, boolean isRightReadOnly) {
		this.moAccess = moAccess;
		this.dataLockingManager = dataLockingManager;
		this.descriptionHandler = this.moAccess.getDescriptionHandler();
		this.isRightReadOnly = isRightReadOnly;

		selectionHandler = new MoSelectionHandler();
		entitySelectionHandler = new MoSelectionHandler();
		// Created before loadData, so the id provider does not depend on the loaded set.
		gipsDisclosureAssocIdProvider = NextIdUtils.getNextIdProvider(10, CommentAssocType.INSTANCE, moAccess);

		// loadData must come first because createLayout hands moSet to the tree builder and
		// actions; registerListeners needs the actions and associationsPanel that createLayout
		// creates.
		loadData();
		createLayout();
		registerListeners();
	}

	protected void createLayout() {
		this.setLayout(new BorderLayout());

		// Limits the tree to categories of the GIPS disclosure category type and allows comments
		// to be edited in it.
		CategoriesAndCommentsTreePanelBuilder.CategoryHandler categoryHandler = new CategoriesAndCommentsTreePanelBuilder.CategoryHandler() {
			@Override
			public MoFilter getCategoryTypeMoFilter() {
				return new MoFieldFilter(CommentNodeType.CATEGORY_TYPE_ID, TCommentCategoryTypeType.MO_GIPS_DISCLOSURE.getId());
			}

			@Override
			public boolean allowsCommentEdition() {
				return true;
			}
		};
		// The tree gets a provider that works without the database for rows it creates itself. The
		// audit converter adds a per-disclosure audit icon and action.
		categoriesAndCommentariesTreePanel = CategoriesAndCommentsTreePanelBuilder.init(moSet, moAccess, selectionHandler, NextIdUtils.getNextIdProviderWithoutDb(), categoryHandler)
				.setAuditActionConverter(createAuditActionConverter())
				.getTreePanel();
		JSplitPane splitPane = GUISplitPanelBuilder.initHorizontal()
				.setLeft(categoriesAndCommentariesTreePanel)
				.setRight(createAssociationsPanel())
				.setDividerLocation(350)
				.getSplitPane();

		// These calls also assign openCommentAction and openCommentCategoryAction, so they must
		// run before createPopUpMenu, which adds those fields to the menu.
		categoriesAndCommentariesTreePanel.addButtonInToolbar(createOpenDisclosureBtn());
		categoriesAndCommentariesTreePanel.addButtonInToolbar(createOpenDisclosureCategoryBtn());

		categoriesAndCommentariesTreePanel.addSearchCommentInToolbar();

		categoriesAndCommentariesTreePanel.getTreeTable().expandAtLevel(2);

		createPopUpMenu();

		this.add(splitPane, BorderLayout.CENTER);
	}

	/**
	 * Extends the tree table's default popup with both open actions. It needs the action fields
	 * already set by the button factories.
	 */
	private void createPopUpMenu() {
		JMoPopupMenu popupMenu = JMoPopupMenu.getDefaultTreeTablePopupMenu(
				categoriesAndCommentariesTreePanel.getTreeTable().getRightTable(), null, null, null, true);
		popupMenu.addSeparator();
		popupMenu.add(openCommentAction);
		popupMenu.add(openCommentCategoryAction);
		categoriesAndCommentariesTreePanel.getTreeTable().getRightTable().setPopupMenu(popupMenu);
	}

	private JButton createOpenDisclosureBtn() {

		openCommentAction = new OpenCommentAction(selectionHandler, moAccess, CommentNodeType.COMMENT_ID, CommentNodeType.CATEGORY_ID,
				CommentaryType.GIPS_DISCLOSURE, moSet);
		JButton openDisclosureBtn = new JButton(openCommentAction);
		// Clears the text the action would give the button.
		openDisclosureBtn.setText("");

		openDisclosureBtn.setName("openDisclosureBtn");
		return openDisclosureBtn;
	}

	private JButton createOpenDisclosureCategoryBtn() {

		openCommentCategoryAction = new OpenCommentCategoryAction(moAccess, selectionHandler, CommentNodeType.CATEGORY_ID,
				CommentaryType.GIPS_DISCLOSURE, moSet);
		JButton openDisclosureCategoryBtn = new JButton(openCommentCategoryAction);
		openDisclosureCategoryBtn.setText("");

		openDisclosureCategoryBtn.setName("openDisclosureCatgeoryBtn");
		return openDisclosureCategoryBtn;
	}

	@Override
	protected void loadData() {
		// Computed once so the association query and its audit query use the same restriction,
		// keeping the audit rows matched to the loaded associations.
		Constraint assocConstraint = getAssocConstraint();
		// The set holds cached currencies with their language rows, the GIPS disclosure category
		// type, categories and comments of that type with their language rows, all users,
		// composite associations with their audit rows, and live portfolios that are GIPS
		// composites. For those portfolios only the type, name, code and currency are selected.
		moSet = MoSetBuilder.init(moAccess.getLocale())
				.addAll(moAccess.getFromCache(TCurrencyType.INSTANCE, TCurrencyLgType.INSTANCE))
				.add(TCommentCategoryTypeType.MO_GIPS_DISCLOSURE)
				.addAll(moAccess.runQueries(
						moAccess.startQuery(CommentCategoryType.INSTANCE, getCommentCategoryConstraint()).selectAll(),
						moAccess.startQuery(CommentCategoryLgType.INSTANCE,
								Constraints.and(
										Constraints.equal(CommentCategoryLgType.ID, CommentCategoryType.ID),
										getCommentCategoryConstraint()
								))
								.selectAll(),
						moAccess.startQuery(CommentType.INSTANCE, getCommentConstraint()).selectAll(),
						moAccess.startQuery(CommentLgType.INSTANCE,
								Constraints.and(
										Constraints.equal(CommentLgType.ID, CommentType.ID),
										getCommentConstraint()
								))
								.selectAll(),
						moAccess.startQuery(TechUserType.INSTANCE).selectAll(),
						moAccess.startQuery(CommentAssocType.INSTANCE, assocConstraint).selectAll(),
						moAccess.startQuery(CommentAssocAuditType.INSTANCE,
								Constraints.and(
										Constraints.equal(CommentAssocAuditType.COMMENT_ASSOC_ID, CommentAssocType.ID),
										assocConstraint
								))
								.selectAll(),
						moAccess.startQuery(PortfolioType.INSTANCE,
								Constraints.and(
										Constraints.equal(PortfolioType.ID, GipsCompositeType.ID),
										Constraints.equal(PortfolioType.IS_ALIVE, Boolean.TRUE))
						).select(PortfolioType.PORTFOLIO_TYPE)
								.select(PortfolioType.NAME)
								.select(PortfolioType.CODE)
								.select(PortfolioType.CURRENCY_ID)
				)).getMoSet();
	}

	/**
	 * Refetches only associations and their audit rows; categories, comments, users and portfolios
	 * keep their loaded state.
	 */
	public void reloadData() {
		Constraint assocConstraint = getAssocConstraint();
		List<ManagedObject> moToReload = moAccess.runQueries(
				moAccess.startQuery(CommentAssocType.INSTANCE, assocConstraint).selectAll(),
				moAccess.startQuery(CommentAssocAuditType.INSTANCE,
						Constraints.and(
								Constraints.equal(CommentAssocAuditType.COMMENT_ASSOC_ID, CommentAssocType.ID),
								assocConstraint))
						.selectAll());

		// Replaces all MOs of the two listed types with the freshly fetched list.
		moSet.reset(new ObjectType[]{CommentAssocType.INSTANCE, CommentAssocAuditType.INSTANCE}, moToReload);
		updateUI();
		selectionHandler.clearSelection(CommentNodeType.INSTANCE);
		// Cleared together with the tree selection, so the next selection of any disclosure, even
		// the previous one, rebuilds the right side.
		disclosureNodeMo = null;
	}

	/**
	 * Comments in GIPS disclosure categories whose id is greater than CommentType.ALL_COMMENT_ID;
	 * that id and any lower one are left out.
	 */
	private Constraint getCommentConstraint() {
		return Constraints.and(Constraints.equal(CommentType.CATEGORY_ID, CommentCategoryType.ID),
				Constraints.greaterThan(CommentType.ID, CommentType.ALL_COMMENT_ID),
				getCommentCategoryConstraint());
	}

	private Constraint getCommentCategoryConstraint() {
		return Constraints.equal(CommentCategoryType.COMMENT_CATEGORY_TYPE_ID, TCommentCategoryTypeType.MO_GIPS_DISCLOSURE.getId());
	}

	// Associations of disclosures to live portfolios (entity type 60)
	private Constraint getAssocConstraint() {
		return Constraints.and(
				Constraints.equal(CommentAssocType.ENTITY_TYPE_ID, TEntityTypeType.COMPOSITE),
				Constraints.equal(CommentAssocType.ENTITY_ID, PortfolioType.ID),
				Constraints.equal(PortfolioType.IS_ALIVE, Boolean.TRUE)
		);
	}

	@Override
	public boolean isModified() {
		// Edits made only on local AssocCompositeType rows do not count. Date edits still mark the
		// panel modified because updateDates copies them onto CommentAssocType rows.
		return moSet.containsChanges(EXCLUDED_OBJECT_TYPES);
	}

	@Override
	public boolean commit() {
		// Validation comes first; if the status check reports anything, nothing is applied and
		// false is returned. Otherwise the result of applyChanges is returned, with reloadAuditMos
		// passed as its callback.
		if (checkCompositeAssocMos()) {
			return moAccess.applyChanges(moSet, this::reloadAuditMos, EXCLUDED_OBJECT_TYPES);
        }
		return false;
	}

	/**
	 * Refetches the audit rows of all loaded associations and replaces them in moSet. The tree is
	 * then repainted so its audit icons reflect the new rows.
	 */
	private void reloadAuditMos() {
		List<ManagedObject> auditMos = moAccess.runQueries(
				moAccess.startQuery(CommentAssocAuditType.INSTANCE,
									Constraints.and(
										Constraints.equal(CommentAssocAuditType.COMMENT_ASSOC_ID, CommentAssocType.ID),
										getAssocConstraint())).selectAll());
		moSet.reset(new ObjectType[] { CommentAssocAuditType.INSTANCE }, auditMos);
		categoriesAndCommentariesTreePanel.repaint();
	}

	private boolean checkCompositeAssocMos() {
		// Runs the check over the whole moSet; any message shows the provider's dialog and blocks
		// the commit.
		GipsDisclosureAssocStatusProvider assocStatusProvider = GipsDisclosureAssocStatusProvider.init(moSet, descriptionHandler);
		assocStatusProvider.runCheck();
		if (assocStatusProvider.hasMessages()) {
			assocStatusProvider.showDialog(this);
			return false;
		}
		return true;
	}

	private JPanel createAssociationsPanel() {
		// Starts empty; repaintAssociationsPanel fills it once a disclosure is selected.
		associationsPanel = new JPanel(new BorderLayout());
		associationsPanel.setName("associationsPanel");
		return associationsPanel;
	}

	private void registerListeners() {
		// Three cases. A category-type node disables both actions. A category disables the comment
		// action, enables the category action and empties the right side. Any other node is
		// treated as a disclosure: it enables the comment action and shows that disclosure's
		// associations.
		selectionHandler.addListener(CommentNodeType.INSTANCE, new MoSingleSelectionListener() {
			@Override
			public void moSelected(ManagedObject nodeMo) {
				if (CommentNodeType.isCategoryType(nodeMo)) {
					openCommentCategoryAction.setEnabled(false);
					openCommentAction.setEnabled(false);
					associationsPanel.setBorder(BorderFactory.createEmptyBorder());
				} else if (CommentNodeType.isCategory(nodeMo)) {
					openCommentAction.setEnabled(false);
					openCommentAction.setSelectedDisclosureId(null);
					openCommentCategoryAction.setEnabled(true);
					// Reset so that returning to a disclosure after a category always rebuilds its
					// panel.
					disclosureNodeMo = null;
					associationsPanel.removeAll();
					associationsPanel.setBorder(BorderFactory.createEmptyBorder());
					associationsPanel.updateUI();
				} else {
					associationsPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("associations")));
					openCommentCategoryAction.setEnabled(false);
					openCommentAction.setEnabled(true);
					refreshAssociationsPanelIfNecessary(nodeMo);
				}
			}
		});

		// Propagate date edits of the local association rows to the underlying comment associations
		moSet.addUpdateChangeListener(AssocCompositeType.INSTANCE, (localAssocMo, field, value) -> {
			// Only the two date fields are copied to the stored associations; other local field
			// updates are ignored here.
			if (field.equals(AssocCompositeType.BEGIN_DATE) || field.equals(AssocCompositeType.END_DATE)) {
				if (checkAssocDateEdition(localAssocMo, field, value)) {
					updateDates(localAssocMo, field, value);
				} else {
					// A rejected edit is not rolled back to its previous value. The field is
					// cleared on both the local row and the linked association.
					moSet.update(localAssocMo.getKey(), field, null);
					updateDates(localAssocMo, field, null);
				}
			}
        });
	}

	/**
	 * Finds the CommentAssocType rows whose ID equals the local row's DISCLOSURE_ASSOC_ID and
	 * writes the new date into the matching field. Any field other than BEGIN_DATE is treated as
	 * the end date; the listener passes only these two.
	 */
	private void updateDates(ManagedObject localAssocMo, Field field, Object value) {
		MoList gipsDisclosureAssocMos = moSet.getAll(CommentAssocType.INSTANCE,
				new MoFieldFilter(CommentAssocType.ID, localAssocMo.get(AssocCompositeType.DISCLOSURE_ASSOC_ID)));

		for (ManagedObject gipsDisclosureAssocMo : gipsDisclosureAssocMos) {
			if (field.equals(AssocCompositeType.BEGIN_DATE)) {
				moSet.update(gipsDisclosureAssocMo.getKey(), CommentAssocType.BEGIN_DATE, (Date) value);
			} else {
				moSet.update(gipsDisclosureAssocMo.getKey(), CommentAssocType.END_DATE, (Date) value);
			}
		}
	}

	/**
	 * Checks the pair of dates as it would be after the edit, with the new value in place of the
	 * edited field. Example: begin 2020-03 and end edited to 2020-01 gives a warning and false. A
	 * null end date always passes.
	 */
	private boolean checkAssocDateEdition(ManagedObject localAssocMo, Field field, Object value) {
		Date endDate = localAssocMo.get(AssocCompositeType.END_DATE);
		Date beginDate = localAssocMo.get(AssocCompositeType.BEGIN_DATE);

		if (field.equals(AssocCompositeType.BEGIN_DATE)) {
			beginDate = (Date) value;
		} else {
			endDate = (Date) value;
		}

		if (endDate != null && !DateUtils.isAfterOrEquals(endDate, beginDate)) {
			JOptionPane.showMessageDialog(this,
					Message.warning("msg.endDateMustBeAfterBeginDate"),
					ATRResource.getString("answer.message.title"),
					JOptionPane.WARNING_MESSAGE);
			return false;
		}
		return true;
	}

	private void refreshAssociationsPanelIfNecessary(ManagedObject nodeMo) {
		// A null selection leaves the right side unchanged.
		if (nodeMo == null)
			return;

		// Reselecting the node already shown keeps the current dual table and date filter state
		// instead of rebuilding.
		if (disclosureNodeMo == null || !Utils.equals(nodeMo.getKey(), disclosureNodeMo.getKey())) {
			this.disclosureNodeMo = nodeMo;
			openCommentAction.setSelectedDisclosureId(nodeMo.get(CommentNodeType.COMMENT_ID));
			associationsPanel.removeAll();
			// repaintAssociationsPanel reads disclosureNodeMo, so the field must be assigned
			// before this call.
			repaintAssociationsPanel();
			associationsPanel.updateUI();
		}
	}

	/**
	 * Builds the local association rows for the current disclosure through AssocCompositeManager.
	 * The dual table uses CompositeSelectionFunctor for add and remove and gets open-composite
	 * actions in both popups and toolbars.
	 */
	private void repaintAssociationsPanel() {
		AssocCompositeManager assocCompositeManager = AssocCompositeManager.init(moSet, disclosureNodeMo);
		JMoDualTablePanel dualTablePanel = JMoDualTablePanelBuilder.init(AssocCompositeType.INSTANCE, entitySelectionHandler, descriptionHandler, moSet, isRightReadOnly)
				.setMultipleFunctor(new CompositeSelectionFunctor(assocCompositeManager))
				.setSourcePopupMenu(getOpenCompositeInPopupMenu())
				.setDestinationPopupMenu(getOpenCompositeInPopupMenu())
				.addActionInSourceToolbar(getOpenCompositeActionInDualTable())
				.addActionInDestinationToolbar(getOpenCompositeActionInDualTable())
				.setRemoveButtonUpdateFunctor(assocCompositeMo -> {
							EntityLockingDate entityLockingDate = dataLockingManager.getCompositeEntityLockingDate(assocCompositeMo.get(AssocCompositeType.COMPOSITE_ID));
							return !isLocked(assocCompositeMo.get(AssocCompositeType.BEGIN_DATE), false, entityLockingDate);
						}
				)
				.get();

		// Updates lockingDateLabel from the destination table selection, using singular messages
		// for one row and plural messages for several.
		dualTablePanel.getDestinationSelectionHandler().addListener(AssocCompositeType.INSTANCE, new MoSelectionListener() {
			@Override
			public void moSelected(ManagedObject assocCompositeMo) {
				// A null row, such as a cleared selection, clears the warning.
				if (assocCompositeMo == null) {
					lockingDateLabel.clear();
					return;
				}
				EntityLockingDate entityLockingDate = dataLockingManager.getCompositeEntityLockingDate(assocCompositeMo.get(AssocCompositeType.COMPOSITE_ID));
				if (isLocked(assocCompositeMo.get(AssocCompositeType.BEGIN_DATE), false, entityLockingDate)) {
					Date lockingDate = entityLockingDate.getDate();
					// The message depends on whether the lock comes from the firm or from the
					// composite; both show the locking date in localised form.
					if (entityLockingDate.isFirm()) {
						lockingDateLabel.warning(ATRResource.getMessage("disclosure.before.firm.locking.date", DateUtils.formatLocalised(lockingDate)),
								IconsResource.getImageIcon("closed"));
					} else if (entityLockingDate.isComposite()) {
						lockingDateLabel.warning(ATRResource.getMessage("disclosure.before.composite.locking.date", DateUtils.formatLocalised(lockingDate)),
								IconsResource.getImageIcon("closed"));
					}
				} else {
					lockingDateLabel.clear();
				}
			}

			@Override
			public void mosSelected(ManagedObject[] assocCompositeMos) {
				// Reports only the latest locking date among the selected rows that are locked;
				// the label is cleared when none is locked.
				EntityLockingDate maxEntityLockingDate = getMaxEntityLockingDate(assocCompositeMos);
				if (maxEntityLockingDate.getDate() != null) {
					if (maxEntityLockingDate.isFirm()) {
						lockingDateLabel.warning(ATRResource.getMessage("disclosures.before.firm.locking.date", DateUtils.formatLocalised(maxEntityLockingDate.getDate())),
								IconsResource.getImageIcon("closed"));
					} else if (maxEntityLockingDate.isComposite()) {
						lockingDateLabel.warning(ATRResource.getMessage("disclosures.before.composite.locking.date", DateUtils.formatLocalised(maxEntityLockingDate.getDate())),
								IconsResource.getImageIcon("closed"));
					}
				} else {
					lockingDateLabel.clear();
				}
			}

			// Latest locking date among the selected associations that are locked
			private EntityLockingDate getMaxEntityLockingDate(ManagedObject[] assocCompositeMos) {
				// Starts from EntityLockingDate.NULL; the loop and the caller treat a null date on
				// the current maximum as no lock found.
				EntityLockingDate maxEntityLockingDate = EntityLockingDate.NULL;
				for (ManagedObject assocCompositeMo : assocCompositeMos) {
					EntityLockingDate entityLockingDate = dataLockingManager.getCompositeEntityLockingDate(assocCompositeMo.get(AssocCompositeType.COMPOSITE_ID));
					// A row is counted only if it is locked and has a locking date. Example:
					// locked rows with composite locks 2019-12 and 2020-06 keep the 2020-06 lock.
					if (isLocked(assocCompositeMo.get(AssocCompositeType.BEGIN_DATE), false, entityLockingDate)
						&& entityLockingDate.getDate() != null
						&& (maxEntityLockingDate.getDate() == null || DateUtils.isAfter(entityLockingDate.getDate(), maxEntityLockingDate.getDate()))) {
						maxEntityLockingDate = entityLockingDate;
					}
				}
				return maxEntityLockingDate;
			}
		});

		// The source association rows are needed by the destination filter built in
		// createDateFiltersPanel.
		DateFiltersPanel dateFiltersPanel = createDateFiltersPanel(dualTablePanel, assocCompositeManager.getSourceAssocMos());
		associationsPanel.add(dateFiltersPanel, BorderLayout.NORTH);
		associationsPanel.add(dualTablePanel, BorderLayout.CENTER);
		// The shared label is moved into the new panel on each rebuild.
		associationsPanel.add(lockingDateLabel, BorderLayout.SOUTH);
	}

	// A missing date counts as locked when a locking date exists, unless null dates are allowed
	private boolean isLocked(Date date, boolean allowNullDate, EntityLockingDate entityLockingDate) {
		// Example: with a locking date of 2020-06 and a null date, the result is true when
		// allowNullDate is false and false when it is true, unless
		// entityLockingDate.isLocked(null) already returns true.
		if (entityLockingDate.isLocked(date)) {
			return true;
		}
		if (allowNullDate) {
			return false;
		}
		return entityLockingDate.getDate() != null && date == null;
	}

	/**
	 * Each call creates its own entity provider and action, so the source and destination popups
	 * each track their own selected row.
	 */
	private CompositeDualJMoPopupMenu getOpenCompositeInPopupMenu() {
		CompositeEntityProvider entityProvider = new CompositeEntityProvider(moSet);
		return new CompositeDualJMoPopupMenu(creatOpenCompositeAction(entityProvider, this), entityProvider);
	}

	/**
	 * Before the toolbar action runs, the clicked row is stored in the provider so getEntityMo can
	 * resolve its portfolio. A null row is ignored and the previous selection is kept.
	 */
	private JMoDualTablePanel.DefaultDualJMoActionInToolbar getOpenCompositeActionInDualTable() {
		CompositeEntityProvider entityProvider = new CompositeEntityProvider(moSet);
		OpenPortfolioFrameAction openCompositeAction = creatOpenCompositeAction(entityProvider, this);
		return new JMoDualTablePanel.DefaultDualJMoActionInToolbar(openCompositeAction) {
			@Override
			public void processBeforeAction(ManagedObject mo) {
				if (mo == null) return;
				entityProvider.setSelected(mo);
			}
		};
	}

	private DateFiltersPanel createDateFiltersPanel(JMoDualTablePanel dualTablePanel, final MoList sourceAssocDisclosureMos) {
		DateFiltersPanel dateFiltersPanel = DateFiltersPanel.initWithLabel(ATRResource.getString("validity.date"), true, DateFiltersPanel.Choice.NONE, moAccess, isRightReadOnly);

		// Changing either the date or the choice refreshes both tables, which reapplies the
		// destination filter below.
		DateFiltersPanel.OnSelectionFunctor dateFiltersSelectionFunctor = dualTablePanel::refreshTables;
		dateFiltersPanel.setOnSelectionDateFunctor(dateFiltersSelectionFunctor);
		dateFiltersPanel.setOnSelectionChoiceFunctor(dateFiltersSelectionFunctor);

		DisclosureDateFilterHandler dateFilterHandler = new DisclosureDateFilterHandler(dateFiltersPanel);
		// Rows in the source association list never appear in the destination table. Every other
		// row passes through a date filter rebuilt from the panel's current state on each call.
		dualTablePanel.getDestinationTable().setFilter(mo -> {
			if (sourceAssocDisclosureMos.contains(mo)) {
				return false;
			} else {
				return dateFilterHandler.getFilter().accept(mo);
			}
		});
		return dateFiltersPanel;
	}

	/**
	 * Creates a CommentAssocType row in moSet only; it is stored on commit. It links the
	 * disclosure to the composite from beginDate with no end date and returns the new id so the
	 * caller can link the local row to it.
	 */
	private Integer addDisclosureAssocInMoSet(Integer disclosureId, Integer entityId, Date beginDate) {
		Integer disclosureAssocId = gipsDisclosureAssocIdProvider.nextId();
		Key disclosureAssocKey = KeyBuilder.createSingle(CommentAssocType.INSTANCE, disclosureAssocId);
		ManagedObject disclosureAssocMo = moSet.create(disclosureAssocKey);
		moSet.update(disclosureAssocMo.getKey(), CommentAssocType.COMMENT_ID, disclosureId);
		moSet.update(disclosureAssocMo.getKey(), CommentAssocType.BEGIN_DATE, beginDate);
		moSet.update(disclosureAssocMo.getKey(), CommentAssocType.END_DATE, null);
		moSet.update(disclosureAssocMo.getKey(), CommentAssocType.ENTITY_ID, entityId);
		moSet.update(disclosureAssocMo.getKey(), CommentAssocType.ENTITY_TYPE_ID, TEntityTypeType.COMPOSITE);

		return disclosureAssocId;
	}

	/**
	 * Uses the first tree node with the given comment id and does nothing when there is none.
	 * forceSelect notifies the selection listeners, which rebuild the right side, before the tree
	 * expands to the node.
	 */
	public void selectComment(Integer commentId) {
		MoList nodes = moSet.getAll(CommentNodeType.INSTANCE, new MoFieldFilter(CommentNodeType.COMMENT_ID, commentId));
		if (nodes.isEmpty()) {
			return;
		}
		ManagedObject commentNodeMo = nodes.get(0);
		selectionHandler.forceSelect(commentNodeMo);
		categoriesAndCommentariesTreePanel.getTreeTable().getRightTable().getTree().expandAndSelect(commentNodeMo.getKey());
	}

	/**
	 * Colours the source table rows of composites that are already associated: blue, or yellow
	 * when selected. Every other colour method returns null.
	 */
	private static class AssocDisclosureStyle implements Style {

		private final boolean isDestinationDisclosure;

		private AssocDisclosureStyle(boolean isDestinationDisclosure) {
			this.isDestinationDisclosure = isDestinationDisclosure;
		}

		@Override
		public Color getForegroundColor(boolean selected) {
			if (!isDestinationDisclosure) return null;

			return selected ? Color.YELLOW : Color.BLUE;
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
			return true;
		}
	}

	/**
	 * Dual table interceptor. It defines the columns of both tables and turns add and remove
	 * requests into changes on local rows and stored associations.
	 */
	private class CompositeSelectionFunctor implements JMoDualTablePanel.AddRemoveInterceptor {

		private final AssocCompositeManager assocCompositeManager;
		private final AssocDisclosureRendererParameters assocDisclosureRendererParameters;

		/**
		 * Snapshot of the associated rows taken by addMos before its loop; addMo reads it, so
		 * addMo must only run after that snapshot.
		 */
		private MoList destinationAssocMos;
		/**
		 * Set when any added composite is skipped for an open-ended association, so one warning is
		 * shown after the whole batch.
		 */
		private boolean hasAssocWithNullEndDate;

		private CompositeSelectionFunctor(AssocCompositeManager assocCompositeManager) {
			this.assocCompositeManager = assocCompositeManager;
			this.assocDisclosureRendererParameters = new AssocDisclosureRendererParameters();
		}

		@Override
		public ObjectType getLeadingObjectType() {
			return AssocCompositeType.INSTANCE;
		}

		@Override
		public void addColumns(JMoTableBuilder builder, boolean isLeftTable) {
			// The source table shows coloured read-only columns. The destination table adds
			// editable dates: begin dates may not be null, end dates may.
			if (isLeftTable) {
				builder.sortOnNextColumn()
						.addColorColumn(AssocCompositeType.NAME, assocDisclosureRendererParameters)
						.addColorColumn(AssocCompositeType.CODE, assocDisclosureRendererParameters)
						.addColorColumn(AssocCompositeType.CURRENCY_ID, assocDisclosureRendererParameters);
			} else {
				builder.sortOnNextColumn()
						.addColumn(AssocCompositeType.NAME)
						.addColumn(AssocCompositeType.CODE)
						.addColumn(AssocCompositeType.CURRENCY_ID)
						.addEditableColumn(AssocCompositeType.BEGIN_DATE, createEditorProvider(AssocCompositeType.BEGIN_DATE, false))
						.addEditableColumn(AssocCompositeType.END_DATE, createEditorProvider(AssocCompositeType.END_DATE, true));
			}
		}

		/**
		 * The cell becomes read-only when the row's begin date is locked for its composite; this
		 * holds for the end date column as well, using that column's null rule. The editor also
		 * pulls dates chosen inside the locked period back to the locking date.
		 */
		private CellEditorProvider createEditorProvider(DateField dateField, boolean allowNullDate) {
			DefaultCellEditorProvider editorProvider = new DefaultCellEditorProvider(dateField) {
				@Override
				public Component getEditor(MoSet moSet, MoSelectionHandler isolatedSelectionHandler,
										   MoDescriptionHandler descriptionHandler) {
					JMoMonthComboBox dateEditor = (JMoMonthComboBox) super.getEditor(moSet, isolatedSelectionHandler, descriptionHandler);

					// The row is captured when the editor is created and used by the listener
					// below.
					ManagedObject assocCompositeMo = isolatedSelectionHandler.getLastSelectedMo(AssocCompositeType.INSTANCE);
					// Reset a date chosen inside the locked period to the locking date
					dateEditor.addActionListener(e -> {
						EntityLockingDate entityLockingDate = dataLockingManager.getCompositeEntityLockingDate(assocCompositeMo.get(AssocCompositeType.COMPOSITE_ID));
						if (isLocked(dateEditor.getDate(), allowNullDate, entityLockingDate)) {
							// Example: with a composite locked until 2020-06, picking 2020-03
							// resets the editor to 2020-06. In the end date column, clearing the
							// date is not reset.
							dateEditor.setDate(entityLockingDate.getDate());
						}
					});
					return dateEditor;
				}
			};
			editorProvider.setReadOnlyProvider(assocCompositeMo -> {
				EntityLockingDate entityLockingDate = dataLockingManager.getCompositeEntityLockingDate(assocCompositeMo.get(AssocCompositeType.COMPOSITE_ID));
				return isLocked(assocCompositeMo.get(AssocCompositeType.BEGIN_DATE), allowNullDate, entityLockingDate);
			});
			return editorProvider;
		}

		@Override
		public boolean isAssociated(ManagedObject assocDisclosureMo) {
			return assocCompositeManager.isDestinationMo(assocDisclosureMo);
		}

		// The new association begins at the latest existing end date or the locking date, whichever is later
		@Override
		public void addMo(ManagedObject localAssocMoToDuplicate) {
			// Composites that already have an association with no end date are skipped and only
			// flagged for the warning. Example: existing end dates of 2019-12 and 2020-09 with a
			// lock at 2020-06 give a begin date of 2020-09.
			Integer compositeId = localAssocMoToDuplicate.get(AssocCompositeType.COMPOSITE_ID);
			Date lastEndDate = null;
			MoList destinationMos = MoUtils.filter(destinationAssocMos, AssocCompositeType.COMPOSITE_ID, compositeId);
			if (!destinationMos.isEmpty()) {
				MoList assocWithNullEndDate = MoUtils.filter(destinationMos, AssocCompositeType.END_DATE, null);
				if (!assocWithNullEndDate.isEmpty()) {
					hasAssocWithNullEndDate = true;
					return;
				}

				// After the null check above, every row here has an end date; element 0 of this
				// ordering is taken as the latest one.
				destinationMos.sort(new MoFieldComparator(AssocCompositeType.END_DATE, false));
				lastEndDate = destinationMos.get(0).get(AssocCompositeType.END_DATE);
			}
			// maxDate picks the later of the latest end date and the composite's locking date.
			lastEndDate = DateUtils.maxDate(lastEndDate, dataLockingManager.getCompositeEntityLockingDate(compositeId).getDate());
			Integer disclosureAssocId = addDisclosureAssocInMoSet(disclosureNodeMo.get(CommentNodeType.COMMENT_ID),
					compositeId, lastEndDate);
			assocCompositeManager.createDestinationMo(localAssocMoToDuplicate, disclosureAssocId, lastEndDate);
		}

		@Override
		public void removeMo(ManagedObject assocDisclosureMo) {
			// Deletes the local row and its linked comment association together, and only when the
			// link resolves; otherwise nothing is deleted.
			ManagedObject gipsAssocMo = MoLinkUtils.findTargetMo(assocDisclosureMo, AssocCompositeType.DISCLOSURE_ASSOC_ID, moSet);
			if (gipsAssocMo != null) {
				moSet.delete(assocDisclosureMo.getKey());
				moSet.delete(gipsAssocMo.getKey());
			}
		}

		@Override
		public void addMos(ManagedObject[] mos) {
			// Resets the flag per batch so a warning from an earlier add is not repeated.
			hasAssocWithNullEndDate = false;
			destinationAssocMos = assocCompositeManager.getDestinationAssocMos();
			for (ManagedObject mo : mos) {
				addMo(mo);
			}
			if (hasAssocWithNullEndDate) {
				 JOptionPane.showMessageDialog(ByDisclosureAssociationPanel.this,
						 	Message.warning("msg.gips.association.nullEndDate"), ATRResource.getString("answer.message.title"), JOptionPane.WARNING_MESSAGE);
			}
			 // Recomputed after the batch so the source table colouring matches the new
			 // associations.
			 assocDisclosureRendererParameters.setDestinationDisclosureIds(MoUtils.getValues(assocCompositeManager.getDestinationAssocMos(), AssocCompositeType.COMPOSITE_ID));
			entitySelectionHandler.forceSelect(disclosureNodeMo);
		}

		@Override
		public void removeMos(ManagedObject[] mos) {
			for (ManagedObject mo : mos) {
				removeMo(mo);
			}
			// Same refresh as after an add, so removed composites lose their colouring.
			assocDisclosureRendererParameters.setDestinationDisclosureIds(MoUtils.getValues(assocCompositeManager.getDestinationAssocMos(), AssocCompositeType.COMPOSITE_ID));
		}

		/**
		 * Holds the composite ids currently associated with the disclosure. It is filled in the
		 * constructor and replaced after each add or remove batch.
		 */
		private class AssocDisclosureRendererParameters implements RendererParameters {

			private List<Integer> destinationDisclosureIds;

			void setDestinationDisclosureIds(List<Integer> destinationDisclosureIds) {
				this.destinationDisclosureIds = destinationDisclosureIds;
			}

			@Override
			public Style getStyle(ManagedObject assocDisclosureMo) {
				// Membership is tested by composite id, so every row of an associated composite is
				// coloured.
				boolean isDestinationDisclosure = destinationDisclosureIds.contains(assocDisclosureMo.get(AssocCompositeType.COMPOSITE_ID));
				return new AssocDisclosureStyle(isDestinationDisclosure);
			}

			private AssocDisclosureRendererParameters() {
				destinationDisclosureIds = MoUtils.getValues(assocCompositeManager.getDestinationAssocMos(), AssocCompositeType.COMPOSITE_ID);
			}
		}
	}

	/**
	 * Builds a fresh begin and end date filter from the panel's current state each time getFilter
	 * is called.
	 */
	private static class DisclosureDateFilterHandler {

		private final DateFiltersPanel dateFiltersPanel;

		private DisclosureDateFilterHandler(DateFiltersPanel dateFiltersPanel) {
			this.dateFiltersPanel = dateFiltersPanel;
		}

		public MoFilter getFilter() {
			DisclosureDateFiltersVisitor visitorDisclosure = new DisclosureDateFiltersVisitor(AssocCompositeType.BEGIN_DATE, AssocCompositeType.END_DATE);
			dateFiltersPanel.visit(visitorDisclosure);
			return visitorDisclosure.getFilter();
		}
	}

	/**
	 * Takes the portfolio open action from the repository, configures it for GIPS, and starts it
	 * disabled. The popup menu enables it once a row is selected.
	 */
	private OpenPortfolioFrameAction creatOpenCompositeAction(EntityProvider entityProvider, JComponent parent) {

		OpenPortfolioFrameAction openCompositeCharacAction = (OpenPortfolioFrameAction) OpenFrameActionCreatorRepository.getOpenFrameAction(entityProvider,
				selectionHandler, moAccess, moSet, parent, ActionPropertiesProvider.NULL);
		OpenPortfolioFrameAction.initForGips(openCompositeCharacAction, moAccess);
		openCompositeCharacAction.setEnabled(false);
		return openCompositeCharacAction;
	}

	/**
	 * Popup with a single open-composite action. setSelectedMo enables it only for a non-null row
	 * and stores that row in the provider.
	 */
	private static class CompositeDualJMoPopupMenu extends DualJMoPopupMenu {

		private final OpenPortfolioFrameAction openGipsCharacAction;
		private final CompositeEntityProvider entityProvider;

		private CompositeDualJMoPopupMenu(OpenPortfolioFrameAction openGipsCharacAction, CompositeEntityProvider entityProvider) {
			super();
			this.entityProvider = entityProvider;
			this.openGipsCharacAction = openGipsCharacAction;
			add(openGipsCharacAction);
		}

		@Override
		public void setSelectedMo(ManagedObject assocCompoMo) {
			openGipsCharacAction.setEnabled(assocCompoMo != null);
			entityProvider.setSelected(assocCompoMo);
		}
	}

	/**
	 * Maps the selected local row to its portfolio through the COMPOSITE_ID link in moSet; it
	 * returns null when no row is selected.
	 */
	private static class CompositeEntityProvider implements EntityProvider {

		private ManagedObject assocCompoMo;
		private final MoSet moSet;

		private CompositeEntityProvider(MoSet moSet) {
			this.moSet = moSet;
		}

		@Override
		public ManagedObject getEntityMo() {
			if (assocCompoMo == null) return null;
			return MoLinkUtils.findTargetMo(assocCompoMo, AssocCompositeType.COMPOSITE_ID, moSet);
		}

		@Override
		public ObjectType getObjectType() {
			return PortfolioType.INSTANCE;
		}

		public void setSelected(ManagedObject assocCompoMo) {
			this.assocCompoMo = assocCompoMo;
		}
	}

	private ActionConverter createAuditActionConverter() {
		return new AuditAssocActionConverter();
	}

	/**
	 * Action for the tree's audit column. Disclosures with audit rows get an icon, and processing
	 * one opens the audit dialog for its composite associations.
	 */
	private class AuditAssocActionConverter implements ActionConverter {

		private final String entityLabel;

		/**
		 * Turns an audit row into a composite name through its association's ENTITY_ID.
		 */
		private final MoStringifier entityStringifier = (auditMo, moSet) -> {
			ManagedObject assocMo = MoLinkUtils.findTargetMo(auditMo, CommentAssocAuditType.COMMENT_ASSOC_ID, moSet);
			Integer compositeId = assocMo.get(CommentAssocType.ENTITY_ID);
			return AssocCompositeManager.getPortfName(moSet, compositeId);
		};

		private AuditAssocActionConverter() {
			entityLabel = descriptionHandler.getName(GipsCompositeType.INSTANCE);
		}

		@Override
		public void process(ManagedObject disclosureNodeMo) {
			// The busy state is set inside try and finally so it is switched off even if building
			// the dialog throws.
			GUIUtils.busyOn(ByDisclosureAssociationPanel.this);
			try {
				Integer disclosureId = disclosureNodeMo.get(CommentNodeType.COMMENT_ID);
				MoList assocMosForEntity = moSet.getAll(CommentAssocType.INSTANCE,
						new AndFilter(
								new MoFieldFilter(CommentAssocType.COMMENT_ID, disclosureId),
								new MoFieldFilter(CommentAssocType.ENTITY_TYPE_ID, TEntityTypeType.COMPOSITE)
						));
				// A disclosure without composite associations opens no dialog.
				if (assocMosForEntity.isEmpty()) return;

				GipsDisclosureAssocAuditPanel disclosureAssocAuditPanel = new GipsDisclosureAssocAuditPanel(moSet, moAccess, selectionHandler,
						assocMosForEntity, entityLabel, entityStringifier, getAssocConstraint());

				ManagedObject disclosureMo = moSet.findMo(KeyBuilder.createSingle(CommentType.INSTANCE, disclosureId));
				// The disclosure's EXT_CODE is passed to the audit dialog.
				new DefaultAuditDialog(CommentAssocType.INSTANCE, disclosureMo.get(CommentType.EXT_CODE), disclosureAssocAuditPanel, ByDisclosureAssociationPanel.this, moAccess).setVisible(true);
			} finally {
				GUIUtils.busyOff(ByDisclosureAssociationPanel.this);
			}
		}

		@Override
		public boolean hasAction(ManagedObject disclosureNodeMo) {
			return hasAudit(disclosureNodeMo);
		}

		@Override
		public boolean isEnabled(ManagedObject disclosureNodeMo) {
			return true;
		}

		@Override
		public boolean isVisible(ManagedObject disclosureNodeMo) {
			return true;
		}

		@Override
		public String getToolTip(ManagedObject disclosureNodeMo) {
			return null;
		}

		@Override
		public ImageIcon toIcon(ManagedObject disclosureNodeMo) {
			if (hasAudit(disclosureNodeMo)) {
				return IconsResource.getImageIcon("audit.blue.12");
			}
			return null;
		}

		@Override
		public MoStringifier getStringifier() {
			// The column's text form is TRUE or FALSE, based on the same audit test as the icon.
			return (mo, moSet) -> hasAudit(mo) ? "TRUE" : "FALSE";
		}

		/**
		 * Collects the ids of the disclosure's composite associations, then checks whether any
		 * audit row refers to one of them. hasAction and toIcon each run both scans on every call.
		 */
		private boolean hasAudit(ManagedObject disclosureNodeMo) {
			MoList assocMosForEntity = moSet.getAll(CommentAssocType.INSTANCE,
					new AndFilter(
							new MoFieldFilter(CommentAssocType.COMMENT_ID, disclosureNodeMo.get(CommentNodeType.COMMENT_ID)),
							new MoFieldFilter(CommentAssocType.ENTITY_TYPE_ID, TEntityTypeType.COMPOSITE)
					));

			List<Integer> ids = MoUtils.getValues(assocMosForEntity, CommentAssocType.ID);

			return !moSet.getAll(CommentAssocAuditType.INSTANCE, new InMoFilter(CommentAssocAuditType.COMMENT_ASSOC_ID, ids)).isEmpty();
		}
	}
}

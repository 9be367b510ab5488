/*
 * Builds a Swing panel that shows one GIPS firm and its composite tree as a tree table. Each node
 * has an audit button that opens the history of its disclosure associations, and the toolbar and
 * popup menu hold open-frame and impact-setting actions. The constructor stores its inputs, then
 * loadData fills a private MoSet with generated firm-and-composite nodes before createLayout
 * builds the hierarchy, table and toolbar. That order is required because every layout step reads
 * localMoSet. Tree nodes live only in localMoSet, while disclosure associations and their audit
 * rows are always looked up in the main MoSet. The shared selection handler drives selection,
 * enabling and the audit dialog.
 */
package com.brabetor.client.reporting.disclosures.entityassociation.bycomposite;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.ActionPropertiesProvider;
import com.brabetor.client.actions.OpenFrameActionCreatorRepository;
import com.brabetor.client.actions.portfolio.OpenPortfolioFrameAction;
import com.brabetor.client.audit.DefaultAuditDialog;
import com.brabetor.client.audit.GipsDisclosureAssocAuditPanel;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.hierarchy.DefaultSorter;
import com.brabetor.core.mo.hierarchy.HierarchyAssocType;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyRootType;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.rights.Access;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.util.ids.IdCreator;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.gui.mo.jtree.actions.SearchMoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.table.renderers.ActionConverter;
import com.brabetor.gui.mo.table.treetable.JMoTreeTableBuilder;
import com.brabetor.gui.mo.table.treetable.JTreeTableScrollPane;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.comments.CommentAssocAuditType;
import com.brabetor.metamodel.comments.CommentAssocType;
import com.brabetor.metamodel.comments.CommentType;
import com.brabetor.metamodel.gips.FirmAndCompositeType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.util.Collections;
import java.util.List;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * Panel for one firm; every field except the tree pieces is supplied by the six-argument
 * constructor and kept for the panel's life.
 */
class FirmAndCompositeAssocPanel extends JPanel {
	/**
	 * Caller's set; source of composites, disclosure associations and audit rows, and never
	 * modified here.
	 */
	private MoSet mainMoSet;
	private MoAccess moAccess;
	private MoSelectionHandler selectionHandler;
	private ManagedObject firmMo;
	/**
	 * Callback that performs the impact setting once the user confirms it.
	 */
	private ActionFunctor actionFunctor;
	private Constraint auditConstraint;

	private HierarchyManager hierarchyManager;
	private JTreeTableScrollPane treeTablePanel;
	/**
	 * Panel-owned set holding portfolios, the firm, generated nodes, the hierarchy root and the
	 * root associations.
	 */
	private MoSet localMoSet;

	FirmAndCompositeAssocPanel(ManagedObject firmMo, MoSet moSet, MoSelectionHandler selectionHandler,
							   MoAccess moAccess, ActionFunctor actionFunctor, Constraint auditConstraint) {
		this.moAccess = moAccess;
		this.mainMoSet = moSet;
		this.selectionHandler = selectionHandler;
		this.firmMo = firmMo;
		this.actionFunctor = actionFunctor;
		this.auditConstraint = auditConstraint;
		// Must run before createLayout, because building the root and hierarchy reads localMoSet.
		loadData();

		createLayout();
	}

	/**
	 * Leaves every field null and adds no components.
	 */
	FirmAndCompositeAssocPanel() {
	}

	/**
	 * Looks up the generated node whose COMPOSITE_ID matches and selects it in both the selection
	 * handler and the tree. Unknown or null IDs return silently; only the first match is used.
	 */
	public void selectComposite(Integer compositeId) {
		final MoList nodes = localMoSet.getAll(FirmAndCompositeType.INSTANCE,
				new MoFieldFilter(FirmAndCompositeType.COMPOSITE_ID, compositeId));
		if (nodes.isEmpty()) {
			return;
		}
		selectionHandler.forceSelect(nodes.get(0));
		treeTablePanel.getRightTable().getTree().selectNode(nodes.get(0));
	}

	private void loadData() {
		// Produces a flat list of generated nodes: the firm node first, then every composite
		// reachable from a top-level composite, depth first.
		final MoList compositeAndFirmMos = FirmAndCompositeProvider.init(mainMoSet, firmMo)
				.getCompositeAndFirmMos();
		// The local set combines every portfolio of the main set, the firm object and the
		// generated nodes, and it is the set the tree, search and open-frame actions read.
		MoSetBuilder moSetBuilder = MoSetBuilder.init(mainMoSet.getCurrentLocale())
				.addAll(mainMoSet.getAll(PortfolioType.INSTANCE))
				.addAll(Collections.singletonList(firmMo))
				.addAll(compositeAndFirmMos);

		localMoSet = moSetBuilder.getMoSet();
	}

	private void createLayout() {
		setLayout(new BorderLayout());

		// The root and its associations must exist in localMoSet before the hierarchy manager is
		// built on them, and the manager must exist before the tree table.
		final ManagedObject rootMo = createRootAssociations();
		createHierarchyManager(rootMo);

		createTreeTableScrollPane();

		// The toolbar comes from the tree table, so createTreeTableScrollPane must run first.
		add(createToolbarAndMenu(), BorderLayout.NORTH);
		add(treeTablePanel, BorderLayout.CENTER);
	}

	private void createTreeTableScrollPane() {
		// Column 0 shows the node name and column 1 is the audit button column driven by
		// AuditAssocActionConverter.
		treeTablePanel = JMoTreeTableBuilder.init(localMoSet, hierarchyManager, FirmAndCompositeType.INSTANCE,
				false, moAccess.getDescriptionHandler(), selectionHandler)
				.addColumn(FirmAndCompositeType.NAME)
				.addButtonColumn(ATRResource.getString("Abbreviation.History"), ATRResource.getString("btn.audit"), createAuditActionConverter())
				.useObjectTypeRenderer(FirmAndCompositeType.INSTANCE, new TreeItemRenderer())
				.setScrollable(false)
				.getTreeTable();
		TableUtils.resizeColumn(treeTablePanel.getRightTable(), 0, 230);
		TableUtils.resizeIconColumn(treeTablePanel.getRightTable(), 1);
		treeTablePanel.setName("treeTableFirmComposite");
		treeTablePanel.getRightTable().getTree().expandAtLevel(1);
	}

	private ManagedObject createRootAssociations() {
		// Synthetic hierarchy root; it is not a firm-and-composite node and never appears as a
		// data row.
		ManagedObject rootMo = HierarchyRootType.createRoot("root", -10000);
		// reset replaces any hierarchy root already in the set, so the set holds exactly this
		// root.
		localMoSet.reset(new ObjectType[]{HierarchyRootType.INSTANCE}, Collections.singletonList(rootMo));

		// Only the firm node is built with a null PARENT_ID by the provider, so in practice this
		// yields one node.
		final MoList rootAssocMos = localMoSet.getAll(FirmAndCompositeType.INSTANCE,
				new IsNullFilter(FirmAndCompositeType.PARENT_ID));

		MoList moToAdd = new MoList();
		// Each top-level node is tied to the root through an association object. Deeper nodes are
		// linked through PARENT_ID, declared in createHierarchyManager.
		for (ManagedObject rootAssocMo : rootAssocMos) {
			Integer id = rootAssocMo.get(FirmAndCompositeType.ID);

			ManagedObject associationMo = HierarchyAssocType.createAssociation(id, rootMo);
			moToAdd.add(associationMo);
		}
		localMoSet.reset(new ObjectType[]{HierarchyAssocType.ASSOCIATION_TYPE}, moToAdd);
		return rootMo;
	}

	private void createHierarchyManager(ManagedObject rootMo) {
		// Two link kinds are declared: root to node through the association objects, and node to
		// node through ID and PARENT_ID. Both levels are sorted by description.
		hierarchyManager = HierarchyManagerBuilder.init(localMoSet)
				.declareHierarchyAssocType(HierarchyRootType.ID, FirmAndCompositeType.ID)
				.declare(FirmAndCompositeType.ID, FirmAndCompositeType.PARENT_ID)
				.registerSorter(HierarchyRootType.INSTANCE, DefaultSorter.init(localMoSet, moAccess.getDescriptionHandler()))
				.registerSorter(FirmAndCompositeType.INSTANCE, DefaultSorter.init(localMoSet, moAccess.getDescriptionHandler()))
				.get(rootMo);
	}

	private JToolBar createToolbarAndMenu() {
		JToolBar treeToolBar = treeTablePanel.getDefaultTreeToolBar();
		treeToolBar.addSeparator();

		final OpenPortfolioFrameAction action = createOpenGipsCharacAction();
		final MoOpenFrameAction openFirmCharacAction = createOpenFirmCharacAction();
		final MoAction impactSettingAction = new ImpactSettingMoAction(selectionHandler);
		treeToolBar.add(new SearchMoAction(new SearchMoAction.Context(treeTablePanel.getRightTable().getTree(), hierarchyManager, localMoSet, 
				moAccess.getDescriptionHandler()), FirmAndCompositeType.INSTANCE, this))
					.setName("searchCompositeBtn");
		treeToolBar.add(action)
				.setName("openGipsCharacBtn");
		treeToolBar.add(openFirmCharacAction)
				.setName("openFirmCharacBtn");
		treeToolBar.add(impactSettingAction)
				.setName("impactSettingBtn");

		// The same action instances go into toolbar and popup, so their enabled state stays
		// identical in both.
		JMoPopupMenu popupMenu = JMoPopupMenu.getDefaultTreeTablePopupMenu(treeTablePanel.getRightTable(), null, null, null, true);
		popupMenu.addSeparator();
		popupMenu.add(action);
		popupMenu.add(openFirmCharacAction);
		popupMenu.add(impactSettingAction);
		treeTablePanel.getRightTable().setPopupMenu(popupMenu);

		return treeToolBar;
	}

	private MoOpenFrameAction createOpenFirmCharacAction() {
		// Opens the frame for the firm referenced by the selected node's FIRM_ID.
		final MoOpenFrameAction openFirmCharacAction = OpenFrameActionCreatorRepository.getOpenFrameAction(FirmAndCompositeType.FIRM_ID,
				selectionHandler, moAccess, localMoSet, this, ActionPropertiesProvider.NULL);
		openFirmCharacAction.setEnabled(false);
		// Enabled only for the root firm node (null PARENT_ID), the only node built with a
		// FIRM_ID.
		selectionHandler.addListener(FirmAndCompositeType.INSTANCE,
				(MoSingleSelectionListener) mo -> openFirmCharacAction
						.setEnabled(mo != null && mo.get(FirmAndCompositeType.PARENT_ID) == null));
		openFirmCharacAction.setEnabled(false);
		return openFirmCharacAction;
	}

	private OpenPortfolioFrameAction createOpenGipsCharacAction() {
		// The cast relies on the repository returning an OpenPortfolioFrameAction for
		// COMPOSITE_ID; any other type throws ClassCastException here.
		final OpenPortfolioFrameAction openCompositeCharacAction = (OpenPortfolioFrameAction) OpenFrameActionCreatorRepository.getOpenFrameAction(
				FirmAndCompositeType.COMPOSITE_ID, selectionHandler, moAccess, localMoSet, this, ActionPropertiesProvider.NULL);
		OpenPortfolioFrameAction.initForGips(openCompositeCharacAction, moAccess);
		openCompositeCharacAction.setEnabled(false);
		return openCompositeCharacAction;
	}

	/**
	 * Receives the entity ID and the entity type ID (firm or composite) of the node chosen for
	 * impact setting.
	 */
	public interface ActionFunctor {
		void processImpactSetting(final Integer entityId, final Integer entityTypeId);
	}

	/**
	 * Toolbar and popup action that hands the selected node's entity to actionFunctor after a
	 * confirmation dialog.
	 */
	private class ImpactSettingMoAction extends MoAction {

		private ImpactSettingMoAction(final MoSelectionHandler selectionHandler) {
			super(FirmAndCompositeType.INSTANCE, selectionHandler, Access.FULL);
			putValue(Action.SMALL_ICON, IconsResource.getImageIcon("gips.impactChildren"));
			putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("gips.setting.impact.children"));
			putValue(Action.NAME, ATRResource.getString("gips.setting.impact.children"));

			// The listener enables the action for any selection. specificallyEnabled adds the
			// child and disclosure checks.
			selectionHandler.addListener(FirmAndCompositeType.INSTANCE, (MoSingleSelectionListener) mo -> setEnabled(mo != null));
		}

		@Override
		public void actionPerformed() {
			final ManagedObject selectedNodeMo = selectionHandler.getLastSelectedMo(FirmAndCompositeType.INSTANCE);
			if (selectedNodeMo == null){
				return;
			}

			impactSetting(selectedNodeMo);
		}

		@Override
		protected boolean specificallyEnabled() {
			final ManagedObject selectedNodeMo = selectionHandler.getLastSelectedMo(FirmAndCompositeType.INSTANCE);
			if (selectedNodeMo == null){
				return false;
			}

			final Integer selectedEntityId = getSelectedEntityId(selectedNodeMo);
			final Integer selectedEntityTypeId = getSelectedEntityTypeId(selectedNodeMo);
			// For example, a firm node with two composites and at least one CommentAssoc whose
			// ENTITY_ID is the firm ID and type is FIRM returns true. A leaf composite returns
			// false even if it has disclosures.
			return hasChildren(selectedNodeMo) && hasDisclosureAssociated(selectedEntityId, selectedEntityTypeId);
		}

		private boolean hasChildren(ManagedObject nodeMo) {
			// Children are matched on the node's generated ID, not on its composite ID, because
			// PARENT_ID holds generated IDs.
			MoList childrenMos = localMoSet.getAll(FirmAndCompositeType.INSTANCE,
					new MoFieldFilter(FirmAndCompositeType.PARENT_ID, nodeMo.get(FirmAndCompositeType.ID)));

			return !childrenMos.isEmpty();
		}

		private boolean hasDisclosureAssociated(final Integer selectedEntityId, final Integer selectedEntityTypeId) {
			return !getDisclosureAssociated(selectedEntityId, selectedEntityTypeId).isEmpty();
		}

		private MoList getDisclosureAssociated(Integer entityId, Integer entityTypeId) {
			// Searches the main set, since comment associations are not copied into localMoSet.
			return mainMoSet.getAll(CommentAssocType.INSTANCE,
					new AndFilter(new MoFieldFilter(CommentAssocType.ENTITY_ID, entityId),
							new MoFieldFilter(CommentAssocType.ENTITY_TYPE_ID, entityTypeId)
					));
		}

		private void impactSetting(ManagedObject selectedNodeMo) {
			int choice = JOptionPane.showConfirmDialog(FirmAndCompositeAssocPanel.this,
					ATRResource.getString("gips.association.disclosure.delete"),
					ATRResource.getString("answer.message.title"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

			// Only an explicit Yes calls the functor; No or closing the dialog does nothing.
			if (choice == JOptionPane.YES_OPTION) {
				final Integer selectedEntityId = getSelectedEntityId(selectedNodeMo);
				final Integer selectedEntityTypeId = getSelectedEntityTypeId(selectedNodeMo);
				actionFunctor.processImpactSetting(selectedEntityId, selectedEntityTypeId);
			}
		}
	}

	/**
	 * A firm node with FIRM_ID 7 maps to (7, FIRM) through getSelectedEntityId and this method; a
	 * composite node with COMPOSITE_ID 42 maps to (42, COMPOSITE).
	 */
	public static Integer getSelectedEntityTypeId(final ManagedObject firmAndCompositeMo) {
		if (FirmAndCompositeType.isFirm(firmAndCompositeMo)) {
			return TEntityTypeType.FIRM;
		}
		return TEntityTypeType.COMPOSITE;
	}

	public static Integer getSelectedEntityId(final ManagedObject firmAndCompositeMo) {
		if (FirmAndCompositeType.isFirm(firmAndCompositeMo)) {
			return firmAndCompositeMo.get(FirmAndCompositeType.FIRM_ID);
		}
		return firmAndCompositeMo.get(FirmAndCompositeType.COMPOSITE_ID);
	}


	/**
	 * Turns the firm and the composite parent links into generated tree nodes. All IDs come from
	 * one IdCreator, so each call to getCompositeAndFirmMos draws fresh IDs for every node.
	 */
	private static class FirmAndCompositeProvider {
		private final ReadOnlyMoSet localMoSet;
		private final ManagedObject firmMo;
		private final IdCreator idCreator;

		private FirmAndCompositeProvider(ReadOnlyMoSet localMoSet, ManagedObject firmMo) {
			this.localMoSet = localMoSet;
			this.firmMo = firmMo;
			this.idCreator = new IdCreator();
		}

		public static FirmAndCompositeProvider init(ReadOnlyMoSet localMoSet, ManagedObject firmMo) {
			return new FirmAndCompositeProvider(localMoSet, firmMo);
		}

		public MoList getCompositeAndFirmMos(){
			MoList firmAndCompositeMos = new MoList();
			// The firm node's ID is drawn first so that each top-level composite can point to it.
			int rootFirmAndCompositeId = idCreator.nextId();

			ManagedObject rootFirmAndCompositeMo = ManagedObjectBuilder.init(FirmAndCompositeType.INSTANCE)
					.set(FirmAndCompositeType.ID, rootFirmAndCompositeId)
					.set(FirmAndCompositeType.PARENT_ID, (Integer) null)
					.set(FirmAndCompositeType.FIRM_ID, firmMo.get(GipsFirmType.ID))
					.set(FirmAndCompositeType.NAME, firmMo.get(GipsFirmType.NAME))
					.getMo();

			firmAndCompositeMos.add(rootFirmAndCompositeMo);

			// Top-level composites are those with no parent composite; each becomes a child of the
			// firm node.
			MoList rootCompositeMos = localMoSet.getAll(GipsCompositeType.INSTANCE,
					new IsNullFilter(GipsCompositeType.PARENT_COMPOSITE_PORTF_ID));
			for (ManagedObject rootCompositeMo : rootCompositeMos) {
				createFirmAndCompositeMo(rootCompositeMo, rootFirmAndCompositeId, idCreator, firmAndCompositeMos);
			}

			return firmAndCompositeMos;
		}

		private void createFirmAndCompositeMo(ManagedObject compositeMo, int firmAndCompositeParentId,
											  IdCreator idCreator, MoList firmAndCompositeMos) {
			// The ID is drawn before recursing so that children can reference it. If IDs f, a and
			// b are drawn in order for firm F, composite A and A's child B, then A's parent is f
			// and B's parent is a.
			int currentId = idCreator.nextId();
			final Integer compositeId = compositeMo.get(GipsCompositeType.ID);
			// The node's name is taken from the portfolio sharing the composite's ID.
			ManagedObject portfMo = localMoSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, compositeId));
			// When that portfolio is absent, a placeholder is built only to supply a name such as
			// the restricted label followed by " [42]"; it is not added to any set.
			if (portfMo == null) {
				portfMo = ManagedObjectBuilder.init(PortfolioType.INSTANCE)
						.set(PortfolioType.NAME, ATRResource.getString("group.management.restricted") + " [" + compositeId +"]")
						.getMo();
			}

			ManagedObject firmAndCompositeMo = ManagedObjectBuilder.init(FirmAndCompositeType.INSTANCE)
					.set(FirmAndCompositeType.ID, currentId)
					.set(FirmAndCompositeType.PARENT_ID, firmAndCompositeParentId)
					.set(FirmAndCompositeType.COMPOSITE_ID, compositeId)
					.set(FirmAndCompositeType.NAME, portfMo.get(PortfolioType.NAME))
					.getMo();

			firmAndCompositeMos.add(firmAndCompositeMo);

			// Recursion follows PARENT_COMPOSITE_PORTF_ID links down to composites with no
			// children.
			MoList childrenMos = localMoSet.getAll(GipsCompositeType.INSTANCE,
					new MoFieldFilter(GipsCompositeType.PARENT_COMPOSITE_PORTF_ID, compositeId));
			for (ManagedObject childrenMo : childrenMos) {
				createFirmAndCompositeMo(childrenMo, currentId, idCreator, firmAndCompositeMos);
			}
		}
	}

	/**
	 * Chooses node icons; the font and colour methods return null.
	 */
	private static class TreeItemRenderer implements JMoTreeBuilder.ItemRenderer {
		@Override
		public ImageIcon getIcon(ManagedObject mo, boolean selected, boolean expanded, boolean leaf) {
			// A null PARENT_ID marks the firm node; every other node is a composite.
			if (mo.get(FirmAndCompositeType.PARENT_ID) == null) {
				return IconRepository.FIRM_ICON;
			} else {
				return IconRepository.GIPS_ICON_ONE_LETTER;
			}
		}

		@Override
		public Font getFont(Font defaultFont, ManagedObject mo, boolean selected, boolean expanded, boolean leaf) {
			return null;
		}

		@Override
		public Color getTextColor(ManagedObject mo, boolean selected, boolean expanded, boolean leaf) {
			return null;
		}
	}

	// =============== disclosure audit action ==================
	private ActionConverter createAuditActionConverter() {
		return new AuditAssocActionConverter();
	}

	/**
	 * Drives the audit button column. The button appears only on nodes whose disclosure
	 * associations have audit rows, and clicking it opens the audit dialog for those associations.
	 */
	private class AuditAssocActionConverter implements ActionConverter {
		private final MoStringifier entityStringifier;
		private final String entityLabel;

		private AuditAssocActionConverter() {
			final MoStringifier assocStringifier = TypeStringifiers.getStringifier(CommentAssocType.INSTANCE);
			// Labels each audit row with the text of the association it points to through
			// COMMENT_ASSOC_ID.
			this.entityStringifier = (auditMo, moSet) -> {
				final ManagedObject assocMo = MoLinkUtils.findTargetMo(auditMo,
						CommentAssocAuditType.COMMENT_ASSOC_ID, moSet);
				return assocStringifier.toString(assocMo, moSet);
			};
			this.entityLabel = moAccess.getDescriptionHandler().getName(CommentType.INSTANCE);
		}

		@Override
		public void process(ManagedObject firmCompositeNodeMo) {
			// The finally block turns the busy state off again after an early return, a normal
			// close or an exception.
			GUIUtils.busyOn(FirmAndCompositeAssocPanel.this);
			try {
				final MoList assocMosForEntity = mainMoSet.getAll(CommentAssocType.INSTANCE,
						new AndFilter(
								new MoFieldFilter(CommentAssocType.ENTITY_ID, getSelectedEntityId(firmCompositeNodeMo)),
								new MoFieldFilter(CommentAssocType.ENTITY_TYPE_ID, getSelectedEntityTypeId(firmCompositeNodeMo))));
				// Nodes with no associations in the main set open nothing.
				if (assocMosForEntity.isEmpty()) {
					return;
				}

				final GipsDisclosureAssocAuditPanel disclosureAssocAuditPanel = new GipsDisclosureAssocAuditPanel(mainMoSet, moAccess, selectionHandler,
						assocMosForEntity, entityLabel, entityStringifier, auditConstraint);
				// open disclosure audit dialog ...
				final String title = TypeStringifiers.getStringifier(FirmAndCompositeType.INSTANCE)
						.toString(firmCompositeNodeMo, mainMoSet);
				new DefaultAuditDialog(CommentAssocType.INSTANCE, title, disclosureAssocAuditPanel,
						FirmAndCompositeAssocPanel.this, moAccess).setVisible(true);
			} finally {
				GUIUtils.busyOff(FirmAndCompositeAssocPanel.this);
			}
		}

		@Override
		public boolean hasAction(ManagedObject firmCompoNodeMo) {
			return hasAudit(firmCompoNodeMo);
		}

		@Override
		public boolean isEnabled(ManagedObject firmCompoNodeMo) {
			return true;
		}

		@Override
		public boolean isVisible(ManagedObject firmCompoNodeMo) {
			return true;
		}

		@Override
		public String getToolTip(ManagedObject firmCompoNodeMo) {
			return null;
		}

		@Override
		public ImageIcon toIcon(ManagedObject firmCompoNodeMo) {
			// The blue audit icon is returned only for nodes with audit rows; other nodes get
			// null.
			if (hasAudit(firmCompoNodeMo)) {
				return IconsResource.getImageIcon("audit.blue.12");
			}
			return null;
		}

		@Override
		public MoStringifier getStringifier() {
			// The cell text is "TRUE" or "FALSE" from the same audit check used for the icon.
			return (mo, moSet) -> hasAudit(mo) ? "TRUE" : "FALSE";
		}

		/**
		 * Works in two steps: first it collects the node's disclosure associations in the main
		 * set, then it checks for any audit row that references one of their IDs.
		 */
		private boolean hasAudit(ManagedObject firmCompoNodeMo) {
			final MoList assocMosForEntity = mainMoSet.getAll(CommentAssocType.INSTANCE,
					new AndFilter(
							new MoFieldFilter(CommentAssocType.ENTITY_ID, getSelectedEntityId(firmCompoNodeMo)),
							new MoFieldFilter(CommentAssocType.ENTITY_TYPE_ID, getSelectedEntityTypeId(firmCompoNodeMo))));
			final List<Integer> ids = MoUtils.getValues(assocMosForEntity, CommentAssocType.ID);
			return !mainMoSet.getAll(CommentAssocAuditType.INSTANCE, new InMoFilter(CommentAssocAuditType.COMMENT_ASSOC_ID, ids)).isEmpty();
		}
	}
}

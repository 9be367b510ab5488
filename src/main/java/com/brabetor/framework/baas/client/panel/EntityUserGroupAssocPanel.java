/*
 * A Swing panel for assigning portfolios to the users and groups of one chosen entity. loadData
 * fills a single shared MoSet, and the entity combo box, user tree and portfolio dual table all
 * read that set and are linked by one MoSelectionHandler. Choosing an entity filters the tree.
 * Choosing a user module in the tree recomputes the portfolios inherited from its ancestor groups
 * and refreshes the dual tables. Adding or removing a portfolio creates or deletes user-data rows
 * in the MoSet for the selected user module and, recursively, all its child modules; isModified
 * and commit then report and persist those pending changes.
 */
package com.brabetor.framework.baas.client.panel;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.AuditCommentFunctor;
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
import com.brabetor.core.mo.hierarchy.HierarchyAssocType;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyRootType;
import com.brabetor.core.mo.hierarchy.StringifierSorter;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.Utils;
import com.brabetor.framework.baas.client.AASIcons;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.jtree.DefaultMoTreeModel;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.gui.mo.jtree.JMoTreePanel;
import com.brabetor.gui.mo.jtree.actions.SearchMoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.dualtable.JMoDualTablePanel;
import com.brabetor.gui.mo.table.dualtable.JMoDualTablePanelBuilder;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechBrabetorModuleType;
import com.brabetor.metamodel.tech.TechEntityType;
import com.brabetor.metamodel.tech.TechUserDataType;
import com.brabetor.metamodel.tech.TechUserModuleType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TFrequencyLgType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToolBar;

 /**
 * Panel used to associate portfolios to the users and groups of an entity.
 */
public class EntityUserGroupAssocPanel extends AbstractJMoPanel {

	/**
	 * Supplies the queries, the cached typology rows, the locale and the description handler, and
	 * is the target of commit.
	 */
	private final MoAccess moAccess;
	private final MoDescriptionHandler descriptionHandler;
	private final MoSelectionHandler selectionHandler;

	/**
	 * Working set shared by every component and filter here; it holds the pending association
	 * changes until commit.
	 */
	private MoSet moSet;
	private HierarchyManager hierarchyManager;
	private JMoTreePanel treePanel;
	private JMoDualTablePanel portfolioDualTablePanel;
	/**
	 * Portfolio ids associated with any ancestor group of the selected user module; rebuilt on
	 * each tree selection, it drives the lock icon and blocks removal.
	 */
	private final Collection<Integer> inheritedAssociatedPtfIds = new HashSet<>();
	private SearchMoAction searchMoAction;
	private JButton searchButton;

	/**
	 * The order matters: createLayout reads moSet, so loadData must run first, and the listener
	 * set up by initListeners uses portfolioDualTablePanel, which createLayout creates.
	 */
	public EntityUserGroupAssocPanel(MoAccess moAccess) {
		this.moAccess = moAccess;
		selectionHandler = new MoSelectionHandler();
		descriptionHandler = moAccess.getDescriptionHandler();
		loadData();
		createLayout();
		initListeners();
	}

	/**
	 * Clears the entity and user selections, resets the tree and tables, then replaces only the
	 * entity, user and user-module rows in moSet with fresh query results; other types in moSet
	 * are kept as they are.
	 */
	public void refreshData() {
		selectionHandler.clearSelection(TechEntityType.INSTANCE);
		selectionHandler.clearSelection(TechUserType.INSTANCE);
		hierarchyManager.reset();
		portfolioDualTablePanel.refreshTables();
		moSet.reset(
			new ObjectType[]{TechEntityType.INSTANCE, TechUserType.INSTANCE, TechUserModuleType.INSTANCE},
			moAccess.runQueries(moAccess.startQuery(
				TechEntityType.INSTANCE,
				Constraints.equal(TechEntityType.SECURITY_FLAG, TechEntityType.PORTFOLIO_BASED_AUTHORISATION)
			).selectAll(),
				moAccess.startQuery(TechUserType.INSTANCE).selectAll(),
				moAccess.startQuery(TechUserModuleType.INSTANCE).selectAll()
			)

		);
	}

	/**
	 * Portfolios are loaded with only the five columns read here: name, code, currency and
	 * frequency for the table columns, and the entity id for the source filter. Rows whose
	 * PORTFOLIO_TYPE equals 2 are excluded.
	 */
	protected void loadData() {
		this.moSet = MoSetBuilder.init(moAccess.getLocale()).addAll(
			moAccess.getFromCache(TCurrencyType.INSTANCE, TCurrencyLgType.INSTANCE, TFrequencyType.INSTANCE,
				TFrequencyLgType.INSTANCE)).addAll(moAccess.runQueries(

			moAccess.startQuery(
				PortfolioType.INSTANCE,
				Constraints.notEqual(PortfolioType.PORTFOLIO_TYPE, Integer.valueOf(2))
			).//
				select(PortfolioType.NAME).//
				select(PortfolioType.CODE).//
				select(PortfolioType.CURRENCY_ID).//
				select(PortfolioType.FREQUENCY_ID).//
				select(PortfolioType.TECH_ENTITY_ID).//
				useAdditionalConstraints(false),//
			moAccess.startQuery(
				TechEntityType.INSTANCE,
				Constraints.equal(TechEntityType.SECURITY_FLAG, TechEntityType.PORTFOLIO_BASED_AUTHORISATION)
			).
														selectAll(),
			moAccess.startQuery(TechUserType.INSTANCE).selectAll(),
			moAccess.startQuery(TechUserModuleType.INSTANCE).selectAll(),
			moAccess.startQuery(TechUserDataType.INSTANCE).selectAll()

		)).getMoSet();
	}

	/**
	 * The left side holds the entity combo and the user tree; the right side holds the dual table.
	 * The divider starts at 180 pixels.
	 */
	protected void createLayout() {
		setLayout(new BorderLayout());
		add(
			GUISplitPanelBuilder.initHorizontal().
				setLeft(createTreePanel()).
				setRight(createAssocPanel())
				.setDividerLocation(180).getSplitPane(), BorderLayout.CENTER
		);
	}

	private void initListeners() {
		// On each user-module selection the inherited ids are recomputed before the tables
		// refresh, so lock icons and removal checks match the new selection.
		selectionHandler.addListener(TechUserModuleType.INSTANCE, (MoSingleSelectionListener) techUserModuleMo -> {
			updateCache(techUserModuleMo);
			portfolioDualTablePanel.refreshTables();
		}
		);
	}

	/**
	 * <p> 
	 * Stores the associated portfolio ids inherited from the parent group, if any
	 * </p>
	 * @param techUserModuleMo Selected managed object
	 */
	private void updateCache(ManagedObject techUserModuleMo) {
		// The set is cleared first, so a null selection leaves no stale locks.
		inheritedAssociatedPtfIds.clear();
		if (techUserModuleMo == null) {
			return;
		}
		// Starting from the parent group rather than the module itself means the module's own
		// associations are never counted as inherited.
		Integer parentId = techUserModuleMo.get(TechUserModuleType.TECH_GROUP_ID);
		addAssociations(parentId);
	}

	/**
	 * <p> 
	 * Stores the portfolio ids associated with the given group and, recursively, with its parent groups
	 * </p>
	 * @param parentId Parent group ID of the given managed group
	 */
	private void addAssociations(Integer parentId) {
		if (parentId == null) {
			return;
		}
		// Fetches the parent group's own user-module row, keyed by its user id and the module
		// constant, only so that its parent can be read next.
		ManagedObject parentGroupMo = moSet.findMo(KeyBuilder.init(TechUserModuleType.INSTANCE). //
			set(TechUserModuleType.TECH_USER_ID, parentId).//
			set(TechUserModuleType.TECH_BRABETOR_MODULE_ID, TechBrabetorModuleType.B_ONE).getKey()
		);
		MoList moList = moSet.find(TechUserDataType.INSTANCE, TechUserDataType.TECH_USER_ID, parentId);
		// Keeps the DATA_IDs of the group's data-type-1 rows, which isAssociated treats as
		// portfolio ids; the set drops duplicates.
		inheritedAssociatedPtfIds.addAll(moList.filter(TechUserDataType.DATA_TYPE_ID, 1).getValues(TechUserDataType.DATA_ID));
		parentId = parentGroupMo.get(TechUserModuleType.TECH_GROUP_ID);
		// Climbs one level per call. For example, user U in group G1, whose parent is G2 with no
		// parent, adds G1's ids, then G2's ids, then stops at the null parent.
		addAssociations(parentId);
	}

	private JPanel createAssocPanel() {
		// AssociationFunctor decides the columns, the source filter, the association test and the
		// add and remove effects of both tables.
		portfolioDualTablePanel = JMoDualTablePanelBuilder.init(
			PortfolioType.INSTANCE, selectionHandler, descriptionHandler, moSet, false
		).setMultipleFunctor(new AssociationFunctor()).get();
		JMoTable destTable = portfolioDualTablePanel.getDestinationTable();
		// Column 0 is sized as an icon column because addColumns adds the lock icon column before
		// any other column of the non-left table.
		TableUtils.resizeIconColumn(destTable, 0);
		return portfolioDualTablePanel;
	}

	private JPanel createTreePanel() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(createEntityCombo(), BorderLayout.NORTH);
		panel.add(createUserTreePanel(), BorderLayout.CENTER);
		return panel;
	}

	private JMoTreePanel createUserTreePanel() {
		// Root and association objects must exist in moSet before the hierarchy manager that reads
		// them is built.
		ManagedObject rootMo = createAssociationMos();
		createHierarchyManager(rootMo);
		treePanel = JMoTreeBuilder.init(
			new DefaultMoTreeModel(hierarchyManager), moSet, selectionHandler, descriptionHandler, false
		).
			useObjectTypeRenderer(TechUserModuleType.INSTANCE, new UserItemRenderer()).
			setRootAsNotVisible().
			getTreePanel();
		treePanel.getTree().expandAtLevel(1);
		treePanel.setName("users");
		JToolBar toolBar = treePanel.getTreeToolBar();
		searchMoAction = new SearchMoAction(
			new SearchMoAction.Context(treePanel.getTree(), hierarchyManager, moSet, descriptionHandler),
			TechUserModuleType.INSTANCE, this
		);
		searchButton = toolBar.add(searchMoAction);
		searchButton.setName("searchButton");
		// Stays disabled until an entity with at least one user is chosen in the combo.
		searchButton.setEnabled(false);
		return treePanel;
	}

	/**
	 * Replaces any hierarchy root in moSet with a new synthetic root. It then links every
	 * top-level user module (one whose TECH_GROUP_ID is null) to that root through an association
	 * row that carries the module's user id. All association rows are replaced wholesale.
	 */
	private ManagedObject createAssociationMos() {
		ManagedObject rootMo = HierarchyRootType.createRoot("root", 1);
		moSet.reset(new ObjectType[]{HierarchyRootType.INSTANCE}, Collections.singletonList(rootMo));
		MoList rootTechUserMos = moSet.getAll(
			TechUserModuleType.INSTANCE, new IsNullFilter(TechUserModuleType.TECH_GROUP_ID)
		);
		MoList associationMos = new MoList();
		for (ManagedObject rootTechUserMo : rootTechUserMos) {
			ManagedObject associationMo = HierarchyAssocType.createAssociation(
				rootTechUserMo.get(TechUserModuleType.TECH_USER_ID), rootMo
			);
			associationMos.add(associationMo);
		}
		moSet.reset(new ObjectType[]{HierarchyAssocType.ASSOCIATION_TYPE}, associationMos);
		return rootMo;
	}

	/**
	 * The first level goes from the root through the association rows to the user modules. The
	 * second level links each user module to the child modules whose TECH_GROUP_ID equals its user
	 * id. Both levels use the entity filter, which reads the current selection when evaluated, so
	 * a reset after a selection change rebuilds the tree. Siblings are sorted by the user-module
	 * description, with case respected.
	 */
	private void createHierarchyManager(ManagedObject rootMo) {
		UsersOfSelectedEntityMoFilter filter = new UsersOfSelectedEntityMoFilter();
		hierarchyManager = HierarchyManagerBuilder.init(moSet).
			declare(
				HierarchyRootType.ID, TechUserModuleType.TECH_USER_ID, HierarchyAssocType.ROOT_ID,
				HierarchyAssocType.ASSOCIATION_ID, MoFilter.ALL, filter
			).
			declare(TechUserModuleType.TECH_USER_ID, TechUserModuleType.TECH_GROUP_ID, filter, filter).
			registerSorter(
				HierarchyRootType.INSTANCE, StringifierSorter.initNotIgnoringCase(
				moSet, descriptionHandler.getStringifier(TechUserModuleType.INSTANCE)
			)
			).
			registerSorter(
				TechUserModuleType.INSTANCE, StringifierSorter.initNotIgnoringCase(
				moSet, descriptionHandler.getStringifier(TechUserModuleType.INSTANCE)
			)
			).get(rootMo);
	}

	private JMoComboBox createEntityCombo() {
		JMoEditorFactory factory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
		return factory.getSelectionComboBox(
			TechEntityType.NAME, MoFilter.ALL, false,
			(ManagedObject selectedTechEntityMo) -> {
				// The combo is built before the user tree, so a callback fired during construction
				// finds searchButton, and hence the tree, not yet created and does nothing.
				if (searchButton == null) {
					return;
				}
				if (selectedTechEntityMo != null) {
					// Forcing the selection makes the entity visible to the tree and portfolio
					// filters, which read getLastSelectedMo.
					selectionHandler.forceSelect(selectedTechEntityMo);
					Integer selectedTechEntityId = selectedTechEntityMo.get(TechEntityType.ID);
					MoList techUserMosForSelectedEntity = moSet.find(
						TechUserType.INSTANCE,
						TechUserType.TECH_USER_ENTITY_ID, selectedTechEntityId
					);
					if (techUserMosForSelectedEntity.isEmpty()) {
						searchButton.setEnabled(false);
					} else {
						searchButton.setEnabled(true);
					}
					// Search results are limited to user modules whose user id belongs to one of
					// the selected entity's users.
					searchMoAction.setMoFilter(
						(moLink) -> { // Filters the tree based on the list of users related to entity that just selected
							Set<Integer> techUserIdsForSelectedEntity = MoUtils.getDistinctValues(
								techUserMosForSelectedEntity,
								TechUserType.ID
							);
							return techUserIdsForSelectedEntity.contains(
								moLink.get(TechUserModuleType.TECH_USER_ID));
						}
					);
				} else {
					selectionHandler.clearSelection(TechEntityType.INSTANCE);
					searchButton.setEnabled(false);
				}
				if (hierarchyManager != null) { // at start, hierarchy is null (until it is created)
					hierarchyManager.reset();
					treePanel.getTree().expandAtLevel(1);
				}
			}
		);
	}

	public boolean isModified() {
		// True when moSet holds changes not yet applied, such as association rows created or
		// deleted through the dual table.
		return moSet.containsChanges();
	}

	public boolean commit() {
		// Sends every pending change in moSet through moAccess with the default audit comment and
		// returns its result.
		return moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT);
	}

	/**
	 * Accepts a user module only when its linked user belongs to the selected entity, so the tree
	 * shows nothing while no entity is selected.
	 */
	private class UsersOfSelectedEntityMoFilter implements MoFilter {

		@Override
		public boolean accept(ManagedObject techUserModuleMo) {
			ManagedObject selectedEntityMo = selectionHandler.getLastSelectedMo(TechEntityType.INSTANCE);
			if (selectedEntityMo == null) {
				return false;
			}
			ManagedObject techUserMo = MoLinkUtils.findTargetMo(
				techUserModuleMo,
				TechUserModuleType.TECH_USER_ID, moSet
			);
			return Utils.equals(techUserMo.get(TechUserType.TECH_USER_ENTITY_ID), selectedEntityMo.get(TechEntityType.ID));
		}
	}

	private class UserItemRenderer implements JMoTreeBuilder.ItemRenderer {

		@Override
		public ImageIcon getIcon(ManagedObject techUserModuleMo, boolean selected, boolean expanded, boolean leaf) {
			ManagedObject techUserMo = MoLinkUtils.findTargetMo(
				techUserModuleMo,
				TechUserModuleType.TECH_USER_ID, moSet
			);
			// Groups are users whose IS_GROUP flag is TRUE; a null or false flag gets the user
			// icon.
			if (Boolean.TRUE.equals(techUserMo.get(TechUserType.IS_GROUP))) {
				return AASIcons.GROUP_ICON_16;
			}
			return AASIcons.USER_ICON_16;
		}

		@Override
		public Font getFont(Font defaultFont, ManagedObject techUserMo, boolean selected, boolean expanded, boolean leaf) {
			return null;
		}

		@Override
		public Color getTextColor(ManagedObject techUserMo, boolean selected, boolean expanded, boolean leaf) {
			return null;
		}
	}

	/**
	 * Binds the portfolio dual table to the user module selected in the tree; each association is
	 * a user-data row keyed by user id, portfolio id and data type 1.
	 */
	private class AssociationFunctor implements JMoDualTablePanel.AddRemoveInterceptor {

		@Override
		public void addMos(ManagedObject[] mos) {
			for (ManagedObject mo : mos) {
				addMo(mo);
			}
		}

		@Override
		public void removeMos(ManagedObject[] mos) {
			for (ManagedObject mo : mos) {
				removeMo(mo);
			}
		}

		@Override
		public ObjectType getLeadingObjectType() {
			return TechEntityType.INSTANCE;
		}

		@Override
		public void addColumns(JMoTableBuilder builder, boolean isLeftTable) {
			if (!isLeftTable) {// Adds a lock icon near portfolio, if it is associated with one of the parent groups
				builder.addIconColumn(
					"", new IconConverter() {
						@Override
						public ImageIcon toIcon(ManagedObject portfMo) {
							if (inheritedAssociatedPtfIds.contains(portfMo.get(PortfolioType.ID))) {
								return IconsResource.getImageIcon("user_account_lock");
							}
							return IconsResource.getImageIcon("blank.icon");
						}

						@Override
						public MoStringifier getStringifier() {
							return MoStringifier.NULL;
						}
					}
				);
			}
			// The next added column, the portfolio name, becomes the sort column on both sides.
			builder.sortOnNextColumn().addColumn(PortfolioType.NAME). //
				addColumn(PortfolioType.CODE). //
				addColumn(PortfolioType.CURRENCY_ID). //
				addColumn(PortfolioType.FREQUENCY_ID);
		}

		@Override
		public boolean isAssociated(ManagedObject portfMo) {
			// With no user module selected, no portfolio counts as associated.
			ManagedObject selectedUserModuleMo = selectionHandler.getLastSelectedMo(TechUserModuleType.INSTANCE);
			if (selectedUserModuleMo == null) {
				return false;
			}
			// For example, user id 12 and portfolio id 40 give the key (12, 40, 1), and the
			// portfolio is associated exactly when that row is in moSet.
			Key key = KeyBuilder.init(TechUserDataType.INSTANCE).
				set(TechUserDataType.TECH_USER_ID, selectedUserModuleMo.get(TechUserModuleType.TECH_USER_ID)).
				set(TechUserDataType.DATA_ID, portfMo.get(PortfolioType.ID)).
				set(TechUserDataType.DATA_TYPE_ID, 1).getKey();
			return moSet.findMo(key) != null;
		}

		@Override
		public void addMo(ManagedObject portfMo) {
			ManagedObject selectedUserModuleMo = selectionHandler.getLastSelectedMo(TechUserModuleType.INSTANCE);
			if (selectedUserModuleMo == null) {
				return;
			}
			// Adding to a group also grants the portfolio to every module below it.
			createAssociationForUserAndChildren(portfMo, selectedUserModuleMo);
		}

		private void createAssociationForUserAndChildren(ManagedObject portfMo, ManagedObject userModuleMo) {
			Key key = KeyBuilder.init(TechUserDataType.INSTANCE).
				set(TechUserDataType.TECH_USER_ID, userModuleMo.get(TechUserModuleType.TECH_USER_ID)).
				set(TechUserDataType.DATA_ID, portfMo.get(PortfolioType.ID)).
				set(TechUserDataType.DATA_TYPE_ID, 1).getKey();
			// An existing row is left alone, so repeating the add creates no duplicate.
			if (moSet.findMo(key) == null) {
				moSet.create(key);
			}
			// Children are modules whose group id is this module's user id. For example, group G
			// with members U1 and U2 gets rows for G, U1 and U2, and deeper levels are handled by
			// recursion.
			MoList childrenUserModuleMos = moSet.find(
				TechUserModuleType.INSTANCE, TechUserModuleType.TECH_GROUP_ID,
				userModuleMo.get(TechUserModuleType.TECH_USER_ID)
			);
			for (ManagedObject childrenUserModuleMo : childrenUserModuleMos) {
				createAssociationForUserAndChildren(portfMo, childrenUserModuleMo);
			}
		}

		@Override
		public void removeMo(ManagedObject portfMo) {
			// An inherited portfolio cannot be removed at this level, because it comes from an
			// ancestor group.
			if (inheritedAssociatedPtfIds.contains(portfMo.get(PortfolioType.ID))) { // Association is herited from parent group -> DO NOTHING
				return;
			}
			ManagedObject selectedUserModuleMo = selectionHandler.getLastSelectedMo(TechUserModuleType.INSTANCE);
			if (selectedUserModuleMo == null) {
				return;
			}
			// Removal cascades downward like addMo: the row is deleted for the selected module and
			// for every descendant that has it.
			deleteAssociationForUserAndChildren(portfMo, selectedUserModuleMo);
		}

		private void deleteAssociationForUserAndChildren(ManagedObject portfMo, ManagedObject userModuleMo) {
			Key key = KeyBuilder.init(TechUserDataType.INSTANCE).
				set(TechUserDataType.TECH_USER_ID, userModuleMo.get(TechUserModuleType.TECH_USER_ID)).
				set(TechUserDataType.DATA_ID, portfMo.get(PortfolioType.ID)).
				set(TechUserDataType.DATA_TYPE_ID, 1).getKey();
			// A missing row is skipped, so the cascade does not depend on every descendant having
			// the association.
			if (moSet.findMo(key) != null) {
				moSet.delete(key);
			}
			MoList childrenUserMos = moSet.find(
				TechUserModuleType.INSTANCE, TechUserModuleType.TECH_GROUP_ID,
				userModuleMo.get(TechUserModuleType.TECH_USER_ID)
			);
			for (ManagedObject childrenUserMo : childrenUserMos) {
				deleteAssociationForUserAndChildren(portfMo, childrenUserMo);
			}
		}

		@Override
		public MoFilter getSourceAdditionalFilter() {
			// The source side lists only portfolios whose TECH_ENTITY_ID equals the selected
			// entity's id, and lists none while no entity is selected.
			return (portfMo) -> {
                ManagedObject techEntityMo = selectionHandler.getLastSelectedMo(TechEntityType.INSTANCE);
                if (techEntityMo == null) {
                    return false;
                }
                return Utils.equals(
                        techEntityMo.get(TechEntityType.ID),
                        portfMo.get(PortfolioType.TECH_ENTITY_ID));
            };
		}
	}
}

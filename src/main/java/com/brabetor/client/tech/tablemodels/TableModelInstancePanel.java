/*
 * Builds a Swing panel for editing table model instances, with a tree on the left and an edition
 * panel on the right. The tree has one synthetic root node per object type of the repository, and
 * each instance sits under the root of its type. loadData fills a single MoSet with queried
 * instances and language rows, favorites, cached typology data, and the synthetic root and
 * association objects. createLayout then builds the hierarchy, tree, toolbar and split pane over
 * that same set. An instance is linked to a root when its model name equals the root's type name,
 * and refreshTree recomputes those links. Selection events drive refreshPanel, and commit copies
 * pending edits into the set before applying its changes.
 */
package com.brabetor.client.tech.tablemodels;

import com.brabetor.client.utils.params.ExternalCodesRequest;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.hierarchy.HierarchyAssocType;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyRootType;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.rights.Access;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.jtree.DefaultMoTreeModel;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.jtree.JMoTree;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.gui.mo.jtree.JMoTreePanel;
import com.brabetor.gui.mo.jtree.JMoTreeState;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.tableModels.TableModelChangesListener;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.misc.EntityFavoriteType;
import com.brabetor.metamodel.repository.DrimHandler;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionType;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TExternalCodeTypeLgType;
import com.brabetor.metamodel.typology.TExternalCodeTypeType;
import com.brabetor.metamodel.typology.TIndicatorLgType;
import com.brabetor.metamodel.typology.TIndicatorType;
import com.brabetor.metamodel.typology.generic.TIndicatorTypeLgType;
import com.brabetor.metamodel.typology.generic.TIndicatorTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenClassType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeLgType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.resources.IconsResource;
import com.brabetor.tablemodel.TableModelInstanceLgType;
import com.brabetor.tablemodel.TableModelInstanceType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.tree.TreePath;

/**
 * Panneau de paramétrage des TableModels.
 */
public class TableModelInstancePanel extends AbstractJMoPanel {
	/**
	 * ModelItemRenderer uses LOCK, USER_FAVORITE_ICON and DEFAULT_ICON for instances, and
	 * RootItemRenderer uses ROOT_ICON for every type root.
	 */
	private static final ImageIcon LOCK = IconsResource.getImageIcon("Icon.Administration");
	private static final ImageIcon DEFAULT_ICON = IconsResource.getImageIcon("action.followup");
	private static final ImageIcon ROOT_ICON = IconsResource.getImageIcon("package");
	private static final ImageIcon USER_FAVORITE_ICON = IconsResource.getImageIcon("action.followup.ampere");

	private final MoAccess moAccess;
	private final ObjectTypesRepository tableRepository;
	/**
	 * When true, every toolbar action except edit gets Access.NONE, and the tree builder and
	 * edition panel receive the flag directly.
	 */
	private final boolean rightReadOnly;
	/**
	 * May be null, as may tableModelType; the save callback in commit then does nothing.
	 */
	private final TableModelChangesListener tableModelInstanceListener;
	private final ObjectType tableModelType;
	private final MoDescriptionHandler descriptionHandler;
	private final MoSelectionHandler moSelectionHandler;

	/**
	 * Shared by the tree, hierarchy, edition panel, sorters and every toolbar action, so they all
	 * read and change the same objects; it is assigned in loadData.
	 */
	private MoSet moSet;
	private JMoTreePanel treePanel;
	/**
	 * Built by initHierarchy from the root created in createRootAssociations, and reset by
	 * refreshTree after the associations change.
	 */
	private HierarchyManager hierarchyManager;

	private JPanel editionPanel;
	/**
	 * Created once in createLayout and reused for each selected instance; it is attached to
	 * editionPanel only while an instance is selected.
	 */
	private TableModelInstanceEditionPanel currentEditionPanel;

	/**
	 * loadData must run before createLayout, because the tree, hierarchy and actions are all built
	 * on moSet; the listeners are added last because refreshPanel uses editionPanel and
	 * currentEditionPanel.
	 */
	public TableModelInstancePanel(MoAccess moAccess, ObjectTypesRepository tableRepository, boolean rightReadOnly,
			TableModelChangesListener tableModelInstanceListener, ObjectType tableModelType) {
		this.moAccess = moAccess;
		this.tableRepository = tableRepository;
		this.rightReadOnly = rightReadOnly;
		this.tableModelInstanceListener = tableModelInstanceListener;
		this.tableModelType = tableModelType;
		this.descriptionHandler = moAccess.getDescriptionHandler();
		this.moSelectionHandler = new MoSelectionHandler();

		loadData();
		createLayout();
		// Selecting an instance node shows its editor, while selecting a type root clears the
		// right side by passing null.
		moSelectionHandler.addListener(TableModelInstanceType.INSTANCE, (MoSingleSelectionListener) this::refreshPanel);
		moSelectionHandler.addListener(TableModelRootType.INSTANCE, (MoSingleSelectionListener) mo -> refreshPanel(null));
	}

	@Override
	public boolean isModified() {
		if (currentEditionPanel != null) {
			// Edits still held by the edition panel count as modifications even before they are
			// copied into the set.
			return currentEditionPanel.isModified() || moSet.containsChanges();
		}
		return moSet.containsChanges();
	}

	@Override
	public boolean commit() {
		if (currentEditionPanel != null) {
			// Edits held by the edition panel are copied into the set first, so applyChanges sees
			// them.
			currentEditionPanel.savePreviouslyModifiedData();
		}

		return moAccess.applyChanges(moSet,
				new AuditCommentFunctor() {
					@Override
					public void onCancelWithoutSaving() {}

					@Override
					public void onSave() {
						// After a save, the listener is told again about its current model id for
						// this type; this is skipped when either collaborator is null.
						if ((tableModelType != null) && (tableModelInstanceListener != null)) {
							tableModelInstanceListener.newModelSelected(tableModelType, tableModelInstanceListener.getCurrentModelId());
						}
					}
				},
				new ObjectType[] { HierarchyRootType.INSTANCE, TableModelAssocType.INSTANCE, TableModelRootType.INSTANCE });
	}

	@Override
	protected void createLayout() {
		setLayout(new BorderLayout());

		// The tree panel must exist before the toolbar, because the toolbar buttons are added to
		// it.
		createTableModelTreePanel();
		createTableModelToolBar();

		// The edition panel is created here but only added to editionPanel by refreshPanel.
		currentEditionPanel = new TableModelInstanceEditionPanel(moSet, moAccess, rightReadOnly);
		editionPanel = new JPanel(new BorderLayout());

		JSplitPane splitPane = GUISplitPanelBuilder.initHorizontal()
				.setLeft(treePanel)
				.setRight(editionPanel)
				.setDividerLocation(280).getSplitPane();

		add(splitPane, BorderLayout.CENTER);
	}

	/**
	 * Delegates to the tree, which expands down to the node of the given key.
	 */
	void ensureInstanceIsVisible(Key createInstanceKey) {
		treePanel.getTree().ensureVisible(createInstanceKey);
	}

	TableModelInstanceEditionPanel getCurrentEditionPanel() {
		return currentEditionPanel;
	}

	/**
	 * Rebuilds every root-to-instance link from the current roots and instances, so an added,
	 * removed or retyped instance moves under the right root. The hierarchy is then reset while
	 * keeping what the tree showed.
	 */
	void refreshTree() {
		List<ManagedObject> rootsMos = moSet.getAll(TableModelRootType.INSTANCE);
		List<ManagedObject> instancesMos = moSet.getAll(TableModelInstanceType.INSTANCE);

		List<ManagedObject> tableModelAssocMos = getTableModelAssocMos(rootsMos, instancesMos);
		// reset replaces all association objects in the set, so association ids restart at 1 on
		// each refresh.
		moSet.reset(new ObjectType[] { TableModelAssocType.INSTANCE }, tableModelAssocMos);

		// The state is captured before the hierarchy reset and restored after it, so expansion and
		// selection match what was open before the rebuild.
		JMoTreeState currentState = treePanel.getTree().getCurrentState();
		hierarchyManager.reset();
		currentState.restore();
		treePanel.revalidate();
	}

	void selectPath(Key createInstanceKey) {
		TreePath selectedPath = treePanel.getTree().getModel().getSwingPath(createInstanceKey);
		// A key with no node in the tree gives a null path and leaves the selection unchanged.
		if (selectedPath != null) {
			treePanel.getTree().setSelectionPath(selectedPath);
			treePanel.revalidate();
		}
	}

	/**
	 * An unknown id finds no object and changes nothing. Otherwise forceSelect notifies the
	 * selection listeners, which show the instance's editor, and the tree path is then selected to
	 * match.
	 */
	void selectTableModelInstance(Integer currentModelId) {
		ManagedObject tableModelInstanceMo = moSet.findMo(KeyBuilder.createSingle(TableModelInstanceType.INSTANCE, currentModelId));

		if (tableModelInstanceMo != null) {
			moSelectionHandler.forceSelect(tableModelInstanceMo);
			selectPath(tableModelInstanceMo.getKey());
		}
	}

	/**
	 * Called with null when a type root is selected, which leaves the right side empty after
	 * removeAll.
	 */
	private void refreshPanel(ManagedObject instanceMo) {
		editionPanel.removeAll();
		// Gestion du cas où des modifications ont été effectuées sur le panneau en cours
		currentEditionPanel.savePreviouslyModifiedData();
		if (instanceMo != null) {
			editionPanel.add(currentEditionPanel, BorderLayout.CENTER);
			currentEditionPanel.refreshPanel(instanceMo);
		}
		// Revalidate and repaint are needed because the children of editionPanel changed.
		revalidate();
		repaint();
	}

	private void createTableModelTreePanel() {
		// initHierarchy runs first; it creates the hierarchy root and its associations in moSet
		// and stores hierarchyManager for refreshTree.
		DefaultMoTreeModel defaultMoTreeModel = new DefaultMoTreeModel(initHierarchy());
		treePanel = JMoTreeBuilder.init(defaultMoTreeModel, moSet, moSelectionHandler, descriptionHandler, rightReadOnly)
				.useObjectTypeRenderer(TableModelRootType.INSTANCE, new RootItemRenderer())
				.useObjectTypeRenderer(TableModelInstanceType.INSTANCE, new ModelItemRenderer())
				.getTreePanel();

		JMoTree moTree = treePanel.getTree();
		// The synthetic hierarchy root is hidden, so the type roots appear as top-level nodes.
		moTree.setRootVisible(false);
		JMoPopupMenu popupMenu = new JMoPopupMenu();
		JMoPopupMenu.addDefaultTreePopupMenu(moTree, popupMenu);
		moTree.setPopupMenu(popupMenu);

		// The whole model is refreshed once after the renderers and popup menu are set up.
		defaultMoTreeModel.allTreeChanged();
	}

	/**
	 * The resulting tree has three levels: one hidden root, then one node per table model type,
	 * then the instances of that type.
	 */
	private HierarchyManager initHierarchy() {
		HierarchyManagerBuilder hierarchyManagerBuilder = HierarchyManagerBuilder.init(moSet);

		HierarchyManagerBuilder builder = declareHierarchy(hierarchyManagerBuilder, HierarchyRootType.INSTANCE, HierarchyRootType.ID,
				descriptionHandler, moSet);

		ManagedObject rootMo = createRootAssociations();
		hierarchyManager = builder.get(rootMo);
		return hierarchyManager;
	}

	/**
	 * The father type and its id field are parameters, so this two-level layout can hang under any
	 * father; here the father is the hierarchy root. The first level links the father to type
	 * roots through hierarchy associations. The second level links type roots to instances through
	 * TableModelAssocType's TYPE_ID and INSTANCE_ID. Roots under the father are sorted by
	 * localized name, and instances under a root by their stringified name, ignoring case.
	 */
	static HierarchyManagerBuilder declareHierarchy(HierarchyManagerBuilder hierarchyManagerBuilder, ObjectType fatherType, Field fatherIdField,
													MoDescriptionHandler descriptionHandler, ReadOnlyMoSet moSet) {
		return hierarchyManagerBuilder
				.declareHierarchyAssocType(fatherIdField, TableModelRootType.ID)
				.declare(TableModelRootType.ID, TableModelInstanceType.ID, TableModelAssocType.TYPE_ID, TableModelAssocType.INSTANCE_ID)
				.registerSorter(fatherType, new TableModelRootSorter())
				.registerSorter(TableModelRootType.INSTANCE, new TableModelInstanceSorter(descriptionHandler, moSet));
	}

	private ManagedObject createRootAssociations() {
		// A single root with id 1; reset replaces any hierarchy root already in the set.
		ManagedObject rootMo = HierarchyRootType.createRoot("root", 1);
		moSet.reset(new ObjectType[] { HierarchyRootType.INSTANCE }, Collections.singletonList(rootMo));

		List<ManagedObject> moToAdd = new ArrayList<>();
		List<ManagedObject> tableModelRootMos = moSet.getAll(TableModelRootType.INSTANCE);
		// One association per type root, each pointing to the single root; a repository with three
		// object types gives three associations.
		for (ManagedObject tableModelRootMo : tableModelRootMos) {
			ManagedObject associationMo = HierarchyAssocType.createAssociation(tableModelRootMo.get(TableModelRootType.ID), rootMo);
			moToAdd.add(associationMo);
		}

		moSet.reset(new ObjectType[] { HierarchyAssocType.ASSOCIATION_TYPE }, moToAdd);
		return rootMo;
	}

	protected void loadData() {
		MoSetBuilder moSetBuilder = MoSetBuilder.init(moAccess.getLocale());

		List<ManagedObject> tableModelRootMos = createTableRootNodes(tableRepository, descriptionHandler);

		// Favorites are filtered on the table model entity type only, so the favorites of every
		// user are loaded; ModelItemRenderer narrows them to the current user.
		List<ManagedObject> mos = moAccess.runQueries(
				moAccess.startQuery(TableModelInstanceLgType.INSTANCE).selectAll(),
				moAccess.startQuery(TableModelInstanceType.INSTANCE).selectAll(),
				moAccess.startQuery(EntityFavoriteType.INSTANCE, Constraints.equal(EntityFavoriteType.ENTITY_TYPE_ID, TEntityTypeType.TABLE_MODEL))
						.selectAll()
				);

		// Built-in instances and their language rows are added to the queried ones, so they also
		// appear in the tree.
		mos.addAll(TableModelInstanceType.INSTANCE.getInitialMos());
		mos.addAll(TableModelInstanceLgType.INSTANCE.getInitialMos());

		// Only the instances are needed to compute the associations, so they are filtered from the
		// mixed query result.
		List<ManagedObject> tableModelInstanceMos = MoUtils.filter(mos, TableModelInstanceType.INSTANCE);
		moSetBuilder
				.addAll(tableModelRootMos)
				.addAll(tableModelInstanceMos)
				.addAll(mos)
				.addAll(TypologyDescriptionType.INSTANCE.getInitialMos())
				.addAll(moAccess.getFromCache(new ObjectType[] {
						TIndicatorType.INSTANCE, TIndicatorLgType.INSTANCE,
						TIndicatorTypeType.INSTANCE, TIndicatorTypeLgType.INSTANCE,
						TTypogenTypeType.INSTANCE, TTypogenTypeLgType.INSTANCE,
						TTypogenClassType.INSTANCE,
						TDataProviderType.INSTANCE,
						TExternalCodeTypeType.INSTANCE, TExternalCodeTypeLgType.INSTANCE
				}))
				.addAll(DrimHandler.loadDrimInformations(moAccess, ATTRInstrumentType.INSTANCE))
				.addAll(ExternalCodesRequest.getFavoriteExternalCodesParam(moAccess))
				.addAll(getTableModelAssocMos(tableModelRootMos, tableModelInstanceMos));

		moSet = moSetBuilder.getMoSet();

		moSet.addUpdateChangeListener(TableModelInstanceType.INSTANCE, new TableModelInstanceUtils.ModelLgNameUpdater(moSet));
	}

	/**
	 * Root ids start at 1 and follow the repository's iteration order; an empty repository gives
	 * an empty list. NAME keeps the type's own name, used to match instances, while LOCALIZED_NAME
	 * is what the tree shows and sorts on.
	 */
	static List<ManagedObject> createTableRootNodes(ObjectTypesRepository tableRepository, MoDescriptionHandler descriptionHandler) {
		Iterator<ObjectType> repositoryIterator = tableRepository.iterator();
		int i = 0;
		List<ManagedObject> mos = new ArrayList<>();
		while (repositoryIterator.hasNext()) {
			ObjectType objectType = repositoryIterator.next();
			ManagedObject rootMo = ManagedObjectBuilder.init(TableModelRootType.INSTANCE)
					.set(TableModelRootType.ID, ++i)
					.set(TableModelRootType.NAME, objectType.getName())
					.set(TableModelRootType.LOCALIZED_NAME, descriptionHandler.getName(objectType))
					.getMo();

			mos.add(rootMo);
		}
		return mos;
	}

	/**
	 * Every root is checked against every instance, and association ids count up across all
	 * matches. For example, roots 1 "A" and 2 "B" with instances 10 (model A), 11 (model B) and 12
	 * (model A) give associations (1, root 1, 10), (2, root 1, 12) and (3, root 2, 11). An
	 * instance whose model name matches no root gets no association.
	 */
	static List<ManagedObject> getTableModelAssocMos(List<ManagedObject> tableModelRootMos, List<ManagedObject> tableModelInstanceMos) {
		List<ManagedObject> tableModelAssocMos = new ArrayList<>();
		int i = 0;
		for (ManagedObject rootMo : tableModelRootMos) {
			for (ManagedObject instanceMo : tableModelInstanceMos) {
				if (isInNode(instanceMo, rootMo)) {
					ManagedObject tableModelAssocMo = ManagedObjectBuilder.init(TableModelAssocType.INSTANCE)
							.set(TableModelAssocType.ID, ++i)
							.set(TableModelAssocType.TYPE_ID, rootMo.get(TableModelRootType.ID))
							.set(TableModelAssocType.INSTANCE_ID, instanceMo.get(TableModelInstanceType.ID))
							.getMo();

					tableModelAssocMos.add(tableModelAssocMo);
				}
			}
		}
		return tableModelAssocMos;
	}

	/**
	 * Matches the instance's MODEL_NAME against the root's NAME, the type name set in
	 * createTableRootNodes, not the localized name.
	 */
	private static boolean isInNode(ManagedObject instanceMo, ManagedObject rootMo) {
		return StringUtils.equals(
				instanceMo.get(TableModelInstanceType.MODEL_NAME), rootMo.get(TableModelRootType.NAME));
	}

	/**
	 * Each action receives the shared set and selection handler. Rights come from getAccess,
	 * except for the edit action, which receives the read-only flag directly.
	 */
	private void createTableModelToolBar() {
		treePanel.clearToolbar();
		treePanel.addSeparator();

		MoAction addAction = new AddTableModelInstanceAction(moSet, moSelectionHandler, moAccess, this, getAccess());
		JButton addButton = treePanel.addAction(addAction, "Add");
		addButton.setEnabled(false);

		MoAction removeAction = new RemoveTableModelInstanceAction(this, moSelectionHandler, moSet, getAccess());
		JButton removeButton = treePanel.addAction(removeAction, "Remove");
		removeButton.setEnabled(false);

		MoAction defaultAction = new SetDefaultTableModelInstanceAction(this, moSelectionHandler, moSet, getAccess());
		JButton defaultButton = treePanel.addAction(defaultAction, "Default");
		defaultButton.setEnabled(false);

		MoAction userFavoriteAction = new SetUserFavoriteTableModelInstanceAction(this, moSelectionHandler, moSet, getAccess(), moAccess);
		treePanel.addAction(userFavoriteAction, "userFavoriteButton");
		userFavoriteAction.setEnabled(false);

		MoAction editAction = new EditTableModelInstanceAction(moSet, moSelectionHandler, moAccess, this, rightReadOnly);
		JButton editButton = treePanel.addAction(editAction, "Edit");
		editButton.setEnabled(false);

		MoAction cloneAction = new CloneTableModelInstanceAction(moSet, moSelectionHandler, moAccess, this, getAccess());
		JButton cloneButton = treePanel.addAction(cloneAction, "Clone");
		cloneButton.setEnabled(false);
	}

	/**
	 * Maps the read-only flag to the rights given to the toolbar actions: no access when
	 * read-only, full access otherwise.
	 */
	private Access getAccess() {
		return rightReadOnly ? Access.NONE : Access.FULL;
	}

	/**
	 * An in-memory link type that puts an instance under a type root, keyed by its own sequential
	 * ID; rows are produced only by getTableModelAssocMos.
	 */
	static class TableModelAssocType {
		private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TableModelInstancePanel.TableModelAssoc");

		public static final ObjectType INSTANCE = builder.getObjectType();
		private static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();
		private static final LinkField TYPE_ID = FieldFactory.init(builder, "typeId", "TYPE_ID").setNullAllowed(false).asLink(
				TableModelRootType.INSTANCE);
		private static final LinkField INSTANCE_ID = FieldFactory.init(builder, "instanceId", "INSTANCE_ID").setNullAllowed(false).asLink(
				TableModelInstanceType.INSTANCE);

		static {
			builder.addKey(ID);
		}
	}

	/**
	 * An in-memory type with one row per object type of the repository. LOCALIZED_NAME is set as
	 * the naming field, so stringified roots use the localized name.
	 */
	static class TableModelRootType {
		private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TableModelInstancePanel.TableModelRoot");

		public static final ObjectType INSTANCE = builder.getObjectType();
		public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();
		public static final StringField NAME = FieldFactory.init(builder, "name", "NAME").setNullAllowed(false).asString();
		public static final StringField LOCALIZED_NAME = FieldFactory.init(builder, "localizedName", "LOCALIZED_NAME").setNullAllowed(false)
				.asString();

		static {
			builder.addKey(ID);
			TypeStringifiers.setNamingField(builder, LOCALIZED_NAME);
		}

	}

	/**
	 * Orders type roots by localized name with StringUtils.compare; it keeps no cache, so
	 * clearCache has nothing to do.
	 */
	private static class TableModelRootSorter implements HierarchyManagerBuilder.Sorter {

		@Override
		public void sort(HierarchyManager.Node parent, HierarchyManager.Node[] nodes) {
			Arrays.sort(nodes, (node1, node2) -> {
				ManagedObject mo1 = node1.getMo();
				ManagedObject mo2 = node2.getMo();
				return StringUtils.compare(mo1.get(TableModelRootType.LOCALIZED_NAME),
						mo2.get(TableModelRootType.LOCALIZED_NAME));
			});
		}

		@Override
		public void clearCache() {
		}

	}

	private static class TableModelInstanceSorter implements HierarchyManagerBuilder.Sorter {

		private MoStringifier stringifier;
		private final MoDescriptionHandler descriptionHandler;
		private final ReadOnlyMoSet moSet;

		TableModelInstanceSorter(MoDescriptionHandler descriptionHandler, ReadOnlyMoSet moSet) {
			this.descriptionHandler = descriptionHandler;
			this.moSet = moSet;
		}

		@Override
		public void sort(HierarchyManager.Node parent, HierarchyManager.Node[] nodes) {
			// The stringifier is fetched again on each sort, so a sort uses the current
			// description handler's stringifier for instances.
			stringifier = descriptionHandler.getStringifier(TableModelInstanceType.INSTANCE);
			Arrays.sort(nodes, (node1, node2) -> {
				ManagedObject mo1 = node1.getMo();
				ManagedObject mo2 = node2.getMo();

				String name1 = stringifier.toString(mo1, moSet);
				String name2 = stringifier.toString(mo2, moSet);
				// Names are compared ignoring case, so "alpha" and "Beta" sort as alpha, then
				// Beta.
				return StringUtils.compareIgnoreCase(name1, name2);
			});

		}

		@Override
		public void clearCache() {}

	}

	/**
	 * Every type root gets the same package icon and a bold copy of the default font; null is
	 * returned for the text colour.
	 */
	private static class RootItemRenderer implements JMoTreeBuilder.ItemRenderer {

		@Override
		public ImageIcon getIcon(ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
			return ROOT_ICON;
		}

		@Override
		public Font getFont(Font defaultFont, ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
			return new Font(defaultFont.getName(), Font.BOLD, defaultFont.getSize());
		}

		@Override
		public Color getTextColor(ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
			return null;
		}

	}

	/**
	 * Non-static so it can read moAccess and moSet of the enclosing panel. Icons are chosen by
	 * priority: system, then the current user's favorite, then default, otherwise none. A system
	 * instance that is also a favorite shows LOCK.
	 */
	private class ModelItemRenderer implements JMoTreeBuilder.ItemRenderer {

		@Override
		public ImageIcon getIcon(ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
			Boolean isSystem = managedObject.get(TableModelInstanceType.IS_SYSTEM);
			if (Boolean.TRUE.equals(isSystem)) {
				return LOCK;
			}
			// The key combines the current user id, the table model entity type and the instance
			// id, so it only finds favorites of the current user among those loaded in loadData.
			Key key = KeyBuilder.init(EntityFavoriteType.INSTANCE)
					.set(EntityFavoriteType.USER_ID, moAccess.getUserId())
					.set(EntityFavoriteType.ENTITY_TYPE_ID, TEntityTypeType.TABLE_MODEL)
					.set(EntityFavoriteType.ENTITY_ID, managedObject.get(TableModelInstanceType.ID))
					.getKey();
			ManagedObject isFavorite = moSet.findMo(key);
			if (isFavorite != null) {
				return USER_FAVORITE_ICON;
			}
			Boolean isDefault = managedObject.get(TableModelInstanceType.IS_DEFAULT);

			return Boolean.TRUE.equals(isDefault) ? DEFAULT_ICON : null;
		}


		@Override
		public Font getFont(Font defaultFont, ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
			// Returning null for the font and colour here, unlike the bold font of
			// RootItemRenderer, gives instance nodes no override of their own.
			return null;
		}

		@Override
		public Color getTextColor(ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
			return null;
		}

	}
}

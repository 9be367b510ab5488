/*
 * Builds a Swing tree-table scroll pane for one table-model type. Fluent setters record options in
 * fields here or in the inherited builder state, and nothing is built until getJMoTreeTable runs.
 * That method resolves a table-model instance, falling back to the type's default instance, and
 * sets up a JMoTreeTableBuilder with a label column. It then adds one column per accepted
 * TechColumnInterface and attaches a popup menu, with Excel actions when enabled. Some defaults
 * resolved during the build are written back into fields, so later builds reuse them.
 */
package com.brabetor.client.tablemodels;

import com.brabetor.client.table.TableModelInstanceProvider;
import com.brabetor.client.table.TechColumnInterface;
import com.brabetor.client.table.TechTableModelInterface;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.AbstractDecimalField;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.operators.OpStringifierProperties;
import com.brabetor.core.mo.utils.operators.PrecisionFromPropertiesManager;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.jtree.DefaultMoTreeModel;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.Column;
import com.brabetor.gui.mo.table.editor.ReadOnlyProvider;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.tableModels.ColumnFilter;
import com.brabetor.gui.mo.table.tableModels.TableModelChangesListener;
import com.brabetor.gui.mo.table.treetabbed.TreeTabbedPaneBuilder;
import com.brabetor.gui.mo.table.treetable.JMoTreeTable;
import com.brabetor.gui.mo.table.treetable.JMoTreeTableBuilder;
import com.brabetor.gui.mo.table.treetable.JTreeTableScrollPane;
import com.brabetor.gui.table.ExtendedExportForTreeTable;
import com.brabetor.gui.table.excel.ExcelSupportBuilder;
import com.brabetor.gui.table.excel.ExcelTableAdapter;
import com.brabetor.gui.table.excel.ExcelTablePolicyForJMoTable;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JMenu;

/**
 * Each fluent setter returns this, so options can be chained before a final getJMoTreeTable or
 * getTreeTabbedPaneBuilder call.
 */
public class TreeTableModelBuilderImpl extends AbstractTableModelBuilder implements TreeTableModelBuilder {

	/**
	 * Hook that receives the JMoTreeTableBuilder after the label column is added and before the
	 * table-model columns are added.
	 */
	public static interface BeforeAddingColumnFunctor {
		/**
		 * No-op default, so getJMoTreeTable can call process without a null check.
		 */
		public static final BeforeAddingColumnFunctor NULL = b -> {
		};

		public void process(JMoTreeTableBuilder tableModelBuilder);
	}

	/**
	 * When true, getJMoTreeTable builds a table with a fixed left part, and the popup menu goes on
	 * both the left and right tables.
	 */
	private boolean fixeTree;

	/**
	 * Heading of the label column. If null when building, it is filled from the description
	 * handler's name for the underlying type and kept for later builds.
	 */
	private String overridedFirstColumnName;

	/**
	 * Used for the label column and the Excel extended export. If null when building, it is filled
	 * with the description handler's stringifier for the underlying type.
	 */
	private MoStringifier nodeNameStringifier;

	private final MoSet moSet;
	private final HierarchyManager hierarchyManager;
	private final MoSelectionHandler selectionHandler;
	private final TableModelChangesListener changesListener;
	private final MoAccess moAccess;

	/**
	 * Defaults to the NULL renderer rather than null, so the null check in getJMoTreeTable only
	 * skips it after an explicit setItemRenderer(null).
	 */
	private JMoTreeBuilder.ItemRenderer itemRenderer = JMoTreeBuilder.ItemRenderer.NULL;

	private BeforeAddingColumnFunctor beforeAddingColumnFunctor = BeforeAddingColumnFunctor.NULL;

	private boolean rootVisible = true;

	/**
	 * Fallback colour renderer for every column that has no entry in columnRendererByField.
	 */
	private RendererParameters columnRenderer = null;
	/**
	 * Per-field renderers; these take priority over columnRenderer in addColumns.
	 */
	private final Map<Field, RendererParameters> columnRendererByField = new HashMap<>();

	/**
	 * Passed to the Excel policy, which receives it as its rootExportable argument.
	 */
	private boolean rootExportable = true;

	/**
	 * Selects the expand popup menu instead of the default tree-table popup menu.
	 */
	private boolean expandPopupMenu = false;

	/**
	 * Only way to create an instance, because the constructor is private. The argument order here
	 * differs from the constructor's, which takes the model id first.
	 */
	public static TreeTableModelBuilder initialise(ObjectType tableModelType, TableModelInstanceProvider tableModelProvider, Integer modelId, MoSet moSet,
			HierarchyManager hierarchyManager, MoSelectionHandler selectionHandler, TableModelChangesListener changesListener, MoAccess moAccess) {
		return new TreeTableModelBuilderImpl(modelId, tableModelProvider, tableModelType, moSet, hierarchyManager, selectionHandler, changesListener, moAccess);
	}

	private TreeTableModelBuilderImpl(Integer tableModelInstanceId, TableModelInstanceProvider provider, ObjectType tableModelType, MoSet moSet,
			HierarchyManager hierarchyManager, MoSelectionHandler selectionHandler, TableModelChangesListener changesListener, MoAccess moAccess) {
		super(tableModelInstanceId, provider, tableModelType);
		this.moSet = moSet;
		this.hierarchyManager = hierarchyManager;
		this.selectionHandler = selectionHandler;
		this.changesListener = changesListener;
		this.moAccess = moAccess;
	}

	@Override
	public TreeTableModelBuilder setFloor(OpStringifierProperties.Floor floor) {
		super.setFloorProperties(floor);
		return this;
	}

	@Override
	public TreeTableModelBuilder setPrecision(OpStringifierProperties.ExternalPrecision precision) {
		super.setPrecisionProperties(precision);
		return this;
	}

	@Override
	public TreeTableModelBuilder usePrecisionManager(PrecisionFromPropertiesManager precisionFromPropertiesManager) {
		super.usePrecisionManagerFromProperties(precisionFromPropertiesManager);
		return this;
	}

	@Override
	public TreeTableModelBuilder useExcelFunctionalities(boolean isCopyable, boolean isExportable, char excelDecimalSeparator) {
		super.setExcelFunctionality(excelDecimalSeparator);
		return this;
	}

	/**
	 * Also set by getTreeTabbedPaneBuilder, and never reset, so later builds from this instance
	 * also use the fixed-left layout.
	 */
	@Override
	public TreeTableModelBuilder asFixedTree() {
		this.fixeTree = true;
		return this;
	}

	@Override
	public TreeTableModelBuilder setRootAsNotVisible() {
		this.rootVisible = false;
		return this;
	}

	@Override
	public TreeTableModelBuilder setRootAsNotExportable() {
		this.rootExportable = false;
		return this;
	}

	@Override
	public TreeTableModelBuilder overrideFirstColumnName(String firstColumnName) {
		this.overridedFirstColumnName = firstColumnName;
		return this;
	}

	@Override
	public TreeTableModelBuilder setNodeNameField(MoStringifier nodeNameStringifier) {
		this.nodeNameStringifier = nodeNameStringifier;
		return this;
	}

	@Override
	public TreeTableModelBuilder addMenuItem(CustomAbstractAction action) {
		super.addMenuAction(action);
		return this;
	}

	@Override
	public TreeTableModelBuilder addMenu(JMenu menu) {
		super.addJMenu(menu);
		return this;
	}

	@Override
	public TreeTableModelBuilder addMenuItem(int index, CustomAbstractAction action) {
		super.addMenuAction(index, action);
		return this;
	}

	@Override
	public TreeTableModelBuilder setColumnFiltering(ColumnFilter columnFilter) {
		super.setColumnFilter(columnFilter);
		return this;
	}

	@Override
	public TreeTableModelBuilder withEditableColumn(Field editableColumn) {
		super.addEditableColumn(editableColumn, ReadOnlyProvider.NULL);
		return this;
	}

	@Override
	public TreeTableModelBuilder withEditableColumn(Field editableColumn, ReadOnlyProvider readOnlyProvider) {
		super.addEditableColumn(editableColumn, readOnlyProvider);
		return this;
	}

	@Override
	public TreeTableModelBuilder setItemRenderer(JMoTreeBuilder.ItemRenderer itemRenderer) {
		this.itemRenderer = itemRenderer;
		return this;
	}

	@Override
	public TreeTableModelBuilder setColumnsRenderer(RendererParameters columnRenderer) {
		this.columnRenderer = columnRenderer;
		return this;
	}

	/**
	 * A later call for the same field replaces the earlier renderer, because the map keeps one
	 * entry per field.
	 */
	@Override
	public TreeTableModelBuilder setColumnRenderer(Field field, RendererParameters columnRenderer) {
		columnRendererByField.put(field, columnRenderer);
		return this;
	}

	@Override
	public TreeTableModelBuilder setExpandPopupMenu() {
		expandPopupMenu = true;
		return this;
	}

	@Override
	public TreeTableModelBuilder setDistantFieldProviderCreateListener(DistantFieldProviderCreateListener createListener) {
		super.setDistantFieldProviderListener(createListener);
		return this;
	}

	/**
	 * Returns null when no table-model instance can be resolved, or when the resolved model has no
	 * column collection, so callers must handle null.
	 */
	@Override
	public JTreeTableScrollPane getJMoTreeTable() {
		ObjectType underlyingType = TableModels.getUnderlyingType(tableModelType);
		JMoTreeTableBuilder tableModelbuilder = JMoTreeTableBuilder.init(moSet, hierarchyManager, underlyingType, rootVisible,
				moAccess.getDescriptionHandler(), selectionHandler);

		// Stores the resolved id in the inherited modelId, which the popup menu factories read
		// later.
		modelId = getModelId();
		TechTableModelInterface tableModel = tableModelProvider.getTableModel(tableModelType, modelId);
		// The requested instance is missing, so the type's default instance is tried before giving
		// up.
		if (tableModel == null) {
			modelId = tableModelProvider.getDefaultTableModelInstance(tableModelType);
			tableModel = tableModelProvider.getTableModel(tableModelType, modelId);
			if (tableModel == null) {
				return null;
			}
		}

		Collection<TechColumnInterface> columns = tableModel.getColumns();
		if (columns == null) {
			return null;
		}

		// The defaults resolved here are written into the fields, not into locals, so a second
		// build skips this lookup and the Excel export uses the same stringifier.
		if (nodeNameStringifier == null) {
			nodeNameStringifier = moAccess.getDescriptionHandler().getStringifier(underlyingType);
		}
		MoStringifier objectTypeStringifier = nodeNameStringifier;
		if (overridedFirstColumnName == null) {
			overridedFirstColumnName = moAccess.getDescriptionHandler().getName(underlyingType);
		}

		// The label stringifier is registered twice: as the label for the underlying type, and as
		// the stringifier of the first column.
		tableModelbuilder.setSpecificLabelStringifier(underlyingType, objectTypeStringifier);
		tableModelbuilder.addColumn(overridedFirstColumnName, objectTypeStringifier);
		// on ajoute les 1ères icônes
		if (itemRenderer != null) {
			tableModelbuilder.useObjectTypeRenderer(underlyingType, itemRenderer);
		}

		// le PrecisionManager
		if (precisionFromPropertiesManager != null) {
			tableModelbuilder.usePrecisionManager(precisionFromPropertiesManager);
		}

		// on ajoute l'appel au listener
		TableModels.FieldStringifierProvider stringifierProvider = TableModels.getDistantFieldProviderFactory(tableModelType).create(moAccess.getDescriptionHandler());
		// The listener gets the stringifier provider before any column uses it, so it can prepare
		// the provider first.
		if (distantFieldProviderCreateListener != null) {
			distantFieldProviderCreateListener.providerCreated(stringifierProvider);
		}

		// on appelle le functor avant l'ajout des colonnes
		beforeAddingColumnFunctor.process(tableModelbuilder);

		// Captured after the functor runs but before addColumns. It therefore holds the columns
		// the functor added, without the label column, and this list is later handed to the Excel
		// stringifier setup.
		List<Column> alreadyAddedColumnsInTable = tableModelbuilder.getAlreadyAddedColumnsExceptFirst();

		// Starts empty and is filled by addColumns with the localized name of each group code; the
		// Excel setup reads it afterwards.
		Map<String, String> groupNameByGroupCode = new HashMap<>();

		// on construit le tableau depuis les colonnes
		addColumns(tableModelbuilder, columns, stringifierProvider, groupNameByGroupCode);

		// on construit le popup menu
		JTreeTableScrollPane tableScrollPane;
		// Both branches build the same menu. Only the table construction differs, and so do the
		// tables that receive the menu.
		if (fixeTree == false) {
			tableScrollPane = tableModelbuilder.getTreeTable();

			JMoPopupMenu localPopupMenu = expandPopupMenu ? getExpandTreeTablePopupMenu(tableScrollPane, changesListener)
					: getDefaultTreeTablePopupMenu(tableScrollPane, changesListener);
			if (useExcel) {
				addExcelPopupMenus(tableScrollPane, moSet, columns, alreadyAddedColumnsInTable, stringifierProvider, moAccess.getDescriptionHandler(),
						groupNameByGroupCode, localPopupMenu, objectTypeStringifier);
			}
			// The menu passes through the inherited popupMenuBuilder after the Excel entries are
			// added, and the returned menu is the one installed.
			localPopupMenu = popupMenuBuilder.complete(localPopupMenu);
			tableScrollPane.getRightTable().setPopupMenu(localPopupMenu);
		} else {
			// Fixed layout: the same menu instance is set on both halves, so a right-click on
			// either side shows identical actions.
			tableScrollPane = tableModelbuilder.getTreeTableWithFixedLeft();

			JMoPopupMenu localPopupMenu = expandPopupMenu ? getExpandTreeTablePopupMenu(tableScrollPane, changesListener)
					: getDefaultTreeTablePopupMenu(tableScrollPane, changesListener);
			if (useExcel) {
				addExcelPopupMenus(tableScrollPane, moSet, columns, alreadyAddedColumnsInTable, stringifierProvider, moAccess.getDescriptionHandler(),
						groupNameByGroupCode, localPopupMenu, objectTypeStringifier);
			}
			localPopupMenu = popupMenuBuilder.complete(localPopupMenu);
			tableScrollPane.getRightTable().setPopupMenu(localPopupMenu);
			tableScrollPane.getLeftTable().setPopupMenu(localPopupMenu);
		}

		// Done last, so the widths cover every column added above, including hidden or grouped
		// ones.
		tableScrollPane.getRightTable().resizeAllColumns();

		return tableScrollPane;
	}

	/**
	 * Adds each accepted column to the builder in collection order. The builder works on a current
	 * column, so every setter after the add call applies to the column that was just added.
	 */
	private void addColumns(JMoTreeTableBuilder tableModelbuilder, Collection<TechColumnInterface> columns, TableModels.FieldStringifierProvider stringifierProvider,
			Map<String, String> groupNameByGroupCode) {
		Map<String, Integer> groupIdByGroupCode = new HashMap<>();
		for (TechColumnInterface column : columns) {

			Field columnField = column.getColumnField();

			// The inherited filter is consulted for every column; rejected fields get no column,
			// no group entry and no group id.
			if (!columnFilter.accept(columnField))
				continue;

			TableModels.Accessor accessor = column.getColumnAccessor();

			String name = getLocalisedColumnName(accessor, moAccess.getDescriptionHandler(), column, moSet);
			final MoStringifier fieldStringifier;

			// With a precision manager, each decimal column gets its own ExternalPrecision object,
			// registered with the manager together with its properties, instead of the shared
			// precision field.
			if (precisionFromPropertiesManager != null && columnField instanceof AbstractDecimalField) {
				AbstractDecimalField decimalField = getDecimalField(accessor);

				final OpStringifierProperties.ExternalPrecision precisionForCurrentField = new OpStringifierProperties.ExternalPrecision();
				final OpStringifierProperties properties = new OpStringifierProperties(column.getVisibleFormat(), '\0', floor, precisionForCurrentField);
				precisionFromPropertiesManager.addVisibleStringifierProperties(decimalField, properties);

				fieldStringifier = getFieldStringifier(accessor, properties, moAccess.getDescriptionHandler(), stringifierProvider);

			} else {

				// Non-decimal columns, and all columns when there is no manager, share the
				// inherited precision and floor settings.
				final OpStringifierProperties properties = new OpStringifierProperties(column.getVisibleFormat(), '\0', floor, precision);
				fieldStringifier = getFieldStringifier(accessor, properties, moAccess.getDescriptionHandler(), stringifierProvider);
			}

			// on ajoute la mise  coulour des colonnes par le renderer
			if (columnRendererByField.containsKey(columnField)) {
				tableModelbuilder.addColorColumn(name, fieldStringifier, columnRendererByField.get(columnField));
			} else if (columnRenderer != null) {
				tableModelbuilder.addColorColumn(name, fieldStringifier, columnRenderer);
			} else {
				// on ajoute la colonne avec son accesseur cible
				tableModelbuilder.addColumnWithTargetAcessor(name, fieldStringifier, accessor);
			}

			// The tooltip, alignment and visibility must follow the add call, because they target
			// the builder's current column.
			setTooltipStringifier(tableModelbuilder, columnField);

			// on y place l'alignement de la colonne
			tableModelbuilder.setCurrentColumnAlign(getAlignment(accessor));
			tableModelbuilder.setCurrentColumnVisibility(column.isVisible());

			// Example: columns with group codes A, B, A produce group 0 named for A, then group 1
			// for B, and the third column joins group 0.
			addCurrentColumToGroupIfNecessary(column, groupIdByGroupCode, moSet, groupNameByGroupCode, tableModelbuilder);
		}

	}

	/**
	 * Switches this builder to the fixed layout and wraps the result. getJMoTreeTable may return
	 * null, and that null is passed to the wrapper unchanged.
	 */
	@Override
	public TreeTabbedPaneBuilder getTreeTabbedPaneBuilder() {
		this.asFixedTree();
		return new TreeTabbedPaneBuilder(getJMoTreeTable());
	}

	private void setTooltipStringifier(JMoTreeTableBuilder treeTableModelbuilder, Field columnField) {
		MoStringifier moToolTipStringifier = TableModels.getToolTipStringifier(columnField);
		if (moToolTipStringifier != null) {
			treeTableModelbuilder.setCurrentColumnToolTip(moToolTipStringifier);
		}
	}

	@Override
	public TreeTableModelBuilder setBeforeAddingColumnFunctor(BeforeAddingColumnFunctor beforeAddingColumnFunctor) {
		this.beforeAddingColumnFunctor = beforeAddingColumnFunctor;
		return this;
	}

	/**
	 * Columns with a null or empty group code (as judged by StringUtils.isEmptyString) stay
	 * ungrouped.
	 */
	private void addCurrentColumToGroupIfNecessary(TechColumnInterface column, Map<String, Integer> groupIdByGroupCode, MoSet moSet,
			Map<String, String> groupNameByGroupCode, JMoTreeTableBuilder builder) {
		String groupCode = column.getGroupCode();
		if (StringUtils.isEmptyString(groupCode) == false) {

			// A new group id equals the number of groups already known, so ids run 0, 1, 2 in
			// order of first appearance.
			Integer groupId = groupIdByGroupCode.get(groupCode);
			if (groupId == null) {
				groupId = groupIdByGroupCode.size();
				groupIdByGroupCode.put(groupCode, groupId);

				// The name is looked up once per code, in the language of the MoSet's current
				// locale, and is reused for later columns with the same code.
				String groupName = column.getGroupLocalizedName(moSet.getCurrentLocale().getLanguage());
				groupNameByGroupCode.put(groupCode, groupName);

				builder.addGroup(groupId, groupName);
			}
			builder.addCurrentColumnToGroup(groupId);
		}
	}

	/**
	 * Both menu factories read the modelId resolved in getJMoTreeTable, so they must run after it.
	 * Each inserts the table-model instance management action at position 1.
	 */
	private JMoPopupMenu getDefaultTreeTablePopupMenu(JTreeTableScrollPane tableScrollPane, TableModelChangesListener tableModelChangesListener) {
		JMoPopupMenu popupMenu = JMoPopupMenu.getDefaultTreeTablePopupMenu(tableScrollPane.getRightTable(), modelId, tableModelProvider, tableModelType,
				tableModelChangesListener, false);
		popupMenu.insert(new OpenTableModelInstanceManagementAction(this, tableModelChangesListener, moAccess, tableModelType), 1);
		return popupMenu;
	}

	private JMoPopupMenu getExpandTreeTablePopupMenu(JTreeTableScrollPane tableScrollPane, TableModelChangesListener tableModelChangesListener) {
		JMoPopupMenu popupMenu = JMoPopupMenu.getExpandTreeTablePopupMenu(tableScrollPane.getRightTable(), modelId, tableModelProvider, tableModelType,
				tableModelChangesListener);
		popupMenu.insert(new OpenTableModelInstanceManagementAction(this, tableModelChangesListener, moAccess, tableModelType), 1);
		return popupMenu;
	}

	private void addExcelPopupMenus(JTreeTableScrollPane tableScrollPane, MoSet moSet, Collection<TechColumnInterface> columns,
			List<Column> alreadyAddedColumns, TableModels.FieldStringifierProvider stringifierProvider, MoDescriptionHandler descriptionHandler,
			Map<String, String> groupNameByGroupCode, JMoPopupMenu popupMenu, MoStringifier objectTypeStringifier) {
		// With the fixed layout, Excel handling works on the hidden full table; otherwise it works
		// on the right table. That table also supplies the tree model for the extended export.
		JMoTreeTable moTable = fixeTree ? tableScrollPane.getHiddenFullTable() : tableScrollPane.getRightTable();
		ExcelTablePolicyForJMoTable policy = new ExcelTablePolicyForJMoTable(moTable, rootExportable, moSet);
		ExcelTableAdapter excelAdapter = new ExcelTableAdapter(policy);
		DefaultMoTreeModel treeModel = moTable.getTree().getModel();
		excelAdapter.addExtendedExport(new ExtendedExportForTreeTable(nodeNameStringifier, moSet, treeModel));
		ExcelSupportBuilder.addPopupMenuForTreeTable(popupMenu, excelAdapter);
		ExcelSupportBuilder.registerKeyboardsActions(tableScrollPane, excelAdapter);
		// The label column takes model index 0 when it has a stringifier, so the remaining columns
		// are registered starting at index 1. Without a label stringifier they start at 0.
		int modelIndex = 0;
		if (objectTypeStringifier != null) {
			policy.registerColumnData(modelIndex++, overridedFirstColumnName, "", objectTypeStringifier, true);
		}
		// Receives the first free model index, which setExcelStringifiers can use as the starting
		// index for the remaining columns.
		setExcelStringifiers(columns, alreadyAddedColumns, descriptionHandler, stringifierProvider, groupNameByGroupCode, policy, modelIndex, moSet);
	}
}

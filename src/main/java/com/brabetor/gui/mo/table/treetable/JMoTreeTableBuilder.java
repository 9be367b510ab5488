/*
 * Collects, through chained calls, the renderers and label stringifiers of the tree, the column
 * definitions, the header groups, the click listeners and the column filters, and then builds tree
 * tables from them. Every table it creates shares one tree model, made in the constructor from the
 * hierarchy manager, and one list of columns, so a filter set from any column header filters them
 * all. The "current column" methods act on the last entry of the column list, so each must follow
 * the add it refers to. Precision settings are read when a column is added, so they must be set
 * before the columns they should affect. getTreeTable builds one table; getTreeTableWithFixedLeft
 * builds three tables and links their expansions and selections.
 */
package com.brabetor.gui.mo.table.treetable;

import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.AbstractDecimalField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.hierarchy.DefaultNode;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.utils.MoContainer;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.operators.OpStringifierProperties;
import com.brabetor.core.mo.utils.operators.PrecisionFromPropertiesManager;
import com.brabetor.core.util.Callback;
import com.brabetor.gui.mo.dnd.DropAction;
import com.brabetor.gui.mo.jtree.DefaultMoTreeModel;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.AlignmentColumnVisitor;
import com.brabetor.gui.mo.table.Column;
import com.brabetor.gui.mo.table.ColumnMouseListener;
import com.brabetor.gui.mo.table.ColumnTableMouseListener;
import com.brabetor.gui.mo.table.column.AbstractColumn;
import com.brabetor.gui.mo.table.column.JMoTableButtonColumn;
import com.brabetor.gui.mo.table.column.JMoTableContainmentColumn;
import com.brabetor.gui.mo.table.column.JMoTableDefaultColumn.JMoTableDefaultColumnBuilder;
import com.brabetor.gui.mo.table.column.JMoTableEditableColumnBuilder;
import com.brabetor.gui.mo.table.column.JMoTableIconColumn;
import com.brabetor.gui.mo.table.editor.CellEditorProvider;
import com.brabetor.gui.mo.table.header.ColumnGroup;
import com.brabetor.gui.mo.table.header.GroupableTableHeader;
import com.brabetor.gui.mo.table.header.HeaderColumn;
import com.brabetor.gui.mo.table.header.JMoTableColumnGroups;
import com.brabetor.gui.mo.table.header.MoTableColumnCheckListener;
import com.brabetor.gui.mo.table.renderers.ActionConverter;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.utils.DoubleWithPrecisionManagerStringifier;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.TreePath;

/**
 * Builds a tree table of managed objects: the first column shows the tree of the hierarchy, the
 * columns added after it show values of the object of each node. As for {@link
 * com.brabetor.gui.mo.table.JMoTableBuilder}, the "current column" methods act on the last column
 * added.
 */
public class JMoTreeTableBuilder {

    /**
     * Width of the tree column when it is fixed on the left.
     */
    private static final int FIXED_TREE_COLUMN_WIDTH = 250;

    /**
     * Passed to every column and to every tree builder.
     */
    private final MoSet moSet;
    private final ObjectType objectType;
    private final boolean rootVisible;
    private final MoDescriptionHandler descriptionHandler;
    private final MoSelectionHandler selectionHandler;
    private final boolean isRightReadOnly;
    /**
     * One model for every table built here. Filters set on it, and the nodes it shows, are the
     * same in all of them.
     */
    private final DefaultMoTreeModel treeModel;
    /**
     * Insertion order is kept so that each tree builder receives the renderers in the order they
     * were given; a second put for the same type replaces the first.
     */
    private final Map<ObjectType, JMoTreeBuilder.ItemRenderer> itemRenderers = new LinkedHashMap<>();
    /**
     * Replayed, like the renderers, on the tree builder of each table created.
     */
    private final Map<ObjectType, MoStringifier> specificLabelStringifiers = new LinkedHashMap<>();

    /**
     * In the order they were added. Positions in this list are the keys of the group and
     * click-listener maps below, and getAlreadyAddedColumnsExceptFirst treats the first entry as
     * the tree column.
     */
    private final List<Column> columns = new ArrayList<>();
    private final JMoTableColumnGroups columnHeaderGroups = new JMoTableColumnGroups();
    /**
     * Column position to header group id. A second addCurrentColumnToGroup on the same column
     * replaces its group.
     */
    private final Map<Integer, Integer> groupByColumnPosition = new HashMap<>();
    /**
     * Group ids whose visible columns are registered as visibility groups of the table.
     */
    private final List<Integer> columnVisibilityGroups = new ArrayList<>();
    /**
     * Click listeners keyed by column position; a table gets a mouse listener only when this is
     * not empty.
     */
    private final ColumnMouseListenerByColumnPosition columnMouseListeners = new ColumnMouseListenerByColumnPosition();
    /**
     * One filter for all the filterable columns. Each column filter is stored in it under its
     * column, so the tree shows only the nodes that pass the filters of every column.
     */
    private final ColumnsFilter columnsFilter = new ColumnsFilter();

    /**
     * Read at each column add and in getStringifier; when set, it wins over the precision manager.
     */
    private OpStringifierProperties.ExternalPrecision externalPrecision;
    private PrecisionFromPropertiesManager precisionFromPropertiesManager;
    /**
     * Set only through usePrecisionManager, and never cleared.
     */
    private boolean usePrecisionManager;
    private boolean scrollable = true;
    private DropAction dropAction;
    /**
     * Empty until withUnfilterableMos; read when each table is created.
     */
    private MoList unfilterableMos = MoList.empty();
    /**
     * Null means nothing more is run after a filter change.
     */
    private Callback additionalBehaviorOnFilter;

    private JMoTreeTableBuilder(final MoSet moSet, final HierarchyManager hierarchyManager, final ObjectType objectType,
                                final boolean rootVisible, final MoDescriptionHandler descriptionHandler,
                                final MoSelectionHandler selectionHandler, final boolean isRightReadOnly) {
        this.moSet = moSet;
        this.objectType = objectType;
        this.rootVisible = rootVisible;
        this.descriptionHandler = descriptionHandler;
        this.selectionHandler = selectionHandler;
        this.isRightReadOnly = isRightReadOnly;
        // Created once here; every table made by createTable reuses it.
        this.treeModel = new DefaultMoTreeModel(hierarchyManager);
    }

    public static JMoTreeTableBuilder init(final MoSet moSet, final HierarchyManager hierarchyManager,
                                           final ObjectType objectType, final boolean rootVisible,
                                           final MoDescriptionHandler descriptionHandler,
                                           final MoSelectionHandler selectionHandler) {
        // Read-only right off: columns and trees built here may edit.
        return new JMoTreeTableBuilder(moSet, hierarchyManager, objectType, rootVisible, descriptionHandler,
                selectionHandler, false);
    }

    /**
     * The set, the handlers and the read-only right come from the context.
     */
    public static JMoTreeTableBuilder init(final MoPanelContext moPanelContext, final HierarchyManager hierarchyManager,
                                           final ObjectType objectType, final boolean rootVisible) {
        // The read-only right follows the context, so containment and editable columns as well as
        // the trees are built read-only when the panel is.
        return new JMoTreeTableBuilder(moPanelContext.getMoSet(), hierarchyManager, objectType, rootVisible,
                moPanelContext.getDescriptionHandler(), moPanelContext.getSelectionHandler(),
                moPanelContext.isReadOnly());
    }

    // ------------------------------------------------------------------ tree

    public JMoTreeTableBuilder useObjectTypeRenderer(final ObjectType type, final JMoTreeBuilder.ItemRenderer itemRenderer) {
        // A null renderer is refused by the tree builder when the table is built.
        itemRenderers.put(type, itemRenderer);
        return this;
    }

    /**
     * The text of the tree nodes of that type.
     */
    public JMoTreeTableBuilder setSpecificLabelStringifier(final ObjectType type, final MoStringifier stringifier) {
        specificLabelStringifiers.put(type, stringifier);
        return this;
    }

    // ------------------------------------------------------------------ columns

    private JMoTreeTableBuilder addColumn(final JMoTableDefaultColumnBuilder builder) {
        // The precision settings are copied at the time of the add: changing them later does not
        // affect columns already added.
        builder.setUsePrecisionManager(usePrecisionManager).setExternalPrecision(externalPrecision);
        columns.add(builder.get());
        return this;
    }

    /**
     * Decimal fields follow the external precision, else the precision manager when there is one;
     * other fields use the stringifier of the description handler.
     */
    private MoStringifier getStringifier(final Field field) {
        // Example: for a decimal field with both an external precision and a precision manager
        // set, the external precision is used; for a text field, neither applies.
        if (field instanceof AbstractDecimalField && externalPrecision != null) {
            return new DoubleWithPrecisionManagerStringifier((AbstractDecimalField) field, externalPrecision);
        }
        if (field instanceof AbstractDecimalField && usePrecisionManager) {
            // Reached only when no external precision is set and usePrecisionManager was called.
            return new DoubleWithPrecisionManagerStringifier((AbstractDecimalField) field, precisionFromPropertiesManager);
        }
        return descriptionHandler.getStringifier(field);
    }

    public JMoTreeTableBuilder addColumn(final Field field) {
        // The column takes the field's name from the description handler.
        return addColumn(descriptionHandler.getName(field), field);
    }

    public JMoTreeTableBuilder addColumn(final String name, final Field field) {
        // The stringifier is chosen at this moment, from the precision settings current at this
        // call.
        return addColumn(new JMoTableDefaultColumnBuilder(name, descriptionHandler, moSet)
                .setStringifier(getStringifier(field))
                .setField(field)
                .setTooltipStringifer(descriptionHandler.getTooltipStringifier(field)));
    }

    /**
     * The column is put in the header group.
     */
    public JMoTreeTableBuilder addColumn(final String name, final Field field, final int groupId) {
        // The group is stored under the position of the column just added.
        return addColumn(name, field).addCurrentColumnToGroup(groupId);
    }

    public JMoTreeTableBuilder addColumn(final String name, final MoStringifier stringifier) {
        // Without a field, the column has no tooltip stringifier from the description handler.
        return addColumn(new JMoTableDefaultColumnBuilder(name, descriptionHandler, moSet).setStringifier(stringifier));
    }

    /**
     * A column named after the field, telling it with the given stringifier, put in the header group.
     */
    public JMoTreeTableBuilder addColumn(final Field field, final MoStringifier stringifier, final int groupId) {
        return addColumn(new JMoTableDefaultColumnBuilder(descriptionHandler.getName(field), descriptionHandler, moSet)
                .setStringifier(stringifier)
                .setField(field)
                .setTooltipStringifer(descriptionHandler.getTooltipStringifier(field)))
                .addCurrentColumnToGroup(groupId);
    }

    /**
     * A column whose values are read through the accessor, in the objects it leads to.
     */
    public JMoTreeTableBuilder addColumnWithTargetAcessor(final String name, final MoStringifier stringifier,
                                                          final TableModels.Accessor accessor) {
        // The accessor gives the objects whose values the column shows; the column has no field.
        return addColumn(new JMoTableDefaultColumnBuilder(name, descriptionHandler, moSet)
                .setStringifier(stringifier)
                .setTargetAccessor(accessor));
    }

    public JMoTreeTableBuilder addColorColumn(final Field field, final RendererParameters rendererParams) {
        return addColumn(new JMoTableDefaultColumnBuilder(descriptionHandler.getName(field), descriptionHandler, moSet)
                .setStringifier(getStringifier(field))
                .setField(field)
                .setTooltipStringifer(descriptionHandler.getTooltipStringifier(field))
                .setRendererParams(rendererParams));
    }

    public JMoTreeTableBuilder addColorColumn(final String name, final Field field, final RendererParameters rendererParams) {
        return addColumn(new JMoTableDefaultColumnBuilder(name, descriptionHandler, moSet)
                .setStringifier(getStringifier(field))
                .setField(field)
                .setRendererParams(rendererParams));
    }

    public JMoTreeTableBuilder addColorColumn(final String name, final MoStringifier stringifier,
                                              final RendererParameters rendererParams) {
        return addColumn(new JMoTableDefaultColumnBuilder(name, descriptionHandler, moSet)
                .setStringifier(stringifier)
                .setRendererParams(rendererParams));
    }

    public JMoTreeTableBuilder addColorColumn(final String name, final Field field, final MoStringifier stringifier,
                                              final RendererParameters rendererParams) {
        return addColumn(new JMoTableDefaultColumnBuilder(name, descriptionHandler, moSet)
                .setStringifier(stringifier)
                .setField(field)
                .setTooltipStringifer(descriptionHandler.getTooltipStringifier(field))
                .setRendererParams(rendererParams));
    }

    /**
     * An icon column, with its own header tooltip.
     */
    public JMoTreeTableBuilder addIconColumn(final String name, final String headerToolTip, final IconConverter converter) {
        // Built directly rather than through the column builder, so the precision settings do not
        // apply. The cast below requires its header to be a HeaderColumn, or it throws a
        // ClassCastException.
        final JMoTableIconColumn column = new JMoTableIconColumn(name, converter, moSet, null);
        ((HeaderColumn) column.getHeader()).setCurrentColumnHeaderToolTip(headerToolTip);
        columns.add(column);
        return this;
    }

    public JMoTreeTableBuilder addIconColumn(final String name, final IconConverter converter, final boolean withLabel,
                                             final RendererParameters rendererParams) {
        columns.add(new JMoTableIconColumn(name, converter, moSet, rendererParams, withLabel));
        return this;
    }

    public JMoTreeTableBuilder addContainmentColumn(final String title, final MoContainer container) {
        // The containment column gets the read-only right, as the trees do.
        columns.add(new JMoTableContainmentColumn(title, container, isRightReadOnly, moSet));
        return this;
    }

    public JMoTreeTableBuilder addButtonColumn(final String colTitle, final String headerToolTip,
                                               final ActionConverter actionConverter) {
        columns.add(new JMoTableButtonColumn(colTitle, headerToolTip, actionConverter, moSet));
        return this;
    }

    /**
     * An editable column; a null renderer keeps the default rendering.
     */
    public JMoTreeTableBuilder addEditableColumn(final String name, final Field field,
                                                 final CellEditorProvider editorProvider,
                                                 final RendererParameters rendererParams) {
        // Editable columns use a builder of their own, which receives the selection handler, the
        // read-only right and the precision settings current at this call.
        final JMoTableEditableColumnBuilder builder = new JMoTableEditableColumnBuilder(name, moSet, descriptionHandler)
                .setField(field)
                .setCellEditorProvider(editorProvider);
        // Without renderer parameters the builder keeps its default renderer.
        if (rendererParams != null) {
            builder.withColorTableCellRenderer(rendererParams);
        }
        columns.add(builder
                .setSelectionHandler(selectionHandler)
                .setIsRightReadOnly(isRightReadOnly)
                .setExternalPrecision(externalPrecision)
                .setUsePrecisionManager(usePrecisionManager)
                .get());
        return this;
    }

    /**
     * The columns added so far, without the first one (the tree column).
     */
    public List<Column> getAlreadyAddedColumnsExceptFirst() {
        // A copy, so changes by the caller do not reach the builder's list. The empty case is
        // handled apart because subList(1, 0) would throw; with only one column, the result is
        // empty.
        return columns.isEmpty() ? new ArrayList<>() : new ArrayList<>(columns.subList(1, columns.size()));
    }

    // ------------------------------------------------------------------ current column

    private AbstractColumn getCurrentColumn() {
        // The last column added. Called before any add, get(-1) throws IndexOutOfBoundsException;
        // the cast requires the column to be an AbstractColumn.
        return (AbstractColumn) columns.get(columns.size() - 1);
    }

    public JMoTreeTableBuilder setCurrentColumnAlign(final int alignment) {
        // Applied through a visitor, so each kind of column sets the alignment on its own
        // renderer.
        getCurrentColumn().visit(new AlignmentColumnVisitor(alignment));
        return this;
    }

    public JMoTreeTableBuilder setCurrentColumnToolTip(final MoStringifier stringifier) {
        getCurrentColumn().setTooltipStringifer(stringifier);
        return this;
    }

    public JMoTreeTableBuilder setCurrentColumnHeaderToolTip(final String headerToolTip) {
        ((HeaderColumn) getCurrentColumn().getHeader()).setCurrentColumnHeaderToolTip(headerToolTip);
        return this;
    }

    public JMoTreeTableBuilder setCurrentColumnHeaderColor(final Color foregroundHeaderColor) {
        ((HeaderColumn) getCurrentColumn().getHeader()).setCurrentColumnHeaderColor(foregroundHeaderColor);
        return this;
    }

    public JMoTreeTableBuilder setCurrentColumnHeaderSelectable(final MoTableColumnCheckListener columnCheckListener) {
        ((HeaderColumn) getCurrentColumn().getHeader()).setCheckHeader(columnCheckListener);
        return this;
    }

    public JMoTreeTableBuilder setCurrentColumnNotExportable() {
        getCurrentColumn().setExportable(false);
        return this;
    }

    public JMoTreeTableBuilder setCurrentColumnVisibility(final boolean visible) {
        // Invisible columns are left out of the header groups and the visibility groups when the
        // tables are built.
        getCurrentColumn().setVisible(visible);
        return this;
    }

    public JMoTreeTableBuilder setCurrentColumnUserIdentifier(final int identifier) {
        // initColumnGroups looks a grouped column up in the table by this identifier, so it must
        // match the column's identifier in the table.
        getCurrentColumn().setIdentifier(identifier);
        return this;
    }

    /**
     * A click or a double click in a cell of the current column is told to the listener, with the
     * selected object.
     */
    public JMoTreeTableBuilder setCurrentColumnClickListener(final ColumnMouseListener columnMouseListener) {
        // Keyed by the position of the last column added; the listener is wired to each table by
        // createTable.
        columnMouseListeners.put(columns.size() - 1, columnMouseListener);
        return this;
    }

    /**
     * The header of the current column offers to choose the values shown; the tree then shows the
     * nodes whose value is chosen, with their parents.
     */
    public JMoTreeTableBuilder setFilterOnCurrentColumn() {
        // The column is captured by the functor below, so its filter is always stored under this
        // column, whichever table's header sets it.
        final AbstractColumn column = getCurrentColumn();
        ((HeaderColumn) column.getHeader()).setFilterable();
        column.setColumnFilterFunctor(filter -> {
            // Replaces this column's earlier filter in the shared filter; the filters of the other
            // columns stay.
            columnsFilter.addFilter(column, filter);
            // The whole shared filter is set again on the shared tree model, so every table built
            // here shows the same filtered tree.
            treeModel.setFilter(columnsFilter, DefaultNode.FilterType.ALL_NODES_SHOW_NOT_EMPTY_NODE);
            // The callback is read at filter time, not when the filter is set up, so
            // withAdditionalBehaviorOnFilter may also be called after this method.
            if (additionalBehaviorOnFilter != null) {
                additionalBehaviorOnFilter.run();
            }
        });
        return this;
    }

    /**
     * What to do after each change of a column filter.
     */
    public JMoTreeTableBuilder withAdditionalBehaviorOnFilter(final Callback callback) {
        // Replaces an earlier callback; null removes it.
        this.additionalBehaviorOnFilter = callback;
        return this;
    }

    /**
     * Objects always shown, whose values are not offered in the column filters.
     */
    public JMoTreeTableBuilder withUnfilterableMos(final MoList unfilterableMos) {
        // Read when each table is created, so it must be set before getTreeTable or
        // getTreeTableWithFixedLeft.
        this.unfilterableMos = unfilterableMos;
        return this;
    }

    // ------------------------------------------------------------------ groups

    public JMoTreeTableBuilder addGroup(final Integer groupId, final String groupName) {
        // Only columns whose group id has been added here are grouped: initColumnGroups skips ids
        // with no group.
        columnHeaderGroups.addGroup(groupId, groupName);
        return this;
    }

    public JMoTreeTableBuilder addCurrentColumnToGroup(final Integer groupId) {
        // The group is stored under the position of the last column added.
        groupByColumnPosition.put(columns.size() - 1, groupId);
        return this;
    }

    /**
     * The columns of the group can be shown and hidden together, through {@link
     * JMoTreeTable#setVisible(Integer, boolean)}.
     */
    public JMoTreeTableBuilder addVisibilityGroup(final Integer groupId) {
        // Only columns that are visible and in a header group with this id join the visibility
        // group.
        columnVisibilityGroups.add(groupId);
        return this;
    }

    // ------------------------------------------------------------------ table

    public JMoTreeTableBuilder setExternalPrecision(final OpStringifierProperties.ExternalPrecision externalPrecision) {
        // Affects only the columns added after this call.
        this.externalPrecision = externalPrecision;
        return this;
    }

    public JMoTreeTableBuilder usePrecisionManager(final PrecisionFromPropertiesManager precisionFromPropertiesManager) {
        // Affects only the columns added after this call, like the external precision, which still
        // wins when set.
        this.precisionFromPropertiesManager = precisionFromPropertiesManager;
        this.usePrecisionManager = true;
        return this;
    }

    /**
     * Not scrollable, the columns share the width of the table instead of keeping their own.
     */
    public JMoTreeTableBuilder setScrollable(final boolean scrollable) {
        // Read when each table is created.
        this.scrollable = scrollable;
        return this;
    }

    public JMoTreeTableBuilder setAsDroppable(final DropAction dropAction) {
        // Null leaves the tables not droppable.
        this.dropAction = dropAction;
        return this;
    }

    /**
     * One table showing the tree and all the columns.
     */
    public JTreeTableScrollPane getTreeTable() {
        // This table reports its selection to the screen's handler.
        final JMoTreeTable table = createTable(selectionHandler);
        table.hideColumns(columns);
        // Header groups are set up before the visibility groups, on the same table.
        initColumnGroups(table);
        initColumnGroupVisibility(table);
        // The same table serves as the scrolled table and as the full table, with no fixed part.
        return new JTreeTableScrollPane(table, null, table);
    }

    /**
     * The tree column stays on the left while the other columns scroll. The two parts are two
     * tables whose expansions and selections follow each other; a third, hidden table holds all the
     * columns for the actions on the whole table.
     */
    public JTreeTableScrollPane getTreeTableWithFixedLeft() {
        final JMoTreeTable leftTable = createTable(selectionHandler);
        // The other two trees select in handlers of their own: the selection reaches the handler of
        // the screen once, through the left table.
        final JMoTreeTable rightTable = createTable(null);
        // Keeps every column, for the actions on the whole table; it follows the left table's
        // expansions but is never shown.
        final JMoTreeTable hiddenFullTable = createTable(null);

        hiddenFullTable.hideColumns(columns);
        rightTable.hideColumns(columns);
        // Groups are set up while the right table still holds every column, so each grouped column
        // is found by its identifier; the left table, which keeps only the tree, gets no groups.
        initColumnGroups(rightTable);
        initColumnGroupVisibility(rightTable);
        // The right table loses the tree column and the left table keeps only it.
        removeTableColumns(rightTable, true);
        removeTableColumns(leftTable, false);
        // After the removal, the tree column is the only column of the left table.
        final TableColumn treeColumn = leftTable.getColumnModel().getColumn(0);
        // Both the preferred width and the current width are set, so the fixed width applies at
        // once and not only after the next layout.
        treeColumn.setPreferredWidth(FIXED_TREE_COLUMN_WIDTH);
        treeColumn.setWidth(FIXED_TREE_COLUMN_WIDTH);
        // Sizes the row header viewport to the whole left table, so the fixed tree column is shown
        // entirely.
        leftTable.setPreferredScrollableViewportSize(leftTable.getPreferredSize());

        // Expansion follows both ways between the shown tables, but only from left to hidden:
        // expanding in the hidden table changes nothing on screen.
        linkExpansion(leftTable, rightTable);
        linkExpansion(rightTable, leftTable);
        linkExpansion(leftTable, hiddenFullTable);
        // Selections follow both ways; linkSelections stops the two listeners from echoing each
        // other.
        linkSelections(leftTable, rightTable);
        linkSelections(rightTable, leftTable);

        final JTreeTableScrollPane scrollPane = new JTreeTableScrollPane(rightTable, leftTable, hiddenFullTable);
        // The left table sits beside the scrolled area and scrolls only vertically with it.
        scrollPane.setRowHeaderView(leftTable);
        // The left table's header fills the upper-left corner, level with the header of the right
        // table.
        scrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER, leftTable.getTableHeader());
        return scrollPane;
    }

    /**
     * Takes out of the table the tree column (treeColumn true) or all the columns but the tree one.
     */
    private static void removeTableColumns(final JMoTreeTable table, final boolean treeColumn) {
        final TableColumnModel columnModel = table.getColumnModel();
        // Runs from the last index down because removeColumn shifts the view indexes of the
        // columns after the one removed.
        for (int i = columnModel.getColumnCount() - 1; i >= 0; i--) {
            final TableColumn column = columnModel.getColumn(i);
            // The tree column is recognised by model index 0, whatever its view position. Example:
            // with treeColumn true only that column is removed; with false, every other one is.
            if ((column.getModelIndex() == 0) == treeColumn) {
                columnModel.removeColumn(column);
            }
        }
    }

    /**
     * A table on the shared tree model. With a null handler, the table tells no handler of its
     * selection and its tree selects in a handler of its own.
     */
    private JMoTreeTable createTable(final MoSelectionHandler tableSelectionHandler) {
        // With no handler given, the tree selects in a fresh handler of its own, so only the table
        // built with the screen's handler reaches it.
        final JMoTreeBuilder treeBuilder = JMoTreeBuilder.init(treeModel, moSet,
                tableSelectionHandler != null ? tableSelectionHandler : new MoSelectionHandler(), descriptionHandler,
                isRightReadOnly);
        // Each tree builder receives the same renderers and label stringifiers, so the trees of
        // the linked tables look alike.
        itemRenderers.forEach(treeBuilder::useObjectTypeRenderer);
        specificLabelStringifiers.forEach(treeBuilder::setSpecificLabelStringifier);
        // The renderer is also the JTree, as the cast below requires.
        final MoTreeTableCellRenderer renderer = treeBuilder.getTreeTableRenderer();
        // Each table gets its own adapter, but all adapters share the column list and the tree
        // model.
        final MoTreeTableModelAdapter model =
                new MoTreeTableModelAdapter(new DefaultMoTreeTableModel(columns, treeModel), (JTree) renderer);
        final JMoTreeTable table = new JMoTreeTable(renderer, model, objectType, tableSelectionHandler, rootVisible,
                descriptionHandler, unfilterableMos);
        // Not scrollable: the columns are resized to share the width of the table.
        if (!scrollable) {
            table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        }
        if (!columnMouseListeners.getMap().isEmpty()) {
            // The listener reports to the screen's selection handler, also for the tables created
            // without a handler.
            table.addMouseListener(new ColumnTableMouseListener(table, columnMouseListeners.getMap(), selectionHandler,
                    objectType));
        }
        if (dropAction != null) {
            table.setAsDroppable(dropAction);
        }
        return table;
    }

    /**
     * Puts the group headers above the grouped columns (as the table builder does).
     */
    private void initColumnGroups(final JMoTreeTable table) {
        // Without any group the table keeps its default header.
        if (columnHeaderGroups.getSize() <= 0) {
            return;
        }
        final TableColumnModel columnModel = table.getColumnModel();
        // The grouped header takes the table's own column model, so it draws the same columns.
        table.setTableHeader(new GroupableTableHeader(columnModel, descriptionHandler));
        for (Map.Entry<Integer, Integer> entry : groupByColumnPosition.entrySet()) {
            final Column column = columns.get(entry.getKey());
            final ColumnGroup columnGroup = columnHeaderGroups.get(entry.getValue());
            // Skips a group id that was never added and a column that is not visible.
            if (columnGroup == null || !column.isVisible()) {
                continue;
            }
            // JTable.getColumn throws IllegalArgumentException when no column of the table has
            // this identifier.
            columnGroup.add(table.getColumn(((AbstractColumn) column).getIdentifier()));
        }
        final GroupableTableHeader header = (GroupableTableHeader) table.getTableHeader();
        final Iterator<Map.Entry<Integer, ColumnGroup>> iterator = columnHeaderGroups.iterator();
        while (iterator.hasNext()) {
            // Every group is handed to the header, even one with no columns in this table; such a
            // group is never on the path of any column, so it is not drawn.
            header.addColumnGroup(iterator.next().getValue());
        }
    }

    private void initColumnGroupVisibility(final JMoTreeTable table) {
        for (Map.Entry<Integer, Integer> entry : groupByColumnPosition.entrySet()) {
            final Column column = columns.get(entry.getKey());
            // A column joins the visibility group only when it is visible and its header group id
            // was declared with addVisibilityGroup.
            if (column.isVisible() && columnVisibilityGroups.contains(entry.getValue())) {
                table.addToVisibilityGroup(entry.getValue(), column);
            }
        }
    }

    // ------------------------------------------------------------------ links

    /**
     * Expanding or collapsing a node in the first table does the same on the node of the same object
     * in the second.
     */
    public static void linkExpansion(final JMoTreeTable source, final JMoTreeTable target) {
        source.getTree().addTreeExpansionListener(new TreeExpansionListener() {
            @Override
            public void treeExpanded(final TreeExpansionEvent event) {
                // Nodes that are not hierarchy nodes carry no key and are not passed on.
                final Key key = getKey(event.getPath());
                if (key != null) {
                    // The node is found in the target tree by key, since each table has its own
                    // tree.
                    target.getTree().expand(key);
                }
            }

            @Override
            public void treeCollapsed(final TreeExpansionEvent event) {
                final Key key = getKey(event.getPath());
                if (key == null) {
                    return;
                }
                // Null when the target tree has no node for the key.
                final TreePath targetPath = target.getTree().getModel().getSwingPath(key);
                // The check leaves an already collapsed node alone, so the way back from the other
                // table does not collapse it a second time.
                if (targetPath != null && target.getTree().isExpanded(targetPath)) {
                    target.getTree().collapsePath(targetPath);
                }
            }
        });
    }

    /**
     * Selecting a row in the first table selects the row of the same object in the second; clearing
     * the selection clears it there too.
     */
    public static void linkSelections(final JMoTreeTable source, final JMoTreeTable target) {
        source.getSelectionModel().addListSelectionListener((ListSelectionEvent e) -> {
            // Only the final event of a selection change is passed on.
            if (e.getValueIsAdjusting()) {
                return;
            }
            final int row = source.getSelectedRow();
            // Source cleared: the target is cleared too, but only when it has a selection, so no
            // needless event goes back.
            if (row < 0) {
                if (target.getSelectedRow() >= 0) {
                    target.clearSelection();
                }
                return;
            }
            // The cast relies on the tables being built by createTable, whose model is a
            // MoTreeTableModelAdapter.
            final ManagedObject mo = ((MoTreeTableModelAdapter) source.getModel()).getManagedObjectAt(row);
            // Rows without an object change nothing in the target.
            if (mo == null) {
                return;
            }
            final int targetRow = target.getSelectedRow();
            final ManagedObject targetMo = targetRow < 0 ? null
                    : ((MoTreeTableModelAdapter) target.getModel()).getManagedObjectAt(targetRow);
            // Already on the same object: nothing to do, which also stops two linked tables from
            // echoing each other.
            if (targetMo == null || !mo.getKey().equals(targetMo.getKey())) {
                // Selects by key, so the row of the same object is found even where the two tables
                // show it at different rows.
                target.select(mo.getKey());
            }
        });
    }

    private static Key getKey(final TreePath path) {
        final Object node = path.getLastPathComponent();
        // Null for any node that is not a hierarchy node.
        return node instanceof HierarchyManager.Node ? ((HierarchyManager.Node) node).getKey() : null;
    }
}

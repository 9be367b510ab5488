/*
 * Shows the managed objects of one object type from a MoSet as a Swing table, one object per row,
 * where every cell holds the row object itself and each column renders or edits it. The inner
 * Model keeps a sorted list of all objects that pass both the filter and the external filter. When
 * a page size is given it keeps a second list with only the current page; JTable rows index that
 * second list. The model listens to the MoSet for creations, updates, deletions and resets, and to
 * the selection handler, so that table selection and handler selection mirror each other. Column
 * visibility groups, saved table state, drag and drop, a popup menu and the pagination panel all
 * act through this one model.
 */
package com.brabetor.gui.mo.table;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.listeners.MoCreationListener;
import com.brabetor.core.mo.listeners.MoDeletionListener;
import com.brabetor.core.mo.listeners.MoResetListener;
import com.brabetor.core.mo.listeners.MoUpdateListener;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.SortedMoList;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.GUITable;
import com.brabetor.gui.TableCellComponent;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.dnd.DragAction;
import com.brabetor.gui.mo.dnd.DragAndDropHelper;
import com.brabetor.gui.mo.dnd.DropAction;
import com.brabetor.gui.mo.dnd.TransferableManagedObject;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.gui.mo.table.column.AbstractColumn;
import com.brabetor.gui.mo.table.column.JMoTableEditableColumn;
import com.brabetor.gui.mo.table.header.ColumnGroup;
import com.brabetor.gui.mo.table.header.GroupableTableHeader;
import com.brabetor.gui.mo.table.utils.Resorter;
import com.brabetor.gui.mo.table.utils.VisibilityGroups;
import com.brabetor.gui.mo.utils.ColorComponentProvider;
import com.brabetor.gui.mo.utils.DefaultJMoTableCellRenderer;
import com.brabetor.gui.mo.utils.JMoSortTableHeader;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.resources.IconsResource;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import static java.lang.Math.max;
import static java.lang.Math.min;

public class JMoTable extends JTable implements MoTable {

    /**
     * Sentinel passed to Model.refreshFilteredMos meaning "use the comparable provider of the last
     * sorted column"; the check there is by reference against this null value.
     */
    private static final MoComparableProvider USE_LAST_COLUMN_SORTED_COMPARABLE_PROVIDER = null;

    private final MoSelectionHandler selectionHandler;
    private final Model model;
    /**
     * Post-processes every editor and renderer component in prepareEditor and prepareRenderer
     * after JTable has prepared it.
     */
    private final GUITable.TableCellComponentFunctor tableCellComponentFunctor = new TableCellComponent();
    private final MoDescriptionHandler descriptionHandler;
    private final boolean differentiateEditedObject;
    private final VisibilityGroups visibilityGroups;
    /**
     * Every drop target and drag listener created by setAsDroppable and setAsDraggable is kept
     * here; the getters hand out copies.
     */
    private final List<DropTarget> dropTargets = new ArrayList<>();
    private final List<MoDragGestureListener> dragGestureListeners = new ArrayList<>();
    /**
     * Null when the table has no page size; every pagination branch tests for null before using
     * it.
     */
    private final PaginationState paginationState;
    private final boolean isSortable;

    private JMoPopupMenu menu;
    /**
     * Optional row-level editability filter checked by Model.isCellEditable for every column,
     * after the per-column filter in the map below.
     */
    private MoFilter editableRowMoFilter;
    private PaginationPanel paginationPanel;
    private Map<Integer, MoFilter> editableRowMoFilterByColumnPosition;

    JMoTable(final ObjectType objectType,
             final MoSet moSet,
             final MoFilter filter,
             final MoSelectionHandler selectionHandler,
             final MoDescriptionHandler descriptionHandler,
             final MoStatusProvider statusProvider,
             final List<Column> columns,
             final int defaultColumnIndex,
             final Sort defaultSorted,
             final boolean multipleSelection,
             final Integer countPerPage,
             final boolean isVerticalHeader,
             final boolean isSortable,
             final boolean differentiateEditedObject,
             TableCellRenderer tableCellRenderer) {
        // Pagination state must exist before the Model is built, because Model.initMoList already
        // calls refreshFilteredMos, which reads paginationState.
        super();
        this.descriptionHandler = descriptionHandler;
        this.isSortable = isSortable;
        this.differentiateEditedObject = differentiateEditedObject;
        this.paginationState = Optional.ofNullable(countPerPage)
                .map(counter -> new PaginationStateImpl(counter))
                .orElse(null);

        this.selectionHandler = selectionHandler;
        setName(objectType.getName());
        // The listeners added here read the model field only when selection events arrive, so
        // registering them before the model is assigned is fine as long as no row is selected in
        // between.
        registerSelectionHandler(multipleSelection);

        // A rebase of the set only triggers a repaint; rows and sorting are not rebuilt.
        moSet.addRebaseListener(this::repaint);
        model = new Model(moSet, objectType, filter, columns, defaultColumnIndex, defaultSorted);
        setModel(model);
        // Lets the handler drive table selection through Model.moSelected and Model.mosSelected.
        selectionHandler.addListener(objectType, model);
        // Without a custom renderer every column that lacks its own renderer falls back to the
        // default one, which colours rows from the status provider.
        if (tableCellRenderer == null) {
            tableCellRenderer = new DefaultJMoTableCellRenderer(statusProvider, model.moSet, differentiateEditedObject);
        }
        initialiseRenderers(columns, statusProvider, isVerticalHeader, tableCellRenderer);

        // VisibilityGroups finds table columns through the identifiers of AbstractColumn, so each
        // Column passed in must be an AbstractColumn or the casts below fail.
        visibilityGroups = new VisibilityGroups(new VisibilityGroups.TableModelInfoProvider() {
            @Override
            public int getColumnIndex(final Column column) {
                final Object identifier = ((AbstractColumn) column).getIdentifier();
                return JMoTable.this.getColumnModel().getColumnIndex(identifier);
            }

            @Override
            public TableColumn getColumn(final Column column) {
                final Object identifier = ((AbstractColumn) column).getIdentifier();
                return JMoTable.this.getColumn(identifier);
            }

            @Override
            public void addColumn(final TableColumn tableColumn) {
                JMoTable.this.addColumn(tableColumn);
            }

            @Override
            public void removeColumn(final TableColumn tableColumn) {
                JMoTable.this.removeColumn(tableColumn);
            }

            @Override
            public void moveColumn(final int from, final int to) {
                JMoTable.this.moveColumn(from, to);
            }

            @Override
            public int getColumnCount() {
                return JMoTable.this.getColumnCount();
            }
        });
        // Copies each column's identifier onto the TableColumn at the same position. The column
        // model is still in model order at this point, so position i matches columns.get(i); the
        // lookups by identifier above depend on this.
        for (int i = 0; i < columnModel.getColumnCount(); i++) {
            final TableColumn column = columnModel.getColumn(i);
            final Column currentColumn = columns.get(i);
            final Object identifier = ((AbstractColumn) currentColumn).getIdentifier();
            column.setIdentifier(identifier);
        }
        // Cancels (rather than commits) any open edit when an object of this type is deleted, so
        // an editor is not left writing to a row whose object is gone.
        moSet.addDeletionChangeListener(objectType, moKey -> {
            final TableCellEditor currentCellEditor = getCellEditor();
            if (currentCellEditor != null) {
                currentCellEditor.cancelCellEditing();
            }
        });
    }

    /**
     * Only has an effect once createPaginationPanel has been called.
     */
    private void refreshActions() {
        if (paginationPanel != null) {
            this.paginationPanel.refreshActions();
        }
    }

    @Override
    public Component prepareEditor(final TableCellEditor editor, final int row, final int column) {
        final JComponent c = (JComponent) super.prepareEditor(editor, row, column);
        return tableCellComponentFunctor.prepareEditor(this, c, editor, row, column);
    }


    @Override
    public Component prepareRenderer(final TableCellRenderer renderer, final int row, final int column) {
        final JComponent component = (JComponent) super.prepareRenderer(renderer, row, column);
        return tableCellComponentFunctor.prepareRenderer(this, component, renderer, row, column);
    }

    public void setFilter(final MoFilter filter) {
        model.setFilter(filter);
    }

    public void setExternalFilter(final MoFilter filter) {
        model.setExternalFilter(filter);
    }

    public TableState getCurrentState() {
        return new JMoTableState(this, selectionHandler);
    }

    public void restoreState(final TableState state) {
        state.restore(this);
    }

    /**
     * Goes back to page 1 before rebuilding; drops and page buttons call
     * refreshWithoutResettingPagination instead to keep the current page.
     */
    public void refresh() {
        resetPagination();
        refreshWithoutResettingPagination();
    }

    private void refreshWithoutResettingPagination() {
        // A running edit is committed before the rows are rebuilt, so the value typed is not lost
        // and the editor does not point at a row that may now hold another object.
        final TableCellEditor editor = getCellEditor();
        if (editor != null) {
            editor.stopCellEditing();
        }
        model.refresh();
    }

    public void refresh(final Key key) {
        model.refresh(key);
    }

    /**
     * Takes a view index and maps it through convertColumnIndexToModel, so it stays right after
     * the user drags columns around; an index out of range yields null.
     */
    @Override
    public Column getColumn(final int displayedColumnIndex) {
        if (displayedColumnIndex < 0 || displayedColumnIndex >= model.getColumnCount()) {
            return null;
        } else {
            return model.getColumn(convertColumnIndexToModel(displayedColumnIndex));
        }
    }

    /**
     * Same range check as getColumn, but the index is used directly as a model index.
     */
    @Override
    public Column getColumnFromModelIndex(final int modelIndex) {
        if (modelIndex < 0 || modelIndex >= model.getColumnCount()) {
            return null;
        } else {
            return model.getColumn(modelIndex);
        }
    }

    @Override
    public boolean isSortable() {
        return isSortable;
    }

    /**
     * Columns whose header has a check box can never be sorted; with no such column the table-wide
     * flag alone decides.
     */
    @Override
    public boolean isColumnSortable(final int columnIndex) {
        final Column column = model.getColumn(columnIndex);
        if (column == null) {
            return isSortable;
        } else {
            return isSortable && !column.getHeader().isColumnWithCheckableHeader();
        }
    }

    /**
     * Get column names including groups
     */
    @Override
    public String getColumnNameWithGroups(final int columnIndex) {
        if (columnIndex < 0 || columnIndex >= model.getColumnCount()) {
            return null;
        }
        final Column column = model.getColumn(columnIndex);
        final StringBuilder name = new StringBuilder();
        final JTableHeader header = this.getTableHeader();
        // Group texts are only added when the header supports groups; each group is followed by a
        // space, so groups "A" and "B" over column "Name" give "A B Name".
        if (header instanceof GroupableTableHeader && columnIndex < columnModel.getColumnCount()) {
            final TableColumn aColumn = columnModel.getColumn(columnIndex);
            final GroupableTableHeader groupableTableHeader = (GroupableTableHeader) header;
            final Enumeration<ColumnGroup> columnGroups = groupableTableHeader.getColumnGroups(aColumn);
            if (columnGroups != null) {
                while (columnGroups.hasMoreElements()) {
                    final ColumnGroup cGroup = columnGroups.nextElement();
                    name.append(cGroup.getText());
                    name.append(" ");
                }
            }
        }
        name.append(column.getName());
        return name.toString();
    }

    @Override
    public Sorter getSorter() {
        return model;
    }

    @Override
    public FullMoModel getMoModel() {
        return model;
    }

    /**
     * getSelectedMos returns null when there are no rows or no selection; that case becomes an
     * empty list instead.
     */
    public List<ManagedObject> getCurrentSelection() {
        final Optional<ManagedObject[]> selectedMos = Optional.ofNullable(model.getSelectedMos());
        return selectedMos
                .map(mos -> Collections.unmodifiableList(Arrays.asList(mos)))
                .orElse(MoList.empty());
    }

    public boolean isAscending() {
        if (model != null) {
            return model.isAscending();
        }
        return false;
    }


    /**
     * Works only when the table sits directly in a JViewport, as in a JScrollPane; without a
     * parent it does nothing.
     */
    public void ensureSelectedRowIsVisible() {
        JViewport viewport = (JViewport) this.getParent();
        if (viewport == null) {
            return;
        }

        Rectangle rect = this.getCellRect(this.getSelectedRow(), 0, true);
        Rectangle viewRect = viewport.getViewRect();
        // The target keeps the current horizontal view and only takes the selected row's y and
        // height, so scrolling is vertical.
        Rectangle desired = new Rectangle(viewRect.x, rect.y, viewRect.width, rect.height);

        Point pt = viewport.getViewPosition();
        // Shifts the target from table coordinates into the viewport's own coordinates so it can
        // be compared with the extent size rectangle, which starts at 0,0.
        desired.setLocation(desired.x - pt.x, desired.y - pt.y);

        boolean isVisible = new Rectangle(viewport.getExtentSize()).contains(desired);
        if (isVisible) {
            return;
        }
        viewport.scrollRectToVisible(desired);
    }

    public interface BeforeShowPopupMenuFunctor {
        BeforeShowPopupMenuFunctor NULL = column -> {
        };

        void process(Column column);
    }

    public void setPopupMenu(final JMoPopupMenu popupMenu) {
        setPopupMenuWithBeforeShowFunctor(popupMenu, BeforeShowPopupMenuFunctor.NULL);
    }

    public void setPopupMenuWithBeforeShowFunctor(final JMoPopupMenu popupMenu,
                                                  final BeforeShowPopupMenuFunctor beforeShowPopupMenuFunctor) {
        menu = popupMenu;
        // Each press selects the column under the mouse in the column selection model, so the
        // before-show functor and the menu see that column; the menu opens on the platform popup
        // trigger or on any right-button press.
        addMouseListener(new MouseAdapter() {
            public void mousePressed(final MouseEvent e) {
                final int i = columnAtPoint(e.getPoint());
                getColumnModel().getSelectionModel().setSelectionInterval(i, i);
                if ((e.isPopupTrigger() || (e.getModifiers() & InputEvent.BUTTON3_MASK) != 0) && menu != null) {
                    beforeShowPopupMenuFunctor.process(getColumn(i));
                    menu.show((JComponent) e.getSource(), e.getX(), e.getY());
                }
            }

        });
    }

    public JMoPopupMenu getPopupMenu() {
        return menu;
    }

    public void setVisible(final Integer groupId, final boolean isVisible) {
        visibilityGroups.setVisible(groupId, isVisible);
    }

    public void resizeAllColumns() {
        resizeAllColumns(TableUtils.ColumnWidthChecker.DEFAULT);
    }

    /**
     * Width is the larger of the header text width and the content width of the first 30 rows at
     * most. For example a header of 80 pixels on a filterable column becomes 94, and a row needing
     * 120 pixels raises it to 120.
     */
    public void resizeAllColumns(final TableUtils.ColumnWidthChecker columnWidthChecker) {
        final JTextArea labelForColumnResize = new JTextArea();
        // getColumnCount and getColumn use view indices, and columnModel.getColumn uses the same
        // view index, so the width lands on the column that was measured.
        for (int columnindex = 0; columnindex < getColumnCount(); columnindex++) {
            final Column column = getColumn(columnindex);
            final String name = column.getName();
            int width = TableUtils.computeNameWidth(name, labelForColumnResize, columnWidthChecker);
            if (column.getHeader().isColumnFilterable()) {
                width += 14; // We add a few extra pixels for the filter button
            }
            final int rowCount = min(getRowCount(), 30);
            for (int row = 0; row < rowCount; row++) {
                final Integer columnContentWidth = TableUtils.getColumnContentWidth(this, row, columnindex);
                if (columnContentWidth != null) {
                    width = max(width, columnContentWidth);
                }
            }
            columnModel.getColumn(columnindex).setPreferredWidth(width);
            columnModel.getColumn(columnindex).setWidth(width);
        }
    }

    public List<Column> getColumns() {
        return model.columns;
    }

    /**
     * A table is paged exactly when a page size was given to the constructor.
     */
    public boolean isPageable() {
        return paginationState != null;
    }

    private void resetPagination() {
        if (paginationState != null) {
            this.paginationState.reset();
            refreshActions();
        }
    }

    public PaginationPanel createPaginationPanel() {
        this.paginationPanel = new PaginationPanel();
        return this.paginationPanel;
    }

    public void unregisterListeners() {
        model.unregisterListeners(selectionHandler);
    }

    List<DropTarget> getDropTargets() {
        return new ArrayList<>(dropTargets);
    }

    List<MoDragGestureListener> getDragGestureListeners() {
        return new ArrayList<>(dragGestureListeners);
    }

    /**
     * ACTION_COPY_OR_MOVE lets both copy and move gestures reach MoDropTargetListener.drop.
     */
    void setAsDroppable(final DropAction dropAction) {
        final DropTarget dropTarget = new DropTarget(this, DnDConstants.ACTION_COPY_OR_MOVE, new MoDropTargetListener(dropAction));
        dropTargets.add(dropTarget);
        setDropTarget(dropTarget);
    }

    void setAsDraggable(final DragAction dragAction) {
        final DragSource dragSource = DragSource.getDefaultDragSource();
        final MoDragGestureListener dragGestureListener = new MoDragGestureListener(dragAction);
        dragGestureListeners.add(dragGestureListener);
        dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY_OR_MOVE, dragGestureListener);
    }

    void addToVisibilityGroup(final Integer groupId, final Column column) {
        visibilityGroups.addToVisibilityGroup(groupId, column);
    }

    void setEditableRowMoFilter(final MoFilter editableRowMoFilter) {
        this.editableRowMoFilter = editableRowMoFilter;
    }

    void setEditableRowMoFilterByColumnPosition(final Map<Integer, MoFilter> editableRowMoFilterByColumnPosition) {
        this.editableRowMoFilterByColumnPosition = editableRowMoFilterByColumnPosition;
    }

    /**
     * Assumes the column model is still in the order of the given list, so column i of the model
     * belongs to columns.get(i). Visible columns are collected first, then all columns are removed
     * and only the visible ones added back, in their old order.
     */
    void hideColumns(final List<Column> columns) {
        int index = 0;
        final List<TableColumn> list = new ArrayList<>();

        for (final Column column : columns) {
            final TableColumn tableColumn = getColumnModel().getColumn(index);
            if (column.isVisible()) {
                list.add(tableColumn);
            }
            index++;
        }
        final TableColumnModel tableColumnModel = getColumnModel();
        while (tableColumnModel.getColumnCount() > 0) {
            tableColumnModel.removeColumn(tableColumnModel.getColumn(0));
        }
        for (final TableColumn tableColumn : list) {
            if (tableColumn != null) {
                tableColumnModel.addColumn(tableColumn);
            }
        }
    }

    /**
     * In single mode the selected row's object is sent to the handler; in multiple mode all
     * selected objects are sent. An empty selection clears the handler's selection for this object
     * type.
     */
    private void registerSelectionHandler(final boolean multipleSelection) {
        final ListSelectionModel listSelectionModel = getSelectionModel();
        if (!multipleSelection) {
            listSelectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            listSelectionModel.addListSelectionListener(e -> {
                // Skips intermediate events while the user is still dragging the selection; only
                // the final state is passed on.
                if (getSelectionModel().getValueIsAdjusting()) {
                    return;
                }
                final int selectedRow = getSelectedRow();
                // Guards against a stale row index when the rows have just shrunk.
                if (selectedRow >= 0 && getRowCount() > selectedRow) {
                    final ManagedObject selectedMo = (ManagedObject) model.getValueAt(selectedRow, 0);
                    selectionHandler.select(selectedMo);
                } else {
                    selectionHandler.clearSelection(model.getObjectType());
                }
            });
        } else {
            listSelectionModel.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            listSelectionModel.addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(final ListSelectionEvent e) {
                    if (getSelectionModel().getValueIsAdjusting()) {
                        return;
                    }
                    final int[] selectedRows = getSelectedRows();
                    if (selectedRows.length > 0) {
                        final ManagedObject[] selectedMos = model.getSelectedMos();
                        // Marks the table selection as adjusting while the handler is notified. If
                        // the handler calls back into Model.mosSelected, selectRows sees the flag
                        // and returns early, so the selection the user made is not rebuilt.
                        getSelectionModel().setValueIsAdjusting(true);
                        selectionHandler.select(selectedMos);
                        getSelectionModel().setValueIsAdjusting(false);
                    } else {
                        selectionHandler.clearSelection(model.getObjectType());
                    }
                }
            });
        }
    }

    private void initialiseRenderers(final List<Column> columns,
                                     final MoStatusProvider statusProvider,
                                     final boolean isVerticalHeader,
                                     final TableCellRenderer tableCellRenderer) {
        // Replaces the header with a sortable one sharing the current column model.
        setTableHeader(new JMoSortTableHeader(getTableHeader().getColumnModel(), false, isVerticalHeader, descriptionHandler, MoList.empty()));
        // Model.getColumnClass always answers ManagedObject, so this default renderer applies to
        // every column that has no renderer of its own.
        setDefaultRenderer(ManagedObject.class, tableCellRenderer);
        int index = 0;
        for (final Column column : columns) {
            // Relies on the column model still being in model order, as in the constructor.
            final TableColumn tableColumn = getColumnModel().getColumn(index);
            final TableCellRenderer specificRenderer = column.getSpecificRenderer(this);
            if (specificRenderer != null) {
                // A column's own renderer is wrapped so that error and warning colours are still
                // applied on top of it.
                final TableCellRenderer decoratedSpecificRenderer = new DecoratedStatusTableCellRenderer(specificRenderer, statusProvider, differentiateEditedObject);
                tableColumn.setCellRenderer(decoratedSpecificRenderer);
            }
            if (column.isEditable()) {
                tableColumn.setCellEditor(column.getSpecificEditor());
            }
            index++;
        }
    }

    /**
     * Calls the wrapped renderer first, then overrides its background: errors win over warnings,
     * and with neither the wrapped renderer's colours stay. The value must be a ManagedObject,
     * which holds because every cell value is the row object.
     */
    private static class DecoratedStatusTableCellRenderer implements TableCellRenderer {
        private final TableCellRenderer specificRenderer;
        private final MoStatusProvider statusProvider;
        private final ColorComponentProvider colorProvider;

        private DecoratedStatusTableCellRenderer(final TableCellRenderer specificRenderer, final MoStatusProvider statusProvider, final boolean diffentiateEditedObject) {
            this.specificRenderer = specificRenderer;
            this.statusProvider = statusProvider;
            // The colours come from a fresh JTable rather than the table being drawn.
            this.colorProvider = ColorComponentProvider.init(new JTable(), diffentiateEditedObject);
        }

        public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int rowIndex, final int columnIndex) {
            final ManagedObject managedObject = (ManagedObject) value;
            final Component component = specificRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, rowIndex, columnIndex);
            if (statusProvider.hasErrors(managedObject)) {
                component.setBackground(isSelected ? this.colorProvider.getSelectedErrorBgColor() : this.colorProvider.getErrorBgColor());
                component.setForeground(Color.black);
            } else if (statusProvider.hasWarnings(managedObject)) {
                component.setBackground(isSelected ? this.colorProvider.getWarningBgColor().darker() : this.colorProvider.getWarningBgColor());
                component.setForeground(Color.black);
            }
            return component;
        }
    }

    /**
     * Keeps two sorted lists. mos holds every object of the type that passes filter and
     * externalFilter; filteredMos is the rows shown, either the same list or only the current
     * page. Row indices always refer to filteredMos. It also serves as the table's Sorter and
     * FullMoModel.
     */
    private class Model extends AbstractTableModel implements MoCreationListener, MoUpdateListener, MoDeletionListener,
            MoSelectionListener, MoResetListener, FullMoModel, Sorter {
        private final List<Column> columns;
        private SortedMoList mos;
        private SortedMoList filteredMos;
        private final ObjectType objectType;
        private final MoSet moSet;
        private MoFilter filter;
        /**
         * Accepts everything until setExternalFilter is called.
         */
        private MoFilter externalFilter = MoFilter.ALL;
        private boolean ascending;
        /**
         * Model index of the sort column; -1 means no column, which makes getColumn return null.
         */
        private int lastColumnSorted = 0;
        /**
         * Number of pages of mos, computed in refreshFilteredMos; JMoTable reads it for the label
         * and for the page bounds.
         */
        private int pageCount = 1;

        private final Resorter resorter;

        Model(final MoSet moSet, final ObjectType type, final MoFilter filter, final List<Column> columns, final int defaultColumnIndex,
              final Sort defaultSorted) {
            this.columns = columns;
            this.moSet = moSet;
            objectType = type;
            this.filter = filter;
            this.lastColumnSorted = defaultColumnIndex;
            this.ascending = defaultSorted == Sort.ASCENDING;

            initMoList();

            moSet.addUpdateChangeListener(type, this);
            moSet.addCreationChangeListener(type, this);
            moSet.addDeletionChangeListener(type, this);
            moSet.addResetChangeListener(type, this);

            // Under the test property sorting happens at once; otherwise repeated edits are merged
            // into one delayed resort.
            if ("true".equals(System.getProperty("brabetor.gui.test"))) {
                resorter = new ResorterWithoutTimer();
            } else {
                resorter = new ResorterWithTimer();
            }
            for (Column column : columns) {
                // Editable columns get the resorter so that an edit can schedule a resort after
                // the value changes.
                if (column instanceof JMoTableEditableColumn) {
                    ((JMoTableEditableColumn) column).setResorter(resorter);
                }
            }
        }

        @Override
        public String getColumnName(final int column) {
            return getColumn(column).getName();
        }

        @Override
        public Class getColumnClass(final int columnIndex) {
            return ManagedObject.class;
        }

        @Override
        public int getColumnCount() {
            return columns.size();
        }

        @Override
        public int getRowCount() {
            return filteredMos.size();
        }

        /**
         * The column index is ignored: every cell of a row returns the same object, and the
         * column's renderer picks what to show.
         */
        @Override
        public Object getValueAt(final int rowIndex, final int columnIndex) {
            return filteredMos.get(rowIndex);
        }

        /**
         * The per-column filter is checked first, then the row filter, then the column itself; any
         * refusal makes the cell read-only.
         */
        @Override
        public boolean isCellEditable(final int rowIndex, final int columnIndex) {
            final ManagedObject currentMo = filteredMos.get(rowIndex);
            final MoFilter currentRowMoFilter = editableRowMoFilterByColumnPosition.get(columnIndex);
            if (currentRowMoFilter != null && !currentRowMoFilter.accept(currentMo)) {
                return false;
            }
            if (editableRowMoFilter != null && !editableRowMoFilter.accept(currentMo)) {
                return false;
            }
            return getColumn(columnIndex).isEditable();
        }

        @Override
        public void setValueAt(final Object value, final int rowIndex, final int columnIndex) {
            getColumn(columnIndex).updateValue(value, filteredMos.get(rowIndex));
        }

        @Override
        public void moCreated(final ManagedObject mo) {
            // Objects that fail either filter are ignored completely.
            final AndFilter andFilter = new AndFilter(new MoFilter[]{filter, externalFilter});
            if (andFilter.accept(mo)) {
                this.mos.add(mo);
                refreshFilteredMos(USE_LAST_COLUMN_SORTED_COMPARABLE_PROVIDER);
                final int index = filteredMos.getIndex(mo);
                // With pagination the new object can land on another page; then no row is inserted
                // here and the selection is cleared.
                if (index != -1) {
                    fireTableRowsInserted(index, index);
                    selectRow(index);
                } else {
                    JMoTable.this.clearSelection();
                }
            }
        }

        @Override
        public void moUpdated(final ManagedObject mo, final Field field, final Object value) {
            final AndFilter andFilter = new AndFilter(new MoFilter[]{filter, externalFilter});
            if (andFilter.accept(mo)) {
                // An object that now passes the filters but was not listed before is treated as
                // newly created.
                if (!mos.contains(mo)) {
                    moCreated(mo);
                }
                final Column column = getColumn(lastColumnSorted);
                final Field sortingField = column.getSortingField();
                // A repaint of the row is enough when the sort column is editable (its edits
                // resort through the resorter) or when the changed field is not the sort field.
                // Otherwise the row may move, so the whole list is resorted; a null sorting field
                // also leads to a resort.
                if (column instanceof JMoTableEditableColumn || (sortingField != null && !field.equals(sortingField))) {
                    refresh(mo.getKey());
                } else {
                    resort();
                }
            }
        }

        private void resort() {
            // The selection is saved as objects and restored by their new positions after sorting.
            final ManagedObject[] selectedMos = getSelectedMos();
            mos.updateSorting();
            refreshFilteredMos(USE_LAST_COLUMN_SORTED_COMPARABLE_PROVIDER);
            fireTableRowsUpdated(0, filteredMos.size());
            selectRows(filteredMos.getSafeIndices(selectedMos));
        }

        @Override
        public void moDeleted(final Key moKey) {
            // The index must be read before removal, since afterwards the key is no longer in the
            // list.
            final int index = this.filteredMos.getIndex(moKey);
            mos.remove(moKey);
            refreshFilteredMos(USE_LAST_COLUMN_SORTED_COMPARABLE_PROVIDER);
            // An object not shown on this page is still removed from mos, but no row event is
            // fired.
            if (index < 0) {
                return;
            }
            fireTableRowsDeleted(index, index);
        }

        @Override
        public void moSetReset(final Collection modifiedTypes) {
            refresh();
        }

        @Override
        public void moSelected(final ManagedObject mo) {
            // Selecting an object that is not shown clears the table selection.
            final int index = filteredMos.getIndex(mo);
            if (index < 0) {
                JMoTable.this.clearSelection();
            } else {
                final ManagedObject[] selectedMos = getSelectedMos();
                // When exactly that object is already the only selection, the row is left alone,
                // so no new selection event goes back to the handler.
                if (selectedMos != null && selectedMos.length == 1) {
                    if (!Utils.equals(selectedMos[0], mo)) {
                        selectRow(index);
                    }
                } else {
                    selectRow(index);
                }
            }
        }

        @Override
        public void mosSelected(final ManagedObject[] selectedMos) {
            this.selectRows(this.filteredMos.getSafeIndices(selectedMos));
        }

        /**
         * Changing either filter rebuilds both lists from the set.
         */
        public void setFilter(final MoFilter newFilter) {
            filter = newFilter;
            this.initMoList();
        }

        void setExternalFilter(final MoFilter externalFilter) {
            this.externalFilter = externalFilter;
            this.initMoList();
        }

        public ObjectType getObjectType() {
            return objectType;
        }

        /**
         * Saves the selection as keys, rebuilds the lists, then looks up the current objects for
         * those keys in the set and selects their rows again. Keys whose objects are no longer
         * shown are dropped by getSafeIndices and the range check in selectRows.
         */
        public void refresh() {
            ManagedObject[] selectedMos = getSelectedMos();
            final Key[] selectedKeys = MoUtils.getKeys(selectedMos);
            initMoList();
            if (selectedKeys != null) {
                selectedMos = getMos(selectedKeys);
                selectRows(filteredMos.getSafeIndices(selectedMos));
            }

            JMoTable.this.refreshActions();
        }

        private ManagedObject[] getMos(final Key[] selectedKeys) {
            final ManagedObject[] selectedMos = new ManagedObject[selectedKeys.length];
            for (int i = 0; i < selectedKeys.length; i++) {
                selectedMos[i] = moSet.findMo(selectedKeys[i]);
            }
            return selectedMos;
        }

        /**
         * Toggles the direction on each call, so clicking the same header twice goes ascending
         * then descending, or the reverse.
         */
        @Override
        public void moSetSort(final int selectedColumn) {
            ascending = !ascending;
            moSetSort(selectedColumn, ascending);
        }

        @Override
        public void moSetSort(final int selectedColumn, final boolean isAscending) {
            ascending = isAscending;
            final MoComparableProvider moComparableProvider = getColumn(selectedColumn).getMoComparableProvider();
            mos.updateSorting(moComparableProvider, ascending, moSet);
            refreshFilteredMos(moComparableProvider);
            fireTableDataChanged();
            // Set only after sorting, so refreshFilteredMos above gets the new provider passed
            // explicitly rather than reading lastColumnSorted.
            lastColumnSorted = selectedColumn;
        }

        @Override
        public int getLastColumnSorted() {
            return lastColumnSorted;
        }

        @Override
        public boolean isAscending() {
            return ascending;
        }

        private void refresh(final Key key) {
            // If the key is not shown, the index is -1, which an update event would take for the
            // header row, so no event is fired.
            final int index = filteredMos.getIndex(key);
            if (index < 0) {
                return;
            }
            fireTableRowsUpdated(index, index);
        }

        /**
         * Rebuilds mos from the set with both filters, sorted by the last sorted column. When that
         * index is -1 the comparable provider returns null for every object.
         */
        private void initMoList() {
            final Column column = getColumn(lastColumnSorted);
            final AndFilter andFilter = new AndFilter(new MoFilter[]{filter, externalFilter});
            final MoComparableProvider comparableProvider;
            if (column != null) {
                comparableProvider = column.getMoComparableProvider();
            } else {
                comparableProvider = (mo, set, handler) -> null;
            }
            this.mos = new SortedMoList(moSet.getAll(objectType, andFilter), comparableProvider, descriptionHandler, ascending, moSet);
            refreshFilteredMos(USE_LAST_COLUMN_SORTED_COMPARABLE_PROVIDER);
            fireTableDataChanged();
        }

        /**
         * Without pagination the shown rows are mos itself. With pagination the page count is the
         * rounded-up quotient: 25 objects with 10 per page give 2 + 1 = 3 pages.
         */
        private void refreshFilteredMos(final MoComparableProvider moComparableProvider) {
            if (paginationState != null) {
                MoComparableProvider filteredMosMoComparableProvider;
                if (moComparableProvider == USE_LAST_COLUMN_SORTED_COMPARABLE_PROVIDER) {
                    filteredMosMoComparableProvider = getColumn(lastColumnSorted).getMoComparableProvider();
                } else {
                    filteredMosMoComparableProvider = moComparableProvider;
                }
                pageCount = mos.size() / paginationState.getCountPerPage() +
                        (mos.size() % paginationState.getCountPerPage() > 0 ? 1 : 0);
                final AndFilter andFilter = new AndFilter(new MoFilter[]{filter, externalFilter});
                // Queries the set again with both filters plus a page filter. With several pages
                // an object is kept when its index in mos falls on the current page: index 12 with
                // 10 per page gives 12 / 10 + 1 = page 2.
                final MoList filteredList = moSet.getAll(objectType, new AndFilter(new MoFilter[]{andFilter, mo -> {
                    if (pageCount <= 1) {
                        return true;
                    } else {
                        final int index = mos.getIndex(mo);
                        final int page = (index / paginationState.getCountPerPage()) + 1;
                        return page == paginationState.getCurrentPage();
                    }
                }}));
                // The page rows are sorted again with the same provider and direction, since the
                // set query does not keep the order of mos.
                filteredMos = new SortedMoList(filteredList, filteredMosMoComparableProvider, descriptionHandler, ascending, moSet);
            } else {
                filteredMos = mos;
            }
        }

        private Column getColumn(final int column) {
            if (column == -1) {
                return null;
            }
            return columns.get(column);
        }

        private void selectRow(final int index) {
            // Out-of-range indices, such as -1 for an object not shown, are ignored.
            if (index < 0 || index >= JMoTable.this.getModel().getRowCount()) {
                return;
            }
            JMoTable.this.getSelectionModel().setSelectionInterval(index, index);
        }

        /**
         * Replaces the selection in one adjusting batch, so selection listeners react once at the
         * end; if a batch is already under way nothing is changed.
         */
        private void selectRows(final int[] indices) {
            if (JMoTable.this.getSelectionModel().getValueIsAdjusting()) {
                return;
            }
            JMoTable.this.getSelectionModel().setValueIsAdjusting(true);
            JMoTable.this.getSelectionModel().clearSelection();
            for (final int index : indices) {
                if (index < 0 || index >= JMoTable.this.getModel().getRowCount()) {
                    continue;
                }
                JMoTable.this.getSelectionModel().addSelectionInterval(index, index);
            }
            JMoTable.this.getSelectionModel().setValueIsAdjusting(false);
        }

        private ManagedObject[] getSelectedMos() {
            if (getRowCount() < 1) {
                return null;
            }
            final int[] selectionIndices = JMoTable.this.getSelectedRows();
            if (selectionIndices.length == 0) {
                return null;
            }
            return filteredMos.get(selectionIndices);
        }

        /**
         * Detaches the model from the set and from the handler; after this it no longer follows
         * changes.
         */
        void unregisterListeners(final MoSelectionHandler selectionHandler) {
            moSet.removeChangeListener(objectType, this);
            selectionHandler.removeListener(objectType, this);
        }

        /**
         * With externallyFiltered the model holds all of mos, every page and in sort order.
         * Otherwise it holds everything passing only the filter, ignoring the external filter, in
         * the order the set returns them.
         */
        @Override
        public TableModel createFullModel(final boolean externallyFiltered) {
            if (externallyFiltered) {
                return new AbstractTableModel() {
                    public int getColumnCount() {
                        return columns.size();
                    }

                    public int getRowCount() {
                        return mos.size();
                    }

                    public Object getValueAt(final int rowIndex, final int columnIndex) {
                        return mos.get(rowIndex);
                    }
                };
            } else {
                final MoList moList = moSet.getAll(objectType, this.filter);
                return new AbstractTableModel() {

                    public int getColumnCount() {
                        return columns.size();
                    }

                    public int getRowCount() {
                        return moList.size();
                    }

                    public Object getValueAt(final int rowIndex, final int columnIndex) {
                        return moList.get(rowIndex);
                    }
                };
            }
        }

        /**
         * Each call restarts a single-shot 20 ms timer, so a burst of calls produces one resort 20
         * ms after the last one.
         */
        private class ResorterWithTimer implements Resorter {
            final Timer timer;

            private ResorterWithTimer() {
                timer = new Timer(20, e -> Model.this.resort());
                timer.setRepeats(false);
            }

            public void resort() {
                if (timer.isRunning()) {
                    timer.stop();
                }
                timer.start();

            }
        }

        private class ResorterWithoutTimer implements Resorter {
            public void resort() {
                Model.this.resort();
            }
        }
    }

    /**
     * Captures the visible column order by header text, the sort column's name and direction, and
     * the handler's last selected object.
     */
    private static class JMoTableState implements TableState {
        private final List<String> columns = new ArrayList<>();
        private final String sortedColumnName;
        private final boolean ascending;
        private final ManagedObject lastSelectedMo;
        private final MoSelectionHandler selectionHandler;

        private JMoTableState(final JMoTable moTable, final MoSelectionHandler selectionHandler) {
            this.selectionHandler = selectionHandler;
            final int lastColumnSorted = moTable.model.getLastColumnSorted();
            this.ascending = moTable.model.isAscending();
            sortedColumnName = moTable.model.getColumnName(lastColumnSorted);
            // Header values are cast to String, so each header must hold text.
            for (int i = 0; i < moTable.getColumnModel().getColumnCount(); i++) {
                final TableColumn column = moTable.getColumnModel().getColumn(i);
                columns.add((String) column.getHeaderValue());
            }
            this.lastSelectedMo = selectionHandler.getLastSelectedMo(moTable.model.getObjectType());
        }

        public void restore(final JMoTable moTable) {
            final TableColumnModel tableColumnModel = moTable.getColumnModel();
            int col = 0;
            // Moves each saved column to the next free position; names no longer present are
            // skipped without using up a position.
            for (final String name : columns) {
                final int index = getColumnAtPos(tableColumnModel, name);
                if (index != -1) {
                    tableColumnModel.moveColumn(index, col);
                    col++;
                }
            }
            for (int i = 0; i < moTable.model.getColumnCount(); i++) {
                final String columnName = moTable.model.getColumnName(i);
                if (columnName.equals(sortedColumnName)) {
                    // The direction is set to the opposite first because moSetSort(int) toggles
                    // it, leaving the saved direction in place.
                    moTable.model.ascending = !ascending;
                    moTable.model.moSetSort(i);
                }
            }
            if (lastSelectedMo != null) {
                // Forces the saved object to be selected again through the handler, which then
                // selects its row.
                selectionHandler.forceSelect(lastSelectedMo);
            }
        }

        private int getColumnAtPos(final TableColumnModel columnModel,
                                   final String columnName) {
            for (int i = 0; i < columnModel.getColumnCount(); i++) {
                final TableColumn column = columnModel.getColumn(i);
                if (column.getHeaderValue().equals(columnName)) {
                    return i;
                }
            }
            return -1;
        }
    }

    private class MoDragGestureListener implements DragGestureListener {
        final DragAction dragAction;

        private MoDragGestureListener(final DragAction dragAction) {
            this.dragAction = dragAction;
        }

        /**
         * Tells the drag action about the selected objects and then starts the drag; if the
         * platform refuses to start it, the gesture is dropped without error.
         */
        @Override
        public void dragGestureRecognized(final DragGestureEvent dragGestureEvent) {
            try {
                final List<ManagedObject> selectedMosAsList = getSelectedMosAsList();
                dragAction.onDragGesture(selectedMosAsList);
                DragAndDropHelper.startDrag(dragAction, selectedMosAsList, dragGestureEvent, JMoTable.this.getName());
            } catch (final InvalidDnDOperationException ignored) {
            }
        }

        private List<ManagedObject> getSelectedMosAsList() {
            return Arrays.asList(model.getSelectedMos());
        }
    }

    private class MoDropTargetListener implements DropTargetListener {
        final DropAction dropAction;

        private MoDropTargetListener(final DropAction dropAction) {
            this.dropAction = dropAction;
        }

        @Override
        public void dragEnter(final DropTargetDragEvent e) {
        }

        @Override
        public void dragOver(final DropTargetDragEvent e) {
        }

        @Override
        public void dropActionChanged(final DropTargetDragEvent e) {
        }

        @Override
        public void dragExit(final DropTargetEvent e) {
        }

        /**
         * Rejects the drop when the data cannot be read as managed objects. When the first
         * object's type differs from the table's type the drop is rejected and an exception is
         * thrown. Otherwise it accepts, passes the objects, the object under the cursor and
         * whether the drag came from a component with this table's name to the drop action, then
         * rebuilds the rows.
         */
        @Override
        public void drop(final DropTargetDropEvent targetEvent) {
            final TransferableManagedObject transferableManagedObject;
            try {
                transferableManagedObject = (TransferableManagedObject) targetEvent.getTransferable().getTransferData(TransferableManagedObject.MOS_FLAVOR);
            } catch (final Exception ignored) {
                targetEvent.rejectDrop();
                return;
            }
            final List<ManagedObject> mosTransferred = transferableManagedObject.getMos();
            if (mosTransferred != null && !mosTransferred.isEmpty()) {
                final ManagedObject managedObject = mosTransferred.get(0);
                if (!model.getObjectType().equals(managedObject.getObjectType())) {
                    targetEvent.rejectDrop();
                    throw new InvalidCodeException("mosTransfered type are not like type table(" + model.getObjectType().getName() + " - " + managedObject.getObjectType().getName() + ")");
                }
            }
            targetEvent.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
            final ManagedObject moOnFocus = getMoOnFocus(targetEvent);
            dropAction.onDrop(mosTransferred, moOnFocus, transferableManagedObject.isSameComponent(JMoTable.this.getName()));
            // Keeps the current page, so the user stays where they dropped.
            refreshWithoutResettingPagination();
            targetEvent.dropComplete(true);
        }

        private ManagedObject getMoOnFocus(final DropTargetDropEvent targetEvent) {
            final Point location = targetEvent.getLocation();
            final int row = rowAtPoint(location);
            // A drop below the last row gives null as the target object.
            if (row == -1) {
                return null;
            }
            return (ManagedObject) model.getValueAt(row, 0);
        }
    }

    /**
     * A right-aligned bar with first, previous, page label, next and last. Buttons are enabled
     * from the pagination state, and it is refreshed after every rebuild through
     * JMoTable.refreshActions.
     */
    private class PaginationPanel extends JPanel {
        private final GoToPageAction nextPageAction;
        private final GoToPageAction previousPageAction;
        private final GoToPageAction firstPageAction;
        private final GoToPageAction lastPageAction;
        private final JLabel paginationLabel;

        private PaginationPanel() {
            super(new FlowLayout(FlowLayout.RIGHT));

            this.nextPageAction = new GoToPageAction(IconsResource.getImageIcon("step.forward.icon")) {
                @Override
                protected void goTo() {
                    paginationState.goToNextPage();
                }

                @Override
                protected boolean hasMore() {
                    return paginationState.hasNextPage();
                }
            };
            this.previousPageAction = new GoToPageAction(IconsResource.getImageIcon("step.back.icon")) {
                @Override
                protected void goTo() {
                    paginationState.goToPreviousPage();
                }

                @Override
                protected boolean hasMore() {
                    return paginationState.hasPreviousPage();
                }
            };
            this.firstPageAction = new GoToPageAction(IconsResource.getImageIcon("rewind.icon")) {
                @Override
                protected void goTo() {
                    paginationState.goToFirstPage();
                }

                // First is enabled exactly when previous is: whenever the current page is above 1.
                @Override
                protected boolean hasMore() {
                    return paginationState.hasPreviousPage();
                }
            };
            this.lastPageAction = new GoToPageAction(IconsResource.getImageIcon("fast.forward.icon")) {
                @Override
                protected void goTo() {
                    paginationState.goToLastPage();
                }

                // Last is enabled exactly when next is: whenever the current page is below the
                // page count.
                @Override
                protected boolean hasMore() {
                    return paginationState.hasNextPage();
                }
            };

            this.paginationLabel = new JLabel();

            final JButton firstButton = new JButton(firstPageAction);
            firstButton.setName("firstButton");
            add(firstButton);

            final JButton previousButton = new JButton(previousPageAction);
            previousButton.setName("previousButton");
            add(previousButton);

            add(paginationLabel);

            final JButton nextButton = new JButton(nextPageAction);
            nextButton.setName("nextButton");
            add(nextButton);

            final JButton lastButton = new JButton(lastPageAction);
            lastButton.setName("lastButton");
            add(lastButton);

            refreshActions();
        }

        private void refreshActions() {
            this.nextPageAction.refreshAction();
            this.previousPageAction.refreshAction();
            this.firstPageAction.refreshAction();
            this.lastPageAction.refreshAction();

            // Shows "current / count", for example "2 / 3"; with no rows the page count is 0 and "
            // - " is shown.
            final String text = model.pageCount == 0
                    ? " - "
                    : paginationState.getCurrentPage() + " / " + model.pageCount;
            this.paginationLabel.setText(text);
        }

        private abstract class GoToPageAction extends CustomAbstractAction {
            GoToPageAction(final ImageIcon imageIcon) {
                putValue(SMALL_ICON, imageIcon);
            }

            protected abstract void goTo();

            protected abstract boolean hasMore();

            /**
             * Changes the page, rebuilds the rows for it and updates this action. Rebuilding also
             * runs Model.refresh, which refreshes every button and the label.
             */
            @Override
            public void actionPerformed() {
                goTo();
                refreshWithoutResettingPagination();
                refreshAction();
            }

            private void refreshAction() {
                setEnabled(hasMore());
            }
        }
    }

    /**
     * Pages are numbered from 1 up to the model's page count. Every move is checked against
     * hasPreviousPage or hasNextPage, so the page stays within range while the count does not
     * shrink.
     */
    private class PaginationStateImpl implements PaginationState {
        private int page = 1;
        private final int countPerPage;

        private PaginationStateImpl(final int countPerPage) {
            this.countPerPage = countPerPage;
        }

        public int getCurrentPage() {
            return page;
        }

        public int getCountPerPage() {
            return countPerPage;
        }

        public void goToFirstPage() {
            if (hasPreviousPage()) {
                this.page = 1;
            }
        }

        public void goToLastPage() {
            if (hasNextPage()) {
                // Reads the page count last computed by the model, so it is only current after
                // refreshFilteredMos has run.
                this.page = model.pageCount;
            }
        }

        public void goToNextPage() {
            if (hasNextPage()) {
                page++;
            }
        }

        public void goToPreviousPage() {
            if (hasPreviousPage()) {
                page--;
            }
        }

        public boolean hasPreviousPage() {
            return this.page > 1;
        }

        public boolean hasNextPage() {
            return this.page < model.pageCount;
        }

        /**
         * Used by JMoTable.refresh so that a full refresh always starts on page 1.
         */
        public void reset() {
            this.page = 1;
        }
    }

}

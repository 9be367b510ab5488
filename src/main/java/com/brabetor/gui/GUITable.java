/*
 * A Swing table that can put a TableSorter in front of its model for column sorting, opens a
 * right-click popup menu with sort, filter and spreadsheet entries, and greys out and freezes its
 * selection and header when disabled. setModel and setSortable keep realModel as the caller's
 * model and swap the sorter in or out; getRowTranslation maps view rows back through the sorter.
 * Popup menu commands come back to actionPerformed, which ends any edit and then resizes columns
 * or sends a synthetic click to the sorter's header listeners. Cell renderers and editors are
 * chosen per column, then per value class, and every prepared component passes through a
 * TableCellComponentFunctor.
 */
package com.brabetor.gui;

import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.event.TableFilterEvent;
import com.brabetor.gui.event.TableFilterListener;
import com.brabetor.gui.event.TableSorterEvent;
import com.brabetor.gui.event.TableSorterListener;
import com.brabetor.gui.model.TableSorter;
import com.brabetor.gui.table.FilterTable;
import com.brabetor.gui.table.FilterTableDialog;
import com.brabetor.gui.table.HeaderCellRenderer;
import com.brabetor.gui.table.editors.ColorCellEditor;
import com.brabetor.gui.table.editors.DateCellEditor;
import com.brabetor.gui.table.excel.ExcelSupportBuilder;
import com.brabetor.gui.table.renderers.ColorCellRenderer;
import com.brabetor.gui.table.renderers.DateCellRenderer;
import com.brabetor.gui.table.renderers.JComponentCellRenderer;
import com.brabetor.resources.IconsResource;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventListener;
import java.util.List;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JToolTip;
import javax.swing.JViewport;
import javax.swing.event.TableModelEvent;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The table is its own mouse listener for the popup menu, and its sorter and filter callbacks
 * cancel any running edit before rows move.
 */
public class GUITable extends JTable implements ActionListener, MouseListener, TableSorterListener, TableFilterListener {

    /**
     * Set on each popup-opening press; actionPerformed passes its x as the x of the synthetic
     * header click, so the sort applies at the point where the menu was opened.
     */
    protected Point popupMenuLocation = null;

    private static final Log log = LogFactory.getLog(GUITable.class);
    /**
     * Non-null only while sortable and a model has been set; a fresh TableSorter is built on every
     * model change or sortable switch.
     */
    private TableSorter sortedModel;
    /**
     * The unsorted model last passed to setModel; it is null after construction, so turning
     * sorting on before setModel installs no sorter until the next setModel.
     */
    private TableModel realModel = null;
    private boolean sortable = false;
    private boolean editable = true;
    private boolean popupMenuEnabled = true;
    /**
     * Lets mousePressed open the menu for a right-button press even when isPopupTrigger reports
     * false for that press.
     */
    private static final int POPUP_MENU_MODIFIERS = InputEvent.BUTTON3_MASK;

    public static final Color DEFAULT_BACKGROUND_COLOR = new Color(246, 237, 194);

    public GUITable() {
        init();
    }

    @Override
    public void setModel(TableModel model) {
        realModel = model;

        if (sortable) {
            sortedModel = new TableSorter(realModel);
            super.setModel(sortedModel);
            // Hooks the new sorter to this table's header; actionPerformed later finds these
            // header listeners by their package name.
            sortedModel.addMouseListenerToHeaderInTable(this);
        } else {
            super.setModel(realModel);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {

        // Selected rows take the same foreground, so a disabled table shows grey text even in its
        // selection.
        final Color fg = enabled ? MetalLookAndFeel.getControlTextColor() : MetalLookAndFeel.getInactiveControlTextColor();

        setForeground(fg);
        setSelectionForeground(fg);
        super.setEnabled(enabled);

        // Disabling the header also blocks column resizing and reordering through TableHeader.
        getTableHeader().setEnabled(enabled);
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setSortable(boolean sortable) {

        // Returning on an unchanged value avoids replacing the sorter, which would lose its
        // current state.
        if (this.sortable == sortable) {
            return;
        }

        this.sortable = sortable;

        if (sortable) {

            if (realModel != null) {
                sortedModel = new TableSorter(realModel);
                super.setModel(sortedModel);
                sortedModel.addMouseListenerToHeaderInTable(this);
            }

        } else {

            if (realModel != null) {
                super.setModel(realModel);
            }

            sortedModel = null;
        }

        // Switching the model may rebuild columns, so the header renderer is installed again on
        // whatever columns now exist.
        prepareHeader();
    }

    /**
     * col is a view column index; out-of-range indexes are ignored. A renderer set on the column
     * wins over the class defaults in getCellRenderer, but it is lost when JTable rebuilds the
     * columns after a model change.
     */
    public void setDefaultRenderer(int col, TableCellRenderer renderer) {

        if (col < 0 || col >= getColumnCount()) {
            return;
        }

        TableColumn column = getColumnModel().getColumn(col);

        if (column == null) {
            return;
        }

        column.setCellRenderer(renderer);
    }

    /**
     * Works like the renderer overload: per-column editors take precedence in getCellEditor and
     * vanish when the columns are rebuilt.
     */
    public void setDefaultEditor(int col, TableCellEditor editor) {

        if (col < 0 || col >= getColumnCount()) {
            return;
        }

        TableColumn column = getColumnModel().getColumn(col);

        if (column == null) {
            return;
        }

        column.setCellEditor(editor);
    }

    /**
     * Class-keyed fallbacks that getCellRenderer uses when a column has no renderer of its own.
     */
    protected void setDefaultRenderers() {
        setDefaultRenderer(JComponent.class, new JComponentCellRenderer());
        setDefaultRenderer(Date.class, new DateCellRenderer());
        setDefaultRenderer(Color.class, new ColorCellRenderer());
    }

    protected void setDefaultEditors() {
        setDefaultEditor(JComponent.class, new JComponentCellEditor());
        setDefaultEditor(Date.class, new DateCellEditor());
        setDefaultEditor(Color.class, new ColorCellEditor());
    }

    public void setPopupMenuEnabled(boolean enabled) {
        this.popupMenuEnabled = enabled;
    }

    public TableModel getRealModel() {
        return realModel;
    }

    /**
     * Maps a view row to the row of realModel; when not sortable the row is returned unchanged.
     */
    public int getRowTranslation(int row) {
        return sortable ? sortedModel.getRowTranslation(row) : row;
    }

    public boolean isSortable() {
        return sortable;
    }

    @Override
    public boolean isCellEditable(int row, int col) {

        // A disabled table is read-only whatever the editable flag or the model says.
        if (!isEnabled()) {
            return false;
        }

        // Asks the installed model, which is the sorter when sorting is on.
        return editable && getModel().isCellEditable(row, col);
    }

    @Override
    public String getToolTipText(MouseEvent event) {

        int row = rowAtPoint(event.getPoint());
        int col = columnAtPoint(event.getPoint());

      /* row and col may be invalid if table is currently being edited
         (i.e. if tooltip text is being calculated of the editor component) */

        if (row < 0 || col < 0) {
            return null;
        }

        Object o = getValueAt(row, col);

      /* do not return tooltip for JComponents since their renderer and editor
         components provide their own tooltip */

        if (o == null || o instanceof JComponent) {
            return null;
        }

        // Returning null for empty text means no tooltip is shown for blank cells.
        if (o.toString() != null && o.toString().isEmpty()) {
            return null;
        }
        return o.toString();
    }

    @Override
    public Point getToolTipLocation(MouseEvent event) {

        int row = rowAtPoint(event.getPoint());
        int col = columnAtPoint(event.getPoint());

        // Null falls back to Swing's default placement, as does an empty or blank value.
        if (row < 0 || col < 0) {
            return null;
        }

        Object o = getValueAt(row, col);

        if (o == null) {
            return null;
        }

        if (o.toString() != null && o.toString().isEmpty()) {
            return null;
        }

        Point pt = getCellRect(row, col, true).getLocation();
        pt.translate(-1, -2);
        return pt;
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {

        TableColumn tableColumn = getColumnModel().getColumn(column);
        TableCellRenderer renderer = tableColumn == null ? null : tableColumn.getCellRenderer();

        if (renderer == null) {

            // return class specific default renderer
            // if default TableRenderer is returned for row base renderers
            //    getValuesAt(row, column) would be called for every cell !!
            Class c = getColumnClass(column);

            if (c.equals(Object.class)) {
                Object o = getValueAt(row, column);
                if (o != null) {
                    c = getValueAt(row, column).getClass();
                }
            }

            renderer = getDefaultRenderer(c);
        }

        return renderer;
    }

    @Override
    public TableCellEditor getCellEditor(int row, int column) {

        TableColumn tableColumn = getColumnModel().getColumn(column);
        TableCellEditor editor = tableColumn == null ? null : tableColumn.getCellEditor();

        if (editor == null) {

            // return class specific default editor
            // if default TableEditor is returned for row base editor
            //    getValuesAt(row, column) would be called for every cell !!
            Class c = getColumnClass(column);

            if (c.equals(Object.class)) {
                Object o = getValueAt(row, column);
                if (o != null) {
                    c = getValueAt(row, column).getClass();
                }
            }

            editor = getDefaultEditor(c);
        }

        return editor;
    }

    @Override
    public JToolTip createToolTip() {

        // Cell tooltips use the same multi-line tooltip type as the header tooltips.
        MultiLineToolTip tip = new MultiLineToolTip();
        tip.setComponent(this);
        return tip;
    }

    @Override
    public void createDefaultColumnsFromModel() {
        super.createDefaultColumnsFromModel();
        prepareHeader();
        removeHiddenColumn();
    }

    /**
     * Columns whose name starts with "hidden" (case-sensitive) leave the view but stay in the
     * model. They are collected first because removing inside the loop shifts indexes: with
     * "hiddenA" and "hiddenB" at 0 and 1, removing index 0 moves "hiddenB" to 0 while the loop
     * goes on at 1 and misses it.
     */
    public void removeHiddenColumn() {
        List<TableColumn> tableColumns = new ArrayList<TableColumn>();
        for (int i = 0; i < getColumnCount(); i++) {
            if (getColumnName(i) != null && getColumnName(i).startsWith("hidden")) {
                TableColumn tableColumn = getColumnModel().getColumn(i);
                if (tableColumn != null) {
                    tableColumns.add(tableColumn);
                }
            }
        }
        if (!tableColumns.isEmpty()) {
            for (TableColumn tableColumn : tableColumns) {
                removeColumn(tableColumn);
            }
        }
    }

    /**
     * The parent must be a JViewport, as when the table is the view of a JScrollPane; any other
     * parent fails the cast.
     */
    public void ensureRowIsVisible(int row)     // scroll selected row to visible area (only if row is not already visible)
    {
        if (row < 0) {
            return;
        }

        JViewport viewport = (JViewport) getParent();
        if (viewport == null) {
            return;
        }

        Rectangle cellVisible = getRectangleForDesiredRow(row, viewport);
        if (cellVisible != null) {
            scrollRectToVisible(cellVisible);
        }
    }

    /**
     * Builds a rectangle the width of the visible area at the row's y and height, moves it into
     * viewport coordinates and tests it against the extent. Example: view position y=200, extent
     * height 300, row at y=520 with height 16 gives 320..336, which lies outside 0..300, so the
     * rectangle at y=520 is returned. A fully visible row gives null.
     */
    private Rectangle getRectangleForDesiredRow(int rowIndex, JViewport viewport) {
        Rectangle rect = getCellRect(rowIndex, 0, true);
        Rectangle viewRect = viewport.getViewRect();

        // Using the current x and width keeps the horizontal scroll position; only the vertical
        // position may change.
        Rectangle desired = new Rectangle(viewRect.x, rect.y, viewRect.width, rect.height);

        Point pt = viewport.getViewPosition();
        desired.setLocation(desired.x - pt.x, desired.y - pt.y);

        boolean isVisible = new Rectangle(viewport.getExtentSize()).contains(desired);

        if (isVisible) {
            return null;
        }

        // Converts back to table coordinates, which scrollRectToVisible expects.
        return new Rectangle(desired.x + pt.x, desired.y + pt.y, desired.width, desired.height);
    }

    /**
     * stop current cell editing (if any)
     */
    public void stopEditing() {
        // Negative indexes mean no cell is being edited.
        int row = getEditingRow();
        int col = getEditingColumn();

        if (row < 0 || col < 0) {
            return;
        }

        // Commits the editor's value; an editor that rejects its value keeps editing.
        getCellEditor(row, col).stopCellEditing();
    }

    /**
     * Popup menu commands arrive here by their action command strings.
     */
    public void actionPerformed(ActionEvent evt) {

        int x = -1;

        if (popupMenuLocation != null) {
            Number n = popupMenuLocation.getX();
            x = n.intValue();
        }

        String action = evt.getActionCommand();

        log.debug(getClass() + ".actionPerformed:" + action);

        // A null command becomes "" so the startsWith test below cannot fail on it.
        if (action == null) {
            action = "";
        }

        // Any open edit is committed first, before resizing or sorting moves cells under the
        // editor.
        stopEditing();

      /* table operations */

        if ("INSERT_ROW_AFTER".equals(action)
                || "INSERT_ROW_BEFORE".equals(action)
                || "DELETE_SELECTED_ROWS".equals(action)) {


        }

 
      /* auto resize columns */

        else if ("AUTO_RESIZE_HEADER".equals(action)) {
            autoSizeTableColumn(true);
        } else if ("AUTO_RESIZE_CELLS".equals(action)) {
            autoSizeTableColumn(false);
        }

      /* sort column */

        else if (action.startsWith("SORT_")) {
            // "SORT_UP" sorts ascending, "SORT_DOWN" descending, and any other SORT_ command
            // descending.
            boolean ascending = false;

            if (action.endsWith("_UP")) {
                ascending = true;
            }

            if (action.endsWith("_DOWN")) {
                ascending = false;
            }

            JTableHeader th = getTableHeader();

            // sort all TableSorters (there might be more than one sortable headers)
            EventListener[] list = th.getListeners(MouseListener.class);

            for (EventListener listener : list) {

                MouseListener ml = (MouseListener) listener;

                // The direction travels in the event's modifiers: Integer.MAX_VALUE for ascending,
                // one less for descending.
                int modifiers = ascending ? Integer.MAX_VALUE : (Integer.MAX_VALUE) - 1;

                // Only listeners whose classes live in com.brabetor.gui.model, the TableSorter header
                // listeners, get the synthetic click; other header listeners are skipped.
                if (ml.getClass().getName().startsWith("com.brabetor.gui.model")) {
                    // A single click at the menu's x and y 0, with this table as source.
                    ml.mouseClicked(new MouseEvent(this, 0, 0, modifiers, x, 0, 1, false));
                }
            }
        }
    }

    public void mouseClicked(MouseEvent evt) {
    }

    /**
     * Either test opens the menu, and only while popupMenuEnabled is true.
     */
    public void mousePressed(MouseEvent evt) {
        /* display popup menu for right button */

        if (((evt.isPopupTrigger()
                || (evt.getModifiers() & POPUP_MENU_MODIFIERS) != 0) && popupMenuEnabled)) {
            popupMenuLocation = new Point(evt.getX(), evt.getY());
            popupMenu(evt);
        }
    }

    /**
     * A new menu is built on every call. Sort entries appear only for sortable tables, with
     * commands that match the SORT_ branch of actionPerformed, the filter entry only for
     * FilterTable instances, and ExcelSupportBuilder adds its own entries.
     */
    public void popupMenu(MouseEvent evt) {
        int x = evt.getX();
        int y = evt.getY();

        GUIPopupMenu popupMenu = new GUIPopupMenu();


      /* sort up/sort down (only for sortable table) */

        if (isSortable()) {
            popupMenu.addMenuItem(GUIResource.getGuiString("menuitem.text.sortUp"), "SORT_UP",
                    IconsResource.getImageIcon("sort.up"), true);
            popupMenu.addMenuItem(GUIResource.getGuiString("menuitem.text.sortDown"), "SORT_DOWN",
                    IconsResource.getImageIcon("sort.down"), true);
        }

        if (this instanceof FilterTable) {
            popupMenu.addSeparator();
            FilterAction action = new FilterAction();
            popupMenu.add(action);
        }

        ExcelSupportBuilder.addExcelSupportForSwing(this, popupMenu);

        // The source must be a JComponent; with the listener that init registers, it is this
        // table.
        popupMenu.show((JComponent) evt.getSource(), x, y);
    }

    public void mouseReleased(MouseEvent evt) {
    }

    public void mouseEntered(MouseEvent evt) {
    }

    public void mouseExited(MouseEvent evt) {
    }

    /**
     * Cancels rather than commits: once rows are reordered, the edited row index would point at
     * whichever row moved into that position.
     */
    public void sortOrderChanged(TableSorterEvent evt) {
        log.debug(getClass() + ".sortOrderChanged:" + evt);

        if (getCellEditor() != null) {
            getCellEditor().cancelCellEditing();
        }
    }

    /**
     * Autosize all columns in the table based on the current data.
     *
     * @param headerFlag maximum column width is minimum size to display header
     *                   (false -> maximum width is size of widest cell)
     */
    public void autoSizeTableColumn(boolean headerFlag) {
        if (getColumnCount() > 0) {
            for (int i = 0; i < getColumnCount(); i++) {
                GUIUtils.autoSizeTableColumn(this, i, headerFlag);
            }
        }
    }

    /**
     * Update sorted model (if in use) and table.
     *
     * @param evt TableModelEvent as received from listener on updated realModel
     */
    public void updateTable(TableModelEvent evt) {

        log.debug(getClass() + ".updateTable:" + evt);

        if (sortable) {
            sortedModel.tableChanged(evt);
        }

        tableChanged(evt);
        repaint();
    }

    /**
     * The open edit is discarded because the visible rows are about to change.
     */
    public void filterChanged(TableFilterEvent evt) {

        log.debug(getClass() + ".filterChanged:" + evt);

        if (getCellEditor() != null) {
            getCellEditor().cancelCellEditing();
        }

        // Reports rows 0 to the current row count of realModel as inserted; with 10 visible rows
        // the event covers 0..10, which makes the table and sorter redo their rows.
        updateTable(new TableModelEvent(realModel, 0, getRowCount(), TableModelEvent.ALL_COLUMNS,
                TableModelEvent.INSERT));
    }

    /**
     * Set renderers for all table headers
     */
    private void prepareHeader() {

        TableColumnModel cmodel = getColumnModel();

        HeaderCellRenderer renderer = new HeaderCellRenderer(this);

        int cols = cmodel.getColumnCount();

        for (int i = 0; i < cols; i++) {
            TableColumn tc = cmodel.getColumn(i);
            tc.setHeaderRenderer(renderer);
        }
    }

    /* initialization */

    private void init() {

        setAutoCreateColumnsFromModel(true);
        // The selection model and header are replaced before defaults are set, so the enable
        // checks in both apply from the start.
        setSelectionModel(new _SelectionModel());
        setTableHeader(new TableHeader(getColumnModel()));
        setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        // With AUTO_RESIZE_ALL_COLUMNS, column widths follow the table width instead of a
        // horizontal scroll bar.
        sizeColumnsToFit(JTable.AUTO_RESIZE_ALL_COLUMNS);

      /* set default renderers and editors */

        setDefaultRenderers();
        // Installs the class-keyed editors that getCellEditor falls back to.
        setDefaultEditors();

        // table column can be reordered by drag and drop (this does not change table model indexes)

        getTableHeader().setReorderingAllowed(true);

      /* mouse listener for popup menu */

        addMouseListener(this);
    }

    /* (use of) a simple delegation pattern to handle the different renderer/editors ... */

    TableCellComponentFunctor tableCellComponentFunctor = new TableCellComponent();

    /**
     * Every renderer component must be a JComponent for this cast. The component then goes to the
     * package-private tableCellComponentFunctor field, which starts as a TableCellComponent and
     * can be replaced to change how cells are prepared.
     */
    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        final JComponent c = (JComponent) super.prepareRenderer(renderer, row, column);
        return tableCellComponentFunctor.prepareRenderer(this, c, renderer, row, column);
    }

    /**
     * Same delegation for editors; editor components must also be JComponents.
     */
    @Override
    public Component prepareEditor(TableCellEditor editor, int row, int column) {
        final JComponent c = (JComponent) super.prepareEditor(editor, row, column);
        return tableCellComponentFunctor.prepareEditor(this, c, editor, row, column);
    }

    /* private classes */

    // selection changes are ignored while the table is disabled
    private class _SelectionModel extends DefaultListSelectionModel {

        public void setSelectionInterval(int index0, int index1) {
            if (isEnabled()) {
                super.setSelectionInterval(index0, index1);
            }
        }

        public void setAnchorSelectionIndex(int anchorIndex) {
            if (isEnabled()) {
                super.setAnchorSelectionIndex(anchorIndex);
            }
        }

        public void setLeadSelectionIndex(int leadIndex) {
            if (isEnabled()) {
                super.setLeadSelectionIndex(leadIndex);
            }
        }

        public void clearSelection() {
            if (isEnabled()) {
                super.clearSelection();
            }
        }

        public void addSelectionInterval(int index0, int index1) {
            if (isEnabled()) {
                super.addSelectionInterval(index0, index1);
            }
        }

        /**
         * JTable calls this and removeIndexInterval when model rows are inserted or removed, so
         * while disabled the selection indexes are not shifted with those rows.
         */
        public void insertIndexInterval(int index, int length, boolean before) {
            if (isEnabled()) {
                super.insertIndexInterval(index, length, before);
            }
        }

        public void removeIndexInterval(int index0, int index1) {
            if (isEnabled()) {
                super.removeIndexInterval(index0, index1);
            }
        }
    }

    private static class TableHeader extends JTableHeader {

        private TableHeader(TableColumnModel model) {
            super(model);
        }

        // resizing and reordering of columns is only allowed if table header is enabled
        public boolean getResizingAllowed() {
            return isEnabled() && super.getResizingAllowed();
        }

        public boolean getReorderingAllowed() {
            return isEnabled() && super.getReorderingAllowed();
        }

        // use MultiLine Tooltips for column headers
        public JToolTip createToolTip() {
            MultiLineToolTip tip = new MultiLineToolTip();
            tip.setComponent(this);
            return tip;
        }
    }

    /**
     * GUITable calls only prepareRenderer and prepareEditor, each with the component that Swing
     * has already prepared; the result is what gets painted or edited.
     */
    public interface TableCellComponentFunctor {
        public Component prepareRenderer(JTable table, JComponent component, TableCellRenderer renderer, int row,
                                         int column);

        public Component prepareEditor(JTable table, JComponent component, TableCellEditor editor, int row, int column);

        public Component prepare(JTable table, JComponent component, int row, int column);
    }

    /**
     * Added to the menu only when the table is a FilterTable, so the cast in actionPerformed
     * matches the type.
     */
    private class FilterAction extends CustomAbstractAction {

        private FilterAction() {
            putValue("Name", GUIResource.getGuiString("action.filter.name"));
            putValue("SmallIcon", IconsResource.getImageIcon("filter.icon"));
            putValue("ShortDescription", GUIResource.getGuiString("action.filter.shortDescription"));
            putValue("LongDescription", GUIResource.getGuiString("action.filter.longDescription"));
            putValue("ActionCommandKey", "filter-command");
        }

        @Override
        public void actionPerformed() {
            FilterTableDialog dialog = new FilterTableDialog((FilterTable) GUITable.this);
            dialog.setLocationRelativeTo(GUITable.this);
            dialog.setModal(true);
            // The dialog is modal, so this call returns only after it closes.
            dialog.setVisible(true);
        }
    }

}

/*
 * Shows a hierarchy of managed objects as a table: a JMoTree acts as the cell renderer and editor
 * for every column whose class is MoTreeTableModel, and the other columns come from
 * MoTreeTableModelAdapter. The tree and the table share one ListSelectionModel, so selecting a row
 * selects the matching tree node. A listener on that shared model scrolls the row into view,
 * reports the row's managed object to the MoSelectionHandler and stops any open cell edit. State
 * snapshots record the tree's expansion plus the selected object's key, so selection can be put
 * back after rows move. The class also handles column visibility, column auto-sizing, a popup menu
 * and dropping managed objects onto tree nodes, and it turns sorting off.
 */
package com.brabetor.gui.mo.table.treetable;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.GUITable;
import com.brabetor.gui.TableCellComponent;
import com.brabetor.gui.mo.dnd.DropAction;
import com.brabetor.gui.mo.dnd.TransferableManagedObject;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.jtree.JMoTree;
import com.brabetor.gui.mo.jtree.JMoTreeState;
import com.brabetor.gui.mo.jtree.JMoTreeTableState;
import com.brabetor.gui.mo.jtree.TreeKeyManager;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.Column;
import com.brabetor.gui.mo.table.MoTable;
import com.brabetor.gui.mo.table.column.AbstractColumn;
import com.brabetor.gui.mo.table.editor.JMoTreeTableAbstractCellEditor;
import com.brabetor.gui.mo.table.header.ColumnGroup;
import com.brabetor.gui.mo.table.header.GroupableTableHeader;
import com.brabetor.gui.mo.table.utils.VisibilityGroups;
import com.brabetor.gui.mo.utils.DefaultJMoTableCellRenderer;
import com.brabetor.gui.mo.utils.JMoSortTableHeader;
import com.brabetor.gui.mo.utils.TableUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@SuppressWarnings({"serial"})
public class JMoTreeTable extends JTable implements MoTable {

    /**
     * Class logger.
     */
    private static final Log log = LogFactory.getLog(JMoTreeTable.class);

    // This name is also what drop passes to isSameComponent, so every instance of this class
    // reports the same component name.
    private static final String TREE_TABLE_NAME = "Treetable";
    private static final String TREE_NAME_FOR_TREE_TABLE = "TreeTable Tree";

    // This is the renderer passed to the constructor, cast to JMoTree, so the renderer must be a
    // JMoTree. It paints the hierarchy column and holds the expansion state.
    private final JMoTree tree;
    private final GUITable.TableCellComponentFunctor tableCellComponentFunctor = new TableCellComponent();
    private final ObjectType objectType;
    private final MoDescriptionHandler descriptionHandler;
    private final MoTreeTableModelAdapter model;
    // Each setAsDroppable call adds one entry here, but only the most recently created target is
    // installed on the component.
    private final List<DropTarget> dropTargets = new ArrayList<DropTarget>();
    private final VisibilityGroups visibilityGroups;
    private final MoList unfilterableMos;
    // Stays null until setPopupMenu is called, and showPopupMenu needs it to be set.
    private JMoPopupMenu popupMenu;

    JMoTreeTable(MoTreeTableCellRenderer renderer, MoTreeTableModelAdapter treeTableModel, ObjectType type,
                 final MoSelectionHandler selectionHandler, boolean rootVisible,
                 MoDescriptionHandler descriptionHandler, MoList unfilterableMos) {

        this.objectType = type;
        this.descriptionHandler = descriptionHandler;

        tree = (JMoTree) renderer;
        this.unfilterableMos = unfilterableMos;
        tree.setName(TREE_NAME_FOR_TREE_TABLE);
        setName(TREE_TABLE_NAME);

        tree.setRootVisible(rootVisible);
        tree.setShowsRootHandles(true);

        renderer.setMoTreeTable(this);

        model = treeTableModel;
        // With the default autoCreateColumnsFromModel, this call rebuilds the column model from
        // the adapter, one TableColumn per model column in model order. The loops below that index
        // getColumnModel() rely on this.
        super.setModel(model);

        // The instance initializer runs after the DefaultTreeSelectionModel constructor has filled
        // its protected listSelectionModel field. Installing that same object as the table's
        // selection model is what ties row selection to node selection.
        DefaultTreeSelectionModel treeSelectionModel = new DefaultTreeSelectionModel() {
            {
                listSelectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                JMoTreeTable.this.setSelectionModel(listSelectionModel);
            }
        };
        tree.setSelectionModel(treeSelectionModel);

        // At this point selectionModel is the shared model installed just above, so this listener
        // fires for changes made from the tree as well as from the table.
        selectionModel.addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                int selectedRow = JMoTreeTable.this.getSelectedRow();

                //scroll table if row is not visible
                JViewport viewport = (JViewport) JMoTreeTable.this.getParent();
                // getSelectedRow returns -1 when nothing is selected, so scrolling is skipped
                // after a clear. The cast above expects the parent to be the JViewport of a scroll
                // pane.
                if (viewport != null && selectedRow >= 0) {
                    Rectangle cellVisible = getRectangleForDesiredRow(selectedRow);
                    if (cellVisible != null) {
                        JMoTreeTable.this.scrollRectToVisible(cellVisible);
                    }
                }

                // Waiting until the value is no longer adjusting means a mouse drag across rows
                // reports only the final row. An empty selection clears the handler's selection
                // for this table's object type.
                if (selectionHandler != null && !e.getValueIsAdjusting()) {
                    if (selectedRow >= 0) {
                        ManagedObject selectedMo = JMoTreeTable.this.model.getManagedObjectAt(selectedRow);
                        selectionHandler.select(selectedMo);
                    } else {
                        selectionHandler.clearSelection(JMoTreeTable.this.objectType);
                    }
                }

                // Once a selection settles, any running cell edit is committed or cancelled by the
                // editor's own stopCellEditing rules.
                if (!e.getValueIsAdjusting()) {
                    TableCellEditor localCellEditor = getCellEditor();
                    if (localCellEditor != null) {
                        localCellEditor.stopCellEditing();
                    }
                }

            }

            // Returns null when there is no viewport or when the row is already fully visible.
            // Otherwise it returns a rectangle as wide as the visible area, at the row's height;
            // because it keeps vr.x, scrolling changes only the vertical position.
            Rectangle getRectangleForDesiredRow(int r) {
                final JViewport viewport = (JViewport) JMoTreeTable.this.getParent();
                if (viewport == null) {
                    return null;
                }

                final Rectangle rect = JMoTreeTable.this.getCellRect(r, 0, true);
                Rectangle vr = viewport.getViewRect();
                Rectangle desired = new Rectangle(vr.x, rect.y, vr.width, rect.height);
                // A copy is kept in table coordinates for scrollRectToVisible, because desired is
                // then shifted into viewport coordinates for the visibility test.
                Rectangle copy = new Rectangle(desired);

                // The system wants coords relative to the TOP-LEFT of
                // the view, so:
                Point pt = viewport.getViewPosition();
                desired.setLocation(desired.x - pt.x, desired.y - pt.y);
                // Example: view position y=100, extent height 200, row at y=250 with height 18
                // gives desired y=150, and 150+18 fits within 200, so null is returned. A row at
                // y=300 gives desired y=200, which does not fit, so the copy at y=300 is returned.
                boolean isVisible = new Rectangle(viewport.getExtentSize()).contains(desired);
                if (isVisible) {
                    return null;
                } else {
                    return copy;
                }
            }
        });

        // This raw list is in model column order, and initialiseRenderers pairs it by position
        // with the freshly created table columns.
        List columns = model.getColumns();
        initialiseRenderers(renderer, columns, MoStatusProvider.NULL);

        setShowGrid(true);
        setIntercellSpacing(new Dimension(0, 0));
        // Goes through the override below, which also sets the tree's row height so tree nodes
        // line up with table rows.
        setRowHeight(18);
        // Column widths are never stretched to fit the viewport; resizeAllColumns sets them from
        // their content instead.
        setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        // VisibilityGroups changes the table only through these callbacks, and each callback finds
        // a TableColumn by the identifier of its AbstractColumn. Any Column handed to it must
        // therefore be an AbstractColumn.
        visibilityGroups = new VisibilityGroups(new VisibilityGroups.TableModelInfoProvider() {
            public int getColumnIndex(Column column) {
                Object identifier = ((AbstractColumn) column).getIdentifier();
                return getColumnModel().getColumnIndex(identifier);
            }

            public TableColumn getColumn(Column column) {
                Object identifier = ((AbstractColumn) column).getIdentifier();
                return JMoTreeTable.this.getColumn(identifier);
            }

            public void addColumn(TableColumn tableColumn) {
                JMoTreeTable.this.addColumn(tableColumn);
            }

            public void removeColumn(TableColumn tableColumn) {
                JMoTreeTable.this.removeColumn(tableColumn);
            }

            public void moveColumn(int id, int newPos) {
                JMoTreeTable.this.moveColumn(id, newPos);
            }

            public int getColumnCount() {
                return JMoTreeTable.this.getColumnCount();
            }
        });

        // Copies each model column's identifier onto its TableColumn so that the identifier
        // lookups in the callbacks above can find it. View index i equals model index i here
        // because the columns were just created in model order.
        TableColumnModel columnModel = this.columnModel;
        for (int i = 0; i < columnModel.getColumnCount(); i++) {
            final TableColumn column = columnModel.getColumn(i);
            final Column currentColumn = treeTableModel.getColumn(i);
            final Object identifier = ((AbstractColumn) currentColumn).getIdentifier();
            column.setIdentifier(identifier);
        }
    }

    // The snapshot combines the tree's expansion state, taken through the given key manager, with
    // the selected object's key.
    public JMoTreeTableState getCurrentState(TreeKeyManager treeKeyManager) {
        final JMoTreeState currentState = tree.getCurrentState(treeKeyManager);

        return getjMoTreeTableState(currentState);
    }

    public JMoTreeTableState getCurrentState() {
        final JMoTreeState currentState = tree.getCurrentState();

        return getjMoTreeTableState(currentState);
    }

    // The selection is stored as the object's Key rather than as a row number, because rows shift
    // whenever nodes expand or collapse.
    private JMoTreeTableState getjMoTreeTableState(final JMoTreeState currentState) {
        final Key selectedKey;
        int selectedRow = this.getSelectedRow();
        if (selectedRow != -1) {
            ManagedObject mo = model.getManagedObjectAt(selectedRow);
            selectedKey = mo.getKey();
        } else {
            selectedKey = null;
        }

        return new JMoTreeTableState() {
            public void restore() {
                // The tree state is restored first so that the node's row exists again before its
                // row number is looked up.
                currentState.restore();
                if (selectedKey != null) {
                    int selectedRow = model.getRow(selectedKey);
                    JMoTreeTable.this.getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
                }
            }

            public void applyOn(JMoTreeTable moTreeTable) {
                // Applies the captured expansion state to another tree table. A null key clears
                // that table's selection instead of keeping whatever it had.
                currentState.apply(moTreeTable.getTree());
                if (selectedKey == null) {
                    moTreeTable.clearSelection();
                    return;
                }
                // The target table's model has to be a MoTreeTableModelAdapter for this cast to
                // succeed.
                MoTreeTableModelAdapter modelOfTreeTable = (MoTreeTableModelAdapter) moTreeTable.getModel();
                if (modelOfTreeTable == null) {
                    return;
                }
                int selectedRow = modelOfTreeTable.getRow(selectedKey);
                moTreeTable.getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
            }
        };

    }

    // The tree expands the node's ancestors first, so the model has a visible row for the key
    // before the shared selection is set to that row.
    public void expandAndSelect(Key moKey) {
        tree.expandAndSelect(moKey);
        int selectedRow = model.getRow(moKey);
        this.getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
    }

    public void select(Key moKey) {
        tree.select(moKey);
        int selectedRow = model.getRow(moKey);
        this.getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
    }

    public void expandAtLevel(int level) {
        tree.expandAtLevel(level);
    }

    // Converts a displayed index to a model index. The bounds check uses the model's column count,
    // and out-of-range input returns null.
    public Column getColumn(int displayedColumnIndex) {
        if ((displayedColumnIndex < 0) || (displayedColumnIndex >= model.getColumnCount())) {
            return null;
        }
        return model.getColumn(convertColumnIndexToModel(displayedColumnIndex));
    }

    @Override
    public Column getColumnFromModelIndex(int modelIndex) {
        if ((modelIndex < 0) || (modelIndex >= model.getColumnCount())) {
            return null;
        }
        return model.getColumn(modelIndex);
    }

    // Sorting is turned off throughout: neither the table nor any column can be sorted, and
    // getSorter returns Sorter.NULL.
    @Override
    public boolean isSortable() {
        return false;
    }

    @Override
    public boolean isColumnSortable(int i) {
        return false;
    }

    @Override
    public String getColumnNameWithGroups(int columnIndex) {
        if ((columnIndex < 0) || (columnIndex >= model.getColumnCount())) {
            return null;
        }
        Column column = model.getColumn(columnIndex);

        StringBuilder name = new StringBuilder();
        JTableHeader header = getTableHeader();
        if (header instanceof GroupableTableHeader && columnIndex < columnModel.getColumnCount()) {
            TableColumn aColumn = columnModel.getColumn(columnIndex);
            GroupableTableHeader gthHeader = (GroupableTableHeader) header;
            Enumeration columnGroups = gthHeader.getColumnGroups(aColumn);
            if (columnGroups != null) {
                while (columnGroups.hasMoreElements()) {
                    ColumnGroup cGroup = (ColumnGroup) columnGroups.nextElement();
                    name.append(cGroup.getText()).append(" ");
                }
            }
        }
        name.append(column.getName());
        return name.toString();
    }

    @Override
    public FullMoModel getMoModel() {
        return model;
    }


    @Override
    public Sorter getSorter() {
        return Sorter.NULL;
    }

    private void initialiseRenderers(MoTreeTableCellRenderer defaultRenderer, List columns,
                                     MoStatusProvider statusProvider) {
        // Replaces the default header with a JMoSortTableHeader built on the same column model,
        // which also receives the description handler and the unfilterable objects.
        setTableHeader(new JMoSortTableHeader(getTableHeader().getColumnModel(), false, false, descriptionHandler, unfilterableMos));

        // set default renderer/editor - this is possible because are using a interface
        // which extends TableCellRenderer instead the class JTree !!!
        setDefaultRenderer(MoTreeTableModel.class, defaultRenderer);
        // Any column whose class is MoTreeTableModel is drawn by the tree renderer and edited by
        // TreeTableCellEditor. That editor never starts a real edit and only forwards mouse events
        // to the tree.
        setDefaultEditor(MoTreeTableModel.class, new TreeTableCellEditor());

        setDefaultRenderer(ManagedObject.class, new DefaultJMoTableCellRenderer(statusProvider));

        // Walks the column list in parallel with the column model by position, so the column model
        // must have at least as many columns as the list. This holds right after setModel.
        int index = 0;
        for (Object obj : columns) {
            Column column = (Column) obj;
            TableColumn tableColumn = getColumnModel().getColumn(index);
            TableCellRenderer specificRenderer = column.getSpecificRenderer(this);
            if (specificRenderer != null) {
                tableColumn.setCellRenderer(specificRenderer);
            }

            // An editable column gets its own editor, which overrides the editor chosen by column
            // class. Non-editable columns keep the class default.
            if (column.isEditable()) {
                TableCellEditor specificEditor = column.getSpecificEditor();
                tableColumn.setCellEditor(specificEditor);
            }

            index++;
        }
    }

    // The component from super is cast to JComponent before the functor decorates it, so every
    // renderer used here must return a JComponent.
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        JComponent component = (JComponent) super.prepareRenderer(renderer, row, column);
        return tableCellComponentFunctor.prepareRenderer(this, component, renderer, row, column);
    }

    public void updateUI() {
        super.updateUI();
        // JTable's constructor calls updateUI before the tree field is assigned, so tree can still
        // be null at that point.
        if (tree != null) {
            tree.updateUI();
        }
    }

    public int getEditingRow() {
        // While the editing column is a tree column, this reports -1, so callers see no row being
        // edited there.
        return (getColumnClass(editingColumn) == MoTreeTableModel.class) ? -1 : editingRow;
    }

    public void setRowHeight(int rowHeight) {
        super.setRowHeight(rowHeight);
        // JTable's constructor also calls this method before tree exists. The inequality check
        // skips the tree update when its row height already matches.
        if (tree != null && tree.getRowHeight() != rowHeight) {
            tree.setRowHeight(getRowHeight());
        }
    }

    public JMoTree getTree() {
        return tree;
    }

    // Columns are matched by position against the columns currently shown, so the list must be in
    // the current display order. All columns are then removed and only the visible ones are
    // re-added, in list order.
    void hideColumns(List<Column> columns) {
        // alle Cheks laufen immer über den Table-Index ab!!
        // das bezieht sich auf alle Spalten die SICHTBAR sind!
        int index = 0;
        List<TableColumn> list = new ArrayList<TableColumn>();
        for (Column column : columns) {
            TableColumn tableColumn = getColumnModel().getColumn(index);
            if (column.isVisible()) {
                list.add(tableColumn);
            }
            index++;
        }
        final TableColumnModel columnModel = getColumnModel();
        //alle columns wieder entfernen
        while (columnModel.getColumnCount() > 0) {
            columnModel.removeColumn(columnModel.getColumn(0));
        }
        //neu hinzufügen
        for (TableColumn tableColumn : list) {
            if (tableColumn != null) {
                columnModel.addColumn(tableColumn);
            }

        }
    }

    public void setPopupMenu(JMoPopupMenu menu) {
        this.popupMenu = menu;
        // Each call adds another listener, and showPopupMenu always reads the current field. The
        // menu opens on a press that is the platform's popup trigger or that uses the right
        // button.
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                if (e.isPopupTrigger() || (e.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
                    showPopupMenu(e);
                }
            }
        });
    }

    // Each column's width is the larger of its header name width (plus 10 when the header can be
    // filtered) and the widest content in up to the first 30 rows. Example: a name width of 60 on
    // a filterable header gives 70, and content of 95 raises it to 95.
    public void resizeAllColumns() {
        JTextArea labelForColumnResize = new JTextArea();
        for (int columnIndex = 0; columnIndex < getColumnCount(); columnIndex++) {
            // This is this class's getColumn overload, which takes a displayed index and returns
            // the model Column.
            Column column = getColumn(columnIndex);
            final String name = column.getName();
            int width = TableUtils.computeNameWidth(name, labelForColumnResize);
            if (column.getHeader().isColumnFilterable()) {
                width += 10;
            }
            // only the first rows are measured
            int rowCount = Math.min(getRowCount(), 30);
            for (int row = 0; row < rowCount; row++) {
                Integer columnContentWidth = TableUtils.getColumnContentWidth(this, row, columnIndex);
                if (columnContentWidth != null) {
                    width = Math.max(width, columnContentWidth);
                }
            }
            // Both the preferred width and the actual width are set, because with auto-resize off
            // the actual width is not recomputed from the preferred one.
            getColumnModel().getColumn(columnIndex).setPreferredWidth(width);
            getColumnModel().getColumn(columnIndex).setWidth(width);
        }
    }

    public JMoPopupMenu getPopupMenu() {
        return popupMenu;
    }

    List<DropTarget> getDropTargets() {
        // Returns a copy, so callers cannot change the internal list.
        return new ArrayList<DropTarget>(dropTargets);
    }

    void setAsDroppable(DropAction dropAction) {
        // The target accepts both move and copy. Which one applies is decided later by the
        // DropAction.
        DropTarget dropTarget = new DropTarget(this, DnDConstants.ACTION_MOVE |
                DnDConstants.ACTION_COPY, new MoDropTargetListener(dropAction, this));
        dropTargets.add(dropTarget);
        setDropTarget(dropTarget);
    }

    private void showPopupMenu(MouseEvent e) {
        int x = e.getX(), y = e.getY();
        // Hiding the menu first means a menu that is already open reappears at the new point. The
        // coordinates are relative to the component that fired the event.
        this.popupMenu.setVisible(false);
        this.popupMenu.show((JComponent) e.getSource(), x, y);
    }

    public void setVisible(Integer groupId, boolean isVisible) {
        visibilityGroups.setVisible(groupId, isVisible);
    }

    void addToVisibilityGroup(Integer groupId, Column column) {
        visibilityGroups.addToVisibilityGroup(groupId, column);
    }

    // getTableCellEditorComponent returns the shared tree itself, but isCellEditable always
    // returns false, so that component is never installed as an editor.
    private class TreeTableCellEditor extends JMoTreeTableAbstractCellEditor implements TableCellEditor {

        public Component getTableCellEditorComponent(
                JTable table, Object value, boolean isSelected, int r, int c) {
            return JMoTreeTable.this.tree;
        }

        /**
         * Overridden to return false, and if the event is a mouse event it is
         * forwarded to tree.
         * <p/>
         * The behavior for this is debatable, and should really be offered
         * as a property. By returning false, all keyboard actions are
         * implemented in terms of the table. By returning true, the
         * tree would get a chance to do something with the keyboard
         * events. For the most part this is ok. But for certain keys,
         * such as left/right, the tree will expand/collapse where as
         * the table focus should really move to a different column. Page
         * up/down should also be implemented in terms of the table.
         * By returning false this also has the added benefit that clicking
         * outside of the bounds of the tree node, but still in the tree
         * column will select the row, whereas if this returned true
         * that wouldn't be the case.
         * <p/>
         * <p>By returning false we are also enforcing the policy that
         * the tree will never be editable (at least by a key sequence).
         */
        public boolean isCellEditable(EventObject e) {
            if (e instanceof MouseEvent) {
                // The search runs from the last column down, and the first tree column found
                // receives the event. Only x is shifted to the tree column's left edge: with that
                // column at x=120, a click at x=135 reaches the tree at x=15.
                for (int counter = JMoTreeTable.this.getColumnCount() - 1; counter >= 0; counter--) {
                    if (JMoTreeTable.this.getColumnClass(counter) == MoTreeTableModel.class) {
                        MouseEvent me = (MouseEvent) e;
                        MouseEvent newME = new MouseEvent(JMoTreeTable.this.tree, me.getID(),
                                me.getWhen(), me.getModifiers(),
                                me.getX() - JMoTreeTable.this.getCellRect(0, counter, true).x, me.getY(),
                                me.getClickCount(), me.isPopupTrigger());
                        JMoTreeTable.this.tree.dispatchEvent(newME);
                        break;
                    }
                }
            }
            return false;
        }
    }

    // Remembers the managed object under the cursor during a drag, and drop uses it as the drop
    // target.
    private static class MoDropTargetListener implements DropTargetListener {

        private final DropAction dropAction;
        private final JMoTreeTable jMoTreeTable;
        private ManagedObject moOnFocus = null;
        private HierarchyManager.Node nodeOnFocus;


        MoDropTargetListener(DropAction dropAction, JMoTreeTable jMoTreeTable) {
            this.dropAction = dropAction;
            this.jMoTreeTable = jMoTreeTable;
        }

        /**
         * Clearing on enter and on exit means a target from an earlier drag is never carried into
         * a new one.
         */
        public void dragEnter(DropTargetDragEvent targetEvent) {
            moOnFocus = null;
        }

        public void dragOver(DropTargetDragEvent targetEvent) {
            HierarchyManager.Node node = getCurrentNode(targetEvent);
            if (node == null) {
                return;
            }

            // After the first check nodeOnFocus equals node, so the second check always passes for
            // a non-leaf. As a result, every non-leaf node the cursor passes over is expanded.
            if (!node.isLeaf() && node != nodeOnFocus) {
                nodeOnFocus = node;
            }
            if (!node.isLeaf() && node == nodeOnFocus) {
                jMoTreeTable.getTree().expand(node.getMo().getKey());
            }

            ManagedObject mo = node.getMo();
            // When the cursor moves to a point with no node, the method returns early, so the last
            // object found stays as the target.
            if (mo != null) {
                moOnFocus = mo;
            }
        }

        public void dropActionChanged(DropTargetDragEvent targetDragEvent) {
        }

        public void drop(DropTargetDropEvent targetEvent) {
            TransferableManagedObject transferableManagedObject;
            try {
                // Reads the payload in MOS_FLAVOR. If that flavor is not supported or reading
                // fails, the error is logged and the drop is rejected.
                transferableManagedObject = (TransferableManagedObject) targetEvent.getTransferable().
                        getTransferData(TransferableManagedObject.MOS_FLAVOR);
            } catch (UnsupportedFlavorException | IOException e) {
                log.error("An error occured while dropping data after drag and drop", e);
                targetEvent.rejectDrop();
                return;
            }
            List<ManagedObject> transferedMos = transferableManagedObject.getMos();
            if (transferedMos == null || transferedMos.isEmpty()) {
                targetEvent.rejectDrop();
                return;
            }
            // Falls back to the object in column 0 of the row under the drop point. Outside any
            // row this gives null, which is then passed on as the target.
            if (moOnFocus == null) {
                moOnFocus = getMoOnFocus(targetEvent);
            }

            if (transferedMos.contains(moOnFocus)) {
                // List.remove(Object) drops only the first occurrence, so an object is not passed
                // as dropped onto itself.
                transferedMos.remove(moOnFocus);
            }

            if (dropAction.rejectDrop(transferedMos, moOnFocus)) {
                targetEvent.rejectDrop();
                return;
            }
            targetEvent.acceptDrop(DnDConstants.ACTION_MOVE | DnDConstants.ACTION_COPY);

            // The last argument tells the action whether the data came from a component with this
            // table's name.
            dropAction.onDrop(transferedMos, moOnFocus, transferableManagedObject.isSameComponent(jMoTreeTable.getName()));
            targetEvent.dropComplete(true);
        }

        public void dragExit(DropTargetEvent targetEvent) {
            moOnFocus = null;
        }

        private HierarchyManager.Node getCurrentNode(DropTargetDragEvent targetEvent) {
            Point location = targetEvent.getLocation();

            // Returns null when no tree node lies under the drag location.
            TreePath selectionPath = jMoTreeTable.getTree().getPathForLocation(location.x, location.y);

            if (selectionPath == null) {
                return null;
            }

            // The cast expects every tree path component to be a HierarchyManager.Node.
            return (HierarchyManager.Node) selectionPath.getLastPathComponent();
        }


        private ManagedObject getMoOnFocus(DropTargetDropEvent targetEvent) {
            Point location = targetEvent.getLocation();
            int row = jMoTreeTable.rowAtPoint(location);
            if (row == -1) {
                return null;
            }
            return (ManagedObject) jMoTreeTable.getModel().getValueAt(row, 0);
        }

    }
}

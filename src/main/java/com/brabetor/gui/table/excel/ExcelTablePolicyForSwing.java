/*
 * Exposes a JTable's rows and columns to the Excel export policy, with columns keyed by their
 * table-model index. A flat model yields one ModelRow per row index. A tree-table model, reached
 * through TreeTableModelAdapter, is walked depth-first from its root and yields one TreeRow per
 * node, each carrying its full TreePath. Each row's getValue calls back into formatValueAt, which
 * turns a cell value into text using a format registered for the model index first, then one
 * registered for the column class. Group and sub-group names are always empty, and hasGroups is
 * false.
 */
package com.brabetor.gui.table.excel;

import com.brabetor.client.table.ExcelSupport;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.util.format.Format;
import com.brabetor.gui.treetable.TreeTableModel;
import com.brabetor.gui.treetable.TreeTableModelAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.tree.TreePath;

@SuppressWarnings("rawtypes")
public class ExcelTablePolicyForSwing implements ExcelTablePolicy {

    private final JTable jTable;
    /**
     * Formats keyed by boxed model index. They are checked before formatsByClass, so a
     * registration for one column overrides the class-wide one.
     */
    private final Map formatsByModelIdx = new HashMap();
    /**
     * Keyed by the exact class returned by the model's getColumnClass. Because this is a HashMap
     * lookup, a format registered for a superclass does not apply to its subclasses.
     */
    private final Map formatsByClass = new HashMap();
    /**
     * Checked before any Format in formatValueAt. A match hands formatting to the row, so the
     * stringifier receives the row index or tree path.
     */
    private final Map stringifiersByClass = new HashMap();

    ExcelTablePolicyForSwing(JTable jTable) {
        this.jTable = jTable;
    }

    /**
     * The indices come straight from the table's selection, and ModelRow uses them as model row
     * indices.
     */
    public Row[] getSelectedRows() {
        return getModelRows(jTable.getSelectedRows());
    }

    /**
     * Ignores the selection and returns the model index of every column in the column model, in
     * view order. For example, with model columns 2 and 0 shown in that order, the result is [2,
     * 0].
     */
    public int[] getSelectedColumnsIdentifiers() {
        TableColumnModel columnModel = jTable.getColumnModel();

        int[] cols = new int[columnModel.getColumnCount()];

        for (int i = 0; i < cols.length; i++) {
            TableColumn column = columnModel.getColumn(i);
            cols[i] = column.getModelIndex();
        }

        return cols;
    }


    /**
     * A tree-table yields every node from the root down, whether expanded or not. Any other model
     * yields rows 0 to getRowCount()-1.
     */
    public Row[] getExportedRows() {

        TableModel tableModel = jTable.getModel();
        if (tableModel instanceof TreeTableModelAdapter) {
            return getExportedRows(((TreeTableModelAdapter) tableModel).getTreeTableModel());
        }
        int[] rows = new int[tableModel.getRowCount()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = i;
        }
        return getModelRows(rows);
    }

    /**
     * Only tree-tables are filtered by visibility; for a flat model every row is returned.
     */
    public Row[] getVisibleExportedRows() {
        TableModel tableModel = jTable.getModel();
        if (tableModel instanceof TreeTableModelAdapter) {
            return getVisibleExportedRows(((TreeTableModelAdapter) tableModel).getTreeTableModel(),
                                          ((TreeTableModelAdapter) tableModel));
        }
        return getExportedRows();
    }

    /**
     * Builds view positions 0..n-1 and converts them in place to model indices, so only columns
     * present in the column model are exported.
     */
    public int[] getExportedColumnsIdentifiers() {

        int columnCount = jTable.getColumnModel().getColumnCount();
        int[] cols = new int[columnCount];
        for (int i = 0; i < cols.length; i++) {
            cols[i] = i;
        }
        return getModelIndex(cols);

    }

    public String getGroupName(int identifier) {
        return "";
    }

    public String getSubGroupName(int col) {
        return "";
    }

    /**
     * The identifier is a model index, so the name comes from the TableModel rather than from the
     * column header.
     */
    public String getColumnName(int identifier) {
        return normalize(jTable.getModel().getColumnName(identifier));
    }

    public Field getColumnField(int col) {
        return null;
    }

    public boolean hasGroups() {
        return false;
    }

    public boolean hasSubGroups() {
        return false;
    }

    public JTable getJTable() {
        return this.jTable;
    }

    public void registerFormatForModelIndex(int modelIdx, Format format) {
        this.formatsByModelIdx.put(modelIdx, format);
    }

    public void registerFormatForClass(Class valueClass, Format format) {
        this.formatsByClass.put(valueClass, format);
    }

    /**
     * Overwrites the argument array, treating each entry as a view position and replacing it with
     * that column's model index.
     */
    private int[] getModelIndex(int[] selectedColumns) {
        for (int i = 0; i < selectedColumns.length; i++) {
            int selectedColumn = selectedColumns[i];
            TableColumn column = jTable.getColumnModel().getColumn(selectedColumn);
            selectedColumns[i] = column.getModelIndex();
        }
        return selectedColumns;
    }

    private Row[] getExportedRows(TreeTableModel treeTableModel) {
        Object node = treeTableModel.getRoot();
        List rows = new ArrayList();
        Stack path = new Stack();
        addTreeRows(treeTableModel, node, rows, path);
        return (Row[]) rows.toArray(new Row[rows.size()]);
    }

    /**
     * Pre-order walk: each node is added before its children. The node stays on path only while
     * its children are visited, so each child's TreePath lists its ancestors, and the pop restores
     * path for the next sibling.
     */
    private void addTreeRows(TreeTableModel treeTableModel, Object node, List rows, Stack path) {
        TreeRow treeRow = new TreeRow(treeTableModel, node, getTreePath(path, node));
        rows.add(treeRow);
        path.push(node);
        for (int i = 0; i < treeTableModel.getChildCount(node); i++) {
            Object child = treeTableModel.getChild(node, i);
            addTreeRows(treeTableModel, child, rows, path);
        }
        path.pop();
    }

    private Row[] getVisibleExportedRows(TreeTableModel treeTableModel,
                                         TreeTableModelAdapter treeTableModelAdapter) {
        Object node = treeTableModel.getRoot();
        List rows = new ArrayList();
        Stack path = new Stack();
        addTreeVisibleRows(treeTableModel, node, rows, path, treeTableModelAdapter);
        return (Row[]) rows.toArray(new Row[rows.size()]);
    }

    /**
     * Same walk as addTreeRows, but a node is kept only if the adapter reports its path visible.
     * The walk still descends into nodes that are not kept, so each descendant is judged by its
     * own path.
     */
    private void addTreeVisibleRows(TreeTableModel treeTableModel, Object node, List rows,
                                    Stack path, TreeTableModelAdapter treeTableModelAdapter) {
        TreePath treePath = getTreePath(path, node);
        TreeRow treeRow = new TreeRow(treeTableModel, node, treePath);
        if (treeTableModelAdapter.isVisible(treePath)) {
            rows.add(treeRow);
        }

        path.push(node);
        for (int i = 0; i < treeTableModel.getChildCount(node); i++) {
            Object child = treeTableModel.getChild(node, i);
            addTreeVisibleRows(treeTableModel, child, rows, path, treeTableModelAdapter);
        }
        path.pop();
    }

    /**
     * Stack iterates from bottom to top, so the path starts at the root and ends at node. For
     * example, path [root, A] and node B give TreePath [root, A, B].
     */
    private TreePath getTreePath(Stack path, Object node) {
        List nodes = new ArrayList();
        for (Iterator iterator = path.iterator(); iterator.hasNext();) {
            Object parent = iterator.next();
            nodes.add(parent);
        }
        nodes.add(node);
        return new TreePath(nodes.toArray(new Object[nodes.size()]));
    }

    /**
     * Keeps exported names on one line by turning each newline and tab into a space. A null name
     * yields an empty string.
     */
    private String normalize(String name) {
        if (name != null) {
            name = name.replace('\n', ' ');
            name = name.replace('\t', ' ');
        }

        return name == null ? "" : name;
    }

    /**
     * A null cell stays null. Otherwise a stringifier for the column's class wins; next the Format
     * from getDefaultFormatAt is applied. If that Format throws IllegalArgumentException, it is
     * rethrown with a message naming the value and the format's class.
     */
    private String formatValueAt(Object aValue, int modelIdx, SwingRow row) {
        if (aValue == null) {
            return null;
        }

        Class columnClass = jTable.getModel().getColumnClass(modelIdx);
        if (stringifiersByClass.containsKey(columnClass)) {
            ExcelSupport.Stringifier stringifier = (ExcelSupport.Stringifier) stringifiersByClass.get(columnClass);
            return row.format(aValue, stringifier);
        }

        Format format = getDefaultFormatAt(modelIdx);
        if (format != null) {
            try {
                return format.format(aValue);
            } catch (IllegalArgumentException ex) {
                throw new IllegalArgumentException("Cannot format object = " + aValue + ", with format class = " + ((Object) format).getClass().getName());
            }
        }

        return aValue.toString();
    }

    /**
     * Lookup order is model index, then exact column class, then Format.NULL.
     */
    private Format getDefaultFormatAt(int modelIndex) {
        Format format = (Format) formatsByModelIdx.get(modelIndex);
        if (format == null) {
            Class columnClass = jTable.getModel().getColumnClass(modelIndex);
            format = (Format) formatsByClass.get(columnClass);
            if (format != null) {
                return format;
            } else {
                return Format.NULL;
            }
        }
        return format;
    }

    private Row[] getModelRows(int[] selectedRows) {
        Row[] rows = new Row[selectedRows.length];

        for (int i = 0; i < rows.length; i++) {
            rows[i] = new ModelRow(selectedRows[i]);
        }
        return rows;
    }

    /**
     * Row that can apply a stringifier using its own row context.
     */
    private interface SwingRow extends Row {
        String format(Object aValue, ExcelSupport.Stringifier stringifier);
    }

    /**
     * A row backed by a flat-model row index, which it passes as context to extended exports and
     * stringifiers.
     */
    private class ModelRow implements SwingRow {

        private final int rowIndex;

        private ModelRow(int selectedRow) {
            this.rowIndex = selectedRow;
        }

        public String getValue(int modelIdx) {
            Object aValue = jTable.getModel().getValueAt(rowIndex, modelIdx);
            return formatValueAt(aValue, modelIdx, this);
        }

        public String[] getExtraValues(ExcelSupport.ExtendedExport extendedExport) {
            List extraValues = extendedExport.getExtraValues(rowIndex);
            return (String[]) extraValues.toArray(new String[extraValues.size()]);
        }

        public String format(Object aValue, ExcelSupport.Stringifier stringifier) {
            return stringifier.format(aValue, rowIndex);
        }
    }


    /**
     * A row backed by a tree node. Values come from the tree-table model, and the node's TreePath
     * is the context handed to extended exports and stringifiers.
     */
    private class TreeRow implements SwingRow {

        private final TreeTableModel treeTableModel;
        private final Object node;
        private final TreePath treePath;

        private TreeRow(TreeTableModel treeTableModel, Object node, TreePath treePath) {
            this.treeTableModel = treeTableModel;
            this.node = node;
            this.treePath = treePath;
        }

        public String getValue(int modelIdx) {
            Object aValue = treeTableModel.getValueAt(node, modelIdx);
            return formatValueAt(aValue, modelIdx, this);
        }

        public String[] getExtraValues(ExcelSupport.ExtendedExport extendedExport) {
            List extraValues = extendedExport.getExtraValues(treePath);
            return (String[]) extraValues.toArray(new String[extraValues.size()]);
        }

        public String format(Object aValue, ExcelSupport.Stringifier stringifier) {
            return stringifier.format(aValue, treePath);
        }
    }
}

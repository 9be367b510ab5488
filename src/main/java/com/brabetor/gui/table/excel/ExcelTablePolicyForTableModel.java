/*
 * Exposes a JTable to the Excel export policy, using TableColumn identifiers, which must be
 * Integers, as column keys. setExportableIdentifiers supplies the column model to resolve against,
 * the ordered identifiers to export, and the group names. It must be called before column names,
 * groups, exported columns or row values are requested, because those read the three fields
 * without null checks. Rows are ModelRow objects for flat models or TreeRow objects from a
 * depth-first tree walk. Each row resolves an identifier to its TableColumn, reads the value at
 * that column's model index, and formats it with a stringifier chosen by column class or a Format
 * chosen by identifier.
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

public class ExcelTablePolicyForTableModel implements ExcelTablePolicy {

    private final JTable jTable;
    /**
     * Used to resolve identifiers to columns and header names; it is kept separate from jTable's
     * own column model.
     */
    private TableColumnModel allColumnsModel;
    /**
     * Integer identifiers to export; the order of this list becomes the export column order.
     */
    private List exportedIdentifiers;
    /**
     * Group name for each Integer identifier. A non-empty map makes hasGroups true.
     */
    private Map groupNameByIdentifiers;
    private final Map<Integer,Format> formatsById = new HashMap<>();
    /**
     * Keyed by the exact column class. Entries survive reset, which clears only formatsById.
     */
    private final Map<Class,ExcelSupport.Stringifier> stringifiersByClass = new HashMap<>();

    public ExcelTablePolicyForTableModel(JTable jTable) {
        this.jTable = jTable;
    }

    public Row[] getSelectedRows() {
        return getModelRows(jTable.getSelectedRows());
    }

    /**
     * With cell selection off, every column in the view counts as selected; otherwise only the
     * selected view columns count. Each view position is then replaced by its column's identifier,
     * so a non-Integer identifier throws ClassCastException and a null one fails on unboxing.
     */
    public int[] getSelectedColumnsIdentifiers() {

        int[] cols = jTable.getSelectedColumns();
        TableColumnModel columnModel = jTable.getColumnModel();
        if (!jTable.getCellSelectionEnabled()) {
            cols = new int[columnModel.getColumnCount()];
            for (int i = 0; i < cols.length; i++) {
                cols[i] = i;
            }
        }

        for (int i = 0; i < cols.length; i++) {
            int index = cols[i];
            TableColumn column = columnModel.getColumn(index);
            Integer identifier = (Integer) column.getIdentifier();
            cols[i] = identifier;
        }

        return cols;
    }


    /**
     * A tree-table yields every node from the root down; any other model yields rows 0 to
     * getRowCount()-1.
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
     * Only tree-tables are filtered by visibility; flat models return every row.
     */
    public Row[] getVisibleExportedRows() {
        TableModel tableModel = jTable.getModel();
        if (tableModel instanceof TreeTableModelAdapter) {
            return getVisibleExportedRows(((TreeTableModelAdapter) tableModel).getTreeTableModel(),
                                          ((TreeTableModelAdapter) tableModel));
        }
        return getExportedRows();
    }

    private Row[] getExportedRows(TreeTableModel treeTableModel) {
        Object node = treeTableModel.getRoot();
        List<TreeRow> rows = new ArrayList<>();
        Stack path = new Stack();
        addTreeRows(treeTableModel, node, rows, path);
        return rows.toArray(new Row[rows.size()]);
    }

    /**
     * Pre-order walk: each node is added before its children. The node is pushed only while its
     * children are visited, so their TreePaths include it, and the pop restores path for the next
     * sibling.
     */
    private void addTreeRows(TreeTableModel treeTableModel, Object node, List<TreeRow> rows, Stack path) {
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
        List<TreeRow> rows = new ArrayList<>();
        Stack path = new Stack();
        addTreeVisibleRows(treeTableModel, node, rows, path, treeTableModelAdapter);
        return rows.toArray(new Row[rows.size()]);
    }

    /**
     * A node is kept only if the adapter reports its path visible. The walk still descends into
     * nodes that are not kept, so each descendant is judged by its own path.
     */
    private void addTreeVisibleRows(TreeTableModel treeTableModel, Object node, List<TreeRow> rows,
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
     * Stack iterates from bottom to top, so path [root, A] and node B give TreePath [root, A, B].
     */
    private TreePath getTreePath(Stack<?> path, Object node) {
        List nodes = new ArrayList();
        for (Iterator<?> iterator = path.iterator(); iterator.hasNext();) {
            Object parent = iterator.next();
            nodes.add(parent);
        }
        nodes.add(node);
        return new TreePath(nodes.toArray(new Object[nodes.size()]));
    }

    /**
     * Copies exportedIdentifiers in list order, unboxing each entry; for example, [3, 1] becomes
     * {3, 1}.
     */
    public int[] getExportedColumnsIdentifiers() {
        int i = 0;
        int[] cols = new int[exportedIdentifiers.size()];
        for (Iterator iterator = exportedIdentifiers.iterator(); iterator.hasNext(); ) {
            Integer identifier = (Integer) iterator.next();
            cols[i++] = identifier;
        }
        return cols;
    }

    /**
     * An identifier with no entry in the map yields an empty string through normalize.
     */
    public String getGroupName(int identifier) {
        String groupName = (String) groupNameByIdentifiers.get(identifier);
        return normalize(groupName);
    }

    public String getSubGroupName(int col) {
        return null;
    }

    /**
     * getColumnIndex throws IllegalArgumentException, per the TableColumnModel contract, when no
     * column has the identifier. The header value must be a String, or the cast fails.
     */
    public String getColumnName(int identifier) {
        TableColumn column = allColumnsModel.getColumn(allColumnsModel.getColumnIndex(identifier));
        String name = (String) column.getHeaderValue();
        return normalize(name);
    }

    public Field getColumnField(int col) {
        return null;
    }

    public boolean hasGroups() {
        return !groupNameByIdentifiers.isEmpty();
    }

    public boolean hasSubGroups() {
        return false;
    }

    public JTable getJTable() {
        return this.jTable;
    }


    
    /**
     * Stores the three references as given, so later changes to the list or map show up in
     * exports.
     */
    public void setExportableIdentifiers(TableColumnModel allColumnsModel, List exportedIdentifiers, Map groupNameByIdentifiers) {
        this.allColumnsModel = allColumnsModel;
        this.exportedIdentifiers = exportedIdentifiers;
        this.groupNameByIdentifiers = groupNameByIdentifiers;
    }

    /**
     * Replaces any earlier format for the identifier; the registration lasts until reset.
     */
    public void registerFormatForIdentifier(Integer identifier, Format format) {
        this.formatsById.put(identifier, format);
    }

    /**
     * Turns newlines and tabs into spaces so names stay on one line. A null name yields an empty
     * string.
     */
    private String normalize(String name) {
        if (name != null) {
            name = name.replace('\n', ' ');
            name = name.replace('\t', ' ');
        }

        return name == null ? "" : name;
    }

    /**
     * The column class is read from the model at the column's model index, but the Format is
     * looked up by the column's identifier. A null cell stays null, and a matching stringifier
     * takes precedence over any Format. If the Format throws IllegalArgumentException, it is
     * rethrown with a message naming the value and the format's class.
     */
    private String formatValueAt(Object aValue, TableColumn column, SwingRow row) {
        if (aValue == null) {
            return null;
        }

        Class columnClass = jTable.getModel().getColumnClass(column.getModelIndex());
        if (stringifiersByClass.containsKey(columnClass)) {
            ExcelSupport.Stringifier stringifier = stringifiersByClass.get(columnClass);
            return row.format(aValue, stringifier);
        }

        Format format = getDefaultFormatAt(column.getIdentifier());
        if (format != null) {
            try {
                return format.format(aValue);
            } catch (IllegalArgumentException ex) {
                throw new IllegalArgumentException("Cannot format object = " + aValue + ", with format class = " + format.getClass().getName());
            }
        }

        return (null != aValue) ? aValue.toString() : "";
    }

    /**
     * Falls back to Format.NULL when nothing is registered for the identifier.
     */
    private Format getDefaultFormatAt(Object identifier) {
        Format format = formatsById.get(identifier);
        if (format == null) {
            return Format.NULL;
        }
        return format;
    }

    /**
     * Applies to columns whose model column class is exactly aClass; a later registration for the
     * same class replaces the earlier one.
     */
    public void registerStringifier(Class aClass, ExcelSupport.Stringifier stringifier) {
        this.stringifiersByClass.put(aClass, stringifier);
    }

    /**
     * Wraps each index in a ModelRow. Cell values are read only when getValue is called.
     */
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
     * Clears registered formats only; stringifiers and the exportable identifiers remain.
     */
    public void reset() {
        formatsById.clear();
    }

    /**
     * A row whose context for stringifiers and extended exports is its flat-model row index.
     */
    private class ModelRow implements SwingRow {

        private final int rowIndex;

        private ModelRow(int selectedRow) {
            this.rowIndex = selectedRow;
        }

        /**
         * col is an identifier. For example, identifier 7 on a column with model index 2 reads
         * getValueAt(rowIndex, 2) and formats the value with identifier 7's Format.
         */
        public String getValue(int col) {
            TableColumn column = allColumnsModel.getColumn(allColumnsModel.getColumnIndex(col));
            Object aValue = jTable.getModel().getValueAt(rowIndex, column.getModelIndex());
            return formatValueAt(aValue, column, this);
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
     * A row backed by a tree node, whose TreePath is the context handed to stringifiers and
     * extended exports.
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

        /**
         * Resolves the identifier as ModelRow does, but reads the value for this node from the
         * tree-table model.
         */
        public String getValue(int col) {
            TableColumn column = allColumnsModel.getColumn(allColumnsModel.getColumnIndex(col));
            Object aValue = treeTableModel.getValueAt(node, column.getModelIndex());
            return formatValueAt(aValue, column, this);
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

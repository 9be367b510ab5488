/*
 * Implements ExcelTablePolicy over a MoTable that is also a JTable. Column names, groups,
 * stringifiers, fields and the exportable flag are not read from the table; they must be
 * registered through registerColumnData, and a model index that was never registered gets empty
 * names and is never exported. Rows are wrapped without reading values: ModelRow holds a row index
 * into the export model, TreeRow holds a node of a tree table model, and both turn cells into text
 * through the shared getValue. For a pageable JMoTable the export model is a full model built once
 * in the constructor, so exports cover every page, while selections are mapped from the displayed
 * page.
 */
package com.brabetor.gui.table.excel;

import com.brabetor.client.table.ExcelSupport;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.mo.table.Column;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.MoTable;
import com.brabetor.gui.mo.table.treetable.MoTreeTableModel;
import com.brabetor.gui.mo.table.treetable.MoTreeTableModelAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.tree.TreePath;

public class ExcelTablePolicyForJMoTable implements ExcelTablePolicy {

    /**
     * The MoTable given to the constructor, cast to JTable; getValue and getObjectValue cast it
     * back to MoTable to reach its columns.
     */
    private final JTable jTable;
    /**
     * Filled only by registerColumnData, keyed by model index; registering an index again replaces
     * its metadata.
     */
    private final Map<Integer, ColumnData> columnDataByModelIndex = new HashMap<Integer, ColumnData>();
    /**
     * When false, the tree root is left out of tree exports, and TreeRow levels are lowered by
     * one.
     */
    private final boolean rootExportable;
    private final MoSet moSet;

    private static class ColumnData {
        private final String name;
        private final String groupName;
        private final String subGroupName;
        private final MoStringifier stringifier;
        private final Field field;

        private ColumnData(String name, String groupName, String subGroupName, MoStringifier stringifier, Field field) {
            this.groupName = groupName;
            this.name = name;
            this.subGroupName = subGroupName;
            this.stringifier = stringifier;
            this.field = field;
        }
    }

    /**
     * Model indexes of exportable columns, in registration order, which is also the exported
     * column order.
     */
    private final List<Integer> exportableIndex = new ArrayList<Integer>();
    /**
     * Model read by exports and by ModelRow: the table's own model, or a full model for a pageable
     * JMoTable.
     */
    private final TableModel tableModel;

    public ExcelTablePolicyForJMoTable(MoTable moTable, MoSet moSet) {
        this(moTable, true, moSet);
    }

    public ExcelTablePolicyForJMoTable(MoTable moTable, boolean rootExportable, MoSet moSet) {
        this.rootExportable = rootExportable;
        this.moSet = moSet;
        jTable = (JTable) moTable;

        if (jTable instanceof JMoTable && ((JMoTable) jTable).isPageable()) {
            MoTable.FullMoModel model = ((JMoTable) jTable).getMoModel();
            tableModel = model.createFullModel(true);
        } else {
            tableModel = jTable.getModel();
        }
    }

    @Override
    public Row[] getSelectedRows() {
        // Selected view rows are converted to rows of the exported model. A pageable table shows
        // only the current page while exports read the full model, so each row's object is looked
        // up there.
        int[] selectedRows = jTable.getSelectedRows();
        for (int i = 0; i < selectedRows.length; i++) {
            selectedRows[i] = jTable.convertRowIndexToModel(selectedRows[i]);
            if (tableModel != jTable.getModel()) {
                // Rows are matched by equality of the column-0 object with a linear scan of the
                // full model. For example, page row 2 whose object sits at full-model row 52
                // becomes 52. If no match is found, the page index is kept.
                Object mo = jTable.getModel().getValueAt(selectedRows[i], 0);
                for (int row = 0; row < tableModel.getRowCount(); row++) {
                    if (mo.equals(tableModel.getValueAt(row, 0))) {
                        selectedRows[i] = row;
                        break;
                    }
                }
            }
        }
        return getModelRows(selectedRows);
    }

    @Override
    public int[] getSelectedColumnsIdentifiers() {
        // Every column in the column model is returned in display order, whatever the column
        // selection. Model indexes are returned so lookups in columnDataByModelIndex work after
        // columns are moved.
        TableColumnModel columnModel = jTable.getColumnModel();

        int[] cols = new int[columnModel.getColumnCount()];
        for (int i = 0; i < cols.length; i++) {
            TableColumn column = columnModel.getColumn(i);
            cols[i] = column.getModelIndex();
        }

        return cols;
    }

    @Override
    public Row[] getExportedRows() {
        // A tree table is exported by walking its tree. Any other model exports row indexes 0 to
        // rowCount-1 in model order, so view sorting and filtering are ignored.
        if (tableModel instanceof MoTreeTableModelAdapter) {
            return getExportedRows(((MoTreeTableModelAdapter) tableModel).getTreeTableModel());
        } else {
            int[] rows = new int[tableModel.getRowCount()];
            for (int i = 0; i < rows.length; i++) {
                rows[i] = i;
            }
            return getModelRows(rows);
        }
    }

    @Override
    public Row[] getVisibleExportedRows() {
        if (tableModel instanceof MoTreeTableModelAdapter) {
            return getVisibleExportedRows(((MoTreeTableModelAdapter) tableModel).getTreeTableModel(), (MoTreeTableModelAdapter) tableModel);
        } else {
            // Non-tree models have no hidden rows here, so this gives the same rows as
            // getExportedRows.
            return getExportedRows();
        }
    }

    /**
     * Collects nodes in pre-order, each node before its children and children in model order. The
     * root is therefore at index 0 and is what remove(0) drops.
     */
    private ExcelTablePolicy.Row[] getExportedRows(MoTreeTableModel treeTableModel) {
        Object node = treeTableModel.getRoot();
        List<TreeRow> rows = new ArrayList<TreeRow>();
        addTreeRows(treeTableModel, node, rows);
        if (!this.rootExportable) {
            rows.remove(0);
        }
        return rows.toArray(new ExcelTablePolicy.Row[rows.size()]);
    }

    private void addTreeRows(MoTreeTableModel treeTableModel, Object node, List<TreeRow> rows) {
        TreeRow treeRow = new TreeRow(treeTableModel, node);
        rows.add(treeRow);
        for (int i = 0; i < treeTableModel.getChildCount(node); i++) {
            Object child = treeTableModel.getChild(node, i);
            addTreeRows(treeTableModel, child, rows);
        }
    }

    private ExcelTablePolicy.Row[] getVisibleExportedRows(MoTreeTableModel treeTableModel, MoTreeTableModelAdapter treeTableModelAdapter) {
        Object node = treeTableModel.getRoot();
        List<TreeRow> rows = new ArrayList<>();
        Stack<Object> path = new Stack<>();
        addTreeVisibleRows(treeTableModel, node, rows, path, treeTableModelAdapter);
        if (!this.rootExportable) {
            rows.remove(0);
        }
        return rows.toArray(new ExcelTablePolicy.Row[rows.size()]);
    }

    private void addTreeVisibleRows(MoTreeTableModel treeTableModel, Object node, List<TreeRow> rows, Stack<Object> path, MoTreeTableModelAdapter treeTableModelAdapter) {
        TreeRow treeRow = new TreeRow(treeTableModel, node);
        // Visibility is checked for each node on its own, and children are still visited when
        // their parent is not visible.
        if (treeTableModelAdapter.isVisible((HierarchyManager.Node) node)) {
            rows.add(treeRow);
        }
        path.push(node);

        for (int i = 0; i < treeTableModel.getChildCount(node); i++) {
            Object child = treeTableModel.getChild(node, i);
            addTreeVisibleRows(treeTableModel, child, rows, path, treeTableModelAdapter);
        }
        path.pop();
    }

    @Override
    public int[] getExportedColumnsIdentifiers() {
        // Unboxes the registered exportable indexes into a new array in registration order.
        int[] cols = new int[exportableIndex.size()];
        for (int i = 0; i < cols.length; i++) {
            Integer index = exportableIndex.get(i);
            cols[i] = index;
        }
        return cols;
    }

    @Override
    public String getGroupName(int modelIndex) {
        // An unregistered index gives an empty name; a registered one is passed through normalize.
        ColumnData columnData = columnDataByModelIndex.get(modelIndex);
        if (columnData == null) {
            return "";
        }
        return normalize(columnData.groupName);
    }

    @Override
    public String getSubGroupName(int modelIndex) {
        ColumnData columnData = columnDataByModelIndex.get(modelIndex);
        if (columnData == null) {
            return "";
        }
        return normalize(columnData.subGroupName);
    }

    @Override
    public String getColumnName(int modelIndex) {
        ColumnData columnData = columnDataByModelIndex.get(modelIndex);
        if (columnData == null) {
            return "";
        }
        return normalize(columnData.name);
    }

    @Override
    public Field getColumnField(final int col) {
        // The Field registered for this model index; it is null for columns registered through the
        // five-argument overload.
        return columnDataByModelIndex.get(col).field;
    }

    /**
     * A cell that is not a ManagedObject gives "". Otherwise a registered stringifier is used
     * first. Without one, the column's displayed value is converted with toString, and a null
     * displayed value gives "".
     */
    private String getValue(Object aValue, int modelIndex) {
        ColumnData columnData = columnDataByModelIndex.get(modelIndex);
        MoStringifier stringfier = columnData == null ? null : columnData.stringifier;
        if (aValue instanceof ManagedObject) {
            if (stringfier != null) {
                return stringfier.toString((ManagedObject) aValue, moSet);
            } else {
                Column column = ((MoTable) jTable).getColumnFromModelIndex(modelIndex);
                aValue = column.getDisplayedValue((ManagedObject) aValue);
                return null != aValue ? aValue.toString() : "";
            }

        } else {
            return "";
        }
    }

    /**
     * Only wraps row indexes; cell values are read later, when getValue is called on each
     * ModelRow.
     */
    private Row[] getModelRows(int[] selectedRows) {
        Row[] rows = new Row[selectedRows.length];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new ModelRow(selectedRows[i]);
        }
        return rows;
    }

    @Override
    public boolean hasGroups() {
        // True as soon as any registered column has a non-empty group name. The group line is then
        // written for every exported column, with an empty cell for a column that has no group.
        for (ColumnData columnData : columnDataByModelIndex.values()) {
            if (!StringUtils.isEmptyString(columnData.groupName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean hasSubGroups() {
        for (ColumnData columnData : columnDataByModelIndex.values()) {
            if (!StringUtils.isEmptyString(columnData.subGroupName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Registering both stores header and rendering data and, when isExportable is true, appends
     * the index to the export column order.
     */
    void registerColumnData(int modelIndex, String columnName, String groupName, String subGroupName, MoStringifier stringifier, boolean isExportable, Field field) {
        columnDataByModelIndex.put(modelIndex, new ColumnData(columnName, groupName, subGroupName, stringifier, field));
        if (isExportable) {
            exportableIndex.add(modelIndex);
        }
    }

    public void registerColumnData(int modelIndex, String columnName, String groupName, MoStringifier stringifier, boolean isExportable) {
        // Registers a column with an empty subgroup name and no Field.
        registerColumnData(modelIndex, columnName, groupName, "", stringifier, isExportable, null);
    }

    @Override
    public JTable getJTable() {
        return jTable;
    }

    /**
     * Header names are kept on one cell by turning newlines and tabs into spaces, and null becomes
     * "". For example, "Net\nTotal" becomes "Net Total".
     */
    private String normalize(String name) {
        if (name != null) {
            name = name.replace('\n', ' ');
            name = name.replace('\t', ' ');
        }
        return name == null ? "" : name;
    }

    /**
     * Returns the raw field value of the row's ManagedObject for the column's Field. It returns
     * null when the cell is not a ManagedObject or the column has no Field.
     */
    private static Object getObjectValue(JTable jTable, Object aValue, final int modelIndex) {
        if (!(aValue instanceof ManagedObject)) {
            return null;
        }

        ManagedObject managedObject = (ManagedObject) aValue;

        final Column column = ((MoTable) jTable).getColumnFromModelIndex(modelIndex);
        final Field field = column.getField();
        if (field != null) {
            aValue = managedObject.get(field);
        } else {
            return null;
        }
        return aValue;
    }

    /**
     * Rows that can give the raw field value of a cell as well as its text.
     */
    public interface RowWithObject {
        Object getTypedValue(int col);
    }

    /**
     * Row backed by an index into tableModel, which is the full model for a pageable table.
     */
    private class ModelRow implements Row, RowWithObject {
        private final int rowIndex;

        private ModelRow(int selectedRow) {
            rowIndex = selectedRow;
        }

        public String getValue(int col) {
            Object aValue = tableModel.getValueAt(rowIndex, col);
            return ExcelTablePolicyForJMoTable.this.getValue(aValue, col);
        }

        public String[] getExtraValues(ExcelSupport.ExtendedExport extendedExport) {
            // Extra values are looked up by model row index.
            List extraValues = extendedExport.getExtraValues(rowIndex);
            return (String[]) extraValues.toArray(new String[extraValues.size()]);
        }

        @Override
        public Object getTypedValue(int col) {
            Object aValue = tableModel.getValueAt(rowIndex, col);
            return getObjectValue(jTable, aValue, col);
        }
    }

    class TreeRow implements Row, RowWithObject {
        private final MoTreeTableModel treeTableModel;
        private final Object node;

        private TreeRow(MoTreeTableModel treeTableModel, Object node) {
            this.treeTableModel = treeTableModel;
            this.node = node;
        }

        /**
         * The level comes from the node's path and is lowered by one when the root is not
         * exported; for example, a path level of 2 is reported as 1.
         */
        public int getLevel() {
            int level = ((HierarchyManager.Node) node).getPath().getLevel();

            if (!rootExportable) {
                level--;
            }

            return level;
        }

        public boolean isLeaf() {
            return ((HierarchyManager.Node) node).isLeaf();
        }

        public String getValue(int col) {
            Object aValue = treeTableModel.getValueAt((HierarchyManager.Node) node, col);
            return ExcelTablePolicyForJMoTable.this.getValue(aValue, col);
        }

        public String[] getExtraValues(ExcelSupport.ExtendedExport extendedExport) {
            HierarchyManager.Node treeNode = (HierarchyManager.Node) node;

            // The extended export is keyed by a Swing TreePath, so the node's path is converted
            // through the tree table model.
            TreePath path = treeTableModel.getSwingPath(treeNode.getPath());

            List extraValues = extendedExport.getExtraValues(path);
            return (String[]) extraValues.toArray(new String[extraValues.size()]);
        }

        @Override
        public Object getTypedValue(int col) {
            Object aValue = treeTableModel.getValueAt((HierarchyManager.Node) node, col);
            return getObjectValue(jTable, aValue, col);
        }
    }
}

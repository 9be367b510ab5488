/*
 * Connects the adapter to a table: it chooses which rows and which model column indexes are copied
 * or exported, and supplies group, subgroup and column names for each index. Each row is wrapped
 * as a Row that renders cell text and the extended export's extra values.
 */
package com.brabetor.gui.table.excel;

import com.brabetor.client.table.ExcelSupport;
import com.brabetor.core.metamodel.Field;

import javax.swing.JTable;

/**
 * Indicating wiring of JTable behavior to ExcelAdaptater behavior.
 */
public interface ExcelTablePolicy {
    Row[] getSelectedRows();

    int[] getSelectedColumnsIdentifiers();

    Row[] getExportedRows();

    Row[] getVisibleExportedRows();

    int[] getExportedColumnsIdentifiers();

    String getGroupName(int modelIndex);

    String getSubGroupName(int modelIndex);

    String getColumnName(int modelIndex);

    Field getColumnField(int col);

    boolean hasGroups();

    boolean hasSubGroups();

    JTable getJTable();

    public interface Row {
        String getValue(int col);

        String[] getExtraValues(ExcelSupport.ExtendedExport extendedExport);
    }
}

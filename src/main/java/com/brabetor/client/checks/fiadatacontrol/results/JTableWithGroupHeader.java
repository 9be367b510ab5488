package com.brabetor.client.checks.fiadatacontrol.results;

import com.brabetor.gui.table.group.GroupTableColumn;
import com.brabetor.gui.table.group.GroupTableHeader;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Table whose header puts every column but the first (the row label column) under one common
 * group title, e.g. the month of the date columns.
 */
class JTableWithGroupHeader extends JTable {

    JTableWithGroupHeader() {
        super();
        setTableHeader(new GroupTableHeader(getColumnModel()));
    }

    /**
     * Rebuilds the header group from the current columns: columns 1 to n, identified by their
     * model index, are grouped under the given title. Call it after the model is set.
     */
    void updateColumsFromModel(String groupName) {
        GroupTableHeader header = (GroupTableHeader) getTableHeader();
        // Groups from the previous model are dropped before the new one is added.
        header.reset();
        TableColumnModel columnModel = getColumnModel();
        header.setColumnModel(columnModel);
        List<Integer> identifiers = new ArrayList<>();
        for (int i = 1; i < columnModel.getColumnCount(); i++) {
            TableColumn column = columnModel.getColumn(i);
            column.setIdentifier(column.getModelIndex());
            identifiers.add(column.getModelIndex());
        }
        if (!identifiers.isEmpty()) {
            header.addGroupTableColumn(new GroupTableColumn(groupName, identifiers));
        }
        header.revalidate();
        header.repaint();
    }
}

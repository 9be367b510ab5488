/*
 * Holds the optional close-date and approval-date columns of the dates screen and sizes the tree
 * table's columns to match. Either column may be null; when both are present, the right table gets
 * one more date column and an icon column.
 */
package com.brabetor.client.datamgt.dates;

import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.gui.mo.table.treetable.JTreeTableScrollPane;
import com.brabetor.gui.mo.utils.TableUtils;

public class DateColumnManager {
    private final DateColumn closeDateColumn;
    private final DateColumn approvalDateColumn;

    DateColumnManager(DateColumn closeDateColumn, DateColumn approvalDateColumn) {
        this.closeDateColumn = closeDateColumn;
        this.approvalDateColumn = approvalDateColumn;
    }

    DateColumn getCloseDateColumn() {
        return closeDateColumn;
    }

    DateColumn getApprovalDateColumn() {
        return approvalDateColumn;
    }

    void fixColumnsSize(JTreeTableScrollPane table) {
        // Example: with both columns, the left table's first column is set to 440 and right
        // columns 2 and 3 are sized too. With only one column, the left column gets 540 and only
        // right columns 0 and 1 are fixed.
        boolean withTwoColumns = (closeDateColumn != null && approvalDateColumn != null);
        TableUtils.setPreferredSize(table.getLeftTable(), 0, withTwoColumns ? 440 : 540);
        TableUtils.fixSizeColumn(table.getRightTable(), 0, 20);
        TableUtils.fixSizeColumn(table.getRightTable(), 1, 80);
        if (withTwoColumns) {
            TableUtils.fixSizeColumn(table.getRightTable(), 2, 80);
            TableUtils.resizeIconColumn(table.getRightTable(), 3);
        }
    }

    /**
     * Pairs a date field with the resource keys for its column header, button label and button
     * icon.
     */
    static class DateColumn {
        private final DateField dateField;
        private final String resourceColumnName;
        private final String resourceButtonName;
        private final String resourceIcon;

        DateColumn(DateField dateField, String resourceName, String resourceButtonName, String resourceIcon) {
            this.resourceColumnName = resourceName;
            this.dateField = dateField;
            this.resourceButtonName = resourceButtonName;
            this.resourceIcon = resourceIcon;
        }

        String getResourceColumnName() {
            return resourceColumnName;
        }

        public DateField getDateField() {
            return dateField;
        }

        String getResourceButtonName() {
            return resourceButtonName;
        }

        String getResourceIcon() {
            return resourceIcon;
        }
    }
}

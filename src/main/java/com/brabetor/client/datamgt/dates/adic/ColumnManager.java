package com.brabetor.client.datamgt.dates.adic;

import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.gui.mo.table.treetable.JTreeTableScrollPane;
import com.brabetor.gui.mo.utils.TableUtils;

/**
 * Cette classe gère les propriétés des colonnes, qui les expose à la vue.
 */
public class ColumnManager {
    /**
     * La colonne donnant le champ correspondant à la date à verrouiller
     */
    private final DateColumn lockedDateColumn;

    /**
     * La colonne donnant le champ correspondant à la date d'approbation
     */
    private final DateColumn approvalDateColumn;

    /**
     * La colonne donnant le champ correspondant à l'état d'approbation
     */
    private final Column approvalStatusColumn;

    /**
     * La colonne donnant le champ correspondant au dernier utilisateur à avoir modifié l'enregistrement
     */
    private final Column lastModificationUserColumn;

    ColumnManager(DateColumn lockedDateColumn, DateColumn approvalDateColumn, Column approvalStatusColumn, Column lastModificationUserColumn) {
        this.lockedDateColumn = lockedDateColumn;
        this.approvalDateColumn = approvalDateColumn;
        this.approvalStatusColumn = approvalStatusColumn;
        this.lastModificationUserColumn = lastModificationUserColumn;
    }

    Column getApprovalStatusColumn() {
        return approvalStatusColumn;
    }

    Column getLastModificationUserColumn() {
        return lastModificationUserColumn;
    }

    DateColumn getLockedDateColumn() {
        return lockedDateColumn;
    }

    /**
     * Left column 0 gets a preferred width of 540; right columns 0 to 3 get fixed widths of 20,
     * 80, 100 and 150, which assumes the right table has at least four columns in that order.
     */
    void fixColumnsSize(JTreeTableScrollPane table) {
        TableUtils.setPreferredSize(table.getLeftTable(), 0, 540);
        TableUtils.fixSizeColumn(table.getRightTable(), 0, 20);
        TableUtils.fixSizeColumn(table.getRightTable(), 1, 80);
        TableUtils.fixSizeColumn(table.getRightTable(), 2, 100);
        TableUtils.fixSizeColumn(table.getRightTable(), 3, 150);
    }

    public DateColumn getApprovalDateColumn() {
        return approvalDateColumn;
    }

    /**
     * Cette classe gère une colonne
     */
    static class Column {
        /**
         * La propriété associée à la colonne
         */
        private final LinkField linkField;

        /**
         * Le nom de la colonne, sous format ressource
         */
        private final String resourceColumnName;

        /**
         * The resource name is kept as a key, not as translated text.
         */
        Column(LinkField linkField, String resourceName) {
            this.resourceColumnName = resourceName;
            this.linkField = linkField;
        }

        String getResourceColumnName() {
            return resourceColumnName;
        }

        public LinkField getLinkField() {
            return linkField;
        }
    }

    /**
     * Cette classe gère une colonne dédiée à une date. 
     */
    static class DateColumn {
        /**
         * La propriété associée à la colonne
         */
        private final DateField dateField;

        /**
         * Le nom de la colonne, sous format ressource
         */
        private final String resourceColumnName;

        /**
         * Same as Column, but bound to a date field.
         */
        DateColumn(DateField dateField, String resourceName) {
            this.resourceColumnName = resourceName;
            this.dateField = dateField;
        }

        String getResourceColumnName() {
            return resourceColumnName;
        }

        public DateField getDateField() {
            return dateField;
        }
    }
}

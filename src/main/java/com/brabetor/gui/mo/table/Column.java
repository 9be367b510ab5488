package com.brabetor.gui.mo.table;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.gui.mo.table.column.JMoTableButtonColumn;
import com.brabetor.gui.mo.table.column.JMoTableContainmentColumn;
import com.brabetor.gui.mo.table.column.JMoTableDefaultColumn;
import com.brabetor.gui.mo.table.column.JMoTableEditableColumn;
import com.brabetor.gui.mo.table.column.JMoTableIconColumn;
import com.brabetor.gui.mo.table.header.Header;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Describes one table column: its data binding (field, sorting, accessor), how it is shown and
 * exported, and how edits are written back.
 */
public interface Column {

    /**
     * Visitor with one method per concrete column kind, so callers can branch on kind without
     * instanceof checks.
     */
    public interface ColumnVisitor {
        public void acceptButtonColumn(JMoTableButtonColumn column);

        public void acceptIconColumn(JMoTableIconColumn column);

        public void acceptDefaultColumn(JMoTableDefaultColumn column);

        public void acceptEditableColumn(JMoTableEditableColumn column);

        public void acceptContainmentColumn(JMoTableContainmentColumn column);
    }

    String getName();

    String getGroupName();

    String getSubGroupName();

    // Metier

    Header getHeader();

    /**
     * Technical field vs graphical field.
     */
    Field getField();

    /**
     * Defaults to getField(); override only when the field written or targeted differs from the
     * displayed one.
     */
    default Field getTargetField() {
        return getField();
    }

    /**
     * May differ from getField() so a column can sort on another field than the one it shows.
     */
    Field getSortingField();

    /**
     * return true if and only if the column can be edited.<br>
     * *
     */
    boolean isEditable();

    MoComparableProvider getMoComparableProvider();

    // Affichage

    Object getDisplayedValue(ManagedObject mo);

    /**
     * String form used for export, kept apart from getDisplayedValue which may return a non-string
     * object.
     */
    String getExportedValue(ManagedObject mo);

    String getSpecificToolTip(ManagedObject mo);

    TableCellRenderer getSpecificRenderer(JTable table);

    TableCellEditor getSpecificEditor();

    int getAlignment();

    boolean isVisible();

    boolean isExportable();

    // Mise Ã  jour

    void updateValue(Object newValue, ManagedObject mo);

    ReadOnlyMoSet getMoSet();

    /**
     * Each implementation calls the visitor method matching its own kind.
     */
    void visit(ColumnVisitor visitor);

    /**
     * Given a mo, provides the value of the column as Accessor.<br>
     * An Accessor is a group of value from several managed objects.
     */
    TableModels.Accessor getAccessor();

}

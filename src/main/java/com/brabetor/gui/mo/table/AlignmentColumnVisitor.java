package com.brabetor.gui.mo.table;

import com.brabetor.gui.mo.table.column.JMoTableButtonColumn;
import com.brabetor.gui.mo.table.column.JMoTableContainmentColumn;
import com.brabetor.gui.mo.table.column.JMoTableDefaultColumn;
import com.brabetor.gui.mo.table.column.JMoTableEditableColumn;
import com.brabetor.gui.mo.table.column.JMoTableIconColumn;

/**
 * Alignment column visitor.<br>
 * Only align editable columns and default, for icon and button columns there are not
 * applied attributes.
 */
public class AlignmentColumnVisitor implements Column.ColumnVisitor {

    /**
     * Value passed unchanged to setAlignment on default and editable columns; its range is
     * whatever those columns accept.
     */
    private final int alignment;

    /**
     * @param alignment the alignment to apply
     */
    public AlignmentColumnVisitor(int alignment) {
        super();
        this.alignment = alignment;
    }

    /**
     * Button, icon and containment columns keep their own alignment, so visiting them does
     * nothing.
     */
    public void acceptButtonColumn(JMoTableButtonColumn column) {
        // nothing to do
    }

    public void acceptIconColumn(JMoTableIconColumn column) {
        // nothing to do
    }

    /**
     * Default and editable columns are the only kinds this visitor changes.
     */
    public void acceptDefaultColumn(JMoTableDefaultColumn column) {
        column.setAlignment(alignment);
    }

    public void acceptEditableColumn(JMoTableEditableColumn column) {
        column.setAlignment(alignment);
    }

    public void acceptContainmentColumn(JMoTableContainmentColumn column) {
        // Nothing to do
    }

}

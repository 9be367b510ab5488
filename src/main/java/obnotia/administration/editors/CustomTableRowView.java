package obnotia.administration.editors;

import java.util.BitSet;

import javax.swing.SizeRequirements;
import javax.swing.text.AttributeSet;
import javax.swing.text.BoxView;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

/**
 * View of a TR element inside a TableView: a horizontal box whose cells are put on the columns of
 * the table's grid. A cell spanning several columns takes their widths and the spacing between
 * them; a cell spanning several rows reaches down to the bottom of the last row it covers.
 */
public class CustomTableRowView extends BoxView {

    /** The table holding this row. */
    TableView table;

    /** The grid places of this row taken by cells of earlier rows or by wider cells. */
    BitSet fillColumns = new BitSet();

    /** This row's index among the table's child views. */
    int viewIndex;

    /** Whether a cell of this row spans more than one row. */
    boolean multiRowCells;

    public CustomTableRowView(Element elem, TableView table) {
        super(elem, View.X_AXIS);
        this.table = table;
    }

    void clearFilledColumns() {
        fillColumns.clear();
        multiRowCells = false;
    }

    void fillColumn(int col) {
        fillColumns.set(col);
    }

    /** Whether the grid place in the given column is taken by another cell. */
    public boolean isFilled(int col) {
        return fillColumns.get(col);
    }

    public ViewFactory getViewFactory() {
        return table;
    }

    public AttributeSet getAttributes() {
        AttributeSet a = (table.getStyleSheet() != null) ? table.getStyleSheet().getViewAttributes(this) : null;
        return (a != null) ? a : getElement().getAttributes();
    }

    public void replace(int offset, int length, View[] views) {
        super.replace(offset, length, views);
        table.invalidateGrid();
    }

    protected SizeRequirements calculateMajorAxisRequirements(int axis, SizeRequirements r) {
        if (r == null)
            r = new SizeRequirements();
        long min = 0;
        long pref = 0;
        SizeRequirements[] cols = table.columnRequirements;
        for (int i = 0; i < cols.length; i++) {
            min += cols[i].minimum;
            pref += cols[i].preferred;
        }
        int adjust = (cols.length + 1) * table.cellSpacing;
        r.minimum = (int) Math.min(min + adjust, Integer.MAX_VALUE);
        r.preferred = (int) Math.min(pref + adjust, Integer.MAX_VALUE);
        r.maximum = Integer.MAX_VALUE;
        r.alignment = 0;
        return r;
    }

    public float getMaximumSpan(int axis) {
        if (axis == View.X_AXIS)
            return Integer.MAX_VALUE;
        return super.getMaximumSpan(axis);
    }

    public int getResizeWeight(int axis) {
        return 1;
    }

    /**
     * Puts every cell on its column: the column's offset, and the widths of all the columns it
     * spans plus the spacing between them.
     */
    protected void layoutMajorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
        int[] columnOffsets = table.columnOffsets;
        int[] columnSpans = table.columnSpans;
        int ncols = columnSpans.length;
        int col = 0;
        for (int cell = 0, ncells = getViewCount(); cell < ncells; cell++, col++) {
            View cv = getView(cell);
            while (isFilled(col))
                col++;
            if (col >= ncols) {
                offsets[cell] = 0;
                spans[cell] = 0;
                continue;
            }
            int colSpan = table.getColumnsOccupied(cv);
            offsets[cell] = columnOffsets[col];
            spans[cell] = columnSpans[col];
            for (int j = 1; j < colSpan && col + j < ncols; j++)
                spans[cell] += columnSpans[col + j] + table.cellSpacing;
            col += colSpan - 1;
        }
    }

    /**
     * Cells take the row's height; a cell spanning rows takes the height down to the end of its
     * last row.
     */
    protected void layoutMinorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
        super.layoutMinorAxis(targetSpan, axis, offsets, spans);
        if (!multiRowCells)
            return;
        int rowIndex = table.rows.indexOf(this);
        if (rowIndex < 0)
            return;
        int y0 = table.getChildOffset(axis, viewIndex);
        for (int cell = 0, ncells = getViewCount(); cell < ncells; cell++) {
            View cv = getView(cell);
            int rowSpan = table.getRowsOccupied(cv);
            if (rowSpan > 1) {
                int lastRow = Math.min(rowIndex + rowSpan - 1, table.getRowCount() - 1);
                CustomTableRowView last = table.getRow(lastRow);
                int y1 = table.getChildOffset(axis, last.viewIndex) + table.getChildSpan(axis, last.viewIndex);
                offsets[cell] = 0;
                spans[cell] = Math.max(spans[cell], y1 - y0);
            }
        }
    }
}

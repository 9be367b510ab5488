package obnotia.administration.editors;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Vector;

import javax.swing.SizeRequirements;
import javax.swing.event.DocumentEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BoxView;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

/**
 * View of a TABLE element: a vertical box of rows (CustomTableRowView), whose cells
 * (CustomTableCelView) are put into a grid of columns. Cells spanning several rows or columns fill
 * the grid places they cover. Column widths come from the cells' requirements and are shared out
 * by ObnotiaUtilities.calculateTiledLayout through a ColumnLayoutHandler; row heights likewise
 * through a RowLayoutHandler. The table builds its own rows and cells; any other element is built
 * by the factory of the view that holds the table.
 */
public class TableView extends BoxView implements ViewFactory {

    /** The row views, in document order. */
    Vector rows = new Vector();

    /** Per column: the minimum, preferred and maximum width its cells ask for. */
    SizeRequirements[] columnRequirements = new SizeRequirements[0];

    /** Offsets and widths of the columns from the last horizontal layout. */
    int[] columnOffsets = new int[0];
    int[] columnSpans = new int[0];

    /** Space between the cells and around them (CELLSPACING). */
    int cellSpacing = 2;

    /** Width of the table border (BORDER). */
    int borderWidth = 0;

    /** Whether a cell spans more than one row. */
    boolean multiRowCells;

    /** Whether a cell gives its width in percent. */
    boolean relativeCells;

    /** Whether the cells without border get a light guide line (passed on to the cells). */
    boolean paintInvisibleCells;

    boolean gridValid = false;

    ObnotiaUtilities.RowLayoutHandler rowIterator = ObnotiaUtilities.getRowLayoutHandlerInstance(this);
    ObnotiaUtilities.ColumnLayoutHandler colIterator = ObnotiaUtilities.getColumnLayoutHandlerInstance(this);

    AttributeSet attr;
    AttributeSet oldElementAttributes;

    public TableView(Element elem) {
        this(elem, true);
    }

    public TableView(Element elem, boolean paintInvisibleCells) {
        super(elem, View.Y_AXIS);
        this.paintInvisibleCells = paintInvisibleCells;
    }

    /**
     * Rows for TR, cells for TD and TH; anything else is built by the factory of the view holding
     * the table.
     */
    public View create(Element elem) {
        Object o = elem.getAttributes().getAttribute(StyleConstants.NameAttribute);
        if (o instanceof HTML.Tag) {
            HTML.Tag kind = (HTML.Tag) o;
            if (kind == HTML.Tag.TR) {
                return new CustomTableRowView(elem, this);
            } else if ((kind == HTML.Tag.TD) || (kind == HTML.Tag.TH)) {
                CustomTableCelView cell = new CustomTableCelView(elem);
                cell.paintInvisibleCells = paintInvisibleCells;
                return cell;
            }
        }
        View p = getParent();
        if (p != null) {
            ViewFactory f = p.getViewFactory();
            if (f != null)
                return f.create(elem);
        }
        return null;
    }

    public ViewFactory getViewFactory() {
        return this;
    }

    protected void loadChildren(ViewFactory f) {
        super.loadChildren(this);
    }

    public void insertUpdate(DocumentEvent e, Shape a, ViewFactory f) {
        super.insertUpdate(e, a, this);
    }

    public void removeUpdate(DocumentEvent e, Shape a, ViewFactory f) {
        super.removeUpdate(e, a, this);
    }

    public void changedUpdate(DocumentEvent e, Shape a, ViewFactory f) {
        super.changedUpdate(e, a, this);
    }

    public void replace(int offset, int length, View[] views) {
        super.replace(offset, length, views);
        invalidateGrid();
    }

    /**
     * The attributes from the style sheet for this view, rebuilt when the element's own attributes
     * change.
     */
    public AttributeSet getAttributes() {
        if (attr == null || oldElementAttributes == null || !oldElementAttributes.equals(getElement().getAttributes())) {
            StyleSheet sheet = getStyleSheet();
            attr = (sheet != null) ? sheet.getViewAttributes(this) : getElement().getAttributes();
            oldElementAttributes = getElement().getAttributes().copyAttributes();
        }
        return attr;
    }

    StyleSheet getStyleSheet() {
        if (getDocument() instanceof HTMLDocument)
            return ((HTMLDocument) getDocument()).getStyleSheet();
        return null;
    }

    public int getRowCount() {
        return rows.size();
    }

    /** The row at the given index, or null when there is none. */
    public CustomTableRowView getRow(int row) {
        if (row >= 0 && row < rows.size())
            return (CustomTableRowView) rows.elementAt(row);
        return null;
    }

    /** The number of rows the cell covers (its ROWSPAN, at least 1). */
    public int getRowsOccupied(View v) {
        return getSpanAttribute(v, HTML.Attribute.ROWSPAN);
    }

    /** The number of columns the cell covers (its COLSPAN, at least 1). */
    public int getColumnsOccupied(View v) {
        return getSpanAttribute(v, HTML.Attribute.COLSPAN);
    }

    private static int getSpanAttribute(View v, HTML.Attribute key) {
        AttributeSet a = v.getElement().getAttributes();
        if (a.isDefined(key)) {
            try {
                return Math.max(1, Integer.parseInt(a.getAttribute(key).toString().trim()));
            } catch (NumberFormatException nfe) {
                // not a number: one
            }
        }
        return 1;
    }

    void invalidateGrid() {
        gridValid = false;
    }

    /**
     * Rebuilds the grid after a change of the rows: which places each spanning cell fills, the
     * number of columns, the cell spacing and the border.
     */
    void updateGrid() {
        if (gridValid)
            return;
        AttributeSet elemAttr = getElement().getAttributes();
        cellSpacing = getIntAttribute(elemAttr, HTML.Attribute.CELLSPACING, 2);
        borderWidth = getIntAttribute(elemAttr, HTML.Attribute.BORDER, 0);
        short inset = (short) borderWidth;
        setInsets(inset, inset, inset, inset);

        relativeCells = false;
        multiRowCells = false;
        rows.removeAllElements();
        for (int i = 0, n = getViewCount(); i < n; i++) {
            View v = getView(i);
            if (v instanceof CustomTableRowView) {
                CustomTableRowView rv = (CustomTableRowView) v;
                rows.addElement(rv);
                rv.clearFilledColumns();
                rv.viewIndex = i;
            }
        }
        int maxColumns = 0;
        int nrows = rows.size();
        for (int row = 0; row < nrows; row++) {
            CustomTableRowView rv = getRow(row);
            int col = 0;
            for (int cell = 0, ncells = rv.getViewCount(); cell < ncells; cell++, col++) {
                View cv = rv.getView(cell);
                if (!relativeCells) {
                    Object w = cv.getElement().getAttributes().getAttribute(HTML.Attribute.WIDTH);
                    if (w != null && w.toString().trim().endsWith("%"))
                        relativeCells = true;
                }
                while (rv.isFilled(col))
                    col++;
                int rowSpan = getRowsOccupied(cv);
                if (rowSpan > 1) {
                    multiRowCells = true;
                    rv.multiRowCells = true;
                }
                int colSpan = getColumnsOccupied(cv);
                if ((colSpan > 1) || (rowSpan > 1)) {
                    int rowLimit = row + rowSpan;
                    int colLimit = col + colSpan;
                    for (int i = row; i < rowLimit; i++) {
                        for (int j = col; j < colLimit; j++) {
                            if (i != row || j != col) {
                                CustomTableRowView filled = getRow(i);
                                if (filled != null)
                                    filled.fillColumn(j);
                            }
                        }
                    }
                    col += colSpan - 1;
                }
            }
            maxColumns = Math.max(maxColumns, col);
        }
        columnSpans = new int[maxColumns];
        columnOffsets = new int[maxColumns];
        columnRequirements = new SizeRequirements[maxColumns];
        for (int i = 0; i < maxColumns; i++)
            columnRequirements[i] = new SizeRequirements();
        gridValid = true;
    }

    private static int getIntAttribute(AttributeSet a, HTML.Attribute key, int deflt) {
        Object value = a.getAttribute(key);
        if (value != null) {
            try {
                return Math.max(0, (int) ObnotiaUtilities.getNumberFromCSString(value.toString().trim()));
            } catch (Throwable thr) {
                // not a number: the default
            }
        }
        return deflt;
    }

    /**
     * Fills columnRequirements from the cells: single-column cells first, then the cells spanning
     * several columns share what they need beyond those columns evenly over them.
     */
    void calculateColumnRequirements(int axis) {
        for (int i = 0; i < columnRequirements.length; i++) {
            SizeRequirements req = columnRequirements[i];
            req.minimum = 0;
            req.preferred = 0;
            req.maximum = Integer.MAX_VALUE;
        }
        boolean hasMultiColumn = false;
        int nrows = getRowCount();
        for (int pass = 0; pass < 2; pass++) {
            if (pass == 1 && !hasMultiColumn)
                break;
            for (int row = 0; row < nrows; row++) {
                CustomTableRowView rv = getRow(row);
                int col = 0;
                for (int cell = 0, ncells = rv.getViewCount(); cell < ncells; cell++, col++) {
                    View cv = rv.getView(cell);
                    while (rv.isFilled(col))
                        col++;
                    int colSpan = getColumnsOccupied(cv);
                    if (pass == 0 && colSpan == 1) {
                        checkSingleColumnCell(axis, col, cv);
                    } else if (colSpan > 1) {
                        if (pass == 1)
                            checkMultiColumnCell(axis, col, colSpan, cv);
                        hasMultiColumn = true;
                    }
                    col += colSpan - 1;
                }
            }
        }
    }

    void checkSingleColumnCell(int axis, int col, View v) {
        if (col >= columnRequirements.length)
            return;
        SizeRequirements req = columnRequirements[col];
        req.minimum = Math.max((int) v.getMinimumSpan(axis), req.minimum);
        req.preferred = Math.max((int) v.getPreferredSpan(axis), req.preferred);
    }

    void checkMultiColumnCell(int axis, int col, int ncols, View v) {
        int last = Math.min(col + ncols, columnRequirements.length);
        int count = last - col;
        if (count <= 0)
            return;
        long min = 0;
        long pref = 0;
        for (int i = col; i < last; i++) {
            min += columnRequirements[i].minimum;
            pref += columnRequirements[i].preferred;
        }
        // the spacing between the spanned columns belongs to the cell as well
        int inner = (count - 1) * cellSpacing;
        int cmin = (int) v.getMinimumSpan(axis) - inner;
        if (cmin > min) {
            int extra = (int) ((cmin - min) / count);
            for (int i = col; i < last; i++)
                columnRequirements[i].minimum += extra;
        }
        int cpref = (int) v.getPreferredSpan(axis) - inner;
        if (cpref > pref) {
            int extra = (int) ((cpref - pref) / count);
            for (int i = col; i < last; i++)
                columnRequirements[i].preferred += extra;
        }
        for (int i = col; i < last; i++) {
            if (columnRequirements[i].preferred < columnRequirements[i].minimum)
                columnRequirements[i].preferred = columnRequirements[i].minimum;
        }
    }

    /**
     * The width the table needs: its columns and the spacing around them (BoxView adds the border
     * insets); an HTML
     * width in pixels is taken when it is larger.
     */
    protected SizeRequirements calculateMinorAxisRequirements(int axis, SizeRequirements r) {
        updateGrid();
        calculateColumnRequirements(axis);
        if (r == null)
            r = new SizeRequirements();
        long min = 0;
        long pref = 0;
        for (int i = 0; i < columnRequirements.length; i++) {
            min += columnRequirements[i].minimum;
            pref += columnRequirements[i].preferred;
        }
        int adjust = (columnRequirements.length + 1) * cellSpacing;
        min += adjust;
        pref += adjust;
        r.minimum = (int) Math.min(min, Integer.MAX_VALUE);
        r.preferred = (int) Math.min(pref, Integer.MAX_VALUE);
        r.maximum = r.preferred;
        Object w = getElement().getAttributes().getAttribute(HTML.Attribute.WIDTH);
        if (w != null) {
            String ws = w.toString().trim();
            if (ws.endsWith("%")) {
                // a relative table takes what it is given
                r.maximum = Integer.MAX_VALUE;
            } else {
                int width = (int) ObnotiaUtilities.getNumberFromCSString(ws);
                if (width > r.minimum) {
                    r.minimum = width;
                    r.preferred = width;
                    r.maximum = width;
                }
            }
        }
        r.alignment = 0;
        return r;
    }

    protected SizeRequirements calculateMajorAxisRequirements(int axis, SizeRequirements r) {
        updateGrid();
        rowIterator.updateAdjustments();
        r = ObnotiaUtilities.calculateTiledRequirements(rowIterator, r);
        r.maximum = r.preferred;
        return r;
    }

    /**
     * Lays out the columns into the width, then gives every row the whole width (the rows place
     * their cells on the columns).
     */
    protected void layoutMinorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
        updateGrid();
        Object w = getElement().getAttributes().getAttribute(HTML.Attribute.WIDTH);
        int columnsSpan = targetSpan;
        if (w != null && w.toString().trim().endsWith("%")) {
            float percent = -1;
            try {
                String ws = w.toString().trim();
                percent = Float.parseFloat(ws.substring(0, ws.length() - 1).trim());
            } catch (NumberFormatException nfe) {
                // not a number: the whole width
            }
            if (percent > 0 && percent < 100)
                columnsSpan = (int) (targetSpan * percent / 100f);
        } else if (w == null) {
            SizeRequirements req = calculateMinorAxisRequirements(axis, null);
            columnsSpan = Math.min(targetSpan, req.preferred);
        }
        for (int i = 0, n = getRowCount(); i < n; i++)
            getRow(i).layoutChanged(axis);
        colIterator.setLayoutArrays(columnOffsets, columnSpans, columnsSpan);
        ObnotiaUtilities.calculateTiledLayout(colIterator, columnsSpan);
        super.layoutMinorAxis(columnsSpan, axis, offsets, spans);
    }

    protected void layoutMajorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
        rowIterator.setLayoutArrays(offsets, spans);
        ObnotiaUtilities.calculateTiledLayout(rowIterator, targetSpan);
    }

    /** The offset of the child at the given view index along the axis. */
    int getChildOffset(int axis, int viewIndex) {
        return getOffset(axis, viewIndex);
    }

    /** The span of the child at the given view index along the axis. */
    int getChildSpan(int axis, int viewIndex) {
        return getSpan(axis, viewIndex);
    }

    public int getResizeWeight(int axis) {
        return 1;
    }

    public float getAlignment(int axis) {
        return (axis == X_AXIS) ? 0 : super.getAlignment(axis);
    }

    /**
     * Background and border from the style sheet first, then the rows and cells. A shadow
     * CustomTableView attached to the table takes no space of its own, so it is painted last over
     * the whole table, where it records the bounds of the cells.
     */
    public void paint(Graphics g, Shape allocation) {
        Rectangle a = allocation.getBounds();
        StyleSheet sheet = getStyleSheet();
        if (sheet != null)
            sheet.getBoxPainter(getAttributes()).paint(g, a.x, a.y, a.width, a.height, this);
        super.paint(g, allocation);
        for (int i = 0, n = getViewCount(); i < n; i++) {
            View v = getView(i);
            if (v instanceof CustomTableView)
                v.paint(g, new Rectangle(a));
        }
    }
}

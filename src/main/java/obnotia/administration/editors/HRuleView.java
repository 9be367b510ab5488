/*
 * Draws the rule for an HR element and lays it out as a view that cannot be split and forces a
 * line break on the x axis. paint works out the drawn width and left edge from the WIDTH and ALIGN
 * attributes and the thickness from getRuleSize. The span methods make the view one pixel wide by
 * preference but stretchable to any width, and as tall as the thickness plus two margins. For the
 * caret, the view is one pair of positions: its start offset at the left edge and its end offset
 * at the right edge.
 */
package obnotia.administration.editors;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.View;
import javax.swing.text.html.HTML;

/**
 * View of an HR element: an etched line across the width it is given (or across the HTML width
 * attribute, in pixels or percent, placed by the align attribute), as thick as the size attribute,
 * drawn flat when noshade is set. The rule always starts a new line and fills its own line.
 */
public class HRuleView extends View {

    /** Space kept above and below the line. */
    static final int MARGIN = 3;

    public HRuleView(Element elem) {
        super(elem);
    }

    /**
     * SIZE is parsed as a whole number and raised to at least 1, so SIZE="0" or "-4" still draws a
     * one-pixel line. A missing or non-numeric value gives 2; " 5 " is trimmed and gives 5.
     */
    int getRuleSize() {
        Object size = getElement().getAttributes().getAttribute(HTML.Attribute.SIZE);
        if (size != null) {
            try {
                return Math.max(1, Integer.parseInt(size.toString().trim()));
            } catch (NumberFormatException e) {
                // not a number, use the default
            }
        }
        return 2;
    }

    public void paint(Graphics g, Shape a) {
        // A shape that is not a Rectangle is reduced to its bounding box.
        Rectangle alloc = (a instanceof Rectangle) ? (Rectangle) a : a.getBounds();
        AttributeSet attr = getElement().getAttributes();
        int width = alloc.width;
        // Percent widths scale the allocation: with alloc.width 400 and WIDTH="50%", the rule is
        // 200 wide. Any other value is read as a number and capped at the allocation, so
        // WIDTH="600" in a 400-wide allocation draws 400.
        Object w = attr.getAttribute(HTML.Attribute.WIDTH);
        if (w != null) {
            String ws = w.toString().trim();
            try {
                if (ws.endsWith("%"))
                    width = (int) (alloc.width * Float.parseFloat(ws.substring(0, ws.length() - 1)) / 100f);
                else
                    width = Math.min(alloc.width, (int) ObnotiaUtilities.getNumberFromCSString(ws));
            } catch (Throwable thr) {
                // Any parse failure falls back to the full allocation width.
                width = alloc.width;
            }
            // A negative result, such as WIDTH="-20%", also falls back to the full width.
            if (width < 0)
                width = alloc.width;
        }
        int x = alloc.x;
        // With no ALIGN, or center, the rule is centred: width 200 in a 400 allocation starting at
        // x 10 gives x 110. right gives x 210. Any other value keeps the left edge.
        Object align = attr.getAttribute(HTML.Attribute.ALIGN);
        if (align == null || align.toString().equalsIgnoreCase("center"))
            x += (alloc.width - width) / 2;
        else if (align.toString().equalsIgnoreCase("right"))
            x += alloc.width - width;

        int size = getRuleSize();
        // The line starts MARGIN below the top, which matches the height of MARGIN + size + MARGIN
        // that getPreferredSpan reports.
        int y = alloc.y + MARGIN;
        Color old = g.getColor();
        // NOSHADE only needs to be present; its value is not read.
        if (attr.isDefined(HTML.Attribute.NOSHADE)) {
            g.setColor(Color.darkGray);
            g.fillRect(x, y, width, size);
        } else {
            g.setColor(Color.gray);
            g.drawLine(x, y, x + width - 1, y);
            g.drawLine(x, y, x, y + size - 1);
            g.setColor(Color.white);
            g.drawLine(x, y + size - 1, x + width - 1, y + size - 1);
            g.drawLine(x + width - 1, y, x + width - 1, y + size - 1);
        }
        // The colour is restored so that whatever paints next with the same Graphics keeps its own
        // colour.
        g.setColor(old);
    }

    /**
     * A preferred width of 1, with resize weight 1 and a maximum of Integer.MAX_VALUE, lets the
     * row stretch the rule to its full width. The height is the thickness plus both margins: 2 + 6
     * = 8 by default.
     */
    public float getPreferredSpan(int axis) {
        if (axis == View.X_AXIS)
            return 1;
        return getRuleSize() + 2 * MARGIN;
    }

    public float getMinimumSpan(int axis) {
        return getPreferredSpan(axis);
    }

    public float getMaximumSpan(int axis) {
        if (axis == View.X_AXIS)
            return Integer.MAX_VALUE;
        return getPreferredSpan(axis);
    }

    public int getResizeWeight(int axis) {
        return (axis == View.X_AXIS) ? 1 : 0;
    }

    public int getBreakWeight(int axis, float pos, float len) {
        if (axis == X_AXIS)
            return ForcedBreakWeight;
        return BadBreakWeight;
    }

    public View breakView(int axis, int offset, float pos, float len) {
        return null;
    }

    /**
     * Positions from the start to the end offset, inclusive, map to a zero-width rectangle at the
     * left edge, or at the right edge for the end offset. Any other position gives null.
     */
    public Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException {
        int p0 = getStartOffset();
        int p1 = getEndOffset();
        if ((pos >= p0) && (pos <= p1)) {
            Rectangle r = a.getBounds();
            if (pos == p1)
                r.x += r.width;
            r.width = 0;
            return r;
        }
        return null;
    }

    /**
     * Clicks in the left half give the start offset with forward bias, and clicks in the right
     * half give the end offset with backward bias. The allocation is cast, so it must be a
     * Rectangle.
     */
    public int viewToModel(float x, float y, Shape a, Position.Bias[] bias) {
        Rectangle alloc = (Rectangle) a;
        if (x < alloc.x + (alloc.width / 2)) {
            bias[0] = Position.Bias.Forward;
            return getStartOffset();
        }
        bias[0] = Position.Bias.Backward;
        return getEndOffset();
    }
}

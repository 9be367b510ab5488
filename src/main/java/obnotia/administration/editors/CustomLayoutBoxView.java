package obnotia.administration.editors;

import java.awt.Rectangle;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.BlockView;
import javax.swing.text.html.CSS;
import javax.swing.text.html.StyleSheet;

/**
 * Block box view that keeps the offsets and spans of the last layout on each axis, so subclasses
 * can measure the laid-out children (for example the height reached by the lowest child), and that
 * reads CSS padding, border, width and positioning for them.
 */
public class CustomLayoutBoxView extends BlockView implements CSSLayoutViews {

    /** Offsets and spans of the children along X, from the last layout of that axis. */
    int[] offsets_X;
    int[] spans_X;

    /** Offsets and spans of the children along Y, from the last layout of that axis. */
    int[] offsets_Y;
    int[] spans_Y;

    /** Scratch rectangle for painting the children. */
    Rectangle tempRect = new Rectangle();

    public CustomLayoutBoxView(Element elem, int axis) {
        super(elem, axis);
    }

    /**
     * Made public so the helpers in ObnotiaUtilities can resolve CSS values for this view.
     */
    public StyleSheet getStyleSheet() {
        return super.getStyleSheet();
    }

    public short getLeftInset() {
        return super.getLeftInset();
    }

    public short getRightInset() {
        return super.getRightInset();
    }

    protected void layoutMajorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
        super.layoutMajorAxis(targetSpan, axis, offsets, spans);
        keepLayout(axis, offsets, spans);
    }

    protected void layoutMinorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
        super.layoutMinorAxis(targetSpan, axis, offsets, spans);
        keepLayout(axis, offsets, spans);
    }

    private void keepLayout(int axis, int[] offsets, int[] spans) {
        if (axis == X_AXIS) {
            offsets_X = offsets;
            spans_X = spans;
        } else {
            offsets_Y = offsets;
            spans_Y = spans;
        }
    }

    /**
     * The far edge reached by the children fromIndex (inclusive) to toIndex (exclusive), that is
     * the largest offset plus span. Children not laid out yet count as 0.
     */
    int getMaxSpan(int fromIndex, int toIndex, int[] spans, int[] offsets) {
        int max = 0;
        if (spans == null || offsets == null)
            return max;
        for (int i = fromIndex; i < toIndex && i < spans.length && i < offsets.length; i++) {
            int end = offsets[i] + spans[i];
            if (end > max)
                max = end;
        }
        return max;
    }

    /**
     * Sum, along the axis, of the preferred spans of the children floated left or right.
     */
    float getFloatingChildrenSpan(int axis) {
        float span = 0;
        StyleSheet sheet = getStyleSheet();
        for (int i = 0, n = getViewCount(); i < n; i++) {
            View v = getView(i);
            if (ObnotiaUtilities.isFloatLeftView(v, sheet) || ObnotiaUtilities.isFloatRightView(v, sheet))
                span += v.getPreferredSpan(axis);
        }
        return span;
    }

    /**
     * The CSS width of this view in pixels, or -1 when none is set or it is relative.
     */
    public float getWidthCSSValue() {
        return ObnotiaUtilities.getStyleSheetCSSWidthForView(getStyleSheet(), this);
    }

    /** Left plus right border width of the element. */
    public int getLeftRightBorderInset() {
        return ObnotiaUtilities.getCellLeftBorderSize(getAttributes(), getElement())
            + ObnotiaUtilities.getCellRightBorderSize(getAttributes(), getElement());
    }

    public int getTopPadding() {
        return getPadding(CSS.Attribute.PADDING_TOP);
    }

    public int getBottomPadding() {
        return getPadding(CSS.Attribute.PADDING_BOTTOM);
    }

    public int getLeftPadding() {
        return getPadding(CSS.Attribute.PADDING_LEFT);
    }

    public int getRightPadding() {
        return getPadding(CSS.Attribute.PADDING_RIGHT);
    }

    /** A padding cut to whole units; 0 when it is not defined. */
    private int getPadding(CSS.Attribute key) {
        AttributeSet attribs = getAttributes();
        if (attribs.getAttribute(key) != null && attribs.isDefined(key))
            return (int) ObnotiaUtilities.getNumberFromCSString(attribs.getAttribute(key).toString());
        return 0;
    }

    /**
     * The element's own "position" attribute is checked first, then the view attributes.
     */
    public boolean isAbsolutePositioning() {
        AttributeSet elemAttribs = getElement().getAttributes();
        if (elemAttribs.getAttribute("position") != null && elemAttribs.isDefined("position"))
            return elemAttribs.getAttribute("position").equals("absolute");
        Object position = getAttributes().getAttribute("position");
        return position != null && position.equals("absolute");
    }

    public int getAbsoluteX() {
        return getPositionValue("left");
    }

    public int getAbsoluteY() {
        return getPositionValue("top");
    }

    /** The named coordinate in whole units, from the element first; 0 when absent or unreadable. */
    private int getPositionValue(String name) {
        try {
            AttributeSet elemAttribs = getElement().getAttributes();
            if (elemAttribs.getAttribute(name) != null && elemAttribs.isDefined(name))
                return (int) ObnotiaUtilities.getNumberFromCSString(elemAttribs.getAttribute(name).toString());
            Object value = getAttributes().getAttribute(name);
            if (value != null)
                return (int) ObnotiaUtilities.getNumberFromCSString(value.toString());
        } catch (Throwable thr) {
            // not a number
        }
        return 0;
    }
}

package obnotia.administration.editors;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.ParagraphView;

/**
 * Paragraph view whose rows are Row views, which place left and right aligned images beside the
 * text and justify rows. The rows read the paragraph's justification, margins, insets and last
 * painted allocation from here.
 */
public class CustomParagraphView extends ParagraphView {

    /** Set by the rows when one of them holds a left or right aligned image. */
    boolean containsAlignedImages = false;

    /** The allocation the paragraph was last painted in; null until the first paint. */
    Rectangle myAllocation;

    public CustomParagraphView(Element elem) {
        super(elem);
    }

    protected View createRow() {
        return new Row(getElement());
    }

    /**
     * The paragraph's alignment, one of the StyleConstants.ALIGN_ values (left when not set).
     */
    public int getJustification() {
        AttributeSet attr = getAttributes();
        if (attr == null)
            return StyleConstants.ALIGN_LEFT;
        return StyleConstants.getAlignment(attr);
    }

    /** The CSS top margin of the paragraph in whole units, 0 when none applies. */
    public int getTopMargin() {
        return getMargin(CSS.Attribute.MARGIN_TOP);
    }

    /** The CSS bottom margin of the paragraph in whole units, 0 when none applies. */
    public int getBottomMargin() {
        return getMargin(CSS.Attribute.MARGIN_BOTTOM);
    }

    private int getMargin(CSS.Attribute key) {
        AttributeSet attr = getAttributes();
        if (attr == null || attr.getAttribute(key) == null)
            return 0;
        float value = ObnotiaUtilities.getNumberFromCSString(attr.getAttribute(key).toString());
        return value < 0 ? 0 : (int) value;
    }

    /** The position of the given child view among the rows, or -1. */
    public int indexOfView(View view) {
        for (int i = 0, n = getViewCount(); i < n; i++) {
            if (getView(i) == view)
                return i;
        }
        return -1;
    }

    public short getLeftInset() {
        return super.getLeftInset();
    }

    public short getRightInset() {
        return super.getRightInset();
    }

    public int getOffset(int axis, int childIndex) {
        return super.getOffset(axis, childIndex);
    }

    public int getSpan(int axis, int childIndex) {
        return super.getSpan(axis, childIndex);
    }

    public void paint(Graphics g, Shape a) {
        myAllocation = new Rectangle(a.getBounds());
        super.paint(g, a);
    }
}

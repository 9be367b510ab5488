package obnotia.administration.editors;

import javax.swing.text.Element;
import javax.swing.text.View;

/**
 * View of a custom XML tag that has no rendering mode: its content is laid out as a block, but the
 * box is only as wide as that content wants instead of taking the whole line.
 */
public class CustomBlockInlineXMLTagView extends CustomLayoutBoxView {

    public CustomBlockInlineXMLTagView(Element elem, int axis) {
        super(elem, axis);
    }

    public float getMaximumSpan(int axis) {
        if (axis == View.X_AXIS)
            return getPreferredSpan(axis);
        return super.getMaximumSpan(axis);
    }
}

package obnotia.administration.editors;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.View;

/**
 * View of a tag that has nothing to show in the editor (head tags, scripts, comments, map areas
 * and tags no grammar knows): it takes no space and paints nothing, but keeps caret positions on
 * its own offsets so the element stays in the document and is written out again.
 */
public class CustomUnknownTagView extends View {

    public CustomUnknownTagView(Element elem) {
        super(elem);
    }

    public float getPreferredSpan(int axis) {
        return 0;
    }

    public float getMinimumSpan(int axis) {
        return 0;
    }

    public float getMaximumSpan(int axis) {
        return 0;
    }

    public void paint(Graphics g, Shape a) {
    }

    public Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException {
        Rectangle r = a.getBounds();
        r.width = 0;
        return r;
    }

    public int viewToModel(float x, float y, Shape a, Position.Bias[] bias) {
        bias[0] = Position.Bias.Forward;
        return getStartOffset();
    }
}

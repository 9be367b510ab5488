/*
 * Supplies a view that takes no space and draws nothing. Its preferred span is zero on both axes,
 * every model position maps to an empty rectangle at the origin, and every point maps back to
 * offset 0.
 */
package obnotia.administration.editors;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.View;

public class EmptyView extends View {
		
    public EmptyView(Element elem) {
        super(elem);
    }
    
    public float getPreferredSpan(int axis) {
        return 0;
    }
    
    public Shape modelToView(int pos, Shape shape, Position.Bias bias) throws BadLocationException {
        return new Rectangle(0,0,0,0);
    }
    
    public void paint(Graphics graphics, Shape shape) {
    }
    
    public int viewToModel(float x, float y, Shape shape, Position.Bias[] bias) {
        return 0;
    }
    
}

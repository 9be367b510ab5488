package obnotia.administration.editors;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.Element;

/**
 * View of a layered element (a block positioned by CSS, see ObnotiaUtilities.isLayered): a block
 * whose painting is clipped to its own box, so it can lie over the content around it.
 */
public class CustomLayerView extends CustomBlockView {

    public CustomLayerView(Element elem) {
        super(elem, Y_AXIS);
    }

    public void paint(Graphics g, Shape allocation) {
        Rectangle alloc = allocation.getBounds();
        Graphics layer = g.create();
        try {
            layer.clipRect(alloc.x, alloc.y, alloc.width, alloc.height);
            super.paint(layer, allocation);
        } finally {
            layer.dispose();
        }
    }
}

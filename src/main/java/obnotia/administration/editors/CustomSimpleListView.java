/*
 * Lays out a list vertically and paints a marker beside each child using the style sheet's list
 * painter, which is refreshed from the element's attributes on every `paint`. Each marker's
 * vertical position comes from `getCorrectOffset`, which tries to center it on the first line of
 * the item's paragraph. Right-to-left lists get the marker at the right edge.
 */
package obnotia.administration.editors;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Toolkit;

import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.BlockView;
import javax.swing.text.html.HTML;
import javax.swing.text.html.StyleSheet;

public class CustomSimpleListView extends BlockView {
  /**
   * Set only in `setPropertiesFromAttributes`, which `paint` calls first, so `paintChild` relies
   * on a `paint` having run.
   */
  private StyleSheet.ListPainter listPainter;

  public CustomSimpleListView(Element elem) {
    super(elem, View.Y_AXIS);
  }

  /**
   * The list view is centered along both axes.
   */
  public float getAlignment(int axis) {
    switch (axis) {
      case X_AXIS:
        return 0.5f;
      case Y_AXIS:
        return 0.5f;
      default:
        throw new IllegalArgumentException("Invalid axis: " + axis);
    }
  }

  public void paint(Graphics g, Shape allocation) {
    setPropertiesFromAttributes();
    super.paint(g, allocation);
  }

  /**
   * Because && binds before ||, the anti-aliased branch runs only for a UL whose type is absent or
   * "disc". Both branches otherwise paint the same marker.
   */
  protected void paintChild(Graphics g, Rectangle alloc, int index) {
    if ((getElement().getAttributes().getAttribute(HTML.Attribute.TYPE) != null) &&
            (!getElement().getAttributes().getAttribute(HTML.Attribute.TYPE).equals("disc")) ||
            (getElement().getAttributes().getAttribute(StyleConstants.NameAttribute) != HTML.Tag.UL)) {
      if ((getElement().getAttributes().getAttribute(HTML.Attribute.DIR) != null) &&
              (getElement().getAttributes().getAttribute(HTML.Attribute.DIR).toString().equalsIgnoreCase("rtl"))
              ) {
        int y = getCorrectOffset(index, alloc);
        // For rtl, the x passed is the right edge of the child allocation.
        listPainter.paint(g, alloc.x + alloc.width, y
                , alloc.width, alloc.height, this, index);
      } else {
        int y = getCorrectOffset(index, alloc);
        listPainter.paint(g, alloc.x, y
                , alloc.width, alloc.height, this, index);
      }
    } else {
      ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, // Anti-alias!
              RenderingHints.VALUE_ANTIALIAS_ON);
      if ((getElement().getAttributes().getAttribute(HTML.Attribute.DIR) != null) &&
              (getElement().getAttributes().getAttribute(HTML.Attribute.DIR).toString().equalsIgnoreCase("rtl"))
              ) {
        int y = getCorrectOffset(index, alloc);
        listPainter.paint(g, alloc.x + alloc.width, y
                , alloc.width, alloc.height, this, index);
      } else {
        int y = getCorrectOffset(index, alloc);
        listPainter.paint(g, alloc.x, y
                , alloc.width, alloc.height, this, index);
      }
      ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, // Anti-alias!
              RenderingHints.VALUE_ANTIALIAS_DEFAULT);
    }
    super.paintChild(g, alloc, index);
  }

  /**
   * Finds the marker's y. It starts at the top of the child and uses the ascent of a 12-point
   * plain Serif font as the marker height. When the child's first view is a
   * `CustomSimpleParagraphView` with a row taller than that ascent, the marker is centered on the
   * row, capped at the child's bottom edge. Example: row y=100, height=30, ascent=12 gives
   * 100+15-6=109. A row no taller than the ascent gives its top.
   */
  int getCorrectOffset(int index, Rectangle alloc) {
    int y = alloc.y;
    View child = getView(index);
    int stringheight = 0;
    Font font;
    font = new Font("Serif", Font.PLAIN, 12);
    if (font != null) {
      FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(font);
      stringheight = fm.getAscent();
    }
    if ((child.getViewCount() > 0) && (child.getView(0) instanceof CustomSimpleParagraphView)) {
      ((CustomSimpleParagraphView) child.getView(0)).getTopMargin();
      View paragraphView = child.getView(0);
      // Assumes the allocation is a `Rectangle`, and the cast fails otherwise.
      Rectangle paragraphAlloc = (Rectangle) child.getChildAllocation(0, alloc);
      if (paragraphView.getViewCount() > 0) {
        paragraphView.getView(0);
        Rectangle firstRowAlloc = (Rectangle) paragraphView.getChildAllocation(0, paragraphAlloc);
        paragraphView.getElement().getAttributes().getAttribute(StyleConstants.NameAttribute);
        if (firstRowAlloc.height > stringheight) {
          int total = (firstRowAlloc.y + firstRowAlloc.height / 2 - stringheight / 2);
          y = Math.min(total, alloc.y + alloc.height);
        } else {
          y = firstRowAlloc.y;
        }
      }
    }
    return y;
  }

  protected void setPropertiesFromAttributes() {
    super.setPropertiesFromAttributes();
    listPainter = getStyleSheet().getListPainter(getAttributes());
  }
}

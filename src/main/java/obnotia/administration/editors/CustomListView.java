/*
 * Lays out list items vertically and paints each item's marker with the style sheet's list
 * painter. paint refreshes the painter from the current attributes before delegating. paintChild
 * draws a child's marker at the left edge, or at the right edge for dir=rtl, and then paints the
 * child itself. getCorrectOffset picks the marker's vertical position from the child's first
 * paragraph row, and the horizontal insets combine padding with the border size reported by
 * ObnotiaUtilities.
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

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.StyleSheet;

public class CustomListView extends CustomBlockView {
  /**
   * Constructor. One can create a <code>ListView</code> associated with
   * an element.
   */
  public CustomListView(Element elem) {
    super(elem, View.Y_AXIS);
  }

  /**
   * Left inset is padding plus border width, narrowed to short; for example, padding 4 and border
   * 2 give 6.
   */
  public short getLeftInset() {
    return (short) (getLeftPadding() + ObnotiaUtilities
        .getCellLeftBorderSize(getAttributes(), getElement()));
  }

  public short getRightInset() {
    return (short) (getRightPadding() + ObnotiaUtilities
        .getCellRightBorderSize(getAttributes(), getElement()));
  }

  /**
   * Gets the alignment. Both for the X and the Y axis this is 0.5, resulting
   * in the view being centered.
   */
  public float getAlignment(int axis) {
    switch (axis) {
    case View.X_AXIS:
      return 0.5f;
    case View.Y_AXIS:
      return 0.5f;
    default:
      throw new IllegalArgumentException("Invalid axis: " + axis);
    }
  }

  /**
   * Render the list.
   */
  public void paint(Graphics g, Shape allocation) {
    // Make sure that everything is properly initialized.
    setPropertiesFromAttributes();
    super.paint(g, allocation);
  }

  /**
   * Alternative paint routine. It paints the CSS box, then each child whose rectangle meets the
   * clip. When the clip lies wholly left of the content start, it also paints markers top to
   * bottom, stopping at the first child that starts below the clip.
   */
  public void paint_(Graphics g, Shape allocation) {
    StyleSheet sheet = getStyleSheet();

    AttributeSet attr = sheet.getViewAttributes(this);

    StyleSheet.BoxPainter painter = sheet.getBoxPainter(attr);

    Rectangle a = (Rectangle) allocation;
    painter.paint(g, a.x, a.y, a.width, a.height, this);

    Rectangle alloc = (allocation instanceof Rectangle) ? (Rectangle) allocation
        : allocation.getBounds();
    int n = getViewCount();
    int x = alloc.x + getLeftInset();
    int y = alloc.y + getTopInset();
    Rectangle clip = g.getClipBounds();
    for (int i = 0; i < n; i++) {
      tempRect.x = x + getOffset(X_AXIS, i);
      tempRect.y = y + getOffset(Y_AXIS, i);
      tempRect.width = getSpan(X_AXIS, i);
      tempRect.height = getSpan(Y_AXIS, i);
      if (tempRect.intersects(clip)) {
        paintChild(g, tempRect, i);
      }
    }
    // The clip ends before the left inset, so only the marker gutter needs repainting.
    if ((clip.x + clip.width) < (alloc.x + getLeftInset())) {
      Rectangle childRect = alloc;
      {
        alloc = getInsideAllocation(allocation);
        int endY = clip.y + clip.height;
        for (int i = 0; i < n; i++) {
          childRect.setBounds(alloc);
          childAllocation(i, childRect);
          if (childRect.y >= endY) {
            break;
          } else if ((childRect.y + childRect.height) >= clip.y) {
            listPainter.paint(g, childRect.x, childRect.y, childRect.width,
                childRect.height, this, i);
          }
        }
      }
    }
  }

  /**
   * Markers are drawn plainly unless the element is a UL whose type is absent or "disc". In that
   * case antialiasing is switched on for the marker, and children displayed inline get no marker.
   * Afterwards the hint is set to the default value, not to whatever it was before.
   */
  protected void paintChild(Graphics g, Rectangle alloc, int index) {
    // paint the list markers; UL with the default "disc" type is antialiased
    // and skips inline children
    if ((getElement().getAttributes().getAttribute(HTML.Attribute.TYPE) != null && !getElement()
        .getAttributes().getAttribute(HTML.Attribute.TYPE).equals("disc"))
        || getElement().getAttributes().getAttribute(StyleConstants.NameAttribute) != HTML.Tag.UL) {
      if (getElement().getAttributes().getAttribute(HTML.Attribute.DIR) != null
          && getElement().getAttributes().getAttribute(HTML.Attribute.DIR)
              .toString().equalsIgnoreCase("rtl")) {
        // Under right-to-left the marker is placed at the allocation's right edge.
        int y = getCorrectOffset(index, alloc);
        listPainter.paint(g, alloc.x + alloc.width, y, alloc.width,
            alloc.height, this, index);
      } else {
        
        int y = getCorrectOffset(index, alloc);
        listPainter.paint(g, alloc.x, y, alloc.width, alloc.height, this, index);
      }
    } else {
      ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
          RenderingHints.VALUE_ANTIALIAS_ON);
      if (getElement().getAttributes().getAttribute(HTML.Attribute.DIR) != null
          && getElement().getAttributes().getAttribute(HTML.Attribute.DIR)
              .toString().equalsIgnoreCase("rtl")) {
        int y = getCorrectOffset(index, alloc);
          if(getView(index).getAttributes().getAttribute(CSS.Attribute.DISPLAY)!=null
              && getView(index).getAttributes().getAttribute(CSS.Attribute.DISPLAY).toString().equalsIgnoreCase("inline")){
        }else{
        listPainter.paint(g, alloc.x + alloc.width, y, alloc.width,
            alloc.height, this, index);
          }
      } else {
        int y = getCorrectOffset(index, alloc);
        if(getView(index).getAttributes().getAttribute(CSS.Attribute.DISPLAY)!=null
            && getView(index).getAttributes().getAttribute(CSS.Attribute.DISPLAY).toString().equalsIgnoreCase("inline")){
        }else{
          listPainter.paint(g, alloc.x, y, alloc.width, alloc.height, this, index);
      }
      }
      ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_DEFAULT);
    }
    // The child's content paints after its marker.
    super.paintChild(g, alloc, index);
  }

  /**
   * Vertical position of a child's marker, defaulting to the top of its allocation. The measure
   * used is the ascent of a fixed 12-point Serif font, independent of the list's own font.
   */
  int getCorrectOffset(int index, Rectangle alloc) {
    int y = alloc.y;
    View child = getView(index);
    int stringheight = 0;
    Font font = new Font("Serif", Font.PLAIN, 12);
    if (font != null) {
      FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(font);
      stringheight = fm.getAscent();
    }

    // Align the bullet with the first row of the child
    // This currently will only work if the first child directly
    // has a ParagraphView as the child, which means it will not
    // work if nested List Views
    if (child.getViewCount() > 0 && child.getView(0) instanceof CustomParagraphView) {
      int top = ((CustomParagraphView) child.getView(0)).getTopMargin();
      View paragraphView = child.getView(0);
      Rectangle paragraphAlloc = (Rectangle) child.getChildAllocation(0, alloc);
      if (paragraphView.getViewCount() > 0) {
        View rowView = paragraphView.getView(0);
        Rectangle firstRowAlloc = (Rectangle) paragraphView.getChildAllocation(
            0, paragraphAlloc);
        Object cName = paragraphView.getElement().getAttributes()
            .getAttribute(StyleConstants.NameAttribute);
        // For P and implied paragraphs the marker sits one paragraph top margin below the
        // allocation top.
        if (cName == HTML.Tag.P || cName == HTML.Tag.IMPLIED) {
          y = alloc.y + top;
        } else {
          if (firstRowAlloc.height > stringheight) {
            // Centres a line of ascent height on the first row, capped at the allocation bottom;
            // for example, row y 100, height 20 and ascent 12 give 100 + 10 - 6 = 104.
            int total = firstRowAlloc.y + firstRowAlloc.height / 2
                - stringheight / 2;
            y = Math.min(total, alloc.y + alloc.height);
          } else {
            y = firstRowAlloc.y;
          }
        }
      }
    }
    return y;
  }

  /**
   * The list painter is taken from the current attributes; paint calls this first, so painting
   * that goes through paint uses a painter that matches those attributes.
   */
  protected void setPropertiesFromAttributes() {
    super.setPropertiesFromAttributes();
    listPainter = getStyleSheet().getListPainter(getAttributes());
  }

  /**
   * Null until setPropertiesFromAttributes has run.
   */
  private StyleSheet.ListPainter listPainter;
}

/*
 * A paragraph view whose top margin is read from the CSS margin-top attribute as an int. Its inset
 * setter only delegates.
 */
package obnotia.administration.editors;

import javax.swing.text.Element;
import javax.swing.text.html.CSS;
import javax.swing.text.html.ParagraphView;

public class CustomSimpleParagraphView extends ParagraphView {
  public CustomSimpleParagraphView(Element elem) {
    super(elem);
  }

  public int getTopMargin() {
    // Returns 0 unless margin-top is both non-null and defined in the view's attributes. The
    // parsed number is then cast to int.
    int topMargin = 0;
    if ((getAttributes().getAttribute(CSS.Attribute.MARGIN_TOP) != null) &&
            getAttributes().isDefined(CSS.Attribute.MARGIN_TOP)) {
      topMargin = (int) ObnotiaUtilities.getNumberFromCSString(getAttributes().getAttribute(CSS.Attribute.MARGIN_TOP).toString());
    }
    return topMargin;
  }

  protected void setInsets(short top, short left, short bottom, short right) {
    super.setInsets(top, left, bottom, right);
  }
}

/*
 * Renders an inline run of HTML text in a Swing editor, adding CSS handling on top of InlineView.
 * getAttributes caches the style sheet's view attributes and folds in the b, i and u rules when
 * the text is bold, italic or underlined. It rebuilds that cache only when the element's
 * attributes change, and the padding, position and size lookups read through it. Size queries try
 * a CSS width or height first, then the superclass span plus padding, then the glyph painter's
 * measurement. Painting can add an overline, and a hyperlink colour can override the foreground.
 */
package obnotia.administration.editors;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.event.ChangeListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.InlineView;
import javax.swing.text.html.StyleSheet;

public class CustomInlineView extends InlineView implements CSSLayoutViews {

  /**
   * Snapshot of the element's attributes taken when attr was last built; getAttributes compares
   * against it to detect a change.
   */
  AttributeSet oldElementAttributes;
  /**
   * Cached merged view attributes returned by getAttributes; null until the first call.
   */
  AttributeSet attr;

  public CustomInlineView(Element elem) {
    super(elem);
  }

  /**
   * Reports absolute positioning when the element itself defines position as "absolute", or else
   * when the merged view attributes resolve it to "absolute"; a String value must match exactly,
   * so "Absolute" yields false.
   */
  public boolean isAbsolutePositioning() {
    if (getElement().getAttributes().getAttribute("position") != null
        && getElement().getAttributes().isDefined("position")) {
      if (getElement().getAttributes().getAttribute("position").equals(
          "absolute")) {
        return true;
      }
    }
    if (getAttributes().getAttribute("position") != null
        && getAttributes().getAttribute("position").equals("absolute")) {
      return true;
    }

    return false;
  }
  
  /**
   * Same two-step lookup as isAbsolutePositioning, matching "relative" instead.
   */
  public boolean isRelativePositioning() {
    if (getElement().getAttributes().getAttribute("position") != null
        && getElement().getAttributes().isDefined("position")) {
      if (getElement().getAttributes().getAttribute("position").equals(
          "relative")) {
        return true;
      }
    }
    if (getAttributes().getAttribute("position") != null
        && getAttributes().getAttribute("position").equals("relative")) {
      return true;
    }

    return false;
  }
  

  /**
   * Attribute set that both copies set and keeps a reference to it, so getAttribute falls back to
   * set whenever the local lookup yields null.
   */
  static class ViewAttributeSet extends SimpleAttributeSet {
    private final CustomInlineView outer;

    ViewAttributeSet(CustomInlineView outer, AttributeSet set) {
      super(set);
      this.outer = outer;
      this.set = set;
    }

    AttributeSet set;

    public Object getAttribute(Object key) {
      if (super.getAttribute(key) == null) {
        return set.getAttribute(key);
      }
      return super.getAttribute(key);
    }

  }

 
    /**
     * Left offset in whole pixels: the element's own "left" is preferred and the view attributes'
     * value is the fallback. Any throwable from the String cast or the parse moves on to the next
     * source, and the result is 0 when neither yields a number. The float is truncated, so a
     * parsed 12.9 becomes 12.
     */
    public int getAbsoluteX() {
      try {
        if (getElement().getAttributes().getAttribute("left") != null
            && getElement().getAttributes().isDefined("left")) {
          return (int) ObnotiaUtilities.getNumberFromCSString(
              (String) getElement().getAttributes().getAttribute("left"));
        }
      } catch (Throwable thr) {
    	    //cant get float value
      }
      try {
        return (int) ObnotiaUtilities.getNumberFromCSString(
            (String) getAttributes().getAttribute("left"));
      } catch (Throwable thr) {
    	  //cant get float value
      }
      return 0;
    }

    /**
     * Named attribute set usable where a Style is required; the listener methods do nothing, so
     * changes are never announced, and name stays null when built from an attribute set.
     */
    static class ExtendableStyle extends SimpleAttributeSet implements Style {
      private final CustomInlineView outer;

      ExtendableStyle(CustomInlineView outer, AttributeSet set) {
        super(set);
        this.outer = outer;
      }

      ExtendableStyle(CustomInlineView outer, String name) {
        this.outer = outer;
        this.name = name;
      }

      String name;

      public String getName() {
        return name;
      }

      public void addChangeListener(ChangeListener l) {}

      public void removeChangeListener(ChangeListener l) {}
    }

    /**
     * Top offset, resolved from "top" exactly as getAbsoluteX resolves "left", with 0 as the
     * result when nothing parses.
     */
    public int getAbsoluteY() {
      try {
        if (getElement().getAttributes().getAttribute("top") != null
            && getElement().getAttributes().isDefined("top")) {
          return (int) ObnotiaUtilities.getNumberFromCSString(
              (String) getElement().getAttributes().getAttribute("top"));
        }
      } catch (Throwable thr) {
    	  //cant get float value
      }
      try {
        return (int) ObnotiaUtilities.getNumberFromCSString(
            (String) getAttributes().getAttribute("top"));
      } catch (Throwable thr) {
    	  //cant get float value
      }
      return 0;
    }

  /**
   * Returns the cached merged attributes and rebuilds them only on the first call or when the
   * element's attributes no longer equal the snapshot, so repeated layout and paint queries skip
   * style resolution.
   */
  public AttributeSet getAttributes() {
    StyleSheet sheet = getStyleSheet();
    if (oldElementAttributes == null) {
      oldElementAttributes = getElement().getAttributes().copyAttributes();
    }
      // oldElementAttributes is never null at this point, so a rebuild happens exactly when attr
      // is missing or the element changed.
      if (attr == null || oldElementAttributes != null
          && !oldElementAttributes.equals(getElement().getAttributes())) {
        attr = (sheet.getViewAttributes(this));
        try {
          if (StyleConstants.isBold(attr)) {
            AttributeSet attribs = sheet.getRule(HTML.Tag.B, getElement());
            if (attribs != null) {
              SequentialAttributeSet sas = new SequentialAttributeSet(new AttributeSet[] { attribs, attr });
              attr = sas;
            }
          }
          if (StyleConstants.isItalic(attr)) {
            AttributeSet attribs = sheet.getRule(HTML.Tag.I, getElement());
            if (attribs != null) {
              SequentialAttributeSet sas = new SequentialAttributeSet(new AttributeSet[] { attribs, attr });
              attr = sas;
            }
          }
          if (StyleConstants.isUnderline(attr)) {
            AttributeSet attribs = sheet.getRule(HTML.Tag.U, getElement());
            if (attribs != null) {
              SequentialAttributeSet sas = new SequentialAttributeSet(new AttributeSet[] { attribs, attr });
              attr = sas;
            }
          }
        } catch (Throwable thr) {
        	  // the style rules could not be merged; keep the view attributes
        }
        // Refresh the snapshot after rebuilding, so the next call rebuilds only on a further
        // change.
        oldElementAttributes = getElement().getAttributes().copyAttributes();
      }
    return attr;
  }

  
  /**
   * CSS height in pixels, or -1 when none applies. Sources are tried in order: the style sheet
   * height for this view, then the CSS height in the merged attributes, then the element's own
   * height attribute read as an em value and multiplied by the font size.
   */
  public float getHeightCSSValue() {
    float span = -1;
    span = ObnotiaUtilities.getStyleSheetCSSHeightForView(
        getStyleSheet(), this);
    if (span != -1) {
      return span;
    }
    if (ObnotiaUtilities.getStyleSheetCSSValueForElement(
        getStyleSheet(), getAttributes(), CSS.Attribute.HEIGHT) != null) {
      span = ObnotiaUtilities.getNumberFromCSString(
          ObnotiaUtilities.getStyleSheetCSSValueForElement(
              getStyleSheet(), getAttributes(), CSS.Attribute.HEIGHT).toString());
      if (span != -1) {
        return span;
      }
    }
    String emMargin = (String) getElement().getAttributes()
        .getAttribute("height");
    if (emMargin != null
        && getElement().getAttributes().isDefined("height")) {
      if (emMargin != null) {
        // If convertEmValue gives 1.5 and the font size is 12, the result is (int) 18.0, which is
        // 18.
        float emValue = ObnotiaUtilities.convertEmValue(emMargin);
        if (emValue != -1) {
          Font font = getStyleSheet().getFont(getAttributes());
          int result = (int) ((font.getSize() * emValue));
          return result;
        }
      }
    }
    // Every path that reaches here leaves span at -1.
    return span;
  }
  
  /**
   * CSS width in pixels or -1; works like getHeightCSSValue but has no CSS width attribute step.
   * The width string comes from the element, else from the merged attributes.
   */
  public float getWidthCSSValue() {
    float span = -1;
    span = ObnotiaUtilities.getStyleSheetCSSWidthForView(
        getStyleSheet(), this);
    if (span != -1) {
      return span;
    }
    String emMargin = (String) getElement().getAttributes()
        .getAttribute("width");
    AttributeSet viewAttributes = getAttributes();
    if (emMargin == null) {
      emMargin = (String) viewAttributes.getAttribute("width");
    }
    // The width counts only when isDefined reports it on the element or on the merged attributes.
    if (((emMargin != null) & (getElement().getAttributes().isDefined(
        "width") || viewAttributes.isDefined("width")))) {
      if (emMargin != null) {
        float emValue = ObnotiaUtilities.convertEmValue(emMargin);
        if (emValue != -1) {
          Font font = getStyleSheet().getFont(viewAttributes);
          int result = (int) ((font.getSize() * emValue));
          return result;
        }
      }
    }
    return span;
  }

  
  /**
   * An explicit CSS width (X) or height (Y) is returned as is, with no padding added; otherwise
   * the superclass span grows by the matching padding. For example, a super span of 40 on X with
   * left padding 3 and right padding 5 gives 48.
   */
  public float getPreferredSpan(int axis) {
    if (axis == 0) {// for X axis
      float span = getWidthCSSValue();
      if (span != -1) {
        return span;
      }
    }
    if (axis == 1) {// for Y axis
      float span = getHeightCSSValue();
      if (span != -1) {
        return span;
      }
    }

    
    float preferredSpan = super.getPreferredSpan(axis);

    if (axis == CustomBlockView.Y_AXIS) {
      preferredSpan += this.getTopPadding()+this.getBottomPadding();
    }

    if (axis == CustomBlockView.X_AXIS) {
      preferredSpan += this.getLeftPadding()+ this.getRightPadding();
    }    

    // A span that is still 0 after padding falls back to the glyph painter's text width on X or
    // its line height on Y.
    if (getGlyphPainter()!=null && preferredSpan==0) {
      if (axis == CustomBlockView.X_AXIS) {
      return getGlyphPainter().getSpan(this, getStartOffset(), getEndOffset(), getTabExpander(), 0);
    } else {
      return getGlyphPainter().getHeight(this);
    }
    }else{
    return preferredSpan;
    }
  }

  
  /**
   * The minimum span ignores CSS sizes and padding; only the zero fallback to the glyph painter
   * applies.
   */
  public float getMinimumSpan(int axis) {
    float preferredSpan = super.getMinimumSpan(axis);

    if (getGlyphPainter()!=null && preferredSpan==0) {
      if (axis == CustomBlockView.X_AXIS) {
      return getGlyphPainter().getSpan(this, getStartOffset(), getEndOffset(), getTabExpander(), 0);
    } else {
      return getGlyphPainter().getHeight(this);
    }
    }else{
    return preferredSpan;
    }
  }

  
  /**
   * Mirrors getPreferredSpan, so when a CSS width or height is set the maximum equals the
   * preferred span.
   */
  public float getMaximumSpan(int axis) {
    if (axis == 0) {// for X axis
      float span = getWidthCSSValue();
      if (span != -1) {
        return span;
      }
    }
    if (axis == 1) {// for Y axis
      float span = getHeightCSSValue();
      if (span != -1) {
        return span;
      }
    }
      float preferredSpan = super.getMaximumSpan(axis);

      if (axis == CustomBlockView.Y_AXIS) {
        preferredSpan += this.getTopPadding()+this.getBottomPadding();
      }

      if (axis == CustomBlockView.X_AXIS) {
        preferredSpan += this.getLeftPadding()+ this.getRightPadding();
      }
      
      if (getGlyphPainter()!=null && preferredSpan==0) {
        if (axis == CustomBlockView.X_AXIS) {
        return getGlyphPainter().getSpan(this, getStartOffset(), getEndOffset(), getTabExpander(), 0);
      } else {
        return getGlyphPainter().getHeight(this);
      }
      }else{
      return preferredSpan;
      }
  }
  
  
  /**
   * Top padding in whole pixels from the merged attributes, 0 when it is absent or not defined
   * there; the parsed value is truncated toward zero. The other three padding getters follow the
   * same pattern.
   */
  public int getTopPadding() {
    int topMargin = 0;
    if (this.getAttributes().getAttribute(CSS.Attribute.PADDING_TOP) != null
        && this.getAttributes().isDefined(CSS.Attribute.PADDING_TOP)) {
      topMargin = (int) ObnotiaUtilities.getNumberFromCSString(this
          .getAttributes().getAttribute(CSS.Attribute.PADDING_TOP).toString());
    }
    return (topMargin);
  }

  public int getBottomPadding() {
    int topMargin = 0;
    if (this.getAttributes().getAttribute(CSS.Attribute.PADDING_BOTTOM) != null
        && this.getAttributes().isDefined(CSS.Attribute.PADDING_BOTTOM)) {
      topMargin = (int) ObnotiaUtilities.getNumberFromCSString(this
          .getAttributes().getAttribute(CSS.Attribute.PADDING_BOTTOM).toString());
    }
    return (topMargin);
  }
  
  public int getRightPadding() {
    int topMargin = 0;
    if (this.getAttributes().getAttribute(CSS.Attribute.PADDING_RIGHT) != null
        && this.getAttributes().isDefined(CSS.Attribute.PADDING_RIGHT)) {
      topMargin = (int) ObnotiaUtilities.getNumberFromCSString(this
          .getAttributes().getAttribute(CSS.Attribute.PADDING_RIGHT).toString());
    }
    return (topMargin);
  }

  boolean margin_right_em = false;
  boolean margin_left_em = false;

  public int getLeftPadding() {
    int topMargin = 0;
    if (this.getAttributes().getAttribute(CSS.Attribute.PADDING_LEFT) != null
        && this.getAttributes().isDefined(CSS.Attribute.PADDING_LEFT)) {
      topMargin = (int) ObnotiaUtilities.getNumberFromCSString(this
          .getAttributes().getAttribute(CSS.Attribute.PADDING_LEFT).toString());
    }
    return (topMargin);
  }

  /**
   * After the normal text paint, a text-decoration of exactly "overline" (case ignored) draws a
   * line along the top edge of the allocation in the foreground colour. A combined value such as
   * "underline overline" does not match, and the allocation must be a Rectangle.
   */
  public void paint(Graphics g, Shape a) {
    super.paint(g, a);
    if (this.getAttributes()!=null
        && this.getAttributes().getAttribute(CSS.Attribute.TEXT_DECORATION) != null
        && this.getAttributes().getAttribute(CSS.Attribute.TEXT_DECORATION).toString()
            .equalsIgnoreCase("overline")) {
      Rectangle ca = (Rectangle) a;
      g.setColor(StyleConstants.getForeground(getAttributes()));
      g.drawLine(ca.x, ca.y, ca.x + ca.width, ca.y);      
    }
  }

  /**
   * Colour override for hyperlink text; while it is null the inherited foreground is used.
   */
  Color hypColor = null;

  /**
   * Passing null restores the default foreground that getForeground returns.
   */
  public void resetForegroundColorForHyperlink(Color color) {
    hypColor = color;
  }

  public Color getForeground() {
    if (this.hypColor != null) {
      return this.hypColor;
    } else {
      return super.getForeground();
    }
  }

}

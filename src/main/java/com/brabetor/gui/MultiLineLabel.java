/*
 * A JLabel that splits its text at newline characters, wraps each row to the label width and can
 * draw the text rotated ninety degrees counterclockwise. getPreferredSize measures the widest row
 * and the stacked row heights, and swaps them for vertical labels. While painting, the isPainting
 * flag makes getSize, getWidth and getHeight report swapped dimensions, so the drawing code works
 * in rotated coordinates. select and unselect switch between a blue foreground with a lowered
 * bevel and the saved foreground with a raised bevel.
 */
package com.brabetor.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.geom.AffineTransform;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JToolTip;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

public class MultiLineLabel extends JLabel {
  private Color originalForegroundColor;
  private final TextDirection direction;
  /**
   * True only while paintComponentImpl runs; getSize reads it to swap width and height for
   * vertical labels.
   */
  private boolean isPainting = false;

  public enum TextDirection {
    HORIZONTAL, VERTICAL;
  }

  public MultiLineLabel() {
    this("");
    // Only the no-argument constructor captures the color here; the other constructors leave it
    // null until getOriginalForeground caches it on first use.
    originalForegroundColor = getForeground();
  }

  public MultiLineLabel(String text) {
    this(text, TextDirection.HORIZONTAL);
  }

  public MultiLineLabel(TextDirection direction) {
    this("", direction);
  }

  public MultiLineLabel(String text, TextDirection direction) {
    super(text);
    this.direction = direction;
    setHorizontalAlignment(LEFT);
    setSize(getPreferredSize());
  }

  public void select() {
    // Captures the foreground before it is overwritten with blue, so unselect can restore it; once
    // cached, later foreground changes are not picked up.
    getOriginalForeground();
    setForeground(Color.BLUE);
    setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
  }

  public void unselect() {
    setForeground(getOriginalForeground());
    setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
  }

  @Override
  public Dimension getPreferredSize() {
    Insets insets = this.getInsets();
    Font ft = getFont();
    String tt = getText();
    FontMetrics fm = this.getFontMetrics(ft);
    int w = 0, h = 0;

    // Each pass consumes one newline-separated row; "ab\ncd" adds two row heights. A trailing
    // newline adds no extra row because the loop stops on the empty remainder, and empty text
    // yields only the padding and insets.
    while (!tt.isEmpty()) {
      // calculate height and max length of row
      // of text
      int i = tt.indexOf('\n');
      String s;
      if (i >= 0) {
        s = tt.substring(0, i);
        tt = tt.substring(i + 1);
      } else {
        s = tt;
        tt = "";
      }
      w = Math.max(w, fm.stringWidth(s));
      h += fm.getMaxAscent() + fm.getMaxDescent();
    }
    // some free place to avoid cutting of text
    Dimension size = new Dimension((w + 10 + insets.left + insets.right), (h + 1 + insets.top + insets.bottom));
    // Vertical labels are drawn rotated, so their preferred width is the text height and their
    // preferred height is the text width.
    if (direction == TextDirection.HORIZONTAL)
      return size;
    else
      return invertHeightandWidth(size);
  }

  @Override
  public JToolTip createToolTip() {
    MultiLineToolTip tip = new MultiLineToolTip();
    tip.setComponent(this);
    return tip;
  }

  @Override
  public Dimension getSize() {
    Dimension size = super.getSize();
    // Swapping only during painting lets the rotated paint code treat height as the run length of
    // the text, while layout managers still see the real bounds.
    if (isPainting && direction == TextDirection.VERTICAL)
      return invertHeightandWidth(size);
    return size;
  }

  @Override
  public int getHeight() {
    return getSize().height;
  }

  @Override
  public int getWidth() {
    return getSize().width;
  }

  @Override
  protected void paintComponent(Graphics g) {
    // Workaround to paint the text along the y axe
    Graphics2D gr = (Graphics2D) g.create();
    if (direction == TextDirection.VERTICAL) {
      // Moving the origin to the bottom left and rotating by -90 degrees makes the text run bottom
      // to top; getHeight is still unswapped here because isPainting is not yet set.
      gr.translate(0, getHeight());
      gr.transform(AffineTransform.getRotateInstance(Math.toRadians(-90)));
    }
    isPainting = true;
    try {
      paintComponentImpl(gr);
    } finally {
      // Reset in finally so that an exception during painting cannot leave getSize reporting
      // swapped dimensions.
      isPainting = false;
      gr.dispose();
    }
  }

  private void paintComponentImpl(Graphics g) {
    Insets insets = this.getInsets();
    Font ft = this.getFont();
    String tt = this.getText();
    int wm = this.getWidth();
    int al = this.getHorizontalAlignment();

    g.setFont(ft);
    g.setColor(this.getForeground());

    FontMetrics fm = g.getFontMetrics();
    int y = fm.getMaxAscent() + insets.top;
    int hs = fm.getMaxAscent() + fm.getMaxDescent();

    // StringTokenizer skips empty tokens, so blank rows are not counted for alignment; the drawing
    // loop below also advances y only for drawn segments.
    StringTokenizer stringTokenizer = new StringTokenizer(tt, "\n");

    // vertical centering
    if (this.getVerticalAlignment() == SwingConstants.CENTER)
      y = fm.getMaxAscent() + ((this.getHeight() - (hs * stringTokenizer.countTokens())) / 2);

    // vertical bottom aligment
    if (this.getVerticalAlignment() == SwingConstants.BOTTOM)
      y = fm.getMaxAscent() + this.getHeight() - (hs * stringTokenizer.countTokens()) - insets.bottom;

    while (!tt.isEmpty()) {
      int i = tt.indexOf('\n');
      String s;
      if (i >= 0) {
        s = tt.substring(0, i);
        tt = tt.substring(i + 1);
      } else {
        s = tt;
        tt = "";
      }
      while (!s.isEmpty()) {
        int ws = 0;
        String ss = null;
        int len = s.length();

        int j;
        
        // Tries the longest prefix first and shrinks it one character at a time until it fits
        // strictly inside the width between the insets. For example, with 100 px available a 130
        // px row is cut at the first prefix under 100 px, and the rest is handled by the next
        // pass.
        for (j = len; j > 0; j--) {
          ws = fm.stringWidth(s.substring(0, j));
          if (ws < wm - insets.left - insets.right) {
            ss = s.substring(0, j);
            s = s.substring(j);
            break;
          }
        }
        // If not even one character fits, the whole remaining row is drawn unwrapped so the loop
        // still ends.
        if (j == 0) {
          ss = s;
          s = "";
          ws = fm.stringWidth(ss);
        }

        // Centering uses the free space between the insets: with wm 120, insets of 5 and ws 50, x
        // = 5 + (120 - 10 - 50) / 2 = 35.
        int x;
        // horizontal alignment
        if (al == LEFT)
          x = insets.left;
        else if (al == RIGHT)
          x = wm - insets.right - ws;
        else
          x = insets.left + (wm - insets.left - insets.right - ws) / 2;
        g.drawString(ss, x, y);
        // Each drawn segment, wrapped pieces included, moves down one full line height.
        y += hs;
      }
    }
  }

  /**
   * Caches the foreground on the first call and returns the cached value afterwards.
   */
  private Color getOriginalForeground() {
    if (originalForegroundColor != null)
      return originalForegroundColor;
    originalForegroundColor = getForeground();
    return originalForegroundColor;
  }

  private static Dimension invertHeightandWidth(Dimension size) {
    return new Dimension(size.height, size.width);
  }
}

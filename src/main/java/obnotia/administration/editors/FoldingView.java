/*
 * Renders a block element that folds down to its first line, drawing a gray [+] or [-] sign and a
 * bracket line in a 20-pixel left gutter. The expanded flag is seeded from the element's
 * initialstate attribute and written back to it by setExpanded. When folded, layout and painting
 * use collapsedSpan, which getMaxSpan recomputes and the span getters and paint then reuse.
 */
package obnotia.administration.editors;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.AbstractDocument;
import javax.swing.text.Element;
import javax.swing.text.View;

public class FoldingView extends CustomBlockView 
{
  // ****************************************************************************
  // **                             Constructors
  // ****************************************************************************
  public FoldingView(Element elem, int axis)
  {
    super(elem, axis);

    if(elem.getAttributes().getAttribute("initialstate") != null)
    {
      // Both checks must pass before the value is read; a value other than expanded or collapsed
      // leaves the view collapsed.
      if(elem.getAttributes().isDefined("initialstate"))
      {
        String state = elem.getAttributes().getAttribute("initialstate").toString();
        if(state.equals("expanded"))
        {
            setExpanded(true);
        }
        else if(state.equals("collapsed"))
        {
            setExpanded(false);
        }
      }
    }
  }

  /**
   * Folded height in pixels; 50 only until getMaxSpan first recomputes it.
   */
  int collapsedSpan = 50;
  boolean expanded = false;

  // ****************************************************************************
  // **                             Overriden methods
  // ****************************************************************************
  public float getMaximumSpan(int axis)
  {
    if(expanded) return super.getMaximumSpan(axis);
    // Only the vertical size is replaced when folded, so the width still comes from the block's
    // content.
    if(axis == View.Y_AXIS && !expanded)
    {
      return collapsedSpan;
    }
    return super.getMaximumSpan(axis);
  }

  public float getPreferredSpan(int axis)
  {
    if(expanded) return super.getPreferredSpan(axis);
    if(axis == View.Y_AXIS && !expanded)
    {
        return collapsedSpan;
    }
    return super.getPreferredSpan(axis);
  }

  public float getMinimumSpan(int axis)
  {
    if(expanded) return super.getMinimumSpan(axis);
    if(axis == View.Y_AXIS && !expanded) 
    {
      return collapsedSpan;
    }
    return super.getMinimumSpan(axis); 
  }

  /* When collapsed, the span is the height of the first line of the first
     paragraph (plus its top margin) and the top inset.
  */
  int getMaxSpan(int fromIndex, int toIndex, int[] spans, int[] offsets)
  {
    if(expanded) return super.getMaxSpan(fromIndex,toIndex, spans, offsets);    
    
    int viewCount = getViewCount();
    if(viewCount > 0) 
    {
      // The folded height is the first row of the first paragraph plus that paragraph's top
      // margin, e.g. a 16-pixel row, a 4-pixel margin and a 5-pixel top inset give 25; any other
      // first child gets a fixed 30.
      if(getView(0) instanceof CustomParagraphView)
      {
         collapsedSpan = (int)getView(0).getView(0).getPreferredSpan(View.Y_AXIS);
         collapsedSpan += ((CustomParagraphView)getView(0)).getTopMargin();
      }
      else
      {
        collapsedSpan = 30;
      }
    }

    collapsedSpan += getTopInset();
    return collapsedSpan;
  }
  
  public short getLeftInset()
  {
    short origInset = super.getLeftInset();
    // Content is pushed right of the sign gutter, e.g. an inset of 5 becomes 25.
    return (short)(origInset + foldingSignOffset);
  }
  
  // ****************************************************************************
  // **                             Own methods
  // ****************************************************************************

  public void setExpanded(boolean expanded)
  {
    this.expanded = expanded;
    ((EditorHTMLDocument)getDocument()).lock();
    if(expanded) 
    {
      ((AbstractDocument.AbstractElement)getElement()).addAttribute("initialstate","expanded");
    }
    else
    {
      ((AbstractDocument.AbstractElement)getElement()).addAttribute("initialstate","collapsed");
    }
    ((EditorHTMLDocument)getDocument()).unlock();
  }

  public boolean isExpanded()
  {
    return expanded;
  }

  static Font tagsFont = new Font("Arial", Font.BOLD, 11);
  short foldingSignOffset = 20;
  /**
   * Sign bounds as of the last paint; width and height are measured with the font the Graphics
   * held before tagsFont is set.
   */
  public int foldingSignX=0;
  public int foldingSignY=0;
  public int foldingSignWidth=0;
  public int foldingSignHeight=0;
  
  public void paint(Graphics g, Shape allocation)
  {
    Rectangle alloc = allocation instanceof Rectangle ? 
                      (Rectangle)allocation : allocation.getBounds();

    foldingSignX = alloc.x;
    foldingSignY = alloc.y;
    foldingSignWidth = g.getFontMetrics().stringWidth("[+]");
    foldingSignHeight = g.getFontMetrics().getHeight();

    if(!expanded)
    {
      // Drawing is clipped to the folded height, then the previous clip is restored so later
      // painting is not limited.
      alloc.height = collapsedSpan;
      Rectangle clip = (Rectangle)g.getClip();
      g.setClip(alloc);
      super.paint(g, alloc);
      g.setClip(clip);
    }
    else
    {
      super.paint(g, alloc);
    }

    g.setFont(tagsFont);
    g.setColor(Color.lightGray);
    if(expanded)
    {
      g.drawString("[-]",alloc.x,alloc.y+g.getFontMetrics().getHeight());
    }
    else
    {
      g.drawString("[+]",alloc.x,alloc.y+g.getFontMetrics().getHeight());
    }

    // Bracket at x + 20/3 = x + 6 with integer division, from 2 pixels below the sign to the block
    // bottom, which is the folded height when collapsed.
    g.drawLine(alloc.x + foldingSignOffset/3,
               alloc.y + g.getFontMetrics().getHeight() +2,
               alloc.x + foldingSignOffset/3,
               alloc.y + alloc.height);

    // A 5-pixel tick closes the bracket at the bottom.
    g.drawLine(alloc.x + foldingSignOffset/3,
               alloc.y + alloc.height,
               alloc.x + foldingSignOffset/3 + 5,
               alloc.y + alloc.height);
  }
}

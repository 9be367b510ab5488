/*
 * Acts as a zero-size companion view for an HTML table's BoxView: each paint walks the table's TR
 * rows and their TD/TH cells, computes every cell rectangle, shifts it by the table's top and left
 * margins and by an accumulated vertical offset, and records it in two hashtables keyed by cell
 * view and by cell element. The offset lives across paints in initialPoint, initialChildSize and
 * difference, and is updated when the row count changes. The getter methods resolve per-side
 * border widths, colors and styles from CSS attributes, and paintTableBorder combines them to draw
 * table or cell borders. Model/view position mapping is delegated to the attached table view.
 */
package obnotia.administration.editors;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.SystemColor;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.BoxView;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * Extends View directly but reports zero size on every axis, so it takes no layout space; its work
 * is side effects of paint plus delegation to parentView.
 */
public class CustomTableView extends View {
	/**
	 * The table view whose rows and cells are walked; it supplies the painted height, the margins
	 * and insets, and the target for modelToView and viewToModel.
	 */
	BoxView parentView;
	/**
	 * The system text highlight color with alpha 125 of 255, so selected cells get a translucent
	 * tint, roughly half opaque.
	 */
	Color selectionColor;
	/**
	 * initialChildSize is -1 until the first Graphics2D paint records the row count; initialPoint
	 * holds the first row's y from the last paint with an unchanged count; difference is the
	 * running vertical offset subtracted from every recorded cell rectangle and from border lines.
	 */
	int initialPoint = 0, initialChildSize = - 1, currentChildSize = -1, difference = 0, horizontalDifference = 0;
	boolean firstTime = true, paintInvisibleCells;	

	/**
	 * The view argument is cast to BoxView, so passing any other View type fails here with a
	 * ClassCastException.
	 */
	public CustomTableView(Element elem, View view, boolean paintInvisibleCells) {
		super(elem);
		
		parentView = (BoxView) view;
		
		// The highlight's RGB channels are copied one by one so the new Color can carry its own
		// alpha instead of the system color's.
		int red = SystemColor.textHighlight.getRed();
	    int green = SystemColor.textHighlight.getGreen();
	    int blue = SystemColor.textHighlight.getBlue();
	    
		selectionColor = new Color(red, green, blue, 125);
		
		this.paintInvisibleCells = paintInvisibleCells;
	}
	
	static float dash1[] = {2.0f};
	/**
	 * One-unit-wide stroke with a 2-on, 2-off dash pattern and butt caps, shared by all instances.
	 */
	static BasicStroke dashed = new BasicStroke(1.0f,BasicStroke.CAP_BUTT,BasicStroke.JOIN_MITER,1.0f,dash1,0.0f);
	boolean added = false;
	
	/**
	 * Passed as the view argument to the stylesheet box painter's getInset calls, so insets are
	 * measured against the table view.
	 */
	public View getAttachedView() {
		return parentView;
	}
	
	/**
	 * Reused on every paint: its fields are overwritten and it then replaces the incoming
	 * allocation, so the caller's shape is never modified.
	 */
	Rectangle boundsRect = new Rectangle(0,0,0,0);
	/**
	 * Parsed from the table element's border attribute in paint; if the attribute is missing or
	 * not an integer, the previous paint's value stays. paintTableBorder reads it to choose
	 * between a whole-table border and per-side lines.
	 */
	int border_size = 0;
	
	/**
	 * Filled during paint with cloned cell rectangles, keyed by cell View here and by cell Element
	 * below; both are cleared at the start of each paint that gets past the null checks.
	 */
	Hashtable view_bounds_mapping = new Hashtable();
	Hashtable element_bounds_mapping = new Hashtable();
	
	/**
	 * Walks the table to refresh the bounds maps and the offset state; any Throwable is caught and
	 * printed, so paint never throws, and the maps may be left partly filled.
	 */
	public void paint(Graphics g, Shape allocation) {		  
		try {
			
		  // Returning here, before the maps are cleared, keeps the rectangles from the previous
		  // paint.
		  if(allocation == null) {
			  return;
		  }
		  
		  if(g == null) {
			  return;
		  }
		  
		  AbstractDocument.AbstractElement my_element = (AbstractDocument.AbstractElement) getElement();

		  // Only the value stored under the plain string key "border" is kept, since the second
		  // lookup replaces the result of the first.
		  Object border_attrib = my_element.getAttribute(HTML.Attribute.BORDER);
		  border_attrib = my_element.getAttribute("border");
		  
		  view_bounds_mapping.clear();
		  element_bounds_mapping.clear();
		  
		  // The incoming shape must be a Rectangle; x, y and width come from it, but the height is
		  // taken from parentView so rows are laid out over the table's full height.
		  Rectangle allocCopy = (Rectangle) ((Rectangle)allocation).clone();
		  boundsRect.x = allocCopy.x;
		  boundsRect.y = allocCopy.y;
		  boundsRect.width = allocCopy.width;
		  boundsRect.height = parentView.getHeight();
		  
		  allocation = (Shape)boundsRect;
		  
		  // A non-numeric value throws in parseInt; the exception is swallowed and border_size
		  // keeps its earlier value.
		  if(border_attrib != null) {
			  try {
				  border_size = Integer.parseInt((String)border_attrib);
				  if(border_size > 0) {
					  if(((EditorHTMLDocument)getDocument()).selectedCells.size() == 0) {
					  }
				  }
			  }
			  catch(Exception exc) {}
		  }
		  
		  // Set when the row count differs from the stored baseline, whether rows were removed or
		  // added.
		  boolean rowRemoved = false;
		  
		  // All row and cell processing, and with it the filling of both maps, happens only for a
		  // Graphics2D context.
		  if(g instanceof Graphics2D) {
			    Stroke origStroke = ((Graphics2D) g).getStroke();
			    
			    // Each margin defaults to 0 and is read in its own try block, so a failing lookup
			    // leaves only that margin at 0. Top and left come from parentView's CSS margins,
			    // truncated to int; bottom and right come from the box painter's insets.
			    double topMargin = 0;
			    double bottomMargin = 0;
			    double leftMargin = 0;
			    double rightMargin = 0;
			    try {
			    	if(parentView.getAttributes().getAttribute(CSS.Attribute.MARGIN_TOP) != null &&
			    	parentView.getAttributes().isDefined(CSS.Attribute.MARGIN_TOP)) {
			    		topMargin = (int)ObnotiaUtilities.getNumberFromCSString(parentView.getAttributes().getAttribute(CSS.Attribute.MARGIN_TOP).toString());
					}
				}
				catch(Throwable exc) {}
				try {
					bottomMargin = ((HTMLDocument)getElement().getDocument()).
									getStyleSheet().getBoxPainter(my_element.getAttributes()).getInset(SwingConstants.BOTTOM, getAttachedView());
				}
				catch(Throwable exc) {}
				try {
			    	if(parentView.getAttributes().getAttribute(CSS.Attribute.MARGIN_LEFT) != null &&
			    	parentView.getAttributes().isDefined(CSS.Attribute.MARGIN_LEFT)) {
			    		leftMargin = (int)ObnotiaUtilities.getNumberFromCSString(parentView.getAttributes().getAttribute(CSS.Attribute.MARGIN_LEFT).toString());
			    	}
				}
				catch(Throwable exc) {}
				try {
					rightMargin = ((HTMLDocument)getElement().getDocument()).
									getStyleSheet().getBoxPainter(my_element.getAttributes()).getInset(SwingConstants.RIGHT, getAttachedView());
				}
				catch(Throwable exc) {}
				
			    // The first Graphics2D paint seeds the row-count baseline with the current number
			    // of parentView children.
			    if(initialChildSize == -1) {
			    	initialChildSize = parentView.getViewCount();
			    }
			    // Example: baseline 5, current 4, so rowRemoved becomes true for this paint and
			    // difference is adjusted at row 0 below.
			    currentChildSize = parentView.getViewCount();
			    if(currentChildSize == initialChildSize) {
			    	initialChildSize = currentChildSize;
			    }
			    else  {
			    	if(initialChildSize != currentChildSize) {
					    rowRemoved = true;
			    	}
			    }	
			    
				// Only children whose element name is HTML.Tag.TR are processed; a child element
				// with no name attribute makes equals throw, which the outer catch handles.
				for(int i = 0;i < parentView.getViewCount();i++) {
					View view = parentView.getView(i);
					AbstractDocument.AbstractElement element = (AbstractDocument.AbstractElement)view.getElement();
					if(element.getAttribute(StyleConstants.NameAttribute).equals(HTML.Tag.TR)) {
							// Row allocations are computed inside boundsRect, whose height is
							// parentView's height rather than the caller's.
							Shape childAlloc = parentView.getChildAllocation(i, allocation);
							Rectangle rowRectangle = (Rectangle)childAlloc;
							// repair difference between initialPoint & current PointY
							if(rowRemoved && i == 0) {
								// Adds how far the first row moved since the last stable paint and
								// resets the baseline so the next paint is not flagged. Example:
								// initialPoint 20, first row now at y 35, difference 0, so
								// difference becomes 15 and later paints record 35 as
								// initialPoint.
								difference = (difference + rowRectangle.y) - initialPoint;
								initialChildSize = currentChildSize;
							}
							
							// With an unchanged row count, the first row's y becomes the reference
							// for the next count change.
							if(i == 0 && !rowRemoved) {
								initialPoint = rowRectangle.y;
							}
							
							// Only TD and TH children of the row are recorded; other child views
							// are skipped.
							for(int j = 0;j < view.getViewCount();j++) {
								View cellView = view.getView(j);
								AbstractDocument.AbstractElement tdelement = (AbstractDocument.AbstractElement)cellView.getElement();
								if(tdelement.getAttribute(StyleConstants.NameAttribute).equals(HTML.Tag.TD) 
								|| tdelement.getAttribute(StyleConstants.NameAttribute).equals(HTML.Tag.TH)) {								
									// The cell rectangle is moved up and left by the table's top
									// and left margins, so a 5 px top margin turns a cell y of 40
									// into 35.
									Rectangle childRect = (Rectangle)view.getChildAllocation(j, childAlloc);
									childRect.x -= (int)leftMargin;
									childRect.y -= (int)topMargin;
																		
									// Sets the drawing color before the per-side checks; each
									// check below may change it again.
									g.setColor(Color.lightGray);
									if(border_size == 0 && paintInvisibleCells) {
									}
									
								        
									// Each side's width is resolved through the cell element's
									// stylesheet value and its color from the cell view's
									// attributes; the stroke is swapped and then restored, so only
									// g's color is left changed afterwards.
									int bottomBorderWidth = getCellBottomBorderSize(tdelement.getAttributes(), cellView.getElement());
									if(bottomBorderWidth > 0) {
										Stroke origStroke_ = ((Graphics2D) g).getStroke();
										g.setColor(getBottomBorderColor(cellView.getAttributes()));
										 ((Graphics2D)g).setStroke(new BasicStroke(bottomBorderWidth));																
										((Graphics2D)g).setStroke(origStroke_);
									}			   
									
									// Top side: same pattern as the bottom side, with the width
									// looked up from the cell view's attributes and element.
									int topBorderWidth = getCellTopBorderSize(cellView.getAttributes(), cellView.getElement());
									if(topBorderWidth > 0) {
										Stroke origStroke_ = ((Graphics2D) g).getStroke();
										g.setColor(getTopBorderColor(cellView.getAttributes()));
									    ((Graphics2D)g).setStroke(new BasicStroke(topBorderWidth));																
										((Graphics2D)g).setStroke(origStroke_);
									}
									// Right side: the width comes from the right-border lookup
									// chain; the stroke is restored right after being set.
									int rightBorderWidth = getCellRightBorderSize(cellView.getAttributes(), cellView.getElement());
									if(rightBorderWidth > 0) {	
										Stroke origStroke_ = ((Graphics2D) g).getStroke();
										g.setColor(getRightBorderColor(cellView.getAttributes()));
									    ((Graphics2D)g).setStroke(new BasicStroke(rightBorderWidth));																
										((Graphics2D)g).setStroke(origStroke_);
									}
									// Left side: the width comes from the left-border lookup
									// chain; as with the other sides, g's stroke is unchanged
									// afterwards.
									int leftBorderWidth = getCellLeftBorderSize(cellView.getAttributes(), cellView.getElement());
									if(leftBorderWidth > 0) {	
										Stroke origStroke_ = ((Graphics2D) g).getStroke();
										g.setColor(getLeftBorderColor(cellView.getAttributes()));
									    ((Graphics2D)g).setStroke(new BasicStroke(leftBorderWidth));																
										((Graphics2D)g).setStroke(origStroke_);
									}
								   									
									// Cells listed in the document's selectedCells get the
									// translucent selection color with normal paint mode rather
									// than XOR.
									if(((EditorHTMLDocument)getDocument()).selectedCells.contains(tdelement)) {
										g.setColor(selectionColor);
										g.setPaintMode();
									}
									// The accumulated row offset is removed last. The rectangle is
									// cloned into each map so the two stored copies are
									// independent of each other and of childRect.
									childRect.y -= difference;
									view_bounds_mapping.put(cellView, (Rectangle)childRect.clone());
									element_bounds_mapping.put(tdelement, (Rectangle)childRect.clone());
								}
							}
					}					
				}
		  }	
		  
		  ((Rectangle) allocation).y = ((Rectangle) allocation).y - difference;
		  
		}
		catch(Throwable thr) {
			// Catches everything, including casts of non-Rectangle allocations and missing name
			// attributes, so a bad layout only prints a trace.
			thr.printStackTrace();
		}
	}
	
	/**
	 * For each TR child of the given view, computes every cell's allocation from the row's
	 * allocation and hands the cell to findTablesAndPaintThem. Any Throwable is swallowed
	 * silently.
	 */
	void inspectTable(View tableView, Shape allocation, Graphics g) {
		try {
			for(int i = 0;i < tableView.getViewCount();i++) {
				
				View childView = tableView.getView(i);
				AbstractDocument.AbstractElement element = (AbstractDocument.AbstractElement)childView.getElement();
				Shape childAlloc = tableView.getChildAllocation(i, allocation);
				if(element.getAttribute(StyleConstants.NameAttribute).equals(HTML.Tag.TR)) {
					for(int j = 0;j < childView.getViewCount();j++) {
						View cellView = childView.getView(j);
						Shape cellAlloc = childView.getChildAllocation(j, childAlloc);
						findTablesAndPaintThem(cellView, g, cellAlloc);
					}
				}
			}
		}
		catch(Throwable thr) {}
	}
	
	/**
	 * For each child of a table cell, computes its allocation, cast to Rectangle for every child.
	 * Only when the JVM version string starts with "1.5" and the child's runtime class name is
	 * exactly javax.swing.text.html.TableView are the child's box painter background and border
	 * painted before the child view itself.
	 */
	void findTablesAndPaintThem(View tableCellView, Graphics g, Shape allocation) {
		for(int i = 0;i < tableCellView.getViewCount();i++) {
			View innerView = tableCellView.getView(i);
			Rectangle childAlloc = (Rectangle)tableCellView.getChildAllocation(i, allocation);
			
			if(HTMLEditor.jvm_version.startsWith("1.5") &&
			innerView.getClass().getName().equals("javax.swing.text.html.TableView")) {
				((HTMLDocument)getDocument()).getStyleSheet().getBoxPainter(innerView.getAttributes()).
				paint(g,childAlloc.x,childAlloc.y,childAlloc.width,childAlloc.height, this);
				innerView.paint(g, (Shape)childAlloc);
			}
		}
	}
	
	/**
	 * When the table border attribute was positive, paints a Swing border around the adjusted
	 * rectangle and returns. Otherwise it draws each cell side whose width is positive as a line
	 * in that side's style and color. childRect is modified in place.
	 */
	public void paintTableBorder(View cellView, Rectangle childRect, Graphics g) {
		int bw = border_size;
		String bstyle = "";
		if(parentView.getAttributes().getAttribute(CSS.Attribute.BORDER_STYLE) != null) {
			bstyle = parentView.getAttributes().getAttribute(CSS.Attribute.BORDER_STYLE).toString();
		}
		// The style read above is replaced by "outset", so with bw > 0 the raised EtchedBorder
		// branch is the one taken.
		bstyle = "outset";
		Border border	= null;
		
		// The cell view must be a BoxView. Its width replaces the rectangle's width before padding
		// and margins adjust it.
		childRect.width = ((BoxView) cellView).getWidth();
		// Left and right padding each add their value plus 1. Example: width 100 with 4 px on each
		// side gives 100 + 5 + 5 = 110.
		if(cellView.getAttributes().getAttribute(CSS.Attribute.PADDING_LEFT) != null &&
		cellView.getAttributes().isDefined(CSS.Attribute.PADDING_LEFT)) {
			int leftMargin = (int)ObnotiaUtilities.getNumberFromCSString(cellView.getAttributes().
												getAttribute(CSS.Attribute.PADDING_LEFT).toString());
			childRect.width = (childRect.width + leftMargin) + 1;
		}
		if(cellView.getAttributes().getAttribute(CSS.Attribute.PADDING_RIGHT) != null &&
		cellView.getAttributes().isDefined(CSS.Attribute.PADDING_RIGHT)) {
			int rightMargin = (int)ObnotiaUtilities.getNumberFromCSString(cellView.getAttributes().
												getAttribute(CSS.Attribute.PADDING_RIGHT).toString());
			childRect.width = (childRect.width + rightMargin) + 1;
		}
		if(cellView.getAttributes().getAttribute(CSS.Attribute.PADDING_TOP) != null &&
		cellView.getAttributes().isDefined(CSS.Attribute.PADDING_TOP)) {
			int rightMargin = (int)ObnotiaUtilities.getNumberFromCSString(cellView.getAttributes().
												getAttribute(CSS.Attribute.PADDING_TOP).toString());
		}	
		if(cellView.getAttributes().getAttribute(CSS.Attribute.PADDING_BOTTOM) != null &&
		cellView.getAttributes().isDefined(CSS.Attribute.PADDING_BOTTOM)) {
			int rightMargin = (int)ObnotiaUtilities.getNumberFromCSString(cellView.getAttributes().
												getAttribute(CSS.Attribute.PADDING_BOTTOM).toString());
		}	
		// The bottom margin adds its value plus 1 to the height. The top margin subtracts its
		// value and adds 1. Example: height 30, margin-bottom 2, margin-top 3 gives 33, then 31.
		if(cellView.getAttributes().getAttribute(CSS.Attribute.MARGIN_BOTTOM) != null &&
		cellView.getAttributes().isDefined(CSS.Attribute.MARGIN_BOTTOM)) {
			int rightMargin = (int)ObnotiaUtilities.getNumberFromCSString(cellView.getAttributes().
												getAttribute(CSS.Attribute.MARGIN_BOTTOM).toString());

			childRect.height = (childRect.height + rightMargin) + 1;
		}
		if(cellView.getAttributes().getAttribute(CSS.Attribute.MARGIN_TOP) != null &&
		cellView.getAttributes().isDefined(CSS.Attribute.MARGIN_TOP)) {
			int rightMargin = (int)ObnotiaUtilities.getNumberFromCSString(cellView.getAttributes().
												getAttribute(CSS.Attribute.MARGIN_TOP).toString());
			childRect.height = (childRect.height - rightMargin) + 1;
		}
		// The left margin narrows the width by its value less 1. Example: 110 with margin-left 3
		// gives 108.
		if(cellView.getAttributes().getAttribute(CSS.Attribute.MARGIN_LEFT) != null &&
		cellView.getAttributes().isDefined(CSS.Attribute.MARGIN_LEFT)) {
			int rightMargin = (int)ObnotiaUtilities.getNumberFromCSString(cellView.getAttributes().
												getAttribute(CSS.Attribute.MARGIN_LEFT).toString());
			childRect.width = (childRect.width - rightMargin) + 1;
		}	
		
		// The table-level border is drawn with height + 1 around the rectangle, and the method
		// returns, so per-side cell lines are drawn only when border_size is 0 or less.
		if(bw > 0) {
			if(bstyle.equals("inset")) {
				Color c = ObnotiaUtilities.getBorderColor(parentView.getElement(), parentView.getAttributes());
				border = new EtchedBorder(EtchedBorder.LOWERED,c.brighter(),c.darker());
			}
			else if(bstyle.equals("outset")) {
				Color c = getBorderColor(parentView.getAttributes());
				border = new EtchedBorder(EtchedBorder.RAISED,c.brighter(),c.darker());
			}
			else if(bstyle.equals("solid")) {
				Color c = getBorderColor(parentView.getAttributes());
				border = new LineBorder(c);
			}
			border.paintBorder(null, g, childRect.x, childRect.y, childRect.width, childRect.height + 1);
			return;
		}
		
		// Both insets come from the table element's box painter measured against the attached
		// view, truncated to int.
		int bottomMargin = 0;
		bottomMargin = (int)((HTMLDocument)getElement().getDocument()).
						getStyleSheet()
							.getBoxPainter(parentView.getElement().getAttributes()).getInset(SwingConstants.BOTTOM,
		getAttachedView());
		
		int topMargin = 0;
		topMargin = (int)((HTMLDocument)getElement().getDocument()).
						getStyleSheet()
							.getBoxPainter(parentView.getElement().getAttributes()).getInset(SwingConstants.TOP,
		getAttachedView());
		
		// The bottom line runs along the bottom edge, extended by the border width at both ends
		// and shifted up by difference. Example: x 10, y 50, width 100, height 20, difference 5,
		// border 1 gives a line from (9,65) to (111,65); "double" adds a second line at y 67.
		int bottomBorderWidth = getCellBottomBorderSize(cellView.getAttributes(), cellView.getElement());
		if(bottomBorderWidth > 0) {
			Stroke origStroke = ((Graphics2D) g).getStroke();
			g.setColor(ObnotiaUtilities.getBottomBorderColor(cellView.getElement(), cellView.getAttributes()));
			String style = getBottomBorderStyle(cellView.getAttributes());
			Stroke stroke = origStroke;
			// The side's style chooses a dashed, dotted or solid stroke of the border width; the
			// original stroke is restored after drawing.
			stroke = getBorderStroke(stroke, bottomBorderWidth, style);
			((Graphics2D)g).setStroke(stroke);
			((Graphics2D)g).drawLine(childRect.x - bottomBorderWidth, childRect.y - difference + childRect.height,
				childRect.x + childRect.width + bottomBorderWidth, childRect.y - difference + childRect.height);
			if(style.equals("double")) {
				((Graphics2D)g).drawLine(childRect.x, childRect.y - difference + childRect.height + 2 * bottomBorderWidth,
				childRect.x + childRect.width, childRect.y - difference + childRect.height + 2 * bottomBorderWidth);
			}
			((Graphics2D)g).setStroke(origStroke);
		}			   
		
		// The top line sits at y - difference; for "double" a second, unextended line is drawn 2 *
		// width above it.
		int topBorderWidth = getCellTopBorderSize(cellView.getAttributes(), cellView.getElement());
		if(topBorderWidth > 0) {
			Stroke origStroke = ((Graphics2D) g).getStroke();
			g.setColor(ObnotiaUtilities.getTopBorderColor(cellView.getElement(), cellView.getAttributes()));
			String style = getTopBorderStyle(cellView.getAttributes());
			Stroke stroke = origStroke;
			stroke = getBorderStroke(stroke, topBorderWidth, style);
			((Graphics2D)g).setStroke(stroke);
			((Graphics2D)g).drawLine(childRect.x - topBorderWidth, childRect.y - difference,
				childRect.x + childRect.width + topBorderWidth, childRect.y - difference);
			if(style.equals("double")) {
				((Graphics2D)g).drawLine(childRect.x, childRect.y - difference - 2 * topBorderWidth,
				childRect.x + childRect.width, childRect.y - difference - 2 * topBorderWidth);
			}
			((Graphics2D)g).setStroke(origStroke);
		}
		// The right line sits one border width right of the rectangle's right edge; "double" adds
		// a second one at two widths out.
		int rightBorderWidth = getCellRightBorderSize(cellView.getAttributes(), cellView.getElement());
		if(rightBorderWidth > 0) {	
			Stroke origStroke = ((Graphics2D) g).getStroke();
			g.setColor(ObnotiaUtilities.getRightBorderColor(cellView.getElement(), cellView.getAttributes()));
			String style = getRightBorderStyle(cellView.getAttributes());
			Stroke stroke = origStroke;
			stroke = getBorderStroke(stroke, rightBorderWidth, style);
			((Graphics2D)g).setStroke(stroke);
			((Graphics2D)g).drawLine(childRect.x + childRect.width + rightBorderWidth, childRect.y - difference,
				childRect.x + childRect.width + rightBorderWidth, childRect.y - difference + childRect.height);
			if(style.equals("double")) {
				((Graphics2D)g).drawLine(childRect.x + childRect.width + 2 * rightBorderWidth, childRect.y - difference,
				childRect.x + childRect.width + 2 * rightBorderWidth, childRect.y - difference + childRect.height);
			}
			((Graphics2D)g).setStroke(origStroke);
		}
		// The left line sits one border width left of x; "double" adds a second one at 2 * width
		// to the left.
		int leftBorderWidth = getCellLeftBorderSize(cellView.getAttributes(), cellView.getElement());
		if(leftBorderWidth > 0) {	
			String style  = getLeftBorderStyle(cellView.getAttributes());
			Stroke origStroke = ((Graphics2D) g).getStroke();
			g.setColor(ObnotiaUtilities.getLeftBorderColor(cellView.getElement(), cellView.getAttributes()));
			Stroke stroke = origStroke;
			stroke = getBorderStroke(stroke, leftBorderWidth, style);
			((Graphics2D)g).setStroke(stroke);
			((Graphics2D)g).drawLine(childRect.x - leftBorderWidth, childRect.y - difference,
					childRect.x - leftBorderWidth, childRect.y - difference + childRect.height);
			if(style.equals("double")) {
				((Graphics2D)g).drawLine(childRect.x - 2 * leftBorderWidth , childRect.y - difference,
				childRect.x - 2 * leftBorderWidth, childRect.y - difference + childRect.height);
			}
			((Graphics2D)g).setStroke(origStroke);
		}
	}
	
	/**
	 * Dash arrays for getBorderStroke: 2 units on and off for dotted, 7 units on and off for
	 * dashed.
	 */
	float[] dotted_dash = {2.0F};
	float[] dashed_dash = {7.0F};
	
	/**
	 * The stroke argument is replaced in every branch, so the result depends only on width and
	 * style. Any style other than "dashed" or "dotted", including "double" and "none", gets a
	 * plain solid stroke.
	 */
	public Stroke getBorderStroke(Stroke stroke, int borderWidth, String style) {
		if(style.equals("dashed")) {
			stroke = new BasicStroke(borderWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1.0f, dashed_dash, 0.0f);			
		}
		else if(style.equals("dotted")) {
			stroke = new BasicStroke(borderWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1.0f, dotted_dash, 0.0f);
		}
		else {
			stroke = new BasicStroke(borderWidth);
		}
		return stroke;
	}
	
	/**
	 * Uses border-color unless it is missing or literally "gray" (any case); otherwise it parses
	 * the border shorthand, and both remaining branches pick BORDER.
	 */
	public Color getBorderColor(AttributeSet attribs) {
		Object attribute_class;
		if(attribs.getAttribute(CSS.Attribute.BORDER_COLOR) != null &&
		!attribs.getAttribute(CSS.Attribute.BORDER_COLOR).toString().equalsIgnoreCase("gray")) {
			attribute_class = CSS.Attribute.BORDER_COLOR;
		}
		else if(attribs.getAttribute(CSS.Attribute.BORDER) != null) {
			attribute_class = CSS.Attribute.BORDER;
		}
		else {
			attribute_class = CSS.Attribute.BORDER;
		}
		return getColor(attribs, attribute_class); 
	}
	
	/**
	 * A border-top value is accepted unless getColor returned its Color.gray fallback object
	 * (compared by identity); otherwise the generic border-color or border shorthand decides.
	 */
	public Color getTopBorderColor(AttributeSet attribs) {
		Object attribute_class;
		Color color;
		if(attribs.getAttribute(CSS.Attribute.BORDER_TOP) != null) {
			attribute_class = CSS.Attribute.BORDER_TOP;
			if((color = getColor(attribs, attribute_class)) != Color.gray) {
				return color;
			}
		}
		if(attribs.getAttribute(CSS.Attribute.BORDER_COLOR) != null &&
		!attribs.getAttribute(CSS.Attribute.BORDER_COLOR).toString().equalsIgnoreCase("gray")) {
			attribute_class = CSS.Attribute.BORDER_COLOR;
		}
		else if(attribs.getAttribute(CSS.Attribute.BORDER) != null) {
			attribute_class = CSS.Attribute.BORDER;
		}
		else {
			attribute_class = CSS.Attribute.BORDER;
		}
		color = getColor(attribs, attribute_class);
		return color; 
	}
	
	/**
	 * Same fallback chain as the top color, starting from border-bottom.
	 */
	public Color getBottomBorderColor(AttributeSet attribs) {
		Object attribute_class;
		Color color;
		if(attribs.getAttribute(CSS.Attribute.BORDER_BOTTOM) != null) {
			attribute_class = CSS.Attribute.BORDER_BOTTOM;
			if((color = getColor(attribs, attribute_class)) != Color.gray) {
				return color;
			}
		}
		if(attribs.getAttribute(CSS.Attribute.BORDER_COLOR) != null &&
		!attribs.getAttribute(CSS.Attribute.BORDER_COLOR).toString().equalsIgnoreCase("gray")) {
			attribute_class = CSS.Attribute.BORDER_COLOR;
		}
		else if(attribs.getAttribute(CSS.Attribute.BORDER) != null) {
			attribute_class = CSS.Attribute.BORDER;
		}
		else {
			attribute_class = CSS.Attribute.BORDER;
		}
		color = getColor(attribs, attribute_class);
		return color; 
	}
	
	/**
	 * Same fallback chain as the top color, starting from border-right.
	 */
	public Color getRightBorderColor(AttributeSet attribs) {
		Object attribute_class;
		Color color;
		if(attribs.getAttribute(CSS.Attribute.BORDER_RIGHT) != null) {
			attribute_class = CSS.Attribute.BORDER_RIGHT;
			if((color = getColor(attribs, attribute_class)) != Color.gray) {
				return color;
			}
		}
		if(attribs.getAttribute(CSS.Attribute.BORDER_COLOR) != null &&
		!attribs.getAttribute(CSS.Attribute.BORDER_COLOR).toString().equalsIgnoreCase("gray")) {
			attribute_class = CSS.Attribute.BORDER_COLOR;
		}
		else if(attribs.getAttribute(CSS.Attribute.BORDER) != null) {
			attribute_class = CSS.Attribute.BORDER;
		}
		else {
			attribute_class = CSS.Attribute.BORDER;
		}
		color = getColor(attribs, attribute_class);
		return color; 
	}
	
	/**
	 * Same fallback chain as the top color, starting from border-left.
	 */
	public Color getLeftBorderColor(AttributeSet attribs) {
		Object attribute_class;
		Color color;
		if(attribs.getAttribute(CSS.Attribute.BORDER_LEFT) != null) {
			attribute_class = CSS.Attribute.BORDER_LEFT;
			if((color = getColor(attribs, attribute_class)) != Color.gray) {
				return color;
			}
		}
		if(attribs.getAttribute(CSS.Attribute.BORDER_COLOR) != null &&
		!attribs.getAttribute(CSS.Attribute.BORDER_COLOR).toString().equalsIgnoreCase("gray")) {
			attribute_class = CSS.Attribute.BORDER_COLOR;
		}
		else if(attribs.getAttribute(CSS.Attribute.BORDER) != null) {
			attribute_class = CSS.Attribute.BORDER;
		}
		else {
			attribute_class = CSS.Attribute.BORDER;
		}
		color = getColor(attribs, attribute_class);
		return color; 
	}
	
	/**
	 * Resolves a color from one attribute: a border-color value goes whole to the stylesheet
	 * parser; otherwise an "rgb(...)" part is cut out; otherwise the first space- or
	 * semicolon-separated token starting with "#" or naming one of the listed colors wins. A
	 * missing attribute or no match gives Color.gray.
	 */
	public Color getColor(AttributeSet attribs, Object attribute_class) {
		if(attribs.getAttribute(attribute_class) != null) {
			String wholeAttributeString = attribs.getAttribute(attribute_class).toString();
			
			if(attribute_class == CSS.Attribute.BORDER_COLOR) {
				return ((HTMLDocument)(parentView.getElement().getDocument())).getStyleSheet().stringToColor(wholeAttributeString);
			}
			// Example: "2px solid rgb(10,20,30)" yields the substring "rgb(10,20,30)", from the
			// first "rgb(" through the next ")".
			if(wholeAttributeString.indexOf("rgb(") != -1) {
				int start = wholeAttributeString.indexOf("rgb(");
				int end = wholeAttributeString.indexOf(")", start);
				
				return ((HTMLDocument)(parentView.getElement().getDocument())).getStyleSheet().stringToColor(wholeAttributeString.substring(start, end + 1));
			}
			
			// Example: "1px solid red" splits into "1px", "solid" and "red"; the case-insensitive
			// match on "Red" returns the stylesheet's color for "FF0000".
			StringTokenizer st = new StringTokenizer(wholeAttributeString, " ;");
			while(st.hasMoreTokens()) {
				String token = st.nextToken();
				if(token.startsWith("#")) {
					return ((HTMLDocument)(parentView.getElement().getDocument())).getStyleSheet().stringToColor(token);
				}
				else if(token.equalsIgnoreCase("Black")) {
					return ((HTMLDocument)(parentView.getElement().getDocument())).getStyleSheet().stringToColor("000000");
				}
				else if(token.equalsIgnoreCase("Silver")) {
					return ((HTMLDocument)(parentView.getElement().getDocument())).getStyleSheet().stringToColor("C0C0C0");
				}
				else if(token.equalsIgnoreCase("Gray")) {
					return ((HTMLDocument)(parentView.getElement().getDocument())).getStyleSheet().stringToColor("808080");
				}
				else if(token.equalsIgnoreCase("White")) {
					return ((HTMLDocument)(parentView.getElement().getDocument())).getStyleSheet().stringToColor("FFFFFF");
				}
				else if(token.equalsIgnoreCase("Maroon")) {
					return ((HTMLDocument)(parentView.getElement().getDocument())).getStyleSheet().stringToColor("800000");
				}
				else if(token.equalsIgnoreCase("Red")) {
					return ((HTMLDocument)(parentView.getElement().getDocument())).getStyleSheet().stringToColor("FF0000");
				}
				else if(token.equalsIgnoreCase("Purple")) {
					return ((HTMLDocument)(parentView.getElement().getDocument())).getStyleSheet().stringToColor("800080");
				}
				else if(token.equalsIgnoreCase("Fuchsia")) {
					return ((HTMLDocument)(parentView.getElement().getDocument())).getStyleSheet().stringToColor("FF00FF");
				}
				else if(token.equalsIgnoreCase("Green")) {
					return ((HTMLDocument)(parentView.getElement().getDocument())).getStyleSheet().stringToColor("008000");
				}
				else if(token.equalsIgnoreCase("Lime")) {
					return ((HTMLDocument)(parentView.getElement().getDocument())).getStyleSheet().stringToColor("00FF00");
				}
				else if(token.equalsIgnoreCase("Olive")) {
					return ((HTMLDocument)(parentView.getElement().getDocument())).getStyleSheet().stringToColor("808000");
				}
				else if(token.equalsIgnoreCase("Yellow")) {
					return ((HTMLDocument)(parentView.getElement().getDocument())).getStyleSheet().stringToColor("FFFF00");
				}
				else if(token.equalsIgnoreCase("Navy")) {
					return ((HTMLDocument)(parentView.getElement().getDocument())).getStyleSheet().stringToColor("000080");
				}
				else if(token.equalsIgnoreCase("Blue")) {
					return ((HTMLDocument)(parentView.getElement().getDocument())).getStyleSheet().stringToColor("0000FF");
				}
				else if(token.equalsIgnoreCase("Teal")) {
					return ((HTMLDocument)(parentView.getElement().getDocument())).getStyleSheet().stringToColor("008080");
				}
				else if(token.equalsIgnoreCase("Aqua")) {
					return ((HTMLDocument)(parentView.getElement().getDocument())).getStyleSheet().stringToColor("00FFFF");
				}
				else if(token.equalsIgnoreCase("Orange")) {
					return ((HTMLDocument)(parentView.getElement().getDocument())).getStyleSheet().stringToColor("FFA500");
				}
			}
			return Color.gray;
		}
		return Color.gray;
	}
	
	/**
	 * Checks the plain string key "border-top-style", then the border-top shorthand, then the
	 * general border attribute; the matching value is reduced to a keyword by getBorderStlyeValue.
	 */
	public String getTopBorderStyle(AttributeSet attribs) {
		Object attribute_class;
		if(attribs.getAttribute("border-top-style") != null) {
			attribute_class = "border-top-style";
		}
		else if(attribs.getAttribute(CSS.Attribute.BORDER_TOP) != null) {
			attribute_class = CSS.Attribute.BORDER_TOP;
		}
		else {
			attribute_class = CSS.Attribute.BORDER;
		}
		return getBorderStlyeValue(attribs, attribute_class); 
	}
	
	/**
	 * Same lookup order as the top style, for the bottom side.
	 */
	public String getBottomBorderStyle(AttributeSet attribs) {
		Object attribute_class;
		if(attribs.getAttribute("border-bottom-style") != null) {
			attribute_class = "border-bottom-style";
		}
		else if(attribs.getAttribute(CSS.Attribute.BORDER_BOTTOM) != null) {
			attribute_class = CSS.Attribute.BORDER_BOTTOM;
		}
		else {
			attribute_class = CSS.Attribute.BORDER;
		}
		return getBorderStlyeValue(attribs, attribute_class); 
	}
	
	/**
	 * Same lookup order as the top style, for the left side.
	 */
	public String getLeftBorderStyle(AttributeSet attribs) {
		Object attribute_class;
		if(attribs.getAttribute("border-left-style") != null) {
			attribute_class = "border-left-style";
		}
		else if(attribs.getAttribute(CSS.Attribute.BORDER_LEFT) != null) {
			attribute_class = CSS.Attribute.BORDER_LEFT;
		}
		else {
			attribute_class = CSS.Attribute.BORDER;
		}
		return getBorderStlyeValue(attribs, attribute_class); 
	}
	
	/**
	 * Same lookup order as the top style, for the right side.
	 */
	public String getRightBorderStyle(AttributeSet attribs) {
		Object attribute_class;
		if(attribs.getAttribute("border-right-style") != null) {
			attribute_class = "border-right-style";
		}
		else if(attribs.getAttribute(CSS.Attribute.BORDER_RIGHT) != null) {
			attribute_class = CSS.Attribute.BORDER_RIGHT;
		}
		else {
			attribute_class = CSS.Attribute.BORDER;
		}
		return getBorderStlyeValue(attribs, attribute_class); 
	}
	
	/**
	 * Returns the first keyword found by substring search, in the order shown, or "none" when the
	 * attribute is missing or no keyword appears. Example: "1px dotted #000" gives "dotted"; a
	 * value containing both "none" and "solid" gives "none".
	 */
	public String getBorderStlyeValue(AttributeSet attribs, Object attribute_class) { 
		if(attribs.getAttribute(attribute_class) == null) {
			return "none";
		}
		String border_width_str = attribs.getAttribute(attribute_class).toString();
		if(border_width_str.indexOf("none") != -1) {
			return "none";
		}
		if(border_width_str.indexOf("hidden") != -1) {
			return "hidden";
		}
		if(border_width_str.indexOf("dotted") != -1) {
			return "dotted";
		}
		if(border_width_str.indexOf("dashed") != -1) {
			return "dashed";
		}
		if(border_width_str.indexOf("solid") != -1) {
			return "solid";
		}
		if(border_width_str.indexOf("double") != -1) {
			return "double";
		}
		if(border_width_str.indexOf("groove") != -1) {
			return "groove";
		}
		if(border_width_str.indexOf("ridge") != -1) {
			return "ridge";
		}
		if(border_width_str.indexOf("inset") != -1) {
			return "inset";
		}
		if(border_width_str.indexOf("outset") != -1) {
			return "outset";
		}
		return "none";
	}
	
	public int getCellTopBorderSize(AttributeSet attribs, Element elem) {
		Object attribute_class;
		if(ObnotiaUtilities.getStyleSheetCSSValueForElement(elem, CSS.Attribute.BORDER_TOP_WIDTH) != null) {
			attribute_class = CSS.Attribute.BORDER_TOP_WIDTH;
		}
		else if(ObnotiaUtilities.getStyleSheetCSSValueForElement(elem, CSS.Attribute.BORDER_TOP) != null) {
			attribute_class = CSS.Attribute.BORDER_TOP;
		}
		else if(ObnotiaUtilities.getStyleSheetCSSValueForElement(elem, CSS.Attribute.BORDER_RIGHT_WIDTH) != null) {
			attribute_class = CSS.Attribute.BORDER_WIDTH;
		}
		else {
			attribute_class = CSS.Attribute.BORDER;
		}
		return getBorderThiknessValue(attribs, attribute_class, elem); 
	}
	
	/**
	 * Falls back from border-right-width to the border-right shorthand, then border-width, then
	 * border, picking the first that the element's stylesheet lookup defines; the width is parsed
	 * from that value.
	 */
	public int getCellRightBorderSize(AttributeSet attribs, Element elem) {
		Object attribute_class;
		if(ObnotiaUtilities.getStyleSheetCSSValueForElement(elem, CSS.Attribute.BORDER_RIGHT_WIDTH) != null) {
			attribute_class = CSS.Attribute.BORDER_RIGHT_WIDTH;
		}
		else if(ObnotiaUtilities.getStyleSheetCSSValueForElement(elem, CSS.Attribute.BORDER_RIGHT) != null) {
			attribute_class = CSS.Attribute.BORDER_RIGHT;
		}
		else if(ObnotiaUtilities.getStyleSheetCSSValueForElement(elem, CSS.Attribute.BORDER_WIDTH) != null) {
			attribute_class = CSS.Attribute.BORDER_WIDTH;
		}
		else {
			attribute_class = CSS.Attribute.BORDER;
		}
		return getBorderThiknessValue(attribs, attribute_class, elem); 
	}
	
	/**
	 * Same fallback order as the right size, for the left side.
	 */
	public int getCellLeftBorderSize(AttributeSet attribs, Element elem) {
		Object attribute_class;
		if(ObnotiaUtilities.getStyleSheetCSSValueForElement(elem, CSS.Attribute.BORDER_LEFT_WIDTH) != null) {
			attribute_class = CSS.Attribute.BORDER_LEFT_WIDTH;
		}
		else if(ObnotiaUtilities.getStyleSheetCSSValueForElement(elem, CSS.Attribute.BORDER_LEFT) != null) {
			attribute_class = CSS.Attribute.BORDER_LEFT;
		}
		else if(ObnotiaUtilities.getStyleSheetCSSValueForElement(elem, CSS.Attribute.BORDER_WIDTH) != null) {
			attribute_class = CSS.Attribute.BORDER_WIDTH;
		}
		else {
			attribute_class = CSS.Attribute.BORDER;
		}
		return getBorderThiknessValue(attribs, attribute_class, elem); 
	}
	
	/**
	 * Parses a width from the element's stylesheet value for the chosen attribute; the attribute
	 * must be a CSS.Attribute. A missing value gives 0.
	 */
	public int getBorderThiknessValue(AttributeSet attribs, Object attribute_class, Element elem) {
		Object css_border_width = ObnotiaUtilities.getStyleSheetCSSValueForElement(elem, (CSS.Attribute)attribute_class);
		if(css_border_width == null) {
			return 0;
		}
		String border_width_str = css_border_width.toString();
		// With a "pt" or "px" unit, the text before the unit is trimmed and its last
		// space-separated word parsed. Example: "solid 3pt" gives "solid 3", then "3", then 3;
		// "1px solid black" gives 1.
		if(border_width_str.indexOf("pt") != -1) {
			border_width_str = border_width_str.substring(0, border_width_str.indexOf("pt")).trim();
			
			if(border_width_str.indexOf(" ") != -1) {
				int indexOfSpace = border_width_str.lastIndexOf(" ");
				border_width_str = border_width_str.substring(indexOfSpace).trim(); 
			}
			
			try {
				return Integer.parseInt(border_width_str);
			}
			catch(Throwable thr) {}
		}
		else if(border_width_str.indexOf("px") != -1) {
			border_width_str = border_width_str.substring(0, border_width_str.indexOf("px")).trim();
			
			if(border_width_str.indexOf(" ") != -1) {
				int indexOfSpace = border_width_str.lastIndexOf(" ");
				border_width_str = border_width_str.substring(indexOfSpace).trim(); 
			}
			
			try {
				return Integer.parseInt(border_width_str);
			}
			catch(Throwable thr) {}
		}
		else {
			// Only reached when neither unit appears: thin gives 2, medium 5, thick 10 and solid
			// 4, checked in that order.
			if(border_width_str.indexOf("thin") != -1) {
				return 2;
			}
			if(border_width_str.indexOf("medium") != -1) {
				return 5;
			}
			if(border_width_str.indexOf("thick") != -1) {
				return 10;
			}
			if(border_width_str.indexOf("solid") != -1) {
				return 4;
			}
		}	
		// Last resort for a unit-less number such as "3"; any text that still fails to parse, such
		// as "1.5" left from "1.5px", gives 0.
		try {
			return Integer.parseInt(border_width_str);
		}
		catch(Throwable thr) {}
		return 0;
	}
	
	/**
	 * Same fallback order as the right size, for the bottom side: bottom width, bottom shorthand,
	 * border-width, then border.
	 */
	public int getCellBottomBorderSize(AttributeSet attribs, Element elem) {
		Object attribute_class;
		if(ObnotiaUtilities.getStyleSheetCSSValueForElement(elem, CSS.Attribute.BORDER_BOTTOM_WIDTH) != null) {
			attribute_class = CSS.Attribute.BORDER_BOTTOM_WIDTH;
		}
		else if(ObnotiaUtilities.getStyleSheetCSSValueForElement(elem, CSS.Attribute.BORDER_BOTTOM) != null) {
			attribute_class = CSS.Attribute.BORDER_BOTTOM;
		}
		else if(ObnotiaUtilities.getStyleSheetCSSValueForElement(elem, CSS.Attribute.BORDER_WIDTH) != null) {
			attribute_class = CSS.Attribute.BORDER_WIDTH;
		}
		else {
			attribute_class = CSS.Attribute.BORDER;
		}
		return getBorderThiknessValue(attribs, attribute_class, elem); 
	}
	
	/**
	 * Zero size on every axis keeps this view from taking layout space next to the table it
	 * follows.
	 */
	public int getWidth() {
		return 0;
	}
	
	public int getHeight() {
		return 0;
	}
	
	public float getMaximumSpan(int axis) {
	    return 0;
	}

	public float getMinimumSpan(int axis) {
	    return 0;
	}
	
	public float getPreferredSpan(int axis) {
		return 0;
	}
	
	/**
	 * Positions map through the attached table view with the same allocation and bias.
	 */
	public Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException {
		return parentView.modelToView(pos, a, b);
	}
	
	public float getAlignment(int axis) {
		return 0;
	}
	
	/**
	 * Delegates to parentView's second-to-last child, so parentView needs at least two children;
	 * with fewer the index is negative. The allocation computed on the next line is not kept, so
	 * the child receives the shape passed in.
	 */
	public int viewToModel(float x, float y, Shape shape, Position.Bias bias[]) {
		View child = parentView.getView(parentView.getViewCount() - 2);
  		parentView.getChildAllocation(parentView.getViewCount() - 2, shape);
  		return child.viewToModel(x, y, shape, bias);
	}
}

/*
 * Renders an HTML table cell in the editor as a vertical box. It caches the cell's style-sheet
 * attributes and paints the box through a cached CustomBoxPainter. After that it paints the
 * children, an optional light-gray outline and a translucent selection fill. VALIGN from the cell,
 * then from the row, then from CSS decides where the content sits vertically. When
 * HTMLEditor.jvm_version starts with "1.3", the vertical spans are derived from the children's
 * minimum spans.
 */
package obnotia.administration.editors;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.SystemColor;

import javax.swing.SizeRequirements;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.StyleSheet;

/**
 *
 * This class is an extension of <code>CustomLayoutBoxView</code>
 * for rendering <code>Table cells</code> in the 
 * HTML Editors.
 * The purpose of this class is to paint rectangle around cells, to render 
 * invisible cells and to handle <code>VALIGN</code> rendering in HTML Editor
 */
public class CustomTableCelView extends CustomLayoutBoxView{
  AttributeSet attr;
  StyleSheet sheet;
  AttributeSet oldElementAttributes;

  /**
   * When true, paint draws a light-gray rectangle around the cell even if the cell has no border
   * of its own.
   */
  boolean paintInvisibleCells=true;
  public void layout(int width,int height){
    super.layout(width,height);    
    
  }
  public AttributeSet getAttributes(){
    if(sheet == null) sheet = getStyleSheet();
  
    // Recomputes only on first use or when the element's attributes no longer equal the stored
    // copy, so later edits to the element are caught by comparison.
    if(attr == null || !oldElementAttributes.equals(getElement().getAttributes())){
      attr = sheet.getViewAttributes(this);
      oldElementAttributes = getElement().getAttributes().copyAttributes();
     }
      
    return attr;
  }
  
  CustomBoxPainter boxPainter;
  public void paint(Graphics g,Shape allocation){
    Rectangle a = (Rectangle)allocation;
    
    // The painter is rebuilt whenever the attribute set it was built from no longer equals the
    // current one, for example after a style change.
    if(boxPainter == null || !boxPainter.attr.equals(getAttributes()))
        boxPainter = new CustomBoxPainter(getAttributes(),getStyleSheet(),this);   

    boxPainter.paint(g,a.x, a.y, a.width, a.height,this);

    int n = getViewCount();
    // A failure in any child stops the remaining children from painting, but the outline, border
    // and selection fill below are still drawn.
    try{    
      for(int i=0;i<n;i++){
        View v = getView(i);
        v.paint(g,getChildAllocation(i, allocation));
      }
    }catch(Throwable thr){}

    if(paintInvisibleCells){
      g.setColor(Color.lightGray);
      g.drawRect(a.x,a.y,a.width,a.height);
    }
    
    ObnotiaUtilities.paintViewBorder(this,a,g);
    // Selection is drawn last, so the half-transparent highlight (alpha 125 of 255) covers the
    // content and borders of cells held in the document's selectedCells.
    if(((EditorHTMLDocument)getDocument()).selectedCells.contains(getElement())){
      g.setColor(selectionColor);
      g.fillRect(a.x,a.y,a.width,a.height);
      g.setPaintMode();
    }    
    
  }
  
  /**
   * Field initializers run in textual order, so these components of the system highlight color
   * must come before selectionColor, which uses them.
   */
  int red   = SystemColor.textHighlight.getRed();
  int green = SystemColor.textHighlight.getGreen();
  int blue = SystemColor.textHighlight.getBlue();
  
  Color selectionColor = new Color(red,green,blue,125);
  public CustomTableCelView(Element elem) {
    super(elem,View.Y_AXIS);    
  } 

  
  
  
  protected void layoutMajorAxis(int targetSpan, int axis, int[] offsets, int[] spans){
    super.layoutMajorAxis(targetSpan,axis,offsets,spans);
    
    int used = 0;
    int n = spans.length;
    for (int i = 0; i < n; i++) {
        used += spans[i];
    }
    
    int adjust=0;

    // A shift is computed only when the children leave free space. For example, targetSpan 100
    // with children totalling 40 gives adjust 30 for middle or no VALIGN, and 60 for bottom. It
    // gives 0 for top or any other value.
    if(used < targetSpan){
      // vertical alignment: the cell's VALIGN attribute first, then the row's,
      // then the CSS vertical-align property
      
      String valign = (String) getElement().getAttributes().getAttribute(HTML.Attribute.VALIGN);
                
      if(valign == null){
        AttributeSet rowAttr = getElement().getParentElement().getAttributes();
        valign = (String) rowAttr.getAttribute(HTML.Attribute.VALIGN);
        
        if(valign == null){
          Object valign_ = getAttributes().getAttribute(CSS.Attribute.VERTICAL_ALIGN);
          if(valign_!=null) valign = valign_.toString();
        }          
        
      }
      
      if(valign==null || valign.equals("middle")){

        adjust = (targetSpan - used)/2;
        
      }else if(valign.equals("bottom")){

        adjust = targetSpan - used;
        
      }else if(valign.equals("top")){

        adjust = 0;
        offsets[0] = 0;        

      }          
    
    }
    
    // The same adjust is added to every offset, which moves the whole block of children down
    // without changing their spacing.
    if(adjust != 0) {
    
      for (int i = 0; i < n; i++) {
        offsets[i] += adjust;
      }
        
    }    

  }
  
  
  
  protected SizeRequirements calculateMajorAxisRequirements(int axis, SizeRequirements r){
    SizeRequirements req = super.calculateMajorAxisRequirements(axis,r);
    
    // An unbounded maximum lets the parent layout give the cell more height than its content
    // needs, and layoutMajorAxis then places the content within that height.
    req.maximum = Integer.MAX_VALUE;
    
    // For that version string the vertical minimum becomes the plain sum of the children's minimum
    // spans, matching getMinimumSpan.
    if(axis==Y_AXIS && HTMLEditor.jvm_version.startsWith("1.3")){
      int minSpan=0;
      
      for(int i=0;i<getViewCount();i++)
        minSpan += getView(i).getMinimumSpan(axis);
      
      req.minimum=minSpan;
    }
    
    return req;
  }
  
  public float getMaximumSpan(int axis) {
    float max_span;
    max_span = super.getMaximumSpan(axis);
    if ( axis==Y_AXIS && HTMLEditor.jvm_version.startsWith("1.3") ){
      float min_span = getMinimumSpan(axis);
      if ( max_span < min_span )
        max_span = min_span;	
    }
    return max_span;
  }   
  
  public float getPreferredSpan(int axis) {
    float max_span;
    max_span = super.getPreferredSpan(axis);
    if ( axis==Y_AXIS && HTMLEditor.jvm_version.startsWith("1.3") ){
      float min_span = getMinimumSpan(axis);
      if ( max_span < min_span )
        max_span = min_span;
    }
    return max_span;
  }  
  
  
   public float getMinimumSpan(int axis) {

    if(axis==Y_AXIS && HTMLEditor.jvm_version.startsWith("1.3")){      

      float minSpan = 0;
      for(int i=0;i<getViewCount();i++) minSpan+= getView(i).getMinimumSpan(axis);
      return minSpan;

    }

    return super.getMinimumSpan(axis);     
  }  
  
  protected SizeRequirements calculateMinorAxisRequirements(int axis,SizeRequirements r) {
    SizeRequirements rv = super.calculateMinorAxisRequirements(axis,r);
    int n = getViewCount();
    int min = 0;

    for(int i=0;i<n;i++){
      View v = getView(i);
      min = Math.max((int)v.getMinimumSpan(axis),min);
    }
    
    // The minimum width is capped at the widest child's minimum. If the superclass asks for 200
    // and the widest child needs 150, the cell reports 150; a smaller superclass value such as 100
    // is kept.
    rv.minimum = Math.min(rv.minimum,min);
    return rv;
  }
  
}

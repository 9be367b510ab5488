/*
 * Box view for custom XML tags that creates a button labelled "Custom TAG" as its component and
 * otherwise paints as its superclass does.
 */
package obnotia.administration.editors;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.JButton;
import javax.swing.text.Element;

public class CustomBlockXMLTagView extends CustomLayoutBoxView 
{
    public CustomBlockXMLTagView(Element el, int axis)
    {
        super(el, axis);
    }
    
    protected Component createComponent()
	{
		// The attributes are read but not used, so every element gets an identical new button.
		getElement().getAttributes();
		JButton comp = new JButton ("Custom TAG");
		return comp;
	}
    
    public void paint(Graphics g, Shape allocation)
    {
        Rectangle alloc = (allocation instanceof Rectangle) ? (Rectangle)allocation :allocation.getBounds();
        
        super.paint(g, allocation);
    }
}

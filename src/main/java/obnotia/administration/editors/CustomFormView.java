/*
 * Draws a form element as a block view and adds a dashed black rectangle around its allocation
 * after the children are painted. Layout offsets that fail in the superclass are reported as 0
 * instead of propagating.
 */
package obnotia.administration.editors;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;

import javax.swing.text.Element;

public class CustomFormView extends CustomBlockView {

	public CustomFormView(Element elem, int axis) {
		super(elem, axis);
	}
	
	/**
	 * Dash pattern of 10 on and 10 off, shared by every instance.
	 */
	static float dash1[] = { 10.0f };
	static BasicStroke dashed = new BasicStroke( 1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dash1, 0.0f );
	
	public void paint( Graphics g, Shape allocation ) {
		if( isVisible() == false ) {
			return;
		}
		// The allocation is expected to be a Rectangle; any other Shape throws ClassCastException.
		Rectangle a = ( Rectangle )allocation;
		super.paint( g, a );
		if( g instanceof Graphics2D ) {
			// Draw a dashed border around the form
			Stroke stroke = ( ( Graphics2D )g ).getStroke();
			( ( Graphics2D )g ).setStroke( dashed );
			g.setColor( Color.black );
			g.drawRect( a.x, a.y, a.width, a.height );
			( ( Graphics2D )g ).setStroke( stroke );
		}
	}
	
	/**
	 * Any exception from the block layout yields offset 0, so painting and layout carry on.
	 */
	public int getOffset( int axis, int childIndex ) {
		try {
			return super.getOffset( axis, childIndex );
		} catch( Exception e ) {
			return 0;
		}
	}
	
}

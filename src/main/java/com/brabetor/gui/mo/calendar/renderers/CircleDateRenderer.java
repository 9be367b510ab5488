/*
 * Marks a date cell with an ellipse inset 2 pixels per side, filled or outlined by the fill flag,
 * then restores the graphics color.
 */
package com.brabetor.gui.mo.calendar.renderers;

import java.awt.Color;
import java.awt.Graphics;

public class CircleDateRenderer extends AbstractDateRenderer {
	public void paint(Graphics graphics) {
		Color oldColor = graphics.getColor();
		graphics.setColor(color);
		if (isFill)
			graphics.fillOval(2, 2, getWidth() - 4, getHeight() - 4);
		else
			graphics.drawOval(2, 2, getWidth() - 4, getHeight() - 4);
		graphics.setColor(oldColor);
	}
}

/*
 * Marks a date cell with a rectangle inset 1 pixel per side, filled or outlined by the fill flag,
 * then restores the graphics color.
 */
package com.brabetor.gui.mo.calendar.renderers;

import java.awt.Color;
import java.awt.Graphics;

public class RectangleDateRenderer extends AbstractDateRenderer {
	public void paint(Graphics graphics) {
		Color oldColor = graphics.getColor();
		graphics.setColor(color);
		if (isFill)
			graphics.fillRect(1, 1, getWidth() - 2, getHeight() - 2);
		else
			graphics.drawRect(1, 1, getWidth() - 2, getHeight() - 2);
		graphics.setColor(oldColor);
	}
}

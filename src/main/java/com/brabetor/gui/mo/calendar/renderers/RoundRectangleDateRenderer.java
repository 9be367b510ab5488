/*
 * Marks a date cell with a rectangle whose corners are rounded with 10-pixel arcs, inset 1 pixel
 * per side, filled or outlined by the fill flag.
 */
package com.brabetor.gui.mo.calendar.renderers;

import java.awt.Color;
import java.awt.Graphics;

public class RoundRectangleDateRenderer extends AbstractDateRenderer {
	public void paint(Graphics graphics) {
		Color oldColor = graphics.getColor();
		graphics.setColor(color);
		if (isFill)
			graphics.fillRoundRect(1, 1, getWidth() - 2, getHeight() - 2, 10, 10);
		else
			graphics.drawRoundRect(1, 1, getWidth() - 2, getHeight() - 2, 10, 10);
		graphics.setColor(oldColor);
	}
}

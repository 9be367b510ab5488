/*
 * Marks a date cell with two diagonal lines in the set color, 3 pixels in from each corner,
 * ignoring the fill flag.
 */
package com.brabetor.gui.mo.calendar.renderers;

import java.awt.Color;
import java.awt.Graphics;

public class CrossDateRenderer extends AbstractDateRenderer {
	public void paint(Graphics graphics) {
		Color oldColor = graphics.getColor();
		graphics.setColor(color);
		graphics.drawLine(3, 3, getWidth() - 3, getHeight() - 3);
		graphics.drawLine(getWidth() - 3, 3, 3, getHeight() - 3);
		graphics.setColor(oldColor);
	}
}

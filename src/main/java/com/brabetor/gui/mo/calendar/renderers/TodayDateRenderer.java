/*
 * Fills the cell with a fixed translucent rounded rectangle (alpha 125 of 255), inset 1 pixel,
 * ignoring the inherited color and fill flag.
 */
package com.brabetor.gui.mo.calendar.renderers;

import java.awt.Color;
import java.awt.Graphics;

public class TodayDateRenderer extends AbstractDateRenderer {
	private static final Color COLOR_TODAY = new Color(245, 120, 76, 125);

	public void paint(Graphics graphics) {
		Color oldColor = graphics.getColor();
		graphics.setColor(COLOR_TODAY);
		graphics.fillRoundRect(1, 1, getWidth() - 2, getHeight() - 2, 10, 10);
		graphics.setColor(oldColor);
	}
}

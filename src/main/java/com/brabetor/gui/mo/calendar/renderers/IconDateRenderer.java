package com.brabetor.gui.mo.calendar.renderers;

import java.awt.Graphics;

import javax.swing.ImageIcon;

public class IconDateRenderer extends AbstractDateRenderer {
	private final ImageIcon icon;

	public IconDateRenderer(ImageIcon icon) {
		this.icon = icon;
	}

	public void paint(Graphics graphics) {
		double resizeCoeff = 1D;
		// Scales down only, never up; each of the icon's sides is compared with the matching side
		// of the cell, e.g. a 32-pixel icon in a 20-pixel cell gives 0.625.
		if (icon.getIconWidth() > getWidth() || icon.getIconHeight() > getHeight())
			resizeCoeff = Math.min((double) getWidth() / icon.getIconWidth(),
					(double) getHeight() / icon.getIconHeight());
		int width = (int) Math.round(icon.getIconWidth() * resizeCoeff);
		int height = (int) Math.round(icon.getIconHeight() * resizeCoeff);
		// The centring offsets use integer division before rounding, so an odd leftover drops its
		// half pixel.
		graphics.drawImage(icon.getImage(), Math.round((getWidth() - width) / 2),
				Math.round((getHeight() - height) / 2), width,
				height, this);
	}
}

/*
 * Draws a wrapped icon with the timeLine resource image painted over it at the same origin, and
 * reports the larger width and height of the two images.
 */
package com.brabetor.client.classification.mo.utils;

import com.brabetor.resources.IconsResource;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class TimeLineCompositeIcon extends ImageIcon {

	private final ImageIcon icon;
	private final ImageIcon timeLineIcon;

	public  TimeLineCompositeIcon(ImageIcon icon) {
		// The superclass holds the wrapped image, while painting and sizing go through the two
		// fields.
		super(icon.getImage());
		this.icon = icon;
		timeLineIcon = IconsResource.getImageIcon("timeLine");
	}

	@Override
	public synchronized void paintIcon(Component c, Graphics g, int x, int y) {		
		icon.paintIcon(c, g, x, y);
		timeLineIcon.paintIcon(c, g, x, y);
	}

	@Override
	public int getIconHeight() {
		return Math.max(icon.getIconHeight(), timeLineIcon.getIconHeight());
	}

	@Override
	public int getIconWidth() {
		return Math.max(icon.getIconWidth(), timeLineIcon.getIconWidth());
	}
	
	/**
	 * Returns the wrapped icon without the overlay.
	 */
	public Icon getIcon() {
		return icon;
	}
}

/*
 * Base panel for date-cell markers: subclasses override paint using the shared color and fill
 * flag, and the one instance serves both as the cell renderer and, through getIcon, as a small
 * icon.
 */
package com.brabetor.gui.mo.calendar.renderers;

import com.standbysoft.component.date.swing.DateRenderer;
import com.standbysoft.component.date.swing.JMonth;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.Date;

import javax.swing.Icon;
import javax.swing.JPanel;

public abstract class AbstractDateRenderer extends JPanel implements DateRenderer {
	protected Color color = Color.BLACK;
	protected boolean isFill = false;

	public void setColor(Color color) {
		this.color = color;
	}

	public void setFillMode(boolean isFill) {
		this.isFill = isFill;
	}

	/**
	 * Returns this same panel for every date, so what is drawn depends only on the color and fill
	 * mode set beforehand.
	 */
	public Component getDateRendererComponent(JMonth jMonth, Date date) {
		return this;
	}

	public Icon getIcon() {
		return new Icon() {
			public int getIconHeight() {
				return 16;
			}

			public int getIconWidth() {
				return 16;
			}

			public void paintIcon(Component component, Graphics graphics, int x, int y) {
				int size = component.getHeight();
				Dimension oldSize = AbstractDateRenderer.this.getSize();
				int deltaTranslate = 2;
				graphics.translate(deltaTranslate, deltaTranslate);
				// Sizes the panel to the host component's height less 2 pixels per side, e.g. a
				// height of 20 gives 16x16 drawn at offset 2,2; translation and size are both
				// undone afterwards.
				AbstractDateRenderer.this.setSize(size - deltaTranslate * 2, size - deltaTranslate * 2);
				AbstractDateRenderer.this.paint(graphics);
				graphics.translate(-deltaTranslate, -deltaTranslate);
				AbstractDateRenderer.this.setSize(oldSize);
			}
		};
	}
}

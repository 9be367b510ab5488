/*
 * Paints the day-of-month number centered in the cell in the panel's foreground color;
 * getDateRendererComponent must store a date before paint runs, since getTextDate reads it.
 */
package com.brabetor.gui.mo.calendar.renderers;

import com.standbysoft.component.date.swing.JMonth;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Calendar;
import java.util.Date;

public class RegularDateRenderer extends AbstractDateRenderer {
	private Date date;

	@Override
	public Component getDateRendererComponent(JMonth jMonth, Date date) {
		this.date = date;
		return this;
	}

	public void paint(Graphics graphics) {
		Color oldColor = graphics.getColor();
		graphics.setColor(getForeground());
		FontMetrics fontMetrics = graphics.getFontMetrics(graphics.getFont());
		int width = fontMetrics.stringWidth(getTextDate());
		// Centers horizontally by the text width and vertically by the font's line height, adding
		// the ascent because drawString takes the baseline as y.
		graphics.drawString(getTextDate(), (getWidth() - width) / 2, (getHeight() - fontMetrics.getHeight()) / 2 + fontMetrics.getAscent());
		graphics.setColor(oldColor);
	}

	private String getTextDate() {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return "" + cal.get(Calendar.DAY_OF_MONTH);
	}
}

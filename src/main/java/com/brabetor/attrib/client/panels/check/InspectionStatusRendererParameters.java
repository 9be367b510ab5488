/*
 * Supplies a table-cell style whose background colour is read from an integer status value in the
 * configured field of each object.
 */
package com.brabetor.attrib.client.panels.check;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.renderers.Style;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

class InspectionStatusRendererParameters implements RendererParameters {

	private final Field statusField;

	/**
	 * Background colours: status 3 is red, status 2 is orange, and any other non-null value except
	 * -1 is green.
	 */
	private static final Color CUSTOMISED_GREEN = new Color(86, 216, 67);
	private static final Color CUSTOMISED_ORANGE = new Color(254, 113, 52);
	private static final Color CUSTOMISED_RED = new Color(254, 20, 20);

	InspectionStatusRendererParameters(final Field statusField) {
		this.statusField = statusField;
	}

	/**
	 * A new Style is built per call, and it reads the status from mo each time the background is
	 * asked for.
	 */
	public Style getStyle(final ManagedObject mo) {
		return new Style() {

			public Color getForegroundColor(final boolean selected) {
				return null;
			}

			public Color getBackgroundColor() {
				// The cast assumes the field holds an Integer. Null and -1 both give light gray,
				// while a value such as 5 falls through to green.
				final Integer statusField = (Integer) mo.get(InspectionStatusRendererParameters.this.statusField);
				if (statusField == null) {
					return Color.lightGray;
				}
				if (Integer.valueOf(-1).equals(statusField)) {
					return Color.lightGray;
				}
				if (Integer.valueOf(3).equals(statusField)) {
					return CUSTOMISED_RED;
				}
				if (Integer.valueOf(2).equals(statusField)) {
					return CUSTOMISED_ORANGE;
				}
				return CUSTOMISED_GREEN;
			}

			public int getFontStyle() {
				return Font.PLAIN;
			}

			public Color getSelectedBackgroundColor() {
				return null;
			}

			// Selected cells get a one-pixel red line border whatever the status.
			public Border getCellSelectionBorder() {
				return BorderFactory.createLineBorder(Color.RED, 1);
			}

			public boolean isFullyFilled() {
				return false;
			}

		};
	}
}

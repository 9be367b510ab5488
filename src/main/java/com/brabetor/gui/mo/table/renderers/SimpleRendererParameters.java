/*
 * RendererParameters with colours and boldness fixed at construction, so every row gets the same
 * look.
 */
package com.brabetor.gui.mo.table.renderers;

import com.brabetor.core.mo.ManagedObject;

import java.awt.Color;
import java.awt.Font;

import javax.swing.border.Border;

public class SimpleRendererParameters implements RendererParameters {
	private final Color foreground;
	private final Color background;
	private final boolean isBold;

	public SimpleRendererParameters(Color foreground, Color background, boolean isBold) {
		this.foreground = foreground;
		this.background = background;
		this.isBold = isBold;
	}

	@Override
	public Style getStyle(ManagedObject mo) {
		// A new anonymous Style is made on each call, and mo is ignored. Each one reads the final
		// fields, so all rows match.
		return new Style() {
			@Override
			public Color getForegroundColor(boolean isSelected) {
				// Same colour selected or not, unlike Style.BLUE_BOLD.
				return foreground;
			}

			@Override
			public Color getBackgroundColor() {
				return background;
			}

			@Override
			public int getFontStyle() {
				// isBold true gives Font.BOLD, false gives Font.PLAIN. No italic option exists
				// here.
				return isBold ? Font.BOLD : Font.PLAIN;
			}

			@Override
			public Color getSelectedBackgroundColor() {
				return null;
			}

			@Override
			public Border getCellSelectionBorder() {
				return null;
			}

			@Override
			public boolean isFullyFilled() {
				// Returns false, unlike the shared constants in Style and DeletedTableStyle, which
				// all return true.
				return false;
			}

		};
	}

}

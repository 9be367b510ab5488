/*
 * Per-cell rendering style: foreground by selection state, background, font style as a
 * java.awt.Font constant, selected background, selection border, and whether the cell is fully
 * filled. It also holds shared constants: NULL, which sets only plain font and full fill, and bold
 * blue and bold red variants.
 */
package com.brabetor.gui.mo.table.renderers;

import java.awt.Color;
import java.awt.Font;

import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public interface Style {
	/**
	 * Neutral default: every colour and the border are null, the font is plain, and the fill is
	 * full. RendererParameters.NULL returns this style.
	 */
	Style NULL = new Style() {
		@Override
		public Color getForegroundColor(boolean isSelected) {
			return null;
		}

		@Override
		public Color getBackgroundColor() {
			return null;
		}

		@Override
		public int getFontStyle() {
			return Font.PLAIN;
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
			return true;
		}
	};

	public static final Style BLUE_BOLD = new Style() {

		@Override
		public Color getForegroundColor(boolean isSelected) {
			// Switches to white when selected, for example a selected row shows white bold text
			// instead of blue.
			return isSelected ? Color.WHITE : Color.BLUE;
		}

		@Override
		public Color getBackgroundColor() {
			return null;
		}

		@Override
		public int getFontStyle() {
			return Font.BOLD;
		}

		@Override
		public Color getSelectedBackgroundColor() {
			return null;
		}

		@Override
		public Border getCellSelectionBorder() {
			// Builds a new one-pixel empty border on every call instead of sharing one instance.
			return new EmptyBorder(1, 1, 1, 1);
		}

		@Override
		public boolean isFullyFilled() {
			return true;
		}

	};

	public static final Style RED_BOLD = new Style() {

		@Override
		public Color getForegroundColor(boolean isSelected) {
			// Stays red even when the cell is selected, unlike BLUE_BOLD.
			return Color.RED;
		}

		@Override
		public Color getBackgroundColor() {
			return null;
		}

		@Override
		public int getFontStyle() {
			return Font.BOLD;
		}

		@Override
		public Color getSelectedBackgroundColor() {
			return null;
		}

		@Override
		public Border getCellSelectionBorder() {
			return new EmptyBorder(1, 1, 1, 1);
		}

		@Override
		public boolean isFullyFilled() {
			return true;
		}

	};

	Color getForegroundColor(boolean isSelected);

	Color getBackgroundColor();

	/**
	 * Expected to be a Font style constant such as Font.PLAIN, Font.BOLD or Font.ITALIC, as every
	 * implementation shown returns.
	 */
	int getFontStyle();

	Color getSelectedBackgroundColor();

	Border getCellSelectionBorder();

	boolean isFullyFilled();
}

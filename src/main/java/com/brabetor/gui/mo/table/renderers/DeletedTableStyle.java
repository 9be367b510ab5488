/*
 * Fixed style for deleted rows: gray italic text whether selected or not, no background, selection
 * background or selection border of its own, and a full fill.
 */
package com.brabetor.gui.mo.table.renderers;

import java.awt.Color;
import java.awt.Font;

import javax.swing.border.Border;

public class DeletedTableStyle implements Style {

	/**
	 * The only instance, since the constructor is private.
	 */
	public static final DeletedTableStyle STYLE = new DeletedTableStyle();

	private DeletedTableStyle() {
		// singleton
	}

	@Override
	public Color getForegroundColor(boolean isSelected) {
		return Color.GRAY;
	}

	@Override
	public Color getBackgroundColor() {
		return null;
	}

	@Override
	public int getFontStyle() {
		return Font.ITALIC;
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

}

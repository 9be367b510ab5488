/*
 * Supplies the background colours for the HTML table rows: one per field, and one for subtitle
 * rows. A null colour means the row gets no bgColor attribute.
 */
package com.brabetor.gui.mo.html;

import com.brabetor.core.metamodel.Field;

import java.awt.Color;

public interface StyleProvider {

	/**
	 * The default gives plain field rows and a lightened grey for subtitles.
	 */
	public StyleProvider NULL = new StyleProvider() {

		@Override
		public Color getColor(Field field) {
			return null;
		}

		@Override
		public Color getSubTitleColor() {
			return Color.GRAY.brighter();
		}
	};

	public Color getColor(Field field);

	public Color getSubTitleColor();

}

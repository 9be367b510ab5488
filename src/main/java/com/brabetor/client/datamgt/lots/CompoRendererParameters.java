/*
 * Styles table rows for composition objects. Each row's underlying id is read from the field that
 * GroupUtils picks for the object type, then looked up in the id map given at construction. Rows
 * with no match are drawn in grey italics. Background, selection background and border return null
 * so the defaults are used.
 */
package com.brabetor.client.datamgt.lots;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.renderers.Style;
import com.brabetor.metamodel.param.GroupUtils;

import java.awt.Color;
import java.awt.Font;
import java.util.Map;

import javax.swing.border.Border;

final class CompoRendererParameters implements RendererParameters {
	private final ObjectType compoObjectType;
	private final Map underlyingMoByIds;

	
	CompoRendererParameters(ObjectType compoObjectType, Map underlyingMoByIds) {
		this.compoObjectType = compoObjectType;
		this.underlyingMoByIds = underlyingMoByIds;
	}

	@Override
	public Style getStyle(final ManagedObject compoMo) {
		// The id is cast to Integer, so the map needs Integer keys to match; an id that is not in
		// the map leaves underlyingMo null.
		Integer underlyingId = (Integer) compoMo.get((Field) GroupUtils.getSpecificUnderlyingField(compoObjectType));
		final ManagedObject underlyingMo = (ManagedObject) underlyingMoByIds.get(underlyingId);
		// The style captures this lookup once, so later changes to the map do not alter a style
		// that has already been returned.
		Style style = new Style() {
			@Override
			public Color getForegroundColor(boolean _selected) {
				// Selection wins: a selected row with no match is drawn white, not grey.
				if (_selected) {
					return Color.WHITE;
				}
				if (underlyingMo == null) {
					return Color.GRAY;
				}
				return Color.BLACK;
			}
			
			@Override
			public Color getBackgroundColor() {
				return null; // couleur par défaut
			}
			
			@Override
			public boolean isFullyFilled() {
				return true;
			}

			@Override
			public int getFontStyle() {
				if (underlyingMo == null) {
					return Font.ITALIC;
				}
				return Font.PLAIN;
			}
			
			@Override
			public Color getSelectedBackgroundColor() {
				return null; // couleur par défaut
			}
			
			@Override
			public Border getCellSelectionBorder() {
				return null; // bordure par défaut
			}
		};
		return style;
	}

}

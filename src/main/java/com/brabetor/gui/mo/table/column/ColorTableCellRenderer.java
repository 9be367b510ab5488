/*
 * Paints one cell of a managed-object table from the Style that the renderer parameters give for
 * the row's object. updateTableCellRendererComponent sets the text colour, resets the component,
 * and then either fills the whole cell or shows a small colour swatch icon. It then applies the
 * font and, for a focused cell, an optional border. Fill colours fall back from the style's
 * colour, to the new-or-updated state of the object in the mo set, to the inherited colorProvider
 * defaults.
 */
package com.brabetor.gui.mo.table.column;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.renderers.Style;
import com.brabetor.gui.mo.utils.AbstractJMoTableCellRenderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.border.Border;

/**
 * Classe de rendu des cellules d'une JMoTable
 */
class ColorTableCellRenderer extends AbstractJMoTableCellRenderer {

	private final RendererParameters rendererParams;
	private final MoSet moSet;

	ColorTableCellRenderer(RendererParameters rendererParams, MoSet moSet, boolean diffentiateEditedObject) {
		super(diffentiateEditedObject);
		this.rendererParams = rendererParams;
		this.moSet = moSet;
	}

	Style getStyle(ManagedObject managedObject) {
		return rendererParams.getStyle(managedObject);
	}

	@Override
	protected void updateTableCellRendererComponent(final ManagedObject managedObject,
													final Component component,
													final boolean isSelected,
													final boolean hasFocus) {
		// Looked up once and reused by every step below, so all parts of the cell come from the
		// same Style.
		Style style = getStyle(managedObject);

		//Gestion de la couleur des ecritures
		super.setForeground(retrieveForegroundColor(style, isSelected));

		// Partie Rectangle de couleur
		resetComponent(component, isSelected, style.isFullyFilled());

		if (style.isFullyFilled()) {
			Color backgroundColor = retrieveBackgroundColor(managedObject, style, isSelected);
			component.setBackground(backgroundColor);
			super.setBackground(backgroundColor);
		} else {
			drawSmallColorRect(component, style);
		}

		/** Gestion du font du texte */
		component.setFont(retrieveFont(style, component));

		//Si cellule selectionnee et bordure de selection specifiee
		Border cellSelectionBorder = style.getCellSelectionBorder();
		// The border is replaced only for the focused cell and only when the style supplies one;
		// otherwise the border set by the base class stays.
		if (hasFocus && cellSelectionBorder != null) {
			super.setBorder(cellSelectionBorder);
		}

	}

	private void resetComponent(Component component, boolean isSelected, boolean isFullyFilled) {
		if (isFullyFilled) {
			if (component instanceof JLabel jlabel) {
				jlabel.setIcon(null);
			}
		} else {
			// In swatch mode a selected cell gets the standard selection colours behind the icon;
			// an unselected cell gets a null background, which in AWT means it inherits the
			// parent's background.
			if (isSelected) {
				component.setBackground(colorProvider.getSelectedBgColor());
				component.setForeground(colorProvider.getSelectedFgColor());
			} else {
				component.setBackground(null);
			}
		}
	}

	private void drawSmallColorRect(Component component, Style style) {
		if (component instanceof JLabel jLabel) {

			Color backgroundColor = style.getBackgroundColor();
			// No style colour means no swatch, and the old icon is cleared rather than left in
			// place.
			if (backgroundColor == null) {
				jLabel.setIcon(null);
				return;
			}

			// The 30x10 image gets a gradient in the inner 28x8 area starting at (1,1).
			// drawRect(0,0,29,9) then outlines the outer one-pixel ring in gray, covering pixels
			// 0..29 by 0..9.
			BufferedImage image = new BufferedImage(30, 10, BufferedImage.TYPE_INT_ARGB);
			GradientPaint gradientPaint = new GradientPaint(0.0f, 0.0f, backgroundColor, 30.0f, 10.0f, backgroundColor.brighter());
			Graphics2D g2D = image.createGraphics();
			g2D.setPaint(gradientPaint);
			g2D.fillRect(1, 1, 28, 8);
			g2D.setColor(Color.GRAY);
			g2D.drawRect(0, 0, 29, 9);
			g2D.dispose();

			jLabel.setIcon(new ImageIcon(image));
		}
	}

	/**
	 * Selected and unselected branches follow the same order: the style colour first, then the
	 * new-or-updated colour if the mo set reports the key as new or updated, then the default
	 * colour.
	 */
	private Color retrieveBackgroundColor(ManagedObject managedObject, Style style, boolean isSelected) {
		if (isSelected) {
			Color color = style.getSelectedBackgroundColor();
			if (color != null) {
				return color;
			}
			if (moSet.isNew(managedObject.getKey()) || moSet.isUpdated(managedObject.getKey())) {
				return colorProvider.getSelectedNewMoBgColor();
			}
			return colorProvider.getSelectedBgColor();
		}
		Color color = style.getBackgroundColor();
		if (color != null) {
			return color;
		}
		if (moSet.isNew(managedObject.getKey()) || moSet.isUpdated(managedObject.getKey())) {
			return colorProvider.getNewMoBackground();
		}
		return colorProvider.getDefaultBgColor();
	}

	private Color retrieveForegroundColor(Style style, boolean isSelected) {
		Color color = style.getForegroundColor(isSelected);
		if (color != null) {
			// An explicit style colour is brightened on selected rows, while the provider colours
			// are used as given.
			if (isSelected) {
				return color.brighter();
			}
			return color;
		}

		if (isSelected) {
			return colorProvider.getSelectedFgColor();
		} else {
			return colorProvider.getDefaultFgColor();
		}

	}

	/**
	 * Only a style of exactly BOLD (1) or ITALIC (2) is kept. Any other value, including
	 * BOLD|ITALIC (3), produces a plain font.
	 */
	private Font retrieveFont(Style style, Component component) {
		int fontStyle = style.getFontStyle();
		if (fontStyle == Font.BOLD || fontStyle == Font.ITALIC) {
			return component.getFont().deriveFont(fontStyle);
		} else {
			return component.getFont().deriveFont(Font.PLAIN);
		}
	}
}

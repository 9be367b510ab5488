/*
 * Supplies one fixed tree icon, chosen when the renderer is built, for every managed object,
 * whatever its selection, expansion or leaf state. Font and text color are always null.
 */
package com.brabetor.client.components.renderer;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.resources.IconsResource;

import java.awt.Color;
import java.awt.Font;

import javax.swing.ImageIcon;

public class IconItemRenderer implements JMoTreeBuilder.ItemRenderer{
	private final String key;
	
	/**
	 * Each constant holds the resource key that is passed to IconsResource.getImageIcon.
	 */
	public static enum Icons{
		PORTFOLIO("tree.Portfolio"),
		TEMPLATE("effectOverrideTemplate"),
		FIA_DATA_CONTROL("fiaDataControlSetting");
		
		final String key;
		
		Icons(String key){
			this.key = key;
		}

		public String getKey() {
			return key;
		}
	}
	
	public IconItemRenderer(Icons iconKey) {
		this.key = iconKey.getKey();
	}

	@Override
	public ImageIcon getIcon(ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
		// The icon is looked up again on every call, always with the same key.
		return IconsResource.getImageIcon(key);
	}

	@Override
	public Font getFont(Font defaultFont, ManagedObject managedObject, boolean selected, boolean expanded,
			boolean leaf) {
		return null;
	}

	@Override
	public Color getTextColor(ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
		return null;
	}
	
}

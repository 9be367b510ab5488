/*
 * Chooses tree icons, fonts and text colors by matching each managed object's type. DIFormatType
 * objects get the format icon, or the lock icon and light gray text when their read-only flag is
 * set. StreamsType and StreamsSectionType objects get the package icon and a bold font. Any other
 * type gets null from each method.
 */
package com.brabetor.client.di.format;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.metamodel.di.DIFormatType;
import com.brabetor.resources.IconsResource;

import java.awt.Color;
import java.awt.Font;

import javax.swing.ImageIcon;

public class DIRenderer implements JMoTreeBuilder.ItemRenderer {

	private static final ImageIcon FORMAT_ICON = IconsResource.getImageIcon("di.format");
	private static final ImageIcon PACKAGE_ICON = IconsResource.getImageIcon("package");
	private static final ImageIcon LOCK_ICON = IconsResource.getImageIcon("user_account_lock");

	public ImageIcon getIcon(ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
		if (DIFormatType.INSTANCE.equals(managedObject.getObjectType())) {
			// Boolean.TRUE.equals treats a null flag the same as false, so only an explicit true
			// shows the lock icon.
			if (Boolean.TRUE.equals(managedObject.get(DIFormatType.IS_READ_ONLY))) {
				return LOCK_ICON;
			}
			return FORMAT_ICON;
		} else if (StreamsType.INSTANCE.equals(managedObject.getObjectType())) {
			return PACKAGE_ICON;
		} else if (StreamsSectionType.INSTANCE.equals(managedObject.getObjectType())) {
			return PACKAGE_ICON;
		}
		return null;
	}

	public Font getFont(Font defaultFont, ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
		if (StreamsType.INSTANCE.equals(managedObject.getObjectType())) {
			// Keeps the default font's name and size and changes only the style to bold.
			return new Font(defaultFont.getName(), Font.BOLD, defaultFont.getSize());
		} else if (StreamsSectionType.INSTANCE.equals(managedObject.getObjectType())) {
			return new Font(defaultFont.getName(), Font.BOLD, defaultFont.getSize());
		}
		return null;
	}

	public Color getTextColor(ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
		if (DIFormatType.INSTANCE.equals(managedObject.getObjectType())
				&& Boolean.TRUE.equals(managedObject.get(DIFormatType.IS_READ_ONLY))) {
			return Color.lightGray;
		}
		return null;
	}
}

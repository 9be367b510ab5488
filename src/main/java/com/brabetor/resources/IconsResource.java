/*
 * Loads Swing icons through a shared Resource for the ICONS bundle, registered with LocaleManager
 * on class load, whose values are classpath paths to image files.
 */
package com.brabetor.resources;

import com.brabetor.LocaleManager;

import javax.swing.ImageIcon;

import org.jetbrains.annotations.PropertyKey;

public class IconsResource {

	public static final String ICONS_BUNDLE = "com.brabetor.resources.properties.ICONS";
	public static final Resource ICON_RES = new Resource(ICONS_BUNDLE);

	static {
		LocaleManager.getInstance().addResource(ICON_RES);
		ICON_RES.setLocale(LocaleManager.getInstance().getCurrentLocal());
	}

	private IconsResource() {
	}

	public static ImageIcon getImageIcon(@PropertyKey(resourceBundle = ICONS_BUNDLE) String key) {
		return ICON_RES.getImageIcon(key);
	}
}

/*
 * Wraps one shared Resource for the GUI bundle, registered with LocaleManager when the class loads
 * so that locale switches reload it; static methods test for, read and format its texts.
 */
package com.brabetor.gui;

import com.brabetor.LocaleManager;
import com.brabetor.resources.Resource;

import java.util.Locale;

import org.jetbrains.annotations.PropertyKey;

public class GUIResource {
	public static final String GUI_RESSOURCE = "com.brabetor.resources.properties.GUI";
	public static final Resource GUI = new Resource(GUI_RESSOURCE);

	static {
		LocaleManager.getInstance().addResource(GUI);
		GUI.setLocale(LocaleManager.getInstance().getCurrentLocal());
	}

	private GUIResource() {
	}

	/**
	 * Asks the bundle directly, so unlike getGuiString a missing key yields false instead of the
	 * key itself.
	 */
	public static boolean hasGuiString(@PropertyKey(resourceBundle = GUI_RESSOURCE) String name) {
		return GUI.hasResource(name);
	}

	public static String getGuiString(@PropertyKey(resourceBundle = GUI_RESSOURCE) String name) {
		return GUI.getString(name);
	}

	public static String getMessage(@PropertyKey(resourceBundle = GUI_RESSOURCE) String name, Object... keys) {
		return GUI.getMessage(name, keys);
	}

	public static Resource getResource(Locale locale) {
		return new Resource(GUI_RESSOURCE, locale);
	}
}

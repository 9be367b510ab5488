/*
 * Holds one process-wide GUIApplication in a static field; getMainApplication returns null until
 * setMainApplication is called.
 */
package com.brabetor.gui;

public class GuiApplicationMainFrame {

	private static GUIApplication mainApplication = null;

	private GuiApplicationMainFrame() {
	}

	public static void setMainApplication(final GUIApplication guiApplication) {
		mainApplication = guiApplication;
	}

	public static GUIApplication getMainApplication() {
		return mainApplication;
	}

}

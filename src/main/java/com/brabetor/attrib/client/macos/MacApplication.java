/*
 * Sets the application name through system properties. On macOS it also reaches
 * com.apple.eawt.Application by reflection, so nothing here refers to that class at compile time.
 * Dock image, badge, menu and attention requests all go through invoke, which does nothing on
 * other systems. init builds an instance named "B-One", sets the dock image and adds a "Dev" badge
 * when the internal version is a dev build. Reflection failures are wrapped in
 * IllegalStateException.
 */
package com.brabetor.attrib.client.macos;

import com.brabetor.bfw.VersionManager;
import com.brabetor.resources.IconsResource;

import java.awt.Image;
import java.awt.PopupMenu;
import java.lang.reflect.Method;

public class MacApplication {

	public static void init() {
		MacApplication application = new MacApplication("B-One");
		application.setDockIconImage(IconsResource.getImageIcon("b-one.appli.128").getImage());

		if (VersionManager.init().internalVersion().isDev()) {
			application.setDockIconBadge("Dev");
		}
	}

	private Object eawtApplication;
	private Class<?> eawtApplicationClass;

	public MacApplication(final String applicationName) {
		// Both properties are set before the OS check, so they are set on every platform.
		System.setProperty("com.apple.mrj.application.apple.menu.about.name", applicationName);
		System.setProperty("apple.awt.application.name", applicationName);

		if (!Utils.isMacOs()) {
			return;
		}

		try {
			this.eawtApplicationClass = Class.forName("com.apple.eawt.Application");
			final Method getApplicationMethod = this.eawtApplicationClass.getMethod("getApplication");
			this.eawtApplication = getApplicationMethod.invoke(null);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public void setDockIconBadge(final String label) {
		invoke("setDockIconBadge", String.class, label);
	}

	public void setDockIconImage(final Image image) {
		invoke("setDockIconImage", Image.class, image);
	}

	public void setDockMenu(final PopupMenu popupMenu) {
		invoke("setDockMenu", PopupMenu.class, popupMenu);
	}

	public void requestUserAttention(boolean value) {
		invoke("requestUserAttention", boolean.class, value);
	}

	private void invoke(final String methodName, final Class<?> parameterTypes, final Object value) {
		// Off macOS the two reflection fields are never assigned, so this early return is what
		// keeps them from being used while null.
		if (!Utils.isMacOs()) {
			return;
		}

		try {
			// Looks up a one-argument method; for requestUserAttention the boolean.class type must
			// match the primitive parameter exactly.
			Method method = this.eawtApplicationClass.getMethod(methodName, parameterTypes);
			method.invoke(this.eawtApplication, value);
		} catch (final Exception e) {
			throw new IllegalStateException(e);
		}
	}
}

/*
 * Menu action that shows the release notes, choosing their source from the application's public
 * version. For some versions it opens a hosted online page. For the others it opens a PDF served
 * under the current server URL. The command name is stored only so the menu framework can read it
 * back.
 */
package com.brabetor.attrib.client.menus.functors;

import com.brabetor.bfw.VersionManager;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.GUIApplication;
import com.brabetor.gui.menus.ActionFunctor;
import com.brabetor.gui.util.SystemPlatformUtil;

import java.awt.event.ActionListener;
import java.util.Objects;

import javax.swing.Icon;

/**
 * Opens the "WhatsNew" document
 */
public class WhatsNew implements ActionFunctor {

	private String commandName;

	public static WhatsNew init() {
		return new WhatsNew();
	}

	@Override
	public void setCommandName(final String commandName) {
		this.commandName = commandName;
	}

	@Override
	public String getCommandName() {
		return this.commandName;
	}

	@Override
	public void execute(ManagedObject unitRight, ManagedObject screenCode, Icon actionIcon,
			GUIApplication application, ActionListener actionListener) {
		displayWhatsNewDocument();
	}

	/**
	 * Public and static so it can be called outside a menu action; execute simply delegates here.
	 */
	public static void displayWhatsNewDocument() {
		if (isContinuousDeliveryVersion()) {
			SystemPlatformUtil.displayURL(
					"https://docs.vendor.example/release-notes/whats-new");
		}
		else {
			// requireNonNull makes a missing context fail at once with a NullPointerException,
			// before any URL is built.
			String serverURL = Objects.requireNonNull(ATRInternalFrame.getBOneContext()).getServerURL();
			SystemPlatformUtil.displayURL(serverURL + "/brabetor-documentation/B-One_WhatsNew.pdf");
		}
	}

	private static boolean isContinuousDeliveryVersion() {
		// The check is by string prefix: "19.2.4" and "20.1" give false, so the PDF is used, while
		// "21.0" gives true and the online page opens. Because only the prefix is compared,
		// "19.20" also matches "19.2".
		final String version = VersionManager.init().publicVersion().getVersion();
		final boolean isNonContinuousDeliveryVersion = version.startsWith("19.2") || version.startsWith("20.1");
		return !isNonContinuousDeliveryVersion;
	}

}

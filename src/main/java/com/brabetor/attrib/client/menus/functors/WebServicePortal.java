/*
 * Menu action that opens the web services welcome page in the system browser. The page address is
 * built from the server URL held in the shared ATRInternalFrame context when the action runs. The
 * command name is stored only so the menu framework can read it back.
 */
package com.brabetor.attrib.client.menus.functors;

import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.GUIApplication;
import com.brabetor.gui.menus.ActionFunctor;
import com.brabetor.gui.util.SystemPlatformUtil;

import java.awt.event.ActionListener;

import javax.swing.Icon;

/**
 * Opens the WebPortal
 */
public class WebServicePortal implements ActionFunctor {

	private String commandName;

	public static WebServicePortal init() {
		return new WebServicePortal();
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
	public void execute(final ManagedObject unitRight, final ManagedObject screenCode, final Icon actionIcon,
			final GUIApplication application, final ActionListener actionListener) throws Exception {

		// The server URL is read at execution time, so it follows whichever server the current
		// context points to.
		String serverURL = ATRInternalFrame.getBOneContext().getServerURL();
		// The appended path starts with a slash, so the server URL must not end with one;
		// otherwise the link contains a double slash.
		SystemPlatformUtil.displayURL(serverURL + "/brabetor-ws/welcome.jsp");
	}

}

/*
 * Menu action that lays out all open internal frames side by side by delegating to the application
 * singleton. It also stores the command name that the menu framework sets and reads back.
 */
package com.brabetor.attrib.client.menus.functors;

import com.brabetor.attrib.client.DataAttribApplicationImpl;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.GUIApplication;
import com.brabetor.gui.menus.ActionFunctor;

import java.awt.event.ActionListener;

import javax.swing.Icon;

public class Tile implements ActionFunctor {

	public static final String ACTION_COMMAND_KEY_TILE = "tile-command";
	private String commandName;

	public static Tile init() {
		return new Tile();
	}

	@Override
	public void setCommandName(String commandName) {
		this.commandName = commandName;
	}

	@Override
	public String getCommandName() {
		return commandName;
	}

	@Override
	public void execute(ManagedObject unitRight, ManagedObject screenCode, Icon actionIcon, GUIApplication application,
			ActionListener actionListener) throws Exception {
		// Works through DataAttribApplicationImpl.getInstance() rather than the application
		// argument, so it assumes that singleton is the running application.
		DataAttribApplicationImpl.getInstance().tileAllInternalFrames();
	}
}

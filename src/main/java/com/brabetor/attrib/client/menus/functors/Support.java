/*
 * Menu action that, when executed, asks the platform to open the user's mail application addressed
 * to the product support mailbox. Like the other functors, it stores the command name that the
 * menu framework sets and reads back.
 */
package com.brabetor.attrib.client.menus.functors;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.GUIApplication;
import com.brabetor.gui.menus.ActionFunctor;
import com.brabetor.gui.util.SystemPlatformUtil;

import java.awt.event.ActionListener;

import javax.swing.Icon;

public class Support implements ActionFunctor {

	/**
	 * Whatever setCommandName last stored; it stays null until the framework calls the setter.
	 */
	private String commandName;

	public static Support init() {
		return new Support();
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
		// Every execute argument is ignored, and any exception from the platform call propagates
		// to the caller.
		SystemPlatformUtil.openMailApplication("product.support@vendor.example");
	}

}

/*
 * Immutable holder of the label, tooltip, help text and icon that an action shows.
 */
package com.brabetor.gui.action;

import javax.swing.ImageIcon;

/**
 * Information necessary for an action (JButton, JMenuItem, etc..) : label, tooltip, help, icon.
 *
 */
public class ActionInfo {
	private final String label;
	private final String tooltip;
	private final String helpDescription;
	private final ImageIcon icon;

	/**
	 * Package-private, so code outside this package obtains instances through
	 * ActionInfoBuilder.get.
	 */
	ActionInfo(String label, String tooltip, String helpDescription, ImageIcon icon) {
		this.label = label;
		this.tooltip = tooltip;
		this.helpDescription = helpDescription;
		this.icon = icon;
	}

	public String getLabel() {
		return label;
	}

	public String getTooltip() {
		return tooltip;
	}

	public String getHelpDescription() {
		return helpDescription;
	}

	public ImageIcon getIcon() {
		return icon;
	}
}

/*
 * Fluent builder around one JTabbedPane: initHorizontal puts the tabs on top, initVertical on the
 * left. Each add appends a tab and returns the builder, and setDisabled and setToolTip act on the
 * tab added last, so they must follow the add they refer to. Unless withSettingName is false, add
 * also sets the component's name to the tab text.
 */
package com.brabetor.gui;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;

public class GuiTabbedPanelBuilder {

	private final JTabbedPane jTabbedPane;

	public static GuiTabbedPanelBuilder initHorizontal() {
		return new GuiTabbedPanelBuilder(false);
	}

	public static GuiTabbedPanelBuilder initVertical() {
		return new GuiTabbedPanelBuilder(true);
	}

	private GuiTabbedPanelBuilder(final boolean vertical) {
		jTabbedPane = new JTabbedPane(vertical ? JTabbedPane.LEFT : JTabbedPane.TOP);
	}

	public GuiTabbedPanelBuilder add(final String text, final JComponent component) {
		return add(text, null, component);
	}

	public GuiTabbedPanelBuilder add(final String text, final JComponent component, boolean withSettingName) {
		return add(text, null, component, withSettingName);
	}

	public GuiTabbedPanelBuilder add(final String text, final ImageIcon icon, final JComponent component) {
		return add(text, icon, component, true);
	}

	public GuiTabbedPanelBuilder add(final String text, final ImageIcon icon, final JComponent component, boolean withSettingName) {
		jTabbedPane.addTab(text, icon, component);
		if (withSettingName) {
			component.setName(text);
		}
		return this;
	}

	public GuiTabbedPanelBuilder setDisabled() {
		jTabbedPane.setEnabledAt(getCurrentIndex(), false);
		return this;
	}

	public GuiTabbedPanelBuilder setToolTip(final String toolTip) {
		jTabbedPane.setToolTipTextAt(getCurrentIndex(), toolTip);
		return this;
	}

	/**
	 * Index of the most recently added tab, or -1 while the pane has no tabs.
	 */
	public int getCurrentIndex() {
		return jTabbedPane.getTabCount() - 1;
	}

	public JTabbedPane getPanel() {
		return jTabbedPane;
	}
}

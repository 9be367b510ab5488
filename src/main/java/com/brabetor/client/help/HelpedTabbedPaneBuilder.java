/*
 * Builds a HelpedTabbedPane tab by tab. Each add forwards the tab to a GuiTabbedPanelBuilder, then
 * records the help id under the index that builder reports as current, so map keys line up with
 * tab positions. getHelpedTabbedPane hands this same map instance to the pane rather than a copy.
 */
package com.brabetor.client.help;

import com.brabetor.gui.GuiTabbedPanelBuilder;

import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

public class HelpedTabbedPaneBuilder {
	private final GuiTabbedPanelBuilder guiTabbedPanelBuilder;
	private final Map<Integer, String> helpdIdByIndex = new HashMap<>();
	private final String module;

	private HelpedTabbedPaneBuilder(boolean vertical, final String module) {
		this.module = module;
		guiTabbedPanelBuilder = vertical ? GuiTabbedPanelBuilder.initVertical() : GuiTabbedPanelBuilder.initHorizontal();

	}

	public static HelpedTabbedPaneBuilder initHorizontal(final String module) {
		return new HelpedTabbedPaneBuilder(false, module);
	}

	public static HelpedTabbedPaneBuilder initVertical(final String module) {
		return new HelpedTabbedPaneBuilder(true, module);
	}

	public HelpedTabbedPaneBuilder add(final String text, final ImageIcon icon, final JComponent component, final String helpId) {
		guiTabbedPanelBuilder.add(text, icon, component);
		// The index is read after the forwarding add, so the key is whatever index the tab builder
		// reports once this tab is in place.
		helpdIdByIndex.put(guiTabbedPanelBuilder.getCurrentIndex(), helpId);
		return this;
	}

	public HelpedTabbedPaneBuilder add(final String text, final JComponent component, final String helpId) {
		// Defaults withSettingName to true.
		return add(text, component, helpId, true);
	}

	public HelpedTabbedPaneBuilder add(final String text, final JComponent component, final String helpId, final boolean withSettingName) {
		guiTabbedPanelBuilder.add(text, component, withSettingName);
		helpdIdByIndex.put(guiTabbedPanelBuilder.getCurrentIndex(), helpId);
		return this;
	}

	public HelpedTabbedPaneBuilder add(final String text, final JComponent component) {
		guiTabbedPanelBuilder.add(text, component);
		// Tabs added without an id map to an empty string, so the provider returns the bare screen
		// code for them.
		helpdIdByIndex.put(guiTabbedPanelBuilder.getCurrentIndex(), "");
		return this;
	}

	public HelpedTabbedPane getHelpedTabbedPane() {
		// Tabs added after this call still write into the map this pane holds.
		return new HelpedTabbedPane(guiTabbedPanelBuilder.getPanel(), helpdIdByIndex, module);

	}
}

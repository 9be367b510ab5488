/*
 * Pairs a Swing tabbed pane with a help-context provider whose help id follows the selected tab.
 * On every call the provider looks up the selected index in the index-to-id map, so it reflects
 * the current selection and any later change to that same map instance.
 */
package com.brabetor.client.help;

import com.brabetor.core.util.StringUtils;
import com.brabetor.help.HelpContextIDProvider;

import java.util.Map;

import javax.swing.JTabbedPane;

public class HelpedTabbedPane {
	private final JTabbedPane tabbedPane;
	private final HelpContextIDProvider helpContextIDProvider;

	private final Map<Integer, String> helpdIdByIndex;

	public HelpedTabbedPane(final JTabbedPane tabbedPane, final Map<Integer, String> helpdIdByIndex, final String module) {
		this.tabbedPane = tabbedPane;
		this.helpdIdByIndex = helpdIdByIndex;
		this.helpContextIDProvider = new HelpContextIDProvider() {
			@Override
			public String getCurrentHelpID(String currentScreenCode) {
				final int selectedIndex = tabbedPane.getSelectedIndex();
				final String helpId = helpdIdByIndex.get(selectedIndex);

				// Screen code "ACC" with tab id "tab2" yields "ACC_tab2"; an id that StringUtils
				// treats as empty leaves just "ACC".
				if (StringUtils.isEmptyString(helpId)) {
					return currentScreenCode;
				} else {
					return currentScreenCode + "_" + helpId;
				}
			}

			@Override
			public String getModule() {
				return module;
			}
		};
	}

	public JTabbedPane getTabbedPane() {
		return tabbedPane;
	}

	public HelpContextIDProvider getHelpContextIDProvider() {
		return helpContextIDProvider;
	}

	public Map<Integer, String> getHelpdIdByIndex() {
		return helpdIdByIndex;
	}
}

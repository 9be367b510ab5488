/*
 * Collects tabs and left toolbar actions, then builds a TreeTabbedPane from them, adding the tabs
 * in the order they were registered.
 */
package com.brabetor.gui.mo.table.treetabbed;

import com.brabetor.gui.mo.table.treetable.JTreeTableScrollPane;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

public class TreeTabbedPaneBuilder
{
	private final List<Tab> tabs = new ArrayList<>();
	private final List<Action> leftActions = new ArrayList<>();
	private final JTreeTableScrollPane treeTableWithFixedLeft;

	public TreeTabbedPaneBuilder(JTreeTableScrollPane treeTableWithFixedLeft)
	{
		this.treeTableWithFixedLeft = treeTableWithFixedLeft;
	}

	public TreeTabbedPaneBuilder addTab(JComponent component, String buttonText, String toolTip, ImageIcon icon)
	{
		tabs.add(new Tab(component, buttonText, toolTip, icon));
		return this;
	}

	/**
	 * Each call builds a new pane from the collected lists, which are kept; actions reach the
	 * constructor before any tab is added.
	 */
	public TreeTabbedPane get()
	{
		TreeTabbedPane treeTabbedPane = new TreeTabbedPane(treeTableWithFixedLeft, leftActions);

		for(Tab tab : tabs)
		{
			treeTabbedPane.addTab(tab.panel, tab.buttonText, tab.toolTip, tab.icon);
		}
		return treeTabbedPane;
	}

	/**
	 * Actions go onto the left tree toolbar and each widens the initial divider by 50 pixels.
	 */
	public TreeTabbedPaneBuilder addLeftActions(Action action)
	{
		leftActions.add(action);
		return this;
	}

	/**
	 * Holds one addTab call's arguments until get() replays them.
	 */
	private static class Tab
	{
		final JComponent panel;
		final String buttonText;
		private final String toolTip;
		final ImageIcon icon;

		private Tab(JComponent panel, String buttonText, String toolTip, ImageIcon icon)
		{
			this.panel = panel;
			this.buttonText = buttonText;
			this.toolTip = toolTip;
			this.icon = icon;
		}
	}
}

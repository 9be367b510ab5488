/*
 * Shows a tree table with a fixed first column as a horizontal split: the left side holds the
 * fixed tree column under a toolbar, and the right side is a card panel whose default card is the
 * rest of the table, with further cards added through addTab. Radio-style tab buttons placed on
 * the left toolbar switch the cards. The two scroll panes share one vertical scroll bar so tree
 * rows and table rows stay aligned. The button listeners keep one button marked at a time by
 * setting each TabButton's flag and text color.
 */
package com.brabetor.gui.mo.table.treetabbed;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.mo.Key;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.mo.table.treetable.JMoTreeTable;
import com.brabetor.gui.mo.table.treetable.JTreeTableScrollPane;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.table.JTableHeader;

public class TreeTabbedPane extends JSplitPane
{
	/**
	 * Card name of the results panel, also used as the results button text and the panel's
	 * component name.
	 */
	static final String TABLE = ATRResource.getString("results");

	private final JMoTreeTable leftTable;
	private final JMoTreeTable rightTable;
	private final JToolBar tableToolbar = new JToolBar();
	private JToolBar leftTreeToolbar;
	private final CardLayout cardLayout = new CardLayout();
	private final JPanel rightCardPanel = new JPanel(cardLayout);
	private final JPanel tabButtonPanel;
	private final List<TabButton> otherTabButtons = new ArrayList<TabButton>();
	private final TabButton showTableButton;
	private final ButtonGroup buttonGroup = new ButtonGroup();
	private JScrollPane rightScrollPane;
	private JScrollPane leftScrollPane;
	private final JTreeTableScrollPane resultTreeTable;

	/**
	 * Requires a scroll pane with a fixed left table, else throws InvalidCodeException. Steps are
	 * ordered: leftTreeToolbar must be set before createLeftPanel places it, and both table panels
	 * must be built before their scroll panes are linked.
	 */
	public TreeTabbedPane(JTreeTableScrollPane treeTableWithFixedLeft, List<Action> leftActions)
	{
		super(JSplitPane.HORIZONTAL_SPLIT);
		resultTreeTable = treeTableWithFixedLeft;
		showTableButton = new TabButton(TABLE, ATRResource.getString("view.results"), IconsResource.getImageIcon("tree.tabbed.result"), true);

		if(treeTableWithFixedLeft.getLeftTable() == null)
		{
			throw new InvalidCodeException("TreeTabbedPane works only with JTreeTableScrollPane wich has first column fixed !!!");
		}

		setOneTouchExpandable(false);
		setContinuousLayout(true);
		setDividerSize(2);
		setBorder(BorderFactory.createEmptyBorder());

		rightTable = initTable(treeTableWithFixedLeft.getRightTable());
		leftTable = initTable(treeTableWithFixedLeft.getLeftTable());

		leftTreeToolbar = treeTableWithFixedLeft.getDefaultTreeToolBar();

		// Extra actions follow a separator; each button takes the action's Name value as its
		// component name when one is present.
		if(!leftActions.isEmpty())
		{
			leftTreeToolbar.addSeparator();
			for(Action action : leftActions)
			{
				JButton button = leftTreeToolbar.add(action);
				Object nvObj = action.getValue("Name");
				if(nvObj != null)
				{
					button.setName(StringUtils.toString(nvObj));
				}
			}
		}

		rightCardPanel.add(createRightTablePanel(), TABLE);
		tabButtonPanel = createTabPanel();
		leftTreeToolbar.add(tabButtonPanel);
		add(createLeftPanel(), "left");
		add(rightCardPanel, "right");
		resizeHeaders(leftTable, rightTable);
		// The right scroll pane takes the left pane's vertical bar, so scrolling either side
		// scrolls both tables.
		rightScrollPane.setVerticalScrollBar(leftScrollPane.getVerticalScrollBar());
		// Widens the left side by 50 pixels per action; e.g. two actions put the divider at 300.
		setDividerLocation(200 + leftActions.size() * 50);
	}

	private JMoTreeTable initTable(JMoTreeTable table)
	{
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		table.setBorder(BorderFactory.createEmptyBorder());
		return table;
	}

	public JToolBar getRightTableToolbar()
	{
		return tableToolbar;
	}

	/**
	 * Appends actions to the scroll pane's default tree toolbar, then re-adds the tab buttons so
	 * they stay at its end; unlike the constructor it adds no separator and sets no button names.
	 */
	public void setLeftActions(Action... actions)
	{
		leftTreeToolbar = resultTreeTable.getDefaultTreeToolBar();

		for(Action action : actions)
		{
			leftTreeToolbar.add(action);
		}
		leftTreeToolbar.add(tabButtonPanel);
	}

	private JPanel createLeftPanel()
	{
		JPanel leftPanel = new JPanel(new BorderLayout());
		leftPanel.add(leftTreeToolbar, BorderLayout.NORTH);
		leftScrollPane = new JScrollPane(leftTable);
		leftPanel.add(leftScrollPane, BorderLayout.CENTER);
		return leftPanel;
	}

	private JPanel createRightTablePanel()
	{
		JPanel tablePanel = new JPanel(new BorderLayout());
		tablePanel.setName(TABLE);
		tablePanel.add(tableToolbar, BorderLayout.NORTH);
		rightScrollPane = new JScrollPane(rightTable);
		tablePanel.add(rightScrollPane, BorderLayout.CENTER);
		return tablePanel;
	}

	/**
	 * Gives both headers the taller of the two preferred heights while keeping their own widths,
	 * so the header rows line up; e.g. heights 22 and 30 both become 30.
	 */
	private void resizeHeaders(JMoTreeTable treeTable, JMoTreeTable jTable)
	{
		JTableHeader leftTableHeader = treeTable.getTableHeader();
		JTableHeader rightTableHeader = jTable.getTableHeader();
		int height = (int) Math.max(leftTableHeader.getPreferredSize().getHeight(), rightTableHeader.getPreferredSize().getHeight());
		leftTableHeader.setPreferredSize(new Dimension((int) leftTableHeader.getPreferredSize().getWidth(), height));
		rightTableHeader.setPreferredSize(new Dimension((int) rightTableHeader.getPreferredSize().getWidth(), height));
	}

	private JPanel createTabPanel()
	{
		JPanel tabButtonPanel = new JPanel(new GridBagLayout());
		// Showing results marks the results button, clears every other tab button, and gives the
		// right pane the left pane's scroll bar again to restore linked scrolling.
		showTableButton.addActionListener(e ->
			{
				cardLayout.show(rightCardPanel, TABLE);
				showTableButton.setSelected(true);

				for(TabButton otherTabButton : otherTabButtons)
				{
					otherTabButton.setSelected(false);
				}

				rightScrollPane.setVerticalScrollBar(leftScrollPane.getVerticalScrollBar());
			});

		Insets insets = new Insets(0, 1, 0, 1);
		// Glue in grid column 0 takes all spare width and pushes the buttons to the right end; the
		// results button sits in column 1.
		tabButtonPanel.add(Box.createGlue(), new GridBagConstraints(0, 0, 1, 1, 1.0d, 1.0d, GridBagConstraints.EAST, GridBagConstraints.BOTH, insets, 0, 0));
		tabButtonPanel.add(showTableButton, new GridBagConstraints(1, 0, 1, 1, 0.0d, 0.0d, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		return tabButtonPanel;
	}

	/**
	 * Adds a card and its button and returns this for chaining; buttonName serves as the card key,
	 * the button name and the component name.
	 */
	public TreeTabbedPane addTab(JComponent component, String buttonName, String toolTip, ImageIcon icon)
	{
		TabButton tabButton = new TabButton(buttonName, toolTip, icon, false);
		tabButton.setName(buttonName);
		component.setName(buttonName);
		// Only the added tab buttons join the button group; the results button is kept in step by
		// the listeners instead.
		buttonGroup.add(tabButton);
		otherTabButtons.add(tabButton);
		rightCardPanel.add(component, buttonName);

		tabButton.addActionListener(e ->
		{
			cardLayout.show(rightCardPanel, buttonName);
			showTableButton.setSelected(false);
			tabButton.setSelected(true);

			for(TabButton otherTabButton : otherTabButtons)
			{
				if(otherTabButton != tabButton)
				{
					otherTabButton.setSelected(false);
				}
			}

			// The right pane's current vertical bar moves to the left pane, so the tree stays
			// scrollable while the results card is hidden.
			leftScrollPane.setVerticalScrollBar(rightScrollPane.getVerticalScrollBar());
		});

		Insets insets = new Insets(0, 1, 0, 1);
		// The grid column is the count after adding plus one, so the first tab lands in column 2,
		// right after the results button.
		tabButtonPanel.add(tabButton, new GridBagConstraints(otherTabButtons.size() + 1, 0, 1, 1, 0.0d, 0.0d, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, insets, 0, 0));

		// Every button, results included, is resized to the widest preferred width; e.g. widths 80
		// and 110 both become 110.
		int maxWidth = (int) showTableButton.getPreferredSize().getWidth();

		for(TabButton otherTabButton : otherTabButtons)
		{
			maxWidth = Math.max(maxWidth, (int) otherTabButton.getPreferredSize().getWidth());
		}

		JComponentUtils.resizeComponent(showTableButton, new Dimension(maxWidth, (int) showTableButton.getPreferredSize().getHeight()));

		for(TabButton otherTabButton : otherTabButtons)
		{
			JComponentUtils.resizeComponent(otherTabButton, new Dimension(maxWidth, (int) otherTabButton.getPreferredSize().getHeight()));
		}
		return this;
	}

	public JMoTreeTable getRightTable()
	{
		return rightTable;
	}

	public JMoTreeTable getLeftTable()
	{
		return leftTable;
	}

	public void expandAndSelect(Key moKey)
	{
		rightTable.expandAndSelect(moKey);
	}

	/**
	 * Radio button whose selection is shown by its text color: blue when selected, grey otherwise.
	 */
	private static class TabButton extends JRadioButton
	{
		boolean isSelected;
		private static final Color DISABLE_FOREGROUND = new Color(120, 120, 120);
		private static final Color ENABLE_FOREGROUND = Color.BLUE;

		private TabButton(String buttonName, String toolTip, ImageIcon icon, boolean selected)
		{
			super(buttonName, icon);
			setSelected(selected);
			setToolTipText(toolTip);
			isSelected = selected;
		}

		/**
		 * Stores the flag in isSelected and sets the matching color; the listeners in this class
		 * call it to move the mark between buttons.
		 */
		@Override
		public void setSelected(boolean selected)
		{
			isSelected = selected;

			if(selected)
			{
				setForeground(ENABLE_FOREGROUND);
			}
			else
			{
				setForeground(DISABLE_FOREGROUND);
			}
		}
	}
}

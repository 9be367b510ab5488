/*
 * Wraps a JMoTree in a scroll pane beneath a toolbar that starts with collapse-all and expand-all
 * buttons. Callers then add buttons, actions, separators, a search action and a filter text field
 * to that toolbar. The shared counter index sets where the overloads without an index insert. The
 * field moFilter is the base filter: it goes to the tree model and to a newly created search
 * action, and it is combined with the typed text when the filter field refreshes.
 */
package com.brabetor.gui.mo.jtree;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.hierarchy.DefaultNode;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.jtree.actions.CollapseAllMoAction;
import com.brabetor.gui.mo.jtree.actions.ExpandAllMoAction;
import com.brabetor.gui.mo.jtree.actions.SearchMoAction;
import com.brabetor.gui.mo.utils.ColorUtils;
import com.brabetor.gui.textfield.SearchTextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Arrays;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JToolTip;
import javax.swing.tree.TreePath;

public class JMoTreePanel extends JPanel
{
	private final JMoTree tree;
	private final MoDescriptionHandler descriptionHandler;
	private JToolBar treeToolBar;
	private ExpandAllMoAction expandAllAction;
	/**
	 * Next toolbar slot for the overloads without an index; post-incremented on each use and reset
	 * to 0 by both clear methods. Starting at 0 puts caller items ahead of the defaults: two
	 * addButton calls on [collapse, expand] give [a, b, collapse, expand].
	 */
	private int index = 0;
	/**
	 * Read afresh on every refresh of the filter field, whereas a search action keeps the value
	 * current when addSearchAction ran.
	 */
	private MoFilter moFilter = MoFilter.ALL;

	public JMoTreePanel(JMoTree tree, MoDescriptionHandler descriptionHandler)
	{
		this.tree = tree;
		this.descriptionHandler = descriptionHandler;
		createLayout();
	}

	private void createLayout()
	{
		this.setLayout(new BorderLayout());
		// Built before the toolbar because createTreeToolBar adds this same instance, and
		// expandAll and clearToolbar reuse it.
		expandAllAction = new ExpandAllMoAction(tree);
		add(createTreeToolBar(), BorderLayout.NORTH);
		add(new JScrollPane(tree));
	}

	public void addButton(JComponent btn)
	{
		addButton(btn, this.index++);
	}

	public JButton addAction(Action action, String buttonName)
	{
		return addAction(action, buttonName, this.index++);
	}

	/**
	 * A null action returns null and leaves the toolbar untouched; the explicit index does not
	 * advance the counter.
	 */
	public JButton addAction(Action action, String buttonName, int index)
	{
		if (action == null)
		{
			return null;
		}
		// Anonymous subclass so each tooltip the button creates can be recoloured.
		JButton button = new JButton(action) {

			@Override
			public JToolTip createToolTip() {
				JToolTip toolTip = super.createToolTip();
				handlePopup(action, toolTip);
				return toolTip;
			}

			private void handlePopup(Action action, JToolTip toolTip) {
				if(action instanceof CustomAbstractAction) {
					CustomAbstractAction abstractAction = (CustomAbstractAction) action;
					// Only a CustomAbstractAction whose access is not allowed gets a light red
					// tooltip with black text; other actions keep the default look.
					if(!abstractAction.getAccess().isAllowed()) {
						toolTip.setBackground(ColorUtils.lighter(Color.RED));
						toolTip.setForeground(Color.BLACK);
					} 
				}
			}
		};

		// JButton takes its text from the action's Name, so a rename is followed by blanking the
		// text again to keep the button text-free.
		action.addPropertyChangeListener(evt -> {
			if ("Name".equals(evt.getPropertyName())) {
				button.setText("");
			}
		});
		button.setText("");
		button.setName(buttonName);
		// Container.add throws IllegalArgumentException when index is outside 0..component count.
		this.treeToolBar.add(button, index);
		return button;
	}

	public void addButton(JComponent btn, int index)
	{
		if (btn == null)
		{
			return;
		}
		this.treeToolBar.add(btn, index);
	}

	public void addSeparator()
	{
		this.treeToolBar.add(new JToolBar.Separator(), this.index++);
	}

	public void addSeparator(Dimension size)
	{
		this.treeToolBar.add(new JToolBar.Separator(size), this.index++);
	}

	/**
	 * Uses the given position and leaves the counter unchanged.
	 */
	public void addSeparator(int index)
	{
		this.treeToolBar.add(new JToolBar.Separator(), index);
	}

	private JToolBar createTreeToolBar()
	{
		this.treeToolBar = new JToolBar();
		this.treeToolBar.add(new CollapseAllMoAction(tree)).setName("collaspseAll");
		this.treeToolBar.add(expandAllAction).setName("expandAll");
		return this.treeToolBar;
	}

	public void addSearchAction(JMoTree moTree, HierarchyManager hierarchyManager, MoSet moSet,
			ObjectType... objectTypes)
	{
		this.addSearchAction(moTree, hierarchyManager, moSet, false, objectTypes);
	}

	/**
	 * Appends a separator and the search button at the end of the toolbar, not at the counter
	 * position, and puts the same action in the tree's popup menu; each call adds another button.
	 */
	public void addSearchAction(JMoTree moTree, HierarchyManager hierarchyManager, MoSet moSet,
								boolean useNodeStringifierForToolTip, ObjectType... objectTypes)
	{
		this.treeToolBar.addSeparator();
		SearchMoAction searchAction = new SearchMoAction(new SearchMoAction.Context(moTree, hierarchyManager, moSet, descriptionHandler),
														 this, objectTypes);
		searchAction.setMoFilter(moFilter);
		if (useNodeStringifierForToolTip) {
			searchAction.useNodeStringifierForToolTip();
		}
		JButton searchButton = new JButton(searchAction);
		searchButton.setText("");
		searchButton.setName("Search");
		this.treeToolBar.add(searchButton);
		moTree.getPopupMenu().add(searchAction);
	}

	public void expandAll()
	{
		this.expandAllAction.actionPerformed();
	}

	/**
	 * Removes every item, including the defaults, then re-adds a separator, a fresh collapse-all
	 * and the kept expand-all without names; updateUI refreshes the toolbar after the swap.
	 */
	public void clearToolbar()
	{
		removeAllSubItems();
		this.index = 0;
		this.treeToolBar.addSeparator();
		this.treeToolBar.add(new CollapseAllMoAction(tree));
		this.treeToolBar.add(this.expandAllAction);
		this.treeToolBar.updateUI();
	}

	private void removeAllSubItems()
	{
		this.treeToolBar.removeAll();
	}

	/**
	 * Leaves the toolbar empty; addDefaultActions can put the collapse and expand buttons back.
	 */
	public void clearAllToolbar()
	{
		removeAllSubItems();
		this.index = 0;
		this.treeToolBar.updateUI();
	}

	public JToolBar getTreeToolBar()
	{
		return this.treeToolBar;
	}

	public JMoTree getTree()
	{
		return this.tree;
	}

	/**
	 * Appends at the end without advancing the counter.
	 */
	public void addDefaultActions()
	{
		this.treeToolBar.add(new CollapseAllMoAction(tree));
		this.treeToolBar.add(this.expandAllAction);
	}

	public void selectNode(ManagedObject mo)
	{
		if (mo == null)
		{
			return;
		}
		this.tree.selectNode(mo);
	}

	public void expandAndSelectNode(ManagedObject mo)
	{
		if (mo == null)
		{
			return;
		}
		this.tree.expandAndSelect(mo.getKey());
	}

	/**
	 * Stores the filter for later text refreshes and applies it to the model right away.
	 */
	public void setMoFilter(MoFilter moFilter)
	{
		this.moFilter = moFilter;
		this.tree.getModel().setFilter(moFilter);
	}

	/**
	 * Builds a filter field whose refresh callback re-filters the tree model. Selection keys are
	 * captured before the filter changes and restored afterwards.
	 */
	@SuppressWarnings("unchecked")
	public SearchTextField addFilterTextWithFields(StringField... targetFields)
	{
		DefaultMoTreeModel model = this.tree.getModel();
		SearchTextField filter = new SearchTextField();

		filter.setRefreshFunctor(() -> {
			// JTree returns null when nothing is selected; an empty array keeps the stream and
			// setSelectionPaths working.
			var selectionPaths = Optional.ofNullable(this.tree.getSelectionPaths()).orElse(new TreePath[] {});
			// Assumes every selected path ends in a HierarchyManager.Node.
			Set<Key> selectedKeys = Arrays.stream(selectionPaths).map(sp -> ((HierarchyManager.Node) sp.getLastPathComponent()).getKey())
					.collect(Collectors.toSet());
			if (StringUtils.isEmptyString(filter.getText()))
			{
				model.setFilter(moFilter);
				GUIUtils.expandAll(this.tree);
			}
			else
			{
				// Selected objects always pass. Otherwise the base filter must accept, and if any
				// target field belongs to the object's type, at least one such field must contain
				// the text. Example: text "ab", a field of type X, value "xAbc" passes; an object
				// of type Y is judged by the base filter alone.
				model.setFilter(mo -> {
					if (selectedKeys.contains(mo.getKey()))
					{
						return true;
					}

					boolean accept = moFilter.accept(mo);
					// Stays null when no target field belongs to this object type, meaning the
					// text is ignored.
					Boolean acceptText = null;
					for (StringField targetField : targetFields)
					{
						if (targetField.getObjectType().equals(mo.getObjectType()))
						{
							if (acceptText == null)
							{
								acceptText = false;
							}
							String value = mo.get(targetField);
							// Matching is case-insensitive substring; a null field value does
							// not match.
							acceptText = acceptText || (value != null && value.toLowerCase().contains(filter.getText().toLowerCase()));
						}
					}
					if (acceptText == null)
					{
						return accept;
					}
					return accept && acceptText;
				}, DefaultNode.FilterType.ALL_NODES_SHOW_NOT_EMPTY_NODE);
				GUIUtils.expandAll(this.tree);
			}
			// Restores the selection captured before refiltering.
			this.tree.setSelectionPaths(selectionPaths);
		});
		addFilterInToolBar(filter);
		return filter;
	}

	private void addFilterInToolBar(SearchTextField f)
	{
		f.setVisible(true);
		f.setHintText("Filter...");
		this.treeToolBar.addSeparator();
		this.treeToolBar.add(f);
		// Ctrl+F while the tree has focus moves focus to the filter field.
		KeyListener keyListener = new KeyListener() {

			@Override
			public void keyTyped(KeyEvent e)
			{
				// noop
			}

			@Override
			public void keyPressed(KeyEvent e)
			{
				if (e.getKeyCode() == KeyEvent.VK_F)
				{
					int mods = e.getModifiers();
					if ((mods & KeyEvent.CTRL_MASK) != 0)
					{
						f.requestFocus();
					}
				}
			}

			@Override
			public void keyReleased(KeyEvent e)
			{
				// noop
			}
		};
		this.tree.addKeyListener(keyListener);
	}
}

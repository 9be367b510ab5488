/*
 * Builds context popup menus for the tree, table and tree-table views from action objects.
 * addAction turns each action into an item and registers a popup listener that, just before the
 * menu shows, re-reads the action's enabled flag and access result. The static factories combine
 * collapse, expand and sort actions. getDefaultTablePopupMenu also adds a model submenu whose
 * entries are fetched from the provider each time it opens, and the tree-table factories build on
 * that table menu.
 */
package com.brabetor.gui.mo.jtree;

import com.brabetor.client.table.TableModelInstanceProvider;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.jtree.actions.CollapseAllMoAction;
import com.brabetor.gui.mo.jtree.actions.ExpandAllMoAction;
import com.brabetor.gui.mo.jtree.actions.ModelMoAction;
import com.brabetor.gui.mo.jtree.actions.SortAscendingMoAction;
import com.brabetor.gui.mo.jtree.actions.SortDescendingMoAction;
import com.brabetor.gui.mo.jtree.actions.TreeSortAscendingMoAction;
import com.brabetor.gui.mo.jtree.actions.TreeSortDescendingMoAction;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.MoTable;
import com.brabetor.gui.mo.table.tableModels.TableModelChangesListener;
import com.brabetor.gui.mo.table.treetable.JMoTreeTable;
import com.brabetor.gui.mo.utils.TooltipsUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolTip;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class JMoPopupMenu extends JPopupMenu {
	/**
	 * Name of the system property that caps how many models the model submenu lists before it adds
	 * a "more" entry; it is read on every submenu opening, with 30 when unset, and a value that is
	 * not an integer makes Integer.parseInt throw at that point.
	 */
	public static final String MAX_ITEM_COUNT_PROPERTY = "com.brabetor.gui.mo.jtree.JMoPopupMenu.maxItemCount";

	/**
	 * The label replaces the text the item took from the action, so it is set only after addAction
	 * has built the item.
	 */
	public JMenuItem addAction(CustomAbstractAction action, String label) {
		JMenuItem jMenuItem = addAction(action);
		jMenuItem.setText(label);
		return jMenuItem;
	}

	public JMenuItem addAction(CustomAbstractAction action) {
		// The anonymous subclass colours each tooltip from the action's access state when the
		// tooltip is created, so the colours follow later access changes.
		final JMenuItem mi = new JMenuItem(action) {
			@Override
			public JToolTip createToolTip() {
				JToolTip toolTip = super.createToolTip();
				TooltipsUtils.updateColors(toolTip, action.getAccess());
				return toolTip;
			}
		};
		add(mi);
		mi.setActionCommand(action.getActionCommand());
		// One listener is registered on the whole popup per added item, so each item is refreshed
		// every time the popup opens; nothing updates the item while the popup stays open.
		this.addPopupMenuListener(new PopupMenuListener() {
			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {
			}

			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
			}

			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				mi.setEnabled(action.isEnabled());
				// The denial tooltip is set when access is denied; once access is allowed again
				// the action's own description is restored.
				if (!action.getAccess().isAllowed()) {
					mi.setToolTipText(action.getAccess().getFailedMessageAsString());
				} else {
					mi.setToolTipText((String) action.getValue(Action.SHORT_DESCRIPTION));
				}
			}
		});
		return mi;
	}

	/**
	 * Ends with a separator after the four tree actions, and the sort actions always get true,
	 * where addDefaultTreePopupSortableMenu passes the caller's flag instead.
	 */
	public static JMoPopupMenu getDefaultTreePopupMenu(JMoTree moTree) {
		JMoPopupMenu popupMenu = new JMoPopupMenu();
		popupMenu.addAction(new CollapseAllMoAction(moTree));
		popupMenu.addAction(new ExpandAllMoAction(moTree));
		popupMenu.addAction(new TreeSortAscendingMoAction(moTree, true));
		popupMenu.addAction(new TreeSortDescendingMoAction(moTree, true));
		popupMenu.addSeparator();

		return popupMenu;
	}

	public static JMoPopupMenu getExpandTreePopupMenu(final JMoTree moTree) {
		JMoPopupMenu popupMenu = new JMoPopupMenu();
		popupMenu.addAction(new CollapseAllMoAction(moTree));
		popupMenu.addAction(new ExpandAllMoAction(moTree));
		popupMenu.addSeparator();
		return popupMenu;
	}

	/**
	 * Unlike addDefaultTreePopupMenu, the separator is always added first, and both sort actions
	 * follow collapse and expand.
	 */
	public static void addDefaultTreePopupSortableMenu(final JMoTree moTree,
			final JMoPopupMenu popupMenu, final boolean isAccessible) {
		popupMenu.addSeparator();
		popupMenu.addAction(new CollapseAllMoAction(moTree));
		popupMenu.addAction(new ExpandAllMoAction(moTree));
		popupMenu.addAction(new TreeSortAscendingMoAction(moTree, isAccessible));
		popupMenu.addAction(new TreeSortDescendingMoAction(moTree, isAccessible));
	}

	public static void addDefaultTreePopupMenu(final JMoTree moTree,
			final JMoPopupMenu popupMenu) {
		addDefaultTreePopupMenu(moTree, popupMenu, true);
	}

	public static void addDefaultTreePopupMenu(final JMoTree moTree,
			final JMoPopupMenu popupMenu, boolean withSeparator) {
		if (withSeparator) {
			popupMenu.addSeparator();
		}
		popupMenu.addAction(new CollapseAllMoAction(moTree));
		popupMenu.addAction(new ExpandAllMoAction(moTree));
	}

	/**
	 * With every optional argument null no model submenu is built, so the menu holds only the sort
	 * items of a sortable JMoTable, or nothing.
	 */
	public static JMoPopupMenu getDefaultTablePopupMenu(final MoTable moTable) {
		return getDefaultTablePopupMenu(moTable, null, null, null, null);
	}

	public static JMoPopupMenu getDefaultTablePopupMenu(final MoTable moTable,
			final Integer currentModelId,
			final TableModelInstanceProvider tableModelInstanceProvider,
			final ObjectType tableType,
			final TableModelChangesListener tableModelChangesListener) {
		final JMoPopupMenu popupMenu = new JMoPopupMenu();
		// Sort actions take a JMoTable, so a sortable MoTable of any other type gets no sort
		// items.
		if (moTable != null && moTable.isSortable() && moTable instanceof JMoTable) {
			popupMenu.addAction(new SortAscendingMoAction((JMoTable) moTable,
					GUIResource.getGuiString("action.sort.ascending.name")));
			popupMenu.addAction(new SortDescendingMoAction((JMoTable) moTable,
					GUIResource.getGuiString("action.sort.descending.name")));
			popupMenu.addSeparator();
		}

		if (tableModelInstanceProvider != null) {
			final JMenu modelMenu = new JMenu(GUIResource.getGuiString("action.model"));
			// The submenu is emptied and refilled each time it is selected, so it shows the
			// provider's models at that moment rather than when the popup was built.
			modelMenu.addMenuListener(new MenuListener() {

				@Override
				public void menuSelected(MenuEvent e) {
					modelMenu.removeAll();

					List<TableModelInstanceProvider.InstanceName> allModels =
							Arrays.asList(tableModelInstanceProvider.getTableModelInstances(tableType));
					if (allModels != null) {
						// Only the first maxItemCount models get their own items: 45 models with
						// the default of 30 list the first 30, and a limit of 0 lists none.
						int maxItemCount = maxItemCount();
						int listLen = Math.min(allModels.size(), maxItemCount);

						List<TableModelInstanceProvider.InstanceName> firstsModels = new ArrayList<TableModelInstanceProvider.InstanceName>(
								listLen);
						firstsModels.addAll((allModels.subList(0, listLen)));

						boolean foundInFirsts = false;

						for (TableModelInstanceProvider.InstanceName model : firstsModels) {
							Integer instanceId = model.getInstanceId();
							String name = model.getName();
							JCheckBoxMenuItem modelItem = new JCheckBoxMenuItem();
							modelItem.setText(name);
							modelItem.setAction(new ModelMoAction(tableType, instanceId,
									tableModelChangesListener, name));
							modelMenu.add(modelItem);

							// A null currentModelId matches no model, so no item is checked.
							if (instanceId.equals(currentModelId)) {
								modelItem.setSelected(true);
								foundInFirsts = true;
							}
						}

						// Example: with 45 models, a limit of 30 and the current model at position
						// 40, a checked item with its name is appended after the 30, then a
						// separator and the "more" item; that checked item has no action attached.
						if (allModels.size() > maxItemCount) {
							TableModelInstanceProvider.InstanceName currentModel = findModelById(allModels, currentModelId);
							// The item is only added when a model matches the id.
							if (!foundInFirsts && currentModel != null) {
								JCheckBoxMenuItem selectedItem = new JCheckBoxMenuItem();
								selectedItem.setText(currentModel.getName());
								selectedItem.setSelected(true);
								modelMenu.add(selectedItem);
							}

							// The "more" item receives the full model list, not only the part
							// shown in the submenu.
							JMenuItem moreItem = getMoreItem(allModels, currentModelId, tableType, tableModelChangesListener);
							modelMenu.addSeparator();
							modelMenu.add(moreItem);
						}
					}
				}

				@Override
				public void menuDeselected(MenuEvent e) {
				}

				@Override
				public void menuCanceled(MenuEvent e) {
				}
			});
			popupMenu.add(modelMenu);
		}
		return popupMenu;
	}

	private static int maxItemCount() {
		return Integer.parseInt(
				System.getProperty(MAX_ITEM_COUNT_PROPERTY, Integer.toString(30)));
	}

	/**
	 * Linear search that returns the first model whose id equals currentModelId, or null when none
	 * does, which includes a null currentModelId.
	 */
	private static TableModelInstanceProvider.InstanceName findModelById(List<TableModelInstanceProvider.InstanceName> allModels,
			Integer currentModelId) {
		for (TableModelInstanceProvider.InstanceName model : allModels) {
			if (model.getInstanceId().equals(currentModelId)) {
				return model;
			}
		}
		return null;
	}

	private static JMenuItem getMoreItem(List<TableModelInstanceProvider.InstanceName> models,
			Integer currentModelId,
			ObjectType tableType,
			TableModelChangesListener tableModelChangesListener) {
		JMenuItem moreItem = new JMenuItem();
		moreItem.setText(GUIResource.getGuiString("action.model.more"));
		moreItem.addActionListener(new MoreActionListener(models, currentModelId, tableType, tableModelChangesListener));
		return moreItem;
	}

	/**
	 * Delegates with a null current model id, so no model item is checked.
	 */
	public static JMoPopupMenu getDefaultTreeTablePopupMenu(final JMoTreeTable treeTable,
			final TableModelInstanceProvider tableModelInstanceProvider,
			final ObjectType tableType,
			final TableModelChangesListener tableModelChangesListener,
			final boolean isAccessible) {
		return getDefaultTreeTablePopupMenu(treeTable, null, tableModelInstanceProvider, tableType,
				tableModelChangesListener, isAccessible);
	}

	public static JMoPopupMenu getDefaultTreeTablePopupMenu(final JMoTreeTable treeTable,
			final Integer currentModelId,
			final TableModelInstanceProvider tableModelInstanceProvider,
			final ObjectType tableType,
			final TableModelChangesListener tableModelChangesListener,
			final boolean isAccessible) {

		JMoPopupMenu popupMenu = getDefaultTablePopupMenu(treeTable, currentModelId, tableModelInstanceProvider, tableType,
				tableModelChangesListener);
		// getSubElements counts menu elements such as items and the model submenu but not
		// separators, so the separator appears only when the table part produced something and an
		// empty table part leaves no leading separator.
		if (popupMenu.getSubElements().length != 0) {
			popupMenu.addSeparator();
		}
		// These actions work on the tree inside the tree table, not on the table itself.
		popupMenu.addAction(new CollapseAllMoAction(treeTable.getTree()));
		popupMenu.addAction(new ExpandAllMoAction(treeTable.getTree()));
		popupMenu.addAction(new TreeSortAscendingMoAction(treeTable.getTree(), isAccessible));
		popupMenu.addAction(new TreeSortDescendingMoAction(treeTable.getTree(), isAccessible));
		return popupMenu;
	}

	/**
	 * Same layout as getDefaultTreeTablePopupMenu without the two sort actions.
	 */
	public static JMoPopupMenu getExpandTreeTablePopupMenu(final JMoTreeTable treeTable, final Integer modelId,
			final TableModelInstanceProvider tableModelInstanceProvider, final ObjectType tableType,
			final TableModelChangesListener tableModelChangesListener) {
		final JMoPopupMenu popupMenu = getDefaultTablePopupMenu(treeTable, modelId, tableModelInstanceProvider, tableType,
				tableModelChangesListener);
		if (popupMenu.getSubElements().length != 0) {
			popupMenu.addSeparator();
		}
		popupMenu.addAction(new CollapseAllMoAction(treeTable.getTree()));
		popupMenu.addAction(new ExpandAllMoAction(treeTable.getTree()));
		return popupMenu;
	}
}

/*
 * Extends JTree with text search and a right-click menu. find walks the model breadth-first,
 * compares each node's nodeToString text with the query and returns the matching paths.
 * GUITreeSearchFunctor puts those paths in the find dialog's list and selects the one the user
 * picks. Every constructor registers listeners: a right-click opens a popup with collapse, expand
 * and, unless disableSearchMenu was called, search items, and Ctrl+F opens the same dialog through
 * searchInTree.
 */
package com.brabetor.gui;

import com.brabetor.core.util.Stringifier;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.model.ArrayListModel;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class GUITree extends JTree implements MouseListener {

	/**
	 * Used only to locate the owning frame for the search dialog; it stays null with the
	 * no-argument and model constructors.
	 */
	private JComponent parent;

	private boolean disableSearchMenu;

	public GUITree(JComponent parent) {
		this();
		this.parent = parent;
	}

	public GUITree() {
		setModel(getDefaultTreeModel());
		addListeners();
	}

	public GUITree(TreeModel treeModel) {
		super(treeModel);
		addListeners();
	}

	/**
	 * Returns null for a null or empty query and an empty array when nothing matches. The model
	 * must be a DefaultTreeModel holding DefaultMutableTreeNode nodes, or the casts throw
	 * ClassCastException. Matches come out in breadth-first order, so shallower nodes come first.
	 */
	public TreePath[] find(String text, boolean isCaseSensitive, boolean fullWord) {

		if (text == null || "".equals(text)) {
			return null;
		}

		DefaultTreeModel data = (DefaultTreeModel)getModel();

		DefaultMutableTreeNode root = (DefaultMutableTreeNode)data.getRoot();

		Vector<TreePath> paths = new Vector<TreePath>();

		if (root != null) {
			Enumeration e = root.breadthFirstEnumeration();

			while (e.hasMoreElements()) {
				DefaultMutableTreeNode current = (DefaultMutableTreeNode)e.nextElement();
				if (current == null) {
					continue;
				}
				String s = this.nodeToString(current);
				// For a case-insensitive search both sides are lowercased, so node "Orders" and
				// query "ORD" become "orders" and "ord", which match as a substring but not as a
				// full word.
				if (s != null && !isCaseSensitive) {
					s = s.toLowerCase();
					text = text.toLowerCase();
				}

				if (fullWord) {
					if (s != null && s.equals(text)) {
						TreePath path = new TreePath(data.getPathToRoot(current));
						if (!paths.contains(path)) {
							paths.add(path);
						}
					}
				} else {
					if (isSubString(s, text)) {
						TreePath path = new TreePath(data.getPathToRoot(current));
						if (!paths.contains(path)) {
							paths.add(path);
						}
					}
				}
			}
		}
		TreePath[] treePaths = new TreePath[paths.size()];
		return paths.toArray(treePaths);
	}

	/**
	 * find and the search dialog's Stringifier both call this, so overriding it changes both what
	 * is matched and what the result list shows.
	 */
	protected String nodeToString(Object current) {
		if (current == null) {
			return "";
		}
		return current.toString();
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
		// BUTTON3_MASK is checked as well as isPopupTrigger, so the right button opens the menu
		// even on platforms whose popup trigger fires on release.
		if (e.isPopupTrigger() || (e.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
			popupMenu(e);
		}
	}

	public void popupMenu(MouseEvent e) {

		int x = e.getX();
		int y = e.getY();

		GUIPopupMenu popupMenu = getDefaultTreePopupMenu();
		popupMenu.show((JComponent)e.getSource(), x, y);
	}

	/**
	 * A new menu is built for each popup, so a call to disableSearchMenu takes effect at the next
	 * right-click.
	 */
	private GUIPopupMenu getDefaultTreePopupMenu() {
		GUIPopupMenu guiPopupMenu = new GUIPopupMenu();
		guiPopupMenu.add(new CollapseAction());
		guiPopupMenu.add(new ExpandAction());
		if (!disableSearchMenu) {
			guiPopupMenu.addSeparator();
			guiPopupMenu.add(new SearchAction());
		}
		return guiPopupMenu;
	}

	public void mouseReleased(MouseEvent e) {

	}

	public void mouseEntered(MouseEvent e) {

	}

	public void mouseExited(MouseEvent e) {
	}

	private void addListeners() {
		addMouseListener(this);
		addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.isControlDown() && KeyEvent.VK_F == e.getKeyCode()) {
					searchInTree();
				}
			}
		});
	}

	private void searchInTree() {
		// Without a stored parent, the frame is the root pane's parent if that is a Frame, and
		// null otherwise; with one, GUIUtils walks up to a Frame and falls back to JOptionPane's
		// root frame.
		Frame parent = null;
		if (this.parent == null) {
			if (this.getRootPane().getParent() instanceof Frame) {
				parent = (Frame)this.getRootPane().getParent();
			}
		} else {
			parent = GUIUtils.getRootFrameForComponent(this.parent.getRootPane().getParent());
		}

		GUIFindDialog dialog = new GUIFindDialog(parent, this, new GUITreeSearchFunctor(this), new Stringifier() {
			public String toString(Object object) {
				return nodeToString(object);
			}

			public String getNonLocalizedPattern() {
				return null;
			}
		});

		GUIUtils.centerWindow(parent, dialog);
		dialog.getTextField().requestFocus();
		dialog.setVisible(true);
		dialog.setModal(true);

		// Once setVisible returns, a synthetic MOUSE_RELEASED with click count 2 at the selected
		// row is sent through the tree's mouse listeners, so they react as if the user had
		// double-clicked the node chosen in the dialog.
		TreePath path = getSelectionPath();
		if (path != null) {

			Rectangle r = getPathBounds(path);

			MouseEvent me = new MouseEvent(this, MouseEvent.MOUSE_RELEASED, 0, 0, r.x, r.y, 2, false);
			processMouseEvent(me);
		}
	}

	protected static TreeModel getDefaultTreeModel() {
		DefaultMutableTreeNode root;
		root = new DefaultMutableTreeNode("Empty");
		return new DefaultTreeModel(root);
	}

	/**
	 * Returns false when either string is null or empty; the test is case-sensitive, so find
	 * lowercases both strings first for a case-insensitive search.
	 */
	static boolean isSubString(String strSource, String lookFor) {

		if (strSource == null || "".equalsIgnoreCase(strSource)) {
			return false;
		}

		if (lookFor == null || "".equalsIgnoreCase(lookFor)) {
			return false;
		}

		return strSource.contains(lookFor);
	}

	public void disableSearchMenu() {
		disableSearchMenu = true;
	}

	private static class GUITreeSearchFunctor implements TreeSearchFunctor {
		private final GUITree guiTree;

		GUITreeSearchFunctor(GUITree guiTree) {
			this.guiTree = guiTree;
		}

		@Override
		public void search(JList jList,String searchedText, boolean isCaseSensitive, boolean fullWord) {
			// A null result (empty query) leaves the list unchanged; otherwise the list model,
			// which must be an ArrayListModel, is refilled with the matches.
			TreePath[] results = guiTree.find(searchedText, isCaseSensitive, fullWord);
			if (results != null) {
				ArrayListModel defaultListModel = (ArrayListModel)jList.getModel();
				defaultListModel.removeAllElements();
				guiTree.clearSelection();
				defaultListModel.addAll(results);
			}
		}

		@Override
		public void selectNode(JList jList, JTree jtree, int index) {
			if (index == -1 || jList.getModel() == null) {
				return;
			}

			TreePath path = (TreePath)jList.getModel().getElementAt(index);

			if (path != null) {
				guiTree.clearSelection();
				// The parent is expanded so the matched row is shown before it becomes the only
				// selection and is scrolled into view.
				guiTree.expandPath(path.getParentPath());
				guiTree.addSelectionPath(path);
				guiTree.scrollPathToVisible(path);
			}
		}

	}

	private class ExpandAction extends CustomAbstractAction {
		private ExpandAction() {
			putValue(NAME, GUIResource.getGuiString("action.expand.name"));
			putValue(SHORT_DESCRIPTION, GUIResource.getGuiString("action.expand.shortDescription"));
			putValue(LONG_DESCRIPTION, GUIResource.getGuiString("action.expand.longDescription"));
			putValue(ACTION_COMMAND_KEY, "expand-command");

		}

		public void actionPerformed() {
			// With no selection, GUIUtils.expandAll starts from the root path and recursively
			// expands every non-leaf node below it.
			GUIUtils.expandAll(GUITree.this, getSelectionPath());
		}
	}

	private class CollapseAction extends CustomAbstractAction {
		private CollapseAction() {
			putValue(NAME, GUIResource.getGuiString("action.collapse.name"));
			putValue(SHORT_DESCRIPTION, GUIResource.getGuiString("action.collapse.shortDescription"));
			putValue(LONG_DESCRIPTION, GUIResource.getGuiString("action.collapse.longDescription"));
			putValue(ACTION_COMMAND_KEY, "collapse-command");

		}

		public void actionPerformed() {
			// Children collapse before their parent, deepest first; with no selection it starts
			// from the root, as in ExpandAction.
			GUIUtils.collapseAll(GUITree.this, getSelectionPath());
		}
	}

	private class SearchAction extends CustomAbstractAction {
		private SearchAction() {
			String searchText = GUIResource.getGuiString("menuitem.text.search");
			putValue(NAME, searchText);
			putValue(SHORT_DESCRIPTION, searchText);
			putValue(LONG_DESCRIPTION, searchText);
			putValue(ACTION_COMMAND_KEY, "SEARCH");
			putValue(SMALL_ICON, GUIFindDialog.SEARCH_ICON);

		}

		public void actionPerformed() {
			searchInTree();
		}
	}

}

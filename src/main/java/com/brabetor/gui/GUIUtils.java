package com.brabetor.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Utility class with static GUI related methods.
 */
public final class GUIUtils {

	private static final int LIMIT_OF_CLIPBOARD_OPENING = 20;

	private static Cursor lastCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);

	public final static Color ERROR_BACKGROUND = new Color(250, 220, 220);
	public final static Color WARNING_BACKGROUND = new Color(220, 200, 55);
	public final static Color SELECTED_ERROR_BACKGROUND = new Color(250, 160, 160);

	public final static Color NEW_LINE_BACKGROUND = new Color(175, 220, 230);
	public final static Color SELECTED_NEW_LINE_BACKGROUND = new Color(50, 140, 170);

	private GUIUtils() {
		// do nothing
		// pure static class
	}

	/**
	 * Returns the stack trace of an exception.
	 * @param throwable - An exception to stringify.
	 * @return - The stack trace of the exception as a string.
	 */
	public static String getStackTrace(Throwable throwable) {
		if (throwable == null) {
			return null;
		}
		StringWriter out = new java.io.StringWriter();
		throwable.printStackTrace(new PrintWriter(out));
		return out.getBuffer().toString();
	}

	/**
	 * Get the window for the specified component.
	 * @param parentComponent - The component which display area is being queried.
	 * May be null.
	 * @return The Frame or Dialog that contains this component, or null if the
	 * parent chain does not contain any of the above.
	 */
	public static Window getWindowForComponent(Component parentComponent) {
		if (parentComponent == null) {
			return null;
		}
		if (parentComponent instanceof Frame || parentComponent instanceof Dialog) {
			return (Window)parentComponent;
		}
		return getWindowForComponent(parentComponent.getParent());
	}

	/**
	 * Auto size a column width.
	 * @param table - The table whose column is resized.
	 * @param column - The column to be resized.
	 * @param withHeader - Indicates if the header will be taking into account to
	 * calculate the column width
	 */
	static void autoSizeTableColumn(JTable table, int column, boolean withHeader) {

		// nothing to size without a table, rows or an enclosing viewport
		if (table == null || table.getRowCount() == 0 || !(table.getParent() instanceof JViewport)) {
			return;
		}
		// A fixed width is set below, which auto-resize would override.
		if (table.getAutoResizeMode() != JTable.AUTO_RESIZE_OFF) {
			table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		}

		JViewport vp = (JViewport)table.getParent();

		Rectangle rect = vp.getViewRect();

		int start = table.rowAtPoint(new Point(0, rect.y));
		int end = table.rowAtPoint(new Point(0, rect.y + rect.height));

		// rowAtPoint gives -1 when the viewport bottom is past the last row; then measuring runs
		// to the last row.
		if (end < 0) {
			end = table.getRowCount() - 1;
		}

		int ccol, cw, size = 0;

		for (int i = start; i <= end; i++) {
			Component rendererComponent = table.prepareRenderer(table.getCellRenderer(i, column), i, column);
			if (rendererComponent instanceof JComponent) {

				cw = rendererComponent.getPreferredSize().width;
				size = Math.max(size, cw);
			} else {
				cw = rendererComponent.getSize().width;
				size = Math.max(size, cw);
			}

			if (withHeader) {
				TableColumnModel model = table.getColumnModel();
				TableColumn tableColumn = model.getColumn(column);
				String s = tableColumn.getHeaderValue().toString();

				int sWidth = SwingUtilities.computeStringWidth(table.getFontMetrics(table.getFont()), s);
				// The header and the cell widths each get 10 pixels of padding; e.g. a 90-pixel
				// widest cell gives width 100.
				size = Math.max(size, sWidth + 10);
			}
		}
		// getColumn on the column model takes a view index, so the view index is used as is.
		ccol = column;
		table.getColumnModel().getColumn(ccol).setPreferredWidth(size + 10);
		table.getColumnModel().getColumn(ccol).setWidth(size + 10);
		table.revalidate();
	}

	/** Expands all nodes in a tree.
	 * @param tree - A JTree object.
	 */
	public static void expandAll(JTree tree) {
		// getRowCount grows as rows expand, so nodes exposed by each expansion are visited in the
		// same loop.
		for (int row = 0; row < tree.getRowCount(); row++) {
			tree.expandRow(row);
		}
	}

	/** Expands all children of a node.
	 * @param tree - A JTree object.
	 * @param path - A TreePath object to the node to be expanded.
	 */
	public static void expandAll(JTree tree, TreePath path) {
		if (tree == null) {
			throw new IllegalArgumentException("expandAll: tree is null");
		}
		TreeModel model;
		Object node;

		// With a hidden root, row 0 is a child of the root, so its parent path is the root; an
		// empty tree has no row 0 and throws.
		if (path == null) { // get root node
			if (tree.isRootVisible()) {
				path = tree.getPathForRow(0);
			} else {
				path = tree.getPathForRow(0).getParentPath();
			}
		}
		node = path.getLastPathComponent();

		model = tree.getModel();
		if (model.isLeaf(node)) {
			return;
		}

		tree.expandPath(path);

		for (int i = 0, num = model.getChildCount(node); i < num; i++) {
			expandAll(tree, path.pathByAddingChild(model.getChild(node, i)));
		}
	}

	static void collapseAll(JTree tree, TreePath path) {
		if (tree == null) {
			throw new IllegalArgumentException("expandAll: tree is null");
		}
		TreeModel model;
		Object node;

		if (path == null) { // get root node
			if (tree.isRootVisible()) {
				path = tree.getPathForRow(0);
			} else {
				path = tree.getPathForRow(0).getParentPath();
			}
		}
		node = path.getLastPathComponent();

		model = tree.getModel();
		if (model.isLeaf(node)) {
			return;
		}

		// Children are collapsed before their parent, so they are also stored as collapsed for
		// later expansion.
		for (int i = 0, num = model.getChildCount(node); i < num; i++) {
			collapseAll(tree, path.pathByAddingChild(model.getChild(node, i)));
		}
		tree.collapsePath(path);
	}

	/** Either shows or hides a JComponent, depending on current state.
	 * @param jComponent is the JComponent which state will be toggled.
	 */
	static void showOrHide(final JComponent jComponent) {
		if (jComponent != null) {
			final boolean visible = !jComponent.isVisible();
			jComponent.setVisible(visible);

			jComponent.getRootPane().revalidate();
			jComponent.getRootPane().repaint();
		}
	}

	/**
	 * Centers the window window relative to its parent.
	 * @param window The window to center relative to its parent container. If
	 * parent has not yet been set, then window is centered on the desktop.
	 */
	public static void centerWindow(final Window window) {
		final Container parent = window.getParent();
		window.setLocationRelativeTo(parent);
	}

	/**
	 * Centers the window window relative to a specified parent window.
	 * @param parent The window to center relative to.
	 * @param window The window to be moved.
	 */
	public static void centerWindow(final Window parent, final Window window) {
		window.setLocationRelativeTo(parent);
	}

	/**
	 * Saves the cursor used in the component and set a WAIT cursor.
	 * @param component - The component to proceed.
	 */
	public static void busyOn(final Component component) {
		if (component == null) {
			return;
		}
		if (component.getCursor().getType() == Cursor.WAIT_CURSOR) {
			return;
		}

		// Only one saved cursor is kept for all components; nested busyOn calls on different
		// components overwrite it.
		lastCursor = component.getCursor();
		component.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	/**
	 * Restores the cursor was used in the component before set a WAIT cursor.
	 * @param component - The component to proceed.
	 */
	public static void busyOff(final Component component) {
		if (component == null) {
			return;
		}
		if (component.getCursor().getType() == Cursor.WAIT_CURSOR) {
			component.setCursor(lastCursor);
		}
	}

	/**
	 * Finds the frame that contains a component.
	 * @param comp - A component for which one will find the frame.
	 * @return - The parent frame or null.
	 */
	public static Frame getFrame(Component comp) {
		Frame f = null;
		Component c = comp;
		// The search starts at the parent, so comp itself is never returned even if it is a Frame;
		// a null comp throws.
		do {
			c = c.getParent();
			if (c instanceof Frame) {
				f = (Frame)c;
				break;
			}
		} while (c != null);
		return f;
	}

	/**
	 * Creates and returns a new dialog wrapping <code>component</code>
	 */
	public static JDialog createDialog(Component parentComponent, final String title, final Component component) {
		JDialog dialog;
		Window window = getWindowForComponent(parentComponent);
		if (window != null) {
			if (window instanceof Frame) {
				dialog = new JDialog((Frame)window, title, true);
			} else {
				dialog = new JDialog((Dialog)window, title, true);
			}
		} else {
			// With no owner window the dialog is not modal.
			dialog = new JDialog((Frame)null, title);
		}

		final JDialog finalDialog = dialog;
		Container contentPane = dialog.getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(component, BorderLayout.CENTER);
		dialog.pack();
		dialog.setLocationRelativeTo(parentComponent);

		// The dialog closes itself when the wrapped component fires a value, input value or
		// "disposable" change while visible.
		component.addPropertyChangeListener(e -> {
			if (finalDialog.isVisible() && Objects.equals(e.getSource(), component)
				&& (JOptionPane.VALUE_PROPERTY.equals(e.getPropertyName())
				|| JOptionPane.INPUT_VALUE_PROPERTY.equals(e.getPropertyName())
				|| "disposable".equals(e.getPropertyName()))) {
				finalDialog.setVisible(false);
				finalDialog.dispose();
			}
		});

		return dialog;
	}

	/**
	 * Provides the root frame to where all windows are related.
	 * Note that if the parentComponent has no Frame, the root frame of JOptionPane is used.
	 * @param parentComponent - The parentComponent to find its root frame.
	 * @return Returns the root window for use as parent of message dialogs.
	 */
	public static Frame getRootFrameForComponent(Component parentComponent) {
		if (parentComponent == null) {
			return (JOptionPane.getRootFrame());
		}
		if (parentComponent instanceof Frame) {
			return (Frame)parentComponent;
		}
		return getRootFrameForComponent(parentComponent.getParent());
	}

	public static void setContentInClipboard(final StringSelection stringSelection) {
		final Clipboard clipboard= Toolkit.getDefaultToolkit().getSystemClipboard();
		boolean isContentSucceed = false;
		int numberOfAttempts = 0;
		// The system clipboard can be briefly held by another application; up to 20 tries are made
		// before the last IllegalStateException is rethrown.
		while (!isContentSucceed){
			try {
				clipboard.setContents(stringSelection, stringSelection);
				isContentSucceed = true;
			} catch (IllegalStateException e){
				isContentSucceed = false;
				if (++numberOfAttempts >= LIMIT_OF_CLIPBOARD_OPENING) {
					throw e;
				}
			}
		}
	}


}

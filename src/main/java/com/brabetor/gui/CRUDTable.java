package com.brabetor.gui;

import com.brabetor.resources.IconsResource;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.ListSelectionModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class CRUDTable extends GUITable {

	private static final Log log = LogFactory.getLog(CRUDTable.class);

	public static final String ACTION_COMMAND_KEY_CREATE = "CREATE";

	public static final String ACTION_COMMAND_KEY_RETRIEVE = "RETRIEVE";

	public static final String ACTION_COMMAND_KEY_UPDATE = "UPDATE";

	public static final String ACTION_COMMAND_KEY_DELETE = "DELETE";

	public static final boolean DETAILS_ACTION_VISIBLE = true;

	public static final boolean EDIT_ACTION_VISIBLE = true;

	public static final boolean NEW_ACTION_VISIBLE = true;

	public static final boolean NEW_ACTION_ENABLED = true;

	private boolean editActionEnabled = true;

	private final boolean detailsActionEnabled = true;

	private boolean deleteActionEnabled = true;

	/**
	 * Whether the action delete will be showed or not
	 */
	private boolean deleteActionVisible = true;

	/**
	 * Constructeurs
	 */
	protected CRUDTable() {
		init();
	}

	private void init() {
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}

	/**
	 * @see GUITable#popupMenu(MouseEvent)
	 */
	@Override
	public void popupMenu(MouseEvent evt) {
		// get mouse position
		final int x = evt.getX();
		final int y = evt.getY();

		int row = rowAtPoint(evt.getPoint());
		// Selects the row under the cursor first so the popup actions apply to it; rowAtPoint
		// gives -1 outside any row.
		getSelectionModel().setSelectionInterval(row, row);

		// add various items to the menu
		final GUIPopupMenu popupMenu = createDefaultPopupMenu();

		popupMenu.show((JComponent) evt.getSource(), x, y);
	}

	public GUIPopupMenu createDefaultPopupMenu() {
		final GUIPopupMenu popupMenu = new GUIPopupMenu();

		popupMenu.addMenuItem(GUIResource.getGuiString("crudtable.menuitem.text.details"), ACTION_COMMAND_KEY_RETRIEVE,
				IconsResource.getImageIcon("view.button"), detailsActionEnabled, DETAILS_ACTION_VISIBLE);

		popupMenu.addMenuItem(GUIResource.getGuiString("crudtable.menuitem.text.edit"), ACTION_COMMAND_KEY_UPDATE,
				IconsResource.getImageIcon("pencil.icon"), editActionEnabled, EDIT_ACTION_VISIBLE);

		popupMenu.addMenuItem(GUIResource.getGuiString("crudtable.menuitem.text.new"), ACTION_COMMAND_KEY_CREATE,
				IconsResource.getImageIcon("button-new"), CRUDTable.NEW_ACTION_ENABLED, CRUDTable.NEW_ACTION_VISIBLE);

		popupMenu.addMenuItem(GUIResource.getGuiString("crudtable.menuitem.text.delete"), ACTION_COMMAND_KEY_DELETE,
				IconsResource.getImageIcon("button-delete"), deleteActionEnabled, deleteActionVisible);

		// The separator is only added when sorting is possible, while the sort items are always
		// added, just disabled when not sortable.
		if(isSortable()) {
			popupMenu.addSeparator();
		}

		popupMenu.addMenuItem(GUIResource.getGuiString("action.sort.ascending.name"), "SORT_DOWN",
				IconsResource.getImageIcon("sort.down"), isSortable(), true);

		popupMenu.addMenuItem(GUIResource.getGuiString("action.sort.descending.name"), "SORT_UP",
				IconsResource.getImageIcon("sort.up"), isSortable(), true);

		return popupMenu;
	}

	/**
	 * Dispatch the CRUD action commands
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		String action = evt.getActionCommand();
		log.debug(getClass() + ".actionPerformed:" + action);
		if (ACTION_COMMAND_KEY_CREATE.equals(action)) {

			create();

		} else if (ACTION_COMMAND_KEY_RETRIEVE.equals(action)) {
			retrieve();

		} else if (ACTION_COMMAND_KEY_UPDATE.equals(action)) {
			update();

		} else if (ACTION_COMMAND_KEY_DELETE.equals(action)) {
			delete();
		} else {
			super.actionPerformed(evt);
		}
	}

	/**
	 * Do the delete
	 */
	public abstract boolean delete();

	/**
	 * Create a new instance
	 */
	public abstract boolean create();

	/**
	 * @return Returns the deleteActionEnabled.
	 */
	public boolean isDeleteActionEnabled() {
		return deleteActionEnabled;
	}

	/**
	 * @return Returns the detailsActionEnabled.
	 */
	public boolean isDetailsActionEnabled() {
		return detailsActionEnabled;
	}

	/**
	 * @return Returns the editActionEnabled.
	 */
	public boolean isEditActionEnabled() {
		return editActionEnabled;
	}

	/**
	 * @param b The deleteActionEnabled to set.
	 */
	public void setDeleteActionEnabled(boolean b) {
		deleteActionEnabled = b;
	}

	/**
	 * @param b The editActionEnabled to set.
	 */
	public void setEditActionEnabled(boolean b) {
		editActionEnabled = b;
	}

	/**
	 * Details the selected instance
	 */
	public abstract boolean retrieve();

	/**
	 * Update the selected object
	 */
	public abstract boolean update();

	/**
	 * Add the update with double click
	 */
	@Override
	public void mouseClicked(MouseEvent evt) {
		// A double click runs the same path as the Edit menu item, only when
		// editActionEnabled is set; the click point is stored as popupMenuLocation first.
		if (evt.getClickCount() == 2 && editActionEnabled) {
			popupMenuLocation = new Point(evt.getX(), evt.getY());
			this.actionPerformed(new ActionEvent(evt.getSource(), 0, ACTION_COMMAND_KEY_UPDATE));
		}
	}

	/**
	 * @param deleteActionVisible the deleteActionVisible to set
	 */
	public void setDeleteActionVisible(boolean deleteActionVisible) {
		this.deleteActionVisible = deleteActionVisible;
	}

}

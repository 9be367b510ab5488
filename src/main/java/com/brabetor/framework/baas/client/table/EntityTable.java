/*
 * Shows every entity in a sortable, read-only Swing table and runs create, view, update and delete
 * through modal CRUD dialogs backed by the entity service. The table's own EntityTableModel is
 * wrapped in a FilterTableModel whose MultiTableFilters holds three predicates: authorisation
 * kind, admin or client kind, and enabled status. A right-click menu, built on first use, carries
 * a FilterMenu whose radio buttons call process to switch those predicates on and off. Row lookups
 * in this class go through getRowIndex to turn a view row into a model row, and the two internal
 * entity codes are kept from edit and delete both in the selection listener and in the popup.
 */
package com.brabetor.framework.baas.client.table;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.exception.ApplicationException;
import com.brabetor.framework.baas.UserManagementDataAccess;
import com.brabetor.framework.baas.client.AASIcons;
import com.brabetor.framework.baas.client.EntityActivePredicate;
import com.brabetor.framework.baas.client.EntityPortfolioPredicate;
import com.brabetor.framework.baas.client.EntityPredicate;
import com.brabetor.framework.baas.client.panel.EntityPanel;
import com.brabetor.framework.baas.exception.DuplicateEntityException;
import com.brabetor.framework.baas.exception.NoSuchEntityException;
import com.brabetor.gui.CRUDPanel;
import com.brabetor.gui.CRUDTable;
import com.brabetor.gui.ExceptionHandler;
import com.brabetor.gui.GUIPopupMenu;
import com.brabetor.gui.GUISeparator;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.model.FilterTableModel;
import com.brabetor.gui.model.TableSorter;
import com.brabetor.gui.table.MultiTableFilters;
import com.brabetor.gui.table.TablePanel;
import com.brabetor.metamodel.tech.TechEntityType;
import com.brabetor.model.tech.TechEntity;
import com.brabetor.resources.IconsResource;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import org.jetbrains.annotations.NotNull;

public class EntityTable extends CRUDTable implements FilterMenu.Functor {
	private final EntityTableModel entityTableModel = new EntityTableModel();
	/**
	 * Assigned in setModel rather than here and replaced each time setModel runs, so the
	 * constructor must call setModel before adding predicates.
	 */
	private MultiTableFilters filter;
	private final EntityPredicate entityPredicate = new EntityPredicate();
	private final EntityPortfolioPredicate entityPortfolioPredicate = new EntityPortfolioPredicate();
	private final EntityActivePredicate entityActivePredicate = new EntityActivePredicate();
	/**
	 * Built on the first popup and reused after that.
	 */
	private GUIPopupMenu popupMenu;

	public EntityTable() {
		super();

		this.setSortable(true);
		this.setEditable(false);
		// Goes through the overridden setModel, which wraps the model in a FilterTableModel and
		// creates filter; the addPredicate calls further down depend on this having run.
		this.setModel(entityTableModel);

		// columns: 0 type, 1 name, 2 code, 3 status, 4 security
		EntityTableRenderer renderer = new EntityTableRenderer();
		// One renderer serves only the icon columns 0, 3 and 4; the name and code columns keep the
		// default text rendering.
		this.setDefaultRenderer(0, renderer);
		this.setDefaultRenderer(3, renderer);
		this.setDefaultRenderer(4, renderer);

		this.getTableHeader().setReorderingAllowed(false);

		// Icon columns get a fixed 20-pixel width; with min, max and preferred all equal the user
		// cannot resize them.
		final int width = 20;

		TableColumn col = this.getColumnModel().getColumn(0);
		col.setMinWidth(width);
		col.setMaxWidth(width);
		col.setPreferredWidth(width);

		col = this.getColumnModel().getColumn(3);
		col.setMinWidth(width);
		col.setMaxWidth(width);
		col.setPreferredWidth(width);

		col = this.getColumnModel().getColumn(4);
		col.setMinWidth(width);
		col.setMaxWidth(width);
		col.setPreferredWidth(width);

		TableSorter sorter = (TableSorter) getModel();
		// The table starts sorted on column 1, the name.
		sorter.sortByColumn(1, true);

		// Predicates are registered disabled, which matches the "all" radio buttons that start
		// selected in the filter menu; process later turns each one on or off.
		filter.addPredicate(entityPredicate, false);
		filter.addPredicate(entityActivePredicate, false);
		filter.addPredicate(entityPortfolioPredicate, false);

		ListSelectionModel rowSM = this.getSelectionModel();
		// Only a settled, non-empty selection updates the actions, so clearing the selection
		// leaves the last edit and delete state in place.
		rowSM.addListSelectionListener(e -> {
			//Ignore extra messages.
			if (e.getValueIsAdjusting()) return;

			ListSelectionModel lsm = (ListSelectionModel) e.getSource();
			if (!lsm.isSelectionEmpty()) {
				boolean flag = isInternalEntitySelected();

				setEditActionEnabled(!flag);
				setDeleteActionEnabled(!flag);

				if (EntityTable.this.getParent() instanceof JViewport) {
					JViewport v = (JViewport) EntityTable.this.getParent();

					// The enclosing TablePanel is reached as viewport, then scroll pane, then
					// panel; its edit and delete buttons are synced to the action states just
					// computed.
					if (v.getParent().getParent() instanceof TablePanel) {
						TablePanel p = (TablePanel) v.getParent().getParent();

						p.getDeleteButton().setEnabled(isDeleteActionEnabled());
						p.getEditButton().setEnabled(isEditActionEnabled());
					}
				}
			}
		});
	}

	@Override
	public void setModel(TableModel model) {
		// Each call builds a fresh filter and re-registers this table as its listener, so
		// predicates added before a later setModel call would not be in the new filter.
		FilterTableModel filterModel = new FilterTableModel(model);
		super.setModel(filterModel);

		filter  = new MultiTableFilters();
		filter.addTableFilterListener(this);

		filterModel.setFilter(filter);
	}

	public void popupMenu(MouseEvent evt) {
		int x = evt.getX();
		int y = evt.getY();
		int row = rowAtPoint(evt.getPoint());

		// The row under the pointer is selected first so the menu actions and
		// isInternalEntitySelected refer to that row.
		getSelectionModel().setSelectionInterval(row, row);

		// The menu and its filter sub-menu are built only once; the enabled flags below are
		// recomputed on every show.
		if (popupMenu == null) {
			popupMenu = createDefaultPopupMenu();

			popupMenu.addSeparator();
			popupMenu.add(createSubMenu());
		}

		boolean isInternalEntity = isInternalEntitySelected();

		Object source = evt.getSource();

		// Row actions need the table as the source; opened from the scroll pane they stay
		// disabled, and delete and update are also off for internal entities.
		popupMenu.setEnabledActionCommand("RETRIEVE", (source instanceof JTable));
		popupMenu.setEnabledActionCommand("DELETE", (source instanceof JTable) && !isInternalEntity);
		popupMenu.setEnabledActionCommand("UPDATE", (source instanceof JTable) && !isInternalEntity);

		// if the scroll pane is the event source, show the menu on the table it holds
		if (source instanceof JScrollPane) source = ((JScrollPane) source).getViewport().getView();
		
		popupMenu.show((JComponent) source, x, y);
	}

	/**
	 * Builds three radio groups in the order security, entity kind, status, each in its own
	 * ButtonGroup so only one choice per group is selected; every item's action command reaches
	 * process through the FilterMenu functor.
	 */
	private @NotNull FilterMenu createSubMenu() {
		FilterMenu subMenu = new FilterMenu(this);
		subMenu.add(new GUISeparator(ATRResource.getString("label.text.restriction")));

		createFirstGroup(subMenu);
		createSecondGroup(subMenu);
		createThirdGroup(subMenu);
		return subMenu;
	}

	/**
	 * Status filter: its three commands switch entityActivePredicate off, or on for enabled or
	 * disabled entities.
	 */
	private void createThirdGroup(FilterMenu subMenu) {
		ButtonGroup group;
		JRadioButtonMenuItem rbMenuItem;

		group = new ButtonGroup();
		rbMenuItem = subMenu.addRadioButton(ATRResource.getString("label.text.all"), "FILTER_ALL_ENTITIES_STATUS", true);
		group.add(rbMenuItem);

		rbMenuItem = subMenu.addRadioButton(ATRResource.getString("label.text.enabled"), "FILTER_ENABLED_ENTITIES_STATUS", false);
		group.add(rbMenuItem);
		rbMenuItem.setIcon(AASIcons.ENABLE_ICON_16);
        
		rbMenuItem = subMenu.addRadioButton(ATRResource.getString("label.text.disabled"), "FILTER_DISABLED_ENTITIES_STATUS", false);
		group.add(rbMenuItem);
		rbMenuItem.setIcon(AASIcons.DISABLE_ICON_16);
	}

	/**
	 * Entity kind filter: its commands switch entityPredicate off, or on for admin or client
	 * entities only.
	 */
	private void createSecondGroup(FilterMenu subMenu) {
		ButtonGroup group;
		JRadioButtonMenuItem rbMenuItem;
		subMenu.add(new GUISeparator(ATRResource.getString("label.text.status")));

		group = new ButtonGroup();
		rbMenuItem = subMenu.addRadioButton(ATRResource.getString("label.text.all"), "FILTER_ALL_ENTITIES", true);
		group.add(rbMenuItem);

		rbMenuItem = subMenu.addRadioButton(ATRResource.getString("label.text.admin_entity"), "FILTER_ADMIN_ENTITIES_ONLY", false);
		rbMenuItem.setIcon(AASIcons.ADMIN_ENTITY_ICON_16);
		group.add(rbMenuItem);

		rbMenuItem = subMenu.addRadioButton(ATRResource.getString("label.text.client_entity"), "FILTER_CLIENT_ENTITIES_ONLY", false);
		rbMenuItem.setIcon(AASIcons.CLIENT_ENTITY_ICON_16);
        
		group.add(rbMenuItem);
		subMenu.add(new GUISeparator(ATRResource.getString("label.text.status")));
	}

	/**
	 * Security filter: its four commands switch entityPortfolioPredicate off, or on with one of
	 * three TechEntityType authorisation values.
	 */
	private void createFirstGroup(FilterMenu subMenu) {
		ButtonGroup group;
		JRadioButtonMenuItem rbMenuItem;
		group = new ButtonGroup();
        
		group.add(subMenu.addRadioButton(ATRResource.getString("label.text.all"), "FILTER_ENTITIES_SECURITY_ALL", true));
		group.add(subMenu.addRadioButton(ATRResource.getString("user.authorisation.entityBased"), "FILTER_ENTITIES_SECURITY_DEFAULT", false));

		rbMenuItem = subMenu.addRadioButton(ATRResource.getString("user.authorisation.portfolioBased"), "FILTER_ENTITIES_SECURITY_RESTRIC_PORTF", false);
		rbMenuItem.setIcon(AASIcons.ENTITY_DATA_ICON);

		group.add(rbMenuItem);
		rbMenuItem = subMenu.addRadioButton(ATRResource.getString("user.authorisation.groupBased"), "FILTER_ENTITIES_SECURITY_RESTRIC_PORTF_GROUP",
				false);
		rbMenuItem.setIcon(AASIcons.ENTITY_GROUP_ICON);
		group.add(rbMenuItem);
	}

	/**
	 * True only when the first selected row, mapped to its model row, holds an entity with one of
	 * the two internal codes; a missing or empty selection gives false.
	 */
	private boolean isInternalEntitySelected() {

		if (getSelectionModel() == null || getSelectionModel().isSelectionEmpty()) {
			return false;
		}

		int selectedRow = getSelectedRow();
		selectedRow = getRowIndex(selectedRow);
		TechEntity entity = (TechEntity) entityTableModel.getRowObject(selectedRow);

		boolean isInternalEntity = false;
		if ("BISAMSHARED".equals(entity.getCode()) || "BISAMSEC".equals(entity.getCode())) {
			isInternalEntity = true;
		}

		return isInternalEntity;
	}
    

	/**
	 * An "all" command only disables its predicate and leaves its stored value; the other commands
	 * set the value before enabling, so the filter applies the new criterion. Unknown commands do
	 * nothing, and busyOff sits in finally so the cursor is restored even if filtering throws.
	 */
	@Override
	public void process(String command) {
		try {
			GUIUtils.busyOn(this);

			switch (command) {
			case "FILTER_ENTITIES_SECURITY_ALL":
				filter.enabledPredicate(entityPortfolioPredicate, false);
				break;
			case "FILTER_ENTITIES_SECURITY_DEFAULT":
				entityPortfolioPredicate.setValue(TechEntityType.ENTITY_BASED_AUTHORISATION);
				filter.enabledPredicate(entityPortfolioPredicate, true);
				break;
			case "FILTER_ENTITIES_SECURITY_RESTRIC_PORTF":
				entityPortfolioPredicate.setValue(TechEntityType.PORTFOLIO_BASED_AUTHORISATION);
				filter.enabledPredicate(entityPortfolioPredicate, true);
				break;
			case "FILTER_ENTITIES_SECURITY_RESTRIC_PORTF_GROUP":
				entityPortfolioPredicate.setValue(TechEntityType.GROUP_BASED_AUTHORISATION);
				filter.enabledPredicate(entityPortfolioPredicate, true);
				break;

			case "FILTER_ALL_ENTITIES":
				filter.enabledPredicate(entityPredicate, false);
				break;
			case "FILTER_ADMIN_ENTITIES_ONLY":
				entityPredicate.setLookForAdminEntity(true);
				filter.enabledPredicate(entityPredicate, true);
				break;
			case "FILTER_CLIENT_ENTITIES_ONLY":
				entityPredicate.setLookForAdminEntity(false);
				filter.enabledPredicate(entityPredicate, true);
				break;

			case "FILTER_ALL_ENTITIES_STATUS":
				filter.enabledPredicate(entityActivePredicate, false);
				break;
			case "FILTER_ENABLED_ENTITIES_STATUS":
				entityActivePredicate.setEnabled(true);
				filter.enabledPredicate(entityActivePredicate, true);
				break;
			case "FILTER_DISABLED_ENTITIES_STATUS":
				entityActivePredicate.setEnabled(false);
				filter.enabledPredicate(entityActivePredicate, true);
				break;
			default:
				break;
			}
		} finally {
			GUIUtils.busyOff(this);
		}
	}

	/**
	 * A double-click opens the selected entity read-only when it is internal and in the update
	 * dialog otherwise; the click point is stored in the inherited popupMenuLocation before the
	 * action is dispatched.
	 */
	public void mouseClicked(MouseEvent evt) {
		if (evt.getClickCount() == 2) {
			popupMenuLocation = new Point(evt.getX(), evt.getY());

			actionPerformed(new ActionEvent(evt.getSource(), 0, isInternalEntitySelected() ? "RETRIEVE" : "UPDATE"));
		}
	}

	/**
	 * Opens a creation dialog in mode 0 and saves only when it returns 0; the entity returned by
	 * the service, not the panel's, is added to the model. A duplicate name gets a warning and
	 * other application errors go to ExceptionHandler. Returns true whatever the outcome.
	 */
	public boolean create() {
		// Open dialog
		EntityPanel panel = new EntityPanel();
		CRUDPanel crudPanel = new CRUDPanel();
		crudPanel.setMode(0);
		crudPanel.setContentPane(panel);
		crudPanel.getBtCreate().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		crudPanel.getBtCancel().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		int ret = crudPanel.showCRUDDialog(SwingUtilities.getRoot(this), ATRResource.getString("dialog.title.entity_creation"));

		if (ret == 0) {
			try {
				TechEntity entity = panel.getEntityData();

				entity = UserManagementDataAccess.getProvider().getEntityService().create(entity);

				// The event row is the new row's index, the count before the add, e.g. 5 rows gives row 5.
				int row = entityTableModel.getRowCount();
				entityTableModel.addObject(entity);
				updateTable(new TableModelEvent(entityTableModel, row, row, TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT));
			} catch (DuplicateEntityException ex) {
				JOptionPane.showMessageDialog(this, ATRResource.getString("dialog.msg.entity_duplicate_name") + " : " + ex.getLocalizedMessage(),
						ATRResource.getString("dialog.msg.invalid_user_group_name"), JOptionPane.WARNING_MESSAGE);
			} catch (ApplicationException ex) {
				ExceptionHandler.handleException(ex, this);
			}
		}

		return true;
	}

	/**
	 * Asks for confirmation first; the service's boolean result decides whether the row is removed
	 * or an error dialog reports that the entity was not deleted. The DELETE event carries the
	 * model row index.
	 */
	public boolean delete() {
		int row = getSelectedRow();
		row = getRowIndex(row);
		TechEntity entity = (TechEntity) entityTableModel.getRowObject(row);

		int n = JOptionPane.showConfirmDialog(SwingUtilities.getRoot(this),
				ATRResource.getMessage("dialog.title.confirm_entity_delete", entity), ATRResource.getString("dialog.title.confirm_delete"),
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, IconsResource.getImageIcon("button-delete"));

		if (n == JOptionPane.YES_OPTION) {
			try {
				if (UserManagementDataAccess.getProvider().getEntityService().deleteTechEntity(entity)) {
					entityTableModel.removeObject(entity);
					updateTable(new TableModelEvent(entityTableModel, row, row, TableModelEvent.ALL_COLUMNS, TableModelEvent.DELETE));
				} else {
					JOptionPane.showMessageDialog(SwingUtilities.getRoot(this), ATRResource.getMessage("dialog.title.entity_delete_cause", entity), "Error",
							JOptionPane.ERROR_MESSAGE, IconsResource.getImageIcon("stop"));
				}
			} catch (ApplicationException | NoSuchEntityException e) {
				ExceptionHandler.handleException(e, ATRResource.getMessage("dialog.title.cannot_delete_entity", entity), this);
			}
		}

		return true;
	}

	/**
	 * Returns false when no row is selected; otherwise it shows a read-only detail dialog in mode
	 * 1 and changes nothing.
	 */
	public boolean retrieve() {
		int row = this.getSelectedRow();
		if (row < 0) {
			return false;
		}

		row = getRowIndex(row);
		TechEntity entity = (TechEntity) entityTableModel.getRowObject(row);

		EntityPanel panel = new EntityPanel();
		panel.setEditable(false);
		panel.setEntityData(entity,true);
		CRUDPanel crudPanel = new CRUDPanel();
		crudPanel.setMode(1);
		crudPanel.setContentPane(panel);
		crudPanel.showCRUDDialog(SwingUtilities.getRoot(this), ATRResource.getString("dialog.title.entity_details") + " " + entity);

		return true;
	}

	/**
	 * Edits the selected entity in a mode-2 dialog and commits only when the dialog returns 1.
	 */
	public boolean update() {
		int row = this.getSelectedRow();
		row = getRowIndex(row);

		TechEntity entity = (TechEntity) entityTableModel.getRowObject(row);

		EntityPanel panel = new EntityPanel();
		panel.setEntityData(entity,true);
		CRUDPanel crudPanel = new CRUDPanel();

		crudPanel.setMode(2);
		crudPanel.setContentPane(panel);

		crudPanel.getBtUpdate().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		crudPanel.getBtCancel().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		int ret = crudPanel.showCRUDDialog(SwingUtilities.getRoot(this), ATRResource.getString("dialog.title.entity_update") + " " + entity);

		if (ret == 1) {
			TechEntity original = entity;
			try {
				// The old object leaves the model before the service call, so if update throws,
				// it is put back into the table.
				entityTableModel.removeObject(entity);

				entity = panel.getEntityData();

				entity = UserManagementDataAccess.getProvider().getEntityService().update(entity);

				entityTableModel.addObject(entity);
				updateTable(new TableModelEvent(entityTableModel, row, row, TableModelEvent.ALL_COLUMNS, TableModelEvent.UPDATE));
			} catch (ApplicationException ex) {
				entityTableModel.addObject(original);
				updateTable(new TableModelEvent(entityTableModel, row, row, TableModelEvent.ALL_COLUMNS, TableModelEvent.UPDATE));
				ExceptionHandler.handleException(ex, this);
			}
		}
		return true;
	}

	/**
	 * Returning null means no tooltip is shown for any cell.
	 */
	@Override
	public String getToolTipText(MouseEvent event) {
		return null;
	}

	/**
	 * Two steps turn a view row into a model row: the inherited row translation first, then the
	 * filter model's index. For example, if view row 0 translates to filtered row 3 and the filter
	 * maps row 3 to model row 7, the result is 7.
	 */
	private int getRowIndex(int row) {
		FilterTableModel filterModel = (FilterTableModel) getRealModel();
		return filterModel.getRowIndex(super.getRowTranslation(row));
	}

	/**
	 * Package access lets EntityTableRenderer read row objects from the unwrapped model.
	 */
	EntityTableModel getEntityTableModel() {
		return entityTableModel;
	}
}

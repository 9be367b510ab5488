/*
 * Swing table for editing a composite index's returns, where each row holds a date plus
 * per-horizon performance cells supplied by IndexReturnsTableModel. The constructor gives column 0
 * a date combo editor and gives IndexPerformances cells a numeric editor and renderer set to four
 * decimals. While the combo is open it hides dates already used by other rows, and it gets its
 * full list back when editing ends. A right click through popupMenu selects the clicked cell and
 * adds context items; actionPerformed then applies their commands to that same selection, toggling
 * a cell's alive flag, clearing one return or deleting the whole row. setCompositeIndex must be
 * called before a date edit is committed, since editingStopped stamps the index id onto the row.
 */
package com.brabetor.client.datamgt.index.returns;

import com.brabetor.LocaleManager;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.index.ComponentFactory;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.gui.CRUDTable;
import com.brabetor.gui.DefaultCellEditor;
import com.brabetor.gui.GUIComboBox;
import com.brabetor.gui.GUIPopupMenu;
import com.brabetor.gui.GUIResource;
import com.brabetor.model.drim.CompositeIndex;
import com.brabetor.model.drim.IndexPerformances;
import com.brabetor.resources.IconsResource;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.text.JTextComponent;

public class IndexReturnsTable extends CRUDTable
{
    /**
     * Action commands of the context items this table adds; actionPerformed matches on them and
     * hands any other command to CRUDTable.
     */
    private static final String CMD_INACTIVE_PERFS = "CMD_INACTIVE_PERFS";
    private static final String CMD_ACTIVE_PERFS = "CMD_ACTIVE_PERFS";
    private static final String CMD_DELETE_ALL_RETURNS = "CMD_DELETE_ALL_RETURNS";
    private static final String CMD_DELETE_RETURN = "CMD_DELETE_RETURN";
    private final IndexReturnsTableModel indexReturnsTableModel;
    private final Collection updatedIndexReturnsList = new ArrayList();
    private CompositeIndex compositeIndex;
    /**
     * Menu shared with the wider screen; when set, popupMenu reuses it and appends this table's
     * items after a separator instead of building its own menu.
     */
    private GUIPopupMenu attrDefaultPopupMenu;
    private GUIPopupMenu popupMenu;
    /**
     * Items this table put into the current popup menu, remembered so the next right click can
     * take them out again and a shared menu does not pile up duplicates.
     */
    private final Collection<JMenuItem> menuItems = new ArrayList<JMenuItem>();
    /**
     * A single separator instance is reused, so it can be removed by identity before being added
     * back.
     */
    private final JSeparator separator = new JSeparator();

    public IndexReturnsTable(boolean isRightReadOnly, MoAccess moAccess)
    {
        indexReturnsTableModel = new IndexReturnsTableModel(isRightReadOnly);
        setSortable(true);
        setEditable(!isRightReadOnly);
        setModel(indexReturnsTableModel);
        // Columns stay in model order, which deleteIndexPerf relies on when it looks up a heading
        // by view column, and which popupMenu relies on when it treats column 0 as the date
        // column.
        getTableHeader().setReorderingAllowed(false);
        final GUIComboBox dateCombo = ComponentFactory.createLastOpenDaysInMonthComboBox(moAccess);
        // Snapshot of every date the combo starts with; the editor listeners rebuild the combo
        // from it because the action listener removes items while a date is being chosen.
        final List datesList = new ArrayList();
        for (int i = 0; i < dateCombo.getModel().getSize(); i++)
        {
            datesList.add(dateCombo.getItemAt(i));
        }
        // Each action on the combo strips out the dates already held by other rows while keeping
        // the current choice, so two rows cannot be given the same date.
        dateCombo.addActionListener(e -> {
            int rowCount = getRowCount();

            Object selectedItem = dateCombo.getSelectedItem();
            for (int j = 0; j < rowCount; j++)
            {
                IndexPerfsRow indexPerfsRow = (IndexPerfsRow) getIndexReturnsTableModel().getRowObject(j);
                Date currentDate = indexPerfsRow.getDate();
                if (currentDate != null && !(currentDate.equals(selectedItem)))
                {
                    dateCombo.removeItem(currentDate); // can't reselect a date that's already in use
                }
            }
            dateCombo.setSelectedItem(selectedItem);

            if (selectedItem == null)
            {
                //no date chosen: select a default date based on today
                Date now = new Date();
                Date selectedDate = null;
                int index = 0;
                // The held date keeps advancing while it is before now, so the loop settles on the
                // first date not in the past, or on the last item if every date is past; with
                // items d0, d1, d2 where only d2 is on or after today, it ends at d2 with index 2.
                for (int j = 0; j < dateCombo.getModel().getSize(); j++)
                {
                    if (selectedDate == null || selectedDate.before(now))
                    {
                        selectedDate = (Date) dateCombo.getItemAt(j);
                        index = j;
                    }
                }

                // Steps back one so the default is the latest date already past: in that example
                // index 2 becomes 1 and d1 is selected. The index != 0 test leaves the first item
                // selected when even it is not in the past.
                if (index != 0 && !selectedDate.before(now))
                {
                    index--;
                }

                dateCombo.setSelectedIndex(index);
            }

        });
        // Wraps the combo so column 0 is edited through the date list; the listener below both
        // commits the chosen date and undoes the removals made while editing.
        final DefaultCellEditor defaultCellEditor = new DefaultCellEditor(dateCombo);
        defaultCellEditor.addCellEditorListener(new CellEditorListener()
        {

            @Override
            public void editingCanceled(ChangeEvent e)
            {
                // Nothing is written to the row on cancel, but the combo is refilled from
                // datesList so dates hidden during this edit are offered again next time, with the
                // previous choice reselected.
                Object selectedItem = dateCombo.getSelectedItem();

                dateCombo.removeAllItems();

                for (Object aDatesList : datesList)
                {
                    dateCombo.addItem(aDatesList);
                }

                dateCombo.setSelectedItem(selectedItem);

            }

            @Override
            public void editingStopped(ChangeEvent e)
            {
                Object value = defaultCellEditor.getCellEditorValue();
                Date date = (Date) value;
                int row = defaultCellEditor.getRow();
                // The editor's row is a view index; with sorting enabled it must be translated to
                // the model index before the row object is fetched.
                int rowIndex = getRowTranslation(row);
                IndexPerfsRow indexPerfsRow = (IndexPerfsRow) getIndexReturnsTableModel().getRowObject(rowIndex);

                // compositeIndex must already be set through setCompositeIndex, or this line
                // fails; the row is tied to the current index and then given its chosen date.
                indexPerfsRow.setIndexId(compositeIndex.getId());
                indexPerfsRow.setDate(date);

                Object selectedItem = dateCombo.getSelectedItem();

                // Refilled from datesList as on cancel, because the dates hidden for this edit
                // must be available again for the next row's edit.
                dateCombo.removeAllItems();

                for (Object aDatesList : datesList)
                {
                    dateCombo.addItem(aDatesList);
                }
                dateCombo.setSelectedItem(selectedItem);

            }

        });

        // Column 0 gets the date combo; return cells get the numeric editor and renderer below,
        // registered by cell class and set to four decimals.
        setDefaultEditor(0, defaultCellEditor);

        IndexReturnCellEditor numEditor = new IndexReturnCellEditor();
        numEditor.setType(1);
        numEditor.setDecimals(4);
        setDefaultEditor(IndexPerformances.class, numEditor);

        IndexReturnCellRenderer numRenderer = new IndexReturnCellRenderer();
        numRenderer.setType(1);
        numRenderer.setDecimals(4);
        setDefaultRenderer(IndexPerformances.class, numRenderer);

        int width = 120;
        TableColumn col = getColumnModel().getColumn(0);
        col.setPreferredWidth(width);

    }

    /**
     * Programmatically starts editing a specified cell.
     *
     * @param row  row index of edited cell
     * @param column column index of edited cell
     * @param e          event to pass into shouldSelectCell
     * @return false if for any reason the cell cannot be edited, or true otherwise
     */
    @Override
    public boolean editCellAt(int row, int column, EventObject e)
    {
        boolean result = super.editCellAt(row, column, e);

        Component editor = getEditorComponent();
        // When the editor is a text field its whole content is selected, so typing replaces the
        // old value.
        if (editor != null && editor instanceof JTextComponent)
        {
            if (e == null)
            {
                ((JTextComponent) editor).selectAll();
            }
            else
            {
                // When editing starts from an event, select-all is queued with invokeLater so it
                // runs after that event has finished being handled; without an event it is applied
                // at once.
                SwingUtilities.invokeLater(((JTextComponent) editor)::selectAll);
            }
        }

        return result;
    }

    public void setCompositeIndex(CompositeIndex index)
    {
        compositeIndex = index;
    }

    /**
     * Shows the context menu for the cell under the mouse, first making that cell the table's
     * selection so actionPerformed later acts on it.
     */
    public void popupMenu(MouseEvent evt)
    {
        int x = evt.getX();
        int y = evt.getY();

        int row = this.rowAtPoint(evt.getPoint());
        int col = this.columnAtPoint(evt.getPoint());

        if (row < 0)
        {
            return;
        }

        this.getSelectionModel().setSelectionInterval(row, row);
        this.setColumnSelectionInterval(col, col);
        int selectedRow = getSelectedRow();

        int selectedCol = getSelectedColumn();

        // The date column has no context menu; only return cells do.
        if (selectedCol == 0)
        {
            return;
        }

        if (selectedRow < 0)
        {
            return;
        }

        IndexPerformances indexPerfs = (IndexPerformances) getValueAt(selectedRow, selectedCol);

        if (attrDefaultPopupMenu != null)
        {
            popupMenu = attrDefaultPopupMenu;
        }

        // Takes out the separator and items added on the previous right click, leaving the shared
        // menu's own entries in place.
        if (!menuItems.isEmpty())
        {
            popupMenu.remove(separator);
            for (JMenuItem menuItem : menuItems)
            {
                popupMenu.remove(menuItem);
            }
            menuItems.clear();
        }

        // Cells with no IndexPerformances object get no menu, though the old items have already
        // been removed above.
        if (indexPerfs != null)
        {
            if (popupMenu == null)
            {
                popupMenu = new GUIPopupMenu();
            }

            // The separator only marks off this table's items from a shared menu's own entries.
            if (attrDefaultPopupMenu != null)
            {
                popupMenu.add(separator);
            }

            JMenuItem menuItem = popupMenu.addMenuItem(
                GUIResource.getGuiString("crudtable.menuitem.text.new"), "CREATE",
                IconsResource.getImageIcon("button-new"), true, true);
            menuItems.add(menuItem);

            // This table listens to its items only when they sit in the shared menu.
            if (attrDefaultPopupMenu != null)
            {
                menuItem.addActionListener(this);
            }

            // Activate or inactivate and the single delete appear only when the cell holds a real
            // return; a return cleared by deleteIndexPerf is NaN, so a cleared cell offers just
            // create and delete all.
            if (indexPerfs.getReturnOverThePeriod() != null && !Double.isNaN(indexPerfs.getReturnOverThePeriod()))
            {
                // The toggle offers the opposite of the cell's current alive state.
                if (indexPerfs.isAlive())
                {
                    menuItem = popupMenu.addMenuItem(
                        ATRResource.getString("label.menuitem.text.inactivate"),
                        CMD_INACTIVE_PERFS, true, true);
                    menuItems.add(menuItem);

                    if (attrDefaultPopupMenu != null)
                    {
                        menuItem.addActionListener(this);
                    }
                }
                else
                {
                    menuItem = popupMenu.addMenuItem(
                        ATRResource.getString("label.menuitem.text.activate"),
                        CMD_ACTIVE_PERFS, true, true);
                    menuItems.add(menuItem);

                    if (attrDefaultPopupMenu != null)
                    {
                        menuItem.addActionListener(this);
                    }
                }
                menuItem = popupMenu.addMenuItem(
                    ATRResource.getString("label.menuitem.text.delete_return"),
                    CMD_DELETE_RETURN,
                    IconsResource.getImageIcon("button-delete"), true, true);
                menuItems.add(menuItem);

                if (attrDefaultPopupMenu != null)
                {
                    menuItem.addActionListener(this);
                }

            }

            // Delete all is offered for every cell with a performance object and removes the whole
            // row through delete().
            menuItem = popupMenu.addMenuItem(ATRResource.getString(
                "label.menuitem.text.delete_all_returns"), CMD_DELETE_ALL_RETURNS,
                IconsResource.getImageIcon("delete.all.returns"), true, true);
            menuItems.add(menuItem);

            if (attrDefaultPopupMenu != null)
            {
                menuItem.addActionListener(this);
            }

            Object source = evt.getSource();

            // When the event came through the scroll pane, the menu is anchored to the view inside
            // its viewport rather than to the pane itself.
            if (source instanceof JScrollPane)
            {
                source = ((JScrollPane) source).getViewport().getView();
            }

            popupMenu.show((JComponent) source, x, y);
        }

    }

    @Override
    public void actionPerformed(ActionEvent evt)
    {
        String action = evt.getActionCommand();

        // These indices come from the selection popupMenu set on the clicked cell; they are view
        // indices, and the helpers translate the row before fetching the row object.
        int selectedRow = getSelectedRow();
        int selectedCol = getSelectedColumn();
        IndexPerformances indexPerfs;
        if (CMD_INACTIVE_PERFS.equals(action))
        {
            indexPerfs = (IndexPerformances) getValueAt(selectedRow, selectedCol);
            updateAliveFlag(selectedRow, indexPerfs, false);
        }
        else if (CMD_ACTIVE_PERFS.equals(action))
        {
            indexPerfs = (IndexPerformances) getValueAt(selectedRow, selectedCol);
            updateAliveFlag(selectedRow, indexPerfs, true);
        }
        else if (CMD_DELETE_ALL_RETURNS.equals(action))
        {
            // delete() removes the whole selected row after confirmation, not only this cell.
            delete();
        }
        else if (CMD_DELETE_RETURN.equals(action))
        {
            deleteIndexPerf(selectedRow, selectedCol);
        }
        else
        {
            // Other commands, including the CREATE item, go to CRUDTable's own handling.
            super.actionPerformed(evt);
        }
    }

    /**
     * Delete the performance return of the given cell
     * @param row - the row of the index returns table from where the delete should happen
     * @param column - the column of the index returns table from where the delete should happen
     */
    private void deleteIndexPerf(int row, int column)
    {
        IndexPerfsRow indexPerfsRow = (IndexPerfsRow) getIndexReturnsTableModel().getRowObject(
            getRowTranslation(row));

        IndexPerformances indexPerfs = (IndexPerformances) getValueAt(row, column);

        // The cell's object must be one of the row's own performances; otherwise nothing happens
        // and no dialog is shown.
        if (indexPerfsRow.getIndexPerformancesTable().contains(indexPerfs))
        {
            // The message names the row's formatted date and the column heading, looked up by view
            // column, which equals the model column because reordering is off.
            int choice = JOptionPane.showConfirmDialog(SwingUtilities.getRoot(this),
                ATRResource.getMessage("dialog.title.confirm_return_delete",
                    new Object[]{LocaleManager.getInstance().formatDate(indexPerfsRow.getDate()),
                    IndexReturnsTableModel.COLUMN_HEADING_LIST.get(column)}),
                ATRResource.getString("dialog.title.confirm_delete"),
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
                IconsResource.getImageIcon("button-delete"));

            if (choice == JOptionPane.YES_OPTION)
            {
                // The return is set to NaN rather than the object being removed, so the cell keeps
                // its IndexPerformances entry; popupMenu then treats it as having no return, and
                // its tooltip reads NaN.
                indexPerfs.setReturnOverThePeriod(Double.NaN);
            }
        }
    }

    /**
     * Update the alive flag
     * @param selectedRow - the row of the index returns table from where the update should happen
     * @param indexPerfs - the performance return
     * @param flag - the flag
     */
    private void updateAliveFlag(int selectedRow, IndexPerformances indexPerfs, boolean flag)
    {
        IndexPerfsRow indexPerfsRow = (IndexPerfsRow) getIndexReturnsTableModel().getRowObject(
            getRowTranslation(selectedRow));
        // Same membership guard as deleteIndexPerf: the flag changes only on an object that
        // belongs to the selected row.
        if (indexPerfsRow.getIndexPerformancesTable().contains(indexPerfs))
        {
            indexPerfs.setAlive(flag);
        }
    }

    @Override
    public String getToolTipText(MouseEvent event)
    {
        int row = this.rowAtPoint(event.getPoint());
        int col = this.columnAtPoint(event.getPoint());

        // Both indices are -1 when the mouse is outside every cell, and then no tooltip is shown.
        if (row >= 0 && col >= 0)
        {
            Object o = getValueAt(row, col);
            if (o == null)
            {
                return null;
            }
            if (o instanceof IndexPerformances)
            {
                // Return cells show the raw Double, for example 0.01234567 in full rather than the
                // four decimals the renderer was set to; a missing return gives no tooltip.
                Double returnOverThePeriod = ((IndexPerformances) o).getReturnOverThePeriod();
                return returnOverThePeriod != null ? returnOverThePeriod.toString() : null;
            }

            // Other cells, such as the date, use the value's own toString.
            return o.toString();
        }

        return null;
    }

    public boolean create()
    {
        IndexPerfsRow indexReturnsRow = new IndexPerfsRow();
        // Marking the row as new is what lets IndexReturnsTableModel open its date cell for
        // editing.
        indexReturnsRow.seAsNew();
        indexReturnsTableModel.addObject(indexReturnsRow);
        return true;
    }

    public boolean delete()
    {
        // The selected view row is translated to its model row, and the whole row with all its
        // returns goes only if the user answers yes.
        int row = getRowTranslation(getSelectedRow());
        IndexPerfsRow indexReturnsRow = (IndexPerfsRow) indexReturnsTableModel.getRowObject(row);
        int choice = JOptionPane.showConfirmDialog(SwingUtilities.getRoot(this),
            ATRResource.getMessage("dialog.title.confirm_all_returns_delete",
                LocaleManager.getInstance().formatDate(indexReturnsRow.getDate())),
            ATRResource.getString("dialog.title.confirm_delete"),
            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
            IconsResource.getImageIcon("button-delete"));

        boolean flag = false;
        if (choice == JOptionPane.YES_OPTION)
        {
            indexReturnsTableModel.removeObject(indexReturnsRow);
            flag = true;
        }
        return flag;
    }

    public boolean retrieve()
    {
        return false;
    }

    public boolean update()
    {
        int row = getSelectedRow();
        row = getRowTranslation(row);
        // Removing and re-adding the same row object makes the model take it in again; the row's
        // values are not changed here.
        IndexPerfsRow indexPerfsRow = (IndexPerfsRow) indexReturnsTableModel.getRowObject(row);
        indexReturnsTableModel.removeObject(indexPerfsRow);
        indexReturnsTableModel.addObject(indexPerfsRow);
        return true;
    }

    public IndexReturnsTableModel getIndexReturnsTableModel()
    {
        return indexReturnsTableModel;
    }

    public void setAttrDefaultPopupMenu(GUIPopupMenu attrDefaultPopupMenu)
    {
        this.attrDefaultPopupMenu = attrDefaultPopupMenu;
    }

    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column)
    {
        JComponent c = (JComponent) super.prepareRenderer(renderer, row, column);
        c.setFont(getFont());

        // Alternate view rows are striped white and DEFAULT_BACKGROUND_COLOR regardless of
        // selection, and setOpaque is needed for that background to actually paint.
        if (row % 2 == 0)
        {
            c.setBackground(Color.white);
        }
        else
        {
            c.setBackground(DEFAULT_BACKGROUND_COLOR);
        }

        c.setOpaque(true);

        return c;
    }

    @Override
    public Component prepareEditor(TableCellEditor editor, int row, int column)
    {
        // Editors get the same font and striping as renderers, so a cell keeps its look when
        // editing starts.
        JComponent c = (JComponent) super.prepareEditor(editor, row, column);
        c.setFont(getFont());

        if (row % 2 == 0)
        {
            c.setBackground(Color.white);
        }
        else
        {
            c.setBackground(DEFAULT_BACKGROUND_COLOR);
        }

        c.setOpaque(true);
        return c;
    }

    @Override
    public Color getSelectionForeground()
    {
        // Selection reuses the normal colors, so selected cells get no highlight; prepareRenderer
        // sets the background anyway.
        return getForeground();
    }

    @Override
    public Color getSelectionBackground()
    {
        return getBackground();
    }

    /**
     * @return the updatedIndexReturnsList
     */
    public Collection getUpdatedIndexReturnsList()
    {
        // The live collection is returned, not a copy, so callers share the same instance.
        return updatedIndexReturnsList;
    }

}

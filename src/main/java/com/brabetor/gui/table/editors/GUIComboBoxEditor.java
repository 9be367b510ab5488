package com.brabetor.gui.table.editors;

import com.brabetor.gui.GUIComboBox;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.table.TableCellEditor;

/**
 * Cell editor that is itself a combo: editing shows the combo on the cell value, and choosing an
 * item ends the edit. Subclasses fill the combo from the value and give the value back.
 */
public class GUIComboBoxEditor extends GUIComboBox implements TableCellEditor {

    private final EventListenerList editorListeners = new EventListenerList();

    public GUIComboBoxEditor() {
        addActionListener(e -> {
            // Choosing an item ends the edit; the box is then removed from the table.
            if (isShowing()) {
                stopCellEditing();
            }
        });
    }

    @Override
    public Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected,
                                                 final int row, final int column) {
        setSelectedItem(value);
        return this;
    }

    @Override
    public Object getCellEditorValue() {
        return getSelectedItem();
    }

    @Override
    public boolean isCellEditable(final EventObject anEvent) {
        return true;
    }

    @Override
    public boolean shouldSelectCell(final EventObject anEvent) {
        return true;
    }

    @Override
    public boolean stopCellEditing() {
        final ChangeEvent event = new ChangeEvent(this);
        for (CellEditorListener listener : editorListeners.getListeners(CellEditorListener.class)) {
            listener.editingStopped(event);
        }
        return true;
    }

    @Override
    public void cancelCellEditing() {
        final ChangeEvent event = new ChangeEvent(this);
        for (CellEditorListener listener : editorListeners.getListeners(CellEditorListener.class)) {
            listener.editingCanceled(event);
        }
    }

    @Override
    public void addCellEditorListener(final CellEditorListener listener) {
        editorListeners.add(CellEditorListener.class, listener);
    }

    @Override
    public void removeCellEditorListener(final CellEditorListener listener) {
        editorListeners.remove(CellEditorListener.class, listener);
    }
}

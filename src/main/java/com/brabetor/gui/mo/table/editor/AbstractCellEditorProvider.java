/*
 * Ends table cell edits: pending input in the current editor component is committed, then the
 * stored CellEditor is told to stop editing, on an explicit endEdit, on an action event, or when
 * that component loses focus. Subclasses supply the live component through getCurrentEditor.
 * setCellEditor must be called before endEdit or actionPerformed.
 */
package com.brabetor.gui.mo.table.editor;

import com.brabetor.gui.mo.combo.JMoDateComboBox;
import com.brabetor.gui.textfield.GUIDateFormattedField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.ParseException;
import java.util.Objects;

import javax.swing.CellEditor;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractCellEditorProvider implements CellEditorProvider, FocusListener, ActionListener {
    private static final Log LOG = LogFactory.getLog(AbstractCellEditorProvider.class);

    private CellEditor cellEditor;

    public void endEdit() {
        // The input is committed first, so any value read once editing stops includes the typed
        // text.
        endEditWithoutEventDispatching();
        actionPerformed(null);
    }

    protected void endEditWithoutEventDispatching() {
        JComponent localCurrentEditor = getCurrentEditor();
        if (localCurrentEditor instanceof JFormattedTextField) {
            try {
                ((JFormattedTextField) localCurrentEditor).commitEdit();
            } catch (ParseException e) {
                // A parse failure is only logged, and endEdit still goes on to stop editing.
                LOG.debug("Text field input format exception", e);
            }
        } else if (localCurrentEditor instanceof JMoDateComboBox) {
            GUIDateFormattedField dateText = ((JMoDateComboBox)localCurrentEditor).getDateText();
            // A date combo is handled through its inner text field, which gives up focus here
            // rather than being committed directly.
            dateText.transferFocus();
        }
    }

    /**
     * @return current editor component or {@code null} if the cell editor is not running
     */
    protected abstract JComponent getCurrentEditor();

    @Override
    public void setCellEditor(CellEditor cellEditor) {
        this.cellEditor = cellEditor;
    }

    @Override
    public void focusGained(FocusEvent e) {
        // Ne rien faire
    }

    @Override
    public void focusLost(FocusEvent e) {
        // Only focus loss from the current editor stops editing. Events from other components, or
        // events arriving before a cell editor is set, are ignored.
        if (Objects.equals(e.getComponent(), getCurrentEditor()) && cellEditor != null) {
            cellEditor.stopCellEditing();
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        cellEditor.stopCellEditing();
    }

    public CellEditor getCellEditor() {
        return cellEditor;
    }

}

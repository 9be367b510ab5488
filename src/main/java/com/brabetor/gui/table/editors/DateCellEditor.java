package com.brabetor.gui.table.editors;

import com.brabetor.gui.textfield.GUIDateFormattedField;

import java.awt.Component;
import java.util.Date;
import java.util.Locale;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;

/**
 * Edits a date cell in a date field, in the date format of the default locale. Editing starts on a
 * double click; the value is the date typed (null when the field is emptied).
 */
public class DateCellEditor extends DefaultCellEditor {

    private final GUIDateFormattedField dateField;

    public DateCellEditor() {
        super(new GUIDateFormattedField(Locale.getDefault()));
        dateField = (GUIDateFormattedField) getComponent();
        setClickCountToStart(2);
    }

    @Override
    public Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected,
                                                 final int row, final int column) {
        dateField.setDate((Date) value);
        return dateField;
    }

    @Override
    public Object getCellEditorValue() {
        return dateField.getDate();
    }
}

/*
 * Filters managed objects by one string field, keeping those whose value contains the text typed
 * in a text field, ignoring case. Every caret move in the field runs the supplied callback, so the
 * caller can re-apply the filter while the user types.
 */
package com.brabetor.gui.mo.panel.filter;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.Callback;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.mo.utils.MoGuiUtils;

import javax.swing.JTextField;
import javax.swing.event.CaretEvent;

public class TextFieldFilter implements TableFilter<JTextField> {

    private final JTextField textField;
    private final StringField stringField;

    public TextFieldFilter(JTextField textField, StringField stringField, Callback callback) {
        this.stringField = stringField;
        this.textField = textField;
        textField.setName(MoGuiUtils.getFieldFullName((Field) stringField));
        textField.addCaretListener((CaretEvent e) -> callback.run());
    }

    @Override
    public boolean accept(ManagedObject mo) {
        String expectedText = textField.getText();
        // An empty text accepts every object, so clearing the field shows all rows again.
        if (StringUtils.isEmptyString(expectedText)) {
            return true;
        }
        String value = (String) mo.get((Field) stringField);
        // Once some text is typed, objects whose field is empty are rejected; otherwise both sides
        // are upper-cased before the check, so "ab" matches "xABy".
        if (StringUtils.isEmptyString(value)) {
            return false;
        }
        return value.toUpperCase().contains(expectedText.toUpperCase());
    }

    @Override
    public void clear() {
        textField.setText("");
    }

    @Override
    public void refresh() {

    }

    @Override
    public JTextField getComponent() {
        return textField;
    }
}

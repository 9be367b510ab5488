/*
 * Edits Double table cells through a right-aligned text field whose document refuses any insertion
 * that would leave text outside a decimal-with-exponent pattern. A replacement editor delegate
 * converts between Double and text: null and NaN show as empty, and empty text reads back as NaN.
 * Partial input such as "1.5E-" is legal while typing, so reading the value first strips trailing
 * '.', 'E' and sign characters. Stopping the edit is refused while the remaining text still fails
 * to parse.
 */
package com.brabetor.client.components.deprecated.table;

import com.brabetor.core.util.DoubleUtils;

import java.awt.Component;
import java.awt.Toolkit;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

@Deprecated
public class DecimalTableCellEditor extends DefaultCellEditor {

    public DecimalTableCellEditor() {
        super(new JTextField());

        final JTextField textField = (JTextField) editorComponent;
        textField.setHorizontalAlignment(JTextField.RIGHT);
        textField.setDocument(new NumberDocument());

        // Editing starts on a double click, not a single one.
        this.clickCountToStart = 2;

        // DefaultCellEditor routes setValue, getCellEditorValue and stopCellEditing through this
        // delegate, so replacing it swaps in the Double conversion below.
        this.delegate = new DefaultCellEditor.EditorDelegate() {


            public void setValue(Object value) {
                // Only exact Double values or null are accepted; any other type throws
                // IllegalArgumentException.
                if (value == null || value.getClass() == Double.class) {
                    if (value == null) {
                        textField.setText("");
                    } else {
                        Double dValue = (Double) value;
                        if (dValue.isNaN()) {
                            textField.setText("");
                        } else {
                            String tValue = DoubleUtils.toString(dValue);
                            textField.setText(tValue);
                        }
                    }
                } else {
                    throw new IllegalArgumentException(
                            "Can't use percent cell editor with a value object that is not instance of Double.class");
                }
            }

            public Object getCellEditorValue() {
                String tValue = textField.getText();
                if (tValue == null) {
                    return null;
                } else {
                    // Strips trailing characters one at a time until the text ends in a digit or
                    // is empty; for example "1.5E-" becomes "1.5E" and then "1.5".
                    while (tValue.length() > 0 && (tValue.endsWith(".") || tValue.endsWith("E") ||
                            tValue.endsWith("+") || tValue.endsWith("-"))) {
                        tValue = tValue.substring(0, tValue.length() - 1);
                    }
                    if (tValue.equals("")) {
                        return Double.NaN;
                    } else {
                        // This can still throw NumberFormatException for text the document
                        // accepts, such as "E5"; stopCellEditing relies on that exception.
                        return new Double(tValue);
                    }
                }
            }

            // Keeps the editor open with a beep while the text cannot be parsed as a number.
            public boolean stopCellEditing() {
                try {
                    getCellEditorValue();
                } catch (NumberFormatException e) {
                    Toolkit.getDefaultToolkit().beep();
                    return false;
                }
                return super.stopCellEditing();
            }
        };
        // Pressing Enter in the field reaches this delegate, so the parse check runs before
        // editing ends.
        textField.addActionListener(delegate);
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        Component component = super.getTableCellEditorComponent(table, value, isSelected, row, column);
        JTextField field = (JTextField) component;
        // Selecting all the text lets the first keystroke replace the shown value.
        field.selectAll();
        return component;
    }

    /**
     * Checks the full text an insertion would produce rather than the inserted piece alone, and on
     * failure beeps and inserts nothing. Only insertString is overridden, so deletions are not
     * checked.
     */
    private class NumberDocument extends PlainDocument {
        public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException {
            String currentText = getText(0, getLength());
            String beforeOffset = currentText.substring(0, offset);
            String afterOffset = currentText.substring(offset, currentText.length());
            String proposedResult = beforeOffset + text + afterOffset;
            char[] charArray = proposedResult.toCharArray();
            boolean exposant = false;
            boolean signExposant = false;
            boolean decimal = false;
            // Accepts digits, one '.', a leading '+' or '-', one uppercase 'E', and one sign after
            // that 'E'; "-1.5E+3" passes while "1.2.3" fails on the second '.'.
            for (int i = 0; i < charArray.length; i++) {
                char aChar = charArray[i];
                if (!Character.isDigit(aChar)) {
                    if (aChar == '.' && !decimal) {
                        decimal = true;
                        continue;
                    }
                    if (i == 0 && aChar == '+') {
                        continue;
                    }
                    if (i == 0 && aChar == '-') {
                        continue;
                    }
                    if (aChar == 'E' && !exposant) {
                        exposant = true;
                        continue;
                    }
                    if (aChar == '+' && !signExposant && exposant) {
                        signExposant = true;
                        continue;
                    }
                    if (aChar == '-' && !signExposant && exposant) {
                        signExposant = true;
                        continue;
                    }
                    Toolkit.getDefaultToolkit().beep();
                    return;
                }
            }
            super.insertString(offset, text, attributes);
        }
    }

}

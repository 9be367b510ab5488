/*
 * Edits a percentage stored as a fraction in a table cell: the text field shows the fraction times
 * 100, and the typed text is turned back into a fraction when editing stops. A character filter on
 * the field's document limits typing to number-like text. The constructor picks one of two
 * delegates, one for Float cells and one for Double cells, to convert between the cell value and
 * the text. The superclass passes each cell value to the delegate's setValue and asks the delegate
 * for getCellEditorValue, so both conversions live in the delegate.
 */
package com.brabetor.gui.table.editors;

import java.awt.Component;
import java.awt.Toolkit;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class PercentTableCellEditor extends DefaultCellEditor
{
    /**
     * Define the NumberDocument class to ensure that only
     * numbers can be entered into the text field.
     */
    private class NumberDocument extends PlainDocument {

        /**
         * Inserts the string only if the resulting text is still a number,
         * otherwise beeps.
         */
        public void insertString (int offs, String str, AttributeSet a)
                throws BadLocationException {
            // The whole text after the insertion is checked, not just the inserted piece, so a
            // paste of several characters is judged in context.
            String currentText = getText(0,getLength());
            String beforeOffset = currentText.substring(0, offs);
            String afterOffset = currentText.substring(offs, currentText.length());
            String proposedResult = beforeOffset + str + afterOffset;

            char[] charArray = proposedResult.toCharArray();
            boolean exposant = false;
            boolean signExposant = false;
            boolean decimal = false;
            // Accepted: digits anywhere, one '.', a '+' or '-' at index 0, one upper-case 'E', and
            // one more '+' or '-' anywhere after that 'E'. For example "-1.5E-4" passes, "1.5.2"
            // fails on the second '.', and "1-2" fails because its '-' is neither first nor after
            // an 'E'.
            for(int i = 0 ; i < charArray.length ; i++) {
                char aChar = charArray[i];
                if(!Character.isDigit(aChar) ) {
                    if(aChar == '.' && !decimal) {
                        decimal = true;
                    } else if (i == 0 && (aChar == '+' || aChar == '-')) {
                        continue; // accepted without more rule for the beginning
                    } else if(aChar == 'E' && !exposant) {
                        exposant = true;
                    } else if(aChar == '+' && !signExposant && exposant) {
                        signExposant = true;
                    } else if(aChar == '-' && !signExposant && exposant) {
                        signExposant = true;
                    } else {
                        // On a rejected character nothing is inserted, so the text stays as it
                        // was.
                        Toolkit.getDefaultToolkit().beep();
                        return;
                    }
                }
            }
            super.insertString(offs, str, a);
        }
    }

    public PercentTableCellEditor() {
        // Float cells by default.
        this(true);
    }

    /**
     * Constructs a PercentTableCellEditor.
     *
     * @param isFloat boolean
     */
    public PercentTableCellEditor(boolean isFloat) {
        super(new JTextField());

        JTextField textField = (JTextField)editorComponent;
        textField.setHorizontalAlignment(JTextField.RIGHT);
        textField.setDocument(new NumberDocument());

        // Editing starts on a double click.
        clickCountToStart = 2;

        if(isFloat) {
            createForFloat(textField);
        } else {
            createForDouble(textField);
        }

        // Enter in the field goes to the delegate chosen above, whose action handling stops the
        // edit.
        textField.addActionListener(delegate);
    }

    /**
     * Create a delegate for the value float
     */
    private void createForFloat(final JTextField textField) {
        delegate = new EditorDelegate() {
            public void setValue(Object value) {
                // Only exactly Float or null is accepted; any other type throws as soon as editing
                // begins.
                if(value != null && value.getClass() != Float.class) {
                    throw new IllegalArgumentException(
                            "Can't use percent cell editor with a float value object that is not instance of Float.class");
                }
                if(value == null) {
                    textField.setText("");
                } else {
                    Float fValue = (Float)value;
                    if(fValue.isNaN()) {
                        textField.setText("");
                    } else {
                        // Rounds the fraction to six decimals and shows it times 100: 0.12345f
                        // gives round(123450.0) = 123450, then 123450 / 10000 = 12.345, shown as
                        // "12.345".
                        float f = (float)(Math.round(fValue*1E06)/10000.);
                        String tValue = Float.toString(f);
                        textField.setText(tValue);
                    }
                }
            }

            public Object getCellEditorValue() {
                String tValue = textField.getText();
                if(tValue == null) {
                    return null;
                }

                // remove "dirty" data
                while(!tValue.isEmpty()) {
                    // remove ending ".", "E", "+" or "-"
                    if (tValue.endsWith(".") || tValue.endsWith("E") || tValue.endsWith("+") || tValue.endsWith("-")) {
                        // Text such as "12.", "1E" or "1E+" passes the filter, so trailing
                        // characters are cut one at a time: "1E+" becomes "1E", then "1". A lone
                        // "-" becomes empty.
                        tValue = tValue.substring(0, tValue.length()-1);
                    } else {
                        break;
                    }
                }


                if("".equals(tValue)) {
                    // Empty text commits NaN, which setValue shows as empty again.
                    return Float.NaN;
                }
                // Converts the percent back to a fraction rounded to six decimals: "12.345" gives
                // round(123450.0) = 123450, then 123450 / 1000000 = 0.12345.
                Float fValue = new Float(tValue);
                // Look to see if we can 'trim' on the percent comparision to the 0.0001
                fValue = (float)(Math.round(fValue*10000.0)/1000000.);
                return fValue;
            }
        };
    }

    /**
     * Create a delegate for the value double
     */
    private void createForDouble(final JTextField textField) {
        delegate = new EditorDelegate() {
            // Value and text from the last setValue, kept so an unedited cell can be handed back
            // unchanged.
            String editingText;
            Object editingValue;
            public void setValue(Object value) {
                editingValue = value;
                editingText = convertToString(value);
                textField.setText(editingText);
            }

            public Object getCellEditorValue() {
                // retourne la précédente valeur si valeur non changée
                if(editingText.equals(textField.getText())) {
                    // Untouched text returns the very same object and skips the round trip through
                    // times 100, toString, parse and divide by 100. This needs setValue to have
                    // run first, which the superclass does when editing begins.
                    return editingValue;
                }
                String tValue = textField.getText();
                if(tValue == null) {
                    return null;
                }

                // remove "dirty" data
                while(!tValue.isEmpty()) {
                    // remove ending ".", "E", "+" or "-"
                    if(tValue.endsWith(".") || tValue.endsWith("E") || tValue.endsWith("+") || tValue.endsWith("-")) {
                        tValue = tValue.substring(0, tValue.length() - 1);
                    } else {
                        break;
                    }
                }


                if("".equals(tValue)) {
                    return Double.NaN;
                }
                // No rounding here, unlike the Float path: "12.5" gives 0.125.
                return Double.parseDouble(tValue) / 100;
            }
        };
    }

    private String convertToString(Object value) {
        String text;
        if(value == null) {
            text = "";
        } else {
            if(value != null && value.getClass() != Double.class) {
                throw new IllegalArgumentException(
                        "Can't use percent cell editor with a float value object that is not instance of Float.class");
            }
            Double fValue = (Double)value;
            if(fValue.isNaN()) {
                text = "";
            } else {
                // 0.125 becomes 12.5 and the text "12.5". Double.toString uses the E form for very
                // small or very large values, and the filter admits that form.
                double f = fValue * 100;
                text = Double.toString(f);
            }
        }
        return text;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        Component component = super.getTableCellEditorComponent(table, value, isSelected, row, column);
        ((JTextField)component).selectAll();
        return component;
    }
}

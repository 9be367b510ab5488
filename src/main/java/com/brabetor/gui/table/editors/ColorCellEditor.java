package com.brabetor.gui.table.editors;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JTable;

/**
 * Table editor that shows a button; a double click opens a modal color chooser, and the cell value
 * is the last confirmed color.
 */
public class ColorCellEditor extends DefaultCellEditor
{
    private Color currentColor = null;
    private JButton button = null;
    /**
     * Constructs a ColorCellEditor.
     *
     */
    public ColorCellEditor()
    {

        // DefaultCellEditor has no button constructor, so a check box is passed and
        // editorComponent is replaced with the button below.
        super(new JCheckBox());

        // Unfortunately, the constructor expects a check box, combo box, or
        // text field

        button = new JButton("")
        {
            // Swallowing setText keeps the color's toString from appearing on the button when
            // editing starts.
            public void setText(String s)
            {
                // Buttons never show text
            }
        };
        editorComponent = button;
        setClickCountToStart(2);

        // Clicking the button stops editing

        button.addActionListener(event -> fireEditingStopped());

        // One chooser and one dialog are built here and reused for every edit.
        final JColorChooser colorChooser = new JColorChooser();

        // Keeps the chosen color when the dialog is confirmed
        ActionListener okListener = event -> {
            // Runs only on OK; with no cancel listener, closing or cancelling keeps the color set
            // in getTableCellEditorComponent.
            currentColor = colorChooser.getColor();
        };

        final JDialog dialog
                = JColorChooser.createDialog(button,
                "Pick a Color",
                true,  //modal
                colorChooser,
                okListener,
                null); //no CancelListener

        // This listener opens the dialog when the button is clicked
        button.addActionListener(event -> {
            // The modal dialog blocks here until closed, so the chooser must be seeded with the
            // cell's color before it is shown.
            button.setBackground(currentColor);
            colorChooser.setColor(currentColor);
            dialog.setLocationRelativeTo(button);
            dialog.setVisible(true);
        });
    }

    public Object getCellEditorValue()
    {
        // Before any edit this is null; afterwards it is the cell's color unless OK replaced it.
        return currentColor;
    }

    public Component getTableCellEditorComponent(JTable table,
                                                 Object value, boolean isSelected, int row, int column)
    {
        ((JButton) editorComponent).setText(value.toString());

        // This is where we put the current color value, prior to the user
        // changing it in the JColorChooser, if he chooses to do so.

        currentColor = (Color) value;
        // value must be a Color; a null value fails earlier, at value.toString().
        return editorComponent;
    }
}

/*
 * Shows a CRUDTable in a scroll pane with New, Edit and Delete buttons aligned right below it.
 * Each button calls the table's create, update or delete method inside a busy state. A selection
 * listener enables Edit and Delete only while a row is selected, and Delete also depends on the
 * read-only flag. setReadOnly switches New and Delete together and turns Edit into a details
 * button.
 */
package com.brabetor.gui.table;

import com.brabetor.gui.CRUDTable;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.GUIUtils;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class TablePanel extends JPanel {
    private final CRUDTable table;

    private final JPanel buttonsPane = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    private final JButton deleteButton = new JButton(GUIResource.getGuiString("crudtable.menuitem.text.delete"));
    private final JButton newButton = new JButton(GUIResource.getGuiString("crudtable.menuitem.text.new"));
    private final JButton editButton = new JButton(GUIResource.getGuiString("crudtable.menuitem.text.edit"));
    /**
     * Defaults to false, so until setReadOnly(true) is called, selecting a row enables Delete.
     */
    private boolean readOnly;

    public TablePanel(CRUDTable table) {
        this.table = table;
        createLayout();
    }

    private void createLayout() {
        setLayout(new BorderLayout());

        newButton.setIcon(IconsResource.getImageIcon("button-new"));
        editButton.setIcon(IconsResource.getImageIcon("pencil.icon"));
        deleteButton.setIcon(IconsResource.getImageIcon("button-delete"));

        buttonsPane.add(newButton, null);
        newButton.addActionListener(evt -> {
            // The busy state wraps each call made on the Swing event thread. If the table call
            // throws, busyOff is still reached.
            GUIUtils.busyOn(newButton);
            try {
                table.create();
            } finally {
                GUIUtils.busyOff(newButton);
            }
        });
        buttonsPane.add(editButton, null);
        editButton.addActionListener(evt -> {
            GUIUtils.busyOn(editButton);
            try {
                table.update();
            } finally {
                GUIUtils.busyOff(editButton);
            }
        });
        buttonsPane.add(deleteButton, null);
        deleteButton.addActionListener(evt -> {
            GUIUtils.busyOn(deleteButton);
            try {
                table.delete();
            } finally {
                GUIUtils.busyOff(deleteButton);
            }
        });

        // controller table
        JScrollPane scrollPane = new JScrollPane();
        scrollPane.getViewport().setView(table);
        // The table must itself implement the mouse listener interface, since it is registered
        // here to receive mouse events from the scroll pane.
        scrollPane.addMouseListener(table);
        add(scrollPane, BorderLayout.CENTER);
        add(buttonsPane, BorderLayout.SOUTH);

        // No row is selected at start, so Edit and Delete stay off until the selection listener
        // below first reports a selection.
        deleteButton.setEnabled(false);
        editButton.setEnabled(false);
        table.getSelectionModel().addListSelectionListener(e -> {
            // Events sent while a selection is still being dragged are skipped, so the buttons
            // change only once the final selection is known.
            if (e.getValueIsAdjusting()) {
                return;
            }

            ListSelectionModel lsm = (ListSelectionModel) e.getSource();
            if (lsm.isSelectionEmpty()) {
                deleteButton.setEnabled(false);
                editButton.setEnabled(false);
            } else {
                // Edit stays enabled in read-only mode because it then serves as the details
                // button; only Delete follows the read-only flag.
                deleteButton.setEnabled(isRightModification());
                editButton.setEnabled(true);
            }
        });
    }

    public JButton getDeleteButton() {
        return deleteButton;
    }

    public JButton getEditButton() {
        return editButton;
    }

    public JButton getNewButton() {
        return newButton;
    }

    public JPanel getButtonsPane() {
        return buttonsPane;
    }

    public CRUDTable getTable() {
        return table;
    }

    private boolean isRightModification() {
        return !readOnly;
    }

    /**
     * Enables or disables New and Delete at once, whatever the current selection; in read-only
     * mode Edit gets the details icon and label instead.
     */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        boolean writable = isRightModification();
        getDeleteButton().setEnabled(writable);
        getNewButton().setEnabled(writable);
        if (readOnly) {
            getEditButton().setIcon(IconsResource.getImageIcon("view.button"));
            getEditButton().setText(GUIResource.getGuiString("crudtable.menuitem.text.details"));
        }
    }

}

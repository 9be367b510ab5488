/*
 * Shows a list of strings, such as the messages gathered by a deletion check, as a sorted
 * one-column table inside a modal error dialog. The instance form serves as the deletion check's
 * ShowMessageFunctor and uses the parent given at construction. The static form can be called
 * directly with any parent.
 */
package com.brabetor.gui.mo.panel.utils;

import com.brabetor.core.operations.generic.CheckDeletionOperationContext;
import com.brabetor.gui.GUIResource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Collections;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class ShowMessagesDialog implements CheckDeletionOperationContext.ShowMessageFunctor {
    private final Component parentPanel;

    public ShowMessagesDialog(Component parentPanel) {
        this.parentPanel = parentPanel;
    }

    /**
     * The dialog is centered on parentPanel, titled with the localized error text, and blocks
     * until dismissed.
     */
    public static void showMessages(List<String> messages, Component parentPanel) {
        JOptionPane.showMessageDialog(parentPanel, new MessageTablePanel(messages), GUIResource.getGuiString("error"), JOptionPane.ERROR_MESSAGE);
    }

    @Override
    public void showMessages(CheckDeletionOperationContext operationContext) {
        showMessages(operationContext.getMessages(), parentPanel);
    }

    private static class MessageTablePanel extends JPanel {
        private final List<String> messages;

        private MessageTablePanel(List<String> messages) {
            super(new BorderLayout());
            this.messages = messages;
            // Sorts the passed list in place, so the caller sees the new order, and the list must
            // be modifiable.
            Collections.sort(messages);
            // The table name makes the component findable by name, for example in UI tests.
            JTable messagesTable = new JTable(new StatusModel());
            messagesTable.setName("messagesTable");
            add(new JScrollPane(messagesTable), BorderLayout.CENTER);
            // Fixed 600 by 200 preferred size; the scroll pane handles longer lists.
            setPreferredSize(new Dimension(600, 200));
        }

        /**
         * Reads the enclosing panel's list directly: one column with a fixed localized header, one
         * row per message, and the column index is ignored.
         */
        private class StatusModel extends AbstractTableModel {

            @Override
            public String getColumnName(int column) {
                return GUIResource.getGuiString("moStatusTable.Messages");
            }

            @Override
            public int getColumnCount() {
                return 1;
            }

            @Override
            public int getRowCount() {
                return messages.size();
            }

            @Override
            public Object getValueAt(int rowIndex, int columnIndex) {
                return messages.get(rowIndex);
            }
        }
    }
}

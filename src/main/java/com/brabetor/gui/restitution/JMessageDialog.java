/*
 * Shows a modal dialog that lists messages in a two-column table: an icon, then the formatted
 * text. Rows are sorted by level and then by text, and an OK button closes the dialog. The
 * constructor first builds a hidden JFrame that carries the given icon and uses it as the owner.
 * It then places a scrolling JMessageTable above the button. MessageModel formats each message
 * once through MessageData. IconCellRenderer turns the Message object held in column 0 into an
 * icon by visiting it with a MessageIconVisitor.
 */
package com.brabetor.gui.restitution;

import com.brabetor.core.message.Message;
import com.brabetor.core.message.MessageParamStringifier;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.mo.table.status.MessageIconVisitor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class JMessageDialog extends JDialog {
    public JMessageDialog(List<Message> messages, MessageParamStringifier paramStringifier, String title, ImageIcon icon) {
        // createFrame runs before the JDialog constructor, so the owner already carries the icon.
        // The icon must not be null, because getImage is called on it.
        super(createFrame(icon), title, true);
        JPanel panel = new JPanel(new GridBagLayout());
        // Weights of 1.0 in both directions and BOTH fill let the table take all extra space. The
        // button in row 1 has zero weight and NONE fill, so it keeps its natural size.
        panel.add(new JScrollPane(new JMessageTable(messages, paramStringifier)), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(new JButton(new CloseDialogAction()), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        panel.setPreferredSize(new Dimension(750, 300));
        getContentPane().add(panel, BorderLayout.CENTER);
    }

    private static Frame createFrame(ImageIcon icon) {
        JFrame frame = new JFrame();
        frame.setIconImage(icon.getImage());
        return frame;
    }

    private class CloseDialogAction extends AbstractAction {
        private CloseDialogAction() {
            super("OK");
        }

        /**
         * Hides and disposes the dialog, then disposes the owner frame that createFrame made, so
         * that frame does not stay behind after the dialog closes.
         */
        public void actionPerformed(ActionEvent e) {
            JMessageDialog.this.setVisible(false);
            JMessageDialog.this.dispose();
            JMessageDialog.this.getOwner().dispose();
        }
    }
    
    /**
     * Column 0 is narrowed to between 20 and 30 pixels and painted as an icon only.
     * AUTO_RESIZE_ALL_COLUMNS shares any width change across columns, and with column 0 capped the
     * message column absorbs most of it.
     */
    public static class JMessageTable extends JTable {
        public JMessageTable(List<Message> messages, MessageParamStringifier paramStringifier) {
            setModel(new MessageModel(messages, paramStringifier));
            setName("status");
            // Column 0 always exists here, because MessageModel reports exactly two columns
            // whatever messages it holds.
            TableColumn iconColumn = getColumnModel().getColumn(0);
            iconColumn.setMinWidth(20);
            iconColumn.setMaxWidth(30);
            iconColumn.setCellRenderer(new IconCellRenderer());
            setAutoResizeMode(AUTO_RESIZE_ALL_COLUMNS);
        }
    }
    
    private static class MessageModel extends AbstractTableModel {
        private final String[] columnNames = {" ", GUIResource.getGuiString("moStatusTable.Message")};
        private final List<MessageData> messageDatas = new ArrayList<MessageData>();

        /**
         * Each message is formatted once, and the list is then sorted by comparing levels with
         * compareTo, using the formatted text only to break ties. For example, two messages of
         * equal level that format to "B..." and "A..." end up in the order "A...", "B...".
         */
        private MessageModel(List<Message> messages, MessageParamStringifier paramStringifier) {
            messageDatas.clear();
            for (Message message : messages) {
                messageDatas.add(new MessageData(message, paramStringifier));
            }
            Collections.sort(messageDatas, new Comparator<MessageData>() {
                public int compare(MessageData message1, MessageData message2) {
                    int level = message1.getMessage().getLevel().compareTo(message2.getMessage().getLevel());
                    if (level != 0) { return level; }
                    return message1.getData().compareTo(message2.getData());
                }
            });
        }

        public String getColumnName(int column) {
            return columnNames[column];
        }

        public int getColumnCount() {
            return columnNames.length;
        }

        public int getRowCount() {
            return messageDatas.size();
        }

        /**
         * Column 0 returns the Message itself rather than text, so IconCellRenderer can visit it.
         * Column 1 returns the cached formatted string, and any other index returns null.
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
            MessageData messageData = messageDatas.get(rowIndex);
            switch (columnIndex) {
                case 0:
                    return messageData.getMessage();
                case 1:
                    return messageData.getData();
                default:
                    return null;
            }
        }
    }
    
    private static class IconCellRenderer extends DefaultTableCellRenderer {
        /**
         * One visitor is shared by all cells, and getIcon is read right after visit, so the icon
         * always comes from the message just visited.
         */
        private final MessageIconVisitor iconVisitor = new MessageIconVisitor();

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            ((Message) value).visit(iconVisitor);
            setIcon(iconVisitor.getIcon());
            setHorizontalAlignment(SwingConstants.CENTER);
            setText(null);
            // The superclass call sets the label text from value.toString(). Clearing the text
            // again afterwards keeps the icon cell free of text.
            Component tableCellRendererComponent = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            setText(null);
            return tableCellRendererComponent;
        }
    }
    
    /**
     * Pairs a message with its text, formatted once at construction, so that sorting and painting
     * never reformat it.
     */
    private static class MessageData {
        private final Message message;
        private final String data;

        private MessageData(Message message, MessageParamStringifier paramStringifier) {
            this.message = message;
            this.data = message.format(paramStringifier);
        }

        public String getData() {
            return data;
        }

        public Message getMessage() {
            return message;
        }
    }
}

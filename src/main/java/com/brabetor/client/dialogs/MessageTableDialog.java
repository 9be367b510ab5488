/*
 * Shows a modal dialog listing report messages in a three-column table: an icon chosen per
 * message, the name of the object the message concerns, and the formatted message text. The
 * constructor sorts the caller's list in place. The table model and the icon renderer then read
 * rows straight from that same list by index, so both columns of a row refer to the same message.
 * The buttons picked by Option hide and dispose the dialog and set the isOk flag, which showDialog
 * returns once the blocking modal setVisible call comes back.
 */
package com.brabetor.client.dialogs;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.message.ClientSideMessageParamStringifier;
import com.brabetor.core.message.MessageParamStringifier;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.ReportMessage;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.MoXmlWriter;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.table.status.MessageIconVisitor;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;

public class MessageTableDialog extends JDialog {
    /**
     * Sorted in place by the constructor. Both StatusModel and IconCellRenderer index this list
     * directly by row number.
     */
    private final List<ReportMessage> reportMessages;
    private final MoSet moSet;
    private final MoDescriptionHandler descriptionHandler;
    /**
     * May be null. In that case the name column falls back to a per-type stringifier looked up
     * through descriptionHandler.
     */
    private final MoStringifier stringifier;
    /**
     * Stays false unless OK or Yes is pressed, so closing the window any other way makes
     * showDialog return false.
     */
    private boolean isOk = false;

    public enum Option {
        OK,
        YES_NO
    }

    public MessageTableDialog(List<ReportMessage> reportMessages, MoSet moSet,
                              MoDescriptionHandler descriptionHandler, MoStringifier stringifier,
                              Option option, Component parent) {
        // A null title makes the overridden setTitle substitute the localized "Errors" text.
        this(null, reportMessages, moSet, descriptionHandler, stringifier, option, parent);
    }

    private MessageTableDialog(String title, List<ReportMessage> reportMessages, MoSet moSet,
                               MoDescriptionHandler descriptionHandler, MoStringifier stringifier,
                               Option option, Component parent) {
        // The second argument makes the dialog modal, which is what lets showDialog block until
        // the dialog is hidden.
        super(GUIUtils.getRootFrameForComponent(parent), true);

        this.reportMessages = reportMessages;
        this.moSet = moSet;
        this.descriptionHandler = descriptionHandler;
        this.stringifier = stringifier;
        // Sorts the caller's own list, not a copy. Messages for the same object key end up
        // adjacent, and within one key they are ordered by their toString text.
        Collections.sort(reportMessages, new Comparator<ReportMessage>() {
            @Override
            public int compare(ReportMessage reportMessage1, ReportMessage reportMessage2) {
                int value = reportMessage1.getMoKey().compareTo(reportMessage2.getMoKey());
                if (value != 0) {
                    return value;
                }

                return reportMessage1.toString().compareTo(reportMessage2.toString());
            }
        });
        // Runs after the fields are set. The override below replaces an empty title.
        setTitle(title);
        getContentPane().add(createLayout(option), BorderLayout.CENTER);
    }

    private JPanel createLayout(Option option) {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JScrollPane(new MessageTable(stringifier)), BorderLayout.CENTER);
        panel.add(createButtonPanel(option), BorderLayout.SOUTH);

        // Fixed preferred size that pack() in showDialog uses to size the window.
        panel.setPreferredSize(new Dimension(800, 300));

        return panel;
    }

    private JPanel createButtonPanel(Option option) {
        // OK gives a single button and YES_NO gives two. OK and Yes both record acceptance, and No
        // records refusal.
        switch (option) {
            case OK:
                return GUIGridPanelBuilder.init().add(new JButton(new CloseDialogAction())).getPanel();
            case YES_NO:
                return GUIGridPanelBuilder.init()
                        .add(new JButton(new YesDialogAction()))
                        .add(new JButton(new NoDialogAction()))
                        .getPanel();
            default:
                return new JPanel();
        }
    }

    @Override
    public void setTitle(String title) {
        // When the title counts as empty, the localized "Errors" string is shown instead.
        if (StringUtils.isEmptyString(title)) {
            title = ATRResource.getString("Errors");
        }
        super.setTitle(title);
    }

    public boolean showDialog() {
        // Packing before centering means the window is centered at its final size.
        // setVisible(true) blocks because the dialog is modal, so isOk is read only after a button
        // or a window close has hidden the dialog.
        pack();
        GUIUtils.centerWindow(this);
        setVisible(true);
        return isOk;
    }

    private class CloseDialogAction extends AbstractAction {
        public CloseDialogAction() {
            super("OK");
            putValue(AbstractAction.SMALL_ICON, IconsResource.getImageIcon("button.ok.icon"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Same effect as YesDialogAction: hide, mark as accepted, then release the window.
            MessageTableDialog.this.setVisible(false);
            isOk = true;
            MessageTableDialog.this.dispose();
        }
    }

    private class YesDialogAction extends AbstractAction {
        public YesDialogAction() {
            super(ATRResource.getString("key.Yes"));
            putValue(AbstractAction.SMALL_ICON, IconsResource.getImageIcon("button.ok.icon"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            MessageTableDialog.this.setVisible(false);
            isOk = true;
            MessageTableDialog.this.dispose();
        }
    }


    private class NoDialogAction extends AbstractAction {
        public NoDialogAction() {
            super(ATRResource.getString("key.No"));
            putValue(AbstractAction.SMALL_ICON, IconsResource.getImageIcon("cancelButton"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            MessageTableDialog.this.setVisible(false);
            // Set explicitly to false so that pressing No reads the same as closing the window.
            isOk = false;
            MessageTableDialog.this.dispose();
        }
    }

    private class MessageTable extends JTable {

        /**
         * The parameter shadows the dialog's stringifier field but carries the same value into the
         * model.
         */
        MessageTable(MoStringifier stringifier) {
            setModel(new StatusModel(stringifier));
            setName("status");
            TableColumnModel columnModel = getColumnModel();

            // Equal preferred, minimum and maximum widths pin column 0 at 20 pixels for the icon.
            // AUTO_RESIZE_LAST_COLUMN lets only the message column absorb width changes when a
            // column is resized.
            columnModel.getColumn(0).setPreferredWidth(20);
            columnModel.getColumn(0).setMaxWidth(20);
            columnModel.getColumn(0).setMinWidth(20);
            columnModel.getColumn(0).setCellRenderer((new IconCellRenderer()));
            columnModel.getColumn(1).setPreferredWidth(150);
            columnModel.getColumn(2).setPreferredWidth(570);
            setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        }
    }

    private class StatusModel extends AbstractTableModel {

        /**
         * The blank first header leaves the icon column unlabeled. getColumnCount is taken from
         * this array, so its length must match the cases in getValueAt and the columns sized in
         * MessageTable.
         */
        private final String[] columnNames = new String[]{
                " ",
                GUIResource.getGuiString("moStatusTable.Name"),
                GUIResource.getGuiString("moStatusTable.Message")
        };

        private final MessageParamStringifier messageStringifier;
        private final MoStringifier stringifier;

        private StatusModel(MoStringifier stringifier) {
            this.stringifier = stringifier;
            // Built once per model from the dialog's set and description handler, using the set's
            // current locale for message parameters.
            messageStringifier = ClientSideMessageParamStringifier.get(
                    moSet,
                    descriptionHandler,
                    null,
                    moSet.getCurrentLocale()
            );
        }

        public String getColumnName(int column) {
            return columnNames[column];
        }

        public int getColumnCount() {
            return columnNames.length;
        }

        public int getRowCount() {
            return reportMessages.size();
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            ReportMessage reportMessage = reportMessages.get(rowIndex);
            switch (columnIndex) {
                // Null because IconCellRenderer derives the icon from the message itself, not from
                // the cell value.
                case 0:
                    return null;

                case 1:
                    // A supplied stringifier wins and is given the object found by key. Otherwise
                    // the per-type description is tried, and if that comes back empty the key
                    // fields are listed without quotes.
                    if (stringifier != null) {
                        return stringifier.toString(moSet.findMo(reportMessage.getMoKey()), moSet);
                    }

                    String stringifiedKey = stringifyKey(reportMessage.getMoKey());
                    return StringUtils.isEmptyString(stringifiedKey) ?
                            defaultKeyString(reportMessage.getMoKey()) :
                            stringifiedKey;

                case 2:
                    // Parameters are rendered through messageStringifier, so they follow the set's
                    // current locale.
                    return reportMessage.getMessage().format(messageStringifier);

                default:
                    return null;
            }
        }

        /**
         * Builds Name=value pairs in key-field order, joined by ", ". For a key with fields A and
         * B it returns A=a, B=b. There is no trailing separator because the comma is appended only
         * when another field follows.
         */
        private String defaultKeyString(Key key) {
            StringBuilder buffer = new StringBuilder();

            Iterator<Field> iterator = key.getObjectType().getKeyFields().iterator();
            while (iterator.hasNext()) {
                Field keyField = iterator.next();
                buffer.append(descriptionHandler.getName(keyField))
                        .append('=')
                        .append(MoXmlWriter.stringifyFieldValue(
                                key.getValue(keyField),
                                keyField));

                if (iterator.hasNext()) {
                    buffer.append(", ");
                }
            }

            return buffer.toString();
        }

        /**
         * Loads the object through moSet.getMo and formats it with its type's own stringifier. Any
         * exception on that path is caught and replaced by a quoted listing of the key values, for
         * example A='a', B='b'.
         */
        private String stringifyKey(Key key) {
            final List<Field> keyFields = key.getObjectType().getKeyFields();

            try {
                MoStringifier stringifier = descriptionHandler.getStringifier(key.getObjectType());
                return stringifier.toString(moSet.getMo(key), moSet);
            } catch (Exception e) {
                StringBuilder buffer = new StringBuilder();

                Iterator<Field> iterator = keyFields.iterator();
                while (iterator.hasNext()) {
                    Field field = iterator.next();
                    buffer.append(descriptionHandler.getName(field)).append("='")
                            .append(stringifyKeyFieldValue(field, key)).append("'");

                    if (iterator.hasNext()) {
                        buffer.append(", ");
                    }
                }

                return buffer.toString();
            }
        }

        /**
         * Reads the value straight from the key, so it works even when loading the object failed.
         */
        private String stringifyKeyFieldValue(Field field, Key key) {
            // Stringifies the field's value held in the key itself, without loading the object.
            return MoXmlWriter.stringifyFieldValue(key.getValue(field), field);
        }
    }

    private class IconCellRenderer extends DefaultTableCellRenderer {
        /**
         * One visitor is reused for every cell: visit stores the icon for the message just visited
         * and getIcon reads it back straight away. This relies on renderers being called one cell
         * at a time on the event thread.
         */
        private final MessageIconVisitor iconVisitor = new MessageIconVisitor();

        @Override
        public Component getTableCellRendererComponent(
                JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
                int column) {
            // The row index is used directly on the list. No row sorter is installed on this
            // table, so view rows and list positions match.
            ReportMessage reportMessage = reportMessages.get(row);
            if (reportMessage != null) {
                reportMessage.getMessage().visit(iconVisitor);

                // Icon and alignment are set before the super call. The superclass sets the text
                // from the null cell value and applies selection colours, but leaves the icon in
                // place.
                setText(null);
                setHorizontalAlignment(SwingConstants.CENTER);
                setIcon(iconVisitor.getIcon());
            }

            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
    }
}

/*
 * Shows a list of check report messages as a read-only Swing table with five columns: a level
 * icon, the object type name, a readable form of the object's key, the field name and the
 * formatted message text. The constructor sorts a copy of the messages and hands that same list to
 * both the StatusModel, which produces cell values, and the IconCellRenderer, which paints the
 * first column. A model row index therefore picks the same message in both. Because a row sorter
 * is enabled, the renderer converts view rows to model rows before looking up its message.
 */
package com.brabetor.gui.mo.table.status;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.message.ClientSideMessageParamStringifier;
import com.brabetor.core.message.MessageParamStringifier;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.ReportMessage;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.MoXmlWriter;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.GUIResource;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;

import static java.util.Objects.isNull;
import static java.util.Objects.nonNull;

final class JMoStatusTable extends JTable {

    JMoStatusTable(MoSet moSet, List<ReportMessage> reportMessages, MoDescriptionHandler descriptionHandler,
                   Map<String, MoStringifier> specificStringifierByObjectTypeName) {
        // Sorting a copy leaves the caller's list untouched; List.sort is stable, so messages that
        // compare as equal keep their incoming order.
        List<ReportMessage> messages = new ArrayList<>(reportMessages);
        // Messages for the same key are ordered with field-less messages first, then by displayed
        // field name, then by message text; pairs with different keys fall back to key order.
        messages.sort((reportMessage1, reportMessage2) -> {
            Key key1 = reportMessage1.getMoKey();
            Key key2 = reportMessage2.getMoKey();
            if (Utils.equals(key1, key2)) {
                if (isNull(reportMessage1.getField()) || isNull(reportMessage2.getField())) {
                    // Boolean.compare puts false before true, so a message without a field sorts
                    // first: a null field against a set field gives compare(false, true) = -1, and
                    // two null fields give 0.
                    return Boolean.compare(nonNull(reportMessage1.getField()), nonNull(reportMessage2.getField()));
                }
                // Fields are told apart by internal name, but ordered by display name; two
                // distinct fields with the same display name are then ordered by message text.
                if (!reportMessage1.getField().getName().equals(reportMessage2.getField().getName())) {
                    int byFieldName = descriptionHandler.getName(reportMessage1.getField()).compareTo(descriptionHandler.getName(reportMessage2.getField()));
                    if (byFieldName != 0) {
                        return byFieldName;
                    }
                }
                String message1 = reportMessage1.getMessage().toString();
                String message2 = reportMessage2.getMessage().toString();
                if (nonNull(message1) && nonNull(message2)) {
                    return message1.compareTo(message2);
                }
            }
            // Reached also for equal keys with equal field name and text; key1 must not be null here.
            return key1.compareTo(key2);
        });

        // The model and the renderer share this sorted list, so both read the same message for a
        // given model row.
        StatusModel statusModel = new StatusModel(messages, moSet, descriptionHandler, specificStringifierByObjectTypeName);
        this.setModel(statusModel);
        this.setName("status");
        TableColumnModel model = getColumnModel();
        model.getColumn(0).setPreferredWidth(20);
        model.getColumn(0).setCellRenderer(new IconCellRenderer(messages));
        model.getColumn(1).setPreferredWidth(70);
        model.getColumn(2).setPreferredWidth(150);
        model.getColumn(3).setPreferredWidth(60);
        model.getColumn(4).setPreferredWidth(450);
        // With auto-resize off the columns keep their preferred widths (20+70+150+60+450 = 750
        // pixels), and a surrounding scroll pane scrolls horizontally when the view is narrower.
        this.setAutoResizeMode(AUTO_RESIZE_OFF);
        // Users can reorder rows by clicking a header, which is why view and model indexes differ
        // and the renderer must convert them.
        this.setAutoCreateRowSorter(true);
    }


    /**
     * Draws the icon column: it asks the row's message, through the visitor, for the icon of its
     * level, clears the text, centres the icon, and then lets the default renderer apply selection
     * and focus styling.
     */
    private static class IconCellRenderer extends DefaultTableCellRenderer {

        private final List<ReportMessage> reportMessages;
        /**
         * One visitor instance is reused for every cell; each visit overwrites its stored icon
         * before getIcon is read.
         */
        private final MessageIconVisitor iconVisitor = new MessageIconVisitor();

        private IconCellRenderer(List<ReportMessage> reportMessages) {
            this.reportMessages = reportMessages;
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // row is a view index once sorted; converting it keeps the icon matched to the message
            // shown in the other columns.
            ReportMessage reportMessage = reportMessages.get(table.convertRowIndexToModel(row));
            if (reportMessage != null) {
                reportMessage.getMessage().visit(iconVisitor);
                setText(null);
                setHorizontalAlignment(CENTER);
                setIcon(iconVisitor.getIcon());
            }

            // The superclass sets the text from value, which is null for column 0 and so becomes
            // empty, and applies colours and border; it does not replace the icon set above.
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
    }


    /**
     * Supplies cell values per column from the sorted messages. Key text is built from, in order
     * of preference, a stringifier registered per object type name, the description handler's
     * stringifier for the type, per-field stringifiers, and finally the raw key field values.
     */
    private static class StatusModel extends AbstractTableModel {

        /**
         * Used as a regular expression, so the two characters backslash and n match a newline
         * character in a field's display name.
         */
        private static final String LINE_SEPARATOR_CHAR_SEQ = "\\n";
        /**
         * Column 0 has a blank header because its cells only show the renderer's icon; the other
         * labels are looked up once, when the model is created.
         */
        private final String[] columnNames = {
                " ",
                GUIResource.getGuiString("moStatusTable.Type"),
                GUIResource.getGuiString("moStatusTable.Name"),
                GUIResource.getGuiString("moStatusTable.Field"),
                GUIResource.getGuiString("moStatusTable.Message")
        };
        private final List<ReportMessage> messages;
        private final MoDescriptionHandler descriptionHandler;
        private final Map<String, MoStringifier> specificStringifierByObjectTypeName;
        private final MoSet moSet;
        /**
         * Built once with the set's current locale and reused to format every message text in
         * column 4.
         */
        private final MessageParamStringifier messageParamStringifier;


        private StatusModel(List<ReportMessage> messages, MoSet moSet, MoDescriptionHandler descriptionHandler, Map<String, MoStringifier> specificStringifierByObjectTypeName) {
            this.messages = messages;
            this.moSet = moSet;
            this.descriptionHandler = descriptionHandler;
            this.specificStringifierByObjectTypeName = specificStringifierByObjectTypeName;
            messageParamStringifier = ClientSideMessageParamStringifier.get(moSet, descriptionHandler, null, moSet.getCurrentLocale());
        }

        @Override
        public String getColumnName(int column) {
            return columnNames[column];
        }

        @Override
        public int getColumnCount() {
            return columnNames.length;
        }

        @Override
        public int getRowCount() {
            return messages.size();
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            final ReportMessage reportMessage = messages.get(rowIndex);
            switch (columnIndex) {
                case 0:
                    // The icon for this column comes from IconCellRenderer, not from a cell value.
                    return null;
                case 1:
                    return descriptionHandler.getName(reportMessage.getMoKey().getObjectType());
                case 2:
                    String stringifiedKey = stringifyKey(reportMessage.getMoKey());
                    // An empty result, including the "" returned when InvalidCodeException is
                    // caught, falls back to the plain key values.
                    return StringUtils.isEmptyString(stringifiedKey) ? defaultKeyString(reportMessage.getMoKey()) : stringifiedKey;
                case 3:
                    return getFieldName(reportMessage.getField());
                case 4:
                    return reportMessage.getMessage().format(messageParamStringifier);
                default:
                    return null;
            }
        }

        /**
         * Lists each key field as its display name, '=' and its value as written by MoXmlWriter,
         * separated by ", "; key fields Code and Seq give, for example, "Code=A1, Seq=3", without
         * quotes.
         */
        private String defaultKeyString(Key key) {
            StringBuilder buffer = new StringBuilder();
            for (Iterator<Field> iterator = key.getObjectType().getKeyFields().iterator(); iterator.hasNext(); ) {
                Field keyField = iterator.next();
                buffer.append(descriptionHandler.getName(keyField)).append('=')
                        .append(MoXmlWriter.stringifyFieldValue(key.getValue(keyField), keyField));
                if (iterator.hasNext()) {
                    buffer.append(", ");
                }
            }
            return buffer.toString();
        }

        private String getFieldName(Field field) {
            // Messages not tied to a field show an empty cell.
            if (isNull(field)) {
                return "";
            }
            return descriptionHandler.getName(field).replaceAll(LINE_SEPARATOR_CHAR_SEQ, " "); // keep the field name on one line
        }

        private String stringifyKey(Key key) {
            List<Field> keyFields = key.getObjectType().getKeyFields();
            // A single key field allows an object-level stringifier; keys with several fields go
            // straight to per-field rendering.
            if (keyFields.size() == 1) {
                return stringifySingleKeyValue(key);
            }
            try {
                return stringifyKeyElement(key);
            } catch (InvalidCodeException e) {
                return "";
            }
        }

        /**
         * Same layout as defaultKeyString, but each value comes from the field's stringifier
         * applied to the object looked up by the key and is wrapped in single quotes, e.g.
         * "Code='A1', Seq='3'".
         */
        private String stringifyKeyElement(Key key) {
            List<Field> keyFields = key.getObjectType().getKeyFields();
            StringBuilder buffer = new StringBuilder();
            for (Iterator<Field> iterator = keyFields.iterator(); iterator.hasNext(); ) {
                Field field = iterator.next();
                buffer.append(descriptionHandler.getName(field)).append("='").append(stringifyKeyFieldValue(field, key)).append("'");
                if (iterator.hasNext()) {
                    buffer.append(", ");
                }
            }
            return buffer.toString();
        }

        private String stringifySingleKeyValue(Key key) {
            try {
                ObjectType objectType = key.getObjectType();
                MoStringifier specificStringifier = null;
                // containsKey followed by get: a name registered with a null stringifier still
                // leaves null here and falls through to the description handler.
                if (specificStringifierByObjectTypeName.containsKey(objectType.getName())) {
                    specificStringifier = specificStringifierByObjectTypeName.get(objectType.getName());
                }
                if (isNull(specificStringifier)) {
                    specificStringifier = descriptionHandler.getStringifier(objectType);
                }
                if (isNull(specificStringifier)) {
                    // Without any object-level stringifier, the single field is rendered like a
                    // multi-field key, giving e.g. "Code='A1'".
                    return stringifyKeyElement(key);
                }
                // The chosen stringifier formats the object found for the key within the same set.
                return specificStringifier.toString(moSet.findMo(key), moSet);
            } catch (InvalidCodeException e) {
                return "";
            }
        }

        private String stringifyKeyFieldValue(Field field, Key key) {
            return descriptionHandler.getStringifier(field).toString(moSet.getMo(key), moSet);
        }

    }

}

/*
 * Builds the preview of formatted source data: a table with one row per formatted object and one
 * column per stream field, shown in a modal dialog above the operation's messages. Callers build
 * the table with createTablePanel and pass it to displayCheckResults. Columns for fields listed as
 * erroneous get a red background so failing fields stand out.
 */
package com.brabetor.client.di.format.helper;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.stringifier.MoFieldStringifier;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.dialog.DialogUtils;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.renderers.Style;
import com.brabetor.gui.mo.utils.ColorUtils;
import com.brabetor.interfaces.di.operations.DITestSourceOpContext;
import com.brabetor.metamodel.di.audit.DIAuditType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

public class DisplayFormatedDataHelper {

    /**
     * Shows the given table at the top and the context's messages, one per line, in a read-only
     * text area under an errors title.
     */
    public static void displayCheckResults(JComponent panel, DITestSourceOpContext context, JMoTable table) {

        JDialog dialog = new JDialog((Frame) SwingUtilities.getRoot(panel), ATRResource.getString("preview.formatedData"), true);

        String messageJoined = context.getMessages().stream().map(Message::toString).collect(Collectors.joining("\n"));
        JTextArea text = new JTextArea(messageJoined);
        text.setEditable(false);

        // The table goes NORTH and the messages CENTER, so the message area takes the space left
        // below the table.
        dialog.getContentPane().add(new JScrollPane(table), BorderLayout.NORTH);

        JScrollPane areaPanel = new JScrollPane(text);
        areaPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("preview.errors")));

        dialog.getContentPane().add(areaPanel, BorderLayout.CENTER);

        dialog.setModal(true);
        dialog.pack();
        // Set after pack, so the dialog always opens at 800 by 600 whatever size pack computed.
        dialog.setSize(800, 600);
        DialogUtils.addCloseOnEscape(dialog);
        GUIUtils.centerWindow(dialog);
        dialog.setVisible(true);
    }


    /**
     * Puts the objects in a set for the locale and builds a table with a line-number column first,
     * then one column per stream field in the order the stream returns them.
     */
    public static JMoTable createTablePanel(List<ManagedObject> mos, Set<String> erroneousFields, Dictionary.Stream stream, ObjectType objectType, MoDescriptionHandler descriptionHandler, Locale locale) {
        MoSet moSet = MoSetBuilder.init(locale).addAll(mos).getMoSet();
        JMoTableBuilder jMoTableBuilder = JMoTableBuilder.init(objectType, moSet, new MoSelectionHandler(), descriptionHandler, MoStatusProvider.NULL, true);

        // The object type must have a FORMATED_DATA_ID field; its value fills the first column,
        // headed with the audit line-number label.
        Field idField = objectType.getField("FORMATED_DATA_ID");
        jMoTableBuilder.addColumn(descriptionHandler.getName(DIAuditType.LINE_NUMBER), new MoFieldStringifier(idField), idField);
        // Sorting is off, so rows stay in the order of the given list.
        jMoTableBuilder.disableSort();
        jMoTableBuilder.setScrollable(true);


        Dictionary.StreamField[] fields = stream.getFields();
        for (Dictionary.StreamField field : fields) {
            // Each header is the field name translated for the set's locale from the stream's
            // field dictionary.
            String translation = stream.getI18N().getTranslation(field.getName(), moSet.getCurrentLocale(), Dictionary.NodeType.FIELDS);
            Field formatedDataField = field.getFormattedDataField();

            // Erroneous fields are matched by stream field name, not by the formatted data field.
            if (erroneousFields.contains(field.getName())) {
                // The renderer ignores the object it gets, so every cell of an erroneous column
                // has the same style: black plain text on light red, filling the cell.
                RendererParameters rendererParams = mo -> new Style() {
                    @Override
                    public Color getForegroundColor(boolean selected) {
                        return Color.BLACK;
                    }

                    @Override
                    public Color getBackgroundColor() {
                        return ColorUtils.lighter(Color.RED, 0.4);
                    }

                    @Override
                    public int getFontStyle() {
                        return Font.PLAIN;
                    }

                    @Override
                    public Color getSelectedBackgroundColor() {
                        return null;
                    }

                    @Override
                    public Border getCellSelectionBorder() {
                        return null;
                    }

                    @Override
                    public boolean isFullyFilled() {
                        return true;
                    }
                };

                jMoTableBuilder.addColorColumn(translation, descriptionHandler.getStringifier(formatedDataField),
                       rendererParams);

            } else {

                // Columns for fields without errors use the default rendering of the formatted
                // data field's stringifier.
                jMoTableBuilder.addColumn(translation, descriptionHandler.getStringifier(formatedDataField));
            }
        }


        return jMoTableBuilder.getTable();
    }
}

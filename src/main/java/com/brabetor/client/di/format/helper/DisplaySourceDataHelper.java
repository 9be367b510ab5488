/*
 * Previews raw source data in a non-modal dialog: one table row per object, a line-number column
 * and one column per positional field. Line numbers come from the first key field and are shifted
 * back by the header count when one is given, so data lines count from after the header.
 */
package com.brabetor.client.di.format.helper;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.MoFieldStringifier;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.dialog.DialogUtils;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.metamodel.di.audit.DIAuditType;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.util.List;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class DisplaySourceDataHelper {
    /**
     * Returns without opening a dialog when there is no data.
     */
    public static void displayCheckResults(JComponent panel, Integer headerCount, List data, MoDescriptionHandler descriptionHandler, Locale locale) {

        if (data.isEmpty()) {
            return;
        }

        // Non-modal, so the user can keep working in the panel while the preview stays open.
        JDialog dialog = new JDialog((Frame) SwingUtilities.getRoot(panel), ATRResource.getString("preview.sourceData"), false);

        JComponent table = createTablePanel(headerCount, data, descriptionHandler, locale);

        dialog.getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);

        dialog.setModal(false);
        dialog.pack();
        dialog.setSize(800, 600);
        GUIUtils.centerWindow(dialog);
        DialogUtils.addCloseOnEscape(dialog);
        dialog.setVisible(true);
    }


    /**
     * Precondition: data is non-empty and holds ManagedObjects; the object type of the first
     * element defines the columns, and its first key field supplies line numbers.
     */
    public static JComponent createTablePanel(Integer headerCount, List data, MoDescriptionHandler descriptionHandler, Locale locale) {

        ObjectType objectType = ((ManagedObject) data.get(0)).getObjectType();
        List keyFields = objectType.getKeyFields();

        Field idField = (Field) keyFields.get(0);
        MoSet moSet = MoSetBuilder.init(locale).addAll(data).getMoSet();
        JMoTableBuilder jMoTableBuilder = JMoTableBuilder.init(objectType, moSet, new MoSelectionHandler(), descriptionHandler, MoStatusProvider.NULL, true);
        jMoTableBuilder.addColumn(descriptionHandler.getName(DIAuditType.LINE_NUMBER), new LineStringifier(headerCount, idField), idField);
        jMoTableBuilder.disableSort();
        jMoTableBuilder.setScrollable(true);

        String column = ATRResource.getString("column");
        // tworzymy kolumny na bazie pól column_N typu obiektu
        for (int i = 0; i < objectType.getFieldCount() - 1; i++) {
            Field field = objectType.getField("column_" + i);
            // Headers count from 1, so column_0 is shown as the localized column label followed by
            // 1.
            jMoTableBuilder.addColumn(column + " " + (i + 1), field);
        }

        return jMoTableBuilder.getTable();

    }

    /**
     * Renders the line-number column, turning the key value into a line number counted from after
     * the header lines.
     */
    private static class LineStringifier implements MoStringifier {
        private final MoFieldStringifier moFieldStringifier;
        private final Integer headerCount;
        private final Field idField;

        private LineStringifier(Integer headerCount, Field idField) {
            this.headerCount = headerCount;

            this.idField = idField;
            moFieldStringifier = new MoFieldStringifier(idField);
        }

        @Override
        public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
            Integer lineNumber = (Integer) mo.get(idField);
            // Without a usable header count (null or negative) the key is shown as the field
            // stringifier formats it.
            if (headerCount == null || headerCount < 0) {
                return moFieldStringifier.toString(mo, moSet);
            } else {
                // The header lines are subtracted: key 5 with a header count of 2 shows "3".
                return "" + (lineNumber - headerCount);
            }
        }
    }

}

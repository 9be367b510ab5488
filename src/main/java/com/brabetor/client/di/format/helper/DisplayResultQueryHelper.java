/*
 * Shows the rows of a query result in a modal dialog. The result's column names become string
 * fields of an object type built at runtime with an integer key, each row becomes one object keyed
 * by its index, and a table lists every field but the key. An empty panel is shown when the result
 * has no columns.
 */
package com.brabetor.client.di.format.helper;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.util.StringUtils;
import com.brabetor.di.engine.transcos.operation.DIQueryOperationContext;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.JMoTableBuilder;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class DisplayResultQueryHelper {

    /**
     * Opens a fixed 800 by 600 modal dialog, centered, holding the result table in a scroll pane.
     */
    public static void displayResults(JComponent panel, DIQueryOperationContext.ResultSet results, MoDescriptionHandler descriptionHandler, Locale locale) {

        JDialog dialog = new JDialog((Frame) SwingUtilities.getRoot(panel), ATRResource.getString("preview.sqlQuery"), true);

        JComponent table = createTablePanel(results, descriptionHandler, locale);

        dialog.getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);

        dialog.setModal(true);
        dialog.pack();
        dialog.setSize(800, 600);
        GUIUtils.centerWindow(dialog);
        dialog.setVisible(true);
    }

    private static JComponent createTablePanel(DIQueryOperationContext.ResultSet results, MoDescriptionHandler descriptionHandler, Locale locale) {


        // Without column names there are no fields to build, so any rows are ignored and the
        // dialog shows an empty panel.
        if (results.getColumnNames().isEmpty()) {
            return new JPanel();
        }

        // The object type exists only for this table; the integer key "id" gives each row a unique
        // key.
        ObjectTypeBuilder objectTypeBuilder = new ObjectTypeBuilder("result")
                .setTableName("RESULT");
        IntegerField keyField = FieldFactory.init(objectTypeBuilder, "id", "id").asInteger();
        objectTypeBuilder.addKey(keyField);

        // mapa pozycja kolumny na obiekt Field
        Map<Integer, Field> fieldByPosition = new HashMap<>();
        {
            int i = 0;
            for (String column : results.getColumnNames()) {
                StringField field = FieldFactory.init(objectTypeBuilder, column, column).asString();
                // Positions start at 0 to match the indices of each row's value array.
                fieldByPosition.put(i, field);
                i++;
            }
        }
        // tabela wirtualna
        ObjectType objectType = objectTypeBuilder.getObjectType();

        // wypełniamy danymi tabelę wirtualną
        {
            // Keys run 0, 1, 2 and so on in row order, so each row gets a distinct key.
            int id = 0;
            MoSetBuilder moSetBuilder = MoSetBuilder.init(locale);
            for (Object[] strings : results.getRows()) {
                ManagedObjectBuilder managedObjectBuilder = ManagedObjectBuilder.init(objectType, KeyBuilder.createSingle(objectType, id++));
                for (int j = 0; j < strings.length; j++) {
                    Object value = strings[j];
                    // Every value is stored as text through StringUtils.toString, since all result
                    // fields were created as string fields.
                    managedObjectBuilder.set(fieldByPosition.get(j), StringUtils.toString(value));
                }
                moSetBuilder.add(managedObjectBuilder.getMo());
            }

            MoSet moSet = moSetBuilder.getMoSet();


            JMoTableBuilder jMoTableBuilder = JMoTableBuilder.init(objectType, moSet, new MoSelectionHandler(), descriptionHandler, MoStatusProvider.NULL, true);
            // Sorting is off, so rows keep the order the query returned.
            jMoTableBuilder.disableSort();
            jMoTableBuilder.setScrollable(true);


            // tworzymy kolumny na bazie pól tabeli wirtualnej
            for (Field field : objectType.getFieldsWithoutKeyFields()) {
                // Key fields are skipped, so the row index used as key is not shown as a column.
                jMoTableBuilder.addColumn(descriptionHandler.getName(field), descriptionHandler.getStringifier(field), field);
            }

            return jMoTableBuilder.getTable();
        }

    }
}

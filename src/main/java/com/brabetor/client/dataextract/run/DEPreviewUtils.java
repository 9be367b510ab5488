/*
 * Fills a results panel with the output of a data-extract preview: an optional error alert, a
 * read-only table of the preview rows, a row-count label, and tabs for results and messages.
 * displayResults clears the panel first, so each call replaces whatever an earlier call showed.
 * Column alignment follows the context's data types, and the table gets a popup menu, Excel
 * support and double-click column resizing. When headers are missing or empty, the alert is shown
 * and, if values exist, the Messages tab is selected.
 */
package com.brabetor.client.dataextract.run;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.deprecated.table.ATRPopUpTable;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUITable;
import com.brabetor.gui.GuiTabbedPanelBuilder;
import com.brabetor.gui.TableCellComponent;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.gui.table.excel.ExcelSupportBuilder;
import com.brabetor.interfaces.dataextract.model.DataType;
import com.brabetor.interfaces.dataextract.operations.DEPreviewExtractOpContext;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

public class DEPreviewUtils {

    /**
     * The panel is expected to use a BorderLayout, since children are added with NORTH, CENTER and
     * SOUTH constraints. moAccess is passed only to the messages panel.
     */
    public static void displayResults(final DEPreviewExtractOpContext context, final JPanel resultsPanel, final MoAccess moAccess) {
        final DataType[] dataTypes = context.getDataTypes();
        // One functor instance is shared by every cell of the table built below.
        final GUITable.TableCellComponentFunctor tableCellComponentFunctor = new TableCellComponent();
        resultsPanel.removeAll();
        // The error label is added but display continues, so values may still be shown under it.
        if (context.getHeaders() == null || context.getHeaders().length == 0) {
            AlertLabel alertLabel = new AlertLabel();
            alertLabel.error(ATRResource.getString("de.preview.error"));
            resultsPanel.add(alertLabel, BorderLayout.NORTH);
        }

        final Object[][] values = context.getValues();
        // Without values, only the error label (if any) remains in the cleared panel.
        if (values == null) {
            return;
        }

        // The count comes from the values array, so 25 rows gives "25 " followed by the localized
        // suffix.
        final JLabel rowNumber = new JLabel(values.length + " " + ATRResource.getString("data.extract.preview.result.size"));
        rowNumber.setName("rowNumber");

        // Null headers become an empty array, so rows of values then yield a table with zero
        // columns.
        final JTable table = new JTable(values, context.getHeaders() == null ? new String[0] : context.getHeaders()) {
            @Override
            public boolean isCellEditable(final int row, final int column) {
                // Every cell is read-only, so the preview cannot be edited in place.
                return false;
            }

            @Override
            public Component prepareRenderer(final TableCellRenderer renderer, final int row, final int column) {
                final JComponent component = (JComponent) super.prepareRenderer(renderer, row, column);

                // Assumes dataTypes has one entry per column and the renderer is a JLabel. Numeric
                // columns are right aligned.
                if (DataType.DOUBLE == dataTypes[column] ||
                        DataType.INTEGER == dataTypes[column]) {
                    ((JLabel) component).setHorizontalAlignment(SwingConstants.RIGHT);
                } else {
                    ((JLabel) component).setHorizontalAlignment(SwingConstants.LEFT);
                }

                // The shared functor gets the last say on the component after the alignment is
                // set.
                return tableCellComponentFunctor.prepareRenderer(this, component, renderer, row, column);
            }
        };

        // The popup menu is an argument to the Excel support call, so it must be created first.
        final ATRPopUpTable popupMenu = ATRPopUpTable.init(table);
        ExcelSupportBuilder.addExcelSupportForSwing(table, popupMenu);
        table.setName("previewTable");

        TableUtils.registerAutoResizeOnDoubleClick(table);

        // The tab order fixes the indices: Results is 0 and Messages is 1, which the selection at
        // the end relies on.
        final JTabbedPane panel = GuiTabbedPanelBuilder.initHorizontal()
                .add(ATRResource.getString("deformat.preview.results"), new JScrollPane(table))
                .add(ATRResource.getString("deformat.preview.messages"), new DEMessagesPanel(context.getMessages(), moAccess))
                .getPanel();
        // The row-count label sits at the bottom, anchored to the right.
        resultsPanel.add(GUIGridPanelBuilder.initAnchorRight().add(rowNumber).getFilledPanel(), BorderLayout.SOUTH);
        resultsPanel.add(panel, BorderLayout.CENTER);
        resultsPanel.repaint();
        // Both calls are needed to refresh the panel after removeAll and the new children.
        resultsPanel.updateUI();

        // A non-null values array with no headers opens the Messages tab (index 1).
        if (context.getHeaders() == null || context.getHeaders().length == 0) {
            panel.setSelectedIndex(1);
        }
    }
}

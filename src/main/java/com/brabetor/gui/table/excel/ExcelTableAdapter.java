/*
 * Builds tab-separated text from rows and columns supplied by an ExcelTablePolicy and puts it on
 * the system clipboard so it can be pasted into a spreadsheet. The four ExcelSupport actions
 * differ only in which rows and columns they ask the policy for, whether header lines are written,
 * and whether the extended export is applied. Copy actions use the selection and never add extra
 * columns. Export actions use the exported rows and columns and always write headers. copyTable
 * writes the headers and then the values into one buffer, and any exception is logged rather than
 * thrown.
 */
package com.brabetor.gui.table.excel;

import com.brabetor.client.table.ExcelSupport;
import com.brabetor.gui.GUIUtils;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Provide data from JTable to the ExcelAdaptater.
 */
public class ExcelTableAdapter implements ExcelSupport {
    private static final Log log = LogFactory.getLog(ExcelTableAdapter.class);
    private final ExcelTablePolicy policy;
    /**
     * Starts as ExtendedExport.EMPTY; only export and exportOnlyVisible use it, so extra columns
     * never appear in a plain copy.
     */
    private ExtendedExport extendedExport = ExtendedExport.EMPTY;

    public ExcelTableAdapter(ExcelTablePolicy policy) {
        this.policy = policy;
    }

    @Override
    public void copy() {
        // Copies the selected cells as value lines only, with no group, subgroup or column-name
        // lines.
        copy(false);
    }

    @Override
    public void copyWithHeader() {
        copy(true);
    }

    @Override
    public void export() {
        // If the policy yields no rows or no columns, the method returns before building anything,
        // so the clipboard keeps its previous content.
        ExcelTablePolicy.Row[] rows = policy.getExportedRows();
        int[] cols = policy.getExportedColumnsIdentifiers();

        if (rows.length == 0 || cols.length == 0) {
            return;
        }

        copyTable(rows, cols, true, policy, extendedExport);
    }

    @Override
    public void exportOnlyVisible() {
        // Same as export, except that rows come from the policy's visible-row list.
        ExcelTablePolicy.Row[] rows = policy.getVisibleExportedRows();
        int[] cols = policy.getExportedColumnsIdentifiers();

        if (rows.length == 0 || cols.length == 0) {
            return;
        }

        copyTable(rows, cols, true, policy, extendedExport);
    }

    /**
     * Replaces any earlier extended export; only the last one set is used.
     */
    public void addExtendedExport(ExtendedExport extendedExport) {
        this.extendedExport = extendedExport;
    }

    public String getClipboardContent() throws Exception {
        Clipboard systemClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        // Reads the clipboard back as plain text; getTransferData throws when the content has no
        // string flavor.
        return (String) systemClipboard.getContents(policy.getJTable()).getTransferData(DataFlavor.stringFlavor);
    }

    /**
     * A copy always passes ExtendedExport.EMPTY, so copied lines never start with extra cells.
     */
    private void copy(boolean isHeadingCopied) {
        ExcelTablePolicy.Row[] rows = policy.getSelectedRows();
        int[] cols = policy.getSelectedColumnsIdentifiers();

        if (rows.length == 0 || cols.length == 0) {
            return;
        }

        copyTable(rows, cols, isHeadingCopied, policy, ExtendedExport.EMPTY);
    }

    private void copyTable(ExcelTablePolicy.Row[] rows, int[] cols, boolean isHeadingCopied,
                           ExcelTablePolicy policy, ExcelSupport.ExtendedExport extendedExport) {
        try {
            StringBuffer copyBuffer = new StringBuffer();

            if (isHeadingCopied) {
                addHeaders(cols, policy, extendedExport, copyBuffer);
            }

            addValues(rows, cols, extendedExport, copyBuffer);

            //Puts the text in the system clipboard so it can be pasted in other applications.
            StringSelection stringSelection = new StringSelection(copyBuffer.toString());
            // The clipboard is set only after the whole text is built, so a failure while building
            // leaves it unchanged.
            GUIUtils.setContentInClipboard(stringSelection);

        } catch (Exception ex) {
            // The failure is only logged; callers get no signal that nothing was copied.
            log.error("An error occured while putting data in COPY/PAST buffer", ex);
        }
    }

    private static void addHeaders(int[] cols, ExcelTablePolicy policy, ExcelSupport.ExtendedExport extendedExport,
                                   StringBuffer copyBuffer) {
        // The group line starts with one empty cell per extra header, so group names sit above
        // their own columns. For example, 2 extra headers and columns A, B give "\t\tgA\tgB\n".
        if (policy.hasGroups()) {
            for (int i = 0; i < extendedExport.getExtraHeaders().size(); i++) {
                copyBuffer.append('\t');
            }
            addGroupNames(cols, policy, copyBuffer);
            copyBuffer.append("\n");
        }

        if (policy.hasSubGroups()) {
            for (int i = 0; i < extendedExport.getExtraHeaders().size(); i++) {
                copyBuffer.append('\t');
            }
            addSubGroupNames(cols, policy, copyBuffer);
            copyBuffer.append("\n");
        }

        // Each extra header is followed by a tab, so the first column name starts in the cell
        // right after them.
        for (String header : extendedExport.getExtraHeaders()) {
            copyBuffer.append(header).append('\t');
        }

        addColumNames(cols, policy, copyBuffer);
        copyBuffer.append("\n");
    }

    /**
     * Each row becomes one line: extra values first, each followed by a tab, then the column
     * values separated by tabs with no trailing tab.
     */
    private void addValues(ExcelTablePolicy.Row[] rows, int[] cols, ExcelSupport.ExtendedExport extendedExport, StringBuffer copyBuffer) {
        for (ExcelTablePolicy.Row row : rows) {
            if (!extendedExport.getExtraHeaders().isEmpty()) {
                String[] values = row.getExtraValues(extendedExport);
                for (String value : values) {
                    copyBuffer.append(value).append('\t');
                }
            }

            for (int j = 0; j < cols.length; j++) {
                String value = row.getValue(cols[j]);
                // A null value leaves the cell empty, but the separator is still written, so later
                // columns keep their positions.
                if (value != null) {
                    // Embedded tabs or newlines would split a cell or a row, so they become
                    // spaces; for example "a\tb" is written as "a b".
                    if (value.contains("\t") || value.contains("\n")) {
                        copyBuffer.append(value.replaceAll("\t", " ").replaceAll("\n", " "));
                    } else {
                        copyBuffer.append(value);
                    }
                }

                if (j < cols.length - 1) {
                    copyBuffer.append("\t");
                }
            }
            copyBuffer.append("\n");
        }
    }

    /**
     * The three name writers emit one name per column separated by tabs, with no trailing tab or
     * newline; addHeaders ends each line.
     */
    private static void addGroupNames(int[] cols, ExcelTablePolicy policy, StringBuffer copyBuffer) {
        for (int i = 0; i < cols.length; i++) {
            copyBuffer.append(policy.getGroupName(cols[i]));
            if (i < cols.length - 1) {
                copyBuffer.append("\t");
            }
        }
    }

    private static void addSubGroupNames(int[] cols, ExcelTablePolicy policy, StringBuffer copyBuffer) {
        for (int i = 0; i < cols.length; i++) {
            copyBuffer.append(policy.getSubGroupName(cols[i]));
            if (i < cols.length - 1) {
                copyBuffer.append("\t");
            }
        }
    }

    private static void addColumNames(int[] cols, ExcelTablePolicy policy, StringBuffer copyBuffer) {
        for (int i = 0; i < cols.length; i++) {
            copyBuffer.append(policy.getColumnName(cols[i]));
            if (i < cols.length - 1) {
                copyBuffer.append("\t");
            }
        }
    }
}

/*
 * Writes a table's exported rows and columns into a streaming Excel sheet, optionally transposed
 * so that table columns become file rows. export first lets the sheet header write its own rows,
 * then asks the policy for the rows and column ids. It then writes group, subgroup and column-name
 * header rows below the sheet header, one file row per table row, and finally auto-sizes the
 * columns it used. numHeaders carries the index of the last header row from the header step to the
 * value step, and numRows is stored for the sizing step, so these steps must run in that order.
 * Styles come from a shared style provider, which is created from the sheet's workbook if none was
 * set.
 */
package com.brabetor.gui.table.excel;

import com.brabetor.client.table.ExcelSupport;
import com.brabetor.core.exception.NotYetImplementedException;
import com.brabetor.core.metamodel.Field;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.streaming.SXSSFSheet;

public class FormattedExcelTableAdapter implements ExcelSupport {
    private static final Log log = LogFactory.getLog(FormattedExcelTableAdapter.class);

    private final ExcelTablePolicy policy;
    private final boolean transposed;
    private final ExcelSheetHeader excelSheetHeader;

    /**
     * Must be set through setSheet before export; it is both written to and passed to the sheet
     * header.
     */
    private SXSSFSheet sheet;
    /**
     * Index of the last header row written so far, or -1 when there is none; data rows start just
     * after it.
     */
    private int numHeaders;
    private int numRows;
    private FormattedExcelStyleProvider excelStyleProvider;

    FormattedExcelTableAdapter(ExcelTablePolicy policy, boolean transposed, ExcelSheetHeader excelSheetHeader) {
        this.policy = policy;
        this.transposed = transposed;
        this.excelSheetHeader = excelSheetHeader;
    }

    @Override
    public void copy() {
        throw new NotYetImplementedException();
    }

    @Override
    public void copyWithHeader() {
        throw new NotYetImplementedException();
    }

    @Override
    public void export() {
        // A provider given through setExcelStyleProvider is kept; otherwise one is made once from
        // the sheet's workbook and reused on later exports.
        if (sheet != null && excelStyleProvider == null) {
            excelStyleProvider = new FormattedExcelStyleProvider(sheet.getWorkbook());
        }

        // The sheet header writes before the table so that its rows sit above it; addHeaders
        // reserves getRowCount rows for it.
        excelSheetHeader.addExcelContent(sheet, excelStyleProvider);

        final ExcelTablePolicy.Row[] rows = policy.getExportedRows();

        final int[] cols = policy.getExportedColumnsIdentifiers();

        // Returns early only when both are empty; with rows but no columns, or columns but no
        // rows, the header and sizing steps still run.
        if (rows.length == 0 && cols.length == 0) {
            return;
        }
        exportTable(rows, cols);
    }

    @Override
    public void exportOnlyVisible() {
        throw new NotYetImplementedException();
    }

    public void setSheet(SXSSFSheet sheet) {
        this.sheet = sheet;
    }

    private void exportTable(ExcelTablePolicy.Row[] rows, int[] cols) {
        // Any exception while writing is logged and not rethrown, so export returns normally and
        // the sheet keeps whatever cells were written before the failure.
        try {
            addHeaders(cols);

            addValues(rows, cols);

            numRows = rows.length;
            autoresizeColumns(cols);

        } catch (Exception ex) {
            log.error("An error occured while putting data in Excel", ex);
        }
    }

    private void addHeaders(int[] cols) {
        // Starting at -1 and adding the sheet header's row count gives the index of its last row.
        // With two sheet header rows plus groups and subgroups, numHeaders goes 1, 2, 3, 4: groups
        // land on row 2, subgroups on row 3, column names on row 4, and data starts at row 5.
        numHeaders = -1;

        numHeaders = numHeaders + excelSheetHeader.getRowCount();

        if (policy.hasGroups()) {
            addGroupNames(cols, excelStyleProvider.getGroupHeaderCellStyle(transposed));
            numHeaders++;
        }
        if (policy.hasSubGroups()) {
            addSubGroupNames(cols, excelStyleProvider.getGroupHeaderCellStyle(transposed));
            numHeaders++;
        }
        addColumNames(cols, excelStyleProvider.getHeaderCellStyle(transposed));
        // No column-name row is counted when there are no columns, since none was written.
        if (cols.length > 0) {
            numHeaders++;
        }
    }

    private void addValues(ExcelTablePolicy.Row[] rows, int[] cols) {
        // The table row index grows by one per exported row; in transposed mode createCell turns
        // it into a file column.
        int excelRowIndex = numHeaders + 1;

        for (ExcelTablePolicy.Row row : rows) {
            int i = 0;
            for (int j = 0; j < cols.length; j++) {
                final int modelColumnIndex = cols[j];

                final String value = row.getValue(modelColumnIndex);

                // The cast requires every exported row to be a RowWithObject; both the typed value
                // and the display string go on to createCell.
                final Object rawValue = ((ExcelTablePolicyForJMoTable.RowWithObject) row)
                        .getTypedValue(modelColumnIndex);

                final Field valueField = policy.getColumnField(modelColumnIndex);
                createCell(excelRowIndex, j + i, row, value, rawValue, valueField);
            }
            excelRowIndex++;
        }
    }

    private void autoresizeColumns(final int[] cols) {
        // Sizing uses the positions the cells were written to. When transposed, the file columns
        // span the header rows and every data row.
        final int count = transposed ? numHeaders + 1 + numRows : cols.length;
        // With numHeaders at 4 and 10 rows, a transposed export sizes file columns 0 to 14.
        for (int col = 0; col < count; col++) {
            sheet.autoSizeColumn(col);
        }
    }

    /**
     * Reuses a row that already exists so that cells written in separate passes can share it; in
     * transposed mode each header pass writes into the same file rows.
     */
    private Row getRow(int rowIndexInTheFile) {
        Row sheetRow = sheet.getRow(rowIndexInTheFile);
        if (sheetRow == null) {
            sheetRow = sheet.createRow(rowIndexInTheFile);
        }
        return sheetRow;
    }

    private void createStringCell(int rowIndex, int columnIndex, final String rawValue, final CellStyle cellStyle) {
        int columnIndexInTheFile = columnIndex;
        int rowIndexInTheFile = rowIndex;
        // Transposing swaps the indices, so table header row r and column c land at file row c,
        // column r.
        if (transposed) {
            columnIndexInTheFile = rowIndex;
            rowIndexInTheFile = columnIndex;
        }

        final Row sheetRow = getRow(rowIndexInTheFile);
        final Cell cell = sheetRow.createCell(columnIndexInTheFile);
        cell.setCellStyle(cellStyle);
        cell.setCellType(Cell.CELL_TYPE_STRING);
        cell.setCellValue(rawValue);
    }

    private void createCell(int rowIndex, int columnIndex, ExcelTablePolicy.Row row, final String value,
            final Object rawValue, final Field field) {
        int columnIndexInTheFile = columnIndex;
        int rowIndexInTheFile = rowIndex;
        if (transposed) {
            columnIndexInTheFile = rowIndex;
            rowIndexInTheFile = columnIndex;
        }

        int level = 0;
        boolean isLeaf = true;
        // Rows that are not tree rows count as level-0 leaves, which gives the unindented,
        // plain-font hierarchy style.
        if (row instanceof ExcelTablePolicyForJMoTable.TreeRow) {
            level = ((ExcelTablePolicyForJMoTable.TreeRow) row).getLevel();
            isLeaf = ((ExcelTablePolicyForJMoTable.TreeRow) row).isLeaf();
        }

        final Row sheetRow = getRow(rowIndexInTheFile);
        final Cell cell = sheetRow.createCell(columnIndexInTheFile);
        // The cell's style read here, before it is replaced, is the one handed to the field
        // visitor below.
        final CellStyle cellStyle = cell.getCellStyle();
        // The column index passed here is the table column before any swap, so the hierarchy
        // style applies to the first data column in both orientations.
        cell.setCellStyle(excelStyleProvider.applyDefaultCellStyle(cellStyle, columnIndex, level, isLeaf));

        // A column without a field is written as its display text; otherwise writing is handed to
        // a visitor over the field, which gets the cell, both values and the style provider.
        if (field == null) {

            cell.setCellType(Cell.CELL_TYPE_STRING);
            cell.setCellValue(value);

        } else {

            field.safeVisitField(new ExcelCellFieldVisitor(cellStyle, cell, rawValue, value, excelStyleProvider));
        }
    }

    /**
     * Group, subgroup and column names each write one header row at numHeaders + 1, and the caller
     * then increments numHeaders.
     */
    private void addGroupNames(int[] cols, final CellStyle cellStyle) {
        final int rowNum = numHeaders + 1;
        for (int i = 0; i < cols.length; i++) {
            createStringCell(rowNum, i, policy.getGroupName(cols[i]), cellStyle);
        }
    }

    private void addSubGroupNames(int[] cols, final CellStyle cellStyle) {
        final int rowNum = numHeaders + 1;
        for (int i = 0; i < cols.length; i++) {
            createStringCell(rowNum, i, policy.getSubGroupName(cols[i]), cellStyle);
        }
    }

    private void addColumNames(int[] cols, final CellStyle cellStyle) {
        final int rowNum = numHeaders + 1;
        for (int i = 0; i < cols.length; i++) {
            createStringCell(rowNum, i, policy.getColumnName(cols[i]), cellStyle);
        }
    }

    public void setExcelStyleProvider(FormattedExcelStyleProvider excelStyleProvider) {
        this.excelStyleProvider = excelStyleProvider;
    }

    public interface ExcelSheetHeader {
        /**
         * Sheet header that writes nothing and takes no rows, so the table headers start at file
         * row 0.
         */
        ExcelSheetHeader NULL = new ExcelSheetHeader() {

            @Override
            public void addExcelContent(Sheet sheet, FormattedExcelStyleProvider excelStyleProvider) {
            }

            @Override
            public int getRowCount() {
                return 0;
            }
        };

        void addExcelContent(Sheet sheet, FormattedExcelStyleProvider excelStyleProvider);

        int getRowCount();
    }
}

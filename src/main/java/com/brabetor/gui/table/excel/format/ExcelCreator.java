/*
 * Writes rows one after another into a POI sheet, keeping the next row index in rowCount, and
 * exposes the style provider for callers that build the cells.
 */
package com.brabetor.gui.table.excel.format;

import com.brabetor.gui.table.excel.FormattedExcelStyleProvider;

import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

public class ExcelCreator {
	private final Sheet sheet;
	private int rowCount;

	private final FormattedExcelStyleProvider style;

	public ExcelCreator(Sheet sheet, FormattedExcelStyleProvider formattedExcelStyleProvider) {
		this.sheet = sheet;
		rowCount = 0;
		style = formattedExcelStyleProvider;
	}

	private void addRow(List<ExcelCell> excelCells) {
		// The post-increment takes the current index and then advances it, so rows go 0, 1, 2 with
		// no gaps and getRowCount equals the number of rows written.
		Row row = sheet.createRow(rowCount++);
		int colIndex = 0;
		for (ExcelCell excelCell : excelCells) {
			Cell cell = row.createCell(colIndex++);
			cell.setCellStyle(excelCell.getStyle());
			// Text wins over the date; when both are null the cell keeps only its style and stays
			// blank.
			if (excelCell.getValue() != null) {
				cell.setCellValue(excelCell.getValue());
			} else if (excelCell.getDate() != null) {
				cell.setCellValue(excelCell.getDate());
			}
		}
	}

	public void addRow(ExcelCells excelCells) {
		addRow(excelCells.getExcelCells());
	}

	public int getRowCount() {
		return rowCount;
	}

	public FormattedExcelStyleProvider getStyle() {
		return style;
	}

}

/*
 * Collects the cells of one row in order through chainable add calls, each returning this;
 * getExcelCells hands back the underlying list itself, which ExcelCreator walks to fill a row.
 */
package com.brabetor.gui.table.excel.format;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.poi.ss.usermodel.CellStyle;

public class ExcelCells {

	List<ExcelCell> excelCells = new ArrayList<ExcelCell>();

	public ExcelCells addCell(String value, CellStyle style) {
		excelCells.add(new ExcelCell(value, style));
		return this;
	}

	public ExcelCells addCell(Date dateValue, CellStyle style) {
		excelCells.add(new ExcelCell(dateValue, style));
		return this;
	}

	public ExcelCells addEmptyCell() {
		excelCells.add(new ExcelCell("", null));
		return this;
	}

	public List<ExcelCell> getExcelCells() {
		return excelCells;
	}

}

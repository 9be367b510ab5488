/*
 * Immutable holder for one spreadsheet cell: either a text value or a date, plus the style to
 * apply; each constructor leaves the other content field null.
 */
package com.brabetor.gui.table.excel.format;

import java.util.Date;

import org.apache.poi.ss.usermodel.CellStyle;

public class ExcelCell {

	private final String value;

	private final CellStyle style;

	private final Date date;

	public ExcelCell(String value, CellStyle style) {
		this.value = value;
		this.style = style;
		date = null;
	}

	public ExcelCell(Date date, CellStyle style) {
		this.date = date;
		this.style = style;
		value = null;
	}

	public String getValue() {
		return value;
	}

	public Date getDate() {
		return date;
	}

	public CellStyle getStyle() {
		return style;
	}

}

/*
 * Writes an HTML table into a caller-supplied StringBuilder: a captioned table, an optional header
 * row, label-plus-values rows and subtitle rows. Each package-visible method writes one whole
 * element and returns this for chaining, while the private helpers each write a single tag.
 * createTable must come first and endTable last, because rows are appended directly after whatever
 * the builder already holds. Row background colours come from the StyleProvider, and unit suffixes
 * come from a decimal field's display format.
 */
package com.brabetor.gui.mo.html;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.AbstractDecimalField;

import java.awt.Color;

class HtmlTableBuffer {

	private final StringBuilder stringBuffer;
	private final StyleProvider styleProvider;
	/**
	 * When true, createFieldRow adds " (bp)" and/or " (%)" to the label of decimal fields;
	 * subtitle rows with a field add the suffix regardless of this flag.
	 */
	private final boolean addUnitOnEachLine;

	static HtmlTableBuffer init(StringBuilder stringBuffer, final StyleProvider styleProvider, final boolean addUnitOnEachLine) {
		return new HtmlTableBuffer(stringBuffer, styleProvider, addUnitOnEachLine);
	}

	private HtmlTableBuffer(final StringBuilder stringBuffer, StyleProvider styleProvider, final boolean addUnitOnEachLine) {
		this.stringBuffer = stringBuffer;
		this.styleProvider = styleProvider;
		this.addUnitOnEachLine = addUnitOnEachLine;

	}

	HtmlTableBuffer createTable(final String title) {
		stringBuffer.append("<table cellspacing='1' cellpadding='1' border='1'>\n");
		stringBuffer.append("<caption><b><i>").append(title).append("</i></b></caption>\n");

		return this;
	}

	HtmlTableBuffer endTable() {
		stringBuffer.append("</table>\n");
		return this;
	}

	/**
	 * Writes a bold label cell, then one right-aligned cell per value in array order, inside a row
	 * coloured by styleProvider.getColor(field). If a format reports both base point and percent,
	 * both suffixes are appended.
	 */
	HtmlTableBuffer createFieldRow(final Field field, final String label, String[] values) {
		createRow(field);

		createCell();
		stringBuffer.append(bold(label));

		if (addUnitOnEachLine && field instanceof final AbstractDecimalField decimalField) {
			if (decimalField.getDoubleDisplayFormat().isBasePoint()) {
				stringBuffer.append(" (bp)");
			}
			if (decimalField.getDoubleDisplayFormat().isPercent()) {
				stringBuffer.append(" (%)");
			}
		}

		endCell();

		for (String value : values) {
			createRightAlignCell();
			stringBuffer.append(value);
			endCell();
		}
		endRow();
		return this;
	}

	/**
	 * An empty array writes nothing at all. Otherwise a blank first cell sits above the label
	 * column, so n headers give n+1 cells and line up with rows that carry n values.
	 */
	HtmlTableBuffer createHeaders(String[] headers) {
		if (headers.length == 0) {
			return this;
		}
		createRow(null);

		createCell();
		stringBuffer.append("");
		endCell();

		for (String value : headers) {
			createCenterCell();
			stringBuffer.append(bold(value));
			endCell();
		}
		endRow();
		return this;

	}

	/**
	 * Spans the whole table in one cell, so colspan must count the label column plus every value
	 * column. If getSubTitleColor returns null, bgColor gives "" and the row opens as "<tr >".
	 */
	HtmlTableBuffer createSubTitle(final String title, final int colspan) {
		String backgroundColor = bgColor(styleProvider.getSubTitleColor());
		stringBuffer.append("    <tr ").append(backgroundColor).append("><td colspan='").append(colspan).append("'><b>").append(title)
				.append("</b></td></tr>\n");
		return this;
	}

	/**
	 * Uses the same layout as createFieldRow, but with the subtitle colour and bold values. The
	 * unit suffix is added for any decimal field, without checking addUnitOnEachLine.
	 */
	HtmlTableBuffer createSubTitle(Field field, final String title, String[] values) {
		createColorRow(styleProvider.getSubTitleColor());
		createCell();
		stringBuffer.append(bold(title));

		if (field instanceof final AbstractDecimalField decimalField) {
			if (decimalField.getDoubleDisplayFormat().isBasePoint()) {
				stringBuffer.append(" (bp)");
			}
			if (decimalField.getDoubleDisplayFormat().isPercent()) {
				stringBuffer.append(" (%)");
			}
		}

		endCell();

		for (String value : values) {
			createRightAlignCell();
			stringBuffer.append(bold(value));
			endCell();
		}
		endRow();
		return this;
	}

	private HtmlTableBuffer createRow(final Field field) {
		createColorRow(styleProvider.getColor(field));
		return this;
	}

	/**
	 * A null colour leaves the attribute empty, producing "<tr >" with no background.
	 */
	private HtmlTableBuffer createColorRow(Color color) {
		String htmlColor = "";
		if (color != null) {
			htmlColor = bgColor(color);
		}
		stringBuffer.append("  <tr ").append(htmlColor).append(">\n");
		return this;
	}

	private HtmlTableBuffer endRow() {
		stringBuffer.append("  </tr>\n");
		return this;
	}

	private HtmlTableBuffer createCell() {
		stringBuffer.append("    <td>\n");
		return this;
	}

	private HtmlTableBuffer createCenterCell() {
		stringBuffer.append("    <td align='center'>\n");
		return this;
	}

	private HtmlTableBuffer createRightAlignCell() {
		stringBuffer.append("    <td align='right'>\n");
		return this;
	}

	private HtmlTableBuffer endCell() {
		stringBuffer.append("    </td>\n");
		return this;
	}

	private String bgColor(final Color color) {
		String htmlColor = "";
		if (color != null) {
			// two hex digits per component
			final String hex = String.format("%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
			htmlColor = "bgColor='#" + hex + "'";
		}
		return htmlColor;
	}

	private String bold(final String name) {
		return "<b>" + name + "</b>";
	}

}

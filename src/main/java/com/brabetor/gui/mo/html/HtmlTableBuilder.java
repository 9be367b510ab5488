/*
 * Renders a table that compares fields across several value providers: each provider fills one
 * value column, and the first provider also supplies every row label. Calls must go
 * startRendering, then any addRows or createGroup, then complete. buffer is null until
 * startRendering runs, so the row methods and complete would throw a NullPointerException before
 * it. Groups are either a spanning subtitle followed by rows, or the first field's own row shown
 * as the subtitle.
 */
package com.brabetor.gui.mo.html;

import com.brabetor.core.metamodel.Field;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class HtmlTableBuilder {

	private final String title;

	private HtmlTableBuffer buffer;

	private List<ValueProvider> valueProviders = Collections.emptyList();
	private final boolean addUnitOnEachLine;

	/**
	 * The raw List is expected to hold ValueProvider elements; iterating one of any other type
	 * fails with a ClassCastException in getValues or getLabel.
	 */
	public static HtmlTableBuilder initialise(String title, List valueProviders, boolean addUnitOnEachLine) {
		return new HtmlTableBuilder(title, valueProviders, addUnitOnEachLine);
	}

	public HtmlTableBuilder startRendering(String[] headers, final StringBuilder htmlBuffer) {
		return startRendering(headers, htmlBuffer, StyleProvider.NULL);
	}

	/**
	 * Each call replaces the buffer, so one builder can render into another StringBuilder. The
	 * table and caption are written before the headers so that the header row is the first row.
	 */
	public HtmlTableBuilder startRendering(String[] headers, final StringBuilder htmlBuffer, StyleProvider styleProvider) {
		this.buffer = HtmlTableBuffer.init(htmlBuffer, styleProvider, addUnitOnEachLine);
		this.buffer.createTable(title);

		this.buffer.createHeaders(headers);
		return this;
	}

	private HtmlTableBuilder(final String title, final List valueProviders, final boolean addUnitOnEachLine) {
		this.title = title;
		this.valueProviders = valueProviders;
		this.addUnitOnEachLine = addUnitOnEachLine;
	}

	HtmlTableBuilder addRows(Field[] fields) {
		return addRows(Arrays.asList(fields));
	}

	public HtmlTableBuilder addRows(List<Field> fields) {
		for (Field field : fields) {
			this.buffer.createFieldRow(field, getLabel(field), getValues(field));
		}
		return this;
	}

	/**
	 * The colspan is the provider count plus one for the label column; with 3 providers the
	 * subtitle spans 4 cells.
	 */
	public HtmlTableBuilder createGroup(String title, Field[] fields) {
		this.buffer.createSubTitle(title, valueProviders.size() + 1);
		for (Field field : fields) {
			this.buffer.createFieldRow(field, getLabel(field), getValues(field));
		}
		return this;
	}

	/**
	 * The first field becomes the subtitle row and shows its own values; the remaining fields
	 * become ordinary rows. An empty array writes nothing.
	 */
	public HtmlTableBuilder createGroup(Field[] fields) {

		if (fields.length == 0) {
			return this;
		}
		Field headerField = fields[0];

		this.buffer.createSubTitle(headerField, getLabel(headerField), getValues(headerField));

		for (int i = 1; i < fields.length; i++) {
			Field field = fields[i];
			this.buffer.createFieldRow(field, getLabel(field), getValues(field));
		}
		return this;
	}

	public void complete() {
		this.buffer.endTable();
	}

	/**
	 * Column i holds the value from provider i, so the cell order follows the order of the
	 * valueProviders list.
	 */
	private String[] getValues(final Field field) {
		List<String> values = new ArrayList<>();
		for (ValueProvider valueProvider : valueProviders) {
			String value = valueProvider.getValue(field);
			values.add(value);
		}
		return values.toArray(new String[values.size()]);
	}

	/**
	 * Labels come only from the first provider; a null or empty provider list gives an empty
	 * label.
	 */
	private String getLabel(final Field field) {
		if (valueProviders == null || valueProviders.isEmpty()) {
			return "";
		}
		return valueProviders.get(0).getLabel(field);
	}

}

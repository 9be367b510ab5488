/*
 * Holds the result of parsing a source definition: the built format, its data-import sources, the
 * acknowledger and the execution mode, all fixed at construction. Only formatId can change
 * afterwards, and the parser never sets it, so it stays null until setFormatId is called.
 */
package com.brabetor.di.formats.xml;

import com.brabetor.di.engine.Aknowledger;
import com.brabetor.di.formats.Format;
import com.brabetor.di.sources.Source;
import com.brabetor.metamodel.di.DIExecutionMode;

import org.jetbrains.annotations.NotNull;

public class FormatAndSource {

	/**
	 * Not final and not set by the constructor, unlike every other field.
	 */
	private Integer formatId;
	private final Format format;
	private final Source[] sources;
	private final Aknowledger aknowledger;
	private final DIExecutionMode executionMode;

	public FormatAndSource(Format format, @NotNull Source[] sources, Aknowledger aknowledger, DIExecutionMode executionMode) {
		this.format = format;
		this.sources = sources;
		this.aknowledger = aknowledger;
		this.executionMode = executionMode;
	}

	public Integer getFormatId() {
		return formatId;
	}

	public void setFormatId(Integer formatId) {
		this.formatId = formatId;
	}

	public Format getFormat() {
		return format;
	}

	@NotNull
	public Source[] getDataImportSources() {
		return sources;
	}

	public Aknowledger getAknowledger() {
		return aknowledger;
	}

	public DIExecutionMode getExecutionMode() {
		return executionMode;
	}

}

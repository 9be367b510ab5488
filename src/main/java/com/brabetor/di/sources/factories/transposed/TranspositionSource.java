/*
 * Base for sources that read file lines and also expose the current group of transposed values.
 * Subclasses move through lines and groups by updating the protected fields. The final getters
 * report the line number, the formatted line and the current group.
 */
package com.brabetor.di.sources.factories.transposed;

import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.sources.Source;
import com.brabetor.di.utils.SourceUtils;

public abstract class TranspositionSource implements Source {
	protected final FollowupHandler followupHandler;
	protected final TransposedValuesIterator transposedValuesIterator;
	protected TransposedValues currentTransposedValues;
	protected String[] currentLine;
	/**
	 * Stays -1 until a subclass reads a line.
	 */
	protected int line = -1;
	private final String name;

	protected TranspositionSource(FollowupHandler followupHandler, String name, TranspositionInfo transpositionInfo) {
		this.followupHandler = followupHandler;
		this.transposedValuesIterator = new TransposedValuesIterator(transpositionInfo);
		this.name = name;
	}

	@Override
	public final String getName() {
		return name;
	}

	@Override
	public final String getCurrentLine() {
		// When a group is current, its values are formatted and joined to the file line, so the
		// reported line shows both.
		String formatedCurrentLine = SourceUtils.formatLine(currentLine);
		if (currentTransposedValues != null) {
			return SourceUtils.formatLine(formatedCurrentLine, currentTransposedValues.getCurrentLine());
		}
		return formatedCurrentLine;
	}

	@Override
	public final int getCurrentLineNumber() {
		return line;
	}

	@Override
	public final TransposedValues getCurrentTransposedValues() {
		return currentTransposedValues;
	}
}

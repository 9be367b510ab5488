/*
 * PlainDocument that caps its total length, 255 characters by default. The limit comes from a
 * MaxCharactersProvider queried on every insert, and a null limit means no cap.
 */
package com.brabetor.gui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class LimitedPlainDocument extends PlainDocument {
	private MaxCharactersProvider maxCharactersProvider = new MaxCharactersProvider.ConstantMaxCharactersProvider(255);

	public LimitedPlainDocument() {
		super();
	}

	public LimitedPlainDocument(final int maxChars) {
		maxCharactersProvider = new MaxCharactersProvider.ConstantMaxCharactersProvider(maxChars);
	}

	public LimitedPlainDocument(final MaxCharactersProvider maxCharactersProvider) {
		this.maxCharactersProvider = maxCharactersProvider;
	}

	public void setMaxCharacters(final int maxCharacters) {
		this.maxCharactersProvider = new MaxCharactersProvider.ConstantMaxCharactersProvider(maxCharacters);
	}

	@Override
	public void insertString(final int offset, final String text, final AttributeSet attributes) throws BadLocationException {
		if (text == null) {
			return;
		}

		// An insert that would go over the limit is cut to the remaining room: with a limit of 10
		// and 8 characters present, a 5-character paste keeps only its first 2 characters, and a
		// full document inserts an empty string.
		if (getLength() + text.length() <= getMaxCharacters()) {
			super.insertString(offset, text, attributes);
		} else {
			String truncated = text.substring(0, Math.max(0, getMaxCharacters() - getLength()));
			super.insertString(offset, truncated, attributes);
		}
	}

	private int getMaxCharacters(){
		Integer maxCharacters = maxCharactersProvider.getMaxCharacters();
		if (maxCharacters == null){
			return Integer.MAX_VALUE;
		}
		return maxCharacters;
	}
}

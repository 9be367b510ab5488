package com.brabetor.gui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;

/**
 * Styled document holding at most a number of characters; text typed or pasted beyond is cut, as in
 * {@link LimitedPlainDocument}.
 */
public class LimitedStyledDocument extends DefaultStyledDocument {

    private final int maxCharacters;

    public LimitedStyledDocument(final int maxCharacters) {
        this.maxCharacters = maxCharacters;
    }

    @Override
    public void insertString(final int offset, final String text, final AttributeSet attributes)
            throws BadLocationException {
        if (text == null) {
            return;
        }
        if (getLength() + text.length() <= maxCharacters) {
            super.insertString(offset, text, attributes);
        } else {
            super.insertString(offset, text.substring(0, Math.max(0, maxCharacters - getLength())), attributes);
        }
    }
}

/*
 * Applies syntax colouring to a StyledDocument. The first updateStyle call creates parameter,
 * SQL-keyword and string styles in that document. Each call then splits the text on
 * subclass-supplied delimiters, locates each token with indexOf, and resets the gaps between
 * tokens to the default style. Every token is styled as a parameter, a string, an SQL keyword or
 * default text, in that order of precedence. Subclasses decide what counts as a delimiter, a
 * parameter and a string quote.
 */
package com.brabetor.gui.mo.field.syntaxhighlight;

import com.brabetor.core.sql.utils.SqlKeyWords;
import com.brabetor.gui.mo.field.JMoStyledTextPane;

import java.awt.Color;
import java.util.StringTokenizer;

import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

/**
 * Implementation de la coloration syntaxique du champ text.
 *
 */
abstract class AbstractStyleUpdater implements JMoStyledTextPane.StyleUpdater {

    /**
     * This is the shared default style of the default StyleContext. init changes its font size, so
     * that change is visible to anything else using that context.
     */
    private static final Style DEFAULT_STYLE = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);
    private final int size;
    private final boolean allowParameters;
    /**
     * All three styles stay null until the first updateStyle; parameterStyle being null is the
     * signal to run init. Later calls reuse the styles even if a different document is passed.
     */
    private Style parameterStyle;
    private Style textStyle;
    private Style sqlStyle;

    protected AbstractStyleUpdater(int size, boolean allowParameters) {
        this.size = size;
        this.allowParameters = allowParameters;
    }

    private void init(StyledDocument document, int size) {
        document.putProperty(DefaultEditorKit.EndOfLineStringProperty, "\n");
        StyleConstants.setFontSize(DEFAULT_STYLE, size);
        parameterStyle = document.addStyle("parameter", DEFAULT_STYLE);
        StyleConstants.setForeground(parameterStyle, Color.GREEN.darker());
        parameterStyle.addAttribute(StyleConstants.CharacterConstants.Bold, Boolean.TRUE);
        StyleConstants.setFontSize(parameterStyle, size);
        // When parameters are not allowed, parameter tokens are drawn red and struck through
        // instead of bold green.
        if (!allowParameters) {
            StyleConstants.setStrikeThrough(parameterStyle, true);
            StyleConstants.setForeground(parameterStyle, Color.RED);
        }

        sqlStyle = document.addStyle("sql", DEFAULT_STYLE);
        StyleConstants.setForeground(sqlStyle, Color.BLUE);
        sqlStyle.addAttribute(StyleConstants.CharacterConstants.Bold, Boolean.TRUE);
        StyleConstants.setFontSize(sqlStyle, size);

        textStyle = document.addStyle("text", DEFAULT_STYLE);
        StyleConstants.setForeground(textStyle, Color.RED);
        StyleConstants.setFontSize(textStyle, size);
    }

    @Override
    public void updateStyle(String text, StyledDocument styledDocument) {
        if (parameterStyle == null) {
            init(styledDocument, size);
        }
        // Delimiters are not returned as tokens, so they end up in the gaps that are reset to the
        // default style.
        StringTokenizer stringTokenizer = new StringTokenizer(text, getDelimiters());
        int position = 0;
        int previousPosition = 0;
        char atPreviousPosition = ' ';
        String word;
        while (stringTokenizer.hasMoreElements()) {
            word = (String) stringTokenizer.nextElement();
            // Searching from the end of the previous token finds this occurrence. In "a = a", the
            // second "a" is found at index 4, not at index 0.
            position = text.indexOf(word, position);
            // For a token at index 0, the quote test sees the previous value, which starts as a
            // space, so the first token is never treated as a string.
            if (position > 0) {
                atPreviousPosition = text.charAt(position - 1);
            }

            if (previousPosition != position) {
                styledDocument.setCharacterAttributes(previousPosition, position - previousPosition, DEFAULT_STYLE, true);
            }
            if (isParameter(word)) {
                styledDocument.setCharacterAttributes(position, word.length(), parameterStyle, true);
            } else if (isStringSeparatorAt(atPreviousPosition)) {
                styledDocument.setCharacterAttributes(position, word.length(), textStyle, true);
            } else if (SqlKeyWords.isSQLkeyWord(word.toUpperCase())) {
                styledDocument.setCharacterAttributes(position, word.length(), sqlStyle, true);
            } else {
                styledDocument.setCharacterAttributes(position, word.length(), DEFAULT_STYLE, true);
            }
            position += word.length();

            previousPosition = position;
        }
        // The tail reset covers every character after the last token up to the text length.
        if (previousPosition != text.length()) {
            styledDocument.setCharacterAttributes(previousPosition, text.length() - previousPosition, DEFAULT_STYLE, true);
        }

    }

    protected abstract boolean isStringSeparatorAt(char atPreviousPosition);

    protected abstract boolean isParameter(String word);

    protected abstract String getDelimiters();

}

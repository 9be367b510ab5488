/*
 * Colours SQL text. Tokens starting with '@' are parameters, and a token right after a single
 * quote is a string. Commas, parentheses, comparison signs and whitespace separate tokens, so
 * "@id=1" yields the parameter token "@id".
 */
package com.brabetor.gui.mo.field.syntaxhighlight;

/**
 * adaptation du style update pour le SQL.
 *
 */
public class SQLStyleUpdater extends AbstractStyleUpdater {

    public SQLStyleUpdater(int size, boolean allowParameters) {
        super(size, allowParameters);
    }

    @Override
    protected boolean isStringSeparatorAt(char atPreviousPosition) {
        return atPreviousPosition == '\'';
    }

    @Override
    protected boolean isParameter(String word) {
        return word.startsWith("@");
    }

    @Override
    protected String getDelimiters() {
        return ",()=<>\t '\n";
    }
}

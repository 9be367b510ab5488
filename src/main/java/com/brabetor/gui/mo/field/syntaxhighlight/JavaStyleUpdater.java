/*
 * Colours Java-like expressions. Tokens count as parameters only if their names were registered
 * through addVariableName. A token that directly follows a single or double quote is styled as a
 * string. Operators, parentheses, quotes, colons and whitespace act as token separators.
 */
package com.brabetor.gui.mo.field.syntaxhighlight;

import java.util.HashSet;
import java.util.Set;

/**
 * Style updater adapte au java.
 *
 */
public class JavaStyleUpdater extends AbstractStyleUpdater {

    /**
     * Names added here take effect on the next updateStyle call; duplicates collapse in the set
     * and nothing is ever removed.
     */
    private final Set<String> variables = new HashSet<>();

    public JavaStyleUpdater(int size, boolean allowParameters) {
        super(size, allowParameters);
    }

    public void addVariableName(String name) {
        variables.add(name);
    }

    @Override
    protected boolean isStringSeparatorAt(char atPreviousPosition) {
        return atPreviousPosition == '\'' || atPreviousPosition == '\"';
    }

    @Override
    protected boolean isParameter(String word) {
        return variables.contains(word);
    }

    @Override
    protected String getDelimiters() {
        return "+-*/?><=()\"':|&!\t '\n";
    }
}

package com.brabetor.di.formats;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A field formula that reads one cell of the source header instead of a column of each line. It is
 * written ROW_r_COL_c, with r the header row and c the column, both one-based, as in the
 * positional column variables COL_n.
 */
public class SourceFormula {

    private static final Pattern PATTERN = Pattern.compile("\\s*ROW_(\\d+)_COL_(\\d+)\\s*");

    private final Integer row;
    private final Integer col;

    public SourceFormula(String formula) {
        final Matcher matcher = PATTERN.matcher(formula);
        if (!matcher.matches()) {
            throw new IllegalArgumentException("Not a source formula: " + formula);
        }
        this.row = Integer.valueOf(matcher.group(1));
        this.col = Integer.valueOf(matcher.group(2));
    }

    /**
     * @return true when the text is a source formula, false for null or any other formula
     */
    public static boolean isSourceformula(String formula) {
        return formula != null && PATTERN.matcher(formula).matches();
    }

    /**
     * @return the one-based header row
     */
    public Integer getRow() {
        return row;
    }

    /**
     * @return the one-based column
     */
    public Integer getCol() {
        return col;
    }
}

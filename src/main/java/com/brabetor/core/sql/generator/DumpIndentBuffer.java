/*
 * Accumulates generated SQL text with lazy indentation. The wanted indent level is added as spaces
 * before the next write on a line, and writeLn ends the line and resets the counter, so the
 * following write re-indents.
 */
package com.brabetor.core.sql.generator;

import com.brabetor.core.util.StringUtils;

public class DumpIndentBuffer {

    public static final String STRING_OF_INDENTATION = "   ";

    private int indent = 0;

    private int wantedIndent = 0;

    private final StringBuilder builder = new StringBuilder();

    public void write(final String s) {
        reIndentIfNeeded();
        builder.append(s);
    }

    /**
     * Re-writes multi-line text line by line at the current indentation, skipping empty lines;
     * every line written, including the last, ends with a newline.
     */
    public void writeLines(final String lines) {
        String[] indentLines = lines.split("\n");
        for (String indentLine : indentLines) {
            if (StringUtils.isNotEmpty(indentLine)) {
                writeLn(indentLine);
            }
        }
    }

    /**
     * Doubles single quotes so the text can sit inside a quoted SQL string, e.g. O'Hara becomes
     * O''Hara.
     */
    public void writeWithQuote(final String s) {
        reIndentIfNeeded();
        builder.append(s.replaceAll("'", "''"));
    }

    public void writeWithSurroundingQuotes(final String s) {
        reIndentIfNeeded();
        builder.append("'");
        builder.append(s);
        builder.append("'");
    }

    public void writeLn(final String x) {
        reIndentIfNeeded();
        builder.append(x).append("\n");
        indent = 0;
    }

    public void indent() {
        wantedIndent++;
    }

    public void deIndent() {
        --wantedIndent;
        if (wantedIndent < 0) {
            throw new RuntimeException();
        }
    }

    public String dump() {
        return builder.toString();
    }

    private void reIndentIfNeeded() {
        while (indent < wantedIndent) {
            builder.append(STRING_OF_INDENTATION);
            ++indent;
        }
    }
}

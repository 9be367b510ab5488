/*
 * Fluent interface for assembling SQL text: each method returns the writer for chaining, and
 * getQuery returns the text so far.
 */
package com.brabetor.core.sql.utils;

public interface QueryWriter {
    String getQuery();

    QueryWriter startParentesis();

    QueryWriter append(String query);

    QueryWriter endParentesis();

    QueryWriter newLine();

    QueryWriter appendWithComma(String columnName, boolean commaExpected);

    QueryWriter appendWith(String columnName, boolean commaExpected, String separator);
}

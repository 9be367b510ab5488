/*
 * Turns SQL Server column default expressions into plain values for the shared advanced metadata
 * logic. Outer parentheses are peeled off, quotes are removed by the inherited helper, and a NULL
 * default becomes a Java null.
 */
package com.brabetor.core.sql.connectivity.sqlserver;

import com.brabetor.core.sql.DefaultAdvancedDbMetaData;

import java.sql.Connection;
import java.sql.SQLException;

class SqlServerAdvancedDbMetaData extends DefaultAdvancedDbMetaData {

    SqlServerAdvancedDbMetaData(final Connection connection, final String catalog, final String schema) {
        super(connection, catalog, schema);
    }

    @Override
    protected String handleDefaultValue(final String columnDef) throws SQLException {
        String newColumnDef = removeParenthesis(columnDef);
        newColumnDef = removeQuotes(newColumnDef);
        // A default written as NULL, in any letter case, means no default, so it yields null
        // rather than the word itself.
        if (newColumnDef == null || "null".equalsIgnoreCase(newColumnDef)) {
            return null;
        }
        return newColumnDef;
    }

    private String removeParenthesis(final String value) {
        String columnDef = value;
        // The loop also removes nested wrapping: "((0))" becomes "(0)" and then "0". It stops on
        // null or as soon as the first or last character is not a parenthesis.
        while (columnDef != null && columnDef.startsWith("(") && columnDef.endsWith(")")) {
            columnDef = columnDef.substring(1, columnDef.length() - 1);
        }
        return columnDef;
    }
}

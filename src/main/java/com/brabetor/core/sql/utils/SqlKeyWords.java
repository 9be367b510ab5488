/*
 * Holds a fixed set of upper-case SQL keywords, filled once by the static initializer, and answers
 * membership checks against it.
 */
package com.brabetor.core.sql.utils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class SqlKeyWords {

    private static final Set<String> SQL_KEYWORDS = new HashSet<>();

    static {
        registerMainSQLKeywords();
    }

    /**
     * The lookup is case-sensitive, so lower-case select is not found, and a null name returns
     * false.
     */
    public static boolean isSQLkeyWord(final String name) {
        return SQL_KEYWORDS.contains(name);
    }

    private static void registerMainSQLKeywords() {
        SQL_KEYWORDS.addAll(Arrays.asList("ALTER", "AND", "ASC", "BEGIN", "BETWEEN", "BY", "CASE", "CREATE", "DELETE", "DESC", "DISTINCT", "DROP", "ELSE", "END", "EXISTS", "FROM", "GROUP", "HAVING", "IF", "IN", "INDEX", "INSERT", "INTO", "IS", "LIKE", "NOT", "NULL", "ON", "OR", "ORDER", "SELECT", "SIZE", "SQL", "START", "TABLE", "THEN", "TO", "UNION", "UNIQUE", "UPDATE", "VIEW", "VIEWS", "WHEN", "WHERE", "WITH",
                "LEFT", "RIGHT", "INNER", "JOIN", "AS"));
    }
}

/*
 * Matches a string field against a pattern that uses SQL LIKE wildcards, by turning the pattern
 * into a Java regular expression.
 */
package com.brabetor.core.mo.utils.filter;

import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoFilter;

import java.util.regex.Pattern;

public class LikeMoFilter implements MoFilter {

    private final StringField field;

    private final String pattern;

    public LikeMoFilter(StringField field, String pattern) {
        this.field = field;
        this.pattern = pattern;
    }


    @Override
    public boolean accept(ManagedObject mo) {
        String value = mo.get(field);
        // A null value never matches, whatever the pattern is.
        if (value == null) {
            return false;
        }
        // String.matches must match the whole value, not just part of it, and the regex is rebuilt
        // on every call.
        return value.matches(toRegex(pattern));
    }

    /**
     * SQL LIKE wildcards: '_' matches one character, '%' any sequence; every other character
     * stands for itself.
     */
    static String toRegex(String pattern) {
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            // Quoting each literal character keeps regex metacharacters such as '.' literal; for
            // example, "a_%" becomes \Qa\E..* and matches "axyz".
            regex.append(c == '_' ? "." : c == '%' ? ".*" : Pattern.quote(String.valueOf(c)));
        }
        return regex.toString();
    }
}

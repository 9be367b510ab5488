/*
 * Captures one result row as a map from column name to text and substitutes those values into a
 * string wherever "@column" appears; it is serializable so it can be kept inside a serializable
 * source context.
 */
package com.brabetor.di.engine.parallel;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.xml.Modifier;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ValuateVariablesModifier implements Modifier, Serializable {
    private final Map<String, String> valuesByVariable = new HashMap<>();

    public ValuateVariablesModifier(ManagedObject result) {
        fillMap(result);
    }

    public String modify(String in) {
        return setValues(in);
    }

    private void fillMap(ManagedObject result) {
        valuesByVariable.clear();
        ObjectType objectType = result.getObjectType();
        for (Field field : objectType.getFields()) {
            // Keys are column names, not field names, so the "@" variables in the query must use
            // column names.
            valuesByVariable.put(field.getColumnName(), convertToString(result.get(field)));
        }
    }

    /**
     * Null becomes the literal text NULL, dates are formatted through DateUtils, and anything else
     * goes through StringUtils.toString.
     */
    private String convertToString(Object value) {
        if (value == null) {
            return "NULL";
        } else if (value instanceof Date) {
            return DateUtils.format((Date) value);
        } else {
            return StringUtils.toString(value);
        }
    }

    // Replaces each "@column" variable with the value of that column
    private String setValues(String in) {
        List<String> variables = new ArrayList<>(valuesByVariable.keySet());
        // Longer names are replaced first so that a variable which is a prefix of another cannot
        // break it: with columns ID and ID_2, "@ID_2" is replaced whole before "@ID" is tried.
        variables.sort(Comparator.comparingInt(String::length).reversed());
        // Replacement is plain text with no quoting or escaping of the values.
        for (String variable : variables) {
            in = in.replace("@" + variable, valuesByVariable.get(variable));
        }
        return in;
    }

}

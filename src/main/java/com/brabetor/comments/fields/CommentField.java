/*
 * Holds a field key and its display name, and defines the key format: a category code and a field
 * name joined by a dot and wrapped in "#", which PATTERN matches non-greedily.
 */
package com.brabetor.comments.fields;

import java.util.regex.Pattern;

public class CommentField {

    private static final String START_DELIMITER = "#";
    private static final String END_DELIMITER = "#";
    static final Pattern PATTERN = Pattern.compile(START_DELIMITER + ".*?"
	    + END_DELIMITER);

    private final String fieldKey;
    private final String completeName;

    public CommentField(String fieldKey, String completeName) {
	this.fieldKey = fieldKey;
	this.completeName = completeName;
    }

    public static String createKey(CommentFieldCategory fieldCategory,
	    String fieldName) {
	return START_DELIMITER + fieldCategory.getCode() + "." + fieldName
		+ END_DELIMITER;
    }

    /**
     * Wraps the key unless it both starts and ends with "#": "abc" becomes "#abc#", and "#abc"
     * becomes "##abc#".
     */
    static String getValidKey(String fieldKey) {
	if (!fieldKey.startsWith(START_DELIMITER)
		|| !fieldKey.endsWith(END_DELIMITER)) {
	    fieldKey = START_DELIMITER + fieldKey + END_DELIMITER;
	}
	return fieldKey;
    }

    public String getCompleteName() {
	return completeName;
    }

    public String getFieldKey() {
	return fieldKey;
    }

}

package com.brabetor.metamodel.source.rules.xml;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * An element of the source rules configuration that writes itself as XML (read back by
 * DataSourceRuleAccessor).
 */
public interface ToXml {

    /**
     * Writes the element, each line starting with the given indent.
     */
    String toXml(String indent);

    /**
     * Appends {@code name="value"} with a leading space; a null value writes no attribute, so it
     * reads back as absent.
     */
    default void appendAttribute(StringBuilder builder, String name, Object value) {
        if (value != null) {
            builder.append(' ').append(name).append("=\"").append(StringEscapeUtils.escapeXml(value.toString())).append('"');
        }
    }
}

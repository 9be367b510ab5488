/*
 * Pairs tab and space character references with placeholder keys, so the references can survive a
 * SAX parse and be restored afterwards.
 */
package com.brabetor.core.util.xml;

public class XmlSaxUtils
{
    public static final String XML_TABULATION_CHARACTER = "&#9;";

    public static final String KEY_TABULATION_CHARACTER = "##_TABULATION_##";

    public static final String XML_SPACE_CHARACTER = "&#32;";

    public static final String KEY_SPACE_CHARACTER = "##_SPACE_##";
}

package com.brabetor.interfaces.settings.util;

import java.io.StringReader;

import org.intellij.lang.annotations.Language;
import org.saxstack.parser.SaxStackParser;
import org.saxstack.parser.XmlNode;
import org.saxstack.utils.XmlUtils;

/**
 * Parses setting XML with SAX after preserving line breaks inside attribute values.
 */
public class SettingSaxStackParser {

    private enum State {
        OUTSIDE_TAG, INSIDE_TAG, IN_ATTRIBUTE_VALUE_FROM_QUOTE, IN_ATTRIBUTE_VALUE_FROM_DOUBLE_QUOTE
    }

    public static void parse(@Language("XML") String xml, XmlNode xmlNode) {
        SaxStackParser.parse(XmlUtils.getXmlReader(), xmlNode, new StringReader(cleanUpAndHandleEol(xml)));
    }

    /**
     * Parsing in SAX replaces loose "\n" in attribute values with a space, thus fails to preserve line ending in attribute fields
     * In order to preserve line ending in attribute field, we tokenize manually the entire string
     * and replace those line endings by the XML entity; the XML declaration is removed as well
     * See this piece of code as a StateFul
     */
    static String cleanUpAndHandleEol(@Language("XML") String xml) {
        // Drops the XML declaration so the rewritten text does not carry a conflicting header.
        xml = xml.replaceAll("<\\?xml[^>]+>", "");
        State currentState = State.OUTSIDE_TAG;
        StringBuilder result = new StringBuilder();
        int n = xml.length();
        for (int i = 0; i < n; i++) {
            char currentChar = xml.charAt(i);
            // The state is updated before the character is appended, so an opening quote counts as
            // inside the tag and its closing quote also returns to the tag state; only characters
            // between the quotes count as attribute value.
            currentState = nextState(currentState, currentChar);
            appendOrReplaceEolByXmlEntity(currentState, currentChar, result);
        }
        return result.toString();
    }

    private static State nextState(State currentState, char currentChar) {
        return switch (currentState) {
            case OUTSIDE_TAG -> nextStateWhenOutsideTag(currentChar);
            case INSIDE_TAG -> nextStateWhenInsideTag(currentChar);
            case IN_ATTRIBUTE_VALUE_FROM_QUOTE -> nextStateWhenINSingleQuote(currentChar);
            case IN_ATTRIBUTE_VALUE_FROM_DOUBLE_QUOTE -> nextStateWhenInDoubleQuote(currentChar);
            default -> State.OUTSIDE_TAG;
        };
    }

    /**
     * Quotes start an attribute value only inside a tag; quotes in text content leave the state
     * unchanged.
     */
    private static State nextStateWhenInsideTag(char currentChar) {
        return switch (currentChar) {
            case '\'' -> State.IN_ATTRIBUTE_VALUE_FROM_QUOTE;
            case '"' -> State.IN_ATTRIBUTE_VALUE_FROM_DOUBLE_QUOTE;
            case '>' -> State.OUTSIDE_TAG;
            default -> State.INSIDE_TAG;
        };
    }

    private static State nextStateWhenOutsideTag(char currentChar) {
        return currentChar == '<' ? State.INSIDE_TAG : State.OUTSIDE_TAG;
    }

    private static State nextStateWhenInDoubleQuote(char currentChar) {
        return currentChar == '"' ? State.INSIDE_TAG : State.IN_ATTRIBUTE_VALUE_FROM_DOUBLE_QUOTE;
    }

    private static State nextStateWhenINSingleQuote(char currentChar) {
        return currentChar == '\'' ? State.INSIDE_TAG : State.IN_ATTRIBUTE_VALUE_FROM_QUOTE;
    }

    private static void appendOrReplaceEolByXmlEntity(State currentState, char currentChar, StringBuilder result) {
        boolean isInAttributeValue = currentState == State.IN_ATTRIBUTE_VALUE_FROM_QUOTE
            || currentState == State.IN_ATTRIBUTE_VALUE_FROM_DOUBLE_QUOTE;
        // A "\r" inside an attribute value is dropped, so "\r\n" becomes a single entity rather
        // than two line breaks.
        if(isInAttributeValue && currentChar == '\r') {
            // in Windows, "\r\n" for new lines but when parsing XML file,
            // "\r\n" get translated to "\n" so we remove "\r"
            return;
        }

        if (isInAttributeValue && currentChar == '\n') {
            result.append(SettingFieldUtils.XML_END_OF_LINE_CHARACTER);
        } else {
            result.append(currentChar);
        }
    }
}

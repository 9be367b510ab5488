package com.brabetor.core.util;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.fields.StringField;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.xerces.parsers.SAXParser;
import org.saxstack.utils.XmlUtils;
import org.xml.sax.SAXException;

public class StringUtils {
    /**
     * The line separator corresponding to the operating system. (e.g. "\r\n" for Windows or "\n" for Linux)
     */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    private static final Pattern MAJ_PATTERN = Pattern.compile("([A-Z]+)");
    private static final Pattern NUMBER_PATTERN = Pattern.compile("([0-9]+)");

    public static final String TRUE = "TRUE";
    public static final String FALSE = "FALSE";
    public static final String EMPTY = "";
    public static final String SPACE = " ";
    public static final String ELLIPSE = "...";
    public static final String NULL = "NULL";
    public static final String APOSTROPHE = "'";
    public static final String UNDERSCORE = "_";

    public static String capitalize(String str) {
        return setToUpperCase(str, true);
    }

    public static String uncapitalize(String str) {
        return setToUpperCase(str, false);
    }

    /**
     * Shared body of capitalize and uncapitalize: only the first char changes case and the rest is
     * kept as is. Null gives null and the empty string is returned unchanged.
     */
    private static String setToUpperCase(String str, boolean toBeCapitalized) {
        if (str == null) {
            return null;
        }

        String result;
        if (!str.isEmpty()) {
            if (toBeCapitalized) {
                result = Character.toUpperCase(str.charAt(0)) + str.substring(1);
            } else {
                result = Character.toLowerCase(str.charAt(0)) + str.substring(1);
            }
        } else {
            result = str;
        }
        return result;
    }

    public static boolean isEmptyString(String value) {
        // Blank text counts as empty too, so "  " is empty here, unlike String.isEmpty.
        return value == null || value.trim().isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isEmptyString(value);
    }

    public static String trim(String value) {
        // Null and blank input both give EMPTY; anything else is trimmed.
        return isEmptyString(value) ? EMPTY : value.trim();
    }

    /**
     * Strategy for cutting one token out of the line. The two-argument form takes the tail after
     * the last separator, the three-argument form takes the text between two separators.
     */
    interface TokenFunctor {
        TokenFunctor DEFAULT = new TokenFunctor() {
            @Override
            public String getToken(String line, int index) {
                return line.substring(index, line.length());
            }

            @Override
            public String getToken(String line, int lastIndex, int index) {
                return line.substring(lastIndex, index);
            }
        };

        String getToken(String line, int index);

        String getToken(String line, int lastIndex, int index);
    }

    /**
     * Split the incoming string into different tokens using <code>separator</code>
     *
     * @param line      the string to split
     * @param separator the value to use to split the <code>line</code>
     * @return an array of tokens
     */
    public static String[] tokenize(String line, String separator) {
        return tokenize(line, separator, TokenFunctor.DEFAULT);
    }

    public static String[] tokenizeWithoutTrailingSpace(String line, String separator) {
        return tokenize(line, separator, new TokenFunctor() {
            @Override
            public String getToken(String line, int index) {
                return line.substring(index, line.length()).trim();
            }

            @Override
            public String getToken(String line, int lastIndex, int index) {
                return line.substring(lastIndex, index).trim();
            }
        });
    }

    /**
     * Separator matches are literal, not regex. Empty tokens are kept: "a,,b" gives ["a","","b"]
     * and "" gives [""]. An empty separator would match at the same index forever, so it must not
     * be empty. A null line or separator throws.
     */
    private static String[] tokenize(String line, String separator, TokenFunctor functor) {
        int separatorLength = separator.length();

        List<String> tokens = new ArrayList<>();
        int lastIndex = 0;
        int index = line.indexOf(separator);
        while (index != -1) {
            tokens.add(functor.getToken(line, lastIndex, index));
            lastIndex = index + separatorLength;
            index = line.indexOf(separator, lastIndex);
        }
        // The tail after the last separator is always added, so the result never has fewer than
        // one token.
        tokens.add(functor.getToken(line, lastIndex));

        return tokens.toArray(new String[0]);
    }

    /**
     * Convert the incoming name to upper case with underscores.
     *
     * @param name the string to convert
     * @return the corresponding converted string.
     */
    public static String toUpperCaseWithUnderscores(String name) {
        // A null name throws here.
        if (name.isEmpty()) {
            return EMPTY;
        }
        // Puts an underscore before each run of capitals, then before each run of digits. Example:
        // "fooBar2" -> "foo_Bar2" -> "FOO_BAR_2".
        String result = MAJ_PATTERN.matcher(name).replaceAll("_$1");
        result = result.toUpperCase();
        result = NUMBER_PATTERN.matcher(result).replaceAll("_$1");

        result = result.toUpperCase();
        // Collapses the double underscores made when the input already had "_" before a capital or
        // a digit.
        result = result.replaceAll("_+", "_");
        // Drops the underscore added in front of a leading capital or digit, but keeps one the
        // input itself started with.
        if (!name.startsWith("_") && result.startsWith("_")) {
            result = result.substring(1);
        }

        return result;
    }

    public static String surroundWithParentheses(String word) {
        return "(" + word + ")";
    }

    /**
     * Convert the incoming fieldName to lower case without underscores.
     *
     * @param name the string to convert
     * @return the corresponding converted string.
     */
    public static String toLowerCaseWithoutUnderscores(String name) {
        // Inverse of toUpperCaseWithUnderscores: "FOO_BAR" gives "fooBar". Leading underscores are
        // dropped without capitalizing the next char, and trailing ones are simply lost.
        if (name.isEmpty()) {
            return EMPTY;
        }

        char[] source = name.toCharArray();
        List<Character> result = new ArrayList<>();
        boolean nextIsUpper = false;

        boolean isfirst = true;
        for (char aSource : source) {
            if (aSource == '_') {
                if (!isfirst) {
                    nextIsUpper = true;
                }
            } else {
                isfirst = false;
                if (nextIsUpper) {
                    result.add(Character.toUpperCase(aSource));
                } else {
                    result.add(Character.toLowerCase(aSource));
                }
                nextIsUpper = false;
            }
        }

        char[] target = new char[result.size()];
        int i = 0;
        for (Character character : result) {
            target[i] = character;
            i++;
        }

        return new String(target);
    }

    /**
     * Splits the text before each upper case letter (A-Z) and joins the words with spaces.
     *
     * @param text the text to humanize
     * @return the corresponding converted text.
     */
    public static String humanize(String text) {
        if (isEmptyString(text)) {
            return text;
        }

        // Lookahead split keeps each capital at the start of its word: "MyFieldName" gives "My
        // Field Name". Runs of capitals split per letter, so "URL" gives "U R L".
        String[] words = text.split("(?=[A-Z])");

        StringBuilder buffer = new StringBuilder();
        for (String word : words) {
            buffer.append(word)
                    .append(StringUtils.SPACE);
        }
        return buffer.toString()
                .trim();
    }

    /**
     * Replaces all occurrences of a string (matching by contains) with another string.
     *
     * @param str     the string to search in
     * @param pattern the pattern to search for
     * @param replace the string to replace after
     * @return the processed string
     */
    public static String replace(String str, String pattern, String replace) {
        // Literal, non-regex replace. An empty pattern is found again at the same index each time,
        // so it never ends and must not be empty.
        int s = 0;
        int e;
        StringBuilder result = new StringBuilder();

        while ((e = str.indexOf(pattern, s)) >= 0) {
            result.append(str.substring(s, e));
            result.append(replace);
            s = e + pattern.length();
        }
        result.append(str.substring(s));
        return result.toString();
    }

    /**
     * returns the object string value or "null"
     *
     * @param value the iobject
     * @return the string value
     */
    public static String toString(Object value) {
        return value != null ? value.toString() : "null";
    }

    /**
     * returns a truncated string value from a given object
     */
    public static String toString(Object value, int truncateLentgh) {
        return StringUtils.truncate(toString(value), truncateLentgh, true);
    }

    public static boolean equals(String name1, String name2) {
        if (name1 == null && name2 == null) {
            return true;
        }
        if (name1 == null || name2 == null) {
            return false;
        }
        return name1.equals(name2);
    }

    public static boolean equalsIgnoreCase(String name1, String name2) {
        if (name1 == null && name2 == null) {
            return true;
        }
        if (name1 == null || name2 == null) {
            return false;
        }
        return name1.equalsIgnoreCase(name2);
    }

    /**
     * Truncate the incoming string to the maximal length in the incoming {@link StringField}
     *
     * @param in          the processed string
     * @param stringField the field with the max length
     * @return the possibly truncated string.
     */
    public static String truncate(String in, StringField stringField) {
        return truncate(in, stringField.getMaxLength());
    }

    public static String truncate(String in, int maxLength) {
        return truncate(in, maxLength, false);
    }

    /**
     * * Truncate the incoming string to the maximal length
     */
    public static String truncate(String in, int maxLength, boolean withEllipse) {
        // A non-positive maxLength always gives EMPTY, even for null input. Blank input is
        // otherwise returned as is.
        if (maxLength <= 0) {
            return EMPTY;
        }
        if (isEmptyString(in)) {
            return in;
        }

        if (!withEllipse && in.length() > maxLength) {
            return in.substring(0, maxLength);
        }

        if (withEllipse && in.length() > maxLength) {
            // The ellipsis counts toward maxLength, so maxLength 10 keeps 7 chars plus "...". At 3
            // or less there is no room for it, so the text is cut plainly.
            return (maxLength <= 3) ? in.substring(0, maxLength) : in.substring(0, maxLength - 3)
                    + ELLIPSE;
        }
        return in;
    }

    /**
     * Normalize the incoming string to the length with extra space at the end
     *
     * @param in     the processed string
     * @param length the normalization length
     * @return the normalized string.
     */
    public static String normalize(String in, int length) {
        // Pads with spaces or cuts to exactly length chars. A negative length makes substring
        // throw.
        if (in == null) {
            return null;
        }
        if (in.length() == length) {
            return in;
        }
        if (in.length() > length) {
            return in.substring(0, length);
        }
        StringBuilder buffer = new StringBuilder(in);
        for (int i = 0; i < length - in.length(); i++) {
            buffer.append(' ');
        }
        return buffer.toString();
    }

    /**
     * returns the length of a given string
     */
    public static int length(String in) {
        if (isEmptyString(in)) {
            return 0;
        }
        return in.length();
    }

    public static String normaliseQuoteCharacters(String source) {
        if (source == null) {
            return null;
        }

        char[] chars = source.toCharArray();

        StringBuilder stringBuilder = new StringBuilder();
        for (char aChar : chars) {
            // Maps typographic quotes, dashes, the OE ligatures and the one-char ellipsis to plain
            // ASCII, so the output can be longer than the input.
            int ascii = aChar;
            switch (ascii) {
                case 0x2018:
                case 0x2019:
                case 0x201A:
                case 0x201B:
                    stringBuilder.append('\'');
                    break;

                case 0x201C:
                case 0x201D:
                case 0x201E:
                case 0x201F:
                    stringBuilder.append('"');
                    break;

                case 0x2013:
                case 0x2014:
                    stringBuilder.append('-');
                    break;

                case 0x0152:
                    stringBuilder.append("OE");
                    break;

                case 0x0153:
                    stringBuilder.append("oe");
                    break;

                case 0x2010:
                case 0x2011:
                case 0x2012:
                case 0x2015:
                    stringBuilder.append('-');
                    break;

                case 0x2026:
                    stringBuilder.append(ELLIPSE);
                    break;

                default:
                    stringBuilder.append(aChar);
            }
        }

        return stringBuilder.toString();
    }

    /**
     * Compares two Strings, and returns the value as an int.
     * A null String is less than any non null String.
     *
     * @param str1 the first String
     * @param str2 the second String
     * @return negative value if this is less than the specified String,
     * 0 if they are equal, and positive value if this is greater
     */
    public static int compare(String str1, String str2) {
        if (str1 == null && str2 == null) {
            return 0;
        }
        if (str1 == null) {
            return -1;
        }
        if (str2 == null) {
            return 1;
        }
        return str1.compareTo(str2);
    }

    /**
     * Compares two Strings, ignoring case differences, and returns the
     * value as an int.
     * A null String is less than any non null String.
     *
     * @param str1 the first String
     * @param str2 the second String
     * @return negative value if this is less than the specified String,
     * 0 if they are equal, and positive value if this is greater
     */
    public static int compareIgnoreCase(String str1, String str2) {
        if (str1 == null && str2 == null) {
            return 0;
        }
        if (str1 == null) {
            return -1;
        }
        if (str2 == null) {
            return 1;
        }
        return str1.compareToIgnoreCase(str2);
    }

    /**
     * Compares two Strings and returns the value as an int.
     * Uses the alphanum algorithm, so " 3 dd" is less than "12 ee".
     * A null String is less than any non null String.
     *
     * @param str1 the first String
     * @param str2 the second String
     * @return negative value if this is less than the specified String,
     * 0 if they are equal, and positive value if this is greater
     */
    public static int compareUsingNaturalOrder(String str1, String str2) {
        if (str1 == null && str2 == null) {
            return 0;
        }
        if (str1 == null) {
            return -1;
        }
        if (str2 == null) {
            return 1;
        }

        return naturalCompare(str1, str2);
    }

    /**
     * Replace \r \n and \t by a simple space
     */
    public static String removeCarriageReturnAndSpaces(String text) {
        if (text == null) {
            return null;
        }
        return text.replaceAll("\\s+", " ")
                .trim();
    }

    /**
     * Blank pieces are skipped and the others are trimmed. A non-numeric piece throws
     * NumberFormatException.
     */
    public static List<Integer> splitAtCommasAsNumbers(String value) {
        List<Integer> listOfInts = new ArrayList<Integer>();

        if (isEmptyString(value)) {
            return listOfInts;
        }

        split(value, ",", new SplitFunctor() {
            @Override
            public void valueEncountred(String string) {
                listOfInts.add(Integer.valueOf(string.trim()));
            }
        });
        return listOfInts;
    }

    public static List<Double> splitAtCommasAsDoubles(String value) {
        List<Double> listOfDoubles = new ArrayList<Double>();

        if (isEmptyString(value)) {
            return listOfDoubles;
        }

        split(value, ",", new SplitFunctor() {
            @Override
            public void valueEncountred(String string) {
                listOfDoubles.add(Double.valueOf(string.trim()));
            }
        });
        return listOfDoubles;
    }

    /**
     * Joins back pieces that a "[...]" list had split on commas. "a,[1,2],b" gives
     * ["a","[1,2]","b"]. The parts are trimmed, and a "[" with no closing "]" loses everything
     * after it.
     */
    public static List<String> splitAtCommasAndBracketAsStrings(String value) {
        List<String> splits = splitAtCommasAsStrings(value);

        List<String> listOfStrings = new ArrayList<String>();

        StringBuilder array = new StringBuilder();
        boolean inArray = false;

        for (String split : splits) {
            if (split.startsWith("[")) {
                inArray = true;
            }
            if (inArray) {
                array.append(split);
                if (!split.endsWith("]")) {
                    array.append(",");
                }
            }

            String stringToAdd = split;

            if (split.endsWith("]")) {
                inArray = false;
                stringToAdd = array.toString();
                array = new StringBuilder();
            }

            if (!inArray) {
                listOfStrings.add(stringToAdd);
            }
        }

        return listOfStrings;
    }

    public static List<String> splitAtCommasAsStrings(String value) {
        List<String> listOfStrings = new ArrayList<String>();

        if (isEmptyString(value)) {
            return listOfStrings;
        }

        split(value, ",", new SplitFunctor() {
            @Override
            public void valueEncountred(String string) {
                listOfStrings.add(string.trim());
            }
        });

        return listOfStrings;
    }

    public static List<String> split(String value, String regex) {
        List<String> listOfStrings = new ArrayList<String>();

        if (isEmptyString(value)) {
            return listOfStrings;
        }

        split(value, regex, new SplitFunctor() {
            @Override
            public void valueEncountred(String string) {
                listOfStrings.add(string.trim());
            }
        });

        return listOfStrings;
    }

    public static String merge(String[] strings, String separator) {
        // A blank separator like " " is rejected too, not just null.
        if (isEmptyString(separator)) {
            throw new InvalidCodeException("Separator cannot be null");
        }
        if (strings == null || strings.length == 0) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < strings.length; i++) {
            builder.append(strings[i]);
            if (i != strings.length - 1) {
                builder.append(separator);
            }
        }
        return builder.toString();
    }

    interface SplitFunctor {
        void valueEncountred(String string);
    }

    /**
     * The regex is used as given by String.split, so characters like "." or "|" must be escaped.
     * Blank pieces are never passed to the functor.
     */
    private static void split(String value, String regex, SplitFunctor splitFunctor) {
        String[] strings = value.split(regex);
        for (String string : strings) {
            if (!isEmptyString(string)) {
                splitFunctor.valueEncountred(string);
            }
        }
    }

    /**
     * Reformats / Canonises the xml so that equality comparison can be done on xml with lines already reformatted.
     *
     * @param xml1 the xml
     * @param xml2 another xml
     * @return true if the formatted xmls are equals
     */
    public static boolean isXmlEquivalent(String xml1, String xml2) {
        try {
            // Both sides use parsers that do not load external entities or DTDs. Any parse failure
            // makes the result false, so two invalid documents are never equivalent.
            String filterXml = XmlUtils.format(xml1, newSecureParser(), 8000);
            String sameRuleFilterXml = XmlUtils.format(xml2, newSecureParser(), 8000);
            return filterXml.equals(sameRuleFilterXml);
        } catch (Exception e) {
            return false;
        }
    }

    // Parser that does not resolve external entities or load external DTDs
    private static SAXParser newSecureParser() throws SAXException {
        SAXParser parser = new SAXParser();
        parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
        parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return parser;
    }

    public static String escapeForSaxParser(String toXml) {
        if (isEmptyString(toXml)) {
            return toXml;
        }
        // The existing "&amp;" is tried first in the alternation, so it is not escaped twice.
        // Other entities such as "&lt;" still get their "&" escaped.
        return toXml.replaceAll("&amp;|&", "&amp;");
    }

    /**
     * Tells whether or not text matches output of regex.
     *
     * @param text  - a string that should be checked if it matches the regex rule
     * @param regex - a rule to decide if the given string is contained in the text given
     * @return true if the regex matches the text, false otherwise
     */

    public static boolean contains(String text, String regex) {
        if (isEmptyString(regex) || isEmptyString(text)) {
            return false;
        }
        // The regex is used without quoting, and "." does not match line breaks, so text with
        // newlines can miss a match.
        return text.matches(".*" + regex + ".*");
    }

    /**
     * Turns a "*" wildcard filter into a lower-cased regex with the literal parts quoted. "ab*c"
     * gives quoted "ab" then ".*", then quoted "c" then ".*". A blank or "*"-led filter gets a
     * leading ".*" as well. A null text throws.
     */
    public static String regexifyString(String text) {
        StringBuilder builder = new StringBuilder();
        String lowerCaseFilterText = text.toLowerCase();

        if (lowerCaseFilterText.startsWith("*") || isEmptyString(lowerCaseFilterText)) {
            builder.append(".*");
        }

        String[] strings = lowerCaseFilterText.split("\\*");
        for (String string : strings) {
            if (isNotEmpty(string)) {
                builder.append(Pattern.quote(string));
                builder.append(".*");
            }
        }
        return builder.toString();
    }

    /**
     * Implementation of the alphanum algorithm.
     * <p>
     * This compares strings which contain numbers in a way
     * that makes "natural" sense. Leading zeros are taken into account:
     * when the strings are otherwise equal, the one with more leading zeros
     * comes after, so a0001 comes after a001.
     **/

    // Return the minus number of zero if any to the last different digit
    private static int naturalCompare(String str1, String str2) {
        // Both strings are read through charAt, which gives '\0' past the end, so the loop ends
        // once both are used up.
        int indexStr1 = 0;
        int indexStr2 = 0;
        int zeroBias = 0;
        while (true) {
            // Skip "spaces" and zeroes and return number of zeros to come back to the last digit
            int numberOfZeroStr1 = 0;
            char charAtStr1 = charAt(str1, indexStr1);
            char charAtStr2 = charAt(str2, indexStr2);
            // Spaces and zeros are skipped so that "007" and "7" compare by their digits. Zero
            // counts only break ties at the end.
            while (Character.isSpaceChar(charAtStr1) || charAtStr1 == '0') {
                if (charAtStr1 == '0') {
                    numberOfZeroStr1++;
                } else {
                    // Only consecutive zeroes are counted
                    numberOfZeroStr1 = 0;
                }
                indexStr1++;
                charAtStr1 = charAt(str1, indexStr1);
            }

            int numberOfZeroStr2 = 0;
            while (Character.isSpaceChar(charAtStr2) || charAtStr2 == '0') {
                if (charAtStr2 == '0') {
                    numberOfZeroStr2++;
                } else {
                    numberOfZeroStr2 = 0;    // Only consecutive zeroes are counted
                }
                indexStr2++;
                charAtStr2 = charAt(str2, indexStr2);
            }
            if (zeroBias == 0) {
                zeroBias = numberOfZeroStr1 - numberOfZeroStr2;
            }

            // Process run of digits
            int result;
            if (Character.isDigit(charAtStr1) && Character.isDigit(charAtStr2)) {
                // When both sides start digit runs, the longer run is greater, and for equal
                // lengths the first differing digit decides.
                if ((result = compareRight(str1.substring(indexStr1), str2.substring(indexStr2))) != 0) {
                    return result;
                }
            }

            if (charAtStr1 == '\0' && charAtStr2 == '\0') {
                // Equal strings still differ by their zero count, so "a0001" is after "a001".
                return zeroBias;
            } else if (charAtStr1 < charAtStr2) {
                return -1;
            } else if (charAtStr1 > charAtStr2) {
                return 1;
            }

            indexStr1++;
            indexStr2++;
        }
    }

    /**
     * Result is 1 or -1 when one digit run is longer, otherwise the bias from the first differing
     * digit, or 0.
     */
    private static int compareRight(String str1, String str2) {
        int indexStr1 = 0;
        int indexStr2 = 0;
        int bias = 0;

        while (true) {
            char charAtStr1 = charAt(str1, indexStr1);
            char charAtStr2 = charAt(str2, indexStr2);

            // The longest run of digits wins. That aside, the greatest
            // value wins, but we can't know that it will until we've scanned
            // both numbers to know that they have the same magnitude, so we
            // remember it in BIAS.
            if (!Character.isDigit(charAtStr1) && !Character.isDigit(charAtStr2)) {
                return bias;
            }
            if (!Character.isDigit(charAtStr1)) {
                return -1;
            }
            if (!Character.isDigit(charAtStr2)) {
                return 1;
            }

            if (charAtStr1 < charAtStr2) {
                if (bias == 0) {
                    bias = -1;
                }
            } else if (charAtStr1 > charAtStr2) {
                if (bias == 0) {
                    bias = 1;
                }
            } else if (charAtStr1 == '\0' && charAtStr2 == '\0') {
                return bias;
            }

            indexStr1++;
            indexStr2++;
        }
    }

    /**
     * '\0' works as the end marker, so a real '\0' inside the text compares like the end of the
     * string.
     */
    private static char charAt(String str, int index) {
        if (index >= str.length()) {
            return '\0';
        }
        return str.charAt(index);
    }

    public static String encodeStr(String str) {
        if (isEmptyString(str)) {
            // Blank input gives null, not "". UTF-8 is always supported, so the catch does not run
            // in practice.
            return null;
        }
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }
}

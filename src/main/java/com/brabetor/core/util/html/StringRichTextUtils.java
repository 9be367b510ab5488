/*
 * Tests whether plain or HTML rich-text values are blank, and wraps plain text in a fixed HTML
 * skeleton. An HTML value counts as empty when, once spaces and newlines are stripped, it equals
 * the skeleton with an empty body.
 */
package com.brabetor.core.util.html;

import com.brabetor.core.util.StringUtils;

public class StringRichTextUtils {
    private static final String HTML_TEMPLATE = "<html>\n" +
            "  <head>\n" +
            "    \n" +
            "  </head>\n" +
            "\n" +
            "  <body>\n" +
            "    #BODY#\n" +
            "  </body>\n" +
            "\n" +
            "</html>\n" +
            "\n";

    public static boolean isPlainTextEmpty(final String plainTextValue) {
        return StringUtils.isEmptyString(plainTextValue) || "\n".equals(plainTextValue);
    }

    public static boolean isHtmlEmpty(final String htmlTextValue) {
        final String cleanHtmlTextValue = removeUselessChar(htmlTextValue);
        final String cleanHtmlTemplateValue = removeUselessChar(applyHtmlTemplate(""));
        // Both sides are stripped the same way, so spacing differences in the skeleton don't
        // matter. Body content such as "<p></p>" still makes the value non-empty.
        return StringUtils.isEmptyString(cleanHtmlTextValue) || cleanHtmlTemplateValue.equals(cleanHtmlTextValue);
    }

    public static String applyHtmlTemplate(final String plainText) {
        return HTML_TEMPLATE.replace("#BODY#", plainText);
    }

    /**
     * Only spaces and newlines are removed; tabs and carriage returns stay in place.
     */
    private static String removeUselessChar(final String string) {
        return string.replaceAll(" ", "")
                .replaceAll("\n", "");
    }
}

package obnotia.administration.editors;

import java.util.Enumeration;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * Turns the attributes the document keeps on an element (CSS attributes as set by the style
 * sheet, plus HTML attributes) into what an HTML writer emits: bold, italic, underline,
 * strike-through, superscript and subscript become embedded tags (an HTML.Tag key with an empty
 * attribute set, the way inline tags are stored on content), font family, size and colour become
 * a FONT tag, text-align becomes an align attribute, every other CSS attribute goes into one
 * "style" string and all remaining attributes are copied as they are.
 */
public class AttributeSetTranslator {

    /** The document the attributes come from; its style sheet resolves font size keywords. */
    public HTMLDocument doc;

    /** Reusable target set for convertToHTML. */
    public MutableAttributeSet oConvAttr = new SimpleAttributeSet();

    /** Second reusable target set, for a conversion done while oConvAttr is still in use. */
    public MutableAttributeSet convAttr = new SimpleAttributeSet();

    /**
     * Clears "to", fills it with the HTML form of "from" and returns it. A null "to" gets a new
     * set.
     */
    public AttributeSet convertToHTML(AttributeSet from, MutableAttributeSet to) {
        if (to == null)
            to = new SimpleAttributeSet();
        else
            to.removeAttributes(to);
        if (from == null)
            return to;

        String style = "";
        MutableAttributeSet fontAttribs = null;
        Enumeration keys = from.getAttributeNames();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            Object value = from.getAttribute(key);
            if (value == null)
                continue;
            if (key instanceof CSS.Attribute) {
                String text = value.toString();
                if (key == CSS.Attribute.FONT_FAMILY) {
                    fontAttribs = addFontAttribute(fontAttribs, HTML.Attribute.FACE, text);
                } else if (key == CSS.Attribute.FONT_SIZE) {
                    fontAttribs = addFontAttribute(fontAttribs, HTML.Attribute.SIZE, toHTMLFontSize(text, from));
                } else if (key == CSS.Attribute.COLOR) {
                    fontAttribs = addFontAttribute(fontAttribs, HTML.Attribute.COLOR, text);
                } else if (key == CSS.Attribute.FONT_WEIGHT) {
                    if (text.equalsIgnoreCase("bold") || text.equals("700") || text.equals("800") || text.equals("900"))
                        addTag(to, HTML.Tag.B);
                } else if (key == CSS.Attribute.FONT_STYLE) {
                    if (text.indexOf("italic") >= 0)
                        addTag(to, HTML.Tag.I);
                } else if (key == CSS.Attribute.TEXT_DECORATION) {
                    if (text.indexOf("underline") >= 0)
                        addTag(to, HTML.Tag.U);
                    if (text.indexOf("line-through") >= 0)
                        addTag(to, HTML.Tag.STRIKE);
                } else if (key == CSS.Attribute.VERTICAL_ALIGN) {
                    if (text.equals("sup"))
                        addTag(to, HTML.Tag.SUP);
                    else if (text.equals("sub"))
                        addTag(to, HTML.Tag.SUB);
                    else
                        style = style + key + ":" + text + ";";
                } else if (key == CSS.Attribute.TEXT_ALIGN) {
                    to.addAttribute(HTML.Attribute.ALIGN, text);
                } else {
                    style = style + key + ":" + text + ";";
                }
            } else if (key == StyleConstants.Bold) {
                if (StyleConstants.isBold(from))
                    addTag(to, HTML.Tag.B);
            } else if (key == StyleConstants.Italic) {
                if (StyleConstants.isItalic(from))
                    addTag(to, HTML.Tag.I);
            } else if (key == StyleConstants.Underline) {
                if (StyleConstants.isUnderline(from))
                    addTag(to, HTML.Tag.U);
            } else if (key == StyleConstants.StrikeThrough) {
                if (StyleConstants.isStrikeThrough(from))
                    addTag(to, HTML.Tag.STRIKE);
            } else if (key == StyleConstants.Superscript) {
                if (StyleConstants.isSuperscript(from))
                    addTag(to, HTML.Tag.SUP);
            } else if (key == StyleConstants.Subscript) {
                if (StyleConstants.isSubscript(from))
                    addTag(to, HTML.Tag.SUB);
            } else if (key == StyleConstants.FontFamily) {
                fontAttribs = addFontAttribute(fontAttribs, HTML.Attribute.FACE, value.toString());
            } else if (key == StyleConstants.FontSize) {
                fontAttribs = addFontAttribute(fontAttribs, HTML.Attribute.SIZE, String.valueOf(ExternalCustomStyleSheet.getIndexOfSize(StyleConstants.getFontSize(from))));
            } else if (key == StyleConstants.Foreground) {
                fontAttribs = addFontAttribute(fontAttribs, HTML.Attribute.COLOR, colorToHex((java.awt.Color) value));
            } else if (key == HTML.Attribute.STYLE) {
                // an existing style string is kept in front of the converted CSS attributes
                style = value.toString() + (value.toString().trim().endsWith(";") || value.toString().trim().length() == 0 ? "" : ";") + style;
            } else {
                to.addAttribute(key, value);
            }
        }
        if (fontAttribs != null) {
            // a FONT already stored on the content keeps its own attributes over the converted ones
            Object font = to.getAttribute(HTML.Tag.FONT);
            if (font instanceof AttributeSet)
                fontAttribs.addAttributes((AttributeSet) font);
            to.addAttribute(HTML.Tag.FONT, fontAttribs);
        }
        if (style.length() > 0)
            to.addAttribute(HTML.Attribute.STYLE, style);
        return to;
    }

    /**
     * The HTML size (1 to 7) for a CSS font size: lengths are matched to the nearest HTML size,
     * keywords are resolved by the document's style sheet; other values stay as they are.
     */
    String toHTMLFontSize(String cssSize, AttributeSet from) {
        String size = cssSize.trim();
        if (size.endsWith("pt") || size.endsWith("px")) {
            try {
                float points = Float.parseFloat(size.substring(0, size.length() - 2).trim());
                if (points > 0)
                    return String.valueOf(ExternalCustomStyleSheet.getIndexOfSize(points));
            } catch (NumberFormatException nfe) {
                // not a number: kept as it is
            }
        } else if (doc != null && size.length() > 0 && Character.isLetter(size.charAt(0))) {
            return String.valueOf(ExternalCustomStyleSheet.getIndexOfSize(doc.getStyleSheet().getFont(from).getSize()));
        }
        return size;
    }

    private static void addTag(MutableAttributeSet to, HTML.Tag tag) {
        if (to.getAttribute(tag) == null)
            to.addAttribute(tag, SimpleAttributeSet.EMPTY);
    }

    private static String colorToHex(java.awt.Color color) {
        String hex = Integer.toHexString(color.getRGB() & 0xFFFFFF);
        while (hex.length() < 6)
            hex = "0" + hex;
        return "#" + hex;
    }

    private static MutableAttributeSet addFontAttribute(MutableAttributeSet fontAttribs, HTML.Attribute key, String value) {
        if (fontAttribs == null)
            fontAttribs = new SimpleAttributeSet();
        fontAttribs.addAttribute(key, value);
        return fontAttribs;
    }
}

/*
 * Serializes a Swing HTMLDocument as XHTML-style markup by overriding HTMLWriter's tag, attribute
 * and text hooks. write(Element) walks the element tree recursively and sends each element whose
 * start or end offset falls in the chosen range to startTag, emptyTag or endTag. Character
 * formatting stored as HTML.Tag attribute keys is tracked in the parallel tags/tagValues stacks.
 * writeEmbeddedTags opens those tags and closeOutUnwantedEmbeddedTags closes them, keeping the
 * nesting correct. Attribute output goes through writeAttributes, string output through
 * write(String), and line wrapping and indentation depend on the editor-wide flag on HTMLEditor.
 * The writer holds mutable state (open-tag stacks, inPre, translator), so each instance serves one
 * document pass.
 */
package obnotia.administration.editors;

import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLWriter;
import javax.swing.text.html.Option;

import obnotia.administration.editors.adapters.GenericTagAdapter;


/**
 * Subclass of HTMLWriter that emits void and registered-empty elements in self-closing form and
 * writes custom-tag placeholders as the markup their adapters generate.
 */
public class XHTMLWriter extends javax.swing.text.html.HTMLWriter {

    /**
     * Start offset and character count of the range to write; write(Element) tests element offsets
     * against the inclusive interval pos..pos+length.
     */
    int pos, length;
    /**
     * Writes the whole document, from offset 0 through doc.getLength().
     */
    public XHTMLWriter(Writer writer, javax.swing.text.html.HTMLDocument doc) {

        this(writer, doc, 0, doc.getLength());
        translator.doc = doc;
    }

    public XHTMLWriter(Writer writer, javax.swing.text.html.HTMLDocument doc, int position, int length) {

        // The super call must come first; field initializers such as translator run right after it
        // returns, so translator is non-null when its doc is set below.
        super(writer, doc, position, length);
        pos = position;
        this.length = length;
        translator.doc = doc;
    }

    /**
     * Returns true only when CustomXMLTagsGrammarSpecification both registers the element's name
     * and marks it empty; any Throwable from those lookups is swallowed and yields false.
     */
    public boolean isReallyEmptyTag(Element elem) {
        try {
            AttributeSet attr = elem.getAttributes();
            String nameElem = elem.getName();

            boolean isDynamicSelfcloseTag = CustomXMLTagsGrammarSpecification.isTagRegistered(nameElem);
            if(
                isDynamicSelfcloseTag &&
                CustomXMLTagsGrammarSpecification.isTagEmpty(nameElem)
               ) return true;

        } catch (Throwable thr) {
        }
        return false;
    }


    /**
     * Writes leaf elements, trying the cases in a fixed order: custom-tag placeholder, script
     * marker, registered-empty unknown tag, HTML void element, then HTMLWriter's default (which
     * covers text content).
     */
    protected void emptyTag(Element elem) throws BadLocationException, IOException {

        AttributeSet attribs = elem.getAttributes();
        String classAttrib = (String) elem.getAttributes().getAttribute(HTML.Attribute.CLASS);
        String valueAttrib = (String) elem.getAttributes().getAttribute(HTML.Attribute.VALUE);
        // An INPUT whose class is exactly "custom_tag" is a placeholder; if it carries a
        // GenericTagAdapter under "custom_tag_adapter", the adapter's output replaces the input
        // tag.
        if (
            classAttrib != null && classAttrib.equals("custom_tag") &&
            matchNameAttribute(attribs, HTML.Tag.INPUT)
        ) {
            GenericTagAdapter adapter = (GenericTagAdapter) attribs.getAttribute("custom_tag_adapter");
            if (adapter != null) {
                String adapter_type = (String) elem.getAttributes().getAttribute("adapter_type");
                if (adapter != null) {
                    // Records the generated output in HTMLEditor.statementsDecoding, keyed by the
                    // placeholder's VALUE attribute.
                    HTMLEditor.statementsDecoding.put(elem.getAttributes().getAttribute(HTML.Attribute.VALUE), adapter.getGeneratedOutput());
                }
                // Formatting is synchronised before the generated markup so that it sits inside
                // the same inline tags the placeholder had in the editor.
                closeOutUnwantedEmbeddedTags(attribs);
                writeEmbeddedTags(attribs);
                // The output goes through the overridden write(String), so the font/span, href and
                // #DEFAULT rewriting there also applies to adapter markup.
                write( adapter.getGeneratedOutput() );
                return;
            }
        }

        // Script leaves are written as a bare tag: "<script" or, when ENDTAG is the string "true",
        // "</script", followed by the translated attributes and ">".
        if (matchNameAttribute(elem.getAttributes(), HTML.Tag.SCRIPT)) {
            AttributeSet attr = elem.getAttributes();

            Object endTag = (attr != null) ? attr.getAttribute(HTML.Attribute.ENDTAG) : null;
            write('<');
            if (endTag != null && endTag.equals("true")) {
                write('/');
            }
            write(elem.getName());
            attr = translator.convertToHTML(attr, translator.oConvAttr);

            writeAttributes(attr);
            write('>');
            return;
        }

        AttributeSet attr = elem.getAttributes();
        // A leaf whose name attribute is not an HTML.Tag produces no output at all.
        if (!(attr.getAttribute(StyleConstants.NameAttribute) instanceof HTML.Tag)) {
            return;
        }
        HTML.Tag kind = (HTML.Tag) attr.getAttribute(StyleConstants.NameAttribute);

        // Unknown tags without an ENDTAG marker that the custom grammar declares empty are written
        // as "<name attrs />". Closing markers and non-empty unknown tags fall through to the else
        // branch.
        if ((kind instanceof HTML.UnknownTag) && (attr.getAttribute(HTML.Attribute.ENDTAG) == null) && isReallyEmptyTag(elem)) {
            closeOutUnwantedEmbeddedTags(attr);
            writeEmbeddedTags(attr);
            write('<');
            write(elem.getName());
            writeAttributes(attr);
            write(' ');
            write('/');
            write('>');
        } else {
            // HTML void elements get XHTML self-closing syntax instead of HTMLWriter's
            // unterminated form.
            if (matchNameAttribute(elem.getAttributes(), HTML.Tag.IMG) ||
                matchNameAttribute(elem.getAttributes(), HTML.Tag.BR) ||
                matchNameAttribute(elem.getAttributes(), HTML.Tag.HR) ||
                matchNameAttribute(elem.getAttributes(), HTML.Tag.LINK) ||
                matchNameAttribute(elem.getAttributes(), HTML.Tag.META) ||
                matchNameAttribute(elem.getAttributes(), HTML.Tag.INPUT) ||
                matchNameAttribute(elem.getAttributes(), HTML.Tag.PARAM) ||
                matchNameAttribute(elem.getAttributes(), HTML.Tag.BASE)

               ) {

                // Outside PRE, each void element starts on a new, indented line; inside PRE, no
                // whitespace is added because it would change the preformatted text.
                if (!inPre) {
                    writeLineSeparator();
                    indent();
                }

                closeOutUnwantedEmbeddedTags(attr);
                writeEmbeddedTags(attr);
                write('<');
                write(elem.getName());
                // BR is always written with no attributes, giving "<br />".
                if (!matchNameAttribute(elem.getAttributes(), HTML.Tag.BR)) {

                    writeAttributes(attr);
                }

                write(' ');
                write('/');
                write('>');
            } else {

                super.emptyTag(elem);
            }
        }
    }

    /**
     * HTMLWriter's startTag and endTag skip synthesized elements. Here both IMPLIED paragraphs and
     * any element carrying a "fictional" attribute count as synthesized, so their tags are left
     * out while their content is still written.
     */
    protected boolean synthesizedElement(Element elem) {
        if (matchNameAttribute(elem.getAttributes(), HTML.Tag.IMPLIED))
            return true;

        if (elem.getAttributes().
            getAttribute("fictional") != null) 
            return true;

        return false;
    }

    /**
     * Every tag opened by writeEmbeddedTags is also appended here, in opening order, so that
     * closeCustomTags can close them newest-first.
     */
    Vector customTags = new Vector();
    /**
     * Converts attribute sets before they are inspected or written; both constructors point it at
     * the document being written.
     */
    AttributeSetTranslator translator = new AttributeSetTranslator();


    /**
     * Opens the inline formatting tags held as HTML.Tag keys in attr. Tags are opened in the set's
     * enumeration order, with FONT moved to the end. Fictional tags, FORM and tags already open
     * are skipped. Each tag that is opened is pushed onto the open-tag stacks. Any Throwable is
     * printed and not rethrown, so a failure can leave some tags opened and others not.
     */
    public void writeEmbeddedTags(AttributeSet attr) throws IOException {

        try {
            attr = translator.convertToHTML(attr, translator.oConvAttr);
            Vector orderedEmbeddedTags = new Vector();
            Enumeration attributeNames = attr.getAttributeNames();
            Object name = null;
            AttributeSet tagAtrribs = null;

            Object o = null;
            int lastIndex = -1;
            int lastOrderInt = -1;
            boolean font = false;
            while (attributeNames.hasMoreElements()) {
                name = attributeNames.nextElement();
                if ((name instanceof HTML.Tag) &&
                    (name != HTML.Tag.IMPLIED) &&
                    (name != HTML.Tag.FONT)) {
                    tagAtrribs = (AttributeSet) attr.getAttribute(name);
                    // A tag key mapped to null is not collected.
                    if (tagAtrribs == null) continue;
                    Integer order = (Integer) tagAtrribs.getAttribute(EditorHTMLDocument.obnotiaInternalEmbeddedTagsCount);

                    orderedEmbeddedTags.addElement(name);
                }
                else if (name == HTML.Tag.FONT && attr.getAttribute(name) != null) {
                    font = true;
                }
            }

            // FONT is always opened last, innermost
            if (font) {
                orderedEmbeddedTags.addElement(HTML.Tag.FONT);
            }
            for (int i = 0; i < orderedEmbeddedTags.size(); i++) {

                name = orderedEmbeddedTags.elementAt(i);
                if ((name instanceof HTML.Tag) &&
                    (name != HTML.Tag.IMPLIED)) {
                    HTML.Tag tag = (HTML.Tag) name;
                    Object tagAtrribs2 = attr.getAttribute(tag);

                    if (tagAtrribs2 != null && tagAtrribs2 instanceof AttributeSet) {
                        // Tags whose own attribute set carries "fictional" exist only in the
                        // editor model and are never opened.
                        if (((AttributeSet) tagAtrribs2).getAttribute("fictional") != null) {
                            continue;
                        }
                    }
                    o = attr.getAttribute(tag);

                    // FORM is never opened inline. A tag already in the open stack is not opened a
                    // second time, so adjacent runs with the same formatting share a single open
                    // tag.
                    if (tag == HTML.Tag.FORM || tags.contains(tag)) {

                        continue;
                    }
                    write('<');
                    write(tag.toString());
                    // Attributes are written only for an AttributeSet value without ENDTAG; any
                    // other value yields a bare "<tag>".
                    if (o != null && o instanceof AttributeSet && (((AttributeSet) o).getAttribute(HTML.Attribute.ENDTAG) == null)) {
                        writeAttributes((AttributeSet) o);
                    }
                    write('>');
                    // tags and tagValues must stay the same length and aligned by index, because
                    // closeOutUnwantedEmbeddedTags reads both with the same index.
                    tags.addElement(tag);
                    tagValues.addElement(o);
                    customTags.addElement(tag);

                }
            }
        }
        catch (Throwable thr) {
            thr.printStackTrace();
        }

    }

    /**
     * Value each open tag was opened with, at the same index as in tags, used to detect changes
     * and to reopen tags identically.
     */
    private Vector tagValues = new Vector(10);
    /**
     * Inline tags currently open in the output, outermost first.
     */
    private Vector tags = new Vector(10);
    /**
     * Scratch list rebuilt on each closeOutUnwantedEmbeddedTags call.
     */
    private Vector tagsToRemove = new Vector(10);

    /**
     * Finds the lowest open tag that attr no longer carries with the same value, closes every tag
     * from the top of the stack down to it, removes the unwanted ones, and reopens the survivors.
     * For example, with tags [b, i, u] and text having only b and u: firstIndex=1 and remove=[i],
     * so the output is "</u></i><u>" and tags becomes [b, u].
     */
    protected void closeOutUnwantedEmbeddedTags(AttributeSet attr) throws IOException {

        tagsToRemove.removeAllElements();
        attr = translator.convertToHTML(attr, null);

        int firstIndex = -1;
        int size = tags.size();
        for (int i = size - 1; i >= 0; --i) {
            HTML.Tag t = (HTML.Tag) tags.elementAt(i);
            Object tValue = tagValues.elementAt(i);
            // When attr is null, every open tag counts as unwanted and the whole stack is closed.
            if (attr == null || noMatchForTagInAttributes(attr, t, tValue)) {
                firstIndex = i;
                tagsToRemove.addElement(t);
            }
        }

        if (firstIndex != -1) {
            // removeAll is true when every tag from firstIndex upward is unwanted. For example,
            // [b, i] with neither present gives 2-0 == 2, so both are popped and nothing is
            // reopened.
            boolean removeAll = (size - firstIndex == tagsToRemove.size());
            for (int i = size - 1; i >= firstIndex; --i) {
                HTML.Tag t = (HTML.Tag) tags.elementAt(i);
                if (removeAll || tagsToRemove.contains(t)) {
                    tags.removeElementAt(i);
                    tagValues.removeElementAt(i);
                }

                // A closing tag is written for every index from the top down to firstIndex, even
                // for tags that are kept. Properly nested output requires them to close before the
                // unwanted tag beneath them, and the loop below reopens them.
                write('<');
                write('/');
                write(t.toString());
                write('>');
            }

            // reopen the tags that are still wanted
            size = tags.size();
            // Survivors shifted down to firstIndex and above are reopened with their stored
            // attribute values, restoring the nesting minus the removed tags.
            for (int i = firstIndex; i < size; i++) {
                HTML.Tag t = (HTML.Tag) tags.elementAt(i);
                write('<');
                write(t.toString());
                Object o = tagValues.elementAt(i);
                if (o != null && o instanceof AttributeSet) {
                    writeAttributes((AttributeSet) o);
                }
                write('>');
            }
        }
    }

    /**
     * Closes every tag recorded in customTags, newest first, and empties the list; attr is not
     * consulted.
     */
    protected void closeCustomTags(AttributeSet attr) throws IOException {
        for (int i = customTags.size() - 1; i > -1; i--) {
            write('<');
            write('/');
            write(customTags.elementAt(i).toString());
            write('>');
        }
        customTags.removeAllElements();
    }

    /**
     * When true, write(String) escapes ampersands in strings that start an href attribute.
     */
    public boolean writeStrictXHTMLAttributes = true;

    /**
     * Writes nothing for closing-tag markers (ENDTAG set). In forced-CSS mode it folds style keys
     * into one style attribute and writes the rest itself. Otherwise it strips the internal
     * embedded-tag counter and delegates to HTMLWriter.
     */
    public void writeAttributes(AttributeSet attr) throws IOException {

        if (attr.getAttribute(HTML.Attribute.ENDTAG) != null) {
            return;
        }

        AttributeSet convAttr = attr.copyAttributes();
        // The SimpleAttributeSet constructor copies the attributes, so removing the counter below
        // leaves the element's own attributes unchanged.
        SimpleAttributeSet sas = new SimpleAttributeSet(convAttr);


        if (HTMLEditor.isForcedCSSGeneration()) {
            convAttr = new SimpleAttributeSet();
            convertToHTML40(attr, (MutableAttributeSet) convAttr);

            Enumeration names = convAttr.getAttributeNames();
            Object name = null;
            while (names.hasMoreElements()) {
                name = names.nextElement();

                // Tag keys, StyleConstants keys, the ENDTAG marker and the editor's internal
                // bookkeeping keys are not real attributes and are skipped.
                if (name instanceof HTML.Tag) continue;
                if (name instanceof StyleConstants) continue;

                if (name == HTML.Attribute.ENDTAG) continue;
                if (name == EditorHTMLDocument.obnotiaInternalEmbeddedTagsCount) continue;

                if (name == EditorHTMLDocument.realClassName) continue;
                if (name == EditorHTMLDocument.realIDName) continue;

                // When realClassName is defined locally, its value is written as the class
                // attribute instead of the stored class; the next branch does the same for id with
                // realIDName.
                if (name == HTML.Attribute.CLASS && convAttr.getAttribute(EditorHTMLDocument.realClassName) != null && convAttr.isDefined(EditorHTMLDocument.realClassName)) {
                    write(" " + name + "=\"" + convAttr.getAttribute(EditorHTMLDocument.realClassName) + "\"");
                } else if (name == HTML.Attribute.ID && convAttr.getAttribute(EditorHTMLDocument.realIDName) != null && convAttr.isDefined(EditorHTMLDocument.realIDName)) {

                    write(" " + name + "=\"" + convAttr.getAttribute(EditorHTMLDocument.realIDName) + "\"");

                } else {

                    // Written as name="value" from the toString of each key and value, with no
                    // escaping in this method.
                    write(" " + name + "=\"" + convAttr.getAttribute(name) + "\"");
                }
            }
        } else {
            sas.removeAttribute(EditorHTMLDocument.obnotiaInternalEmbeddedTagsCount);
            super.writeAttributes( sas);
        }
    }



    /**
     * Builds a single "key:value;" style string from CSS.Attribute keys, AlternativeCSSAttribute
     * keys and the listed positioning and visibility names. Plain String width and height keys are
     * dropped, and everything else is copied into to unchanged. For example, color=red,
     * cursor=pointer and href=x become href=x plus style="color:red;cursor:pointer;".
     */
    private static void convertToHTML40(AttributeSet from, MutableAttributeSet to) {
        Enumeration keys = from.getAttributeNames();
        String value = "";
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();

            if (key instanceof CSS.Attribute || key instanceof AlternativeCSSAttribute || key.toString().equalsIgnoreCase("cursor") || key.toString().equalsIgnoreCase("position") || key.toString().equalsIgnoreCase("visibility") || key.toString().equalsIgnoreCase("top") || key.toString().equalsIgnoreCase("left") || key.toString().equalsIgnoreCase("clip") || key.toString().equalsIgnoreCase("overflow") || key.toString().equalsIgnoreCase("overflow-x")
               ) {
                // text-align is left out when an HTML align attribute is present, so alignment is
                // not stated twice; keys with null values are also left out.
                if ((key == CSS.Attribute.TEXT_ALIGN && from.isDefined(HTML.Attribute.ALIGN)) || (from.getAttribute(key) == null || from.getAttribute(key).toString() == null)) continue;

                value = value + key + ":" + from.getAttribute(key) + ";";
            } else if (key instanceof String && (key.toString().equalsIgnoreCase("width") || key.toString().equalsIgnoreCase("height"))) {
                // plain width/height strings are dropped
            } else {
                to.addAttribute(key, from.getAttribute(key));
            }
        }
        // No style attribute is added when no declaration was collected.
        if (value.length() > 0) {
            to.addAttribute(HTML.Attribute.STYLE, value);
        }
    }

    /**
     * Alternative conversion that turns FONT's size, face and color into space-prefixed style
     * declarations and mirrors border and cellspacing under "cellborder" and "cellmargin". The
     * size value goes through the style sheet's getPointSize and is written in points, e.g. "
     * font-size:12pt;" when the sheet maps that size to 12.
     */
    private void convertToExtendedAttributesMode(AttributeSet from, MutableAttributeSet to) {

        Enumeration keys = from.getAttributeNames();
        String value = "";
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();

            if (key instanceof CSS.Attribute) {
                value = value + " " + key + ":" + from.getAttribute(key) + ";";
            } else {
                Object i_key = key;
                Object i_value = from.getAttribute(i_key);

                if (i_key == HTML.Attribute.SIZE) {
                    to.removeAttribute(CSS.Attribute.FONT_SIZE);
                    value += " font-size:" +
                        ((HTMLDocument) getDocument()).getStyleSheet().getPointSize("" + i_value) + "pt;";
                } else if (i_key == HTML.Attribute.FACE) {

                    to.removeAttribute(CSS.Attribute.FONT_FAMILY);
                    value += " font-family:" + i_value + ";";
                } else if (i_key == HTML.Attribute.COLOR) {
                    to.removeAttribute(CSS.Attribute.COLOR);
                    value += " color:" + i_value + ";";
                } else if (i_key == HTML.Attribute.BORDER) {
                    to.removeAttribute("cellborder");
                    to.addAttribute("cellborder", i_value);
                    to.addAttribute(i_key, i_value);

                } else if (i_key == HTML.Attribute.CELLSPACING) {
                    to.removeAttribute("cellmargin");
                    to.addAttribute("cellmargin", i_value);
                    to.addAttribute(i_key, i_value);


                } else if (i_key.equals("font-size") || i_key.equals("font-family") || i_key.equals("cellmargin") || i_key.equals("cellborder")) {
                    // already handled above
                } else {
                    to.addAttribute(i_key, i_value);
                }
            }
        }
        if (value.length() > 0) {
            to.addAttribute(HTML.Attribute.STYLE, value);
        }
    }


    boolean diabledLineBreaks = false;

    public void disableIndentingAndLineBreaks(boolean disable) {
        diabledLineBreaks = disable;
    }

    /**
     * Reads the static HTMLEditor.disableIndentingAndLineBreaks setting; when it is true,
     * wrapping, line separators and indentation are all suppressed by the overrides below.
     */
    public boolean isDisableIndentingAndLineBreaks() {

        return HTMLEditor.disableIndentingAndLineBreaks;
    }

    boolean ouputNewLine = true;

    /**
     * Returns false whenever the editor flag is set, otherwise HTMLWriter's own wrap setting;
     * write(char[], int, int) decides whether to wrap from this result.
     */
    protected boolean getCanWrapLines() {
        if (isDisableIndentingAndLineBreaks()) {
            return false;
        } else
        {
            return super.getCanWrapLines();
        }
    }

    /**
     * Skipped while the editor flag is set; any Throwable from the underlying write is swallowed,
     * so a failed separator is silent.
     */
    protected void writeLineSeparator() throws IOException {
        try {

            if (!isDisableIndentingAndLineBreaks()) {
                super.writeLineSeparator();
            }


        } catch (Throwable thr) {
        }
    }

    boolean inTD = false;

    /**
     * Same gating as writeLineSeparator; exceptions from HTMLWriter.indent are swallowed.
     */
    protected void indent() throws IOException {



        try {
            if (!isDisableIndentingAndLineBreaks()) super.indent();
        } catch (Exception exc1) {
        }
    }

    /**
     * Writes a start tag. TEXTAREA is handled completely here, including its escaped text taken
     * from the model Document, and returns without calling super. BODY and HEAD get extra content
     * after their tags, and any other element first closes formatting it does not carry.
     */
    protected void startTag(Element elem) throws IOException, BadLocationException {

        if (matchNameAttribute(elem.getAttributes(), HTML.Tag.TEXTAREA)) {

            String extraChar = "";
            if (!isDisableIndentingAndLineBreaks()) {
                extraChar = "\n";
            }
            // Newlines around the textarea tag are added only when line breaks are enabled; the
            // matching close is written by endTag.
            write(extraChar + "<textarea ");

            writeAttributes(elem.getAttributes());

            write(">" + extraChar);
            // The form field's text lives in a separate Document stored under ModelAttribute; the
            // text is read in full, from 0 to its length.
            Document formFieldValue = (Document) elem.getAttributes().getAttribute(StyleConstants.ModelAttribute);

            if (formFieldValue != null) {
                write(HTMLEditor.escape(formFieldValue.getText(0, formFieldValue.getLength())));
            }

            return;
        }

        if (matchNameAttribute(elem.getAttributes(), HTML.Tag.PRE)) {
            // Set before the tag is written and cleared in endTag; it stops endTag and emptyTag
            // from adding separators inside preformatted text.
            inPre = true;
        }


        // Inline tags are closed before a block starts, so formatting opened in earlier text never
        // straddles the new block's boundary.
        closeOutUnwantedEmbeddedTags(elem.getAttributes());

        if (matchNameAttribute(elem.getAttributes(), HTML.Tag.TABLE)) {
            disableIndentingAndLineBreaks(false);
        }
        if (matchNameAttribute(elem.getAttributes(), HTML.Tag.TD)) {

            indent();
            disableIndentingAndLineBreaks(true);
        }
        if (matchNameAttribute(elem.getAttributes(), HTML.Tag.P)) {
            disableIndentingAndLineBreaks(true);
        }
        if (matchNameAttribute(elem.getAttributes(), HTML.Tag.BODY)) {
            // hide the maps from the superclass and write them ourselves
            Object maps = ((EditorHTMLDocument) getDocument()).getProperty("__MAP__");

            ((EditorHTMLDocument) getDocument()).putProperty("__MAP__", null);

            // The map property is cleared around super.startTag and restored afterwards, so the
            // document property is unchanged once writing ends.
            super.startTag(elem);

            // All image maps are written directly after the opening body tag.
            writeImageMaps();

            ((EditorHTMLDocument) getDocument()).putProperty("__MAP__", maps);

        } else if (matchNameAttribute(elem.getAttributes(), HTML.Tag.HEAD)) {
            super.startTag(elem);


            // After the head start tag, one "<link ... />" is written for each entry of
            // externalStyles. Internal bookkeeping keys and AlternativeCSSAttribute keys are left
            // out, and values are written without escaping.
            if (!((EditorHTMLDocument) getDocument()).externalStyles.isEmpty()) {
                for (int i = 0; i < ((EditorHTMLDocument) getDocument()).externalStyles.size(); i++) {
                    write("\n<link ");
                    AttributeSet attribs = (AttributeSet) ((EditorHTMLDocument) getDocument()).externalStyles.elementAt(i);
                    Enumeration allAttribs = attribs.getAttributeNames();
                    Object nextAttr = null;
                    while (allAttribs.hasMoreElements()) {
                        nextAttr = allAttribs.nextElement();
                        if (nextAttr instanceof AlternativeCSSAttribute || nextAttr == EditorHTMLDocument.obnotiaInternalEmbeddedTagsCount ||
                            nextAttr == EditorHTMLDocument.realClassName ||
                            nextAttr == EditorHTMLDocument.realIDName
                           ) continue;
                        write(" " + nextAttr + "=\"" + attribs.getAttribute(nextAttr) + "\"");
                    }
                    write(" />");
                }
            }

        } else {
            super.startTag(elem);
        }

        if (matchNameAttribute(elem.getAttributes(), HTML.Tag.BODY)) {
        }

        if (matchNameAttribute(elem.getAttributes(), HTML.Tag.P)) {

            // A paragraph spanning at most one character holds only its line end; a non-breaking
            // space entity gives it visible content. For example, offsets 10..11 give 1, so
            // "&#160;" is written.
            if (elem.getEndOffset() - elem.getStartOffset() <= 1) {
                write("&#160;");
            }
        }

    }

    /**
     * Writes the toString of every CustomMap in allMaps, in the Hashtable's key enumeration order,
     * which is unspecified. An exception on one map is printed and the remaining maps are still
     * written.
     */
    public void writeImageMaps() {
        Hashtable maps = ((EditorHTMLDocument) getDocument()).allMaps;
        Enumeration mapsEnum = maps.keys();
        EditorHTMLDocument.CustomMap currentMap = null;

        while (mapsEnum.hasMoreElements()) {

            currentMap = (EditorHTMLDocument.CustomMap) maps.get(mapsEnum.nextElement());
            try {
                write(currentMap.toString());
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
    }

    /**
     * True between a PRE start tag and its end tag.
     */
    boolean inPre = false;

    /**
     * Writes an end tag. TEXTAREA only needs its closing tag, PRE clears inPre after closing, P
     * returns after a single separator, and any other element closes formatting first and then
     * ends with a line separator unless inside PRE.
     */
    protected void endTag(Element elem) throws IOException {

        if (matchNameAttribute(elem.getAttributes(), HTML.Tag.TEXTAREA)) {

            String extraChar = "";
            if (!isDisableIndentingAndLineBreaks()) {
                extraChar = "\n";
            }

            write(extraChar + "</textarea>" + extraChar);
            return;
        }
        if (matchNameAttribute(elem.getAttributes(), HTML.Tag.PRE)) {
            // Formatting is closed before </pre> so inline tags nest inside the PRE element.
            closeOutUnwantedEmbeddedTags(elem.getAttributes());
            super.endTag(elem);
            inPre = false;
            return;
        }


        closeOutUnwantedEmbeddedTags(elem.getAttributes());

        if ((matchNameAttribute(elem.getAttributes(), HTML.Tag.TR) ||
            matchNameAttribute(elem.getAttributes(), HTML.Tag.TABLE)) && !inPre) {

            disableIndentingAndLineBreaks(true);
            // Calls HTMLWriter's indent directly, bypassing this class's override, so the indent
            // is written even while the editor flag suppresses indentation; an exception here is
            // not swallowed.
            super.indent();
        }

        if (matchNameAttribute(elem.getAttributes(), HTML.Tag.P)) {
            super.endTag(elem);
            disableIndentingAndLineBreaks(false);
            if (!inPre) {
                writeLineSeparator();
            }
            return;
        } else {
            super.endTag(elem);
        }
        if ((matchNameAttribute(elem.getAttributes(), HTML.Tag.TR) ||
            matchNameAttribute(elem.getAttributes(), HTML.Tag.TABLE)) && !inPre) {

            disableIndentingAndLineBreaks(false);
        }
        if (matchNameAttribute(elem.getAttributes(), HTML.Tag.TD)) {
            if (!inPre) {
                disableIndentingAndLineBreaks(false);
            }
        }

        if (!inPre) {
            writeLineSeparator();
        }
    }


    /**
     * All string output passes through here. In forced-span mode, a string that is exactly "font"
     * (any case) becomes "span". This works because tag names are written as separate strings,
     * e.g. write(tag.toString()). In that mode the href and #DEFAULT rules below are not applied.
     */
    public void write(String text) throws IOException {
        if (HTMLEditor.isForcedSpanGeneration()) {
            if (text.equalsIgnoreCase("font")) {
                super.write("span");
            } else {
                super.write(text);
            }
        } else {
            // An attribute string starting with ` href="`, such as those built in writeAttributes,
            // is passed to ObnotiaUtilities.replaceAllIfNotFollows with "&", "&amp;" and "amp;".
            if (text.startsWith(" href=\"") && writeStrictXHTMLAttributes) {
                text = ObnotiaUtilities.replaceAllIfNotFollows(text, "&", "&amp;", "amp;");
            }
            // A string ending in ="#DEFAULT" is cut at that marker, so ` target="#DEFAULT"` is
            // written as ` target`.
            if (text.endsWith("=\"#DEFAULT\"")) {
                text = text.substring(0, text.indexOf("=\"#DEFAULT\""));
            }
            super.write(text);
        }

    }

    /**
     * Writes one option per indented line, with the value attribute only when one is present and
     * the label written as-is.
     */
    protected void writeOption(Option option) throws IOException {

        indent();
        write('<');
        write("option");

        Object value = option.getAttributes().getAttribute(HTML.Attribute.VALUE);

        if (value != null) {
            write(" value=\"" + value + "\"");
        }

        // " selected" is written in two cases: the option is selected and SELECTED is not
        // Boolean.FALSE, or SELECTED is Boolean.TRUE whatever isSelected returns. So Boolean.FALSE
        // overrides isSelected, and Boolean.TRUE forces selection.
        if ((option.isSelected() && (option.getAttributes().getAttribute(HTML.Attribute.SELECTED) == null || !option.getAttributes().getAttribute(HTML.Attribute.SELECTED).equals(Boolean.FALSE))) || (option.getAttributes().getAttribute(HTML.Attribute.SELECTED) != null && option.getAttributes().getAttribute(HTML.Attribute.SELECTED).equals(Boolean.TRUE))) {
            write(" selected");
        }
        write('>');
        if (option.getLabel() != null) {
            write(option.getLabel());
        }
        write("</option>");
        writeLineSeparator();
    }

    /**
     * Returns false only when attr defines t locally with a value equal to the stored one (two
     * nulls count as equal). Values reachable only through a resolve parent count as no match,
     * because isDefined does not search parents.
     */
    private boolean noMatchForTagInAttributes(AttributeSet attr,
                                              HTML.Tag t, Object tagValue) {
        if (attr != null && attr.isDefined(t)) {
            Object newValue = attr.getAttribute(t);
            if ((tagValue == null) ? (newValue == null) :
                ((newValue != null) && (tagValue.equals(newValue)))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Writes a leaf through emptyTag. For a branch, it writes no tags of its own and hands each
     * child to write(Element), which still applies the range test.
     */
    public void writeElementContent(Element toWrite) throws IOException,
        BadLocationException {
        setCanWrapLines(false);
        if (((AbstractDocument.AbstractElement) toWrite).isLeaf()) {
            emptyTag(toWrite);
        } else {

            int n = ((AbstractDocument.AbstractElement) toWrite).getElementCount();
            for (int i = 0; i < n; i++) {
                AbstractDocument.AbstractElement e =
                    (AbstractDocument.AbstractElement) ((AbstractDocument.AbstractElement) toWrite).getElement(i);
                write( (e));
            }
        }
    }

    /**
     * Writes start and end tags only when the element lies wholly inside pos..pos+length, and
     * visits only children that lie wholly inside that range.
     */
    public void writeElementContent_old(Element toWrite) throws IOException,
        BadLocationException {
        setCanWrapLines(false);
        if (((AbstractDocument.AbstractElement) toWrite).isLeaf()) {
            emptyTag(toWrite);
        } else {
            int startOffset = toWrite.getStartOffset();
            int endOffset = toWrite.getEndOffset();
            if (startOffset >= pos && endOffset <= pos + length) {
                startTag(toWrite);
            }

            int n = ((AbstractDocument.AbstractElement) toWrite).getElementCount();
            for (int i = 0; i < n; i++) {
                AbstractDocument.AbstractElement e =
                    (AbstractDocument.AbstractElement) ((AbstractDocument.AbstractElement) toWrite).getElement(i);
                int startOffset_ = e.getStartOffset();
                int endOffset_ = e.getEndOffset();
                if (endOffset_ <= pos + length && startOffset_ >= pos) {
                    write( (e));
                }
            }

            if (endOffset <= pos + length && startOffset >= pos) {
                endTag(toWrite);
            }
        }
    }

    /**
     * For a COMMENT element, the stored comment string is passed to writeComment as-is; a
     * non-String value results in no output.
     */
    protected void comment(Element elem) throws BadLocationException, IOException {
        AttributeSet as = elem.getAttributes();
        if (matchNameAttribute(as, HTML.Tag.COMMENT)) {
            Object comment = as.getAttribute(HTML.Attribute.COMMENT);
            if (comment instanceof String) {


                writeComment((String) comment);
            }
            else {
                writeComment(null);
            }

        }
    }

    /**
     * Writes straight to the underlying Writer, bypassing write(String) rewriting and wrapping,
     * then advances the line length so later wrapping accounts for these characters.
     */
    void writeComment(String string) throws IOException {
        if (string != null) {
            getWriter().write(string.toCharArray(), 0, string.toCharArray().length);
            setCurrentLineLength(getCurrentLineLength() + string.toCharArray().length);
        }

    }

    /**
     * Recursive driver for the element tree. TEXTAREA and SELECT get only startTag and endTag, and
     * their children are not visited. For a branch, the tags are written only when the range test
     * passes, but the children are always visited so that elements inside the range still appear.
     */
    public void write(Element toWrite) throws IOException, BadLocationException {

        setCanWrapLines(false);

        if (matchNameAttribute(toWrite.getAttributes(), HTML.Tag.TEXTAREA)) {
            startTag(toWrite);
            endTag(toWrite);
            return;
        } else if (matchNameAttribute(toWrite.getAttributes(), HTML.Tag.SELECT)) {
            startTag(toWrite);
            endTag(toWrite);
            return;
        } else if (((AbstractDocument.AbstractElement) toWrite).isLeaf()) {

            int startOffset = toWrite.getStartOffset();
            int endOffset = toWrite.getEndOffset();
            // An element passes when its start or its end offset lies within pos..pos+length,
            // inclusive. With pos=10 and length=5: 3..12 passes (end 12), 15..30 passes (start
            // 15), but 3..20 fails even though it covers the whole range.
            if ((startOffset >= pos && startOffset <= pos + length) || (endOffset >= pos && endOffset <= pos + length)) {

                emptyTag(toWrite);
            }
        } else {
            int startOffset = toWrite.getStartOffset();
            int endOffset = toWrite.getEndOffset();
            if ((startOffset >= pos && startOffset <= pos + length) || (endOffset >= pos && endOffset <= pos + length)) {

                startTag(toWrite);
            }
            int n = ((AbstractDocument.AbstractElement) toWrite).getElementCount();
            for (int i = 0; i < n; i++) {

                AbstractDocument.AbstractElement e =
                    (AbstractDocument.AbstractElement) ((AbstractDocument.AbstractElement) toWrite).getElement(i);
                write(e);

            }

            if ((startOffset >= pos && startOffset <= pos + length) || (endOffset >= pos && endOffset <= pos + length)) {

                endTag(toWrite);
            }
        }
    }

    /**
     * Returns the first index of sChar in the half-open range startIndex..endIndex, or -1 if it
     * does not occur.
     */
    private int indexOf(char[] chars, char sChar, int startIndex, int endIndex) {
        for (; startIndex < endIndex; startIndex++)
            if (chars[startIndex] == sChar) {
                return startIndex;
            }

        return -1;
    }


    // Writes the characters, breaking lines at whitespace once the line length is reached
    protected void write(char[] chars, int startIndex, int length)
        throws IOException {
        // With wrapping off, the characters go straight to HTMLWriter unchanged.
        if (!getCanWrapLines()) {

            super.write(chars, startIndex, length);
            return;
        } else {
            int lastIndex = startIndex;
            int order;
            // Exclusive end index of the text (startIndex + length), not a length.
            int strLength = startIndex + length;
            int lineLength = getCurrentLineLength();
            int maxLength = getLineLength();


            while (lastIndex < strLength) {
                int newlineIndex = indexOf(chars, '\n', lastIndex, strLength);
                boolean needsNewline = false;
                boolean forceNewLine = false;

                lineLength = getCurrentLineLength();
                // If the next newline fits on the current line, the text up to it is emitted, the
                // newline is consumed, and a line separator is forced.
                if ((newlineIndex != -1) && ((lineLength + newlineIndex - lastIndex) < maxLength)) {
                    if (newlineIndex > lastIndex) {
                        output(chars, lastIndex, newlineIndex - lastIndex);
                    }
                    lastIndex = newlineIndex + 1;
                    forceNewLine = true;
                } else if ((newlineIndex == -1) && ((lineLength + strLength - lastIndex) < maxLength)) {
                    if (strLength > lastIndex) {
                        output(chars, lastIndex, strLength - lastIndex);
                    }
                    lastIndex = strLength;
                }
                else {

                    int breakPoint = -1;
                    // Room left before the limit; for example, maxLength 80, lineLength 75 and 20
                    // characters remaining give order=min(20,4)=4, so only the next four
                    // characters are searched.
                    order = Math.min(strLength - lastIndex, (maxLength - lineLength - 1));

                    // The last whitespace inside the room wins, so each line is filled as far as
                    // possible.
                    for (int j = 0; j < order; j++) {
                        if (Character.isWhitespace(chars[j + lastIndex])) {
                            breakPoint = j;
                        }
                    }

                    // With no whitespace inside the room, the first whitespace beyond it is used;
                    // if there is none at all, the remainder is emitted as one overlong line.
                    if (breakPoint == -1) {
                        for (int j = Math.max(0, order), max = strLength - lastIndex;
                             j < max; j++) {
                            if (Character.isWhitespace(chars[j + lastIndex])) {
                                breakPoint = j;
                                break;
                            }
                        }
                        if (breakPoint == -1) {
                            output(chars, lastIndex, strLength - lastIndex);
                            breakPoint = strLength;
                        } else {
                            breakPoint += lastIndex;
                            // A newline break point is consumed and forces a separator; any other
                            // whitespace stays at the end of the emitted piece and a wrap is
                            // requested.
                            if (chars[breakPoint] == '\n') {
                                output(chars, lastIndex, breakPoint++ - lastIndex);
                                forceNewLine = true;
                            } else {
                                output(chars, lastIndex, ++breakPoint - lastIndex);
                                needsNewline = true;
                            }
                        }
                        lastIndex = breakPoint;

                    } else {
                        // The break falls just after the whitespace, so the space ends the current
                        // line.
                        breakPoint += lastIndex + 1;
                        output(chars, lastIndex, breakPoint - lastIndex);
                        lastIndex = breakPoint;
                        needsNewline = true;
                    }
                }
                // A separator follows every piece that forced or requested a break or left text
                // behind. After a forced newline that used up the input, indentation is skipped so
                // that the next output starts flush.
                if (forceNewLine || needsNewline || lastIndex < strLength) {
                    writeLineSeparator();
                    if (!(lastIndex < strLength) && forceNewLine) {
                        continue;
                    }
                    indent();
                }
            }
        }
    }



    /**
     * Every character run written by the wrapping logic ends up in HTMLWriter.output through this
     * method.
     */
    protected void output(char[] chars, int start, int length)
        throws IOException {



        super.output(chars, start, length);
    }
}

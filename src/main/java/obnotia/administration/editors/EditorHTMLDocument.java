package obnotia.administration.editors;

import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.event.DocumentEvent;
import javax.swing.event.UndoableEditEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

/**
 * The document edited by HTMLEditor. Beside Swing's HTML document it keeps the table cells the
 * user selected, the external style sheets (LINK elements) and the image maps read from the
 * source, so the writers can put them back. It also gives the editor's helpers the locking, event and content access they need to
 * change the element structure directly.
 */
public class EditorHTMLDocument extends HTMLDocument {

    /**
     * Key of an attribute whose name only the editor uses; its string form is the name.
     */
    static final class InternalKey {
        private final String name;

        InternalKey(String name) {
            this.name = name;
        }

        public String toString() {
            return name;
        }
    }

    /** The order (an Integer) in which an inline tag was opened, when kept on the tag's attributes. */
    public static final Object obnotiaInternalEmbeddedTagsCount = new InternalKey("obnotiaInternalEmbeddedTagsCount");

    /** The class value as written in the source, when the editor uses another one. */
    public static final Object realClassName = new InternalKey("realClassName");

    /** The id value as written in the source, when the editor uses another one. */
    public static final Object realIDName = new InternalKey("realIDName");

    /** The TD and TH elements selected as whole cells. */
    public Vector selectedCells = new Vector();

    /** The attributes of each LINK element of the source that loads a style sheet. */
    public Vector externalStyles = new Vector();

    /** The image maps of the source (CustomMap), by name. */
    public Hashtable allMaps = new Hashtable();

    /**
     * An image map: its MAP attributes and the attributes of each of its AREA elements, written
     * back as HTML by toString.
     */
    public static class CustomMap {
        String name;
        AttributeSet attributes;
        Vector areas = new Vector();

        public CustomMap(String name, AttributeSet attributes) {
            this.name = name;
            this.attributes = attributes;
        }

        public String getName() {
            return name;
        }

        public void addArea(AttributeSet areaAttributes) {
            areas.addElement(areaAttributes);
        }

        public Vector getAreas() {
            return areas;
        }

        public String toString() {
            StringBuffer buf = new StringBuffer();
            buf.append("\n<map");
            appendAttributes(buf, attributes);
            buf.append(">");
            for (int i = 0; i < areas.size(); i++) {
                buf.append("\n<area");
                appendAttributes(buf, (AttributeSet) areas.elementAt(i));
                buf.append(" />");
            }
            buf.append("\n</map>\n");
            return buf.toString();
        }

        private static void appendAttributes(StringBuffer buf, AttributeSet attribs) {
            if (attribs == null)
                return;
            Enumeration names = attribs.getAttributeNames();
            while (names.hasMoreElements()) {
                Object key = names.nextElement();
                if (key == StyleConstants.NameAttribute || key instanceof InternalKey)
                    continue;
                buf.append(' ').append(key).append("=\"").append(attribs.getAttribute(key)).append('"');
            }
        }
    }

    public EditorHTMLDocument(StyleSheet styles) {
        super(styles);
    }

    public HTMLEditorKit.ParserCallback getReader(int pos) {
        takeBaseFromStream();
        return new EditorHTMLReader(pos);
    }

    public HTMLEditorKit.ParserCallback getReader(int pos, int popDepth, int pushDepth, HTML.Tag insertTag) {
        takeBaseFromStream();
        return new EditorHTMLReader(pos, popDepth, pushDepth, insertTag);
    }

    /** As in HTMLDocument, a document read from a URL resolves relative references against it. */
    private void takeBaseFromStream() {
        Object desc = getProperty(StreamDescriptionProperty);
        if (desc instanceof URL)
            setBase((URL) desc);
    }

    /**
     * Reader that records the image maps and the style sheet links.
     */
    public class EditorHTMLReader extends HTMLDocument.HTMLReader {

        CustomMap currentMap;

        public EditorHTMLReader(int offset) {
            super(offset);
        }

        public EditorHTMLReader(int offset, int popDepth, int pushDepth, HTML.Tag insertTag) {
            super(offset, popDepth, pushDepth, insertTag);
        }

        public void handleStartTag(HTML.Tag t, MutableAttributeSet a, int pos) {
            if (t == HTML.Tag.MAP) {
                Object name = a.getAttribute(HTML.Attribute.NAME);
                if (name != null) {
                    currentMap = new CustomMap(name.toString(), a.copyAttributes());
                    allMaps.put(name.toString(), currentMap);
                }
            }
            super.handleStartTag(t, a, pos);
        }

        public void handleEndTag(HTML.Tag t, int pos) {
            if (t == HTML.Tag.MAP)
                currentMap = null;
            super.handleEndTag(t, pos);
        }

        public void handleSimpleTag(HTML.Tag t, MutableAttributeSet a, int pos) {
            if (t == HTML.Tag.AREA && currentMap != null) {
                currentMap.addArea(a.copyAttributes());
            } else if (t == HTML.Tag.LINK) {
                Object rel = a.getAttribute(HTML.Attribute.REL);
                if (rel != null && rel.toString().toLowerCase().indexOf("stylesheet") != -1) {
                    SimpleAttributeSet linkAttributes = new SimpleAttributeSet(a);
                    linkAttributes.removeAttribute(StyleConstants.NameAttribute);
                    linkAttributes.removeAttribute(HTML.Attribute.ENDTAG);
                    externalStyles.addElement(linkAttributes);
                }
            }
            super.handleSimpleTag(t, a, pos);
        }
    }

    /** Takes the document's write lock (see AbstractDocument.writeLock). */
    public void lock() {
        writeLock();
    }

    /** Releases the document's write lock. */
    public void unlock() {
        writeUnlock();
    }

    /** The content store of the document, for changes made below the element structure. */
    public Content getDocumentContent() {
        return getContent();
    }

    /** A change event covering the element. */
    public DefaultDocumentEvent getDefautEvent(Element elem) {
        return new DefaultDocumentEvent(elem.getStartOffset(), elem.getEndOffset() - elem.getStartOffset(), DocumentEvent.EventType.CHANGE);
    }

    /** An insert event covering the element. */
    public DefaultDocumentEvent getDefautInsertEvent(Element elem) {
        return new DefaultDocumentEvent(elem.getStartOffset(), elem.getEndOffset() - elem.getStartOffset(), DocumentEvent.EventType.INSERT);
    }

    /** A remove event covering the element. */
    public DefaultDocumentEvent getDefautRemoveEvent(Element elem) {
        return new DefaultDocumentEvent(elem.getStartOffset(), elem.getEndOffset() - elem.getStartOffset(), DocumentEvent.EventType.REMOVE);
    }

    public void fireUndoableEditUpdate(UndoableEditEvent e) {
        super.fireUndoableEditUpdate(e);
    }

    public void fireRemoveUpdate(DocumentEvent e) {
        super.fireRemoveUpdate(e);
    }

    public void postRemoveUpdate(DefaultDocumentEvent chng) {
        super.postRemoveUpdate(chng);
    }

    /** The BODY element, or null when the document has none. */
    public Element getBodyElement() {
        return findElement(getDefaultRootElement(), HTML.Tag.BODY);
    }

    private static Element findElement(Element e, HTML.Tag tag) {
        if (e.getAttributes().getAttribute(StyleConstants.NameAttribute) == tag)
            return e;
        for (int i = 0, n = e.getElementCount(); i < n; i++) {
            Element found = findElement(e.getElement(i), tag);
            if (found != null)
                return found;
        }
        return null;
    }

    /** The innermost TD or TH element holding the position, or null. */
    public Element getTableCellElement(int pos) {
        Element e = getCharacterElement(pos);
        while (e != null) {
            Object name = e.getAttributes().getAttribute(StyleConstants.NameAttribute);
            if (name == HTML.Tag.TD || name == HTML.Tag.TH)
                return e;
            e = e.getParentElement();
        }
        return null;
    }

    /** The innermost TABLE element holding the position, or null. */
    public Element getTableElement(int pos) {
        return getEnclosingElement(pos, HTML.Tag.TABLE);
    }

    /** The innermost DIV element holding the position, or null. */
    public Element getDivElement(int pos) {
        return getEnclosingElement(pos, HTML.Tag.DIV);
    }

    private Element getEnclosingElement(int pos, HTML.Tag tag) {
        Element e = getCharacterElement(pos);
        while (e != null) {
            if (e.getAttributes().getAttribute(StyleConstants.NameAttribute) == tag)
                return e;
            e = e.getParentElement();
        }
        return null;
    }

    /**
     * The innermost element at the position (the character element or one holding it) on which
     * the named attribute is set, for example "readonly"; null when none is.
     */
    public Element verifyReadonlySectionElement(int pos, String attributeName) {
        Element e = getCharacterElement(pos);
        while (e != null) {
            AttributeSet a = e.getAttributes();
            if (a.isDefined(attributeName) || a.isDefined(attributeName.toUpperCase()))
                return e;
            // inline tags are kept as attributes of the content
            Enumeration names = a.getAttributeNames();
            while (names.hasMoreElements()) {
                Object key = names.nextElement();
                Object value = a.getAttribute(key);
                if (key instanceof HTML.Tag && value instanceof AttributeSet && ((AttributeSet) value).isDefined(attributeName))
                    return e;
            }
            e = e.getParentElement();
        }
        return null;
    }
}

/*
 * Supplies an HTML editor kit for a preview pane that plugs in its own parser, style sheet,
 * document type, writers and view factory. `read` first pulls the whole stream into memory and
 * scans it for a charset declaration in a meta tag. If one is found, the text read so far is
 * re-decoded with that charset. The host editor then extracts body style definitions before the
 * text is handed to the standard HTML reader. Documents come from `createDefaultDocument`, which
 * chains the kit's default sheet under a per-document sheet. The nested factory maps each element
 * to a view class by tag name, Java version and the custom XML tag grammar.
 */
package obnotia.administration.editors;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.InlineView;
import javax.swing.text.html.MinimalHTMLWriter;
import javax.swing.text.html.StyleSheet;

import obnotia.administration.editors.parser.ParserDelegator;

public class CustomPreviewHTMLEditorKit extends HTMLEditorKit {
    /**
     * One factory per kit, built with a back reference to this kit and returned on every
     * `getViewFactory` call.
     */
    private ViewFactory customFactory = new CustomPreviewHTMLFactory(this);
    /**
     * Set either by `setStyleSheet` or lazily by `getStyleSheet`, then linked into every document
     * made by `createDefaultDocument`.
     */
    StyleSheet defaultStyles;
    /**
     * Stored by `install`. `read` and `createDefaultDocument` use it to find the host editor, so
     * `read` needs `install` to have run first.
     */
    JEditorPane editorPane;
    /**
     * Cleared at the start of each `readStreamContentFully` call and set by
     * `findCharacterEncoding`; `newCharset` holds the lowercased name it found.
     */
    boolean foundNewCharset = false;
    String newCharset = null;
    String defaultCharset = null;
    /**
     * Both 1000-char buffers are allocated on first read and then reused by every later read on
     * this kit.
     */
    char[] discovery_buffer;
    char[] read_buffer;

    public ViewFactory getViewFactory() {
        return customFactory;
    }

    /**
     * Resolves the resource relative to the class named here, which is loaded once and cached in a
     * static field. Any failure, including the `NoClassDefFoundError` from `loadClass`, yields
     * null.
     */
    static InputStream getResourceAsStream(String name) {
        try {

            Class klass = customHtmlEditorKitClass;
            if (klass == null) {
                klass = customHtmlEditorKitClass = loadClass("obnotia.administration.editors.CustomHTMLEditorKit");
            }
            return klass.getResourceAsStream(name);
        } catch (Throwable e) {
            return null;
        }
    }

    public void setStyleSheet(StyleSheet styles) {
        defaultStyles = styles;
    }

    /**
     * Builds the default sheet from the bundled obnotia.css on first use. If the resource is
     * absent, the failure is printed and an empty sheet is cached and returned.
     */
    public StyleSheet getStyleSheet() {
        if (defaultStyles == null) {
            defaultStyles = new StyleSheet();
            InputStream stream;
            try {
                stream = getResourceAsStream("/obnotia/administration/editors/icons/obnotia.css");
                Reader r = new BufferedReader(new InputStreamReader(stream));
                defaultStyles.loadRules(r, null);
                stream.close();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return defaultStyles;
    }

    /**
     * A new parser instance on each call, so every document from `createDefaultDocument` gets its
     * own.
     */
    protected Parser getParser() {
        return new ParserDelegator();
    }

    public void install(JEditorPane pane) {
        // Stored before `super.install` so the pane is already known when the superclass asks for
        // a default document.
        editorPane = pane;
        super.install(pane);
    }

    /**
     * Scans the text read so far for a charset declaration. If a "charset=" has no '>' after it
     * yet, it returns unchanged, so a tag split across reads is found on a later, longer text. A
     * match needs both "http-equiv" and "charset=" somewhere in the text, not necessarily in the
     * same tag. Example: for content="text/html; charset=UTF-8"> the text after the 8 characters
     * of "charset=" is split on quotes, '>', '/' and space, giving "utf-8". Once set,
     * foundNewCharset stays true until the next document is read.
     */
    public void findCharacterEncoding(String line) {
        // Lowercasing makes the search case-insensitive and also makes the extracted charset name
        // lowercase.
        String lowerCaseLine = line.toLowerCase();
        int indexOfHTTPEquiv = lowerCaseLine.indexOf("http-equiv");
        int indexOfCharsetDirective = lowerCaseLine.indexOf("charset=");

        if (indexOfCharsetDirective != -1) {
            // Only the first "charset=" counts, and the '>' is searched from that point on, so a
            // '>' earlier in the text does not satisfy the check.
            int indexOfEndOfCharsetDirective = lowerCaseLine.indexOf(">", indexOfCharsetDirective);
            if (indexOfEndOfCharsetDirective == -1) {
                return;
            }
        }

        if (indexOfHTTPEquiv != -1 && indexOfCharsetDirective != -1) {
            foundNewCharset = true;

            String charsetFragment = lowerCaseLine.substring(indexOfCharsetDirective + 8);
            StringTokenizer st = new StringTokenizer(charsetFragment, "'\">/ ");
            try {
                // If the fragment holds only delimiter characters, `nextToken` throws; the stack
                // trace is printed, and `newCharset` keeps its old value while `foundNewCharset`
                // is already true.
                newCharset = st.nextToken();
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
    }

    /**
     * Reads the whole reader in chunks the size of the current buffer and returns all the text.
     * While no charset has been found, each chunk is appended and the full text is rescanned. Once
     * a charset is found, the text so far is re-encoded and decoded once, and later chunks are
     * appended unchanged. On an exception it prints the trace and returns what was read before the
     * failure.
     */
    StringBuffer readStreamContentFully(Reader in) {
        int length;
        if (discovery_buffer == null) {
            discovery_buffer = new char[1000];
        }
        if (read_buffer == null) {
            read_buffer = new char[1000];
        }
        String string;
        StringBuffer theString = new StringBuffer();
        StringBuffer theWholeString = new StringBuffer();
        // Reset per call so a charset found in a previous document does not skip detection here.
        foundNewCharset = false;
        char[] buffer = discovery_buffer;
        try {
            Reader datainputstream = in;
            int state = 0;
            boolean flag = true;
            int bytesRead = 0;
            while (state != -1) {
                length = buffer.length;
                if (length >= buffer.length) {
                    // `state` is the count of chars read, or -1 at end of stream, which ends the
                    // loop.
                    state = bytesRead = datainputstream.read(buffer, 0, buffer.length);
                } else {
                    state = datainputstream.read(buffer, 0, bytesRead = length);
                    flag = false;
                }
                if (state == -1) break;

                // After detection, every path here appends the chunk exactly as read, with no
                // further decoding or scanning.
                if (foundNewCharset) {
                    try {
                        if (HTMLEditor.jvm_older || !Charset.isSupported(newCharset)) {
                            try {
                                string = new String(buffer, 0, state);
                                theWholeString.append(string);
                            } catch (Throwable thr) {
                                string = new String(buffer, 0, state);
                                theWholeString.append(string);
                            }
                        } else {
                            string = new String(buffer, 0, state);
                            theWholeString.append(string);
                        }
                    } catch (Throwable thr) {
                        string = new String(buffer, 0, state);
                        theWholeString.append(string);
                        if (foundNewCharset) {
                            buffer = read_buffer;
                        }
                    }
                    continue;
                }

                string = new String(buffer, 0, state);
                theWholeString.append(string);

                // The whole accumulated text is scanned, not just the new chunk, so a declaration
                // split across two 1000-char chunks is still found.
                findCharacterEncoding(theWholeString.toString());

                if (foundNewCharset) {
                    buffer = read_buffer;
                    String undecodedContent = theWholeString.toString();
                    theString = new StringBuffer();
                    // `getBytes()` uses the platform default charset, and the bytes are then
                    // decoded as `newCharset`. The result replaces the buffered text.
                    byte[] oldBytes = undecodedContent.getBytes();
                    try {
                        String decodedContent = new String(oldBytes, 0, oldBytes.length, newCharset);
                        theWholeString = theString;
                        theWholeString.append(decodedContent);
                    } catch (Exception exc) {
                        // An unknown charset name lands here: the text stays as read, and because
                        // `foundNewCharset` is true no later chunk is rescanned.
                        exc.printStackTrace();
                    }
                }
            }
            // The reader is closed only when the loop finishes normally; an exception skips the
            // close.
            datainputstream.close();
            if (foundNewCharset) {
                return (theWholeString);
            }
            return (theWholeString);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return theWholeString;
    }


    /**
     * Reads the HTML content of the given stream, extracts the body
     * style sheet definitions and inserts the result into the document.
     */
    public void read(Reader in, Document doc, int pos) throws IOException, BadLocationException {
        // The host editor is looked up from the installed pane and is used right away, so it must
        // exist when reading.
        HTMLEditor htmlEdiotr = ObnotiaUtilities.getHostHTMLEditor(editorPane);
        // The entire stream is buffered before parsing, so charset detection and style extraction
        // see the full text.
        String documentContent = readStreamContentFully(in).toString();
        documentContent = htmlEdiotr.extractBodyStyleSheetDefinitions(documentContent);
        // The doc must be an `EditorHTMLDocument`; the casts below throw otherwise. They lower the
        // load priority from 4 to 1 and the token threshold from 100 to 10 relative to
        // `createDefaultDocument`.
        StringReader sreder = new StringReader(documentContent);
        ((EditorHTMLDocument) doc).setAsynchronousLoadPriority(1);
        ((EditorHTMLDocument) doc).setTokenThreshold(10);
        // Holding the pane's AWT tree lock keeps insertion from running alongside other code, such
        // as layout, that takes the same lock.
        synchronized (editorPane.getTreeLock()) {
            super.read(sreder, doc, pos);
        }
    }

    public void write(Writer out, Document doc, int pos, int len)
            throws IOException, BadLocationException {
        // `HTMLDocument` is tested first because it is also a `StyledDocument` and would otherwise
        // go to the minimal writer.
        if (doc instanceof HTMLDocument) {
            XHTMLWriter w = new XHTMLWriter(out, (HTMLDocument) doc, pos, len);

            w.write();
        } else if (doc instanceof StyledDocument) {
            MinimalHTMLWriter w = new MinimalHTMLWriter(out,
                    (StyledDocument) doc,
                    pos, len);

            w.write();
        } else {
            super.write(out, doc, pos, len);
        }
    }

    public Document createDefaultDocument() {
        StyleSheet styles = getStyleSheet();
        StyleSheet ss;
        // Uses the host editor's fresh sheet when the pane is installed and has a host; otherwise
        // it falls back to an empty sheet.
        if (editorPane != null && ObnotiaUtilities.getHostHTMLEditor(editorPane) != null) {
            ss = ObnotiaUtilities.getHostHTMLEditor(editorPane).getNewStyleSheetInstance();
        } else {
            ss = new StyleSheet();
        }
        // Per `StyleSheet.addStyleSheet`, rules in the added kit sheet never override the
        // receiving sheet's own rules.
        ss.addStyleSheet(styles);
        EditorHTMLDocument doc = new EditorHTMLDocument(ss);
        // Makes the Swing HTML reader ignore meta charset directives instead of failing on them,
        // since charset handling is done in `readStreamContentFully`.
        doc.putProperty("IgnoreCharsetDirective", new Boolean(true));
        doc.setParser(getParser());
        // Defaults for documents loaded outside `read`; `read` overrides both values.
        doc.setAsynchronousLoadPriority(4);
        doc.setTokenThreshold(100);
        return doc;
    }

    /**
     * Turns a missing class into `NoClassDefFoundError`, which `getResourceAsStream` catches as a
     * `Throwable`.
     */
    static java.lang.Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Cache for the class used to resolve resources, filled on the first `getResourceAsStream`
     * call.
     */
    static Class customHtmlEditorKitClass;

    /**
     * Chooses a view per element. It keeps state across `create` calls for deferred table
     * handling, so it expects creation and deferred runnables on the Swing event thread.
     */
    public static class CustomPreviewHTMLFactory extends HTMLFactory {

        /**
         * addShadow runs later and uses whatever table is stored here at that time. Each deferred
         * call stores its own table here just before calling it.
         */
        View lastTableView;
        /**
         * Collects one `CustomTableView` per table view built by `create`.
         */
        Vector shadows;
        private final CustomPreviewHTMLEditorKit editorKit;

        public CustomPreviewHTMLFactory(CustomPreviewHTMLEditorKit editorKit) {
            this.editorKit = editorKit;
            shadows = new Vector();
        }

        /**
         * Appends a new `CustomTableView`, built from the table's element and the table view
         * itself, as an extra child of the table in `lastTableView`; it does nothing when that
         * field is null.
         */
        private void addShadow() {
            if (lastTableView != null) {
                lastTableView.getParent();
                CustomTableView customView = new CustomTableView(lastTableView.getElement(), lastTableView, false);
                lastTableView.append(customView);
            }
        }

        public View create(Element elem) {
            Object nameAttribute = elem.getAttributes().getAttribute(StyleConstants.NameAttribute);

            String ver = null;
            String os = null;
            // Reading system properties can throw, for example under a security manager. The
            // values then stay null, and the version-specific views below are skipped.
            try {
                ver = System.getProperty("java.version");
                os = System.getProperty("os.name");
            } catch (Throwable thorw) {
            }

            if (nameAttribute instanceof HTML.Tag) {
                HTML.Tag kind = (HTML.Tag) nameAttribute;
                // OBJECT, APPLET and IMG are handled before the version check, so they get custom
                // views on every Java version.
                if ((kind == HTML.Tag.OBJECT) || (kind == HTML.Tag.APPLET)) {
                    Object custom_rendering = elem.getAttributes().getAttribute("use_custom_object_rendering");
                    // Example: use_custom_object_rendering="TRUE" selects the customizable view,
                    // since the comparison ignores case; a missing or other value gives
                    // `CustomObjectView`.
                    if ((custom_rendering != null) && (custom_rendering.toString().equalsIgnoreCase("true"))) {
                        return new CustomizableObjectView(elem);
                    } else {
                        return new CustomObjectView(elem);
                    }
                } else if ((kind == HTML.Tag.IMG)) {
                    return new CustomImageView(elem);
                } else if ((ver == null) || (os == null) || (ver.startsWith("1.2"))) {
                    if ((ver != null) && (os != null) && (ver.startsWith("1.2"))) {
                        if (kind == HTML.Tag.TABLE) {
                            final TableView defaultView = new TableView(elem);
                            lastTableView = defaultView;
                            CustomTableView customView = new CustomTableView(lastTableView.getElement(), lastTableView, true);
                            shadows.addElement(customView);
                            // Each runnable captures its own table and writes it back to the
                            // shared field before `addShadow`, because later `create` calls may
                            // have replaced `lastTableView` by the time it runs.
                            Runnable doFire = new Runnable() {
                                public void run() {
                                    lastTableView = defaultView;
                                    addShadow();
                                }
                            };
                            // Deferred to the event queue so the extra child is appended after the
                            // current view building finishes, not while the table view is being
                            // set up.
                            SwingUtilities.invokeLater(doFire);
                            return defaultView;
                        } else if (kind == HTML.Tag.IMPLIED) {
                            String ws = (String) elem.getAttributes().getAttribute(CSS.Attribute.WHITE_SPACE);
                            // Implied paragraphs with white-space: pre keep the standard view so
                            // preformatted text stays unwrapped.
                            if ((ws != null) && (ws.equals("pre"))) {
                                return super.create(elem);
                            }
                            return new CustomSimpleParagraphView(elem);
                        } else if ((kind == HTML.Tag.P) ||
                                (kind == HTML.Tag.H1) || (kind == HTML.Tag.H2) ||
                                (kind == HTML.Tag.H3) || (kind == HTML.Tag.H4) ||
                                (kind == HTML.Tag.H5) || (kind == HTML.Tag.H6) ||
                                (kind == HTML.Tag.DT)) {
                            return new CustomSimpleParagraphView(elem);
                        }
                    }
                } else {
                    if (kind == HTML.Tag.IMPLIED) {
                        String ws = (String) elem.getAttributes().getAttribute(CSS.Attribute.WHITE_SPACE);
                        if ((ws != null) && (ws.equals("pre"))) {
                            return super.create(elem);
                        }
                        return new CustomParagraphView(elem);
                    } else if ((kind == HTML.Tag.P) ||
                            (kind == HTML.Tag.H1) || (kind == HTML.Tag.H2) ||
                            (kind == HTML.Tag.H3) || (kind == HTML.Tag.H4) ||
                            (kind == HTML.Tag.H5) || (kind == HTML.Tag.H6) ||
                            (kind == HTML.Tag.DT)) {
                        return new CustomParagraphView(elem);
                    } else if (kind == HTML.Tag.BODY) {
                        // Each override here only delegates to super, so this body view behaves
                        // exactly like `CustomBlockView`.
                        return new CustomBlockView(elem, View.Y_AXIS) {

                            public void replace(int offset, int length, View[] views) {
                                super.replace(offset, length, views);
                            }

                            public void paint(Graphics g, Shape allocation) {
                                super.paint(g, allocation);
                            }

                            protected void paintChild(Graphics g, Rectangle alloc, int index) {
                                super.paintChild(g, alloc, index);
                            }

                            public void insertUpdate(DocumentEvent e, Shape a, ViewFactory f) {
                                super.insertUpdate(e, a, f);
                            }

                            protected void forwardUpdate(DocumentEvent.ElementChange ec,
                                                         DocumentEvent e,
                                                         Shape alloc, ViewFactory vf) {
                                super.forwardUpdate(ec, e, alloc, vf);
                            }
                        };
                    } else if (kind == HTML.Tag.HTML) {
                        return new CustomBlockView(elem, View.Y_AXIS);
                    } else if (kind == HTML.Tag.TR) {
                        return new CustomBlockView(elem, View.Y_AXIS);
                    } else if (kind == HTML.Tag.TD || kind == HTML.Tag.TH) {
                        return new CustomBlockView(elem, View.Y_AXIS);
                    } else if (kind == HTML.Tag.OL || kind == HTML.Tag.UL) {
                        return new CustomListView(elem);
                    } else if (kind == HTML.Tag.TABLE) {
                        final TableView defaultView = new TableView(elem, false);
                        lastTableView = defaultView;
                        CustomTableView customView = new CustomTableView(lastTableView.getElement(), lastTableView, false);
                        shadows.addElement(customView);
                        Runnable doFire = new Runnable() {
                            public void run() {
                                lastTableView = defaultView;
                                addShadow();
                            }
                        };
                        SwingUtilities.invokeLater(doFire);
                        return defaultView;
                    } else if (
                            (kind == HTML.Tag.LI) ||
                                    (kind == HTML.Tag.CENTER) ||
                                    (kind == HTML.Tag.DL) || (kind == HTML.Tag.DD) ||
                                    (kind == HTML.Tag.DIV) || (kind == HTML.Tag.BLOCKQUOTE) ||
                                    (kind == HTML.Tag.PRE) || (kind == HTML.Tag.FORM)
                            ) {
                        return new CustomBlockView(elem, View.Y_AXIS);
                    } else if (
                            (kind == HTML.Tag.A) &&
                                    (ObnotiaUtilities.getStyleSheetCSSValueForElement(elem, CSS.Attribute.DISPLAY) != null) &&
                                    ((ObnotiaUtilities.getStyleSheetCSSValueForElement(elem, CSS.Attribute.DISPLAY)).toString().equalsIgnoreCase("block"))
                            ) {
                        return new CustomParagraphView(elem);
                    }
                }

                // Tags found in the grammar must map to a Boolean. TRUE gives an empty-tag view.
                // FALSE gives a block XML view, except a block-inline view when block treatment is
                // off and the tag has no rendering mode or an inline one. Tags missing from the
                // grammar get CustomUnknownTagView.
                if (kind instanceof HTML.UnknownTag) {
                    // Pick a view based on the default specification:
                    Object tagType = CustomXMLTagsGrammarSpecification.getGrammarSpecification().get(kind.toString());
                    if (tagType != null) {
                        // A grammar value that is not a `Boolean` throws `ClassCastException`
                        // here, outside the catch at the end of the method.
                        if (((Boolean) tagType).booleanValue()) {
                            return new CustomEmptyXMLTagView(elem);
                        } else {
                            String tagName = kind.toString();
                            Hashtable renderingMappingTable = CustomXMLTagsGrammarSpecification.getRenderingModesSpecification();
                            String renderingMode = (String) renderingMappingTable.get(tagName);
                            if (CustomXMLTagsGrammarSpecification.isTreatAllBlockTagsAsBlocks()) {
                                return new CustomBlockXMLTagView(elem, View.Y_AXIS);
                            } else {
                                if (renderingMode == null) {
                                    return new CustomBlockInlineXMLTagView(elem, View.Y_AXIS);
                                } else if (renderingMode.equals("BLOCK_TAG")) {
                                    return new CustomBlockXMLTagView(elem, View.Y_AXIS);
                                } else if (renderingMode.equals("INLINE_TAG")) {
                                    return new CustomBlockInlineXMLTagView(elem, View.Y_AXIS);
                                } else {
                                    // Any rendering mode other than the two named strings is
                                    // treated as block.
                                    return new CustomBlockXMLTagView(elem, View.Y_AXIS);
                                }
                            }
                        }
                    } else {
                        return new CustomUnknownTagView(elem);
                    }
                } else if (kind == HTML.Tag.SPAN) {
                    // SPAN is checked after the XML and version branches and always gets a plain
                    // inline view.
                    return new InlineView(elem);
                } else if ((kind == HTML.Tag.TITLE) ||
                        (kind == HTML.Tag.META) || (kind == HTML.Tag.LINK) ||
                        (kind == HTML.Tag.STYLE) || (kind == HTML.Tag.SCRIPT) ||
                        (kind == HTML.Tag.AREA) || (kind == HTML.Tag.MAP) ||
                        (kind == HTML.Tag.PARAM) || (kind == HTML.Tag.APPLET)) {
                    return new CustomUnknownTagView(elem);
                } else if (kind == HTML.Tag.COMMENT) {
                    return new CustomUnknownTagView(elem);
                } else if ((kind == HTML.Tag.INPUT) ||
                        (kind == HTML.Tag.SELECT) || (kind == HTML.Tag.TEXTAREA)) {
                    return new CustomFormInputView(elem);
                } else if (kind == HTML.Tag.CONTENT) {
                    return new CustomInlineView(elem);
                } else if (kind == HTML.Tag.HR) {
                    return new HRuleView(elem);
                }
            }
            // Every element not matched above, and tags the 1.2 branch does not handle, reach the
            // default factory. Any `Throwable` from it yields an `EmptyView`, so one bad element
            // does not stop the view tree from being built.
            try {
                return super.create(elem);
            } catch (Throwable thr) {
                return new EmptyView(elem);
            }
        }
    }
}

/*
 * Builds a complete HTML editing component around one CustomEditorPane and keeps its views,
 * controls and document in step. The constructor creates the panes, bars and popup, lays them out,
 * and last installs a fresh document. Installing a document runs documentInstalled, which attaches
 * the shared listeners, the undo handler and the length-limit filter. Content travels as HTML
 * text: loadContent parses it into a new document, writeDocument serializes it again, and tab
 * changes copy it between the visual editor, the source text area and the read-only preview. Host
 * setters change fields that the layout and fill methods read when they rebuild the interface.
 */
package obnotia.administration.editors;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Keymap;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;

import com.lowagie.text.FontFactoryImp;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.html.simpleparser.HTMLWorker;

import obnotia.administration.printing.PrintingSystem;
import obnotia.administration.spellyx.SilentSpell;
import obnotia.administration.spellyx.Spellcheck;

/**
 * The HTML editor component: a main menu, an editing toolbar and a formatting toolbar over a
 * visual editor (CustomEditorPane with CustomHTMLEditorKit and an EditorHTMLDocument), with
 * optional source and preview tabs, a status bar and a popup menu. Menus, menu items and toolbar
 * items carry names, so hosts can remove them by name and translate them with an interface
 * language file (a properties file whose keys are those names). The content is read and written
 * as HTML text; the set and insert methods without a trailing "_" can be called from any thread
 * and do their work on the event thread, the ones with "_" work on the calling thread.
 */
public class HTMLEditor extends JPanel {

    /** When set, the writers put no indenting and no line breaks into the HTML. */
    public static boolean disableIndentingAndLineBreaks = false;

    /** When set, paragraphs are laid out by CustomParagraphView, which places aligned images. */
    public static boolean imageAlignmentActive = true;

    /** The version of the running Java. */
    public static String jvm_version = readJavaVersion();

    /** Whether the running Java is older than 1.5. */
    public static boolean jvm_older = jvm_version.startsWith("1.2") || jvm_version.startsWith("1.3") || jvm_version.startsWith("1.4");

    /** The generated output of each custom tag (for example MathML), by the tag's VALUE. */
    public static Hashtable statementsDecoding = new Hashtable();

    /** Set while the font of the whole document is changed, so typed text does not get the default font. */
    public static boolean updatingGlobalFontInfo = false;

    /**
     * Shared by every editor instance; isForcedSpanGeneration and isForcedCSSGeneration both
     * return it.
     */
    static boolean forcedSpanGeneration = false;

    /** Paste operations, see setPreferredPasteOperation. */
    public static final int PASTE_AS_HTML = 0;
    /**
     * A cleaned paste runs the clipboard HTML through HTMLCleaner before inserting it. A
     * plain-text paste ignores any HTML flavour and inserts the string flavour as text.
     */
    public static final int PASTE_AS_CLEANED_HTML = 1;
    public static final int PASTE_AS_PLAIN_TEXT = 2;

    /**
     * The style sheet of the edited documents: it remembers the locations of the style sheets
     * loaded into it, so images named by them can be looked up.
     */
    public static class CustomStyleSheet extends StyleSheet {
        /**
         * Locations are appended in load order by getNewStyleSheetInstance and
         * loadExternalStyleSheet; nothing here removes them.
         */
        public Vector urlStack = new Vector();
    }

    /**
     * Takes the document's undoable edits into the undo manager; between
     * startCollectingMultipleEdits and stopCollectingMultipleEdits they are gathered into one
     * edit, so a change made of many steps is undone at once.
     */
    public class UndoHandler implements UndoableEditListener {
        /**
         * Non-null only between startCollectingMultipleEdits and stopCollectingMultipleEdits.
         * While it is set, edits go into it instead of the undo manager.
         */
        CompoundEdit multipleEdits;

        public void undoableEditHappened(UndoableEditEvent e) {
            // Edits produced while an undo or redo is replaying changes are dropped, so the replay
            // is not recorded as a new edit.
            if (documentReverseOperationLock)
                return;
            if (multipleEdits != null)
                multipleEdits.addEdit(e.getEdit());
            else
                undo.addEdit(e.getEdit());
            // This runs even while edits are being collected, when the undo manager itself has not
            // changed yet.
            updateUndoRedoState();
        }

        /**
         * Calls must be paired with stop. A second start before stop replaces the compound edit,
         * and the edits gathered in it never reach the undo manager.
         */
        public void startCollectingMultipleEdits() {
            multipleEdits = new CompoundEdit();
        }

        /**
         * end() closes the compound edit before it is added, so it undoes and redoes as one unit.
         * A stop without a start does nothing.
         */
        public void stopCollectingMultipleEdits() {
            if (multipleEdits != null) {
                multipleEdits.end();
                undo.addEdit(multipleEdits);
                multipleEdits = null;
                updateUndoRedoState();
            }
        }
    }

    CustomEditorPane editorPane;
    CustomHTMLEditorKit editorKit;
    JScrollPane visualScrollPane;
    JTextArea sourceEditor;
    JEditorPane previewPane;
    JTabbedPane tabbedPane;
    JMenuBar menuBar;
    JToolBar editingToolBar;
    JToolBar formattingToolBar;
    JPanel northPanel;
    JPanel toolBarsPanel;
    JLabel statusBar;
    JPopupMenu visualEditorPopupMenu;
    JComboBox headingsCombo;
    JComboBox fontsCombo;
    JComboBox fontSizesCombo;
    JComboBox styleClassesCombo;
    AbstractButton undoButton;
    AbstractButton redoButton;

    public UndoManager undo = new UndoManager();
    /**
     * Raised by undo and redo while edits are replayed. UndoHandler then records nothing, and
     * fitsInLimit lets every insertion through.
     */
    boolean documentReverseOperationLock = false;
    public UndoHandler undoHandler = new UndoHandler();

    String defaultInitialFont = null;
    /**
     * -1 means no initial size was given; setDefaultInitialFontSize stores either a positive whole
     * size or -1.
     */
    int defaultInitialFontSize = -1;

    /**
     * These flags are read by layoutBars and layoutEditorArea; each setter stores its flag and
     * lays the editor out again.
     */
    boolean sourceEditorVisible;
    boolean previewVisible;
    boolean toolBarVisible;
    boolean formattingToolbarVisible = true;
    boolean shortcutToolbarVisible = true;
    boolean mainMenuVisible;
    boolean statusBarVisible;
    boolean popupMenuVisible;
    /**
     * When true, showPopup shows the popup as the host left it instead of rebuilding the default
     * entries.
     */
    boolean dontClearPopupMenu = false;
    boolean previewModeOnly = false;
    boolean sourceCodeModeOnly = false;
    boolean showBodyContentOnlyInSource = false;
    boolean showParagraphs = false;
    boolean printingHost = false;
    boolean quickPrint = false;
    /**
     * While true, as-you-type spell checking stays off whatever asYouTypeSpellchecking asks for.
     */
    boolean fastEditForLargeTextFiles = false;
    boolean usePixelsForFontSizeListCombo = false;
    boolean wrapNewLineIntoBR = false;
    boolean singleParagraphSpacing = false;
    boolean dontConvertCharacters = false;
    /**
     * Set by editedListener on any change to the installed document. Cleared by loadContent, by a
     * successful save and by resetDocumentEdited.
     */
    boolean documentEdited = false;
    /**
     * One of the PASTE_AS_ constants. The paste button, the Paste menu item and the popup's Paste
     * all use it.
     */
    int preferredPasteOperation = PASTE_AS_HTML;

    /**
     * -1 means no limit. Any value from 0 up installs lengthLimitFilter on the document.
     */
    int documentLengthLimit = -1;
    String documentLengthLimitMessage;
    boolean documentLengthLimitForPlainText = false;

    /**
     * Used both to read content from locations and to write saved files, so a file opened and
     * saved again keeps its encoding.
     */
    String defaultCharset = "UTF-8";
    String pdfExportOutputEncoding = null;
    String externalStyleSheetLocation = null;
    StyleSheet externalStyleSheet = null;
    /**
     * Every rule string loaded so far, each followed by a newline. They are added again to each
     * new style sheet, so the rules survive a document being replaced.
     */
    StringBuffer styleSheetRules = new StringBuffer();
    /**
     * null when no buffer is open; appendContentToContentBuffer opens one on demand.
     */
    StringBuffer contentBuffer;
    /**
     * Set by openFile and saveFile, cleared by newDocument. While it is null, saveFile asks the
     * user for a file.
     */
    File currentFile;

    Spellcheck spellcheck;
    SilentSpell silentSpell;
    /**
     * The setting the host asked for, kept apart from silentSpell's own state because fast editing
     * can override it.
     */
    boolean asYouTypeSpellchecking = false;
    String externalDictionary;
    boolean appendExternalDictionary = false;
    String externalDictionaryEncoding;

    /**
     * null means no restriction; the fill methods then use their built-in lists.
     */
    String[] restrictedFonts;
    String[] restrictedFontSizes;
    String[] restrictedHeadings;

    /**
     * Empty until loadInterfaceLanguageFile replaces it. getInterfaceText then falls back to the
     * default text given for each key.
     */
    Properties interfaceLanguage = new Properties();
    /**
     * Names accumulate across calls; nothing removes a name from these lists again.
     */
    Vector removedToolbarItems = new Vector();
    Vector removedMenuItems = new Vector();
    Vector removedMenus = new Vector();
    /**
     * Listeners registered by the host. documentInstalled moves them onto each new document,
     * because loading replaces the document object.
     */
    Vector documentListeners = new Vector();
    /**
     * Every button and menu item that received a listener through addToolBarButton or addMenuItem,
     * kept for clearActionReferences.
     */
    Vector actionComponents = new Vector();
    /**
     * The keystrokes bound by bindKey, kept so removeKeyStrokes can unbind exactly these.
     */
    ArrayList registeredKeyStrokes = new ArrayList();

    /**
     * loadContent reads into a document before it is installed, so parsing new content does not
     * reach this listener and does not mark the document edited.
     */
    DocumentListener editedListener = new DocumentListener() {
        public void insertUpdate(DocumentEvent e) {
            documentEdited = true;
        }

        public void removeUpdate(DocumentEvent e) {
            documentEdited = true;
        }

        public void changedUpdate(DocumentEvent e) {
            documentEdited = true;
        }
    };

    /** Refuses typed or pasted text that would take the document past its length limit. */
    DocumentFilter lengthLimitFilter = new DocumentFilter() {
        // A plain insert removes nothing, so the removed count is 0.
        public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException {
            if (fitsInLimit(fb.getDocument(), string, 0))
                super.insertString(fb, offset, string, attr);
        }

        // A replace first removes length characters, so they are subtracted before the check.
        // Refused text is dropped, and fitsInLimit gives the only feedback.
        public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
            if (fitsInLimit(fb.getDocument(), text, length))
                super.replace(fb, offset, length, text, attrs);
        }
    };

    public HTMLEditor() {
        this(true, true, true, true, true, true);
    }

    /**
     * Each flag chooses whether a part is shown at first. Every part is built regardless, so the
     * setters can show it later.
     */
    public HTMLEditor(boolean sourceEditorVisible, boolean previewVisible, boolean toolBarVisible, boolean mainMenuVisible, boolean statusBarVisible, boolean popupMenuVisible) {
        this.sourceEditorVisible = sourceEditorVisible;
        this.previewVisible = previewVisible;
        this.toolBarVisible = toolBarVisible;
        this.mainMenuVisible = mainMenuVisible;
        this.statusBarVisible = statusBarVisible;
        this.popupMenuVisible = popupMenuVisible;

        setLayout(new BorderLayout());
        // The kit is set before the document is replaced at the end of the constructor, because
        // that document comes from the kit.
        editorKit = new CustomHTMLEditorKit();
        editorPane = new CustomEditorPane();
        editorPane.setEditorKit(editorKit);
        // setPrintingHost relies on the highlighter being a CustomHighlighter to suspend painting
        // of marks.
        editorPane.setHighlighter(new CustomHighlighter());
        visualScrollPane = new JScrollPane(editorPane);

        sourceEditor = new JTextArea();
        sourceEditor.setFont(new Font("Monospaced", Font.PLAIN, 12));
        previewPane = new JEditorPane();
        previewPane.setEditorKit(new CustomPreviewHTMLEditorKit());
        previewPane.setEditable(false);

        tabbedPane = new JTabbedPane(JTabbedPane.BOTTOM);
        // Every tab change goes through editorTabChanged, which moves content between the views.
        tabbedPane.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                editorTabChanged();
            }
        });

        editingToolBar = new WrappingToolBar(this);
        editingToolBar.setName("editingToolBar");
        formattingToolBar = new WrappingToolBar(this);
        formattingToolBar.setName("formattingToolBar");
        // The combos are made here, so they exist before documentInstalled calls
        // updateStyleClasses at the end of the constructor.
        buildEditingToolBar();
        buildFormattingToolBar();
        buildMenuBar();
        buildPopupMenu();

        toolBarsPanel = new JPanel();
        toolBarsPanel.setLayout(new BoxLayout(toolBarsPanel, BoxLayout.Y_AXIS));
        northPanel = new JPanel(new BorderLayout());
        statusBar = new JLabel(" ");
        statusBar.setName("statusBar");

        // northPanel and the status bar take fixed places; layoutBars fills the panel and
        // layoutEditorArea fills the centre.
        add(northPanel, BorderLayout.NORTH);
        add(statusBar, BorderLayout.SOUTH);
        layoutBars();
        layoutEditorArea();

        // Every caret move refreshes the heading, font and size combos to match the text at the
        // caret.
        editorPane.addCaretListener(new CaretListener() {
            public void caretUpdate(CaretEvent e) {
                updateFormattingControls();
            }
        });
        // Platforms differ on whether pressing or releasing the button is the popup trigger, so
        // both events are passed on.
        editorPane.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                showPopup(e);
            }

            public void mouseReleased(MouseEvent e) {
                showPopup(e);
            }
        });
        // Fires on every setDocument, including the one at the end of this constructor and each
        // one made by loadContent.
        editorPane.addPropertyChangeListener("document", new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                documentInstalled((Document) evt.getOldValue(), (Document) evt.getNewValue());
            }
        });

        // initKeyStrokes installs a child keymap first, so its bindings stay on this pane.
        initKeyStrokes();
        // a new document now that the pane sits in this editor, so it gets the editor's style sheet
        editorPane.setDocument(editorKit.createDefaultDocument());
    }

    /**
     * Returns an empty string when the property is missing or cannot be read, so jvm_older is then
     * false.
     */
    private static String readJavaVersion() {
        try {
            String version = System.getProperty("java.version");
            return version != null ? version : "";
        } catch (Throwable thr) {
            return "";
        }
    }

    // ------------------------------------------------------------------ static settings

    /** FONT elements are written as SPAN elements (with their attributes as CSS), for every editor. */
    public static void setForcedSpanGeneration(boolean forced) {
        forcedSpanGeneration = forced;
    }

    public static boolean isForcedSpanGeneration() {
        return forcedSpanGeneration;
    }

    /**
     * Whether attributes are written as CSS style. A SPAN written for a FONT can only carry its
     * face, size and colour as style, so forced span generation forces CSS as well.
     */
    public static boolean isForcedCSSGeneration() {
        return forcedSpanGeneration;
    }

    // ------------------------------------------------------------------ building

    AbstractButton addToolBarButton(JToolBar bar, AbstractButton button, String name, String text, String toolTip, ActionListener listener) {
        // Buttons are not focusable, so a click leaves the focus and the selection in the editor
        // pane. Only buttons given a listener are recorded in actionComponents.
        button.setName(name);
        button.setText(text);
        button.setToolTipText(toolTip);
        button.setFocusable(false);
        button.setMargin(new java.awt.Insets(1, 3, 1, 3));
        if (listener != null) {
            button.addActionListener(listener);
            actionComponents.addElement(button);
        }
        bar.add(button);
        return button;
    }

    AbstractButton addToolBarButton(JToolBar bar, String name, String text, String toolTip, ActionListener listener) {
        return addToolBarButton(bar, new JButton(), name, text, toolTip, listener);
    }

    /** An action of the editor kit, run against the visual editor. */
    ActionListener kitAction(final Action action) {
        return new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Text actions find their target from the event source, so the event is re-issued
                // with the pane as source. The focus then goes back to the pane.
                action.actionPerformed(new ActionEvent(editorPane, e.getID(), e.getActionCommand()));
                editorPane.requestFocus();
            }
        };
    }

    /**
     * Looks up a kit action by its NAME. The result is null when there is none, and
     * addToolBarButton or addMenuItem then adds the item without a listener.
     */
    ActionListener kitAction(String name) {
        Action[] actions = editorKit.getActions();
        for (int i = 0; i < actions.length; i++) {
            if (name.equals(actions[i].getValue(Action.NAME)))
                return kitAction(actions[i]);
        }
        return null;
    }

    void buildEditingToolBar() {
        JToolBar bar = editingToolBar;
        // The names given here are the keys used by setRemovedToolbarItems and by the interface
        // language file.
        addToolBarButton(bar, "newFileButton", "New", "New document", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                newDocument();
            }
        });
        addToolBarButton(bar, "openFileButton", "Open", "Open a file", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                openFile();
            }
        });
        addToolBarButton(bar, "saveFileButton", "Save", "Save to a file", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                saveFile();
            }
        });
        addToolBarButton(bar, "printFileButton", "Print", "Print", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                print();
            }
        });
        bar.addSeparator();
        // Cut and copy use the kit's actions directly. Paste goes through paste, so the preferred
        // paste operation applies.
        addToolBarButton(bar, "cutButton", "Cut", "Cut", kitAction(DefaultEditorKit.cutAction));
        addToolBarButton(bar, "copyButton", "Copy", "Copy", kitAction(DefaultEditorKit.copyAction));
        addToolBarButton(bar, "pasteButton", "Paste", "Paste", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                paste(preferredPasteOperation);
            }
        });
        // The undo and redo buttons are kept, so updateUndoRedoState can enable them to match the
        // undo manager.
        undoButton = addToolBarButton(bar, "undoButton", "Undo", "Undo", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                undo();
            }
        });
        redoButton = addToolBarButton(bar, "redoButton", "Redo", "Redo", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                redo();
            }
        });
        bar.addSeparator();
        addToolBarButton(bar, "spellCheckerButton", "ABC", "Check spelling", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                checkSpelling();
            }
        });
        addToolBarButton(bar, "insertLinkButton", "Link", "Insert a link", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String url = JOptionPane.showInputDialog(HTMLEditor.this, getInterfaceText("linkPrompt", "Link address:"));
                // A cancelled or blank answer inserts nothing; the address is trimmed before use.
                if (url != null && url.trim().length() > 0)
                    insertLink(url.trim());
            }
        });
        addToolBarButton(bar, "insertImageButton", "Image", "Insert an image", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String url = JOptionPane.showInputDialog(HTMLEditor.this, getInterfaceText("imagePrompt", "Image address:"));
                if (url != null && url.trim().length() > 0)
                    insertImage(url.trim());
            }
        });
        addToolBarButton(bar, "insertTableButton", "Table", "Insert a table", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // An empty table of 2 rows by 2 columns, inserted as a block through
                // insertContent_.
                insertContent_("<table border=\"1\"><tr><td></td><td></td></tr><tr><td></td><td></td></tr></table>");
            }
        });
        // InsertHR is looked up by name among the kit's actions.
        addToolBarButton(bar, "insertHorizontalRuleButton", "HR", "Insert a horizontal line", kitAction("InsertHR"));
    }

    void buildFormattingToolBar() {
        JToolBar bar = formattingToolBar;
        headingsCombo = new JComboBox();
        headingsCombo.setName("headingsCombo");
        headingsCombo.setFocusable(false);
        fillHeadings();
        headingsCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Object tag = headingsCombo.getSelectedItem();
                // updateFormattingControls sets updatingControls while it selects the heading at
                // the caret, so showing that heading does not apply it to the paragraph again.
                if (tag != null && !updatingControls)
                    setParagraphTag(tag.toString());
            }
        });
        bar.add(headingsCombo);

        styleClassesCombo = new JComboBox();
        styleClassesCombo.setName("styleClasses");
        styleClassesCombo.setFocusable(false);
        styleClassesCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Object styleClass = styleClassesCombo.getSelectedItem();
                if (styleClass != null && !updatingControls)
                    setParagraphClass(styleClass.toString());
            }
        });
        bar.add(styleClassesCombo);

        fontsCombo = new JComboBox();
        fontsCombo.setName("fontsCombo");
        fontsCombo.setFocusable(false);
        fillFonts();
        fontsCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Object family = fontsCombo.getSelectedItem();
                // The family name is both the action's name and its value. The action applies it
                // to the selected text, or to the input attributes when nothing is selected.
                if (family != null && !updatingControls)
                    new StyledEditorKit.FontFamilyAction(family.toString(), family.toString()).actionPerformed(new ActionEvent(editorPane, ActionEvent.ACTION_PERFORMED, family.toString()));
            }
        });
        bar.add(fontsCombo);

        fontSizesCombo = new JComboBox();
        fontSizesCombo.setName("fontSizesCombo");
        fontSizesCombo.setFocusable(false);
        fillFontSizes();
        fontSizesCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Object size = fontSizesCombo.getSelectedItem();
                if (size != null && !updatingControls) {
                    // The number is taken from the entry's text by getNumberFromCSString, so an
                    // entry shown with a px suffix still gives its number. A result of 0 or less
                    // applies nothing.
                    int points = (int) ObnotiaUtilities.getNumberFromCSString(size.toString());
                    if (points > 0)
                        new StyledEditorKit.FontSizeAction(size.toString(), points).actionPerformed(new ActionEvent(editorPane, ActionEvent.ACTION_PERFORMED, size.toString()));
                }
            }
        });
        bar.add(fontSizesCombo);
        bar.addSeparator();

        addToolBarButton(bar, "boldButton", "B", "Bold", kitAction(new StyledEditorKit.BoldAction()));
        addToolBarButton(bar, "italicButton", "I", "Italic", kitAction(new StyledEditorKit.ItalicAction()));
        addToolBarButton(bar, "underlineButton", "U", "Underline", kitAction(new StyledEditorKit.UnderlineAction()));
        addToolBarButton(bar, "foregroundColorButton", "Color", "Text colour", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // A cancelled chooser returns null and leaves the text as it is; black is only the
                // colour the chooser starts on.
                Color color = JColorChooser.showDialog(HTMLEditor.this, getInterfaceText("colorDialogTitle", "Text colour"), Color.black);
                if (color != null)
                    new StyledEditorKit.ForegroundAction("foreground", color).actionPerformed(new ActionEvent(editorPane, ActionEvent.ACTION_PERFORMED, "foreground"));
            }
        });
        bar.addSeparator();
        addToolBarButton(bar, "alignLeftButton", "Left", "Align left", kitAction(new StyledEditorKit.AlignmentAction("left", StyleConstants.ALIGN_LEFT)));
        addToolBarButton(bar, "alignCenterButton", "Center", "Center", kitAction(new StyledEditorKit.AlignmentAction("center", StyleConstants.ALIGN_CENTER)));
        addToolBarButton(bar, "alignRightButton", "Right", "Align right", kitAction(new StyledEditorKit.AlignmentAction("right", StyleConstants.ALIGN_RIGHT)));
        addToolBarButton(bar, "alignJustifyButton", "Justify", "Justify", kitAction(new StyledEditorKit.AlignmentAction("justify", StyleConstants.ALIGN_JUSTIFIED)));
        bar.addSeparator();
        addToolBarButton(bar, "bulletedListButton", "\u2022", "Bulleted list", kitAction(new HTMLEditorKit.InsertHTMLTextAction("bulletedList", "<ul><li></li></ul>", HTML.Tag.BODY, HTML.Tag.UL)));
        addToolBarButton(bar, "numberedListButton", "1.", "Numbered list", kitAction(new HTMLEditorKit.InsertHTMLTextAction("numberedList", "<ol><li></li></ol>", HTML.Tag.BODY, HTML.Tag.OL)));
        // The toggle's selected state becomes showParagraphs, which isShowParagraphsEnabled
        // reports. The repaint makes the pane draw or drop the marks at once.
        addToolBarButton(bar, new JToggleButton(), "showParagraphsButton", "\u00b6", "Show paragraph marks", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showParagraphs = ((AbstractButton) e.getSource()).isSelected();
                editorPane.repaint();
            }
        });
    }

    JMenuItem addMenuItem(JMenu menu, String name, String text, KeyStroke accelerator, ActionListener listener) {
        JMenuItem item = new JMenuItem(text);
        item.setName(name);
        if (accelerator != null)
            item.setAccelerator(accelerator);
        if (listener != null) {
            item.addActionListener(listener);
            actionComponents.addElement(item);
        }
        menu.add(item);
        return item;
    }

    /**
     * Menus are added to menuBar in call order, which is the order they are shown in.
     */
    JMenu addMenu(String name, String text) {
        JMenu menu = new JMenu(text);
        menu.setName(name);
        menuBar.add(menu);
        return menu;
    }

    void buildMenuBar() {
        menuBar = new JMenuBar();
        menuBar.setName("mainMenu");
        // Menu shortcuts use the platform's shortcut modifier, falling back to Ctrl when there is
        // no screen. initKeyStrokes binds the same letters with Ctrl.
        int ctrl = InputEvent.CTRL_DOWN_MASK;
        try {
            ctrl = Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
        } catch (java.awt.HeadlessException e) {
            // no screen: the control key
        }
        JMenu file = addMenu("fileMenu", "File");
        addMenuItem(file, "newFileMenuItem", "New", null, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                newDocument();
            }
        });
        addMenuItem(file, "openFileMenuItem", "Open...", null, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                openFile();
            }
        });
        addMenuItem(file, "openRemoteFileMenuItem", "Open remote...", null, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                openRemoteFile();
            }
        });
        addMenuItem(file, "saveFileMenuItem", "Save...", null, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                saveFile();
            }
        });
        addMenuItem(file, "exportPDFMenuItem", "Export as PDF...", null, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                exportAsPDF();
            }
        });
        addMenuItem(file, "printMenuItem", "Print...", null, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                print();
            }
        });

        JMenu edit = addMenu("editMenu", "Edit");
        // The same undo and redo shortcuts are also bound in the pane's keymap by initKeyStrokes.
        addMenuItem(edit, "undoMenuItem", "Undo", KeyStroke.getKeyStroke(KeyEvent.VK_Z, ctrl), new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                undo();
            }
        });
        addMenuItem(edit, "redoMenuItem", "Redo", KeyStroke.getKeyStroke(KeyEvent.VK_Y, ctrl), new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                redo();
            }
        });
        edit.addSeparator();
        addMenuItem(edit, "cutMenuItem", "Cut", null, kitAction(DefaultEditorKit.cutAction));
        addMenuItem(edit, "copyMenuItem", "Copy", null, kitAction(DefaultEditorKit.copyAction));
        addMenuItem(edit, "pasteMenuItem", "Paste", null, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                paste(preferredPasteOperation);
            }
        });
        // Always pastes as plain text, whatever the preferred paste operation is.
        addMenuItem(edit, "pastePlainTextMenuItem", "Paste as plain text", null, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                paste(PASTE_AS_PLAIN_TEXT);
            }
        });
        addMenuItem(edit, "selectAllMenuItem", "Select all", null, kitAction(DefaultEditorKit.selectAllAction));

        JMenu insert = addMenu("insertMenu", "Insert");
        addMenuItem(insert, "insertHorizontalRuleMenuItem", "Horizontal line", null, kitAction("InsertHR"));
        addMenuItem(insert, "insertTableMenuItem", "Table", null, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                insertContent_("<table border=\"1\"><tr><td></td><td></td></tr><tr><td></td><td></td></tr></table>");
            }
        });
        insert.addSeparator();
        addMenuItem(insert, "insertFormMenuItem", "Form...", null, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                insertForm();
            }
        });
        addMenuItem(insert, "insertTextFieldMenuItem", "Text field...", null, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                insertTextField();
            }
        });
        addMenuItem(insert, "insertTextAreaMenuItem", "Text area...", null, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                insertTextArea();
            }
        });

        JMenu format = addMenu("formatMenu", "Format");
        addMenuItem(format, "boldMenuItem", "Bold", KeyStroke.getKeyStroke(KeyEvent.VK_B, ctrl), kitAction(new StyledEditorKit.BoldAction()));
        addMenuItem(format, "italicMenuItem", "Italic", KeyStroke.getKeyStroke(KeyEvent.VK_I, ctrl), kitAction(new StyledEditorKit.ItalicAction()));
        addMenuItem(format, "underlineMenuItem", "Underline", KeyStroke.getKeyStroke(KeyEvent.VK_U, ctrl), kitAction(new StyledEditorKit.UnderlineAction()));
        format.addSeparator();
        addMenuItem(format, "fontMenuItem", "Font...", null, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showFontDialog();
            }
        });
        addMenuItem(format, "paragraphMenuItem", "Paragraph...", null, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showParagraphDialog();
            }
        });

        JMenu tools = addMenu("toolsMenu", "Tools");
        addMenuItem(tools, "spellCheckerMenuItem", "Check spelling", null, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                checkSpelling();
            }
        });
    }

    void buildPopupMenu() {
        visualEditorPopupMenu = new JPopupMenu();
        fillPopupMenu();
    }

    void fillPopupMenu() {
        // The popup is rebuilt from scratch each time, so texts from an interface language file
        // loaded later show up. The item names differ from the main menu's, but their texts use
        // the main menu items' keys.
        visualEditorPopupMenu.removeAll();
        JMenuItem cut = new JMenuItem(getInterfaceText("cutMenuItem", "Cut"));
        cut.setName("cutPopupMenuItem");
        cut.addActionListener(kitAction(DefaultEditorKit.cutAction));
        visualEditorPopupMenu.add(cut);
        JMenuItem copy = new JMenuItem(getInterfaceText("copyMenuItem", "Copy"));
        copy.setName("copyPopupMenuItem");
        copy.addActionListener(kitAction(DefaultEditorKit.copyAction));
        visualEditorPopupMenu.add(copy);
        JMenuItem paste = new JMenuItem(getInterfaceText("pasteMenuItem", "Paste"));
        paste.setName("pastePopupMenuItem");
        paste.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                paste(preferredPasteOperation);
            }
        });
        visualEditorPopupMenu.add(paste);
    }

    /**
     * The popup menu is rebuilt each time it opens, unless the host keeps its own entries in it
     * (setDontClearPopupMenu).
     */
    void showPopup(MouseEvent e) {
        // Both press and release arrive here. Only the platform's popup trigger opens the menu,
        // and a disabled pane shows none.
        if (!e.isPopupTrigger() || !popupMenuVisible || !editorPane.isEnabled())
            return;
        if (!dontClearPopupMenu)
            fillPopupMenu();
        visualEditorPopupMenu.show(e.getComponent(), e.getX(), e.getY());
    }

    /** Puts the menu bar and the visible toolbars at the top of the editor. */
    void layoutBars() {
        // Both panels are emptied first, so repeated calls never add a bar twice. With
        // toolBarVisible false, neither toolbar is shown, whatever the per-bar flags say.
        northPanel.removeAll();
        toolBarsPanel.removeAll();
        if (mainMenuVisible)
            northPanel.add(menuBar, BorderLayout.NORTH);
        if (toolBarVisible) {
            if (shortcutToolbarVisible)
                toolBarsPanel.add(editingToolBar);
            if (formattingToolbarVisible)
                toolBarsPanel.add(formattingToolBar);
            northPanel.add(toolBarsPanel, BorderLayout.CENTER);
        }
        // The status bar keeps its place at the bottom and is only hidden or shown.
        statusBar.setVisible(statusBarVisible);
        revalidate();
        repaint();
    }

    /**
     * The visual editor alone, or tabs for the visual editor, the source and the preview as far
     * as they are visible; preview-only and source-only modes show that single view.
     */
    void layoutEditorArea() {
        // The selected tab is remembered before the tabs are cleared, so the same view can be
        // selected again afterwards.
        Component selected = tabbedPane.getSelectedComponent();
        remove(visualScrollPane);
        remove(tabbedPane);
        tabbedPane.removeAll();
        // Once created, the scroll panes are reused: getAncestorOfClass finds the pane still
        // wrapping the component after the tabs are removed, so only the first call wraps it.
        JScrollPane sourceScroll = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, sourceEditor);
        if (sourceScroll == null)
            sourceScroll = new JScrollPane(sourceEditor);
        JScrollPane previewScroll = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, previewPane);
        if (previewScroll == null)
            previewScroll = new JScrollPane(previewPane);

        // Preview-only takes precedence over source-only, and both take precedence over the
        // visibility flags.
        if (previewModeOnly) {
            tabbedPane.addTab(getInterfaceText("previewTab", "Preview"), previewScroll);
            add(tabbedPane, BorderLayout.CENTER);
            refreshPreview();
        } else if (sourceCodeModeOnly) {
            tabbedPane.addTab(getInterfaceText("sourceTab", "Source"), sourceScroll);
            add(tabbedPane, BorderLayout.CENTER);
        } else if (!sourceEditorVisible && !previewVisible) {
            add(visualScrollPane, BorderLayout.CENTER);
        } else {
            tabbedPane.addTab(getInterfaceText("visualTab", "Visual"), visualScrollPane);
            if (sourceEditorVisible)
                tabbedPane.addTab(getInterfaceText("sourceTab", "Source"), sourceScroll);
            if (previewVisible)
                tabbedPane.addTab(getInterfaceText("previewTab", "Preview"), previewScroll);
            // The earlier selection is restored only if that view is still among the tabs.
            if (selected != null && tabbedPane.indexOfComponent(selected) != -1)
                tabbedPane.setSelectedComponent(selected);
            add(tabbedPane, BorderLayout.CENTER);
        }
        // Records the view now shown as the starting point for the next editorTabChanged.
        lastSelectedTab = tabbedPane.getSelectedComponent();
        revalidate();
        repaint();
    }

    /**
     * The view shown before the current tab change, compared by identity with the new selection.
     */
    Component lastSelectedTab;

    /** Moves the content between the visual editor and the source when the tab changes. */
    void editorTabChanged() {
        // Leaving the source tab parses its text back into the visual document, except in
        // source-only mode, where the text area itself holds the content. Entering the source tab
        // writes the document into it, and entering the preview renders it again.
        Container selected = (Container) tabbedPane.getSelectedComponent();
        // Repeated events for the tab already shown are ignored.
        if (selected == null || selected == lastSelectedTab)
            return;
        Container previous = (Container) lastSelectedTab;
        lastSelectedTab = selected;
        if (previous != null && previous.isAncestorOf(sourceEditor) && !sourceCodeModeOnly)
            applySourceText();
        if (selected.isAncestorOf(sourceEditor))
            sourceEditor.setText(getSourceText());
        else if (selected.isAncestorOf(previewPane))
            refreshPreview();
    }

    boolean isSourceSelected() {
        // When the tabbed pane is not part of the editor, as in the visual-only layout, no tab
        // counts as selected.
        Container selected = tabbedPane.getParent() != null ? (Container) tabbedPane.getSelectedComponent() : null;
        return selected != null && selected.isAncestorOf(sourceEditor);
    }

    String getSourceText() {
        // In body-only mode the source shows only the text between the body tags of the written
        // document.
        return showBodyContentOnlyInSource ? extractBody(writeDocument()) : writeDocument();
    }

    void applySourceText() {
        String text = sourceEditor.getText();
        // Unchanged text is not parsed again, which keeps the document, its undo history and its
        // edited flag. Otherwise loadContent replaces the document and clears undo, and the
        // content is then marked edited.
        if (text.equals(getSourceText()))
            return;
        if (showBodyContentOnlyInSource)
            text = "<html><head></head><body>" + text + "</body></html>";
        loadContent(text);
        documentEdited = true;
    }

    /**
     * A new document is made each time, so nothing of the previous preview remains. While the
     * source tab is selected, its text is previewed as typed; otherwise the written document is.
     */
    void refreshPreview() {
        try {
            String content = isSourceSelected() ? sourceEditor.getText() : writeDocument();
            Document doc = previewPane.getEditorKit().createDefaultDocument();
            previewPane.setDocument(doc);
            previewPane.getEditorKit().read(new StringReader(content), doc, 0);
        } catch (Throwable thr) {
            thr.printStackTrace();
        }
    }

    // ------------------------------------------------------------------ documents

    /** Hooks the editor's listeners and the length limit onto a document the pane now shows. */
    void documentInstalled(Document oldDoc, Document newDoc) {
        // The host listeners, the edited-flag listener and the undo handler leave the old document
        // and join the new one. The filter is set again because a filter belongs to one document.
        // The undo history is discarded, because its edits refer to the old document.
        if (oldDoc != null) {
            for (int i = 0; i < documentListeners.size(); i++)
                oldDoc.removeDocumentListener((DocumentListener) documentListeners.elementAt(i));
            oldDoc.removeDocumentListener(editedListener);
            oldDoc.removeUndoableEditListener(undoHandler);
        }
        if (newDoc != null) {
            for (int i = 0; i < documentListeners.size(); i++)
                newDoc.addDocumentListener((DocumentListener) documentListeners.elementAt(i));
            newDoc.addDocumentListener(editedListener);
            newDoc.addUndoableEditListener(undoHandler);
            applyLengthLimitFilter();
        }
        undo.discardAllEdits();
        updateUndoRedoState();
        updateStyleClasses();
    }

    /**
     * A new style sheet for a document of this editor: the loaded external style sheet, the
     * loaded rules and, with single paragraph spacing, paragraphs without margins.
     */
    public StyleSheet getNewStyleSheetInstance() {
        // Built from the stored external sheet and rule text, so everything loaded earlier is
        // present in each sheet it returns.
        CustomStyleSheet ss = new CustomStyleSheet();
        if (externalStyleSheet != null) {
            ss.addStyleSheet(externalStyleSheet);
            if (externalStyleSheetLocation != null)
                ss.urlStack.addElement(externalStyleSheetLocation);
        }
        if (singleParagraphSpacing)
            ss.addRule("p { margin-top: 0; margin-bottom: 0 }");
        if (styleSheetRules.length() > 0)
            ss.addRule(styleSheetRules.toString());
        return ss;
    }

    /**
     * null when the pane holds another kind of document; the callers then do nothing.
     */
    EditorHTMLDocument getEditorDocument() {
        Document doc = editorPane.getDocument();
        return (doc instanceof EditorHTMLDocument) ? (EditorHTMLDocument) doc : null;
    }

    public void newDocument() {
        currentFile = null;
        // An empty string skips parsing and leaves the kit's fresh default document.
        loadContent("");
    }

    /** Replaces the whole content with the given HTML, in a new document. */
    void loadContent(String html) {
        // The HTML is read into a document that is not shown yet, and only then installed, which
        // runs documentInstalled. If reading fails, the error is printed and the previous document
        // stays shown.
        try {
            Document doc = editorKit.createDefaultDocument();
            if (html != null && html.length() > 0) {
                String content = extractBodyStyleSheetDefinitions(html);
                editorKit.read(new StringReader(content), doc, 0);
            }
            editorPane.setDocument(doc);
            documentEdited = false;
            editorPane.setCaretPosition(0);
        } catch (Throwable thr) {
            thr.printStackTrace();
        }
    }

    /**
     * The STYLE elements found inside the body are moved into the head, where the reader takes
     * their rules.
     */
    public String extractBodyStyleSheetDefinitions(String content) {
        // Moves body STYLE elements into the head. Example:
        // "<html><head></head><body><style>p{}</style>x</body></html>" becomes
        // "<html><head><style>p{}</style></head><body>x</body></html>". When there is no
        // "</head>", a head holding the styles is put before the body tag. Matching ignores case.
        if (content == null)
            return content;
        String lower = content.toLowerCase();
        int body = lower.indexOf("<body");
        if (body == -1)
            return content;
        StringBuffer styles = new StringBuffer();
        StringBuffer rest = new StringBuffer(content.substring(0, body));
        int pos = body;
        while (true) {
            int start = lower.indexOf("<style", pos);
            if (start == -1)
                break;
            // A STYLE without a closing tag ends the scan, and it stays where it is.
            int end = lower.indexOf("</style>", start);
            if (end == -1)
                break;
            end += "</style>".length();
            rest.append(content.substring(pos, start));
            styles.append(content.substring(start, end));
            pos = end;
        }
        rest.append(content.substring(pos));
        // When the body holds no STYLE, the input is returned unchanged.
        if (styles.length() == 0)
            return content;
        String result = rest.toString();
        String lowerResult = result.toLowerCase();
        int headEnd = lowerResult.indexOf("</head>");
        if (headEnd != -1)
            return result.substring(0, headEnd) + styles + result.substring(headEnd);
        int bodyStart = lowerResult.indexOf("<body");
        return result.substring(0, bodyStart) + "<head>" + styles + "</head>" + result.substring(bodyStart);
    }

    /**
     * The listener is also kept in documentListeners, so it follows the content into documents
     * installed later.
     */
    public void addDocumentListener(DocumentListener listener) {
        documentListeners.addElement(listener);
        editorPane.getDocument().addDocumentListener(listener);
    }

    // ------------------------------------------------------------------ content

    /** The document written as HTML. */
    String writeDocument() {
        try {
            StringWriter out = new StringWriter();
            Document doc = editorPane.getDocument();
            editorKit.write(out, doc, 0, doc.getLength());
            String content = out.toString();
            // With dontConvertCharacters set, the character references produced by the writer are
            // turned back into characters.
            return dontConvertCharacters ? decodeCharacterReferences(content) : content;
        } catch (Throwable thr) {
            thr.printStackTrace();
            return "";
        }
    }

    /** Numeric character references (&amp;#233;) turned back into the characters. */
    static String decodeCharacterReferences(String content) {
        // Example: "caf&#233; &#x41;" becomes "café A", where the x prefix marks a hexadecimal
        // number. A reference that does not parse, such as "&#abc;", is copied as written. The
        // scan stops at the first "&#" with no ';' within the next 10 characters, and the rest is
        // copied unchanged.
        StringBuffer buf = new StringBuffer(content.length());
        int pos = 0;
        while (true) {
            int start = content.indexOf("&#", pos);
            if (start == -1)
                break;
            int end = content.indexOf(';', start);
            if (end == -1 || end - start > 10)
                break;
            buf.append(content.substring(pos, start));
            String number = content.substring(start + 2, end);
            try {
                int code = (number.startsWith("x") || number.startsWith("X")) ? Integer.parseInt(number.substring(1), 16) : Integer.parseInt(number);
                buf.appendCodePoint(code);
            } catch (NumberFormatException nfe) {
                buf.append(content.substring(start, end + 1));
            }
            pos = end + 1;
        }
        buf.append(content.substring(pos));
        return buf.toString();
    }

    /** The content as HTML (taken from the source view when that is being edited). */
    public String getContent() {
        // Pending source edits are applied first, so the returned HTML includes them. In
        // source-only mode the text area is the content, wrapped in a minimal page when it holds
        // only the body.
        if (isSourceSelected() && !sourceCodeModeOnly)
            applySourceText();
        if (sourceCodeModeOnly) {
            String text = sourceEditor.getText();
            return showBodyContentOnlyInSource ? "<html><head></head><body>" + text + "</body></html>" : text;
        }
        return writeDocument();
    }

    /** What stands between the body's start and end tags of the content. */
    public String getBodyContent() {
        return extractBody(getContent());
    }

    /**
     * Indexes are found in a lower-cased copy of the same length, so they apply to the original.
     * Example: "<html><body class="a"> Hi </body></html>" gives "Hi". Without a body tag the whole
     * content is returned. When there is no "</body>" after the start tag, the content runs to the
     * end.
     */
    static String extractBody(String content) {
        String lower = HTMLCleaner.lowerCaseSameLength(content);
        int body = lower.indexOf("<body");
        if (body == -1)
            return content;
        int start = lower.indexOf('>', body) + 1;
        int end = lower.lastIndexOf("</body>");
        if (end < start)
            end = content.length();
        return content.substring(start, end).trim();
    }

    /** The body content with every character as itself, not as a character reference. */
    public String getBodyUnicodeContent() {
        return decodeCharacterReferences(getBodyContent());
    }

    /**
     * Each call writes the whole document again to measure it.
     */
    public int getContentLenght() {
        return getContent().length();
    }

    public int getBodyContentLenght() {
        return getBodyContent().length();
    }

    /** A part of the content, for hosts that carry it in pieces; cut to the content's end. */
    public String getContentPortion(int offset, int length) {
        return portion(getContent(), offset, length);
    }

    public String getBodyContentPortion(int offset, int length) {
        return portion(getBodyContent(), offset, length);
    }

    /**
     * Example: with content of length 10, offset 8 and length 5 give characters 8 and 9, and an
     * offset of 10 or more gives "". A negative offset starts at 0 while the end stays at offset +
     * length.
     */
    static String portion(String content, int offset, int length) {
        if (offset >= content.length())
            return "";
        return content.substring(Math.max(0, offset), Math.min(content.length(), offset + length));
    }

    /**
     * The content made readable for screen readers: images without a text alternative get the
     * name of their file as alt text.
     */
    public String getContentAccessibleForScreenReaders() {
        return addImageAlternatives(getContent());
    }

    public String getBodyContentAccessibleForScreenReaders() {
        return addImageAlternatives(getBodyContent());
    }

    /**
     * Only IMG tags without " alt=" get one. The value is the last path segment of a double-quoted
     * src, so <img src="a/b/pic.png"> becomes <img src="a/b/pic.png" alt="pic.png">. Without such
     * a src, the alt is empty. A tag ending in "/" gets the alt before the slash.
     */
    static String addImageAlternatives(String content) {
        StringBuffer buf = new StringBuffer();
        String lower = content.toLowerCase();
        int pos = 0;
        while (true) {
            int start = lower.indexOf("<img", pos);
            if (start == -1)
                break;
            int end = lower.indexOf('>', start);
            if (end == -1)
                break;
            String tag = content.substring(start, end);
            buf.append(content.substring(pos, start));
            if (tag.toLowerCase().indexOf(" alt=") == -1) {
                String alt = "";
                int src = tag.toLowerCase().indexOf("src=\"");
                if (src != -1) {
                    int srcEnd = tag.indexOf('"', src + 5);
                    String file = srcEnd != -1 ? tag.substring(src + 5, srcEnd) : "";
                    alt = file.substring(file.lastIndexOf('/') + 1);
                }
                boolean selfClosed = tag.endsWith("/");
                if (selfClosed)
                    tag = tag.substring(0, tag.length() - 1).trim();
                tag = tag + " alt=\"" + alt + "\"" + (selfClosed ? " /" : "");
            }
            buf.append(tag);
            // pos stops on the '>' itself, so the closing bracket is copied with the next stretch
            // of text.
            pos = end;
        }
        buf.append(content.substring(pos));
        return buf.toString();
    }

    /** The text of the body, without markup. */
    public String getPlainText() {
        // Only the body's range is taken. Its end is capped at the document length, because an
        // element can end one past it. The text is trimmed.
        try {
            Document doc = editorPane.getDocument();
            Element body = (doc instanceof EditorHTMLDocument) ? ((EditorHTMLDocument) doc).getBodyElement() : null;
            int start = body != null ? body.getStartOffset() : 0;
            int end = body != null ? Math.min(body.getEndOffset(), doc.getLength()) : doc.getLength();
            String text = doc.getText(start, end - start);
            return text.trim();
        } catch (BadLocationException e) {
            return "";
        }
    }

    /** Replaces the content; can be called from any thread. */
    public void setContent(final String htmlContent) {
        // The content is replaced before this returns, also when called from another thread,
        // because runOnEventThread waits.
        runOnEventThread(new Runnable() {
            public void run() {
                setContent_(htmlContent);
            }
        });
    }

    /** Replaces the content, on the calling thread. */
    public void setContent_(String htmlContent) {
        // In source-only mode the text goes into the text area as it is, without parsing.
        if (sourceCodeModeOnly) {
            sourceEditor.setText(htmlContent != null ? htmlContent : "");
            return;
        }
        loadContent(htmlContent);
        // A source tab that is open is refreshed, so leaving it does not apply its old text over
        // the new content.
        if (isSourceSelected())
            sourceEditor.setText(getSourceText());
    }

    /** Inserts HTML at the caret; can be called from any thread. */
    public void insertContent(final String htmlContent) {
        runOnEventThread(new Runnable() {
            public void run() {
                insertContent_(htmlContent);
            }
        });
    }

    /** Inserts HTML at the caret, on the calling thread. */
    public void insertContent_(String htmlContent) {
        if (htmlContent == null)
            return;
        try {
            Document doc = editorPane.getDocument();
            int pos = editorPane.getCaretPosition();
            // A selection is removed first, and the insertion goes where it started.
            if (editorPane.getSelectionStart() != editorPane.getSelectionEnd()) {
                pos = editorPane.getSelectionStart();
                doc.remove(pos, editorPane.getSelectionEnd() - pos);
            }
            // The length before inserting lets the caret move past whatever the insertion added,
            // whichever branch made it.
            int lengthBefore = doc.getLength();
            String trimmed = htmlContent.trim();
            HTML.Tag firstTag = null;
            // The first tag name is the run of letters and digits after '<': "<table border=1>"
            // gives "table". A name that HTML does not know gives null.
            if (trimmed.startsWith("<")) {
                int end = 1;
                while (end < trimmed.length() && Character.isLetterOrDigit(trimmed.charAt(end)))
                    end++;
                firstTag = HTML.getTag(trimmed.substring(1, end).toLowerCase());
            }
            // "<foo>x</foo>" has no known first tag but does contain '<', so it takes the inline
            // branch below, wrapped in a span. Only text with neither '<' nor '&' counts as plain.
            if (firstTag == null && trimmed.indexOf('<') == -1 && trimmed.indexOf('&') == -1) {
                // plain text goes in with the attributes of the text at the caret
                doc.insertString(pos, htmlContent, editorKit.getInputAttributes());
            } else if (firstTag == null || !(firstTag.isBlock() || firstTag == HTML.Tag.FORM)) {
                // inline content goes into the paragraph at the caret (text with markup further
                // on as a span), the way the kit's insert action places it
                if (firstTag == null) {
                    htmlContent = "<span>" + htmlContent + "</span>";
                    firstTag = HTML.Tag.SPAN;
                }
                // The parent tag of the paragraph at pos is what the kit's insert action needs.
                // The selection is collapsed to pos first because the action inserts at the pane's
                // selection.
                Element paragraph = ((HTMLDocument) doc).getParagraphElement(pos);
                HTML.Tag parentTag = (HTML.Tag) paragraph.getAttributes().getAttribute(StyleConstants.NameAttribute);
                editorPane.select(pos, pos);
                new HTMLEditorKit.InsertHTMLTextAction("insertContent", htmlContent, parentTag, firstTag)
                    .actionPerformed(new ActionEvent(editorPane, ActionEvent.ACTION_PERFORMED, "insertContent"));
            } else {
                // blocks (and forms, which the document keeps as blocks) are read in at the caret
                // as blocks of their own
                editorKit.read(new StringReader(htmlContent), doc, pos);
            }
            // the caret goes after what was inserted
            editorPane.setCaretPosition(Math.min(doc.getLength(), pos + doc.getLength() - lengthBefore));
        } catch (Throwable thr) {
            thr.printStackTrace();
        }
    }

    /**
     * replaceSelection inserts the string as text, so any markup characters in it show literally.
     */
    public void insertPlainText(final String text) {
        runOnEventThread(new Runnable() {
            public void run() {
                editorPane.replaceSelection(text);
            }
        });
    }

    /** Inserts an IMG element given as HTML (for example one made by the equation editor). */
    public void insertImageString(String imageString) {
        try {
            // The IMG is inserted at the caret without popping or pushing any elements; a
            // selection is not removed first.
            editorKit.insertHTML((HTMLDocument) editorPane.getDocument(), editorPane.getCaretPosition(), imageString, 0, 0, HTML.Tag.IMG);
        } catch (Throwable thr) {
            thr.printStackTrace();
        }
    }

    public void insertImage(String imageURL) {
        insertImageString("<img src=\"" + imageURL + "\">");
    }

    /** Makes the selection a link to the URL, or inserts the URL as a link when nothing is selected. */
    public void insertLink(String linkURL) {
        // With a selection, its text is removed and inserted again inside the link; without one,
        // the URL itself becomes the visible text. The text is escaped, and the URL goes into href
        // as given.
        String selected = editorPane.getSelectedText();
        String text = (selected != null && selected.length() > 0) ? selected : linkURL;
        try {
            int pos = editorPane.getSelectionStart();
            if (selected != null && selected.length() > 0)
                editorPane.getDocument().remove(pos, selected.length());
            editorKit.insertHTML((HTMLDocument) editorPane.getDocument(), pos,
                "<a href=\"" + linkURL + "\">" + escape(text) + "</a>", 0, 0, HTML.Tag.A);
        } catch (Throwable thr) {
            thr.printStackTrace();
        }
    }

    static String escape(String text) {
        // & is replaced first, so the ampersands of &lt; and &gt; are not escaped again: "a<b & c"
        // becomes "a&lt;b &amp; c".
        return ObnotiaUtilities.replaceAll(ObnotiaUtilities.replaceAll(ObnotiaUtilities.replaceAll(text, "&", "&amp;"), "<", "&lt;"), ">", "&gt;");
    }

    public void openContentBuffer() {
        contentBuffer = new StringBuffer();
    }

    public void appendContentToContentBuffer(String content) {
        if (contentBuffer == null)
            openContentBuffer();
        contentBuffer.append(content);
    }

    /** Inserts what was gathered in the content buffer and closes it. */
    public void closeBufferAndInsert() {
        // With no open buffer nothing happens. The buffer is closed before the insert, so a later
        // append opens a new one.
        if (contentBuffer == null)
            return;
        String content = contentBuffer.toString();
        contentBuffer = null;
        insertContent(content);
    }

    /**
     * The whole stream is read as text in defaultCharset and loaded through setContent_. On
     * failure the message is shown and false is returned.
     */
    public boolean openLocation(String location) {
        try {
            URL url = new URL(location);
            Reader in = new InputStreamReader(url.openStream(), defaultCharset);
            StringBuffer content = new StringBuffer();
            char[] buf = new char[4096];
            int n;
            while ((n = in.read(buf)) != -1)
                content.append(buf, 0, n);
            in.close();
            setContent_(content.toString());
            // The base is set after loading, because loading installs a new document. Relative
            // image and link addresses then resolve against the opened location.
            if (editorPane.getDocument() instanceof HTMLDocument)
                ((HTMLDocument) editorPane.getDocument()).setBase(url);
            return true;
        } catch (Throwable thr) {
            thr.printStackTrace();
            JOptionPane.showMessageDialog(this, thr.getMessage(), getInterfaceText("errorTitle", "Error"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    /**
     * The chosen file becomes currentFile only when it opened.
     */
    void openFile() {
        JFileChooser chooser = new JFileChooser();
        if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
            return;
        try {
            if (openLocation(chooser.getSelectedFile().toURI().toURL().toString()))
                currentFile = chooser.getSelectedFile();
        } catch (Throwable thr) {
            thr.printStackTrace();
        }
    }

    /**
     * Once a file is known, saving writes to it without asking. getContent applies pending source
     * edits first, so they are saved too.
     */
    void saveFile() {
        File file = currentFile;
        if (file == null) {
            JFileChooser chooser = new JFileChooser();
            if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
                return;
            file = chooser.getSelectedFile();
        }
        try {
            Writer out = new OutputStreamWriter(new FileOutputStream(file), defaultCharset);
            out.write(getContent());
            out.close();
            currentFile = file;
            documentEdited = false;
        } catch (Throwable thr) {
            thr.printStackTrace();
            JOptionPane.showMessageDialog(this, thr.getMessage(), getInterfaceText("errorTitle", "Error"), JOptionPane.ERROR_MESSAGE);
        }
    }

    /** Writes the content into a PDF file chosen by the user. */
    public void exportAsPDF() {
        // The content HTML is parsed by the PDF library's HTMLWorker into elements, which are
        // added to the PDF in order. With an output encoding set, fonts are made in that encoding.
        // The PDF is closed in finally whenever it was opened, also after an error.
        JFileChooser chooser = new JFileChooser();
        if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
            return;
        File file = chooser.getSelectedFile();
        com.lowagie.text.Document pdf = new com.lowagie.text.Document();
        try {
            PdfWriter.getInstance(pdf, new FileOutputStream(file));
            pdf.open();
            HashMapProps props = new HashMapProps();
            if (pdfExportOutputEncoding != null)
                props.put("font_factory", new EncodingFontProvider(pdfExportOutputEncoding));
            java.util.List elements = HTMLWorker.parseToList(new StringReader(getContent()), null, props);
            for (int i = 0; i < elements.size(); i++)
                pdf.add((com.lowagie.text.Element) elements.get(i));
        } catch (Throwable thr) {
            thr.printStackTrace();
            JOptionPane.showMessageDialog(this, thr.getMessage(), getInterfaceText("errorTitle", "Error"), JOptionPane.ERROR_MESSAGE);
        } finally {
            if (pdf.isOpen())
                pdf.close();
        }
    }

    static class HashMapProps extends java.util.HashMap {
    }

    /** Gives the PDF fonts in the chosen encoding. */
    static class EncodingFontProvider extends FontFactoryImp {
        String encoding;

        EncodingFontProvider(String encoding) {
            this.encoding = encoding;
        }

        /**
         * The requested encoding is replaced by the configured one; every other argument is passed
         * through unchanged.
         */
        public com.lowagie.text.Font getFont(String fontname, String enc, boolean embedded, float size, int style, Color color) {
            return super.getFont(fontname, encoding, embedded, size, style, color);
        }
    }

    public void setPDFExportOutputEncoding(String encoding) {
        pdfExportOutputEncoding = encoding;
    }

    void print() {
        // The caret is hidden while printing and shown again in finally, even if printing throws.
        editorPane.getCaret().setVisible(false);
        try {
            new PrintingSystem(quickPrint).print(editorPane);
        } finally {
            editorPane.getCaret().setVisible(true);
        }
    }

    public void setQuickPrint(boolean quickPrint) {
        this.quickPrint = quickPrint;
    }

    /**
     * While the editor is being printed, selection and spelling marks are not painted and the
     * caret is hidden.
     */
    public void setPrintingHost(boolean printingHost) {
        this.printingHost = printingHost;
        if (editorPane.getHighlighter() instanceof CustomHighlighter)
            ((CustomHighlighter) editorPane.getHighlighter()).setSuspendPainting(printingHost);
        editorPane.getCaret().setVisible(!printingHost);
    }

    public boolean isDocumentEdited() {
        return documentEdited;
    }

    public void resetDocumentEdited() {
        documentEdited = false;
    }

    public void setDefaultCharset(String encoding) {
        if (encoding != null)
            defaultCharset = encoding;
    }

    /** Keeps non-ASCII characters as themselves in the written HTML instead of character references. */
    public void setDontConvertCharacters(boolean dontConvert) {
        dontConvertCharacters = dontConvert;
    }

    /**
     * On the event thread the runnable runs directly, since invokeAndWait cannot be called there.
     * On other threads the caller waits until it finishes, and failures are printed instead of
     * being thrown to the caller.
     */
    void runOnEventThread(Runnable runnable) {
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(runnable);
            } catch (Throwable thr) {
                thr.printStackTrace();
            }
        }
    }

    // ------------------------------------------------------------------ editing

    void undo() {
        // The lock goes up before anything is queued. Both runnables are queued in order, so the
        // button update runs after UndoRunnable.
        if (!undo.canUndo())
            return;
        documentReverseOperationLock = true;
        SwingUtilities.invokeLater(new UndoRunnable(this));
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                updateUndoRedoState();
            }
        });
    }

    void redo() {
        try {
            // Unlike undo, redo runs at once, and its lock is lowered in finally.
            documentReverseOperationLock = true;
            undo.redo();
        } catch (CannotRedoException e) {
            // nothing to redo
        } finally {
            documentReverseOperationLock = false;
        }
        updateUndoRedoState();
    }

    void updateUndoRedoState() {
        if (undoButton != null)
            undoButton.setEnabled(undo.canUndo());
        if (redoButton != null)
            redoButton.setEnabled(undo.canRedo());
    }

    /** Pastes the clipboard as HTML, as cleaned HTML or as plain text. */
    void paste(int operation) {
        // HTML on the clipboard is preferred unless plain text was asked for, and only its body is
        // inserted, so a full page does not bring its head along. Otherwise the string flavour
        // replaces the selection as text. With neither flavour, nothing is pasted.
        try {
            Transferable contents = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(this);
            if (contents == null)
                return;
            // The clipboard's HTML flavour, delivered as a String.
            DataFlavor htmlFlavor = new DataFlavor("text/html;class=java.lang.String");
            if (operation != PASTE_AS_PLAIN_TEXT && contents.isDataFlavorSupported(htmlFlavor)) {
                String html = (String) contents.getTransferData(htmlFlavor);
                if (operation == PASTE_AS_CLEANED_HTML)
                    html = new HTMLCleaner().cleanHTML(html);
                insertContent_(extractBody(html));
            } else if (contents.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                editorPane.replaceSelection((String) contents.getTransferData(DataFlavor.stringFlavor));
            }
        } catch (Throwable thr) {
            thr.printStackTrace();
        }
    }

    public void setPreferredPasteOperation(int preferredPasteOperation) {
        this.preferredPasteOperation = preferredPasteOperation;
    }

    public int getPreferredPasteOperation() {
        return preferredPasteOperation;
    }

    /** Makes the paragraph at the caret the given tag (P, H1 to H6, PRE...). */
    void setParagraphTag(String tagName) {
        // The name is lowercased before lookup, so "H2" gives h2; an unknown name does nothing.
        // Replacing the paragraph's name attribute changes the element's tag.
        HTML.Tag tag = HTML.getTag(tagName.toLowerCase());
        if (tag == null)
            return;
        EditorHTMLDocument doc = getEditorDocument();
        if (doc == null)
            return;
        Element paragraph = doc.getParagraphElement(editorPane.getCaretPosition());
        MutableAttributeSet attr = new SimpleAttributeSet();
        attr.addAttribute(StyleConstants.NameAttribute, tag);
        // a range to the paragraph's end offset would take in the next paragraph, which starts there
        doc.setParagraphAttributes(paragraph.getStartOffset(), 0, attr, false);
        editorPane.requestFocus();
    }

    /** Gives the paragraph at the caret the style class. */
    void setParagraphClass(String styleClass) {
        EditorHTMLDocument doc = getEditorDocument();
        if (doc == null)
            return;
        Element paragraph = doc.getParagraphElement(editorPane.getCaretPosition());
        MutableAttributeSet attr = new SimpleAttributeSet();
        attr.addAttribute(HTML.Attribute.CLASS, styleClass);
        // replace is false, so the class is added alongside the paragraph's other attributes.
        doc.setParagraphAttributes(paragraph.getStartOffset(), 0, attr, false);
        editorPane.requestFocus();
    }

    /**
     * True while code, not the user, sets the combos; their action listeners then do nothing.
     */
    boolean updatingControls = false;

    /** Shows the heading, font and size at the caret in the formatting controls. */
    void updateFormattingControls() {
        EditorHTMLDocument doc = getEditorDocument();
        if (doc == null)
            return;
        updatingControls = true;
        try {
            // The character before the caret gives the attributes, since typing at the caret
            // continues that run; at position 0 the first character is used.
            int pos = Math.max(0, editorPane.getCaretPosition() - 1);
            Element paragraph = doc.getParagraphElement(pos);
            Object tag = paragraph.getAttributes().getAttribute(StyleConstants.NameAttribute);
            // IMPLIED paragraphs show as "p", the entry the combo lists for them.
            if (tag != null)
                headingsCombo.setSelectedItem(tag == HTML.Tag.IMPLIED ? "p" : tag.toString());
            AttributeSet attr = doc.getCharacterElement(pos).getAttributes();
            Font font = doc.getFont(attr);
            if (font != null) {
                fontsCombo.setSelectedItem(font.getFamily());
                // With pixel entries a 14-point font is matched as "14px". A value that is not in
                // the list leaves the selection unchanged.
                fontSizesCombo.setSelectedItem(usePixelsForFontSizeListCombo ? font.getSize() + "px" : String.valueOf(font.getSize()));
            }
        } catch (Throwable thr) {
            // controls keep their values
        } finally {
            updatingControls = false;
        }
    }

    // ------------------------------------------------------------------ dialogs

    /** The dialog window that holds the editor, the owner of the editor's dialogs when there is one. */
    java.awt.Dialog ownerDialog() {
        java.awt.Window owner = SwingUtilities.getWindowAncestor(this);
        return (owner instanceof java.awt.Dialog) ? (java.awt.Dialog) owner : null;
    }

    /** The frame that owns the editor's dialogs when no dialog holds the editor. */
    java.awt.Frame ownerFrame() {
        return JOptionPane.getFrameForComponent(this);
    }

    /** Format / Font...: the font chooser on the attributes at the selection; its choice goes on the selection. */
    void showFontDialog() {
        EditorHTMLDocument doc = getEditorDocument();
        if (doc == null)
            return;
        ExtendedFontChooser chooser = ownerDialog() != null ? new ExtendedFontChooser(ownerDialog(), true) : new ExtendedFontChooser(ownerFrame(), true);
        chooser.setEditorPane(editorPane);
        chooser.htmlPanel = this;
        int start = editorPane.getSelectionStart();
        int end = editorPane.getSelectionEnd();
        // Without a selection the chooser starts from the input attributes, which typed text will
        // get; with one it starts from the attributes of its first character.
        chooser.initFontProperties(start == end ? editorKit.getInputAttributes() : doc.getCharacterElement(start).getAttributes());
        chooser.setVisible(true);
        AttributeSet attributes = chooser.getNewAttributes();
        if (attributes == null)
            return;
        if (start != end)
            doc.setCharacterAttributes(start, end - start, attributes, false);
        // The choice is also added to the input attributes, so text typed next continues in it.
        editorKit.getInputAttributes().addAttributes(attributes);
        editorPane.requestFocus();
    }

    /** Format / Paragraph...: the paragraph dialog on the paragraph at the caret, whose attributes it then gives. */
    void showParagraphDialog() {
        EditorHTMLDocument doc = getEditorDocument();
        if (doc == null)
            return;
        ParagraphPropertiesDialog dialog = ownerDialog() != null ? new ParagraphPropertiesDialog(ownerDialog(), true) : new ParagraphPropertiesDialog(ownerFrame(), true);
        dialog.setHtmlPanel(this);
        dialog.setDocument(doc);
        Element paragraph = doc.getParagraphElement(editorPane.getSelectionStart());
        dialog.initDialogFields(paragraph.getAttributes());
        dialog.setVisible(true);
        AttributeSet attributes = dialog.getNewAttributes();
        if (attributes == null)
            return;
        // the dialog gives the margins and the indent as CSS text, which the style sheet reads
        // into the CSS values the views take
        SimpleAttributeSet paragraphAttributes = new SimpleAttributeSet();
        Enumeration names = attributes.getAttributeNames();
        while (names.hasMoreElements()) {
            Object name = names.nextElement();
            Object value = attributes.getAttribute(name);
            if (name instanceof javax.swing.text.html.CSS.Attribute && value instanceof String)
                doc.getStyleSheet().addCSSAttribute(paragraphAttributes, (javax.swing.text.html.CSS.Attribute) name, (String) value);
            else
                paragraphAttributes.addAttribute(name, value);
        }
        // replace is true here, so the paragraph takes exactly the attributes built from the
        // dialog, unlike setParagraphClass, which adds.
        doc.setParagraphAttributes(paragraph.getStartOffset(), 0, paragraphAttributes, true);
        editorPane.requestFocus();
    }

    /** Insert / Form...: a form with the name, action, method and encoding given in the form dialog. */
    void insertForm() {
        // The form gets an empty paragraph, so the caret has a place inside it.
        FormPropertiesDialog dialog = ownerDialog() != null ? new FormPropertiesDialog(ownerDialog(), true) : new FormPropertiesDialog(ownerFrame(), true);
        dialog.initDialogFields(new SimpleAttributeSet());
        dialog.setVisible(true);
        AttributeSet attributes = dialog.getNewAttributes();
        if (attributes != null)
            insertContent_("<form" + htmlAttributes(attributes) + "><p></p></form>");
    }

    /** Insert / Text field...: a text or password input as set in the text field dialog. */
    void insertTextField() {
        TextFormFieldPropertiesDialog dialog = ownerDialog() != null ? new TextFormFieldPropertiesDialog(ownerDialog(), true) : new TextFormFieldPropertiesDialog(ownerFrame(), true);
        dialog.htmlPanel = this;
        dialog.initDialogFields(new SimpleAttributeSet());
        dialog.setVisible(true);
        AttributeSet attributes = dialog.getNewAttributes();
        // The input is built from the dialog's attributes by htmlAttributes and inserted at the
        // caret.
        if (attributes != null)
            insertContent_("<input" + htmlAttributes(attributes) + ">");
    }

    /** Insert / Text area...: a text area as set in the text area dialog, its value as its text. */
    void insertTextArea() {
        TextAreaFormFieldPropertiesDialog dialog = ownerDialog() != null ? new TextAreaFormFieldPropertiesDialog(ownerDialog(), true) : new TextAreaFormFieldPropertiesDialog(ownerFrame(), true);
        dialog.htmlPanel = this;
        dialog.initDialogFields(new SimpleAttributeSet());
        dialog.setVisible(true);
        AttributeSet attributes = dialog.getNewAttributes();
        if (attributes == null)
            return;
        // VALUE becomes the text between the tags instead of an attribute. It is escaped, so
        // markup in it stays text.
        SimpleAttributeSet tagAttributes = new SimpleAttributeSet(attributes);
        tagAttributes.removeAttribute(HTML.Attribute.VALUE);
        Object value = attributes.getAttribute(HTML.Attribute.VALUE);
        insertContent_("<textarea" + htmlAttributes(tagAttributes) + ">" + escape(value != null ? value.toString() : "") + "</textarea>");
    }

    /** The HTML attributes of the set that have a value, as they stand in a start tag. */
    static String htmlAttributes(AttributeSet attributes) {
        // Only HTML.Attribute keys with a non-empty value are written. Values are escaped and
        // double quotes become &quot;, so a name of a"b is written name="a&quot;b".
        StringBuffer buf = new StringBuffer();
        Enumeration names = attributes.getAttributeNames();
        while (names.hasMoreElements()) {
            Object name = names.nextElement();
            Object value = attributes.getAttribute(name);
            if (name instanceof HTML.Attribute && value != null && value.toString().length() > 0)
                buf.append(' ').append(name).append("=\"").append(ObnotiaUtilities.replaceAll(escape(value.toString()), "\"", "&quot;")).append('"');
        }
        return buf.toString();
    }

    /**
     * File / Open remote...: the remote file browser on the folder address the user gives; the
     * file chosen there is opened.
     */
    void openRemoteFile() {
        // The chosen file is resolved against the folder address, so a relative name opens inside
        // that folder. If they do not form a valid URL, the file string is opened as given.
        String location = JOptionPane.showInputDialog(this, getInterfaceText("remoteLocationPrompt", "Remote folder address:"));
        if (location == null || location.trim().length() == 0)
            return;
        RemoteFileDialog dialog = new RemoteFileDialog(ownerFrame(), true);
        dialog.setBrowseLocation(location.trim());
        dialog.setVisible(true);
        String file = dialog.getSelectedFile();
        if (file == null)
            return;
        try {
            openLocation(new URL(new URL(location.trim()), file).toString());
        } catch (java.net.MalformedURLException e) {
            openLocation(file);
        }
    }

    // ------------------------------------------------------------------ spelling

    Spellcheck getSpellcheck() {
        // The checker is made once, on first use, with the top-level window as owner. The
        // dictionary settings stored before then are applied to it, and later setters pass theirs
        // on directly. A failed dictionary load is printed, and the checker is kept.
        if (spellcheck == null) {
            Container top = getTopLevelAncestor();
            spellcheck = (top instanceof java.awt.Dialog) ? new Spellcheck((java.awt.Dialog) top, true)
                : new Spellcheck((top instanceof java.awt.Frame) ? (java.awt.Frame) top : null, true);
            spellcheck.appendExternalDictionary = appendExternalDictionary;
            if (externalDictionaryEncoding != null)
                spellcheck.setExternalDictionaryEncoding(externalDictionaryEncoding);
            try {
                if (externalDictionary != null)
                    spellcheck.loadExternalDictionary(externalDictionary);
                else
                    spellcheck.loadDictionary("english");
            } catch (Throwable thr) {
                thr.printStackTrace();
            }
        }
        return spellcheck;
    }

    void checkSpelling() {
        Spellcheck dialog = getSpellcheck();
        dialog.setTargetTextComponent(editorPane);
        dialog.startSpellChecking();
        // When as-you-type checking is on, it rechecks the whole text after the dialog's pass has
        // been started.
        if (silentSpell != null && silentSpell.isEnabled())
            silentSpell.checkAll();
    }

    /**
     * The request is stored even while fast editing blocks it, so turning fast editing off later
     * restores it. The checker is only created the first time checking is enabled.
     */
    public void setAsYouTypeSpellcheckingEnabled(boolean enabled) {
        asYouTypeSpellchecking = enabled;
        if (enabled && fastEditForLargeTextFiles)
            return;
        if (silentSpell == null) {
            if (!enabled)
                return;
            silentSpell = new SilentSpell(editorPane, getSpellcheck());
        }
        silentSpell.setEnabled(enabled);
    }

    public void setExternalDictionary(String externalDictionary) {
        this.externalDictionary = externalDictionary;
        if (spellcheck != null) {
            spellcheck.loadExternalDictionary(externalDictionary);
            if (silentSpell != null && silentSpell.isEnabled())
                silentSpell.checkAll();
        }
    }

    public void setAppendExternalDictionaryToExistingOne(boolean append) {
        appendExternalDictionary = append;
        if (spellcheck != null)
            spellcheck.appendExternalDictionary = append;
    }

    public void setExternalDictionaryEncoding(String externalDictionaryEncoding) {
        this.externalDictionaryEncoding = externalDictionaryEncoding;
        if (spellcheck != null)
            spellcheck.setExternalDictionaryEncoding(externalDictionaryEncoding);
    }

    /** For large texts as-you-type spell checking is switched off, so typing stays fast. */
    public void setFastEditForLargeTextFiles(boolean enabled) {
        // Turning fast editing off re-enables checking only if it was asked for.
        fastEditForLargeTextFiles = enabled;
        if (silentSpell != null)
            silentSpell.setEnabled(!enabled && asYouTypeSpellchecking);
    }

    // ------------------------------------------------------------------ length limit

    public void setDocumentLenghtLimit(int limit, String message) {
        documentLengthLimit = limit;
        documentLengthLimitMessage = message;
        applyLengthLimitFilter();
    }

    public void setDocumentLenghtLimitIsForPlainText(boolean forPlainText) {
        documentLengthLimitForPlainText = forPlainText;
    }

    public void resetDocumentLenghtLimit() {
        documentLengthLimit = -1;
        documentLengthLimitMessage = null;
        applyLengthLimitFilter();
    }

    void applyLengthLimitFilter() {
        // The filter is set on the current document only; documentInstalled calls this again for
        // each new document.
        Document doc = editorPane.getDocument();
        if (doc instanceof AbstractDocument)
            ((AbstractDocument) doc).setDocumentFilter(documentLengthLimit >= 0 ? lengthLimitFilter : null);
    }

    /**
     * Whether the text fits: counted in characters of the plain text, or of the written HTML. When
     * it does not, the user is told with the limit's message.
     */
    boolean fitsInLimit(Document doc, String text, int removed) {
        // No limit, null text, or an undo or redo in progress always fit. Otherwise the current
        // size is the plain text's length or the written HTML's. Example: with limit 100 and a
        // current size of 98, replacing 1 character with "abc" gives 98 - 1 + 3 = 100, which fits.
        if (documentLengthLimit < 0 || text == null || documentReverseOperationLock)
            return true;
        int current = documentLengthLimitForPlainText ? getPlainText().length() : writeDocument().length();
        if (current - removed + text.length() <= documentLengthLimit)
            return true;
        Toolkit.getDefaultToolkit().beep();
        final String message = documentLengthLimitMessage;
        if (message != null) {
            // The message is shown later on the event thread, after the filter call has returned.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    JOptionPane.showMessageDialog(HTMLEditor.this, message);
                }
            });
        }
        return false;
    }

    // ------------------------------------------------------------------ style sheets

    /** Adds CSS rules to the style sheet of the document and of the documents to come. */
    public void loadStyleSheetRules(String styleSheet) {
        // The rule text is kept for later documents and added now to the current document's sheet.
        // The class combo is refreshed, so new classes appear in it.
        styleSheetRules.append(styleSheet).append('\n');
        EditorHTMLDocument doc = getEditorDocument();
        if (doc != null)
            doc.getStyleSheet().addRule(styleSheet);
        updateStyleClasses();
        editorPane.repaint();
    }

    public void setExternalStyleSheetLocation(String externalStyleSheetLocation) {
        this.externalStyleSheetLocation = externalStyleSheetLocation;
    }

    public String getExternalStyleSheetLocation() {
        return externalStyleSheetLocation;
    }

    /** Loads the style sheet at the location (a URL, else a resource) for this editor's documents. */
    public void loadExternalStyleSheet(String externalStyleSheetLocation) {
        // A location that is not a URL is looked up as a resource relative to this class. Any
        // failure is printed and leaves the previous external sheet in place.
        StyleSheet styleSheet = new StyleSheet();
        try {
            URL url;
            try {
                url = new URL(externalStyleSheetLocation);
            } catch (java.net.MalformedURLException e) {
                url = getClass().getResource(externalStyleSheetLocation);
            }
            if (url == null)
                throw new java.io.FileNotFoundException(externalStyleSheetLocation);
            InputStream in = url.openStream();
            try {
                styleSheet.loadRules(new InputStreamReader(in), url);
            } finally {
                in.close();
            }
        } catch (Throwable thr) {
            thr.printStackTrace();
            return;
        }
        loadExternalStyleSheet(styleSheet, externalStyleSheetLocation);
    }

    public void loadExternalStyleSheet(StyleSheet styleSheet, String styleSheetURL) {
        // Both fields feed getNewStyleSheetInstance, so documents created later link the same
        // sheet.
        externalStyleSheet = styleSheet;
        externalStyleSheetLocation = styleSheetURL;
        EditorHTMLDocument doc = getEditorDocument();
        if (doc != null) {
            doc.getStyleSheet().addStyleSheet(styleSheet);
            if (doc.getStyleSheet() instanceof CustomStyleSheet)
                ((CustomStyleSheet) doc.getStyleSheet()).urlStack.addElement(styleSheetURL);
        }
        updateStyleClasses();
        editorPane.repaint();
    }

    public void setSingleParagraphSpacing(boolean singleSpacing) {
        // Turning it off affects only documents created later; a rule already added to the current
        // sheet stays.
        singleParagraphSpacing = singleSpacing;
        EditorHTMLDocument doc = getEditorDocument();
        if (doc != null && singleSpacing)
            doc.getStyleSheet().addRule("p { margin-top: 0; margin-bottom: 0 }");
    }

    /** The style classes of the document's style sheets (without "default"). */
    public Vector getStyleClasses() {
        Vector classes = new Vector();
        EditorHTMLDocument doc = getEditorDocument();
        if (doc != null)
            collectStyleClasses(doc.getStyleSheet(), classes);
        return classes;
    }

    /**
     * The class is the text after the last '.' of a style name, so "p.note" gives "note"; names
     * without a dot are skipped. Linked sheets are searched in turn, and each class is listed
     * once.
     */
    static void collectStyleClasses(StyleSheet sheet, Vector classes) {
        Enumeration names = sheet.getStyleNames();
        while (names.hasMoreElements()) {
            String name = names.nextElement().toString();
            int dot = name.lastIndexOf('.');
            if (dot == -1)
                continue;
            String styleClass = name.substring(dot + 1).trim();
            if (styleClass.length() > 0 && !styleClass.equals("default") && !classes.contains(styleClass))
                classes.addElement(styleClass);
        }
        StyleSheet[] linked = sheet.getStyleSheets();
        if (linked != null) {
            for (int i = 0; i < linked.length; i++)
                collectStyleClasses(linked[i], classes);
        }
    }

    void updateStyleClasses() {
        // The model is replaced with nothing selected, under updatingControls, so the reset does
        // not set a class on the paragraph.
        if (styleClassesCombo == null)
            return;
        updatingControls = true;
        try {
            styleClassesCombo.setModel(new DefaultComboBoxModel(getStyleClasses()));
            styleClassesCombo.setSelectedIndex(-1);
            styleClassesCombo.setRenderer(getStyleClassRendererInstance());
        } finally {
            updatingControls = false;
        }
    }

    /** A renderer showing each style class in the font and colour its rule gives. */
    public ListCellRenderer getStyleClassRendererInstance() {
        // Each entry finds its ".class" rule and is shown in that rule's font at the list's size,
        // so rows keep one height. It also takes the rule's colour, except on the selected row.
        return new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                EditorHTMLDocument doc = getEditorDocument();
                if (value != null && doc != null) {
                    StyleSheet sheet = doc.getStyleSheet();
                    AttributeSet rule = sheet.getRule("." + value);
                    if (rule != null) {
                        Font font = sheet.getFont(rule);
                        if (font != null)
                            c.setFont(font.deriveFont(list.getFont().getSize2D()));
                        if (!isSelected && rule.isDefined(javax.swing.text.html.CSS.Attribute.COLOR))
                            c.setForeground(sheet.getForeground(rule));
                    }
                }
                return c;
            }
        };
    }

    /** Gives the list the editor's plain renderer: the items as text in the list's font. */
    public void createGenericListRenderer(JList list) {
        list.setCellRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList l, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                Component c = super.getListCellRendererComponent(l, value, index, isSelected, cellHasFocus);
                c.setFont(l.getFont());
                return c;
            }
        });
    }

    /** A colour given as CSS text (name, #rrggbb or rgb(...)). */
    public Color convertStringToColor(String color) {
        EditorHTMLDocument doc = getEditorDocument();
        // Without an editor document, a new style sheet is used just to parse the colour.
        StyleSheet sheet = (doc != null) ? doc.getStyleSheet() : new StyleSheet();
        return sheet.stringToColor(color);
    }

    // ------------------------------------------------------------------ elements

    /** The HTML of the element with its own tags. */
    public String dumpDocElement(Element elem) {
        return ObnotiaUtilities.dumpDocumentElement(elem);
    }

    /** The HTML inside the element. */
    public String dumpElementContent(Element elem) {
        return ObnotiaUtilities.dumpElementContent(elem);
    }

    // ------------------------------------------------------------------ components

    public JEditorPane getInternalJEditorPane() {
        return editorPane;
    }

    public JEditorPane getSelectedEditorComponent() {
        return editorPane;
    }

    public JToolBar getEditingToolBar() {
        return editingToolBar;
    }

    public JToolBar getFormattingToolBar() {
        return formattingToolBar;
    }

    public JMenuBar getMenuBar() {
        return menuBar;
    }

    public JPopupMenu getVisualEditorPopupMenu() {
        return visualEditorPopupMenu;
    }

    public boolean isShowParagraphsEnabled() {
        return showParagraphs;
    }

    public void setEnabled(boolean enabled) {
        // Disabling makes the pane read-only and disables every toolbar item and menu. Enabling
        // turns them all on, then sets the undo and redo buttons back to what the undo manager
        // allows.
        super.setEnabled(enabled);
        editorPane.setEditable(enabled);
        setComponentsEnabled(editingToolBar, enabled);
        setComponentsEnabled(formattingToolBar, enabled);
        for (int i = 0; i < menuBar.getMenuCount(); i++)
            menuBar.getMenu(i).setEnabled(enabled);
        if (enabled)
            updateUndoRedoState();
    }

    static void setComponentsEnabled(Container container, boolean enabled) {
        for (int i = 0; i < container.getComponentCount(); i++)
            container.getComponent(i).setEnabled(enabled);
    }

    public void setToolBarVisible(boolean visible) {
        toolBarVisible = visible;
        layoutBars();
    }

    public void setFormattingToolbarVisible(boolean visible) {
        formattingToolbarVisible = visible;
        layoutBars();
    }

    public void setShortcutToolbarVisible(boolean visible) {
        shortcutToolbarVisible = visible;
        layoutBars();
    }

    public void setMainMenuVisible(boolean visible) {
        mainMenuVisible = visible;
        layoutBars();
    }

    public void setStatusBarVisible(boolean visible) {
        statusBarVisible = visible;
        layoutBars();
    }

    public void setPopupMenuVisible(boolean visible) {
        popupMenuVisible = visible;
    }

    /** Keeps the entries a host adds to the popup menu, instead of rebuilding it on each opening. */
    public void setDontClearPopupMenu(boolean dontClear) {
        dontClearPopupMenu = dontClear;
    }

    public void setSourceEditorVisible(boolean visible) {
        sourceEditorVisible = visible;
        layoutEditorArea();
    }

    public void setPreviewVisible(boolean visible) {
        previewVisible = visible;
        layoutEditorArea();
    }

    /** Shows only the preview; the content can then not be edited. */
    public void setPreviewModeOnly(boolean previewModeOnly) {
        this.previewModeOnly = previewModeOnly;
        layoutEditorArea();
    }

    /** Shows only the source, edited as text. */
    public void setSourceCodeModeOnly(boolean sourceCodeModeOnly) {
        // Content moves only on a real change of mode: entering copies the written document into
        // the text area, and leaving parses the text back. A call with the current value only lays
        // the editor out again.
        if (sourceCodeModeOnly && !this.sourceCodeModeOnly)
            sourceEditor.setText(getSourceText());
        else if (!sourceCodeModeOnly && this.sourceCodeModeOnly)
            applySourceText();
        this.sourceCodeModeOnly = sourceCodeModeOnly;
        layoutEditorArea();
    }

    /** "true" shows only the body content in the source view. */
    public void setShowBodyContentOnlyInSource(String showBodyContentOnly) {
        // Pending source text is applied under the old setting, because its form (body only or
        // whole page) depends on it, and then written again under the new one. Any value other
        // than "true", in any case, turns the setting off.
        if (isSourceSelected() || sourceCodeModeOnly)
            applySourceText();
        showBodyContentOnlyInSource = "true".equalsIgnoreCase(showBodyContentOnly);
        if (isSourceSelected() || sourceCodeModeOnly)
            sourceEditor.setText(getSourceText());
    }

    /**
     * The toolbars wrap their items onto several rows when the editor is narrower than them.
     */
    public void setFlowToolbarLayout() {
        // A left-aligned flow with no gaps wraps items onto new rows. Floating is turned off,
        // since the bars are laid out in the editor's panel.
        editingToolBar.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        formattingToolBar.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        editingToolBar.setFloatable(false);
        formattingToolBar.setFloatable(false);
        revalidate();
    }

    /** Removes the toolbar items with the given names (comma separated). */
    public void setRemovedToolbarItems(String itemList) {
        // Removal is by component name and adds to the earlier lists. Removed items are taken out
        // of the bars, not hidden.
        addNames(removedToolbarItems, itemList);
        removeNamed(editingToolBar, removedToolbarItems);
        removeNamed(formattingToolBar, removedToolbarItems);
        editingToolBar.revalidate();
        formattingToolBar.revalidate();
    }

    /** Removes the menu items with the given names (comma separated) from the menus. */
    public void setRemovedMenuItems(String itemList) {
        addNames(removedMenuItems, itemList);
        // Menu items live in each menu's popup menu, so those are searched.
        for (int i = 0; i < menuBar.getMenuCount(); i++)
            removeNamed(menuBar.getMenu(i).getPopupMenu(), removedMenuItems);
    }

    /** Removes the menus with the given names (comma separated) from the main menu. */
    public void setRemovedMenus(String itemList) {
        addNames(removedMenus, itemList);
        removeNamed(menuBar, removedMenus);
        menuBar.revalidate();
    }

    /**
     * " bold , italic,," gives bold and italic; blank entries and names already listed are
     * skipped.
     */
    static void addNames(Vector names, String list) {
        if (list == null)
            return;
        StringTokenizer st = new StringTokenizer(list, ",");
        while (st.hasMoreTokens()) {
            String name = st.nextToken().trim();
            if (name.length() > 0 && !names.contains(name))
                names.addElement(name);
        }
    }

    static void removeNamed(Container container, Vector names) {
        // Walks backwards, so removing a component does not shift the ones still to be visited.
        for (int i = container.getComponentCount() - 1; i >= 0; i--) {
            Component c = container.getComponent(i);
            if (c.getName() != null && names.contains(c.getName()))
                container.remove(i);
        }
    }

    public void setRestrictedFontList(String fontList) {
        restrictedFonts = split(fontList);
        fillFonts();
    }

    public void setRestrictedFontSizesList(String fontSizesList) {
        restrictedFontSizes = split(fontSizesList);
        fillFontSizes();
    }

    public void setRestrictedHeadingList(String headingList) {
        restrictedHeadings = split(headingList);
        fillHeadings();
    }

    public void setUsePixelsForFontSizeListCombo(boolean usePixels) {
        usePixelsForFontSizeListCombo = usePixels;
        fillFontSizes();
    }

    /**
     * null or blank input gives null, which the fill methods read as no restriction.
     */
    static String[] split(String list) {
        if (list == null || list.trim().length() == 0)
            return null;
        Vector names = new Vector();
        addNames(names, list);
        String[] result = new String[names.size()];
        names.copyInto(result);
        return result;
    }

    void fillFonts() {
        String[] fonts = restrictedFonts;
        if (fonts == null) {
            try {
                // This fails without a graphics environment, and the three logical font families
                // are listed instead.
                fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
            } catch (Throwable thr) {
                fonts = new String[] { "Serif", "SansSerif", "Monospaced" };
            }
        }
        fontsCombo.setModel(new DefaultComboBoxModel(fonts));
        fontsCombo.setSelectedIndex(-1);
    }

    void fillFontSizes() {
        String[] sizes = restrictedFontSizes;
        if (sizes == null)
            sizes = new String[] { "8", "9", "10", "11", "12", "14", "16", "18", "20", "24", "28", "36", "48", "72" };
        // Units are stripped and then applied the same way to every entry: with pixels on, "12pt"
        // shows as "12px"; with pixels off, "12px" shows as "12".
        String[] shown = new String[sizes.length];
        for (int i = 0; i < sizes.length; i++) {
            String size = sizes[i].trim();
            if (size.endsWith("px") || size.endsWith("pt"))
                size = size.substring(0, size.length() - 2);
            shown[i] = usePixelsForFontSizeListCombo ? size + "px" : size;
        }
        fontSizesCombo.setModel(new DefaultComboBoxModel(shown));
        fontSizesCombo.setSelectedIndex(-1);
    }

    void fillHeadings() {
        String[] headings = restrictedHeadings;
        if (headings == null)
            headings = new String[] { "p", "h1", "h2", "h3", "h4", "h5", "h6", "pre" };
        headingsCombo.setModel(new DefaultComboBoxModel(headings));
        headingsCombo.setSelectedIndex(-1);
    }

    public void setDefaultInitialFont(String initialFont) {
        defaultInitialFont = initialFont;
    }

    /** The size in points, with or without a "pt" or "px" unit. */
    public void setDefaultInitialFontSize(String fontSize) {
        // null, or a value that parses to 0 or less, clears the size to -1.
        if (fontSize == null) {
            defaultInitialFontSize = -1;
            return;
        }
        float size = ObnotiaUtilities.getNumberFromCSString(fontSize.trim());
        defaultInitialFontSize = size > 0 ? (int) size : -1;
    }

    /** Enter then inserts a line break (BR) instead of starting a new paragraph. */
    public void wrapNewLineIntoBR(boolean wrap) {
        // Binds Enter to a BR insert in the pane's own keymap. Switching off removes that binding,
        // and Enter then does whatever the parent keymap binds it to.
        wrapNewLineIntoBR = wrap;
        Keymap keymap = editorPane.getKeymap();
        if (keymap == null)
            return;
        KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
        if (wrap)
            keymap.addActionForKeyStroke(enter, new HTMLEditorKit.InsertHTMLTextAction("insertBreak", "<br>", HTML.Tag.P, HTML.Tag.BR));
        else
            keymap.removeKeyStrokeBinding(enter);
    }

    // ------------------------------------------------------------------ keys and actions

    /** Binds the editor's shortcuts (bold, italic, underline, undo, redo) in the pane's keymap. */
    public void initKeyStrokes() {
        Keymap keymap = editorPane.getKeymap();
        if (keymap == null)
            return;
        // A child of the current keymap is installed, so the bindings below are added to it
        // without changing the parent keymap.
        keymap = JTextComponent.addKeymap(null, keymap);
        editorPane.setKeymap(keymap);
        int ctrl = InputEvent.CTRL_DOWN_MASK;
        bindKey(keymap, KeyStroke.getKeyStroke(KeyEvent.VK_B, ctrl), new StyledEditorKit.BoldAction());
        bindKey(keymap, KeyStroke.getKeyStroke(KeyEvent.VK_I, ctrl), new StyledEditorKit.ItalicAction());
        bindKey(keymap, KeyStroke.getKeyStroke(KeyEvent.VK_U, ctrl), new StyledEditorKit.UnderlineAction());
        bindKey(keymap, KeyStroke.getKeyStroke(KeyEvent.VK_Z, ctrl), new javax.swing.AbstractAction("undo") {
            public void actionPerformed(ActionEvent e) {
                undo();
            }
        });
        bindKey(keymap, KeyStroke.getKeyStroke(KeyEvent.VK_Y, ctrl), new javax.swing.AbstractAction("redo") {
            public void actionPerformed(ActionEvent e) {
                redo();
            }
        });
    }

    void bindKey(Keymap keymap, KeyStroke key, Action action) {
        // Each keystroke is recorded as it is bound, so removeKeyStrokes can remove exactly the
        // ones added here.
        keymap.addActionForKeyStroke(key, action);
        registeredKeyStrokes.add(key);
    }

    /** Removes the shortcuts bound by initKeyStrokes. */
    public void removeKeyStrokes() {
        // Only the recorded keystrokes are unbound, and the record is then cleared.
        Keymap keymap = editorPane.getKeymap();
        if (keymap == null)
            return;
        for (int i = 0; i < registeredKeyStrokes.size(); i++)
            keymap.removeKeyStrokeBinding((KeyStroke) registeredKeyStrokes.get(i));
        registeredKeyStrokes.clear();
    }

    /** Takes the editor's listeners off its buttons and menu items, so nothing holds the editor. */
    public void clearActionReferences() {
        // Every listener of each recorded component is removed, including any a host added; the
        // list is empty afterwards.
        for (int i = 0; i < actionComponents.size(); i++) {
            AbstractButton button = (AbstractButton) actionComponents.elementAt(i);
            ActionListener[] listeners = button.getActionListeners();
            for (int j = 0; j < listeners.length; j++)
                button.removeActionListener(listeners[j]);
        }
        actionComponents.removeAllElements();
    }

    // ------------------------------------------------------------------ interface language

    /**
     * Loads the texts of the interface (a properties file keyed by component names; a URL, else a
     * resource) and puts them on the menus, menu items and toolbar items.
     */
    public void loadInterfaceLanguageFile(String fileURL) {
        // Looked up as a URL first, then as a resource relative to this class, then through the
        // class loader with a leading slash dropped. The file is read as UTF-8. On failure the
        // texts stay as they were. The new texts go onto the bars and menus, and the relayout
        // renames the tabs.
        Properties texts = new Properties();
        try {
            InputStream in;
            try {
                in = new URL(fileURL).openStream();
            } catch (java.net.MalformedURLException e) {
                in = getClass().getResourceAsStream(fileURL);
                if (in == null)
                    in = getClass().getClassLoader().getResourceAsStream(fileURL.startsWith("/") ? fileURL.substring(1) : fileURL);
            }
            if (in == null)
                throw new java.io.FileNotFoundException(fileURL);
            texts.load(new InputStreamReader(in, "UTF-8"));
            in.close();
        } catch (Throwable thr) {
            thr.printStackTrace();
            return;
        }
        interfaceLanguage = texts;
        applyInterfaceTexts(editingToolBar);
        applyInterfaceTexts(formattingToolBar);
        applyInterfaceTexts(menuBar);
        for (int i = 0; i < menuBar.getMenuCount(); i++)
            applyInterfaceTexts(menuBar.getMenu(i).getPopupMenu());
        layoutEditorArea();
    }

    /**
     * Menu items, and the menus themselves, take their text from the name's key. Other buttons
     * keep their text and only take a tooltip, from the name's ".tooltip" key or else from its
     * text. Other named components take the ".tooltip" key only. Example: boldButton.tooltip=Gras
     * sets the bold button's tooltip.
     */
    void applyInterfaceTexts(Container container) {
        for (int i = 0; i < container.getComponentCount(); i++) {
            Component c = container.getComponent(i);
            String name = c.getName();
            if (name == null)
                continue;
            String text = interfaceLanguage.getProperty(name);
            String toolTip = interfaceLanguage.getProperty(name + ".tooltip");
            if (c instanceof JMenuItem) {
                if (text != null)
                    ((JMenuItem) c).setText(text);
            } else if (c instanceof AbstractButton) {
                if (toolTip != null)
                    ((AbstractButton) c).setToolTipText(toolTip);
                else if (text != null)
                    ((AbstractButton) c).setToolTipText(text);
            } else if (c instanceof JComponent && toolTip != null) {
                ((JComponent) c).setToolTipText(toolTip);
            }
        }
    }

    /**
     * Returns the loaded text for the key, or the given default when the language file has none.
     */
    String getInterfaceText(String name, String deflt) {
        return interfaceLanguage.getProperty(name, deflt);
    }
}

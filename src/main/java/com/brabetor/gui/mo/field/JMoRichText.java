/*
 * Binds an HTML editor to two string fields of the selected managed object: one holds the HTML and
 * the other the plain text taken from it. When an object is selected, its key is stored, the
 * editor is enabled and the HTML field is loaded into the editor. Each edit to the document later
 * writes both fields back through the MoSet and fires the change callback. Outside updates to the
 * HTML field are shown again in the editor. The lockEnabled flag stops a write from being echoed
 * straight back into the editor, and the other way round. Extra toolbar and popup components are
 * recorded so that dispose can remove them.
 */
package com.brabetor.gui.mo.field;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.listeners.MoUpdateListener;
import com.brabetor.core.util.Utils;
import com.brabetor.core.util.html.StringRichTextUtils;
import com.brabetor.gui.MaxCharactersProvider;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import obnotia.administration.editors.EditorHTMLDocument;
import obnotia.administration.editors.HTMLEditor;

/**
 * Listens both to selection changes and to MoSet updates for the object type of the HTML field.
 * Instances are created only through the package-level constructor, which the builder uses.
 */
public class JMoRichText extends JPanel implements MoSelectionListener, MoUpdateListener
{
    private static final boolean TAB_SOURCE_EDITOR_NOT_VISIBLE = false;
    private static final boolean TAB_PREVIEW_NOT_VISIBLE = false;
    private static final String RESOURCE_UI_FR = "/com/brabetor/gui/mo/field/JMoRichText_UI_fr.txt";
    private static final String RESOURCE_DICTIONARY_FR = "/com/brabetor/gui/mo/field/JMoRichText_dictionary_fr.dict";
    /**
     * Together these allow up to 10 tries 100 ms apart, so about one second of waiting before
     * giving up on the editing toolbar.
     */
    private static final int NB_ATTEMPT = 10;
    private static final int TIMEOUT_BETWEEN_ATTEMPT = 100;

    private final HTMLEditor htmlEditor;
    private final StringField plainTextField;
    private final StringField htmlTextField;
    private final OnChangeCallback onChangeCallback;
    private final MoSet moSet;
    private final boolean isGraphicalReadOnly;
    private final ObjectType objectType;
    private final List<Component> componentsForPopupMenu = new ArrayList<>();
    private final List<Component> componentsForToolBar = new ArrayList<>();

    /**
     * Null while nothing, or more than one object, is selected; every write to the MoSet checks
     * this first.
     */
    private Key currentMoKey;
    private JToolBar customToolBar;
    /**
     * Set while this class is writing to the editor or the MoSet, so the notifications it causes
     * are ignored.
     */
    private boolean lockEnabled = false;
    private MaxCharactersProvider maxCharactersProvider = MaxCharactersProvider.NULL;

    static
    {
        // Set once when the class loads, before any editor instance is built.
        HTMLEditor.setForcedSpanGeneration(true);
    }

    /* package */ JMoRichText(boolean toolbarsVisible, boolean mainMenuVisible,
                              boolean statusbarVisible, boolean popupMenuVisible,
                              StringField plainTextField, StringField htmlTextField,
                              MoSelectionHandler selectionHandler, OnChangeCallback onChangeCallback,
                              MoSet moSet, boolean isGraphicalReadOnly)
    {
        this.plainTextField = plainTextField;
        this.htmlTextField = htmlTextField;
        this.onChangeCallback = onChangeCallback;
        this.moSet = moSet;
        this.isGraphicalReadOnly = isGraphicalReadOnly;

        // The object type comes from the HTML field, and the plain-text field is expected to
        // belong to the same type.
        this.objectType = htmlTextField.getObjectType();

        htmlEditor = new HTMLEditorImpl(toolbarsVisible, mainMenuVisible, statusbarVisible, popupMenuVisible);
        // Removes file, image, table, form, equation, symbol and image-map actions from the
        // editor's toolbars.
        htmlEditor.setRemovedToolbarItems("newFileButton,openFileButton,saveFileButton,printFileButton,newFileButton,insertImageButton,insertFormFieldTextAreaButton,insertEquationButton,styleClasses,tableBtn,insertTableButton,insertTableRowButton,insertTableColumnButton,deleteTableCellsButton,selectTableButton,selectTableColumnButton,selectTableRowButton,selectTableCellButton,splitTableCellButton,mergeTableCellButton,tablePropertiesButton,tableCellPropertiesButton,insertSymbolButton,imageMapRectButton,imageMapCircleButton,imageMapPolyButton");
        createLayout();
        registerListeners(selectionHandler);

        setName("JMoRichText");
        // by default disabled
        try
        {
            // The editor starts disabled until an object is selected. When built off the event
            // thread, the change is run on that thread and waited for.
            if (SwingUtilities.isEventDispatchThread())
            {
                setEnabled(false);
            }
            else
            {
                SwingUtilities.invokeAndWait(() -> setEnabled(false));
            }
        }
        catch (InterruptedException | InvocationTargetException e)
        {
            // Really unexpected
        }
    }

    public String getHtmlContent()
    {
        return htmlEditor.getContent();
    }

    public HTMLEditor getHtmlEditor()
    {
        return htmlEditor;
    }

    public String getPlainTextContent()
    {
        return htmlEditor.getPlainText();
    }

    public void clear()
    {
        // The editor is always emptied; the fields are emptied only when an object is selected.
        htmlEditor.setContent("");
        if (currentMoKey == null)
        {
            return;
        }
        // Writes empty strings here, unlike updateCurrentMo, which stores null when the HTML is
        // empty.
        moSet.update(currentMoKey, htmlTextField, "");
        moSet.update(currentMoKey, plainTextField, "");
        onChangeCallback.changed();
    }

    public void insertContent(String text)
    {
        htmlEditor.insertContent_(text);
    }

    @Override
    public void setEnabled(boolean isEnabled)
    {
        // A graphically read-only component can never be enabled, whatever the caller passes.
        if (isGraphicalReadOnly)
        {
            isEnabled = false;
        }
        super.setEnabled(isEnabled);
        htmlEditor.setEnabled(isEnabled);
        // The inner editor pane is enabled separately, so that its state matches the wrapper's.
        htmlEditor.getInternalJEditorPane().setEnabled(isEnabled);
    }

    @Override
    public void moUpdated(ManagedObject mo, Field field, Object value)
    {
        // Updates for any other object are ignored, and so are changes to the plain-text field,
        // because it is derived from the HTML.
        if (!Utils.equals(currentMoKey, mo.getKey()))
        {
            return;
        }
        if (!htmlTextField.equals(field))
        {
            return;
        }
        updateDisplayedText();
    }

    @Override
    public void moSelected(ManagedObject mo)
    {
        // This first call saves the editor's content into the previously selected object before
        // the key changes.
        updateCurrentMo();
        if (mo == null)
        {
            currentMoKey = null;
        }
        else
        {
            currentMoKey = mo.getKey();
        }
        setEnabled(currentMoKey != null);
        updateDisplayedText();
        // This second call writes the newly loaded content back into the new object, so both of
        // its fields reflect what the editor produced.
        updateCurrentMo();

    }

    @Override
    public void mosSelected(ManagedObject[] mos)
    {
        // Selecting several objects is handled as no selection: the editor is emptied and
        // disabled.
        moSelected(null);
    }

    @Override
    public void setLocale(Locale locale)
    {
        super.setLocale(locale);
        // Only French locales change anything here; other locales keep the editor's default
        // interface and dictionary.
        loadUILanguageFile(locale);
        loadSpellCheckerDictionary(locale);
    }

    /**
     * Put a listener to be notified when the caret moves in the text.
     *
     * @param caretListener the listener
     */
    public void addCaretListener(CaretListener caretListener)
    {
        htmlEditor.getInternalJEditorPane().addCaretListener(caretListener);
    }

    public void dispose()
    {
        // Undoes the editor's key bindings and action references, then takes out the popup and
        // toolbar components that were added through this class.
        htmlEditor.removeKeyStrokes();
        htmlEditor.removeNotify();
        htmlEditor.clearActionReferences();
        htmlEditor.resetKeyboardActions();
        for (Component component : componentsForPopupMenu)
        {
            htmlEditor.getVisualEditorPopupMenu().remove(component);
        }
        for (Component component : componentsForToolBar)
        {
            getOrCreateCustomToolBar().remove(component);
        }
    }

    public String getEditorText()
    {
        EditorHTMLDocument document = getEditorHTMLDocument();
        try
        {
            // Reads the whole document from its start to its end position; returns an empty string
            // if those offsets are rejected.
            return document.getText(document.getStartPosition().getOffset(), document.getEndPosition().getOffset());
        }
        catch (BadLocationException e)
        {
            return "";
        }
    }

    /**
     * Each component is recorded so that dispose can remove it from the custom toolbar again.
     */
    void addComponentToToolbar(Component component)
    {
        componentsForToolBar.add(component);
        getOrCreateCustomToolBar().add(component);
    }

    void addComponentToPopupMenu(Component component)
    {
        componentsForPopupMenu.add(component);
        htmlEditor.getVisualEditorPopupMenu().add(component);
    }

    void enableSpellChecker(boolean spellCheckerEnabled)
    {
        htmlEditor.setAsYouTypeSpellcheckingEnabled(spellCheckerEnabled);
        if (!spellCheckerEnabled)
        {
            // When spell checking is off, its toolbar button is removed as well.
            htmlEditor.setRemovedToolbarItems("spellCheckerButton");
        }
    }

    void setDontClearPopupMenu(boolean flag)
    {
        htmlEditor.setDontClearPopupMenu(flag);
    }

    void setMaxCharactersProvider(MaxCharactersProvider maxCharactersProvider)
    {
        this.maxCharactersProvider = maxCharactersProvider;
        refreshDocumentLengthLimit();
    }

    private void refreshDocumentLengthLimit()
    {
        // The provider is asked again on each call, so the limit can change while the user types;
        // a null answer removes the limit.
        Integer maxCharacters = maxCharactersProvider.getMaxCharacters();
        if (maxCharacters == null)
        {
            htmlEditor.resetDocumentLenghtLimit();
            return;
        }
        htmlEditor.setDocumentLenghtLimitIsForPlainText(true); // we want to set the limits in number of characters ignoring the html tags
        htmlEditor.setDocumentLenghtLimit(maxCharacters, ATRResource.getString("max.characters.limit.reached"));
    }

    private void loadUILanguageFile(Locale locale)
    {
        if (isFrenchLangage(locale))
        {
            htmlEditor.loadInterfaceLanguageFile(RESOURCE_UI_FR);
        }
    }

    private void loadSpellCheckerDictionary(Locale locale)
    {
        if (isFrenchLangage(locale))
        {
            // The French dictionary replaces the existing one instead of being added to it.
            htmlEditor.setAppendExternalDictionaryToExistingOne(false);
            htmlEditor.setExternalDictionary(RESOURCE_DICTIONARY_FR);
        }
    }

    /**
     * Returns the custom toolbar, creating it inside the editing toolbar on first use.
     *
     * @return a toolbar in which you can add component
     */
    private JToolBar getOrCreateCustomToolBar()
    {
        if (customToolBar == null)
        {
            customToolBar = new JToolBar();
            customToolBar.setFloatable(false);
            // The editing toolbar may not exist yet, so this waits for it; once created, the
            // custom toolbar is reused.
            getEditingToolbarAndWaitIfNot(NB_ATTEMPT).add(customToolBar);
        }
        return customToolBar;
    }

    private JToolBar getEditingToolbarAndWaitIfNot(int nbAttempt)
    {
        // Each retry lowers the count. If the toolbar is still null after 10 tries, about 1000 ms
        // of sleeping has passed and this throws.
        if (nbAttempt == 0)
        {
            // guard to avoid infinite loop
            throw new RuntimeException("Impossible to get EditingToolBar of htmlEditor ! of JMoRichText[" + getName() + "]");
        }
        JToolBar toolBar = htmlEditor.getEditingToolBar();
        if (toolBar == null)
        {
            waitTime();
            // try to get editingToolBar again
            nbAttempt--;
            return getEditingToolbarAndWaitIfNot(nbAttempt);
        }
        return toolBar;
    }

    private void waitTime()
    {
        try
        {
            // An interrupt only cuts the current wait short; the next attempt still runs.
            Thread.sleep(TIMEOUT_BETWEEN_ATTEMPT);
        }
        catch (InterruptedException ignore)
        {
        }
    }

    private boolean isFrenchLangage(Locale locale)
    {
        // Matches by exact locale equality. For example, fr, fr_FR and fr_CA match, but fr_BE and
        // fr_CH do not.
        return locale.equals(Locale.FRANCE) || locale.equals(Locale.FRENCH) || locale.equals(Locale.CANADA_FRENCH);
    }

    private void createLayout()
    {
        setLayout(new BorderLayout());
        htmlEditor.setFlowToolbarLayout();
        add(htmlEditor, BorderLayout.CENTER);
    }

    private void registerListeners(MoSelectionHandler selectionHandler)
    {
        selectionHandler.addListener(objectType, this);
        moSet.addUpdateChangeListener(objectType, this);

        htmlEditor.addDocumentListener(new DocumentListener()
        {
            @Override
            public void changedUpdate(DocumentEvent e)
            {
                // Each document event schedules a later write on the event thread instead of
                // writing during the document change.
                SwingUtilities.invokeLater(JMoRichText.this::updateCurrentMo);
            }

            @Override
            public void insertUpdate(DocumentEvent e)
            {
                SwingUtilities.invokeLater(JMoRichText.this::updateCurrentMo);
            }

            @Override
            public void removeUpdate(DocumentEvent e)
            {
                SwingUtilities.invokeLater(JMoRichText.this::updateCurrentMo);
            }
        });

        htmlEditor.getInternalJEditorPane().addKeyListener(new KeyListener()
        {
            @Override
            public void keyTyped(KeyEvent e)
            {
            }

            @Override
            public void keyPressed(KeyEvent e)
            {
                // refresh the length limit on every key press
                refreshDocumentLengthLimit();
            }

            @Override
            public void keyReleased(KeyEvent e)
            {
            }
        });
    }

    private void updateCurrentMo()
    {
        // Nothing is written without a selected key, or when that key is no longer in the MoSet.
        if (currentMoKey == null || !moSet.contains(currentMoKey))
        {
            return;
        }
        if (lockEnabled)
        {
            // while we write WE don't want to receive notifications
            return;
        }
        try
        {
            lockEnabled = true;
            // Empty HTML (as judged by isHtmlEmpty) is stored as null in both fields, not as
            // markup that has no text.
            if (StringRichTextUtils.isHtmlEmpty(getHtmlText()))
            {
                moSet.update(currentMoKey, htmlTextField, null);
                moSet.update(currentMoKey, plainTextField, null);
            }
            else
            {
                moSet.update(currentMoKey, htmlTextField, getHtmlText());
                moSet.update(currentMoKey, plainTextField, getPlainText());
            }
            onChangeCallback.changed();
        }
        finally
        {
            // Cleared in finally, so that an exception from update or from the callback does not
            // leave notifications blocked.
            lockEnabled = false;
        }
    }

    private String getPlainText()
    {
        return htmlEditor.getPlainText();
    }

    private String getHtmlText()
    {
        return htmlEditor.getContent();
    }

    private void setHtmlText(String htmlValue)
    {
        htmlEditor.setContent_(htmlValue);
    }

    private void updateDisplayedText()
    {
        if (lockEnabled)
        {
            // while we write WE don't want to receive notifications
            return;
        }
        try
        {
            lockEnabled = true;
            // Holding the lock makes moUpdated calls caused by this load return at once.
            setHtmlText(getCurrentFieldValue());
        }
        finally
        {
            lockEnabled = false;
        }
    }

    private EditorHTMLDocument getEditorHTMLDocument()
    {
        Document document = htmlEditor.getInternalJEditorPane().getDocument();
        if (document instanceof EditorHTMLDocument)
        {
            return (EditorHTMLDocument) document;
        }
        return null;
    }

    private String getCurrentFieldValue()
    {
        if (currentMoKey == null)
        {
            return "";
        }
        // Only the HTML field is read; a null value is shown as an empty document.
        String value = moSet.findMo(currentMoKey).get(htmlTextField);
        return value == null ? "" : value;
    }

    public interface OnChangeCallback
    {
        void changed();

        /**
         * A do-nothing callback, used by the builder when no callback is given.
         */
        OnChangeCallback NULL = () -> {
        };
    }

    private static class HTMLEditorImpl extends HTMLEditor
    {
        private HTMLEditorImpl(boolean toolbarsVisible, boolean mainMenuVisible, boolean statusbarVisible, boolean popupMenuVisible)
        {
            // The first two parent constructor arguments are fixed to false; the visibility flags
            // come from the builder.
            super(false, false, toolbarsVisible, mainMenuVisible, statusbarVisible, popupMenuVisible);
        }

        /** Only done when the editor pane has a keymap. */
        @Override
        public void removeKeyStrokes()
        {
            if (getInternalJEditorPane().getKeymap() != null)
            {
                super.removeKeyStrokes();
            }
        }

        /** Only done when the editor pane has a keymap. */
        @Override
        public void initKeyStrokes()
        {
            if (getInternalJEditorPane().getKeymap() != null)
            {
                super.initKeyStrokes();
            }
        }
    }
}

/*
 * Binds an editable styled text pane to one StringField of the selected managed object in both
 * directions. Selecting an object loads the field's value, or a description from the field's
 * stringifier if the description handler has one, into the document. Every later document change
 * is written back through `moSet.update`. Update events for the same object and field reload the
 * text. The shared `lockEnabled` flag keeps the write-back and the reload from triggering each
 * other. After each reload and each key release, the supplied StyleUpdater restyles the whole
 * text, and the colour listener recolours the pane for the current object.
 */
package com.brabetor.gui.mo.field;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.listeners.MoResetListener;
import com.brabetor.core.mo.listeners.MoUpdateListener;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.LimitedStyledDocument;
import com.brabetor.gui.UserPreferencesManager;
import com.brabetor.gui.mo.AbstractMoComponent;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.gui.mo.utils.FontUtils;
import com.brabetor.gui.mo.utils.JMoColorUpdateListener;
import com.brabetor.gui.mo.utils.MoGuiUtils;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Collection;

import javax.swing.JTextPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.StyledDocument;

public class JMoStyledTextPane extends JTextPane implements MoSelectionListener, MoUpdateListener, MoResetListener, AbstractMoComponent {
    private ManagedObject currentMo;
    private final StringField field;
    private final MoSet moSet;
    private boolean lockEnabled = false;
    private final MoDescriptionHandler descriptionHandler;
    private final boolean isGraphicalReadOnly;

    private JMoColorUpdateListener colorListener;
    private final StyleUpdater updater;

    /**
     * Callback that restyles the document from its full text; `NULL` is a no-op for panes that
     * need no styling.
     */
    public interface StyleUpdater {
        StyleUpdater NULL = (text, styledDocument) -> {
        };

        void updateStyle(String text, StyledDocument styledDocument);
    }

    public JMoStyledTextPane(StringField field, MoSet moSet, MoSelectionHandler selectionHandler,
                             MoDescriptionHandler descriptionHandler, boolean isGraphicalReadOnly,
                             StyleUpdater updater) {
        this.field = field;
        this.moSet = moSet;
        this.descriptionHandler = descriptionHandler;
        this.isGraphicalReadOnly = isGraphicalReadOnly;
        this.updater = updater;

        setName(MoGuiUtils.getFieldFullName(field));
        // Stays disabled until `moSelected` receives a non-null object and the pane is not
        // read-only.
        setEnabled(false);
        if (!UserPreferencesManager.hasFontName()) {
            setFont(FontUtils.getUnicodeFont(getFont()));
        }

        registerListeners(selectionHandler, field, moSet);
        // A max length of `Integer.MAX_VALUE` means unlimited, so a plain styled document is used;
        // any other value caps the document length.
        if (field.getMaxLength() != Integer.MAX_VALUE) {
            setDocument(new LimitedStyledDocument(field.getMaxLength()));
        } else {
            setDocument(new DefaultStyledDocument());
        }
        // Added after `setDocument`, so the listener sits on the document actually in use; a
        // listener added earlier would stay on the replaced default document.
        getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changedUpdate(DocumentEvent e) {
                // Each document change is written to the object at once. While
                // `updateDisplayedText` holds the lock, `updateCurrentMo` skips the write, so
                // loading a value does not echo it back.
                updateCurrentMo();
                if (colorListener != null) {
                    colorListener.update(currentMo);
                }
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                updateCurrentMo();
                if (colorListener != null) {
                    colorListener.update(currentMo);
                }
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                updateCurrentMo();
                if (colorListener != null) {
                    colorListener.update(currentMo);
                }
            }
        });

        addKeyListener(new KeyListener() {

            @Override
            public void keyPressed(KeyEvent e) {
                // do nothing
            }

            @Override
            public void keyReleased(KeyEvent e) {
                // Restyles on key release, after the typed change is already in the document.
                updater.updateStyle(getText(), getStyledDocument());
            }

            @Override
            public void keyTyped(KeyEvent e) {
                // do nothing
            }
        });
    }

    private void registerListeners(MoSelectionHandler selectionHandler, StringField field, MoSet moSet) {
        selectionHandler.addListener(field.getObjectType(), this);
        moSet.addUpdateChangeListener(field.getObjectType(), this);
        moSet.addResetChangeListener(field.getObjectType(), this);
        colorListener = JMoColorUpdateListener.init(field, moSet).setComponent(this);
    }

    @Override
    public void moSelected(ManagedObject mo) {
        // Flushes the text typed so far to the previously selected object before `currentMo` is
        // switched.
        this.updateCurrentMo();
        this.currentMo = mo;
        setEnabled(!isGraphicalReadOnly && currentMo != null);
        this.updateDisplayedText();
        // Writes the just-loaded text back to the new object; a plain value round-trips unchanged,
        // except that an empty string is stored as null.
        this.updateCurrentMo();

        if (colorListener != null) {
            colorListener.update(mo);
        }
    }

    @Override
    public void mosSelected(ManagedObject[] mos) {
        moSelected(null);
    }

    @Override
    public void moUpdated(ManagedObject mo, Field field, Object newValue) {
        // Only changes to this pane's object and this pane's field reload the text, so other
        // fields' updates leave any typing undisturbed.
        if (!Utils.equals(currentMo, mo)) {
            return;
        }
        if (!this.field.equals(field)) {
            return;
        }

        updateDisplayedText();
    }

    @Override
    public void moSetReset(Collection modifiedTypes) {
        //nothing to do
    }

    /**
     * Writes the pane's text into the current object's field. Nothing is written when the pane is
     * read-only, when there is no current object, or when the object's key is no longer in
     * `moSet`. Nothing is written either while the lock is held, for example during a reload.
     */
    void updateCurrentMo() {
        if (isGraphicalReadOnly) {
            return;
        }
        // An unedited text produced by a stringifier is a description, not a field value, and is
        // not written back.
        if (descriptionHandler != null && descriptionHandler.getStringifier(field) != null
                && getText().equals(getCurrentFieldValue())) {
            return;
        }
        if ((currentMo != null)
                && moSet.contains(currentMo.getKey())
                && !lockEnabled) {
            try {
                lockEnabled = true;
                // An empty pane clears the field to null rather than storing "", so for example
                // erasing "abc" writes null.
                if (this.getText().equals("")) {
                    moSet.update(currentMo.getKey(), field, null);
                } else {
                    moSet.update(currentMo.getKey(), field, this.getText());
                }
            } finally {
                lockEnabled = false;
            }
        }
    }

    private void updateDisplayedText() {
        if (lockEnabled) {
            return;
        }
        try {
            lockEnabled = true;
            String currentFieldValue = getCurrentFieldValue();
            setText(currentFieldValue);
            // JTextPane accepts only StyledDocument instances in `setDocument`, so this cast
            // holds.
            updater.updateStyle(currentFieldValue, (StyledDocument) getDocument());
            // Puts the caret at the start so a long value is shown from its first line.
            setCaretPosition(0);
        } finally {
            lockEnabled = false;
        }
    }

    /**
     * Resolves the text to display. No object gives "". A missing description handler, or no
     * stringifier for this field, gives the raw field value with null as "". Otherwise the result
     * is the stringifier's description of the whole object.
     */
    String getCurrentFieldValue() {
        if (currentMo == null) {
            return "";
        }
        if (descriptionHandler == null) {
            String value = currentMo.get(field);
            return value == null ? "" : value;
        }
        MoStringifier stringifier = descriptionHandler.getStringifier(field);
        if (stringifier == null) {
            String value = currentMo.get(field);
            return value == null ? "" : value;
        }
        return stringifier.toString(currentMo, moSet);
    }
}

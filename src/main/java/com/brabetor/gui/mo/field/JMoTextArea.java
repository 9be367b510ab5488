/*
 * Binds an editable, word-wrapped text area to one StringField of the selected managed object in
 * both directions. Selection loads the field's value, or a stringifier description if the
 * description handler has one for the field. Each document edit is written back through
 * `moSet.update`, and update events for the same object and field reload the text. The
 * `lockEnabled` flag is shared by write-back and reload so that neither triggers the other. The
 * colour listener is refreshed after every edit and selection.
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
import com.brabetor.gui.LimitedPlainDocument;
import com.brabetor.gui.MaxCharactersProvider;
import com.brabetor.gui.mo.AbstractMoComponent;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.gui.mo.utils.JMoColorUpdateListener;
import com.brabetor.gui.mo.utils.MoGuiUtils;

import java.util.Collection;

import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class JMoTextArea extends JTextArea implements MoSelectionListener, MoUpdateListener, MoResetListener, AbstractMoComponent {
    private ManagedObject currentMo;
    private final StringField field;
    private final MoSet moSet;
    private boolean lockEnabled = false;
    private final MoDescriptionHandler descriptionHandler;
    private final boolean isGraphicalReadOnly;

    private JMoColorUpdateListener colorListener;

    public JMoTextArea(StringField field, MoSet moSet, MoSelectionHandler selectionHandler, MoDescriptionHandler descriptionHandler, boolean isGraphicalReadOnly) {
        // Uses the field's own max length as a fixed limit for the document.
        this(field, moSet, selectionHandler, descriptionHandler, isGraphicalReadOnly,
                new MaxCharactersProvider.ConstantMaxCharactersProvider(field.getMaxLength()));
    }

    public JMoTextArea(StringField field, MoSet moSet, MoSelectionHandler selectionHandler, MoDescriptionHandler descriptionHandler, boolean isGraphicalReadOnly,
                       MaxCharactersProvider maxCharactersProvider) {
        this.field = field;
        this.moSet = moSet;
        this.descriptionHandler = descriptionHandler;
        this.isGraphicalReadOnly = isGraphicalReadOnly;

        setLineWrap(true);
        setWrapStyleWord(true);
        setName(MoGuiUtils.getFieldFullName(field));
        setEnabled(false);

        registerListeners(selectionHandler, field, moSet);
        // Compared as boxed values: any limit other than `Integer.MAX_VALUE` installs a
        // LimitedPlainDocument driven by the provider; otherwise the area keeps its default
        // document.
        if (!Integer.valueOf(Integer.MAX_VALUE).equals(maxCharactersProvider.getMaxCharacters())) {
            setDocument(new LimitedPlainDocument(maxCharactersProvider));
        }
        // Attached after the possible document swap so that edits on the document in use are seen.
        getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changedUpdate(DocumentEvent e) {
                // Each edit is pushed into the object at once and the colour is recomputed. During
                // a reload the lock makes the write a no-op.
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
    }

    private void registerListeners(MoSelectionHandler selectionHandler, StringField field, MoSet moSet) {
        selectionHandler.addListener(field.getObjectType(), this);
        moSet.addUpdateChangeListener(field.getObjectType(), this);
        moSet.addResetChangeListener(field.getObjectType(), this);
        colorListener = JMoColorUpdateListener.init(field, moSet).setComponent(this);
    }

    @Override
    public void moSelected(ManagedObject mo) {
        // Saves pending text into the object being left before switching to the new one.
        this.updateCurrentMo();
        this.currentMo = mo;
        // Editable only when not read-only and an object is selected; a null or multiple selection
        // disables the area.
        setEnabled(!isGraphicalReadOnly && currentMo != null);
        this.updateDisplayedText();
        // Writes the loaded text back to the new object; a raw value comes back the same, except
        // that "" becomes null.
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
        if (!Utils.equals(currentMo, mo)) {
            return;
        }
        // Updates to other fields of the same object are ignored, so typing in this area is not
        // overwritten by them.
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
     * Stores the area's text into the current object's field. This is skipped if the area is
     * read-only, if no object is selected, if the object's key is missing from `moSet`, or while
     * the lock is held.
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
                // An empty area is stored as null, not as an empty string.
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
            // Setting the text fires document events, and the lock held here stops those events
            // from writing the same value back.
            setText(getCurrentFieldValue());
            setCaretPosition(0);
        } finally {
            lockEnabled = false;
        }
    }

    /**
     * Returns "" for no object. If there is no handler or no stringifier for the field, it returns
     * the raw value with null shown as "". Otherwise it returns the stringifier's text for the
     * whole object.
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

/*
 * Shows an undecorated context dialog holding a text area bound to a string note field of an
 * object in the given set, painted on a fixed sand colour inside a thick darker border. The text
 * area is built in the constructor only after every field is assigned, since the layout code reads
 * them. Showing the dialog registers the Escape key and moves the caret to the end of the note.
 * Hiding or disposing it unregisters the key, and dispose also drops the reference to the set.
 */
package com.brabetor.client.dialogs;

import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.dialog.AbstractUndecoratedContextDialog;
import com.brabetor.gui.mo.field.JMoTextArea;
import com.brabetor.gui.mo.model.MoSelectionHandler;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

public class NoteDialog extends AbstractUndecoratedContextDialog {

    private JMoTextArea noteTextArea;
    private MoSet moSet;
    private final MoSelectionHandler selectionHandler;
    private final MoDescriptionHandler descriptionHandler;
    private final boolean isRightReadOnly;
    private final StringField noteField;

    public NoteDialog(StringField noteField, Component parent, MoSet moSet,
                      MoSelectionHandler selectionHandler, MoDescriptionHandler descriptionHandler,
                      boolean isRightReadOnly) {
        super(parent);
        this.noteField = noteField;
        this.moSet = moSet;
        this.selectionHandler = selectionHandler;
        this.descriptionHandler = descriptionHandler;
        this.isRightReadOnly = isRightReadOnly;
        setComponent(createLayoutComponent());
    }

    @Override
    public void setVisible(boolean isVisible) {
        super.setVisible(isVisible);
        // The caret goes to the end of the document each time the dialog is shown, so typing
        // appends to the existing note.
        if (isVisible) {
            registerEscapeKey();
            noteTextArea.setCaretPosition(noteTextArea.getDocument().getLength());
        } else {
            unregisterEscapeKey();
        }
    }

    @Override
    public void setEnabled(boolean b) {
        // Forwarded so the text area follows the dialog's enabled state.
        noteTextArea.setEnabled(b);
        super.setEnabled(b);
    }

    @Override
    public void dispose() {
        // Unregistering here as well covers a dispose that happens without a prior hide.
        unregisterEscapeKey();
        moSet = null;
        super.dispose();
    }

    protected Component createLayoutComponent() {
        final Color sand = new Color(245, 236, 193);
        // isRightReadOnly becomes the text area's read-only flag.
        noteTextArea = new SandJMoTextArea(noteField, moSet, selectionHandler, descriptionHandler,
                isRightReadOnly);

        // An outer 5-pixel matte in darker sand surrounds an inner black line.
        noteTextArea.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(5, 5, 5, 5, sand.darker()),
                BorderFactory.createLineBorder(Color.BLACK)));

        return new JScrollPane(noteTextArea);
    }

    private static class SandJMoTextArea extends JMoTextArea {
        private static final Color sand = new Color(245, 236, 193);

        private SandJMoTextArea(StringField noteField, MoSet moSet,
                                MoSelectionHandler selectionHandler, MoDescriptionHandler descriptionHandler,
                                boolean isGraphicalReadOnly) {
            super(noteField, moSet, selectionHandler, descriptionHandler, isGraphicalReadOnly);
        }

        @Override
        public void setBackground(Color bg) {
            // Ignores the requested colour and always paints sand, so any background change made
            // by the superclass or the look-and-feel has no visible effect.
            super.setBackground(sand);
        }
    }
}

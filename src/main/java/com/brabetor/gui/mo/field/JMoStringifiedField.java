/*
 * Shows the selected managed object of one object type as a single line of text built by a
 * MoStringifier, and keeps that text current. The constructor registers the field for selection,
 * update and reset events of that type. Each event sets or keeps `currentMo` and re-runs the
 * stringifier against the shared `moSet`. The field is disabled from the start and nothing here
 * enables it, so it only displays.
 */
package com.brabetor.gui.mo.field;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.listeners.MoResetListener;
import com.brabetor.core.mo.listeners.MoUpdateListener;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.mo.AbstractMoComponent;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;

import java.awt.Dimension;
import java.util.Collection;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class JMoStringifiedField extends JTextField implements MoSelectionListener, MoUpdateListener, MoResetListener, AbstractMoComponent {
    private ManagedObject currentMo;
    private final MoStringifier stringifier;
    private final ObjectType objectType;
    private final MoSet moSet;

    public JMoStringifiedField(String fieldName, MoStringifier stringifier, ObjectType objectType, MoSet moSet, MoSelectionHandler selectionHandler) {
        this.stringifier = stringifier;

        this.objectType = objectType;
        this.moSet = moSet;

        setName(fieldName);
        setEnabled(false);
        // Must run after `objectType` and `moSet` are assigned, since registration reads both
        // fields.
        registerListeners(selectionHandler);
        // Keeps the computed default height but fixes the preferred width at 50 pixels, so long
        // stringified text does not widen the layout.
        setPreferredSize();
    }

    protected Document createDefaultModel() {
        return new PlainDocument() {
            public void insertString(int offset, String value, AttributeSet as) throws BadLocationException {
                super.insertString(offset, value, as);
            }
        };
    }

    @Override
    public void moSelected(ManagedObject mo) {
        this.currentMo = mo;
        updateDisplayedText(mo);
    }

    @Override
    public void mosSelected(ManagedObject[] mos) {
        // Selecting several objects at once is treated as having no single object: `currentMo`
        // becomes null and the text shows whatever the stringifier returns for null.
        moSelected(null);
    }

    @Override
    public void moUpdated(ManagedObject mo, Field field, Object newValue) {
        // Updates to other objects are ignored, but any field change on the current object
        // re-renders it, because the stringified text may depend on more than the changed field.
        if (!Utils.equals(currentMo, mo)) {
            return;
        }

        updateDisplayedText(mo);
    }

    private void updateDisplayedText(ManagedObject mo) {
        setText(stringifier.toString(mo, moSet));
    }

    private void setPreferredSize() {
        java.awt.Dimension preferredSize = getPreferredSize();
        setPreferredSize(new Dimension(50, preferredSize.height));
    }

    private void registerListeners(MoSelectionHandler selectionHandler) {
        selectionHandler.addListener(objectType, this);
        moSet.addUpdateChangeListener(objectType, this);
        moSet.addResetChangeListener(objectType, this);
    }

    public void moSetReset(Collection<ObjectType> modifiedType) {
        // A reset re-renders the current object whatever types were modified, since its text may
        // come from related objects in the set.
        setText(stringifier.toString(currentMo, moSet));
    }

}

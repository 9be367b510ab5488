package com.brabetor.client.components.notes;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;

import java.awt.Color;

import javax.swing.JLabel;

/**
 * Label indicating the remaining number of characters available for writing a note. Bound on one rich text note field.
 */
class RemainingNumberOfCharactersLabel extends JLabel {

    /**
     * Shows how many characters are left for the selected object's text, bounded by the field's
     * maximum length.
     */
    private final ObjectType textObjectType;
    private final StringField textField;
    private final MoSelectionHandler selectionHandler;

    /**
     * Constructor.
     *
     * @param textObjectType textObjectType
     * @param textField textField
     * @param selectionHandler selectionHandler
     */
    RemainingNumberOfCharactersLabel(
            ObjectType textObjectType, StringField textField, MoSelectionHandler selectionHandler) {
        super();
        setName("remainingNumberOfCharactersLabel");

        this.textObjectType = textObjectType;
        this.textField = textField;
        this.selectionHandler = selectionHandler;

        selectionHandler.addListener(textObjectType, new MoSingleSelectionListener() {

            @Override
            public void moSelected(ManagedObject textMo) {
                // The selected object is read again from the handler rather than from the event
                // argument.
                updateRemainingNumberOfCharactersLabel();
            }
        });
    }

    /**
     * Update remaining number of characters.
     */
    void updateRemainingNumberOfCharactersLabel() {
        final ManagedObject textMo = selectionHandler.getLastSelectedMo(textObjectType);
        if (textMo == null) {
            setText("");
            return;
        }

        final Integer maxCharacters = getMaxCharacter();
        // Fields with no maximum length show no counter.
        if (maxCharacters == null) {
            setText("");
            return;
        }
        int textLength = 0;
        final String text = textMo.get(textField);
        // A null text counts as zero characters.
        if (text != null) {
            textLength = text.length();
        }
        // Example: max 500 with 520 typed gives -20, shown as 0 in red; 480 typed gives 20 in
        // black.
        int remainingNumberOfCharacters = maxCharacters - textLength;
        if (remainingNumberOfCharacters < 0) {
            remainingNumberOfCharacters = 0;
        }
        if (remainingNumberOfCharacters == 0) {
            setForeground(Color.RED);

        } else {
            setForeground(Color.BLACK);
        }
        setText(ATRResource.getString("remaining.number.of.characters") + ": " + remainingNumberOfCharacters);

    }

    /**
     * Getter for the maximum number of characters allowed for a note metamodel element.
     *
     * @return the maximum number of characters valid for the note field
     */
    private Integer getMaxCharacter() {
        return textField.getMaxLength();
    }

}

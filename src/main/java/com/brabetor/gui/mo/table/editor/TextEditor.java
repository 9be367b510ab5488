package com.brabetor.gui.mo.table.editor;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.field.JMoTextField;
import com.brabetor.gui.mo.model.MoSelectionHandler;

import java.awt.Color;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;

import javax.swing.JComponent;

/**
 * 
 * Permet d'editer des textes dans des JMoTextField
 */
public class TextEditor implements MoCellEditor {

    /** le champ editable */
    private final JMoTextField textEditor;

    /**
     * Cree le champ editable
     * 
     * @param valueField le champ a editer
     * @param moSet moSet utilise
     * @param selectionHandler handler de selection pour la combo de l'editeur
     * @param descriptionHandler handler de 'stringifier' pour la combo de l'editeur
     * @param isRightReadOnly predicat de droit pour determiner si le champ ne doit pas etre
     *            editable
     */
    public TextEditor(final StringField valueField, final MoSet moSet, final MoSelectionHandler selectionHandler,
            final MoDescriptionHandler descriptionHandler, ActionListener actionListener,
            FocusListener focusListener, boolean isRightReadOnly) {

        // The read-only flag passed to the factory comes from the caller's right check, not from a
        // ReadOnlyProvider.
        final JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, isRightReadOnly);
        textEditor = editorFactory.getJMoTextField(valueField, moSet, selectionHandler, descriptionHandler, false);

        // Valeurs magiques
        textEditor.setSize(16, 20);

        textEditor.setOpaque(true);
        textEditor.setForeground(Color.BLACK);
        // Enabled explicitly after creation, whatever state the factory left it in.
        textEditor.setEnabled(true);

        textEditor.addFocusListener(focusListener);
        // Enter in the field fires the action listener, which can stop the edit.
        textEditor.addActionListener(actionListener);

        // Runs after the listeners are attached, so an update triggered by reselection reaches the
        // finished field.
        reselectMorForEditorUpdate(selectionHandler, valueField.getObjectType());
    }

    @Override
    public JComponent getEditor() {
        return textEditor;
    }

    @Override
    public JComponent getCurrentEditor() {
        return textEditor;
    }
    
    @Override
    public Object getValue() {
        return textEditor.getText();
    }

    @Override
    public void editionStopped() {
        textEditor.setVisible(false);
    }

    private void reselectMorForEditorUpdate(MoSelectionHandler selectionHandler, ObjectType objectType) {
        // Clearing then selecting the same mo forces a selection change, so listeners refresh the
        // editor even though the mo did not change.
        ManagedObject tempMo = selectionHandler.getLastSelectedMo(objectType);
        selectionHandler.clearSelection(objectType);
        selectionHandler.select(tempMo);
    }

}

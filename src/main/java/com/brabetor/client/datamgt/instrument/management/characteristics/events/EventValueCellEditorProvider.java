/*
 * Supplies the cell editor for the event summary value column, where the field type can change
 * from row to row. getEditor asks the model which field holds the selected row's value, builds a
 * DefaultTypedEditor for that field, and replaces the editor's key listeners with a single Enter
 * handler that ends the edit. getEditorValue ends the edit silently and reads the typed editor,
 * and updateValue passes the result to the model. The model also renders the cell values, so the
 * display and the editor follow the same per-row field.
 */
package com.brabetor.client.datamgt.instrument.management.characteristics.events;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.editor.AbstractCellEditorProvider;
import com.brabetor.gui.mo.table.editor.DefaultTypedEditor;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JComponent;

public class EventValueCellEditorProvider extends AbstractCellEditorProvider {

    private final EventSummaryModel eventSummaryModel;

    /**
     * A new editor replaces these two fields on each getEditor call, so getEditorValue and
     * getCurrentEditor always refer to the editor created last and need getEditor to have run
     * first.
     */
    private DefaultTypedEditor editorProvider;
    private JComponent currentEditor;
    
    public EventValueCellEditorProvider(EventSummaryModel eventSummaryModel) {
        this.eventSummaryModel = eventSummaryModel;
    }

    @Override
    public MoStringifier getValueStringifier(MoDescriptionHandler descriptionHandler) {
        // The model itself renders the values, so what the cell displays follows the same per-row
        // field choice as the editor.
        return eventSummaryModel;
    }

    @Override
    public MoStringifier getSpecificToolTipStringifier(MoDescriptionHandler descriptionHandler) {
        // This column shows no specific tooltip.
        return MoStringifier.NULL;
    }

    @Override
    public Component getEditor(final MoSet moSet, MoSelectionHandler isolatedSelectionHandler, MoDescriptionHandler descriptionHandler) {
        // The row comes from the isolated selection handler, and the kind of editor follows
        // whichever field the model picks for that row.
        final ManagedObject selectedMo = isolatedSelectionHandler.getLastSelectedMo(EventSummaryType.INSTANCE);
        final Field targetValueField = eventSummaryModel.getTargetValueField(selectedMo);
        editorProvider = new DefaultTypedEditor(moSet, targetValueField, descriptionHandler, isolatedSelectionHandler);

        currentEditor = editorProvider.getEditor();

        // Removes every key listener the typed editor installed, so that Enter is handled only by
        // the listener added below. The removal must run before the addition, or the new listener
        // would be removed too.
        final KeyListener[] registeredKeyStrokes = currentEditor.getKeyListeners();
        for (final KeyListener registeredKeyStroke : registeredKeyStrokes) {
            currentEditor.removeKeyListener(registeredKeyStroke);
        }

        currentEditor.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(final KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    endEdit();
                }
            }
        });
        
        return currentEditor;
    }

    @Override
    public Object getEditorValue() {
        // The edit is ended without dispatching events before the typed editor's value is read.
        endEditWithoutEventDispatching();
        return editorProvider.getValue();
    }

    @Override
    public void updateValue(final MoSet moSet, ManagedObject currentMo, Object value) {
        eventSummaryModel.updateSummaryTypeValue(currentMo, value);
    }

    @Override
    public void editionStopped(Component editor) {
        // The editor is only hidden, and a null editor is ignored.
        if(editor != null) editor.setVisible(false);
    }

    @Override
    protected JComponent getCurrentEditor() {
        return currentEditor;
    }
}

/*
 * Registry of custom editor builders keyed by Field. getEditor builds the editor through the
 * builder registered for the field and subscribes it to the selection handler for the field's
 * object type. Each single selection, or null on clear or multi-object selection, then reaches the
 * editor's select. contains lets callers check first, since getEditor needs a registered builder.
 */
package com.brabetor.gui.mo.panel;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class EditorPanelRepository {
    public abstract static class SpecificEditor extends JPanel {
        public abstract void select(ManagedObject selectedMo);
    }

    public interface EditorPanelBuilder {
        /**
         * Builds an editor that ignores every selection.
         */
        EditorPanelBuilder NULL = (fieldToEdit, selectionHandler, moSet) -> new DoNothingSpecificEditor();

        SpecificEditor getEditor(Field fieldToEdit, MoSelectionHandler selectionHandler, MoSet moSet);

        class DoNothingSpecificEditor extends SpecificEditor {

            @Override
            public void select(ManagedObject selectedMo) {
                //Do nothing
            }
        }
    }

    private final Map<Field, EditorPanelBuilder> editorPanelBuilderByField = new HashMap<>();

    public static EditorPanelRepository init() {
        return new EditorPanelRepository();
    }

    public EditorPanelRepository add(Field field, EditorPanelBuilder editorPanelBuilder) {
        // A second builder for the same field replaces the first.
        editorPanelBuilderByField.put(field, editorPanelBuilder);
        return this;
    }

    boolean contains(Field field) {
        return editorPanelBuilderByField.containsKey(field);
    }

    JComponent getEditor(Field fieldToEdit, MoSelectionHandler selectionHandler, MoSet moSet) {
        final SpecificEditor editor = editorPanelBuilderByField.get(fieldToEdit).getEditor(fieldToEdit, selectionHandler, moSet);
        // Each call registers one more listener with the handler for that type.
        selectionHandler.addListener(fieldToEdit.getObjectType(), new MoSingleSelectionListener() {
            @Override
            public void moSelected(ManagedObject mo) {
                editor.select(mo);
            }
        });
        return editor;
    }
}

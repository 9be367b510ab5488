/*
 * Manages the source-selection combo boxes of the filter panel: one first-source box and one
 * second-source box per field. All of them are built by a JMoEditorFactory over the integer key
 * field and the source filter. The getters turn the current selection into a ManagedObject or into
 * its integer key, and sourceShouldBeSet reports when a visible box still lacks a choice. NULL,
 * the builder's default, makes the lookups yield null or false.
 */
package com.brabetor.gui.mo.filter;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.SelectionChange;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;

public class SourceProvider {

    /**
     * The private constructor leaves keyField, moSet and editorFactory null, so this instance
     * overrides the methods that would use them. Its createFirstSourceComboBox does nothing, so no
     * first-source box is ever created.
     */
    public static final SourceProvider NULL = new SourceProvider() {

        @Override
        public JComboBox createComboBox(Field field) {
            return new JComboBox();
        }

        @Override
        JComboBox getFirstSourceComboBox() {
            return null;
        }

        @Override
        public ManagedObject getFirstSourceMo() {
            return null;
        }

        @Override
        public ManagedObject getSecondSourceMo(Field field) {
            return null;
        }

        @Override
        public Integer getSecondSourceId(Field field) {
            return null;
        }

        @Override
        public void setFirstSource(Integer sourceId) {

        }

        @Override
        public boolean sourceShouldBeSet(Field field) {
            return false;
        }

        @Override
        void createFirstSourceComboBox() {
        }
    };

    private final IntegerField keyField;
    private final MoSet moSet;
    private JComboBox firstSourceComboBox;
    private JMoEditorFactory editorFactory;
    /**
     * Keyed by field; a second createComboBox call for the same field replaces the stored box, and
     * only the latest one is consulted.
     */
    private final Map<Field, JComboBox> secondSourceComboBoxes = new HashMap<>();
    private final MoFilter sourceFilter;

    private SourceProvider() {
        moSet = null;
        keyField = null;
        sourceFilter = MoFilter.ALL;
    }

    public SourceProvider(IntegerField keyField, MoSet moSet, MoSelectionHandler selectionHandler, MoDescriptionHandler moDescriptionHandler, MoFilter sourceFilter) {
        this.keyField = keyField;
        this.moSet = moSet;
        editorFactory = new JMoEditorFactory(moSet, selectionHandler, moDescriptionHandler, false);
        this.sourceFilter = sourceFilter;
    }

    void createFirstSourceComboBox() {
        firstSourceComboBox = createComboBox(sourceFilter);
        firstSourceComboBox.setName("firstSourceComboBox");
    }

    public JComboBox createComboBox(Field field) {
        // The field only names the box and keys the map; the box itself uses the shared source
        // filter like the first-source box.
        JMoComboBox secondSourceComboBox = createComboBox(sourceFilter);
        secondSourceComboBox.setName(field.getName() + "SecondSourceComboBox");
        secondSourceComboBoxes.put(field, secondSourceComboBox);
        return secondSourceComboBox;
    }

    JComboBox getFirstSourceComboBox() {
        return firstSourceComboBox;
    }

    public ManagedObject getFirstSourceMo() {
        // Returns null until createFirstSourceComboBox has run.
        if (firstSourceComboBox != null) {
            return (ManagedObject) firstSourceComboBox.getSelectedItem();
        } else {
            return null;
        }
    }

    public Integer getFirstSourceId() {
        ManagedObject mo = getFirstSourceMo();
        if (mo != null) {
            // Reads the key field of the selected object; for example, a selected source whose key
            // is 7 gives 7, and an empty selection gives null.
            return (Integer) mo.get((Field) keyField);
        } else {
            return null;
        }
    }

    public ManagedObject getSecondSourceMo(Field field) {
        JComboBox comboBox = secondSourceComboBoxes.get(field);
        // A hidden box counts as no selection, so a second source is reported only while its box
        // is visible.
        if (comboBox != null && comboBox.isVisible()) {
            return (ManagedObject) comboBox.getSelectedItem();
        } else {
            return null;
        }
    }

    public Integer getSecondSourceId(Field field) {
        ManagedObject mo = getSecondSourceMo(field);
        if (mo != null) {
            return (Integer) mo.get((Field) keyField);
        } else {
            return null;
        }
    }

    public void setFirstSource(Integer sourceId) {
        // Does nothing until createFirstSourceComboBox has run. Otherwise it finds the object in
        // moSet by a key built from keyField and sourceId and selects it; a null id clears the
        // selection.
        if (firstSourceComboBox != null) {
            if (sourceId != null) {
                Key key = KeyBuilder.init(keyField.getObjectType()).set((Field) keyField, sourceId).getKey();
                ManagedObject sourceMo = moSet.findMo(key);
                firstSourceComboBox.setSelectedItem(sourceMo);
            } else {
                firstSourceComboBox.setSelectedItem(null);
            }
        }
    }

    public boolean sourceShouldBeSet(Field field) {
        // The first box takes priority: if it is visible and empty, the answer is true for any
        // field. Otherwise the answer is true only when this field's second box exists, is visible
        // and has no selection.
        if (firstSourceComboBox != null && firstSourceComboBox.isVisible() && getFirstSourceMo() == null) {
            return true;
        } else {
            JComboBox secondSourceComboBox = secondSourceComboBoxes.get(field);
            return secondSourceComboBox != null && secondSourceComboBox.isVisible() && getSecondSourceMo(field) == null;
        }
    }

    private JMoComboBox createComboBox(MoFilter moFilter) {
        return editorFactory.getSelectionComboBox((Field) keyField, moFilter, false, SelectionChange.NULL);
    }

    /**
     * Unlike the private factory method, this uses MoFilter.ALL with the flag true, and the box is
     * not recorded in secondSourceComboBoxes.
     */
    public JMoComboBox createNullableComboBox() {
        return editorFactory.getSelectionComboBox((Field) keyField, MoFilter.ALL, true, SelectionChange.NULL);
    }
}

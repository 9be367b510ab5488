/*
 * Combo that picks one value from a fixed list for a single field of the selected managed object.
 * The inner Model holds the value list, the selected object and the displayed item. Choosing an
 * item writes it into the MoSet, and MoSet update and reset notifications refresh what is shown.
 * The Renderer formats each raw value by wrapping it in a temporary one-field managed object, so
 * an ordinary MoStringifier can render it. The selection handler drives moSelected; a multiple
 * selection disables the combo.
 */
package com.brabetor.gui.mo.combo;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldValueFunctor;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.listeners.MoResetListener;
import com.brabetor.core.mo.listeners.MoUpdateListener;
import com.brabetor.core.mo.utils.AbstractManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.util.Stringifier;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.mo.AbstractMoComponent;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.gui.mo.utils.JMoComboUtils;
import com.brabetor.gui.mo.utils.MoGuiUtils;

import java.awt.Component;
import java.util.Collection;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

/**
 * This combo box allow to select a particular value onto a field. This combo assumes that field values can be sorted
 * without any information on the selected mo. So this combo cannot display sorted values depending on the selected mo.
 */
public class JMoFieldComboBox extends JComboBox implements MoSelectionListener, AbstractMoComponent {
    private final Model model;
    private final MoSet moSet;

    /**
     * values are the only selectable items. The stringifier must format an object by reading just
     * this field.
     */
    protected JMoFieldComboBox(final Field field,
                               final MoSet moSet,
                               final Object[] values,
                               final MoStringifier stringifier,
                               final MoSelectionHandler selectionHandler) {
        this.moSet = moSet;
        setName(MoGuiUtils.getFieldFullName(field));
        setEnabled(false);
        model = new Model(field, moSet, values);
        setModel(model);
        selectionHandler.addListener(field.getObjectType(), this);

        setRenderer(new Renderer(stringifier, model, field));
    }

    @Override
    public void moSelected(final ManagedObject mo) {
        // Enabled exactly when one object is selected. This combo has no read-only flag.
        setEnabled(mo != null);
        model.setSelectedMo(mo);
    }

    @Override
    public void mosSelected(final ManagedObject[] mos) {
        moSelected(null);
    }

    // Valid only if stringifier does not depend on the value.
    // Otherwise may have troubles with accurate rendering.
    public void resetValues(final Object[] values) {
        model.resetValues(values);
    }

    /**
     * The combo's model. It also listens to the MoSet so that it tracks changes to the selected
     * object's field.
     */
    private class Model extends AbstractListModel implements ComboBoxModel, MoUpdateListener, MoResetListener {
        private Object[] values;
        private final Field field;
        private final MoSet moSet;

        private ManagedObject selectedMo;
        /**
         * Either one of values (by Utils.equals) or null, as enforced by checkSelectedItem.
         */
        private Object selectedItem;

        private Model(final Field field, final MoSet moSet, final Object[] values) {
            this.values = values;
            this.field = field;
            this.moSet = moSet;
            moSet.addUpdateChangeListener(field.getObjectType(), this);
            moSet.addResetChangeListener(field.getObjectType(), this);
        }

        @Override
        public int getSize() {
            return values.length;
        }

        @Override
        public Object getElementAt(final int index) {
            if (index < 0) {
                return null;
            }
            if (index >= getSize()) {
                throw new ArrayIndexOutOfBoundsException(index + " is not within [0, " + getSize() + ']');
            }
            return values[index];
        }

        @Override
        public Object getSelectedItem() {
            return selectedItem;
        }

        /**
         * Reselecting the same object does nothing. Otherwise the old item is cleared before the
         * new object's value is loaded.
         */
        public void setSelectedMo(final ManagedObject mo) {
            if (MoUtils.equals(selectedMo, mo)) {
                return;
            }
            resetInternalComboSelection();
            selectedMo = mo;
            updateDisplayedValue();
        }

        private void resetInternalComboSelection() {
            selectedItem = null;
            // Notifies the outer combo of the cleared item before the new value is shown.
            JMoFieldComboBox.this.selectedItemChanged();
        }

        private void updateDisplayedValue() {
            // The loaded value normally equals the stored one, so the updateMo call inside
            // setSelectedItem writes nothing.
            setSelectedItem(selectedMo == null ? null : selectedMo.get(field));
        }

        @Override
        public void setSelectedItem(final Object item) {
            // An item not in values becomes null. The -1, -1 range signals a change of selection,
            // not of the list.
            selectedItem = checkSelectedItem(item);
            fireContentsChanged(this, -1, -1);
            updateMo();
        }

        /**
         * Linear scan over values, so a null entry matches a null item. Returns null when nothing
         * matches.
         */
        private Object checkSelectedItem(final Object newSelectedItem) {
            for (Object value : values) {
                if (Utils.equals(newSelectedItem, value)) {
                    return newSelectedItem;
                }
            }
            return null;
        }

        /**
         * The write is skipped when the value is unchanged. This breaks the loop moUpdated ->
         * updateDisplayedValue -> setSelectedItem -> updateMo.
         */
        private void updateMo() {
            if (selectedMo == null) {
                return;
            }
            if (Utils.equals(selectedItem, selectedMo.get(field))) {
                return;
            }
            moSet.update(selectedMo.getKey(), field, selectedItem);
        }

        @Override
        public void moUpdated(final ManagedObject mo, final Field field, final Object value) {
            // Acts only on the selected object's own field, then refreshes the item and repaints
            // the whole list.
            if (MoUtils.equals(mo, selectedMo) && field.equals(this.field)) {
                updateDisplayedValue();
                fireContentsChanged(this, 0, getSize());
            }
        }

        @Override
        public void moSetReset(final Collection<ObjectType> modifiedTypes) {
            // A reset that touches the selected object's type drops that object. The display is
            // recomputed either way, which shows null after a drop.
            for (final ObjectType objectType : modifiedTypes) {
                if (selectedMo != null && objectType.equals(selectedMo.getObjectType())) {
                    selectedMo = null;
                }
            }
            updateDisplayedValue();
        }

        void resetValues(final Object[] values) {
            // The item is recomputed without writing, so a value missing from the new list is shown
            // as null and the selected mo keeps its value.
            this.values = values;
            selectedItem = checkSelectedItem(selectedMo == null ? null : selectedMo.get(field));
            // Repaints the whole new list so the rows match the new values.
            fireContentsChanged(this, 0, getSize() - 1);
        }
    }

    /**
     * Renders raw field values as text by passing them through the MoStringifier on TempMO.
     */
    private class Renderer extends DefaultListCellRenderer {
        private final MoStringifier stringifier;
        private final Field targetField;
        /**
         * One shared holder, overwritten before every stringifier call in both the size
         * measurement and the cell rendering.
         */
        private final TempMO tempMo;

        private Renderer(final MoStringifier stringifier, final Model model, final Field field) {
            tempMo = new TempMO();
            this.stringifier = stringifier;
            targetField = field;
            // Preferred size is computed from the text of the model's values, formatted through
            // the same temporary object.
            JMoComboUtils.setPreferredSize(this, model, new Stringifier() {
                @Override
                public String toString(final Object object) {
                    tempMo.setValue(object);
                    return stringifier.toString(tempMo, moSet);
                }

                public String getNonLocalizedPattern() { return ""; }
            });
        }

        @Override
        public Component getListCellRendererComponent(final JList list,
                                                      final Object value,
                                                      final int index,
                                                      final boolean isSelected,
                                                      final boolean cellHasFocus) {
            // The value is put into the holder first; the stringifier then reads it back as the
            // target field.
            tempMo.setValue(value);
            final String description = stringifier.toString(tempMo, moSet);
            return super.getListCellRendererComponent(list, description, index, isSelected, cellHasFocus);
        }

        /**
         * Exposes the single value under targetField only. Reading any other field throws, and the
         * key and field iteration are unsupported.
         */
        private class TempMO extends AbstractManagedObject {
            private Object value;

            public void setValue(final Object value) {
                this.value = value;
            }

            protected Object getUnchecked(final Field field) {
                if (!field.equals(targetField)) {
                    throw new RuntimeException("Unexpected field " + field);
                }
                return value;
            }

            public void applyOnFields(final FieldValueFunctor functor) throws Exception {
                throw new UnsupportedOperationException();
            }

            @Override
            public Key getKey() {
                throw new UnsupportedOperationException();
            }

            @Override
            public ObjectType getObjectType() {
                // Reports the target field's type so the stringifier sees the object type it
                // expects.
                return targetField.getObjectType();
            }
        }
    }
}

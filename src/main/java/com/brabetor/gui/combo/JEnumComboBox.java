/*
 * Builds a combo box from the constants of an enum class. Each constant is wrapped in an
 * EnumElement and kept only when the filter accepts it, and a null-wrapping element can optionally
 * come first. The action listener pushes each selection change to the consumer as the unwrapped
 * value. setSelectedEnum and getSelectedEnum convert between values and the model's elements.
 */
package com.brabetor.gui.combo;

import com.brabetor.gui.mo.combo.enums.EnumElement;
import com.brabetor.gui.mo.combo.enums.EnumFilter;
import com.brabetor.resources.EnumWithResourceKey;

import java.util.function.Consumer;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class JEnumComboBox<T extends EnumWithResourceKey> extends JComboBox {

    private final DefaultComboBoxModel<EnumElement> model;
    /**
     * When true, a null-wrapping element sits at index 0, and setSelectedEnum no longer falls back
     * to index -1 for a value it cannot find.
     */
    private final boolean withNullValue;

    public JEnumComboBox(Class<T> enumClass, boolean withNullValue, EnumFilter enumFilter, Consumer<T> consumer) {
        super(new DefaultComboBoxModel<EnumElement>());
        this.withNullValue = withNullValue;

        model = (DefaultComboBoxModel<EnumElement>) getModel();
        if (withNullValue) {
            model.addElement(new EnumElement(null));
        }

        // enumClass must be an enum type, because getEnumConstants returns null for any other
        // class and the loop would then throw.
        T[] enumConstants = enumClass.getEnumConstants();
        for (T enumConstant : enumConstants) {
            EnumElement enumElement = new EnumElement(enumConstant);
            if (enumFilter.accept(enumElement)) {
                model.addElement(enumElement);
            }
        }
        // Fires on every selection change, including programmatic ones from setSelectedEnum, so
        // the consumer also runs then, unless the selection was cleared.
        addActionListener(e -> {
            // The entry added for withNullValue is itself a non-null element, so choosing it
            // passes null to the consumer.
            EnumElement<T> selectedItem = (EnumElement<T>) getSelectedItem();
            if (selectedItem != null) {
                consumer.accept(selectedItem.getValue());
            }
        });
    }

    private EnumElement getElement(T t) {
        for (int i = 0; i < model.getSize(); i++) {
            EnumElement elementAt = model.getElementAt(i);
            // Identity comparison suffices for enum constants, and a null argument matches the
            // null-wrapping element when present. A value rejected by the filter yields null.
            if (elementAt.getValue() == t) {
                return elementAt;
            }
        }
        return null;
    }

    public void setSelectedEnum(T enumToSelect) {
        EnumElement element = getElement(enumToSelect);
        if (element == null && !withNullValue) {
            setSelectedIndex(-1);
        } else {
            // element is null here only when withNullValue is true and the value is absent, so the
            // selection is cleared through setSelectedItem(null).
            setSelectedItem(element);
        }
    }

    public T getSelectedEnum() {
        EnumElement<T> selectedItem = (EnumElement<T>) getSelectedItem();
        if (selectedItem == null) {
            return null;
        } else {
            return selectedItem.getValue();
        }
    }
}

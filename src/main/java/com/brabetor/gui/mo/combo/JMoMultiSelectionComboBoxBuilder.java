/*
 * Builds the multi-selection combo in a fluent style. init takes the required parts, and the
 * constructor derives the stringifier and comparable provider from the description handler. It
 * also sets a null icon provider, an in-memory container and a listener that does nothing; each
 * setter replaces one of these and returns the builder. get() passes the current values to a new
 * combo on every call. MoContainer decides where checked state lives: in a boolean field on each
 * object written through the MoSet, in a set of keys in memory, or nowhere (NULL).
 */
package com.brabetor.gui.mo.combo;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.gui.mo.IconProvider;
import com.brabetor.gui.mo.model.MoSelectionHandler;

import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Set;

public final class JMoMultiSelectionComboBoxBuilder {
    private final ObjectType objectType;
    private final MoSet moSet;
    private final MoSelectionHandler moSelectionHandler;
    private final MoDescriptionHandler descriptionHandler;
    private MoStringifier moStringifier;
    private MoComparableProvider moComparableProvider;
    private IconProvider iconProvider;
    private MoContainer moContainer;
    /**
     * A no-op by default, so the combo can call it without a null check.
     */
    private ActionListener customActionListener = e -> {
        // do nothing by default
    };

    private JMoMultiSelectionComboBoxBuilder(final ObjectType objectType,
                                             final MoSet moSet,
                                             final MoSelectionHandler moSelectionHandler,
                                             final MoDescriptionHandler descriptionHandler) {
        this.objectType = objectType;
        this.moSet = moSet;
        this.moSelectionHandler = moSelectionHandler;
        this.descriptionHandler = descriptionHandler;
        // Derived once here from the type. A later setter replaces the derived value and does not
        // recompute it.
        this.moStringifier = descriptionHandler.getStringifier(objectType);
        this.moComparableProvider = descriptionHandler.getComparableProvider(objectType);
        this.iconProvider = IconProvider.NULL;
        // get() hands this same instance to every combo built from this builder, so those combos
        // share checked state unless another container is set.
        this.moContainer = new DefaultMoContainer();
    }

    public static JMoMultiSelectionComboBoxBuilder init(final ObjectType objectType,
                                                        final MoSet moSet,
                                                        final MoSelectionHandler moSelectionHandler,
                                                        final MoDescriptionHandler descriptionHandler) {
        return new JMoMultiSelectionComboBoxBuilder(objectType, moSet, moSelectionHandler, descriptionHandler);
    }

    public JMoMultiSelectionComboBoxBuilder setMoStringifier(final MoStringifier moStringifier) {
        this.moStringifier = moStringifier;
        return this;
    }

    public JMoMultiSelectionComboBoxBuilder setMoComparableProvider(final MoComparableProvider moComparableProvider) {
        this.moComparableProvider = moComparableProvider;
        return this;
    }

    public JMoMultiSelectionComboBoxBuilder setIconProvider(final IconProvider iconProvider) {
        this.iconProvider = iconProvider;
        return this;
    }

    /**
     * Binds to the MoSet given at init. Either this or setMoContainer replaces the container, and
     * the last call wins.
     */
    public JMoMultiSelectionComboBoxBuilder setSelectionField(final BooleanField selectionField) {
        this.moContainer = new BooleanFieldMoContainer(selectionField, moSet);
        return this;
    }

    public JMoMultiSelectionComboBoxBuilder setMoContainer(final MoContainer moContainer) {
        this.moContainer = moContainer;
        return this;
    }

    public JMoMultiSelectionComboBoxBuilder setCustomActionListener(final ActionListener customActionListener) {
        this.customActionListener = customActionListener;
        return this;
    }

    /**
     * Creates a new component on each call, using the values set at that moment.
     */
    public JMoMultiSelectionComboBox get() {
        return new JMoMultiSelectionComboBox(objectType, moContainer, moSet, moSelectionHandler, moStringifier, descriptionHandler, moComparableProvider, iconProvider, customActionListener);
    }

    /**
     * Where the combo reads and writes which objects are checked. getItems calls contains, and
     * each toggle calls add or remove.
     */
    public interface MoContainer {
        boolean contains(ManagedObject mo);

        void add(ManagedObject mo);

        void remove(ManagedObject mo);

        /**
         * Reports nothing as checked and drops every change, so a rebuild after a click shows the
         * row unchecked again.
         */
        MoContainer NULL = new MoContainer() {
            @Override
            public boolean contains(final ManagedObject mo) {
                return false;
            }

            @Override
            public void add(final ManagedObject mo) {
                // do nothing
            }

            @Override
            public void remove(final ManagedObject mo) {
                // do nothing
            }
        };
    }

    /**
     * Keeps checked state as a boolean field on each object. Reads come from the object, and
     * writes go through the MoSet by key.
     */
    private static class BooleanFieldMoContainer implements MoContainer {
        private final BooleanField selectionField;
        private final MoSet moSet;

        private BooleanFieldMoContainer(final BooleanField selectionField, final MoSet moSet) {
            this.selectionField = selectionField;
            this.moSet = moSet;
        }

        @Override
        public boolean contains(final ManagedObject mo) {
            if (mo == null) {
                return false;
            }
            // Only TRUE counts as checked; a null or false value counts as unchecked.
            return Boolean.TRUE.equals(mo.get((Field) selectionField));
        }

        @Override
        public void add(final ManagedObject mo) {
            // mo must not be null here, since getKey is called on it. contains, by contrast,
            // guards against null.
            moSet.update(mo.getKey(), (Field) selectionField, true);
        }

        @Override
        public void remove(final ManagedObject mo) {
            moSet.update(mo.getKey(), (Field) selectionField, false);
        }
    }

    /**
     * Keyed by Key rather than by object, so a rebuilt object with an equal key is still found.
     * Adding a key twice has no further effect.
     */
    private static class DefaultMoContainer implements MoContainer {
        private final Set<Key> selectedKeys = new HashSet<>();

        @Override
        public boolean contains(final ManagedObject mo) {
            return selectedKeys.contains(mo.getKey());
        }

        @Override
        public void add(final ManagedObject mo) {
            this.selectedKeys.add(mo.getKey());
        }

        @Override
        public void remove(final ManagedObject mo) {
            this.selectedKeys.remove(mo.getKey());
        }
    }
}

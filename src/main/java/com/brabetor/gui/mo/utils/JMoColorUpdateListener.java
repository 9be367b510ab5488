package com.brabetor.gui.mo.utils;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;

import java.awt.Color;
import java.util.function.Supplier;

import javax.swing.JComponent;

/**
 * Colours the editor of a field after the state of the edited object: a mandatory field left empty,
 * or a value refused by the editor, shows the error colour; a value changed and not yet saved shows
 * the edited colour; anything else the default background of the editor.
 */
public class JMoColorUpdateListener {

    private static final Color ERROR_COLOR = ColorUtils.lighter(Color.RED, 0.3);
    private static final Color EDITED_COLOR = ColorUtils.lighter(Color.YELLOW, 0.3);

    private final Field field;
    private final ReadOnlyMoSet moSet;
    private JComponent component;
    private Supplier<Color> defaultColorProvider;

    private JMoColorUpdateListener(final Field field, final ReadOnlyMoSet moSet) {
        this.field = field;
        this.moSet = moSet;
    }

    public static JMoColorUpdateListener init(final Field field, final ReadOnlyMoSet moSet) {
        return new JMoColorUpdateListener(field, moSet);
    }

    /**
     * The component to colour; its current background is its default colour.
     */
    public JMoColorUpdateListener setComponent(final JComponent component) {
        final Color defaultColor = component.getBackground();
        return setComponent(component, () -> defaultColor);
    }

    /**
     * The component to colour, with the provider of its default colour, asked at each update.
     */
    public JMoColorUpdateListener setComponent(final JComponent component, final Supplier<Color> defaultColorProvider) {
        this.component = component;
        this.defaultColorProvider = defaultColorProvider;
        return this;
    }

    /**
     * Colours the component after the value of the field in the object (no object: default colour).
     */
    public void update(final ManagedObject mo) {
        if (component == null) {
            return;
        }
        Color color = defaultColorProvider.get();
        if (mo != null) {
            if (mo.get(field) == null && !field.isNullAllowed()) {
                color = ERROR_COLOR;
            } else if (mo.getKey() != null && !moSet.isNew(mo.getKey()) && moSet.isUpdated(mo.getKey(), field)) {
                color = EDITED_COLOR;
            }
        }
        setColor(color);
    }

    /**
     * Colours the component as valid (default colour) or not (error colour).
     */
    public void updateStatus(final boolean valid) {
        if (component == null) {
            return;
        }
        setColor(valid ? defaultColorProvider.get() : ERROR_COLOR);
    }

    private void setColor(final Color color) {
        component.setBackground(color);
        component.repaint();
    }
}

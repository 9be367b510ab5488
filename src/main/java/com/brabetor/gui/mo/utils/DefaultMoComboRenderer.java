package com.brabetor.gui.mo.utils;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.gui.mo.model.AbstractMoComboModel;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Renderer of the managed object combos: each object is shown as its stringifier tells it, with the
 * tooltip of the model.
 */
public class DefaultMoComboRenderer extends DefaultListCellRenderer {

    private final AbstractMoComboModel model;
    private final MoSet moSet;
    private final MoStringifier stringifier;

    /**
     * Objects are told with the stringifier of the model.
     */
    public DefaultMoComboRenderer(final AbstractMoComboModel model, final MoSet moSet) {
        this(model, moSet, null);
    }

    /**
     * Objects are told with the given stringifier, or with the one of the model when it is null.
     */
    public DefaultMoComboRenderer(final AbstractMoComboModel model, final MoSet moSet, final MoStringifier stringifier) {
        this.model = model;
        this.moSet = moSet;
        this.stringifier = stringifier;
    }

    public AbstractMoComboModel getModel() {
        return model;
    }

    public MoSet getMoSet() {
        return moSet;
    }

    @Override
    public Component getListCellRendererComponent(final JList list, final Object value, final int index,
                                                  final boolean isSelected, final boolean cellHasFocus) {
        String text = " ";
        String toolTip = null;
        if (value instanceof ManagedObject) {
            final ManagedObject mo = (ManagedObject) value;
            final MoStringifier currentStringifier = stringifier != null ? stringifier : model.getStringifier();
            text = currentStringifier.toString(mo, moSet);
            if (model.getTooltipStringifier() != null) {
                toolTip = model.getTooltipStringifier().toString(mo, moSet);
            }
        } else if (value != null) {
            text = value.toString();
        }
        // An empty text would give the row no height, so a blank is shown instead.
        final Component component = super.getListCellRendererComponent(list,
                text == null || text.isEmpty() ? " " : text, index, isSelected, cellHasFocus);
        setToolTipText(toolTip);
        return component;
    }
}

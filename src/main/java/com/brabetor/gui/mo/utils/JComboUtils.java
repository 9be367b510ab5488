package com.brabetor.gui.mo.utils;

import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.MoStringifierAdapter;
import com.brabetor.core.util.Stringifier;
import com.brabetor.gui.mo.model.AbstractMoComboModel;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Sizing helpers for combos.
 */
public class JComboUtils {

    /**
     * Maximum width that leaves a combo as wide as its widest element.
     */
    public static final int NO_MAXIMUM_WIDTH = Integer.MAX_VALUE;

    /**
     * Room taken by the arrow button and the borders of a combo, beside the text.
     */
    private static final int ARROW_WIDTH = 30;

    /**
     * Height of a combo, as the other fields of the screens.
     */
    private static final int COMBO_HEIGHT = 20;

    private JComboUtils() {
    }

    /**
     * Sizes the combo to its widest element as its renderer draws it, plus the arrow button.
     */
    public static void resize(final JComboBox combo) {
        final ListCellRenderer renderer = combo.getRenderer();
        final JList list = new JList();
        list.setFont(combo.getFont());
        int maxWidth = 0;
        for (int i = 0; i < combo.getItemCount(); i++) {
            final Component component =
                    renderer.getListCellRendererComponent(list, combo.getItemAt(i), i, false, false);
            maxWidth = Math.max(maxWidth, component.getPreferredSize().width);
        }
        setWidth(combo, maxWidth);
    }

    /**
     * Sizes the combo to its widest element as text: managed objects are told through the stringifier
     * of the combo model, read in the given set; other elements through their toString.
     */
    public static void resize(final JComboBox combo, final ReadOnlyMoSet moSet) {
        final Stringifier stringifier;
        if (combo.getModel() instanceof AbstractMoComboModel) {
            stringifier = new MoStringifierAdapter(((AbstractMoComboModel) combo.getModel()).getStringifier(), moSet);
        } else {
            stringifier = Stringifier.TO_STRING;
        }
        setWidth(combo, JMoComboUtils.computeMaxDimension(combo, stringifier).width);
    }

    /**
     * Gives all the combos the width of the widest of them, so that they line up.
     */
    public static void harmonizeComboUI(final JComboBox... combos) {
        int maxWidth = 0;
        for (JComboBox combo : combos) {
            maxWidth = Math.max(maxWidth, combo.getPreferredSize().width);
        }
        for (JComboBox combo : combos) {
            final Dimension size = new Dimension(maxWidth, combo.getPreferredSize().height);
            combo.setMinimumSize(size);
            combo.setPreferredSize(new Dimension(size));
        }
    }

    private static void setWidth(final JComboBox combo, final int textWidth) {
        final Dimension size = new Dimension(textWidth + ARROW_WIDTH, COMBO_HEIGHT);
        combo.setMinimumSize(size);
        combo.setPreferredSize(new Dimension(size));
    }
}

package com.brabetor.gui.mo.utils;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.util.Stringifier;
import com.brabetor.gui.GUIKeySelectionManager;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.model.MoSelectionHandler;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.ListModel;
import javax.swing.UIManager;

/**
 * Sizing and completion helpers for the combos that show managed objects.
 */
public class JMoComboUtils {

    /**
     * Time after which the letters typed in a combo start a new search.
     */
    private static final long COMPLETION_DELAY = 2000;

    private JMoComboUtils() {
    }

    /**
     * Typing in the closed combo selects the first element whose text starts with the letters typed
     * (the letters add up until the user pauses).
     */
    public static void activateCompletion(final JComboBox combo, final MoStringifier stringifier,
                                          final ReadOnlyMoSet moSet) {
        combo.setKeySelectionManager(new GUIKeySelectionManager(
                object -> object == null ? "" : stringifier.toString((ManagedObject) object, moSet),
                COMPLETION_DELAY));
    }

    /**
     * Width of the widest element of the combo as text in the combo's font, and the height of a line
     * of that font.
     */
    public static Dimension computeMaxDimension(final JComboBox combo, final Stringifier stringifier) {
        return computeMaxDimension(combo.getModel(), stringifier, combo.getFontMetrics(combo.getFont()));
    }

    /**
     * Width of the widest element of the model as text in the combo font of the look and feel, and
     * the height of a line of that font.
     */
    public static Dimension computeMaxDimension(final ListModel model, final Stringifier stringifier) {
        Font font = UIManager.getFont("ComboBox.font");
        final JLabel label = new JLabel();
        if (font == null) {
            font = label.getFont();
        }
        return computeMaxDimension(model, stringifier, label.getFontMetrics(font));
    }

    private static Dimension computeMaxDimension(final ListModel model, final Stringifier stringifier,
                                                 final FontMetrics fontMetrics) {
        int maxWidth = 0;
        for (int i = 0; i < model.getSize(); i++) {
            final String text = stringifier.toString(model.getElementAt(i));
            if (text != null) {
                maxWidth = Math.max(maxWidth, fontMetrics.stringWidth(text));
            }
        }
        return new Dimension(maxWidth, fontMetrics.getHeight());
    }

    /**
     * Gives the component (a list cell renderer, a combo) the size of the widest element of the model
     * in its own font, plus its borders.
     */
    public static void setPreferredSize(final JComponent component, final ListModel model,
                                        final Stringifier stringifier) {
        final Dimension dimension =
                computeMaxDimension(model, stringifier, component.getFontMetrics(component.getFont()));
        final Insets insets = component.getInsets();
        component.setPreferredSize(new Dimension(dimension.width + insets.left + insets.right,
                dimension.height + insets.top + insets.bottom));
    }

    /**
     * Shows in the combo the object last selected for the type in the selection handler, then sizes
     * the combo to its new content.
     */
    public static void refreshAndResizeCombo(final ObjectType objectType, final JMoComboBox combo,
                                             final MoSelectionHandler selectionHandler) {
        final ManagedObject selectedMo = selectionHandler.getLastSelectedMo(objectType);
        if (selectedMo != null && !selectedMo.equals(combo.getSelectedItem())) {
            combo.setSelectedItem(selectedMo);
        }
        combo.resize();
        combo.revalidate();
        combo.repaint();
    }

    /**
     * As {@link #refreshAndResizeCombo(ObjectType, JMoComboBox, MoSelectionHandler)}, for a
     * filterable combo, whose content is reloaded first.
     */
    public static void refreshAndResizeFilteredCombo(final ObjectType objectType, final JMoFilterableCombo combo,
                                                     final MoSelectionHandler selectionHandler) {
        combo.refresh();
        final ManagedObject selectedMo = selectionHandler.getLastSelectedMo(objectType);
        if (selectedMo != null && !selectedMo.equals(combo.getSelectedItem())) {
            combo.setSelectedItem(selectedMo);
        }
        combo.resize();
        combo.revalidate();
        combo.repaint();
    }
}

package com.brabetor.gui.mo.utils;

import com.brabetor.gui.GUIUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

/**
 * Sizing and enabling helpers shared by the screens.
 */
public class JComponentUtils {

    /**
     * The largest size a screen may take: the usable screen area (without task bars), or 1024 x 768
     * when there is no screen.
     */
    public static final Dimension MAX_DIMENSION = computeMaxDimension();

    /**
     * Size of the small icon buttons placed beside a field (same height as the fields).
     */
    public static final Dimension PREFERRED_BUTTON_SIZE = new Dimension(20, 20);

    /**
     * Size given to the icon buttons made through the button builders.
     */
    public static final Dimension BUTTON_DIMENSION = new Dimension(20, 20);

    /**
     * Client property that keeps a label out of {@link #resizeAllPanelLabels(Container)}.
     */
    private static final String NO_RESIZE_PROPERTY = "JComponentUtils.noResize";

    private JComponentUtils() {
    }

    private static Dimension computeMaxDimension() {
        if (GraphicsEnvironment.isHeadless()) {
            return new Dimension(1024, 768);
        }
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds().getSize();
    }

    /**
     * Gives the component a fixed size: minimum, preferred and maximum sizes all take a copy of the
     * dimension, so later changes to the given dimension do not change the component.
     */
    public static void resizeComponent(final Component component, final Dimension dimension) {
        component.setMinimumSize(new Dimension(dimension));
        component.setPreferredSize(new Dimension(dimension));
        component.setMaximumSize(new Dimension(dimension));
    }

    /**
     * Sizes an icon button to {@link #BUTTON_DIMENSION}, with no margin around its icon.
     */
    public static void resizeButton(final AbstractButton button) {
        button.setMargin(new Insets(0, 0, 0, 0));
        resizeComponent(button, BUTTON_DIMENSION);
    }

    /**
     * Removes the border and the painted background of a button, so that only its icon shows.
     */
    public static void clearButtonBorder(final AbstractButton button) {
        button.setBorder(BorderFactory.createEmptyBorder());
        button.setBorderPainted(false);
        button.setContentAreaFilled(false);
        button.setFocusPainted(false);
    }

    /**
     * Enables or disables the container and every component inside it, at any depth.
     */
    public static void enableAllComponents(final boolean enable, final Container container) {
        container.setEnabled(enable);
        for (Component component : container.getComponents()) {
            if (component instanceof Container) {
                enableAllComponents(enable, (Container) component);
            } else {
                component.setEnabled(enable);
            }
        }
    }

    /**
     * The frame that owns the component, or the shared root frame when the component is not (yet)
     * in a frame.
     */
    public static Frame getParentFrameForComponent(final Component component) {
        return GUIUtils.getRootFrameForComponent(component);
    }

    /**
     * Shows an internal frame in front of the others: made visible, de-iconified and selected.
     */
    public static void showFrame(final JInternalFrame frame) {
        frame.setVisible(true);
        try {
            if (frame.isIcon()) {
                frame.setIcon(false);
            }
            frame.setSelected(true);
        } catch (PropertyVetoException e) {
            // The frame refuses the change: it is left as it is, only brought to the front.
        }
        frame.toFront();
    }

    /**
     * The size the component needs to show the text in its own font, borders included.
     */
    public static Dimension getComponentSize(final JComponent component, final String text) {
        final FontMetrics fontMetrics = component.getFontMetrics(component.getFont());
        final Insets insets = component.getInsets();
        final int width = fontMetrics.stringWidth(text) + insets.left + insets.right;
        final int height = fontMetrics.getHeight() + insets.top + insets.bottom;
        return new Dimension(width, height);
    }

    /**
     * Gives the label the width the given text would take in it, so that labels sized on the same
     * text line up.
     */
    public static void resizeLabel(final JLabel label, final String text) {
        final Dimension textSize = getComponentSize(label, text);
        final Dimension size = new Dimension(Math.max(textSize.width, label.getPreferredSize().width),
                label.getPreferredSize().height);
        label.setMinimumSize(size);
        label.setPreferredSize(new Dimension(size));
    }

    /**
     * Keeps the label at its own size when the labels of its panel are resized.
     */
    public static void disableResize(final JComponent component) {
        component.putClientProperty(NO_RESIZE_PROPERTY, Boolean.TRUE);
    }

    /**
     * Gives every label of the panel, at any depth, the width of the widest one, so that the fields
     * after them line up. Labels marked by {@link #disableResize(JComponent)} are left alone.
     */
    public static void resizeAllPanelLabels(final Container panel) {
        resizeAllPanelLabels(panel, new String[0]);
    }

    /**
     * As {@link #resizeAllPanelLabels(Container)}, also leaving alone the labels whose name is one of
     * the given names.
     */
    public static void resizeAllPanelLabels(final Container panel, final String[] excludedLabelNames) {
        final List<String> excludedNames = Arrays.asList(excludedLabelNames);
        final List<JLabel> labels = new ArrayList<>();
        collectLabels(panel, excludedNames, labels);

        int maxWidth = 0;
        for (JLabel label : labels) {
            maxWidth = Math.max(maxWidth, label.getPreferredSize().width);
        }
        for (JLabel label : labels) {
            final Dimension size = new Dimension(maxWidth, label.getPreferredSize().height);
            label.setMinimumSize(size);
            label.setPreferredSize(new Dimension(size));
        }
    }

    private static void collectLabels(final Container container, final List<String> excludedNames,
                                      final List<JLabel> labels) {
        for (Component component : container.getComponents()) {
            if (component instanceof JLabel) {
                final JLabel label = (JLabel) component;
                if (!Boolean.TRUE.equals(label.getClientProperty(NO_RESIZE_PROPERTY))
                        && !excludedNames.contains(label.getName())) {
                    labels.add(label);
                }
            } else if (component instanceof Container) {
                collectLabels((Container) component, excludedNames, labels);
            }
        }
    }

    /**
     * A separator for the tool bar, laid out across the bar's orientation.
     */
    public static JComponent createToolbarSeparator(final JToolBar toolBar) {
        final JToolBar.Separator separator = new JToolBar.Separator();
        separator.setOrientation(toolBar.getOrientation() == SwingConstants.HORIZONTAL
                ? SwingConstants.VERTICAL : SwingConstants.HORIZONTAL);
        return separator;
    }
}

package com.brabetor.gui.mo.utils;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.UIManager;

/**
 * Colours of the cells of a table (or of another component), taken from the component (so from the current look and feel), with
 * the colours that mark objects in error, in warning, and new or edited objects.
 */
public class ColorComponentProvider {

    private static final Color ERROR_BG_COLOR = ColorUtils.lighter(Color.RED, 0.3);
    private static final Color WARNING_BG_COLOR = ColorUtils.lighter(Color.ORANGE, 0.4);
    private static final Color NEW_MO_BG_COLOR = ColorUtils.lighter(Color.YELLOW, 0.3);

    private final Color defaultBgColor;
    private final Color defaultFgColor;
    private final Color selectedBgColor;
    private final Color selectedFgColor;
    private final boolean differentiateEditedObject;

    private ColorComponentProvider(final JComponent component, final boolean differentiateEditedObject) {
        this.defaultBgColor = component.getBackground();
        this.defaultFgColor = component.getForeground();
        if (component instanceof JTable) {
            this.selectedBgColor = ((JTable) component).getSelectionBackground();
            this.selectedFgColor = ((JTable) component).getSelectionForeground();
        } else {
            // Other components take the selection colours of the tables of the look and feel.
            this.selectedBgColor = UIManager.getColor("Table.selectionBackground");
            this.selectedFgColor = UIManager.getColor("Table.selectionForeground");
        }
        this.differentiateEditedObject = differentiateEditedObject;
    }

    /**
     * Colours of the component (a table, a combo...); new and edited objects get their own
     * background.
     */
    public static ColorComponentProvider init(final JComponent component) {
        return init(component, true);
    }

    /**
     * Colours of the component; new and edited objects get their own background only when
     * differentiateEditedObject is set, else the default one.
     */
    public static ColorComponentProvider init(final JComponent component, final boolean differentiateEditedObject) {
        return new ColorComponentProvider(component, differentiateEditedObject);
    }

    public Color getDefaultBgColor() {
        return defaultBgColor;
    }

    public Color getDefaultFgColor() {
        return defaultFgColor;
    }

    public Color getSelectedBgColor() {
        return selectedBgColor;
    }

    public Color getSelectedFgColor() {
        return selectedFgColor;
    }

    public Color getErrorBgColor() {
        return ERROR_BG_COLOR;
    }

    /**
     * The error colour darkened, so that a selected row in error stays apart from the others.
     */
    public Color getSelectedErrorBgColor() {
        return ERROR_BG_COLOR.darker();
    }

    public Color getWarningBgColor() {
        return WARNING_BG_COLOR;
    }

    public Color getNewMoBackground() {
        return differentiateEditedObject ? NEW_MO_BG_COLOR : defaultBgColor;
    }

    public Color getSelectedNewMoBgColor() {
        return differentiateEditedObject ? NEW_MO_BG_COLOR.darker() : selectedBgColor;
    }
}

package com.brabetor.gui.mo.utils;

import java.awt.Color;

import javax.swing.JTable;

/**
 * Colours of the cells of a table, taken from the table (so from the current look and feel), with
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

    private ColorComponentProvider(final JTable table, final boolean differentiateEditedObject) {
        this.defaultBgColor = table.getBackground();
        this.defaultFgColor = table.getForeground();
        this.selectedBgColor = table.getSelectionBackground();
        this.selectedFgColor = table.getSelectionForeground();
        this.differentiateEditedObject = differentiateEditedObject;
    }

    /**
     * Colours of the table; new and edited objects get their own background.
     */
    public static ColorComponentProvider init(final JTable table) {
        return init(table, true);
    }

    /**
     * Colours of the table; new and edited objects get their own background only when
     * differentiateEditedObject is set, else the default one.
     */
    public static ColorComponentProvider init(final JTable table, final boolean differentiateEditedObject) {
        return new ColorComponentProvider(table, differentiateEditedObject);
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

package com.brabetor.gui.mo.utils;

import java.awt.Color;

/**
 * Colours shared by the screens, and helpers to derive colours.
 */
public class ColorUtils {

    public static final Color RED = new Color(220, 50, 50);
    public static final Color GREEN = new Color(60, 170, 60);
    public static final Color BLUE = new Color(60, 100, 200);
    public static final Color MAGENTA = new Color(200, 50, 200);

    /**
     * Background of the buttons that act on a portfolio share.
     */
    public static final Color SHARE = new Color(255, 230, 180);

    /**
     * Share of the original colour kept by {@link #lighter(Color)}.
     */
    private static final double DEFAULT_RATIO = 0.5;

    private ColorUtils() {
    }

    /**
     * The colour mixed half and half with white.
     */
    public static Color lighter(final Color color) {
        return lighter(color, DEFAULT_RATIO);
    }

    /**
     * The colour mixed with white: ratio is the share of the original colour that is kept (1 gives
     * the colour itself, 0 gives white). The alpha is kept.
     */
    public static Color lighter(final Color color, final double ratio) {
        return new Color(lighterComponent(color.getRed(), ratio), lighterComponent(color.getGreen(), ratio),
                lighterComponent(color.getBlue(), ratio), color.getAlpha());
    }

    private static int lighterComponent(final int value, final double ratio) {
        return getColorValue((int) Math.round(255 - (255 - value) * ratio));
    }

    /**
     * The value brought into the 0..255 range of a colour component.
     */
    public static int getColorValue(final int value) {
        return Math.max(0, Math.min(255, value));
    }

    /**
     * The colour as six hexadecimal digits, RRGGBB (for example "FF0000" for red).
     */
    public static String getColorDescription(final Color color) {
        return String.format("%02X%02X%02X", color.getRed(), color.getGreen(), color.getBlue());
    }
}

/*
 * Holds a fixed palette of five java.awt.Color constants built from RGB values, public and static
 * so any client code can share the same shades.
 */
package com.brabetor.client.utils.colors;

import java.awt.Color;

public class TaskColors {

    public static final Color CUSTOMISED_DARKER_GREEN = new Color(35, 120, 25);
    public static final Color CUSTOMISED_GREEN = new Color(86, 216, 67);
    public static final Color CUSTOMISED_ORANGE = new Color(254, 113, 52);
    public static final Color CUSTOMISED_RED = new Color(254, 20, 20);
    public static final Color CUSTOMISED_PURPLE = new Color(190, 0, 190);

}

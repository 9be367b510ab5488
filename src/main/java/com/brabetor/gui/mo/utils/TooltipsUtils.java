/*
 * Shows denied access in a tooltip with a lighter red background and black text. Allowed access
 * leaves the colours unchanged, so a reused tooltip keeps any earlier red.
 */
package com.brabetor.gui.mo.utils;

import com.brabetor.core.rights.Access;

import java.awt.Color;

import javax.swing.JToolTip;

public class TooltipsUtils {
    public static void updateColors(JToolTip toolTip, Access access) {
	updateColors(toolTip, access.isAllowed());
    }

    public static void updateColors(JToolTip toolTip, boolean isAllowed) {
	if (!isAllowed) {
	    toolTip.setBackground(ColorUtils.lighter(Color.RED));
	    toolTip.setForeground(Color.BLACK);
	}
    }

}

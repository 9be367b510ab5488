/*
 * Adds hover balloons to a component: after the mouse rests on it, the provider's content appears
 * and closes after the provider's time.
 */
package com.brabetor.gui.tip;

import javax.swing.JComponent;

public class BalloonTipUtils {

    public static void attachTooltipToComponent(final JComponent jComponent, final BalloonContentComponentProvider balloonContentComponentProvider) {
        jComponent.addMouseListener(
                new BalloonTipMouseAdapter(balloonContentComponentProvider)
        );
    }
}

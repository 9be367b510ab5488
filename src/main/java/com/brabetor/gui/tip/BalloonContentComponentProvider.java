/*
 * Supplies a balloon's content component and the time before it auto-closes.
 */
package com.brabetor.gui.tip;

import javax.swing.JComponent;

public interface BalloonContentComponentProvider {

    JComponent getContentComponent();

    Time getTime();
}

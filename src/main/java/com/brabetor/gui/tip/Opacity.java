/*
 * Opacity values passed to BalloonTip.setOpacity, from 0 transparent to 1 opaque.
 */
package com.brabetor.gui.tip;

public enum  Opacity {

    NONE (0.0f),
    MIDDLE(0.5f),
    FULL (1.0f);

    final float value;

    Opacity(float value) {
        this.value = value;
    }
}

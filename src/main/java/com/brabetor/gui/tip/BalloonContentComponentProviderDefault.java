/*
 * Leaves the content abstract and gives every subclass a default auto-close time of two seconds.
 */
package com.brabetor.gui.tip;

import static com.brabetor.gui.tip.Time.SECONDS_2;

public abstract class BalloonContentComponentProviderDefault implements BalloonContentComponentProvider {

    @Override
    public Time getTime() {
        return SECONDS_2;
    }
}

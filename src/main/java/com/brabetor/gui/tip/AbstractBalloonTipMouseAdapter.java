/*
 * Delays the creation of a balloon after the mouse enters a component. mouseEntered starts a
 * one-shot Swing timer whose action calls the subclass hook, and mouseExited stops that timer if
 * it has not fired yet, so a quick pass over the component shows nothing. The subclass hook must
 * both build and show the balloon.
 */
package com.brabetor.gui.tip;

import static com.brabetor.gui.tip.Time.MILLIS_400;
import static com.brabetor.gui.tip.Time.NO;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Timer;

public abstract class AbstractBalloonTipMouseAdapter extends MouseAdapter {

    private Timer beforeShowTimer;
    private final Time beforeShowTime;

    /**
     * It is responsible for creating and starting the balloon tip
     */
    protected abstract void getBalloonTipBuilder(MouseEvent event);

    protected AbstractBalloonTipMouseAdapter(final Time beforeShowTime) {
        this.beforeShowTime = beforeShowTime;
    }

    protected AbstractBalloonTipMouseAdapter() {
        this(MILLIS_400);
    }


    @Override
    public void mouseEntered(MouseEvent event) {
        beforeShowTimer = new Timer(getBeforeShowTime(), e -> getBalloonTipBuilder(event));
        beforeShowTimer.setRepeats(false);
        beforeShowTimer.start();
    }

    private int getBeforeShowTime() {
        String systPropertyDisableUISpec = System.getProperty("disableUiSpec");

        // If the property is unset or "true", the configured delay is used (400 ms by default).
        // Any other value, such as "false", selects NO, so the timer fires at once.
        boolean uiSpecIsDisabled = systPropertyDisableUISpec == null || "true".equals(systPropertyDisableUISpec);

        return (uiSpecIsDisabled ? beforeShowTime : NO).time;
    }

    @Override
    public void mouseExited(MouseEvent e) {
        if (beforeShowTimer == null)
            return;

        if (beforeShowTimer.isRunning())
            beforeShowTimer.stop();
    }
}

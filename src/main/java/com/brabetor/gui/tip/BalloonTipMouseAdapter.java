/*
 * Builds a content-selectable balloon once the default 400 ms hover delay has passed. The provider
 * supplies both the content and the auto-close time.
 */
package com.brabetor.gui.tip;

import java.awt.event.MouseEvent;

import javax.swing.JComponent;

class BalloonTipMouseAdapter extends AbstractBalloonTipMouseAdapter {

    private final BalloonContentComponentProvider balloonContentComponentProvider;

    BalloonTipMouseAdapter(final BalloonContentComponentProvider balloonContentComponentProvider) {
        this.balloonContentComponentProvider = balloonContentComponentProvider;
    }


    @Override
    protected void getBalloonTipBuilder(MouseEvent event) {
        // The event source is cast, so this adapter must be registered on a JComponent. The
        // provider is asked again on each show, so it may return fresh content each time.
        BalloonTipBuilder.init((JComponent) event.getSource())
                .withContentComponent(balloonContentComponentProvider.getContentComponent())
                .setTimer(balloonContentComponentProvider.getTime().time, BalloonTipBuilder.AutoCloseCallback.NULL)
                .withContentSelection()
                .buildAndAttachBalloon();
    }
}

/*
 * Collects balloon settings through chained calls after init, then builds a balloontip BalloonTip
 * attached to one Swing component. The build methods read the accumulated fields only once, at
 * build time. Every balloon from buildAndAttachBalloon registers a CloseListener on the attached
 * component, which hides it when the component's "ancestor" property changes. With content
 * selection, a one-shot timer hides the balloon after the configured delay unless the mouse is
 * over it, and moving out of it hides it at once. With fading, clicks on the attached button fade
 * the balloon in and out by turns.
 */
package com.brabetor.gui.tip;

import static com.brabetor.gui.tip.Time.MILLIS_500;
import static com.brabetor.gui.tip.Time.SECONDS_2;
import static com.brabetor.gui.tip.Time.SECONDS_3;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.Timer;

import net.java.balloontip.BalloonTip;
import net.java.balloontip.BalloonTip.AttachLocation;
import net.java.balloontip.BalloonTip.Orientation;
import net.java.balloontip.positioners.BasicBalloonTipPositioner;
import net.java.balloontip.styles.BalloonTipStyle;
import net.java.balloontip.styles.ModernBalloonStyle;
import net.java.balloontip.utils.FadingUtils;
import net.java.balloontip.utils.ToolTipUtils;

public class BalloonTipBuilder {

    /**
     * Called only when the auto-close timer of a content-selectable balloon hides it; NULL does
     * nothing.
     */
    public interface AutoCloseCallback {
        void balloonClosed();

        AutoCloseCallback NULL = () -> {};
    }

    private static final Color BACKGROUND_COLOR = new Color(227, 249, 233);

    /**
     * Rounded balloon whose top and bottom fill are the same light green, so it shows no gradient,
     * with a black border.
     */
    private static final BalloonTipStyle MODERN = new ModernBalloonStyle(5, 5, BACKGROUND_COLOR, BACKGROUND_COLOR, Color.BLACK);

    private static final int HORIZONTAL_OFFSET = 15;
    private static final int VERTICAL_OFFSET = 10;
    /**
     * Passed to FadingUtils as the refresh rate of the fade animation.
     */
    private static final int REFRESH_RATE = 24;

    private Opacity opacity = Opacity.FULL;
    private BalloonTipStyle style = MODERN;
    private Orientation orientation = Orientation.LEFT_ABOVE;
    private AttachLocation attachmentLocation = AttachLocation.ALIGNED;
    private final boolean permanentClose = false;
    private boolean withFadeEffect = false;
    private boolean withCloseButton = false;

    private final JComponent attachedComponent;
    private JComponent contentComponent;
    private boolean withContentSelection = false;
    private Point locationPoint;
    /**
     * Auto-close delay in milliseconds; only addTimer reads it, so it has no effect without
     * withContentSelection.
     */
    private int timer = SECONDS_2.time;
    private AutoCloseCallback autoCloseCallback = AutoCloseCallback.NULL;
    /**
     * CloseListener of the latest build; the auto-close and mouse-exit handlers unregister it once
     * they have hidden the balloon themselves.
     */
    private CloseListener listener;

    public static BalloonTipBuilder init(JComponent parentComponent) {
        return new BalloonTipBuilder(parentComponent);
    }

    private BalloonTipBuilder(JComponent attachedComponent) {
        this.attachedComponent = attachedComponent;
    }

    public BalloonTipBuilder withContentComponent(JComponent contentComponent) {
        this.contentComponent = contentComponent;
        return this;
    }

    public BalloonTipBuilder withOrientation(Orientation orientation) {
        this.orientation = orientation;
        return this;
    }

    public BalloonTipBuilder withOpacity(Opacity opacity) {
        this.opacity = opacity;
        return this;
    }

    public BalloonTipBuilder withStyle(BalloonTipStyle style) {
        this.style = style;
        return this;
    }

    public BalloonTipBuilder withAttachmentLocation(AttachLocation attachmentLocation) {
        this.attachmentLocation = attachmentLocation;
        return this;
    }

    public BalloonTipBuilder withEffectFading() {
        withFadeEffect = true;
        return this;
    }

    public BalloonTipBuilder withCloseButton() {
        withCloseButton = true;
        return this;
    }

    public BalloonTipBuilder withLocationPoint(Point locationPoint) {
        this.locationPoint = locationPoint;
        return this;
    }

    public BalloonTipBuilder withContentSelection() {
        withContentSelection = true;
        return this;
    }

    /**
     * Sets both the delay and the callback; both apply only together with withContentSelection.
     */
    public BalloonTipBuilder setTimer(final int timer, final AutoCloseCallback autoCloseCallback) {
        this.timer = timer;
        this.autoCloseCallback = autoCloseCallback;
        return this;
    }

    /**
     * With no location point, the library positions the balloon from the orientation, the attach
     * location and the offsets, and adds a close button if one was requested. With a point, the
     * custom positioner is used and those settings are ignored.
     */
    public BalloonTip buildAndAttachBalloon() {
        final BalloonTip balloonTip;

        if (locationPoint == null) {
            balloonTip = new BalloonTip(attachedComponent, contentComponent, style, orientation, attachmentLocation, HORIZONTAL_OFFSET, VERTICAL_OFFSET, withCloseButton);
        } else {
            balloonTip = new BalloonTip(attachedComponent, contentComponent, style, new MyBasicBalloonTipPositioner(locationPoint), null);
        }

        balloonTip.addDefaultMouseListener(false);
        balloonTip.setOpacity(opacity.value);

        listener = new CloseListener(balloonTip, attachedComponent);
        attachedComponent.addPropertyChangeListener(listener);

        // The cast requires the attached component to be a JButton; any other component throws
        // ClassCastException here.
        if (withFadeEffect)
            addFadeEffect(((JButton) attachedComponent), balloonTip);

        if (withContentSelection)
            addTimer(balloonTip);

        balloonTip.setName("balloon");

        return balloonTip;
    }


    /**
     * Starts the auto-close countdown as soon as the balloon is built.
     */
    private void addTimer(BalloonTip balloonTip) {
        final Timer showTimer = new Timer(timer, e -> {
            balloonTip.setVisible(false);
            attachedComponent.removePropertyChangeListener(listener);
            autoCloseCallback.balloonClosed();
        });
        showTimer.setRepeats(false);
        showTimer.start();

        balloonTip.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                // Hovering the balloon cancels auto-close for good; from then on only mouse exit
                // or the ancestor listener hides it.
                if (showTimer.isRunning()) {
                    showTimer.stop();
                }
            }

            @Override
            public void mouseExited(MouseEvent e) {
                // mouseExited also fires when the pointer moves onto a child of the balloon. The
                // event point and the child bounds are both in balloon coordinates, so a hit on a
                // child means the pointer is still inside and the balloon stays.
                Point eventPoint = e.getPoint();
                if (!pointIsInsideChildComponent(balloonTip, eventPoint)) {
                    if (showTimer.isRunning()) {
                        showTimer.stop();
                    }

                    // Closing by mouse exit does not call the auto-close callback.
                    balloonTip.setVisible(false);
                    attachedComponent.removePropertyChangeListener(listener);
                }
            }

            private boolean pointIsInsideChildComponent(Container parent, Point p) {
                Component[] childComponents = parent.getComponents();
                for (Component childComponent : childComponents) {
                    if (childComponent.getBounds().contains(p))
                        return true;
                }

                return false;
            }
        });
    }

    /**
     * Converts the balloon into a tooltip that appears after 500 ms and stays for 3 s. It uses no
     * location point, fading, content selection or close listener.
     */
    BalloonTip buildBalloonAsTooltip() {
        final BalloonTip balloon = new BalloonTip(attachedComponent, contentComponent, style, orientation,
                attachmentLocation, HORIZONTAL_OFFSET, VERTICAL_OFFSET, withCloseButton);

        balloon.addDefaultMouseListener(false);
        ToolTipUtils.balloonToToolTip(balloon, MILLIS_500.time, SECONDS_3.time);
        balloon.setOpacity(opacity.value);
        balloon.setName("balloon");

        return balloon;
    }

    /**
     * Each click disables the button until the fade ends, so clicks cannot overlap. onStop then
     * flips isShown and enables the button again. The first click fades in, the second fades out,
     * and so on.
     */
    private void addFadeEffect(JButton parentComponent, BalloonTip balloon) {
        parentComponent.addActionListener(new ActionListener() {
            private boolean isShown = false;
            private final ActionListener onStop = e -> {
                isShown = !isShown;
                parentComponent.setEnabled(true);
            };

            @Override
            public void actionPerformed(ActionEvent e) {
                parentComponent.setEnabled(false);
                if (isShown) {
                    FadingUtils.fadeOutBalloon(balloon, onStop, MILLIS_500.time, REFRESH_RATE);
                } else {
                    FadingUtils.fadeInBalloon(balloon, onStop, MILLIS_500.time, REFRESH_RATE);
                }
            }
        });
    }

    /**
     * Puts the balloon's bottom-left corner at the given point and ignores the attached
     * component's rectangle. Example: with point (100, 200) and a preferred height of 40, the
     * bounds start at (100, 160).
     */
    private static class MyBasicBalloonTipPositioner extends BasicBalloonTipPositioner {
        private final Point point;

        private MyBasicBalloonTipPositioner(Point point) {
            super(VERTICAL_OFFSET, HORIZONTAL_OFFSET);
            this.point = point;
        }

        @Override
        public void determineAndSetLocation(Rectangle attached) {
            int width = balloonTip.getPreferredSize().width;
            int height = balloonTip.getPreferredSize().height;
            balloonTip.setBounds(point.x, point.y - height, width, height);
        }

        @Override
        protected void determineLocation(Rectangle attached) {
            // The same place as determineAndSetLocation: the balloon sits above the point.
            x = point.x;
            y = point.y - balloonTip.getPreferredSize().height;
        }

    }

    /**
     * Swing fires "ancestor" on a JComponent when it is added to or removed from a container. The
     * listener then hides the balloon and unregisters itself, so it acts only once.
     */
    private static class CloseListener implements PropertyChangeListener {

        private final BalloonTip balloonTip;
        private final JComponent attachedComponent;

        private CloseListener(BalloonTip balloonTip, JComponent attachedComponent) {
            this.balloonTip = balloonTip;
            this.attachedComponent = attachedComponent;
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if ("ancestor".equals(evt.getPropertyName())) {
                balloonTip.setVisible(false);
                attachedComponent.removePropertyChangeListener(this);
            }

        }
    }
}

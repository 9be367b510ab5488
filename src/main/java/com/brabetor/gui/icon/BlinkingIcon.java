/*
 * Label that rotates a selected in-progress image, blinks between an image and a greyed copy of
 * the first in-progress image, or shows that grey copy when idle. A background thread toggles the
 * blink phase, advances the angle and repaints. It sleeps deltaTime while rotating and delay
 * otherwise. Normally the start methods launch a thread when neither mode was active, and it ends
 * once both flags are cleared. In one-thread mode a single thread starts at construction and loops
 * until its Stopper says to stop.
 */
package com.brabetor.gui.icon;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.gui.task.Stopper;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;

import javax.swing.GrayFilter;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class BlinkingIcon extends JLabel  {
    private final CompositeIcon icon;
    /**
     * Degrees added to theta each step.
     */
    private final int deltaTheta;
    /**
     * Sleep in milliseconds between steps while rotating.
     */
    private final int deltaTime;
    /**
     * Sleep in milliseconds between steps when not rotating, which sets the blink period.
     */
    private final int delay;
    /**
     * When set, the thread does not depend on the blink and rotation flags and ends only through
     * the stopper.
     */
    private final boolean oneThreadOnly;
    private final Stopper stopper;

    /**
     * Blink phase: 0 paints the blinking icon, 1 the grey copy.
     */
    private volatile int index = 0;
    private volatile int theta = 0;
    private volatile boolean isBlinking = false;
    private volatile boolean isRotating = false;
    /**
     * Only the thread stored here keeps looping; launching another makes the previous one exit on
     * its next check.
     */
    private volatile Thread animationThread;

    private BlinkingIcon(ImageIcon[] inProgressIcons, ImageIcon blinkingIcon, String name, int deltaTheta, int deltaTime, int delay, boolean oneThreadOnly, Stopper stopper) {
        this.stopper = stopper;
        if (inProgressIcons==null || inProgressIcons.length==0 || blinkingIcon==null) throw new InvalidCodeException("No Image for Blinking icon");
        icon = new CompositeIcon(inProgressIcons, blinkingIcon);
        if (name!=null) setName(name);
        this.deltaTheta = deltaTheta;
        this.deltaTime = deltaTime;
        this.delay = delay;
        setIcon(icon);
        this.oneThreadOnly = oneThreadOnly;
        // In one-thread mode the thread starts here, and the start methods never launch another.
        if (oneThreadOnly) launchAnimation();
    }

    private void launchAnimation(){
        final Thread thread = new Thread(() -> {
            try {
                while ((isBlinking || isRotating || oneThreadOnly) && Thread.currentThread() == animationThread) {
                    // Returning here still runs finished() in the finally block.
                    if (stopper.shouldStop()) return;
                    index = ++index % 2;
                    // Advances even when only blinking: with deltaTheta 5 it goes 0, 5, …, 355, 0.
                    theta = (theta + deltaTheta) % 360;
                    try {
                        if (isRotating) Thread.sleep(deltaTime);
                        else Thread.sleep(delay);
                    } catch (InterruptedException e) { }
                    repaint();
                }
            } finally {
                // Runs however the thread ends: stop request, flags cleared, or replacement by a
                // newer thread.
                stopper.finished();
            }
        });
        thread.setPriority(Thread.MAX_PRIORITY);
        animationThread = thread;
        thread.start();
    }

    public void startBlinking() {
        setIcon(icon);
        isBlinking = true;
        // A thread is already looping when rotation is on or in one-thread mode; otherwise one is
        // started.
        if (!isRotating && !oneThreadOnly) launchAnimation();
        repaint();
    }

    public void stopBlinking() {
        setIcon(icon);
        isBlinking=false;
        repaint();
    }

    public void startRotation(int selectedInProgressIcon) {
        icon.changeInProgressIconIndex(selectedInProgressIcon);
        setIcon(icon);
        isRotating = true;
        // Mirrors startBlinking: a running blink or one-thread loop is reused.
        if (!isBlinking && !oneThreadOnly) launchAnimation();
        repaint();
    }

    public void stopRotation() {
        setIcon(icon);
        // If blinking is still on, the same thread continues at the slower delay period.
        isRotating=false;
        repaint();
    }

    private class CompositeIcon extends ImageIcon {
        private final ImageIcon[] blinkingIcons = new ImageIcon[2];
        private final ImageIcon[] inProgressIcons;
        private final ImageIcon nothingIcon;
        private int selectedIcon = 0;

        /**
         * @param inProgressIcons list of image in progress
         */
        private CompositeIcon(ImageIcon[] inProgressIcons, ImageIcon blinkingIcon) {
            this.inProgressIcons=inProgressIcons;
            nothingIcon = createGreyIcon(inProgressIcons[0]);
            blinkingIcons[0] = blinkingIcon;
            blinkingIcons[1] = nothingIcon;
        }

        /**
         * Paints the icon.
         */
        public synchronized void paintIcon(Component c, Graphics g, int x, int y) {
            // Rotation is tested first, so it wins when both modes are on.
            if (BlinkingIcon.this.isRotating) {
                // Draws on a copy of the Graphics so the rotation and hint do not carry over to
                // later painting.
                Graphics2D g2d = (Graphics2D)g.create();
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                // theta is kept in degrees
                g2d.rotate(Math.toRadians(BlinkingIcon.this.theta), BlinkingIcon.this.getWidth()/2, BlinkingIcon.this.getHeight()/2);
                inProgressIcons[selectedIcon].paintIcon(c, g2d, x, y);
            } else if (BlinkingIcon.this.isBlinking) {
                blinkingIcons[BlinkingIcon.this.index].paintIcon(c,g , x, y);
            } else {
                nothingIcon.paintIcon(c,g,x,y);
            }
        }

        public int getIconHeight() {
            // Size comes from the first images only, so it does not change with the selected
            // in-progress icon.
            return Math.max(blinkingIcons[0].getIconHeight(), inProgressIcons[0].getIconHeight());
        }

        public int getIconWidth() {
            return Math.max(blinkingIcons[0].getIconWidth(), inProgressIcons[0].getIconWidth());
        }

        private ImageIcon createGreyIcon(ImageIcon imageIcon) {
            final Image disabledImage = GrayFilter.createDisabledImage(imageIcon.getImage());
            return new ImageIcon(disabledImage);
        }

        private void changeInProgressIconIndex(int selectedInProgressIcon) {
            // Must be a valid index into inProgressIcons; it is read only when painting while
            // rotating.
            selectedIcon = selectedInProgressIcon;
        }
    }

    /**
     * Defaults: 5 degrees every 100 ms while rotating, a 1000 ms blink period, threads launched by
     * the start methods, and Stopper.NONE.
     */
    static public class Builder {
        private ImageIcon[] inProgressIcons;
        private ImageIcon blinkingIcon;
        private String name;
        private int deltaTheta = 5;
        private int deltaTime = 100;
        private int delay = 1000;
        private boolean oneThreadOnly = false;
        private Stopper stopper = Stopper.NONE;

        public static Builder init() {
            return new Builder();
        }

        public Builder withInProgressIcon(ImageIcon... inProgressIcons) {
            this.inProgressIcons = inProgressIcons;
            return this;
        }

        public Builder withBlinkingIcon(ImageIcon blinkingIcon) {
            this.blinkingIcon = blinkingIcon;
            return this;
        }

        public Builder withName(String name) {
            this.name = name;
            return this;
        }

        public Builder withRotatingSpeed(int deltaTheta, int deltaTime) {
            this.deltaTheta = deltaTheta;
            this.deltaTime = deltaTime;
            return this;
        }

        public Builder withDelay(int delay) {
            this.delay = delay;
            return this;
        }

        /**
         * Also turns on one-thread mode, in which the given stopper alone ends the thread.
         */
        public Builder withOneThreadOnly(Stopper stopper) {
            this.stopper = stopper;
            oneThreadOnly=true;
            return this;
        }

        public BlinkingIcon get() {
            return new BlinkingIcon(inProgressIcons, blinkingIcon,name, deltaTheta, deltaTime, delay, oneThreadOnly, stopper);
        }
    }
}

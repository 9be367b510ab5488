/*
 * Label that animates by cycling frames beneath a fixed master icon. Construction happens only
 * through Builder and rejects missing images. It then installs a CompositeIcon and starts a daemon
 * thread that advances the shared frame index every 150 ms and repaints.
 */
package com.brabetor.gui.icon;

import com.brabetor.core.exception.InvalidCodeException;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class AnimatedIcon extends JLabel {
    private final ImageIcon[] icons;
    private int index = 0;
    /**
     * Volatile so the animation thread sees a stop requested from another thread.
     */
    private volatile boolean isRunning = true;
    /**
     * Only the thread stored here keeps looping. After a stop and a quick restart, an older thread
     * waking from its sleep exits instead of animating alongside the new one.
     */
    private volatile Thread animationThread;

    /**
     *
     * @param masterIcon the static icon
     * @param icons list of image in progress
     */
    private AnimatedIcon(ImageIcon masterIcon, ImageIcon... icons) {
        if (masterIcon==null || icons==null || icons.length==0) throw new InvalidCodeException("No Image for Animated icon");
        setHorizontalAlignment(CENTER);
        setVerticalAlignment(CENTER);
        this.icons = icons;
        setIcon(new CompositeIcon(masterIcon));
        launchAnimation();
    }

    private void launchAnimation() {
        final Thread thread = new Thread(() -> {
            while (isRunning && animationThread == Thread.currentThread()) {
                // Advances and wraps the frame index: with three frames it runs 0, 1, 2, 0.
                index = ++index % icons.length;
                repaint();
                try {
                    Thread.sleep(150);
                } catch (InterruptedException e) { }
            }
        });
        thread.setPriority(Thread.MAX_PRIORITY);
        // Daemon, so the animation does not keep the JVM alive.
        thread.setDaemon(true);
        animationThread = thread;
        thread.start();
    }


    /**
     * Ends the thread's loop; startAnimation sets the flag again and starts a new thread.
     */
    public void stopAnimation() {
        isRunning = false;
    }

    public void startAnimation() {
        // Launches only from the stopped state, so repeated calls while running add no thread.
        if (!isRunning) {
            isRunning = true;
            launchAnimation();
        }
    }

    private class CompositeIcon extends ImageIcon {
        private final ImageIcon masterIcon;

        private CompositeIcon(ImageIcon masterIcon) {
            this.masterIcon = masterIcon;
        }

        /**
         * Paints the icon.
         */
        public synchronized void paintIcon(Component c, Graphics g, int x, int y) {
            // The current frame goes down first and the master icon is painted over it at the same
            // origin.
            icons[index].paintIcon(c,g,x,y);
            masterIcon.paintIcon(c, g, x, y);
        }

        public int getIconHeight() {
            // Size is the larger of the current frame and the master, so it can vary per frame
            // when frames differ.
            return Math.max(icons[index].getIconHeight(), masterIcon.getIconHeight());
        }

        public int getIconWidth() {
            return Math.max(icons[index].getIconWidth(), masterIcon.getIconWidth());
        }
    }

    /**
     * Collects images for AnimatedIcon; each get() builds a new label that starts its own
     * animation thread.
     */
    static public class Builder {
        private ImageIcon masterIcon;
        private ImageIcon[] icons;

        public static Builder init() {
            return new Builder();
        }

        public Builder withMasterIcon(ImageIcon masterIcon) {
            this.masterIcon = masterIcon;
            return this;
        }
        public Builder withIcons(ImageIcon... icons) {
            this.icons = icons;
            return this;
        }

        public AnimatedIcon get() {
            return new AnimatedIcon(masterIcon, icons);
        }
    }
}

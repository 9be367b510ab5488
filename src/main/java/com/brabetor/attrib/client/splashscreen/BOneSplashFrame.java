/*
 * Keeps one lazily created, undecorated JFrame in a static field to serve as owner of the splash
 * dialog. init builds it on the first call, after MacApplication.init, and raises it on every
 * call. close disposes it and clears the field, so a later init builds a fresh frame.
 */
package com.brabetor.attrib.client.splashscreen;

import com.brabetor.attrib.client.macos.MacApplication;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.resources.IconsResource;

import java.awt.Image;
import java.util.Arrays;

import javax.swing.JFrame;

public class BOneSplashFrame {

    /**
     * Null before init and after close, and getFrame returns null then.
     */
    private static JFrame frame = null;


    public static void init() {
        if (frame == null) {
            MacApplication.init();
            frame = createFrame();
        }

        frame.setVisible(true);
        frame.toFront();
        frame.requestFocus();
        frame.repaint();
    }


    public static JFrame getFrame() {
        return frame;
    }


    public static void close() {
        if (frame != null) {
            frame.dispose();
            frame = null;
        }
    }


    private static JFrame createFrame() {
        JFrame jFrame = new JFrame(ATRResource.getString("appli.Title"));
        jFrame.setUndecorated(true);
        jFrame.setLocationRelativeTo(null);
        jFrame.setIconImages(Arrays.<Image>asList(IconsResource.getImageIcon("b-one.appli").getImage(),
                IconsResource.getImageIcon("b-one.appli.32").getImage(),
                IconsResource.getImageIcon("b-one.appli.64").getImage(),
                IconsResource.getImageIcon("b-one.appli.128").getImage()));
        // Applies to a user close request; the dispose call in close does not trigger the exit.
        jFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        return jFrame;
    }
}

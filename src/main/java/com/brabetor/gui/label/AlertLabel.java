/*
 * Shows one status message at a time as a bold label. The warning, info and error methods differ
 * only in the icon and the background and foreground colours they pass to setMessage. setMessage
 * makes the label opaque with a framed, padded look, and clear returns it to a transparent, empty,
 * borderless state. Each ByKey variant first looks up its text through ATRResource, then proceeds
 * as the plain-text variant.
 */
package com.brabetor.gui.label;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.resources.IconsResource;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

import org.jetbrains.annotations.PropertyKey;

public class AlertLabel extends JLabel {

    public static final String ALERT_LABEL_NAME = "alertLabel";
    /**
     * Package-visible so code in this package can compare against the text clear sets.
     */
    final static String EMPTY_TEXT = "";
    private final static Color DEFAULT_BACKGROUND = Color.WHITE;
    private final static Color DEFAULT_FOREGROUND = Color.BLACK;
    private final int xInset;
    private final int yInset;
    /**
     * Read only when an info message is set, so changing it leaves a message already on screen as
     * it is.
     */
    private Color infoBackgroundColor = Color.GRAY.brighter();

    public AlertLabel() {
        // Default padding of two pixels on each side between the frame and the text.
        this(2, 2);
    }

    public AlertLabel(int xInset, int yInset) {
        this.xInset = xInset;
        this.yInset = yInset;
        // Derives bold from the font the label already has, keeping its family and size.
        setFont(getFont().deriveFont(Font.BOLD));
        setName(ALERT_LABEL_NAME);
        // A new label starts out invisible in effect: no text, icon, border or painted background.
        clear();
    }

    public void setInfoBackgroundColor(Color infoBackgroundColor) {
        this.infoBackgroundColor = infoBackgroundColor;
    }

    public void warningByKey(@PropertyKey(resourceBundle = "com.brabetor.resources.properties.ATTRIB_TEXT") String key) {
        warning(ATRResource.getString(key));
    }

    public void warning(String text) {
        setMessage(text, IconsResource.getImageIcon("warning.icon"), Color.ORANGE, Color.DARK_GRAY);
    }

    public void infoByKey(@PropertyKey(resourceBundle = "com.brabetor.resources.properties.ATTRIB_TEXT") String key) {
        info(ATRResource.getString(key));
    }

    @SuppressWarnings({"WeakerAccess", "unused"})
    public void info(String text) {
        setMessage(text, IconsResource.getImageIcon("server.information.icon"), infoBackgroundColor, Color.DARK_GRAY);
    }

    @SuppressWarnings("unused")
    public void info(String text, ImageIcon imageIcon) {
        setMessage(text, imageIcon, infoBackgroundColor, Color.DARK_GRAY);
    }

    public void warning(String text, ImageIcon imageIcon) {
        setMessage(text, imageIcon, Color.ORANGE, Color.DARK_GRAY);
    }

    @SuppressWarnings("WeakerAccess")
    public void errorByKey(@PropertyKey(resourceBundle = "com.brabetor.resources.properties.ATTRIB_TEXT") String key) {
        error(ATRResource.getString(key));
    }

    public void error(String text) {
        setMessage(text, IconsResource.getImageIcon("error.icon16"), Color.RED, Color.WHITE);
    }

    public void error(String text, ImageIcon imageIcon) {
        setMessage(text, imageIcon, Color.RED, Color.WHITE);
    }

    private void setMessage(String text, ImageIcon icon, Color backgroundColor, Color foregroundColor) {
        // Opaque is needed for the background colour to be painted at all; clear switches it back
        // off.
        setOpaque(true);
        setIcon(icon);
        setBackground(backgroundColor);
        setForeground(foregroundColor);
        // Outer one-pixel dark grey frame, inner empty border giving yInset at top and bottom and
        // xInset at left and right.
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.DARK_GRAY),
                BorderFactory.createEmptyBorder(yInset, xInset, yInset, xInset)));
        setText(text);
        // The tooltip repeats the text so it stays readable when the layout gives the label too
        // little width.
        setToolTipText(text);
        // The text, icon and border change the preferred size, so revalidate asks the container to
        // lay out again.
        updateUI();
        revalidate();
    }

    public void clear() {
        // Not opaque, no icon and an empty border leave nothing visible, so the parent shows
        // through.
        setOpaque(false);
        setIcon(null);
        setBorder(BorderFactory.createEmptyBorder());
        setBackground(DEFAULT_BACKGROUND);
        setForeground(DEFAULT_FOREGROUND);
        setText(EMPTY_TEXT);
        setToolTipText(EMPTY_TEXT);
    }

}

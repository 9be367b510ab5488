/*
 * Overlay that paints the deprecated image last, over the given icons, and takes its size from
 * that image.
 */
package com.brabetor.gui.icon;

import com.brabetor.resources.IconsResource;

import javax.swing.ImageIcon;

public class DeprecatedIcon extends OverlayIcon {
    public DeprecatedIcon(ImageIcon... others) {
        super(false, IconsResource.getImageIcon("deprecated"), others);
    }
}

/*
 * Maps a message's level to one of three icons: visiting a message calls the matching method,
 * which stores its icon for getIcon to return.
 */
package com.brabetor.gui.mo.table.status;

import com.brabetor.core.message.Message;
import com.brabetor.core.message.MessageLevelVisitor;
import com.brabetor.resources.IconsResource;

import javax.swing.ImageIcon;

public class MessageIconVisitor implements MessageLevelVisitor {

    public static final ImageIcon ERROR_ICON = IconsResource.getImageIcon("error.icon14");
    public static final ImageIcon WARNING_ICON = IconsResource.getImageIcon("icon.warning");
    public static final ImageIcon INFO_ICON = IconsResource.getImageIcon("icon.info");
    private ImageIcon icon;

    public void error(Message error) {
        icon = ERROR_ICON;
    }

    public void warning(Message warning) {
        icon = WARNING_ICON;
    }

    public void info(Message info) {
        icon = INFO_ICON;

    }

    /**
     * Returns the icon of the last visited message, or null if none has been visited yet.
     */
    public ImageIcon getIcon() {
        return icon;
    }
}

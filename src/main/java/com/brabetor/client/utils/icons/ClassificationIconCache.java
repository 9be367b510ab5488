/*
 * Icons for classification trees, folders, groups and paste, loaded once from IconsResource when
 * the class initializes and shared as static constants.
 */
package com.brabetor.client.utils.icons;

import com.brabetor.resources.IconsResource;

import javax.swing.ImageIcon;

public class ClassificationIconCache {

    public static final ImageIcon ICON_SEGMENT = IconsResource.getImageIcon("ClassificationSmall");
    public static final ImageIcon ICON_FOLDER = IconsResource.getImageIcon("folder");
    public static final ImageIcon ICON_FOLDER_CLOSED = IconsResource.getImageIcon("folder_closed");

    public static final ImageIcon ICON_CHECK = IconsResource.getImageIcon("check");
    public static final ImageIcon ICON_COLLAPSE_ALL_TYPO_DESC = IconsResource.getImageIcon("collapseallTypoDesc");

    public static final ImageIcon ICON_PASTE = IconsResource.getImageIcon("paste");

    public static final ImageIcon ICON_CASH_GROUP = IconsResource.getImageIcon("cash_group");
    public static final ImageIcon ICON_UNASSIGNED_GROUP = IconsResource.getImageIcon("unassignedGroup");
    public static final ImageIcon ICON_OTHER_GROUP = IconsResource.getImageIcon("aggregated_group");

    /**
     * Private constructor: the class has only static members and is not meant to be instantiated.
     */
    private ClassificationIconCache() {
        //Not used.
    }

}

/*
 * Gives an icon for a user id, which ProductionBlockPanel uses for each task's USER_ID, and says
 * whether a user id is in the team. The three constants are shared icons that implementations can
 * return.
 */
package com.brabetor.attrib.client.panels.workflow.productionline;

import com.brabetor.resources.IconsResource;

import javax.swing.ImageIcon;

public interface UserIconProvider {

    public static final ImageIcon MANAGER = IconsResource.getImageIcon("manager");
    public static final ImageIcon PERSONAL = IconsResource.getImageIcon("personal");
    public static final ImageIcon USER = IconsResource.getImageIcon("user");

    ImageIcon getUserIcon(Integer userId);

    boolean isInTeam(Integer selectedUserId);
}

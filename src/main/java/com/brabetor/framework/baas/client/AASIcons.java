/*
 * Holds the icons used by the user-management screens as shared constants, each fetched from
 * IconsResource by its resource key when the class is first initialized. Screens read these fields
 * instead of looking icons up themselves, so changing a key here changes that icon everywhere its
 * constant is used.
 */
package com.brabetor.framework.baas.client;

import com.brabetor.resources.IconsResource;

import javax.swing.ImageIcon;

public final class AASIcons {
    /**
     * Entity data and entity group icons each come in a plain and a line variant, with a separate
     * key for each.
     */
    public static final ImageIcon ENTITIES_ICON = IconsResource.getImageIcon("entities");
    public static final ImageIcon ENTITY_DATA_ICON = IconsResource.getImageIcon("entity_data");
    public static final ImageIcon ENTITY_DATA_LINE_ICON = IconsResource.getImageIcon("entity_data_line");
    public static final ImageIcon ENTITY_GROUP_ICON = IconsResource.getImageIcon("entity_group");
    public static final ImageIcon ENTITY_GROUP_LINE_ICON = IconsResource.getImageIcon("entity_group_line");
    public static final ImageIcon NEW_PROFILE_ICON = IconsResource.getImageIcon("new_profile");
    public static final ImageIcon PROFILES_ICON = IconsResource.getImageIcon("profiles");
    public static final ImageIcon SHARED_ENTITY_ICON_16 = IconsResource.getImageIcon("shared_entity");
    public static final ImageIcon ADMIN_ENTITY_ICON_16 = IconsResource.getImageIcon("admin_entity");
    public static final ImageIcon CLIENT_ENTITY_ICON_16 = IconsResource.getImageIcon("client_entity");
    /**
     * Several constants load a key that differs from their field name, such as USER_ICON_16
     * loading "personal" and GROUP_ICON_16 loading "userGroup".
     */
    public static final ImageIcon USER_ICON_16 = IconsResource.getImageIcon("personal");
    public static final ImageIcon MANAGER_ICON_16 = IconsResource.getImageIcon("manager");
    public static final ImageIcon ENTITY_ICON_16 = IconsResource.getImageIcon("entity");
    public static final ImageIcon GROUP_ICON_16 = IconsResource.getImageIcon("userGroup");
    public static final ImageIcon GROUP_ICON_32 = IconsResource.getImageIcon("users32");
    public static final ImageIcon LANG_ICON_16 = IconsResource.getImageIcon("lang");
    public static final ImageIcon ZOOM_ICON_22 = IconsResource.getImageIcon("zoom");
    public static final ImageIcon USER_ACCOUNT_LOCK_ICON_16 = IconsResource.getImageIcon("user_account_lock");
    public static final ImageIcon USER_ACCOUNT_UNLOCK_ICON_16 = IconsResource.getImageIcon("user_account_unlock");
    /**
     * ENABLE_ICON_16 uses the same "button.ok.icon" key that the apply buttons of the group panels
     * request directly from IconsResource.
     */
    public static final ImageIcon ENABLE_ICON_16 = IconsResource.getImageIcon("button.ok.icon");
    public static final ImageIcon DISABLE_ICON_16 = IconsResource.getImageIcon("cancelButton");
    public static final ImageIcon NEW_ICON_16 = IconsResource.getImageIcon("button-new");
    public static final ImageIcon DELETE_ICON_16 = IconsResource.getImageIcon("button-delete");
    public static final ImageIcon PORTFOLIO_ICON_16 = IconsResource.getImageIcon("portfolio");
    public static final ImageIcon AGGREGATED_PTF_ICON = IconsResource.getImageIcon("aggregatedPtf");
    public static final ImageIcon GIPS_PTF_ICON = IconsResource.getImageIcon("gipsPtf");
    /**
     * Some keys here are dotted action or portfolio keys, such as "action.bench-caract", so
     * renaming those resources also changes these icons.
     */
    public static final ImageIcon GIPS_COMPOSITE_ICON = IconsResource.getImageIcon("portfolio.charac.composite");
    public static final ImageIcon BENCHMARK_ICON = IconsResource.getImageIcon("action.bench-caract");
    public static final ImageIcon FIRM_ICON = IconsResource.getImageIcon("gipsFirm");
    public static final ImageIcon INDEX_ICON = IconsResource.getImageIcon("action.indice-caract");

}

/*
 * Builds a fixed set of shared reporting icons once, when the class is initialized. Generation
 * icons start from the "generation" image and stack "expert" and/or "fusion" images on it through
 * OverlayIcon. Each disabled variant is a grayscale copy that getGrayIcon makes from its enabled
 * counterpart. Template icons pair a base template image with an overlay for active or deactivated
 * generation: the "template.bo" family goes through DeprecatedIcon, and the "template.birt" family
 * through OverlayIcon.
 */
package com.brabetor.client.utils.icons;

import com.brabetor.gui.icon.DeprecatedIcon;
import com.brabetor.gui.icon.OverlayIcon;
import com.brabetor.resources.IconsResource;

import javax.swing.GrayFilter;
import javax.swing.ImageIcon;

/**
 * Constants for icons used for reporting
 */
public class ReportingIcons {


    public static final ImageIcon STANDARD_GENERATION_ICON = IconsResource.getImageIcon("generation");
    /**
     * The enabled icon must be declared above, because static fields are initialized in textual
     * order and this one reads it.
     */
    public static final ImageIcon DISABLED_STANDARD_GENERATION_ICON = getGrayIcon(STANDARD_GENERATION_ICON);

    public static final ImageIcon STANDARD_GENERATION_WITH_FUSION_ICON = new OverlayIcon(IconsResource.getImageIcon("generation"), IconsResource.getImageIcon("generation.fusion"));
    public static final ImageIcon DISABLED_STANDARD_GENERATION_WITH_FUSION_ICON = getGrayIcon(STANDARD_GENERATION_WITH_FUSION_ICON);

    public static  final  ImageIcon EXPERT_GENERATION_ICON = new OverlayIcon(IconsResource.getImageIcon("generation"),IconsResource.getImageIcon("generation.expert"));
    /**
     * Three images are layered here, so this icon carries both the expert and the fusion marks on
     * the base generation image.
     */
    public static final ImageIcon EXPERT_GENERATION_WITH_FUSION_ICON = new OverlayIcon(IconsResource.getImageIcon("generation"),IconsResource.getImageIcon("generation.expert"), IconsResource.getImageIcon("generation.fusion"));
    public static final ImageIcon EXPERT_DISABLED_GENERATION_ICON = getGrayIcon(EXPERT_GENERATION_ICON);
    public static final ImageIcon EXPERT_DISABLED_GENERATION_WITH_FUSION_ICON =getGrayIcon(EXPERT_GENERATION_WITH_FUSION_ICON) ;

    public static final ImageIcon TEMPLATE_EMPTY_ICON = new DeprecatedIcon(IconsResource.getImageIcon("template.bo"));
    public static final ImageIcon TEMPLATE_ICON = new DeprecatedIcon(IconsResource.getImageIcon("template.bo"), IconsResource.getImageIcon("template.with.generation"));
    public static final ImageIcon TEMPLATE_DISABLE_ICON = new DeprecatedIcon(IconsResource.getImageIcon("template.bo"), IconsResource.getImageIcon("template.with.desactivated.generation"));
    /**
     * Unlike TEMPLATE_EMPTY_ICON, the empty BIRT icon is the bare resource image with no wrapper
     * or overlay.
     */
    public static final ImageIcon TEMPLATE_BIRT_EMPTY_ICON = IconsResource.getImageIcon("template.birt");
    public static final ImageIcon TEMPLATE_BIRT_ICON = new OverlayIcon(IconsResource.getImageIcon("template.birt"), IconsResource.getImageIcon("template.with.generation"));
    public static final ImageIcon TEMPLATE_BIRT_DISABLE_ICON = new OverlayIcon(IconsResource.getImageIcon("template.birt"), IconsResource.getImageIcon("template.with.desactivated.generation"));

    /**
     * Builds a new plain ImageIcon from GrayFilter's disabled rendering of whatever getImage
     * returns for the source, so the result is no longer an OverlayIcon.
     */
    private static ImageIcon getGrayIcon(ImageIcon imageIcon) {
        return new ImageIcon(GrayFilter.createDisabledImage(imageIcon.getImage()));
    }

}

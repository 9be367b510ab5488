/*
 * Two filter modes, each with a localized title and an icon; switchMode flips between them.
 */
package com.brabetor.client.panels.filter;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.resources.IconsResource;

import javax.swing.ImageIcon;

public enum FilterMode {

    STANDARD(ATRResource.getString("standard.filter"), IconsResource.getImageIcon("filter.on")),
    EXPERT(ATRResource.getString("expert.filter"), IconsResource.getImageIcon("filter.off"));

    private final String title;
    private final ImageIcon icon;

    FilterMode(final String title, final ImageIcon icon) {
        this.title = title;
        this.icon = icon;
    }

    @Override
    public String toString() {
        // The title is padded with eight spaces. StandardOrExpertFilterPanel also uses this padded
        // text as card names and border title, so both stay matched only through toString.
        return "        " + title;
    }

    public ImageIcon getIcon() {
        return icon;
    }

    public FilterMode switchMode() {
        switch (this) {
            case EXPERT:
                return STANDARD;
            case STANDARD:
                return EXPERT;
            default:
                // Reached only if a constant is added without a matching case here.
                throw new InvalidCodeException("What Happened ??!!");
        }
    }

}

/*
 * Defines the two product variants, each with a 160 icon and a master icon. It also holds one
 * static current variant that starts as BONE_STANDARD. standard() and gipsAlone() switch the
 * current variant and return it, and isGipsAlone() reads it.
 */
package com.brabetor.client.application;

import com.brabetor.resources.IconsResource;

import javax.swing.ImageIcon;

public enum BOneType {
    GIPS_STAND_ALONE(
            IconsResource.getImageIcon("b-one-gips.160"),
            IconsResource.getImageIcon("b-one-gips.master")

    ),
    BONE_STANDARD(
            IconsResource.getImageIcon("b-one.160"),
            IconsResource.getImageIcon("b-one.master")
    )
    ;

    private final ImageIcon icon160;
    private final ImageIcon masterIcon;
    /**
     * Shared by every caller. isGipsAlone() stays false until gipsAlone() has been called.
     */
    private static BOneType currentBOneType = BONE_STANDARD;

    BOneType(ImageIcon icon160, ImageIcon masterIcon) {
        this.icon160 = icon160;
        this.masterIcon = masterIcon;
    }

    public ImageIcon getIcon160() {
        return icon160;
    }

    public ImageIcon getMasterIcon() {
        return masterIcon;
    }


    public static boolean isGipsAlone() {
        return currentBOneType == BOneType.GIPS_STAND_ALONE;
    }

    /**
     * Callers use the returned constant and the stored selection in the same step, so its icons
     * match what isGipsAlone() reports.
     */
    public static BOneType standard() {
        currentBOneType = BONE_STANDARD;
        return currentBOneType;
    }

    public static BOneType gipsAlone() {
        currentBOneType = GIPS_STAND_ALONE;
        return currentBOneType;
    }
}

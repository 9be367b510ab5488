/*
 * Lists three kinds of commentary. Each one bundles a localized title, three icons (for the
 * category type, a category and a single comment), a right object from TechUnitRightType and a
 * screen code object from ScreenCodesType. These values are looked up through ATRResource and
 * IconsResource once, when the enum class is initialized, and are afterwards only read through the
 * getters. CommentariesManagementFrameType stores one of these constants in its COMMENTARY_TYPE
 * field.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import javax.swing.ImageIcon;

public enum CommentaryType {
    /**
     * Arguments follow the constructor order: title, category-type icon, category icon, comment
     * icon, right, screen code. Swapping two icons would still compile, because they share a type.
     */
    DISCLOSURE_AND_FOOT_NOTE(
            ATRResource.getString("comments.management.title"),
            IconsResource.getImageIcon("category.type.disclosure"),
            IconsResource.getImageIcon("category"),
            IconsResource.getImageIcon("commentary"),

            TechUnitRightType.DISCLOSURES_FOOTNOTES_MANAGEMENT,
            ScreenCodesType.DISCLOSURES_FOOTNOTES_MANAGEMENT),
    MANAGEMENT_COMMENT(
            ATRResource.getString("comments.category.management.title"),
            IconsResource.getImageIcon("category.type.comment"),
            IconsResource.getImageIcon("category.comment"),
            IconsResource.getImageIcon("commentary.comment"),

            TechUnitRightType.MANAGEMENT_COMMENTS,
            ScreenCodesType.MANAGEMENT_COMMENTS_CATEGORY_MANAGEMENT),
    GIPS_DISCLOSURE(
            ATRResource.getString("gips.disclosures.management.title"),
            IconsResource.getImageIcon("category.type.gips"),
            IconsResource.getImageIcon("category.gips"),
            IconsResource.getImageIcon("commentary.gips"),

            TechUnitRightType.GIPS_DISCLOSURES_CREATION,
            ScreenCodesType.GIPS_DISCLOSURES_CREATION);
    /**
     * All six fields are final and set only by the constructor, so each constant's values stay
     * fixed once the class is initialized.
     */
    private final String title;
    private final ImageIcon categoryTypeIcon;
    private final ImageIcon categoryIcon;
    private final ImageIcon commentIcon;
    private final ManagedObject rightMo;
    private final ManagedObject screenCodeMo;


    /**
     * Enum constructors are implicitly private, so these values can only come from the three
     * constant declarations above.
     */
    CommentaryType(String title, ImageIcon categoryTypeIcon, ImageIcon categoryIcon, ImageIcon commentIcon, ManagedObject rightMo, ManagedObject screenCodeMo) {
        this.title = title;
        this.categoryTypeIcon = categoryTypeIcon;
        this.categoryIcon = categoryIcon;
        this.commentIcon = commentIcon;
        this.rightMo = rightMo;
        this.screenCodeMo = screenCodeMo;
    }

    /**
     * Returns the right bound to this kind; for example, MANAGEMENT_COMMENT yields
     * TechUnitRightType.MANAGEMENT_COMMENTS.
     */
    public ManagedObject getRightMo() {
        return rightMo;
    }

    public ImageIcon getCommentIcon() {
        return commentIcon;
    }

    public ImageIcon getCategoryIcon() {
        return categoryIcon;
    }

    public ImageIcon getCategoryTypeIcon() {
        return categoryTypeIcon;
    }

    public ManagedObject getScreenCodeMo() {
        return screenCodeMo;
    }

    public String getTitle() {
        return title;
    }
}

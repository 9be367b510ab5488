/*
 * Visitor over comment category types that picks the matching set of icons for a category type,
 * its categories and its comments. A caller runs it over a type and then reads the three getters;
 * before any visit, or after visitUnknown on a fresh instance, all three return null.
 */
package com.brabetor.client.reporting.commentaries.utils;

import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.metamodel.typology.internaltypology.TCommentCategoryTypeType;

import javax.swing.ImageIcon;

public class CommentaryIconVisitor implements TCommentCategoryTypeType.CommentCategoryTypeVisitor {

    /**
     * Each known visit method sets all three fields together, so the three icons come from the
     * same family.
     */
    private ImageIcon categoryTypeIcon = null;
    private ImageIcon categoryIcon = null;
    private ImageIcon commentIcon = null;

    @Override
    public void visitDisclosure() {
        categoryTypeIcon = IconRepository.DISCLOSURE_CATEGORY_TYPE_ICON;
        categoryIcon = IconRepository.DISCLOSURE_CATEGORY_ICON;
        commentIcon = IconRepository.DISCLOSURE_COMMENTARY_ICON;

    }

    @Override
    public void visitFootnote() {
        categoryTypeIcon = IconRepository.FOOTNOTE_CATEGORY_TYPE_ICON;
        categoryIcon = IconRepository.FOOTNOTE_CATEGORY_ICON;
        commentIcon = IconRepository.FOOTNOTE_COMMENTARY_ICON;
    }

    @Override
    public void visiCompositeDisclosure() {
        categoryTypeIcon = IconRepository.GIPS_DISCLOSURE_CATEGORY_TYPE_ICON;
        categoryIcon = IconRepository.GIPS_CATEGORY_ICON;
        commentIcon = IconRepository.GIPS_COMMENTARY_ICON;
    }

    @Override
    public void visitComment() {
        categoryTypeIcon = IconRepository.COMMENT_CATEGORY_TYPE_ICON;
        categoryIcon = IconRepository.COMMENT_CATEGORY_ICON;
        commentIcon = IconRepository.COMMENT_COMMENTARY_ICON;
    }

    @Override
    public void visitUnknown() {
        //Nothing to do
    }

    public ImageIcon getCategoryTypeIcon() {
        return categoryTypeIcon;
    }

    public ImageIcon getCategoryIcon() {
        return categoryIcon;
    }

    public ImageIcon getCommentIcon() {
        return commentIcon;
    }
}

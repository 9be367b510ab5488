/*
 * Picks the tree icon for each node of the comments tree. A fresh CommentaryIconVisitor is run on
 * the node's category type id, and the node's kind then chooses which of its icons to return: the
 * category type, category or comment icon. A null node gets no icon, and font and text color are
 * always null, so the tree's defaults apply.
 */
package com.brabetor.client.reporting.commentaries;

import com.brabetor.client.reporting.commentaries.utils.CommentaryIconVisitor;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.metamodel.typology.internaltypology.TCommentCategoryTypeType;

import java.awt.Color;
import java.awt.Font;

import javax.swing.ImageIcon;

/**
 * Renderer for the comments tree
 */
public class CommentariesNodeItemRenderer implements JMoTreeBuilder.ItemRenderer {

    /**
     * @see JMoTreeBuilder.ItemRenderer#getIcon(com.brabetor.core.mo.ManagedObject, boolean, boolean, boolean)
     */
    public ImageIcon getIcon(ManagedObject nodeMo, boolean selected, boolean expanded, boolean leaf) {
        if (nodeMo != null) {
            // A new visitor is made on every call, so no icon choice carries over from one node to
            // another.
            CommentaryIconVisitor iconVisitor = new CommentaryIconVisitor();
            TCommentCategoryTypeType.visit(nodeMo.get(CommentNodeType.CATEGORY_TYPE_ID), iconVisitor);
            // The category-type test comes before the category test. Any node that is neither is
            // treated as a comment, and all three cases read from the same visitor.
            if (CommentNodeType.isCategoryType(nodeMo)) {
                return iconVisitor.getCategoryTypeIcon();
            } else if (CommentNodeType.isCategory(nodeMo)) {
                return iconVisitor.getCategoryIcon();
            } else {
                return iconVisitor.getCommentIcon();
            }
        } else {
            return null;
        }
    }

    /**
     * @see com.brabetor.gui.mo.jtree.JMoTreeBuilder.ItemRenderer#getFont(java.awt.Font, com.brabetor.core.mo.ManagedObject, boolean, boolean, boolean)
     */
    public Font getFont(Font defaultFont, ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
        return null;
    }

    /**
     * @see com.brabetor.gui.mo.jtree.JMoTreeBuilder.ItemRenderer#getTextColor(com.brabetor.core.mo.ManagedObject, boolean, boolean, boolean)
     */
    public Color getTextColor(ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
        return null;
    }
}

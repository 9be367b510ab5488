/*
 * Chooses the tree icon for an impact result row: it shows a lock icon when the result concerns a
 * portfolio that was not modified after that portfolio's locking date. It reads the result's own
 * fields, then looks up the linked portfolio in the shared MoSet passed at construction. It leaves
 * font and text colour to the tree, returning null for both.
 */
package com.brabetor.client.impact.impact.portfolio;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.interfaces.impact.types.ImpactResultType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.Color;
import java.awt.Font;
import java.util.Date;

import javax.swing.ImageIcon;

/**
 * It displays an icon when portfolio are locked
 */
class PortfolioImpactItemRenderer implements JMoTreeBuilder.ItemRenderer {

    /**
     * Loaded once per renderer instance and returned for every locked result.
     */
    private final ImageIcon LOCKED = IconsResource.getImageIcon("closed");

    /**
     * Searched to resolve each result's ENTITY_ID into its portfolio object.
     */
    private final MoSet moSet;

    PortfolioImpactItemRenderer(MoSet moSet){
        this.moSet = moSet;
    }

    @Override
    public ImageIcon getIcon(ManagedObject impactResultMo, boolean selected, boolean expanded, boolean leaf) {
        Date modifDate = impactResultMo.get(ImpactResultType.MODIFICATION_DATE);
        ImageIcon icon = null;
        // Only results whose entity type is portfolio are checked; every other result keeps a null
        // icon.
        if (IntegerUtils.equals(impactResultMo.get(ImpactResultType.ENTITY_TYPE_ID), TEntityTypeType.PORTFOLIO)){
            //load portfolio
            ManagedObject ptfMo = MoLinkUtils.findTargetMo(impactResultMo, ImpactResultType.ENTITY_ID, PortfolioType.INSTANCE, moSet);
            Date portfolioLockingDate = ptfMo.get(PortfolioType.LOCKING_DATE);
            // A modification strictly later than the lock shows no icon; otherwise, including a
            // modification equal to the lock instant, the lock icon is shown.
            icon = DateUtils.isAfter(modifDate, portfolioLockingDate) ? null : LOCKED;
        }

        return icon;
    }

    @Override
    public Font getFont(Font defaultFont, ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
        return null;
    }

    @Override
    public java.awt.Color getTextColor(ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
        return null;
    }
}

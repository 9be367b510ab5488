/*
 * Tree item renderer for impact result nodes that adds a lock icon to portfolio results. It
 * returns null for font and colour, and for the icon of results of other entity types. The
 * portfolio behind a result is found by following the result's entity id into the object set given
 * at construction.
 */
package com.brabetor.client.impact.impacttrigger.portfolio;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.interfaces.impact.types.ImpactTriggerResultType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.Color;
import java.awt.Font;
import java.util.Date;

import javax.swing.ImageIcon;

class PortfolioImpactTriggerItemRenderer implements JMoTreeBuilder.ItemRenderer {

    /**
     * Lock icon, loaded once per renderer instance.
     */
    private final ImageIcon LOCKED = IconsResource.getImageIcon("closed");
    private final MoSet moSet;

    PortfolioImpactTriggerItemRenderer(MoSet moSet) {
        this.moSet = moSet;
    }

    public ImageIcon getIcon(ManagedObject impactResultMo, boolean selected, boolean expanded, boolean leaf) {
        Date modifDate = impactResultMo.get(ImpactTriggerResultType.MODIFICATION_BEGIN_DATE);
        ImageIcon icon = null;
        // portfolio results show a lock unless the modification begins after the locking date
        if (IntegerUtils.equals(
            impactResultMo.get(ImpactTriggerResultType.ENTITY_TYPE_ID),
            Integer.valueOf(TEntityTypeType.PORTFOLIO))
        ) {
            // Resolves the result's entity id to the portfolio object held in the set, so that its
            // locking date can be compared.
            ManagedObject ptfMo = MoLinkUtils.findTargetMo(
                impactResultMo,
                ImpactTriggerResultType.ENTITY_ID,
                PortfolioType.INSTANCE,
                moSet
            );
            Date portfolioLockingDate = ptfMo.get(PortfolioType.LOCKING_DATE);
            icon = DateUtils.isAfter(modifDate, portfolioLockingDate) ? null : LOCKED;
        }
        // Results that are not portfolio results keep the null icon.
        return icon;
    }

    public Font getFont(Font defaultFont, ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
        // Neither this method nor getTextColor supplies a specific font or colour for result
        // nodes.
        return null;
    }

    public Color getTextColor(ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
        return null;
    }

}

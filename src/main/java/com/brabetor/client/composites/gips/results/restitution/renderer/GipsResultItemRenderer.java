/*
 * Renders tree items with one fixed icon. An item is drawn black in the default font when a
 * matching stored result exists, and grey in italics when none does; a selected item is always
 * white. A match is searched for in the shared MoSet among composite results whose id is not in
 * the created set, that pass a MoEqualFilter on their portfolio and composite id fields, and whose
 * functional key, built with the same atOneDate flag, equals the item's key. The search runs again
 * on every font and colour query.
 */
package com.brabetor.client.composites.gips.results.restitution.renderer;

import com.brabetor.client.composites.gips.results.restitution.GipsResultFunctionalKey;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.MoEqualFilter;
import com.brabetor.core.mo.utils.filter.NotFilter;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.metamodel.gips.GipsCompositeResultType;
import com.brabetor.resources.IconsResource;

import java.awt.Color;
import java.awt.Font;
import java.util.Set;

import javax.swing.ImageIcon;

public class GipsResultItemRenderer implements JMoTreeBuilder.ItemRenderer {

    /**
     * Loaded once when the class initialises and shared by every instance and every item.
     */
    private static final ImageIcon ICON = IconsResource.getImageIcon("circle.dark.red");

    private final MoSet moSet;
    private final Set<Long> createdGipsResultIds;
    /**
     * Passed into every functional key built here, both for the item and for each candidate, so
     * the two keys are always comparable.
     */
    private final boolean atOneDate;

    public GipsResultItemRenderer(MoSet moSet, Set<Long> createdGipsResultIds, boolean atOneDate) {
        this.moSet = moSet;
        this.createdGipsResultIds = createdGipsResultIds;
        this.atOneDate = atOneDate;
    }

    @Override
    public ImageIcon getIcon(ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
        return ICON;
    }

    @Override
    public Font getFont(Font defaultFont, ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
        // deriveFont keeps the family and size, so a 12pt plain default font becomes 12pt italic.
        return hasResult(managedObject) ? defaultFont : defaultFont.deriveFont(Font.ITALIC);
    }

    @Override
    public Color getTextColor(ManagedObject managedObject, boolean isSelected, boolean expanded, boolean leaf) {
        if (isSelected) {
            return Color.WHITE;
        }
        return hasResult(managedObject) ? Color.BLACK : Color.GRAY;
    }

    /**
     * Returns true only when some object of the composite result type passes all three filters.
     * For example, if the only object sharing the item's key has its id in createdGipsResultIds,
     * the NotFilter rejects it and the item is shown grey and italic.
     */
    private boolean hasResult(ManagedObject gipsCompositeResultMo) {
        // The item's key is built once, outside the filter, so each candidate is compared against
        // a single instance.
        final GipsResultFunctionalKey functionalKey = new GipsResultFunctionalKey(gipsCompositeResultMo, atOneDate);
        return moSet.hasObjects(GipsCompositeResultType.INSTANCE, new AndFilter(new MoFilter[]{
                new NotFilter(new InMoFilter(GipsCompositeResultType.ID, createdGipsResultIds)),
                new MoEqualFilter(GipsCompositeResultType.PORTFOLIO_ID, GipsCompositeResultType.COMPOSITE_ID),
                new MoFilter() {
                    @Override
                    public boolean accept(ManagedObject mo) {
                        return functionalKey.equals(new GipsResultFunctionalKey(mo, atOneDate));
                    }
                }}));
    }
}

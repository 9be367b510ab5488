/*
 * Turns a managed object into an icon and a matching text label based on its portfolio type, for
 * use by table renderers. Both toIcon and the stringifier test aggregated first and GIPS composite
 * second. An object that passes both tests is therefore shown as aggregated. Any other object,
 * including null, gets no icon and an empty label.
 */
package com.brabetor.framework.baas.client.panel;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.framework.baas.client.AASIcons;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;

import javax.swing.ImageIcon;

public class AASPortfolioTypeIconConverter implements IconConverter {

    public static final ImageIcon AGGREGATED_ICON = AASIcons.AGGREGATED_PTF_ICON;

    public static final ImageIcon GIPS_ICON = AASIcons.GIPS_PTF_ICON;

    @Override
    public ImageIcon toIcon(ManagedObject mo) {
        // A null object yields null, the same result as an object of any other portfolio type.
        if (mo == null) {
            return null;
        }
        if (TPortfolioTypeType.isAggregated(mo)) {
            return AGGREGATED_ICON;
        }
        if (TPortfolioTypeType.isGipsComposite(mo)) {
            return GIPS_ICON;
        }
        return null;
    }

    @Override
    public MoStringifier getStringifier() {
        // This mirrors the branch order of toIcon but returns "" instead of null, so the text
        // column never holds null. The moSet argument is not used.
        return (portfMo, moSet) -> {
            if (portfMo == null) {
                return "";
            }
            if (TPortfolioTypeType.isAggregated(portfMo)) {
                return ATRResource.getString("aggregated.portfolio");
            }
            if (TPortfolioTypeType.isGipsComposite(portfMo)) {
                return ATRResource.getString("gips.portfolio");
            }
            return "";
        };
    }

}

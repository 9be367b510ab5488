/*
 * Maps a portfolio type id to an icon: three specific types get dedicated icons, and any other id,
 * including null, gets the generic portfolio icon. The ManagedObject overload reads the type id
 * from the object and delegates, except that a null object returns the repository's standard icon
 * directly.
 */
package com.brabetor.client.components.portfolio;

import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;
import com.brabetor.resources.IconsResource;

import javax.swing.Icon;

public class PortfolioIconUtils {

    public static Icon getIcon(final Integer portfolioTypeId) {
        Icon portfolioIcon;
        // The constant's id is on the left of equals, so a null portfolioTypeId simply fails each
        // test and falls through to the generic icon.
        if (TPortfolioTypeType.MO_GIPS_COMPOSITE.getId().equals(portfolioTypeId)) {
            portfolioIcon = IconsResource.getImageIcon("portfolio.charac.composite");
        } else if (TPortfolioTypeType.MO_AGGREGATED.getId().equals(portfolioTypeId)) {
            portfolioIcon = IconsResource.getImageIcon("portfolio.charac.aggregated");
        } else if (TPortfolioTypeType.MO_LINKED_FUND.getId().equals(portfolioTypeId)) {
            portfolioIcon = IconsResource.getImageIcon("linkedfund");
        } else {
            portfolioIcon = IconsResource.getImageIcon("tree.Portfolio");
        }

        return portfolioIcon;
    }

    public static Icon getIcon(final ManagedObject portfMo) {
        if (portfMo == null) {
            // A null object never reaches the id lookup. It gets this icon, which can differ from
            // the one the id-based branch returns for an unknown type.
            return IconRepository.STANDARD_PORTFOLIO_ICON;
        }

        final Integer portfolioTypeId = portfMo.get(PortfolioType.PORTFOLIO_TYPE);
        return getIcon(portfolioTypeId);
    }

}

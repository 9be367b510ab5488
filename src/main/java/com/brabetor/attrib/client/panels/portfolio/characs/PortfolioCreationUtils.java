/*
 * Builds the default display name of a portfolio's share class from the portfolio name and the
 * external codes of the share class and share type that the default share references.
 */
package com.brabetor.attrib.client.panels.portfolio.characs;

import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TShareClassType;
import com.brabetor.metamodel.typology.TSharesTypeType;

class PortfolioCreationUtils {

    static String getDefaultShareName(ManagedObject portfolioMo, ManagedObject defaultShareMo, MoSet moSet) {
        // With no portfolio name the result is an empty string rather than a partial name.
        if (portfolioMo.get(PortfolioType.NAME) == null) {
            return "";
        }
        // name
        Integer shareClassId = defaultShareMo.get(PortfolioShareClassType.SHARE_CLASS_ID);
        Integer shareTypeId = defaultShareMo.get(PortfolioShareClassType.SHARE_TYPE_ID);
        ManagedObject shareClass = moSet.findMo(KeyBuilder.init(TShareClassType.INSTANCE).set(TShareClassType.ID, shareClassId).getKey());
        ManagedObject shareType = moSet.findMo(KeyBuilder.init(TSharesTypeType.INSTANCE).set(TSharesTypeType.ID, shareTypeId).getKey());

        // For a portfolio named Alpha whose share class code is A and share type code is C, the
        // result is Alpha [A,C].
        return portfolioMo.get(PortfolioType.NAME) + " [" + shareClass.get(TShareClassType.EXT_CODE) + "," + shareType.get(TSharesTypeType.EXT_CODE) + "]";
    }
}
